/*
 * Signs in to the device cloud on a worker thread and stores the auth key it returns. run sends
 * the start callback and runs activationSequence, turning any WLAPIException or RuntimeException
 * into the one exception that sets stateFlag bits. Cancellation is checked before each of the two
 * requests. A cancel that arrives after the second request still lets the key be stored, but the
 * closing callback is then the cancel.
 */
package jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary;

import java.security.MessageDigest;

/**
 * Activation: signs in to the device cloud with the login ID and password, and stores the auth key
 * it hands out in the library's common file (the key every later request sends). Runs on its own
 * thread and sends exactly one closing callback: cancel, failure or success. Two requests are made:
 * req_challenge (rech.php, id/pw) answers a challenge key and an identifier key; req_auth_key
 * (reah.php) sends the MD5 hash of the identifier pattern and the challenge, and answers the auth key.
 */
final class WLSequenceActivate extends WLSequenceOperation implements Runnable {

	/**
	 * Kept until setAccount is called again, so a repeated execute reuses the same account.
	 */
	private String loginId;
	private String password;

	WLSequenceActivate() {
	}

	/**
	 * The account to activate with; set before execute.
	 */
	void setAccount(String loginId, String password) {
		this.loginId = loginId;
		this.password = password;
	}

	@Override
	public void execute(WLAPISequenceCallbackAdapter aCallback) {
		this.callback = aCallback;
		// Each execute starts a new thread on this object.
		new Thread(this).start();
	}

	@Override
	public void run() {
		WLUtilLogUtils.outputLog("WLSequenceActivate run start");
		startRunFlag();

		WLAPIException exception = null;
		try {
			startCallback(WLEnumProgressStateType.WLAPIProgressStartActivateType);
			activationSequence();
		} catch (WLAPIException e) {
			exception = e;
		} catch (RuntimeException e) {
			// A RuntimeException becomes a runtime-error WLAPIException, keeping its message or
			// using a fixed text when the message is null or empty.
			exception = new WLAPIException(WLEnumErrorType.WLAPIErrorRuntimeErrorType,
					e.getMessage() != null && e.getMessage().length() > 0 ? e.getMessage() : "Runtime Exception Occured");
		}
		WLUtilLogUtils.outputLog("WLSequenceActivate " + (exception == null ? "SUCCESS" : exception.getMessage()));

		// The cancel test comes first, so a cancel wins even when the FAIL bit is also set, as it
		// is when a cancel check throws.
		stateFlag = (byte)(stateFlag | (exception == null ? SUCCESS_BITMASK : FAIL_BITMASK));
		if( CANCELED(stateFlag) ) {
			cancelCallbackAsync(progressType, cancelReason, cancelReasonStr());
		}
		else if( FAILED(stateFlag) ) {
			failureCallbackAsync(progressType, exception);
		}
		else {
			// The key itself is never handed out or logged.
			successCallbackAsync("");
		}
		// Cleared only after the closing callback is dispatched, so the flag covers the whole
		// sequence.
		finishRunFlag();
	}

	private void activationSequence() throws WLAPIException {
		// A cancel check throws, and run treats that like any other failure until it tests for
		// CANCELED.
		if(CANCELED(stateFlag)) {
			throw new WLAPIException( "WLAPI_SEQ_FORCE_CANCEL" );
		}
		String[] challenge = requestChallenge();

		if(CANCELED(stateFlag)) {
			throw new WLAPIException( "WLAPI_SEQ_FORCE_CANCEL" );
		}
		// Index 0 holds the challenge key and index 1 holds the identifier key, as returned by
		// requestChallenge.
		String newAuthKey = requestAuthKey(challenge[0], challenge[1]);
		// Progress is reported once the key is received, before it is written to the file.
		progressCallbackAsync(WLEnumProgressStateType.WLAPIProgressRecvAuthKeyType);

		try {
			// The key is stored as platform-default-charset bytes at record ID_AUTH_KEY, index 0.
			new WLDataFileAccess(context).setData(WLDataFileAccess.ID_AUTH_KEY, 0, newAuthKey.getBytes());
		} catch (WLErrSPException e) {
			// A write failure keeps its message but takes the auth-file error type, so callers can
			// tell it apart from other file errors.
			throw new WLErrSPException(WLEnumErrorType.WLAPIErrorAuthFileWriteErrorType, e.getMessage());
		}
		// The shared request object read the key when it was made; it takes the new one here.
		wlServerRequest.authKey = newAuthKey;
	}

	/**
	 * @return challenge key, identifier key
	 */
	private String[] requestChallenge() throws WLErrHttpException {
		final WLSequenceSimpleJson buf = new WLSequenceSimpleJson();
		// The body carries the request type, login ID, password and library version.
		buf.append(WLSequenceHttpParameter.KEY_REQUEST, WLSequenceSimpleJson.FORMAT_STRING, WLSequenceHttpParameter.REQ_TYPE_CHALLENGE);
		buf.append(WLSequenceHttpParameter.KEY_LOGIN_ID, WLSequenceSimpleJson.FORMAT_STRING, loginId);
		buf.append(WLSequenceHttpParameter.KEY_PW, WLSequenceSimpleJson.FORMAT_STRING, password);
		buf.append(WLSequenceHttpParameter.KEY_SW_VER, WLSequenceSimpleJson.FORMAT_STRING, WLAPIEquipment.getVersion());

		// The answer bytes are decoded with the platform default charset.
		final byte[] jsonRes = wlServerRequest.wlHttp.post(WLSequenceHttpParameter.DST_TYPE_CHALLENGE, buf.getJsonString().getBytes());
		WLSequenceSimpleJson res = new WLSequenceSimpleJson();
		res.putJsonString(new String(jsonRes));

		// Each test calls equals on the constant, so a missing status falls through to the last
		// throw.
		final String status = (String)res.get(WLSequenceHttpParameter.KEY_STATUS, WLSequenceSimpleJson.FORMAT_STRING);
		WLUtilLogUtils.outputLog( "status:"+status );
		if (WLSequenceHttpParameter.STS_SUCCESS.equals(status)) {
			String challengeKey = (String)res.get(WLSequenceHttpParameter.KEY_CHALLENG_KEY, WLSequenceSimpleJson.FORMAT_STRING);
			String identifierKey = (String)res.get(WLSequenceHttpParameter.KEY_IDENTIFIER_KEY, WLSequenceSimpleJson.FORMAT_STRING);
			// A success status that lacks either key counts as a server failure.
			if (challengeKey == null || identifierKey == null) {
				throw new WLErrHttpException(WLEnumErrorType.WLAPIErrorServerFailureType, "server error occured");
			}
			return new String[] {challengeKey, identifierKey};
		} else if (WLSequenceHttpParameter.STS_AUTH_NG_LOGIN.equals(status)) {
			throw new WLErrHttpException(WLEnumErrorType.WLAPIErrorNgLoginType, "login failed");
		} else if (WLSequenceHttpParameter.STS_FAILED.equals(status)) {
			throw new WLErrHttpException(WLEnumErrorType.WLAPIErrorServerFailureType, "error response received");
		}
		throw new WLErrHttpException(WLEnumErrorType.WLAPIErrorServerFailureType, "server error occured");
	}

	/**
	 * @return the auth key
	 */
	private String requestAuthKey(String challengeKey, String identifierKey) throws WLErrHttpException {
		byte[] identifier = WLUtilConvert.hexStrToByte(WLAPIEquipment.getProperties("hd"));
		byte[] challenge = challengeKey.getBytes();
		// The hash input is the identifier bytes followed by the challenge bytes; for example, 16
		// bytes and 8 bytes give a 24-byte input.
		byte[] hashSource = new byte[identifier.length + challenge.length];
		System.arraycopy(identifier, 0, hashSource, 0, identifier.length);
		System.arraycopy(challenge, 0, hashSource, identifier.length, challenge.length);
		byte[] swHash;
		try {
			// MD5 gives a 16-byte digest; if the algorithm cannot be loaded, the error is reported
			// with the unknown error type.
			swHash = MessageDigest.getInstance("MD5").digest(hashSource);
		} catch (Exception e) {
			throw new WLErrHttpException(WLEnumErrorType.WLAPIErrorUnknownType, "MD5 not available");
		}

		final WLSequenceSimpleJson buf = new WLSequenceSimpleJson();
		buf.append(WLSequenceHttpParameter.KEY_REQUEST, WLSequenceSimpleJson.FORMAT_STRING, WLSequenceHttpParameter.REQ_TYPE_AUTH_KEY);
		// The hash is sent in binary format, and the identifier key from the challenge is sent
		// back unchanged.
		buf.append(WLSequenceHttpParameter.KEY_SW_HASH, WLSequenceSimpleJson.FORMAT_BINARY, swHash);
		buf.append(WLSequenceHttpParameter.KEY_IDENTIFIER_KEY, WLSequenceSimpleJson.FORMAT_STRING, identifierKey);

		final byte[] jsonRes = wlServerRequest.wlHttp.post(WLSequenceHttpParameter.DST_TYPE_AUTH_KEY, buf.getJsonString().getBytes());
		WLSequenceSimpleJson res = new WLSequenceSimpleJson();
		res.putJsonString(new String(jsonRes));

		final String status = (String)res.get(WLSequenceHttpParameter.KEY_STATUS, WLSequenceSimpleJson.FORMAT_STRING);
		WLUtilLogUtils.outputLog( "status:"+status );
		if (WLSequenceHttpParameter.STS_SUCCESS.equals(status)) {
			String newAuthKey = (String)res.get(WLSequenceHttpParameter.KEY_AUTH_KEY, WLSequenceSimpleJson.FORMAT_STRING);
			// A success status with an empty or missing key also counts as a server failure.
			if (newAuthKey == null || newAuthKey.length() == 0) {
				throw new WLErrHttpException(WLEnumErrorType.WLAPIErrorServerFailureType, "server error occured");
			}
			return newAuthKey;
		} else if (WLSequenceHttpParameter.STS_AUTH_NG_AUTHKEY.equals(status)) {
			throw new WLErrHttpException(WLEnumErrorType.WLAPIErrorInvalidAuthkeyType, "invalid auth key");
		} else if (WLSequenceHttpParameter.STS_FAILED.equals(status)) {
			throw new WLErrHttpException(WLEnumErrorType.WLAPIErrorServerFailureType, "error response received");
		}
		throw new WLErrHttpException(WLEnumErrorType.WLAPIErrorServerFailureType, "server error occured");
	}
}
