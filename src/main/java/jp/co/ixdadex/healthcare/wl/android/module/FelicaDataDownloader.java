/*
 * Reads and writes the memory of a FeliCa or NFC-F device through a DeviceLink, using a per-model
 * DeviceSettings2 table read by numeric item keys. The caller passes the settings with
 * setParameters, picks a model with setName, chooses the link with onEvent or setDevice, and opens
 * it with connect; most later methods throw IllegalStateException when a step is missing. A
 * download runs setStatus, then sync, which reads a status area, decodes each selected model's
 * pointer and count, plans read frames over a wrap-around store and collects the records, then
 * readStatus, which joins them in model order. All memory requests pass through sendCommand, which
 * retries within a count and time limit.
 */
package jp.co.ixdadex.healthcare.wl.android.module;

import android.content.Context;
import android.content.Intent;
import android.nfc.tech.NfcF;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 
 * FeliCaDataDownloader
 *
 */
final class FelicaDataDownloader extends EquipmentBase {

	/**
	 * One shared instance, created lazily by getInstance and dropped by disconnect so the next
	 * getInstance builds a fresh one.
	 */
	private static FelicaDataDownloader instance = null;
	
	/**
	 * Mode byte for every memory read and write frame built here.
	 */
	final private int protocolVersion = 1;
	/**
	 * Open attempts per connect for system code 65249 and for 34996; static, so they are shared by
	 * every instance and kept across disconnect.
	 */
	private static int felicaScanNum = 1;
	private static int caomeiScanNum = 1;
	private Context context;
	private Intent intent;
	
	private String modelId;
	private DeviceSettings2 productConf;
	private DeviceLink device;
	/**
	 * Filled by sync: model position key ("1" for model index 0) to that model's records, each
	 * prefixed with the key's byte.
	 */
	private Hashtable downloadData;
	/**
	 * Built by prepareBlocks: the same model position key to a Vector of FrameBuilder read
	 * commands.
	 */
	private Hashtable dataBlocks;
	private CommandConfig listener;
	private Hashtable confs;
	private ResponseParser verifier;
	/**
	 * -1 means no download has been selected yet; sync refuses to run in that state.
	 */
	private int dataType;
	private int dlType;
	/**
	 * Current system code; connect flips it between 65249 and 34996 after a failed round.
	 */
	private int systemCode;
	
	private FelicaDataDownloader(Context applicationContext, Intent nfcTagDiscoveredIntent) {
		
		context = applicationContext;
		intent = nfcTagDiscoveredIntent;
		modelId = null;
		productConf = null;
		device = null;
		dataBlocks = null;
		downloadData = null;
		verifier = null;
		dataType = -1;
		dlType = 0;
		// Starting with 34996 means the first connect uses caomeiScanNum.
		systemCode = 34996;
	}
	
	/**
	 * Extracts a bit field from buffer at offset. The mask is read right to left as bits from bit
	 * 0 up: '1' keeps the bit, 'E' or 'O' marks an even or odd parity bit over all lower bits, '0'
	 * and 'F' only advance. The value spans ceil(mask length / 8) big-endian bytes, so a
	 * 12-character mask reads 2 bytes. After masking, factor is added and the result is wrapped or
	 * clamped against maxVal and minVal as traced below.
	 */
	private int decodeField(byte[] buffer, int offset, String mask, int factor, int maxVal, int minVal, int valType) throws DeviceException {
		
		char[] masks = mask.toCharArray();
		
		int bitMask = 0;
		int evenMask = -1;
		int oddMask = -1;
		int bitValue = 1;
		
		// Example: mask "E1111111" gives bitMask 0x7F and evenMask 7.
		for (int i = masks.length - 1; i >= 0; i--) {
			
			if (masks[i] == '1') {
				bitMask = bitMask | bitValue;
			} else if (masks[i] == '0') {
			} else if (masks[i] == 'E') {
				evenMask = masks.length - 1 - i;
			} else if (masks[i] == 'F') {
			} else if (masks[i] == 'O') {
				oddMask = masks.length - 1 - i;
			}
			
			bitValue = bitValue << 1;
		}
		
		// Rounds up, so any partial byte of mask still reads a whole byte.
		int length = masks.length / 8;
		
		if ( ( masks.length % 8 ) != 0 ) {
			length++;
		}
		
		// Convert bytes to short.
		int realValue = 0;
		
		for (int i = 0; i < length; i++) {
			
			realValue = realValue | ((buffer[offset + i] & 0xff) << (8 * (length - i - 1)));
		}
		
		// Check even parity.
		if (evenMask != -1) {
			
			int checkMask = 1 << evenMask; 
			int checkBit = 1 << (evenMask - 1);
			
			int bitCount = 0;
			
			// Counts the set bits below the parity bit, from bit evenMask-1 down to bit 0.
			for (int i = evenMask - 1; i >= 0; i--) {
				
				if ( (checkBit & realValue) != 0) {
					bitCount++;
				}
				
				checkBit = checkBit >> 1;
			}
			
			bitCount = bitCount % 2;
			
			// Even parity: the parity bit must equal the low-bit count mod 2. Example: 0x83 has
			// two low bits set, so bit 7 must be clear and a parity error is thrown.
			if ( ( ( bitCount != 0) && (( checkMask & realValue) == 0) ) || ( ( bitCount == 0) && ( ( checkMask & realValue) != 0) ) )
				throw new DeviceException(16, "even parity check err");
		}
		
		// Check odd parity.
		if (oddMask != -1) {
			
			int checkMask = 1 << oddMask; 
			int checkBit = 1 << (oddMask - 1);
			
			int bitCount = 0;
			for (int i = oddMask - 1; i >= 0; i--) {
				
				if( (checkBit & realValue) != 0) {
					bitCount++;
				}
				
				checkBit = checkBit >> 1;
			}
			
			bitCount = bitCount % 2;
				
			// Odd parity is the reverse: the parity bit must be set exactly when the low-bit count
			// is even.
			if ( ( ( bitCount != 0) && ( ( checkMask & realValue) != 0) ) || ( ( bitCount == 0) && ( ( checkMask & realValue) == 0) ) )
				throw new DeviceException(16, "odd parity check err");
		}
		
		// Parity bits are outside bitMask, so masking drops them before the offset is applied.
		realValue = realValue & bitMask;
		realValue = realValue + factor;
		
		// A value above minVal wraps to maxVal plus the excess. With prepareBlocks' call (maxVal =
		// lower bound 0, minVal = upper bound 99), a raw 102 returns 0 + 3 = 3.
		if ( realValue > minVal ) {
			return maxVal + ( realValue - minVal );
		}
		else if ( realValue < maxVal ) {
			// valType 0 replaces a value below maxVal with minVal; valType 1 only lifts negative
			// values to 0.
			if ( valType == 0 ) {
				realValue = minVal;
			}
			else if ( valType == 1 && realValue < 0 ) {
				realValue = 0;
			}
		}
		
		return realValue;
	}
	
	/**
	 * The arguments are only used on the first call; later calls return the existing instance
	 * unchanged, and setContext or setIntent update it.
	 */
	public static synchronized FelicaDataDownloader getInstance(Context applicationContext, Intent nfcTagDiscoveredIntent) {
		
		if (instance == null) {
			instance = new FelicaDataDownloader(applicationContext, nfcTagDiscoveredIntent);
		}
		
		return instance;
	}
	
	/**
	 * Turns a model's newest-record index and record count into read frames. Config items 50, 52
	 * and 53 give the store start, per-frame byte limit and record size. The first loop finds at
	 * most two address ranges, the second splits each range into frames of up to remainSize bytes,
	 * and the frame list is stored under the model position key.
	 */
	private void buildCommands(int firstDataAddress, int dataCount, int minAddress, int maxAddress, int remainSize, int modelPos) {
		
		int[][] minAndMaxAddress = new int[2][];
		
		int minStoreAddress = productConf.getValue(50, modelPos);
		int maxStoreAddress = productConf.getValue(52, modelPos);
		int dataSize = productConf.getValue(53, modelPos);

		// Calculate first address and last address of data to save. Currently, maximum two parts are needed.
		int minusPos = dataCount;

		// Example: store start 100, record size 10, first 2, count 5, maxAddress 9. Pass 1:
		// maxAddr 120, minAddr 80 is below 100, so range [100,130) holds 3 records and 2 remain,
		// continuing from index 9. Pass 2: maxAddr 190, minAddr 180 gives [180,200). A count of 0
		// leaves both slots empty and stores an empty command list.
		for (int i = 0; minusPos > 0; i++) {

			int maxAddr = minStoreAddress + firstDataAddress * dataSize;
			int minAddr = maxAddr - (minusPos - 1) * dataSize;

			minAndMaxAddress[i] = new int[2];

			if (minStoreAddress > minAddr) {

				// The range wraps around: take the part from the start of the store, then continue from the end.
				minAndMaxAddress[i][0] = minStoreAddress;
				minAndMaxAddress[i][1] = maxAddr + dataSize;
				minusPos = (dataCount - firstDataAddress - 1);
				firstDataAddress = maxAddress;
			} else {
				minAndMaxAddress[i][0] = minAddr;
				minAndMaxAddress[i][1] = minAddr + minusPos * dataSize;
				minusPos = 0;
			}
		}

		// Calculate data request blocks( this block canbe stored in maxStoreAddress byte ) of data to save currently.
		Vector commands = new Vector();

		// A null slot means the first loop needed only one range.
		for (int i = 0; i < 2; i++) {

			if (minAndMaxAddress[i] == null)
				break;

			int minAddr = minAndMaxAddress[i][0];
			int maxAddr = minAndMaxAddress[i][1];
			int maxOfDl = maxAddr;

			// For split commands
			while (maxAddr > minAddr) {

				// In this section, range means indicate range of data to split.
				// maxOfEachDate : max count of data each request.
				// minAddrOfRange : start address of the request.
				// downloadSize : size of the request.
				int maxOfEachDate = maxStoreAddress / dataSize;
				// Example: limit 160 and record size 10 give 16 per step; with remainSize 32 each
				// frame starts 2 steps below maxOfDl and reads 32 bytes.
				int minAddrOfRange = maxOfDl - remainSize / maxOfEachDate;
				int downloadSize = remainSize;

				// Case : Request address is under limit
				if (minAddrOfRange < minAddr) {

					// The last frame is shortened so it starts exactly at the range's lower end.
					downloadSize = (maxOfDl - minAddr) * maxOfEachDate;
					minAddrOfRange = minAddr;
				}

				maxOfDl = maxOfDl - (downloadSize / maxOfEachDate);
				maxAddr = minAddrOfRange;

				MemoryRequest command = new MemoryRequest();
				command.setReadRequest(minAddrOfRange, downloadSize);
				FrameBuilder builder = new FrameBuilder();
				builder.addFrame(command);
				builder.setMode((byte) 1);
				commands.addElement(builder);
			}
		}
		
		dataBlocks.put(modelPos + 1 + "", commands);
	}

	/**
	 * Sends the command's preset 0 and returns the payload that verifier extracts for the
	 * command's mode. Response errors 8 and 1 resend, up to aimSdkBase attempts and within 4.5 s
	 * of the first send; 11 or any other code ends with a DeviceException. aimSdkBase is also
	 * passed to receive, so it sets both that argument and the retry limit.
	 */
	private byte[] sendCommand( FrameBuilder command, int buffSize, int aimSdkBase ) {

		try {

			int retryCount = 0;
			int maxRetry = 0;
			long startTime = System.currentTimeMillis();

			while( true ) {

				try {
					
					byte[] request = command.getPreset( 0 );
					device.send( request );
					byte[] response = device.receive( buffSize, aimSdkBase );
					return verifier.extractData( command.getMode(), response );
				}
				catch( ResponseException error ) {

					// Reset on every error, but always to the same value, so the limit stays
					// aimSdkBase.
					maxRetry = aimSdkBase;
					int type = error.getErrorCode();

					if ( type == 11 ) {

						throw new DeviceException( 0, "invalid response" );
					}
					else if ( type == 8 || type == 1 ) {

						retryCount++;

						if ( ( retryCount >= maxRetry ) || ( ( System.currentTimeMillis() - startTime ) >= 4500L ) )
							throw new DeviceException( 0, "invalid response" );

						LogHelper.log( "Response type error. Type: " + type + " Retry: " + retryCount );
					}
					else {

						throw new DeviceException( 0, "invalid command or response" );
					}
				}
				catch( EquipmentException error ) {

					// Device-layer exceptions pass through unchanged instead of being wrapped as
					// unexpected errors.
					throw error;
				}
				catch( Throwable error ) {

					error.printStackTrace();
					throw new DeviceException( 0, "unexpected error" );
				}
			}
		}
		catch( Throwable undeclared ) {

			// Exceptions thrown inside the catch blocks above reach here too; sneakyThrow rethrows
			// them unchanged without a throws clause.
			throw sneakyThrow( undeclared );
		}
	}
	
	/**
	 * Reads the status area (config 21, 25) in one readRange call, then for each model selected in
	 * dataType decodes its newest-record index and unsent count and calls buildCommands. Frame
	 * payload size is config item 8 minus header and footer size.
	 */
	private void prepareBlocks() throws DeviceException {
		
		int modelCount = productConf.getValue(3, 0);
		int memoryAddr = productConf.getValue(21, 0);
		int memorySize = productConf.getValue(25, 0);
		int footerSize = productConf.getValue(6, 0);
		int headerSize = productConf.getValue(5, 0);
		int blockSize = productConf.getValue(8, 0) - footerSize - headerSize;
		byte[] memory = readRange(memoryAddr, memorySize);
		
		int tmpDataType = dataType;
		
		if (tmpDataType == 0) {
			// 0 selects bits 0 to 7, meaning the first eight models.
			tmpDataType = 255;
		}

		dataBlocks = new Hashtable();
		int secondCount = 0;
		int secondAddr = 0;

		// testVal is 1 << i, so bit i of the data type selects model i.
		for (int i = 0, testVal = 1; i < modelCount; i++, testVal = testVal << 1) {
			
			if ( (tmpDataType & testVal) != 0) {

				int minValue = productConf.getValue(29, i);
				int bitSize = productConf.getValue(26, i);
				int dataAddress = productConf.getValue(33, i);
				String mask = productConf.getStringValue(28, i);
				String dataMask = productConf.getStringValue(35, i);
				int dataFactor = productConf.getValue(30, i);
				int dataMaxValue = productConf.getValue(31, i);
				int addrRange = productConf.getValue(36, i);
				
				int firstDataAddress;
				int dataCount;
				
				// dlType 1 ignores the stored count and reads the whole index range, for example 0
				// to 99 gives 100 records.
				if (dlType == 1) {
					
					firstDataAddress = decodeField(memory, bitSize, mask, minValue, dataFactor, dataMaxValue, 0);
					dataCount = dataMaxValue - dataFactor + 1;
				} else {
					
					firstDataAddress = decodeField(memory, bitSize, mask, minValue, dataFactor, dataMaxValue, 0);
					// valType 1 turns a negative decoded count into 0.
					dataCount = decodeField(memory, dataAddress, dataMask, 0, addrRange, dataMaxValue + 1, 1);
				}
				
				// For this model, model 1's pointer and count are derived from model 0's, 24 to
				// each: pointer 3 and count 2 become 3*24+23 = 95 and 48. It depends on model 0
				// being handled first in this ascending loop; if bit 0 is not selected, model 1
				// gets pointer 23 and count 0.
				if (modelId.equals("WMB-02C")) {
					LogHelper.log("MB2特殊処理前:Ｉｎｄｅｘ:" + i + ",測定データポインタ:" + firstDataAddress + ",測定データ未送信数:" + dataCount
							+ ",日毎測定データポインタ:" + secondAddr + ",日毎測定データ未送信数:" + secondCount);

					if (i == 0) {
						secondAddr = firstDataAddress;
						secondCount = dataCount;
					} else if (i == 1) {
						firstDataAddress = secondAddr * 24 + (24 - 1);
						dataCount = secondCount * 24;
					}
					
					LogHelper.log("MB2特殊処理後:Ｉｎｄｅｘ:" + i + ",測定データポインタ:" + firstDataAddress + ",測定データ未送信数:" + dataCount
							+ ",日毎測定データポインタ:" + secondAddr + ",日毎測定データ未送信数:" + secondCount);
				}
				
				buildCommands(firstDataAddress, dataCount, dataFactor, dataMaxValue, blockSize, i);
			}
		}
	}
	
	/**
	 * Tries device.open with the current system code up to that code's scan count. Failures before
	 * the last try are swallowed; the last one flips the code and rethrows, so the next connect
	 * tries the other code. The device must already be set by onEvent or setDevice.
	 */
	@Override
	public void connect() throws EquipmentException {
		
		int count = 0;
		
		if (systemCode == 65249) {
			
			count = felicaScanNum;
			
			// A count of 0 or less flips the code and throws subCode 7 without opening, so the
			// next call uses the other code's count.
			if (count <= 0) {
				
				systemCode = 34996;
				throw new DeviceException(7, "felicaScanNum is invalid");
			}
		} else if (systemCode == 34996) {
			
			count = caomeiScanNum;
			
			if (count <= 0) {
				
				systemCode = 65249;
				throw new DeviceException(7, "caomeiScanNum is invalid");
			}
		} else {
			// Any other code is reset to 65249 before failing.
			systemCode = 65249;      //default 65249
			throw new DeviceException(7, "systemCode is invalid");
		}
		
		for (int i = 0; i < count; i++) {
			
			try {

				device.open(systemCode);

				return;
			} catch (EquipmentException ex) {
				
				if (i + 1 >= count) {
					
					// Switch to the other system code for the next attempt.
					if (systemCode == 65249) {
						
						systemCode = 34996;
					} else {
						
						systemCode = 65249;
					}
					
					throw ex;
				}
			}
		}
	}
	
	/**
	 * Needs setParameters and setName first. A data type of 0 is ignored and keeps the previous
	 * selection; dlType must be 0 or 1.
	 */
	@Override
	public void setStatus(int dataType, int dlType) {
		
		if (confs == null)
			throw new IllegalStateException("called in illegal state");
		
		if (modelId == null)
			throw new IllegalStateException("called in illegal state");
		
		if (dataType == 0)
			return;
		
		if (dataType < 0)
			throw new IllegalArgumentException("invalide dataType");
		
		if (dlType < 0 || 1 < dlType)
			throw new IllegalArgumentException("dlType is out of range");
		
		this.dataType = dataType;
		this.dlType = dlType;
	}
	
	/**
	 * For any type but 1, device must already be an WLNfcFDevImpl (see onEvent), or the cast or
	 * call fails.
	 */
	public void setDevice(int type, Object connector) {
		
		// Type 1 takes the FeliCa device singleton and ignores connector.
		if (type == 1) {
			
			device = WLFelicaDevImpl.getInstance();
		} else {
			
			((WLNfcFDevImpl) device).setNfcTag((NfcF) connector);
		}
	}
	
	/**
	 * blockType is a bitmask over the items of config 39 to 42, and data must hold all items back
	 * to back, selected or not. Example: item sizes 4, 2, 6 and blockType 0b101 write data[0..4)
	 * and data[6..12) to their item addresses, so data needs at least 12 bytes. Each write goes in
	 * its own frame.
	 */
	@Override
	public void writeBlock(int blockType, byte[] data) {
		
		if (confs == null)
			throw new IllegalStateException("called in illegal state");
		
		if (device == null)
			throw new IllegalStateException("device is not opend");
		
		if (modelId == null)
			throw new IllegalStateException("called in illegal state");
		
		// 0 selects no items, so nothing is sent.
		if (blockType == 0)
			return;
		
		if (blockType < 0)
			throw new IllegalArgumentException("blockNo is negative");
		
		if (data == null || data.length < 1)
			throw new NullPointerException();
		
		int dataAddress = productConf.getValue(39, 0);
		int emptyItemCount = productConf.getValue(40, 0);
		Vector memoryReqs = new Vector();
		
		for (int i = 0, index = 0, testVal = 1; i < emptyItemCount; i++, testVal = testVal << 1) {
			
			int addr = productConf.getValue(41, i) + dataAddress;
			int itemSize = productConf.getValue(42, i);
			
			if ((blockType & testVal) != 0) {
				
				MemoryRequest request = new MemoryRequest();
				byte[] saveData = new byte[itemSize];
				
				if ( ( index + itemSize ) > data.length ) {
					throw new IllegalArgumentException("invalid blockData size");
				}
				
				System.arraycopy(data, index, saveData, 0, itemSize);
				request.setWriteRequest(addr, saveData);
				memoryReqs.addElement(request);
				index += itemSize;
			} else {
				// Unselected items still consume their bytes so later items keep their offsets.
				index += itemSize;
			}
		}
		
		int dataCount = memoryReqs.size();
		
		for (int i = 0; i < dataCount; i++) {
			
			FrameBuilder builder = new FrameBuilder((byte) protocolVersion);
			builder.addFrame((MemoryRequest) memoryReqs.elementAt(i));
			sendCommand(builder, 201, 23);
		}
	}

	void setContext(Context applicationContext) {
		this.context = applicationContext;
	}
	void setIntent(Intent nfcTagDiscoveredIntent) {
		this.intent = nfcTagDiscoveredIntent;
	}

	@Override
	public void setName(String modelID) {
		
		if (confs == null)
			throw new IllegalStateException("called in illegal state");
		
		if (modelID == null || modelID.length() == 0)
			throw new NullPointerException("modelID is null");
		
		modelId = modelID;
		productConf = (DeviceSettings2) confs.get(modelID);
		
		if (productConf == null)
			throw new IllegalArgumentException("product conf is not found");
		
		verifier = new ResponseParser(productConf);
	}
	
	@Override
	public void setParameters(Hashtable productConfs, CommandConfig commandConf) {
		
		if ((productConfs == null) || (productConfs.size() == 0) || (commandConf == null))
			throw new NullPointerException();
		
		confs = productConfs;
		listener = commandConf;
	}
	
	@Override
	public void setEnabled(boolean active) {
		
		device.setActive(active);
	}	
	
	/**
	 * Sends the mode-0 preset frame and returns blockSize bytes starting at response offset 6.
	 * Response errors 8 and 1 resend, up to 20 attempts and within 4 s; any other error becomes
	 * DeviceException 8, and non-response failures become subCode 0.
	 */
	@Override
	public byte[] readBlock(int blockSize) throws DeviceException {

		if (confs == null) {
			throw new IllegalStateException("called in illegal state");
		} else if (device == null) {
			throw new IllegalStateException("device is not opend");
		} else if (blockSize <= 0) {
			throw new IllegalArgumentException("invalid size");
		}
		
		FrameBuilder builder = new FrameBuilder((byte) 0);
		byte[] aimSdk = builder.getPreset(0);
		int retryCount = 0;
		int maxRetry = 0;
		byte[] response;
		
		long startTime = System.currentTimeMillis();
		
		while ( true ) {
			
			try {
				
				device.send(aimSdk);

				response = device.receive(201, 0x14);
				ResponseParser.validateResponse(response);
			}
			
			catch ( ResponseException error ) {
				
				maxRetry = 0x14;
				int type = error.getErrorCode();
				
				if ( (type == 8) || (type == 1) ) {		
					
					retryCount++;
					if ( (retryCount < maxRetry) && ( (System.currentTimeMillis() - startTime) < 4000L ) ) {
						LogHelper.log("Response type error. Type: " + type + " Retry: " + retryCount);		
						// Only the retry path loops; a valid response falls through and returns on
						// the first pass.
						continue;
					} else {
						LogHelper.log("GPI Mes = " + error.getMessage());
						throw new DeviceException(8, "error response received");
					}
				}
				else {
					
					LogHelper.log("GPI Mes = " + error.getMessage());
					throw new DeviceException(8, "error response received");
				}
			}
			
			catch ( Throwable unexpected ) {
				
				LogHelper.log("GPI Mes = " + unexpected.getMessage());
				throw new DeviceException(0, "unexpected error");
			}
			
			byte[] returnValue = new byte[blockSize];
			// A response shorter than 6 + blockSize bytes throws ArrayIndexOutOfBoundsException
			// here, outside the retry handling.
			System.arraycopy(response, 6, returnValue, 0, blockSize);
			return returnValue;
		}
	}
	
	/**
	 * Does nothing, and keeps the shared instance, when no device was ever set.
	 */
	@Override
	public void disconnect() throws DeviceException {
		
		if (device == null)
			return;
		
		device.close();
		
		instance = null;
	}
	
	/**
	 * Reads dataSize bytes from config item 38 in a single frame, so the size must fit one
	 * response.
	 */
	@Override
	public byte[] readData(int dataSize) {
		
		if (confs == null)
			throw new IllegalStateException("called in illegal state");
		
		if (device == null)
			throw new IllegalStateException("device is not opend");
		
		if (modelId == null)
			throw new IllegalStateException("called in illegal state");
		
		if (dataSize <= 0)
			throw new IllegalArgumentException("invalid size");
		
		int dataAddress = productConf.getValue(38, 0);
		
		MemoryRequest request = new MemoryRequest();
		request.setReadRequest(dataAddress, dataSize);
		FrameBuilder builder = new FrameBuilder((byte) protocolVersion);
		builder.addFrame(request);
		
		byte[] data = sendCommand(builder, 201, 20);
		
		return data;
	}
	
	/**
	 * Reads dataSize bytes in frames of at most one payload (config item 8 minus header and
	 * footer). Addresses step in units of config item 4 bytes: payload 48, unit 16 and 100 bytes
	 * read 48, 48, 4 at addresses a, a+3, a+6.
	 */
	@Override
	public byte[] readRange(int minAddress, int dataSize) {
		
		if (confs == null)
			throw new IllegalStateException("called in illegal state");
		
		if (device == null)
			throw new IllegalStateException("device is not opend");
		
		if (modelId == null)
			throw new IllegalStateException("called in illegal state");
		
		if (minAddress < 0)
			throw new IllegalArgumentException("addr is negative");
		
		if (dataSize <= 0)
			throw new IllegalArgumentException("invalid size");
		
		int memMapSize = productConf.getValue(4, 0);
		
		int headerSize = productConf.getValue(5, 0);
		int footerSize = productConf.getValue(6, 0);
		int blockSize = productConf.getValue(8, 0) - headerSize - footerSize;
		byte[] result = new byte[dataSize];
		
		int index = 0;
		
		while (dataSize > 0) {
			
			byte[] fragments;
			int needSize;
			
			if (dataSize < blockSize) {
				
				needSize = dataSize;
			} else {
				
				needSize = blockSize;
			}
			
			MemoryRequest request = new MemoryRequest();
			request.setReadRequest(minAddress, needSize);		
			FrameBuilder builder = new FrameBuilder((byte) protocolVersion);	
			builder.addFrame(request);
			
			fragments = sendCommand(builder, 201, 20);
			
			// Each response must carry at least needSize bytes.
			System.arraycopy(fragments, 0, result, index, needSize);
			index += needSize;
			
			dataSize -= needSize;
			minAddress += (needSize / memMapSize);
		}
		
		return result;
	}
	
	/**
	 * Total of all item sizes, which is the data length writeBlock needs when every item is
	 * selected.
	 */
	@Override
	public int getCount() {
		
		if (confs == null)
			throw new IllegalStateException("called in illegal state");
		
		if (modelId == null)
			throw new IllegalStateException("called in illegal state");
		
		int count = productConf.getValue(40, 0);
		int blockSize = 0;
		
		for (int i = 0; i < count; i++) {
			
			blockSize += productConf.getValue(42, i);
		}
		
		return blockSize;
	}
	
	/**
	 * Sends the preset for type 0 or 1 in a mode-15 frame and waits for a response that verifier
	 * accepts; its payload is discarded. An NFC-F link is activated first. Response errors 8 and 1
	 * resend, up to 50 attempts and within 10 s of the first send.
	 */
	@Override
	public void selectMode(int type) {

		try {

			int retryCount = 0;
			int maxRetry = 50;
			int bufSize = 201;

			if ( confs == null ) throw new IllegalStateException( "called in illegal state" );
			if ( device == null ) throw new IllegalStateException( "device is not opend" );
			if ( type != 0 ) {

				if ( type != 1 ) throw new IllegalArgumentException( "Invalid endType" );
			}

			FrameBuilder builder = new FrameBuilder( (byte) 15 );
			byte[] aimSdk = builder.getPreset( type );

			if ( device instanceof WLNfcFDevImpl ) {

				device.setActive( true );
			}

			try {
				device.send( aimSdk );
			}
			catch (EquipmentException e) {

				throw e;
			}
			catch ( Throwable error ) {

				throw new DeviceException( 0, "unexpected error access end" );
			}

			long startTime = System.currentTimeMillis();

			while ( true ) {

				byte[] response = null;

				try {

					// The first pass only receives, since the frame was already sent above.
					if ( retryCount > 0 ) {

						device.send( aimSdk );
					}

					response = device.receive( bufSize, maxRetry );
					response = verifier.extractData( builder.getMode(), response );
					return;
				}
				catch ( ResponseException responseError ) {

					maxRetry = 50;
					int errorType = responseError.getErrorCode();

					if ( errorType == 11 ) {

						throw new DeviceException( 0, "invalid response" );
					}
					else if ( errorType == 8 || errorType == 1 ) {

						retryCount++;

						if ( ( retryCount >= maxRetry ) || ( ( System.currentTimeMillis() - startTime ) >= 10000L ) )
							throw new DeviceException( 0, "invalid response" );

						LogHelper.log( "Response type error. Type: " + errorType + " Retry: " + retryCount );
					}
					else {

						throw new DeviceException( 0, "invalid command or response" );
					}
				}
				catch ( EquipmentException ee ) {

					throw ee;
				}
				catch ( Throwable unexpected ) {

					throw new DeviceException( 0, "unexpected error access end" );
				}
			}
		}
		catch ( Throwable undeclared ) {

			throw sneakyThrow( undeclared );
		}
	}
	
	/**
	 * Writes reset values into the counters of each model selected in blockSet: the count field
	 * (config 37, mask 35, offset 34), plus the pointer field (config 32, mask 28, offset 27) when
	 * flag is 1. Field byte size is mask length / 8, so a 16-character mask gives 2 bytes.
	 */
	@Override
	public void setValue(int blockSet, int flag) {
		
		if ( confs == null ) throw new IllegalStateException( "called in illegal state" );
		if ( device == null ) throw new IllegalStateException( "device is not opend" );
		if ( modelId == null ) throw new IllegalStateException( "called in illegal state" );
		if ( flag < 0 || 1 < flag ) throw new IllegalArgumentException( "clearType is out of range" );

		if ( blockSet == 0 ) return;

		int rewriteType = productConf.getValue( 20, 0 );
		int modelCount = productConf.getValue( 3, 0 );
		int dataAddress = productConf.getValue( 23, 0 );
		
		int memoryAddr = productConf.getValue( 21, 0 );
		int memorySize = productConf.getValue( 25, 0 );

		// rewriteType 0 reads the status area (config 21, 25), patches it in memory and writes it
		// all back at config item 23 in one frame; other types write each field directly at its
		// offset plus config item 23.
		if ( rewriteType == 0 ) {

			byte[] blockData = readRange( memoryAddr, memorySize );

			for ( int i = 0, testVal = 1; i < modelCount; i++, testVal = testVal << 1 ) {

				if ( ( blockSet & testVal ) != 0 ) {

					int resetValue = productConf.getValue( 37, i );
					int size = productConf.getStringValue( 35, i ).length() / 8;
					int address = productConf.getValue( 34, i );
					byte[] value = ByteUtils.intToBytes( resetValue, size );
					System.arraycopy( value, 0, blockData, address, value.length );

					if ( flag == 1 ) {

						int resetValue2 = productConf.getValue( 32, i );
						int size2 = productConf.getStringValue( 28, i ).length() / 8;
						int address2 = productConf.getValue( 27, i );
						byte[] value2 = ByteUtils.intToBytes( resetValue2, size2 );
						System.arraycopy( value2, 0, blockData, address2, value2.length );
					}
				}
			}

			MemoryRequest request = new MemoryRequest();
			request.setWriteRequest( dataAddress, blockData );
			FrameBuilder builder = new FrameBuilder( (byte)protocolVersion );
			builder.addFrame( request );
			sendCommand( builder, 201, 23 );
		}
		else {

			for ( int i = 0, testVal = 1; i < modelCount; i++, testVal = testVal << 1 ) {

				if ( ( blockSet & testVal ) != 0 ) {

					int resetValue = productConf.getValue( 37, i );
					int size = productConf.getStringValue( 35, i ).length() / 8;
					int address = productConf.getValue( 34, i );
					byte[] value = ByteUtils.intToBytes( resetValue, size );

					MemoryRequest request = new MemoryRequest();
					request.setWriteRequest( address + dataAddress, value );
					FrameBuilder builder = new FrameBuilder( (byte)protocolVersion );
					builder.addFrame( request );
					sendCommand( builder, 201, 23 );

					if ( flag == 1 ) {

						int resetValue2 = productConf.getValue( 32, i );
						int size2 = productConf.getStringValue( 28, i ).length() / 8;
						int address2 = productConf.getValue( 27, i );
						byte[] value2 = ByteUtils.intToBytes( resetValue2, size2 );

						MemoryRequest request2 = new MemoryRequest();
						request2.setWriteRequest( address2 + dataAddress, value2 );
						FrameBuilder builder2 = new FrameBuilder( (byte)protocolVersion );
						builder2.addFrame( request2 );
						sendCommand( builder2, 201, 23 );
					}
				}
			}
		}
	}

	/**
	 * Rebuilds the frame plan with prepareBlocks, then downloads each model's frames and stores
	 * its records. Config item 52 is used as the record size here.
	 */
	@Override
	public void sync() throws DeviceException {

		if ( confs == null ) throw new IllegalStateException( "called in illegal state" );
		if ( device == null ) throw new IllegalStateException( "device is not opend" );
		if ( modelId == null ) throw new IllegalStateException( "called in illegal state" );
		if ( dataType < 0 ) throw new IllegalStateException( "download type is not set" );

		prepareBlocks();
		downloadData = new Hashtable();

		for ( Enumeration keys = dataBlocks.keys(); keys.hasMoreElements(); ) {

			Vector receivedData = new Vector();
			String modelPos = (String)keys.nextElement();
			Vector memoryReqs = (Vector)dataBlocks.get( modelPos );
			int dataSizeUnit = productConf.getValue( 52, Integer.parseInt( modelPos ) - 1 );
			int dataCount = 0;

			for ( Enumeration e = memoryReqs.elements(); e.hasMoreElements(); ) {

				FrameBuilder builder = (FrameBuilder)e.nextElement();
				byte[] record = sendCommand( builder, 201, 20 );
				receivedData.addElement( record );
				dataCount += record.length;
			}

			byte[] buff = new byte[dataCount];

			// Responses are joined in reverse command order, undoing the high-to-low order of
			// buildCommands.
			for ( int j = receivedData.size() - 1, index = 0; j >= 0; j-- ) {

				byte[] tmpData = (byte[])receivedData.elementAt( j );
				System.arraycopy( tmpData, 0, buff, index, tmpData.length );
				index += tmpData.length;
			}

			// Each record is prefixed with its one-byte model position.
			byte[] buff2 = new byte[( dataCount / dataSizeUnit ) + dataCount];
			byte[] testVal = { Byte.parseByte( modelPos ) };

			// Records are taken from the end of buff backwards, so buff2 holds them in reverse
			// record order. Example: size 8 and 24 bytes give 27 bytes: key byte, bytes 16..23,
			// key byte, 8..15, key byte, 0..7. The byte total must be a whole number of records or
			// the copy index goes negative.
			for ( int targetIndex = 0; dataCount > 0; ) {

				System.arraycopy( testVal, 0, buff2, targetIndex, 1 );
				targetIndex++;
				dataCount -= dataSizeUnit;
				System.arraycopy( buff, dataCount, buff2, targetIndex, dataSizeUnit );
				targetIndex += dataSizeUnit;
			}

			downloadData.put( modelPos, buff2 );
		}
	}
	
	/**
	 * Type 1 selects the FeliCa device singleton, any other type the NFC-F one; this must come
	 * before connect or setDevice.
	 */
	@Override
	public void onEvent(int type) {
		device = ( type == 1 ) ? WLFelicaDevImpl.getInstance() : WLNfcFDevImpl.getInstance(); 
	}

	/**
	 * 1 sets the attempt count for system code 65249, 2 for 34996; other values are ignored.
	 */
	void setScanNum( int systemCode, int maxRetry ) {

		if ( systemCode == 1 )
			felicaScanNum = maxRetry;
		else if ( systemCode == 2 )
			caomeiScanNum = maxRetry;
	}

	/**
	 * Joins the downloaded buffers in model position order, since Hashtable key order is
	 * unspecified. Returns null when sync has stored nothing.
	 */
	@Override
	public byte[] readStatus() {

		if ( confs == null ) throw new IllegalStateException( "called in illegal state" );
		if ( device == null ) throw new IllegalStateException( "device is not opend" );

		if ( downloadData == null || downloadData.size() < 1 ) return null;

		int modelCount = productConf.getValue( 3, 0 );
		byte[][] keisokuBlock = new byte[modelCount][];
		int leng = 0;

		for ( Enumeration keys = downloadData.keys(); keys.hasMoreElements(); ) {

			String modelPos = (String)keys.nextElement();
			// Keys are model index + 1, so key "1" goes to slot 0.
			int index = Byte.parseByte( modelPos ) - 1;
			keisokuBlock[ index ] = (byte[]) downloadData.get( modelPos );
			leng += keisokuBlock[ index ].length;
		}

		byte[] buff = new byte[leng];

		for ( int i = 0, targetIndex = 0; i < modelCount; i++ ) {

			if ( keisokuBlock[i] != null ) {

				System.arraycopy( keisokuBlock[i], 0, buff, targetIndex, keisokuBlock[i].length );
				targetIndex += keisokuBlock[ i ].length;
			}
		}

		return buff;
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow( Throwable thrown ) throws T {

		// The unchecked cast to a type variable is erased, so any Throwable leaves unchanged; the
		// RuntimeException return type only lets callers write throw sneakyThrow(e), and nothing
		// is ever returned.
		throw (T) thrown;
	}
}
