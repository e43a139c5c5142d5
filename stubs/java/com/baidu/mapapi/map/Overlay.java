/*
 * Stand-in for the map renderer: something drawn on the map (a Marker or a Polyline), kept by
 * BaiduMap until clear() or remove(). Written from the app's calls: setExtraInfo(Bundle),
 * getExtraInfo().
 */
package com.baidu.mapapi.map;

import android.os.Bundle;

public abstract class Overlay {

	BaiduMap map;
	int zIndex;
	private Bundle extraInfo;

	public void setExtraInfo(Bundle extraInfo) {
		this.extraInfo = extraInfo;
	}

	public Bundle getExtraInfo() {
		return extraInfo;
	}

	public int getZIndex() {
		return zIndex;
	}

	/** Takes this overlay off its map. */
	public void remove() {
		if (map != null)
			map.removeOverlay(this);
	}
}
