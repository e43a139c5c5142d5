/*
 * Shows a map screen for one cabinet, passed in as a CloudViewType, with its name, address, owner,
 * phone and image, and lets the user order from it. onCreate copies a map style file from the
 * assets and points the MapView at it, then asks for the device location. The first fix draws a
 * walking route from the user to the cabinet. After a route is drawn, a Handler asks for the
 * location again every 6 seconds until onDestroy removes the callback. An orientation listener
 * keeps feeding the compass heading, with the last lat/lon, into the map's my-location layer.
 */
package com.solnomex.app.map;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.mslibs.utils.MsStringUtils;
import com.mslibs.utils.NotificationsUtil;
import com.solnomex.app.R;
import com.solnomex.app.type.CloudViewType;
import com.solnomex.app.utils.ImageLoaderUtil;
import com.solnomex.app.utils.LogUtils;
import com.solnomex.app.widget.FLActivity;
import com.solnomex.app.widget.onReceiveLocationListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CloudViewActivity extends FLActivity {
    /**
     * Last fix as strings built with "" + double, for example "31.23"; null until the first fix
     * arrives. They are shared by startLoc and the orientation listener.
     */
    String lat, lon;
    MapView mapView;
    BaiduMap mBaiduMap = null;
    Button myLocbtn;
    LinearLayout llayoutDialog;
    TextView textllDesc;
    BitmapDescriptor cabinetBitmap = BitmapDescriptorFactory.fromResource(R.mipmap.cloud_cabinet);
    BitmapDescriptor cabinetButtonBitmap = BitmapDescriptorFactory.fromResource(R.mipmap.cloud_cabinet_button);
    private MyLocationConfiguration.LocationMode mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;

    CloudViewType cloudViewType;
    int flag = 1;
    /**
     * Initial zoom used when the camera first centres on the user; zoomToSpan replaces it once a
     * route is drawn.
     */
    float zoom = 14.0f;
    private Button yungui_xiadan;
    /**
     * Radius of the last fix, reused by the orientation listener so heading updates keep the same
     * accuracy circle.
     */
    private float mCurrentAccracy;
    /**
     * Heading truncated to whole degrees by the orientation listener, for example 123.7 becomes
     * 123; startLoc reuses it so a new fix keeps the current direction.
     */
    private int mXDirection;

    MyOrientationListener myOrientationListener;

    private Boolean ifFirstLoc = true;//是否第一次定位
    private Boolean isRefresh = true;//是否定时刷新
    private LayoutInflater mInflater;//布局构造
    ImageView imageIcon;
    TextView text1;
    TextView text2;
    int type = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom-style switch and the style file path are both set before navSetContentView
        // inflates the layout that holds the MapView.
        MapView.setMapCustomEnable(true);
        setMapCustomFile(this);
        mInflater = (LayoutInflater) mActivity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        navSetContentView(R.layout.activity_cloud_view);
        // The intent must carry a "bundle" extra containing a serialized "cloudViewType"; every
        // later step reads its fields.
        cloudViewType = (CloudViewType) getIntent().getBundleExtra("bundle").getSerializable("cloudViewType");
        // type 1 means the order button hands the box to the open checkout (OrderSubActivity); any
        // other value, including the default 0, sends the cart broadcast instead.
        type = getIntent().getIntExtra("type", 0);
        Log.e("log", "用户所选择的柜子的坐标为" + cloudViewType.lat + "---" + cloudViewType.lon);
        //实例化位置传感器
        myOrientationListener = new MyOrientationListener(getApplicationContext());
        linkUiVar();
        bindListener();
        ensureUi();
        //设置方向传感器监听
        initOritationListener();
    }

    @Override
    public void linkUiVar() {
        imageIcon = (ImageView) findViewById(R.id.imageIcon);
        text1 = (TextView) findViewById(R.id.text1);
        text2 = (TextView) findViewById(R.id.text2);
        mapView = (MapView) findViewById(R.id.mapView);
        mBaiduMap = mapView.getMap();
        myLocbtn = (Button) findViewById(R.id.myLocbtn);
        // 隐藏地图自带的缩放控件
        View child = mapView.getChildAt(1);
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }
        llayoutDialog = (LinearLayout) findViewById(R.id.llayoutDialog);
        textllDesc = (TextView) findViewById(R.id.textllDesc);

        TextView yungui_name = (TextView) findViewById(R.id.yungui_name);
        // Uses the same view id as imageIcon above, so both fields refer to one ImageView.
        ImageView yungui_tupian = (ImageView) findViewById(R.id.imageIcon);
        TextView yungui_dizhi = (TextView) findViewById(R.id.yungui_address);
        TextView yungui_dianzhang = (TextView) findViewById(R.id.yungui_dianzhang);
        TextView yungui_phone = (TextView) findViewById(R.id.yungui_phone);
        yungui_xiadan = (Button) findViewById(R.id.yungui_xiadan);

        yungui_name.setText(cloudViewType.boxName);
        yungui_dizhi.setText("地址:" + cloudViewType.boxAddr);
        yungui_dianzhang.setText("店长:" + cloudViewType.owner);
        yungui_phone.setText("电话:" + cloudViewType.mobile);
        ImageLoaderUtil.setImage(yungui_tupian,cloudViewType.image,R.mipmap.default_image600);
    }

    @Override
    public void bindListener() {
        myLocbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //将地图中心移到我的位置
                centerToPoint(MsStringUtils.str2double(mApp.getPreference("local.solnomex.LAT")), MsStringUtils.str2double(mApp.getPreference("local.solnomex.LNG"))
                );

            }
        });
        //点击地图其他位置，关闭弹出框
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                mBaiduMap.hideInfoWindow();
            }

            @Override
            public boolean onMapPoiClick(MapPoi poi) {
                mBaiduMap.hideInfoWindow();

                return false;
            }
        });
        yungui_xiadan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selection is written to preferences before any broadcast is sent, so
                // receivers can read it when they handle the broadcast.
                mApp.setPreference("local.solnomex.SELECT_ID", cloudViewType.boxId);
                mApp.setPreference("local.solnomex.SELECT_ADDRESS", cloudViewType.boxAddr);
                mApp.setPreference("local.solnomex.SELECT_branchNo", cloudViewType.branchNo);

                // The type is reset to 0 after use. Both branches send CLOUD_SELECT; only the else
                // branch also sends Cart_go. SELECT_TYPE records which branch ran.
                if (type == 1) {
                    type = 0;
                    mApp.setPreference("local.solnomex.SELECT_TYPE", "1");
                    sendBroadcast("solnomex.user.CLOUD_SELECT");

                } else {
                    mApp.setPreference("local.solnomex.SELECT_TYPE", "0");
                    sendBroadcast("solnomex.user.CLOUD_SELECT");
                    sendBroadcast("com.solnomex.Cart_go");
                }

                finish();
            }
        });
    }

    @Override
    public void ensureUi() {
        setNavbarTitleText("衣香云");
        hideRight(true);
        startLoc();
    }

    private void startLoc() {
        // The request is asynchronous. This method runs once from ensureUi and then again each
        // time the refresh runnable fires.
        mApp.requestLocation(new onReceiveLocationListener() {
            @Override
            public void onReceiveLocation(final BDLocation location) {
                if (null != location) {
                    mCurrentAccracy = location.getRadius();
                    lat = "" + location.getLatitude();
                    lon = "" + location.getLongitude();

                    MyLocationData locData;
                    // Saving the fix lets the my-location button re-centre later without waiting
                    // for a new request.
                    mApp.setPreference("local.solnomex.LAT", lat);
                    mApp.setPreference("local.solnomex.LNG", lon);
                    LatLng myLocationLatLng = new LatLng(MsStringUtils.str2double(lat), MsStringUtils.str2double(lon));
                    locData = new MyLocationData.Builder()
                            .accuracy(mCurrentAccracy)
                            // 此处设置开发者获取到的方向信息，顺时针0-360
                            .direction(mXDirection)
                            .latitude(MsStringUtils.str2double(lat))
                            .longitude(MsStringUtils.str2double(lon))
                            .build();
                    mBaiduMap.setMyLocationData(locData);
                    BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory.fromResource(R.mipmap.navi_map_gps_locked);
                    //设置定位图层的配置（定位模式，是否允许方向信息，用户自定义定位图标）
                    MyLocationConfiguration config = new MyLocationConfiguration(mCurrentMode, true, mCurrentMarker);
                    mBaiduMap.setMyLocationConfigeration(config);
                    // Only the first fix starts a route search. ifFirstLoc is cleared when a
                    // walking result arrives, so later fixes just move the location marker.
                    if (ifFirstLoc) {
                        setYunGuiMarker(myLocationLatLng);
                    }
                }
            }

            @Override
            public void onReceiveError(int errorCode) {
                Log.e("log", "定位界面获取坐标失败");
            }
        });
    }

    private RoutePlanSearch routePlanSearch;

    private void setYunGuiMarker(LatLng myLocationLatLng) {
        // Clears every overlay, including a route drawn before, before a new search is started.
        mBaiduMap.clear();
        LatLng yunGuiLocationLatLng = new LatLng(cloudViewType.lat, cloudViewType.lon);
        routePlanSearch = RoutePlanSearch.newInstance();
        routePlanSearch.setOnGetRoutePlanResultListener(listener);
        PlanNode stNode = PlanNode.withLocation(myLocationLatLng);
        PlanNode enNode = PlanNode.withLocation(yunGuiLocationLatLng);

        WalkingRoutePlanOption walkingRoutePlanOption = new WalkingRoutePlanOption();
        walkingRoutePlanOption.from(stNode);
        walkingRoutePlanOption.to(enNode);
        // The search returns through listener; the camera move below happens at once, without
        // waiting for the route.
        routePlanSearch.walkingSearch(walkingRoutePlanOption);

        //设置初始位置中心点为我的位置
        MapStatus mMapStatus = new MapStatus.Builder()
                .target(myLocationLatLng)
                .zoom(zoom)
                .build();

        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);

        mBaiduMap.setMapStatus(mMapStatusUpdate);
    }


    //  定义步行线路规划（路线探索）回调监听器
    OnGetRoutePlanResultListener listener = new OnGetRoutePlanResultListener() {

        @Override
        public void onGetWalkingRouteResult(WalkingRouteResult result) {
            NotificationsUtil.ToastMessage(mContext, "获取步行路线成功");
            // Cleared before the result is checked, so any walking result ends further route
            // searches on later fixes.
            ifFirstLoc = false;

            if (result.getRouteLines() == null) {
                Log.e("log", "路线规划的返回值为null");
            } else {
                // A RESULT_NOT_FOUND error shows a toast and returns before anything is drawn, so
                // no refresh is scheduled.
                if (result == null || SearchResult.ERRORNO.RESULT_NOT_FOUND == result.error) {
                    Toast.makeText(getApplicationContext(), "未搜索到结果", Toast.LENGTH_LONG).show();
                    return;
                }
                MyWalkingRouteOverlay walkingRouteOverlay = new MyWalkingRouteOverlay(mBaiduMap);
                walkingRouteOverlay.removeFromMap();
                // Only the first route line in the result is drawn.
                walkingRouteOverlay.setData(result.getRouteLines().get(0));
                walkingRouteOverlay.addToMap();
                walkingRouteOverlay.zoomToSpan();
                // Starts the 6-second refresh loop. Because ifFirstLoc is now false, later fixes
                // do not come back here, so the loop is posted once from this point.
                handler.postDelayed(runnable, 6000);
                // The order button is enabled only after a route has been drawn.
                yungui_xiadan.setEnabled(true);
            }
        }

        @Override
        public void onGetTransitRouteResult(TransitRouteResult result) {
        }

        @Override
        public void onGetDrivingRouteResult(DrivingRouteResult result) {
        }

        @Override
        public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {
        }
    };
    Handler handler = new Handler();
    /**
     * Each run requests a new fix and reposts itself for 6000 ms later. The loop ends only when
     * onDestroy calls removeCallbacks.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            startLoc();
            Log.e("log", "再次开始定位");

            handler.postDelayed(this, 6000);
        }

    };

    private void initOritationListener() {
        myOrientationListener.setOnOrientationListener(new MyOrientationListener.OnOrientationListener() {
            @Override
            public void onOrientationChanged(float heading) {
                // Heading events can come before the map is ready; in that case they are skipped.
                if (mBaiduMap == null) {
                    return;
                }
                mXDirection = (int) heading;
                // 构造定位数据
                MyLocationData locData = new MyLocationData.Builder()
                        .accuracy(mCurrentAccracy)
                        // 此处设置开发者获取到的方向信息，顺时针0-360
                        .direction(mXDirection)
                        .latitude(MsStringUtils.str2double(lat))
                        .longitude(MsStringUtils.str2double(lon))
                        .build();
                // 设置定位数据
                mBaiduMap.setMyLocationData(locData);
                // 设置自定义图标
                BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory.fromResource(R.mipmap.navi_map_gps_locked);
                MyLocationConfiguration config = new MyLocationConfiguration(mCurrentMode, true, mCurrentMarker);
                mBaiduMap.setMyLocationConfigeration(config);
            }
        });
    }


    /**
     * Animates only the centre, keeping the current zoom level.
     */
    private void centerToPoint(LatLng ll) {
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(ll));
    }

    private void centerToPoint(double latitude, double longitude) {
        centerToPoint(new LatLng(latitude, longitude));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 开启图层定位
        mBaiduMap.setMyLocationEnabled(true);
        myOrientationListener.start();
    }

    @Override
    protected void onPause() {
        // Forwards the lifecycle to the MapView so it pauses and resumes with the activity.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Removing the runnable first stops the 6-second loop, so no location request is made
        // against a destroyed map.
        handler.removeCallbacks(runnable);
        MapView.setMapCustomEnable(false);
        // activity 销毁时同时销毁地图控件
        mapView.onDestroy();
        // Reset so that another visit to this screen draws the route again on its first fix.
        ifFirstLoc = true;
        super.onDestroy();
        cabinetBitmap.recycle();
        cabinetButtonBitmap.recycle();
        myOrientationListener.stop();
        if (routePlanSearch != null) {
            // Only the search created by the latest setYunGuiMarker call is held here.
            routePlanSearch.destroy();
        }
    }

    /**
     * Copies assets/custom_config.txt into the app's files directory and registers that copy as
     * the map style path. Any existing copy is deleted first, so the file always holds the current
     * asset.
     */
    private void setMapCustomFile(Context context) {
        FileOutputStream out = null;
        InputStream inputStream = null;
        String filesPath = null;
        try {
            inputStream = context.getAssets()
                    .open("custom_config.txt");
            // The buffer is sized from available() and filled with one read call.
            byte[] b = new byte[inputStream.available()];
            inputStream.read(b);

            filesPath = context.getFilesDir().getAbsolutePath();
            File file = new File(filesPath + "/custom_config.txt");
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            out = new FileOutputStream(file);
            out.write(b);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed in finally, whether the copy succeeded or failed.
            try {
                if (inputStream != null)
                    inputStream.close();
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        LogUtils.e(filesPath + "/custom_config.txt");
        MapView.setCustomMapStylePath(filesPath + "/custom_config.txt");
    }

    /**
     * Route overlay whose start marker uses the location_transparent drawable and whose end marker
     * uses the cloud_cabinet icon. The route's start point is therefore drawn with the transparent
     * image, and the cabinet end point with the cabinet icon.
     */
    private class MyWalkingRouteOverlay extends WalkingRouteOverlay {

        public MyWalkingRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker() {
            return BitmapDescriptorFactory.fromResource(R.drawable.location_transparent);
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            return BitmapDescriptorFactory.fromResource(R.mipmap.cloud_cabinet);
        }
    }
}
