/*
 * Base for the device-access sequences: shared state (a bit-flag run state, the stored auth key,
 * and server results such as accessKey and iMask) plus one step method per stage of talking to a
 * BLE device and the server. Most steps throw WLAPIException when the cancel bit is set, make
 * their calls through wlDevice or wlServerRequest, and then fire a progress event on a new thread.
 * Later steps read fields that earlier ones fill, so accessKeyComplexInProgress2 must run before
 * any step using accessKey or iMask. Subclasses implement execute, which must set callback before
 * any callback helper runs.
 */
package jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary;

import android.content.Context;

import java.util.Arrays;
import java.util.HashMap;

import jp.co.ixdadex.healthcare.oc.device.ohq.OHQDriverCommonApi;
import lombok.SneakyThrows;

/**
 * 各種操作の抽象クラス
 */
abstract class WLSequenceOperation {
	/**
	 * Bits of stateFlag: START and FINISH bound a run, CANCEL is set by interruptWithReasonType,
	 * FAIL or SUCCESS records the outcome, and ACCESSEND marks device access as ended.
	 */
	protected static final byte START_BITMASK = 0x01;
	protected static final byte FINISH_BITMASK = 0x02;
	protected static final byte CANCEL_BITMASK = 0x04;	
	protected static final byte FAIL_BITMASK = 0x08;
	protected static final byte SUCCESS_BITMASK = 0x10;
	protected static final byte ACCESSEND_BITMASK = 0x20;
	/**
	 * ~0x04 is 0xFB, so ANDing with it clears only the cancel bit, e.g. 0x25 & 0xFB = 0x21.
	 */
	protected static final byte CANCEL_REVERSE_MASK = (byte)(~CANCEL_BITMASK);
	
	/**
	 * Built lazily by cancelReasonStr on its first call.
	 */
	protected HashMap< WLEnumCancelReasonType, String > cancelSourceDic = null;
	
	/**
	 * startRunFlag overwrites this with START alone, so any bit set before a run begins, including
	 * a cancel, is cleared.
	 */
	protected byte stateFlag;
	
	protected WLDeviceBLERequest wlDevice; 
	protected WLSequenceServerRequest wlServerRequest;
	private String localName;
	private String version;

	protected String accessKey;
	/**
	 * Data mask parsed from the second field of the complex server reply. downLoadInProgress and
	 * clearIndexInProgress use it, and it stays 0 until accessKeyComplexInProgress2 has run.
	 */
	protected int iMask = 0;
	
	protected String authKey;
	
	/**
	 * Passed to the vital upload; nothing in this class assigns it, so it stays 0 unless set
	 * elsewhere.
	 */
	protected int  applicationId = 0;
	/**
	 * Both this and writeIndex are filled by settingIndexInProgress from the server reply.
	 */
	protected int wMask 	= 0x0000;		// 書き込みマスク
	protected byte[] writeIndex = null;		// 書き込むデータ配列
	
	protected WLAPISequenceCallbackAdapter callback;
	
	protected WLEnumProgressStateType progressType;	
	protected WLEnumCancelReasonType cancelReason;
	
	protected WLEnumRegisterModeType registerMode;


	protected Context context;
	protected OHQDriverCommonApi	ohqDriverCommonApi;
	
	/**
	 * Each test checks one bit alone, so several can be true at once, e.g. 0x0D
	 * (START|CANCEL|FAIL) is both canceled and failed.
	 */
	protected boolean FAILED(byte flag) {
		return ((flag & FAIL_BITMASK) == FAIL_BITMASK); 
	}
	
	protected boolean CANCELED(byte flag) {
		return ((flag & CANCEL_BITMASK) == CANCEL_BITMASK);
	}
	
	protected boolean ACCESSEND(byte flag) { 
		return ((flag & ACCESSEND_BITMASK) == ACCESSEND_BITMASK);
	}
	
	protected boolean SUCCEEDED(byte flag) { 
		return ((flag & SUCCESS_BITMASK) == SUCCESS_BITMASK);
	}

	/**
	 * Returns the text for the current cancelReason from a four-entry map. A reason outside the
	 * map, or a null cancelReason, yields null, since HashMap accepts a null key.
	 */
	public String cancelReasonStr() {
		if (cancelSourceDic == null) {
			cancelSourceDic = new HashMap<WLEnumCancelReasonType, String>();
			cancelSourceDic.put(WLEnumCancelReasonType.WLAPICancelByUserInterruptType, "CanceledByUserInterrupt");
			cancelSourceDic.put(WLEnumCancelReasonType.WLAPICancelByBackgroundType, "CanceledByBackground");
			cancelSourceDic.put(WLEnumCancelReasonType.WLAPICancelByDisconnectType, "CanceledByDisconnection");
			cancelSourceDic.put(WLEnumCancelReasonType.WLAPICancelByDeviceType, "CanceledByDevice");
		}

		return cancelSourceDic.get(cancelReason);
	}
	
	protected void startRunFlag() {
		stateFlag = START_BITMASK;
	}
	
	protected void finishRunFlag() {
		stateFlag = (byte)(stateFlag | FINISH_BITMASK);
	}
	
	/**
	 * Running means START is set and FINISH is not: 0x01 or 0x05 is running, 0x03 or 0x13 is not,
	 * and the initial 0 is not.
	 */
	public boolean isRunning() {
		return ((stateFlag & START_BITMASK) == START_BITMASK) && ((stateFlag & FINISH_BITMASK) != FINISH_BITMASK);
	}
	
	/**
	 * Starts the sequence. Implementations store aCallback, which every callback helper below
	 * dereferences.
	 */
	public abstract void execute(WLAPISequenceCallbackAdapter aCallback);
	
	/**
	 * コンテキストを設定する
	 * @param aContext 設定するコンテキスト
	 */
	public void setContext(Context aContext) {
		context = aContext;
	}
	
	public void setPeripheralCommunicator(WLAPIPeripheralCommunicator aCommunicator) {
		// The API stored here is what accessStart hands to the device. A null return would throw
		// NullPointerException at the hashCode call in the log line.
		ohqDriverCommonApi = aCommunicator.getOhqDriverCommonApi();
		WLUtilLogUtils.outputLog("WLSequenceOperation#ohqDriverCommonApi:" + ohqDriverCommonApi.hashCode());
	}
	
	public void setWlVersion(String version) {
		this.version = version;
	}
	
	public void setWlServerRequest(WLSequenceServerRequest wlServerRequest) {
		this.wlServerRequest = wlServerRequest;
	}
	
	/**
	 * 登録モードを設定する
	 * @param mode 設定する登録モード
	 */
	public void setRegisterMode(WLEnumRegisterModeType mode) {
		registerMode = mode;		
	}
	
	void setLocalName(String inLocalName) {
		localName = inLocalName;
	}
	
	/**
	 * 進捗コールバックを呼び出す
	 */
	protected void progressCallbackAsync(final WLEnumProgressStateType progressType) {
		// Records the step reached before notifying, so a later cancel or failure report can name
		// the last step that completed.
		this.progressType = progressType;
		// Each callback helper starts its own thread so the caller never waits on the listener.
		// Java gives no ordering between such threads, so two events fired back to back may arrive
		// in either order.
		new Thread(new Runnable() {	
			@Override
			public void run() {
				callback.onProgress(progressType, null);
			}
		}).start();
	}
	
	/**
	 * 開始コールバックを呼び出す
	 * @param progressType 呼び出し元進捗状態
	 */
	protected void startCallback(final WLEnumProgressStateType progressType) {
		this.progressType = progressType;
		 
		Thread threadstart = new Thread(new Runnable() {
			@Override 
			public void run() {
				callback.onStart(progressType);
			}
		});
		// Thread priority is only a scheduling hint; it does not guarantee onStart arrives before
		// progress events fired afterwards.
		threadstart.setPriority(Thread.MAX_PRIORITY);
		threadstart.start();
	}

	/**
	 * 取り消しコールバックを呼び出す
	 * @param progressType 呼び出し元進捗状態
	 * @param reasonType 取り消しの理由
	 * @param reasonStr  取り消し理由の説明
	 */
	protected void cancelCallbackAsync(final WLEnumProgressStateType progressType, final WLEnumCancelReasonType reasonType, final String reasonStr) {
		new Thread(new Runnable() {		
			@Override
			public void run() {
				callback.onCancel(progressType, reasonType, reasonStr);
			}
		}).start();
	}

	/**
	 * 成功コールバックを呼び出す
	 * @param accessKey 取得したAccessKey
	 */
	protected void successCallbackAsync(final String accessKey) {
		new Thread(new Runnable() {		
			@Override
			public void run() {
				callback.onSuccess(accessKey);
			}
		}).start();
	}
	
	/**
	 * 失敗コールバックを呼び出す
	 * @param progressType 呼び出し元進捗状態
	 * @param exception アクセス中に発生した例外オブジェクト
	 */
	protected void failureCallbackAsync(final WLEnumProgressStateType progressType, final WLAPIException exception) {
		new Thread(new Runnable() {		
			@Override
			public void run() {
				callback.onFailure(progressType, exception);
			}
		}).start();
	}
		
	// 以下publicで実装されるインタフェースメソッド群	

	/**
	 * 機器とのアクセスシーケンスを開始する 
	 * @exception WLAPIException
	 */
	@SneakyThrows
	public void accessStart() {
		WLUtilLogUtils.outputLog("WLSequenceOperation accessStart");
		// As in the steps below, the cancel check comes first, so an interrupt takes effect at the
		// next step boundary, not inside a device call.
		if(CANCELED(stateFlag))       {
			throw new WLAPIException( "WLAPI_SEQ_FORCE_CANCEL" );
		}
		wlDevice.accessStartBLEPeripheral(ohqDriverCommonApi);

		progressCallbackAsync(WLEnumProgressStateType.WLAPIProgressAccessStartType);
	}
	
	/**
	 * 機器からアプリケーションIDと製造日以降フラグを読み取る 
	 * @return プロダクトIndex
	 * @exception WLAPIException
	 */
	@SneakyThrows
	public byte[] productIndexInProgress() {
		byte[] productIndex;			// 取得した製品インデックス


		WLUtilLogUtils.outputLog("WLSequenceOperation# productIndexInProgress start");
		if(CANCELED(stateFlag)) {
			throw new WLAPIException( "WLAPI_SEQ_FORCE_CANCEL" );
		}
		productIndex = wlDevice.getProductIndex();
		// A null index is returned as is, with no progress event. Registration treats null, or any
		// length other than 16, as a device error.
		if(productIndex != null) {
			WLUtilLogUtils.outputLog("ProductIndex=" + WLUtilConvert.getHexStr(productIndex,0,6));
			progressCallbackAsync(WLEnumProgressStateType.WLAPIProgressReadEQDataType);
		}
		WLUtilLogUtils.outputLog("WLSequenceOperation# productIndexInProgress end");
		return productIndex;
	}
	
	/**
	 * ローカルファイルからAuthKeyを取得する
	 */
	boolean loadFileAuthKey() {
		WLUtilLogUtils.outputLog("loadFileAuthKey start");
		// The file is read only while authKey is null or empty, so once a key is loaded, later
		// calls reuse it without reading again.
		if(authKey == null || authKey.length() == 0)    {
			// インタンスに値がない場合、ファイルより読み込む
			byte[] data = null;
			WLDataFileAccess dataFile = new WLDataFileAccess(context);
			try {
				data = dataFile.getData(0,0);
				// 取得データが０か判断
				byte[] noData = new byte[37];
				// If getData returns null, Arrays.equals is false and new String(null) throws
				// NullPointerException, which the Throwable catch turns into an empty key.
				if( ! Arrays.equals(noData, data) )    {
					authKey = new String(data);
					WLUtilLogUtils.outputLog("loadFileAuthKey this.authKey loaded");
				} else	{
					// 空データの場合
					authKey = "";
				}
			}	catch (Throwable e) {
				// ファイルがない場合、空文字を設定
				authKey = "";
			}
		}
		// True only when a non-empty key is held; callers treat false as activation not done.
		return ( authKey.length() != 0 );
	}
	
	/**
	 * 取得したプロダクトインデックスを元にアクセスキーを取得する 
	 * @param productIndex プロダクトインデックス
	 * @exception WLAPIException
	 */
	@SneakyThrows
	public void accessKeyComplexInProgress2(byte[] productIndex, boolean protocolDefenceFlg) {
		String[] result;
		if(CANCELED(stateFlag)) {
			throw new WLAPIException( "WLAPI_SEQ_FORCE_CANCEL" );
		}
		
		if(!loadFileAuthKey()) {
			throw new WLErrHttpException(WLEnumErrorType.WLAPIErrorActivateNotExecutedType, "activate not executed");
		}
		
		// サーバーから情報を取得
		result = wlServerRequest.requestComplex2(protocolDefenceFlg, authKey, productIndex);
		accessKey = result[0];
		// Integer.parseInt throws NumberFormatException for non-decimal text such as "0x3", and
		// that escapes as a RuntimeException rather than a WLAPIException.
		iMask = Integer.parseInt(result[1]);
		
		// 機器設定
		progressCallbackAsync(WLEnumProgressStateType.WLAPIProgressRecvEQDataType);
		WLUtilLogUtils.outputLog("Protocol:" + WLUtilConvert.getHexString(result[3].getBytes()));
		wlDevice.setConfig2(WLConfigInstrument.getWLInstrument(result[2].getBytes()), WLConfigProtocol.getWLProtocol(result[3].getBytes()));
	}
	
	/**
	 * 機器から設定情報を取得する 
	 * @return 設定情報インデックス
	 * @throws WLAPIException
	 */
	@SneakyThrows
	public byte[] readSettingIndexInProgress() {
		byte[] settingIndex;
		if(CANCELED(stateFlag)) {
			throw new WLAPIException( "WLAPI_SEQ_FORCE_CANCEL" );
		}
		
		settingIndex = wlDevice.readSettingIndexData();
		progressCallbackAsync(WLEnumProgressStateType.WLAPIProgressReadSettingType);
		
		return settingIndex;
	}
	
	/**
	 * 取得した設定情報インデックス等をファイルに保存する 
	 * @param settingIndex 設定情報インデックス
	 * @throws WLAPIException
	 */
	@SneakyThrows
	public void saveSettingIndexInProgress(byte[] settingIndex) {
		if(CANCELED(stateFlag)) {
			throw new WLAPIException( "WLAPI_SEQ_FORCE_CANCEL" );
		}
		
		// Uses accessKey from accessKeyComplexInProgress2, plus version and localName from their
		// setters; any left unset is passed as null.
		wlServerRequest.requestSaveSettingIndex(accessKey, settingIndex, version, localName );
		progressCallbackAsync(WLEnumProgressStateType.WLAPIProgressWriteSettingType);
	}

	/**
	 * サーバーから、機器の過去設定情報を取得する 
	 * @param settingIndex 設定情報インデックス
	 * @throws WLAPIException
	 */
	@SneakyThrows
	public void settingIndexInProgress(byte[] settingIndex) {
		byte[][] result;
		if(CANCELED(stateFlag))  {
			throw new WLAPIException( "WLAPI_SEQ_FORCE_CANCEL" );
		}
		
		result = wlServerRequest.requestSettingIndex(accessKey, settingIndex, version );
		// Masking with 0xFF reads the byte as unsigned: a reply byte 0x81, which is -127 as a Java
		// byte, becomes 129.
		wMask = (result[0][0] & 0x00FF );
		// The results land in fields, but writeSettingIndexInProgress takes its mask and data as
		// arguments, so the caller must pass these values on.
		writeIndex = result[1];
		progressCallbackAsync(WLEnumProgressStateType.WLAPIProgressRecvSettingType);
	}
	
	
	/**
	 * 設定情報インデックスを機器に保存する 
	 * @throws WLAPIException
	 */
	@SneakyThrows
	public void writeSettingIndexInProgress(int wMask, byte[] writeIndex) {
		if(CANCELED(stateFlag)) {
			throw new WLAPIException( "WLAPI_SEQ_FORCE_CANCEL" );
		}
		wlDevice.writeInfoData(wMask, writeIndex);
		progressCallbackAsync(WLEnumProgressStateType.WLAPIProgressWriteSettingType);
	}
	
	/**
	 * サーバーに書き込みの完了を通知する 
     * @param aNewSettingIndex 機器に設定する設定情報インデックス
	 * @exception WLAPIException
	 */
	@SneakyThrows
	public void writeCompleteInProgress(String aNewSettingIndex) {
		if(CANCELED(stateFlag)) {
			throw new WLAPIException( "WLAPI_SEQ_FORCE_CANCEL" );
		}
		
		wlServerRequest.requestWriteComplete(accessKey, aNewSettingIndex, version );
		progressCallbackAsync(WLEnumProgressStateType.WLAPIProgressNotifyEndType);
	}
	
	/**
	 * 機器のアクセスを終了する 
	 * @param errorType 機器とのアクセス終了状態
	 * @exception WLAPIException
	 */
	public void accessEndInProgress(WLEnumAccessEndType errorType) throws WLErrDeviceException {
		// Device access is ended before the cancel check, so it happens even when canceled.
		// ACCESSEND is set only when not canceled, which lets the run still report the cancel.
		wlDevice.accessEnd(errorType);
		if(CANCELED(stateFlag)) {
			WLUtilLogUtils.outputLog("stateFlag is CANCEL");
		} else {
			stateFlag = (byte)(stateFlag | ACCESSEND_BITMASK);
		} 
		progressCallbackAsync(WLEnumProgressStateType.WLAPIProgressAccessEndType);
	}
	
	/**
	 * 計測データを読み込む
	 * @exception WLAPIException
	 */
	@SneakyThrows
	public byte[] downLoadInProgress() {
		if(CANCELED(stateFlag)) {
			throw new WLAPIException( "WLAPI_SEQ_FORCE_CANCEL" );
		}
		// The device calls run in this order: select the data set by iMask, download, then fetch
		// the downloaded bytes.
		wlDevice.setDownloadDataType(iMask, 0);
		wlDevice.download();
		byte[] vitalData = wlDevice.getDownloadData(); // 機器から計測データ読み込み
		progressCallbackAsync(WLEnumProgressStateType.WLAPIProgressReadVitalType);

		return vitalData;
	}

	/**
	 * 計測データをアップロードサーバーにアップロードする
	 * @param vitalData シーケンス番号を除いた計測データ
	 * @param settingIndex 設定情報インデックス
	 * @exception WLAPIException
	 */
	@SneakyThrows
	public int[] vitalUploadInProgress(byte[] vitalData, byte[] settingIndex) {
		if(CANCELED(stateFlag)) {
			throw new WLAPIException( "WLAPI_SEQ_FORCE_CANCEL" );
		}
		// データアップロード
		int[] result;
		
		try {
			WLUtilLogUtils.outputLog("WLSequenceOperation->vitalUploadInProgress()");
			WLUtilLogUtils.outputLog("-- requestVitalUpload START");
			WLUtilLogUtils.outputLog("settingIndex:" + WLUtilConvert.getHexString(settingIndex));
			WLUtilLogUtils.outputLog("vitalData:" + WLUtilConvert.getHexString(vitalData));
			result = wlServerRequest.requestVitalUpload(accessKey, vitalData, version, settingIndex, applicationId);
			WLUtilLogUtils.outputLog("-- requestVitalUpload END");
		} catch (WLAPIException e) {
			WLUtilLogUtils.outputLog("-- requestVitalUpload WLAPIException : " + e);
			// The same exception object is rethrown after logging, so callers see it unchanged.
			throw e;
		}
		progressCallbackAsync(WLEnumProgressStateType.WLAPIProgressSendVitalType);
		return result;
	}

	/**
	 * 機器のインデックスをクリアする
	 * @exception WLAPIException
	 */
	@SneakyThrows
	public void clearIndexInProgress() {
		if(CANCELED(stateFlag)) {
			throw new WLAPIException( "WLAPI_SEQ_FORCE_CANCEL" );
		}
		// Uses the same iMask that selected the data set for the download.
		wlDevice.clearIndex(iMask);
		progressCallbackAsync(WLEnumProgressStateType.WLAPIProgressSuccessVitalType);
	}

	/**
	 * 取り消しやバックグラウンド移行などによりインタラプトをかける
	 * @param reasonType 中断の理由
	 */
	public void interruptWithReasonType(WLEnumCancelReasonType reasonType) {
		// Only sets a bit and records the reason. The running sequence notices it at its next
		// CANCELED check, and a device or server call already in progress runs to its end.
		stateFlag = (byte) (stateFlag | CANCEL_BITMASK);
		cancelReason = reasonType;
	}

	/**
	 * Unlike the other endings, this always reports failure to the device, sets ACCESSEND even
	 * when canceled, and updates progressType without firing a callback.
	 */
	public void accessEndForCancelRegisteration() {
		wlDevice.accessEnd(WLEnumAccessEndType.WLAPIAccessEndFailure);
		stateFlag = (byte) (stateFlag | ACCESSEND_BITMASK);
		progressType = WLEnumProgressStateType.WLAPIProgressAccessEndType;
	}
	
	public void accessEndForRegistration(boolean isSuccess) {
		// Normal mode always ends access, and continue mode ends it only on failure. A successful
		// continue-mode registration leaves access open, and any other mode ends nothing.
		if( (registerMode == WLEnumRegisterModeType.WLAPIRegisterModeNormalType) 
				|| (registerMode == WLEnumRegisterModeType.WLAPIRegisterModeContinueType && !isSuccess) )
		{
			wlDevice.accessEnd(isSuccess ? WLEnumAccessEndType.WLAPIAccessEndSuccess : WLEnumAccessEndType.WLAPIAccessEndFailure);
			if(CANCELED(stateFlag)) {
				WLUtilLogUtils.outputLog("stateFlag is CANCEL");
			} else {
				stateFlag = (byte)(stateFlag | ACCESSEND_BITMASK);
			} 
			progressCallbackAsync(WLEnumProgressStateType.WLAPIProgressAccessEndType);
		}
	}
	
	/**
	 * 取り消し処理を行う場合、キャンセルとして処理を行うかどうかの判定
	 * @return 取り消し判定結果
	 */
	private boolean isCanceledByUserOrBackground() {
		// A cancel by disconnection or by the device gives false, as does a cancel bit set with no
		// reason.
		return ( CANCELED(stateFlag) && (cancelReason == WLEnumCancelReasonType.WLAPICancelByUserInterruptType || cancelReason == WLEnumCancelReasonType.WLAPICancelByBackgroundType));
	}
}
