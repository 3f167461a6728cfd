/*
 * Stops the running scan from a worker thread. run sets the run flag, calls stopScan and clears
 * the flag at once without calling any callback; the scan's own listener reports the stop.
 */
package jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary;

/**
 * Stops the scans in progress. The scan sequence reports the stop through its scan callback.
 */
final class WLEquipmentStopScan extends WLEquipmentBase implements Runnable {

    private static WLEquipmentStopScan instance = null;

    /**
     * WLEquipmentStopScanのコンストラクタ。
     */
    private WLEquipmentStopScan() {
    }

    static WLEquipmentStopScan getInstance() {
        if (instance == null) {
            instance = new WLEquipmentStopScan();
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
        WLUtilLogUtils.outputLog("WLEquipmentStopScan" + "#" + "stopScan");
        ohqBleManager.stopScan(null);
        finishRunFlag();
    }
}
