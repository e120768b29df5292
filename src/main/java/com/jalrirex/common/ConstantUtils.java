package com.jalrirex.common;

/**
 * Codes for kinds of row element; values 6 to 9 and 11 are unassigned.
 */
public interface ConstantUtils {
	//整形变量命名
	public static final int EDIT_TEXT = 1;  //可编辑文本框
	
	public static final int TEXT = 0; //文本框
	public static final int IMAGE = 2; //图像
	public static final int BUTTON = 3; //可点击按钮
	public static final int CHECK_BOX = 4; //复选框
	public static final int EXPAND_IMAGE = 5; //图像
	public static final int LIST_HEADER = 10; //列表头
	public static final int ROW_IN_LIST = 12;  //一行
	
}
