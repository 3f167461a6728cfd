/*
 * Turns "&"-separated key=value OAuth responses into AccessToken or RequestToken objects, and
 * percent-encodes strings for signing and request bodies. Each parser splits the text on "&" and
 * then on "=". Only the keys it knows are copied into the entity, and unknown keys are ignored.
 */
package jp.valradex.api.internal.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.valradex.api.WatashiMoveException;
import jp.valradex.api.entity.AccessToken;
import jp.valradex.api.entity.RequestToken;
import jp.valradex.api.internal.util.CryptUtility;
import jp.valradex.api.internal.util.WMUtility;

/**
 * WLApiUtil
 * パーセントエンコード・OAuthデコード
 */
public class WLApiUtil extends HttpUtil
{
	/**
	 * AccessToken作成
	 * @param query データ
     */
	public static AccessToken makeAccessToken(String query)
	{
		// Fields are filled in query order, and a repeated key keeps its last value.
		// initTokenExpiresIn runs only after the loop, once every field has been parsed.
		String[] params = query.split("&");
		AccessToken accessToken = new AccessToken();
		for(String param : params) {
			// "oauth_token=" splits to one part and yields an empty value. A part with two "="
			// splits into three parts, leaves key "", and matches nothing.
			String[] keyValue = param.split("=");
			String key = "";
			String value = "";
			if(keyValue.length == 2) {
				key = keyValue[0];
				value = keyValue[1];
			}
			else if(keyValue.length == 1) {
				key = keyValue[0];
			}
            if(key.equals("oauth_token")) {
            	// アクセストークン
            	accessToken.setOauthToken(value);
            }
            else if(key.equals("oauth_token_secret")) {
            	// アクセストークン秘密鍵
            	accessToken.setOauthTokenSecret(value);
            }
            else if(key.equals("oauth_expires_in")) {
            	// アクセストークン有効期間（秒）
            	if(!WMUtility.isEmpty(value)) {
            		// A non-numeric value makes Integer.valueOf throw NumberFormatException, which
            		// ends parsing.
            		accessToken.setOauthExpiresIn(Integer.valueOf(value));
            	}
            }
            else if(key.equals("oauth_session_handle")) {
            	// セッション更新用トークン
            	accessToken.setOauthSessionHandle(value);
            }
            else if(key.equals("oauth_authorization_expires_in")) {
            	// セッション更新用トークン有効期間（秒）
            	if(!WMUtility.isEmpty(value)) {
            		accessToken.setOauthAuthorizationExpiresIn(Integer.valueOf(value));
            	}
            }
		}
		// アクセストークン 失効時間
        accessToken.initTokenExpiresIn();
		return accessToken;
	}

	/**
	 * AccessToken作成（暗号用）
	 * @param query データ
	 * @param mKey キー
     */
	public static AccessToken makeAccessToken(String query,String mKey)
	{
		// Unlike the one-argument form, the token, token secret and session handle are stored
		// after CryptUtility.encryptByUuid with mKey. The expiry counts are stored as plain
		// numbers.
		String[] params = query.split("&");
		AccessToken accessToken = new AccessToken();
		for(String param : params) {
			String[] keyValue = param.split("=");
			String key = "";
			String value = "";
			if(keyValue.length == 2) {
				key = keyValue[0];
				value = keyValue[1];

			}
			else if(keyValue.length == 1) {
				key = keyValue[0];
			}



            if(key.equals("oauth_token")) {
            	// アクセストークン
				accessToken.setOauthToken(CryptUtility.encryptByUuid(value, mKey));
            }
            else if(key.equals("oauth_token_secret")) {
            	// アクセストークン秘密鍵
				accessToken.setOauthTokenSecret(CryptUtility.encryptByUuid(value,mKey));
            }
            else if(key.equals("oauth_expires_in")) {
            	// アクセストークン有効期間（秒）
            	if(!WMUtility.isEmpty(value)) {
            		accessToken.setOauthExpiresIn(Integer.valueOf(value));
            	}
            }
            else if(key.equals("oauth_session_handle")) {
            	// セッション更新用トークン
				accessToken.setOauthSessionHandle(CryptUtility.encryptByUuid(value,mKey));
            }
            else if(key.equals("oauth_authorization_expires_in")) {
            	// セッション更新用トークン有効期間（秒）
            	if(!WMUtility.isEmpty(value)) {
            		accessToken.setOauthAuthorizationExpiresIn(Integer.valueOf(value));
            	}
            }
		}
		// アクセストークン 失効時間
        accessToken.initTokenExpiresIn();
		return accessToken;
	}
	/**
	 * 認証 RequestToken作成
     *
	 * @param query データ
     */
	public static RequestToken makeRequestToken(String query)
	{
		// Parses a request-token response. Unlike the access-token parsers, it does not call
		// initTokenExpiresIn.
		String[] params = query.split("&");
		RequestToken requestToken = new RequestToken();
		for(String param : params) {
			String[] keyValue = param.split("=");
			String key = "";
			String value = "";
			if(keyValue.length == 2) {
				key = keyValue[0];
				value = keyValue[1];
			}
			else if(keyValue.length == 1) {
				key = keyValue[0];
			}
            if(key.equals("oauth_token")) {
            	// アクセストークン
            	requestToken.setOauthToken(value);
            }
            else if(key.equals("oauth_token_secret")) {
            	// アクセストークン秘密鍵
            	requestToken.setOauthTokenSecret(value);
            }
            else if(key.equals("oauth_expires_in")) {
            	// アクセストークン有効期間（秒）
            	if(!WMUtility.isEmpty(value)) {
            		requestToken.setOauthExpiresIn(Integer.valueOf(value));
            	}
            }
            else if(key.equals("oauth_callback_confirmed")) {
            	if(!WMUtility.isEmpty(value)) {
            		// oauth_callback_confirmed is kept only as a number. A value such as "true"
            		// makes Integer.valueOf throw NumberFormatException.
            		requestToken.setOauthCallbackConfirmed(Integer.valueOf(value));
            	}
            }
            else if(key.equals("consumer_name")) {
            	// コンシューマ名
			   requestToken.setConsumerName(value);
            }
        }
		return requestToken;
	}

	/**
	 * パーセントエンコーディング処理
	 * 引数の文字列に対してパーセントエンコーディング処理を行う。
	 * @param str エンコード対象文字列
	 * @return 変換処理後の文字列
	 */
	public static String percentEncode(String str)
	{
		try {
			// URLEncoder produces form encoding, so spaces become %20, '*' becomes %2A and '~' is
			// restored. For example, "a b*~" becomes "a+b*%7E" and then "a%20b%2A~". A literal '+'
			// is already %2B and is unaffected.
			return URLEncoder.encode(str, "UTF-8")
			.replace("+",  "%20")
			.replace("*",  "%2A")
			.replace("%7E", "~");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new WatashiMoveException(e);
		}
	}
}
