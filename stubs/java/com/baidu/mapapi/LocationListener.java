// Stand-in for the Baidu Map SDK (com.baidu.mapapi), written from its callers in this app.
package com.baidu.mapapi;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}
