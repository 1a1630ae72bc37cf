// Stand-in for AMap's old location SDK (com.amap.api.location): the listener that receives a fix.
package com.amap.api.location;

public interface AMapLocationListener {

	void onLocationChanged(AMapLocation location);
}
