/*
 * Holds an ordered list of JsonValue elements. Only the package can add elements, so JsonParser
 * fills arrays while outside code can only read them and serialize them with toJsonString.
 */
package com.mirotra.qzuser.network.json;

import java.util.ArrayList;

/**
 * A JSON array. A JSON null element is kept as null.
 */
public class JsonArray extends JsonValue {
	private final ArrayList<JsonValue> list = new ArrayList<JsonValue>();

	/**
	 * Package-private: outside the package, arrays come only from parsing.
	 */
	void add(JsonValue value) {
		list.add(value);
	}

	public int size() {
		return list.size();
	}

	public JsonValue get(int index) {
		return list.get(index);
	}

	@Override
	public String toJsonString() {
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < list.size(); i++) {
			if (i > 0) {
				sb.append(',');
			}
			JsonValue v = list.get(i);
			// A null element is written as the null literal, so a parsed array of the form
			// [1,null] serializes back with its null.
			sb.append(v == null ? "null" : v.toJsonString());
		}
		return sb.append(']').toString();
	}
}
