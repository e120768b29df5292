package com.jalrirex.jalrirex;

import android.view.View;

import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapView;

public class BaiduMapActivity extends MapActivity {
	static MapView mMapView = null;
	static View mPopView = null;

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
}
