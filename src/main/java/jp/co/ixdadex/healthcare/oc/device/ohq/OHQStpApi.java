package jp.co.ixdadex.healthcare.oc.device.ohq;

import java.util.UUID;

import jp.co.ixdadex.healthcare.oc.device.ohq.ble.BLECharacteristic;
import jp.co.ixdadex.healthcare.oc.device.ohq.ble.BLEDescriptor;
import jp.co.ixdadex.healthcare.oc.device.ohq.ble.BLEService;
import jp.co.ixdadex.healthcare.oc.device.ohq.ble.OCLErrorInfo;

/**
 * <div lang="ja">
 * STPドライバー処理<br>
 * 
 * </div>
 * <div lang="en">
 * STP driver processing<br>
 * </div>
 */
public interface OHQStpApi extends OHQDriverCommonApi{

	/**
	 * <div lang="ja">
	 * :GATTサービス取得<br>
	 * 
	 * </div>
	 * <div lang="en">
	 * :Get GATT service<br>
	 * 
	 * </div>
	 */
	public BLEService[] getServices( UUID[] includeServiceIDs);

	/**
	 * <div lang="ja">
	 * :キャラクタリスティックのread要求<br>
	 * <br>
	 * キャラクタリスティックのプロパティに必要な特性が付与されていない場合は実行しない。<br>
	 * 実行すると、切断される可能性がある。<br>
	 * </div>
	 * <div lang="en">
	 * :Characteristic read request<br>
	 * <br>
	 * Do not execute if the property does not have the necessary properties to be a <br>
	 * If you execute it, it may be disconnected.<br>
	 * </div>
	 */
	public OCLErrorInfo readCharacteristic(final UUID serviceUuid, final UUID characteristicUuid);
	
	/**
	 * <div lang="ja">
	 * :キャラクタリスティックのread要求<br>
	 * <br>
	 * キャラクタリスティックのプロパティに必要な特性が付与されていない場合は実行しない。<br>
	 * 実行すると、切断される可能性がある。<br>
	 *
	 * @param characteristic:対象のキャラクタリスティック<br>
	 *            
	 * </div>
	 * <div lang="en">
	 * :Characteristic read request<br>
	 * <br>
	 * Do not execute if the property does not have the necessary properties to be a <br>
	 * If you execute it, it may be disconnected.<br>
	 *
	 * @param characteristic:Target characteristic<br>
	 *            
	 * </div>
	 */
	public OCLErrorInfo readCharacteristic(final BLECharacteristic characteristic);

	/**
	 * <div lang="ja">
	 * :ディスクリプタのread要求<br>
	 * <br>
	 * ディスクリプタのプロパティに必要な特性が付与されていない場合は実行しない。<br>
	 * 実行すると、切断される可能性がある。<br>
	 * </div>
	 * <div lang="en">
	 * :Descriptor read request<br>
	 * <br>
	 * Do not run if the property does not have the necessary properties of the descriptor<br>
	 * If you execute it, it may be disconnected.<br>
	 * </div>
	 */
	public OCLErrorInfo readDescriptor(final UUID serviceUuid, final UUID characteristicUuid, final UUID descriptorUuid);
	
	/**
	 * <div lang="ja">
	 * :ディスクリプタのread要求<br>
	 * <br>
	 * ディスクリプタのプロパティに必要な特性が付与されていない場合は実行しない。<br>
	 * 実行すると、切断される可能性がある。<br>
	 *
	 * @param descriptor:ターゲットとするディスクリプタ<br>
	 *            <br>
	 * </div>
	 * <div lang="en">
	 * :Descriptor read request<br>
	 * <br>
	 * Do not run if the property does not have the necessary properties of the descriptor<br>
	 * If you execute it, it may be disconnected.<br>
	 *
	 * @param descriptor:Target descriptor <br>
	 *            <br>
	 * </div>
	 */
	public OCLErrorInfo readDescriptor(final BLEDescriptor descriptor);

	/**
	 * <div lang="ja">
	 * キャラクタリスティックの書き込み<br>
	 * <br>
	 * キャラクタリスティックのプロパティに必要な特性が付与されていない場合は実行しない。<br>
	 * 実行すると、切断される可能性がある。<br>
	 *
	 * @param data: 書き込みデータ<br>
	 * @param writeType　1：WRITE（WRITE_TYPE_DEFAULT(1)　forwardsSDKconstant）<br>
	 *                   2：WRITE_NO_RESPONSE（WRITE_TYPE_NO_RESPONSE(2)　forwardsSDK定数）<br>
	 *                   4：WRITE_SIGNED（WRITE_TYPE_SIGNED(4)　forwardsSDK定数）<br>
	 * <br>
	 * 同期処理エラー返却情報<br>
	 * Error処理情報設定<br>
	 * </div>
	 * <div lang="en">
	 * Characteristic write<br>
	 * <br>
	 * Do not execute if the property of the determined property is not given.<br>
	 * If you execute it, it may be disconnected.<br>
	 *
	 * @param data: write data<br>
	 * @param writeType  1：WRITE BLECharacteristic#WRITE_TYPE_DEFAULT<br>
	 *                   2：WRITE_NO_RESPONSE BLECharacteristic#WRITE_TYPE_NO_RESPONSE<br>
	 *                   4：WRITE_SIGNED BLECharacteristic#WRITE_TYPE_SIGNED<br>
	 * <br>
	 * Synchronous processing error return information<br>
	 * Error processing information setting<br>
	 * </div>
	 */
	public OCLErrorInfo writeCharacteristic(final UUID serviceUuid, final UUID characteristicUuid, final byte[] data,final int writeType);
	
	/**
	 * <div lang="ja">
	 * キャラクタリスティックの書き込み<br>
	 * <br>
	 * キャラクタリスティックのプロパティに必要な特性が付与されていない場合は実行しない。<br>
	 * 実行すると、切断される可能性がある。<br>
	 *
	 * @param characteristic: ターゲットとするキャラクタリスティック<br>
	 * @param data: 書き込みデータ<br>
	 * @param writeType　1：WRITE BLECharacteristic#WRITE_TYPE_DEFAULT　forwardsSDK定数<br>
	 *                   2：WRITE_NO_RESPONSE BLECharacteristic#WRITE_TYPE_NO_RESPONSE　forwardsSDK定数<br>
	 *                   4：WRITE_SIGNED BLECharacteristic#WRITE_TYPE_SIGNED　forwardsSDK定数<br>
	 * <br>
	 * 同期処理エラー返却情報<br>
	 * Error処理情報設定<br>
	 * </div>
	 * <div lang="en">
	 * Characteristic write<br>
	 * <br>
	 * Do not execute if the property of the determined property is not given.<br>
	 * If you execute it, it may be disconnected.<br>
	 *
	 * @param characteristic target characteristic<br>
	 * @param data: write data<br>
	 * @param writeType  1：WRITE BLECharacteristic#WRITE_TYPE_DEFAULT<br>
	 *                   2：WRITE_NO_RESPONSE BLECharacteristic#WRITE_TYPE_NO_RESPONSE<br>
	 *                   4：WRITE_SIGNED BLECharacteristic#WRITE_TYPE_SIGNED<br>
	 * <br>
	 * Synchronous processing error return information<br>
	 * Error processing information setting<br>
	 * </div>
	 */
	public OCLErrorInfo writeCharacteristic(final BLECharacteristic characteristic, final byte[] data, final int writeType);
	
	/**
	 * <div lang="ja">
	 * 同期処理エラー返却情報<br>
	 * Error処理情報設定<br>
	 *
	 * @param serviceUuid:書き込みを行う特性のサービスUUID<br>
	 * @param characteristicUuid:書き込みを行う特性のUUID<br>
	 * @param descriptorUuid:書き込みを行う記述子のUUID<br>
	 * @param data: write data<br>
	 * </div>
	 * <div lang="en">
	 *
	 * @param serviceUuid:service UUID of the characteristic to write<br>
	 * @param characteristicUuid:UUID of the characteristic to write<br>
	 * @param descriptorUuid:UUID of the descriptor to write<br>
	 * @param data: write data<br>
	 * </div>
	 */
	public OCLErrorInfo writeDescriptor(final UUID serviceUuid, final UUID characteristicUuid, final UUID descriptorUuid, final byte[] data);
	
	/**
	 * <div lang="ja">
	 * 同期処理エラー返却情報<br>
	 * Error処理情報設定<br>
	 *
	 * @param descriptor:書き込みを行うディスクリプタ<br>
	 *            
	 * @param data: write data<br>
	 * </div>
	 * <div lang="en">
	 *
	 * @param descriptor:descriptor to write<br>
	 *            
	 * @param data: write data<br>
	 * </div>
	 */
	public OCLErrorInfo writeDescriptor(final BLEDescriptor descriptor, final byte[] data);
	
	/**
	 * <div lang="ja">
	 * :キャラクタリスティックのnotification通知の設定<br>
	 *
	 * @param serviceUuid:対象の特性のサービスUUID<br>
	 * @param characteristicUuid:対象の特性のUUID<br>
	 * @param enable:ON or OFF<br>
	 * </div>
	 * <div lang="en">
	 * :Make notification notification of characteristic<br>
	 *
	 * @param serviceUuid:service UUID of the target characteristic<br>
	 * @param characteristicUuid:UUID of the target characteristic<br>
	 * @param enable:ON or OFF<br>
	 * </div>
	 */
	public OCLErrorInfo setNotificationValue(final UUID serviceUuid, final UUID characteristicUuid, final boolean enable);
	
	/**
	 * <div lang="ja">
	 * :キャラクタリスティックのNotify値設定<br>
	 *
	 * @param characteristic：Characteristic to be set<br>
	 *            
	 * @param enable:ON or OFF<br>
	 * </div>
	 * <div lang="en">
	 * :キャラクタリスティックのNotify値設定<br>
	 *
	 * @param characteristic 　 set characteristic<br>
	 *            
	 * @param enable:ON or OFF<br>
	 * </div>
	 */
	public OCLErrorInfo setNotificationValue(final BLECharacteristic characteristic, final boolean enable);
	
	/**
	 * <div lang="ja">
	 * the callback that will be invoked on changes of the specified Characteristic.<br>
	 * <br>
	 *
	 * @param listener:
	 *            
	 * </div>
	 * <div lang="en">
	 * the callback that will be invoked on changes of the specified Characteristic.<br>
	 * <br>
	 *
	 * @param listener:
	 *            
	 * </div>
	 */
	public void setOnCharacteristicChangedListener(final OHQOnCharacteristicChangedListener listener);
	
	/**
	 * <div lang="ja">
	 * Callback when BLECharacteristic successful write<br>
	 * <br>
	 *
	 * @param listener:
	 *            
	 * </div>
	 * <div lang="en">
	 * Callback when BLECharacteristic successful write<br>
	 * <br>
	 *
	 * @param listener:
	 *            
	 * </div>
	 */
	public void setOnCharacteristicWriteListener(final OHQOnCharacteristicWriteListener listener);
	
	/**
	 * <div lang="ja">
	 * the callback that will be invoked on changes of the specified BLEDescriptor.<br>
	 * <br>
	 *
	 * @param listener:
	 *            
	 * </div>
	 * <div lang="en">
	 * the callback that will be invoked on changes of the specified BLEDescriptor.<br>
	 * <br>
	 *
	 * @param listener:
	 *            
	 * </div>
	 */
	public void setOnDescriptorChangedListener(final OHQOnDescriptorChangedListener listener);
	
	/**
	 * <div lang="ja">
	 * Callback when BLEDescriptor successful write<br>
	 * <br>
	 *
	 * @param listener:
	 *            
	 * </div>
	 * <div lang="en">
	 * Callback when BLEDescriptor successful write<br>
	 * <br>
	 *
	 * @param listener:
	 *            
	 * </div>
	 */
	public void setOnDescriptorWriteListener(final OHQOnDescriptorWriteListener listener);
	
	/**
	 * <div lang="ja">
	 * Callback when the Notification of the Characteristic is set succeed.<br>
	 * <br>
	 *
	 * @param listener:
	 *            
	 * </div>
	 * <div lang="en">
	 * Callback when the Notification of the Characteristic is set succeed.<br>
	 * <br>
	 *
	 * @param listener:
	 *            
	 * </div>
	 */
	public void setOnNotificationSetListener(final OHQOnNotificationSetListener listener);
	
	/**
	 * <div lang="ja">
	 * 検索されたCharacteristicを取得する<br>
	 * <br>
	 *
	 * @param serviceUuid:読み込みを行う特性のサービスUUID<br>
	 * @param characteristicUuid:読み込みを行う特性のUUID<br>
	 *
	 * @return BLECharacteristic:
	 *            見つかった特性のオブジェクト(nullの場合は見つからなかったことを表す)<br>
	 * </div>
	 * <div lang="en">
	 * Get the searched Characteristic <br>
	 * <br>
	 *
	 * @param serviceUuid:service UUID of the characteristic to read<br>
	 * @param characteristicUuid:UUID of the characteristic to read<br>
	 *
	 * @return BLECharacteristic:
	 *            Found characteristic objected(null means not found)<br>
	 * </div>
	 */
	public BLECharacteristic searchBLECharacteristic(final UUID serviceUuid, final UUID characteristicUuid);
	
	/**
	 * <div lang="ja">
	 * 検索されたDescriptorを取得する<br>
	 * <br>
	 *
	 * @param serviceUuid:読み込みを行う特性のサービスUUID<br>
	 * @param characteristicUuid:読み込みを行う特性のUUID<br>
	 * @param descriptorUuid:読み込みを行う記述子のUUID<br>
	 *
	 * @return BLEDescriptor:
	 *            見つかった記述子のオブジェクト(nullの場合は見つからなかったことを表す)<br>
	 * </div>
	 * <div lang="en">
	 * Get the searched Descriptor <br>
	 * <br>
	 *
	 * @param serviceUuid:service UUID of the characteristic to read<br>
	 * @param characteristicUuid:UUID of the characteristic to read<br>
	 * @param descriptorUuid:UUID of the descriptor to read<br>
	 *
	 * @return BLEDescriptor:
	 *
	 *            Found descriptor object(null means not found)<br>
	 * </div>
	 */
	public BLEDescriptor searchBLEDescriptor(final UUID serviceUuid, final UUID characteristicUuid, final UUID descriptorUuid);
}
