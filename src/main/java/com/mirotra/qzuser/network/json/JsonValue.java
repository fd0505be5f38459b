package com.mirotra.qzuser.network.json;

/**
 * Base of every JSON value. toString gives the JSON text, except that a JsonString gives its raw
 * text.
 */
public abstract class JsonValue {
	/** Text this value was parsed from; null for values built in code. */
	String originString;

	/**
	 * Valid JSON text of this value.
	 */
	public abstract String toJsonString();

	/**
	 * The exact text this value was parsed from, or its JSON text when it was built in code.
	 */
	public String getOriginString() {
		return originString != null ? originString : toJsonString();
	}

	@Override
	public String toString() {
		return toJsonString();
	}

	/**
	 * Quotes and escapes s as a JSON string, e.g. a"b gives "a\"b".
	 */
	static String quote(String s) {
		StringBuilder sb = new StringBuilder(s.length() + 2);
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"':
				sb.append("\\\"");
				break;
			case '\\':
				sb.append("\\\\");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '\t':
				sb.append("\\t");
				break;
			case '\b':
				sb.append("\\b");
				break;
			case '\f':
				sb.append("\\f");
				break;
			default:
				if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		return sb.append('"').toString();
	}
}
