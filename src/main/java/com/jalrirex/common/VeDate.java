package com.jalrirex.common;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class VeDate {

	/** Today, e.g. "12月16日 星期三". */
	public static String getStringDateChinaShort() {
		return new SimpleDateFormat("M月d日 EEEE", Locale.CHINA).format(new Date());
	}

	/** "yyyy-MM-dd HH:mm:ss" (or its date alone) to a Date; null when it is no such date. */
	public static Date StrToDate(String strDate) {
		if (strDate == null)
			return null;
		Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(strDate, new ParsePosition(0));
		return date != null ? date : new SimpleDateFormat("yyyy-MM-dd").parse(strDate, new ParsePosition(0));
	}

	/** How long ago a date was: "刚刚", "5分钟前", "3小时前", "2天前", or the date itself when older. */
	public static String getHowLongStr(Date date) {
		if (date == null)
			return "";
		long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
		if (minutes < 1)
			return "刚刚";
		if (minutes < 60)
			return minutes + "分钟前";
		if (minutes < 24 * 60)
			return minutes / 60 + "小时前";
		if (minutes < 30 * 24 * 60)
			return minutes / (24 * 60) + "天前";
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}
}
