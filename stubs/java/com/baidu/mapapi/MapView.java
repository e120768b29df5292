// Stand-in for the Baidu Map SDK (com.baidu.mapapi), written from its callers in this app.
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

// No map is drawn: a ViewGroup that keeps its overlays, draws them, sends them taps, and places
// children with MapView.LayoutParams at their GeoPoint.
public class MapView extends ViewGroup {
	private final List<ItemizedOverlay<?>> overlays = new ArrayList<ItemizedOverlay<?>>();

	public MapView(Context context) {
		super(context);
		setWillNotDraw(false);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public List<ItemizedOverlay<?>> getOverlays() {
		return overlays;
	}

	// Centred on the mean of the overlays' items.
	public Projection getProjection() {
		// The SDK's MapView projects around a centre and zoom level that the map keeps. This view
		// has neither, so the centre follows the items and the scale is fixed.
		long lat = 0, lng = 0;
		int n = 0;
		for (ItemizedOverlay<?> overlay : overlays) {
			for (OverlayItem item : overlay.items()) {
				lat += item.getPoint().getLatitudeE6();
				lng += item.getPoint().getLongitudeE6();
				n++;
			}
		}
		GeoPoint center = n == 0 ? new GeoPoint(0, 0) : new GeoPoint((int) (lat / n), (int) (lng / n));
		return new Projection(center, getWidth(), getHeight());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Projection projection = getProjection();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int x = 0, y = 0;
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			if (lp instanceof LayoutParams && ((LayoutParams) lp).point != null) {
				Point p = projection.toPixels(((LayoutParams) lp).point, null);
				x = p.x;
				y = p.y;
				if (((LayoutParams) lp).alignment == LayoutParams.BOTTOM_CENTER) {
					x -= w / 2;
					y -= h;
				}
			}
			child.layout(x, y, x + w, y + h);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (ItemizedOverlay<?> overlay : overlays) {
			overlay.draw(canvas, this, false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a lifted finger counts, and it counts as a tap. The SDK's MapView also pans and
		// zooms on drags, which this view ignores.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			GeoPoint p = getProjection().fromPixels((int) event.getX(), (int) event.getY());
			for (int i = overlays.size() - 1; i >= 0; i--) {
				if (overlays.get(i).onTap(p, this)) {
					break;
				}
			}
		}
		return true;
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int BOTTOM_CENTER = 81;

		public GeoPoint point;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}
}
