package jp.co.ixdadex.healthcare.oc.device.ohq;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import jp.co.ixdadex.healthcare.oc.device.ohq.ble.BLEDriver;
import jp.co.ixdadex.healthcare.oc.device.ohq.ble.BLEManager;
import jp.co.ixdadex.healthcare.oc.device.ohq.ble.BLEOnBluetoothStateChangeListener;
import jp.co.ixdadex.healthcare.oc.device.ohq.ble.BLEOnScanListener;
import jp.co.ixdadex.healthcare.oc.device.ohq.ble.OCLErrorInfo;
import jp.co.ixdadex.healthcare.oc.device.utility.DataConvert;
import jp.co.ixdadex.healthcare.oc.device.utility.DebugLog;
import jp.co.ixdadex.healthcare.oc.device.utility.ObjectCopy;

/**
 * Singleton that wraps BLEManager: it converts Bluetooth states to OHQ values, pairs each OHQ scan
 * callback with one BLE scan listener, filters scan records by manufacturer data and posts results
 * to its own handler thread.
 */
public class OHQBleManager implements BLEOnBluetoothStateChangeListener {
	/**
	 * Log tag
	 */
	private static final String TAG = OHQBleManager.class.getSimpleName();
	
	/**
	 * OHQBLEManager Instance.
	 */
	private static final OHQBleManager sInstance = new OHQBleManager();
	
	/**
	 * BLEManager Instance.
	 */
	private static BLEManager sBleManager;
	
	/**
	 * HandlerThread
	 */
	private HandlerThread mHandlerThread;
	/**
	 * Handler
	 */
	private Handler mHandler;
	private static final String HANDLER_THREAD_NAME = "OHQBLEManagerHandler";
	
	/**
	 * OnBluetoothStateChangeListener
	 */
	private OHQOnBluetoothStateChangeListener mOnBluetoothStateChangeListener = null;

	/**
	 * map between the BLE scan listener and the original OHQ listener.
	 */
	private HashMap<BLEOnScanListener, OHQOnScanListener> mListenerMap = new HashMap<BLEOnScanListener, OHQOnScanListener>();

	/**
	 * MSD filter of the latest successful startScan for each BLE scan listener (guarded by mListenerMap).
	 */
	private HashMap<BLEOnScanListener, Bundle> mMsdFilterMap = new HashMap<BLEOnScanListener, Bundle>();
	
	/*-----------------------------------------------------------*/
	/**
	 * <div lang="ja">
	 * フィルタ判定での検索条件（syncDataSequenceNo）
	 * </div>
	 * <div lang="en">
	 * Filter determination of search criteria (syncDataSequenceNo)
	 * </div>
	 */
	public final static String NOT_EQUAL_SEQUENCE_NO_1 = "NOT_EQUAL_SEQUENCE_NO_1";
	/**
	 * <div lang="ja">
	 * フィルタ判定での検索条件（syncDataSequenceNo）
	 * </div>
	 * <div lang="en">
	 * Filter determination of search criteria (syncDataSequenceNo)
	 * </div>
	 */
	public final static String NOT_EQUAL_SEQUENCE_NO_2 = "NOT_EQUAL_SEQUENCE_NO_2";
	/**
	 * <div lang="ja">
	 * フィルタ判定での検索条件（syncDataSequenceNo）
	 * </div>
	 * <div lang="en">
	 * Filter determination of search criteria (syncDataSequenceNo)
	 * </div>
	 */
	public final static String NOT_EQUAL_SEQUENCE_NO_3 = "NOT_EQUAL_SEQUENCE_NO_3";
	/**
	 * <div lang="ja">
	 * フィルタ判定での検索条件（syncDataSequenceNo）
	 * </div>
	 * <div lang="en">
	 * Filter determination of search criteria (syncDataSequenceNo)
	 * </div>
	 */
	public final static String NOT_EQUAL_SEQUENCE_NO_4 = "NOT_EQUAL_SEQUENCE_NO_4";
	/**
	 * <div lang="ja">
	 * フィルタ判定での検索条件（NOT_EQUAL_SEQUENCE_NO が指定されるキーは1つのみ）
	 * </div>
	 * <div lang="en">
	 * Search condition filter determination (NOT_EQUAL_SEQUENCE_NO is designated 
	 * key is one only)
	 * </div>
	 */
	public final static String NOT_EQUAL_SEQUENCE_NO = "NOT_EQUAL_SEQUENCE_NO";
	/**
	 * <div lang="ja">
	 * フィルタ判定での検索条件（syncDataTimeStatus）
	 * </div>
	 * <div lang="en">
	 * Search criteria (syncDataTimeStatus)
	 * </div>
	 */
	public final static String INVALID_TIME = "INVALID_TIME";
	/**
	 * <div lang="ja">
	 * フィルタ判定での検索条件（pairingFlag）
	 * </div>
	 * <div lang="en">
	 * Search criteria (pairingFlag)
	 * </div>
	 */
	public final static String PAIRING_MODE = "PAIRING_MODE";
	/*-----------------------------------------------------------*/

	/**
	 * private constructor
	 */
	private OHQBleManager() {
		DebugLog.v(TAG,"OHQBleManager Start");
		
		/** HandlerThread */
		mHandlerThread = new HandlerThread(HANDLER_THREAD_NAME);
		// The thread is started before getLooper(), which returns null for a thread that is not
		// alive. Every scan result is posted to this one looper, so OHQ scan callbacks run in
		// posting order and off the BLE callback thread.
		mHandlerThread.start();
		mHandler = new Handler(mHandlerThread.getLooper());
		
		DebugLog.v(TAG,"OHQBleManager End");
	}

	/**
	 * <div lang="ja">
	 * Bluetooth状態の変換
	 * 
	 * </div>
	 * <div lang="en">
	 * Conversion of Bluetooth status
	 *          
	 * @param state BLE driver state  
	 *          
	 * @return OHQ Bluetooth state
	 *           
	 * </div>
	 */
	private int convertOHQBluetoothState(final int state) {
		
		DebugLog.v(TAG,"convertOHQBluetoothState Start");

		int ohqState = OHQBluetoothState.OHQLIB_BT_STATE_ON;
		switch(state) {
		
		// Driver states 0, 1 and 2 map one-to-one onto UNKNOWN, OFF and ON. Any other value
		// becomes UNKNOWN, never the initial ON.
		case 0:
			ohqState = OHQBluetoothState.OHQLIB_BT_STATE_UNKNOWN;
			break;
			
		case 1:
			ohqState = OHQBluetoothState.OHQLIB_BT_STATE_OFF;
			break;
			
		case 2:
			ohqState = OHQBluetoothState.OHQLIB_BT_STATE_ON;
			break;
			
		default:
			DebugLog.e(TAG,"Other state : " + state);
			ohqState = OHQBluetoothState.OHQLIB_BT_STATE_UNKNOWN;
			break;
		}
		
		DebugLog.v(TAG,"convertOHQBluetoothState End");
		return ohqState;
	}
	
	/**
	 * <div lang="ja">
	 * インスタンス取得<br>
	 *
	 * </div>
	 * <div lang="en">
	 * Get instance<br>
	 *
	 * @param context Context
	 *
	 * @return OHQBLEManager instance
	 *
	 * <br></div>
	 */
	public static OHQBleManager getInstance(final Context context) {

		DebugLog.v(TAG,"getInstance Start");

		// Each call replaces the shared sBleManager, but the returned object is always the same
		// instance. Every instance method dereferences sBleManager, so getInstance must run first.
		sBleManager = BLEManager.getInstance(context);
		
		DebugLog.v(TAG,"getInstance End");
		return sInstance;
	}
	
	/**
	 * <div lang="ja">
	 * BLE parameter取得
	 * </div>
	 * <div lang="en">
	 *
     * Acquisition of BLE parameter<br>
	 *
	 * @param listKeys  keys of the parameter to return (If null, all parameters return)
	 * @return BLEParameters parameters of the parameter retrieved Null is returned if there is an error.<br>
	 *
	 * </div>
	 */
	public static Bundle getParameter(final List<String> listKeys) {
		DebugLog.v(TAG,"getParameter Start");
		
		Bundle params = BLEManager.getParameter(listKeys);
		
		DebugLog.v(TAG,"getParameter End");
		return params;
	}
	
	/**
	 * <div lang="ja">
	 * BLE parameter設定
	 * </div>
	 * <div lang="en">
	 * BLE set parameter<br>
     *
	 * @param params  Bundle of parameters to set
	 *
	 * </div>
	 */
	public static void setParameter(final Bundle params) {
		DebugLog.v(TAG,"setParameter Start");
		
		BLEManager.setParameter(params);
		
		DebugLog.v(TAG,"setParameter End");
	}

	/**
	 * <div lang="ja">
	 * 検索結果のMSDをFilter判定を行う<br>
	 * <br>
     *
	 * @param pMsdFilter  MSDの判定情報( Bundle( NOT_EQUAL_SEQUENCE_NO, INVALID_TIME, PAIRING_MODE ))
	 * @param pRecord  スキャン結果のレコード
	 *
	 * @return true:Filter通過  false:Filter未通過（破棄する）
	 *
	 * <br></div>
	 */
	public boolean checkMSDWithFilter(Bundle pMsdFilter, Bundle pRecord) {
		// Records pass by default: a null record, no "parseDatas" bundle, no "MSD" array, or a
		// null or empty filter all return true.
		boolean lRet = true;

		if ( pRecord != null ) {
			// check MSD
			Bundle lParseData = pRecord.getBundle("parseDatas");
			if (lParseData != null) {
				byte[] lMsdArray = lParseData.getByteArray("MSD");
	
				if ((pMsdFilter != null && pMsdFilter.size() > 0) && (lMsdArray != null)) {
					// The first two MSD bytes are read as a little-endian company ID. copyOfRange
					// pads a shorter array with zeros instead of throwing.
					byte[] lParseMsdCompanyId = Arrays.copyOfRange(lMsdArray, 0, 2);

					// Length > 3 guarantees that the type byte [2] and the header byte [3] exist.
					if (DataConvert.byteToUint16(lParseMsdCompanyId,
							DataConvert.DataConvertByteOrder.LITTLE_ENDIAN) == 0x020e && lMsdArray.length > 3) { // HEM-7600T/7351T/
																						// only
																						// 532kg-T
						switch (lMsdArray[2]) { // lMsdArray[0],[1]はCompanyIDのため、lMsdArray[2]から比較
						// Type 0x01 layout: [3] is the header, followed by 3-byte groups from
						// index 4, each starting with a 2-byte little-endian sequence number.
						case (byte) 0x01:
							byte msdHeader = lMsdArray[3];
							boolean lMsdHeaderFilterEnable = false;
							// Two low header bits give 1 to 4 sets, which match the keys
							// NOT_EQUAL_SEQUENCE_NO_1 to _4.
							int MsdDataCount = (msdHeader & 0x03) + 0x01;// 下位2ビット+1 がSID(シーケンス番号)のセット数

							// 測定データが1セットは必ずあることを想定
							for (int index = 0; index < MsdDataCount && 6 + (index * 3) <= lMsdArray.length; index++) {
								String lKey = NOT_EQUAL_SEQUENCE_NO + "_" + (index + 1);
								if (pMsdFilter.containsKey(lKey)) {
									byte[] lParseSyncDataSequenceID = Arrays.copyOfRange(lMsdArray, 4 + (index * 3), 6 + (index * 3));
									int lSyncDataSequenceID = DataConvert.byteToInt16(lParseSyncDataSequenceID, DataConvert.DataConvertByteOrder.LITTLE_ENDIAN);
									int lNotEqualSequenceNo = pMsdFilter.getInt(lKey);

									// 指定されたシーケンス番号と異なる場合
									if (lSyncDataSequenceID != lNotEqualSequenceNo) {
										lMsdHeaderFilterEnable = true;
										break;
									}
								}
							}

							// 時刻状態の判定
							if (!lMsdHeaderFilterEnable && pMsdFilter.containsKey(INVALID_TIME)) {
								lMsdHeaderFilterEnable = (pMsdFilter.getBoolean(INVALID_TIME) == ((msdHeader & 0x04) != 0));
							}

							// ペアリング状態の判定
							if (lMsdHeaderFilterEnable || !pMsdFilter.containsKey(PAIRING_MODE)) {
								lRet = lMsdHeaderFilterEnable;
							} else {
								lRet = pMsdFilter.getBoolean(PAIRING_MODE) == ((msdHeader & 0x08) != 0);
							}

							// 上記条件以外は想定外なのでspec外となる.
							break;

						// Other MSD types leave lRet true, so they pass whatever the filter holds.
						case (byte) 0x00:
						default:

							break;
						}
					} else if (DataConvert.byteToUint16(lParseMsdCompanyId, DataConvert.DataConvertByteOrder.LITTLE_ENDIAN) == 0x004c) { // CompanyIDがApple社のものであればFilter未通過
						// Records with this company ID are dropped, but only when a non-empty
						// filter was supplied.
						lRet = false;
					}
				}
			}
		}// if (record != null)

		return lRet;
	}

	/**
	 * <div lang="ja">
	 * BLEドライバー取得<br>
	 * <br>
	 * @param deviceAddress デバイスアドレス
	 *
	 * @return OHQDeviceDriverインスタンス(デバイス発見時)/null(デバイス未発見時)
	 *
	 * <br></div>
	 */
	public OHQDriverCommonApi getBleDriver(String deviceAddress) {

		DebugLog.v(TAG,"getBleDevice Start");
		OHQDriverCommonApi ohqBleDriver = null;
		
		// Android BLE実装
		BLEDriver bleDriver = sBleManager.getBleDriver(deviceAddress);
		if (bleDriver != null)
		{
			// BLEDriverをラッピングしたOHQBleDriverを生成
			ohqBleDriver = new OHQBleDriver(bleDriver);
		}
		else
		{
			DebugLog.v(TAG,"getBleDriver: not found the device :" + deviceAddress);
		}
		
		DebugLog.v(TAG,"getBleDriver End");
		return ohqBleDriver;
	}

	/**
	 * <div lang="ja">
	 * BLE機能のON/OFF状態の取得
     *
	 * </div>
	 * <div lang="en">
	 *
     *  Acquisition of OHQBLEUtility state
	 *
	 * @return Status（OHQLIB_BT_STATE_UNKNOWN   = 0x00）
	 *                （OHQLIB_BT_STATE_OFF  = 0x01）
	 *                （OHQLIB_BT_STATE_ON   = 0x02）
	 *
	 * <br></div>
	 */
	public int getBluetoothState() {
		DebugLog.v(TAG,"getBluetoothState Start");
		
		// Android BLE実装
		int state = convertOHQBluetoothState(sBleManager.getBluetoothState());
		
		DebugLog.v(TAG,"getBluetoothState End");
		return state;
	}
	
	/**
	 * Called by BLEManager once setOnBluetoothStateChangeListener has registered this object. It
	 * runs on the caller's thread, not on mHandler.
	 */
	@Override
	public void onBluetoothStateChangeListener(final int state){
		DebugLog.v(TAG,"onBluetoothStateChangeListener Start");
		
		int ohqBTState = convertOHQBluetoothState(state);
		
		if (mOnBluetoothStateChangeListener != null)
		{
			mOnBluetoothStateChangeListener.onBluetoothStateChangeListener(ohqBTState);
		}
		
		DebugLog.v(TAG,"onBluetoothStateChangeListener End");
	}
	
	
	/**
	 * <div lang="ja">
	 * 全てのBLE接続を解放する<br>
	 * <br>
	 * </div>
     * <div lang="en">
     *
     * Releases all the BLE connection<br>
     *
     * </div>
	 */
	public void releaseConnections(){
		DebugLog.v(TAG,"releaseConnections Start");
    	
    	sBleManager.releaseConnections();
    	
		DebugLog.v(TAG,"releaseConnections End");
    }
	
	/**
	 * <div lang="ja">
	 * 接続済のBLEドライバー取得<br>
	 * <br>
	 * @param deviceAddress デバイスアドレス
	 *
	 * @return OHQDeviceDriverインスタンス(デバイス発見時)/null(デバイス未発見時)
	 *
	 * <br></div>
	 */
	public OHQDriverCommonApi retrieve(String deviceAddress) {

		DebugLog.v(TAG,"retrieve Start");
		OHQDriverCommonApi ohqBleDriver = null;

		// Android BLE実装
		BLEDriver bleDriver = sBleManager.retrieve(deviceAddress);
		if (bleDriver != null)
		{
			// BLEDriverをラッピングしたOHQBleDriverを生成
			ohqBleDriver = new OHQBleDriver(bleDriver);
		}
		else
		{
			DebugLog.v(TAG,"not found pairing device");
		}
		
		DebugLog.v(TAG,"retrieve End");
		return ohqBleDriver;
	}
	
	/**
	 * <div lang="ja">
	 * :監視中BAPのServiceUuidを登録(内部動作で使用)<br>
	 * <br>
	 *
	 * </div>
	 * <div lang="en">
	 * :Registered ServiceUuid of BAP being monitored (used inside operation)<br>
	 * <br>
	 *
	 * @param serviceUuids
	 *            serviceUuids
	 * </div>
	 */
	public void setScanFilterWithServiceUUIDs(final String[] serviceUuids){
		DebugLog.v(TAG,"setScanFilterWithServiceUUIDs Start");
		sBleManager.setScanFilterWithServiceUUIDs(serviceUuids);
		DebugLog.v(TAG,"setScanFilterWithServiceUUIDs End");
	}
	
	/**
	 * <div lang="ja">
	 * Bluetooth状態通知コールバック登録
	 * </div>
	 * <div lang="en">
	 * Bluetooth registered state notification callback<br>
	 *
	 * </div>
	 */
	public void setOnBluetoothStateChangeListener(
			final OHQOnBluetoothStateChangeListener listener) {
		DebugLog.v(TAG,"setOnBluetoothStateChangeListener Start");

		mOnBluetoothStateChangeListener = listener;

		// This object is registered even when the listener is null. A null listener only silences
		// forwarding.
		sBleManager.setOnBluetoothStateChangeListener(this);
		
		DebugLog.v(TAG,"setOnBluetoothStateChangeListener End");
	}

	/**
	 * <div lang="ja">
	 * 機器検索
	 * </div>
	 * <div lang="en">
	 * Device scan<br>
	 *
	 * @param serviceUuids サービスUUID
	 * @param deviceAddresses デバイスアドレス
	 * @param isAllMatch 一致条件
	 * @param scanPeriod スキャン期間
	 * @param scanCallback 結果通知コールバック
	 *
	 * @return error information
	 *
	 * </div>
	 */
	public OCLErrorInfo startScan(final String[] serviceUuids,
			final String[] deviceAddresses, boolean isAllMatch, final int scanPeriod,
			final OHQOnScanListener scanCallback) {
		
		return startScan(serviceUuids,
				deviceAddresses,
				isAllMatch,
				null,
				scanPeriod,
				scanCallback);
	}
	
	/**
	 * <div lang="ja">
	 * 機器検索
	 * </div>
	 * <div lang="en">
	 * Device scan<br>
	 *
	 * @param serviceUuids サービスUUID
	 * @param deviceAddresses デバイスアドレス
	 * @param isAllMatch 一致条件
	 * @param pMsdFilter Maunufacture Specific Data フィルタ
	 * @param scanPeriod スキャン期間
	 * @param scanCallback 結果通知コールバック
	 *
	 * @return error information
	 *
	 * </div>
	 */
	public OCLErrorInfo startScan(final String[] serviceUuids,
			final String[] deviceAddresses, boolean isAllMatch, Bundle pMsdFilter, final int scanPeriod,
			final OHQOnScanListener scanCallback) {
		
		DebugLog.v(TAG,"startScan Start");
		
		// check of illegal argument
		if (scanCallback == null) {
			DebugLog.e(TAG,"illegal argument");
			return OHQErrorCode.makeError(OHQErrorCode.OHQLIB_ERROR_ILLEGAL_ARGUMENT);
		}
		
		// MSDフィルタオブジェクトのコピーを取得
		final Bundle lMsdFilter = pMsdFilter != null ? ObjectCopy.deepCopy(pMsdFilter) : null;
		
		//
		// OHQOnScanListener ==> BLEOnScanListener
		//
		
		BLEOnScanListener useScanListener = new BLEOnScanListener(){
			@Override
			public void onScanListener(final BLEDriver driver, final int rssi, final Bundle record,
					final OCLErrorInfo errorInformation) {
				
				DebugLog.v(TAG,"onScanListener Start");
				
				// The callback is looked up before an error removes the entry, so an error is
				// still forwarded once. Results arriving before startScan puts this listener into
				// the map find no entry and are dropped.
				final OHQOnScanListener ohqOnScanListener;
				final Bundle tmpMsdFilter;
				synchronized (mListenerMap) {
					ohqOnScanListener = mListenerMap.get(this);
					tmpMsdFilter = mMsdFilterMap.get(this);
				}
				
				OHQBleDriver ohqBleDriver = null;
				// if error, remove listener from map
				if (!errorInformation.isSuccess()){
					DebugLog.w(TAG,"onScanListener error = [" +errorInformation.getErrorCode()+ "]");
					synchronized (mListenerMap) {
						mListenerMap.remove(this);
						mMsdFilterMap.remove(this);
					}
					
				} else if (driver != null) {
					// A driver wrapper is built only on success. Errors reach the OHQ callback
					// with a null driver.
					ohqBleDriver = new OHQBleDriver(driver);
				}
				
				// Error records also go through the MSD filter, which passes them when record is
				// null.
				if (ohqOnScanListener != null && checkMSDWithFilter(tmpMsdFilter, record)) {
					final OHQBleDriver handlerDriver = ohqBleDriver;
					mHandler.post(new Runnable(){
						@Override
						public void run() {
							ohqOnScanListener.onScanListener(handlerDriver, rssi, record, errorInformation);
						}});
					
				}
				
				DebugLog.v(TAG,"onScanListener End");
			}
		};
		
		// search same listener and use
		synchronized (mListenerMap) {
			for (BLEOnScanListener registedBleScanListener : mListenerMap.keySet()) {
				
				OHQOnScanListener registedScanListener = mListenerMap.get(registedBleScanListener);
				
				if (registedScanListener.equals(scanCallback)) {
					useScanListener = registedBleScanListener;
					break;
				}
			}
		}

		
		// Android BLE実装
		OCLErrorInfo errorInfo;
		errorInfo = sBleManager.startScan(serviceUuids, deviceAddresses, isAllMatch, scanPeriod, useScanListener);

		// if start success, add listener to map
		if (errorInfo.isSuccess()) {
			// The mapping is added only after a successful start. A reused listener is simply put
			// again with the same callback and the new filter.
			synchronized (mListenerMap) {
				mListenerMap.put(useScanListener, scanCallback);
				mMsdFilterMap.put(useScanListener, lMsdFilter);
			}
		}
		
		DebugLog.v(TAG,"startScan End");
		return errorInfo;
	}
	
	/**
	 * <div lang="ja">
	 * 機器検索中止
	 * </div>
	 * <div lang="en">
	 * Device scan stop<br>
	 *
	 * @param scanCallback 結果通知コールバック
	 *
	 * </div>
	 */
	public void stopScan(final OHQOnScanListener scanCallback) {
		
		DebugLog.v(TAG,"stopScan Start");

		// Only logs. The stop request still goes to BLEManager.
		if (mListenerMap.size() == 0) {
			DebugLog.v(TAG,"already stopped");
		}

		BLEOnScanListener useScanListener = null;

		// A null scanCallback passes null on to BLEManager.stopScan.
		if (scanCallback != null) {

			DebugLog.v(TAG,"regist listener num = ["+ mListenerMap.size() + "]");
			synchronized (mListenerMap) {
				for (BLEOnScanListener listener : mListenerMap.keySet()) {

					OHQOnScanListener scanListener = mListenerMap.get(listener);
		
					if (scanListener.equals(scanCallback)) {
						useScanListener = listener;
						break;
					}
				}
			}

			// An unmapped callback gets a throwaway listener that forwards with a null driver. It
			// is not added to mListenerMap.
			if (useScanListener == null) {
				useScanListener = (new BLEOnScanListener() {

					OHQOnScanListener mlistener = null;

					@Override
					public void onScanListener(final BLEDriver driver,
							final int rssi, final Bundle record,
							final OCLErrorInfo errorInformation) {
						
						DebugLog.v(TAG,"onScanListener Start");
						
						if (mlistener != null) {
							mlistener.onScanListener(null, rssi, record,
									errorInformation);
						}
						
						DebugLog.v(TAG,"onScanListener End");
					}

					public BLEOnScanListener setListener(
							final OHQOnScanListener listener) {
						mlistener = listener;
						return this;
					}

				}).setListener(scanCallback);
			}
		}

		// スキャン停止
		sBleManager.stopScan(useScanListener);
		
		DebugLog.v(TAG,"stopScan End");
	}
}
