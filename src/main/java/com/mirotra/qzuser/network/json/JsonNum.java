/*
 * Keeps a number together with the literal text it is written as. Reads go through the Number,
 * while output repeats the stored text unchanged.
 */
package com.mirotra.qzuser.network.json;

/**
 * A number. text is its JSON literal, e.g. 20250612 or 19.9.
 */
class JsonNum extends JsonValue {
	private final Number value;
	private final String text;

	JsonNum(Number value, String text) {
		this.value = value;
		this.text = text;
	}

	/** Drops any fractional part, e.g. 299.9 gives 299. */
	long longValue() {
		return value.longValue();
	}

	double doubleValue() {
		return value.doubleValue();
	}

	@Override
	public String toJsonString() {
		// Returns the stored text and not the formatted Number, so the text given to the
		// constructor is what goes out.
		return text;
	}
}
