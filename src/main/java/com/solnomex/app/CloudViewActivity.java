/*
 * Shows nearby lockers or delivery points on a Baidu map around the device and lets the user pick
 * one to order from. ensureUi requests a location fix. Its listener stores the coordinates in
 * latitude/longitude and in preferences, then fetches the nearby list and the nearest locker.
 * cabinetlistCallBack draws the list as markers through showBoxMarkers, and cabinetRecentCallBack
 * saves the nearest entry as the selected box. Tapping a marker in mode 1 finds its list entry by
 * the index kept in the marker's Bundle, then fills the info panel from the detail request. The
 * field model (1 lockers, 2 delivery) decides which list the tabs and every finished map pan load,
 * and each pan replaces latitude, longitude and zoom with the map's new centre.
 */
package com.solnomex.app;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.solnomex.app.api.Api;
import com.solnomex.app.category.CategoryViewActivity;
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

/**
 * mApp, mContext, mActivity and the navbar and loading-overlay helpers used here are inherited
 * from FLActivity, since none is declared in this class.
 */
public class CloudViewActivity extends FLActivity {


    /**
     * 启动页面的类型，0的话返回时打开主页
     */
    int type;

    /**
     * 用户最近的柜子的位置信息
     */
    ArrayList<CloudViewType> nearestCloudViewTypes = null;

    /**
     * 定位模式，1的话是云柜，2的话是到家模式
     */
    int model = 1;

    /**
     * Recentres on the location saved in preferences by the last fix, not on the
     * latitude/longitude fields, which follow the map centre after a pan.
     */
    Button myLocBtn;

    /**
     * 最近到家或者最近云柜的图标
     */
    ImageView image1;
    /**
     * Its visibility is switched together with image1 by the two tabs and by cabinetlistCallBack.
     */
    ImageView image2;
    /**
     * 云柜标签
     */
    TextView text1;
    /**
     * 到家服务标签
     */
    TextView text2;
    /**
     * 地图上面的的云柜和到家总数
     */
    TextView textNum;
    //logo图标
    ImageView imageIcon;
    //名称
    TextView textName;
    //口号
    TextView textSlogan;
    //地址
    TextView textAddress;
    //老板名称
    TextView textShopkeeper;
    //位置信息（电话）
    TextView textLocation;
    //优惠金额
    TextView textYouhui;
    //配送费用
    TextView textFree;

    //下面滑出来的信息界面
    LinearLayout infoLayout;
    //点击去这里下单按钮
    Button btnSub;
    //顶部“云柜”按钮
    LinearLayout llayoutCloud;
    //顶部“到家服务”按钮
    LinearLayout llayoutHome;

    /**
     * Its background swaps between the locker and home images to show which mode is active.
     */
    Button btnSelect;

    //号码选择框
    LinearLayout llayoutDialog;
    /**
     * Shows the phone number; btnllSure dials it and btnllCancal only hides the dialog.
     */
    TextView textllDesc;
    Button btnllSure;
    Button btnllCancal;
    MapView mapView;
    /**
     * Taken from mapView in linkUiVar, so it is null until then; bindListener and showBoxMarkers
     * depend on that call having run.
     */
    BaiduMap baiduMap = null;
    /**
     * Created with the activity instance and recycled in onDestroy.
     */
    BitmapDescriptor cloudIcon = BitmapDescriptorFactory.fromResource(R.mipmap.cloud_cabinet);
    BitmapDescriptor clickImage = BitmapDescriptorFactory.fromResource(R.mipmap.cloud_cabinet_button);
    BitmapDescriptor homeImage = BitmapDescriptorFactory.fromResource(R.mipmap.one_click);
    private LayoutInflater inflater;
    /**
     * Remembers the last marker the user tapped.
     */
    Marker currentMarker;
    /**
     * 当前最新的位置
     */
    String latitude;
    /**
     * Held as strings because they are passed to the Api calls as they are; showBoxMarkers parses
     * them back with str2double to centre the map.
     */
    String longitude;
    /**
     * 附近地点的位置信息
     */
    ArrayList<CloudViewType> cloudViewTypes = null;
    /**
     * Last box detail loaded by cabinetInfoCallBack; btnSub, textLocation and btnllSure read it,
     * and it stays null until the first detail arrives.
     */
    BoxType boxType;

    /**
     * Starts at 17 and is overwritten by each finished pan, so redrawing the markers keeps the
     * zoom the user left the map at.
     */
    float zoom = 17;
    /**
     * 焦点的图标
     */
    BitmapDescriptor focusedMark = BitmapDescriptorFactory.fromResource(R.mipmap.icon_openmap_focuse_mark);
    /**
     * 设置一个附近地点的在回调
     */
    CallBack cabinetlistCallBack = new CallBack() {
        @Override
        public void onSuccess(String responseString) {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // CloudViewType objects instead of plain maps.
            Type type = new TypeToken<ArrayList<CloudViewType>>() {
            }.getType();
            try {
                // Marker index strings point into this list, so it is replaced together with the
                // markers drawn from it on the next line.
                cloudViewTypes = gson.fromJson(responseString, type);
                Log.e("log", "当前坐标附近的柜子信息集合:" + cloudViewTypes);
                if (cloudViewTypes != null) {
                    showBoxMarkers(cloudViewTypes);
                    if (model == 1) {

                        image1.setVisibility(View.VISIBLE);
                        image2.setVisibility(View.VISIBLE);
                        // For example, five entries in mode 1 show "您3公里范围内有5个云柜"; the distance in
                        // the label is fixed text.
                        textNum.setText("您3公里范围内有" + cloudViewTypes.size() + "个云柜");
                        textNum.setVisibility(View.VISIBLE);
                    } else {
                        textNum.setVisibility(View.GONE);
                        image1.setVisibility(View.GONE);
                        image2.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Gson returns null for an empty body; the markers from the previous list are
                    // then left on the map.
                    textNum.setVisibility(View.GONE);
                }
            } catch (JsonSyntaxException e) {
                // Malformed JSON is only logged, and the current markers and labels stay as they
                // were.
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String errorMsg) {
            super.onFailure(errorMsg);

        }
    };

    /**
     * 最近云柜
     */
    CallBack cabinetRecentCallBack = new CallBack() {
        @Override
        public void onSuccess(String responseString) {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<CloudViewType>>() {
            }.getType();
            try {
                // Only the first entry is used; it is treated as the nearest one.
                nearestCloudViewTypes = gson.fromJson(responseString, type);
                Log.e("log", "最近柜子的信息nearestCloudViewTypes=" + nearestCloudViewTypes);
                if (nearestCloudViewTypes != null && nearestCloudViewTypes.size() > 0) {
                    // Writes the same four selection keys as btnSub, so whichever of the two
                    // writes last decides the box the category screen uses.
                    mApp.setPreference("local.solnomex.SELECT_TYPE", "1");
                    mApp.setPreference("local.solnomex.SELECT_ID", "" + nearestCloudViewTypes.get(0).boxId);
                    mApp.setPreference("local.solnomex.SELECT_ADDRESS", "" + nearestCloudViewTypes.get(0).boxAddr);
                    mApp.setPreference("local.solnomex.SELECT_branchNo", "" + nearestCloudViewTypes.get(0).branchNo);
                    Log.e("log", "最近柜子的信息nearestCloudViewTypes=" + nearestCloudViewTypes.get(0).boxAddr);
                    Log.e("log", "最近柜子的信息nearestCloudViewTypes=" + nearestCloudViewTypes.get(0).boxId);
                    Log.e("log", "最近柜子的信息nearestCloudViewTypes=" + nearestCloudViewTypes.get(0).branchNo);
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String errorMsg) {
            super.onFailure(errorMsg);

        }
    };

    /**
     * Set true when cabinetInfoCallBack opens the panel; the infoLayout click handler reads it to
     * choose between hiding and showing.
     */
    boolean isInfoShow = false;
    CallBack cabinetInfoCallBack = new CallBack() {
        @Override
        public void onSuccess(String responseString) {
            Gson gson = new Gson();
            try {
                // If parsing throws, boxType keeps its previous value.
                boxType = gson.fromJson(responseString, BoxType.class);
                if (boxType != null) {
                    // Each label gets its prefix even when the field is null, so an old value from
                    // a previous box never remains on screen.
                    textName.setText(boxType.boxName);
                    if (boxType.slogan != null) {
                        textSlogan.setText("我们的口号：" + boxType.slogan);
                    } else
                        textSlogan.setText("我们的口号：");
                    if (boxType.boxAddr != null) {
                        textAddress.setText("地址：" + boxType.boxAddr);
                    } else
                        textAddress.setText("地址：");
                    if (boxType.owner != null) {
                        textShopkeeper.setText("店长：" + boxType.owner);
                    } else
                        textShopkeeper.setText("店长：");
                    if (boxType.ownerAddr != null) {
                        textLocation.setText("住址：" + boxType.ownerAddr);
                    } else
                        textLocation.setText("住址：");
                    if (boxType.mobile != null) {
                        textLocation.setText("电话：" + boxType.mobile);
                    } else
                        textLocation.setText("电话：");
                    // The default image is shown while the logo loads or when it cannot be loaded.
                    ImageLoaderUtil.setImage(imageIcon, boxType.image, R.mipmap.default_image600);


                }
            } catch (JsonParseException e) {
                e.printStackTrace();
            }

            // This runs after the parse attempt whatever its outcome, so the loading overlay never
            // stays up. The panel opens only when there is a box to show and order from.
            dismissLoadingLayout();
            if (boxType != null) {
                infoLayout.setVisibility(View.VISIBLE);
                isInfoShow = true;
            }
        }

        @Override
        public void onFailure(String errorMsg) {
            // The loading overlay was shown by the marker tap, so it is dismissed on this path too
            // before the error is shown.
            super.onFailure(errorMsg);
            dismissLoadingLayout();
            showMessage(errorMsg);
        }
    };

    /**
     * 获取配送费用和优惠信息
     */
    CallBack propCallBack = new CallBack() {
        @Override
        public void onSuccess(String responseString) {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<UserResponse>>() {
            }.getType();
            Log.e("log", "百度地图---当前常用位置信息数据" + responseString);
            try {
                ArrayList<UserResponse> list = gson.fromJson(responseString, type);
                if (list != null && list.size() > 0) {
                    if (list.get(0).yunFei != null) {
                        // For example, yunFei "5" gives "配送5元", and a null value gives "配送0元".
                        textFree.setText("配送" + list.get(0).yunFei + "元");
                    } else
                        textFree.setText("配送"+"0"+"元");
                    if (list.get(0).youHui != null) {
                        textYouhui.setText("优惠" + list.get(0).youHui + "元");
                    } else
                        textYouhui.setText("优惠"+"0"+"元");
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom style is enabled and its file path set before navSetContentView inflates the
        // layout that holds the map view.
        MapView.setMapCustomEnable(true);
        copyCustomMapStyle(this);

        // Used by showBoxMarkers to inflate one label view per marker.
        inflater = (LayoutInflater) mActivity.getBaseContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        /**
         * linkUiVar依赖android布局，调用必须在setContentView()之后
         */
        navSetContentView(R.layout.activity_cloud_view);
        /**
         * 进行控件的绑定
         */
        linkUiVar();
        // bindListener needs the views and baiduMap found by linkUiVar. ensureUi then starts the
        // requests whose callbacks write into those views.
        bindListener();
        ensureUi();

    }

    /**
     * 进行控件的关联
     */
    @Override
    public void linkUiVar() {

        textYouhui = (TextView) findViewById(R.id.textYouhui);
        textFree = (TextView) findViewById(R.id.textFree);
        btnSelect = (Button) findViewById(R.id.btnSelect);
        btnSub = (Button) findViewById(R.id.btnSub);
        llayoutCloud = (LinearLayout) findViewById(R.id.llayoutCloud);
        llayoutHome = (LinearLayout) findViewById(R.id.llayoutHome);

        infoLayout = (LinearLayout) findViewById(R.id.llayoutInfo);
        imageIcon = (ImageView) findViewById(R.id.imageIcon);
        image1 = (ImageView) findViewById(R.id.image1);
        image2 = (ImageView) findViewById(R.id.image2);

        textName = (TextView) findViewById(R.id.textName);
        textSlogan = (TextView) findViewById(R.id.textSlogan);
        textAddress = (TextView) findViewById(R.id.textAddress);
        textShopkeeper = (TextView) findViewById(R.id.textShopkeeper);
        textLocation = (TextView) findViewById(R.id.textLocation);
        text1 = (TextView) findViewById(R.id.text1);
        text2 = (TextView) findViewById(R.id.text2);
        textNum = (TextView) findViewById(R.id.textNum);

        mapView = (MapView) findViewById(R.id.mapView);

        // The map controller is taken here so that bindListener can attach the map and marker
        // listeners.
        baiduMap = mapView.getMap();
        myLocBtn = (Button) findViewById(R.id.myLocbtn);
        //隐藏百度logo
        View child = mapView.getChildAt(1);
        // A null child is skipped, and a child at index 1 that is neither an ImageView nor
        // ZoomControls stays visible.
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }
        llayoutDialog = (LinearLayout) findViewById(R.id.llayoutDialog);
        textllDesc = (TextView) findViewById(R.id.textllDesc);
        btnllSure = (Button) findViewById(R.id.btnllSure);
        btnllCancal = (Button) findViewById(R.id.btnllCancal);


    }



    /**
     * 绑定监听事件
     */
    @Override
    public void bindListener() {

        /**
         * 回到我的定位位置
         */
        myLocBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values come from the preferences written by the location listener in
                // ensureUi.
                double lat = MsStringUtils.str2double(mApp.getPreference("local.solnomex.LAT"));
                double lng = MsStringUtils.str2double(mApp.getPreference("local.solnomex.LNG"));
                moveToLocation(lat, lng);
            }
        });
        baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // Tapping bare map or a point of interest closes any open info window.
                baiduMap.hideInfoWindow();
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                baiduMap.hideInfoWindow();
                return false;
            }
        });

        /**
         * 最近云柜
         */
        image1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until cabinetRecentCallBack has loaded at least one entry.
                if (nearestCloudViewTypes != null && nearestCloudViewTypes.size() > 0)
                    moveToLocation(nearestCloudViewTypes.get(0).lat, nearestCloudViewTypes.get(0).lon);
            }
        });


        /**
         * 点击标记实现事件
         */
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {

                baiduMap.hideInfoWindow();
                // Stored before the mode check, so it records the tap in both modes.
                currentMarker = marker;
                if (model == 1) {
                    Bundle b = marker.getExtraInfo();
                    Log.e("log", "百度地图--marker点击事件的回掉,当前maker物的信息为" + b);
                    String strIndex = b.getString("index", null);
                    Log.e("log", "百度地图--maker点击事件，当前Maker物的index?" + strIndex);
                    // The guard skips markers whose Bundle has no index, an empty one, or the
                    // literal text "index".
                    if (strIndex != null && strIndex.length() > 0 && !strIndex.equals("index")) {
                        // For example, a marker tagged "3" resolves to cloudViewTypes.get(3), the
                        // fourth entry of the list the markers were drawn from.
                        CloudViewType cloudViewType = cloudViewTypes.get(MsStringUtils.str2int(strIndex));
                        // The overlay is dismissed by cabinetInfoCallBack on both success and
                        // failure.
                        showLoadingLayout();
                        new Api(cabinetInfoCallBack, mApp).getBoxDetail(cloudViewType.boxId);
                    }

                } else {
                    // In delivery mode any marker tap recentres the map on the nearest locker
                    // instead of loading details.
                    if (nearestCloudViewTypes != null && nearestCloudViewTypes.size() > 0)
                        moveToLocation(nearestCloudViewTypes.get(0).lat, nearestCloudViewTypes.get(0).lon);
                }
                // Returning true marks the tap as handled by this listener.
                return true;
            }
        });

        /**
         * 点击详情实现事件
         */
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isInfoShow)
                    infoLayout.setVisibility(View.GONE);
                else
                    infoLayout.setVisibility(View.VISIBLE);
            }
        });
        /**
         * 去这里下单
         */
        btnSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel is hidden before leaving; the four keys written here are the ones
                // cabinetRecentCallBack also writes, so the chosen box replaces the default.
                infoLayout.setVisibility(View.GONE);
                mApp.setPreference("local.solnomex.SELECT_TYPE", "1");
                mApp.setPreference("local.solnomex.SELECT_ID", "" + boxType.boxId);
                mApp.setPreference("local.solnomex.SELECT_ADDRESS", "" + boxType.boxAddr);
                mApp.setPreference("local.solnomex.SELECT_branchNo", "" + boxType.branchNo);
                Intent intent = new Intent(mContext, CategoryViewActivity.class);
                startActivity(intent);
                // Finishing removes the map screen from the back stack once an order is started.
                finish();

            }
        });


        /**
         * 最近云柜
         */
        llayoutCloud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // model is set before the request is sent, because cabinetlistCallBack checks it
                // when the reply arrives to decide which labels to show.
                model = 1;
                image1.setVisibility(View.VISIBLE);
                image2.setVisibility(View.GONE);
                // Uses the current latitude/longitude, which are the last fix or the centre of the
                // last pan.
                new Api(cabinetlistCallBack, mApp).getStoreListByLoc(latitude, longitude);
                btnSelect.setBackgroundResource(R.mipmap.cloud_cabinet_ch);
                text1.setTextColor(getResources().getColor(R.color.gray666));
                text2.setTextColor(getResources().getColor(R.color.gray999));
                textYouhui.setTextColor(getResources().getColor(R.color.text1));
                textFree.setTextColor(getResources().getColor(R.color.text2));
            }
        });
        /**
         * 到家服务
         */
        llayoutHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delivery mode; the reply goes through the same cabinetlistCallBack as the locker
                // list.
                model = 2;
                image1.setVisibility(View.GONE);
                image2.setVisibility(View.VISIBLE);
                new Api(cabinetlistCallBack, mApp).getDelivers(latitude, longitude);
                btnSelect.setBackgroundResource(R.mipmap.home_go);
                text1.setTextColor(getResources().getColor(R.color.gray999));
                text2.setTextColor(getResources().getColor(R.color.gray666));
                textYouhui.setTextColor(getResources().getColor(R.color.text2));
                textFree.setTextColor(getResources().getColor(R.color.text1));
            }
        });
        textLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reads boxType, which is filled only after a marker's details have loaded.
                if (boxType.mobile != null) {
                    textllDesc.setText("" + boxType.mobile);
                    llayoutDialog.setVisibility(View.VISIBLE);

                } else {
                    showMessage("没有联系电话");
                }

            }
        });
        // The empty listener makes the dialog clickable, so taps on it do not pass through to the
        // map or panel beneath.
        llayoutDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        btnllCancal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llayoutDialog.setVisibility(View.GONE);
            }
        });
        btnllSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llayoutDialog.setVisibility(View.GONE);
                try {
                    // ACTION_CALL needs the call permission; when it is missing, the
                    // SecurityException is logged and only the dialog closing is visible.
                    Intent tel = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + boxType.mobile));
                    mActivity.startActivity(tel);
                } catch (SecurityException e) {
                    e.printStackTrace();
                }

            }
        });

    }


    /**
     * 组件赋值，进行数据加载及界面设置
     */
    @Override
    public void ensureUi() {
        setNavbarTitleText("衣香云");
        Intent intent = getIntent();
        // With no "type" extra this is 0, so the right button opens MainActivity before finishing;
        // any other value only finishes.
        type = intent.getIntExtra("type", 0);
        new Api(propCallBack, mApp).listProp();
        hideLeft(true);
        hideRight(false);
        float density = getMetricsDensity();
        // Sizes are in dp converted to pixels; at density 3 the button is 150 by 90 px with a 30
        // px right margin.
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams((int) (50 * density), (int) (30 * density));

        rlp.setMargins(0, 0, (int) (10 * density), 0);

        rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlp.addRule(RelativeLayout.CENTER_VERTICAL);
        getRight().setLayoutParams(rlp);

        getRight().setBackgroundResource(R.mipmap.home2);
        getRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 0) {
                    Intent intent = new Intent(mContext, MainActivity.class);
                    startActivity(intent);
                    finish();
                } else
                    finish();
            }
        });

        /**
         * 获取最新的定位
         */
        mApp.requestLocation(new onReceiveLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                // A null fix is ignored, and no request is sent until a real one arrives.
                if (bdLocation != null) {
                    latitude = bdLocation.getLatitude() + "";
                    longitude = bdLocation.getLongitude() + "";
                    Log.e("log", "当前的经度是" + latitude + "-----当前的纬度是" + longitude);
                    // The coordinates are also saved to preferences because myLocBtn recentres
                    // from there.
                    mApp.setPreference("local.solnomex.LAT", bdLocation.getLatitude() + "");
                    mApp.setPreference("local.solnomex.LNG", bdLocation.getLongitude() + "");
                    // Any panel left open is hidden before the new markers replace the list it
                    // referred to.
                    infoLayout.setVisibility(View.GONE);

                    new Api(cabinetlistCallBack, mApp).getStoreListByLoc(latitude,longitude);
                    new Api(cabinetRecentCallBack, mApp).getStoreByLoc(latitude, longitude);
                }
            }

            @Override
            public void onReceiveError(int error) {
                // On failure no list is requested, so the map stays empty until the user pans or
                // taps a tab.
                Log.e("log", "定位界面获取坐标失败");
            }
        });
    }


    /**
     * 动画移动到固定点
     */
    private void animateToLatLng(LatLng ll) {
        // Only the centre changes and the zoom stays. The move ends in onMapStatusChangeFinish,
        // which reloads the list around the new centre.
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(ll));
    }

    private void moveToLocation(double lat, double lng) {
        animateToLatLng(new LatLng(lat, lng));
    }

    /**
     * 添加标记点集合
     */
    private void showBoxMarkers(ArrayList<CloudViewType> list) {
        // Clearing removes every overlay, including the old markers, so the index tags written
        // below start again at 0 and match the new list.
        baiduMap.clear();
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int i = 0; i < list.size(); i++) {
            CloudViewType cloudViewType = list.get(i);
            LatLng ll = new LatLng(cloudViewType.lat, cloudViewType.lon);
            // A fresh view is inflated for each entry because fromView turns that view into a
            // separate bitmap for its marker.
            View markerView = inflater.inflate(R.layout.layout_markerrrr, null);
            TextView textView = (TextView) markerView.findViewById(R.id.textName);
            textView.setText(cloudViewType.boxName);
            textView.setBackgroundResource(R.mipmap.popup);
            textView.setTextSize(14);
            textView.setTextColor(0xff666666);
            textView.setPadding(10, 10, 10, 20);
            BitmapDescriptor bd = BitmapDescriptorFactory.fromView(markerView);
            MarkerOptions option = new MarkerOptions().position(ll).icon(bd).zIndex(MsStringUtils.str2int("" + zoom));
            Marker marker = (Marker) baiduMap.addOverlay(option);
            Bundle bundle = new Bundle();
            // The position in list is what onMarkerClick uses to find this entry again in
            // cloudViewTypes.
            bundle.putString("index", "" + i);
            marker.setExtraInfo(bundle);
            builder.include(ll);
        }


        // Centres on the latitude/longitude fields at the stored zoom, so after a pan the map
        // stays where the user left it.
        LatLng ll = new LatLng(MsStringUtils.str2double(latitude), MsStringUtils.str2double(longitude));
        MapStatus mapStatus = new MapStatus.Builder()
                .target(ll)
                .zoom(zoom)
                .build();

        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
        //改变地图状态
        baiduMap.setMapStatus(mapStatusUpdate);
        // Registered again on every redraw; each call replaces the earlier listener.
        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
                // Any move of the map closes the detail panel.
                infoLayout.setVisibility(View.GONE);
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                LatLng ll = mapStatus.target;
                // For example, a pan ending at 31.2, 121.4 with zoom 15 sets latitude "31.2",
                // longitude "121.4" and zoom 15, and the reload is centred there.
                zoom = mapStatus.zoom;
                latitude = ll.latitude + "";
                longitude = ll.longitude + "";
                infoLayout.setVisibility(View.GONE);
                // The list of the mode shown is loaded again: lockers (1) or deliverers (2).
                if (model == 1) {
                    new Api(cabinetlistCallBack, mApp).getStoreListByLoc(latitude, longitude);
                } else {
                    new Api(cabinetlistCallBack, mApp).getDelivers(latitude, longitude);
                }

            }
        });
    }

    //加载自定义地图样式
    // 将自定义地图的样式文件拷贝到地图能读取到的私有目录(files)下
    private void copyCustomMapStyle(Context context) {

        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        String path = null;
        try {
            // Reads the style file bundled in assets into a buffer sized by available().
            inputStream = context.getAssets().open("custom_config.txt");
            byte[] b = new byte[inputStream.available()];
            inputStream.read(b);
            path = context.getFilesDir().getAbsolutePath();
            File file = new File(path + "/" + "custom_config.txt");
            // Any older copy is deleted and a new file created, so each launch writes the bundled
            // asset again.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            outputStream = new FileOutputStream(file);
            outputStream.write(b);

        } catch (IOException e2) {
            e2.printStackTrace();
        } finally {
            // Each stream is closed only if it was opened, so a failure before the output stream
            // exists still closes the input.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        LogUtils.e(path + "/" + "custom_config.txt");
        // The map reads the style from this private files path.
        MapView.setCustomMapStylePath(path + "/" + "custom_config.txt");

    }


    /**
     * Location is started only when both coarse and fine permissions are held; otherwise both are
     * requested with code 100, which onRequestPermissionsResult handles.
     */
    public void showContacts() {
        //已授予定位权限时初始化定位，否则申请权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            mApp.initLoc();
        } else {
            Toast.makeText(getApplicationContext(), "没有权限,请手动开启定位权限", Toast.LENGTH_SHORT).show();
            //弹框提示用户手动打开
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 100);

        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 100) {//code为上个方法中传入的申请码
            //如果请求被取消，则result为空数组
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {//同意授权
                mApp.initLoc();
            } else {//拒绝授权
                Toast.makeText(getApplicationContext(), "获取位置权限失败，请手动开启", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onPause() {
        // MapView的生命周期与Activity同步，必须调用MapView.onPause()
        mapView.onPause();
        // The map is paused before the activity's own pause runs.
        super.onPause();

    }

    @Override
    protected void onResume() {
        // The map resumes before the activity's own resume runs.
        mapView.onResume();
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        // MapView的生命周期与Activity同步，必须调用onDestroy
        mapView.onDestroy();
        super.onDestroy();
        // The static custom-style flag turned on in onCreate is turned off again once the map is
        // destroyed.
        MapView.setMapCustomEnable(false);
        // The field descriptors are freed after the map view is destroyed.
        cloudIcon.recycle();
        clickImage.recycle();
        homeImage.recycle();

    }
}
