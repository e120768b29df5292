/*
 * Map screen that adds one OverItemT overlay, which gets the ding marker and this activity, and
 * keeps a popup view already attached to the map but hidden. The map and popup views are static,
 * and each onCreate replaces them.
 */
package com.jalrirex.jalrirex;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapView;
import com.mobclick.android.MobclickAgent;

/**
 * 地图---CoordinateInfo 中的地点以标记显示，点击标记弹出气泡
 */
public class BaiduMapActivity extends MapActivity {
	static MapView mMapView = null;
	static View mPopView = null;
	private Button goback;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baidumap_act);
		goback = (Button) findViewById(R.id.goback);
		goback.setOnClickListener(new gobackListener());
		mMapView = (MapView) findViewById(R.id.bmapView);
		Drawable marker = getResources().getDrawable(R.drawable.ding);
		mMapView.getOverlays().add(new OverItemT(marker, this));
		// 气泡先加在地图上并隐藏，点击标记时由 OverItemT 移到标记处
		mPopView = getLayoutInflater().inflate(R.layout.dingwei_pop, null);
		// The popup is anchored at its bottom center; its position starts as null and stays hidden
		// until it is shown.
		mMapView.addView(mPopView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, null, MapView.LayoutParams.BOTTOM_CENTER));
		mPopView.setVisibility(View.GONE);
	}

	@Override
	protected boolean isRouteDisplayed() {
		// MapActivity requires this method; false means no route is displayed.
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	class gobackListener implements View.OnClickListener {
		public void onClick(View v) {
			finish();
		}
	}
}
