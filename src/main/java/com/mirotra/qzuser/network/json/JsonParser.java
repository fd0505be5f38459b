/*
 * Reads text with the platform JSONTokener and converts the org.json result into this package's
 * JsonValue types. parse enforces strictness the tokenizer lacks: it rejects trailing text and
 * bare unquoted words, and it turns JSONException into a null result. convert walks objects and
 * arrays recursively, dropping null object members and keeping null array elements. Only the
 * top-level result gets originString set.
 */
package com.mirotra.qzuser.network.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.Iterator;

/**
 * Turns reply text into JsonValue trees, using the platform's org.json tokenizer.
 */
public class JsonParser {

	/**
	 * Parses an object, array, string, number or boolean. Returns null for null or malformed
	 * input, for trailing text, and for a bare word that is not a JSON literal; never throws. The
	 * result keeps the whole text for getOriginString.
	 */
	public static JsonValue parse(String text) {
		if (text == null) {
			return null;
		}
		// The quote check below reads charAt(0), so surrounding whitespace must go first.
		// Otherwise a padded string such as a space followed by a quoted word would be rejected.
		String trimmed = text.trim();
		try {
			JSONTokener tokener = new JSONTokener(trimmed);
			Object raw = tokener.nextValue();
			// nextClean returns 0 once only whitespace remains. Input such as {}x reads an object
			// and then finds x, so it gives null.
			if (tokener.nextClean() != 0) {
				return null;
			}
			// The platform tokenizer also reads an unquoted word as a string.
			if (raw instanceof String && trimmed.charAt(0) != '"') {
				return null;
			}
			JsonValue value = convert(raw);
			if (value != null) {
				// The untrimmed input is stored, so getOriginString returns exactly the text that
				// was passed in.
				value.originString = text;
			}
			return value;
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * JSON null gives null, and object members holding null are left out.
	 */
	private static JsonValue convert(Object raw) {
		// JSONObject.NULL is how the tokenizer represents a JSON null.
		if (raw == null || raw == JSONObject.NULL) {
			return null;
		}
		if (raw instanceof JSONObject) {
			JSONObject src = (JSONObject) raw;
			JsonObject obj = new JsonObject();
			Iterator<String> keys = src.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// A null from convert makes put remove the key, so null members never reach the
				// map.
				obj.put(key, convert(src.opt(key)));
			}
			return obj;
		}
		if (raw instanceof JSONArray) {
			JSONArray src = (JSONArray) raw;
			JsonArray array = new JsonArray();
			for (int i = 0; i < src.length(); i++) {
				// Here a null is added as it is, keeping the array's length and positions.
				array.add(convert(src.opt(i)));
			}
			return array;
		}
		if (raw instanceof Boolean) {
			return new JsonBool((Boolean) raw);
		}
		if (raw instanceof Number) {
			// The text is the Number's toString and not the input literal. A literal such as 1.50
			// is read as a Double and comes back as 1.5.
			return new JsonNum((Number) raw, raw.toString());
		}
		return new JsonString(raw.toString());
	}
}
