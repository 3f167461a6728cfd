package jp.co.ixdadex.healthcare.wl.android.module;

/**
 * Plain holder of device parameters; every number starts at zero and every array starts null.
 */
class DeviceSettings {
    int numOfRecords = 0;
    int seriesCount = 0;
    int packetSize = 0;
    int pageSize = 0;
    int blockCount = 0;
    int memorySize = 0;
    int[] offsets = null;
    int[] sizes = null;
    String[] labels = null;
    int[] flags = null;
    int[] limits = null;
    int[] marks = null;
    int[] weights = null;
    int[] scales = null;
    String[] units = null;
    int[] codes = null;
    int revision = 0;
    int mode = 0;
    int numOfData = 0;
    int[] timestamps = null;
    int[] indexes = null;
    int[] validFlags = null;
    int[] extras = null;
}
