// Stand-in for the Baidu Map SDK (com.baidu.mapapi), written from its callers in this app.
package com.baidu.mapapi;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

// Hands reverse geocoding on to Android's Geocoder, off the UI thread; answers on the main looper.
public class MKSearch {
	private static final int ERROR_NETWORK_CONNECT = 2;
	private static final int ERROR_RESULT_NOT_FOUND = 100;

	private Context context;
	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.context = manager.getContext();
		this.listener = listener;
		return true;
	}

	public int reverseGeocode(final GeoPoint pt) {
		final Context ctx = context;
		final MKSearchListener l = listener;
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				MKAddrInfo info = null;
				int error = ERROR_RESULT_NOT_FOUND;
				try {
					List<Address> list = new Geocoder(ctx).getFromLocation(
							pt.getLatitudeE6() / 1E6, pt.getLongitudeE6() / 1E6, 1);
					String addr = list == null || list.isEmpty() ? null : addressText(list.get(0));
					if (addr != null && addr.length() > 0) {
						info = new MKAddrInfo();
						info.strAddr = addr;
						error = 0;
					}
				} catch (Exception e) {
					error = ERROR_NETWORK_CONNECT;
				}
				final MKAddrInfo result = info;
				final int iError = error;
				handler.post(new Runnable() {
					public void run() {
						l.onGetAddrResult(result, iError);
					}
				});
			}
		}).start();
		return 0;
	}

	// The first address line, else the area names from province down.
	private static String addressText(Address a) {
		String line = a.getAddressLine(0);
		if (line != null && line.length() > 0) {
			return line;
		}
		StringBuilder sb = new StringBuilder();
		String last = null;
		for (String part : new String[] { a.getAdminArea(), a.getLocality(),
				a.getSubLocality(), a.getThoroughfare(), a.getFeatureName() }) {
			// Municipalities repeat the city as province (上海市上海市).
			if (part != null && !part.equals(last)) {
				sb.append(part);
				last = part;
			}
		}
		return sb.toString();
	}
}
