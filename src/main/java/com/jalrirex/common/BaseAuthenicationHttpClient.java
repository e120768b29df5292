/*
 * Sends requests to a service URL and returns the reply body as text. All three doRequest
 * overloads go through open, which only sets timeouts; the two POST variants build the whole body
 * in memory first and hand it to post, and every path ends in read. Any reply other than 200
 * throws, so callers only ever get a successful body.
 */
package com.jalrirex.common;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP access of the services: GET, form POST and multipart POST; each returns the reply body.
 */
public class BaseAuthenicationHttpClient {
	/**
	 * Each multipart part starts with "--" plus this text, and the body ends with "--" plus this
	 * text plus "--", so it must not occur inside any part's data.
	 */
	private static final String BOUNDARY = "---------jalrirex7d4a6d158c9";
	/**
	 * In milliseconds, used for both the connect and the read timeout.
	 */
	private static final int TIMEOUT = 15000;

	public static String doRequest(Context context, String url) throws Exception {
		return read(open(url));
	}

	/**
	 * Keys and values are URL-encoded as UTF-8 and joined as key=value with '&', in the map's
	 * iteration order; for example {a="x y", b=null} gives "a=x+y&b=".
	 */
	public static String doRequest(Context context, String url, Map<String, String> params) throws Exception {
		StringBuilder form = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// Puts '&' before every pair but the first.
				if (form.length() > 0)
					form.append('&');
				form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
			}
		}
		HttpURLConnection conn = open(url);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		return post(conn, form.toString().getBytes("UTF-8"));
	}

	/**
	 * The text fields come first and the files after them; files must not be null, and an empty
	 * array sends only the text fields and the closing delimiter.
	 */
	public static String doRequest(Context context, String url, Map<String, String> params, FormFile[] files)
			throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
						+ "\"\r\n\r\n" + (entry.getValue() == null ? "" : entry.getValue()) + "\r\n").getBytes("UTF-8"));
			}
		}
		for (FormFile file : files) {
			body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + file.getFormname()
					+ "\"; filename=\"" + file.getFilname() + "\"\r\nContent-Type: " + file.getContentType()
					+ "\r\n\r\n").getBytes("UTF-8"));
			body.write(file.getData());
			// The CRLF ends the file's bytes so the next delimiter starts on its own line.
			body.write("\r\n".getBytes("UTF-8"));
		}
		body.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		HttpURLConnection conn = open(url);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		return post(conn, body.toByteArray());
	}

	private static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	/**
	 * The exact byte count is fixed before getOutputStream, so the body must be fully built before
	 * this call.
	 */
	private static String post(HttpURLConnection conn, byte[] body) throws Exception {
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setFixedLengthStreamingMode(body.length);
		OutputStream out = conn.getOutputStream();
		out.write(body);
		out.close();
		return read(conn);
	}

	private static String read(HttpURLConnection conn) throws Exception {
		try {
			// Any other status throws with the code and URL.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new Exception("HTTP " + conn.getResponseCode() + " " + conn.getURL());
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;)
				bytes.write(buffer, 0, n);
			in.close();
			// The whole body is decoded at once, so a multibyte character split across two 4 KB
			// reads still decodes correctly.
			return bytes.toString("UTF-8");
		} finally {
			// Runs even when the status check throws.
			conn.disconnect();
		}
	}
}
