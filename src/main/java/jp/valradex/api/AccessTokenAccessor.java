/*
 * Contract for persisting OAuth access tokens per site ID alias and WM-ID, plus a last WM-ID per
 * alias that can be read and cleared.
 */
package jp.valradex.api;

import jp.valradex.api.entity.AccessToken;

/**
 * アクセストークンアクセス用Interface
 */
public interface AccessTokenAccessor {
	AccessToken loadAccessToken(String siteIdAlias, String oauthToken_wmid) throws WatashiMoveException;
	void storeAccessToken(AccessToken currentAccessToken, String siteIdAlias, String oauthToken_wmid) throws WatashiMoveException;
	void deleteAccessToken(String siteIdAlias, String oauthToken_wmid) throws WatashiMoveException;
	String getLastWmid(String siteIdAlias) throws WatashiMoveException;
	void clearLastWmid(String siteIdAlias) throws WatashiMoveException;
}
