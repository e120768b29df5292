package com.jalrirex.common;

import android.content.Context;
import android.widget.Toast;

public class Common {

	public static void make_toast(String msg, Context context) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The city of an address, as the server's city parameter wants it:
	 * "广东省广州市天河区…" gives "广州", "上海市黄浦区…" gives "上海".
	 */
	public static String stringSplit(String addr) {
		if (addr == null)
			return "";
		String city = addr.trim();
		int province = city.indexOf("省") + 1;
		if (province == 0 && city.indexOf("自治区") > 0)
			province = city.indexOf("自治区") + 3;
		city = city.substring(province);
		int shi = city.indexOf("市");
		return shi > 0 ? city.substring(0, shi) : city;
	}
}
