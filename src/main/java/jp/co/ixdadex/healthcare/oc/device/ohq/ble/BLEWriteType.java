package jp.co.ixdadex.healthcare.oc.device.ohq.ble;

/**
 * <pre>
 * Class for characteristic write types
 * 
 * </pre>
 *
 */
public class BLEWriteType {
    // ------------------------------------------------------------------------
    // Public constants
    // ------------------------------------------------------------------------
   
    /** Write with WriteRequest(GATT_WRITE_REQUEST). */
    public static final int BLELIB_WTITE_TYPE_REQUIRE_RESPONSE = 0;
    /** Write without ResponseWriteRequest(GATT_WRITE_COMMAND). */
    public static final int BLELIB_WTITE_TYPE_NOT_REQUIRE_RESPONSE = 1;
}
