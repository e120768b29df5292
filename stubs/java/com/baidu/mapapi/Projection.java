// Stand-in for the Baidu Map SDK (com.baidu.mapapi), written from its callers in this app.
package com.baidu.mapapi;

import android.graphics.Point;

// A plain linear mapping around the map's centre, a fixed number of 1E6 degrees per pixel.
public class Projection {
	static final int E6_PER_PIXEL = 100;

	private final GeoPoint center;
	private final int width;
	private final int height;

	Projection(GeoPoint center, int width, int height) {
		this.center = center;
		this.width = width;
		this.height = height;
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		out.x = width / 2 + (in.getLongitudeE6() - center.getLongitudeE6()) / E6_PER_PIXEL;
		out.y = height / 2 - (in.getLatitudeE6() - center.getLatitudeE6()) / E6_PER_PIXEL;
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		return new GeoPoint(center.getLatitudeE6() - (y - height / 2) * E6_PER_PIXEL,
				center.getLongitudeE6() + (x - width / 2) * E6_PER_PIXEL);
	}
}
