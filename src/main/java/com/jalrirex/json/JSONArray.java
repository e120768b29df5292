package com.jalrirex.json;

/**
 * A JSON array, read from a JSONObject. Backed by the platform's org.json.
 * 
 */
public class JSONArray {
	private final org.json.JSONArray json;

	JSONArray(final org.json.JSONArray json) {
		this.json = json;
	}

	public int length() {
		return json.length();
	}

	public JSONObject getJSONObject(final int index) throws JSONException {
		try {
			return new JSONObject(json.getJSONObject(index));
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	/**
	 * The JSON text of this array.
	 */
	public String toString() {
		return json.toString();
	}
}
