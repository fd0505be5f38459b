/*
 * Stores a Java string. It is quoted and escaped only when written as JSON.
 */
package com.mirotra.qzuser.network.json;

import org.json.JSONObject;

/**
 * A string value. toString gives the raw text without quotes; toJsonString gives it quoted and
 * escaped.
 */
public class JsonString extends JsonValue {
	private final String value;

	JsonString(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toJsonString() {
		// Adds surrounding quotes and escapes quotes, backslashes and control characters.
		return JSONObject.quote(value);
	}

	@Override
	public String toString() {
		return value;
	}
}
