/*
 * Pins down how the app's JsonParser, JsonObject and JsonValue treat numbers, null values, text
 * that is not JSON, string escaping and the original reply text, which the network code depends
 * on.
 */
package com.mirotra.qzuser.network.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the network code relies on (org.json comes from android-all, hence Robolectric).
 */
@RunWith(RobolectricTestRunner.class)
public class JsonRulesTest {

	@Test
	public void getNumTruncatesAndGetNumDoubleKeepsTheFraction() {
		JsonObject obj = (JsonObject) JsonParser.parse("{\"price\":299.9,\"debt\":-3.7}");
		// getNum truncates toward zero, so -3.7 gives -3, not -4.
		assertEquals(299L, obj.getNum("price"));
		assertEquals(-3L, obj.getNum("debt"));
		assertEquals(299.9, obj.getNumDouble("price"), 0.0);
	}

	@Test
	public void putWithNullStringAddsNoEntry() {
		JsonObject obj = new JsonObject();
		obj.put("order_place", "Park");
		// The cast picks the String overload of put.
		obj.put("order_tag", (String) null);
		assertFalse(obj.containsKey("order_tag"));
		assertEquals(1, obj.getKeys().length);
		assertEquals("{\"order_place\":\"Park\"}", obj.toJsonString());
	}

	@Test
	public void parseReturnsNullOnBadInput() {
		// Each bad input gives null instead of an exception: missing or blank text, unfinished
		// JSON, trailing text and plain or HTML error pages alike.
		String[] bad = { null, "", "   ", "{\"a\":", "{\"a\":1} trailing", "Bad Gateway",
				"<html><body>502</body></html>", "[1,2" };
		for (String text : bad) {
			assertNull(text, JsonParser.parse(text));
		}
	}

	@Test
	public void jsonStringToStringIsTheRawText() {
		JsonObject obj = new JsonObject();
		obj.put("content", "say \"hi\"\n");
		JsonValue value = obj.getJsonValue("content");
		assertEquals("say \"hi\"\n", value.toString());
		// toString gives the raw text, while toJsonString gives the quoted form with the quotes
		// and the newline escaped.
		assertEquals("\"say \\\"hi\\\"\\n\"", value.toJsonString());
		JsonObject parsed = (JsonObject) JsonParser.parse("{\"name\":\"Li \\\"Wei\\\"\"}");
		assertEquals("Li \"Wei\"", parsed.getJsonValue("name").toString());
	}

	@Test
	public void getOriginStringIsTheWholeReplyText() {
		String reply = " {\"id\" : \"ch_1\",\n \"amount\": 100} ";
		JsonValue value = JsonParser.parse(reply);
		// The original text keeps its spaces and line break, while toJsonString writes the compact
		// form.
		assertEquals(reply, value.getOriginString());
		assertEquals("{\"id\":\"ch_1\",\"amount\":100}", value.toJsonString());
	}
}
