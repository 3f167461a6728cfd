/*
 * Gets clients for the WatashiMove service and calls its endpoints. It also builds the JSON bodies
 * for device settings. Every client comes from one factory that getFactory creates lazily and
 * keeps in a static field. The getApi, getApiByOpalAccess and getApiByAccessToken methods create
 * their clients through getApiOffMainThread, so the factory is never used on the Android main
 * thread. The fetch methods put query parameters in a Hashtable, send a free-format GET, read the
 * "datas" node with org.json and map it to model lists or an ApiResult with Gson. The to*Json
 * methods write request bodies as text, mostly one device entry holding one numberinfo entry
 * numbered 1.
 */
package jp.co.belnovan.android.watashimove2.api;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import jp.co.belnovan.android.watashimove2.util.ApiConfig;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.model.BloodPressureVitalData;
import jp.co.belnovan.android.watashimove2.model.DeviceSetting;
import jp.co.belnovan.android.watashimove2.model.MB3AlarmSetting;
import jp.co.belnovan.android.watashimove2.model.MoveBandEqSetting;
import jp.co.belnovan.android.watashimove2.model.MoveBandVitalData;
import jp.co.belnovan.android.watashimove2.model.OpalAccessInfo;
import jp.co.belnovan.android.watashimove2.model.SettingInfo;
import jp.co.belnovan.android.watashimove2.storage.SharedPreferencesUtil;
import jp.co.belnovan.android.watashimove2.type.DeviceId;
import jp.valradex.api.WatashiMoveApi;
import jp.valradex.api.WatashiMoveApiException;
import jp.valradex.api.WatashiMoveApiFactory;
import jp.valradex.api.WatashiMoveException;
import jp.valradex.api.WatashiMoveHttpException;
import jp.valradex.api.code.Category;
import jp.valradex.api.code.Item;
import jp.valradex.api.conf.Configuration;
import jp.valradex.api.conf.ConfigurationBuilder;
import jp.valradex.api.entity.AccessToken;
import jp.valradex.api.entity.GetMeasureDataRequest;
import jp.valradex.api.entity.GetUserInfoRequest;
import jp.valradex.api.entity.GetUserInfoResponse;

import org.json.JSONObject;

public class WatashiMoveApiHelper {

	private static final String TAG = WatashiMoveApiHelper.class.getSimpleName();

	/**
	 * The shared factory stays null until getFactory is called with a non-null Context. It is only
	 * read and written inside the synchronized getFactory, so concurrent first calls build it
	 * once.
	 */
	static private WatashiMoveApiFactory apiFactory;

	/**
	 * 指定日時をWatashi+ Developers 日付フォーマットに変換する
	 * 
	 * @param date - 指定日時
	 * @return Watashi+ Developers フォーマットの日付文字列
	 */
	public static String formatDateTime(Date date) {
		// Watashi+ Developers 日付フォーマット
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss+9:00", Locale.JAPAN).format(date);
	}

	/**
	 * crashログ送信APIコール
	 * 
	 * @param context - コンテキスト
	 * @param reportData - crashログ
	 * @return 登録件数
	 */
	static public int registerCrashReport(Context context, String reportData) throws WatashiMoveException {
		Logger.logDetail(TAG, "registCrashReport", "START");

		// getApi may move client creation to a worker thread, but the POST below runs on the
		// caller's thread. Request failures reach the caller as WatashiMoveException; only parsing
		// failures are caught here.
		WatashiMoveApi api = getApi(context);
		String response = api.freeFormatPostRequest("api/crash_report.php", reportData);

		try {
			// The body must be a JSON object with an "add_count" key. getString returns its text
			// whether the value is a number or a string, and Gson turns that into an Integer, so
			// {"add_count":3} gives 3. A missing key, a body that is not JSON, or a value Gson
			// can't read as an integer falls into the catch and returns 0.
			JSONObject json = new JSONObject(response);
			Gson gson = new Gson();
			return gson.fromJson(json.getString("add_count"), Integer.class);
		} catch (Exception e) {
			Logger.logErrorDetail(TAG, "registCrashReport", e);
			Logger.logDetail(TAG, "registCrashReport", "END");
			return 0;
		}
	}

	/**
	 * WatashiMoveException / HttpException / ApiExceptionを種別ごとにApiResultへセットする
	 * 
	 * @param e WatashiMoveException / HttpException / ApiException
	 * @return 例外をセットしたApiResult（eがnullの場合はnull）
	 */
	static private ApiResult toExceptionResult(Object e) {

		Logger.logDetail(TAG, "setWatashiMoveException", "START");

		// A null argument yields null, not an empty ApiResult, so callers must null-check the
		// return value.
		if (e == null) {
			return null;
		}

		ApiResult result = new ApiResult();

		// The specific exception types are tested before WatashiMoveException, so the generic
		// branch doesn't capture them if they extend it. Codes: 2 for API errors, 3 for HTTP
		// errors, 1 for any other WatashiMoveException. An object of none of these types still
		// gets a new ApiResult with its fields left at their defaults.
		if (e instanceof WatashiMoveApiException) {
			// ApiException
			result.statusCode = 2;
			result.apiError = (WatashiMoveApiException) e;
		} else if (e instanceof WatashiMoveHttpException) {
			// HttpException
			result.statusCode = 3;
			result.httpError = (WatashiMoveHttpException) e;
		} else if (e instanceof WatashiMoveException) {
			// WatashiMoveException
			result.statusCode = 1;
			result.error = (WatashiMoveException) e;
		}

		Logger.logDetail(TAG, "setWatashiMoveException", "END");
		return result;
	}

	static public void clearAccessToken(Context context) throws WatashiMoveException {
		Logger.logDetail(TAG, "clearAccessToken", "START");
		// Runs on the calling thread, not through getApiOffMainThread, and acts only on the
		// instance bound to the stored WMID.
		WatashiMoveApi api = getFactory(context).getInstanceByStoredWmid();
		api.clearAccessInfo();
		Logger.logDetail(TAG, "clearAccessToken", "END");
	}

	/**
	 * 保存済みのアクセス情報をクリアしてアクセストークンを取得する
	 * 
	 * @param context - コンテキスト
	 * @return アクセストークン
	 */
	static public AccessToken getAccessToken(String id, String password, Context context) throws WatashiMoveException {
		Logger.logDetail(TAG, "getAccessToken", "START");

		// Uses the factory instance that takes no arguments, not the stored-WMID one. Its saved
		// access info is cleared before logging in, so the token returned comes only from this id
		// and password. This call runs on the caller's thread.
		WatashiMoveApi api = getFactory(context).getInstance();
		api.clearAccessInfo();
		AccessToken accessToken = api.getAccessToken(id, password);

		// トークンの値はログに出さない
		Logger.logDetail(TAG, "getAccessToken", "accessToken: " + (accessToken != null ? "****" : "null"));
		Logger.logDetail(TAG, "getAccessToken", "END");

		return accessToken;
	}

	/**
	 * MoveBandの測定データをすべて取得する
	 * 
	 * @param api - APIインスタンス
	 * @param request - 取得条件
	 * @return 測定データ一覧（取得できない場合はnull）
	 * @throws WatashiMoveException 
	 */
	static public List<MoveBandVitalData> getAllMoveBandVitalData(WatashiMoveApi api, GetMeasureDataRequest request) throws WatashiMoveException {
		Logger.logDetail(TAG, "getAllMeasureDataFreeFormat", "START");

		// Hashtable throws NullPointerException for a null value, so the request's start and end
		// dates must be non-null. The numeric fields go through String.valueOf and are never null.
		Hashtable<String, String> configs = new Hashtable<String, String>();
		configs.put("device", String.valueOf(request.getDevice()));
		configs.put("data_unit", String.valueOf(request.getDataUnit()));
		configs.put("start_date", request.getStartDate());
		configs.put("end_date", request.getEndDate());
		configs.put("data_type", String.valueOf(request.getDataType()));

		// Exceptions from the GET itself propagate, because the try below covers only parsing.
		String response = api.freeFormatGetRequest("api/measuredata.php", configs);

		Logger.logInfo(TAG, "[RESPONSE]:" + response);

		// A null or "" body returns null before any parsing. A null return therefore means an
		// empty reply as well as the parse failures caught further down.
		if (TextUtils.isEmpty(response)) {
			return null;
		}

		// The anonymous TypeToken subclass keeps the generic element type at runtime. For a
		// Collection type Gson creates an ArrayList, which makes the List assignment below work.
		Type vitalListType = new TypeToken<Collection<MoveBandVitalData>>() {
		}.getType();

		GsonBuilder builder = new GsonBuilder();
		// In this pattern "+09:00" is literal text because digits, '+' and ':' are not pattern
		// letters. Timestamps must end with exactly that text, and their clock time is read in the
		// formatter's default time zone rather than taken from the offset.
		builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss+09:00");
		Gson gson = builder.create();

		JSONObject json;
		try {
			Logger.logDetail(TAG, "getAllMeasureDataFreeFormat", "END");

			// The reply must be an object with a "datas" array. For example
			// {"datas":[{...},{...}]} becomes a two-element list. A missing key or malformed JSON
			// is caught below and returns null.
			json = new JSONObject(response);
			String node = json.getString("datas");

			List<MoveBandVitalData> datas = gson.fromJson(node, vitalListType);

			return datas;
		} catch (Exception e) {
			Logger.logDetail(TAG, "getAllMeasureDataFreeFormat", "END");
			return null;
		}
	}

	/**
	 * 血圧の測定データをすべて取得する
	 * 
	 * @param api - APIインスタンス
	 * @param request - 取得条件
	 * @return 測定データ一覧（取得できない場合はnull）
	 * @throws WatashiMoveException 
	 */
	static public List<BloodPressureVitalData> getAllBloodPressureVitalData(WatashiMoveApi api, GetMeasureDataRequest request) throws WatashiMoveException {
		Logger.logDetail(TAG, "getAllMeasureDataFreeFormat", "START");

		// This is the same flow as the MoveBand fetch: same endpoint, same parameter names, same
		// date pattern. Only the element type Gson maps to differs, so the request's device and
		// data type must match blood pressure data.
		Hashtable<String, String> configs = new Hashtable<String, String>();
		configs.put("device", String.valueOf(request.getDevice()));
		configs.put("data_unit", String.valueOf(request.getDataUnit()));
		configs.put("start_date", request.getStartDate());
		configs.put("end_date", request.getEndDate());
		configs.put("data_type", String.valueOf(request.getDataType()));

		String response = api.freeFormatGetRequest("api/measuredata.php", configs);

		Logger.logInfo(TAG, "[RESPONSE]:" + response);

		// Null or empty bodies return null here, and parse failures return null in the catch, so
		// callers cannot tell the two apart.
		if (TextUtils.isEmpty(response)) {
			return null;
		}

		Type vitalListType = new TypeToken<Collection<BloodPressureVitalData>>() {
		}.getType();

		GsonBuilder builder = new GsonBuilder();
		builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss+09:00");
		Gson gson = builder.create();

		JSONObject json;
		try {
			Logger.logDetail(TAG, "getAllMeasureDataFreeFormat", "END");

			json = new JSONObject(response);
			// "datas" is read as raw JSON text and handed to Gson with the BloodPressureVitalData
			// element type.
			String node = json.getString("datas");

			List<BloodPressureVitalData> datas = gson.fromJson(node, vitalListType);

			return datas;
		} catch (Exception e) {
			Logger.logDetail(TAG, "getAllMeasureDataFreeFormat", "END");
			return null;
		}
	}

	/**
	 * メインスレッドから呼ばれた場合は別スレッドで実行し、その完了を待って結果を返す
	 */
	static private WatashiMoveApi getApiOffMainThread(final Callable<WatashiMoveApi> callable) throws WatashiMoveException {

		Logger.logDetail(TAG, "getButNotMainThread", "START");

		// Compares the current thread with the main looper's thread. Only on the main thread is
		// the callable sent to a worker; the main thread still blocks until it finishes.
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {

			// A Runnable can neither return a value nor throw a checked exception. This local
			// class therefore keeps the created client or the caught exception in fields, and the
			// caller reads them after the task completes.
			class ApiTask implements Runnable {

				public Exception error = null;

				public WatashiMoveApi api = null;

				@Override
				public void run() {
					try {
						Logger.logDetail(TAG, "getButNotMainThread", "END");
						this.api = callable.call();

					} catch (Exception e) {
						this.error = e;
						Logger.logDetail(TAG, "getButNotMainThread", "END");
						this.api = null;
					}
				}
			}

			ApiTask task = new ApiTask();
			// Each call creates its own single-thread executor. Calling shutdown right after
			// submit lets the already queued task finish and then lets the thread exit.
			ExecutorService executor = Executors.newSingleThreadExecutor();
			Future<?> future = executor.submit(task);
			executor.shutdown();

			try {
				// The worker's writes to task.api and task.error become visible here once
				// future.get returns. run catches every Exception, so an ExecutionException can
				// only come from an Error. Both that case and interruption are rethrown as
				// RuntimeException.
				future.get();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			} catch (ExecutionException e) {
				throw new RuntimeException(e);
			}

			// A stored exception is rethrown to the caller as a WatashiMoveException. The
			// callables passed in here declare only that checked type.
			if (task.error != null) {
				throw ((WatashiMoveException) task.error);
			}

			Logger.logDetail(TAG, "getButNotMainThread", "END");
			return task.api;
		} else {
			// On any other thread the callable runs directly on the caller's thread, and its
			// exception is rethrown after the same cast.
			try {
				Logger.logDetail(TAG, "getButNotMainThread", "END");
				return callable.call();

			} catch (Exception e) {
				throw (WatashiMoveException) e;
			}
		}
	}

	static public ApiResult getMoveBandEqSetting2(WatashiMoveApi api) {
		Logger.logDetail(TAG, "getEqSettingMoveBand2", "START");

		// Asks the eqsetting endpoint for MoveBand settings of one hard-coded model. The outcome
		// always comes back inside an ApiResult; this method never throws.
		Hashtable<String, String> configs = new Hashtable<String, String>();
		configs.put("device", String.valueOf(DeviceId.MoveBand));
		configs.put("model", "WMB-02C");

		ApiResult result = null;

		try {

			String response = api.freeFormatGetRequest("api/eqsetting.php", configs);

			Logger.logInfo(TAG, "[RESPONSE]:" + response);

			// When the body is null, result stays null, and the fallback at the end of the method
			// turns it into status 1 with a new WatashiMoveException.
			if (response == null) {
				toExceptionResult(null);
			} else {

				// The result is created before parsing. An empty body or a parse failure therefore
				// returns this object with statusCode and value left at ApiResult's defaults.
				result = new ApiResult();

				if (!TextUtils.isEmpty(response)) {

					Type vitalListType = new TypeToken<Collection<MoveBandEqSetting>>() {
					}.getType();

					GsonBuilder builder = new GsonBuilder();
					builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss+09:00");
					Gson gson = builder.create();

					try {
						JSONObject json = new JSONObject(response);
						String node = json.getString("datas");

						List<MoveBandEqSetting> datas = gson.fromJson(node, vitalListType);
						// The status is set to 200 before the list is inspected. If numberinfo
						// exists but is empty, get(0) throws, the catch below runs, and the method
						// returns status 200 with value never assigned.
						result.statusCode = 200;

						if (!datas.isEmpty()) {
							if (datas.get(0).numberinfo != null) {
								// Only the first numberinfo entry of the first "datas" element is
								// returned. Any further devices or numbers in the reply are
								// ignored.
								result.value = datas.get(0).numberinfo.get(0);
							} else {
								// numberinfoがない場合はnull
								result.value = null;
							}
						} else {
							// データがない場合はnull
							result.value = null;
						}
						Logger.logDetail(TAG, "getEqSettingMoveBand2", "END");
						return result;

					} catch (Exception e) {
						// Parse errors are only logged. Execution continues to the shared end of
						// the method, which returns the partly filled result.
						Logger.logErrorDetail(TAG, e.getMessage(), e);
					}
				}
			}

		} catch (WatashiMoveApiException e) {
			//ApiExceptionをラップして返す
			result = new ApiResult();
			// These codes match toExceptionResult: 2 for API errors, 3 for HTTP errors, 1 for
			// other WatashiMoveExceptions.
			result.statusCode = 2;
			result.apiError = e;
		} catch (WatashiMoveHttpException e) {
			//HttpExceptionをラップして返す
			result = new ApiResult();
			result.statusCode = 3;
			result.httpError = e;
		} catch (WatashiMoveException e) {
			//WatashiMoveExceptionをセットしてかえす
			result = new ApiResult();
			result.statusCode = 1;
			result.error = e;
		}

		// Reached with a null result only when the response body was null. Both an empty body and
		// a parse failure already created a result.
		if (result == null) {
			result = new ApiResult();
			result.statusCode = 1;
			result.error = new WatashiMoveException();
		}

		Logger.logDetail(TAG, "getEqSettingMoveBand2", "END");

		return result;
	}

	static public ApiResult getMoveBandEqSetting3(WatashiMoveApi api) {
		Logger.logDetail(TAG, "getEqSettingMoveBand3", "START");

		// Same request and result handling as getMoveBandEqSetting2; only the model string sent
		// differs.
		Hashtable<String, String> configs = new Hashtable<String, String>();
		configs.put("device", String.valueOf(DeviceId.MoveBand));
		configs.put("model", "WMB-03");

		ApiResult result = null;

		try {

			String response = api.freeFormatGetRequest("api/eqsetting.php", configs);

			Logger.logInfo(TAG, "[RESPONSE]:" + response);

			if (response == null) {
				toExceptionResult(null);
			} else {

				// As in the other model's method, a non-null body always yields this result
				// object, even when parsing fails.
				result = new ApiResult();

				if (!TextUtils.isEmpty(response)) {

					Type vitalListType = new TypeToken<Collection<MoveBandEqSetting>>() {
					}.getType();

					GsonBuilder builder = new GsonBuilder();
					builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss+09:00");
					Gson gson = builder.create();

					try {
						JSONObject json = new JSONObject(response);
						String node = json.getString("datas");

						List<MoveBandEqSetting> datas = gson.fromJson(node, vitalListType);
						// The 200 status is set before first-element access, so an empty
						// numberinfo list also returns 200 with no value assigned.
						result.statusCode = 200;

						if (!datas.isEmpty()) {
							if (datas.get(0).numberinfo != null) {
								result.value = datas.get(0).numberinfo.get(0);
							} else {
								// numberinfoがない場合はnull
								result.value = null;
							}
						} else {
							// データがない場合はnull
							result.value = null;
						}
						Logger.logDetail(TAG, "getEqSettingMoveBand3", "END");
						return result;

					} catch (Exception e) {
						Logger.logErrorDetail(TAG, e.getMessage(), e);
					}
				}
			}

		} catch (WatashiMoveApiException e) {
			//ApiExceptionをラップして返す
			result = new ApiResult();
			// The exception-to-status mapping matches toExceptionResult.
			result.statusCode = 2;
			result.apiError = e;
		} catch (WatashiMoveHttpException e) {
			//HttpExceptionをラップして返す
			result = new ApiResult();
			result.statusCode = 3;
			result.httpError = e;
		} catch (WatashiMoveException e) {
			//WatashiMoveExceptionをセットしてかえす
			result = new ApiResult();
			result.statusCode = 1;
			result.error = e;
		}

		// A null result here means the body itself was null; it is reported as a generic status 1
		// error.
		if (result == null) {
			result = new ApiResult();
			result.statusCode = 1;
			result.error = new WatashiMoveException();
		}

		Logger.logDetail(TAG, "getEqSettingMoveBand3", "END");

		return result;

	}

	/**
	 * Factory インスタンスを取得（未生成の場合は生成）
	 * 
	 * @param context - アプリケーションコンテキスト
	 */
	static private synchronized WatashiMoveApiFactory getFactory(Context context) throws WatashiMoveException {
		Logger.logDetail(TAG, "getFactory", "START");

		// If no factory is cached and context is null, a default-constructed factory is returned
		// each time and not cached. A later call with a real context still builds and stores the
		// configured one.
		if (apiFactory == null) {
			if (context == null) {
				Logger.logDetail(TAG, "getFactory", "END");
				return new WatashiMoveApiFactory();
			}

			ConfigurationBuilder builder = new ConfigurationBuilder();
			// The encryption key comes from ApiConfig, and build reads the "sdk.xml" configuration
			// through the given context. Once stored, this factory is reused for every context
			// passed later.
			builder.setOpalSiteEncryptKey(ApiConfig.getAppKey());

			Configuration configuration;
			configuration = builder.build("sdk.xml", context);
			apiFactory = new WatashiMoveApiFactory(configuration);
		}

		Logger.logDetail(TAG, "getFactory", "END");
		return apiFactory;
	}

	/**
	 * WatashiMoveApi インスタンスを取得（保存済みのWMIDから取得するケース）
	 * 
	 * @return api
	 */
	static public WatashiMoveApi getApi(final Context context) throws WatashiMoveException {
		Logger.logDetail(TAG, "getInstance", "START");
		Logger.logDetail(TAG, "getInstance", "END");
		// Both the factory lookup and the stored-WMID instance are created inside the callable, so
		// a main-thread caller's work runs on a worker.
		return getApiOffMainThread(new Callable<WatashiMoveApi>() {
			@Override
			public WatashiMoveApi call() throws WatashiMoveException {
				return getFactory(context).getInstanceByStoredWmid();
			}
		});
	}

	/**
	 * WatashiMoveApi インスタンスを取得（OpalAccessInfoのaccessTokenとaccessKeyを使うケース）
	 * 
	 * @return api
	 * @throws WatashiMoveException 
	 */
	static public WatashiMoveApi getApiByOpalAccess(final OpalAccessInfo opalAccessInfo, final Context context) throws WatashiMoveException {

		Logger.logDetail(TAG, "getInstance", "START");
		Logger.logDetail(TAG, "getInstance", "END");

		return getApiOffMainThread(new Callable<WatashiMoveApi>() {
			@Override
			public WatashiMoveApi call() throws WatashiMoveException {
				// The stored-WMID instance's access info is cleared before the new instance is
				// made from the token and key. opalAccessInfo is first dereferenced inside the
				// callable, which may run on a worker.
				WatashiMoveApiFactory factory = getFactory(context);
				factory.getInstanceByStoredWmid().clearAccessInfo();
				return factory.getInstance(opalAccessInfo.getAccessToken(), opalAccessInfo.getAccessKey());
			}
		});
	}

	/**
	 * WatashiMoveApi インスタンスを取得（accessTokenを直接渡すケース）
	 * @return api
	 * @throws WatashiMoveException 
	 */
	static public WatashiMoveApi getApiByAccessToken(final AccessToken accessToken, final Context context) throws WatashiMoveException {

		Logger.logDetail(TAG, "getInstance", "START");
		Logger.logDetail(TAG, "getInstance", "END");

		return getApiOffMainThread(new Callable<WatashiMoveApi>() {
			@Override
			public WatashiMoveApi call() throws WatashiMoveException {
				// Uses the same clear-then-create order as the OPAL variant, but builds the
				// instance from an AccessToken object.
				WatashiMoveApiFactory factory = getFactory(context);
				factory.getInstanceByStoredWmid().clearAccessInfo();
				return factory.getInstance(accessToken);
			}
		});
	}

	static public int halve(int value) {

		// The int is multiplied by a float and the cast truncates toward zero: 7 gives 3 and -7
		// gives -3. Above 2^24 the float loses precision: 16777219 becomes 16777220 in float, so
		// the result is 8388610 rather than 8388609.
		double d = value * 0.5f;
		return (int) d;
	}

	/*
	 * {
	 *   "userinfo": {
	 *     "bodyinfo": {
	 *       "pace": 70,
	 *       "jog_pace": 55
	 *     }
	 *   }
	 * }
	 */
	static public String toActivityConfigJson(float walk, float run) {
		Logger.logDetail(TAG, "getJsonActivityConfig", "START");

		StringBuilder builder = new StringBuilder();

		// Writes nested objects by hand. StringBuilder.append(float) prints 70 as "70.0", so walk
		// 70 and run 0 produce {"userinfo":{"bodyinfo":{"pace":70.0}}}. A negative zero run also
		// compares equal to 0 and drops jog_pace.
		builder = builder.append("{");

		builder = builder.append("\"userinfo\":");
		builder = builder.append("{"); // userinfo

		builder = builder.append("\"bodyinfo\":");
		builder = builder.append("{"); // bodyinfo

		builder = builder.append("\"pace\":");
		builder = builder.append(walk);

		// Keeps the JSON valid in both cases: the comma is added only when the second key follows.
		if (run != 0) {
			// runが0の場合はjog_paceを含めない
			builder = builder.append(",");
			builder = builder.append("\"jog_pace\":");
			builder = builder.append(run);
		}
		builder = builder.append("}"); // bodyinfo

		builder = builder.append("}"); // userinfo

		builder = builder.append("}");

		Logger.logDetail(TAG, "getJsonActivityConfig", "END");

		return builder.toString();
	}

	// 基礎体温計（device=64）の設定JSONを生成する
	static public String toBasalThermometerConfigJson(
			String model,
			int alarmHour,
			int alarmMin,
			int alarmSoundVolume,
			int buzzSoundVolume,
			int alarmOnOff,
			int buzzOnOff,
			int backlightOnOff) {

		Logger.logDetail(TAG, "getJsonBasalThermometerConfig", "START");

		// 音量0は1として送る
		if (alarmSoundVolume == 0) {
			// Parameters are reassigned locally, so the caller's values are unchanged.
			alarmSoundVolume = 1;
		}

		if (buzzSoundVolume == 0) {
			buzzSoundVolume = 1;
		}

		// Device 64, use_number 1 and number 1 are fixed. model is placed between quotes without
		// escaping, so it must not contain a quote or backslash. The settinginfo keys are written
		// in a fixed order that differs from the parameter order.
		StringBuilder sb = new StringBuilder();
		sb.append("{\"datas\":");
		sb.append("[{\"device\":");
		sb.append(64);
		sb.append(",\"model\":\"");
		sb.append(model);
		sb.append("\",\"use_number\":1,");
		sb.append("\"numberinfo\":");
		sb.append("[{\"number\":1,");
		sb.append("\"settinginfo\":{");
		sb.append("\"alarm_hour\":");
		sb.append(alarmHour);
		sb.append(",");

		sb.append("\"alarm_min\":");
		sb.append(alarmMin);
		sb.append(",");

		sb.append("\"alarm_sound_volume\":");
		sb.append(alarmSoundVolume);
		sb.append(",");

		sb.append("\"buzz_sound_volume\":");
		sb.append(buzzSoundVolume);
		sb.append(",");

		sb.append("\"buzz_onoff\":");
		sb.append(buzzOnOff);
		sb.append(",");

		sb.append("\"alarm_onoff\":");
		sb.append(alarmOnOff);
		sb.append(",");

		sb.append("\"backlight_onoff\":");
		sb.append(backlightOnOff);
		sb.append("}"); // settinginfo
		sb.append("}"); // numberinfoの要素
		sb.append("]"); // numberinfo
		sb.append("}"); // datas の要素
		sb.append("]"); // datas
		sb.append("}");

		Logger.logDetail(TAG, "getJsonBasalThermometerConfig", "END");

		return sb.toString();
	}

	// スリープデザイン（device=32）の設定JSONを生成する
	static public String toSleepDesignConfigJson(
			String model,
			int alarm,
			int alarmHour,
			int alarmMin,
			int autoMeasureMode,
			int autoMeasureStartHour,
			int autoMeasureStartMin,
			int autoMeasureEndHour,
			int autoMeasureEndMin) {
		Logger.logDetail(TAG, "getJsonSleepDesignConfig", "START");

		// Device 32 and number 1 are fixed. All nine settings are written as bare integers inside
		// a single settinginfo object.
		StringBuilder builder = new StringBuilder();
		builder.append("{\"datas\":");
		builder.append("[{\"device\":");
		builder.append(32);
		builder.append(",\"model\":\"");
		builder.append(model);
		builder.append("\",\"use_number\":1,\"numberinfo\":[{\"number\":1,\"settinginfo\":{");
		builder.append("\"alarm\":");
		builder.append(alarm);
		builder.append(",\"alarm_hour\":");
		builder.append(alarmHour);
		builder.append(",\"alarm_min\":");
		builder.append(alarmMin);

		builder.append(",\"auto_measure_mode\":");
		builder.append(autoMeasureMode);

		builder.append(",\"auto_measure_start_hour\":");
		builder.append(autoMeasureStartHour);

		builder.append(",\"auto_measure_start_min\":");
		builder.append(autoMeasureStartMin);

		builder.append(",\"auto_measure_end_hour\":");
		builder.append(autoMeasureEndHour);

		builder.append(",\"auto_measure_end_min\":");
		builder.append(autoMeasureEndMin);

		builder.append("}");//settinginfo
		builder.append("}");//number info

		builder.append("]");// numberinfo 2

		// Closes the device object and the "datas" array in one append.
		builder.append("}]"); // one of devices

		builder.append("}");

		Logger.logDetail(TAG, "getJsonSleepDesignConfig", "END");

		return builder.toString();

	}

	// スリープデザインライト（device=16）の設定JSONを生成する
	static public String toSleepDesignLightConfigJson(
			String model,
			int alarmKind,
			int alarmHour,
			int alarmMin,
			int alarmSoundVolume,
			int alarmSoundTime,
			int snoozeInterval,
			int alarmStartTimeWidth,
			String alarmSettingUpdateDatetime
			) {

		Logger.logDetail(TAG, "getJsonSleepDesignLightConfig", "START");

		// Device 16 and number 1 are fixed. Every setting except the update datetime is a bare
		// integer.
		StringBuilder builder = new StringBuilder();
		builder.append("{\"datas\":");
		builder.append("[{\"device\":");
		builder.append(16);
		builder.append(",\"model\":\"");
		builder.append(model);
		builder.append("\",\"use_number\":1,\"numberinfo\":[{\"number\":1,\"settinginfo\":{");

		builder.append("\"alarm_kind\":");
		builder.append(alarmKind);

		builder.append(",\"alarm_hour\":");
		builder.append(alarmHour);

		builder.append(",\"alarm_min\":");
		builder.append(alarmMin);

		builder.append(",\"alarm_sound_volume\":");
		builder.append(alarmSoundVolume);

		builder.append(",\"alarm_sound_time\":");
		builder.append(alarmSoundTime);

		builder.append(",\"snooze_interval\":");
		builder.append(snoozeInterval);

		builder.append(",\"alarm_start_time_width\":");
		builder.append(alarmStartTimeWidth);

		builder.append(",\"alarm_setting_update_datetime\":\"");
		// The datetime is placed inside quotes without escaping. A null argument is appended as
		// the text null, giving the string "null" rather than a JSON null.
		builder.append(alarmSettingUpdateDatetime);
		builder.append("\""); //setting_update_datetime

		builder.append("}");//settinginfo
		builder.append("}");//number info

		builder.append("]");// numberinfo 2

		builder.append("}]"); // one of devices

		builder.append("}");

		Logger.logDetail(TAG, "getJsonSleepDesignLightConfig", "END");

		return builder.toString();
	}

	static public String toMoveBandSettingJson(
			String model,
			int goalStepAttainAlert,
			int goalStep,

			int goalStepNotAttainAlert,
			int goalStepNotAttainHour,
			int goalStepNotAttainMin,

			int fastStepAlert,
			int fastStepAlertInterval,

			int alarmKind,
			MB3AlarmSetting alarmSun,
			MB3AlarmSetting alarmMon,
			MB3AlarmSetting alarmTue,
			MB3AlarmSetting alarmWed,
			MB3AlarmSetting alarmThu,
			MB3AlarmSetting alarmFri,
			MB3AlarmSetting alarmSat,
			int alarmSoundTime,
			int snoozeInterval,
			int alarmStartTimeWidth,

			int autoModeSwitcher,
			List<Integer> aroundSleepTimeSetting,
			int pushAlert
			) {

		Logger.logDetail(TAG, "getJsonMoveBandConfig", "START");

		StringBuilder builder = new StringBuilder();

		// The device id comes from DeviceId.MoveBand and is written unquoted. Each of the seven
		// day alarms must be non-null because their fields are read directly.
		builder.append("{\"datas\":");
		builder.append("[{\"device\":");
		builder.append(DeviceId.MoveBand);
		builder.append(",\"model\":\"");
		builder.append(model);
		builder.append("\",\"use_number\":1,\"numberinfo\":[{\"number\":1,\"settinginfo\":{");
		builder.append("\"goal_step_attain_alert\":");
		builder.append(goalStepAttainAlert);
		builder.append(",\"goal_step\":");
		builder.append(goalStep);
		builder.append(",\"goal_step_not_attain_alert\":");
		builder.append(goalStepNotAttainAlert);
		builder.append(",\"goal_step_not_attain_hour\":");
		builder.append(goalStepNotAttainHour);
		builder.append(",\"goal_step_not_attain_min\":");
		builder.append(goalStepNotAttainMin);

		builder.append(",\"fast_step_alert\":");
		builder.append(fastStepAlert);
		builder.append(",\"fast_step_alert_interval\":");
		builder.append(fastStepAlertInterval);

		builder.append(",\"alarm_kind\":");
		builder.append(alarmKind);

		builder.append(",\"alarm_sun\":");
		builder.append("{\"alarm_hour\":");
		builder.append(alarmSun.alarmHour);
		builder.append(",\"alarm_min\":");
		builder.append(alarmSun.alarmMin);
		builder.append(",\"alarm_setting_datetime\":");
		// String concatenation turns a null alarmSettingDatetime into the quoted text "null".
		// Every other day below follows the same four-key pattern.
		builder.append("\"" + alarmSun.alarmSettingDatetime + "\"");
		builder.append(",\"alarm_alert\":");
		builder.append(alarmSun.alarmAlert);
		builder.append("}");

		builder.append(",\"alarm_mon\":");
		builder.append("{\"alarm_hour\":");
		builder.append(alarmMon.alarmHour);
		builder.append(",\"alarm_min\":");
		builder.append(alarmMon.alarmMin);
		builder.append(",\"alarm_setting_datetime\":");
		builder.append("\"" + alarmMon.alarmSettingDatetime + "\"");
		builder.append(",\"alarm_alert\":");
		builder.append(alarmMon.alarmAlert);
		builder.append("}");

		builder.append(",\"alarm_tue\":");
		builder.append("{\"alarm_hour\":");
		builder.append(alarmTue.alarmHour);
		builder.append(",\"alarm_min\":");
		builder.append(alarmTue.alarmMin);
		builder.append(",\"alarm_setting_datetime\":");
		builder.append("\"" + alarmTue.alarmSettingDatetime + "\"");
		builder.append(",\"alarm_alert\":");
		builder.append(alarmTue.alarmAlert);
		builder.append("}");

		builder.append(",\"alarm_wed\":");
		builder.append("{\"alarm_hour\":");
		builder.append(alarmWed.alarmHour);
		builder.append(",\"alarm_min\":");
		builder.append(alarmWed.alarmMin);
		builder.append(",\"alarm_setting_datetime\":");
		builder.append("\"" + alarmWed.alarmSettingDatetime + "\"");
		builder.append(",\"alarm_alert\":");
		builder.append(alarmWed.alarmAlert);
		builder.append("}");

		builder.append(",\"alarm_thu\":");
		builder.append("{\"alarm_hour\":");
		builder.append(alarmThu.alarmHour);
		builder.append(",\"alarm_min\":");
		builder.append(alarmThu.alarmMin);
		builder.append(",\"alarm_setting_datetime\":");
		builder.append("\"" + alarmThu.alarmSettingDatetime + "\"");
		builder.append(",\"alarm_alert\":");
		builder.append(alarmThu.alarmAlert);
		builder.append("}");

		builder.append(",\"alarm_fri\":");
		builder.append("{\"alarm_hour\":");
		builder.append(alarmFri.alarmHour);
		builder.append(",\"alarm_min\":");
		builder.append(alarmFri.alarmMin);
		builder.append(",\"alarm_setting_datetime\":");
		builder.append("\"" + alarmFri.alarmSettingDatetime + "\"");
		builder.append(",\"alarm_alert\":");
		builder.append(alarmFri.alarmAlert);
		builder.append("}");

		builder.append(",\"alarm_sat\":");
		builder.append("{\"alarm_hour\":");
		builder.append(alarmSat.alarmHour);
		builder.append(",\"alarm_min\":");
		builder.append(alarmSat.alarmMin);
		builder.append(",\"alarm_setting_datetime\":");
		builder.append("\"" + alarmSat.alarmSettingDatetime + "\"");
		builder.append(",\"alarm_alert\":");
		builder.append(alarmSat.alarmAlert);
		builder.append("}");

		builder.append(",\"alarm_sound_time\":");
		builder.append(alarmSoundTime);
		builder.append(",\"snooze_interval\":");
		builder.append(snoozeInterval);
		builder.append(",\"alarm_start_time_width\":");
		builder.append(alarmStartTimeWidth);

		builder.append(",\"auto_mode_switcher\":");
		builder.append(autoModeSwitcher);

		// The list must have at least two elements, and only the first two are written: [1,2,3]
		// gives [1,2]. A null element is written as bare null.
		builder.append(",\"around_sleep_time_setting\":[");
		builder.append(String.valueOf(aroundSleepTimeSetting.get(0)));
		builder.append(",");
		builder.append(String.valueOf(aroundSleepTimeSetting.get(1)));
		builder.append("]");

		builder.append(",\"push_alert\":");
		builder.append(pushAlert);

		builder.append("}");// settinginfo

		builder.append("}");//number

		builder.append("]");// numberinfo

		builder.append("}]");// device info

		builder.append("}");

		Logger.logDetail(TAG, "getJsonMoveBandConfig", "END");

		return builder.toString();

	}

	static public String toMoveBandConfigJson(
			String model,
			int alarmKind,
			int alarmHour,
			int alarmMin,
			int alarmSoundTime,
			int snoozeInterval,
			int alarmStartTimeWidth,
			int goalStepAttainAlert,
			int goalStep,
			int goalStepNotAttainAlert,
			int goalStepNotAttainHour,
			int goalStepNotAttainMin
			) {

		Logger.logDetail(TAG, "getJsonMoveBandConfig", "START");

		// A single alarm time takes the place of the per-day alarms; all twelve values after the
		// model are bare integers.
		StringBuilder builder = new StringBuilder();

		builder.append("{\"datas\":");
		builder.append("[{\"device\":");
		builder.append(DeviceId.MoveBand);
		builder.append(",\"model\":\"");
		builder.append(model);
		builder.append("\",\"use_number\":1,\"numberinfo\":[{\"number\":1,\"settinginfo\":{");

		builder.append("\"alarm_kind\":");
		builder.append(alarmKind);

		builder.append(",\"alarm_hour\":");
		builder.append(alarmHour);

		builder.append(",\"alarm_min\":");
		builder.append(alarmMin);

		builder.append(",\"alarm_sound_time\":");
		builder.append(alarmSoundTime);

		builder.append(",\"snooze_interval\":");
		builder.append(snoozeInterval);

		builder.append(",\"alarm_start_time_width\":");
		builder.append(alarmStartTimeWidth);

		builder.append(",\"goal_step_attain_alert\":");
		builder.append(goalStepAttainAlert);

		builder.append(",\"goal_step\":");
		builder.append(goalStep);

		builder.append(",\"goal_step_not_attain_alert\":");
		builder.append(goalStepNotAttainAlert);

		builder.append(",\"goal_step_not_attain_hour\":");
		builder.append(goalStepNotAttainHour);

		builder.append(",\"goal_step_not_attain_min\":");
		builder.append(goalStepNotAttainMin);

		builder.append("}"); //settinginfo
		builder.append("}"); //numberinfo

		// The brackets close in reverse order of opening: numberinfo array, device object, "datas"
		// array, then the root object.
		builder.append("]"); //[{number 1}]
		builder.append("}"); // {device 

		builder.append("]"); // datas

		builder.append("}"); // {

		Logger.logDetail(TAG, "getJsonMoveBandConfig", "END");

		return builder.toString();
	}

	static public String toMoveBandJson(MoveBandEqSetting.MoveBandNumberInfo i, int pushAlert) {

		// The model string is fixed here, and pushAlert comes from the argument rather than from
		// i. i, its settinginfo and every day alarm must be non-null.
		SettingInfo s = toSettingInfo(i, pushAlert);
		return toMoveBandSettingJson(
				"WMB-03",
				s.goalStepAttainAlert,
				s.goalStep,

				s.goalStepNotAttainAlert,
				s.goalStepNotAttainHour,
				s.goalStepNotAttainMin,

				s.fastStepAlert,
				s.fastStepAlertInterval,

				s.alarmKind,
				s.alarmSun,
				s.alarmMon,
				s.alarmTue,
				s.alarmWed,
				s.alarmThu,
				s.alarmFri,
				s.alarmSat,
				s.alarmSoundTime,
				s.snoozeInterval,
				s.alarmStartTimeWidth,

				s.autoModeSwitcher,
				s.aroundSleepTimeSetting,
				s.pushAlert
				);
	}

	static private SettingInfo toSettingInfo(MoveBandEqSetting.MoveBandNumberInfo i, int pushAlert) {

		SettingInfo s = new SettingInfo();

		// The day alarm objects and the aroundSleepTimeSetting list are assigned by reference. s
		// therefore shares them with i, and any change made through s also changes i.
		s.alarmSun = i.settinginfo.alarmSun;
		s.alarmMon = i.settinginfo.alarmMon;
		s.alarmTue = i.settinginfo.alarmTue;
		s.alarmWed = i.settinginfo.alarmWed;
		s.alarmThu = i.settinginfo.alarmThu;
		s.alarmFri = i.settinginfo.alarmFri;
		s.alarmSat = i.settinginfo.alarmSat;
		s.aroundSleepTimeSetting = i.settinginfo.aroundSleepTimeSetting;

		s.goalStepAttainAlert = i.settinginfo.goalStepAttainAlert;
		s.goalStep = i.settinginfo.goalStep;
		s.goalStepNotAttainAlert = i.settinginfo.goalStepNotAttainAlert;
		s.goalStepNotAttainHour = i.settinginfo.goalStepNotAttainHour;
		s.goalStepNotAttainMin = i.settinginfo.goalStepNotAttainMin;

		s.fastStepAlert = i.settinginfo.fastStepAlert;
		s.fastStepAlertInterval = i.settinginfo.fastStepAlertInterval;
		s.alarmKind = i.settinginfo.alarmKind;

		s.alarmSun.alarmHour = i.settinginfo.alarmSun.alarmHour;
		s.alarmSun.alarmAlert = i.settinginfo.alarmSun.alarmAlert;

		s.alarmMon.alarmHour = i.settinginfo.alarmMon.alarmHour;
		s.alarmMon.alarmMin = i.settinginfo.alarmMon.alarmMin;
		s.alarmMon.alarmAlert = i.settinginfo.alarmMon.alarmAlert;

		s.alarmTue.alarmHour = i.settinginfo.alarmTue.alarmHour;
		s.alarmTue.alarmMin = i.settinginfo.alarmTue.alarmMin;
		s.alarmTue.alarmAlert = i.settinginfo.alarmTue.alarmAlert;

		s.alarmWed.alarmHour = i.settinginfo.alarmWed.alarmHour;
		s.alarmWed.alarmMin = i.settinginfo.alarmWed.alarmMin;
		s.alarmWed.alarmAlert = i.settinginfo.alarmWed.alarmAlert;

		s.alarmThu.alarmHour = i.settinginfo.alarmThu.alarmHour;
		s.alarmThu.alarmMin = i.settinginfo.alarmThu.alarmMin;
		s.alarmThu.alarmAlert = i.settinginfo.alarmThu.alarmAlert;

		s.alarmFri.alarmHour = i.settinginfo.alarmFri.alarmHour;
		s.alarmFri.alarmMin = i.settinginfo.alarmFri.alarmMin;
		s.alarmFri.alarmAlert = i.settinginfo.alarmFri.alarmAlert;

		s.alarmSat.alarmHour = i.settinginfo.alarmSat.alarmHour;
		s.alarmSat.alarmMin = i.settinginfo.alarmSat.alarmMin;
		s.alarmSat.alarmAlert = i.settinginfo.alarmSat.alarmAlert;

		s.alarmSoundTime = i.settinginfo.alarmSoundTime;
		s.snoozeInterval = i.settinginfo.snoozeInterval;
		s.alarmStartTimeWidth = i.settinginfo.alarmStartTimeWidth;
		s.autoModeSwitcher = i.settinginfo.autoModeSwitcher;
		s.aroundSleepTimeSetting = i.settinginfo.aroundSleepTimeSetting;
		// This is the only value that does not come from i.
		s.pushAlert = pushAlert;

		return s;

	}

	static public String toWeightBodyFatConfigJson(DeviceSetting deviceSetting) {

		Logger.logDetail(TAG, "getJsonWeightBodyFatConfig", "START");

		// Only the first numberinfo entry is written. numberinfo must be non-null and non-empty,
		// or this line throws.
		DeviceSetting.NumberInfo numberInfo = deviceSetting.numberinfo.get(0);

		// XXX dataとnumberinfoは[]で囲っていれば1つとは限らない

		StringBuilder builder = new StringBuilder();
		builder.append("{\"datas\":");
		builder.append("[");
		builder.append("{\"device\":");
		// Unlike the other builders, device, number and initial are written as quoted JSON
		// strings, and no use_number key is emitted. The remaining values are appended bare.
		builder.append("\"").append(deviceSetting.device).append("\"");
		builder.append(",");
		builder.append("\"model\":\"");
		builder.append(deviceSetting.model);
		builder.append("\",");

		builder.append("\"numberinfo\":");
		builder.append("[");
		builder.append("{");
		builder.append("\"number\":\"").append(numberInfo.number).append("\",");
		builder.append("\"settinginfo\":");
		builder.append("{");

		builder.append("\"prefecture\":");
		builder.append(numberInfo.settinginfo.prefecture);
		builder.append(",");

		builder.append("\"initial\":\"").append(numberInfo.settinginfo.initial).append("\",");

		builder.append("\"weight_only\":");
		builder.append(numberInfo.settinginfo.weightOnly);
		builder.append(",");

		builder.append("\"latest_weight\":");
		builder.append(numberInfo.settinginfo.latestWeight);
		builder.append(",");

		builder.append("\"weight\":");
		builder.append(numberInfo.settinginfo.weight);
		builder.append(",");

		builder.append("\"body_fat\":");
		builder.append(numberInfo.settinginfo.bodyFat);
		builder.append(",");

		builder.append("\"skeletal_full_body\":");
		builder.append(numberInfo.settinginfo.skeletalFullBody);
		builder.append(",");

		builder.append("\"visceral_fat_level\":");
		builder.append(numberInfo.settinginfo.visceralFatLevel);
		builder.append(",");

		builder.append("\"body_age\":");
		builder.append(numberInfo.settinginfo.bodyAge);
		builder.append(",");

		builder.append("\"bmi\":");
		builder.append(numberInfo.settinginfo.bmi);
		builder.append(",");

		builder.append("\"basal_metabolism\":");
		builder.append(numberInfo.settinginfo.basalMetabolism);

		builder.append("}"); //settinginfo
		builder.append("}"); //number info

		builder.append("]");// numberinfo 

		builder.append("}]");// device

		builder.append("}");

		Logger.logDetail(TAG, "getJsonWeightBodyFatConfig", "END");

		return builder.toString();
	}

	static public int applyWeightFactor(int value) {
		// The int is multiplied by a float and the cast truncates toward zero, so 10 gives about
		// 4.5 and returns 4.
		double d = value * 0.45f;
		return (int) d;
	}

	static public WatashiMoveApi getStoredApi(final Context context) throws WatashiMoveException {
		Logger.logDetail(TAG, "getPreviousAccessToken", "START");

		// Runs on the calling thread, unlike getApi, so calling it from the main thread does the
		// factory work there.
		WatashiMoveApi api = getFactory(context).getInstanceByStoredWmid();

		Logger.logDetail(TAG, "getPreviousAccessToken", "END");

		return api;
	}

	static public GetUserInfoResponse fetchUserInfo(final Context context) throws WatashiMoveException {
		Logger.logDetail(TAG, "getUserInfo", "START");

		WatashiMoveApi api = getApi(context);
		GetUserInfoRequest request = new GetUserInfoRequest();
		// The four item flags are ORed together and narrowed to short, so the one request asks for
		// all four kinds of user data.
		request.setItem((short) (Item.PROFILE | Item.OTHER_INFO | Item.BODY_INFO | Item.USE_DEVICE_INFO));
		request.setCategory(Category.USER_INFO);

		// The reply's userinfo and bodyinfo must be non-null, because sex, birthday and height are
		// stored into SharedPreferences before the response is returned.
		GetUserInfoResponse response = api.getUserInfo(request);

		// 性別、生年月日、身長設定
		SharedPreferencesUtil.writeMySex(context, response.getUserinfo().getBodyinfo().getSex());
		SharedPreferencesUtil.writeMyBirthday(context, response.getUserinfo().getBodyinfo().getBirthday());
		SharedPreferencesUtil.writeMyHeight(context, response.getUserinfo().getBodyinfo().getHeight());

		Logger.logDetail(TAG, "getUserInfo", "END");

		return response;
	}


}
