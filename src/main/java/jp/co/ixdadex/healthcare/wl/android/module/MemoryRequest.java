/*
 * Describes one memory access: type 1 for a read or 2 for a write, a 3-byte big-endian address,
 * and either a size byte or a payload. FrameBuilder reads it through the getters. Calling a setter
 * again overwrites the request.
 */
package jp.co.ixdadex.healthcare.wl.android.module;

final class MemoryRequest {

	/** read=1, write=2 */
	private int type = 0;
	
	private final int maxAddress = 0x03ffff;

	private final int addressLength = 3; 

	/** 3 bytes */
	private byte[] address = null;
	
	/** for WRITE */
	private byte[] data = null;

	/** for READ */
	private byte size = 0;	
	
	/**
	 * コンストラクタ
	 */
	MemoryRequest() {
	}

	/**
	 * 種別取得
	 * @return
	 */
	public int getType() {
		return type;
	}
	
	public void setReadRequest(int address, int size) {
		if(size < 1) {
			// Invalid size
			throw new IllegalArgumentException("Invalid size");			
		}
		type = 1;
		byte[] tmp = ByteUtils.intToBytes(address, addressLength);
		// Reads clear the top two bits of the first address byte, so 0xC12345 is stored as {0x01,
		// 0x23, 0x45}. The size keeps its low 8 bits, so 256 becomes 0.
		tmp[0] = (byte)(tmp[0] & 0x3f);
		this.address = tmp;
		this.size = (byte)(size & 0xff);
	}
	
	public void setWriteRequest(int address, byte[] payload) {
		if(address > maxAddress) {
			// Invalid address
			throw new IllegalArgumentException("Invalid address");
		}
		if(payload == null || payload.length < 1){
			// Invalid data
			throw new IllegalArgumentException("Invalid data");
		}
		type = 2;
		byte[] tmp = ByteUtils.intToBytes(address, addressLength);
		// Writes set the top two bits as a flag, so address 0x012345 becomes {0xC1, 0x23, 0x45}.
		tmp[0] = (byte)(tmp[0] | 0xc0);
		this.address = tmp;
		// The payload array is stored by reference, not copied.
		data = payload;
	}
	
	public byte[] getAddress() {
		return address;
	}

	public byte[] getData() {
		return data;
	}

	public byte getSize() {
		return size;
	}
}
