package jp.co.ixdadex.healthcare.wl.android.module;

import java.io.File;

/**
 * Thread class to process synchronization with the appliance
 */
class EquipmentSyncTask implements Runnable {
    final WLEquipment equipment;

    private int mode = 0;
    private int soundFlag = 0;
    private int retryCount = 0;

    private CacheStore recordStore = null;

    /**
     * Constructor
     * @param equipment Equipment to synchronize
     * @param mode Processing mode (0: normal synchronization, 1: keep the received records in the record store,
     *             2: transfer the stored records, 3: start from the measurement record transfer)
     * @param sound Flag whether to use sound (0: do not use 1: use)
     * @param retryCount Value passed on when checking the transfer bit table
     */
    public EquipmentSyncTask(WLEquipment equipment, int mode, int sound, int retryCount) {
        this.equipment = equipment;
        this.mode = mode;
        this.soundFlag = sound;
        this.retryCount = retryCount;
        // The record store is only needed when the mode is not normal synchronization
        if (0 != mode) {
            // recordStore stays null in mode 0. Steps 17 to 20 use it, but only modes 1 and 2
            // reach them.
            this.recordStore = CacheStore.getInstance(WLEquipment.context, WLEquipment.intent);
        }
    }

    /**
     * Execute processing in each menu of the synchronization task
     */
    @Override
    public void run() {
        String errorInfo = null;    // Error Information
        int errorType = 0;          // Error Type
        // -1 means an error, 2 means cancelled or device error type 14, and 3 means normal end.
        int stat = -1;              // Process Execution Status
        // This is set once the management file has been changed by step 9 or 20.
        boolean bSetFlag = false;   // Management File Settings Flag

        int step = 0;
        String setNo = null;		// Setup No
        String setupData = null;	// Setup information of the setup No
        int lastId = 0;
        int[] idxAry = null;		// Result of the transfer bit table check
        int writeIndex = 0;
        byte[] data = null;			// Write Data
        byte[] addr = null;
        byte[] recData = null;		// Measurement Record Data
        byte[] tableData = null;
        byte[] storedData = null;
        String devName = "";		// Device Name

        // finishFlag stays true on every path except steps 15 and 21. The finally block uses it to
        // tell an interrupted sync from a finished one.
        boolean finishFlag = true;
        boolean running = true;

        //Initial state setting
        this.equipment.sendEvent(0, 0);
        UserSpStorage mStorageController = new UserSpStorage(WLEquipment.context);
        // Modes 2 and 3 skip the buffer and activation steps. The header is then not re-created,
        // and devName stays "".
        if (this.mode == 2) {
            // Start from the check of the stored records
            step = 19;
        } else if (this.mode == 3) {
            // Start from the measurement record transfer
            step = 2;
        }

        try {
            try {
                // Without activation the sync fails at once with error type 23 and never contacts
                // the appliance.
                if (!this.equipment.deviceController.hasAuthKey()) {
                    throw new ModuleError(ModuleError.errorLimit, "activate not executed");
                }
                // Clearing equipment.active cancels the sync between steps. The current step still
                // runs to the end first.
                while (this.equipment.active && running) {
                    switch(step) {
                        case 0: // Buffer processing
                            // Check for File Containing Measurement Records
                            if (false == this.equipment.deviceController.hasStoredSettings()) {
                                // If there is no file, create an empty one
                                LogHelper.log("管理 or 格納ファイルなし");
                                this.equipment.deviceController.checkProductInfo("");
                            }
                            // The stored bytes are decoded with the platform default charset.
                            devName = new String(mStorageController.readEntry(2, 0));
                            // Re-create communication header
                            this.equipment.device.setParameters(this.equipment.deviceController.loadProductInfo(), this.equipment.deviceController.loadSettingData());
                            // Move to appliance activation processing
                            step = 1;
                            this.equipment.sendEvent(1, 4);
                            this.equipment.startPolling();
                            break;
                        case 1: // Appliance activation processing
                            // Timeout Check
                            if (true == this.equipment.isStopped()) {
                                // If already time out
                                this.equipment.stopPolling();
                                // Device type 18 is mapped to error type 17 in the catch block
                                // below.
                                throw new DeviceException(18, "polling timeout");
                            }

                            DeviceException deviceError = null;
                            try {
                                // With connect type 1, activation waits until the FeliCa service
                                // connection is up.
                                if (1 == this.equipment.deviceKind
                                        && false == WLFelicaServiceConnection.getInstance().isConnected()) {
                                    // Wait for connection
                                    LogHelper.log("=====接続状態にあらず====");
                                    Thread.sleep(20);
                                    // This break leaves only the switch, so the loop comes back to
                                    // step 1 after the waits, until activation succeeds or the
                                    // polling timeout fires.
                                    break;
                                }
                                // Activation Process
                                this.equipment.device.connect();
                                // Polling stops once activation succeeds, so the timeout check in
                                // step 1 no longer applies.
                                this.equipment.stopPolling();
                            } catch (DeviceException de) {
                                deviceError = de;
                            } catch (Throwable ex) {
                                // Retry the activation after a short wait
                                Thread.sleep(20);
                                break;
                            }
                            // step is set to 2 before the progress event is sent, so a failure
                            // while sending it still moves on to the record transfer on the next
                            // pass.
                            if (null == deviceError) {
                                // Move to measurement data transfer process
                                step = 2;
                                try {
                                    this.equipment.sendEvent(1, 5);
                                    break;
                                } catch (Throwable ex) {
                                    Thread.sleep(20);
                                    break;
                                }
                            }
                            // These errors end the synchronization, the others are retried
                            int type = deviceError.getErrorCode();
                            // Only these device error types stop the sync. Any other type is
                            // retried at step 1 until the polling timeout throws type 18.
                            if (type == 3 || type == 10 || type == 2 || type == 22
                                    || type == 23 || type == 24 || type == 25
                                    || type == 26 || type == 27 || type == 14
                                    || type == 28) {
                                throw deviceError;
                            }
                            Thread.sleep(20);
                            break;
                        case 2: // Measurement Record Forwarding Processing
                            addr = this.equipment.device.readBlock(16);
                            String deviceId = ByteUtils.toHexString(addr, 0, 6);
                            LogHelper.log("測定記録転送 機器ID=" + deviceId);
                            this.equipment.sendEventWithMessage(1, 6, deviceId);
                            step = 3;
                            break;
                        case 3: // Management File Registration Processing
                            // Setup No obtaining processing
                            String[] devSet = this.equipment.deviceController.requestEquipmentInfo(true, addr, devName);
                            setNo = devSet[0];
                            setupData = devSet[1];
                            // A non-numeric value throws NumberFormatException. It lands in the
                            // Throwable catch, so errorType stays 0.
                            lastId = Integer.parseInt(devSet[2]);
                            if (null == setupData) {
                                // If setup No is not registered, register
                                step = 4;
                            } else {
                                if (2 == this.mode) {
                                    // Move to the registration of the stored records
                                    step = 20;
                                } else {
                                    // Move to information collection processing from appliance
                                    step = 16;
                                }
                                this.equipment.sendEvent(1, 7);
                            }
                            break;
                        case 4: // Management File Registration Processing
                            // Register Setup No
                            this.equipment.deviceController.checkProductInfo(devName);
                            // The device name is read again, because setup may have changed what
                            // is stored under (2, 0).
                            devName = new String(mStorageController.readEntry(2, 0));
                            this.equipment.device.setParameters(this.equipment.deviceController.loadProductInfo(), this.equipment.deviceController.loadSettingData());

                            this.equipment.sendEvent(1, 3);
                            // Going back to step 3 re-reads the setup, so the sync goes on only
                            // once a setup is registered.
                            step = 3;       // Confirm that a management number has been registered
                            break;
                        case 5: // Measurement Record Redemption Process
                            // lastId comes from the setup read in step 3, so step 3 must run
                            // before this step.
                            this.equipment.device.setStatus(lastId, 0);
                            this.equipment.device.sync();

                            recData = this.equipment.device.readStatus();
                            // A null or empty reply becomes an empty array, so later steps never
                            // receive null.
                            if (null == recData || 0 >= recData.length) {
                                recData = new byte[0];
                            }

                            // Mode 1 stores the records instead of checking them, and then joins
                            // the normal flow at the confirmation step.
                            if (this.mode == 1) {
                                // Keep the received measurement records in the record store
                                step = 17;
                            } else {
                                // Check the transfer bit table
                                step = 9;
                            }

                            this.equipment.sendEvent(1, 12);
                            break;
                        case 6: // Transfer bit table acquisition process
                            tableData = this.equipment.device.readData(this.equipment.device.getCount());
                            step = 5;
                            this.equipment.sendEvent(1, 9);
                            break;
                        case 7: // Write Process
                            this.equipment.device.writeBlock(writeIndex, data);
                            step = 14;
                            this.equipment.sendEvent(1, 16);
                            break;
                        case 8: // Data Transfer Completed Process
                            // Result 0 reports success. The finally block sends 1 on failure.
                            this.equipment.device.selectMode(0);
                            if (1 == this.soundFlag) {
                                this.equipment.sound.play(1);
                            }
                            step = 15;
                            this.equipment.sendEvent(1, 17);
                            break;
                        case 9: // Transfered bit table Verification processing
                            idxAry = this.equipment.deviceController.uploadVitalDataForApp(setNo, recData, WLEquipment.version, tableData, retryCount);
                            bSetFlag = true;
                            // A non-zero first index means there are records in the range
                            // idxAry[0] to idxAry[1] to read back.
                            if (idxAry[0] != 0) {
                                // Move to measurement data acquisition processing
                                step = 10;
                            } else {
                                // No data to transfer
                                step = 12;
                            }
                            this.equipment.sendEvent(1, 13);
                            break;
                        case 10: // Measurement Record Acquisition Process
                            storedData = this.equipment.device.readRange(idxAry[0], idxAry[1]);
                            step = 11;
                            break;
                        case 11: // Unsent Information Update
                            this.equipment.deviceController.sendValidation(setNo, storedData);
                            step = 12;
                            break;
                        case 12: // Measurement Record Confirmation Process
                            this.equipment.device.setValue(lastId, 0);
                            step = 13;
                            this.equipment.sendEvent(1, 14);
                            break;
                        case 13: // Write Data Acquisition Process
                            byte[][] result = this.equipment.deviceController.getSettingIndex(setNo, tableData, WLEquipment.version);
                            // The mask reads the byte as unsigned, so a byte of 0xF0 gives index
                            // 240 rather than -16.
                            writeIndex = result[0][0] & 0xff;
                            data = result[1];
                            step = 7;
                            this.equipment.sendEvent(1, 15);
                            break;
                        case 14: // Appliance Operation Status Update Processing
                            this.equipment.deviceController.reportWriteComplete(setNo, "000", WLEquipment.version);
                            step = 8;
                            this.equipment.sendEvent(1, 11);
                            break;
                        case 15: // Appliance Power OFF processing
                            this.equipment.device.disconnect();
                            stat = 3;
                            running = false;
                            finishFlag = false;
                            break;
                        case 16: // Normal Transfer Following Information Collection Process from Appliance
                            this.equipment.device.setName(setupData);
                            step = 6;
                            this.equipment.sendEvent(1, 8);
                            break;
                        case 17: // Keep the received records
                            if (recData != null && recData.length > 0) {
                                this.recordStore.save(addr, recData);
                            }
                            step = 12;
                            this.equipment.sendEvent(1, 18);
                            break;
                        case 18: // Stored record acquisition processing
                            // Acquire the oldest stored record file
                            String strUuId = this.recordStore.firstFileName();
                            // An empty name means no stored file is left, so the sync ends
                            // normally.
                            if (true == strUuId.equals("")) {
                                step = 21;
                                break;
                            }
                            File file = WLEquipment.context.getFileStreamPath(strUuId);
                            // When the file is gone, its entry is dropped and the next stored
                            // file is taken, or the sync ends when none is left.
                            if (file.exists()) {
                                addr = this.recordStore.load(file.getName());
                                recData = this.recordStore.loadBody(file.getName());
                            } else {
                                this.recordStore.remove(strUuId);
                                if (this.recordStore.isEmpty()) {
                                    step = 21;
                                } else {
                                    step = 18;
                                }
                                break;
                            }
                            // Each stored file goes through step 3 to resolve its setup, then to
                            // step 20. This repeats 18, 3, 20 until the store is empty.
                            step = 3;
                            this.equipment.sendEvent(1, 20);
                            break;
                        case 19: // Stored record check processing
                            if (true == this.recordStore.scanCacheFiles()) {
                                step = 18;
                            } else {
                                step = 21;
                            }
                            this.equipment.sendEvent(1, 19);
                            break;
                        case 20: // Stored record registration processing
                            strUuId = this.recordStore.firstFileName();
                            if (!strUuId.equals("")) {
                                // The oldest file is registered and then deleted, so the next pass
                                // through step 18 picks up the following file.
                                this.equipment.deviceController.uploadVitalData(setNo, recData, WLEquipment.version, new byte[0]);
                                bSetFlag = true;
                                this.recordStore.remove(strUuId);
                            }
                            if (this.recordStore.isEmpty()) {
                                step = 21;
                            } else {
                                step = 18;
                            }
                            this.equipment.sendEvent(1, 13);
                            break;
                        case 21: // Process Normal Termination
                            stat = 3;
                            running = false;
                            finishFlag = false;
                            break;
                        default:
                            running = false;
                            break;
                    }

                    // The short sleep between steps also lets an interrupt end the loop through
                    // the Throwable catch.
                    Thread.sleep(1);
                }
            } catch (EquipmentException e) {
                // Appliance communication errors
                if (e instanceof DeviceException) {
                    int type = ((DeviceException) e).getErrorCode();
                    LogHelper.log("WLDeviceException: type" + type);
                    if (19 == type) {
                        errorType = 22;
                    } else if (20 == type || 30 == type) {
                        errorType = 33;
                    } else if (29 == type) {
                        errorType = 32;
                    } else if (3 == type) {
                        errorType = 10;
                    } else if (2 == type) {
                        errorType = 11;
                    } else if (7 == type) {
                        errorType = 12;
                    } else if (10 == type) {
                        errorType = 13;
                    } else if (16 == type) {
                        errorType = 15;
                    } else if (18 == type) { // Polling timeout
                        errorType = 17;
                    } else if (21 == type) {
                        errorType = 24;
                    } else if (22 == type) {
                        errorType = 25;
                    } else if (23 == type) {
                        errorType = 26;
                    } else if (24 == type) {
                        errorType = 27;
                    } else if (25 == type) {
                        errorType = 28;
                    } else if (26 == type) {
                        errorType = 29;
                    } else if (27 == type) {
                        errorType = 30;
                    } else if (28 == type) {
                        errorType = 31;
                    } else if (14 == type) {
                        errorType = 5;
                        // Type 14 is reported like a cancel. No error sound plays and no detail is
                        // passed.
                        stat = 2;
                    } else {
                        errorType = 14;
                    }
                } else {
                    // Other EquipmentException types are reported with error type 0.
                    errorType = 0;
                }
                errorInfo = ErrorCodeFormatter.getErrorCode(e);
            } catch (ModuleError e) {
                int type = e.getCode();
                errorInfo = ErrorCodeFormatter.getErrorCode(e);
                LogHelper.log("WLHttpException: type" + type);

                if (type == ModuleError.errorNone) {
                    errorType = 1;
                } else if (type == ModuleError.errorLimit) {
                    errorType = 23;
                } else if (type == ModuleError.errorIo) {
                    errorType = 2;
                } else if (type == ModuleError.errorNetworkIo) {
                    errorType = 3;
                } else if (type == ModuleError.errorSocketTimeout) {
                    errorType = 4;
                } else if (type == ModuleError.errorConflict) {
                    errorType = 5;
                } else if (type == ModuleError.errorOffline) {
                    errorType = 6;
                } else if (type == ModuleError.errorProtocol) {
                    errorType = 7;
                } else if (type == ModuleError.errorSecurity) {
                    errorType = 9;
                } else if (type == ModuleError.errorGone) {
                    errorType = 16;
                } else if (type == ModuleError.errorParse) {
                    errorType = 18;
                } else if (type == ModuleError.errorSsl) {
                    errorType = 34;
                } else {
                    // Unknown HTTP error types are logged with their status and reported like
                    // INTERNAL_ERROR.
                    LogHelper.log("ErrorStatus= "+e.getDetail());
                    errorType = 16;
                }
            } catch (StorageException e) {
                // 外部ストレージ関連のエラーコードを取得
                int type = e.getCode();
                errorInfo = ErrorCodeFormatter.getErrorCode(e);
                LogHelper.log("WLSPException: type" + type);
                if (StorageException.READ_ERROR == type) { // 外部ストレージ未接続エラー
                    errorType = 21;
                } else if (StorageException.WRITE_ERROR == type) {  // 外部ストレージアクセス権限エラー
                    errorType = 20;
                } else {
                    // 外部ストレージ関連以外の内部エラー
                    LogHelper.log(6, e.getMessage(), e);
                    errorType = 0;
                }
            } catch (Throwable e) {
                LogHelper.log(6, e.getMessage(), (Exception) e);
                errorInfo = ErrorCodeFormatter.getErrorCode(e);
            }
        } finally {
            /**
             * Processing when the process ends
             */
            if (false == this.equipment.active) {
                // If the user receives the cancel operation etc.
                stat = 2;
                errorType = 5;
            }
            this.equipment.stopPolling();
            // The appliance status is not updated while the stored records are transferred
            if (2 != this.mode) {
                // Status "900" is written only when the management file was touched (steps 9 or
                // 20) and the normal end was not reached. A normal end writes "000" at step 14.
                if (true == bSetFlag && true == finishFlag) {
                    // Update appliance status information
                    try {
                        this.equipment.deviceController.reportWriteComplete(setNo, "900", WLEquipment.version);
                    } catch (Throwable ex) {
                        LogHelper.log("WUR:1:" + ex);
                    }
                }

                // stat 3 is set only by steps 15 and 21. Those steps already powered the appliance
                // off, so nothing more is sent to it.
                if (3 != stat) {
                    if (true == finishFlag) {
                        try {
                            // The error sound is skipped for stat 2, which covers a cancel and
                            // device error type 14.
                            if (1 == this.soundFlag && 2 != stat) {
                                this.equipment.sound.play(0);
                            }
                            // The failure result goes to the appliance only once step 2 has been
                            // reached. Mode 3 starts at step 2, so it always sends.
                            if (2 <= step) {
                                this.equipment.device.selectMode(1);
                            }
                        } catch (Throwable ex) {
                            LogHelper.log("WUR:2:" + ex);
                        }
                    }

                    try {
                        this.equipment.device.disconnect();
                    } catch (Throwable ex) {
                        LogHelper.log("WUR:3:" + ex);
                    }

                    // Only an unmapped failure (stat -1) passes the error detail. Cancel and type
                    // 14 report without it.
                    if (-1 == stat) {
                        this.equipment.sendEventWithMessage(stat, errorType, errorInfo);
                    } else {
                        this.equipment.sendEventWithMessage(stat, errorType, null);
                    }
                } else {
                    this.equipment.sendEventWithMessage(stat, errorType, null);
                }
            } else {
                this.equipment.sendEventWithMessage(stat, errorType, errorInfo);
            }

            // Error type 29 comes only from device error type 26 and also reconnects the FeliCa
            // service.
            if (29 == errorType) {
                this.equipment.reconnectFelicaService();
            }
        }

        // This is reached only when the finally block completes without throwing.
        this.equipment.active = true;
        this.equipment.running = false;
    }

}
