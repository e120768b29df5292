package com.jalrirex.json;

/**
 * The JSONException is thrown by the JSON classes when things are amiss.
 * 
 */
@SuppressWarnings("serial")
public class JSONException extends Exception {
	/**
	 * Constructs a JSONException with an explanatory message.
	 * 
	 * @param message
	 *            Detail about the reason for the exception.
	 */
	public JSONException(final String message) {
		// Carries only a message; this class has no constructor that takes a cause.
		super(message);
	}

}
