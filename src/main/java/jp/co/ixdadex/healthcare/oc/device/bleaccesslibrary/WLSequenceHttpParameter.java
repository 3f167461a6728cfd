/*
 * Declares only string constants for the sequence's HTTP exchanges: request-type tags, server
 * script file names, three-digit status codes, and the key names of request parameters and
 * returned values. There is no behaviour or state.
 */
package jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary;

class WLSequenceHttpParameter {

	/**
	 * Request-type tags. Each one has a DST_TYPE script constant with the same suffix, for example
	 * REQ_TYPE_SW_VERSION and DST_TYPE_SW_VERSION.
	 */
	public static final String REQ_TYPE_ACCESSS_KEY = "req_access_key";
	public static final String REQ_TYPE_SW_VERSION = "req_sw_version";
	public static final String REQ_TYPE_PRODUCT_INFO = "req_product_info";
	public static final String REQ_TYPE_PRODUCT_MODEL = "req_product_model";
	public static final String REQ_TYPE_PRODUCT_VER = "req_product_ver";
	public static final String REQ_TYPE_SAVE_SETTING = "req_save_setting";
	public static final String REQ_TYPE_SETTING_INDEX = "req_setting_index";
	public static final String REQ_TYPE_WRITE_COMPLETE = "req_write_complete";
	public static final String REQ_TYPE_COMPLEX = "req_complex";
	public static final String REQ_TYPE_COMPLEX_2 = "req_complex";
	public static final String REQ_TYPE_AUTH_KEY = "req_auth_key";
	public static final String REQ_TYPE_MEMBER_MASK = "req_member_mask";
	public static final String REQ_TYPE_CHALLENGE = "req_challenge";
    public static final String REQ_TYPE_VITAL_UPLOAD 	= "req_vital_upload";
    public static final String REQ_TYPE_VALIDATION 	= "req_validation";


    /**
     * Server script file names, given without host or path. DST_TYPE_WRITE_VERSION is the only one
     * with no REQ_TYPE tag of the same suffix.
     */
    public static final String DST_TYPE_ACCESSS_KEY = "reak.php";	    // Access_Key取得で使用
	public static final String DST_TYPE_SW_VERSION = "resv.php";		// ソフトウェアバージョン情報登録要求で使用
	public static final String DST_TYPE_WRITE_COMPLETE = "rewc.php";	// 書き込み完了通知要求で使用
	public static final String DST_TYPE_COMPLEX = "reqx.php";
	public static final String DST_TYPE_COMPLEX_2 = "reqz.php";
	public static final String DST_TYPE_AUTH_KEY = "reah.php";
	public static final String DST_TYPE_PRODUCT_INFO = "repi.php";
	public static final String DST_TYPE_PRODUCT_MODEL = "repm.php";
	public static final String DST_TYPE_PRODUCT_VER = "repv.php";
	public static final String DST_TYPE_SAVE_SETTING = "ress.php";
	public static final String DST_TYPE_SETTING_INDEX = "rese.php";
	public static final String DST_TYPE_WRITE_VERSION = "rewv.php";
	public static final String DST_TYPE_MEMBER_MASK = "remm.php";
	public static final String DST_TYPE_CHALLENGE = "rech.php";
	public static final String DST_TYPE_VITAL_UPLOAD = "revu.php";
	public static final String DST_TYPE_VALIDATION 	= "revd.php";


	/* HTTPリクエストの共通パラメータ */
	public static final String KEY_REQUEST = "req";
	public static final String KEY_URL = "url";
	/* ステータス情報 */
	public static final String STS_SUCCESS = "000";
	public static final String STS_UNN_UPDATE = "000";
	public static final String STS_NES_UPDATE = "001";
	public static final String STS_CONF_NOT_EXIST = "211";
	public static final String STS_CONF_UPDATE = "210";
	/**
	 * Codes in the 9xx range are the failure results, with 901 for a checksum error.
	 */
	public static final String STS_FAILED = "900";
	public static final String STS_CHECKSUM_ERROR = "901";
	public static final String STS_CONF_OPTION_DATA = "300";
	public static final String STS_CONF_UNREGIST = "400";
    /**
     * Authentication results use the 1xx range, and the NG results are 110 to 112.
     */
    public static final String STS_AUTH_UPDATE 	= "100";
    public static final String STS_AUTH_NG_LOGIN 	= "111";
    public static final String STS_AUTH_NG_AUTHKEY 	= "112";
    public static final String STS_AUTH_NG_SESSIONKEY 	= "110";
    
	/* Access Key取得で使用するパラメータ */
	public static final String KEY_LOGIN_ID = "id";
	public static final String KEY_PW = "pw";

	/* ソフトウェアバージョン情報で使用するパラメータ */
    public static final String KEY_SW_VER 		= "sw_ver";		// ソフトウェアバージョン文字列
    public static final String KEY_SW_HASH 		= "sw_hash";
    public static final String KEY_VALIDATION 	= "validation";
    public static final String KEY_LOCAL_NAME = "local_name";

    /* Activateで使用するパラメータ */
	public static final String KEY_APPLICATION_ID = "application_id";
	public static final String KEY_LAST_MODIFIED = "last_modified";

	/* スクリプト返却値のパラメータ */
	public static final String KEY_STATUS = "status";
	public static final String KEY_SIZE = "size";

	/* TransferKeyで使用する */
	public static final String KEY_IDENTIFIER_KEY = "identifier_key";
	
	/* activate*.phpで使用する */
	public static final String KEY_SESSION_KEY = "session_key";
	/**
	 * The key sent is the string "protocol_conf", even though the constant name ends in INFO;
	 * match against the string, not the name.
	 */
	public static final String KEY_PROTOCOL_INFO = "protocol_conf";
	public static final String KEY_ACCESS_KEY = "access_key";
	public static final String KEY_FUTURE_FLG = "futureflg";
	public static final String KEY_EQUIPMENT_TYPE="equipment_type_id";
	public static final String KEY_PRODUCT_INFO="product_info";
	public static final String KEY_MODEL_ID="model_id";
	/**
	 * The constant name is spelled INDEDX while the key string is "product_index".
	 */
	public static final String KEY_PRODUCT_INDEDX="product_index";
	public static final String KEY_AUTH_KEY = "auth_key";
	public static final String KEY_SETTING_MASK = "setting_mask";
	public static final String KEY_SETTING_INDEX= "setting_index";
	public static final String KEY_MEMBER_MASK= "member_mask";
	/**
	 * The constant name lacks the final E, while the key string is "challenge_key".
	 */
	public static final String KEY_CHALLENG_KEY = "challenge_key";
	public static final String KEY_WRITE_MASK= "write_mask";
	public static final String KEY_VITAL_DATA = "vital_data";

    
}
