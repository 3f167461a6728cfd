/*
 * Runs a three-step registration on a worker thread and reports progress and the outcome through
 * WLEquipment events. First it requests a challenge with the user name and passcode. Then it
 * authenticates with the returned pair and writes the result to storage block 0x02. Last it checks
 * product info. After each step it sends event 1 with step number 1, 2 or 3.
 */
package jp.co.ixdadex.healthcare.wl.android.module;

class RegistrationTask implements Runnable {
    String userName;
    String passcode;
	final WLEquipment equipment;
    
    RegistrationTask(WLEquipment equipment, String userName, String passcode) {
        super();
        this.equipment = equipment;
        this.userName = userName;
        this.passcode = passcode;
    }

    public void run() {
        // g_state selects the step: 0 is the challenge, 1 is authentication, 2 is the product
        // check. Setting g to false ends the loop.
        int g_state = 0;
        String s = null;
        String[] authInfo = null;
        boolean g = true;
        // The result stays -1 for failures. It becomes 3 on completion and 2 on cancellation.
        int resultCode = -1;
        // 終了時に通知する詳細コード
        int detailCode = 0;
        equipment.sendEvent(0, 0);
        SpFileStorage storage = new BasicSpStorage(WLEquipment.context);
        try {
            // equipment.active is checked only between steps, so a cancel takes effect after the
            // current server call returns.
            while (equipment.active && g) {
            switch (g_state) {
                case 0:
                    authInfo = equipment.deviceController.requestChallenge(ServerSyncClient.typeLogin, userName, passcode, null, WLEquipment.version);
                    equipment.sendEventWithMessage(1, 1, null);
                    g_state = 1;
                    break;
                case 1:
                    // Uses both values from the step-0 challenge, and writes the authenticate
                    // result's bytes in the platform charset.
                    storage.writeBlock(0x02, 0, equipment.deviceController.authenticate(authInfo[0], authInfo[1]).getBytes());
                    equipment.sendEventWithMessage(1, 2, null);
                    g_state = 2;
                    break;
                case 2:
                    equipment.deviceController.checkProductInfo("");
                    equipment.sendEventWithMessage(1, 3, null);
                    resultCode = 3;
                    g = false;
                    break;
                default:
                    g = false;
                    break;
            }
            // A 1 ms sleep separates the steps.
            Thread.sleep(1);
        }
            
            // This check also runs after successful completion, so a cancel that lands after step
            // 2 still reports result 2 with detail 5.
            if (!equipment.active) {
                resultCode = 2;
                detailCode = 5;
            }
        } catch (ModuleError e) {
            // Maps ModuleError codes to detail codes: service unavailable 1, I/O 2, network I/O 3,
            // socket timeout 4, conflict 5 (the same as cancellation), retry later 8, SSL 0x22,
            // and anything else 0x10 with its detail logged. The result stays -1.
            int code = e.getCode();
            s = ErrorCodeFormatter.getErrorCode(e);
            if (code == ModuleError.errorServiceUnavailable) {
                detailCode = 1;
            } else if (code == ModuleError.errorIo) {
                detailCode = 2;
            } else if (code == ModuleError.errorNetworkIo) {
                detailCode = 3;
            }else if (code == ModuleError.errorSocketTimeout) {
                detailCode = 4;
            }else if (code == ModuleError.errorConflict) {
                detailCode = 5;
            }else if (code == ModuleError.errorRetryLater) {
                detailCode = 8;
            }else if (code == ModuleError.errorSsl) {
                detailCode = 0x22;
            } else {
            	String temp = e.getDetail();
            	LogHelper.log("ErrorStatus= " + temp);
                detailCode = 0x10;
            }
        }catch(StorageException e){
        	// Storage read errors map to 0x15, write errors to 0x14, and anything else to 0.
        	int code = e.getCode();
        	s = ErrorCodeFormatter.getErrorCode(e);
        	if(code == StorageException.READ_ERROR){
        		detailCode = 0x15;
        	} else if (code == StorageException.WRITE_ERROR){
        		detailCode = 0x14;
        	}else{
        		detailCode = 0;
        	}
        } catch (Throwable e) {
            detailCode = 0;
            s = ErrorCodeFormatter.getErrorCode(e);
        } finally {
            // Exactly one final event is sent. s carries the formatted error code and stays null
            // on success.
            equipment.sendEventWithMessage(resultCode, detailCode, s);
            equipment.active = true;
            equipment.running = false;
        }
    }
}
