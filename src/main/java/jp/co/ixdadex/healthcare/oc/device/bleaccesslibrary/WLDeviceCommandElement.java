package jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary;

 /**
  * This is the class for creating elements for Device commands.
  */
final class WLDeviceCommandElement 
{
	static final int TYPE_UNDEFINED	= 0;
	static final int TYPE_READ		= 1;
	static final int TYPE_WRITE		= 2;

	private static final int LIMIT_ADDRESS = 0x03FFFF; // 18bit
	private static final int ADDRESS_SIZE = 3;
   	private int type = TYPE_UNDEFINED;
	private byte[] address = null;
	private byte size = 0x00;
	private byte[] data = null;
	
	// ---------------------------------------------------------
	// Package access method for command element: setReadElement()
	// 
	// 
	// ---------------------------------------------------------
	void setReadElement(int Address, int Size)
	{
		if( Size < 1 ){
			throw new java.lang.IllegalArgumentException("Invalid size");
		}
		type = TYPE_READ;	// Set read command.
		address = WLUtilConvert.int2bytes(Address, ADDRESS_SIZE);
		WLUtilLogUtils.outputLog("this.address : " + WLUtilConvert.getHexString(address));
		// Read addresses clear the top two bits of the first address byte, while write addresses
		// set them.
		address[0] = (byte)(address[0] & 0x3F);
		
		// Only the low eight bits are kept, so a Size of 256 becomes 0.
		size = (byte)(Size&0xFF);
		WLUtilLogUtils.outputLog("this.size : " + size);
	}

	// ---------------------------------------------------------
	// Package access method for command element: setWriteElement()
	// 
	// 
	// ---------------------------------------------------------
	void setWriteElement(int Address, byte[] Data){
		if( (Data == null) || (Data.length == 0) ){
			throw new java.lang.IllegalArgumentException("Invalid data");
		}
		type = TYPE_WRITE;	// Set write command.
		address = WLUtilConvert.int2bytes(Address, ADDRESS_SIZE);
		address[0] |= 0xC0;
		// The array is stored as given; no copy is made here.
		data = Data;
	}

	// ---------------------------------------------------------
	// Package access method for command element: getAddress()
	// 
	// Return: Address of command element.
	// ---------------------------------------------------------
	byte[] getAddress()
	{
		return address;
	}
	
	int getType()
	{
		return type;
	}
	
	byte[] getWriteData()
	{
		return data;
	}
	byte getReadSize() {
		return size;
	}


}
