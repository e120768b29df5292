package com.jalrirex.json;

/**
 * JSONStringer provides a quick and convenient way of producing JSON text. The
 * texts produced strictly conform to JSON syntax rules. No whitespace
 * characters are written.
 * 
 */
public class JSONStringer {
	/**
	 * The comma flag determines if a comma should be output before the next
	 * value.
	 */
	private boolean comma;

	/**
	 * The current mode. Values: 'i' (initial), 'o' (expecting an object or a
	 * value after a key), 'k' (expecting a key), 'a' (inside an array),
	 * 'd' (done).
	 */
	private char mode;

	/**
	 * The maxdepth determines how deep the JSONObject can go into arrays and
	 * objects.
	 */
	private static final int maxdepth = 20;

	/**
	 * The stack of modes for nested arrays and objects.
	 */
	private char stack[];

	/**
	 * The stack top index. A value of 0 indicates that the stack is empty.
	 */
	private int top;

	/**
	 * The buffer that will receive the output.
	 */
	private StringBuilder sb;

	/**
	 * Make a fresh JSONStringer. It can be used to build one JSON text.
	 */
	public JSONStringer() {
		sb = new StringBuilder();
		stack = new char[maxdepth];
		comma = false;
		// Starts in 'i'. Calling object, key "a", array, value 1, value 2, endArray, endObject
		// gives {"a":[1,2]} and ends in 'd'.
		mode = 'i';
		top = 0;
	}

	/**
	 * Append a value.
	 * 
	 * @param s
	 *            A string value.
	 * @return this
	 * @throws JSONException
	 *             If the value is out of sequence.
	 */
	private JSONStringer append(final String s) throws JSONException {
		if (s == null) {
			throw new JSONException("Null pointer");
		}
		// Values are accepted only after a key ('o') or inside an array ('a'). In objects, key()
		// writes the separating comma, so only arrays add one here.
		if (mode == 'o' || mode == 'a') {
			if (comma && mode == 'a') {
				sb.append(',');
			}
			sb.append(s);
		} else {
			throw new JSONException("Value out of sequence.");
		}
		// After a value in an object, the next token must be a key.
		if (mode == 'o') {
			mode = 'k';
		}
		// Makes the next array element or key get a leading comma.
		comma = true;
		return this;
	}

	/**
	 * Begin appending a new array. All values until the balancing endArray will
	 * be appended to this array. The endArray method must be called to mark the
	 * array's end.
	 * 
	 * @return this
	 * @throws JSONException
	 *             If the nesting is too deep, or if the object is started in the
	 *             wrong place (for example as a key or after the end of the
	 *             outermost array or object).
	 */
	public JSONStringer array() throws JSONException {
		// Pushing first sets mode to 'a', so append writes a comma only when this array follows a
		// sibling element. On endArray, the parent's mode comes back from the stack.
		if (mode == 'i' || mode == 'o' || mode == 'a') {
			push('a');
			append("[");
			// Cleared so the first element is not preceded by a comma.
			comma = false;
			return this;
		}
		throw new JSONException("Misplaced array.");
	}

	/**
	 * End something.
	 * 
	 * @param m
	 *            Mode
	 * @param c
	 *            Closing character
	 * @return this
	 * @throws JSONException
	 *             If unbalanced.
	 */
	private JSONStringer end(final char m, final char c) throws JSONException {
		if (mode != m) {
			throw new JSONException(m == 'a' ? "Misplaced endArray."
					: "Misplaced endObject.");
		}
		pop(m);
		sb.append(c);
		// A sibling written after the closed scope gets a separator.
		comma = true;
		return this;
	}

	/**
	 * End an array. This method most be called to balance calls to array().
	 * 
	 * @return this
	 * @throws JSONException
	 *             If incorrectly nested.
	 */
	public JSONStringer endArray() throws JSONException {
		return end('a', ']');
	}

	/**
	 * End an object. This method most be called to balance calls to object().
	 * 
	 * @return this
	 * @throws JSONException
	 *             If incorrectly nested.
	 */
	public JSONStringer endObject() throws JSONException {
		// After each key/value pair the mode is back at 'k', so that is where an object may close.
		// Closing straight after a key, in mode 'o', throws.
		return end('k', '}');
	}

	/**
	 * Append a key. The key will be associated with the next value. In an
	 * object, every value must be preceded by a key.
	 * 
	 * @param s
	 *            A key string.
	 * @return this
	 * @throws JSONException
	 *             If the key is out of place. For example, keys do not belong
	 *             in arrays or if the key is null.
	 */
	public JSONStringer key(final String s) throws JSONException {
		if (s == null) {
			throw new JSONException("Null key.");
		}
		if (mode == 'k') {
			if (comma) {
				sb.append(',');
			}
			sb.append(JSONObject.quote(s));
			sb.append(':');
			comma = false;
			mode = 'o';
			return this;
		}
		throw new JSONException("Misplaced key.");
	}

	/**
	 * Begin appending a new object. All keys and values until the balancing
	 * endObject will be appended to this object. The endObject method must be
	 * called to mark the object's end.
	 * 
	 * @return this
	 * @throws JSONException
	 *             If the nesting is too deep, or if the object is started in the
	 *             wrong place (for example as a key or after the end of the
	 *             outermost array or object).
	 */
	public JSONStringer object() throws JSONException {
		// A top-level object is treated like a value position so append accepts the brace.
		if (mode == 'i') {
			mode = 'o';
		}
		if (mode == 'o' || mode == 'a') {
			// Unlike array(), append runs in the parent's mode first, writing a comma inside an
			// array. The push then makes the new scope expect a key.
			append("{");
			push('k');
			comma = false;
			return this;
		}
		throw new JSONException("Misplaced object.");

	}

	/**
	 * Pop an array or object scope.
	 * 
	 * @param c
	 *            The scope to close.
	 * @throws JSONException
	 *             If nesting is wrong.
	 */
	private void pop(final char c) throws JSONException {
		// The scope being closed must be the innermost one open.
		if (top <= 0 || stack[top - 1] != c) {
			throw new JSONException("Nesting error.");
		}
		top -= 1;
		// An empty stack means the one top-level text is finished. Mode 'd' then rejects any
		// further value, key, array or object.
		mode = top == 0 ? 'd' : stack[top - 1];
	}

	/**
	 * Push an array or object scope.
	 * 
	 * @param c
	 *            The scope to open.
	 * @throws JSONException
	 *             If nesting is too deep.
	 */
	private void push(final char c) throws JSONException {
		// At most maxdepth (20) scopes can be open at once, matching the stack's size; opening a
		// 21st throws.
		if (top >= maxdepth) {
			throw new JSONException("Nesting too deep.");
		}
		stack[top] = c;
		mode = c;
		top += 1;
	}

	/**
	 * Append either the value true or the value false.
	 * 
	 * @param b
	 * 
	 * @return this
	 * @throws JSONException
	 */
	public JSONStringer value(final boolean b) throws JSONException {
		return append(b ? "true" : "false");
	}

	/**
	 * Append a double value.
	 * 
	 * @param d
	 *            A double.
	 * @return this
	 * @throws JSONException
	 *             If the number is not finite.
	 */
	public JSONStringer value(final double d) throws JSONException {
		// Boxed so it takes the Number path in value(Object), where JSONObject.testValidity checks
		// it before it is formatted.
		return value(new Double(d));
	}

	/**
	 * Append a long value.
	 * 
	 * @param l
	 *            A long.
	 * @return this
	 * @throws JSONException
	 */
	public JSONStringer value(final long l) throws JSONException {
		return append(Long.toString(l));
	}

	/**
	 * Append an object value.
	 * 
	 * @param o
	 *            The object to append. It can be null, or a Boolean, Number,
	 *            String, JSONObject, or JSONArray.
	 * @return this
	 * @throws JSONException
	 *             If the value is out of sequence or the number is not valid.
	 */
	public JSONStringer value(final Object o) throws JSONException {
		// JSONObject.NULL is written as the bare literal null.
		if (JSONObject.NULL.equals(o)) {
			return append("null");
		}
		if (o instanceof Number) {
			JSONObject.testValidity(o);
			return append(JSONObject.numberToString((Number) o));
		}
		// Booleans, JSONArray and JSONObject are written unquoted through toString. Anything else
		// is quoted as a string, e.g. Character 'x' becomes "x".
		return append(o instanceof Boolean || o instanceof JSONArray
						|| o instanceof JSONObject ? o.toString()
						: JSONObject.quote(o.toString()));
	}

	public String toString() {
		// Returns null, not partial text, until the outermost array or object has been closed.
		return mode == 'd' ? sb.toString() : null;
	}
}
