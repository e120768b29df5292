package com.jalrirex.bean;

/**
 * The provinces and, at the same index, their cities (districts for the municipalities).
 */
public class InitializeBean {
	public static String[] provice = { "北京市", "上海市", "广东省" };

	public static String[][] city = {
			{ "东城区", "西城区", "朝阳区", "海淀区" },
			{ "黄浦区", "徐汇区", "浦东新区" },
			{ "广州市", "深圳市" } };
}
