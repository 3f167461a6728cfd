/*
 * Simulates the API for development: most calls ignore their request arguments and return a
 * response read from an XML file that the configuration's scenario map names for the calling
 * method. Two private readers, getFileData and getAuthApiFileData, follow the same order. They
 * look up the scenario and read the file, then require response_code and response_data. A code
 * other than 200 becomes WatashiMoveHttpException and an is_error flag becomes
 * WatashiMoveApiException; the two readers differ only in the error layout they parse. Token and
 * key methods store their results in fields that isLoggedIn, the getters and clearAccessInfo read.
 * setConfig must run before any file-backed method, because config is dereferenced without a null
 * check.
 */
package jp.valradex.api;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.Hashtable;

import jp.valradex.api.conf.Configuration;
import jp.valradex.api.conf.ConfigurationException;
import jp.valradex.api.conf.DevelopmentApiConfigurationImpl;
import jp.valradex.api.entity.AccessToken;
import jp.valradex.api.entity.AddCrashReportRequest;
import jp.valradex.api.entity.AddCrashReportResponse;
import jp.valradex.api.entity.DeleteHealthCheckDataRequest;
import jp.valradex.api.entity.DeleteHealthCheckDataResponse;
import jp.valradex.api.entity.DeleteMeasureDataRequest;
import jp.valradex.api.entity.DeleteMeasureDataResponse;
import jp.valradex.api.entity.DeleteServiceInfoRequest;
import jp.valradex.api.entity.DeleteServiceInfoResponse;
import jp.valradex.api.entity.Errinfo;
import jp.valradex.api.entity.GetCancelListRequest;
import jp.valradex.api.entity.GetCancelListResponse;
import jp.valradex.api.entity.GetFunctionEnableRequest;
import jp.valradex.api.entity.GetFunctionEnableResponse;
import jp.valradex.api.entity.GetHealthCheckDataRequest;
import jp.valradex.api.entity.GetHealthCheckDataResponse;
import jp.valradex.api.entity.GetMeasureCountRequest;
import jp.valradex.api.entity.GetMeasureCountResponse;
import jp.valradex.api.entity.GetMeasureDataRequest;
import jp.valradex.api.entity.GetMeasureDataResponse;
import jp.valradex.api.entity.GetMeasureNewDataRequest;
import jp.valradex.api.entity.GetMeasureNewDataResponse;
import jp.valradex.api.entity.GetServiceInfoRequest;
import jp.valradex.api.entity.GetServiceInfoResponse;
import jp.valradex.api.entity.GetSessionInfoResponse;
import jp.valradex.api.entity.GetUserInfoRequest;
import jp.valradex.api.entity.GetUserInfoResponse;
import jp.valradex.api.entity.GetVersionCheckRequest;
import jp.valradex.api.entity.GetVersionCheckResponse;
import jp.valradex.api.entity.HttpInfo;
import jp.valradex.api.entity.MeasureDataActivity;
import jp.valradex.api.entity.MeasureDataAllDevice;
import jp.valradex.api.entity.MeasureDataBodyComposition;
import jp.valradex.api.entity.UpdateHealthCheckDataRequest;
import jp.valradex.api.entity.UpdateHealthCheckDataResponse;
import jp.valradex.api.entity.UpdateMeasureDataRequest;
import jp.valradex.api.entity.UpdateMeasureDataResponse;
import jp.valradex.api.entity.UpdateServiceInfoRequest;
import jp.valradex.api.entity.UpdateServiceInfoResponse;
import jp.valradex.api.entity.UserAddRequest;
import jp.valradex.api.entity.UserAddResponse;
import jp.valradex.api.entity.opal.AccessKey;
import jp.valradex.api.entity.opal.DeleteActivityDataDayRequest;
import jp.valradex.api.entity.opal.DeleteActivityDataHourRequest;
import jp.valradex.api.entity.opal.DeleteActivityDataMinutesRequest;
import jp.valradex.api.entity.opal.DeleteDatasetResponse;
import jp.valradex.api.entity.opal.DeleteDeviceDataRequest;
import jp.valradex.api.entity.opal.DeleteSleepDataDayRequest;
import jp.valradex.api.entity.opal.DeleteSleepDataHourRequest;
import jp.valradex.api.entity.opal.DeleteSleepDataMinutesRequest;
import jp.valradex.api.entity.opal.GetActivityDataDayRequest;
import jp.valradex.api.entity.opal.GetActivityDataHourRequest;
import jp.valradex.api.entity.opal.GetActivityDataMinutesRequest;
import jp.valradex.api.entity.opal.GetDatasetResponse;
import jp.valradex.api.entity.opal.GetDeviceDataRequest;
import jp.valradex.api.entity.opal.GetDeviceDataResponse;
import jp.valradex.api.entity.opal.GetMeasureDataActivityDayResponse;
import jp.valradex.api.entity.opal.GetMeasureDataActivityHourResponse;
import jp.valradex.api.entity.opal.GetMeasureDataActivityMinutesResponse;
import jp.valradex.api.entity.opal.GetMeasureDataSleepDayResponse;
import jp.valradex.api.entity.opal.GetMeasureDataSleepHourResponse;
import jp.valradex.api.entity.opal.GetMeasureDataSleepMinutesResponse;
import jp.valradex.api.entity.opal.GetSleepDataDayRequest;
import jp.valradex.api.entity.opal.GetSleepDataHourRequest;
import jp.valradex.api.entity.opal.GetSleepDataMinutesRequest;
import jp.valradex.api.entity.opal.OpalBaseRequest;
import jp.valradex.api.entity.opal.UpdateDatasetResponse;
import jp.valradex.api.entity.opal.UpdateDeviceDataRequest;
import jp.valradex.api.entity.opal.UpdateMeasureDataActivityDayRequest;
import jp.valradex.api.entity.opal.UpdateMeasureDataActivityHourRequest;
import jp.valradex.api.entity.opal.UpdateMeasureDataActivityMinutesRequest;
import jp.valradex.api.entity.opal.UpdateMeasureDataSleepDayRequest;
import jp.valradex.api.entity.opal.UpdateMeasureDataSleepHourRequest;
import jp.valradex.api.entity.opal.UpdateMeasureDataSleepMinutesRequest;
import jp.valradex.api.internal.dev.Scinario;
import jp.valradex.api.internal.entity.TempGetHealthCheckDataResponse;
import jp.valradex.api.internal.entity.TempGetMeasureDataResponse;
import jp.valradex.api.internal.util.ErrorInfoData;
import jp.valradex.api.internal.util.ErrorResponseData;
import jp.valradex.api.internal.util.WMUtility;
import jp.valradex.api.internal.xml.XMLData;
import jp.valradex.api.internal.xml.XMLObject;
import jp.valradex.api.internal.xml.XMLReader;

/**
 * {@inheritDoc} 開発用APIの実装クラスです。
 */
public class DevelopmentApiImpl implements WatashiMoveApi {

	/**
	 * コンフィグ管理クラス名のクラス名
	 */
	private static String CONFIG_CLASS_NAME = "jp.valradex.api.conf.DevelopmentApiConfigurationImpl";

	/**
	 * Holds the configuration cast by setConfig; both file readers take the scenario map and the
	 * context from it, so it stays null until setConfig runs.
	 */
	private DevelopmentApiConfigurationImpl config = null;

	/**
	 * Set by getAccessToken, updateAccessToken or setAccessToken; isLoggedIn reports true exactly
	 * while this is non-null.
	 */
	private AccessToken accessToken = null;

	/**
	 * Replaced by registWmIdUser, updateWmIdUser, getAccessKeyAPI and setAccessKey, and set back
	 * to null by cancelWmIdUser and clearAccessInfo.
	 */
	private AccessKey accessKey = null;

	/**
	 * Only clearAccessInfo assigns this field, always to null, and getWmid returns it.
	 */
	private String wmId = null;

	/**
	 * Protected, so only code in this package or a subclass can create an instance.
	 */
	protected DevelopmentApiImpl() {
	}

	/**
	 * Names the configuration class this implementation expects; setConfig casts to that same
	 * type, so a configuration of another class fails there.
	 */
	public static String getConfigClassName() {
		return CONFIG_CLASS_NAME;
	}

	@Override
	public void setConfig(Configuration config) {
		// The cast throws ClassCastException for any other Configuration implementation; the
		// reference is kept as is, so later changes to that object are seen by both file readers.
		this.config = (DevelopmentApiConfigurationImpl) config;
	}

	@Override
	public boolean isLoggedIn() {
		// Only the token counts here; a stored access key alone does not make this true.
		return accessToken != null;
	}

	@Override
	public void clearAccessInfo() {
		// Resets all three stored values together while config stays, so file-backed calls keep
		// working afterwards.
		accessToken = null;
		accessKey = null;
		wmId = null;
	}

	@Override
	public void loadAccessInfo() {
		// 開発用では処理なし
	}


	/**
	 * シナリオに対応するファイルからデータを取得する
	 * @param <T> 戻り値のデータ型
	 * @param methodName メソッド名
	 * @param ref 戻り値のデータ型
	 * @return データ
	 */
	private <T> T getFileData(String methodName, TypeReference<T> ref) {
		// Every failure below, both the exceptions thrown on purpose and any runtime error from
		// the XML reader, lands in the catch and is rethrown unchanged through sneakyThrow, so
		// callers see the original exception type although nothing is declared.
		try {
			// シナリオ情報取得
			Scinario scinario = (Scinario) config.getScinario().get(methodName);
			// A method with no scenario entry fails here with a ConfigurationException naming it,
			// instead of returning null.
			if (scinario == null) {
				throw new ConfigurationException(WMUtility.makeMessage("指定したAPI名がファイル上に存在しません。API名=%s", methodName));
			}

			String targetFile = scinario.getTargetFileName();

			XMLReader xmlReader = new XMLReader();
			// The file is first parsed as a generic XMLObject only to read the status elements;
			// the typed payload is read from the same file again at the end.
			XMLObject response = xmlReader.read(targetFile, config.getContext());

			// ステータスコード取得
			String responseCode = response.getContent("response_code");
			// Both elements are required even in error scenarios, because the response_data text
			// is what the HTTP exception below carries.
			if (responseCode == null)
				throw new ConfigurationException("HTTPレスポンスコードが設定されていません。");

			// レスポンスデータ取得
			String responseData = response.getContent("response_data");
			if (responseData == null)
				throw new ConfigurationException("レスポンスデータが設定されていません。");

			Short statusCode = null;
			try {
				// Worked example: "200" parses to 200 and passes; "abc", " 200" or "70000"
				// (outside the short range -32768..32767) throw NumberFormatException and become a
				// ConfigurationException quoting the value.
				statusCode = Short.valueOf(responseCode);
			} catch (NumberFormatException e) {
				throw new ConfigurationException(
						WMUtility.makeMessage("%sに数値以外が設定されています。値=%s", new String[] { "HTTPレスポンスコード", responseCode }));
			}

			// ステータスコードが200以外の場合はHTTPエラー
			if (statusCode != 200) {
				// Any parsed code other than exactly 200, e.g. 404, 500 or even 201, ends here
				// with the code and the raw response_data text.
				throw new WatashiMoveHttpException(statusCode, responseData);
			}

			// is_error属性がtrueの場合はAPIエラー
			if ("true".equals(response.getAttribute("response_data", "is_error"))) {
				// The file is read again, now typed as an error payload whose errinfo array is
				// handed to the exception as read.
				XMLData<ErrorInfoData> error = xmlReader.readDataFile(targetFile, config.getContext(), new TypeReference<XMLData<ErrorInfoData>>() {
				});
				WatashiMoveApiException ex = new WatashiMoveApiException();
				// If the error payload cannot be found the exception is still thrown, just without
				// errinfo.
				if (error != null && error.getResponseData() != null) {
					ex.setErrinfo(error.getResponseData().getErrinfo());
				}
				throw ex;
			}

			// コンテンツ取得
			return xmlReader.readDataFile(targetFile, config.getContext(), ref);
		} catch (Throwable t) {
			// The throw keyword only satisfies the compiler's flow check; sneakyThrow itself
			// throws and never returns.
			throw sneakyThrow(t);
		}
	}

	/**
	 * Same steps, checks and order as getFileData, used by the WM ID user, Opal dataset and device
	 * data methods; only the error payload is parsed in a different layout.
	 */
	private <T> T getAuthApiFileData(String methodName, TypeReference<T> ref) {
		try {
			// シナリオ情報取得
			Scinario scinario = (Scinario) config.getScinario().get(methodName);
			if (scinario == null) {
				throw new ConfigurationException(WMUtility.makeMessage("指定したAPI名がファイル上に存在しません。API名=%s", methodName));
			}

			String targetFile = scinario.getTargetFileName();

			XMLReader xmlReader = new XMLReader();
			XMLObject response = xmlReader.read(targetFile, config.getContext());

			// ステータスコード取得
			String responseCode = response.getContent("response_code");
			if (responseCode == null)
				throw new ConfigurationException("HTTPレスポンスコードが設定されていません。");

			// レスポンスデータ取得
			String responseData = response.getContent("response_data");
			if (responseData == null)
				throw new ConfigurationException("レスポンスデータが設定されていません。");

			Short statusCode = null;
			try {
				statusCode = Short.valueOf(responseCode);
			} catch (NumberFormatException e) {
				throw new ConfigurationException(
						WMUtility.makeMessage("%sに数値以外が設定されています。値=%s", new String[] { "HTTPレスポンスコード", responseCode }));
			}

			// ステータスコードが200以外の場合はHTTPエラー
			if (statusCode != 200) {
				throw new WatashiMoveHttpException(statusCode, responseData);
			}

			// is_error属性がtrueの場合はAPIエラー
			if ("true".equals(response.getAttribute("response_data", "is_error"))) {
				// Error payloads for these calls have a flat layout (column, errcode, msg, resMsg)
				// rather than an errinfo array, so the fields are copied into one Errinfo.
				XMLData<ErrorResponseData> error = xmlReader.readDataFile(targetFile, config.getContext(),
						new TypeReference<XMLData<ErrorResponseData>>() {
						});
				WatashiMoveApiException ex = new WatashiMoveApiException();
				if (error != null && error.getResponseData() != null) {
					Errinfo info = new Errinfo();
					info.setColumn(error.getResponseData().getColumn());
					info.setCode(error.getResponseData().getErrcode());
					info.setMessage(error.getResponseData().getMsg());
					info.setResMsg(error.getResponseData().getResMsg());
					// Wrapped as a one-element array so callers read errinfo the same way as from
					// getFileData.
					ex.setErrinfo(new Errinfo[] { info });
				}
				throw ex;
			}

			// コンテンツ取得
			return xmlReader.readDataFile(targetFile, config.getContext(), ref);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * 検査例外を宣言せずにそのまま送出する
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Generics are erased, so this cast is unchecked at run time, and T is inferred as
		// RuntimeException at each call site; any Throwable, checked or not, therefore escapes
		// without a throws clause.
		throw (T) thrown;
	}

	/**
	 * クラッシュレポート登録
	 * @return クラッシュレポート登録
	 */
	@Override
	public AddCrashReportResponse addCrashReport(AddCrashReportRequest requestModel) {
		// The request is not read; the response is whatever the "addCrashReport" scenario file
		// holds.
		return getFileData("addCrashReport", new TypeReference<XMLData<AddCrashReportResponse>>() {
		}).getResponseData();
	}

	@Override
	public AddCrashReportResponse addCrashReport(AddCrashReportRequest requestModel, String param1, String param2) {
		// Both extra-argument overloads delegate with a null request, which the one-argument
		// version ignores anyway, so all three share one scenario.
		return addCrashReport(null);
	}

	@Override
	public AddCrashReportResponse addCrashReport(AddCrashReportRequest requestModel, AccessToken token) {
		return addCrashReport(null);
	}

	/**
	 * メモカウント取得
	 * @return メモカウント取得
	 */
	@Override
	public GetMeasureCountResponse getMemoCount(GetMeasureCountRequest requestModel) {
		// Pattern used by the simple getters below: a fixed scenario key equal to the method name,
		// the request ignored, and the XMLData wrapper stripped with getResponseData.
		return getFileData("getMemoCount", new TypeReference<XMLData<GetMeasureCountResponse>>() {
		}).getResponseData();
	}

	/**
	 * 体組成計測定データカウント取得
	 * @return 体組成計測定データカウント取得
	 */
	@Override
	public GetMeasureCountResponse getBodyCompositionMeasureCount(GetMeasureCountRequest requestModel) {
		return getFileData("getBodyCompositionMeasureCount", new TypeReference<XMLData<GetMeasureCountResponse>>() {
		}).getResponseData();
	}

	/**
	 * 血圧計測定メモカウント取得
	 * @return 血圧計測定メモカウント取得
	 */
	@Override
	public GetMeasureCountResponse getBloodPressureMemoCount(GetMeasureCountRequest requestModel) {
		return getFileData("getBloodPressureMemoCount", new TypeReference<XMLData<GetMeasureCountResponse>>() {
		}).getResponseData();
	}

	/**
	 * 血圧計測定データカウント取得
	 * @return 血圧計測定データカウント取得
	 */
	@Override
	public GetMeasureCountResponse getBloodPressureMeasureCount(GetMeasureCountRequest requestModel) {
		return getFileData("getBloodPressureMeasureCount", new TypeReference<XMLData<GetMeasureCountResponse>>() {
		}).getResponseData();
	}

	/**
	 * 歩数計測定データカウント
	 * @return 歩数計測定データカウント
	 */
	@Override
	public GetMeasureCountResponse getPedometerCount(GetMeasureCountRequest requestModel) {
		return getFileData("getPedometerCount", new TypeReference<XMLData<GetMeasureCountResponse>>() {
		}).getResponseData();
	}

	/**
	 * 基礎体温計測定データカウント取得
	 * @return 基礎体温計測定データカウント取得
	 */
	@Override
	public GetMeasureCountResponse getBasalThermometerCount(GetMeasureCountRequest requestModel) {
		return getFileData("getBasalThermometerCount", new TypeReference<XMLData<GetMeasureCountResponse>>() {
		}).getResponseData();
	}

	/**
	 * 体組成計測定データ取得
	 * @return 体組成計測定データ取得
	 */
	@Override
	public GetMeasureDataResponse<MeasureDataBodyComposition> getBodyCompositionMeasureData(GetMeasureDataRequest requestModel) {
		// The anonymous TypeReference subclass keeps the full generic type, including the element
		// type MeasureDataBodyComposition, available to the reader at run time, which a plain
		// class literal could not express.
		return getFileData("getBodyCompositionMeasureData",
				new TypeReference<XMLData<GetMeasureDataResponse<MeasureDataBodyComposition>>>() {
				}).getResponseData();
	}

	/**
	 * 活動量計測定データ取得
	 * @return 活動量計測定データ取得
	 */
	@Override
	public GetMeasureDataResponse<MeasureDataActivity> getActivityMeasureData(GetMeasureDataRequest requestModel) {
		return getFileData("getActivityMeasureData", new TypeReference<XMLData<GetMeasureDataResponse<MeasureDataActivity>>>() {
		}).getResponseData();
	}

	/**
	 * 基礎体温計測定アイコンカウント取得
	 * @return 基礎体温計測定アイコンカウント取得
	 */
	@Override
	public GetMeasureCountResponse getBasalThermometerIconCount(GetMeasureCountRequest requestModel) {
		return getFileData("getBasalThermometerIconCount", new TypeReference<XMLData<GetMeasureCountResponse>>() {
		}).getResponseData();
	}

	/**
	 * 睡眠デザイン＋計測定メモカウント取得
	 * @return 睡眠デザイン＋計測定メモカウント取得
	 */
	@Override
	public GetMeasureCountResponse getSleepMemoCount(GetMeasureCountRequest requestModel) {
		return getFileData("getSleepMemoCount", new TypeReference<XMLData<GetMeasureCountResponse>>() {
		}).getResponseData();
	}

	/**
	 * 睡眠デザインライトカウント取得
	 * @return 睡眠デザインライトカウント取得
	 */
	@Override
	public GetMeasureCountResponse getSleepDesignLightCount(GetMeasureCountRequest requestModel) {
		return getFileData("getSleepDesignLightCount", new TypeReference<XMLData<GetMeasureCountResponse>>() {
		}).getResponseData();
	}

	/**
	 * 生活習慣活動量測定データカウント取得
	 * @return 生活習慣活動量測定データカウント取得
	 */
	@Override
	public GetMeasureCountResponse getActivityMeasureCount(GetMeasureCountRequest requestModel) {
		return getFileData("getActivityMeasureCount", new TypeReference<XMLData<GetMeasureCountResponse>>() {
		}).getResponseData();
	}

	/**
	 * 睡眠デザイン＋計測定データカウント取得
	 * @return 睡眠デザイン＋計測定データカウント取得
	 */
	@Override
	public GetMeasureCountResponse getSleepDesignMeasureCount(GetMeasureCountRequest requestModel) {
		return getFileData("getSleepDesignMeasureCount", new TypeReference<XMLData<GetMeasureCountResponse>>() {
		}).getResponseData();
	}

	/**
	 * 生活習慣活動量新規測定データ取得
	 * @return 生活習慣活動量新規測定データ取得
	 */
	@Override
	public GetMeasureNewDataResponse<MeasureDataActivity> getActivityMeasureNewData(GetMeasureNewDataRequest requestModel) {
		return getFileData("getActivityMeasureNewData", new TypeReference<XMLData<GetMeasureNewDataResponse<MeasureDataActivity>>>() {
		}).getResponseData();
	}

	/**
	 * 全機器測定データ取得
	 * @return 全機器測定データ取得
	 */
	@Override
	public GetMeasureDataResponse<MeasureDataAllDevice> getAllMeasureData(GetMeasureDataRequest requestModel)
			throws WatashiMoveException {
		// The file holds an internal TempGetMeasureDataResponse, unwrapped twice: first from
		// XMLData, then through getMeasureDataResponse into the public response type.
		return getFileData("getAllMeasureData", new TypeReference<XMLData<TempGetMeasureDataResponse>>() {
		}).getResponseData().getMeasureDataResponse();
	}

	/**
	 * 体組成計測定新規データ取得
	 * @return 体組成計測定新規データ取得
	 */
	@Override
	public GetMeasureNewDataResponse<MeasureDataBodyComposition> getBodyCompositionMeasureNewData(
			GetMeasureNewDataRequest requestModel) {
		return getFileData("getBodyCompositionMeasureNewData",
				new TypeReference<XMLData<GetMeasureNewDataResponse<MeasureDataBodyComposition>>>() {
				}).getResponseData();
	}

	/**
	 * 全機器測定データ更新
	 * @return 全機器測定データ更新
	 */
	@Override
	public UpdateMeasureDataResponse updateAllMeasureData(UpdateMeasureDataRequest<MeasureDataAllDevice> requestModel) {
		// The request contents are not checked; the same scenario response comes back whatever
		// records are sent.
		return getFileData("updateAllMeasureData", new TypeReference<XMLData<UpdateMeasureDataResponse>>() {
		}).getResponseData();
	}

	/**
	 * 活動量計測定データ更新
	 * @return 活動量計測定データ更新
	 */
	@Override
	public UpdateMeasureDataResponse updateActivityMeasureData(UpdateMeasureDataRequest<MeasureDataActivity> requestModel) {
		return getFileData("updateActivityMeasureData", new TypeReference<XMLData<UpdateMeasureDataResponse>>() {
		}).getResponseData();
	}

	/**
	 * 体組成計測定データ更新
	 * @return 体組成計測定データ更新
	 */
	@Override
	public UpdateMeasureDataResponse updateBodyCompositionMeasureData(
			UpdateMeasureDataRequest<MeasureDataBodyComposition> requestModel) {
		return getFileData("updateBodyCompositionMeasureData", new TypeReference<XMLData<UpdateMeasureDataResponse>>() {
		}).getResponseData();
	}

	/**
	 * 全機器測定データ削除
	 * @return 全機器測定データ削除
	 */
	@Override
	public DeleteMeasureDataResponse deleteAllMeasureData(DeleteMeasureDataRequest requestModel) {
		return getFileData("deleteAllMeasureData", new TypeReference<XMLData<DeleteMeasureDataResponse>>() {
		}).getResponseData();
	}

	/**
	 * 活動量計測定データ削除
	 * @return 活動量計測定データ削除
	 */
	@Override
	public DeleteMeasureDataResponse deleteActivityMeasureData(DeleteMeasureDataRequest requestModel) {
		return getFileData("deleteActivityMeasureData", new TypeReference<XMLData<DeleteMeasureDataResponse>>() {
		}).getResponseData();
	}

	/**
	 * 体組成計測定データ削除
	 * @return 体組成計測定データ削除
	 */
	@Override
	public DeleteMeasureDataResponse deleteBodyCompositionMeasureData(DeleteMeasureDataRequest requestModel) {
		return getFileData("deleteBodyCompositionMeasureData", new TypeReference<XMLData<DeleteMeasureDataResponse>>() {
		}).getResponseData();
	}

	/**
	 * メールアドレス登録
	 * @return メールアドレス登録
	 */
	@Override
	public UserAddResponse userAdd(UserAddRequest requestModel, String mailAddress, String carrir) {
		// The mail address and carrier arguments are not used; this overload and the token
		// overload below both read the "userAdd" scenario.
		return getFileData("userAdd", new TypeReference<XMLData<UserAddResponse>>() {
		}).getResponseData();
	}

	/**
	 * メールアドレス登録
	 * @return メールアドレス登録
	 */
	@Override
	public UserAddResponse userAdd(UserAddRequest requestModel, AccessToken token) {
		return getFileData("userAdd", new TypeReference<XMLData<UserAddResponse>>() {
		}).getResponseData();
	}

	/**
	 * メールアドレス登録解除
	 * @return メールアドレス登録解除
	 */
	@Override
	public DeleteServiceInfoResponse deleteServiceInfo(DeleteServiceInfoRequest requestModel) {
		return getFileData("deleteServiceInfo", new TypeReference<XMLData<DeleteServiceInfoResponse>>() {
		}).getResponseData();
	}

	/**
	 * メールアドレス登録情報変更
	 * @return メールアドレス登録情報変更
	 */
	@Override
	public UpdateServiceInfoResponse updateServiceInfo(UpdateServiceInfoRequest requestModel) {
		return getFileData("updateServiceInfo", new TypeReference<XMLData<UpdateServiceInfoResponse>>() {
		}).getResponseData();
	}

	/**
	 * メールアドレス登録情報取得
	 * @return メールアドレス登録情報取得
	 */
	@Override
	public GetServiceInfoResponse getServiceInfo(GetServiceInfoRequest requestModel) {
		return getFileData("getServiceInfo", new TypeReference<XMLData<GetServiceInfoResponse>>() {
		}).getResponseData();
	}

	/**
	 * 機能利用可否情報取得
	 * @return 機能利用可否情報取得
	 */
	@Override
	public GetFunctionEnableResponse getFunctionEnable(GetFunctionEnableRequest requestModel) {
		return getFileData("getFunctionEnable", new TypeReference<XMLData<GetFunctionEnableResponse>>() {
		}).getResponseData();
	}


	/**
	 * キャンセルリスト情報取得
	 * @return キャンセルリスト情報取得
	 */
	@Override
	public GetCancelListResponse getCancelList(GetCancelListRequest requestModel) {
		return getFileData("getCancelList", new TypeReference<XMLData<GetCancelListResponse>>() {
		}).getResponseData();
	}

	/**
	 * 最新セッション情報取得
	 * @return 最新セッション情報取得
	 */
	@Override
	public GetSessionInfoResponse getSessionInfo() {
		// Takes no request at all, yet follows the same scenario lookup and status checks.
		return getFileData("getSessionInfo", new TypeReference<XMLData<GetSessionInfoResponse>>() {
		}).getResponseData();
	}

	/**
	 * ユーザーステータス情報取得
	 * @return ユーザーステータス情報取得
	 */
	@Override
	public GetUserInfoResponse getUserInfo(GetUserInfoRequest requestModel) {
		return getFileData("getUserInfo", new TypeReference<XMLData<GetUserInfoResponse>>() {
		}).getResponseData();
	}

	/**
	 * バージョンチェック
	 * @return バージョンチェック
	 */
	@Override
	public GetVersionCheckResponse getVersionCheck(GetVersionCheckRequest requestModel) {
		return getFileData("getVersionCheck", new TypeReference<XMLData<GetVersionCheckResponse>>() {
		}).getResponseData();
	}

	/**
	 * ヘルスチェックデータ取得<br>
	 * @param requestModel APIモデルデータ
	 * @return ヘルスチェックデータ取得
	 */
	@Override
	public GetHealthCheckDataResponse getHealthCheckData(GetHealthCheckDataRequest requestModel) throws WatashiMoveException {
		// As with getAllMeasureData, the file holds an internal temporary wrapper that
		// getHealthCheckDataResponse converts to the public type.
		return getFileData("getHealthCheckData", new TypeReference<XMLData<TempGetHealthCheckDataResponse>>() {
		}).getResponseData().getHealthCheckDataResponse();
	}

	/**
	 * ヘルスチェックデータ更新<br>
	 * @param requestModel APIモデルデータ
	 * @return ヘルスチェックデータ更新
	 */
	@Override
	public UpdateHealthCheckDataResponse updateHealthCheckData(UpdateHealthCheckDataRequest requestModel) {
		return getFileData("updateHealthCheckData", new TypeReference<XMLData<UpdateHealthCheckDataResponse>>() {
		}).getResponseData();
	}

	/**
	 * ヘルスチェックデータ削除<br>
	 * @param requestModel APIモデルデータ
	 * @return ヘルスチェックデータ削除
	 */
	@Override
	public DeleteHealthCheckDataResponse deleteHealthCheckData(DeleteHealthCheckDataRequest requestModel) {
		return getFileData("deleteHealthCheckData", new TypeReference<XMLData<DeleteHealthCheckDataResponse>>() {
				}).getResponseData();
	}

	@Override
	public AccessKey registWmIdUser(){

		// Read through getAuthApiFileData, so error files use the flat layout; initKeyExpiresIn is
		// applied to the fresh key before it is stored and returned, and a missing payload makes
		// this call throw NullPointerException.
		AccessKey accessKey = getAuthApiFileData("registWmIdUser", new TypeReference<XMLData<AccessKey>>() {}).getResponseData();
		accessKey.initKeyExpiresIn();
		// The stored key is replaced only after the file was read and checked; any exception above
		// leaves the previous key in place.
		this.accessKey = accessKey;

		return accessKey;
	}

	@Override
	public void cancelWmIdUser(){
		// The payload is parsed only so errors surface and is then discarded; the key is cleared
		// only when no exception was thrown.
		getAuthApiFileData("cancelWmIdUser", new TypeReference<XMLData<AccessKey>>() {});
		accessKey = null;
		return;
	}

	@Override
	public AccessKey updateWmIdUser(){

		AccessKey accessKey = getAuthApiFileData("updateWmIdUser", new TypeReference<XMLData<AccessKey>>() {}).getResponseData();
		accessKey.initKeyExpiresIn();
		this.accessKey = accessKey;

		return accessKey;
	}

	/**
	 * The request is used only for its runtime class: each of the six accepted types chooses the
	 * response type read from the one "getAllMeasureData" scenario, and only the matching dataset
	 * field of the new result is set. The same key is read by the older getAllMeasureData overload
	 * through getFileData.
	 */
	@Override
	public GetDatasetResponse getAllMeasureData(OpalBaseRequest request) throws WatashiMoveException {

		GetDatasetResponse result = new GetDatasetResponse();

		if (request instanceof GetActivityDataDayRequest ){
			// 活動データ日別
			result.setActivityDayDataset(getAuthApiFileData("getAllMeasureData",
					new TypeReference<XMLData<GetMeasureDataActivityDayResponse>>(){}).getResponseData());
		} else if (request instanceof GetActivityDataHourRequest ){
			// 活動データ時間別
			result.setActivityHourDataset(getAuthApiFileData("getAllMeasureData",
					new TypeReference<XMLData<GetMeasureDataActivityHourResponse>>(){}).getResponseData());
		} else if (request instanceof GetActivityDataMinutesRequest ){
			// 活動データ分別
			result.setActivityMinutesDataset(getAuthApiFileData("getAllMeasureData",
					new TypeReference<XMLData<GetMeasureDataActivityMinutesResponse>>(){}).getResponseData());
		} else if (request instanceof GetSleepDataDayRequest ){
			// 睡眠データ日別
			result.setSleepDayDataset(getAuthApiFileData("getAllMeasureData",
					new TypeReference<XMLData<GetMeasureDataSleepDayResponse>>(){}).getResponseData());
		} else if (request instanceof GetSleepDataHourRequest ){
			// 睡眠データ時間別
			result.setSleepHourDataset(getAuthApiFileData("getAllMeasureData",
					new TypeReference<XMLData<GetMeasureDataSleepHourResponse>>(){}).getResponseData());
		} else if (request instanceof GetSleepDataMinutesRequest ){
			// 睡眠データ分別
			result.setSleepMinutesDataset(getAuthApiFileData("getAllMeasureData",
					new TypeReference<XMLData<GetMeasureDataSleepMinutesResponse>>(){}).getResponseData());
		} else {
			// A null request also lands here, since instanceof is false for null.
			throw new WatashiMoveException("引数の型が不正です");
		}
		return result;
	}


	/**
	 * Every accepted update request type reads the same "updateAllMeasureData" scenario with the
	 * same response type, so the branches differ only in which classes are accepted; the older
	 * updateAllMeasureData overload reads this key through getFileData.
	 */
	@Override
	public UpdateDatasetResponse updateAllMeasureData(OpalBaseRequest request) throws WatashiMoveException  {

		// This initial object is replaced in every accepted branch, and on any other type the
		// exception below is thrown before it is used.
		UpdateDatasetResponse result = new UpdateDatasetResponse();

		if (request instanceof UpdateMeasureDataActivityDayRequest ){
			// 活動データ日別
			result = getAuthApiFileData("updateAllMeasureData",
					new TypeReference<XMLData<UpdateDatasetResponse>>(){}).getResponseData();
		} else if (request instanceof UpdateMeasureDataActivityHourRequest ){
			// 活動データ時間別
			result = getAuthApiFileData("updateAllMeasureData",
					new TypeReference<XMLData<UpdateDatasetResponse>>(){}).getResponseData();
		} else if (request instanceof UpdateMeasureDataActivityMinutesRequest ){
			// 活動データ分別
			result = getAuthApiFileData("updateAllMeasureData",
					new TypeReference<XMLData<UpdateDatasetResponse>>(){}).getResponseData();
		} else if (request instanceof UpdateMeasureDataSleepDayRequest ){
			// 睡眠データ日別
			result = getAuthApiFileData("updateAllMeasureData",
					new TypeReference<XMLData<UpdateDatasetResponse>>(){}).getResponseData();
		} else if (request instanceof UpdateMeasureDataSleepHourRequest ){
			// 睡眠データ時間別
			result = getAuthApiFileData("updateAllMeasureData",
					new TypeReference<XMLData<UpdateDatasetResponse>>(){}).getResponseData();
		} else if (request instanceof UpdateMeasureDataSleepMinutesRequest ){
			// 睡眠データ分別
			result = getAuthApiFileData("updateAllMeasureData",
					new TypeReference<XMLData<UpdateDatasetResponse>>(){}).getResponseData();
		} else {
			throw new WatashiMoveException("引数の型が不正です");
		}
		return result;
	}


	@Override
	public DeleteDatasetResponse deleteAllMeasureData(OpalBaseRequest request) throws WatashiMoveException {

		// As in updateAllMeasureData, each accepted type reads the one "deleteAllMeasureData"
		// scenario, shared with the older overload.
		DeleteDatasetResponse result = new DeleteDatasetResponse();

		if (request instanceof DeleteActivityDataDayRequest ){
			// 活動データ日別
			result = getAuthApiFileData("deleteAllMeasureData",
					new TypeReference<XMLData<DeleteDatasetResponse>>(){}).getResponseData();
		} else if (request instanceof DeleteActivityDataHourRequest ){
			// 活動データ時間別
			result = getAuthApiFileData("deleteAllMeasureData",
					new TypeReference<XMLData<DeleteDatasetResponse>>(){}).getResponseData();
		} else if (request instanceof DeleteActivityDataMinutesRequest ){
			// 活動データ分別
			result = getAuthApiFileData("deleteAllMeasureData",
					new TypeReference<XMLData<DeleteDatasetResponse>>(){}).getResponseData();
		} else if (request instanceof DeleteSleepDataDayRequest ){
			// 睡眠データ日別
			result = getAuthApiFileData("deleteAllMeasureData",
					new TypeReference<XMLData<DeleteDatasetResponse>>(){}).getResponseData();
		} else if (request instanceof DeleteSleepDataHourRequest ){
			// 睡眠データ時間別
			result = getAuthApiFileData("deleteAllMeasureData",
					new TypeReference<XMLData<DeleteDatasetResponse>>(){}).getResponseData();
		} else if (request instanceof DeleteSleepDataMinutesRequest ){
			// 睡眠データ分別
			result = getAuthApiFileData("deleteAllMeasureData",
					new TypeReference<XMLData<DeleteDatasetResponse>>(){}).getResponseData();
		} else {
			// A null request or any OpalBaseRequest subtype not listed above ends here.
			throw new WatashiMoveException("引数の型が不正です");
		}

		return result;
	}


	@Override
	public AccessKey getAccessKeyAPI() {

		// Unlike the WM ID user methods, this goes through getFileData, so an error file is parsed
		// with the errinfo-array layout.
		AccessKey accessKey = getFileData("getAccessKeyAPI", new TypeReference<XMLData<AccessKey>>() {}).getResponseData();
		accessKey.initKeyExpiresIn();
		this.accessKey = accessKey;

		return accessKey;
	}

	@Override
	public AccessToken getAccessToken(String clientSecret, String refreshToken){

		// Neither argument is used; the expiry is initialised before storing, and storing the
		// token makes isLoggedIn return true.
		AccessToken accessToken = getFileData("getAccessToken", new TypeReference<XMLData<AccessToken>>(){}).getResponseData();
		accessToken.initTokenExpiresIn();
		this.accessToken = accessToken;

		return accessToken;
	}

	@Override
	public AccessToken updateAccessToken(){

		// Reads its own "updateAccessToken" scenario but otherwise follows the same steps,
		// replacing the stored token only on success.
		AccessToken accessToken = getFileData("updateAccessToken", new TypeReference<XMLData<AccessToken>>(){}).getResponseData();
		accessToken.initTokenExpiresIn();
		this.accessToken = accessToken;

		return accessToken;
	}

	@Override
	public void setAccessKey(AccessKey accessKey) {
		// Stores the reference as given; passing null clears the key.
		this.accessKey = accessKey;
	}

	@Override
	public AccessKey getAccessKey() {
		return accessKey;
	}

	@Override
	public void setAccessToken(AccessToken accessToken) {
		// Passing null makes isLoggedIn return false.
		this.accessToken = accessToken;
	}

	@Override
	public AccessToken getAccessToken() {
		return accessToken;
	}

	@Override
	public AccessToken getAccessToken(String clientSecret) {
		// Shares the "getAccessToken" scenario with the two-argument overload but stores the token
		// without calling initTokenExpiresIn.
		this.accessToken = getFileData("getAccessToken", new TypeReference<XMLData<AccessToken>>(){}).getResponseData();
		return this.accessToken;
	}

	@Override
	public String getWmid() {
		return wmId;
	}

	@Override
	public HttpInfo getHttpInfo() {

		// Returns a new default-constructed HttpInfo on each call; nothing from the scenario files
		// is reflected in it.
		return new HttpInfo();
	}

	@Override
	public GetDeviceDataResponse getDeviceData(GetDeviceDataRequest request){

		// The request is ignored; all three device data methods go through getAuthApiFileData with
		// their own scenario keys.
		GetDeviceDataResponse result = getAuthApiFileData("getDeviceData",
					new TypeReference<XMLData<GetDeviceDataResponse>>(){}).getResponseData();

		return result;
	}

	@Override
	public UpdateDatasetResponse updateDeviceData(UpdateDeviceDataRequest request) {

		// Uses the same response type as updateAllMeasureData(OpalBaseRequest) but reads its own
		// "updateDeviceData" scenario.
		UpdateDatasetResponse result = getAuthApiFileData("updateDeviceData",
				new TypeReference<XMLData<UpdateDatasetResponse>>(){}).getResponseData();

		return result;
	}

	@Override
	public DeleteDatasetResponse deleteDeviceData(DeleteDeviceDataRequest request) {

		DeleteDatasetResponse result = getAuthApiFileData("deleteDeviceData",
				new TypeReference<XMLData<DeleteDatasetResponse>>(){}).getResponseData();

		return result;
	}

	@Override
	public String freeFormatGetRequest(String apiPath, Hashtable<String, String> requestQuery) {

		// The path and query are ignored; the scenario's payload is deserialized as a plain
		// String.
		String result = getFileData("freeFormatGetRequest",
				new TypeReference<XMLData<String>>(){}).getResponseData();

		return result;

	}
	@Override
	public String freeFormatPostRequest(String apiPath, String requestBody) {

		// The request body is ignored; each free-format method reads its own key, so one scenario
		// set can give GET, POST, PUT and DELETE different answers.
		String result = getFileData("freeFormatPostRequest",
				new TypeReference<XMLData<String>>(){}).getResponseData();

		return result;
	}

	@Override
	public String freeFormatPutRequest(String apiPath, String requestBody) {

		String result = getFileData("freeFormatPutRequest",
				new TypeReference<XMLData<String>>(){}).getResponseData();

		return result;
	}

	@Override
	public String freeFormatDeleteRequest(String apiPath, String requestBody) {

		String result = getFileData("freeFormatDeleteRequest",
				new TypeReference<XMLData<String>>(){}).getResponseData();

		return result;
	}
}
