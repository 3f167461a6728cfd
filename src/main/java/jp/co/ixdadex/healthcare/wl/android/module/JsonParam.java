/*
 * Holds one JSON entry: its type code from the JsonParams TYPE_ constants, its value and the
 * JsonParams that owns it.
 */
package jp.co.ixdadex.healthcare.wl.android.module;

class JsonParam
{
	final JsonParams owner;
	int type = 0;
	Object value = null;

	JsonParam(JsonParams owner, int type, Object value)
	{
		super();

		this.owner = owner;

		this.type = type;
		this.value = value;

		return;
	}
}
