/*
 * Stores OAuth access tokens in the app's private shared preferences file wmopaldata, the same
 * file AccessKeyAccessorImpl uses. A token is copied into AccessTokenData, Java-serialized,
 * Base64-encoded and kept under the key alias_WM-ID. A second entry, keyed by the bare alias,
 * records the WM-ID last stored for that alias. storeAccessToken writes both entries in one
 * commit; getLastWmid and clearLastWmid touch only the alias entry, while loadAccessToken and
 * deleteAccessToken touch only the token entry.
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
import jp.valradex.api.entity.AccessToken;
import jp.valradex.api.entity.AccessTokenData;
import jp.valradex.api.internal.util.WMUtility;

/**
 * アクセストークンアクセス用Class デフォルト
 */
public class AccessTokenAccessorImpl implements AccessTokenAccessor {
	private static final String KEY_DELIMITER = "_";
	private Context context;

	public AccessTokenAccessorImpl(Context context) {
		this.context = context;
	}

	/**
	 * プリファレンスキーを取得
	 * @param keyItems
	 * @return String プリファレンスキー
	 */
	private String getPreferenceKey(String[] keyItems) {
		StringBuffer keyBf = new StringBuffer();

		for(int i=0; i<keyItems.length; i++) {
			if ( i>0 ) {
				keyBf.append(KEY_DELIMITER);
			}
			keyBf.append(keyItems[i]);
		}

		return keyBf.toString();
	}

	/**
	 * 保存したWM-IDを削除
	 */
	@Override
	public void clearLastWmid(String siteIdAlias) throws WatashiMoveException {
		// Only the alias entry holding the last WM-ID is removed; any token stored for that alias
		// and WM-ID stays in place.
		if ( WMUtility.isEmpty(siteIdAlias) ) {
			throw new WatashiMoveException("コンシューマーキーが未設定の為、WM-IDが取得できませんでした");
		}

		// プリファレンスから削除
		SharedPreferences preferences = context.getSharedPreferences("wmopaldata", Context.MODE_PRIVATE);
		SharedPreferences.Editor sharedPrefEditor = preferences.edit();
		sharedPrefEditor.remove(siteIdAlias);
		sharedPrefEditor.commit();
	}

	/**
	 * アクセストークンを削除
	 */
	@Override
	public void deleteAccessToken(String siteIdAlias, String oauthToken_wmid) throws WatashiMoveException {
		if ( WMUtility.isEmpty(siteIdAlias) ) {
			throw new WatashiMoveException("コンシューマーキーが未設定の為、アクセストークンが取得できませんでした");
		}

		if ( WMUtility.isEmpty(oauthToken_wmid) ) {
			throw new WatashiMoveException("WM-IDが未設定の為、アクセストークンが取得できませんでした");
		}

		// アクセストークンを削除
		String keyName = getPreferenceKey(new String[]{siteIdAlias, oauthToken_wmid});
		// Removes the token entry alone; the last WM-ID entry for the alias remains, so
		// getLastWmid can still return this WM-ID after deletion.
		SharedPreferences preferences = context.getSharedPreferences("wmopaldata", Context.MODE_PRIVATE);
		SharedPreferences.Editor sharedPrefEditor = preferences.edit();
		sharedPrefEditor.remove(keyName);
		sharedPrefEditor.commit();
	}

	/**
	 * 保存したWM-IDを取得
	 */
	@Override
	public String getLastWmid(String siteIdAlias) throws WatashiMoveException {
		if ( WMUtility.isEmpty(siteIdAlias) ) {
			throw new WatashiMoveException("コンシューマーキーが未設定の為、WM-IDが取得できませんでした");
		}

		// プリファレンスから取得
		SharedPreferences preferences = context.getSharedPreferences("wmopaldata", Context.MODE_PRIVATE);
		// Reads the entry keyed by the bare alias that storeAccessToken writes; a missing entry
		// comes back as the empty default and is turned into null below, so callers get null
		// rather than an empty string.
		String wmid = preferences.getString(siteIdAlias, "");

		// データがない場合は空文字
		if ( WMUtility.isEmpty(wmid) ) {
			wmid = null;
		}

		return wmid;
	}

	/**
	 * アクセストークンを取得
	 */
	@Override
	public AccessToken loadAccessToken(String siteIdAlias, String oauthToken_wmid) throws WatashiMoveException {
		if ( WMUtility.isEmpty(siteIdAlias) ) {
			throw new WatashiMoveException("コンシューマーキーが未設定の為、アクセストークンが取得できませんでした");
		}

		if ( WMUtility.isEmpty(oauthToken_wmid) ) {
			throw new WatashiMoveException("WM-IDが未設定の為、アクセストークンが取得できませんでした");
		}

		AccessTokenData accessTokenData;
		AccessToken returnAccessToken = null;

		String keyName = getPreferenceKey(new String[]{siteIdAlias, oauthToken_wmid});
		SharedPreferences preferences = context.getSharedPreferences("wmopaldata", Context.MODE_PRIVATE);
		// A missing key yields the empty default, so decoding is skipped and null is returned
		// rather than an exception.
		String accessTokenString = preferences.getString(keyName, "");

		// データがない場合は空文字
		if ( !WMUtility.isEmpty(accessTokenString) ) {
			// Undoes storeAccessToken's encoding: Base64 text back to bytes, then deserialization
			// of an AccessTokenData whose six fields are copied into a fresh AccessToken.
			byte[] readBytes = AppUtils.base64Decode(accessTokenString.getBytes());
			ByteArrayInputStream bais = new ByteArrayInputStream(readBytes);
			ObjectInputStream iStream;

			try {
				iStream = new ObjectInputStream(bais);
				accessTokenData = (AccessTokenData)iStream.readObject();

				// AccessTokenData→AccessTokenにコピー
				returnAccessToken = new AccessToken();
				returnAccessToken.setOauthAuthorizationExpiresIn(accessTokenData.getOauthAuthorizationExpiresIn());
				returnAccessToken.setOauthExpiresIn(accessTokenData.getOauthExpiresIn());
				returnAccessToken.setOauthSessionHandle(accessTokenData.getOauthSessionHandle());
				returnAccessToken.setOauthToken(accessTokenData.getOauthToken());
				returnAccessToken.setOauthTokenSecret(accessTokenData.getOauthTokenSecret());
				returnAccessToken.setTokenExpiresIn(accessTokenData.getTokenExpiresIn());

				iStream.close();
				bais.close();
			} catch (StreamCorruptedException e) {
				throw new WatashiMoveException("アクセストークンの取得に失敗しました", e);
			} catch (IOException e) {
				throw new WatashiMoveException("アクセストークンの取得に失敗しました", e);
			} catch (ClassNotFoundException e) {
				throw new WatashiMoveException("アクセストークンの取得に失敗しました", e);
			}
		}

		return returnAccessToken;
	}

	/**
	 * アクセストークンを保存
	 */
	@Override
	public void storeAccessToken(AccessToken currentAccessToken, String siteIdAlias, String oauthToken_wmid) throws WatashiMoveException {
		// The token is checked first, then the alias and WM-ID, so a null token is the error
		// reported even when the other arguments are also blank.
		if ( currentAccessToken == null ) {
			throw new WatashiMoveException("アクセストークンが未設定の為、アクセストークンの保存に失敗しました");
		}

		if ( WMUtility.isEmpty(siteIdAlias) ) {
			throw new WatashiMoveException("コンシューマーキーが未設定の為、アクセストークンの保存に失敗しました");
		}

		if ( WMUtility.isEmpty(oauthToken_wmid) ) {
			throw new WatashiMoveException("WM-IDが未設定の為、アクセストークンの保存に失敗しました");
		}

		// AccessToken→AccessTokenDataにコピー
		AccessTokenData accessTokenData = new AccessTokenData();
		// Only these six fields reach storage, and the AccessTokenData copy is what gets
		// serialized, so changing AccessTokenData's serialized form can make entries saved earlier
		// fail to load.
		accessTokenData.setOauthAuthorizationExpiresIn(currentAccessToken.getOauthAuthorizationExpiresIn());
		accessTokenData.setOauthExpiresIn(currentAccessToken.getOauthExpiresIn());
		accessTokenData.setOauthSessionHandle(currentAccessToken.getOauthSessionHandle());
		accessTokenData.setOauthToken(currentAccessToken.getOauthToken());
		accessTokenData.setOauthTokenSecret(currentAccessToken.getOauthTokenSecret());
		accessTokenData.setTokenExpiresIn(currentAccessToken.getTokenExpiresIn());

		// シリアライズ
		byte[] writeBytes;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oStream;

		try {
			oStream = new ObjectOutputStream(baos);
			oStream.writeObject(accessTokenData);
			writeBytes = baos.toByteArray();
			oStream.close();
			baos.close();
		} catch (IOException e) {
			throw new WatashiMoveException("アクセストークンの保存に失敗しました", e);
		}

		// Base64 turns the serialized bytes into text that a string preference can hold.
		byte[] byteData = AppUtils.base64Encode(writeBytes);

		// プリファレンスに保存
		SharedPreferences preferences = context.getSharedPreferences("wmopaldata", Context.MODE_PRIVATE);
		SharedPreferences.Editor sharedPrefEditor = preferences.edit();
		// The alias entry and the token entry go through one editor and one commit, so they are
		// saved together and getLastWmid then returns this WM-ID; storing again for another WM-ID
		// replaces the alias entry but leaves the earlier token in place.
		sharedPrefEditor.putString(siteIdAlias, oauthToken_wmid);
		sharedPrefEditor.putString(getPreferenceKey(new String[]{siteIdAlias, oauthToken_wmid}), new String(byteData));
		sharedPrefEditor.commit();
	}
}
