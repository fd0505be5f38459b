/*
 * Wraps one boolean and writes it as the matching JSON literal.
 */
package com.mirotra.qzuser.network.json;

/**
 * A boolean; its text is true or false.
 */
class JsonBool extends JsonValue {
	final boolean value;

	JsonBool(boolean value) {
		this.value = value;
	}

	@Override
	public String toJsonString() {
		return value ? "true" : "false";
	}
}
