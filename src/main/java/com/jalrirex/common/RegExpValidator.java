package com.jalrirex.common;

import java.security.MessageDigest;
import java.util.regex.Pattern;

public class RegExpValidator {

	/** A mainland mobile number: 11 digits starting 13, 14, 15, 17 or 18. */
	public static boolean isMobileNO(String mobiles) {
		return mobiles != null && Pattern.matches("^1[34578]\\d{9}$", mobiles);
	}

	public static boolean isEmail(String email) {
		return email != null && Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email);
	}

	/** A name of 2 to 16 Chinese characters, letters, digits or underscores. */
	public static boolean isName(String name) {
		return name != null && Pattern.matches("^[\\u4e00-\\u9fa5\\w]{2,16}$", name);
	}

	/** The lower-case hex MD5 of the UTF-8 text. */
	public static String MD5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")))
				hex.append(String.format("%02x", b & 0xff));
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
