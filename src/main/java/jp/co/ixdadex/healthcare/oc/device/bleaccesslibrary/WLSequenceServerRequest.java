/*
 * Builds JSON requests for a set of server endpoints, posts them through WLSequenceHttpAccess and
 * turns each reply's "status" into a return value or a WLErrHttpException. The constructor loads
 * the locally stored auth key once into authKey. Every request method except requestComplex2 sends
 * that field; requestComplex2 sends its own authKey parameter. Each method takes the same path:
 * fill a WLSequenceSimpleJson, serialize it, post the bytes in the platform default charset, parse
 * the reply into a second WLSequenceSimpleJson, check "status", then read the result fields.
 * WLSequenceSimpleJson.append rejects a null or "" value, so an empty auth key makes a request
 * throw IllegalArgumentException before anything is posted.
 */
package jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary;

import android.content.Context;

import java.util.Arrays;

/**
 * <p>
 * Request sequences sent to the authority server.
 * </p>
 */
class WLSequenceServerRequest {
	/**
	 * Created once in the constructor and shared by all request methods; each method passes it its
	 * own endpoint name and the serialized body.
	 */
	protected WLSequenceHttpAccess wlHttp;
	
	/**
	 * Set once by getLocalAuthKey at construction to either the stored key text or "", and not
	 * reloaded by this class afterwards.
	 */
	String authKey;

	/**
	 * Contructor
	 * 
	 * @param context
	 *            context
	 */
	WLSequenceServerRequest(Context context) {
		WLUtilLogUtils.outputLog("WLSequenceServerRequest start");
		wlHttp = new WLSequenceHttpAccess(context);
		authKey = getLocalAuthKey(context);
		// Logs only whether a key is present, never the key itself.
		WLUtilLogUtils.outputLog("WLSequenceServerRequest#this.authKey:"+((this.authKey != null && this.authKey.length() > 0) ? "set" : "empty"));
	}

	/**
	 * Reads the block stored under setting index 0 and app id 0 and returns it as a
	 * platform-charset String. It returns "" when the block equals the zeroed 37-byte array, or
	 * when anything in the read throws, since the catch takes every Throwable.
	 */
	String getLocalAuthKey(final Context context)
	{
		int setting_index = 0;
		int app_id = 0;
		String wkAuthkey="";
		
		// Local auth_key read
		WLDataFileAccess wlFile = new WLDataFileAccess(context);
		try {
			byte[] wkData = wlFile.getData( setting_index, app_id );
			// an all-zero block means no key has been stored
			byte[] audata_null = new byte[37];
			// Arrays.equals is false for an array of another length, so such data is still
			// converted; a null result is also unequal and then makes new String throw, which the
			// catch turns into "".
			boolean isDataNg = Arrays.equals(audata_null, wkData);
			if(isDataNg == false) {
				wkAuthkey = new String(wkData);
				WLUtilLogUtils.outputLog("WLSequenceServerRequest#wkAuthkey: read");
			}
		}
		catch (Throwable e) {
			WLUtilLogUtils.outputLog("get authkey failed");
		}
		return wkAuthkey;
	}
	
	/**
	 * <p>
	 * Second Request Sequence.
	 * </p>
	 * 
	 * @param is_request_register
	 *            has register
	 * @param authKey
	 *            auth key sent as "auth_key"
	 * @param protocol_version
	 *            protocol version
	 * @return access_key, member_mask, product_info, protocol_conf
	 * @throws WLErrHttpException 
	 */
	protected String[] requestComplex2(
			boolean is_request_register, String authKey, byte[] protocol_version
	) throws WLErrHttpException {

		WLUtilLogUtils.outputLog("WLSequenceServerRequest#requestComplex2 start");

		// This logs the field, while the request below sends the authKey parameter, and the two
		// can differ.
		WLUtilLogUtils.outputLog("requestComplex2#this.authKey:"+((this.authKey != null && this.authKey.length() > 0) ? "set" : "empty"));

		final WLSequenceSimpleJson buf = new WLSequenceSimpleJson();
		
		// request
		{
			buf.append("req", WLSequenceSimpleJson.FORMAT_STRING, "req_complex");
			buf.append("auth_key", WLSequenceSimpleJson.FORMAT_STRING, authKey);
			// protocol_version goes out as Base64 text under "product_index"; a null array is
			// rejected by append with IllegalArgumentException.
			buf.append("product_index", WLSequenceSimpleJson.FORMAT_BINARY, protocol_version);
		}
		
		final String jsonStr = buf.getJsonString();

		final byte[] jsonRes = wlHttp.post("reqz.php", jsonStr.getBytes());

		WLSequenceSimpleJson buf2 = new WLSequenceSimpleJson();

		buf2.putJsonString(new String(jsonRes));

		int member_mask;		// equipment member mask.
		String access_key;		// ACCESS KEY.
		byte[] product_info;    // Target to match between other information .
		byte[] protocol_conf;   // Protocol configuration information.
		String[] msgs;

		// status
		{
			// A reply not wrapped in braces leaves buf2 empty, so status is null and the equals
			// calls below throw NullPointerException.
			final String status = (String)buf2.get("status", WLSequenceSimpleJson.FORMAT_STRING);

			WLUtilLogUtils.outputLog( "status:"+status );

			// "100", "112" and, through the last branch, "000" go on to the field reads. "400"
			// goes on too when is_request_register is false. "211", "901" and "900" each map to
			// their own error type, and any other status throws a server failure.
			if(status.equals("100") || status.equals("112")){
				// accepted
			}
			else if( status.equals("400") ){
				if(is_request_register)
				{
					throw new WLErrHttpException(
							WLEnumErrorType.WLAPIErrorUnregisteredType,
							"unregist equipment"
					);
				}
			} else if(status.equals("211")) {
				
				throw new WLErrHttpException(
						WLEnumErrorType.WLAPIErrorConfNotExistType,
						"unsupported equipment"
				);
				
			} else if(status.equals("901")) {
				
				throw new WLErrHttpException(
						WLEnumErrorType.WLAPIErrorChecksumNgType,
						"checksum error"
				);
				
			} else if(status.equals("900")) {
				
				throw new WLErrHttpException(
						WLEnumErrorType.WLAPIErrorServerFailureType,
						"error response received"
				);
				
			} else if(!status.equals("000")) {
				
				throw new WLErrHttpException(
						WLEnumErrorType.WLAPIErrorServerFailureType,
						"server error occured"
				);
				
			}
			
		}

		// the response values are read once the status has been evaluated
		{
			access_key = (String)buf2.get("access_key", WLSequenceSimpleJson.FORMAT_STRING);
			// A missing member_mask gives null and the unboxing throws NullPointerException; a
			// quoted value is stored as a String and the Integer cast throws ClassCastException.
			member_mask = (Integer)buf2.get("member_mask", WLSequenceSimpleJson.FORMAT_DECIMAL);
			product_info = (byte[])buf2.get("product_info", WLSequenceSimpleJson.FORMAT_BINARY);
			protocol_conf = (byte[])buf2.get("protocol_conf", WLSequenceSimpleJson.FORMAT_BINARY);

			// member_mask is returned as decimal text, so 5 becomes "5", and the two binary fields
			// become platform-charset Strings; a missing product_info or protocol_conf makes new
			// String throw NullPointerException.
			msgs = new String[] {access_key,Integer.toString(member_mask),new String(product_info),new String(protocol_conf)};
		}

		WLUtilLogUtils.outputLog("WLSequenceServerRequest#requestComplex2 end");

		return msgs;
	}

	/**
	 * <p>
	 * Request Save Setting on Authority Service iff Needed.
	 * </p>
	 * 
	 * @param access_key
	 *            Access Key from Authority Service.
	 * @param setting_index
	 *            Body Metry Setting Information index.
	 * @param sw_ver
	 *            software version.
	 * @param local_name
	 *            equipment local name.
	 * @return url
	 * @throws WLErrHttpException 
	 */
	protected String requestSaveSettingIndex(final String access_key, final byte[] setting_index, final String sw_ver, final String local_name) throws WLErrHttpException {

		WLUtilLogUtils.outputLog("WLSequenceServerRequest#requestSaveSettingIndex start");

		final WLSequenceSimpleJson buf = new WLSequenceSimpleJson();
		
		// Every path that reaches the return overwrites this with the url read from the reply, so
		// the result is that url, or null when the reply has none.
		String ress_url = "";
		
		// request
		{
			buf.append("req", WLSequenceSimpleJson.FORMAT_STRING, "req_save_setting");
			WLUtilLogUtils.outputLog("requestSaveSettingIndex#this.authKey:"+((this.authKey != null && this.authKey.length() > 0) ? "set" : "empty"));
			buf.append("auth_key", WLSequenceSimpleJson.FORMAT_STRING, this.authKey);
			buf.append("access_key", WLSequenceSimpleJson.FORMAT_STRING, access_key);
			buf.append("setting_index", WLSequenceSimpleJson.FORMAT_BINARY, setting_index);
			buf.append("sw_ver", WLSequenceSimpleJson.FORMAT_STRING, sw_ver);
			buf.append("local_name", WLSequenceSimpleJson.FORMAT_STRING, local_name);
		}
		
		final String jsonStr = buf.getJsonString();

		final byte[] jsonRes = wlHttp.post("ress.php", jsonStr.getBytes());

		WLSequenceSimpleJson buf2 = new WLSequenceSimpleJson();

		buf2.putJsonString(new String(jsonRes));

		// status
		{
			final String status = (String)buf2.get("status", WLSequenceSimpleJson.FORMAT_STRING);

			WLUtilLogUtils.outputLog( "status:"+status );
			
			if( status.equals("000") ||
				status.equals("901") ||
				status.equals("100")
			){

				ress_url = (String)buf2.get("url", WLSequenceSimpleJson.FORMAT_URL);

			}
			else if(status.equals("900")) {
				
				throw new WLErrHttpException(
						WLEnumErrorType.WLAPIErrorServerFailureType,
						"error response received"
				);
				
			} else {
				
				throw new WLErrHttpException(
						WLEnumErrorType.WLAPIErrorServerFailureType,
						"server error occured"
				);
				
			}
			
		}

		return ress_url;
		
	}

	/**
	 * <p>
	 * Request Setting on Authority Service iff Needed.
	 * </p>
	 * 
	 * @param access_key
	 *            Access Key from Authority Service.
	 * @param setting_index
	 *            Body Metry Setting Information index.
	 * @param sw_ver
	 *            software version.
	 * @return byte[][] 0. write_mask, 1. setting_index if write_mask is positive.
	 * @throws WLErrHttpException 
	 */
	protected byte[][] requestSettingIndex(final String access_key, final byte[] setting_index, final String sw_ver) throws WLErrHttpException {

		WLUtilLogUtils.outputLog("WLSequenceServerRequest#requestSettingIndex start");

		// Every non-success status throws, so a normal return always holds a two-slot array.
		byte[][] res_datas = null;

		final WLSequenceSimpleJson buf = new WLSequenceSimpleJson();
		
		// request
		{
			buf.append("req", WLSequenceSimpleJson.FORMAT_STRING, "req_setting_index");
			buf.append("auth_key", WLSequenceSimpleJson.FORMAT_STRING, this.authKey);
			buf.append("access_key", WLSequenceSimpleJson.FORMAT_STRING, access_key);
			buf.append("setting_index", WLSequenceSimpleJson.FORMAT_BINARY, setting_index);
			buf.append("sw_ver", WLSequenceSimpleJson.FORMAT_STRING, sw_ver);
		}
		
		final String jsonStr = buf.getJsonString();

		final byte[] jsonRes = wlHttp.post("rese.php", jsonStr.getBytes());

		// Logs the whole reply body, including any setting data it carries.
		WLUtilLogUtils.outputLog( "res:"+new String( jsonRes ));

		WLSequenceSimpleJson buf2 = new WLSequenceSimpleJson();

		buf2.putJsonString(new String(jsonRes));

		// status
		{
			final String status = (String)buf2.get("status", WLSequenceSimpleJson.FORMAT_STRING);

			WLUtilLogUtils.outputLog( "status:"+status );
			
			if( status.equals("000") ||
				status.equals("100") || 
				status.equals("901")
			){

				res_datas = new byte[2][];

				// write_mask
				int write_mask = (Integer)buf2.get("write_mask", WLSequenceSimpleJson.FORMAT_DECIMAL);
				// Only the low 8 bits of write_mask are kept, so 5 gives {5}. Slot 1 stays null
				// unless write_mask is above zero, so callers must check it before use.
				res_datas[0] = new byte[] {
					(byte)(write_mask & 0xff)
				};

				// setting_index
				if (write_mask > 0) {
					// The Base64 text is decoded to bytes; a reply with a positive write_mask but
					// no setting_index leaves slot 1 null.
					res_datas[1] = (byte[])buf2.get("setting_index", WLSequenceSimpleJson.FORMAT_BINARY);
				}

			}
			else if(status.equals("900")) {
				
				throw new WLErrHttpException(
						WLEnumErrorType.WLAPIErrorServerFailureType,
						"error response received"
				);
				
			} else {
				
				throw new WLErrHttpException(
						WLEnumErrorType.WLAPIErrorServerFailureType,
						"server error occured"
				);
				
			}
			
		}

		return res_datas;
		
	}

	/**
	 * <p>
	 * Request validation data.
	 * Server errors are thrown unchecked as WLErrHttpException.
	 * </p>
	 * @param access_key
	 *            Access Key from Authority Service.
	 * @param validation
	 *            validation data.
	 * @return 0 on successful completion.
	 */
	protected int requestValidation(final String access_key, final byte[] validation) {

		// The whole body is wrapped so that any Throwable leaves through sneakyThrow unchanged and
		// undeclared, including the checked WLErrHttpException and append's
		// IllegalArgumentException. Every non-success status throws, so a normal return is always
		// 0.
		try {
			WLUtilLogUtils.outputLog("WLSequenceServerRequest#requestValidation start");

			int serRet = 1;

			final WLSequenceSimpleJson buf = new WLSequenceSimpleJson();
			
			// request
			{
				buf.append("req", WLSequenceSimpleJson.FORMAT_STRING, "req_validation");
				buf.append("auth_key", WLSequenceSimpleJson.FORMAT_STRING, this.authKey);
				buf.append("access_key", WLSequenceSimpleJson.FORMAT_STRING, access_key);
				buf.append("validation", WLSequenceSimpleJson.FORMAT_BINARY, validation);
			}
			
			final String jsonStr = buf.getJsonString();

			final byte[] jsonRes = wlHttp.post("revd.php", jsonStr.getBytes());

			WLSequenceSimpleJson buf2 = new WLSequenceSimpleJson();

			buf2.putJsonString(new String(jsonRes));
			
			// status
			{
				final String status = (String)buf2.get("status", WLSequenceSimpleJson.FORMAT_STRING);

				WLUtilLogUtils.outputLog( "status:"+status );
				
				if( status.equals("000") ||
					status.equals("100")
				){

					// Only "000" and "100" succeed here; "901", accepted by the other requests,
					// falls to the generic server failure.
					serRet = 0;

				}
				else if(status.equals("900")) {
					
					throw new WLErrHttpException(
							WLEnumErrorType.WLAPIErrorServerFailureType,
							"error response received"
					);
					
				} else {
					
					throw new WLErrHttpException(
							WLEnumErrorType.WLAPIErrorServerFailureType,
							"server error occured"
					);
					
				}
				
			}

			return serRet;
		} catch (Throwable e) {
			// sneakyThrow throws e itself; the throw keyword only satisfies the compiler's need
			// for a statement that ends the method.
			throw WLSequenceServerRequest.<RuntimeException>sneakyThrow(e);
		}
		
	}

	/**
	 * <p>
	 * Request Vital data Upload.
	 * </p>
	 * 
	 * @param access_key
	 *            Access Key from Authority Service.
	 * @param vital_data
	 *            vital data.
	 * @param sw_ver
	 *            software version.
	 * @param setting_index
	 *            setting_index from equipment.
	 * @param application_id
	 *            application id.
	 * @return error address and size
	 * @throws WLErrHttpException 
	 */
	protected int[] requestVitalUpload(
			final String access_key, final byte[] vital_data, final String sw_ver, final byte[] setting_index, final int application_id) throws WLErrHttpException {
		// Slot 0 holds an error address and slot 1 a size; both stay 0 for the success statuses.
		int[] errorAdress = new int[2];
		WLUtilLogUtils.outputLog("WLSequenceServerRequest#requestVitalUpload start");

		final WLSequenceSimpleJson buf = new WLSequenceSimpleJson();
		
		// request
		{
			buf.append("vital_data", WLSequenceSimpleJson.FORMAT_BINARY, vital_data);
			buf.append("req", WLSequenceSimpleJson.FORMAT_STRING, "req_vital_upload");
			buf.append("auth_key", WLSequenceSimpleJson.FORMAT_STRING, this.authKey);
			buf.append("access_key", WLSequenceSimpleJson.FORMAT_STRING, access_key);
			buf.append("equipment_type_id", WLSequenceSimpleJson.FORMAT_STRING, "0");
			buf.append("sw_ver", WLSequenceSimpleJson.FORMAT_STRING, sw_ver);
			buf.append("setting_index", WLSequenceSimpleJson.FORMAT_BINARY, setting_index);
			// The int autoboxes to Integer, which passes append's DECIMAL check and is written as
			// an unquoted number.
			buf.append("application_id", WLSequenceSimpleJson.FORMAT_DECIMAL, application_id);
		}
		
		final String jsonStr = buf.getJsonString();

		final byte[] jsonRes = wlHttp.post("revu.php", jsonStr.getBytes());

		WLSequenceSimpleJson buf2 = new WLSequenceSimpleJson();

		buf2.putJsonString(new String(jsonRes));
		// status
		{
			final String status = (String)buf2.get("status", WLSequenceSimpleJson.FORMAT_STRING);

			WLUtilLogUtils.outputLog( "status:"+status );
			errorAdress[0] = 0;
			WLUtilLogUtils.outputLog( "status:"+status );
			if( status.equals("000") ||
				status.equals("901") ||
				status.equals("100")
			){
				// success
			}
			else if(status.equals("900")) {
				
				throw new WLErrHttpException(
						WLEnumErrorType.WLAPIErrorServerFailureType,
						"error response received"
				);
				
			} else if( status.equals("400") ){
				// Unlike requestComplex2, "400" here always throws the unregistered error,
				// whatever the caller intends.
				throw new WLErrHttpException(
						WLEnumErrorType.WLAPIErrorUnregisteredType,
						"error response unregist equipment"
				);

			} else if (status.length() ==6){
				// a six digit status is the hexadecimal error address
				final String size = (String)buf2.get("size", WLSequenceSimpleJson.FORMAT_STRING);
				WLUtilLogUtils.outputLog( "size:"+size );
				// A six-character status is read as hexadecimal, so "00A000" gives 40960, and size
				// as decimal. A non-hex status, or a missing or non-numeric size, throws
				// NumberFormatException instead of WLErrHttpException. size must arrive quoted,
				// because an unquoted number is stored as an Integer and the String cast fails.
				errorAdress[0] = Integer.parseInt(status,16);
				WLUtilLogUtils.outputLog( "adrData[0]:"+errorAdress[0] );
				errorAdress[1] = Integer.parseInt(size);
				WLUtilLogUtils.outputLog( "adrData[1]:"+errorAdress[1] );

			} else {
				
				throw new WLErrHttpException(
						WLEnumErrorType.WLAPIErrorServerFailureType,
						"server error occured"
				);
				
			}
			
			
		}

		return errorAdress;
		
	}

	/**
	 * <p>
	 * Request Write Complete Writing Equipment.
	 * </p>
	 * 
	 * @param access_key
	 *            Access Key from Authority Service.
	 * @param status
	 *            error code of writing equipment.
	 * @param sw_ver
	 *            software version.
	 * @return 0. url, 1. "1" if rewriting continues, else "0"
	 * @throws WLErrHttpException 
	 */
	protected String[] requestWriteComplete(final String access_key, final String status, final String sw_ver) throws WLErrHttpException {

		WLUtilLogUtils.outputLog("WLSequenceServerRequest#requestWriteComplete start");
		
		// Slot 1 starts at "0" and becomes "1" only on the "001" path below; slot 0 receives the
		// reply's url after the status check, or null when the reply has none.
		final String[] reData = new String[2];
		reData[0] = null;
		reData[1] = "0";
		String nextSwVer = null;

		final WLSequenceSimpleJson buf = new WLSequenceSimpleJson();
		
		// request
		{
			buf.append("req", WLSequenceSimpleJson.FORMAT_STRING, "req_write_complete");
			buf.append("auth_key", WLSequenceSimpleJson.FORMAT_STRING, this.authKey);
			buf.append("access_key", WLSequenceSimpleJson.FORMAT_STRING, access_key);
			buf.append("status", WLSequenceSimpleJson.FORMAT_STRING, status);
			buf.append("sw_ver", WLSequenceSimpleJson.FORMAT_STRING, sw_ver);
		}
		
		final String jsonStr = buf.getJsonString();

		final byte[] jsonRes = wlHttp.post("rewv.php", jsonStr.getBytes());

		WLSequenceSimpleJson buf2 = new WLSequenceSimpleJson();

		buf2.putJsonString(new String(jsonRes));

		// status
		{
			final String statusCode = (String)buf2.get("status", WLSequenceSimpleJson.FORMAT_STRING);

			WLUtilLogUtils.outputLog( "status:"+statusCode );
			
			if( statusCode.equals("000") ||
				statusCode.equals("100")
			){

				// success
				
			} else if(statusCode.equals("001")) {

					// Slot 1 becomes "1" only when the reply status is "001" and the caller's own
					// status is "000"; with any other caller status, "001" is accepted and slot 1
					// stays "0".
					if( status.equals("000") ){
						nextSwVer = (String)buf2.get("sw_ver", WLSequenceSimpleJson.FORMAT_STRING);
						// The sw_ver offered by the server must pass WLUtilConvert.getUTF8Bytes; a
						// null result turns into a server-failure exception.
						if( WLUtilConvert.getUTF8Bytes(nextSwVer) == null ) {

							throw new WLErrHttpException(
								WLEnumErrorType.WLAPIErrorServerFailureType,
								"server error occured"
							);
							
						}
						reData[1] = "1";
					}

			} else if(statusCode.equals("900")) {
				
				throw new WLErrHttpException(
						WLEnumErrorType.WLAPIErrorServerFailureType,
						"error response received"
				);
				
			} else {
				
				throw new WLErrHttpException(
						WLEnumErrorType.WLAPIErrorServerFailureType,
						"server error occured"
				);
				
			}
			
		}

		// The url is read for every status that did not throw, "001" included.
		reData[0] = (String)buf2.get("url", WLSequenceSimpleJson.FORMAT_URL);

		return reData;
		
	}

	/**
	 * Throws any throwable without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
		// T is inferred as RuntimeException at the call site and the cast is unchecked, so the
		// compiler accepts throwing a checked exception with no throws clause; at run time the
		// original object is thrown as is.
		throw (T) thrown;
	}

}
