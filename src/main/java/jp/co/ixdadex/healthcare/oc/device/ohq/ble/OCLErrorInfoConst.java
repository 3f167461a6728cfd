/*
 * Builds 64-bit result codes from a category base in the bits from 32 up, ORed with a detail
 * number in the low 32 bits, with one block for each source of errors. OCLErrorInfo stores these
 * values, compares their low 32 bits with zero in isSuccess, and tests the platform base in
 * convertPlatformError. Each constant is computed through createError when the class initializes,
 * so the values are not constant expressions and cannot be switch case labels. Each base must also
 * stay declared above the constants that use it.
 */
package jp.co.ixdadex.healthcare.oc.device.ohq.ble;

public class OCLErrorInfoConst {
	/**
	 * Zero base, so each code in this block equals its detail number, and OGSCLIB_ERROR_SUCCESS is
	 * the 0 that isSuccess compares against.
	 */
	public static final long OGSCLIB_ERROR_BASE_CODE = 0x0L;
	public static final long OHQLIB_ERROR_BASE_CODE = 0x100000000L;
	public static final long BLELIB_ERROR_BASE_CODE = 0x200000000L;
	/**
	 * Sets bits 32 and 33, overlapping the OHQLIB and BLELIB bases. A check such as (code &
	 * OHQLIB_ERROR_BASE_CODE) == OHQLIB_ERROR_BASE_CODE also matches device codes, so the category
	 * has to be read from bits 32 and up as a whole.
	 */
	public static final long DEVICE_ERROR_BASE_CODE = 0x300000000L;
	/**
	 * Bit 36, apart from the other bases. convertPlatformError tests exactly this bit, so any code
	 * with it set, whatever its lower bits, is checked against the supported list.
	 */
	public static final long PLATFORM_ERROR_BASE_CODE = 0x1000000000L;

	/**
	 * Widens deviceError to long and ORs it into the base. With a non-negative detail the result
	 * is base plus detail, e.g. (0x300000000, 0xe0) gives 0x3000000e0.
	 */
	protected static long createError(long libError, int deviceError) {
		return libError | ((long) deviceError);
	}

	/*--------------------------------------------*/
	/* For OGSCLIB                                */
	/*--------------------------------------------*/
	public final static long OGSCLIB_ERROR_SUCCESS = createError(OGSCLIB_ERROR_BASE_CODE, 0x0000);
	/**
	 * The base is zero, so the detail is the whole code, and getGALabel shows a category byte of
	 * 0x00 for it.
	 */
	public final static long OGSCLIB_ERROR_INTERNAL = createError(OGSCLIB_ERROR_BASE_CODE, 0x0001);
	public final static long OGSCLIB_ERROR_ILLEGAL_ARGUMENT = createError(OGSCLIB_ERROR_BASE_CODE,	0x0002);
	public final static long OGSCLIB_ERROR_COMPLETION_INSTRUCTION_WAITING = createError(OGSCLIB_ERROR_BASE_CODE,0x0003);
	public final static long OGSCLIB_ERROR_UNCOMPLETED_SETTING_READ_INDEX = createError(OGSCLIB_ERROR_BASE_CODE,0x0005);
	public final static long OGSCLIB_ERROR_NO_UNSEND_VITAL_DATA = createError(OGSCLIB_ERROR_BASE_CODE, 0x0006);
	public final static long OGSCLIB_ERROR_UNCOMPLETED_GET_VITAL_DATA = createError(OGSCLIB_ERROR_BASE_CODE,0x0007);
	public final static long OGSCLIB_ERROR_UNCOMPLETED_SET_VITAL_DATA = createError(OGSCLIB_ERROR_BASE_CODE, 0x0008);
	public final static long OGSCLIB_ERROR_MEMORY_MAP_DEFINITION_ABNORMAL = createError(OGSCLIB_ERROR_BASE_CODE, 0x0009);
	public final static long OGSCLIB_ERROR_CHECK_SUM = createError(OGSCLIB_ERROR_BASE_CODE, 0x000a);
	public final static long OGSCLIB_ERROR_WRITE_SETTING_WRITE_INDEX = createError(OGSCLIB_ERROR_BASE_CODE, 0x000b);
	public final static long OGSCLIB_ERROR_DATA_READING_FAIL = createError(OGSCLIB_ERROR_BASE_CODE, 0x000c);
	public final static long OGSCLIB_ERROR_ILLEGAL_DATA = createError(OGSCLIB_ERROR_BASE_CODE, 0x000d);
	public final static long OGSCLIB_ERROR_BLOCK_SIZE_OVER = createError(OGSCLIB_ERROR_BASE_CODE, 0x000e);
	public final static long OGSCLIB_ERROR_MEMORY_MAP_NOT_OBTAIN = createError(OGSCLIB_ERROR_BASE_CODE, 0x000f);
	public final static long OGSCLIB_ERROR_ILLEGAL_CALL = createError(OGSCLIB_ERROR_BASE_CODE, 0x0010);
	public final static long OGSCLIB_ERROR_SBCC = createError(OGSCLIB_ERROR_BASE_CODE, 0x0011);

	/*--------------------------------------------*/
	/* For OHQLIB                                 */
	/*--------------------------------------------*/
	public final static long OHQLIB_ERROR_SUCCESS = createError(OHQLIB_ERROR_BASE_CODE, 0x0000);
	/**
	 * Each code here is 0x100000000 plus its detail, e.g. OHQLIB_ERROR_INTERNAL is 0x10000000b.
	 * OHQLIB_ERROR_SUCCESS has zero low bits and so passes isSuccess, like the SUCCESS code of
	 * every block.
	 */
	public final static long OHQLIB_ERROR_DATA_SIZE_TOO_LONG = createError(OHQLIB_ERROR_BASE_CODE, 0x0001);
	public final static long OHQLIB_ERROR_INVALID_BCC = createError(OHQLIB_ERROR_BASE_CODE, 0x0002);
	public final static long OHQLIB_ERROR_FRAME_LENGTH = createError(OHQLIB_ERROR_BASE_CODE, 0x0004);
	public final static long OHQLIB_ERROR_COMMUNICATION_BUSY = createError(OHQLIB_ERROR_BASE_CODE, 0x0006);
	public final static long OHQLIB_ERROR_ILLEGAL_ARGUMENT = createError(OHQLIB_ERROR_BASE_CODE, 0x0008);
	public final static long OHQLIB_ERROR_EQUIPMENT_FAULT = createError(OHQLIB_ERROR_BASE_CODE, 0x0009);
	public final static long OHQLIB_ERROR_COMMUNICATION_FAULT = createError(OHQLIB_ERROR_BASE_CODE, 0x000a);
	public final static long OHQLIB_ERROR_INTERNAL = createError(OHQLIB_ERROR_BASE_CODE, 0x000b);

	/*--------------------------------------------*/
	/* For BLELIB                                 */
	/*--------------------------------------------*/
	public final static long BLELIB_ERROR_SUCCESS = createError(BLELIB_ERROR_BASE_CODE, 0x0000);
	/**
	 * BLELIB codes carry bit 33, e.g. BLELIB_ERROR_CONNECT_TIMEOUT is 0x200000012, which
	 * getGALabel reports as the bytes 0x02 and 0x12.
	 */
	public final static long BLELIB_ERROR_NONE_BLUETOOTH = createError(BLELIB_ERROR_BASE_CODE, 0x0001);
	public final static long BLELIB_ERROR_BLUETOOTH_OFF = createError(BLELIB_ERROR_BASE_CODE, 0x0002);
	public final static long BLELIB_ERROR_ILLEGAL_CALL = createError(BLELIB_ERROR_BASE_CODE, 0x0003);
	public final static long BLELIB_ERROR_ILLEGAL_ARGUMENT = createError(BLELIB_ERROR_BASE_CODE,	0x0004);
	public final static long BLELIB_ERROR_DISCONNECTED = createError(BLELIB_ERROR_BASE_CODE, 0x0006);
	public final static long BLELIB_ERROR_CONNECT_DUPLICATION = createError(BLELIB_ERROR_BASE_CODE, 0x0007);
	public final static long BLELIB_ERROR_WL_AUTHENTICATION_FAILED = createError(BLELIB_ERROR_BASE_CODE, 0x0008);
	public final static long BLELIB_ERROR_WL_AUTHENTICATION_REJECTED = createError(BLELIB_ERROR_BASE_CODE, 0x0009);
	public final static long BLELIB_ERROR_WL_AUTHENTICATION_HARD_ERROR = createError(BLELIB_ERROR_BASE_CODE, 0x000a);
	public final static long BLELIB_ERROR_WL_ENCRYPTION_USER_CANCELLED = createError(BLELIB_ERROR_BASE_CODE, 0x000b);
	public final static long BLELIB_ERROR_WL_PLAIN_DATA_COMMUNICATION = createError(BLELIB_ERROR_BASE_CODE, 0x000d);
	public final static long BLELIB_ERROR_STOP_SCAN = createError(BLELIB_ERROR_BASE_CODE, 0x000e);
	public final static long BLELIB_ERROR_INTERNAL = createError(BLELIB_ERROR_BASE_CODE, 0x000f);
	public final static long BLELIB_ERROR_SCAN_TIMEOUT = createError(BLELIB_ERROR_BASE_CODE, 0x0011);
	public final static long BLELIB_ERROR_CONNECT_TIMEOUT = createError(BLELIB_ERROR_BASE_CODE, 0x0012);
	public final static long BLELIB_ERROR_PREPARE_COMMUNICATION_TIMEOUT = createError(BLELIB_ERROR_BASE_CODE, 0x0013);
	public final static long BLELIB_ERROR_SYSTEM_COMMUNICATION_TIMEOUT = createError(BLELIB_ERROR_BASE_CODE, 0x0014);

	/*--------------------------------------------*/
	/* For device specific error code             */
	/*--------------------------------------------*/
	// command errors
	public final static long RESULT_CODE_SUCCESS = createError(DEVICE_ERROR_BASE_CODE, 0x00);
	/**
	 * Device command results fit in one byte, from 0xe0 to 0xe7, so getGALabel's low byte keeps
	 * them whole: RESULT_CODE_BCC_ERROR 0x3000000e0 gives 0x03 and 0xe0.
	 */
	public final static long RESULT_CODE_BCC_ERROR = createError(DEVICE_ERROR_BASE_CODE, 0xe0);
	public final static long RESULT_CODE_PROTOCOL_ERROR = createError(DEVICE_ERROR_BASE_CODE, 0xe1);
	public final static long RESULT_CODE_COMMAND_CODE_ERROR = createError(DEVICE_ERROR_BASE_CODE, 0xe2);
	public final static long RESULT_CODE_COMMAND_FORMAT_ERROR = createError(DEVICE_ERROR_BASE_CODE, 0xe3);
	public final static long RESULT_CODE_MEMORY_ACCESS_ERROR = createError(DEVICE_ERROR_BASE_CODE, 0xe4);
	public final static long RESULT_CODE_DATA_MISMATCH_ERROR = createError(DEVICE_ERROR_BASE_CODE, 0xe5);
	public final static long RESULT_CODE_GET_PRODUCT_INDEX_NO_RECEIVED_ERROR = createError(DEVICE_ERROR_BASE_CODE, 0xe7);
	// firmware errors
	public final static long RESULT_CODE_FIRMWARE_ADDRESSING_ERROR = createError(DEVICE_ERROR_BASE_CODE, 0xa0);
	public final static long RESULT_CODE_BLOCK_SIZE_ERROR = createError(DEVICE_ERROR_BASE_CODE, 0xa1);
	public final static long RESULT_CODE_FIRMWARE_WRITE_ERROR = createError(DEVICE_ERROR_BASE_CODE, 0xa2);
	public final static long RESULT_CODE_FIRMWARE_WRITE_BLOCK_SIZE_ERROR = createError(DEVICE_ERROR_BASE_CODE, 0xa3);
	public final static long RESULT_CODE_FIRMWARE_WRITE_BLOCK_NO_ERROR = createError(DEVICE_ERROR_BASE_CODE, 0xa4);
	// task control errors
	public final static long RESULT_CODE_TASK_RUNNING_ERROR = createError(DEVICE_ERROR_BASE_CODE, 0xb0);
	public final static long RESULT_CODE_TASK_NO_REQUEST_WAITNG_WHEN_FINISHED_ERROR = createError(DEVICE_ERROR_BASE_CODE, 0xb1);
	public final static long RESULT_CODE_TASK_NO_RUNNING_WAITNG_WHEN_CANCEL_ERROR = createError(DEVICE_ERROR_BASE_CODE, 0xb2);
	public final static long RESULT_CODE_TASK_CAN_NOT_RUN_WITH_DATA_TRANSFER_ERROR = createError(DEVICE_ERROR_BASE_CODE, 0xb3);
	public final static long RESULT_CODE_TASK_CANCEL_ERROR = createError(DEVICE_ERROR_BASE_CODE, 0xb4);
	public final static long RESULT_CODE_INCALID_TASK_CODE_ERROR = createError(DEVICE_ERROR_BASE_CODE, 0xb5);
	public final static long RESULT_CODE_TASK_IS_ALREADY_RUNNING_ERROR = createError(DEVICE_ERROR_BASE_CODE, 0xb6);

	/*--------------------------------------------*/
	/* For platform specific error code           */
	/*--------------------------------------------*/
	public final static long GATT_SUCCESS = createError(PLATFORM_ERROR_BASE_CODE, 0x0000);
	/**
	 * Every platform code here except GATT_UNDEFINED is in OCLErrorInfo's supported list and is
	 * kept by conversion. GATT_FAILURE has the detail 0x0101, which is wider than a byte, so
	 * getGALabel shows only 0x01 for it.
	 */
	public final static long GATT_CONNECTION_CONGESTED = createError(PLATFORM_ERROR_BASE_CODE, 0x008f);
	public final static long GATT_FAILURE = createError(PLATFORM_ERROR_BASE_CODE, 0x0101);
	public final static long GATT_INSUFFICIENT_AUTHENTICAION = createError(PLATFORM_ERROR_BASE_CODE, 0x0005);
	public final static long GATT_INSUFFICIENT_ENCRYPTION = createError(PLATFORM_ERROR_BASE_CODE, 0x000f);
	public final static long GATT_INVALID_ATTRIBUTE_LENGTH = createError(PLATFORM_ERROR_BASE_CODE, 0x000d);
	public final static long GATT_INVALID_OFFSET = createError(PLATFORM_ERROR_BASE_CODE, 0x0007);
	public final static long GATT_READ_NOT_PERMITTED = createError(PLATFORM_ERROR_BASE_CODE, 0x0002);
	public final static long GATT_REQUEST_NOT_SUPPORTED = createError(PLATFORM_ERROR_BASE_CODE, 0x0006);
	public final static long GATT_WRITE_NOT_PERMITTED = createError(PLATFORM_ERROR_BASE_CODE, 0x0003);
	/**
	 * Written as a literal rather than through createError: the platform base 0x1000000000 with
	 * all 32 low bits set. It carries the platform bit but is not in the supported list, so
	 * converting it again gives the same value. Its low bits are nonzero, so isSuccess is false,
	 * and getGALabel shows 0x10 and 0xff.
	 */
	public final static long GATT_UNDEFINED = 0x10ffffffffL;
}
