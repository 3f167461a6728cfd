/*
 * Fetches a sleep-content URL from an HTTPS endpoint on a background thread and reports the
 * outcome to a listener on the UI thread. startRequest keeps the activity and starts a worker
 * running GetSleepInfoRunnable. The runnable builds a GET query from the request value plus a
 * cached token, parses the JSON reply, and posts deliverResult back through the activity.
 * deliverResult sorts the outcome by HTTP code and body shape into onSuccess, onFailed or onError,
 * while cancelRequest calls onCancelled and interrupts the worker. The shared workerThread field
 * lets only one request run at a time until deliverResult clears it.
 */
package jp.co.belnovan.android.watashimove2.consent;

import android.app.Activity;
import android.content.Context;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import jp.co.belnovan.android.watashimove2.util.EmdTokenManager;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.model.request.CorporateFunctionSleepApiRequestValue;
import jp.co.belnovan.android.watashimove2.model.response.CorporateFunctionSleepApiResponseValue;

import org.json.JSONObject;

public class SleepInfoTask {
    private final String logTag = SleepInfoTask.class.getSimpleName();

    private TaskCompletedListener listener;
    private Context appContext;
    private Activity activity;

    /**
     * Non-null while a request is in flight; startRequest sets it and deliverResult, running on
     * the UI thread, clears it.
     */
    private Thread workerThread;

    public interface TaskCompletedListener {
        void onSuccess(final int httpCode, final CorporateFunctionSleepApiResponseValue.SuccessResponse response);
        void onFailed(final int httpCode, final CorporateFunctionSleepApiResponseValue.FailedResponse response);
        void onError(final int httpCode, final String message);
        void onCancelled();
    }

    /**
     * onCancelled fires at once, before the interrupt, and the listener must already be set. If
     * the worker still sees its interrupt flag after the fetch, it posts a null result, so
     * deliverResult skips every callback but still clears workerThread.
     */
    public void cancelRequest() {
        Logger.logDetail(logTag, "cancelRequestTask", "START");

        if (workerThread != null) {
            this.listener.onCancelled();
            workerThread.interrupt();
        }

        Logger.logDetail(logTag, "cancelRequestTask", "END");
    }

    public void setTaskCompletedListener(final TaskCompletedListener listener) {
        Logger.logDetail(logTag, "setTaskCompletedListener", "START");
        this.listener = listener;
        Logger.logDetail(logTag, "setTaskCompletedListener", "END");
    }

    /**
     * A call made while workerThread is non-null returns early and its requestValue is ignored, so
     * no second request starts until the first result has been delivered.
     */
    public void startRequest(final Activity activity
                           , final CorporateFunctionSleepApiRequestValue requestValue
    ) {
        Logger.logDetail(logTag, "startRequestTask", "START");
        this.activity = activity;
        this.appContext = activity.getApplicationContext();

        if (workerThread != null) {
            return;
        }

        workerThread = new Thread(new GetSleepInfoRunnable(requestValue));
        workerThread.start();

        Logger.logDetail(logTag, "startRequestTask", "END");
    }

    private class GetSleepInfoRunnable
            implements Runnable {
        private CorporateFunctionSleepApiRequestValue requestValue;
        /**
         * -1 means no HTTP status was obtained, or a failure occurred after one was obtained;
         * errorMessage is filled only from a non-200 error body.
         */
        private int responseCode = -1;
        private String errorMessage = "";

        public GetSleepInfoRunnable(final CorporateFunctionSleepApiRequestValue requestValue) {
            this.requestValue = requestValue;
        }

        /**
         * Returns null only when the thread is interrupted on the 200 path. In every other case it
         * returns responseValue, which stays empty for non-200 replies and for failures, so only
         * responseCode and errorMessage carry the outcome.
         */
        protected CorporateFunctionSleepApiResponseValue fetchSleepInfo() {
            Logger.logDetail(logTag, "GetSleepInfoRunnable # doInBackground", "START");

            CorporateFunctionSleepApiResponseValue responseValue = new CorporateFunctionSleepApiResponseValue();
            HttpsURLConnection connection = null;
            try {

                String emdTokenCache = EmdTokenManager.getEmdToken(appContext);
                // Without a cached token an empty string is sent; otherwise the "emdtoken" entry
                // of the parsed cache is used.
                String emdtoken = emdTokenCache == null ? "" : (String)EmdTokenManager.parseEmdToken(appContext, emdTokenCache).get("emdtoken");
                requestValue.setEMDToken(emdtoken);
                String urlPathBase = "https://api.sleep-service.example/api/sleep_content";

                // Values are inserted as they are with %s, without URL encoding; with code "A1"
                // and uuid "u9" the query begins "?code=A1&uuid=u9&emd_token=".
                String urlQuery = String.format(Locale.JAPAN
                        , "?code=%s&uuid=%s&emd_token=%s&emd_appcode=%s"
                        , requestValue.getCode()
                        , requestValue.getUUID()
                        , requestValue.getEMDToken()
                        , requestValue.getEMDAppCode()
                );
                String urlString = urlPathBase + urlQuery;

                URL url = new URL(urlString);
                connection = (HttpsURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setUseCaches(false);
                // Redirects are not followed, so a 3xx reply takes the non-200 path and is
                // reported through onError.
                connection.setInstanceFollowRedirects(false);
                // 30000 ms = 30 s, applied to establishing the connection and to reads.
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(30000);
                connection.setRequestProperty("Content-Type", "application/json");
                connection.connect();

                responseCode = connection.getResponseCode();
                Logger.logInfo(logTag, "HTTP Response Code: " + responseCode);

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), Charset.forName("UTF-8")));

                    StringBuilder jsonSb = new StringBuilder();
                    String line;
                    // readLine drops line breaks, so the body is joined into one line, which is
                    // harmless for JSON.
                    while ((line = reader.readLine()) != null) {
                        jsonSb.append(line);
                    }
                    String jsonResult = jsonSb.toString();
                    reader.close();

                    // Pretty-printing with JSONObject throws on a non-empty body that is not a
                    // JSON object, which sends such a reply to the catch block with code -1.
                    Logger.logInfo(logTag, "json result:\n" + (jsonResult.isEmpty() ? "Json Data is Empty!!." : new JSONObject(jsonResult).toString(4)));

                    ObjectMapper objectMapper = new ObjectMapper();
                    JsonNode rootNode = objectMapper.readTree(jsonResult);
                    // 失敗時は { "message": xxx, "code": xxx } が返るため、key数は2でmessage、codeがあれば失敗とする
                    if (rootNode != null && rootNode.size() == 2 && rootNode.has("code") && rootNode.has("message")) {
                        responseValue.setFailedResponse(objectMapper.readValue(rootNode.toString(), new TypeReference<CorporateFunctionSleepApiResponseValue.FailedResponse>() {}));
                    }
                    else {
                        // The success object is set before the url check. With {"x":1}, the
                        // IOException reaches the catch block and resets the code to -1, so
                        // deliverResult calls onError even though a success object exists.
                        responseValue.setSuccessResponse(new CorporateFunctionSleepApiResponseValue.SuccessResponse());
                        // Any body not matching the failure shape must carry a "url" field to
                        // count as success.
                        if (rootNode == null || !rootNode.hasNonNull("url")) {
                            throw new IOException("url is missing");
                        }
                        responseValue.getSuccessResponse().setUrl(rootNode.get("url").asText());
                    }

                    // An interrupt seen here drops the parsed result; run() checks the flag again
                    // after this method returns.
                    if (Thread.currentThread().isInterrupted()) {
                        return null;
                    }

                    return responseValue;
                }

                // When there is no error body, the method returns an empty value, and
                // deliverResult then calls onError with the status and an empty message.
                InputStream errorStream = connection.getErrorStream();
                if (errorStream == null) {
                    return responseValue;
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(errorStream, Charset.forName("UTF-8")));

                StringBuilder jsonSb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    jsonSb.append(line);
                }
                String jsonResult = jsonSb.toString();
                reader.close();

                Logger.logInfo(logTag, "json result:\n" + (jsonResult.isEmpty() ? "Json Data is Empty!!." : new JSONObject(jsonResult).toString(4)));

                // A non-200 body must be a JSON object with a "message" string. Otherwise a
                // JSONException ends up in the handler below.
                errorMessage = new JSONObject(jsonResult).getString("message");
                Logger.logInfo(logTag, "HTTP Error Message: " + errorMessage);
            } catch (Exception ex) {
                // Failures such as I/O errors or unparsable JSON reset the code to -1, so
                // deliverResult() reports onError(-1, errorMessage), which is empty unless it was
                // set before the failure.
                responseCode = -1;
                Logger.logErrorDetail(logTag, ex.getMessage(), ex.getCause());
            } finally {
                // Runs on every exit, including the early returns and the exception path, so the
                // connection is always released.
                if (connection != null) {
                    connection.disconnect();
                }
            }

            Logger.logDetail(logTag, "GetSleepInfoRunnable # doInBackground", "END");
            return responseValue;
        }

        /**
         * Runs on the UI thread. A 200 reply yields onSuccess when a success object is present and
         * onFailed otherwise, while any other code, including -1, yields onError. A null result or
         * a missing listener suppresses every callback.
         */
        protected void deliverResult(final CorporateFunctionSleepApiResponseValue result) {
            Logger.logDetail(logTag, "GetSleepInfoRunnable # onPostExecute", "START");

            if (result != null && SleepInfoTask.this.listener != null) {
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    if (result.getSuccessResponse() != null) {
                        SleepInfoTask.this.listener.onSuccess(responseCode, result.getSuccessResponse());
                    }
                    else {
                        SleepInfoTask.this.listener.onFailed(responseCode, result.getFailedResponse());
                    }
                }
                else {
                    SleepInfoTask.this.listener.onError(responseCode, errorMessage);
                }
            }

            // Cleared even when no callback ran, so the next startRequest can start a new worker.
            workerThread = null;

            Logger.logDetail(logTag, "GetSleepInfoRunnable # onPostExecute", "END");
        }


        @Override
        public void run() {
            final CorporateFunctionSleepApiResponseValue fetched = fetchSleepInfo();
            // Second interrupt check, covering an interrupt that arrives after fetchSleepInfo has
            // returned.
            final CorporateFunctionSleepApiResponseValue result = Thread.currentThread().isInterrupted() ? null : fetched;
            // The listener is invoked through the stored activity, so callbacks run on its UI
            // thread rather than on the worker.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    deliverResult(result);
                }
            });
        }
    }
}
