// Stand-in for Umeng analytics (com.mobclick.android.MobclickAgent): plain no-ops, written from its callers.
package com.mobclick.android;

import android.content.Context;

public class MobclickAgent {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void setUpdateOnlyWifi(boolean updateOnlyWifi) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	public static void onError(Context context) {
	}
}
