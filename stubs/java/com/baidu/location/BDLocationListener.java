/*
 * Stand-in for the device location service: receives the results of a LocationClient, on the main
 * thread. Written for MainApplication.requestLocation / initLoc.
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
