/*
 * Holds a JSON object as a map from key to JsonValue, with insertion order kept. The put overloads
 * wrap Java values in JsonString, JsonNum or JsonBool and then all go through put(String,
 * JsonValue), which turns a null into removing the key. The readers differ on a wrong type.
 * getString renders any value as text; getNum and getNumDouble throw on a value that is not a
 * number; the object, array and bytes getters return null. toJsonString writes the members back in
 * the order they were first put.
 */
package com.mirotra.qzuser.network.json;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A JSON object whose keys keep their insertion order. It never holds a null value: putting a null
 * removes the key, and a JSON null read by the parser leaves the key out.
 */
public class JsonObject extends JsonValue {
	private final LinkedHashMap<String, JsonValue> map = new LinkedHashMap<String, JsonValue>();

	public JsonObject() {
	}

	public void put(String key, String value) {
		// A null string removes the key, because the null reaches put(String, JsonValue).
		put(key, value == null ? null : new JsonString(value));
	}

	/**
	 * int arguments land here too.
	 */
	public void put(String key, long value) {
		put(key, new JsonNum(value, Long.toString(value)));
	}

	/**
	 * Written with the float's own text, so 19.9f goes out as 19.9.
	 */
	public void put(String key, float value) {
		// The JsonNum keeps the Float itself. getNumDouble on 19.9f therefore gives the float's
		// exact value widened to double, about 19.8999996, even though the text reads 19.9.
		put(key, new JsonNum(value, Float.toString(value)));
	}

	public void put(String key, boolean value) {
		put(key, new JsonBool(value));
	}

	public void put(String key, JsonValue value) {
		if (value == null) {
			// This is what keeps null out of the map. The getters and toJsonString depend on it,
			// since toJsonString calls each value without a null check.
			map.remove(key);
		} else {
			map.put(key, value);
		}
	}

	public boolean containsKey(String key) {
		return map.containsKey(key);
	}

	public JsonValue getJsonValue(String key) {
		return map.get(key);
	}

	/**
	 * Null when absent. A number or boolean gives its text, e.g. "0".
	 */
	public String getString(String key) {
		JsonValue v = map.get(key);
		if (v == null) {
			return null;
		}
		// Text of a nested object or array comes out as its JSON, and a boolean comes out as true
		// or false.
		return v instanceof JsonString ? ((JsonString) v).getValue() : v.toJsonString();
	}

	/**
	 * Truncates a fraction, e.g. 299.9 gives 299. Absent gives 0; a value that is not a number throws
	 * ClassCastException (ServiceError.noError catches it and reads a digit string itself).
	 */
	public long getNum(String key) {
		JsonValue v = map.get(key);
		return v == null ? 0 : ((JsonNum) v).longValue();
	}

	public double getNumDouble(String key) {
		JsonValue v = map.get(key);
		return v == null ? 0 : ((JsonNum) v).doubleValue();
	}

	public JsonObject getJsonObject(String key) {
		JsonValue v = map.get(key);
		// A value of another type gives null here, where getNum would throw.
		return v instanceof JsonObject ? (JsonObject) v : null;
	}

	public JsonArray getJsonArray(String key) {
		JsonValue v = map.get(key);
		return v instanceof JsonArray ? (JsonArray) v : null;
	}

	/**
	 * UTF-8 bytes of a string value, or null.
	 */
	public byte[] getBytes(String key) {
		JsonValue v = map.get(key);
		return v instanceof JsonString ? ((JsonString) v).getValue().getBytes(StandardCharsets.UTF_8) : null;
	}

	public String[] getKeys() {
		// The keys come back in insertion order, because the map is a LinkedHashMap.
		return map.keySet().toArray(new String[map.size()]);
	}

	@Override
	public String toJsonString() {
		StringBuilder sb = new StringBuilder("{");
		for (Map.Entry<String, JsonValue> e : map.entrySet()) {
			// The builder holds only the opening brace until the first member is written, so a
			// length over 1 means a comma is needed.
			if (sb.length() > 1) {
				sb.append(',');
			}
			// JSONObject.quote wraps the key in quotes and escapes it, so keys holding quotes or
			// control characters still give valid JSON.
			sb.append(JSONObject.quote(e.getKey())).append(':').append(e.getValue().toJsonString());
		}
		return sb.append('}').toString();
	}
}
