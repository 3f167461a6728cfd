/*
 * Fetches entry information over HTTPS on a background thread and reports it to a listener on the
 * UI thread. The information is an items list with a company name and an operator code.
 * startRequest stores the latest Activity and context and starts a CorporateFunctionEntryWorker
 * when workerThread is null. The worker runs doInBackground and posts onPostExecute through the
 * Activity, which selects a callback and clears workerThread. A 200 reply is either a
 * code-and-message failure or the entry data. cancelRequest clears workerThread itself, so a new
 * request can start before the cancelled worker has finished.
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

import jp.co.belnovan.android.watashimove2.model.request.CorporateFunctionEntryInformationApiRequestValue;
import jp.co.belnovan.android.watashimove2.model.response.CorporateFunctionEntryInformationApiResponseValue;
import jp.co.belnovan.android.watashimove2.util.EmdTokenManager;
import jp.co.belnovan.android.watashimove2.util.Logger;

import org.json.JSONObject;

public class CorporateFunctionEntryTask {
	private final String logTag = CorporateFunctionEntryTask.class.getSimpleName();

	public interface CorporateFunctionEntryListener {
		/**
		 *
		 * @param responseCode 200
		 */
		void onSuccess(int responseCode, CorporateFunctionEntryInformationApiResponseValue.EntryInformationSuccessResponse successResponse);

		/**
		 *
		 * @param responseCode 200
		 */
		void onFailed(int responseCode, CorporateFunctionEntryInformationApiResponseValue.EntryInformationFailedResponse failedResponse);

		/**
		 * call when Cancelled
		 */
		void onCancelled();

		/**
		 * ex: responseCode==-1 or HTTP response error
		 */
		void onEntryInformationError(int responseCode, String errorMessage);
	}

	/**
	 * Set by startRequest and cleared by cancelRequest or by a worker's onPostExecute; while it is
	 * non-null, startRequest returns without starting a worker.
	 */
	private Thread workerThread = null;

	private Context context;
	private Activity activity;
	private CorporateFunctionEntryListener listener;

	public void cancelRequest() {
		Logger.logDetail(logTag, "cancelRequestTask", "START");
		if (workerThread != null) {
			// onCancelled runs on the caller's thread before the interrupt and needs a listener to
			// be set.
			listener.onCancelled();
			workerThread.interrupt();
			// Clearing the field here lets startRequest start a new worker at once. The cancelled
			// worker still posts its outcome, and its onPostExecute later sets workerThread to
			// null, whatever the field holds by then.
			workerThread = null;
		}
		Logger.logDetail(logTag, "cancelRequestTask", "END");
	}

	public void setTaskCompletedListener(CorporateFunctionEntryListener listener) {
		Logger.logDetail(logTag, "setTaskCompletedListener", "START");
		this.listener = listener;
		Logger.logDetail(logTag, "setTaskCompletedListener", "END");
	}

	public void startRequest(Activity activity, CorporateFunctionEntryInformationApiRequestValue requestData) {
		Logger.logDetail(logTag, "startRequestTask", "START");
		this.activity = activity;
		this.context = this.activity.getApplicationContext();
		if (workerThread != null) {
			return;
		}
		CorporateFunctionEntryWorker worker = new CorporateFunctionEntryWorker(requestData);
		this.workerThread = new Thread(worker);
		this.workerThread.start();
		Logger.logDetail(logTag, "startRequestTask", "END");
	}

	private class CorporateFunctionEntryWorker implements Runnable {
		private CorporateFunctionEntryInformationApiRequestValue requestValue;
		private int responseCode = -1;
		/**
		 * Start values for a worker that fails before any reply: code -1 and an empty message,
		 * both read by onPostExecute.
		 */
		private String errorMessage = "";

		public CorporateFunctionEntryWorker(CorporateFunctionEntryInformationApiRequestValue value) {
			this.requestValue = value;
		}

		protected CorporateFunctionEntryInformationApiResponseValue doInBackground() {
			Logger.logDetail(logTag, "CorporateFunctionEntryInformationApiRunnable # doInBackground", "START");

			CorporateFunctionEntryInformationApiResponseValue coApiResponseValue = new CorporateFunctionEntryInformationApiResponseValue();
			HttpsURLConnection httpsConn;
			String builder;
			BufferedReader inReader;
			String inputLine;
			InputStream inputStream;

			try {
				String fileName = EmdTokenManager.getEmdToken(context);
				if (fileName != null) {
					// A found token file supplies the emdtoken entry; with no file and no
					// listener, the request proceeds with the token requestValue already holds.
					this.requestValue.setEMDToken((String) EmdTokenManager.parseEmdToken(context, fileName).get("emdtoken"));
				} else if (listener != null) {
					// Posted to the UI queue before run posts the result. The null return then makes
					// onPostExecute deliver nothing more.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listener.onCancelled();
						}
					});
					workerThread.interrupt();
					return null;
				}

				builder = "https://api.wm4b-web.jp/api/user_entry"
						+ String.format(Locale.JAPAN, "?code=%s&uuid=%s&emd_token=%s&emd_appcode=%s",
				                this.requestValue.getCode(), this.requestValue.getUUID(), this.requestValue.getEMDToken(), this.requestValue.getEMDAppCode());
				URL url = new URL(builder);
				// The query carries code, uuid, token and app code in that order. Redirects are
				// not followed, so a 3xx reply is handled as an error, and connecting may take up
				// to 30000 ms.
				httpsConn = (HttpsURLConnection) url.openConnection();
				httpsConn.setRequestMethod("GET");
				httpsConn.setUseCaches(false);
				httpsConn.setInstanceFollowRedirects(false);
				httpsConn.setConnectTimeout(30000);
				httpsConn.setRequestProperty("Content-Type", "application/json");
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
					// line, so it ends in the catch as -1.
					ObjectMapper mapper = new ObjectMapper();
					JsonNode rootNode = mapper.readTree(builder);

					// Only an object with exactly two fields, code and message, is a failure.
					// {"code":"E1","message":"x"} leads to onFailed(200, ...), while any extra
					// field sends the body to the success branch.
					if (rootNode.size() == 2 && rootNode.has("code") && rootNode.has("message")) {
						coApiResponseValue.setEntryInformationFailedResponse(mapper.readValue(rootNode.toString(), new TypeReference<CorporateFunctionEntryInformationApiResponseValue.EntryInformationFailedResponse>() {}));

					} else {
						// items, name and operator_code must all be present. get returns null for
						// a missing field, and the catch below reports the resulting
						// NullPointerException as -1.
						List<CorporateFunctionEntryInformationApiResponseValue.EntryInformationSuccessResponse.ResultData> resultList =
								mapper.readValue(rootNode.get("items").toString(), new TypeReference<List<CorporateFunctionEntryInformationApiResponseValue.EntryInformationSuccessResponse.ResultData>>() {});

						// Attached only after items has mapped. A missing name or operator_code
						// then throws, and the catch's -1 sends the call to
						// onEntryInformationError even though a response is attached.
						coApiResponseValue.setEntryInformationSuccessResponse(new CorporateFunctionEntryInformationApiResponseValue.EntryInformationSuccessResponse());
						coApiResponseValue.getEntryInformationSuccessResponse().setCompanyname(rootNode.get("name").asText());
						// asText gives the text form of a scalar, so an operator_code of 12
						// becomes "12".
						coApiResponseValue.getEntryInformationSuccessResponse().setOperatorCode(rootNode.get("operator_code").asText());
						coApiResponseValue.getEntryInformationSuccessResponse().setResultData(resultList);
					}

					Logger.logDetail(logTag, "CorporateFunctionEntryInformationApiRunnable # doInBackground", "END");
					// a cancelled request delivers no result
					if (Thread.currentThread().isInterrupted()) {
						return null;
					}
					return coApiResponseValue;
				} else {
					inputStream = httpsConn.getErrorStream();
					// With no error body, the empty response returns with the HTTP code kept, so
					// onEntryInformationError gets that code and an empty message. The interrupt
					// flag is not checked in this branch.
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
					// Example: a 403 body {"message":"denied"} gives onEntryInformationError(403,
					// "denied"); an empty body, or one without message, throws here and becomes
					// -1.
					errorMessage = new JSONObject(builder).getString("message"); //Error Message
					Logger.logInfo(logTag, "HTTP Response Message: " + this.errorMessage);

				}
			} catch (Exception e) {
				// Failures reach onEntryInformationError as -1, with the errorMessage set so far (empty
				// by default).
				this.responseCode = -1;
				Logger.logErrorDetail(logTag, e.getMessage(), e.getCause());
			}

			Logger.logDetail(logTag, "CorporateFunctionEntryInformationApiRunnable # doInBackground", "END");
			return coApiResponseValue;
		}

		/**
		 * Runs on the UI thread. With code 200 and a non-null value, exactly one response is
		 * attached, since any later failure turns the code into -1.
		 */
		protected void onPostExecute(final CorporateFunctionEntryInformationApiResponseValue value) {
			Logger.logDetail(logTag, "CorporateFunctionEntryInformationApiRunnable # onPostExecute", "START");

			// A null value means cancelled: no token, or interrupted after the body was read.
			// Nothing is delivered, but workerThread is still cleared below.
			if (listener != null && value != null) {
				if (this.responseCode == 200) {
					if (value.getEntryInformationSuccessResponse() != null) {
						listener.onSuccess(this.responseCode, value.getEntryInformationSuccessResponse());
					} else {
						listener.onFailed(this.responseCode, value.getEntryInformationFailedResponse());
					}
				} else {
					listener.onEntryInformationError(this.responseCode, this.errorMessage);
				}
			}
			// Cleared on every outcome, whatever the field holds at this point, so startRequest is
			// unblocked.
			workerThread = null;

			Logger.logDetail(logTag, "CorporateFunctionEntryInformationApiRunnable # onPostExecute", "END");
		}

		@Override
		public void run() {
			final CorporateFunctionEntryInformationApiResponseValue response = doInBackground();
			// The outcome, null included, is always posted so that onPostExecute runs on the UI
			// thread.
			CorporateFunctionEntryTask.this.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onPostExecute(response);
				}
			});
		}
	}


}
