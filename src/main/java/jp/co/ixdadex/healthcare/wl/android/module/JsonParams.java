/*
 * Stores named, typed values in a Hashtable, writes them out as a flat JSON object with toJson,
 * and fills them from a flat JSON object with parseJson. Writers call put with a TYPE_ code, which
 * is checked against the value's Java class. Readers call get with a TYPE_ code, which converts
 * the stored value on the way out. Parsed values are kept only as Strings, Vectors of Strings or
 * Integers, so get is the step that turns them into the byte[], String[] and byte[][] forms that
 * put accepts.
 */
package jp.co.ixdadex.healthcare.wl.android.module;

import android.util.Base64;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class JsonParams
{
	/**
	 * Maps each key to a JsonParam. A second put with the same key replaces the first, and
	 * Hashtable gives no key order, so the order of members in toJson output is not fixed.
	 */
	private Hashtable params = new Hashtable();

	/**
	 * Returns null for a missing key. The requested type only matters when the stored value has
	 * the matching raw form: Base64 needs a String and the array types need a Vector. Otherwise
	 * the stored value is returned as it is, so TYPE_STRING and TYPE_NUMBER simply return whatever
	 * String or Integer parseJson or put stored.
	 */
	public Object get(String key, int type)
	{
		JsonParam jsonParam = (JsonParam) this.params.get(key);
		if (jsonParam == null) {
			return null;
		}

		if (type == TYPE_BASE64) {
			Object obj = jsonParam.value;
			if (obj instanceof String) {
				return this.decodeBase64((String) obj);
			}
		} else if (type == TYPE_ARRAY_STRING) {
			Object obj = jsonParam.value;
			if (obj instanceof Vector) {
				Vector vec = (Vector) obj;
				int cnt = vec.size();
				String[] strArray = new String[cnt];
				for (int n = 0; n < cnt; n++) {
					strArray[n] = (String) vec.elementAt(n);
				}

				return strArray;
			}
		} else if (type == TYPE_ARRAY_BASE64) {
			Object obj = jsonParam.value;
			if (obj instanceof Vector) {
				Vector vec = (Vector) obj;
				int cnt = vec.size();
				byte[][] bytesArray = new byte[cnt][];
				for (int n = 0; n < cnt; n++) {
					String str = (String) vec.elementAt(n);
					bytesArray[n] = this.decodeBase64(str);
				}

				return bytesArray;
			}
		} else if (type == TYPE_UNESCAPED) {
			String buff = (String) jsonParam.value;
			String modified = this.normalizeKey(buff);

			return modified;
		}

		return jsonParam.value;
	}

	/**
	 * Strips every backslash byte from the UTF-8 bytes before decoding, so JSON-escaped text such
	 * as \/ becomes the Base64 character /. Decoding uses Android's Base64.DEFAULT flags.
	 */
	private byte[] decodeBase64(String encoded)
	{
		byte[] bytes = null;
		try {
			bytes = encoded.getBytes("UTF-8");
		} catch (Exception ignored) {
		}

		// drop escape backslashes before decoding
		byte[] temp = new byte[bytes.length];
		int offset = 0;
		int n = 0;
		while (n < bytes.length) {
			if (bytes[n] != '\\') {
				temp[offset++] = bytes[n];
			}

			n++;
		}

		byte[] encuri = new byte[offset];
		System.arraycopy(temp, 0, encuri, 0, offset);

		encoded = new String(encuri);

		return Base64.decode(encoded, Base64.DEFAULT);
	}

	/**
	 * Copies the UTF-8 bytes of the input, removing each backslash byte and keeping every other
	 * byte, then rebuilds a String; for example a\/b becomes a/b.
	 */
	private String normalizeKey(String itemKey)
	{
		byte[] bytes = null;
		try {
			bytes = itemKey.getBytes("UTF-8");
		} catch (Exception ignored) {
		}

		byte[] temp = new byte[bytes.length];
		int offset = 0;
		int n = 0;
		while (n < bytes.length) {
			if (bytes[n] != '\\') {
				temp[offset++] = bytes[n];
			} else if (bytes[n] == '#') {
				temp[offset++] = ':';
			}

			n++;
		}

		byte[] temp2 = new byte[offset];
		System.arraycopy(temp, 0, temp2, 0, offset);
		itemKey = new String(temp2);

		return itemKey;
	}

	/**
	 * Writes the opening brace, then each entry as "key":value, and the outer loop puts a comma
	 * before every entry but the first; with no entries the result is {}. Keys are written without
	 * escaping. Numbers are written bare, and strings are quoted and escaped. Byte arrays become
	 * quoted Base64.DEFAULT text, arrays become bracketed lists of the same, and TYPE_NONE or any
	 * other code becomes an empty string "".
	 */
	public String toJson()
	{
		Enumeration paramKeys = this.params.keys();
		StringBuffer buffer = new StringBuffer();
		String separator = "{";
		outer:
		while (true) {
			buffer.append(separator);
			while (paramKeys.hasMoreElements()) {
				String key = (String) paramKeys.nextElement();
				JsonParam value = (JsonParam) this.params.get(key);

				buffer.append("\"");
				buffer.append(key);
				buffer.append("\":");

				if (value.type == TYPE_NUMBER) {
					Integer val = (Integer) value.value;
					String buff = val.toString();
					buffer.append(buff);
				} else if (value.type == TYPE_STRING) {
					buffer.append("\"");
					String buff = (String) value.value;
					buffer.append(escapeString(buff));
					buffer.append("\"");
				} else if (value.type == TYPE_BASE64) {
					buffer.append("\"");
					String buff = Base64.encodeToString(
							(byte[]) value.value, Base64.DEFAULT);
					buffer.append(buff);
					buffer.append("\"");
				} else if (value.type == TYPE_ARRAY_STRING) {
					String[] stringArray = (String[]) value.value;

					buffer.append("[");
					// Each element gets an opening quote, and its closing quote is followed by a
					// comma unless it is the last element; an empty array gives [].
					int n = 0;
					while (n < stringArray.length) {
						buffer.append("\"");
						buffer.append(escapeString(stringArray[n]));
						n++;

						if (n == stringArray.length) {
							buffer.append("\"");
						} else {
							buffer.append("\",");
						}
					}
					buffer.append("]");
				} else if (value.type == TYPE_ARRAY_BASE64) {
					byte[][] bytesArray = (byte[][]) value.value;

					buffer.append("[");
					int n = 0;
					while (n < bytesArray.length) {
						buffer.append("\"");
						String buff = Base64.encodeToString(
								bytesArray[n], Base64.DEFAULT);
						buffer.append(buff);
						n++;

						if (n == bytesArray.length) {
							buffer.append("\"");
						} else {
							buffer.append("\",");
						}
					}
					buffer.append("]");
				} else {
					buffer.append("\"\"");
				}

				if (paramKeys.hasMoreElements()) {
					separator = ",";
					continue outer;
				}
			}

			buffer.append("}");

			return buffer.toString();
		}
	}

	private static String escapeString(String text)
	{
		if (text == null) {
			return null;
		}

		StringBuffer out = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '"' || c == '\\') {
				out.append('\\').append(c);
			} else if (c < 0x20) {
				out.append(String.format("\\u%04x", (int) c));
			} else {
				out.append(c);
			}
		}

		return out.toString();
	}

	/**
	 * Skips optional whitespace from start, then returns the index just past a quoted string,
	 * stepping over the character after each backslash. It returns start itself when no quote
	 * opens there or the string is never closed. Example: for :"a,b", with start 1 it returns 6,
	 * so parseJson looks for the value-ending comma only from index 6 and skips the comma inside
	 * the quotes.
	 */
	private static int skipString(String json, int start)
	{
		int pos = start;
		while (pos < json.length() && Character.isWhitespace(json.charAt(pos))) {
			pos++;
		}
		if (pos >= json.length() || json.charAt(pos) != '"') {
			return start;
		}
		for (int i = pos + 1; i < json.length(); i++) {
			char c = json.charAt(i);
			if (c == '\\') {
				i++;
			} else if (c == '"') {
				return i + 1;
			}
		}
		return start;
	}

	/**
	 * Acts only on text that starts with { and ends with }, and does nothing otherwise. Each pass
	 * finds the next quoted key and its colon, then ends the value at the first comma or closing
	 * brace after any quoted value. Quoted values are stored as TYPE_STRING with their escapes
	 * left in, bracketed values as a TYPE_ARRAY_STRING Vector, and anything else as TYPE_NUMBER
	 * through Integer.parseInt. Entries already parsed stay stored when parsing stops early.
	 * Example: {"status":"000","n":5} stores status as "000" and n as 5.
	 */
	public void parseJson(String json)
	{
		if (json == null || json.length() < 1 || !json.startsWith("{") || !json
				.endsWith("}")) {
			return;
		}

		int startOffset = 0;
		while (true) {
			int keyOffset = json.indexOf("\"", startOffset);
			int keyEndOffset = json.indexOf("\"", keyOffset + 1);
			// Finding no further key means the end of the object, and this is the normal exit.
			if (keyOffset < 0 || keyEndOffset < 0) {
				return;
			}

			int colonOffset = json.indexOf(":", keyEndOffset + 1);
			int valueEndOffset = skipString(json, colonOffset + 1);
			int commaOffset = json.indexOf(",", valueEndOffset);
			int bracketOffset = json.indexOf("}", valueEndOffset);
			int arrayOffset = json.indexOf("[", valueEndOffset);
			if ((commaOffset < 0 && bracketOffset < 0) ||
					colonOffset < 0) {
				return;
			}

			// Uses whichever of the comma and the closing brace comes first as the value end; when
			// there is no comma, the brace is used.
			if (commaOffset > bracketOffset || commaOffset < 0) {
				commaOffset = bracketOffset;
			}

			String key = json.substring(keyOffset + 1, keyEndOffset);
			if (key.length() < 1) {
				return;
			}

			String value = json.substring(colonOffset + 1,
					commaOffset);

			// an array value runs up to its closing bracket
			if (commaOffset > arrayOffset && arrayOffset > 0) {

				// Stepping back one makes the substring below start at the [ itself, and the end
				// moves to just past the first ] after it. The next key search starts one
				// character further on.
				arrayOffset--;
				commaOffset = json.indexOf("]", arrayOffset) + 1;
				value = json.substring(arrayOffset + 1, commaOffset);
			}

			value = value.trim();
			if (value
					.startsWith(
							"\"") && value
					.endsWith("\"")) {
				// An empty string "" is skipped, so that key is not stored; a value of length one
				// aborts the whole parse.
				if (value.length() == 2) {

					startOffset = commaOffset + 1;
					continue;
				} else if (value
						.length() <
						2) {
					return;
				}

				value = value.substring(1, value.length() - 1);
				this.params.put(key, new JsonParam(this,
						TYPE_STRING, value));
			} else if (value.startsWith("[") && value
					.endsWith("]")) {
				// An empty array [] has length two and is skipped without storing the key.
				if (value
						.length() <
						3) {

					startOffset = commaOffset + 1;
					continue;
				}

				Vector values = new Vector();
				String modified = value.substring(1,
						value.length() - 1);
				int offset = 0;
				// Takes each pair of quotes in order as one element; backslash escapes are not
				// considered and text outside quotes is ignored, so ["a", "b"] gives a and b.
				while (true) {
					int startOffset2 = modified
							.indexOf(
									"\"",
									offset);
					int endOffset2 = modified
							.indexOf(
									"\"",
									startOffset2 + 1
							);
					if (startOffset2 < 0 || endOffset2 < 0) {
						break;
					}

					String element = modified
							.substring(
									startOffset2 + 1,
									endOffset2
							);
					values.addElement(element);
					offset = endOffset2 + 1;
				}

				this.params.put(key, new JsonParam(this,
						TYPE_ARRAY_STRING, values));
			} else {
				int buff = 0;
				try {
					// A value that is not a decimal int, such as true, null or 1.5, stops parsing
					// of every later key.
					buff = Integer.parseInt(value);
				} catch (Exception ignored) {
					return;
				}

				this.params.put(key, new JsonParam(this,
						TYPE_NUMBER, buff));
			}

			startOffset = commaOffset + 1;
		}
	}

	/**
	 * Rejects a null or empty key, or a null value, with NullPointerException. Rejects, with
	 * IllegalArgumentException, a value whose class does not match its code for TYPE_NUMBER
	 * through TYPE_ARRAY_BASE64.
	 */
	public void put(String key, int type, Object val)
	{
		if (key == null || key.length() < 1 || val == null) {
			throw new NullPointerException();
		} else if ((type == TYPE_NUMBER) && !(val instanceof Integer)) {
			throw new IllegalArgumentException("invalid val");
		} else if ((type == TYPE_STRING) && !(val instanceof String)) {
			throw new IllegalArgumentException("invalid val");
		} else if (type == TYPE_BASE64) {
			if (!(val instanceof byte[])) {
				throw new IllegalArgumentException("invalid val");
			}
		} else if (type == TYPE_ARRAY_STRING) {

			if (!(val instanceof String[])) {
				throw new IllegalArgumentException("invalid val");
			}
		} else if (type == TYPE_ARRAY_BASE64) {

			if (!(val instanceof byte[][])) {
				throw new IllegalArgumentException("invalid val");
			}
		}

		// Codes outside 0 to 5, TYPE_UNESCAPED among them, are stored as TYPE_NONE, which toJson
		// writes as an empty string.
		if (type < 0 || TYPE_ARRAY_BASE64 < type) {
			type = 0;
		}

		this.params.put(key, new JsonParam(this, type, val));

		return;
	}

	/**
	 * TYPE_UNESCAPED works only as a read mode for get, because put turns it into TYPE_NONE.
	 */
	public static final int TYPE_NONE = 0;
	public static final int TYPE_NUMBER = 1;
	public static final int TYPE_STRING = 2;
	public static final int TYPE_BASE64 = 3;
	public static final int TYPE_ARRAY_STRING = 4;
	public static final int TYPE_ARRAY_BASE64 = 5;
	public static final int TYPE_UNESCAPED = 6;
}
