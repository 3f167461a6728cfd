/*
 * Fetches a company's service list over HTTPS on a background thread and reports it to a listener
 * on the UI thread. startRequest keeps the latest Activity and its application context and starts
 * a CompanyUsageWorker only when workerThread is null. The worker runs doInBackground, then posts
 * onPostExecute through the Activity, which picks a callback and clears workerThread. A 200 reply
 * holds either a code-and-message failure or a result map, and an option object can add a url and
 * display name for each key. cancelRequest calls the listener without a null check, so a listener
 * must be set before it.
 */
package jp.co.belnovan.android.watashimove2.consent;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import jp.co.belnovan.android.watashimove2.model.request.CompanyUsageServiceGetApiRequestValue;
import jp.co.belnovan.android.watashimove2.model.response.CompanyUsageServiceGetApiResponseValue;
import jp.co.belnovan.android.watashimove2.util.EmdTokenManager;
import jp.co.belnovan.android.watashimove2.util.Logger;

import org.json.JSONObject;

public class CompanyUsageTask {
	private final String logTag = CompanyUsageTask.class.getSimpleName();

	public interface CompanyUsageListener {
		/**
		 *
		 * @param responseCode 200
		 */
		void onSuccess(int responseCode, CompanyUsageServiceGetApiResponseValue.ServiceSuccessResponse successResponse);

		/**
		 *
		 * @param responseCode 200
		 */
		void onFailed(int responseCode, CompanyUsageServiceGetApiResponseValue.ServiceFailedResponse failedResponse);

		/**
		 * call when Cancelled
		 */
		void onCancelled();

		/**
		 * ex: responseCode==-1 or HTTP response error
		 */
		void onError(int responseCode, String errorMessage);
	}

	/**
	 * Non-null from startRequest until the worker's onPostExecute runs on the UI thread; while it
	 * is set, startRequest only refreshes activity and context and returns.
	 */
	private Thread workerThread = null;

	private Context context;
	private Activity activity;

	private CompanyUsageListener listener;


	/**
	 * onCancelled runs on the caller's thread before the interrupt. The field is left set, so
	 * startRequest stays blocked until the cancelled worker's onPostExecute clears it.
	 */
	public void cancelRequest() {
		Logger.logDetail(logTag, "cancelRequestTask", "START");
		if (workerThread != null) {
			listener.onCancelled();
			workerThread.interrupt();
		}
		Logger.logDetail(logTag, "cancelRequestTask", "END");
	}

	public void setTaskCompletedListener(CompanyUsageListener listener) {
		Logger.logDetail(logTag, "setTaskCompletedListener", "START");
		this.listener = listener;
		Logger.logDetail(logTag, "setTaskCompletedListener", "END");
	}

	public void startRequest(Activity activity, CompanyUsageServiceGetApiRequestValue requestData) {
		Logger.logDetail(logTag, "startRequestTask", "START");
		this.activity = activity;
		this.context = this.activity.getApplicationContext();
		if (workerThread != null) {
			return;
		}
		CompanyUsageWorker worker = new CompanyUsageWorker(requestData);
		this.workerThread = new Thread(worker);
		this.workerThread.start();
		Logger.logDetail(logTag, "startRequestTask", "END");
	}

	private class CompanyUsageWorker implements Runnable {
		private CompanyUsageServiceGetApiRequestValue requestValue;
		/**
		 * Start values for a worker that fails before any reply: code -1 and an empty message,
		 * both read later by onPostExecute.
		 */
		private int responseCode = -1;
		private String errorMessage = "";

		public CompanyUsageWorker(CompanyUsageServiceGetApiRequestValue value) {
			this.requestValue = value;
		}

		protected CompanyUsageServiceGetApiResponseValue doInBackground() {
			Logger.logDetail(logTag, "CompanyUsageServiceGetApiRunnable # doInBackground", "START");

			CompanyUsageServiceGetApiResponseValue coApiResponseValue = new CompanyUsageServiceGetApiResponseValue();
			HttpsURLConnection httpsConn;
			String builder;
			BufferedReader inReader;
			String inputLine;
			InputStream inputStream;

			try {
				// A found token file supplies the emdtoken entry; with no file and no listener,
				// the request proceeds with the token requestValue already holds.
				String fileName = EmdTokenManager.getEmdToken(context);
				if (fileName != null) {
					this.requestValue.setEMDToken((String) EmdTokenManager.parseEmdToken(context, fileName).get("emdtoken"));
				} else if (listener != null) {
					// This task is queued before run posts onPostExecute, so onCancelled reaches
					// the listener while workerThread is still set and before the cleanup runs.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listener.onCancelled();
							workerThread.interrupt();
						}
					});
					// The null return then makes onPostExecute deliver nothing more.
					return null;
				}

				builder = "https://api.wm4b-web.jp/api/company_service"
						+ String.format(Locale.JAPAN, "?code=%s&emd_token=%s&emd_appcode=%s",
				                this.requestValue.getCode(), this.requestValue.getEMDToken(), this.requestValue.getEMDAppCode());
				URL url = new URL(builder);
				// No API key header is sent. Redirects are not followed, so a 3xx reply is handled
				// as an error with its own code, and connecting may take up to 30000 ms.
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

					// Only an object with exactly two fields, code and message, counts as a
					// failure. {"code":"E1","message":"x"} leads to onFailed(200, ...), while the
					// same object with a third field is read as a success and must then carry
					// result.
					if (rootNode.size() == 2 && rootNode.has("code") && rootNode.has("message")) {
						coApiResponseValue.setServiceFailedResponse(mapper.readValue(rootNode.toString(), new TypeReference<CompanyUsageServiceGetApiResponseValue.ServiceFailedResponse>() {}));
					} else {
						// result must be present and hold string-mappable values. A missing field
						// throws NullPointerException, which the catch below reports as -1.
						JsonNode resultNode = rootNode.get("result");
						// option may be absent; then every entry takes the fallback below.
						JsonNode optionNode = rootNode.get("option") != null ? rootNode.get("option") : null;

						// The result is read into a HashMap, so resultList follows the map's
						// iteration order, not the field order in the JSON.
						Map<String, String> resultMap = mapper.readValue(resultNode.toString(), new TypeReference<HashMap<String, String>>() {
						});
						List<CompanyUsageServiceGetApiResponseValue.ServiceSuccessResponse.ResultData> resultList = new ArrayList<>();
						for (Map.Entry<String, String> entry : resultMap.entrySet()) {
							// An empty key becomes null and is stored as null in its ResultData.
							String tmpKey = TextUtils.isEmpty(entry.getKey()) ? null : entry.getKey();

							// The fallback covers an option entry that is missing, empty, or a
							// plain value of size 0. It fills both url and display name with
							// result's value under the empty key, which is null when result has no
							// such key.
							if (optionNode == null || optionNode.get(tmpKey) == null || optionNode.get(tmpKey).size() <= 0) {
								resultList.add(new CompanyUsageServiceGetApiResponseValue.ServiceSuccessResponse.ResultData(tmpKey, entry.getValue(), resultMap.get(""), resultMap.get("")));
							} else {
								// Example: result {"a":"1"} with option
								// {"a":{"url":"u","display_name":"A"}} yields
								// ResultData("a","1","u","A"). Without that option entry it yields
								// ResultData("a","1",null,null). A nested object inside an option
								// entry makes this read throw and ends as -1.
								Map<String, String> optionMap = mapper.readValue(optionNode.get(tmpKey).toString(), new TypeReference<HashMap<String, String>>() {
								});
								resultList.add(new CompanyUsageServiceGetApiResponseValue.ServiceSuccessResponse.ResultData(tmpKey, entry.getValue(), optionMap.get("url"), optionMap.get("display_name")));
							}
						}
						// Attached only after every entry has mapped, so a failed read leaves
						// neither response set and the catch reports -1.
						coApiResponseValue.setServiceSuccessResponse(new CompanyUsageServiceGetApiResponseValue.ServiceSuccessResponse());
						coApiResponseValue.getServiceSuccessResponse().setResultData(resultList);
					}

					Logger.logDetail(logTag, "CompanyUsageServiceGetApiRunnable # doInBackground", "END");
					// a cancelled request delivers no result
					if (Thread.currentThread().isInterrupted()) {
						return null;
					}
					return coApiResponseValue;
				} else {
					inputStream = httpsConn.getErrorStream();
					// With no error body, the empty response returns with the HTTP code kept, so
					// onError gets that code and an empty message. This branch does not check the
					// interrupt flag.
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
					// Example: a 500 body {"message":"busy"} gives onError(500, "busy"); an empty
					// body, or one without message, throws here and the catch replaces 500 with
					// -1.
					errorMessage = new JSONObject(builder).getString("message");
					Logger.logInfo(logTag, "HTTP Response Message: " + this.errorMessage);

				}
			} catch (Exception e) {
				// Failures reach onError as -1, with the errorMessage set so far (empty by
				// default).
				this.responseCode = -1;
				Logger.logErrorDetail(logTag, e.getMessage(), e.getCause());
			}

			Logger.logDetail(logTag, "CompanyUsageServiceGetApiRunnable # doInBackground", "END");
			return coApiResponseValue;
		}

		/**
		 * With code 200 and a non-null value, exactly one of the two responses is set, because any
		 * failure after the code was read turns it into -1.
		 */
		protected void onPostExecute(final CompanyUsageServiceGetApiResponseValue value) {
			Logger.logDetail(logTag, "CompanyUsageServiceGetApiRunnable # onPostExecute", "START");

			// Every code other than 200 reaches onError unless value is null (a cancel). onFailed
			// is reached only for a 200 code-and-message body.
			if (listener != null) {
				if (this.responseCode == 200) {
					// value is null when the request was cancelled
					if (value != null) {
						if (value.getServiceSuccessResponse() != null) {
							listener.onSuccess(this.responseCode, value.getServiceSuccessResponse());
						} else {
							listener.onFailed(this.responseCode, value.getServiceFailedResponse());
						}
					}
				} else if (value != null) {
					listener.onError(this.responseCode, this.errorMessage);
				}
			}
			// Cleared on every path, so the next startRequest may start a fresh worker.
			workerThread = null;

			Logger.logDetail(logTag, "CompanyUsageServiceGetApiRunnable # onPostExecute", "END");
		}

		@Override
		public void run() {
			final CompanyUsageServiceGetApiResponseValue response = doInBackground();
			// The outcome, null included, is always posted, so workerThread is cleared even after
			// a cancel or a missing token.
			CompanyUsageTask.this.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onPostExecute(response);
				}
			});
		}
	}

}
