package jp.co.ixdadex.healthcare.oc.device.ohq.ble;

/**
 * <pre>
 * Class for connection mode
 * 
 * </pre>
 *
 */
public class BLEWLConnectMode {
    // ------------------------------------------------------------------------
    // Public constants
    // ------------------------------------------------------------------------
   
    /** normal connection */
    public static final int BLELIB_WL_CONNECT_MODE_NORMAL = 1;
    /** connection to do pairing  */
    public static final int BLELIB_WL_CONNECT_MODE_PAIRING = 0;
}
