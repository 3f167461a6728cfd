/*
 * Contract for saving, reading and removing an AccessKey held under a pair of site ID alias and
 * WM-ID.
 */
package jp.valradex.api;

import jp.valradex.api.entity.opal.AccessKey;

public interface AccessKeyAccessor {
	void storeAccessKey(AccessKey accessKey, String siteIdAlias, String accessKey_wmid) throws WatashiMoveException;
	void deleteAccessKey(String siteIdAlias, String accessKey_wmid) throws WatashiMoveException;
	AccessKey loadAccessKey(String siteIdAlias, String accessKey_wmid) throws WatashiMoveException;
}
