package com.jalrirex.json;

/**
 * A JSON object. Parsing and writing are handed on to the platform's
 * org.json; its errors surface as com.jalrirex.json.JSONException.
 * 
 */
public class JSONObject {
	/**
	 * The null value; NULL.equals(null) is true.
	 */
	public static final Object NULL = org.json.JSONObject.NULL;

	private final org.json.JSONObject json;

	/**
	 * Parse a JSON object text.
	 * 
	 * @param source
	 *            A string beginning with { and ending with }.
	 * @throws JSONException
	 *             If the text is not a JSON object.
	 */
	public JSONObject(final String source) throws JSONException {
		try {
			json = new org.json.JSONObject(source);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	JSONObject(final org.json.JSONObject json) {
		this.json = json;
	}

	public JSONObject getJSONObject(final String key) throws JSONException {
		try {
			return new JSONObject(json.getJSONObject(key));
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public JSONArray getJSONArray(final String key) throws JSONException {
		try {
			return new JSONArray(json.getJSONArray(key));
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	/**
	 * Get the value as a string; numbers and other values are coerced.
	 */
	public String getString(final String key) throws JSONException {
		try {
			return json.get(key).toString();
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	/**
	 * Quote and escape a string as a JSON string.
	 */
	public static String quote(final String string) {
		return org.json.JSONObject.quote(string);
	}

	/**
	 * Throw if the object is a non-finite number.
	 */
	public static void testValidity(final Object o) throws JSONException {
		if (o instanceof Double && (((Double) o).isInfinite() || ((Double) o).isNaN())
				|| o instanceof Float && (((Float) o).isInfinite() || ((Float) o).isNaN())) {
			throw new JSONException("JSON does not allow non-finite numbers.");
		}
	}

	/**
	 * Produce a string from a Number.
	 */
	public static String numberToString(final Number n) throws JSONException {
		try {
			return org.json.JSONObject.numberToString(n);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	/**
	 * The JSON text of this object.
	 */
	public String toString() {
		return json.toString();
	}
}
