/*
 * Collects the string and number constants shared by the API layer: HTTP method and header names,
 * OAuth parameter names and values, endpoint paths, configuration tag names, error texts, response
 * keys and parameter names. Some of them appear verbatim in requests, such as the method and
 * header names AuthApiHttpClient signs and sends, so editing one of those changes what goes out.
 */
package jp.valradex.api.internal.util;

/**
 * Extends WMConstants, so its constants can also be reached through this class name.
 */
public class WLApiConstants extends WMConstants {
	// 共通
	public static final String HMAC_SHA1 = "HMAC-SHA1";
	/**
	 * The algorithm name Mac.getInstance accepts, unlike HMAC_SHA1 above, which uses the OAuth
	 * signature-method spelling. AuthApiHttpClient writes this name as a literal rather than using
	 * the constant.
	 */
	public static final String HMACSHA1 = "HmacSHA1";
	/**
	 * Method names are the first component of AuthApiHttpClient's signed base string, so changing
	 * one alters every signature made with it.
	 */
	public static final String HTTP_METHOD_GET = "GET";
	public static final String HTTP_METHOD_POST = "POST";
	public static final String HTTP_METHOD_DELETE = "DELETE";
	public static final String HTTP_METHOD_PUT = "PUT";
	/**
	 * AuthApiHttpClient both sends the Date header and signs its value, so the two must carry the
	 * same string.
	 */
	public static final String HTTP_HEADER_DATE = "Date";
	public static final String HTTP_HEADER_AUTHORIZATION = "Authorization";

	// OAuth関連
	public static final String OAUTH_VERSION = "oauth_version";
	/**
	 * Mostly standard OAuth 1.0 parameter names, though OAUTH_CONSUMER_NAME has no oauth_ prefix.
	 */
	public static final String OAUTH_CALLBACK = "oauth_callback";
	public static final String OAUTH_CONSUMER_KEY = "oauth_consumer_key";
	public static final String OAUTH_CONSUMER_NAME = "consumer_name";
	public static final String OAUTH_SIGNATURE_METHOD = "oauth_signature_method";
	public static final String OAUTH_TIMESTAMP = "oauth_timestamp";
	public static final String OAUTH_NONCE = "oauth_nonce";
	public static final String OAUTH_TOKEN_SECRET = "oauth_token_secret";
	public static final String OAUTH_TOKEN = "oauth_token";
	public static final String OAUTH_CALLBACK_CONFIRMED = "oauth_callback_confirmed";
	public static final String OAUTH_VERIFIER = "oauth_verifier";
	public static final String OAUTH_SIGNATURE = "oauth_signature";
	public static final String OAUTH_EXPIRES_IN = "oauth_expires_in";
	public static final String OAUTH_SESSION_HANDLE = "oauth_session_handle";
	public static final String OAUTH_AUTHORIZATION_EXPIRES_IN = "oauth_authorization_expires_in";

	/**
	 * "oob" is the OAuth 1.0 out-of-band callback value, used when there is no callback URL.
	 */
	public static final String OAUTH_VERSION_1 = "1.0";
	public static final String OAUTH_CALLBACK_DEFAULT = "oob";
	/**
	 * 3 * 1000 = 3000. The read timeout reuses this value, so editing this line changes both
	 * defaults that AuthApiHttpClient starts with.
	 */
	public static final Integer HTTP_DEFAULT_CONNECTION_TIMEOUT = 3 * 1000;
	public static final Integer HTTP_DEFAULT_READ_TIMEOUT = HTTP_DEFAULT_CONNECTION_TIMEOUT;

	/**
	 * APIのURL関連.
	 */
	public static final String PATH_OAUTH_AUTHORIZE = "oauth/authorize.php";
	/**
	 * These paths carry no leading slash, like the api/ paths further down.
	 */
	public static final String PATH_REQUEST_TOKEN = "oauth/get_request_token.php";
	public static final String PATH_ACCESS_TOKEN = "oauth/get_access_token.php";

	/**
	 * Parameter names with the x_auth_ prefix; note that X_OAUTH_REQUESTOR_ID holds
	 * x_auth_requestor_id despite the constant's name.
	 */
	public static final String X_OAUTH_REQUESTOR_ID = "x_auth_requestor_id";
	public static final String X_AUTH_USERNAME = "x_auth_username";
	public static final String X_AUTH_PASSWORD = "x_auth_password";
	public static final String X_AUTH_MODE = "x_auth_mode";

	public static final String CLIENT_AUTH = "client_auth";
	public static final String SERVER_AUTH = "server_auth";
	public static final long TIMESTAMP_FOR_SECOND = 1000;

	/**
	 * シェアードプリファレンス名.
	 */
	public static final String SHARED_PREFERENCES_NAME = "wmopaldata";

	/**
	 * リダイレクト時に引き継がれる値のキー名.
	 */
	public static final String REDIRECT_API_LOGIN_INFO = "redirectApiLoginInfo";

	/**
	 * OPAL設定ファイル関連
	 */
	public static final String CONFIG_TAG_NAME_BASE_URL = "baseurl";
	/**
	 * Tag names for the configuration file, one per setting, such as base URL, consumer key and
	 * the HTTP timeouts.
	 */
	public static final String CONFIG_TAG_NAME_ACCESS_KEY_COMPONENT = "access_key_component";
	public static final String CONFIG_TAG_NAME_ACCESS_TOKEN_COMPONENT = "access_token_component";
	public static final String CONFIG_TAG_NAME_CONSUMER_KEY = "consumer_key";
	public static final String CONFIG_TAG_NAME_CONSUMER_SECRET = "consumer_secret";
	public static final String CONFIG_TAG_NAME_ENCRYPT_KEY = "encrypt_key";
	public static final String CONFIG_TAG_NAME_HTTP_CONNECT_TIMEOUT = "http_connect_timeout";
	public static final String CONFIG_TAG_NAME_HTTP_RESPONSE_TIMEOUT = "http_response_timeout";
	public static final String CONFIG_TAG_NAME_ACCESS_TOKEN_UPDATE = "access_token_update";
	public static final String CONFIG_TAG_NAME_OPAL_BASE_URL = "opal_baseurl";
	public static final String CONFIG_TAG_NAME_OPAL_SITE_ENCRYPT_KEY = "opal_site_encrypt_key";
	public static final String CONFIG_TAG_NAME_OPAL_SITE_ID = "opal_site_id";

	/**
	 * 認証レベルエラー文字列.
	 */
	public static final String ACCESS_KEY_EXPIRATION = "AccessKey Expired";
	/**
	 * These are exact error texts, including case and spacing.
	 */
	public static final String ACCESS_KEY_INVALID_USER_STATUS = "Invalid user status";
	public static final String ACCESS_TOKEN_EXPIRATION = "Token Expired";
	public static final String ACCESS_TOKEN_REJECTED = "Token Rejected";
	public static final String ACCESS_TOKEN_PERMISSION_DENIED = "Permission Denied";
	/**
	 * Same text as ACCESS_TOKEN_PERMISSION_DENIED, so a check against either constant matches the
	 * same message.
	 */
	public static final String OAUTH_SESSION_HANDLE_EXPIRATION = "Permission Denied";

	/**
	 * 文字コード.
	 */
	public static final String CHARACTER_CODE = "UTF-8";

	/**
	 * APIレスポンスのKey名・結果コード.
	 */
	public static final String API_RESPONSE_KEY_ACCESS_KEY = "access_key";
	/**
	 * Response key names for the access key, its expiry and its secret.
	 */
	public static final String API_RESPONSE_KEY_ACCESS_KEY_EXPIRES = "access_key_expires";
	public static final String API_RESPONSE_KEY_ACCESS_KEY_SECRET = "access_key_secret";
	/**
	 * Result codes are the strings "0" (OK) and "1" (NG), not integers.
	 */
	public static final String API_RESPONSE_RESULT_NG = "1";
	public static final String API_RESPONSE_RESULT_OK = "0";

	/**
	 * APIパラメータ名.
	 */
	public static final String DATA_SET_ID_A008 = "A008";
	public static final String DATA_SET_ID_A009 = "A009";
	public static final String DATA_SET_ID_A010 = "A010";
	public static final String DATA_SET_ID_A011 = "A011";
	public static final String DATA_SET_ID_A012 = "A012";

	/**
	 * APIエラー情報のKey名.
	 */
	public static final String ERRINFO = "errinfo";
	public static final String DEVICE = "device";

	/**
	 * アクセスキーAPIのURL.
	 */
	public static final String PATH_USER_ADD = "api/useradd.php";
	/**
	 * All paths in this group sit under api/ except PATH_CANCEL_LIST, which sits under sys_api/.
	 */
	public static final String PATH_USER_INFO = "api/userinfo.php";
	public static final String PATH_SERVICE_INFO = "api/service_info.php";
	public static final String PATH_FUNCTION_ENABLE = "api/function_enable.php";
	public static final String PATH_VERSION_CHECK = "api/version_check.php";
	public static final String PATH_MEASURE_DATA = "api/measuredata.php";
	public static final String PATH_HEALTH_CHECK_DATA = "api/healthcheckdata.php";
	public static final String PATH_CRASH_REPORT_ADD = "api/crash_report.php";
	public static final String PATH_SESSION_INFO = "api/sessioninfo.php";
	public static final String PATH_CANCEL_LIST = "sys_api/cancel_list.php";
	public static final String PATH_SERVICE_BUY_GOOGLE = "api/service_buy_google.php";
	/** 測定データ数取得APIのURL */
	public static final String PATH_MEASURE_COUNT = "api/measurecount.php";
	/**
	 * The paths after this one omit the .php suffix used above.
	 */
	public static final String PATH_MEASURE_NEW_DATA = "api/measurenewdata.php";

	//ID紐づけ情報取得API名
	public static final String PATH_OPAL_USER_DATA_ALLIANCE_GET = "api/user/alliance/get_data";

	//ID紐づけ情報削除API名
	public static final String PATH_OPAL_USER_DATA_ALLIANCE_DELETE = "api/user/alliance/delete_data";

	//ID紐づけ情報更新API名
	public static final String PATH_OPAL_USER_DATA_ALLIANCE_UPDATE = "api/user/alliance/update_data";

	//OPAL WM配下ID取得解除API名
	public static final String PATH_OPAL_USER_ID_WMID_UNSET = "api/user/wm/unset_id";

	//OPAL WM配下ID取得API名
	public static final String PATH_OPAL_USER_ID_WMID_SET = "api/user/wm/set_id";

	/** パラメータ名：サイトID */
	public static final String PARAM_NAME_SITE_ID = "sid";

	/** パラメータ名：WM ID */
	public static final String PARAM_NAME_WM_ID = "userid";

	/** パラメータ名：データセット */
	public static final String PARAM_NAME_DATASETS = "datasets";
}
