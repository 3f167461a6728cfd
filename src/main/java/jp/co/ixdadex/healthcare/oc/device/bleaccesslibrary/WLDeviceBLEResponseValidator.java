/*
 * Checks response frames received from the device and extracts their payload, throwing
 * WLErrDeviceException at the first check that fails. Every frame holds its total length in byte
 * 0, the response code in byte 1 and an XOR check byte (BCC) last. The header and check-area sizes
 * are read from the instrument configuration once, in the constructor. The static
 * checkProductIndexResponse checks the fixed 24-byte product-information reply. getData checks a
 * general frame against the command code that was sent, then returns only the bytes between the
 * header and the check area.
 */
package jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary;

/**
 *  A class to validate BLE response data
 */
final class WLDeviceBLEResponseValidator
{
	private WLConfigInstrument instrument;
	/**
	 * Number of leading frame bytes before the payload; getData copies data starting at this
	 * index.
	 */
	private int HEADER_SIZE;
	/**
	 * Number of trailing frame bytes after the payload; the error-code byte is the first of them
	 * and the BCC is the last.
	 */
	private int CHECK_SIZE;
	
	static final int POS_COMMAND = 1;
	static final int POS_FRAME_LENGTH = 0;

	static final byte ECODE_NONE_ERROR = (byte) 0x00;

	static final byte WLBLEResultDeviceBusy							= (byte) 0xB0;	// -80; status does not change under this status
	static final byte WLBLEResultDidNotStartTaskForFinish				= (byte) 0xB1;	// -79; already completed status
	static final byte WLBLEResultDidNotStartTaskForCancel				= (byte) 0xB2;	// -78; already canceled status
	static final byte WLBLEResultDidNotStartTaskForDataTransfer			= (byte) 0xB3;	// -77; Task cannot be started by data transfer failed
	static final byte WLBLEResultDidNotStartTaskForTaskRunning			= (byte) 0xB4;	// -76; Currently, transferring
	static final byte WLBLEResultDidNotStartTaskForInvalidTaskCode		= (byte) 0xB5;	// -75; invalid task code
	static final byte WLBLEResultDidNotStartTaskForAlreadyExecuted		= (byte) 0xB6;	// -74; already completed
	static final byte WLBLEResultInvalidBCC								= (byte) 0xE0;	// -32; invalid BCC
	static final byte WLBLEResultCommandCode							= (byte) 0xE2;	// -30; invalid command code
	static final byte WLBLEResultCommandFormat							= (byte) 0xE3;	// -29; invalid frame format
	static final byte WLBLEResultInvalidAccess							= (byte) 0xE4;	// -28; invalid access
	static final byte WLBLEResultBadData								= (byte) 0xE5;	// -27; invalid data
	static final byte WLBLEResultUnsentAccessStart						= (byte) 0xE7;	// -25; access start was not sent


	static final byte RES_PRODUCT_INDEX = (byte) 0x80;
	static final byte RES_SINGLE_ACCESS = (byte) 0x81;
	static final byte RES_DOUBLE_ACCESS = (byte) 0x82;
	static final byte RES_ACCESS_END = (byte) 0x8F;
	static final byte RES_ERROR = (byte) 0xFF;
	static final byte WLBLEResultProtocol							= (byte) 0xE1;	// -31  Protocol error
    /**
     * Same byte value as RES_PRODUCT_INDEX, but getData compares this one against the error-code
     * byte, not the response code.
     */
    static final byte WLBLEResultTimeout 							= (byte) 0x80;	// -128 for Timeout 
	static final byte WLBLEResultUnknown                    = (byte) 0xFF;  // -1  for Unknown error

	
	WLDeviceBLEResponseValidator(WLConfigInstrument instrument)
	{
		this.instrument = instrument;
		HEADER_SIZE = this.instrument.getConstantValue(5, 0);
		CHECK_SIZE = this.instrument.getConstantValue(6, 0);
	}
	
	/**
	 * XORs every byte from start to end inclusive; for example, bytes 0x08 and 0x00 give 0x08.
	 */
	private byte bcc(byte[] b, int start, int end)
	{
		byte bcc = 0;
		for(int i = start; i <= end; i++)
		{
			bcc ^= b[i];
		}
		return bcc;
	}

	/**
	 * Static, so it needs no instrument sizes and uses the fixed layout: 6 header bytes, 16 data
	 * bytes, the result code at byte 22 and the BCC at byte 23.
	 */
	static void checkProductIndexResponse(byte[] response) throws WLErrDeviceException {

		int responseSize = 24;
		if(response == null) {
			throw new WLErrDeviceException(WLEnumErrorType.WLAPIErrorDeviceIllegalResponseErrorType, "response is null");		
		}
		if(response.length != responseSize) {
			throw new WLErrDeviceException(WLEnumErrorType.WLAPIErrorDeviceIllegalResponseLengthErrorType, "response length is ilegal(" + response.length + ")");		
		}
		
		// frame byte check
		if((response[POS_FRAME_LENGTH] & 0xFF) != 0x18) {
			throw new WLErrDeviceException(WLEnumErrorType.WLAPIErrorDeviceIllegalFrameByteNumErrorType, "frame byte length is ilegal(" + (response[POS_FRAME_LENGTH]  & 0xFF) + ")");				
		}
		// command check
		if((response[POS_COMMAND] & 0xFF) != 0x80) {
			throw new WLErrDeviceException(WLEnumErrorType.WLAPIErrorDeviceResponseUnexpectedErrorType,"invalid response code was received(" + (response[POS_COMMAND] & 0xFF) + ")");
		}
		
		// result(3byte) check
		if(((response[2] & 0xFF) != 0) || ((response[3] & 0xFF) != 0) || ((response[4] & 0xFF) != 0)) {
			throw new WLErrDeviceException(WLEnumErrorType.WLAPIErrorDeviceResponseUnexpectedErrorType,"invalid status data was received(" + (response[2] & 0xFF) + "," + (response[3] & 0xFF) + "," + (response[4] & 0xFF) + ")");
		}
		
		// length check
		if((response[5] & 0xFF) != 16) {
			throw new WLErrDeviceException(WLEnumErrorType.WLAPIErrorDeviceIllegalDataLengthErrorType, "data size is ilegal(" + (response[5] & 0xFF) + ")");			
		}
		
		// result_code check （bytes[22]）
		if((response[22]  & 0xFF) != 0){
			throw new WLErrDeviceException(WLEnumErrorType.WLAPIErrorDeviceIllegalResponseResultErrorType, "error response code was received(" + (response[22]  & 0xFF) + ")");		
		}
		
		// bcc check
		int bcc = 0;
		for (int i = 0; i <= 22 ; i++){
			bcc ^= response[i];
		}
		if((bcc & 0xFF) != (response[response.length - 1] & 0xFF)) {
			throw new WLErrDeviceException(WLEnumErrorType.WLAPIErrorDeviceIllegalBccErrorType, "bcc code is ilegal");
		}
		
		
	}
	
	/**
	 * command is the code that was sent; the checks run in order: length, declared frame size,
	 * BCC, error reply, matching code, then error byte.
	 */
	byte[] getData(byte command, byte[] response) throws WLErrDeviceException {
		
		if(response == null){
			throw new WLErrDeviceException(WLEnumErrorType.WLAPIErrorDeviceIllegalResponseErrorType, "response is null");		
		}
		
		// Rejects arrays too short to hold a header and check area before bytes 0 and 1 are read.
		if(response.length < (HEADER_SIZE + CHECK_SIZE)){
			throw new WLErrDeviceException(WLEnumErrorType.WLAPIErrorDeviceIllegalDataLengthErrorType, "data length is illegal");		
		}
		
		// Read as an unsigned byte, so only frames of at most 255 bytes can pass the next check.
		int responseSize = response[POS_FRAME_LENGTH] & 0xFF;
		byte responseCode = response[POS_COMMAND];
		
		if(responseSize != response.length){
			throw new WLErrDeviceException(WLEnumErrorType.WLAPIErrorDeviceIllegalFrameByteNumErrorType, "frame byte is illegal");		
		}
		// The BCC covers bytes 0 through responseSize - CHECK_SIZE inclusive; with CHECK_SIZE 2
		// and a 10-byte frame, that is bytes 0..8, compared with byte 9.
		if(bcc(response, 0, responseSize- CHECK_SIZE) != response[responseSize - 1]) {
			throw new WLErrDeviceException(WLEnumErrorType.WLAPIErrorDeviceIllegalBccErrorType, "bcc code is illegal");
		}
		// Tested before the command match, so a 0xFF reply gets its own error type rather than
		// "unexpected".
		if(responseCode == RES_ERROR){
			throw new WLErrDeviceException(WLEnumErrorType.WLAPIErrorDeviceResponseErrorType, "error response code was received");
		}
		// A reply carries the sent command with its top bit set: command 0x01 expects 0x81.
		if(((command | 0x80) & 0xFF) != (responseCode & 0xFF)) {
			throw new WLErrDeviceException(WLEnumErrorType.WLAPIErrorDeviceResponseUnexpectedErrorType, "response not expected");
		}
		byte errorCode = response[responseSize - CHECK_SIZE];
		if(errorCode != ECODE_NONE_ERROR) {
			// Both branches throw the same error type; listed and unlisted codes differ only in
			// the log text.
			switch( errorCode )
			{
			case WLBLEResultInvalidBCC:
			case WLBLEResultProtocol:
			case WLBLEResultTimeout:
			case WLBLEResultUnsentAccessStart:
			case WLBLEResultDeviceBusy:
			case WLBLEResultDidNotStartTaskForFinish:
			case WLBLEResultDidNotStartTaskForCancel:
			case WLBLEResultDidNotStartTaskForDataTransfer:
			case WLBLEResultDidNotStartTaskForTaskRunning:
			case WLBLEResultDidNotStartTaskForInvalidTaskCode:
			case WLBLEResultDidNotStartTaskForAlreadyExecuted:
			case WLBLEResultCommandCode:
			case WLBLEResultCommandFormat   :
			case WLBLEResultInvalidAccess   :
			case WLBLEResultBadData         :
				WLUtilLogUtils.outputLog("response errorcode[" + errorCode + "] was received");
				throw new WLErrDeviceException(WLEnumErrorType.WLAPIErrorDeviceErrorCodeType, "error code[" + errorCode + "] was received");

			default:
				WLUtilLogUtils.outputLog("unknown response error code[" + errorCode + "] was received");
				throw new WLErrDeviceException(WLEnumErrorType.WLAPIErrorDeviceErrorCodeType, "error code[" + errorCode + "] was received");

			}
		}

		// For example, responseSize 12 with HEADER_SIZE 6 and CHECK_SIZE 2 gives 4 bytes copied
		// from index 6.
		int dataSize = responseSize - (HEADER_SIZE + CHECK_SIZE);
		byte[] data = new byte[dataSize];
		System.arraycopy(response, HEADER_SIZE, data, 0, dataSize);

		return data;
	}


}
