/*
 * Talks to a measuring device through the OHQ WLP API: it sends command frames, waits for the
 * reply, and builds memory reads and writes, setting-index access, index clearing, vital-data
 * download and the session-ending command on top of that. Every exchange goes through request,
 * which resets three volatile fields, registers a listener that fills them, sends the frame, and
 * polls until the listener clears commandFlag or the time runs out. accessStartBLEPeripheral must
 * supply the driver API and setConfig2 must load the configuration before most calls, since they
 * dereference the driver or reject a null modelID. A download runs in order: setDownloadDataType,
 * then download (which calls preDownload to decode the pointers and build read commands), then
 * getDownloadData to join the results.
 */
package jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary;

import android.os.Build;

import java.util.TreeMap;
import java.util.Vector;

import jp.co.ixdadex.healthcare.oc.device.ohq.OHQDriverCommonApi;
import jp.co.ixdadex.healthcare.oc.device.ohq.OHQOnReceiveWlCommandListener;
import jp.co.ixdadex.healthcare.oc.device.ohq.OHQWlCommand;
import jp.co.ixdadex.healthcare.oc.device.ohq.OHQWlpApi;
import jp.co.ixdadex.healthcare.oc.device.ohq.ble.OCLErrorInfo;

final class WLDeviceBLERequest
{
  /**
   * A dlType of 0 takes the else branch in preDownload, which reads the unsent count from the
   * device; 1 takes the full-range branch.
   */
  final static  int                  DLTYPE_DIFF = 0;

  /**
   * Number of bytes getProductIndex copies out of the response, starting at offset 6.
   */
  final static  int                  SIZE_PRODUCT_INDEX     = 16;
  /**
   * One byte placed before each downloaded block; download stores the data type index plus one in
   * it.
   */
  private final int                  SIZE_DOWNLOAD_HEADER   = 1;
  /**
   * Wait in milliseconds, used for the product index request and whenever the protocol config
   * gives a wait time of 0.
   */
  private final int                  WAIT_TIME = 5000;                // 5sec
  /**
   * Responses shorter than this make getProductIndex return null without validating.
   */
  private final int                  GET_PRODUCTINDEX_RES_LENGTH = 24;
  /**
   * Retry count passed to request for each download frame.
   */
  private final int                  DOWNLOAD_RETRY_NUM = 3;
  private final byte                 RESULT_SUCCESS = (byte)0;        // success
  /**
   * Poll interval of the wait loop in request; each pass adds this many milliseconds to the wait
   * count.
   */
  private final int                  WAIT_SLEEP = 100;                // 100msec
  /**
   * request gives up after waitTime * 3 ms, so 5000 ms means 150 polls of 100 ms, 15000 ms in all.
   */
  private final static int           WAIT_SLEEP_ADD_NUM = 3;
  /**
   * Wait for the access-end command; with the factor of 3 in request, polling lasts up to 30000
   * ms.
   */
  private final int                  ACCESSEND_WAIT_TIME = 10000;     // 10sec
  /**
   * Compared with Build.MODEL; on a match, accessEnd sleeps 1.5 s before sending.
   */
  private final String               MODEL_HIKARI_BOX2 = "HB-2000";

  /**
   * Set by accessStartBLEPeripheral; request dereferences it, so a request sent before that call
   * fails.
   */
  OHQDriverCommonApi                 ohqDriverCommonApi;

  private WLConfigInstrument         instrument;
  private WLConfigProtocol           protocol;
  /**
   * Copied from the outgoing command so the listener can tell how to parse the reply; code 0 keeps
   * the whole packet and any other code keeps only the data part.
   */
  private byte                       commandCode;
  /**
   * Reply bytes written by the listener and returned by request; volatile so the polling loop sees
   * the listener's writes if the callback runs on another thread.
   */
  private volatile byte[]            commandResBuf = null;
  /**
   * true while a reply is pending; the listener sets it to false last, after the buffer and error
   * flag are set.
   */
  private volatile boolean           commandFlag = true;
  /**
   * Set by the listener when the send fails or a code-0 reply carries a nonzero result code;
   * request then throws.
   */
  private volatile boolean           commandErrFlag = false;

  /**
   * Bit mask of data types: bit j selects type j. A value of 0 is treated as all bits (0xFF) in
   * preDownload.
   */
  private int                        dataType;
  /**
   * 1 downloads the whole block range of each type; 0 downloads only the unsent blocks.
   */
  private int                        dlType;

  /**
   * Read commands per data type index, rebuilt by each preDownload; a TreeMap, so download walks
   * the types in ascending order.
   */
  private TreeMap<Integer, Vector<WLDeviceCommand>>  htDownloadCommand;
  /**
   * Per data type, the downloaded blocks in reverse read order, each with a one-byte header.
   */
  private TreeMap<Integer, Vector<Byte>>     htVitalData;

  private String                     modelID;

  WLDeviceBLERequest()
  {}

  /**
   * Pulls one field out of src using a layout string whose last character is bit 0: '1' marks
   * value bits, 'E' the even-parity bit, 'O' the odd-parity bit, and '0' bits that are ignored.
   * Both parity checks count the ones in every bit below the parity bit, value bits or not. The
   * masked value plus keyBitOffset is then fitted to the range. Example: the layout "E0000011" on
   * byte 0x03 sees two ones below bit 7 and a clear parity bit, so the check passes and the result
   * is 3 + keyBitOffset.
   */
  private int getLatest(byte[] src, int offset, String keyBitLayout, int keyBitOffset, int latestPointer, int maxVal, int rangeType)
      throws WLErrDeviceException
  {
    WLUtilLogUtils.outputLog("WLDeviceBLERequest#getLatest start");

    int bytemask = 0x00ff;
    int ret = 0;
    int mask = 0;
    int srcVal = 0;
    int chkPos = -1;
    int srcbyteOffset = 0;
    int chkBinPos = -1;

    char[] chkCBits = keyBitLayout.toCharArray();
    int binPos = 1;

    // Walks the layout from right to left, so binPos doubles from bit 0 upward.
    for (int i = chkCBits.length - 1; i >= 0; i--)
    {
      if (chkCBits[i] == '1')
      {
        mask = mask | binPos;

      }
      else if (chkCBits[i] == '0')
      {
        //NOP
      }
      else if (chkCBits[i] == 'E')
      {
        // Stores the bit index counted from the right end, not the string index.
        chkPos = chkCBits.length - 1 - i;
      }
      else if (chkCBits[i] == 'O')
      {
        chkBinPos = chkCBits.length - 1 - i;
      }
      binPos = binPos << 1;
    }

    // Number of source bytes is the layout length rounded up to whole bytes; for example, 12
    // characters read 2 bytes.
    srcbyteOffset = chkCBits.length / 8;
    if (chkCBits.length % 8 != 0)
    {
      srcbyteOffset = srcbyteOffset + 1;
    }
    for (int i = 0; i < srcbyteOffset; i++)
    {
      // Assembles the bytes big-endian, so the first byte at offset ends up in the highest
      // position.
      srcVal = srcVal | ((src[offset + i] & bytemask) << ((srcbyteOffset - i - 1) * 8));
    }

    //偶数パリティチェック
    if (chkPos != -1)
    {
      //パリティ、ビット位置
      int chkPosBin = 1 << chkPos;
      // Starts at the bit just below the parity bit and shifts down to bit 0, counting the ones
      // along the way.
      int chkbitVal = 1 << (chkPos - 1);
      int count = 0;
      for (int i = chkPos - 1; i >= 0; i--)
      {
        if ((chkbitVal & srcVal) != 0)
        {
          count++;
        }
        chkbitVal = chkbitVal >> 1;
      }
      //1の数が偶数
      if (count % 2 == 0)
      {
        //パリティビットが1の場合
        if ((chkPosBin & srcVal) != 0)
        {
          //パリティチェックNG
          throw new WLErrDeviceException( WLEnumErrorType.WLAPIErrorDeviceParityErrorType, "even parity check err");
        }
      }
      //1の数が奇数
      else
      {
        //パリティビットが0の場合
        if ((chkPosBin & srcVal) == 0)
        {
          //パリティチェックNG
          throw new WLErrDeviceException( WLEnumErrorType.WLAPIErrorDeviceParityErrorType, "even parity check err");
        }
      }
    }

    //奇数パリティチェック
    if (chkBinPos != -1)
    {
      //パリティ、ビット位置
      int chkPosBin = 1 << chkBinPos;
      // Odd parity: the ones below the bit plus the parity bit must total an odd number, so an
      // even count needs the bit set and an odd count needs it clear.
      int chkbitVal = 1 << (chkBinPos - 1);
      int count = 0;
      for (int i = chkBinPos - 1; i >= 0; i--)
      {
        if ((chkbitVal & srcVal) != 0)
        {
          count++;
        }
        chkbitVal = chkbitVal >> 1;
      }
      //1の数が偶数
      if (count % 2 == 0)
      {
        //パリティビットが0の場合
        if ((chkPosBin & srcVal) == 0)
        {
          //パリティチェックNG
          throw new WLErrDeviceException( WLEnumErrorType.WLAPIErrorDeviceParityErrorType, "even parity check err");
        }
      }
      //1の数が奇数
      else
      {
        //パリティビットが1の場合
        if ((chkPosBin & srcVal) != 0)
        {
          //パリティチェックNG
          throw new WLErrDeviceException( WLEnumErrorType.WLAPIErrorDeviceParityErrorType, "even parity check err");
        }
      }
    }

    // Masking keeps only the '1' positions; parity and '0' bits are dropped before the offset is
    // added.
    ret = (srcVal & mask) + keyBitOffset;

    // Values above maxVal wrap to just past latestPointer. For example, latestPointer 1, maxVal 10
    // and a raw 12 give 1 + 2 = 3.
    if (ret > maxVal)
    {
      ret = latestPointer + (ret - maxVal);
    }
    else if (ret < latestPointer)
    {
      // Below the lower bound, rangeType 0 clamps to maxVal. rangeType 1 only lifts a negative
      // value to 0 and otherwise keeps it, so a count of 0 stays 0. Other rangeType values leave
      // the value as it is.
      if (rangeType == 0)
      {
        ret = maxVal;
      }
      else if (rangeType == 1)
      {
        if (ret < 0)
        {
          ret = 0;
        }
      }
    }
    WLUtilLogUtils.outputLog("WLDeviceBLERequest#getLatest end");
    return ret;
  }

  /**
   * Reads the whole pointer area described by constants 21 (address) and 25 (size) in one
   * readMemoryArea call, so it needs modelID to be set. preDownload decodes each data type's
   * fields from this buffer.
   */
  private byte[] getPointerInfos()
  {
    WLUtilLogUtils.outputLog("WLDeviceBLERequest#getPointerInfos start");

    int unsendAreaAddress = instrument.getConstantValue(21, 0);
    WLUtilLogUtils.outputLog("unsendAreaAddress:" + unsendAreaAddress);
    int unsendAreaSize = instrument.getConstantValue(25, 0);
    WLUtilLogUtils.outputLog("unsendAreaSize:" + unsendAreaSize);
    byte[] unsendData
        = readMemoryArea(unsendAreaAddress, unsendAreaSize);

    WLUtilLogUtils.outputLog("unsendData:" + WLUtilConvert.getHexString(unsendData));
    WLUtilLogUtils.outputLog("WLDeviceBLERequest#getPointerInfos end");
    return unsendData;
  }

  /**
   * Adds up the constant-42 size of each of the constant-40 blocks. This is the same order and
   * size list writeInfoData walks, so the read buffer lines up with the settingIndex layout that
   * writeInfoData expects.
   */
  private int getSettingIndexSize()
  {
    WLUtilLogUtils.outputLog("WLDeviceBLERequest#getSettingIndexSize start");

    if (modelID == null)
    {
      throw new IllegalStateException("called in illegal state(modelID is null)");
    }

    int blockSize = 0;
    int fLength = 0;
    int settingIndexDataBlockNum = instrument.getConstantValue(40, 0);
    for (int i = 0; i < settingIndexDataBlockNum; i++)
    {
      fLength = instrument.getConstantValue(42, i);
      blockSize = blockSize + fLength;
    }
    WLUtilLogUtils.outputLog("blockSize:" + blockSize);
    WLUtilLogUtils.outputLog("WLDeviceBLERequest#getSettingIndexSize end");
    return blockSize;
  }

  /**
   * Builds frameNum read commands (code 1) over consecutive addresses, each a full frame except
   * for a nonzero endDataSize on the last. Example: start 100, frame 20, 3 frames, end 5 give
   * reads (100,20), (120,20) and (140,5). Addresses step by the byte size here, without the
   * address-unit division that readMemoryArea applies.
   */
  private Vector<WLDeviceCommand> makeDownloadCommand(int startAddress, int maxFrameDataSize, int frameNum, int endDataSize)
  {
    WLUtilLogUtils.outputLog("WLDeviceBLERequest#makeDownloadCommand start");

    Vector<WLDeviceCommand> commandCollection = new Vector<WLDeviceCommand>();
    WLDeviceCommandElement commandElement;
    int readAddress;
    int readSize;
    for (int l = 0; l < frameNum; l++)
    {
      commandElement = new WLDeviceCommandElement();
      readAddress = startAddress + l * maxFrameDataSize;
      // An endDataSize of 0 means the length was an exact multiple of the frame size, so the last
      // frame is full as well.
      if (endDataSize == 0 || l != frameNum - 1)
      {
        readSize = maxFrameDataSize;
      }
      else
      {
        readSize = endDataSize;
      }
      commandElement.setReadElement(readAddress, readSize);
      WLDeviceCommand command = new WLDeviceCommand((byte) 1);
      command.putElement(commandElement);
      commandCollection.addElement(command);
    }

    WLUtilLogUtils.outputLog("WLDeviceBLERequest#makeDownloadCommand end");
    return commandCollection;
  }

  /**
   * Treats the blocks of one data type as a ring of endBlockNo - startBlockNo + 1 slots, with
   * latestPointer as the newest slot. It reads back unsentBlockNum blocks ending at that slot and
   * stores the read commands under the data type.
   */
  private void makeDownloadCommandCollectionByDatatype(int latestPointer, int unsentBlockNum, int startBlockNo, int endBlockNo, int dataType)
  {
    WLUtilLogUtils.outputLog("WLDeviceBLERequest#makeDownloadCommandCollectionByDatatype start");

    Vector<WLDeviceCommand> commandCollection;
    // Payload room per frame is the constant-65 frame size minus the constant-5 and constant-6
    // overheads.
    int maxFrameDataSize = instrument.getConstantValue(65, 0)
            - instrument.getConstantValue(5, 0)
            - instrument.getConstantValue(6, 0);

    // データ種の最古データのアドレス
    int index_startAddress = instrument.getConstantValue(50, dataType);
    WLUtilLogUtils.outputLog("startAddress=" + index_startAddress);
    // ブロックのバイトデータサイズ
    int index_oneBlockSize = instrument.getConstantValue(52, dataType);
    WLUtilLogUtils.outputLog("vitalDataSize=" + index_oneBlockSize);
    // 上限ブロック数
    int index_allBlockNum = instrument.getConstantValue(53, dataType);
    // vitalブロック数
    int vitalBlockNumber = endBlockNo - startBlockNo + 1;
    WLUtilLogUtils.outputLog("vitalBlockNumber=" + vitalBlockNumber);
    WLUtilLogUtils.outputLog("targetStartBlockIndex=" + latestPointer);
    // 対象vitalブロックの開始ブロックidx
    int startBlockNumber = (latestPointer + 1 - unsentBlockNum + vitalBlockNumber) % vitalBlockNumber;
    WLUtilLogUtils.outputLog("targetEndBlockIndex=" + startBlockNumber);
    // vitalフレーム開始
    int vitalFrameStartAddress = index_startAddress + index_oneBlockSize * startBlockNumber;
    WLUtilLogUtils.outputLog("frameStartAddress=" + vitalFrameStartAddress);
    // 開始ブロックidxが最新ポインタより大きい場合、2パートに分けてコマンドを送信
    if (latestPointer < startBlockNumber)
    {
      commandCollection = new Vector<WLDeviceCommand>();

      // 前半部
      int commandNumber;
      int endDataSize;
      // In the 10-slot example, 10 - 8 = 2 tail blocks.
      int tmpBlockNum = vitalBlockNumber - startBlockNumber;  // 前半部のブロック数
      final int length_1 = tmpBlockNum * index_oneBlockSize;  // 前半部のサイズ
      // Rounds up to whole frames. Example: 45 bytes with 20-byte frames leave 5 over, so 3
      // commands.
      endDataSize = length_1 % maxFrameDataSize;
      if (endDataSize == 0)
      {
        commandNumber = (length_1) / maxFrameDataSize;
      }
      else
      {
        commandNumber = (length_1) / maxFrameDataSize + 1;
      }
      WLUtilLogUtils.outputLog("commandNumber1=" + commandNumber);
      commandCollection.addAll(makeDownloadCommand(vitalFrameStartAddress, maxFrameDataSize, commandNumber, endDataSize));

      // 後半部
      tmpBlockNum = unsentBlockNum - tmpBlockNum;           // 後半部のブロック数
      final int length_2 = tmpBlockNum * index_oneBlockSize;  // 後半部のサイズ
      endDataSize = length_2 % maxFrameDataSize;
      if (endDataSize == 0)
      {
        commandNumber = (length_2) / maxFrameDataSize;
      }
      else
      {
        commandNumber = (length_2) / maxFrameDataSize + 1;
      }
      WLUtilLogUtils.outputLog("commandNumber2=" + commandNumber);
      // The second part starts at the area base, which is slot 0.
      commandCollection.addAll(makeDownloadCommand(index_startAddress, maxFrameDataSize, commandNumber, endDataSize));
    }
    else
    {
      // 回数指定によりコマンド数を決定
      int commandNumber;
      int endDataSize;
      // No wrap: latest 7 with 5 unsent starts at slot 3 and reads slots 3 to 7 in one contiguous
      // span.
      final int length = index_oneBlockSize * unsentBlockNum; // 送信必要サイズ
      endDataSize = length % maxFrameDataSize;
      // 最大フレームサイズの倍数の場合コマンド数が余計に作られるため処理を分ける
      if (endDataSize == 0)
      {
        commandNumber = (length) / maxFrameDataSize;
      }
      else
      {
        commandNumber = (length) / maxFrameDataSize + 1;
      }
      WLUtilLogUtils.outputLog("commandNumber=" + commandNumber);
      commandCollection = makeDownloadCommand(vitalFrameStartAddress, maxFrameDataSize, commandNumber, endDataSize);
    }
    // コマンド群コレクション
    // keyにはdatatypeNo
    htDownloadCommand.put(dataType, commandCollection);
    WLUtilLogUtils.outputLog("WLDeviceBLERequest#makeDownloadCommandCollectionByDatatype end");
  }

  /**
   * Reads the pointer area once, then for each selected data type decodes its newest pointer and
   * the number of blocks to fetch, and builds the read commands. Types with no blocks get no
   * entry, so download skips them.
   */
  private void preDownload()
          throws WLErrDeviceException
  {
    WLUtilLogUtils.outputLog("WLDeviceBLERequest#preDownload start");

    // A new map each call drops commands left over from an earlier download.
    htDownloadCommand = new TreeMap<Integer, Vector<WLDeviceCommand>>();

    // Constant 3 gives the number of data types; only that many low bits of the mask are examined.
    int dataTypeNum = instrument.getConstantValue(3, 0);

    int paramDatatype = dataType;
    if (paramDatatype == 0)
    {
      // Turns "no type chosen" into all types, up to the 8 bits of 0xFF.
      paramDatatype = 0xFF;
    }

    WLUtilLogUtils.outputLog(">>>Request:download_UnsendAreaInfo");
    byte[] unsentData = getPointerInfos();

    for (int i = 0; i < unsentData.length; i++)
    {
      WLUtilLogUtils.outputLog("unsendData[" + i + "]=" + unsentData[i]);
    }

    int mask = 0x01;
    for (int j = 0; j < dataTypeNum; j++)
    {
      // dataType選択
      if ((paramDatatype & mask) != 0)
      {
        int latestPointer;
        int unsendLength;

        int KeyBitOffset = instrument.getConstantValue(29, j);
        int unsendOffset = instrument.getConstantValue(26, j);
        int unsendOffset2 = instrument.getConstantValue(33, j);
        String KeyBitLayout = instrument.getBitLayout(28, j);
        String KeyBitLayout2 = instrument.getBitLayout(35, j);
        int min = instrument.getConstantValue(30, j);
        int max = instrument.getConstantValue(31, j);
        int unsendMin = instrument.getConstantValue(36, j);
        // 全件ダウンロード
        if (dlType == 1)
        {
          latestPointer =
              getLatest(unsentData, unsendOffset, KeyBitLayout, KeyBitOffset, min, max, 0);
          WLUtilLogUtils.outputLog("latestPointer-1=" + latestPointer);
          unsendLength = max - min + 1;
          WLUtilLogUtils.outputLog("unsendBlockNumber-1=" + unsendLength);
        }
        // 差分ダウンロード
        else
        {
          latestPointer =
                  getLatest(unsentData, unsendOffset, KeyBitLayout, KeyBitOffset, min, max, 0);
          WLUtilLogUtils.outputLog("latestPointer-2=" + latestPointer);
          // Difference download: the unsent count comes from a second field (constants 33 and 35)
          // with no key offset. It wraps above max + 1, and rangeType 1 turns a negative value
          // into 0.
          unsendLength =
                  getLatest(unsentData, unsendOffset2, KeyBitLayout2, 0, unsendMin, max + 1, 1);
          WLUtilLogUtils.outputLog("unsendBlockNumber-2=" + unsendLength);
        }
        // A count of 0, for example in difference mode with nothing new, leaves this type out of
        // htDownloadCommand.
        if (unsendLength > 0)
        {
          makeDownloadCommandCollectionByDatatype(latestPointer, unsendLength, min, max, j);
        }
      }
      mask = mask << 1;
    }
    WLUtilLogUtils.outputLog("WLDeviceBLERequest#preDownload end");
  }

  /**
   * Sends one command and blocks until the listener answers or waitTime * 3 ms pass. It returns
   * the reply bytes and throws WLErrDeviceException, undeclared through sneakyThrow, on a send
   * failure, a timeout or an error reply.
   */
  private byte[] request(WLDeviceCommand command, int waitTime, int retry)
  {
    WLUtilLogUtils.outputLog("WLDeviceBLERequest#request start");

    // Resets the shared state before the send, so a reply left from an earlier request can't be
    // returned or flag an error here.
    commandResBuf = null;
    commandFlag = true;
    int waitCount = 0;
    commandErrFlag = false;

    commandCode = command.getCommandCode();
    WLUtilLogUtils.outputLog("commandCode:" + commandCode);
    OHQWlpApi wlpApi = ohqDriverCommonApi.getWlpApi();

    // OHQWlCommand takes whole seconds, so the division truncates: 5000 ms becomes 5 and 1500 ms
    // becomes 1.
    int waitTimeSec = waitTime / 1000;

    wlpApi.setOnReceiveWlCommandListener(new OHQOnReceiveWlCommandListener() {
      @Override
      public void onReceiveResponseCommandListener(OHQWlCommand wlCommand, OCLErrorInfo errorInfo) {
        if (errorInfo.isSuccess()) {
          WLUtilLogUtils.outputLog("sendWlCommand SUCCESS");
          // The product index request (code 0) checks the result code and keeps the full packet,
          // because getProductIndex reads from a fixed offset in it.
          if (commandCode == 0) {
            byte resultCode = wlCommand.getResultCodeFromResCommandPacketData();
            WLUtilLogUtils.outputLog("resultCode:" + resultCode);
            if (resultCode != RESULT_SUCCESS) {
              commandErrFlag = true;
            } else {
              commandResBuf = wlCommand.getResCommandPacketData();
              WLUtilLogUtils.outputLog("responseBuf:" + WLUtilConvert.getHexString(commandResBuf));
            }
          } else {
            commandResBuf = wlCommand.getDataFromResCommandPacketData();
            WLUtilLogUtils.outputLog("responseData:" + WLUtilConvert.getHexString(commandResBuf));
          }
        } else {
          // A failed exchange still stores the packet for logging, but the error flag makes
          // request throw instead of returning it.
          commandErrFlag = true;
          WLUtilLogUtils.outputLog("sendWlCommand FAILED:" + errorInfo.getErrorCode());

          commandResBuf = wlCommand.getResCommandPacketData();
          WLUtilLogUtils.outputLog("responseBuf:" + WLUtilConvert.getHexString(commandResBuf));
        }
        // Cleared last, so when the poller sees false, the buffer and error flag are already in
        // place.
        commandFlag = false;
      }
    });

    OHQWlCommand wlCommand = new OHQWlCommand(waitTimeSec, retry);
    wlCommand.setReqCommandPacketData(command.getCommand());

    OCLErrorInfo errorInfo = wlpApi.sendWlCommand(wlCommand);

    if (!errorInfo.isSuccess())
    {
      WLUtilLogUtils.outputLog("sendWlCommand failed : " + errorInfo.getErrorCode());
      // The send was refused outright, so no callback will arrive; fails at once without polling.
      throw sneakyThrow(new WLErrDeviceException( WLEnumErrorType.WLAPIErrorDeviceErrorCodeType, "sendWlCommand failed"));
    }

    // An interrupted sleep is logged and the loop goes on; the wait count still advances, so the
    // limit holds.
    while (commandFlag)
    {
      try
      {
        // Callbackがない場合のみスリープする
        Thread.sleep(WAIT_SLEEP);
      }
      catch (Throwable e)
      {
        WLUtilLogUtils.outputLog("Thread sleep ERROR:" + e);
      }

      waitCount = waitCount + WAIT_SLEEP;
      if (waitCount >= waitTime * WAIT_SLEEP_ADD_NUM)
      {
        break;
      }
    }

    // On timeout the listener is cleared before the error is thrown.
    if (commandFlag)
    {
      wlpApi.setOnReceiveWlCommandListener(null);
      throw sneakyThrow(new WLErrDeviceException( WLEnumErrorType.WLAPIErrorDeviceTimeoutErrorType, "command not response"));
    }

    if (commandErrFlag)
    {
      throw sneakyThrow(new WLErrDeviceException( WLEnumErrorType.WLAPIErrorDeviceErrorCodeType, "command response err"));
    }
    WLUtilLogUtils.outputLog("WLDeviceBLERequest#request end");
    return commandResBuf;
  }

  /**
   * Sends one read command for readSize bytes at readStartAddress and returns the reply's data
   * part. A null reply becomes an empty array, which readMemoryArea checks for.
   */
  private byte[] singleReadAccessRequest(int readStartAddress, int readSize, int waitTime, int retry)
  {
    WLUtilLogUtils.outputLog("WLDeviceBLERequest#singleReadAccessRequest start");

    int maxFrameDataSize = instrument.getConstantValue(65, 0)
            - instrument.getConstantValue(5, 0)
            - instrument.getConstantValue(6, 0);

    WLDeviceCommandElement commandElement = new WLDeviceCommandElement();
    commandElement.setReadElement(readStartAddress, readSize);
    WLDeviceCommand command = new WLDeviceCommand((byte) 1);
    command.putElement(commandElement);

    byte[] responseBuf = null;
    responseBuf = request(command, waitTime, retry);

    if (responseBuf == null)
    {
      responseBuf = new byte[0];
    }

    WLUtilLogUtils.outputLog("responseBuf:" + WLUtilConvert.getHexString(responseBuf));
    WLUtilLogUtils.outputLog("WLDeviceBLERequest#singleReadAccessRequest end");
    return responseBuf;
  }

  /**
   * Sends one write command with writeData at writeStartAddress. The reply is discarded; failures
   * surface only as the exception from request.
   */
  private void singleWriteAccessRequest(int writeStartAddress, byte[] writeData, int waitTime, int retry)
  {
    WLUtilLogUtils.outputLog("WLDeviceBLERequest#singleWriteAccessRequest start");

    int maxFrameDataSize = instrument.getConstantValue(65, 0)
            - instrument.getConstantValue(5, 0)
            - instrument.getConstantValue(6, 0);

    WLDeviceCommandElement commandElement = new WLDeviceCommandElement();
    commandElement.setWriteElement(writeStartAddress, writeData);
    WLDeviceCommand command = new WLDeviceCommand((byte) 1);
    command.putElement(commandElement);

    request(command, waitTime, retry);

    WLUtilLogUtils.outputLog("WLDeviceBLERequest#singleWriteAccessRequest end");
  }

  /**
   * Sends the session-ending command (code 15) with a success or failure marker. Any other end
   * type is rejected before anything is sent.
   */
  void accessEnd(WLEnumAccessEndType endType)
  {
    WLUtilLogUtils.outputLog("WLDeviceBLERequest#accessEnd start");

    if (endType != WLEnumAccessEndType.WLAPIAccessEndSuccess
            && endType != WLEnumAccessEndType.WLAPIAccessEndFailure)
    {
      throw new IllegalArgumentException("Invalid endType");
    }

    WLDeviceCommand command = new WLDeviceCommand((byte) 15);
    command.setAccessEndType(endType);

    // On the model matched by MODEL_HIKARI_BOX2, waits 1.5 s before the command; an interrupt only
    // cuts the wait short.
    if (Build.MODEL.equals(MODEL_HIKARI_BOX2)) {
      try {
        WLUtilLogUtils.outputLog("WLDeviceBLERequest wait before accessEnd");
        Thread.sleep(1500L);
      } catch (InterruptedException e) {
        WLUtilLogUtils.outputLog("thread sleep InterruptedException");
      }
    }

    WLUtilLogUtils.outputLog("accessEnd:" + (endType == WLEnumAccessEndType.WLAPIAccessEndSuccess ? "Normal" : "Error"));

    // Retryは1重要に設定する
    request(command, ACCESSEND_WAIT_TIME, 1);
    WLUtilLogUtils.outputLog("WLDeviceBLERequest#accessEnd end");
  }

  /**
   * Stores the driver API that request uses for every exchange; a null argument is rejected, so
   * the field is not overwritten with null.
   */
  void accessStartBLEPeripheral(OHQDriverCommonApi ohqDriverCommonApi)
  {
    WLUtilLogUtils.outputLog("WLDeviceBLERequest#accessStartBLEPeripheral start");

    if (ohqDriverCommonApi == null)
    {
      throw new IllegalArgumentException("wlapiPeripheralCommunicator is null");
    }

    this.ohqDriverCommonApi = ohqDriverCommonApi;
  }

  /**
   * Writes the configured clear value into the unsent field of each data type selected by the
   * blockNo bit mask. A blockNo of 0 does nothing. Constant 20 chooses between rewriting the whole
   * area in one write and one small write per selected type.
   */
  void clearIndex(int blockNo)
  {
    WLUtilLogUtils.outputLog("WLDeviceBLERequest#clearIndex start");

    if (modelID == null)
    {
      throw new IllegalStateException("called in illegal state(modelID is null)");
    }

    byte[] clearingData;
    int paramDatatype;

    if (blockNo == 0)
    {
      return;
    }

    // 一括書き込みと個別書き込みの切り替え.
    int clearingFlag = instrument.getConstantValue(20, 0);
    int dataTypeNum = instrument.getConstantValue(3 ,0);
    int assignIndexAddress = instrument.getConstantValue(23, 0);
    int unsentAreaIndexAddress = instrument.getConstantValue(21, 0);
    int unsentAreaSize = instrument.getConstantValue(25, 0);
    WLUtilLogUtils.outputLog("unsendSize:" + unsentAreaSize);
    // Writes use the protocol's second wait value, with no fallback when it is 0.
    int waitTime = protocol.getIntValue(2, 0, 0, 0);

    if (clearingFlag == 0)
    {
      WLUtilLogUtils.outputLog(">>>Request:clearIndex_UnsendAreaInfo");
      // Reads the area at constant 21 so the bytes of types not being cleared are written back
      // unchanged; the write goes to the constant-23 address.
      clearingData = readMemoryArea(unsentAreaIndexAddress, unsentAreaSize);
      paramDatatype = blockNo;
      int mask = 0x01;
      for (int j = 0; j < dataTypeNum; j++)
      {
        // dataType選択
        if ((paramDatatype & mask) != 0)
        {
          int clearValue = instrument.getConstantValue(37, j);
          WLUtilLogUtils.outputLog("clearIndex_clearValue:" + clearValue);
          // Byte width of the field is the constant-35 layout length divided by 8; for example, 16
          // characters give 2 bytes.
          int unsendByteNum = instrument.getBitLayout(35, j).length() / 8;
          WLUtilLogUtils.outputLog("clearIndex_unsendByteNum:" + unsendByteNum);
          int unsendOffset = instrument.getConstantValue(34, j);
          WLUtilLogUtils.outputLog("clearIndex_unsendOffset:" + unsendOffset);
          byte[] cv = WLUtilConvert.int2bytes(clearValue,unsendByteNum);
          for (int i = 0; i < cv.length; i++)
          {
            WLUtilLogUtils.outputLog("clearIndex_ub:" + cv[i]);
          }
          // Puts the encoded clear value at the type's constant-34 offset; System.arraycopy throws
          // if the offset plus width passes the end of the area.
          System.arraycopy(cv, 0, clearingData, unsendOffset, cv.length);
        }
        mask = mask << 1;
      }
      for (int i = 0; i < clearingData.length; i++)
      {
        WLUtilLogUtils.outputLog("clearIndex_settingIndexUnsendBlock:" + clearingData[i]);
      }
      WLUtilLogUtils.outputLog(">>>Request:clearIndex");
      singleWriteAccessRequest(assignIndexAddress, clearingData, waitTime, 1);
    }
    else
    {
      int mask = 0x01;
      for (int j = 0; j < dataTypeNum; j++)
      {
        // dataType選択
        if ((blockNo & mask) != 0)
        {
          int clearValue = instrument.getConstantValue(37, j);
          int unsendByteNum = instrument.getBitLayout(35, j).length() / 8;
          int unsendOffset = instrument.getConstantValue(34, j);

          byte[] cv = WLUtilConvert.int2bytes(clearValue,unsendByteNum);
          WLUtilLogUtils.outputLog(">>>Request:clearIndex");
          // Writes only the field itself, at the constant-23 address plus the type's offset.
          singleWriteAccessRequest(assignIndexAddress + unsendOffset, cv, waitTime, 1);
        }
        mask = mask << 1;
      }
    }

    WLUtilLogUtils.outputLog("WLDeviceBLERequest#clearIndex end");
  }

  /**
   * Runs preDownload, then sends each data type's read commands with 3 retries and joins the
   * replies. It cuts the bytes into blocks of the type's constant-52 size and stores them in
   * reverse order, each with a one-byte type header. Throws if configuration is missing.
   */
  void download()
          throws WLErrDeviceException
  {
    WLUtilLogUtils.outputLog("WLDeviceBLERequest#download start");

    if (modelID == null)
    {
      throw new IllegalStateException("called in illegal state(modelID is null)");
    }

    if (dataType < 0)
    {
      throw new IllegalStateException("download type is not set");
    }

    preDownload();
    htVitalData = new TreeMap<Integer, Vector<Byte>>();

    Vector<WLDeviceCommand> list;
    // The protocol's first wait value, replaced by WAIT_TIME when it is 0.
    int waitTime = protocol.getIntValue(1, 0, 0, 0);
    // Counts frames across all data types and is not reset per type; it is only used in the log
    // line.
    int counter = 0;
    if (waitTime == 0)
    {
      waitTime = WAIT_TIME;
    }

    for (Integer key : htDownloadCommand.keySet())
    {
      list = htDownloadCommand.get(key);
      Vector<Byte> wkdata = new Vector<Byte>();
      byte[] responseBuf;
      for (WLDeviceCommand command : list)
      {
        WLUtilLogUtils.outputLog(">>>Request:vitalDatadownload:" + counter + "/" + list.size());
        // Retryは3重要にする
        responseBuf = request(command, waitTime, DOWNLOAD_RETRY_NUM);
        WLUtilLogUtils.outputLog(">>>Request:vitalDatadownload:responseBuf:" + WLUtilConvert.getHexString(responseBuf));
        // A null reply adds no bytes for this frame.
        if (responseBuf != null)
        {
          for (int i = 0; i < responseBuf.length; i++)
          {
            wkdata.add(responseBuf[i]);
          }
        }
        counter++;
      }
      int index_oneBlockSize = instrument.getConstantValue(52, key);
      Vector<byte[]> vitalBlockData = new Vector<byte[]>();
      byte[] vitalBlock = null;
      int index = 0;
      for (Byte b : wkdata)
      {
        // Index 0 starts a new block buffer; a block is only added once it is full, so trailing
        // bytes that don't fill a whole block are dropped.
        if (index == 0)
        {
          vitalBlock = new byte[index_oneBlockSize];
        }
        vitalBlock[index] = b.byteValue();
        if (index == index_oneBlockSize - 1)
        {
          vitalBlockData.add(vitalBlock);
          index = 0;
        }
        else
        {
          index++;
        }
      }

      // このデータの形式：データ種、データブロック（上限ブロック数入ってもok）
      Vector<Byte> wkVitalBlockAllWithDataType = new Vector<Byte>();
      // Walks the blocks from last read to first, so the output reverses the read order.
      for (int i = vitalBlockData.size() - 1; i >= 0; i--)
      {
        byte[] vitalBlockWithoutDataType = vitalBlockData.get(i);
        byte[] wkVitalBlockWithDataType = new byte[vitalBlockWithoutDataType.length + SIZE_DOWNLOAD_HEADER];
        // The header is the data type index plus one; for example, type 0 is marked 1.
        wkVitalBlockWithDataType[0] = (byte)(key + 1);
        System.arraycopy(vitalBlockWithoutDataType, 0, wkVitalBlockWithDataType, SIZE_DOWNLOAD_HEADER, vitalBlockWithoutDataType.length);
        WLUtilLogUtils.outputLog("wkVitalBlockWithDataType:" + WLUtilConvert.getHexString(wkVitalBlockWithDataType));
        for (int j = 0; j < wkVitalBlockWithDataType.length; j++)
        {
          wkVitalBlockAllWithDataType.add(wkVitalBlockWithDataType[j]);
        }
      }
      htVitalData.put(key, wkVitalBlockAllWithDataType);
    }

    WLUtilLogUtils.outputLog("WLDeviceBLERequest#download end");
  }

  /**
   * Joins the stored data of all types in ascending type order into one array. It returns an empty
   * array when download has not run or found nothing.
   */
  byte[] getDownloadData()
  {
    WLUtilLogUtils.outputLog("WLDeviceBLERequest#getDownloadData start");
    if (htVitalData == null || htVitalData.size() == 0)
    {
      return new byte[0];
    }

    Vector<Byte> tmpData = new Vector<Byte>();
    for (Integer key : htVitalData.keySet())
    {
      tmpData.addAll(htVitalData.get(key));
    }
    byte[] dataValue = new byte[tmpData.size()];
    for (int i = 0; i < tmpData.size(); i++)
    {
      dataValue[i] = tmpData.get(i);
    }
    WLUtilLogUtils.outputLog("vitalData:" + WLUtilConvert.getHexString(dataValue));
    WLUtilLogUtils.outputLog("WLDeviceBLERequest#getDownloadData end");
    return dataValue;
  }

  /**
   * Sends the product index command (code 0) with a 5000 ms wait and 1 retry. For a reply of at
   * least 24 bytes that passes the validator, it returns the 16 bytes starting at offset 6;
   * otherwise it returns null.
   */
  byte[] getProductIndex()
          throws WLErrDeviceException
  {
    WLUtilLogUtils.outputLog("WLDeviceBLERequest#getProductIndex start");

    byte[] retVal = null;
    byte[] responseBuf;
    WLDeviceCommand command = new WLDeviceCommand((byte) 0);

    WLUtilLogUtils.outputLog(">>>Request:ProductIndex");
    // Retryは1重要にする
    responseBuf = request(command, WAIT_TIME, 1);

    WLUtilLogUtils.outputLog("getProductIndex# responseBuf:" + WLUtilConvert.getHexString(responseBuf));
    if (responseBuf != null)
    {
      // A short reply is neither validated nor used, so the method returns null.
      if (responseBuf.length < GET_PRODUCTINDEX_RES_LENGTH)
      {
        // not implement
      }
      else
      {
        WLDeviceBLEResponseValidator.checkProductIndexResponse(responseBuf);
        retVal = new byte[SIZE_PRODUCT_INDEX];
        System.arraycopy(responseBuf, 6, retVal, 0, SIZE_PRODUCT_INDEX);
      }
    }
    WLUtilLogUtils.outputLog("WLDeviceBLERequest#getProductIndex end");
    return retVal;
  }

  /**
   * Reads dataSize bytes from startAddress. The read is split into frames no larger than the
   * payload room, and their replies are joined in order. The address is checked to be non-negative
   * and the size positive, and configuration must be loaded.
   */
  byte[] readMemoryArea(int startAddress, int dataSize)
  {
    WLUtilLogUtils.outputLog("WLDeviceBLERequest#readMemoryArea start");

    if (modelID == null)
    {
      throw new IllegalStateException("called in illegal state(modelID is null)");
    }

    if (startAddress < 0)
    {
      throw new IllegalArgumentException("addr is negative");
    }

    if (dataSize <= 0)
    {
      throw new IllegalArgumentException("invalid size");
    }

    int maxFrameDataSize = instrument.getConstantValue(65, 0)
            - instrument.getConstantValue(5, 0)
            - instrument.getConstantValue(6, 0);

    // The device addresses memory in units of this many bytes, so the address advances by bytes /
    // unit. Example: with unit 2, a 20-byte frame moves the address by 10.
    int unitOfStartAddress = instrument.getConstantValue(4, 0);
    int waitTime = protocol.getIntValue(1, 0, 0, 0);
    if (waitTime == 0)
    {
      waitTime = WAIT_TIME;
    }
    WLUtilLogUtils.outputLog("maxReadSize:" + maxFrameDataSize);
    WLUtilLogUtils.outputLog("requiredSize:" + dataSize);

    byte[] responseData;

    // More than one frame is needed; for example, 45 bytes with 20-byte frames take three reads of
    // 20, 20 and 5.
    if (dataSize > maxFrameDataSize)
    {
      responseData = new byte[dataSize];
      int endDataSize = (dataSize) % maxFrameDataSize;
      WLUtilLogUtils.outputLog("remainder:" + endDataSize);
      int frameNum = dataSize / maxFrameDataSize;
      if (endDataSize != 0)
      {
        frameNum = frameNum + 1;
      }
      WLUtilLogUtils.outputLog("frameNumber:" + frameNum);
      int readAddress = 0;
      byte[] frameResBuf;
      int frameReadSize;
      int destPos = 0;
      for (int i = 0; i < frameNum; i++)
      {
        if (endDataSize == 0 || i != frameNum - 1)
        {
          frameReadSize = maxFrameDataSize;
        }
        else
        {
          frameReadSize = endDataSize;
        }

        frameResBuf = singleReadAccessRequest(startAddress + readAddress, frameReadSize, waitTime, 1);
        if (frameResBuf != null && frameResBuf.length > 0)
        {
          // Copies frameReadSize bytes, so a reply shorter than requested makes System.arraycopy
          // throw.
          System.arraycopy(frameResBuf, 0, responseData, destPos, frameReadSize);
        }
        else
        {
          continue;
        }

        destPos = destPos + frameReadSize;
        // 開始アドレス単位が0の場合は1に置き換え
        if (unitOfStartAddress == 0)
        {
          // A unit of 0 is treated as 1, which avoids division by zero.
          unitOfStartAddress = 1;
        }
        readAddress = readAddress + frameReadSize / unitOfStartAddress;
      }
    }
    else
    {
      // Fits in one frame, so the reply is returned directly and may be an empty array.
      responseData  = singleReadAccessRequest(startAddress, dataSize, waitTime, 1);
    }
    WLUtilLogUtils.outputLog("responseData:" + WLUtilConvert.getHexString(responseData));
    WLUtilLogUtils.outputLog("WLDeviceBLERequest#readMemoryArea end");
    return responseData;
  }

  /**
   * Reads every setting-index block in one pass, starting at the constant-38 address, for the
   * total size from getSettingIndexSize. The blocks come back concatenated in block order.
   */
  byte[] readSettingIndexData()
  {
    WLUtilLogUtils.outputLog("WLDeviceBLERequest#readSettingIndexData start");

    if (modelID == null)
    {
      throw new IllegalStateException("called in illegal state(modelID is null)");
    }

    int index_settingIndexAddress = instrument.getConstantValue(38, 0);
    WLUtilLogUtils.outputLog("settingIndexAddress:" + index_settingIndexAddress);
    int settingIndexSize = getSettingIndexSize();
    WLUtilLogUtils.outputLog("settingIndexSize:" + settingIndexSize);

    byte[] dataValue = null;
    dataValue = readMemoryArea(index_settingIndexAddress, settingIndexSize);
    WLUtilLogUtils.outputLog("responseData:" + WLUtilConvert.getHexString(dataValue));
    WLUtilLogUtils.outputLog("WLDeviceBLERequest#readSettingIndexData end");
    return dataValue;
  }

  /**
   * Stores the instrument and protocol configuration and the model ID taken from the instrument.
   * The other methods check modelID, so this must be called first. The instrument is assigned
   * before its null check, so a null argument still replaces the field before the exception.
   */
  void setConfig2(WLConfigInstrument instrument, WLConfigProtocol protocol)
  {
    WLUtilLogUtils.outputLog("WLDeviceBLERequest#setConfig2 start");
    this.instrument = instrument;
    if (instrument == null)
    {
      throw new IllegalArgumentException("product conf is not found");
    }

    // Protocol情報
    this.protocol = protocol;

    modelID = instrument.getModelID();
    WLUtilLogUtils.outputLog("this.modelID:" + modelID);
    if (modelID == null || modelID.length() == 0)
    {
      throw new IllegalStateException("modelID is null or length is 0");
    }
    WLUtilLogUtils.outputLog("WLDeviceBLERequest#setConfig2 end");
  }

  /**
   * Sets which data types to download and whether the download is full (1) or a difference (0). A
   * downloadDataType of 0 returns early and keeps the earlier settings; negative types and dltype
   * values outside 0 to 1 are rejected.
   */
  void setDownloadDataType(int downloadDataType, int dltype)
  {
    WLUtilLogUtils.outputLog("WLDeviceBLERequest#setDownloadDataType start");

    if (modelID == null)
    {
      throw new IllegalStateException("called in illegal state(modelID is null)");
    }

    if (downloadDataType == 0)
    {
      return;
    }

    if (downloadDataType < 0)
    {
      throw new IllegalArgumentException("invalide dataType");
    }
    else if (dltype < 0 || 1 < dltype)
    {
      throw new IllegalArgumentException("dlType is out of range");
    }

    this.dataType = downloadDataType;
    this.dlType = dltype;

    WLUtilLogUtils.outputLog("WLDeviceBLERequest#setDownloadDataType end");
  }

  /**
   * Writes the setting-index blocks selected by the blockNo bit mask. settingIndex holds all
   * blocks back to back in block order, so skipped blocks still move the read position. Example:
   * sizes 4, 6 and 2 with blockNo 0b101 write bytes 0 to 3 to block 0 and bytes 10 to 11 to block
   * 2, which needs at least 12 bytes.
   */
  void writeInfoData(int blockNo, byte[] settingIndex)
  {
    WLUtilLogUtils.outputLog("WLDeviceBLERequest#writeInfoData start");

    if (modelID == null)
    {
      throw new IllegalStateException("called in illegal state(modelID is null)");
    }

    if (blockNo == 0)
    {
      return;
    }

    if (blockNo < 0)
    {
      throw new IllegalArgumentException("blockNo is negative");
    }

    if (settingIndex == null || settingIndex.length == 0)
    {
      throw new IllegalArgumentException("settingIndex is empty");
    }

    int index_settingIndexAddress = instrument.getConstantValue(39, 0);
    int settingIndexBlockNum = instrument.getConstantValue(40, 0);

    Vector<WLDeviceCommandElement> writeElements = new Vector<WLDeviceCommandElement>();
    WLDeviceCommandElement wElm;
    int writeAddress;
    int writeSize;
    int writeSrcPos = 0;
    byte[] wdata;

    int tempIndex = 0x01;
    for (int i = 0; i < settingIndexBlockNum; i++)
    {
      writeAddress = instrument.getConstantValue(41, i);
      writeSize = instrument.getConstantValue(42, i);

      if ((blockNo & tempIndex) == 0)
      {
        writeSrcPos += writeSize;
      }
      else
      {
        wdata = new byte[writeSize];
        // The length check runs only for selected blocks, so settingIndex may end right after the
        // last selected block.
        if (writeSrcPos + writeSize <= settingIndex.length)
        {
          System.arraycopy(settingIndex, writeSrcPos, wdata, 0, writeSize);
        }
        else
        {
          throw new IllegalArgumentException("invalid blockData size");
        }
        writeSrcPos += writeSize;

        wElm = new WLDeviceCommandElement();
        // Each block goes to its constant-41 offset from the constant-39 base address.
        wElm.setWriteElement(index_settingIndexAddress + writeAddress, wdata);
        writeElements.addElement(wElm);
      }
      tempIndex = tempIndex << 1;
    }

    WLDeviceCommand command;

    int waitTime = protocol.getIntValue(2, 0, 0, 0);

    // One command per block, each with 1 retry. An exception partway leaves the blocks sent before
    // it already written.
    for (int i = 0; i < writeElements.size(); i++)
    {
      command = new WLDeviceCommand((byte) 1);
      command.putElement(writeElements.elementAt(i));
      // Retryは1重要にする
      WLUtilLogUtils.outputLog(">>>Request:writeInfoData");
      request(command, waitTime, 1);
    }

    WLUtilLogUtils.outputLog("WLDeviceBLERequest#writeInfoData end");
  }

  // Throws a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    // The unchecked cast to T is erased at runtime, so a checked exception escapes a method that
    // doesn't declare it. Declaring a RuntimeException return lets callers write "throw
    // sneakyThrow(...)", so the compiler treats the call as ending the method.
    throw (T) thrown;
  }

}
