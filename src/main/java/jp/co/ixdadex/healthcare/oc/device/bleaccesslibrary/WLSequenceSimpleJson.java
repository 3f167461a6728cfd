/*
 * Keeps a flat map from keys to format-tagged values and converts it to and from a minimal JSON
 * text. Outgoing data enters through append, which checks each value's Java type against its
 * format, and getJsonString serializes it. Incoming text goes through putJsonString, which
 * recognizes only quoted strings, arrays of quoted strings and integers. get converts on read
 * according to the format asked for: Base64 decoding for binary, Vector to arrays, and backslash
 * removal for URLs. Both directions share htObject, and a later value for a key replaces an
 * earlier one.
 */
package jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary;

import android.util.Base64;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * <p>
 * Json Simply Lib.
 * </p>
 */
class WLSequenceSimpleJson {
	
	/**
	 * <p>object format.</p>
	 */
	public static final int FORMAT_OBJECT = 0;
	
	/**
	 * <p>integer format.</p>
	 */
	public static final int FORMAT_DECIMAL = 1;
	
	/**
	 * <p>string format.</p>
	 */
	public static final int FORMAT_STRING = 2;
	
	/**
	 * <p>base64 format.</p>
	 */
	public static final int FORMAT_BINARY = 3;
	
	/**
	 * <p>string array format.</p>
	 */
	public static final int FORMAT_ARRAY = 4;
	
	/**
	 * <p>base64 array format.</p>
	 */
	public static final int FORMAT_BYTE_ARRAY = 5;
	
	/**
	 * <p>URL format.</p>
	 */
	public static final int FORMAT_URL = 6;
	
	/**
	 * Hashtable keeps no insertion order, so getJsonString emits keys in the table's enumeration
	 * order rather than the order of the append calls.
	 */
	private Hashtable<String,Object>htObject = new Hashtable<String,Object>();
	
	/**
	 * Drops every backslash byte, which undoes JSON escapes such as "ab\/cd" to "ab/cd", then
	 * decodes with Base64 flag 0. Text that is not valid Base64 makes Base64.decode throw
	 * IllegalArgumentException.
	 */
	private byte[] base64decode(final String str)
	{
		byte[] byte_bin = {};
		
		try {
			byte_bin = str.getBytes("UTF-8");
		} catch (Exception e) {
			WLUtilLogUtils.outputLog( "getBytes Error:"+e);
		}
		
		byte[] byte_bin2 = null;
		if(byte_bin != null)
		{
			byte[] byte_bin1 = new byte[byte_bin.length] ;
			int index = 0;
			for(int i = 0;i < byte_bin.length;i ++){
				if(byte_bin[i] != '\\'){
					byte_bin1[index] = byte_bin[i];
					index ++;
				}
			}
			
			byte_bin2 = new byte[index] ;
			System.arraycopy( byte_bin1, 0, byte_bin2, 0, index ) ;
			
		}
		
		if(byte_bin2 == null)
		{
			byte_bin2 = new byte[0];
		}
		return Base64.decode( new String(byte_bin2), 0 );
	}
	
	private String str2url(final String str)
	{
		byte[] byte_bin = {};
		
		try {
			byte_bin = str.getBytes("UTF-8");
		} catch (Exception e) {
			WLUtilLogUtils.outputLog( "getBytes Error:"+e);
		}
		
		byte[] byte_bin2 = null;
		if(byte_bin != null)
		{
			byte[] byte_bin1 = new byte[byte_bin.length] ;
			int index = 0;
			for(int i = 0;i < byte_bin.length;i ++){
				if(byte_bin[i] != '\\'){
					byte_bin1[index] = byte_bin[i];
					index ++;
				}else if(byte_bin[i] == '#'){
					byte_bin1[index] = ':';
					index ++;
				}
			}
			
			byte_bin2 = new byte[index] ;
			System.arraycopy( byte_bin1, 0, byte_bin2, 0, index ) ;
			
		}
		
		if(byte_bin2 == null)
		{
			byte_bin2 = new byte[0];
		}
		return new String(byte_bin2);
	}
	
	/**
	 * element put.
	 * 
	 * @param key key
	 * @param type json format
	 * @param val value
	 */
	@SuppressWarnings("unchecked")
	public void append(final String key, final int type, final Object val) {
		
		WLUtilLogUtils.outputLog("append#key:"+key);
		
		// A missing key and a null or "" value are rejected with the same message, so an unset
		// auth key and any other empty field fail alike.
		if (key == null || key.length() == 0)
			throw new IllegalArgumentException( "invalid auth key" );
		if (val == null || val.equals(""))
			throw new IllegalArgumentException( "invalid auth key" );
		
		// FORMAT_OBJECT and FORMAT_URL skip the type check; an int passed for DECIMAL arrives
		// autoboxed as Integer and passes.
		if (
			( ( type == FORMAT_DECIMAL ) && !(val instanceof Integer) ) ||
			( ( type == FORMAT_STRING  ) && !(val instanceof String) ) ||
			( ( type == FORMAT_BINARY  ) && !(val instanceof byte[]) ) ||
			( ( type == FORMAT_ARRAY   ) && !(val instanceof String[]) ) ||
			( ( type == FORMAT_BYTE_ARRAY) && !(val instanceof byte[][]) )
		)
		{
			throw new IllegalArgumentException( "invalid val" );
		}
		
		int setType;
		// Types outside 0 to 5, FORMAT_URL included, are stored as FORMAT_OBJECT, which
		// getJsonString writes as an empty string, so appending key "u" as FORMAT_URL emits
		// "u":"".
		if (type < FORMAT_OBJECT || type > FORMAT_BYTE_ARRAY) {
			// invalid type number.
			setType = FORMAT_OBJECT;
		}
		else {
			setType = type;
		}
		
		htObject.put(key, new JsonElement(setType, val));
	}
	
	/**
	 * element get.
	 * 
	 * @param key key
	 * @param type json format
	 * @return data
	 */
	@SuppressWarnings("unchecked")
	public Object get(final String key, final int type) {
		
		// A missing key returns null whatever format is asked for.
		final JsonElement ret = (JsonElement)htObject.get(key);
		
		if (ret == null) {
			// error
			return null;
		}
		else {
			// Only values parsed from text are decoded; a byte[] stored by append is returned
			// unchanged by the final return.
			if (type == FORMAT_BINARY) {
				if (ret.val instanceof String) {
					return base64decode((String)ret.val);
				}
			}
			else if (type == FORMAT_ARRAY) {
				if (ret.val instanceof Vector) {
					final Vector<String> array = (Vector<String>)ret.val;
					final String[] val = new String[array.size()];
					for (int i=0;i<val.length;i++) {
						val[i] = array.elementAt(i);
					}
					return val;
				}
			}
			else if (type == FORMAT_BYTE_ARRAY) {
				if (ret.val instanceof Vector) {
					final Vector<String> array = (Vector<String>)ret.val;
					final byte[][] val = new byte[array.size()][];
					for (int i=0;i<val.length;i++) {
						val[i] = base64decode(array.elementAt(i));
					}
					return val;
				}
			}
			else if(type == FORMAT_URL) {
				// Assumes a String value; a parsed array or integer under this key makes the cast
				// throw ClassCastException.
				return str2url((String)ret.val);
			}
			
			// DECIMAL and STRING do no conversion, so a caller's cast must match what
			// putJsonString stored: a quoted "5" comes back as a String, an unquoted 5 as an
			// Integer.
			return ret.val;
		}
	}
	
	/**
	 * get
	 * @return json format string
	 */
	public String getJsonString() {
		
		final Enumeration<String> e = htObject.keys();
		final StringBuffer strBuf = new StringBuffer();
		
		String separater = "{";
		
		// Each pass writes the pending separator, "{" first and "," afterwards, then one member;
		// an empty table yields "{}".
		while (true) {
			strBuf.append(separater);
			
			if (e.hasMoreElements()) {
				String key = e.nextElement();
				JsonElement el = (JsonElement)htObject.get(key);
				
				// key.
				strBuf.append("\"");
				strBuf.append(key);
				strBuf.append("\":");
				
				// data
				switch(el.type) {
				default:
				case FORMAT_OBJECT:
					strBuf.append("\"\"");
					break;
				case FORMAT_DECIMAL:
					strBuf.append( ((Integer)el.val).toString() );
					break;
				case FORMAT_STRING:
					strBuf.append("\"");
					// The string is inserted as is, with no escaping of quotes or backslashes.
					strBuf.append( (String)el.val );
					strBuf.append("\"");
					break;
				case FORMAT_BINARY:
					strBuf.append("\"");
					// Flag 0 is Base64.DEFAULT, whose output ends in a newline and wraps long
					// data, so the quoted text carries line breaks.
					strBuf.append( Base64.encodeToString( (byte[])el.val, 0 ) );
					strBuf.append("\"");
					break;
				case FORMAT_ARRAY:
					{
						final String[] ary = (String[])el.val;
						// An empty array is written as [].
						strBuf.append("[");
						for (int i=0;i<ary.length;i++) {
							strBuf.append("\"");
							strBuf.append( ary[i] );
							if (i+1 == ary.length)
								strBuf.append("\"");
							else
								strBuf.append("\",");
						}
						strBuf.append("]");
					}
					break;
				case FORMAT_BYTE_ARRAY:
					{
						final byte[][] ary = (byte[][])el.val;
						strBuf.append("[");
						for (int i=0;i<ary.length;i++) {
							strBuf.append("\"");
							strBuf.append( Base64.encodeToString( ary[i], 0 ) );
							if (i+1 == ary.length)
								strBuf.append("\"");
							else
								strBuf.append("\",");
						}
						strBuf.append("]");
					}
					break;
				}
				
				// next bracket.
				if (e.hasMoreElements())
					separater = ",";
				else {
					strBuf.append("}");
					break;
				}
			}
			else {
				strBuf.append("}");
				
				break;
			}
		}
		
		return strBuf.toString();
	}
	
	/**
	 * put.
	 * @param json json format string
	 */
	public void putJsonString(final String json) {
		
		int fromPos = 0;
		// Text not starting with "{" and ending with "}" is ignored and leaves the table
		// unchanged.
		if (json == null || json.length() == 0 || (json.startsWith("{") == false) || (json.endsWith("}") == false))
			return;
		
		// Each pass takes the key between the next two quotes, then the value from just after the
		// following colon to the nearer of the next comma or closing brace. For {"a":"x","n":7}
		// the first pass stores a = "x" and moves past the comma; the second stores n = 7, and the
		// search then finds no further quote and stops.
		while (true) {
			// find key tag.
			final int keyTag1 = json.indexOf("\"", fromPos);
			final int keyTag2 = json.indexOf("\"", keyTag1+1);
			
			// found ?
			if (keyTag1 < 0 || keyTag2 < 0)
				break;
			
			// ok. find double quote string data.
			final int dataComma1 = json.indexOf(":", keyTag2+1);
			final int dataTag1 = dataComma1 + 1;
			final int dataComma2Hit = json.indexOf(",", dataTag1);	// "Comma" or "Bracket".
			final int dataBracket2Hit = json.indexOf("}", dataTag1);	// "Bracket".
			int dataBracket1Hit = json.indexOf("[", dataTag1);	// "Bracket".
			int dataTag2;
			
			if ( (dataComma2Hit < 0 && dataBracket2Hit < 0) || (dataComma1 < 0) )
				break;
			
			// adjust next comma position.
			if (dataComma2Hit > dataBracket2Hit || dataComma2Hit < 0)
				dataTag2 = dataBracket2Hit;
			else
				dataTag2 = dataComma2Hit;
			
			// key string chk.
			final String keyStr = json.substring(keyTag1+1, keyTag2);
			if (keyStr.length() == 0)
				break;
			
			// data string chk.
			String dataStr = json.substring(dataTag1, dataTag2);
			// When a "[" lies inside that span, the value is widened to run from the bracket to
			// the first "]" after it, so commas between elements do not split it; for
			// "b":["p","q"] the value becomes ["p","q"].
			if (dataTag2 > dataBracket1Hit && dataBracket1Hit > 0) {
				// array value: take everything up to the closing bracket.
				dataBracket1Hit--;
				dataTag2 = json.indexOf("]", dataBracket1Hit) + 1;
				dataStr = json.substring(dataBracket1Hit + 1, dataTag2);
			}
			
			// ok.
			final String trim = dataStr.trim();
			// A comma inside a quoted value cuts it short: "x,y" leaves "\"x", which fails this
			// test, reaches the integer branch and ends parsing.
			if (trim.startsWith("\"") && trim.endsWith("\"")) {
				// string or null char.
				if (trim.length() == 2) {
					// null char.
				}
				else {
					// exist char. confirm trimmed string.
					if (trim.length() < 2)
						break;
					
					// single quote trim.(first, last.)
					final String strAddData = trim.substring(1, trim.length()-1);
					// Only the outer quotes are removed; escapes stay for get's URL and BINARY
					// paths to strip. An empty "" stores nothing, so get returns null for that
					// key.
					htObject.put(keyStr, new JsonElement(FORMAT_STRING, strAddData));
				}
			}
			else if (trim.startsWith("[") && trim.endsWith("]")) {
				// string array; an empty array is skipped.
				if (trim.length() >= 3) {
					
					// single quote trim.(first, last.)
					final Vector<String> el = new Vector<String>();
					// Only quoted elements are collected: ["p",3,"q"] yields p and q and skips the
					// 3. An empty [] is shorter than 3 characters and stores nothing.
					final String data = trim.substring(1, trim.length()-1);
					
					int fromPos2 = 0;
					while (true) {
						// find next data quote area.
						final int Tag1 = data.indexOf("\"", fromPos2);
						final int Tag2 = data.indexOf("\"", Tag1+1);
						
						// found ?
						if (Tag1 < 0 || Tag2 < 0)
							break;
						
						// ok.
						final String dataAdd = data.substring(Tag1+1, Tag2);
						el.addElement(dataAdd);
						
						// continue.
						fromPos2 = Tag2 + 1;
					}
					
					// ok. string array mode.
					htObject.put(keyStr, new JsonElement(FORMAT_ARRAY, el));
				}
			}
			else {
				// decimal number mode.
				int num = Integer.MAX_VALUE;	// 2147483647
				try {
					// Any unquoted value that is not a plain int, such as true, null, 7.5 or a
					// nested object, ends the whole parse, so later keys are lost while earlier
					// ones stay stored.
					num = Integer.parseInt(trim);
				} catch (final Exception e) {
					break;	// data is illegal numeric.
				}
				htObject.put(keyStr, new JsonElement(FORMAT_DECIMAL, num));
			}
			
			// continue.
			fromPos = dataTag2 + 1;
		}
	}
	
	/**
	 * Pairs a format tag with its value. After append, formats 1 to 5 hold the Java type their
	 * check demands; after putJsonString the value is a String, a Vector<String> or an Integer.
	 */
	static class JsonElement {
		
		int type;
		Object val;
		
		JsonElement(final int type, final Object val) {
			this.type = type;
			this.val = val;
		}
	}
}
