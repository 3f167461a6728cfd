/*
 * Turns a UTF-8 text of "key=value" lines into a device settings object that callers query by
 * numeric confid. parse collects the lines into a table, and the table constructor walks keySpecs
 * in confid order. For each named entry it passes the text to setValue, which converts it through
 * parseValue into fields of DeviceSettings, ValueBuffers or this class. Keys with '#' are read
 * once per data type or per info block, so the counts that size those arrays must be stored first.
 * getValue and getStringValue read the results back by confid and index.
 */
package jp.co.ixdadex.healthcare.wl.android.module;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

class DeviceSettings2 {

    /*-- protected class constants & enum (+ nested classes) ---------------*/
    protected final int flagOff = 0;
    /**
     * The value parseValue returns for a "B" entry whose text is exactly "true"; any other text
     * gives 0.
     */
    protected final int flagOn = 1;
    /*-- private class constants & enum (+ nested classes) -----------------*/
    // Key name and value type ("D" decimal, "H" hex, "B" boolean, "S" string), indexed by confid.
    // A '#' in a key stands for a 1-based index.
    private static final String[][] keySpecs =
            new String[][]{
                    {"model_id", "S"},
                    {"hid_vender_id", "S"},
                    {"hid_product_id", "S"},
                    {"index_num_of_datatypes", "D"},
                    {"word_size_in_bytes", "D"},
                    {"data_response_header_size", "D"},
                    {"data_response_check_size", "D"},
                    {"data_response_result_byte_offset", "D"},
                    {"data_response_max_frame_size", "D"},
                    {"sound", "D"},
                    {null, null},
                    {null, null},
                    {null, null},
                    {null, null},
                    {null, null},
                    {null, null},
                    {null, null},
                    {null, null},
                    {null, null},
                    {null, null},
                    {"index_clear_each_data", "B"},
                    {"index_setting_read_address", "H"},
                    {"index_setting_read_size", "D"},
                    {"index_setting_write_address", "H"},
                    {"index_setting_write_size", "D"},
                    {"index_setting_pointer_unsend_size", "D"},
                    {"index_#_data_pointer_byte_offset_in_read", "D"},
                    {"index_#_data_pointer_byte_offset_in_write", "D"},
                    {"index_#_data_pointer_bit_layout", "S"},
                    {"index_#_data_pointer_latest_pos_correction", "D"},
                    {"index_#_data_pointer_min", "D"},
                    {"index_#_data_pointer_max", "D"},
                    {"index_#_data_pointer_clear_value", "H"},
                    {"index_#_num_of_unsend_byte_offset_in_read", "D"},
                    {"index_#_num_of_unsend_byte_offset_in_write", "D"},
                    {"index_#_num_of_unsend_bit_layout", "S"},
                    {"index_#_num_of_unsend_min", "D"},
                    {"index_#_num_of_unsend_clear_value", "H"},
                    {"index_setting_info_read_address", "H"},
                    {"index_setting_info_write_address", "H"},
                    {"index_setting_info_num_of_blocks", "D"},
                    {"index_setting_info_block_#_address_offset", "D"},
                    {"index_setting_info_block_#_size", "D"},
                    {null, null},
                    {null, null},
                    {null, null},
                    {null, null},
                    {null, null},
                    {null, null},
                    {null, null},
                    {"data_#_address", "H"},
                    {"data_#_num_of_data", "D"},
                    {"data_#_size", "D"},
                    {"data_#_address_step", "D"},};
    /*-- private variables -------------------------------------------------*/
    private ValueBuffers extraParams;
    /**
     * Stays null when the text has no model_id line, because setValue stores the raw lookup
     * result, null included.
     */
    private String modelId;
    /**
     * Holds the scalars and per-index arrays for confids 20 to 42; the arrays stay null until
     * setValue first writes an index for that confid.
     */
    private DeviceSettings params;
    /**
     * Sizes every per-data-type array and bounds the index in getValue and getStringValue; it
     * stays 0 unless index_num_of_datatypes is present and numeric.
     */
    private int numOfDataTypes;
    private int responseHeaderSize;
    private int responseCheckSize;
    private int responseResultOffset;
    private int wordSizeInBytes;
    private int sound;

    /**
     * Gives every field a defined start before the table constructor applies the keys;
     * numOfDataTypes keeps the int default of 0.
     */
    private DeviceSettings2() {
        this.modelId = null;
        this.responseHeaderSize = 0;
        this.responseCheckSize = 0;
        this.responseResultOffset = 0;
        this.wordSizeInBytes = 0;
        this.sound = 0;
        this.params = new DeviceSettings();
        this.extraParams = new ValueBuffers();
    }

    /**
     * Applies the parsed table entry by entry; rows of keySpecs with a null name are skipped.
     */
    private DeviceSettings2(Hashtable<String, String> hashtable) {
        this();

        // Ascending confid order is needed: confid 3 sets numOfDataTypes before the indexed keys
        // from 26 on are read, and confid 40 sets infoNumOfBlocks before confids 41 and 42 use it
        // as their loop bound and array size.
        for (int confid = 0; confid < keySpecs.length; confid++) {
            if (keySpecs[confid][0] != null) {
                // A '#' marks where a 1-based index is inserted, so the name is split into the
                // text before it and the text after it.
                int n = keySpecs[confid][0].indexOf('#');

                if (n > -1) {
                    final String key = keySpecs[confid][0].substring(0, n).trim();
                    final String tail = keySpecs[confid][0].substring(n + 1).trim();
                    // Confids 41 and 42 repeat once per info block; every other indexed key
                    // repeats once per data type.
                    int max = (confid == 41 || confid == 42) ? this.params.infoNumOfBlocks : this.numOfDataTypes;

                    for (int index = 0; index < max; ++index) {
                        // For example, "index_setting_info_block_#_size" at index 1 looks up
                        // "index_setting_info_block_2_size". Absent indices are skipped, so their
                        // array slots keep 0, or null for strings.
                        String value = hashtable.get(key + (index + 1) + tail);
                        if (value != null) {
                            setValue(confid, index, value);
                        }
                    }
                } else {
                    // A missing key passes null on to setValue: the model id becomes null, and a
                    // "D", "H" or "B" value becomes 0.
                    setValue(confid, 0, hashtable.get(keySpecs[confid][0]));
                }
            }
        }
    }

    /**
     * Returns null, not an exception, when reading or applying the values fails. Empty or null
     * input is the one case that throws.
     */
    public static DeviceSettings2 parse(byte[] bytes) {
        if (bytes == null || bytes.length < 1) {
            throw new NullPointerException();
        }

        Hashtable<String, String> hashtable = new Hashtable<String, String>();
        DeviceSettings2 retval;
        BufferedReader br = null;

        try {
            // The bytes are decoded as UTF-8 through a reader with a 10240-character buffer.
            br = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(bytes), "UTF-8"), 10240);

            for (String line; (line = br.readLine()) != null; ) {
                // The shortest line that can yield a key and a value is three characters, such as
                // "a=b"; shorter lines are dropped.
                if (line == null || line.length() < 3) {
                    continue;
                }

                int n = line.indexOf('=');
                // Skips lines with no '=' and lines that start with '=', since either would give
                // an empty key.
                if (n < 1) {
                    continue;
                }

                // Only the first '=' splits the line, so a value may itself contain '='. Key and
                // value are trimmed, and a later line with the same key replaces the earlier one.
                final String key = line.substring(0, n).trim();
                hashtable.put(key, line.substring(n + 1).trim());
            }

            retval = new DeviceSettings2(hashtable);

        } catch (Exception ex) {
            // Any exception here, including one thrown inside the constructor while values are
            // applied, is printed and turns the result into null.
            ex.printStackTrace();
            retval = null;
        } finally {
            // The reader is closed on both paths. A failure to close is only printed, and the
            // result already chosen is kept.
            if (br != null) {
                try {
                    br.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        return retval;
    }

    public String getModelId() {
        return (this.modelId);
    }

    /**
     * Only the two bit-layout confids, 28 and 35, are served here; any other confid throws. The
     * index must lie in 0..numOfDataTypes-1, and an index that had no key gives null.
     */
    public String getStringValue(int confid, int index) {
        if (index < 0 || this.numOfDataTypes <= index) {
            throw new IllegalArgumentException("Invalid index");
        }

        String retval;
        switch (confid) {
            case 28:
                retval = this.params.pointerBitLayout[index];
                break;
            case 35:
                retval = this.params.unsendBitLayout[index];
                break;
            default:
                throw new IllegalArgumentException("Invalid confid");
        }

        return (retval);
    }

    /**
     * Returns one converted value by confid. Per-index confids use the index; scalar confids
     * ignore it, but the index must still pass the range check.
     */
    public int getValue(int confid, int index) {
        int retval = 0;

        // Block confids are bounded by infoNumOfBlocks and all others by numOfDataTypes. Even
        // scalars such as confid 3 need index 0 to be below numOfDataTypes, so with numOfDataTypes
        // 0 every non-block call throws IllegalArgumentException.
        if (confid == 41 || confid == 42) {
            if (index < 0 || this.params.infoNumOfBlocks <= index) {
                throw new IllegalArgumentException("Invalid index");
            }
        } else if (index < 0 || this.numOfDataTypes <= index) {
            throw new IllegalArgumentException("Invalid index");
        }

        switch (confid) {
            case 3:
                retval = this.numOfDataTypes;
                break;
            case 4: {
                retval = this.wordSizeInBytes;
                break;
            }
            case 5: {
                retval = this.responseHeaderSize;
                break;
            }
            case 6: {
                retval = this.responseCheckSize;
                break;
            }
            case 7: {
                retval = this.responseResultOffset;
                break;
            }
            case 8: {
                // data_response_max_frame_size is fixed, not read from the settings
                retval = 190;
                break;
            }
            case 9:
                retval = this.sound;
                break;
            case 20:
                retval = this.params.clearEachData;
                break;
            case 21:
                retval = this.params.topReadAddress;
                break;
            case 22:
                retval = this.params.readSize;
                break;
            case 23:
                retval = this.params.topWriteAddress;
                break;
            case 24:
                retval = this.params.writeSize;
                break;
            case 25:
                retval = this.params.unsendSize;
                break;
            case 26:
                retval = this.params.pointerByteOffsetRead[index];
                break;
            case 27:
                retval = this.params.pointerByteOffsetWrite[index];
                break;
            case 29:
                // When no position-correction key was given, the array was never allocated and
                // each index reads as 0.
                retval = this.params.pointerPosCorrection == null ? 0 : this.params.pointerPosCorrection[index];
                break;
            case 30:
                retval = this.params.pointerMin[index];
                break;
            case 31:
                retval = this.params.pointerMax[index];
                break;
            case 32:
                retval = this.params.pointerClearValue[index];
                break;
            case 33:
                retval = this.params.unsendByteOffsetRead[index];
                break;
            case 34:
                retval = this.params.unsendByteOffsetWrite[index];
                break;
            case 36:
                retval = this.params.unsendMin[index];
                break;
            case 37:
                retval = this.params.unsendClearValue[index];
                break;
            case 38:
                retval = this.params.infoTopReadAddress;
                break;
            case 39:
                retval = this.params.infoTopWriteAddress;
                break;
            case 40:
                retval = this.params.infoNumOfBlocks;
                break;
            case 41:
                retval = this.params.infoBlockAddressOffset[index];
                break;
            case 42:
                retval = this.params.infoBlockSize[index];
                break;
            case 50:
                retval = this.extraParams.address[index];
                break;
            case 51:
                // When no data-count key was given, the array was never allocated and each index
                // reads as 1.
                retval = this.extraParams.numOfData == null ? 1 : this.extraParams.numOfData[index];
                break;
            case 52:
                retval = this.extraParams.dataSize[index];
                break;
            case 53:
                retval = this.extraParams.addressStep[index];
                break;

            // Confids that have no stored value, such as 0 to 2 and 10 to 19, land here, as do the
            // string confids 28 and 35.
            default:
                throw new IllegalArgumentException("Invalid confid");
        }

        return (retval);
    }

    /**
     * Converts one text value and stores it by confid. Per-index arrays are allocated at their
     * first write, sized from the count in effect then: numOfDataTypes, or infoNumOfBlocks for 41
     * and 42. That count must already be set, and the index must stay below it; a later change to
     * the count does not resize an existing array.
     */
    void setValue(int confid, int index, String text) {
        switch (confid) {
            case 0:
                // Stored unconverted, so a null text leaves the model id null.
                this.modelId = text;
                break;
            case 3:
                // Sets the count used to size every per-data-type array, so this confid must be
                // handled before any of confids 26 to 37 and 50 to 53.
                this.numOfDataTypes = parseValue(confid, text);
                break;
            case 4: {
                this.wordSizeInBytes = parseValue(confid, text);
                break;
            }
            case 5: {
                this.responseHeaderSize = parseValue(confid, text);
                break;
            }
            case 6: {
                this.responseCheckSize = parseValue(confid, text);
                break;
            }
            case 7: {
                this.responseResultOffset = parseValue(confid, text);
                break;
            }
            case 9:
                this.sound = parseValue(confid, text);
                break;
            case 20:
                this.params.clearEachData = parseValue(confid, text);
                break;
            case 21:
                this.params.topReadAddress = parseValue(confid, text);
                break;
            case 22:
                this.params.readSize = parseValue(confid, text);
                break;
            case 23:
                this.params.topWriteAddress = parseValue(confid, text);
                break;
            case 24:
                this.params.writeSize = parseValue(confid, text);
                break;
            case 25:
                this.params.unsendSize = parseValue(confid, text);
                break;
            case 26:
                if (this.params.pointerByteOffsetRead == null) {
                    // Allocation on first use leaves the array null when no index has this key,
                    // which is how getValue tells the optional confids 29 and 51 apart.
                    this.params.pointerByteOffsetRead = new int[this.numOfDataTypes];
                }

                this.params.pointerByteOffsetRead[index] = parseValue(confid, text);
                break;
            case 27:
                if (this.params.pointerByteOffsetWrite == null) {
                    this.params.pointerByteOffsetWrite = new int[this.numOfDataTypes];
                }

                this.params.pointerByteOffsetWrite[index] = parseValue(confid, text);
                break;
            case 28:
                if (this.params.pointerBitLayout == null) {
                    this.params.pointerBitLayout = new String[this.numOfDataTypes];
                }

                // Bit layouts are kept as raw text; their "S" type makes parseValue return 0, so
                // it is not called.
                this.params.pointerBitLayout[index] = text;
                break;
            case 29:
                if (this.params.pointerPosCorrection == null) {
                    this.params.pointerPosCorrection = new int[this.numOfDataTypes];
                }

                this.params.pointerPosCorrection[index] = parseValue(confid, text);
                break;
            case 30:
                if (this.params.pointerMin == null) {
                    this.params.pointerMin = new int[this.numOfDataTypes];
                }

                this.params.pointerMin[index] = parseValue(confid, text);
                break;
            case 31:
                if (this.params.pointerMax == null) {
                    this.params.pointerMax = new int[this.numOfDataTypes];
                }

                this.params.pointerMax[index] = parseValue(confid, text);
                break;
            case 32:
                if (this.params.pointerClearValue == null) {
                    this.params.pointerClearValue = new int[this.numOfDataTypes];
                }

                this.params.pointerClearValue[index] = parseValue(confid, text);
                break;
            case 33:
                if (this.params.unsendByteOffsetRead == null) {
                    this.params.unsendByteOffsetRead = new int[this.numOfDataTypes];
                }

                this.params.unsendByteOffsetRead[index] = parseValue(confid, text);
                break;
            case 34:
                if (this.params.unsendByteOffsetWrite == null) {
                    this.params.unsendByteOffsetWrite = new int[this.numOfDataTypes];
                }

                this.params.unsendByteOffsetWrite[index] = parseValue(confid, text);
                break;
            case 35:
                if (this.params.unsendBitLayout == null) {
                    this.params.unsendBitLayout = new String[this.numOfDataTypes];
                }

                this.params.unsendBitLayout[index] = text;
                break;
            case 36:
                if (this.params.unsendMin == null) {
                    this.params.unsendMin = new int[this.numOfDataTypes];
                }

                this.params.unsendMin[index] = parseValue(confid, text);
                break;
            case 37:
                if (this.params.unsendClearValue == null) {
                    this.params.unsendClearValue = new int[this.numOfDataTypes];
                }

                this.params.unsendClearValue[index] = parseValue(confid, text);
                break;
            case 38:
                this.params.infoTopReadAddress = parseValue(confid, text);
                break;
            case 39:
                this.params.infoTopWriteAddress = parseValue(confid, text);
                break;
            case 40:
                // Must precede confids 41 and 42, because their loop bound and array size come
                // from this value.
                this.params.infoNumOfBlocks = parseValue(confid, text);
                break;
            case 41:
                if (this.params.infoBlockAddressOffset == null) {
                    this.params.infoBlockAddressOffset = new int[this.params.infoNumOfBlocks];
                }

                this.params.infoBlockAddressOffset[index] = parseValue(confid, text);
                break;
            case 42:
                if (this.params.infoBlockSize == null) {
                    this.params.infoBlockSize = new int[this.params.infoNumOfBlocks];
                }

                this.params.infoBlockSize[index] = parseValue(confid, text);
                break;
            case 50:
                if (this.extraParams.address == null) {
                    this.extraParams.address = new int[this.numOfDataTypes];
                }

                this.extraParams.address[index] = parseValue(confid, text);
                break;
            case 51:
                if (this.extraParams.numOfData == null) {
                    this.extraParams.numOfData = new int[this.numOfDataTypes];
                }

                this.extraParams.numOfData[index] = parseValue(confid, text);
                break;
            case 52:
                if (this.extraParams.dataSize == null) {
                    this.extraParams.dataSize = new int[this.numOfDataTypes];
                }

                this.extraParams.dataSize[index] = parseValue(confid, text);
                break;
            case 53:
                if (this.extraParams.addressStep == null) {
                    this.extraParams.addressStep = new int[this.numOfDataTypes];
                }

                this.extraParams.addressStep[index] = parseValue(confid, text);
                break;
            // Confids 1, 2 and 8 have keys in keySpecs but are not stored; their values are
            // dropped here.
            default:
                break;
        }
    }

    /**
     * Converts text by the type letter of the confid's keySpecs row; text that cannot be
     * converted, including null, yields 0. The row must have a type letter, so a confid with a
     * null row must not reach this method.
     */
    private int parseValue(int confid, String string) {
        int retval = 0;

        if (keySpecs[confid][1].equals("D")) {
            try {
                // Decimal: "-5" gives -5, while "12.5", "", null or a value beyond the int range
                // fail and give 0.
                retval = Integer.parseInt(string);
            } catch (Exception ex) {
                // unparsable values are read as 0
            }
        } else if (keySpecs[confid][1].equals("H")) {
            try {
                // Hex without a prefix: "1A0" gives 416, but "0x1A0" fails and gives 0, as does
                // "FFFFFFFF", which exceeds the positive int range.
                retval = Integer.parseInt(string, 16);
            } catch (Exception ex) {
                // unparsable values are read as 0
            }
        } else if (keySpecs[confid][1].equals("B")) {
            if (string != null) {
                // The match is exact and case-sensitive, so "True" or "1" gives 0.
                if (string.equals("true")) {
                    retval = flagOn;
                }
            }
        } else if (keySpecs[confid][1].equals("S")) {
            // Do nothing
        }

        return retval;
    }

}
