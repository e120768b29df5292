/*
 * Checks three static helpers without any screen: Common.stringSplit cutting the city out of an
 * address, the RegExpValidator account checks and MD5 digest, and VeDate's "how long ago" text.
 * Each test compares the helpers' results with fixed expected values.
 */
package com.jalrirex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;

/** The rules the screens rest on: the city sent to the server, the account checks and the comment times. */
public class RulesTest {

	@Test
	public void theCityOfAnAddress() {
		// The expected city drops both the province prefix and the 市 suffix. An autonomous-region
		// prefix is dropped the same way. Text with neither marker comes back whole, and both
		// empty and null must give "".
		assertEquals("广州", Common.stringSplit("广东省广州市天河区天河路385号"));
		assertEquals("上海", Common.stringSplit("上海市黄浦区南京东路"));
		assertEquals("南宁", Common.stringSplit("广西壮族自治区南宁市青秀区"));
		assertEquals("香港", Common.stringSplit("香港"));
		assertEquals("", Common.stringSplit(""));
		assertEquals("", Common.stringSplit(null));
	}

	@Test
	public void accountChecks() {
		assertTrue(RegExpValidator.isMobileNO("13912345678"));
		assertFalse(RegExpValidator.isMobileNO("1391234567"));
		assertFalse(RegExpValidator.isMobileNO("23912345678"));
		assertTrue(RegExpValidator.isEmail("li.wei@mail.example.com"));
		assertFalse(RegExpValidator.isEmail("li.wei@mail"));
		assertTrue(RegExpValidator.isName("李伟"));
		assertFalse(RegExpValidator.isName("李"));
		assertFalse(RegExpValidator.isName("李 伟"));
		// This is the MD5 digest of "abc" written as 32 lowercase hex digits, so the helper must
		// hex-encode the digest in lowercase.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", RegExpValidator.MD5("abc"));
	}

	@Test
	public void howLongAgo() {
		long now = System.currentTimeMillis();
		// Each offset is one second past a whole number of units. So 5 min 1 s must read 5分钟前 and
		// 2 days 1 s must read 2天前, while 10 s still counts as 刚刚.
		assertEquals("刚刚", VeDate.getHowLongStr(new Date(now - 10000)));
		assertEquals("5分钟前", VeDate.getHowLongStr(new Date(now - 5 * 60000 - 1000)));
		assertEquals("3小时前", VeDate.getHowLongStr(new Date(now - 3 * 3600000 - 1000)));
		assertEquals("2天前", VeDate.getHowLongStr(new Date(now - 2 * 86400000L - 1000)));
		// An old date is shown as its own yyyy-MM-dd date rather than as a relative text. Text
		// that cannot be parsed gives null, and whatever StrToDate(null) returns must end up as
		// "".
		assertEquals("2012-03-04", VeDate.getHowLongStr(VeDate.StrToDate("2012-03-04 05:06:07")));
		assertNull(VeDate.StrToDate("not a date"));
		assertEquals("", VeDate.getHowLongStr(VeDate.StrToDate(null)));
	}
}
