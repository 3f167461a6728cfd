/*
 * Runs the vital-data upload to a BLE device on its own thread and reports the result through the
 * callback given to execute. run first checks that an auth key file loads.
 * vitalDataTransferSequence then runs the steps in order: access start, product index, access key,
 * setting-index read, download, upload, optional validation, index clear and setting-index write.
 * Outcomes are kept as bits in the inherited stateFlag, and run turns them into one cancel,
 * failure or success callback before finishing.
 */
package jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary;

/**
 * Inherits WLSequenceOperation and performs the sequence to access the BLE device
 *
 */
final class WLSequenceUploadVitalData extends WLSequenceOperation implements Runnable
{

    /**
     * WLSequenceUploadVitalData::WLSequenceUploadVitalData
     * Constructor
     */
    WLSequenceUploadVitalData()
    {
        super();
        // validationCheckSequence reads the device memory area through this request object.
        wlDevice = new WLDeviceBLERequest();
    }

    /**
     * WLSequenceUploadVitalData::execute
     * Main method of the sequence to transmit the vital data from the device
     *
     * @param _callback : BLEReceiver callback
     */
    @Override
    public void execute(final WLAPISequenceCallbackAdapter _callback)
    {
        callback = _callback;
        // Returns at once, and the whole sequence, callbacks included, runs in run on the new
        // thread, so callback must be stored before start.
        new Thread(this).start();
    }

    /**
     * WLSequenceUploadVitalData::run
     * When a thread is generated and called
     */
    @Override
    public void run()
    {
        startRunFlag();
        WLAPIException exception = null;

        // Sets the stateFlag CANCELED, SUCCEEDED, or FAILED
        try
        {
            startCallback(WLEnumProgressStateType.WLAPIProgressStartVitalUploadType);
            // A missing auth key is thrown inside the try as an activation error, so it reaches
            // the failure callback like any step error.
            if(!loadFileAuthKey())
            {
                // activate not executed
                throw new WLErrHttpException(WLEnumErrorType.WLAPIErrorActivateNotExecutedType,"activate not executed");
            }
            vitalDataTransferSequence();

        }
        catch(WLAPIException e)
        {
            exception = e;
        }
        //Updates the status bit mask
        stateFlag |= exception == null ? 0x10 : 8;

        // If the sequence was cancelled, clears the access end bit
        if(CANCELED(stateFlag))
        {
            if(ACCESSEND(stateFlag))
            {
                stateFlag &= (byte)(~4);
            }
        }

        // The order sets precedence: a recorded cancel wins over a failure and a failure over
        // success, so only one callback is sent.
        if(CANCELED(stateFlag))
        {
            cancelCallbackAsync(progressType, cancelReason, cancelReasonStr());
        }
        else if(FAILED(stateFlag))
        {
            failureCallbackAsync(progressType, exception);
        }
        else if(SUCCEEDED(stateFlag))
        {
            successCallbackAsync("");
        }
        else
        {
            // Values other than the above (internal logic error)
            failureCallbackAsync(progressType, new WLAPIException(WLEnumErrorType.WLAPIErrorUnknownType, "No Callback state"));
        }
        finishRunFlag(); // end sequence.
    }

    /**
     * WLSequenceUploadVitalData::vitalDataTransferSequence
     * Vital data transmission sequence method
     */
    public void vitalDataTransferSequence() throws WLAPIException
    {
        WLAPIException exception = null;
        byte[] productIdx = null;
        boolean result = false;
        // sequence.
        try
        {
            WLUtilLogUtils.outputLog("###accessStart");
            accessStart();
            WLUtilLogUtils.outputLog("###productIndexInProgress");
            productIdx = productIndexInProgress();
            // productIdx is assigned before this length check, so a reply that is not 16 bytes
            // long still leads to the access-end step below.
            if(productIdx == null || productIdx.length != 16){
                throw new WLErrDeviceException(WLEnumErrorType.WLAPIErrorDeviceIllegalDataLengthErrorType,"product index is illegal");
            }
            WLUtilLogUtils.outputLog("###accessKeyComplexInProgress2");
            accessKeyComplexInProgress2(productIdx, true);
            WLUtilLogUtils.outputLog("###readSettingIndexInProgress");
            byte[] cmpSIdx = readSettingIndexInProgress();
            WLUtilLogUtils.outputLog("###downLoadInProgress");
            byte[] dwLData = downLoadInProgress();
            WLUtilLogUtils.outputLog("###vitalUploadInProgress");
            // The returned range drives validation, which runs only when it has at least two
            // entries and a nonzero start index.
            int[] indexes = vitalUploadInProgress(dwLData, cmpSIdx);
            // Vital data check
            if(indexes != null && indexes.length > 1 && indexes[0] != 0)
            {
                WLUtilLogUtils.outputLog("###validationCheckSequence");
                validationCheckSequence(indexes);
            }

            // Clears the index when data was downloaded
            if(dwLData != null && dwLData.length > 0)
            {
                WLUtilLogUtils.outputLog("###clearIndexInProgress");
                clearIndexInProgress();
            }
            WLUtilLogUtils.outputLog("###settingIndexInProgress");
            settingIndexInProgress(cmpSIdx);
            WLUtilLogUtils.outputLog("###writeSettingIndexInProgress");
            // wMask and writeIndex are shared fields read after settingIndexInProgress, and a zero
            // mask or an empty index skips the write.
            if(wMask != 0 && writeIndex != null && writeIndex.length > 0)
            {
                writeSettingIndexInProgress(wMask, writeIndex);
            }
        }
        catch(WLAPIException e)
        {
            exception = e;
            WLUtilLogUtils.outputLog(exception.getMessage());
        }
        catch(RuntimeException e)
        {
           // Unchecked errors are wrapped so callers only see WLAPIException, keeping the original
           // message or a fixed text when it is null or empty.
           exception = new WLAPIException(WLEnumErrorType.WLAPIErrorRuntimeErrorType,e.getMessage() != null && e.getMessage().length() > 0 ? e.getMessage(): "Runtime Exception Occured");
           WLUtilLogUtils.outputLog(exception.getMessage());
        }

        // A device timeout is rethrown before the access-end step, so no access-end command is
        // sent in that case.
        if((exception != null) && (exception.getType() != null) && exception.getType().equals(WLEnumErrorType.WLAPIErrorDeviceTimeoutErrorType))
        {
            WLUtilLogUtils.outputLog("===Failed to upload vitaldata===");
            throw exception;
        }
        if(productIdx != null)
        {
            // Success is passed only when nothing was caught, because result is never changed from
            // false, so any other error ends access as a failure.
            accessEndVitalUpload(exception == null ? true : result);
            /*******************DEBUG*********************/
            WLUtilLogUtils.outputLog("===vital upload Completed :"+ (exception == null ? "SUCCESS" : "FAILURE") + "===");
            /********************************************/
        }
        if(exception != null)
        {
            throw exception;
        }
    }

    /**
     * WLSequenceUploadVitalData::validationCheckSequence
     * Vital data authentication
     *
     * @param _range : stored vital data of start index and end index
     * @throws WLAPIException       : Exception
     */
    private void validationCheckSequence(final int[] _range) throws WLAPIException
    {
        // Callers already require two entries, and _range[1] is read here without its own length
        // check.
        if(_range != null && _range[0] != 0)
        {
            // Gets validation data
            final byte[] data = wlDevice.readMemoryArea(_range[0], _range[1]);

            // Uploading validation data
            if(data != null && data.length > 0)
            {
                // The data is uploaded with the inherited accessKey, and a null or empty read
                // uploads nothing.
                wlServerRequest.requestValidation(accessKey, data);
            }
        }
    }

    /**
     * WLSequenceUploadVitalData::accessEndVitalUpload
     * Ends an access process of vital data transmission
     *
     * @param _isSuccess
     *                  true:Success/false:Failure
     */
    private void accessEndVitalUpload(final boolean _isSuccess)
    {
        try
        {
            // Write completion is sent only on success and only when a setting-index write was
            // pending.
            if((wMask != 0) && (writeIndex != null) && (writeIndex.length > 0) && _isSuccess)
            {
                WLUtilLogUtils.outputLog("###writeCompleteInProgress");
                writeCompleteInProgress(_isSuccess == true ? "000" : "900");
            }
        }
        finally
        {
            // The finally block sends access end even if write completion throws, and a device
            // error from it is dropped so it cannot replace the sequence's own exception.
            try
            {
                WLUtilLogUtils.outputLog("###accessEndVitalUpload");
                accessEndInProgress(_isSuccess == true ? WLEnumAccessEndType.WLAPIAccessEndSuccess : WLEnumAccessEndType.WLAPIAccessEndFailure);
            }
            catch(WLErrDeviceException e)
            {
                // nop
            }
        }
    }
}
