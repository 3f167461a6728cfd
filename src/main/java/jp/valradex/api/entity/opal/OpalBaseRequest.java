/*
 * Empty BaseRequest subclass that the measure-data update requests extend as a shared parent.
 */
package jp.valradex.api.entity.opal;

import jp.valradex.api.entity.BaseRequest;

public class OpalBaseRequest extends BaseRequest {
	
}
