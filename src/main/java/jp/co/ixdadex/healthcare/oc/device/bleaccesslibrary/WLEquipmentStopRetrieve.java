package jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary;

/**
 * Stops the scan of a retrieve in progress. The retrieve sequence reports the stop through the
 * callback given to its setStopRetrieveCallback. The run flag stays set until the next retrieve
 * starts and clears it.
 */
final class WLEquipmentStopRetrieve extends WLEquipmentBase implements Runnable {

    private static WLEquipmentStopRetrieve instance = null;

    /**
     * WLEquipmentStopRetrieveのコンストラクタ。
     */
    private WLEquipmentStopRetrieve() {
    }

    static WLEquipmentStopRetrieve getInstance() {
        if (instance == null) {
            instance = new WLEquipmentStopRetrieve();
        }
        return instance;
    }

    public void execute(WLAPIEquipmentCallbackAdapter callback) {
        this.callback = callback;
        Thread thread = new Thread(this);
        thread.start();
    }

    public void run() {
        startRunFlag();
        WLUtilLogUtils.outputLog("WLEquipmentStopRetrieve" + "#" + "stopScan");
        ohqBleManager.stopScan(null);
    }
}
