package jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary;

/**
 * Cancels a registration: starts access to the connected device and ends it as a failure, which
 * takes the device out of registration. Runs on its own thread and sends exactly one closing
 * callback: failure or success (a cancel arriving meanwhile is dropped, as the access has ended).
 */
final class WLSequenceCancelRegister extends WLSequenceOperation implements Runnable {

	WLSequenceCancelRegister() {
		wlDevice = new WLDeviceBLERequest();
	}

	@Override
	public void execute(WLAPISequenceCallbackAdapter aCallback) {
		this.callback = aCallback;
		new Thread(this).start();
	}

	@Override
	public void run() {
		WLUtilLogUtils.outputLog("WLSequenceCancelRegister run start");
		startRunFlag();

		WLAPIException exception = null;
		try {
			startCallback(WLEnumProgressStateType.WLAPIProgressStartCancelRegisterEquipmentType);
			cancelRegistrationSequence();
		} catch (WLAPIException e) {
			exception = e;
		} catch (RuntimeException e) {
			exception = new WLAPIException(WLEnumErrorType.WLAPIErrorRuntimeErrorType,
					e.getMessage() != null && e.getMessage().length() > 0 ? e.getMessage() : "Runtime Exception Occured");
		}
		WLUtilLogUtils.outputLog("===cancelRegistration Completed :" + ((exception == null) ? "SUCCESS" : "FAILURE") + "===");

		stateFlag = (byte)(stateFlag | (exception == null ? SUCCESS_BITMASK : FAIL_BITMASK));
		if( CANCELED(stateFlag) && ACCESSEND(stateFlag) ) {
			stateFlag = (byte)(stateFlag & CANCEL_REVERSE_MASK);
		}
		if( CANCELED(stateFlag) ) {
			cancelCallbackAsync(progressType, cancelReason, cancelReasonStr());
		}
		else if( FAILED(stateFlag) ) {
			failureCallbackAsync(progressType, exception);
		}
		else {
			successCallbackAsync("");
		}
		finishRunFlag();
	}

	private void cancelRegistrationSequence() throws WLAPIException {
		WLUtilLogUtils.outputLog("###accessStart");
		accessStart();
		WLUtilLogUtils.outputLog("###accessEndForCancelRegisteration");
		accessEndForCancelRegisteration();
	}
}
