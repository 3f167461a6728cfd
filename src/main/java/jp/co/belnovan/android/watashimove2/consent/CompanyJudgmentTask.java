/*
 * Sends one HTTPS GET for company judgment data on a background thread and reports the outcome to
 * a listener on the UI thread. startRequest stores the Activity and its application context, then
 * starts a CompanyJudgmentWorker unless workerThread already holds one. The worker's run calls
 * doInBackground, which reads the EMD token from a stored file, sends the request and parses the
 * reply, and then posts onPostExecute through the Activity. onPostExecute picks the listener
 * callback and clears workerThread. cancelRequest calls the listener without a null check, so a
 * listener must be set before a running request is cancelled.
 */
package jp.co.belnovan.android.watashimove2.consent;

import android.app.Activity;
import android.content.Context;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import jp.co.belnovan.android.watashimove2.model.request.CompanyJudgmentApiRequestValue;
import jp.co.belnovan.android.watashimove2.model.response.CompanyJudgmentApiResponseValue;
import jp.co.belnovan.android.watashimove2.util.EmdTokenManager;
import jp.co.belnovan.android.watashimove2.util.Logger;

import org.json.JSONObject;

public class CompanyJudgmentTask {
	private final String logTag = CompanyJudgmentTask.class.getSimpleName();

	public interface CompanyJudgmentListener {
		/**
		 *
		 * @param responseCode 200
		 */
		void onSuccess(int responseCode, CompanyJudgmentApiResponseValue.SuccessResponse successResponse);

		/**
		 *
		 * @param responseCode 200
		 */
		void onFailed(int responseCode, CompanyJudgmentApiResponseValue.FailedResponse failedResponse);

		/**
		 * call when Cancelled
		 */
		void onJudgmentCancelled();

		/**
		 * ex: responseCode==-1 or HTTP response error
		 */
		void onJudgmentError(int responseCode, String errorMessage);
	}

	/**
	 * Non-null from startRequest until the worker's onPostExecute has run on the UI thread; it is
	 * the only guard against a second concurrent request.
	 */
	private Thread workerThread = null;

	/**
	 * Both fields are replaced on every startRequest call, before the busy check, so the running
	 * worker posts its result through the Activity stored most recently.
	 */
	private Context context;
	private Activity activity;

	private CompanyJudgmentListener listener;

	/**
	 * onJudgmentCancelled fires before the interrupt and on the caller's thread. workerThread stays set
	 * until the worker's onPostExecute clears it, so startRequest keeps returning early until
	 * then.
	 */
	public void cancelRequest() {
		Logger.logDetail(logTag, "cancelRequestTask", "START");
		if (workerThread != null) {
			listener.onJudgmentCancelled();
			workerThread.interrupt();
		}
		Logger.logDetail(logTag, "cancelRequestTask", "END");
	}

	public void setTaskCompletedListener(CompanyJudgmentListener listener) {
		this.listener = listener;
	}

	public void startRequest(Activity activity, CompanyJudgmentApiRequestValue requestData) {
		Logger.logDetail(logTag, "startRequestTask", "START");
		this.activity = activity;
		this.context = this.activity.getApplicationContext();
		if (workerThread != null) {
			return;
		}
		CompanyJudgmentWorker worker = new CompanyJudgmentWorker(requestData);
		this.workerThread = new Thread(worker);
		this.workerThread.start();
		Logger.logDetail(logTag, "startRequestTask", "END");
	}

	/**
	 * Per-request state: responseCode starts at -1 and errorMessage empty; doInBackground
	 * overwrites them and onPostExecute reads them on the UI thread to choose the callback.
	 */
	private class CompanyJudgmentWorker implements Runnable {
		private CompanyJudgmentApiRequestValue requestValue;
		private int responseCode = -1;
		private String errorMessage = "";

		public CompanyJudgmentWorker(CompanyJudgmentApiRequestValue value) {
			this.requestValue = value;
		}

		protected CompanyJudgmentApiResponseValue doInBackground() {
			Logger.logDetail(logTag, "CompanyJudgmentApiRunnable # doInBackground", "START");

			CompanyJudgmentApiResponseValue coApiResponseValue = new CompanyJudgmentApiResponseValue();
			HttpsURLConnection httpsConn;
			String builder;
			BufferedReader inReader;
			String inputLine;
			InputStream inputStream;

			try {
				// A found token file supplies the emdtoken entry for the request; with no file and
				// no listener, the request goes ahead with whatever token requestValue already
				// holds.
				String fileName = EmdTokenManager.getEmdToken(context);
				if (fileName != null) {
					this.requestValue.setEMDToken((String) EmdTokenManager.parseEmdToken(context, fileName).get("emdtoken"));
				} else if (listener != null) {
					// This callback runs on the worker thread, not the UI thread; the null return
					// then makes onPostExecute only clear workerThread.
					listener.onJudgmentCancelled();
					if (workerThread != null) {
						workerThread.interrupt();
					}
					return null;
				}

				builder = "https://www.rest.wm4b-api.jp/user/information"
						+ String.format(Locale.JAPAN, "?app_key=%s&emd_token=%s&auth_app_code=%s",
				                this.requestValue.getAppKey(), this.requestValue.getEMDToken(), this.requestValue.getEMDAppCode());
				URL url = new URL(builder);
				// Redirects are not followed, so a 3xx reply takes the error branch with its own
				// code; connecting may take up to 30000 ms, and x-api-key comes from requestValue.
				httpsConn = (HttpsURLConnection) url.openConnection();
				httpsConn.setRequestMethod("GET");
				httpsConn.setUseCaches(false);
				httpsConn.setInstanceFollowRedirects(false);
				httpsConn.setConnectTimeout(30000);
				httpsConn.setRequestProperty("Content-Type", "application/json");
				httpsConn.addRequestProperty("x-api-key", this.requestValue.getXAPIKey());
				httpsConn.connect();

				this.responseCode = httpsConn.getResponseCode();
				Logger.logInfo(logTag, "HTTP Response Code: " + this.responseCode);
				if (this.responseCode == 200) {
					inReader = new BufferedReader(new InputStreamReader(httpsConn.getInputStream(), Charset.forName("UTF-8")));
					builder = "";

					while ((inputLine = inReader.readLine()) != null) {
						builder = builder + inputLine;
					}
					inReader.close();

					// ##########　JSON Data Parse ##########
					Logger.logInfo(logTag, !builder.isEmpty() ? "json result:\n" + new JSONObject(builder).toString(4) : "json result:\nJson Data is Empty!!.");
					// A non-empty body that is not a JSON object has already thrown in the logging
					// line above, so it reaches the catch as -1 before Jackson reads it.
					ObjectMapper mapper = new ObjectMapper();
					JsonNode rootNode = mapper.readTree(builder);

					// get returns null for a missing field, so a body without results.data throws
					// NullPointerException, which the catch below reports as -1.
					List<CompanyJudgmentApiResponseValue.SuccessResponse.ResultData> resultList =
							mapper.readValue(rootNode.get("results").get("data").toString(), new TypeReference<List<CompanyJudgmentApiResponseValue.SuccessResponse.ResultData>>() {});

					// The success response is attached only after results.data mapped. A missing
					// request_id then throws here, and the catch sets -1, so onPostExecute reports
					// an error even though a success value is attached.
					coApiResponseValue.setSuccessResponse(new CompanyJudgmentApiResponseValue.SuccessResponse());
					coApiResponseValue.getSuccessResponse().setRequestId(rootNode.get("request_id").asText());
					coApiResponseValue.getSuccessResponse().setResultData(resultList);

					Logger.logDetail(logTag, "CompanyJudgmentApiRunnable # doInBackground", "END");
					// a cancelled request delivers no result
					if (Thread.currentThread().isInterrupted()) {
						return null;
					}
					return coApiResponseValue;
				} else {
					inputStream = httpsConn.getErrorStream();
					// With no error body, the empty response returns with the HTTP code kept, so
					// onJudgmentError gets that code and an empty message. This branch returns
					// without checking the interrupt flag.
					if (inputStream == null) {
						return coApiResponseValue;
					}
					inReader = new BufferedReader(new InputStreamReader(inputStream, Charset.forName("UTF-8")));
					builder = "";

					while ((inputLine = inReader.readLine()) != null) {
						builder += inputLine;
					}
					inReader.close();

					// ##########　JSON Data Parse ##########
					Logger.logInfo(logTag, !builder.isEmpty() ? "json result:\n" + new JSONObject(builder).toString(4) : "json result:\nJson Data is Empty!!.");
					// Example: a 404 body {"message":"not found"} gives onJudgmentError(404, "not
					// found"); an empty body, or one without message, throws here and the catch
					// replaces 404 with -1.
					errorMessage = new JSONObject(builder).getString("message");
					Logger.logInfo(logTag, "HTTP Response Message: " + this.errorMessage);

				}
			} catch (Exception e) {
				// Failures such as I/O, JSON parsing or a missing field reach onJudgmentError as -1,
				// with the errorMessage set so far (empty by default).
				this.responseCode = -1;
				Logger.logErrorDetail(logTag, e.getMessage(), e.getCause());
			}

			Logger.logDetail(logTag, "CompanyJudgmentApiRunnable # doInBackground", "END");
			return coApiResponseValue;
		}

		/**
		 * Runs on the UI thread. With code 200 and a non-null value, the success response is
		 * always attached, because any failure after it sets the code to -1. So onSuccess fires;
		 * every other code goes to onJudgmentError.
		 */
		protected void onPostExecute(final CompanyJudgmentApiResponseValue value) {
				Logger.logDetail(logTag, "CompanyJudgmentApiRunnable # onPostExecute", "START");

			if (value != null && listener != null) {
				if (this.responseCode == 200) {
					if (value.getSuccessResponse() != null) {
						listener.onSuccess(this.responseCode, value.getSuccessResponse());
					} else {
						listener.onFailed(this.responseCode, value.getFailedResponse());
					}
				} else {
					listener.onJudgmentError(this.responseCode, this.errorMessage);
				}
			}
			// Cleared on every path, a null value included, so the next startRequest can start a
			// new worker.
			workerThread = null;

			Logger.logDetail(logTag, "CompanyJudgmentApiRunnable # onPostExecute", "END");
		}

		@Override
		public void run() {
			final CompanyJudgmentApiResponseValue response = doInBackground();
			// The outcome, null included, is always posted, so workerThread is cleared even after
			// a cancel.
			CompanyJudgmentTask.this.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onPostExecute(response);
				}
			});
		}
	}
}
