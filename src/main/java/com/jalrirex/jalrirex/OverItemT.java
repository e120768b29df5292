/*
 * Builds map markers from the shared CoordinateInfo list and shows a popup bubble for the tapped
 * one. The constructor turns each coordinate map's geolat and geolong strings into an offset
 * microdegree GeoPoint, keeps name as title and iconurl as snippet, then calls populate so the
 * base overlay reads items through size and createItem. Tapping an item moves and fills
 * BaiduMapActivity's static popup view; tapping elsewhere on the map hides it.
 */
package com.jalrirex.jalrirex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.baidu.mapapi.Projection;
import com.jalrirex.bean.CoordinateInfo;
import com.jalrirex.view.BgView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
class OverItemT extends ItemizedOverlay<OverlayItem> {
	private List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
	private Drawable marker;
	private Context mContext;
	 
	protected static final CoordinateInfo coordinateinfo = CoordinateInfo.getInstance();
	
	 public OverItemT(Drawable marker, Context context) {
	 //用marker定义ItemizedOverlay，这样所有的item都有了一个共同的标志
	 super(boundCenterBottom(marker));
	 this.marker = marker;
	 this.mContext = context;	 
	 
	 List<Map<String,String>> coordinateList = coordinateinfo.getCoordinate_list();
	 
	 for(int i =0;i<coordinateList.size();i++){
		//生成GeoPoint（经纬度加上固定偏移），将其传递给OverlayItem
		GeoPoint p1 = new GeoPoint((int)((Double.parseDouble(coordinateList.get(i).get("geolat"))+0.00588)*1E6), (int)((Double.parseDouble(coordinateList.get(i).get("geolong"))+0.0064)*1E6));
		mGeoList.add(new OverlayItem(p1, coordinateList.get(i).get("name"), coordinateList.get(i).get("iconurl")));		
	 }
	 
	 // populate runs only after mGeoList is filled, because the base class takes its items from
	 // size and createItem at that point.
	 populate();
	}
	
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	 Projection projection = mapView.getProjection();
	 for (int index = size() - 1; index >= 0; index--) {
		  OverlayItem overLayItem = getItem(index);
		  //取出item的title（结果未使用）
		  String title = overLayItem.getTitle();
		  //把经纬度变换到相对于MapView左上角的屏幕像素坐标（结果未使用）
		  projection.toPixels(overLayItem.getPoint(), null);
	 }
	 
	 //由基类绘制所有Item的marker
	 super.draw(canvas, mapView, shadow);
	 boundCenterBottom(marker);
	 
	}
	
	@Override
	protected OverlayItem createItem(int i) {
		return mGeoList.get(i);
	}

	@Override
	public int size() {
		
		return mGeoList.size();
	}
	
	@Override
	protected boolean onTap(int i) {
	
		//在此处理item点击事件
		setFocus(mGeoList.get(i));		
		GeoPoint pt = mGeoList.get(i).getPoint(); 
		// Anchors the shared popup by its bottom center at the item's point, so the bubble sits
		// above the bottom-anchored marker.
		BaiduMapActivity.mMapView.updateViewLayout(BaiduMapActivity.mPopView, 
		    new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, 
		                   MapView.LayoutParams.WRAP_CONTENT, 
		                   pt, MapView.LayoutParams.BOTTOM_CENTER)); 
		TextView title = (TextView) BaiduMapActivity.mPopView.findViewById(R.id.map_bubbleTitle); 
		title.setText(mGeoList.get(i).getTitle()); 
		// The snippet holds the icon URL set in the constructor and goes to BgView with the
		// bubble's ImageView.
		new BgView(mGeoList.get(i).getSnippet(),(ImageView) BaiduMapActivity.mPopView.findViewById(R.id.map_bubbleImage));
		
		BaiduMapActivity.mPopView.setVisibility(View.VISIBLE);
		return true; 
	}
	
	@Override
	public boolean onTap(GeoPoint pt, MapView mapView){ 
	  //点击地图时隐藏气泡
		BaiduMapActivity.mPopView.setVisibility(View.GONE); 
		// The bubble is hidden on every map tap before the base class checks for a hit item, which
		// routes to onTap(int) and can show it again.
		return super.onTap(pt,mapView); 
	} 
}
