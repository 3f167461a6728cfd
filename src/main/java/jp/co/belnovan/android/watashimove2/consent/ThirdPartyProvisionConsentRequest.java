/*
 * Performs a consent-result GET to a fixed HTTPS endpoint on a background thread and reports the
 * parsed outcome through ConsentCallback. startRequest creates and starts one worker thread, which
 * runs ConsentRunnable. doInBackground does the network call and parsing and records the status
 * code and error text in the runnable's fields. onPostExecute then picks the callback from those
 * fields and clears the thread reference. The thread field is the only guard against overlapping
 * requests, and cancelRequest interrupts the worker and clears it; callbacks run on the worker
 * thread, not on the thread that called startRequest.
 */
package jp.co.belnovan.android.watashimove2.consent;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.model.request.ThirdPartyProvisionConsentApiRequestValue;
import jp.co.belnovan.android.watashimove2.model.response.ThirdPartyProvisionConsentApiResponseValue;
import jp.co.belnovan.android.watashimove2.type.MembershipAction;

import org.json.JSONObject;

public class ThirdPartyProvisionConsentRequest {

    /**
     * At most one method fires per request. onSuccess or onFailed fires for HTTP 200, and onError
     * fires for any other status, or with -1 when an exception ended the request.
     */
    public interface ConsentCallback {
        void onSuccess(int responseCode, ThirdPartyProvisionConsentApiResponseValue.SuccessResponse successData);

        void onFailed(int errorCode, ThirdPartyProvisionConsentApiResponseValue.FailedResponse failedData);

        void onError(int errorCode, String errorMessage);
    }

    private final String tag = ThirdPartyProvisionConsentRequest.class.getSimpleName();

    /**
     * Read only in onPostExecute; while it is null, outcomes are not reported.
     */
    private ConsentCallback listener;

    /**
     * Non-null while a request is in flight. It is set to null by cancelRequest and, on the worker
     * thread, by onPostExecute.
     */
    private Thread thread = null;

    /**
     * The worker checks the interrupt flag only once, after a 200 response has been parsed, and
     * there it returns null so no callback fires. In the other paths the interrupt does not
     * suppress the callback. Clearing the field lets startRequest begin a new request at once.
     */
    public void cancelRequest() {
        Logger.logDetail(tag, "cancelRequestTask", "START");
        if (thread != null) {
            thread.interrupt();
        }
        thread = null;
        Logger.logDetail(tag, "cancelRequestTask", "END");
    }

    public void setListener(ConsentCallback listener) {
        this.listener = listener;
    }

    /**
     * Returns silently while the thread reference is still set. A second call made before
     * completion or cancellation is ignored and reports nothing.
     */
    public void startRequest(ThirdPartyProvisionConsentApiRequestValue requestValue) {
        Logger.logDetail(tag, "startRequestTask", "START");
        if (thread != null) {
            return;
        }

        try {
            thread = new Thread(new ConsentRunnable(requestValue));
            thread.start();
        } catch (Exception e) {
            Logger.logErrorDetail(tag, "startRequestTask", e);
        }
        Logger.logDetail(tag, "startRequestTask", "END");
    }


    private class ConsentRunnable implements Runnable {
        private ThirdPartyProvisionConsentApiRequestValue requestValue;

        public ConsentRunnable(ThirdPartyProvisionConsentApiRequestValue requestValue) {
            this.requestValue = requestValue;
        }

        /**
         * Starts at -1 and is set back to -1 on an exception, so onError receives -1
         * whenever no HTTP status was obtained.
         */
        private int responseCode = -1;

        /**
         * Filled only from the message field of a non-200 body. Otherwise it stays empty, so
         * onError can receive an empty message.
         */
        private String errorMessage = "";

        /**
         * Returns null only when interrupted after a 200 response. Otherwise it returns res, which
         * holds a success response, a failed response, or neither.
         */
        protected ThirdPartyProvisionConsentApiResponseValue doInBackground() {
            Logger.logDetail(tag, "ThirdPartyProvisionConsentApiRunnable # doInBackground", "START");

            ThirdPartyProvisionConsentApiResponseValue res = new ThirdPartyProvisionConsentApiResponseValue();

            // The code and the type value are placed into the query unchanged, so code must
            // already be URL-safe.
            try {
                //create query
                String query = String.format(Locale.JAPAN,
                        "?code=%s&type=%s",
                        requestValue.getCode(), requestValue.getResultType().getValue());

                //create url connection
                URL url = new URL("https://api.consent-service.example/api/res_url" + query);
                HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setUseCaches(false);
                // With redirects off, a 3xx status is not followed and is reported through onError
                // with that status.
                urlConnection.setInstanceFollowRedirects(false);
                urlConnection.setConnectTimeout(30000);// 30秒で通信タイムアウト
                urlConnection.setRequestProperty("Content-Type", "application/json");

                //connect
                urlConnection.connect();

                //get response code
                responseCode = urlConnection.getResponseCode();
                Logger.logInfo(tag, "Http Response Code: " + responseCode);

                if (responseCode == HttpsURLConnection.HTTP_OK) {

                    //handle response
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(urlConnection.getInputStream(), Charset.forName("UTF-8"))
                    );
                    StringBuilder resultResponse = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        resultResponse.append(line);
                    }

                    // print full json in log
                    String fullJsonString = resultResponse.toString();
                    reader.close();

                    String fullJsonLog = "json result:\nJson Data is Empty!!.";
                    // The empty check only changes the log text; the parse below still runs on an
                    // empty body.
                    if (!fullJsonString.isEmpty()) {
                        JSONObject jsonObject = new JSONObject(fullJsonString);
                        fullJsonLog = "json result:\n" + jsonObject.toString(4);
                    }

                    Logger.logInfo(tag, fullJsonLog);

                    ObjectMapper objectMapper = new ObjectMapper();
                    // A 200 body with a top-level message field is treated as a failed result and
                    // mapped into FailedResponse; any other body is read as a success.
                    JsonNode jsonNode = objectMapper.readTree(fullJsonString);

                    // response error
                    if (jsonNode.has("message")) {
                        ThirdPartyProvisionConsentApiResponseValue.FailedResponse response = objectMapper.readValue(jsonNode.toString(), new TypeReference<ThirdPartyProvisionConsentApiResponseValue.FailedResponse>(){});

                        res.setFailedResponse(response);
                    }
                    // response success
                    else {
                        // A success body needs "code", "type" and "data.url". If one is absent,
                        // get() returns null and the catch below reports the NullPointerException as -1.
                        ThirdPartyProvisionConsentApiResponseValue.SuccessResponse response = new ThirdPartyProvisionConsentApiResponseValue.SuccessResponse();
                        response.setCode(jsonNode.get("code").asText());
                        response.setType(MembershipAction.fromValue(jsonNode.get("type").asInt()));
                        response.setUrl(jsonNode.get("data").get("url").asText());
                        res.setSuccessResponse(response);

                    }

                    Logger.logDetail(tag, "ThirdPartyProvisionConsentApiRunnable # doInBackground", "END");

                    // a cancelled request yields no result
                    if (Thread.currentThread().isInterrupted()) {
                        return null;
                    }
                    return res;
                }
                else {
                    // A non-200 response may have no error stream. Then res is returned empty, and
                    // onError gets the status with an empty message.
                    InputStream errorStream = urlConnection.getErrorStream();
                    if (errorStream == null) {
                        return res;
                    }
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(errorStream, Charset.forName("UTF-8")));
                    StringBuilder resultResponse = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        resultResponse.append(line);
                    }

                    // print full json in log
                    String fullJsonString = resultResponse.toString();
                    reader.close();

                    String fullJsonLog = "json result:\nJson Data is Empty!!.";
                    if (!fullJsonString.isEmpty()) {
                        JSONObject jsonObject = new JSONObject(fullJsonString);
                        fullJsonLog = "json result:\n" + jsonObject.toString(4);
                    }

                    // Parsing again for the message throws on an empty body or on one without
                    // message. The catch then replaces the HTTP status with -1, so onError gets -1
                    // instead of, say, 404.
                    Logger.logInfo(tag, fullJsonLog);

                    // エラー
                    JSONObject json = new JSONObject(fullJsonString);
                    errorMessage = json.getString("message");
                    Logger.logInfo(tag, "HTTP Response Message: " + errorMessage);
                }
            } catch (Exception e) {
                // Any failure after the status was read, including a parse error on a 200 body,
                // discards that status. res is still returned, possibly empty, so onError fires
                // with -1.
                responseCode = -1;
                Logger.logErrorDetail(tag, e.getMessage(), e.getCause());
            }

            Logger.logDetail(tag, "ThirdPartyProvisionConsentApiRunnable # doInBackground", "END");

            return res;
        }

        /**
         * Chooses a callback only from responseCode and from which response res holds; for 200, a
         * missing success response means the failed one is passed. thread is cleared even when
         * nothing is reported, which lets startRequest run again.
         */
        protected void onPostExecute(ThirdPartyProvisionConsentApiResponseValue res) {
            Logger.logDetail(tag, "ThirdPartyProvisionConsentApiRunnable # onPostExecute", "START");

            // no result means the request was cancelled
            if (listener != null && res != null) {
                // response code 200 is successful connection with server
                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    // メンバーシップ連携のレスポンス
                    if (res.getSuccessResponse() != null) {
                        listener.onSuccess(responseCode, res.getSuccessResponse());
                    }
                    else {
                        listener.onFailed(responseCode, res.getFailedResponse());
                    }
                }
                // connect error
                else {
                    listener.onError(responseCode, errorMessage);
                }
            }



            thread = null;

            Logger.logDetail(tag, "ThirdPartyProvisionConsentApiRunnable # onPostExecute", "END");
        }

        /**
         * Runs both steps in sequence on the worker thread, with no switch to another thread
         * before onPostExecute.
         */
        @Override
        public void run() {
            ThirdPartyProvisionConsentApiResponseValue res = doInBackground();
            onPostExecute(res);
        }
    }
}
