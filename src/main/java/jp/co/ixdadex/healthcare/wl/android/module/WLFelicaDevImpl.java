/*
 * Exchanges data with a FeliCa chip through the MFC Felica API and presents it as a DeviceLink.
 * open() first calls activateFelica and waits for the finished/errorOccurred callbacks to set
 * activationState. It then opens the chip with retries, selects the given system code, and
 * verifies the card by IDm prefix or by a recognition block. send() splits bytes into 16-byte
 * blocks written to service 9 from block 176. receive() reads 12 such blocks and cuts them to a
 * length taken from the first byte. The volatile fields are shared between the callback thread and
 * the polling loops, running lets setActive abort any loop, and handleFelicaException turns every
 * FelicaException into a DeviceException code, closing or inactivating the chip for some types;
 * setFelica must be called before open, and open before send or receive.
 */
package jp.co.ixdadex.healthcare.wl.android.module;

import android.content.Context;

import com.felicanetworks.mfc.AppInfo;
import com.felicanetworks.mfc.Block;
import com.felicanetworks.mfc.BlockData;
import com.felicanetworks.mfc.BlockDataList;
import com.felicanetworks.mfc.BlockList;
import com.felicanetworks.mfc.Data;
import com.felicanetworks.mfc.Felica;
import com.felicanetworks.mfc.FelicaEventListener;
import com.felicanetworks.mfc.FelicaException;
import com.felicanetworks.mfc.RandomData;

/** For FeliCa */
class WLFelicaDevImpl extends DeviceLink implements FelicaEventListener {
  // Constants and Variable Declarations
  private static final WLFelicaDevImpl instance = new WLFelicaDevImpl();
  /**
   * Service code used by send and receive for the data blocks.
   */
  private final int blockServiceCode = 9;
  /**
   * Service code of the block that readRecognitionBlock checks.
   */
  private final int recognitionServiceCode = 11;
  /**
   * Bytes per block; send pads its last block to this size, and receive's buffer is 16 * 12 = 192
   * bytes.
   */
  private final int blockSize = 16;
  /**
   * Number of blocks receive reads in one call.
   */
  private final int blockCount = 12;
  private final int sendRetryLimit = 5;
  private final int openRetryLimit = 5;
  /**
   * Passed as the first argument of every felica.select call in open.
   */
  private final int pollingCode = 1;
  /**
   * checkIdmMatch compares the first four bytes of the card's IDm with these, byte for byte.
   */
  private final byte[] expectedIdmPrefix = { 0x03, (byte) 0xfe, 0x00, 0x1a };
  /**
   * Expected values of bytes 8 and 9 of the recognition block.
   */
  private final byte[] expectedReplyCode = { 0x00, 0x53 };
  private final int pollRetryLimit = 3;
  /**
   * Data blocks run from this number upward, so receive reads blocks 176 to 187 and send writes
   * 176, 177 and so on.
   */
  private final int firstBlockNumber = 176;
  private Felica felica = null;
  private Context context = null;
  /**
   * 0 while activation is pending or after a reset, 1 after finished(), -1 after errorOccurred()
   * during activation; open() polls it.
   */
  private volatile int activationState = 0;
  /**
   * Built by errorOccurred(); open() treats a non-empty value as proof that the error report is
   * complete.
   */
  volatile String errorMessage = "";
  private volatile int errorCode = 0;
  /**
   * Cleared by setActive(false) to end the retry and wait loops; setFelica sets it again.
   */
  private volatile boolean running = true;
  private byte[] idm;
  /**
   * Track the chip's activated and opened states, so that close and the error paths only undo
   * steps that were actually done.
   */
  private boolean activated, opened;

  /**
   * Logs the exception and maps its id and type to a DeviceException code. It returns normally in
   * only three cases: id 2 type 1 when reopening succeeds, id 2 type 42, and id 2 type 37 when
   * both close and inactivate succeed. The callers' retry loops then simply try again; every other
   * path throws.
   */
  void   handleFelicaException(String methodName , FelicaException felicaExcp) throws DeviceException
  {
    int id   = felicaExcp.getID();
    int type = felicaExcp.getType();
    LogHelper.log("fimple#" + methodName +", id:" + id + ",type:" + type + ",m:" + felicaExcp.getMessage());

    if (id == 2) {
      if (type == 1) {
        try {
          // Type 1 is handled by reopening the chip; the caller's loop then retries its operation
          // on the reopened handle.
          felica.open();
          opened = true;
        }catch (FelicaException e) {
          LogHelper.log("fimple inact1:" + felicaExcp.getID() + ",tp:" + felicaExcp.getType()
                        + ",sf1:" + felicaExcp.getStatusFlag1() + ",sf2:" + felicaExcp.getStatusFlag2());
          throw new DeviceException(11, "not opend");
        } catch (Throwable t) {
          throw new DeviceException(11, "not opend");
        }
        if (opened != true) {
          throw new DeviceException(11, "not opend");
        }
      } else if (type == 2) {
        throw new DeviceException(5, "currently online");
      } else if (type == 42) {
        // Only the flag is set, so open() goes on to wait for the activation callback as if
        // activateFelica had returned.
        activated = true;
      } else if (type == 49) {
        throw new DeviceException(5, "currently activating");
      } else if (type == 5) {
        // Type 5 tears the session down completely, so the next open() starts again with
        // activateFelica. A failed close is only logged, so inactivation is still attempted.
        try {
          felica.close();
          opened = false;
        } catch (FelicaException e) {
          LogHelper.log("fimple close1:" + felicaExcp.getID() + ",tp:" + felicaExcp.getType()
                        + ",sf1:" + felicaExcp.getStatusFlag1() + ",sf2:" + felicaExcp.getStatusFlag2());
        } catch (Throwable t) {
          LogHelper.log("fimple close1 : " + t);
        }
        try {
          felica.inactivateFelica();
          activated = false;
          activationState = 0;
          errorCode = 0;
        } catch (FelicaException e) {
          LogHelper.log("fimple inact1:" + felicaExcp.getID() + ",tp:" + felicaExcp.getType()
                        + ",sf1:" + felicaExcp.getStatusFlag1() + ",sf2:" + felicaExcp.getStatusFlag2());
          throw new DeviceException(5, "not activated");
        } catch (Throwable t) {
          LogHelper.log("fimple inact1 : " + t);
          throw new DeviceException(5, "not activated");
        }
        // The caller is told "not activated" even when the cleanup succeeded, so this branch never
        // returns normally.
        throw new DeviceException(5, "not activated");
      } else if (type == 59) {
        throw new DeviceException(5, "now executing flap");
      } else if (type == 3) {
        throw new DeviceException(5, "not selected");
      }
      else if (type == 37) {
        // Same teardown as type 5, but success returns normally. A close that failed leaves opened
        // true, which turns into the exception below.
        try {
          felica.close();
          opened = false;
        } catch (FelicaException e) {
          LogHelper.log("fimple close2:" + felicaExcp.getID() + ",tp:" + felicaExcp.getType()
                        + ",sf1:" + felicaExcp.getStatusFlag1() + ",sf2:" + felicaExcp.getStatusFlag2());
        } catch (Throwable t) {
          LogHelper.log("fimple close2 : " + t);
        }
        try {
          felica.inactivateFelica();
          activated = false;
          activationState = 0;
          errorCode = 0;
        } catch (FelicaException e) {
          LogHelper.log("fimple inact2:" + felicaExcp.getID() + ",tp:" + felicaExcp.getType()
                        + ",sf1:" + felicaExcp.getStatusFlag1() + ",sf2:" + felicaExcp.getStatusFlag2());
          throw new DeviceException(5, "not closed");
        } catch (Throwable t) {
          LogHelper.log("fimple inact2 : " + t);
          throw new DeviceException(5, "not closed");
        }
        if(opened)
          throw new DeviceException(5, "not closed");

      } else {
        throw new DeviceException(5, "id:" + id + ",type:" + type);
      }
    } else if (id == 12) {
      if (type == 38) {
        throw new DeviceException(22, "illegal method call");
      } else if (type == 50) {
        throw new DeviceException(22, "illegal systemcode");
      } else if (type == 32) {
        throw new DeviceException(22, "illegal nodecode");
      } else {
        throw new DeviceException(22, "id:" + id + ",type:" + type);
      }
    } else if (id == 6) {
      if (type == 11) {
        throw new DeviceException(5, "service not found");
      } else if (type == 12) {
        throw new DeviceException(5, "block not found");
      } else if (type == 20) {
        throw new DeviceException(5, "write failed");
      } else {
        throw new DeviceException(5, "id:" + id + ",type:" + type);
      }
    } else if (id == 5) {
      if (type == 11) {
        throw new DeviceException(5, "service not found");
      } else if (type == 12) {
        throw new DeviceException(5, "block not found");
      } else if (type == 14) {
        throw new DeviceException(5, "read failed");
      } else {
        throw new DeviceException(5, "id:" + id + ",type:" + type);
      }
    }
    else if (id == 3) {
      if (type == 6) {
        throw new DeviceException(5, "invalid response");
      } else if (type == 7) {
        // Type 7 always yields code 7; only this exact message text is reported as "rw stopped",
        // and anything else, including a null message, counts as a timeout.
        String msg = felicaExcp.getMessage();
        if(msg == null || msg.equals("Reader/Writer Function Stopped.") == false) {
          throw new DeviceException(7, "timeout occurred");
        }
        else{
          throw new DeviceException(7, "rw stopped");
        }
      } else if (type == 58) {
        throw new DeviceException(5, "offline canceled");
      } else if (type == 60) {
        throw new DeviceException(2, "mfc not found");
      } else {
        throw new DeviceException(5, "id:" + id + ",type:" + type);
      }
    } else if (id == 8) {
      if (type == 55) {
        throw new DeviceException(3, "not available");
      } else if (type == 31) {
        // Inactivates without closing and ignores any failure, then always reports code 27.
        try{
          felica.inactivateFelica();
          activated = false;
          activationState = 0;
        } catch (FelicaException e) {
          LogHelper.log("fimple inact3:" + felicaExcp.getID() + ",tp:" + felicaExcp.getType()
                        + ",sf1:" + felicaExcp.getStatusFlag1() + ",sf2:" + felicaExcp.getStatusFlag2());
        } catch (Throwable t) {
          LogHelper.log("fimple inact3 : " + t);
        }

        throw new DeviceException(27, "not ic chip formatting");
      } else {
        throw new DeviceException(5, "id:" + id + ",type:" + type);
      }
    } else if (id == 1) {
      // For id 1, close and inactivate are attempted first whatever the type, with failures only
      // logged; only the code returned afterwards depends on the type.
      try {
        felica.close();
        opened = false;
      } catch (Throwable t) {
        LogHelper.log("fimple close4 : " + t);
      }
      try {
        felica.inactivateFelica();
        activated = false;
        activationState = 0;
        errorCode = 0;
      } catch (FelicaException e) {
        LogHelper.log("fimple inact4:" + felicaExcp.getID() + ",tp:" + felicaExcp.getType()
                      + ",sf1:" + felicaExcp.getStatusFlag1() + ",sf2:" + felicaExcp.getStatusFlag2());
      } catch (Throwable t) {
        LogHelper.log("fimple inact4 : " + t);
      }
      if (type == 47) {
        throw new DeviceException(5, "id:" + id + ",type:" + type);
      } else if (type == 8) {
        throw new DeviceException(28, "open failed");
      } else if (type == 9) {
        throw new DeviceException(28, "select failed");
      } else if (type == 20) {
        throw new DeviceException(28, "write failed");
      } else if (type == 14) {
        throw new DeviceException(28, "read failed");
      } else {
        throw new DeviceException(5, "id:" + id + ",type:" + type);
      }
    } else  {
      throw new DeviceException(5, "id:" + id + ",type:" + type);
    }
  }
  /**
   * Setting false makes the loops in open, receive and send stop and throw code 14.
   */
  @Override
  void setActive(boolean active) {
    this.running = active;
  }
  /**
   * Removes the dots from the MFC version, pads it on the right to four digits, and accepts it
   * when the result is 2000 or more. For example, "1.5" becomes "15", then "1500", and is
   * rejected, while "2.0.1" becomes "2010" and is accepted. A missing context or version gives
   * false, and a version that does not parse as a number gives true.
   */
  boolean isMfcVersionSupported() throws FelicaException {
    if (context == null) {
      return false;
    }
    String version = Felica.getMFCVersion(context);
    if (version == null){
      return false;
    }
    LogHelper.log("version is " + version);
    String[] arry = version.split("\\.");
    String fver="";
    for(int i = 0 ; i < arry.length ; ++i) {
      fver += arry[i];
    }
    for(int i = fver.length() ; i < 4 ; ++i) {
      fver += "0";
    }
    int ver = 0;
    try{
      ver = Integer.parseInt(fver);
      LogHelper.log("version:" + ver);
    }catch(Throwable e){
      return true;
    }
    if(ver >= 2000) {
      return true;
    }
    return false;
  }
  /**
   * The chip is closed only if open, but the finally block always inactivates it and clears the
   * activation state. This happens even when the close failure goes through handleFelicaException
   * and that throws.
   */
  @Override
  public void close() throws DeviceException {
    try {
      if (opened) {
        felica.close();
        opened = false;
      }
    } catch (FelicaException felicaExcp) {
      handleFelicaException("close1",felicaExcp);
    } catch (Throwable t) {
      throw new DeviceException(5, "close failure");
    } finally {
      try {
        felica.inactivateFelica();
        activated = false;
        activationState = 0;
        errorCode = 0;
      } catch (Throwable e) {
        LogHelper.log("close inact : " + e);
      }
    }
  }

  /** 異常処理が発生したことを通知します。*/
  @Override
  public void errorOccurred(int errCode, String error, AppInfo appinfo) {
    if (activationState == 0) { // 利用開始処理でエラー
      LogHelper.log("利用開始処理でエラー");
      // The -1 sends open()'s wait loop into its error branch.
      activationState = -1;
      activated = false;
    } else { // 利用開始処理後にエラー
      LogHelper.log("利用開始処理後にエラー");
      try {
        if (opened) {
          felica.close();
          opened = false;
        }
      } catch (FelicaException e) {
        LogHelper.log("errorOccured close failed");
      } catch (Throwable t) {
        LogHelper.log("errorOccured close failed + " + t);
      } finally {
        try {
          felica.inactivateFelica();
          activated = false;
          activationState = 0;
        } catch (Throwable e) {
          LogHelper.log("close inact : " + e);
        }
      }
    }
    // errorMessage is written only after activationState has changed, so open() keeps polling
    // until this text exists.
    errorMessage = "Felica#activateFelica() failed\nError: id:" + errCode + ",msg:" + error + "\n";

    // Maps the MFC error code to the DeviceException code that open() rethrows; codes 1 and
    // unlisted ones both give 26.
    switch (errCode) {
        case 1:
            errorMessage += "unknown error";
            errorCode = 26;
            break;
        case 3:
            errorMessage += "HTTP error";
            errorCode = 23;
            break;
        case 4:
            errorMessage += "valid permits not found";
            errorCode = 22;
            break;
        case 7:
            errorMessage += "FeliCa Chip is used by other application(PID:" + appinfo.getPid() + ")";
            errorCode = 21;
            break;
        case 8:
            errorMessage += "MFC version is too old (ver " + error + ")";
            errorCode = 24;
            break;
        case 9:
            errorMessage += "MFC utility version is too old (ver " + error + ")";
            errorCode = 25;
            break;
        default:
            errorMessage += "unexpected error";
            errorCode = 26;
            break;
    }
    if (error != null) {
        errorMessage += "\n" + "error detail:" + error;
    }
    LogHelper.log("FeliCa Activate Error Occured" + " : " + errCode + ",msg:" + error);
  }

  /** 初期化処理が正常に終了したことを通知します。*/
  @Override
  public void finished() {
    // Setting 1 releases the wait loop in open().
    activationState = 1;
    errorCode = 0;
    errorMessage = "";
    LogHelper.log("FeliCa Activate Finish");
  }

  /**
   * Stores the IDm in the idm field and returns it. If handleFelicaException returns without
   * throwing, the value already held in idm is returned.
   */
  public byte[] getIDm() throws DeviceException {
    if (felica == null) {
      throw new IllegalArgumentException("Felica is not set");
    }
    try {
      idm = felica.getIDm();
    } catch (FelicaException felicaExcp) {
      handleFelicaException("getIDm1",felicaExcp);
    } catch (Throwable t) {
      throw new IllegalArgumentException("Felica is not set");
    }
    return idm;
  }
  @Override
  public void open(int code) throws DeviceException {
    if (felica == null) {
      LogHelper.log("FD:open1 felica is null");
      throw new IllegalArgumentException("Felica is not set");
    }
    try {
      // Activation runs only while activated is false. Once activated, later calls go straight to
      // opening.
      if (activated != true) {
        if (isMfcVersionSupported() != true) {
          throw new DeviceException(2, "mfc ver is old");
        }
        // The result of activateFelica arrives asynchronously through finished() or
        // errorOccurred() on this listener.
        felica.activateFelica(CertificateData.certificates, this);
        activated = true;
      }
    } catch (FelicaException felicaExcp) {
      handleFelicaException("open#activateFelica1", felicaExcp);
    } catch (DeviceException devExcp) {
      throw devExcp;
    } catch (Throwable t) {
      LogHelper.log("fimple#open#activateFelica2#" + t);
      throw new DeviceException(5, "activate failure");
    }
    // Polls every 100 ms and gives up with code 7 on the fifth poll that still sees state 0, about
    // 500 ms in all. An error state whose message is still empty is polled again without counting.
    if ((activated == true) && (activationState == 0)) {
      int i = 0;
      while(running) {
        try{
          Thread.sleep(100);
        }catch(Throwable e){
        }
        if (activationState == 0) {
          if(++i < 5) {
          }
          else{
            throw new DeviceException(7, "receive event time out");
          }
        } else if (activationState == 1) {
          break;
        } else {
          if(!errorMessage.equals("")) {
            int tmpCode;
            String tmp;
            // Code and message are copied first because close() resets errorCode to 0.
            tmpCode = errorCode;
            tmp = errorMessage;
            try {
              close();
            }
            catch(Throwable e)
            {
            }
            // Resets the shared state so the next open() starts a fresh activation wait.
            activationState = 0;
            errorCode = 0;
            errorMessage = "";
            throw new DeviceException(tmpCode, tmp);
          }
        }
      }
      if(!running){
        throw new DeviceException(
          14, "process aborted");
      }
    }
    int i = 0;
    // Opening is skipped while activationState is still 0.
    if (activationState != 0) {
      int timeout = felica.getTimeout();
      // The read timeout is set to 201 for the open attempts and put back on success, on the last
      // failure and on abort.
      felica.setTimeout(201);
      while(running) {
        try{
          Thread.sleep(1);
          felica.open();
          opened = true;
          felica.setTimeout(timeout);
          break;
        } catch (FelicaException felicaExcp) {
          // The first four failures are retried after a 1 ms sleep. The fifth goes to
          // handleFelicaException; if that returns normally the loop goes on, and every later
          // failure is handed over too.
          if(++i < openRetryLimit) {
          }
          else{
          felica.setTimeout(timeout);
          handleFelicaException("open#open1",felicaExcp);
          }
        } catch (Throwable t) {
          if(++i < openRetryLimit) {

          }else{
            felica.setTimeout(timeout);
            throw new DeviceException(12,"open retry over");
          }
        }
      }
      if(running == false) {
        felica.setTimeout(timeout);
        throw new DeviceException(14,"process aborted");
      }
    }
    // Runs only when the chip was opened by this call or by an earlier one.
    if(opened){
      i=0;
      while(running) {
        try {
          Thread.sleep(1);
          felica.select(pollingCode, code);
          break;
        } catch (FelicaException felicaExcp){
          // With a limit of 1, the first select failure already goes to handleFelicaException. The
          // loop repeats only when that returns normally.
          if(++i < 1){
          }else{
            handleFelicaException("open#select1", felicaExcp);
          }
        } catch (Throwable t){
          if(++i < 1) {
          }else {
            throw new DeviceException(12,"open retry over");
          }
        }
      }
      if(running == false) {
        throw new DeviceException(14,"process aborted");
      }
      if (code == 0xFEE1) {
        checkIdmMatch();
      } else {
        readRecognitionBlock(201, pollRetryLimit);
      }
    }
  }

  /** It reads the service code 11 block 0x82 and checks the result. */
  private void readRecognitionBlock(final int setTimout, final int executionCount) throws DeviceException {
    // Attempts the read up to executionCount times with 10 ms between them, restoring the previous
    // timeout afterwards. Every failure becomes code 7, and the running flag is not checked here.
    // open() calls it with 201 and 3.
    int counter = 0;
    BlockList blockList = new BlockList();
    blockList.add(new Block(recognitionServiceCode, 0x82));
    byte[] recognitionBlock = new byte[blockSize];
    Data[] blockData;
    int timeout = felica.getTimeout();
    felica.setTimeout(setTimout);
    while(true) {
      try {
        Thread.sleep(10);
        blockData = felica.read(blockList);
        felica.setTimeout(timeout);
        break;
      } catch (FelicaException felicaExcp) {
        if(++counter < executionCount) {
          continue;
        }
        felica.setTimeout(timeout);
        throw new DeviceException(7, "Read recognition block timeout");
      } catch (Exception except) {
        if(++counter < executionCount) {
          continue;
        }
        felica.setTimeout(timeout);
        throw new DeviceException(7, "Read recognition block timeout");
      }
    }
    // The block is copied into a 16-byte buffer, and bytes 8 and 9 are compared; a mismatch gives
    // code 10.
    byte[] blockBytes = ((RandomData)blockData[0]).getBytes();
    System.arraycopy(blockBytes, 0, recognitionBlock, 0, blockBytes.length);

    if (recognitionBlock[8] != expectedReplyCode[0] ||
        recognitionBlock[9] != expectedReplyCode[1]) {
        throw new DeviceException(10, "Caomei failed to match (polling)");
    }
  }

  /**
   * Compares as unsigned values the first four IDm bytes from getIDm() with expectedIdmPrefix,
   * stopping at the first difference.
   */
  private void checkIdmMatch() throws DeviceException {
    boolean match = true;
    byte[] idmBytes = getIDm();
    for (int i = 0; i < expectedIdmPrefix.length; i++) {
      if ((idmBytes[i] & 0xFF) != (expectedIdmPrefix[i] & 0xFF)) {
        match = false;
        break;
      }
    }
    if (!match) {
      throw new DeviceException(10, "IDm failed to match (polling)");
    }
  }

  @Override
  public byte[] receive(int setTimeout,int executionCount) throws DeviceException {
    BlockList blockList = new BlockList();
    for( int i = 0 ; i < blockCount ; i ++ ){
      blockList.add(new Block(blockServiceCode, i + firstBlockNumber));
    }
    Data[] blockData = null;
    byte[] lenData = new byte[blockSize*blockCount];
    byte[] data;
    int len;
    int i = 0;
    int timeout = felica.getTimeout();
    felica.setTimeout(setTimeout);
    while(running) {
      try{
        Thread.sleep(10);
        blockData = felica.read(blockList);
        felica.setTimeout(timeout);
        break;
      } catch (FelicaException felicaExcp) {
        LogHelper.log("R EXCEP id:"+felicaExcp.getID()+",TP:"+felicaExcp.getType()+"sf1:"+felicaExcp.getStatusFlag1()+",sf2"+felicaExcp.getStatusFlag2()) ;
        // Failures before the last attempt are retried after 10 ms. The last one goes to
        // handleFelicaException, and if that returns the loop reads again.
        if(++i < executionCount) {
        }
        else {
          felica.setTimeout(timeout);
          handleFelicaException("receive1",felicaExcp);
        }
      } catch (Throwable t) {
        LogHelper.log("R EXCEP " + t + ":" + t.getMessage()) ;
        if(++i < executionCount) {

        }else{
          felica.setTimeout(timeout);
          throw new DeviceException(13,"receive retry over");
        }
      }
    }
    if(running == false) {
      felica.setTimeout(timeout);
      throw new DeviceException(14,"process aborted");
    }
    for( int c=0 ; c < blockData.length ; c++){
      data = ((RandomData)blockData[c]).getBytes();
      System.arraycopy(data, 0, lenData,blockSize*c,data.length);
    }
    // The & 0xFF makes a first byte such as 0xC0 count as 192, not as a negative length.
    len = lenData[0] & 0xFF;
    data = new byte[len];
    System.arraycopy(lenData, 0, data,0,len);
    return data;
  }

  @Override
  public void send(byte[] data) throws DeviceException {
    int size = data.length/blockSize;
    if (data.length%blockSize > 0 )  {
      size++;
    }
    BlockDataList blockDataList = new BlockDataList();
    for( int i = 0 ; i < size ; i ++ ){
      byte[] blockArray = new byte[blockSize];
      // True only for a partial last block. An exact multiple such as 32 bytes always takes the
      // full-block copy.
      if(data.length < blockSize*(i+1)){
        System.arraycopy(data, i*blockSize,blockArray,0,data.length%blockSize);
      }
      else {
        System.arraycopy(data, i*blockSize,blockArray,0,blockSize);
      }
      RandomData randomData = new RandomData(blockArray);
      Block block = new Block(blockServiceCode, i+firstBlockNumber);
      BlockData blockData = new BlockData(block, randomData);
      blockDataList.add(blockData);
    }
    int i = 0;
    int timeout = felica.getTimeout();
    // The write runs with timeout 201 and up to sendRetryLimit attempts 1 ms apart, and the
    // previous timeout is restored on success, on retry exhaustion and on abort.
    felica.setTimeout(201);
    while(running) {
      try{
        Thread.sleep(1);
        felica.write(blockDataList);
        felica.setTimeout(timeout);
        break;
      } catch (FelicaException felicaExcp) {
        LogHelper.log("S EXCEP id:"+felicaExcp.getID()+",TP:"+felicaExcp.getType()+"sf1:"+felicaExcp.getStatusFlag1()+",sf2"+felicaExcp.getStatusFlag2()) ;
        if(++i < sendRetryLimit) {
        }
        else {
          felica.setTimeout(timeout);
          handleFelicaException("send1",felicaExcp);
        }
      } catch (Throwable t) {
        LogHelper.log("S EXCEP " + t + ":" + t.getMessage()) ;
        if(++i < sendRetryLimit) {

        }else{
          felica.setTimeout(timeout);
          throw new DeviceException(12,"send retry over");
        }
      }
    }
    if(running == false) {
      felica.setTimeout(timeout);
      throw new DeviceException(14,"process aborted");
    }
  }

  /**
   * Resets errorCode and running so that an abort or error from an earlier session does not carry
   * over. The handle and context set here are required by open() and isMfcVersionSupported().
   */
  public void setFelica(Felica felica, Context context) {
    LogHelper.log("SET FELICA");
    errorCode = 0;
    running = true;
    this.felica = felica;
    this.context = context;
  }

  /**
   * Every caller shares this one eagerly created object, so the activation and open state persist
   * between sessions.
   */
  public static synchronized WLFelicaDevImpl getInstance() {
    return instance;
  }

  /**
   * Returns 1 when the MFC reports a version and reader/writer support, and 5 when it reports a
   * version without that support. It returns 4 when no version is reported or an exception is
   * thrown.
   */
  public static int isSupported(Context context) {
    int state = 4;
    try {
      String version = Felica.getMFCVersion(context);
      if (version != null){
        if (Felica.isReaderWriterSupported(context)) {
          state =  1;
        } else {
          state =  5;
        }
      }
    } catch (Exception e) {
      LogHelper.log("Felica Exception :"+e);
    }
    return state;
  }
}
