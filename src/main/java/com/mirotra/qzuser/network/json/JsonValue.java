/*
 * Root of the JSON value types. Each subclass gives its own JSON text, and a parsed value also
 * remembers its source text.
 */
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
		// Values built in code have no stored text, so this falls back to serializing them. A
		// parsed value gives back its exact input, including whitespace and number formatting.
		return originString != null ? originString : toJsonString();
	}

	@Override
	public String toString() {
		return toJsonString();
	}
}
