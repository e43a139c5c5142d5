/*
 * Abstract callback pair for a Baidu location result or an error location type.
 */
package com.solnomex.app.widget;

import com.baidu.location.BDLocation;

public abstract class onReceiveLocationListener {

    public abstract void onReceiveLocation(BDLocation location);
    public abstract void onReceiveError(int locType);
}
