/*
 * The application object holds the map manager and key fields. MyGeneralListener only logs the
 * codes the map library reports about the network and the key.
 */
package com.jalrirex.jalrirex;

import android.app.Application;
import android.util.Log;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;

/**
 * The application: holds the map manager that the screens share.
 */
public class BMapApiDemoApp extends Application {
	BMapManager mBMapMan = null;
	String mStrKey = "";

	/**
	 * Static, so the listener keeps no reference to the application.
	 */
	static class MyGeneralListener implements MKGeneralListener {
		@Override
		public void onGetNetworkState(int iError) {
			Log.d("BMapApiDemoApp", "network state " + iError);
		}

		@Override
		public void onGetPermissionState(int iError) {
			Log.d("BMapApiDemoApp", "map key state " + iError);
		}
	}
}
