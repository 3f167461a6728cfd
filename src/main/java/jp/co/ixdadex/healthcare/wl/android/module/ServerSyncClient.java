/*
 * Talks to a server by building flat JSON requests with JsonParams, sending them through
 * connection.send to a named endpoint, and branching on the reply's status code. Several requests
 * carry the auth key that the constructor and hasAuthKey load from BasicSpStorage file 2 entry 0.
 * A status of 100 makes a method fetch a new key through requestAuthKey, which chains
 * requestChallenge, authenticate and a write back to that same slot. Status 000 means success, and
 * 900 and most other codes become a ModuleError. Product and protocol data from the server is
 * passed through CryptoHelper and stored in UserSpStorage by checkProductInfo, then read back by
 * loadProductInfo and loadSettingData.
 */
package jp.co.ixdadex.healthcare.wl.android.module;

import android.content.Context;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Hashtable;

class ServerSyncClient
{
	/**
	 * Request kinds for requestChallenge: a session key, two login variants that both send id and
	 * pw, and an auth key.
	 */
	protected static int typeSessionKey = 0;
	protected static int typeLogin = 1;
	protected static int typeLoginAlt = 2;
	protected static int typeAuthKey = 3;

	protected ServerConnection connection = null;

	private Context context = null;
	/**
	 * Null when nothing usable is stored. Any method that puts it into a request then fails in
	 * JsonParams.put with NullPointerException before anything is sent.
	 */
	private String authKey = null;

	/**
	 * Any read failure leaves the key null; other bytes become the key through the platform
	 * charset, and hasAuthKey can retry the load later.
	 */
	ServerSyncClient(Context context)
	{
		this.context = context;
		this.connection = new ServerConnection(this.context);

		int file = 2;
		int entry = 0;

		SpFileStorage sp = new BasicSpStorage(this.context);
		byte[] auth = null;

		try {
			auth = sp.readItem(file, entry);

			// an all-zero block means no auth key has been stored
			byte[] check = new byte[37];
			if (Arrays.equals(check, auth) != true) {
				this.authKey = new String(auth);
			} else {
				this.authKey = null;
			}
		} catch (Throwable t) {
			this.authKey = null;
		}

		return;
	}

	/**
	 * Sends the access key and Base64 validation bytes to revd.php. Status 000 returns 0. Status
	 * 100 replaces the auth key and also returns 0 without resending the request. Every other
	 * status throws ModuleError errorGone carrying the status.
	 */
	protected int sendValidation(String id, byte[] jpake)
			throws CodedException
	{
		// request
		JsonParams requestParams = new JsonParams();
		requestParams.put("req", JsonParams.TYPE_STRING, "req_validation");
		requestParams.put("auth_key", JsonParams.TYPE_STRING, this.authKey);
		requestParams.put("access_key", JsonParams.TYPE_STRING, id);
		requestParams.put("validation", JsonParams.TYPE_BASE64, jpake);

		// send request
		String request = requestParams.toJson();
		byte[] resp = this.connection.send("revd.php", request.getBytes());

		// read response
		JsonParams responseParams = new JsonParams();
		responseParams.parseJson(new String(resp));
		String status = (String) responseParams.get(
				"status", JsonParams.TYPE_STRING);

		if (status.equals("000")) {
			return 0;
		} else if (status.equals("100")) {
			// status 100: request a new auth key
			this.authKey = this.requestAuthKey();
			return 0;
		} else if (status.equals("900")) {

			throw new ModuleError(
					ModuleError.errorGone,
					status, "error response received");
		} else {

			throw new ModuleError(
					ModuleError.errorGone,
					status, "error response received");
		}
	}

	/**
	 * Uploads Base64 vital data and the setting index to revu.php. Statuses 000 and 901 return 0,
	 * and 100 refreshes the auth key and returns 0. Status 900, or any status whose length is not
	 * six, throws errorGone, and 400 throws errorPayloadTooLarge. Any other six-character status
	 * also returns 0.
	 */
	protected int uploadVitalData(String accessKey, byte[] vitalData,
			String sDatabaseVersion, byte[] incrementalKey)
			throws CodedException
	{
		// request
		JsonParams requestParams = new JsonParams();
		requestParams.put("vital_data", JsonParams.TYPE_BASE64, vitalData);
		requestParams.put("req", JsonParams.TYPE_STRING, "req_vital_upload");
		requestParams.put("auth_key", JsonParams.TYPE_STRING, this.authKey);
		requestParams.put("access_key", JsonParams.TYPE_STRING, accessKey);
		requestParams.put("equipment_type_id",
				JsonParams.TYPE_STRING, "0");
		requestParams.put("sw_ver",
				JsonParams.TYPE_STRING, sDatabaseVersion);
		requestParams.put("setting_index",
				JsonParams.TYPE_BASE64, incrementalKey);

		// send request
		String request = requestParams.toJson();
		byte[] resp = this.connection.send("revu.php", request.getBytes());

		// parse response
		JsonParams responseParams = new JsonParams();
		responseParams.parseJson(new String(resp));
		String status = (String) responseParams.get("status",
				JsonParams.TYPE_STRING);

		if (status.equals("000") || status.equals("901")) {
			return 0;
		} else if (status.equals("100")) {

			this.authKey = this.requestAuthKey();
			return 0;
		} else if (status.equals("900")) {

			throw new ModuleError(
					ModuleError.errorGone,
					status, "error response received");
		} else if (status.equals("400")) {

			throw new ModuleError(
					ModuleError.errorPayloadTooLarge,
					status, "error response unregist equipment");
		} else if (status.length() != 6) {

			throw new ModuleError(
					ModuleError.errorGone,
					status, "error response received");
		}

		return 0;
	}

	/**
	 * Builds sw_hash as the MD5 of the bytes from ByteUtils.hexToBytes of property hd followed by
	 * the challenge key's platform-charset bytes. With 16 identifier bytes and an 8-character
	 * challenge, the digest input is 24 bytes and the hash is 16. Only status 000 is accepted. The
	 * returned auth_key replaces the field but is not written to storage here; requestAuthKey does
	 * that.
	 */
	protected String authenticate(String challengeKey, String identifierKey)
			throws CodedException
	{
		// calculate sw_hash
		String challengePattern = WLEquipment.readProperty("hd");
		byte[] identifier = ByteUtils.hexToBytes(challengePattern, 16);
		byte[] challenge = challengeKey.getBytes();
		byte[] md5Parameter = new byte[identifier.length + challenge.length];
		System.arraycopy(identifier, 0, md5Parameter, 0, identifier.length);
		System.arraycopy(challenge, 0, md5Parameter, identifier.length, challenge.length);

		byte[] swHash;
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			swHash = md5.digest(md5Parameter);
		} catch (Throwable th) {
			// A missing MD5 algorithm or any digest failure becomes a CodedException with an empty
			// message.
			throw new CodedException("");
		}

		// request
		JsonParams requestParams = new JsonParams();
		requestParams.put("req", JsonParams.TYPE_STRING, "req_auth_key");
		requestParams.put("sw_hash", JsonParams.TYPE_BASE64, swHash);
		requestParams.put("identifier_key", JsonParams.TYPE_STRING, identifierKey);

		// send request
		String request = requestParams.toJson();
		byte[] resp = this.connection.send("reah.php", request.getBytes());

		// parse response
		JsonParams responseParams = new JsonParams();
		responseParams.parseJson(new String(resp));
		String temp = (String) responseParams.get("status", JsonParams.TYPE_STRING);

		if (temp.equals("000") != true) {

			throw new ModuleError(
					ModuleError.errorGone,
					temp, "error response received");
		}

		this.authKey = (String) responseParams.get("auth_key", JsonParams.TYPE_STRING);

		return this.authKey;
	}

	/**
	 * Asks repv.php for product data newer than the given timestamp, using the fixed version-based
	 * auth_key instead of the stored key. After status 000 or 100, product_info and protocol_conf
	 * are decoded as Base64 arrays, and without product_info nothing is stored.
	 */
	void checkProductInfo(String sLastModifed) throws CodedException
	{
		// request
		JsonParams requestParams = new JsonParams();
		requestParams.put("req", JsonParams.TYPE_STRING, "req_product_ver");
		String sVersion = WLEquipment.readProperty("version");
		LogHelper.log("sVersion is " + sVersion);

		// fixed auth key prefix followed by the software version
		requestParams.put("auth_key", JsonParams.TYPE_STRING
				, "aaaaaaaa" + "0000000000000000000000" + sVersion);
		requestParams.put("last_modified", JsonParams.TYPE_STRING, sLastModifed);

		// send request
		String request = requestParams.toJson();
		byte[] resp = this.connection.send("repv.php", request.getBytes());

		// read response
		JsonParams responseParams = new JsonParams();
		responseParams.parseJson(new String(resp));
		String temp = (String) responseParams.get("status", JsonParams.TYPE_STRING);

		if (temp.equals("000")) {
		} else if (temp.equals("100")) {

			this.authKey = this.requestAuthKey();
		} else if (temp.equals("900")) {

			throw new ModuleError(
					ModuleError.errorGone,
					temp, "error response received");
		} else {

			throw new ModuleError(
					ModuleError.errorGone,
					temp, "error response received");
		}

		sLastModifed = (String) responseParams.get("last_modified", JsonParams.TYPE_STRING);

		byte[][] bProductInfos = (byte[][]) responseParams.get("product_info",
				JsonParams.TYPE_ARRAY_BASE64);
		byte[][] bProtocolConfs = (byte[][]) responseParams.get("protocol_conf",
				JsonParams.TYPE_ARRAY_BASE64);

		if (bProductInfos == null) {
			return;
		}

		this.saveProductInfo(bProductInfos, bProtocolConfs);

		// The new last_modified value reaches UserSpStorage only after saveProductInfo returns, so
		// an encryption or storage failure there leaves it unwritten.
		UserSpStorage sp = new UserSpStorage(this.context);
		sp.writeEntry(2,
				0,
				sLastModifed.getBytes());

		return;
	}

	/**
	 * Clears UserSpStorage, then writes the CryptoHelper.encrypt output of the first protocol
	 * configuration, followed by each product info, back to back in the primary file. It records
	 * each entry's offset and length. Example: a 48-byte configuration and entries of 32 and 64
	 * bytes give headers (0, 48, 32) and (1, 80, 64) and a count of 2. Only index 0 of
	 * bProtocolConfs is used, and a null array ends as the encrypt failed StorageException.
	 */
	private void saveProductInfo(byte[][] bProductInfos, byte[][] bProtocolConfs)
			throws StorageException
	{
		UserSpStorage sp = new UserSpStorage(this.context);

		sp.clearAll();

		int writeOffset = 0;
		byte[] encryptedProtocolConfig = null;
		try {
			CryptoHelper crypt = new CryptoHelper();
			encryptedProtocolConfig = crypt.encrypt(bProtocolConfs[0]);
			writeOffset = encryptedProtocolConfig.length;
		} catch (Throwable th) {
			throw new StorageException(StorageException.WRITE_ERROR,
					"encrypt failed");
		}

		sp.writePrimary(encryptedProtocolConfig);
		sp.writeCount(encryptedProtocolConfig);

		int n = 0;
		byte[] encryptedDeviceSettings = null;
		while (n < bProductInfos.length) {
			int length = 0;
			try {
				CryptoHelper crypt = new CryptoHelper();
				encryptedDeviceSettings = crypt.encrypt(bProductInfos[n]);
				length = encryptedDeviceSettings.length;
			} catch (Throwable th) {
				throw new StorageException(StorageException.WRITE_ERROR,
						"encrypt failed");
			}

			sp.writeFile(sp.primaryFile,
					writeOffset, encryptedDeviceSettings);

			sp.writeEntryHeader(n, writeOffset,
					length);
			n++;

			// The count is rewritten after each entry, so if a later entry fails it equals the
			// number of entries written so far.
			sp.writeInt(0, n);

			writeOffset += length;
		}
	}

	/**
	 * Sends req_challenge and swVer to rech.php, plus the credentials that type selects. On status
	 * 000 it returns challenge_key, identifier_key and sw_ver in that order, each null when
	 * absent. Missing credentials throw NullPointerException and an unknown type throws
	 * IllegalArgumentException. Status 111 throws errorRetryLater without the status, and 110,
	 * 112, 900 and the rest throw errorGone. The catch below passes every one of these on
	 * unchanged.
	 */
	String[] requestChallenge(int type, String id, String pw,
			String key, String swVer)
	{
		try {
			JsonParams requestParams = new JsonParams();
			requestParams.put("req", JsonParams.TYPE_STRING, "req_challenge");
			if (type == typeSessionKey) {

				if (key == null || key.length() < 1) {
					throw new NullPointerException();
				}
				requestParams.put("session_key", JsonParams.TYPE_STRING, key);
			} else if ((type == typeLogin) || (type == typeLoginAlt)) {

				if (id == null || pw == null || id.length() < 1 ||
						pw.length() < 1) {
					throw new NullPointerException();
				}
				requestParams.put("id", JsonParams.TYPE_STRING, id);
				requestParams.put("pw", JsonParams.TYPE_STRING, pw);
			} else if (type == typeAuthKey) {

				if (key == null || key.length() < 1) {
					throw new NullPointerException();
				}
				requestParams.put("auth_key", JsonParams.TYPE_STRING, key);
			} else {
				throw new IllegalArgumentException("invalid type");
			}
			requestParams.put("sw_ver", JsonParams.TYPE_STRING, swVer);

			// send request
			String request = requestParams.toJson();
			byte[] resp = this.connection.send("rech.php", request.getBytes());

			// parse response
			JsonParams responseParams = new JsonParams();
			responseParams.parseJson(new String(resp));
			String status = (String) responseParams.get("status",
					JsonParams.TYPE_STRING);
			String[] challenge = new String[3];

			if (status.equals("000")) {
				challenge[0] = (String) responseParams.get(
						"challenge_key",
						JsonParams.TYPE_STRING);
				challenge[1] = (String) responseParams.get(
						"identifier_key",
						JsonParams.TYPE_STRING);
				challenge[2] = (String) responseParams.get(
						"sw_ver",
						JsonParams.TYPE_STRING);

				return challenge;
			} else if (status.equals("110")) {

				throw new ModuleError(
						ModuleError.errorGone,
						status, "error response received");
			} else if (status.equals("111")) {

				throw new ModuleError(
						ModuleError.errorRetryLater,
						"error response received");
			} else if (status.equals("112")) {

				throw new ModuleError(
						ModuleError.errorGone,
						status, "error response received");
			} else if (status.equals("900")) {

				throw new ModuleError(
						ModuleError.errorGone,
						status, "error response received");
			} else {

				throw new ModuleError(
						ModuleError.errorGone,
						status, "error response received");
			}
		} catch (Throwable th) {
			// rethrow checked exceptions without declaring them
			throw sneakyThrow(th);
		}
	}

	/**
	 * Reports a write result to rewv.php and returns the unescaped url in slot 0 and a flag in
	 * slot 1. The flag is 1 only when the server answers 001 and result is 000; in that case the
	 * server's sw_ver, as bytes from ByteUtils.utf8Bytes, is stored in BasicSpStorage file 1 entry
	 * 0. Statuses 000 and 100, and 001 with any other result, leave the flag 0, and 100 also
	 * refreshes the auth key.
	 */
	protected String[] reportWriteComplete(String id, String result,
			String swVer) throws CodedException
	{
		int file = 1;
		int entry = 0;

		SpFileStorage sp = new BasicSpStorage(this.context);

		// request
		JsonParams requestParams = new JsonParams();
		requestParams.put("req", JsonParams.TYPE_STRING, "req_write_complete");
		requestParams.put("auth_key", JsonParams.TYPE_STRING, this.authKey);
		requestParams.put("access_key", JsonParams.TYPE_STRING, id);
		requestParams.put("status", JsonParams.TYPE_STRING, result);
		requestParams.put("sw_ver", JsonParams.TYPE_STRING, swVer);

		// send request
		String request = requestParams.toJson();

		byte[] resp = this.connection.send("rewv.php", request.getBytes());

		// parse response
		JsonParams responseParams = new JsonParams();
		responseParams.parseJson(new String(resp));
		String status = (String) responseParams.get("status", JsonParams.TYPE_STRING);
		String newVersion = (String) responseParams.get("sw_ver", JsonParams.TYPE_STRING);
		String[] stringResult = new String[2];
		stringResult[1] = "0";

		if (status.equals("000")) {
		} else if (status.equals("100")) {

			this.authKey = this.requestAuthKey();
		} else if (status.equals("900")) {

			throw new ModuleError(
					ModuleError.errorGone,
					status, "error response received");
		} else if (status.equals("001")) {

			if (result.equals("000")) {

				byte[] requestedVersion = ByteUtils.utf8Bytes(newVersion);
				sp.writeBlock(file, entry, requestedVersion);

				stringResult[1] = "1";
			}
		} else {

			throw new ModuleError(
					ModuleError.errorGone,
					status, "error response received");
		}

		stringResult[0] = (String) responseParams.get("url", JsonParams.TYPE_UNESCAPED);

		return stringResult;
	}

	/**
	 * Asks reqx.php for equipment details by product index, using the same fixed version-based
	 * auth_key as checkProductInfo. access_key, model_id and member_mask are read before the
	 * status check, so they are returned for every accepted status. The accepted statuses are 000,
	 * 100 after a key refresh, 210 with model_id cleared, and 400 when useProxy is false. Status
	 * 400 with useProxy true, 901, 112, 900, 211 and every other code throw.
	 */
	protected String[] requestEquipmentInfo(boolean useProxy,
			byte[] productIndex, String latestProductLastModified
			) throws CodedException
	{
		// request
		JsonParams requestParams = new JsonParams();
		requestParams.put("req", JsonParams.TYPE_STRING, "req_complex");
		String sVersion = WLEquipment.readProperty("version");

		LogHelper.log("sVersion is " + sVersion);

		requestParams.put("auth_key", JsonParams.TYPE_STRING
				, "aaaaaaaa" + "0000000000000000000000" + sVersion);
		requestParams.put("product_index", JsonParams.TYPE_BASE64, productIndex);
		requestParams.put("last_modified", JsonParams.TYPE_STRING, latestProductLastModified);

		// send request

		String request = requestParams.toJson();

		byte[] resp = this.connection.send("reqx.php", request.getBytes());

		// read response
		JsonParams responseParams = new JsonParams();
		responseParams.parseJson(new String(resp));

		String status = (String) responseParams.get("status", JsonParams.TYPE_STRING);

		String[] equipmentInfo = new String[3];
		equipmentInfo[0] = (String) responseParams.get("access_key", JsonParams.TYPE_STRING);
		equipmentInfo[1] = (String) responseParams.get("model_id", JsonParams.TYPE_STRING);
		Integer memberMask = (Integer) responseParams
				.get("member_mask", JsonParams.TYPE_NUMBER);
		// member_mask arrives as a number and is returned as its decimal text, or as null when
		// absent.
		equipmentInfo[2] = (memberMask == null) ? null : memberMask.toString();

		if (status.equals("000")) {
		} else if (status.equals("400")) {

			if (useProxy == true) {
				throw new ModuleError(
						ModuleError.errorPayloadTooLarge,
						"unregist equipment");
			}
		} else if (status.equals("901")) {

			throw new ModuleError(
					ModuleError.errorProtocol,
					"checksum error");
		} else if (status.equals("100")) {

			this.authKey = this.requestAuthKey();
		} else if (status.equals("210")) {
			equipmentInfo[1] = null;
		} else if (status.equals("112")) {

			throw new ModuleError(
					ModuleError.errorParse,
					"invalid authkey");
		} else if ((status.equals("900")) || (status.equals("211"))) {

			throw new ModuleError(
					ModuleError.errorGone,
					status, "error response received");
		} else {

			throw new ModuleError(
					ModuleError.errorGone,
					status, "error response received");
		}

		return equipmentInfo;
	}

	/**
	 * Requests a setting index from rese.php and returns two slots. Statuses 000, 100 after a key
	 * refresh, and 901 reach the write_mask read; all others throw errorGone.
	 */
	protected byte[][] getSettingIndex(String id, byte[] incrementalKey,
			String swVer) throws CodedException
	{
		// request
		JsonParams requestParams = new JsonParams();
		requestParams.put("req", JsonParams.TYPE_STRING, "req_setting_index");
		requestParams.put("auth_key", JsonParams.TYPE_STRING, this.authKey);
		requestParams.put("access_key", JsonParams.TYPE_STRING, id);
		requestParams.put("setting_index",
				JsonParams.TYPE_BASE64, incrementalKey);
		requestParams.put("sw_ver", JsonParams.TYPE_STRING, swVer);

		// send request
		String request = requestParams.toJson();

		byte[] resp = this.connection.send("rese.php", request.getBytes());

		// parse response
		JsonParams responseParams = new JsonParams();
		responseParams.parseJson(new String(resp));
		String status = (String) responseParams.get("status", JsonParams.TYPE_STRING);
		int writeFlag = 0;
		byte[][] returnValue = new byte[2][];

		if (status.equals("000")) {
		} else if (status.equals("100")) {

			this.authKey = this.requestAuthKey();
		} else if (status.equals("901")) {
		} else if (status.equals("900")) {

			throw new ModuleError(
					ModuleError.errorGone,
					status, "error response received");
		} else {

			throw new ModuleError(
					ModuleError.errorGone,
					status, "error response received");
		}

		writeFlag = (Integer) responseParams.get("write_mask", JsonParams.TYPE_NUMBER);

		// Slot 0 keeps only the low byte of write_mask, while the test below uses the full int.
		// Example: 3 gives {0x03, index}, 0 gives {0x00, null}, and 256 gives {0x00, index}.
		returnValue[0] = new byte[] { (byte) (writeFlag & 0xff) };

		if (writeFlag > 0) {

			returnValue[1] = (byte[]) responseParams.get("setting_index", JsonParams.TYPE_BASE64);
		}

		return returnValue;
	}

	/**
	 * Runs the auth-key flow: a challenge sent with the current key, then authenticate with the
	 * returned challenge and identifier keys, then a write of the new key to BasicSpStorage file 2
	 * entry 0, the slot the constructor and hasAuthKey read. With no current key, requestChallenge
	 * throws NullPointerException before any request is sent.
	 */
	private String requestAuthKey() throws CodedException
	{
		// request
		String swVer = WLEquipment.readProperty("version");
		String[] response = this.requestChallenge(typeAuthKey, null, null,
				this.authKey, swVer);

		String challengeKey = response[0];
		String identifierKey = response[1];

		String authKey = this.authenticate(challengeKey, identifierKey);

		SpFileStorage spStorage = new BasicSpStorage(this.context);
		spStorage.writeBlock(2, 0, authKey.getBytes());

		return authKey;
	}

	/**
	 * Sends a command setting to ress.php. Statuses 000 and 901 are accepted, 100 refreshes the
	 * auth key, and the rest throw errorGone. Returns the response url with backslashes removed,
	 * or null when absent.
	 */
	protected String saveSetting(String accessKey, byte[] commandsetting,
			String swVer)
			throws CodedException
	{
		// request
		JsonParams requestParams = new JsonParams();
		requestParams.put("req", JsonParams.TYPE_STRING, "req_save_setting");
		requestParams.put("auth_key", JsonParams.TYPE_STRING, this.authKey);
		requestParams.put("access_key", JsonParams.TYPE_STRING, accessKey);
		requestParams.put("setting_index",
				JsonParams.TYPE_BASE64, commandsetting);
		requestParams.put("sw_ver", JsonParams.TYPE_STRING, swVer);

		// send request
		String request = requestParams.toJson();

		byte[] resp = this.connection.send("ress.php", request.getBytes());

		// parse response
		JsonParams responseParams = new JsonParams();
		responseParams.parseJson(new String(resp));

		String status = (String) responseParams.get("status", JsonParams.TYPE_STRING);

		if (status.equals("000") || status.equals("901")) {
		} else if (status.equals("100")) {

			this.authKey = this.requestAuthKey();
		} else if (status.equals("900")) {

			throw new ModuleError(
					ModuleError.errorGone,
					status, "error response received");
		} else {

			throw new ModuleError(
					ModuleError.errorGone,
					status, "error response received");
		}

		return (String) responseParams.get("url", JsonParams.TYPE_UNESCAPED);
	}

	boolean hasStoredSettings()
	{
		UserSpStorage sp = new UserSpStorage(this.context);
		return sp.hasAllFiles();
	}

	/**
	 * Retries the storage load while the key is null, using the constructor's rules, so a key
	 * stored after construction is picked up; returns true once a key is held.
	 */
	boolean hasAuthKey()
	{
		if (this.authKey == null) {

			SpFileStorage sp = new BasicSpStorage(this.context);
			byte[] auth = null;
			try {
				auth = sp.readItem(
						2, 0);

				byte[] check = new byte[37];
				if (Arrays.equals(check, auth) != true) {
					this.authKey = new String(auth);
				} else {
					this.authKey = null;
				}
			} catch (Throwable t) {
				this.authKey = null;
			}
		}

		return (this.authKey != null);
	}

	void resetConnection()
	{
		this.connection.close();
	}

	/**
	 * Reads the entry count from int slot 0, then each entry's start and limit. It decrypts the
	 * raw bytes and parses them into DeviceSettings2, keyed by model id, so a later entry with the
	 * same model id replaces an earlier one. A decrypt failure aborts with a READ_ERROR
	 * StorageException.
	 */
	Hashtable loadProductInfo()
			throws StorageException
	{
		Hashtable deviceSettingsList = new Hashtable();

		UserSpStorage sp = new UserSpStorage(this.context);
		int count = sp.readInt(0);

		// read device settings from file
		int n = 0;
		while (n < count) {
			int start = sp.readEntryStart(n);

			int length = sp.readEntryLimit(n);
			byte[] encryptedDeviceSettings = sp.readRawBytes(start, n,
					length);
			byte[] deviceSettings = null;
			try {
				CryptoHelper crypt = new CryptoHelper();
				deviceSettings = crypt.decrypt(encryptedDeviceSettings);
			} catch (Throwable th) {
				throw new StorageException(StorageException.READ_ERROR,
						"decrypt failed");
			}

			DeviceSettings2 settings = DeviceSettings2
					.parse(deviceSettings);
			deviceSettingsList.put(settings.getModelId(), settings);
			n++;
		}

		return deviceSettingsList;
	}

	/**
	 * Reads readCount bytes from offset 0 of the primary data, decrypts them and parses the result
	 * as a CommandConfig. A decrypt failure aborts with a READ_ERROR StorageException.
	 */
	CommandConfig loadSettingData()
			throws StorageException
	{
		UserSpStorage sp = new UserSpStorage(this.context);
		int length = sp.readCount();
		byte[] encryptedProtocolConfig = new byte[length];

		encryptedProtocolConfig = sp.readPrimary(0, length);
		byte[] protocolConfig = null;
		try {
			CryptoHelper crypt = new CryptoHelper();
			protocolConfig = crypt.decrypt(encryptedProtocolConfig);
		} catch (Throwable th) {
			throw new StorageException(StorageException.READ_ERROR,
					"decrypt failed");
		}

		CommandConfig proconfig = CommandConfig.parse(protocolConfig);

		return proconfig;
	}

	/**
	 * Makes the same upload as uploadVitalData with an application_id number added, but returns
	 * three ints. Statuses 000, 901 and 100 give {0, 0, 0}. A six-character status not otherwise
	 * handled is read as hex into slot 0, with the decimal size field in slot 1, so status 0001F4
	 * with size 12 gives {500, 12, 0}. Slot 2 stays 0, and text that is not a number in either
	 * field throws NumberFormatException.
	 */
	protected int[] uploadVitalDataForApp(String accessKey, byte[] vitalData,
			String sDatabaseVersion, byte[] incrementalKey,
			int sAppContainerVersion)
			throws CodedException
	{
		// request
		JsonParams requestParams = new JsonParams();
		requestParams.put("vital_data", JsonParams.TYPE_BASE64, vitalData);
		requestParams.put("req", JsonParams.TYPE_STRING, "req_vital_upload");
		requestParams.put("auth_key", JsonParams.TYPE_STRING, this.authKey);
		requestParams.put("access_key", JsonParams.TYPE_STRING, accessKey);
		requestParams.put("equipment_type_id",
				JsonParams.TYPE_STRING, "0");
		requestParams.put("sw_ver", JsonParams.TYPE_STRING, sDatabaseVersion);
		requestParams.put("setting_index", JsonParams.TYPE_BASE64, incrementalKey);
		requestParams.put("application_id",
				JsonParams.TYPE_NUMBER,
				new Integer(sAppContainerVersion));

		// send request
		String request = requestParams.toJson();

		byte[] resp = this.connection.send("revu.php", request.getBytes());

		// parse response
		JsonParams responseParams = new JsonParams();
		responseParams.parseJson(new String(resp));

		String status = (String) responseParams.get("status",
				JsonParams.TYPE_STRING);
		String statusInt = null;
		int[] result = {0, 0, 0};

		if (status.equals("000") || status.equals("901")) {
		} else if (status.equals("100")) {

			this.authKey = this.requestAuthKey();
		} else if (status.equals("900")) {

			throw new ModuleError(
					ModuleError.errorGone,
					status, "error response received");
		} else if (status.equals("400")) {

			throw new ModuleError(
					ModuleError.errorPayloadTooLarge,
					"error response unregist equipment");
		} else if (status.length() != 6) {

			throw new ModuleError(
					ModuleError.errorGone,
					status, "error response received");
		} else {

			// a six-digit status is a hex value followed by a size
			statusInt = (String) responseParams.get("size", JsonParams.TYPE_STRING);

			result[0] = Integer.parseInt(status, 16);
			result[1] = Integer.parseInt(statusInt);
		}

		return result;
	}

	/**
	 * The unchecked cast to T is erased, so the original Throwable is rethrown as it is without
	 * the compiler requiring it to be declared. The RuntimeException return type only lets callers
	 * write throw sneakyThrow(th), because the method never returns.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
