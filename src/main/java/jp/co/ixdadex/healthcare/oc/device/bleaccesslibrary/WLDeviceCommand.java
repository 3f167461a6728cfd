package jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary;

import java.util.Vector;

 /**
  * Class for Device command creation.
  */
final class WLDeviceCommand {

	/**
	* Product Information Acquisition (COMMAND)
	*/
	static final byte CMD_PRODUCT_INDEX = (byte)0x00;
	/**
	* Queue Storing COMMAND DO 
	*/
	static final byte CMD_SINGLE_ACCESS = (byte)0x01;
	/**
	* Queue Storing COMMAND DO 2 
	*/
	static final byte CMD_DOUBLE_ACCESS = (byte)0x02;
	/**
	* ACCESS END (COMMAND)
	*/
	static final byte CMD_ACCESS_END = (byte)0x0F;

	private static final int POS_FRAME_LENGTH = 0;
	private static final int POS_COMMAND = 1;

	/**
	 * getCommand returns these arrays themselves, not copies, so writing into one changes every
	 * later command. Each BCC is the XOR of the preceding bytes, e.g. 0x08^0x10 = 0x18.
	 */
	private static final byte[] PRODUCT_INDEX_COMMAND = new byte[] {	// 0x00: Request product information
			(byte)0x08,	// Frame Byte Number
			(byte)0x00,	// Command Code
			(byte)0x00,
			(byte)0x00,
			(byte)0x00,
			(byte)0x10,
			(byte)0x00,
			(byte)0x18,	// BCC
		};
	private static final byte[] ACCESS_END_COMMAND_OK = new byte[] {   // 0x0F: Access end
			(byte)0x08, // Frame Byte Number
			(byte)0x0F, // Command Code
			(byte)0x00, // Operation specified in DO 1 processing result
			(byte)0x00, // Operation specified in DO 2 processing result
			(byte)0x00, // Operation specified in DO 3 processing result
			(byte)0x00,
			(byte)0x00,
			(byte)0x07	// BCC
	};

	private static final byte[] ACCESS_END_COMMAND_ERR = new byte[] {   // 0x0F: Access end
			(byte)0x08, // Frame Byte Number
			(byte)0x0F, // Command Code
			(byte)0xFF, // Operation specified in DO 1 processing result
			(byte)0xFF, // Operation specified in DO 2 processing result
			(byte)0xFF, // Operation specified in DO 3 processing result
			(byte)0x00,
			(byte)0x00,
			(byte)0xF8	// BCC
	};

	/**
	 * The whole frame made by makeCommand, including write data, must fit in this buffer.
	 */
	private static final int MAX_BUF_LENGTH = 128;
	
	private byte commandCode;
	private WLEnumAccessEndType accessEndType;
	private Vector<WLDeviceCommandElement> vElement = new Vector<WLDeviceCommandElement>();

	// ---------------------------------------------------------
	// Package access method for Command object: startup processing
	// \param byte commandCode(Input values search the class constant name beginning with CMD_.)
	// 
	// ---------------------------------------------------------
	WLDeviceCommand(byte commandCode)
	{
		this.commandCode = commandCode;
	}
	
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
	 * Layout: length, command, then a 3-byte address and a size byte per element, then write data,
	 * then 0x00, then BCC. One read element gives an 8-byte frame.
	 */
	private byte[] makeCommand() {

		WLUtilLogUtils.outputLog("makeCommand start");
		byte[] work = new byte[MAX_BUF_LENGTH];
		// Indexed by element position; putElement keeps at most two elements.
		byte[][] writeDatas = new byte[CMD_DOUBLE_ACCESS][];
		// No command generated if there isn't even one commandElement object.
		int vecSize = vElement.size();
		
		work[POS_COMMAND] = commandCode;
		WLUtilLogUtils.outputLog("makeCommand work[POS_COMMAND]:" + work[POS_COMMAND]);
		
		// An empty element list yields null, not a frame.
		if(vecSize == 0) {
			return null;
		}

		int index = POS_COMMAND + 1;
		for(int i = 0; i < vecSize; i++)
		{
			// Based on each commandElement, set the data in command array.
			WLDeviceCommandElement element = (WLDeviceCommandElement)vElement.elementAt(i);
			int elementType = element.getType();
			switch(elementType)
			{
			 case WLDeviceCommandElement.TYPE_READ:	
				byte[] address = element.getAddress();
				WLUtilLogUtils.outputLog("makeCommand address" + WLUtilConvert.getHexString(address));
				System.arraycopy(address, 0, work, index, address.length);
				index += address.length;
				work[index] = element.getReadSize();
				WLUtilLogUtils.outputLog("makeCommand work[pos]:" + work[index]);
				break;
				 
			 case WLDeviceCommandElement.TYPE_WRITE:
				 address = element.getAddress();
				 System.arraycopy(address, 0, work, index, address.length);
				 index += address.length;
				 writeDatas[i] = element.getWriteData();
				 work[index] = (byte)(writeDatas[i].length & 0xFF);
				 break;
			 default:
				 // One undefined element makes the whole command null.
				 return null;
			}
			index++;
		}

		// All write data follow every address and size field, in element order.
		for(int i = 0; i< CMD_DOUBLE_ACCESS; i++) {
			if(writeDatas[i] != null) {
				System.arraycopy(writeDatas[i], 0, work, index, writeDatas[i].length);
				index += writeDatas[i].length;
			}
		}
		
		work[index] = 0x00;
		index++;
		
		// Set frame byte number (set after calculating the number of bytes)
		work[0] = (byte)(++index & 0xFF);
		
		// Calculate BCC up to the section before the BCC code
		index--;
		// BCC is the XOR of every earlier byte, including the length byte already written.
		work[index] = bcc(work, 0, index - 1);
		
		byte[] ret = new byte[index+1];
		System.arraycopy(work, 0, ret, 0, index+1);

		WLUtilLogUtils.outputLog("makeCommand cmd:" + WLUtilConvert.getHexString(ret));
		
		return ret; 
}

	// ---------------------------------------------------------
	// Package access method for Command object: get command data
	// 
	// 
	// ---------------------------------------------------------
	byte[] getCommand() {
		// CMD_ACCESS_END with no end type set returns null, as does any other command code.
		if(commandCode == CMD_PRODUCT_INDEX) {
			return PRODUCT_INDEX_COMMAND;
		}
		if(commandCode == CMD_SINGLE_ACCESS || commandCode == CMD_DOUBLE_ACCESS) {
			return makeCommand();
		}
		if(commandCode == CMD_ACCESS_END) {
			if(accessEndType == WLEnumAccessEndType.WLAPIAccessEndSuccess) {
				return ACCESS_END_COMMAND_OK;
			}
			if(accessEndType == WLEnumAccessEndType.WLAPIAccessEndFailure) {
				return ACCESS_END_COMMAND_ERR;
			}
		}
		return null;
	}
	byte getCommandCode() {
		return commandCode;
	}

	// ---------------------------------------------------------
	// Package access method for command object: addElement()
	// 
	// 
	// ---------------------------------------------------------
	void putElement(WLDeviceCommandElement element) {
		
		// Holds at most two elements; a third and any later one replace the second.
		if( vElement.size() < 2 ){
			vElement.addElement( element ); // Include element to vector.
		} else {
			vElement.setElementAt(element, 1);
		}
	}

	void setAccessEndType(WLEnumAccessEndType type)
	{
		accessEndType = type;
	}
	
	int size() {
		return vElement.size();
	}

}
