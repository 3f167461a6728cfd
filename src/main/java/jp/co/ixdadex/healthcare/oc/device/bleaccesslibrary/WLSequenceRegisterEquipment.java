/*
 * Runs equipment registration on its own thread. It checks for a stored auth key, then connects,
 * reads the 16-byte product index, fetches the access key and device config from the server, reads
 * the device's setting index and saves it to the server. Any failure is caught, and device access
 * is ended when a product index was read. run then turns the state bits into exactly one cancel,
 * failure or success callback before marking the run finished.
 */
package jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary;

import lombok.SneakyThrows;

final class WLSequenceRegisterEquipment extends WLSequenceOperation implements Runnable {


	WLSequenceRegisterEquipment() {		
		wlDevice = new WLDeviceBLERequest();
	}
	
	@Override
	public void execute(WLAPISequenceCallbackAdapter aCallback) {
		this.callback = aCallback;
		
		Thread registerThread = new Thread(this);

		registerThread.start();
	}
	
	@Override
	public void run() {
		WLUtilLogUtils.outputLog("WLSequenceRegisterEquipment run start");
		
		startRunFlag();
        
		WLAPIException exception = null;
		try {
			startCallback(WLEnumProgressStateType.WLAPIProgressStartRegisterEquipmentType);
			
			WLUtilLogUtils.outputLog("WLSequenceRegisterEquipment check activate");
			if(!loadFileAuthKey()) {
				throw new WLErrHttpException(WLEnumErrorType.WLAPIErrorActivateNotExecutedType, "activate not executed");
			}
			
			WLUtilLogUtils.outputLog("WLSequenceRegisterEquipment equipmentRegistrationSequence");
			equipmentRegistrationSequence();
		} catch (WLAPIException e) {
			exception = e;
		}

		// Exactly one of SUCCESS or FAIL is set here, since exception is either null or not.
		stateFlag = (byte)(stateFlag | (exception == null ? SUCCESS_BITMASK : FAIL_BITMASK));

		// When access ended before the cancel arrived, the cancel bit is dropped so the real
		// outcome is reported: START|ACCESSEND|CANCEL|SUCCESS (0x35) reports success.
		if( CANCELED(stateFlag) && ACCESSEND(stateFlag) ) {
			stateFlag = (byte)(stateFlag & CANCEL_REVERSE_MASK);
		}
		// Cancel takes priority over failure: a step that threw the forced-cancel exception leaves
		// FAIL set too, yet onCancel is called.
		if( CANCELED(stateFlag) ) {
			cancelCallbackAsync(progressType, cancelReason, cancelReasonStr());
		}
		else if( FAILED(stateFlag) ) {
			failureCallbackAsync(progressType, exception);
		}
		else if ( SUCCEEDED(stateFlag) ) {
			successCallbackAsync(accessKey);
		}
		else {
			failureCallbackAsync(progressType, new WLAPIException(WLEnumErrorType.WLAPIErrorUnknownType, "No Callback state"));
		}
		// Set once the callback thread is started, not once it finishes, so isRunning can turn
		// false before the listener has been notified.
		finishRunFlag();

	}
	
	
	/**
	 * 機器登録を行う
	 * @exception WLAPIException 
	 */
	@SneakyThrows
	private void equipmentRegistrationSequence() {
		byte[] productIndex = null;
		WLAPIException exception = null;
		WLUtilLogUtils.outputLog("equipmentRegistrationSequence start Sequence");
		try {
			WLUtilLogUtils.outputLog("###accessStart");
			accessStart();
			WLUtilLogUtils.outputLog("###productIndexInProgress");
			productIndex = productIndexInProgress(); 
			// The index must be exactly 16 bytes; null or any other length becomes a device error.
			if(productIndex == null || productIndex.length != 16) {
				throw new WLErrDeviceException(WLEnumErrorType.WLAPIErrorDeviceIllegalDataLengthErrorType, "product index is illegal");				
			}
			WLUtilLogUtils.outputLog("###accessKeyComplexInProgress2");
			accessKeyComplexInProgress2(productIndex, false);
			WLUtilLogUtils.outputLog("###readSettingIndexInProgress");
			byte[] settingIndex = readSettingIndexInProgress();
			WLUtilLogUtils.outputLog("###saveSettingIndexInProgress");
			saveSettingIndexInProgress(settingIndex);
		}
		catch(WLAPIException e) {
			exception = e;
			WLUtilLogUtils.outputLog(exception.getMessage());
		}
		catch(RuntimeException e) {
			// Runtime failures, such as a NumberFormatException from the server reply, are wrapped
			// so run reports them as failures. A null or empty message becomes "Runtime Exception
			// Occured".
			exception = new WLAPIException(WLEnumErrorType.WLAPIErrorRuntimeErrorType,
					e.getMessage() != null && e.getMessage().length() > 0 ? e.getMessage() : "Runtime Exception Occured");
			WLUtilLogUtils.outputLog(exception.getMessage());
		}
		
		try {
			// A device timeout is rethrown at once and skips accessEndForRegistration.
			if(exception != null && exception.getType()!=null && exception.getType().equals(WLEnumErrorType.WLAPIErrorDeviceTimeoutErrorType) ) {
				WLUtilLogUtils.outputLog("===Failed to equipmentRegister===");
				throw exception;
			}

			if(productIndex != null) {	// 製品インデックスが取得できた場合のみアクセス終了を行う
				WLUtilLogUtils.outputLog("###accessEndForRegisteration");
				// Passes success only when no exception occurred, which in continue mode decides
				// whether access is ended.
				accessEndForRegistration( ( exception == null ) );
				WLUtilLogUtils.outputLog("===equipmentRegistration Completed :" + ((exception == null) ? "SUCCESS" : "FAILURE") + "===");
			}
			
			if(exception != null) {
				throw exception;
			}
		} catch (WLAPIException e) {
			throw e;
		}
	}

}
