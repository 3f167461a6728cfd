package jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary;

/**
 * Would decode the hidden values of the library's settings file (wlble.properties) for
 * WLAPIEquipment.getProperties. The project hides those values and this tree holds no way to read
 * them, so this class decodes nothing: every call fails, and getProperties falls back to its own
 * answer for a value it cannot read, "".
 */
class WLSequenceCrypt {

    String decryptStr(String value) throws Exception {
        throw new UnsupportedOperationException("hidden settings value is not decoded");
    }
}
