/*
 * Keeps one AccessKey per pair of site ID alias and WM-ID in the app's private shared preferences
 * file wmopaldata. Saving copies the key's four fields into an AccessKeyData, Java-serializes it,
 * Base64-encodes the bytes and stores the text under the joined key. Loading reverses those steps
 * and copies the fields back into a fresh AccessKey. Every public method builds its preference key
 * with getPreferenceKey, so the same alias and WM-ID must be passed to each.
 */
package jp.valradex.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

import jp.co.belnovan.android.watashimove2.util.AppUtils;
import jp.valradex.api.entity.opal.AccessKey;
import jp.valradex.api.entity.opal.AccessKeyData;
import jp.valradex.api.internal.util.WMUtility;

public class AccessKeyAccessorImpl implements AccessKeyAccessor {
	private static final String KEY_DELIMITER = "_";
	private Context context;
	
	public AccessKeyAccessorImpl(Context context) {
		this.context = context;
	}
	
	/**
	 * プリファレンスキーを取得
	 * @param keyItems
	 * @return String プリファレンスキー
	 */
	private String getPreferenceKey(String[] keyItems){
		StringBuffer keyBf = new StringBuffer();
		for(int i=0; i<keyItems.length; i++){
			if(i>0){
				keyBf.append(KEY_DELIMITER);
			}
			keyBf.append(keyItems[i]);
		}
		
		return keyBf.toString();
	}

	/**
	 * アクセスキーを削除
	 */
	@Override
	public void deleteAccessKey(String siteIdAlias, String accessKey_wmid) throws WatashiMoveException {
		// Both identifiers are checked before any preference access, so a blank argument throws
		// instead of removing a wrongly named entry.
		if ( WMUtility.isEmpty(siteIdAlias) ) {
			throw new WatashiMoveException("サイトIDが未設定の為、アクセスキーの削除に失敗しました");
		}
		
		if ( WMUtility.isEmpty(accessKey_wmid) ) {
			throw new WatashiMoveException("WM-IDが未設定の為、アクセスキーの削除に失敗しました");
		}
		
		// アクセスキーを削除
		String keyName = getPreferenceKey(new String[]{siteIdAlias, accessKey_wmid});
		SharedPreferences preferences = context.getSharedPreferences("wmopaldata", Context.MODE_PRIVATE);
		SharedPreferences.Editor sharedPrefEditor = preferences.edit();
		sharedPrefEditor.remove(keyName);
		// commit writes synchronously before returning; removing a key that was never stored
		// leaves the file unchanged.
		sharedPrefEditor.commit();
	}

	/**
	 * アクセスキーを取得
	 */
	@Override
	public AccessKey loadAccessKey(String siteIdAlias, String accessKey_wmid) throws WatashiMoveException {
		if ( WMUtility.isEmpty(siteIdAlias) ) {
			throw new WatashiMoveException("サイトIDが未設定の為、アクセスキーが取得できませんでした");
		}
		
		if ( WMUtility.isEmpty(accessKey_wmid) ) {
			throw new WatashiMoveException("WM-IDが未設定の為、アクセスキーが取得できませんでした");
		}
		
		AccessKeyData accessKeyData;
		AccessKey returnAccessKey = null;
		
		String keyName = getPreferenceKey(new String[]{siteIdAlias, accessKey_wmid});
		SharedPreferences preferences = context.getSharedPreferences("wmopaldata", Context.MODE_PRIVATE);
		// A missing entry reads as the empty default, which skips decoding and leaves the result
		// null, so callers must treat null as no stored key.
		String accessKeyString = preferences.getString(keyName, "");
		
		// 何もデータがない場合は空文字
		if ( !WMUtility.isEmpty(accessKeyString) ) {
			// Reverses the encoding in storeAccessKey: the stored text is Base64 of a serialized
			// AccessKeyData, so data written in any other form fails in the stream or in the cast
			// below.
			byte[] readBytes = AppUtils.base64Decode(accessKeyString.getBytes());
			ByteArrayInputStream bais = new ByteArrayInputStream(readBytes);
			ObjectInputStream iStream;

			try {
				iStream = new ObjectInputStream(bais);
				accessKeyData = (AccessKeyData)iStream.readObject();

				// AccessKeyData→AccessKeyにコピー
				returnAccessKey = new AccessKey();
				returnAccessKey.setAccessKey(accessKeyData.getAccessKey());
				returnAccessKey.setAccessKeyExpires(accessKeyData.getAccessKeyExpires());
				returnAccessKey.setAccessKeySecret(accessKeyData.getAccessKeySecret());
				returnAccessKey.setKeyExpiresIn(accessKeyData.getKeyExpiresIn());
				
				iStream.close();
				bais.close();
			} catch (StreamCorruptedException e) {
				throw new WatashiMoveException("アクセスキーの取得に失敗しました", e);
			} catch (IOException e) {
				throw new WatashiMoveException("アクセスキーの取得に失敗しました", e);
			} catch (ClassNotFoundException e) {
				throw new WatashiMoveException("アクセスキーの取得に失敗しました", e);
			}
		}
		
		return returnAccessKey;
	}
	
	/**
	 * アクセスキーを保存
	 */
	@Override
	public void storeAccessKey(AccessKey accessKey, String siteIdAlias, String accessKey_wmid) throws WatashiMoveException {
		// A null key is rejected before the identifiers are checked, so it is the reported error
		// when several arguments are missing.
		if ( accessKey == null ) {
			throw new WatashiMoveException("アクセスキーが未設定の為、アクセスキーの保存に失敗しました");
		}

		if ( WMUtility.isEmpty(siteIdAlias) ) {
			throw new WatashiMoveException("サイトIDが未設定の為、アクセスキーの保存に失敗しました");
		}
		
		if ( WMUtility.isEmpty(accessKey_wmid) ) {
			throw new WatashiMoveException("WM-IDが未設定の為、アクセスキーの保存に失敗しました");
		}

		// AccessKey→AccessKeyDataにコピー
		AccessKeyData accessKeyData = new AccessKeyData();
		// Only these four copied fields are persisted; any other state on the AccessKey is not
		// carried into storage.
		accessKeyData.setAccessKey(accessKey.getAccessKey());
		accessKeyData.setAccessKeyExpires(accessKey.getAccessKeyExpires());
		accessKeyData.setAccessKeySecret(accessKey.getAccessKeySecret());
		accessKeyData.setKeyExpiresIn(accessKey.getKeyExpiresIn());

		// シリアライズ
		byte[] writeBytes;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oStream;

		try {
			oStream = new ObjectOutputStream(baos);
			oStream.writeObject(accessKeyData);
			writeBytes = baos.toByteArray();
			oStream.close();
			baos.close();
		} catch (IOException e) {
			throw new WatashiMoveException("アクセスキーの保存に失敗しました", e);
		}

		// アクセスキーを保存
		String keyName = getPreferenceKey(new String[]{siteIdAlias, accessKey_wmid});
		SharedPreferences preferences = context.getSharedPreferences("wmopaldata", Context.MODE_PRIVATE);
		SharedPreferences.Editor sharedPrefEditor = preferences.edit();
		// The serialized bytes are Base64-encoded so they can be kept as a string preference; an
		// existing entry under the same alias and WM-ID is overwritten.
		sharedPrefEditor.putString(keyName, new String(AppUtils.base64Encode(writeBytes)));
		sharedPrefEditor.commit();
	}
}
