/*
 * Tests the com.jalrirex.json classes. It covers JSONStringer's output, its errors for a key or
 * value in the wrong place, JSONException on truncated text, and getString returning numbers as
 * their text.
 */
package com.jalrirex.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class JSONStringerTest {

	@Test
	public void writesObjectWithArrayAndRejectsMisplacedKeyOrValue() throws JSONException {
		String text = new JSONStringer().object().key("city").value("上海")
				.key("temps").array().value(12).value(2.5).value((Object) null).endArray()
				.endObject().toString();
		assertEquals("{\"city\":\"上海\",\"temps\":[12,2.5,null]}", text);

		try {
			// key() is accepted only directly inside an object, and value() inside an object only
			// after a key.
			new JSONStringer().array().key("k");
			fail("key inside an array");
		} catch (JSONException e) {
			assertEquals("Misplaced key.", e.getMessage());
		}
		try {
			new JSONStringer().object().value("v");
			fail("value without a key");
		} catch (JSONException e) {
			assertEquals("Value out of sequence.", e.getMessage());
		}
	}

	@Test
	public void parseErrorIsAppExceptionAndGetStringCoercesNumbers() throws JSONException {
		try {
			new JSONObject("{\"meta\":");
			fail("bad text parsed");
		} catch (JSONException expected) {
		}
		JSONObject json = new JSONObject("{\"notifications\":{\"newNotifications\":[{\"id\":7}],\"unreadCount\":3}}");
		JSONObject n = json.getJSONObject("notifications");
		// getString on a number returns its text: 3 becomes "3", and the nested id 7 becomes "7".
		assertEquals("3", n.getString("unreadCount"));
		assertEquals("7", n.getJSONArray("newNotifications").getJSONObject(0).getString("id"));
	}
}
