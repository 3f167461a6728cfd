/*
 * Runs one device registration pass on a worker thread as a numbered state machine, reporting
 * progress through equipment.sendEvent after each step. After the auth key check it loads the
 * stored ID, polls until the device connects, reads the device ID block, resolves the user fields,
 * stores the ID when no name comes back, writes the name, then reads and saves the records. Each
 * kind of exception is turned into a numeric errorCode plus a status string. The finally block
 * stops polling, releases the device, sends the final event and resets the shared equipment.active
 * and running flags.
 */
package jp.co.ixdadex.healthcare.wl.android.module;

class EquipmentTask implements Runnable
{
	/**
	 * Shared with other threads: active is checked on every loop pass, and running is cleared at
	 * the end of run.
	 */
	final WLEquipment equipment;
    /**
     * Value 0 makes the finish step switch the device to mode 0 and, on success, disconnect it in
     * the finally block.
     */
    private int registrationMode;
    /**
     * Sound plays only when this equals 1.
     */
    private int soundEnabled;

	/**
	 * Creates a new instance.
	 */
    public EquipmentTask(WLEquipment equipment, int registrationMode, int soundEnabled)
    {
        this.equipment = equipment;
        this.registrationMode = registrationMode;
        this.soundEnabled = soundEnabled;
    }

    @Override
    public void run()
    {
        // Sent before the auth key check, so listeners see a start event even when that check
        // fails.
        equipment.sendEvent(0, 0);

        UserSpStorage storage = new UserSpStorage(WLEquipment.context);
        int state = 0;
        byte[] block = null;
        byte[] payload = null;
        int eventType = -1;
        int errorCode = 0;
        String errorStatus = null;
        String offlineMode = null;
        String name = null;
        // Stays 1 on every path except success, which sets 0 so the finally block skips the mode
        // switch and sound.
        int rebootMode = 1;
        boolean loopDone = true;
        String deviceId = "";
        try {
            // A missing key throws ModuleError.errorLimit, which the handler below maps to
            // errorCode 23.
            if (!(equipment.deviceController.hasAuthKey()))
                throw new ModuleError(ModuleError.errorLimit, "activate not executed");

            // Clearing equipment.active from outside ends the loop, and the finally block then
            // reports eventType 2 with errorCode 5.
            while (equipment.active && loopDone) {
                if (state == 0) {
                    // Load the stored device ID and start polling
                    if (!equipment.deviceController.hasStoredSettings()) {
                        LogHelper.log("管理 or 格納ファイルなし");
                        equipment.deviceController.checkProductInfo("");
                    }
                    // The entry bytes become a string in the platform default charset.
                    deviceId = new String(storage.readEntry(2, 0));
                    equipment.device.setParameters(equipment.deviceController.loadProductInfo(), equipment.deviceController.loadSettingData());
                    state = 1;
                    equipment.sendEvent(1, 4);
                    // Polling is stopped once the device connects, on timeout, and again in
                    // finally.
                    equipment.startPolling();
                } else if (state == 1) {
                    // Wait for the device to connect
                    if (equipment.isStopped()) {
                        // Code 18 is thrown outside the inner try, so it is not retried and maps
                        // to errorCode 17.
                        equipment.stopPolling();
                        throw new DeviceException(18, "polling timeout");
                    }
                    try {
                        // For deviceKind 1 the FeliCa service must be connected before connect is
                        // tried, otherwise the loop waits 20 ms and checks again.
                        if (equipment.deviceKind == 1 && !(WLFelicaServiceConnection.getInstance().isConnected())) {
                            LogHelper.log("=====接続状態にあらず====");
                            Thread.sleep(20);
                        } else {
                            equipment.device.connect();
                            equipment.stopPolling();
                            state = 2;
                            equipment.sendEvent(1, 5);
                        }
                    } catch (DeviceException ex) {
                        // Fatal device errors end the task, others are retried
                        int code = ex.getErrorCode();
                        // These codes end the task through the outer handlers; any other
                        // DeviceException or Throwable is retried after 20 ms.
                        if (code == 3 || code == 10 || code == 2 || code == 22
                                || code == 23 || code == 24 || code == 25
                                || code == 26 || code == 27 || code == 14
                                || code == 28) {
                            throw ex;
                        }
                        Thread.sleep(20);
                    } catch (Throwable th) {
                        Thread.sleep(20);
                    }
                } else if (state == 2) {
                    // Read the device ID
                    block = equipment.device.readBlock(16);
                    // Only the first 6 bytes of the 16-byte block form the hex ID used in the log
                    // and the event message.
                    String devFw = ByteUtils.toHexString(block, 0, 6);
                    LogHelper.log("仮登録 機器ID=" + devFw);
                    state = 3;
                    equipment.sendEventWithMessage(1, 6, devFw);
                } else if (state == 3) {
                    // Resolve the user fields for the device
                    String[] ftch = equipment.deviceController.requestEquipmentInfo(false, block, deviceId);
                    offlineMode = ftch[0];
                    name = ftch[1];
                    // With no name, state 4 stores the ID and state 3 asks again.
                    if (name == null) {
                        state = 4;
                    } else {
                        state = 16;
                        equipment.sendEvent(1, 7);
                    }
                } else if (state == 4) {
                    // Store the device ID and reload it
                    equipment.deviceController.checkProductInfo(deviceId);
                    deviceId = new String(storage.readEntry(2, 0));
                    equipment.device.setParameters(equipment.deviceController.loadProductInfo(), equipment.deviceController.loadSettingData());
                    state = 3;
                    equipment.sendEvent(1, 3);
                } else if (state == 6) {
                    // Read the records
                    payload = equipment.device.readData(equipment.device.getCount());
                    state = 7;
                    equipment.sendEvent(1, 9);
                } else if (state == 7) {
                    // Store the records
                    equipment.deviceController.saveSetting(offlineMode, payload, WLEquipment.version);
                    state = 8;
                    equipment.sendEvent(1, 10);
                } else if (state == 8) {
                    // Finish
                    if (registrationMode == 0) {
                        equipment.device.selectMode(0);
                        if (soundEnabled == 1) {
                            equipment.sound.play(1);
                        }
                    }
                    equipment.sendEvent(1, 17);
                    // eventType 3 marks success, and errorCode stays 0 here.
                    eventType = 3;
                    loopDone = false;
                    rebootMode = 0;
                } else if (state == 16) {
                    // Write the user name to the device
                    equipment.device.setName(name);
                    state = 6;
                    equipment.sendEvent(1, 8);
                } else {
                    // Any unhandled state value ends the loop with eventType -1 and no error code.
                    loopDone = false;
                }
                // 1 ms pause between state steps.
                Thread.sleep(1);
            }
        } catch (EquipmentException e) {
            if (e instanceof DeviceException) {
                // For example device code 3 becomes 10, and 14 becomes 5 with eventType 2, the
                // same as a cancel; unlisted codes become 14, and an EquipmentException that is
                // not a DeviceException keeps 0.
                int code = ((DeviceException) e).getErrorCode();
                LogHelper.log("WLDeviceException: type" + code);
                if (code == 18) errorCode = 17;
                else if (code == 3) errorCode = 10;
                else if (code == 2) errorCode = 11;
                else if (code == 7) errorCode = 12;
                else if (code == 10) errorCode = 13;
                else if (code == 21) errorCode = 24;
                else if (code == 22) errorCode = 25;
                else if (code == 23) errorCode = 26;
                else if (code == 24) errorCode = 27;
                else if (code == 25) errorCode = 28;
                else if (code == 26) errorCode = 29;
                else if (code == 27) errorCode = 30;
                else if (code == 28) errorCode = 31;
                else if (code == 14) {
                    errorCode = 5;
                    eventType = 2;
                } else errorCode = 14;
            }
            errorStatus = ErrorCodeFormatter.getErrorCode(e);
        } catch (ModuleError e) {
            int code = e.getCode();
            errorStatus = ErrorCodeFormatter.getErrorCode(e);
            LogHelper.log("WLHttpException: type" + code);
            // Codes not listed log their detail and become 16.
            if (code == ModuleError.errorNone) errorCode = 1;
            else if (code == ModuleError.errorLimit) errorCode = 23;
            else if (code == ModuleError.errorIo) errorCode = 2;
            else if (code == ModuleError.errorNetworkIo) errorCode = 3;
            else if (code == ModuleError.errorSocketTimeout) errorCode = 4;
            else if (code == ModuleError.errorConflict) errorCode = 5;
            else if (code == ModuleError.errorProtocol) errorCode = 7;
            else if (code == ModuleError.errorParse) errorCode = 18;
            else if (code == ModuleError.errorSecurity) errorCode = 9;
            else if (code == 18) errorCode = 17;
            else if (code == ModuleError.errorSsl) errorCode = 34;
            else {
                LogHelper.log("ErrorStatus= " + e.getDetail());
                errorCode = 16;
            }
        } catch (StorageException se) {
            int code = se.getCode();
            errorStatus = ErrorCodeFormatter.getErrorCode(se);
            LogHelper.log("WLSPException: type" + code);
            // Read failures give 21, write failures 20, other codes 0.
            errorCode = code == StorageException.READ_ERROR ? 21 : code == StorageException.WRITE_ERROR ? 20 : 0;
        } catch (Throwable th) {
            // Leaves errorCode 0 and eventType -1, so only the status string carries the cause.
            LogHelper.log("Throwable: e" + th);
            errorStatus = ErrorCodeFormatter.getErrorCode(th);
        } finally {
            // Release the device and report the result
            if (!equipment.active) {
                // A cleared active flag overrides whatever result was recorded before.
                eventType = 2;
                errorCode = 5;
            }
            // Needed for paths that threw before the connect step stopped polling.
            equipment.stopPolling();

            // On failure, sound 0 plays unless the task was cancelled, and the mode switch runs
            // only once state reached 2, meaning the device is connected. Disconnect is in an
            // inner finally so it runs even if those throw.
            if (rebootMode == 1) {
                try {
                    try {
                        if (soundEnabled == 1 && eventType != 2)
                            equipment.sound.play(0);
                        if (state >= 2) equipment.device.selectMode(rebootMode);
                    } catch (Throwable th) {
                        LogHelper.log("WR:1:" + th);
                    }
                } finally {
                    try {
                        equipment.device.disconnect();
                    } catch (Throwable th) {
                        LogHelper.log("WR:2:" + th);
                    }
                }
            } else {
                // On success the device is disconnected only in registration mode 0; otherwise it
                // is left connected.
                try {
                    if (registrationMode == 0) {
                        LogHelper.log("CLOSE:REGIST");
                        equipment.device.disconnect();
                    }
                } catch (Throwable th) {
                    LogHelper.log("WR:2:" + th);
                }
            }
            // With no outcome set, the event carries the error status; otherwise it carries
            // offlineMode.
            if (eventType == -1) {
                equipment.sendEventWithMessage(eventType, errorCode, errorStatus);
            } else equipment.sendEventWithMessage(eventType, errorCode, offlineMode);

            // Code 29 comes from device code 26, and it triggers a FeliCa service reconnect.
            if (errorCode == 29)
                equipment.reconnectFelicaService();
            // Resets the flags so the equipment can run again; active is set true even after a
            // cancel.
            equipment.active = true;
            equipment.running = false;
        }
    }
}
