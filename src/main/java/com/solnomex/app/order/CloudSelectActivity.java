/*
 * Shows pickup lockers (mode 1) or delivery points (mode 2) on a Baidu map around the user, and
 * saves the locker the user picks into app preferences. onCreate copies a custom map style from
 * assets, builds the layout, then calls linkUiVar, bindListener and ensureUi in that order.
 * ensureUi asks for a location fix, stores it as the map center and requests the list;
 * cloudListCallBack parses the list into cloudList, and showCloudMarkers draws one marker per
 * entry, tagged with its list position. Tapping a marker in mode 1 loads that locker's detail into
 * the info panel through boxDetailCallBack, and btnSub writes the choice to preferences,
 * broadcasts it and closes the screen. The callbacks share centerLat, centerLng, zoomLevel,
 * selectMode, cloudList and boxInfo.
 */
package com.solnomex.app.order;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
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
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.mslibs.api.CallBack;
import com.mslibs.utils.MsStringUtils;
import com.solnomex.app.R;
import com.solnomex.app.api.Api;
import com.solnomex.app.type.BoxType;
import com.solnomex.app.type.CloudViewType;
import com.solnomex.app.type.UserResponse;
import com.solnomex.app.utils.ImageLoaderUtil;
import com.solnomex.app.utils.LogUtils;
import com.solnomex.app.widget.FLActivity;
import com.solnomex.app.widget.onReceiveLocationListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class CloudSelectActivity extends FLActivity {

    Button selectButton;
    LinearLayout homeLayout;    // 到家tab
    ImageView imageIcon;    // 店铺图片
    TextView textFree;  // 配送费
    TextView textYouhui;    // 优惠

    LinearLayout cloudLayout;   // 云柜tab
    Button myLocButton;

    MapView mapView;
    BitmapDescriptor cabinetIcon = BitmapDescriptorFactory.fromResource(R.mipmap.cloud_cabinet);
    BitmapDescriptor cabinetButtonIcon = BitmapDescriptorFactory.fromResource(R.mipmap.cloud_cabinet_button);
    BitmapDescriptor oneClickIcon = BitmapDescriptorFactory.fromResource(R.mipmap.one_click);
    BaiduMap baiduMap = null;

    /**
     * Map center kept as strings: set from the location fix and after each pan, sent to the list
     * APIs, and parsed back with str2double when the map is recentered. Both are null until the
     * first fix arrives.
     */
    String centerLat;
    String centerLng;
    /**
     * Starting zoom, overwritten with the map's zoom after each pan so that redrawing the markers
     * keeps the user's zoom.
     */
    float zoomLevel = 17.0f;

    Marker selectedMarker;  // 选中的marker
    LinearLayout infoLayout;    // 信息框
    TextView textName;  // 名称
    TextView textSlogan;    //口号
    TextView textAddress;   // 地址
    TextView textShopkeeper;    // 店长
    TextView textLocation;  // 位置
    Button btnSub;  // 使用当前门店
    TextView textNum;

    TextView text1;
    TextView text2;

    /**
     * Detail of the locker last tapped; null until boxDetailCallBack parses one, which btnSub
     * checks before saving.
     */
    BoxType boxInfo;
    private LayoutInflater inflater;
    BitmapDescriptor focusMarkIcon = BitmapDescriptorFactory.fromResource(R.mipmap.icon_openmap_focuse_mark);

    /**
     * Replaced by each list response; marker "index" extras are positions in this list.
     */
    ArrayList<CloudViewType> cloudList=null;
    /**
     * Set true after the first detail response and not reset here, so from then on a tap on the
     * info panel hides it.
     */
    boolean infoLoaded=false;

    int selectMode=1;   //1.云柜, 2.到家

    private final int requestCode=127;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Custom styling is enabled and the style path set (inside copyCustomMapStyle) before
        // navSetContentView creates the MapView from the layout, so the style is in place when the
        // map is built.
        MapView.setMapCustomEnable(true);
        copyCustomMapStyle(CloudSelectActivity.this);
        //加载布局的一种服务
        inflater = (LayoutInflater) mActivity.getBaseContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 加载布局
        navSetContentView(R.layout.activity_cloud_select);
        // Order matters: bindListener uses the views and baiduMap found by linkUiVar, and ensureUi
        // starts requests whose callbacks write to those views.
        linkUiVar();
        bindListener();
        ensureUi();
    }

    @Override
    public void linkUiVar() {
        textYouhui=(TextView)findViewById(R.id.textYouhui);
        textFree=(TextView)findViewById(R.id.textFree);
        selectButton=(Button)findViewById(R.id.btnSelect);
        btnSub=(Button)findViewById(R.id.btnSub);
        infoLayout=(LinearLayout)findViewById(R.id.llayoutInfo);
        cloudLayout=(LinearLayout)findViewById(R.id.llayoutCloud);
        homeLayout=(LinearLayout)findViewById(R.id.llayoutHome);
        imageIcon=(ImageView)findViewById(R.id.imageIcon);
        textName=(TextView)findViewById(R.id.textName);
        textSlogan=(TextView)findViewById(R.id.textSlogan);
        textAddress=(TextView)findViewById(R.id.textAddress);
        textShopkeeper=(TextView)findViewById(R.id.textShopkeeper);
        textLocation=(TextView)findViewById(R.id.textLocation);
        text1=(TextView)findViewById(R.id.text1);
        text2=(TextView)findViewById(R.id.text2);
        textNum=(TextView)findViewById(R.id.textNum);
        mapView=(MapView)findViewById(R.id.mapView);
        baiduMap=mapView.getMap();
        myLocButton=(Button)findViewById(R.id.myLocbtn);
        // 隐藏地图第二个子控件（图片或缩放控件）
        View child = mapView.getChildAt(1);
        if (child != null && ((child instanceof ImageView) || (child instanceof ZoomControls))){
            child.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void bindListener() {
        myLocButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recenters on the last fix that ensureUi saved to preferences. newLatLng keeps
                // the current zoom, and the end of the pan reloads the list through the listener
                // set in showCloudMarkers.
                moveToLocation(MsStringUtils.str2double(mApp.getPreference("local.solnomex.LAT")),MsStringUtils.str2double(mApp.getPreference("local.solnomex.LNG")));
            }
        });
        baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                baiduMap.hideInfoWindow();
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                baiduMap.hideInfoWindow();
                return false;
            }
        });
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                baiduMap.hideInfoWindow();
                // Kept on every tap, in both modes.
                selectedMarker=marker;
                if (selectMode==1) {
                    // The marker's list position comes back as a string; null, empty or the
                    // literal "index" are skipped, so no request is sent for such markers.
                    String indexStr = marker.getExtraInfo().getString("index", null);
                    if (indexStr != null && indexStr.length() > 0 && !indexStr.equals("index")) {
                        int index = MsStringUtils.str2int(indexStr);
                        // Valid only while cloudList is the list these markers were drawn from;
                        // showCloudMarkers clears the map on every reload, keeping positions and
                        // markers in step.
                        CloudViewType cloudItem = cloudList.get(index);
                        // The loading layout stays up until boxDetailCallBack dismisses it on
                        // success or on failure.
                        showLoadingLayout();
                        new Api(boxDetailCallBack, mApp).getBoxDetail(cloudItem.boxId);
                    }
                } else {
                    // In delivery mode only a marker without a usable index resets SELECT_TYPE to
                    // "0"; markers added by showCloudMarkers each carry an index.
                    String indexStr = marker.getExtraInfo().getString("index", null);
                    if (indexStr == null || indexStr.length() <= 0 || indexStr.equals("index")) {
                        mApp.setPreference("local.solnomex.SELECT_TYPE", "0");
                    }
                }
                // Returning true consumes the tap.
                return true;
            }
        });
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before any detail has loaded, a tap shows the panel; afterwards a tap hides it.
                if (infoLoaded) {
                    infoLayout.setVisibility(View.GONE);
                } else {
                    infoLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        btnSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a loaded detail there is no store to use.
                if (boxInfo==null) {
                    return;
                }
                infoLayout.setVisibility(View.GONE);
                // SELECT_TYPE "1" marks a locker choice; the ""+ concatenation stores a null field
                // as the text "null".
                mApp.setPreference("local.solnomex.SELECT_TYPE", "1");
                mApp.setPreference("local.solnomex.SELECT_ID", ""+boxInfo.boxId);
                mApp.setPreference("local.solnomex.SELECT_ADDRESS", ""+boxInfo.boxAddr);
                mApp.setPreference("local.solnomex.SELECT_branchNo", ""+boxInfo.branchNo);
                // Sent before finish so listeners can read the four preferences just written.
                sendBroadcast("solnomex.user.CLOUD_SELECT");
                CloudSelectActivity.this.finish();
            }
        });
        cloudLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode is set before the request so cloudListCallBack and the pan listener act
                // for lockers. The request uses the current center, which is null before the first
                // fix.
                selectMode=1;
                new Api(cloudListCallBack,mApp).getStoreListByLoc(centerLat,centerLng);
                selectButton.setBackgroundResource(R.mipmap.cloud_cabinet_ch);
                text1.setTextColor(getResources().getColor(R.color.gray666));
                text2.setTextColor(getResources().getColor(R.color.gray999));
                textYouhui.setTextColor(getResources().getColor(R.color.text1));
                textFree.setTextColor(getResources().getColor(R.color.text2));
            }
        });
        homeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delivery mode reuses cloudListCallBack, so the delivery list is parsed as
                // CloudViewType entries and drawn with the same markers; text colors swap to
                // highlight this tab.
                selectMode=2;
                new Api(cloudListCallBack,mApp).getDelivers(centerLat,centerLng);
                selectButton.setBackgroundResource(R.mipmap.home_go);
                text1.setTextColor(getResources().getColor(R.color.gray999));
                text2.setTextColor(getResources().getColor(R.color.gray666));
                textYouhui.setTextColor(getResources().getColor(R.color.text2));
                textFree.setTextColor(getResources().getColor(R.color.text1));
            }
        });
    }

    @Override
    public void ensureUi() {
        setNavbarTitleText("云柜选择");
        // Loads the delivery fee and discount shown on the tabs, filled in by propCallBack.
        new Api(propCallBack,mApp).listProp();
        // onReceiveError does nothing, so without a fix no center is set and no list is requested
        // until a tab is tapped.
        mApp.requestLocation(new onReceiveLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                if (location!=null) {
                    centerLat = location.getLatitude()+"";
                    centerLng = location.getLongitude()+"";
                    // Saved so the my-location button can return to this point later.
                    mApp.setPreference("local.solnomex.LAT", location.getLatitude()+"");
                    mApp.setPreference("local.solnomex.LNG", location.getLongitude()+"");

                    new Api(cloudListCallBack, mApp).getStoreListByLoc(centerLat, centerLng);
                }
            }

            @Override
            public void onReceiveError(int errorCode) {

            }
        });
    }

    // 地图上云柜图标
    private void showCloudMarkers(final ArrayList<CloudViewType> list) {
        //清空地图
        baiduMap.clear();
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int i = 0; i < list.size(); i++) {
            CloudViewType cabinetItem=list.get(i);
            LatLng latLng = new LatLng(cabinetItem.lat, cabinetItem.lon);
            // 添加到地图
            // Each marker gets its own inflated view, which fromView then turns into a bitmap
            // icon. The name label is styled here in code, not taken from the layout.
            View markerView = inflater.inflate(R.layout.layout_markerrrr, null);
            TextView textName = (TextView) markerView.findViewById(R.id.textName);
            textName.setText(cabinetItem.boxName);
            textName.setBackgroundResource(R.mipmap.popup);
            textName.setTextSize(14f);
            textName.setTextColor(0xff666666);
            textName.setPadding(10, 10, 10, 20);
            BitmapDescriptor descriptor = BitmapDescriptorFactory.fromView(markerView);
            // zIndex comes from zoomLevel turned into text ("17.0" at the start) and then through
            // str2int.
            MarkerOptions option = new MarkerOptions().position(latLng).icon(descriptor).zIndex(MsStringUtils.str2int("" + zoomLevel));

            Marker marker = (Marker) baiduMap.addOverlay(option);
            //设置一些标识，方面点击地图上的覆盖物时可以进行一些操作
            Bundle bundle = new Bundle();
            // Read back as a string in onMarkerClick to find the list entry.
            bundle.putString("index", "" + i);
            marker.setExtraInfo(bundle);

            builder.include(latLng);
        }

        //指定中心点
        final LatLng centerLatLng = new LatLng(MsStringUtils.str2double(centerLat), MsStringUtils.str2double(centerLng));
        // The map is recentered on the stored center at the current zoom, not fitted to the
        // markers.
        MapStatusUpdate mapstatusupdate = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(centerLatLng)
                .zoom(zoomLevel).build());
        baiduMap.setMapStatus(mapstatusupdate);
        // 地图移动结束后按新的中心点重新加载云柜
        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            public void onMapStatusChangeStart(MapStatus status) {
            }
            public void onMapStatusChange(MapStatus status) {
            }
            public void onMapStatusChangeFinish(MapStatus status) {
                LatLng cenpt = status.target;
                // Storing zoom and center here keeps the next redraw where the user left the map.
                zoomLevel = status.zoom;
                centerLat=cenpt.latitude+"";
                centerLng=cenpt.longitude+"";
                // The panel is closed because a pan brings a new list whose markers no longer
                // match the shown detail.
                infoLayout.setVisibility(View.GONE);
                // The list of the mode shown is loaded again: lockers (1) or deliverers (2).
                if (selectMode==1) {
                    new Api(cloudListCallBack,mApp).getStoreListByLoc(centerLat,centerLng);
                } else {
                    new Api(cloudListCallBack,mApp).getDelivers(centerLat,centerLng);
                }
            }
        });
    }

    // 地理位置
    private void moveToLocation(double targetLat,double targetLon) {
        LatLng latLng = new LatLng(targetLat,targetLon);
        animateToLatLng(latLng);
    }

    private void animateToLatLng(LatLng latLng) {
        // newLatLng moves only the center; zoom is kept, and the move is animated.
        MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(latLng);
        baiduMap.animateMapStatus(update);
    }

    CallBack propCallBack = new CallBack() {
        @Override
        public void onSuccess(String result) {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<UserResponse>>() {
            }.getType();
            try {
                // Only the first entry is used. An empty or null list leaves both labels as they
                // were; a null field shows 0, e.g. yunFei "5" gives "配送5元" and null gives "配送0元".
                ArrayList<UserResponse> propList=gson.fromJson(result, type);
                if (propList!=null&&propList.size()>0){
                    if (propList.get(0).yunFei!=null) {
                        textFree.setText("配送"+propList.get(0).yunFei+"元");
                    } else {
                        textFree.setText("配送0元");
                    }
                    if (propList.get(0).youHui!=null) {
                        textYouhui.setText("优惠"+propList.get(0).youHui+"元");
                    } else {
                        textYouhui.setText("优惠0元");
                    }
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }
    };

    CallBack boxDetailCallBack = new CallBack() {
        @Override
        public void onSuccess(String result) {
            Gson gson = new Gson();
            try {

                // Gson returns null for empty input; boxInfo is then null, the labels keep the
                // previous locker's text and btnSub does nothing.
                boxInfo=gson.fromJson(result,BoxType.class);
                if (boxInfo!=null){
                    textName.setText(boxInfo.boxName);
                    if (boxInfo.slogan!=null) {
                        textSlogan.setText("我们的口号：" + boxInfo.slogan);
                    } else {
                        textSlogan.setText("我们的口号：");
                    }
                    if (boxInfo.boxAddr!=null) {
                        textAddress.setText("地址：" + boxInfo.boxAddr);
                    } else {
                        textAddress.setText("地址：");
                    }
                    if (boxInfo.owner!=null){
                        textShopkeeper.setText("店长："+boxInfo.owner);
                    } else {
                        textShopkeeper.setText("店长：");
                    }
                    if (boxInfo.ownerAddr!=null){
                        textLocation.setText("住址："+boxInfo.ownerAddr);
                    } else {
                        textLocation.setText("住址：");
                    }
                    ImageLoaderUtil.setImage(imageIcon,boxInfo.image,R.mipmap.default_image600);
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
            // These steps run even after a parse error, so the panel opens and infoLoaded becomes
            // true whenever the request succeeds.
            dismissLoadingLayout();
            infoLayout.setVisibility(View.VISIBLE);

            infoLoaded=true;
        }

        @Override
        public void onFailure(String result) {
            super.onFailure(result);
            dismissLoadingLayout();
            // The panel is not opened on failure; the server's message is shown instead.
            showMessage(result);
        }
    };

    CallBack cloudListCallBack = new CallBack() {
        @Override
        public void onSuccess(String result) {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<CloudViewType>>() {
            }.getType();
            try {
                // cloudList is assigned only when parsing returns; on a syntax error it keeps the
                // previous list and the old markers stay.
                cloudList=gson.fromJson(result, type);
                if (cloudList!=null){
                    showCloudMarkers(cloudList);
                    if (selectMode==1) {
                        // The count is the length of the list returned, shown only in locker mode.
                        textNum.setText("您3公里范围内有" + cloudList.size() + "个云柜");
                        textNum.setVisibility(View.VISIBLE);
                    } else {
                        textNum.setVisibility(View.GONE);
                    }
                } else {
                    textNum.setVisibility(View.GONE);
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String result) {
            super.onFailure(result);
        }
    };

    @Override
    protected void onPause() {
        //在activity执行onPause时必须调用mMapView. onPause ()
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        //在activity执行onResume时必须调用mMapView. onResume ()
        mapView.onResume();
        super.onResume();

    }
    @Override
    protected void onDestroy() {
        //在activity执行onDestroy时必须调用mMapView.onDestroy()
        mapView.onDestroy();
        super.onDestroy();
        //取消地图个性化设置
        MapView.setMapCustomEnable(false);

        // The three icons built at field initialization are freed here.
        cabinetIcon.recycle();
        cabinetButtonIcon.recycle();
        oneClickIcon.recycle();
    }

    /**
     *  拷贝自定义样式文件到应用内存中
     */
    private void copyCustomMapStyle(Context context) {
        InputStream input = null;
        FileOutputStream output = null;
        String parentPath = null;
        try {
            input = context.getAssets().open("custom_config.txt");
            // The buffer is sized from available() and filled with a single read call.
            byte[] buffer = new byte[input.available()];
            input.read(buffer);
            parentPath = context.getFilesDir().getAbsolutePath();
            File customStyleFile = new File(parentPath + "/custom_config.txt");
            // Any earlier copy is deleted so the file written below holds the current asset.
            if (customStyleFile.exists()) {
                customStyleFile.delete();
            }
            customStyleFile.createNewFile();

            output = new FileOutputStream(customStyleFile);
            output.write(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (input != null)
                    input.close();

                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        LogUtils.e(parentPath + "/custom_config.txt");
        // The MapView reads the style from this path, so it must be set after the copy and before
        // the layout creates the map.
        MapView.setCustomMapStylePath(parentPath + "/custom_config.txt");
    }

}
