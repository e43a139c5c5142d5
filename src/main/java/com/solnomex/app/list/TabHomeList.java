/*
 * Builds the home screen as a pull-to-refresh list whose one row holds the top banner, the bottom
 * advert images, four shortcut images and a four-column category grid. asyncData first requests
 * adverts through adCallback; on success the banners are kept in homeBanners and listTopCls is
 * requested through callback, which stores categories in items and adds one "title" marker once
 * both lists are present. matchListItem maps that marker to list_item_home, and inGetView binds
 * every widget from homeBanners and items. Taps land in onClick, which opens the matching screen
 * or, for a grid cell, sends a local broadcast and a sticky EventBus post with the category id.
 */
package com.solnomex.app.list;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mslibs.api.CallBack;
import com.mslibs.widget.MSListViewItem;
import com.mslibs.widget.MSPullListView;
import com.solnomex.app.MainActivity;
import com.solnomex.app.MainApplication;
import com.solnomex.app.R;
import com.solnomex.app.WebviewActivity;
import com.solnomex.app.adapter.HomeRecyclerAdapter;
import com.solnomex.app.api.Api;
import com.solnomex.app.category.SelectForYunGuiActivity;
import com.solnomex.app.fragment.HomeFragment;
import com.solnomex.app.order.OrderPackageListActivity;
import com.solnomex.app.type.CategoryType;
import com.solnomex.app.type.HomeBanner;
import com.solnomex.app.type.UserResponse;
import com.solnomex.app.user.UserChargeActivity;
import com.solnomex.app.user.UserLoginActivity;
import com.solnomex.app.user.UserServiceInfoActivity;
import com.solnomex.app.user.UserWordActivity;
import com.solnomex.app.utils.ImageLoaderUtil;
import com.solnomex.app.utils.LogUtils;
import com.solnomex.app.widget.BannerLayout;
import com.solnomex.app.widget.FLActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class TabHomeList extends MSPullListView implements View.OnClickListener{

    private MainApplication mainApp;

    MainActivity mainActivity;

    /**
     * Sets type but not homeFragment; asyncData and the callbacks call homeFragment, which only
     * the HomeFragment constructor assigns.
     */
    public TabHomeList(PullToRefreshListView lv, Activity activity,int type) {
        super(lv, 2, activity);
        this.mainApp = ((FLActivity)activity).mApp;
        this.mainActivity = (MainActivity) activity;
        this.type = type;
        initStart();
    }

    int type;
    boolean refresh = true;
    float widthPx;
    float density;
    private LayoutInflater mInflater;



    /**
     * The fragment receives the loading, error-layer and message calls and the location permission
     * request; type stays 0 with this constructor.
     */
    public TabHomeList(PullToRefreshListView lv, Activity activity,HomeFragment homeFgmt) {
        super(lv, 2, activity);
        this.mainApp = ((FLActivity)activity).mApp;
        this.mainActivity = (MainActivity) activity;
        this.homeFragment = homeFgmt;
        mInflater = (LayoutInflater) mActivity.getBaseContext().getSystemService(
                Activity.LAYOUT_INFLATER_SERVICE);
        initStart();
    }

    public void refresh() {
        refreshStart();
    }

    @Override
    public void ensureUi() {
        mPerpage = 10;
        super.ensureUi();

        itemOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int itemId = (Integer) v.getTag();
            }
        };

    }

    HomeFragment homeFragment;

    CallBack adCallback = new CallBack() {
        @Override
        public void onSuccess(String response) {
            Gson gson = new Gson();
            Type listType = new TypeToken<ArrayList<HomeBanner>>() {
            }.getType();

            // Loading and the include layer are hidden before parsing, so a parse failure leaves
            // neither shown.
            homeFragment.DisIncludell();
            homeFragment.DisLoading();
            try {
                homeBanners = gson.fromJson(response, listType);
                // The category request starts only after the banners parse; a JsonSyntaxException
                // stops the chain, so callback never adds the row.
                new Api(callback, mainApp).listTopCls();
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        @Override
        public void onFailure(String message) {
            int code = getCode();
            // A 403 exchanges the refresh token; callback_refreshToken then reruns asyncData,
            // which starts again from the advert request.
            if (code == 403) {
                new Api(callback_refreshToken, mainApp).refreshToken(mainApp.getrefreshToken());
            }else if(code ==401){
                homeFragment.DisLoading();
                setFinish();
                homeFragment.showmessage("登录状态失效，需重新登录");
                LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent("com.solnomex.FINISH"));
                mActivity.startActivity(new Intent(mActivity, UserLoginActivity.class));
            }else{
                // Any other code ends the pull state and shows the fragment's layer through
                // ShowIncludell.
                setFinish();
                homeFragment.DisLoading();
                homeFragment.ShowIncludell();
            }
        }
    };

    CallBack callback_refreshToken = new CallBack() {
        @Override
        public void onSuccess(String response) {
            Gson gson = new Gson();
            homeFragment.DisIncludell();
            homeFragment.DisLoading();
            setFinish();
            try{
                UserResponse userResponse = gson.fromJson(response, UserResponse.class);
                // With no token nothing more happens: the layers were already hidden and setFinish
                // already ran above.
                if(userResponse != null && userResponse.token != null){
                    mainApp.setPreference("local.solnomex.token",userResponse.token);
                    asyncData();
                }
            }catch (JsonParseException e){
                e.printStackTrace();
            }

        }

        @Override
        public void onFailure(String message) {
            super.onFailure(message);
            // Only the loading layer is hidden here; no login screen is opened.
            homeFragment.DisLoading();
        }
    };
    boolean is_bottom = false;
    private ArrayList<HomeBanner> home_bottom_images;

    CallBack callback = new CallBack() {
        @Override
        public void onSuccess(String response) {
            Gson gson = new Gson();
            Type listType = new TypeToken<ArrayList<CategoryType>>() {
            }.getType();

            try {
                // A parse failure leaves items at its previous value, which is null on the first
                // load.
                items = gson.fromJson(response, listType);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            // INIT and REFRESH fall through after clearing, so a fresh load replaces the row while
            // MORE appends.
            switch (actionType) {
                case ACTION_INIT:
                case ACTION_REFRESH:
                    mLVIsList.clear();
                    mDataList.clear();
                case ACTION_MORE:

                    // The marker is added only when both categories and banners are non-null,
                    // since inGetView builds the row from both.
                    if(items != null && homeBanners != null) {
                        LogUtils.e("xxxxxxx");
                        mDataList.add("title");
                    }

                    break;
            }

            setMorePage(false);
            setFinish();
            homeFragment.DisLoading();
        }

        @Override
        public void onFailure(String message) {
            // A failed category request only hides the loading layer; no token refresh or retry
            // follows.
            homeFragment.DisLoading();
        }
    };

    private View.OnClickListener itemOnClickListener;
    ArrayList<CategoryType> items = null;
    ArrayList<HomeBanner> homeBanners = null;

    @Override
    public void inGetView(View view, final int position) {
        super.inGetView(view, position);
        widthPx = ((FLActivity)mActivity).getWidth();
        // All sizes scale by widthPx / 750: with widthPx 1080, density is 1.44, so width1 is (int)
        // 388.8 = 388, width2 is 293, height is 452 and the left margin below is 17.
        density = widthPx /750;
        LinearLayout home_loc_liner = (LinearLayout) view.findViewById(R.id.home_loc_liner);
        LinearLayout home_loc_liner_small = (LinearLayout) view.findViewById(R.id.home_loc_liner_small);
        // setAlpha takes 0 to 255, so 24 leaves the background about 9% opaque.
        home_loc_liner_small.getBackground().setAlpha(24);
        home_loc_liner.setOnClickListener(this);

        ImageView bottom_icon1 = (ImageView) view.findViewById(R.id.bottom_icon1);
        ImageView bottom_icon2 = (ImageView) view.findViewById(R.id.bottom_icon2);
        ImageView bottom_icon3 = (ImageView) view.findViewById(R.id.bottom_icon3);
        bottom_icon1.setOnClickListener(this);
        bottom_icon2.setOnClickListener(this);
        bottom_icon3.setOnClickListener(this);

        int width1 = (int) (270 * density);
        int width2 = (int) (204 * density);
        int height = (int) (314 * density);
        LinearLayout.LayoutParams bottom_image1_params = new LinearLayout.LayoutParams(width1, height);
        bottom_icon1.setLayoutParams(bottom_image1_params);

        LinearLayout.LayoutParams bottom_image2_params = new LinearLayout.LayoutParams(width2, height);
        bottom_image2_params.setMargins((int) (12 * density), 0, 0, 0);
        bottom_icon2.setLayoutParams(bottom_image2_params);
        // bottom_icon2 and bottom_icon3 share one LayoutParams instance, both with the same scaled
        // left margin.
        bottom_icon3.setLayoutParams(bottom_image2_params);

        ImageView bottom_image1 = (ImageView) view.findViewById(R.id.bottom_image1);
        ImageView bottom_image2 = (ImageView) view.findViewById(R.id.bottom_image2);
        ImageView bottom_image3 = (ImageView) view.findViewById(R.id.bottom_image3);
        ImageView bottom_image4 = (ImageView) view.findViewById(R.id.bottom_image4);
        bottom_image1.setOnClickListener(this);
        bottom_image2.setOnClickListener(this);
        bottom_image3.setOnClickListener(this);
        bottom_image4.setOnClickListener(this);

        BannerLayout bannerHome = (BannerLayout) view.findViewById(R.id.bannerHome);
        // The banner is full width and 0.67 of that tall: 1080 wide gives (int) 723.6 = 723.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) widthPx, (int) (widthPx * 0.67));
        bannerHome.setLayoutParams(params);
        bannerHome.update(mActivity);
        ArrayList<HomeBanner> topBanners = new ArrayList<>();
        // Only banners whose location equals "top" go into the carousel.
        for(int i = 0; i < homeBanners.size() ; i++){
            if(homeBanners.get(i).location.equals("top")){
                topBanners.add(homeBanners.get(i));
            }
        }
        bannerHome.refresh(topBanners, 1);

        //底部的广告图设置
        home_bottom_images = new ArrayList<>();
        Log.e("log","inGetView底部广告图 " + homeBanners);
        // home_bottom_images is rebuilt on each bind and onClick reads it, so the icons act on the
        // banners of the row bound last.
        if (homeBanners != null && homeBanners.size() > 0) {
            for (int i = 0; i < homeBanners.size(); i++) {
                if (homeBanners.get(i).location.equals("bottom")) {
                    home_bottom_images.add(homeBanners.get(i));
                }
            }
            // Bottom banners fill the icons in order: one fills bottom_icon1, two fill the first
            // two, and three or more fill all three with any extras ignored.
            if (home_bottom_images.size() == 1) {
                //显示一张
                ImageLoaderUtil.setImage(bottom_icon1, home_bottom_images.get(0).image, R.mipmap.default_image600);
            } else if (home_bottom_images.size() == 2) {
                //显示二张
                ImageLoaderUtil.setImage(bottom_icon1, home_bottom_images.get(0).image, R.mipmap.default_image600);
                ImageLoaderUtil.setImage(bottom_icon2, home_bottom_images.get(1).image, R.mipmap.default_image600);

            } else if (home_bottom_images.size() == 3 || home_bottom_images.size() > 3) {
                //显示三张
                ImageLoaderUtil.setImage(bottom_icon1, home_bottom_images.get(0).image, R.mipmap.default_image600);
                ImageLoaderUtil.setImage(bottom_icon2, home_bottom_images.get(1).image, R.mipmap.default_image600);
                ImageLoaderUtil.setImage(bottom_icon3, home_bottom_images.get(2).image, R.mipmap.default_image600);
            }

        }

        // The grid is built from items on every bind, four cells per line.
        RecyclerView home_recycler = (RecyclerView) view.findViewById(R.id.home_recycler);
        //布局设置方式为网格的方式
        home_recycler.setLayoutManager(new GridLayoutManager(mainActivity, 4));
        //设置adapter
        HomeRecyclerAdapter homeRecyclerAdapter = new HomeRecyclerAdapter(items, mContext);
        home_recycler.setAdapter(homeRecyclerAdapter);
        //设置Item的点击事件
        homeRecyclerAdapter.setOnItemClickListener(new HomeRecyclerAdapter.OnHomeRecyclerItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Log.e("log", "选择的哪一个首页 " + position + "数量" + items.size());
                // A tap one past the last category maps to "0": with 7 categories, position 7
                // sends "0" and position 3 sends "3".
                if (position == items.size()) {
                    productClick("0");
                } else {
                    productClick("" + position);
                }
            }
        });

    }

    @Override
    public MSListViewItem matchListItem(Object obj, int index) {
        MSListViewItem lvItem = null;
        // Only the "title" marker gets the home layout; any other object yields null.
        if (obj.equals("title")) {
            lvItem = new MSListViewItem(index, mActivity,
                    (R.layout.list_item_home),
                    itemOnClickListener);
        }
        return lvItem;
    }


    private MSListViewItem lvItem;

    @Override
    public void asyncData() {
        // The fragment's loading layer is shown only on the first call; refresh stays false
        // afterwards.
        if(refresh) {
            homeFragment.ShowLoading();
            refresh = false;
        }
        // Every load starts with adverts; categories are fetched only from adCallback's success.
        new Api(adCallback, mainApp).listAd();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.home_loc_liner:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // 6.0才用动态权限
                    if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        // Permissions are requested through homeFragment, so the result goes to
                        // the fragment with TAKE_LOCATION_REQUEST_CODE. The picker opens only once both
                        // location permissions are granted.
                        homeFragment.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, HomeFragment.TAKE_LOCATION_REQUEST_CODE);
                    } else {
                        Intent intent = new Intent(mContext, SelectForYunGuiActivity.class);
                        intent.putExtra("type", 0);
                        mActivity.startActivity(intent);
                    }
                } else {
                    // Below Android 6.0 permissions are granted at install, so the picker opens
                    // directly with type 0.
                    Intent intent = new Intent(mContext, SelectForYunGuiActivity.class);
                    intent.putExtra("type", 0);
                    mActivity.startActivity(intent);
                }
                break;


            case  R.id.bottom_icon1:
                Log.e("log","我被点击了1");
                // Each icon checks the list size first, so an icon without a matching bottom
                // banner does nothing when tapped.
                if(home_bottom_images.size() >= 1){
                    imageClick(home_bottom_images.get(0).url);
                }
                break;

            case R.id.bottom_icon2:
                Log.e("log","我被点击了2");
                if(home_bottom_images.size() >= 2){
                    imageClick(home_bottom_images.get(1).url);
                }
                break;

            case R.id.bottom_icon3:
                Log.e("log","我被点击了3");
                if(home_bottom_images.size() >= 3){
                    imageClick(home_bottom_images.get(2).url);
                }
                break;

            case R.id.bottom_image1:
                //跳转的服务页面
                Intent serviceInfoIntent = new Intent(mContext, UserServiceInfoActivity.class);
                serviceInfoIntent.putExtra("type", 2);
                mActivity.startActivity(serviceInfoIntent);
                break;

            case R.id.bottom_image2:
                Log.e("log","我被点击了");
                homeFragment.showCallDialog(mActivity);
                break;

            case R.id.bottom_image3:
                Intent webIntent = new Intent(mContext, WebviewActivity.class);
                webIntent.putExtra("url", "http://www.shop.example/xiyi/");
                webIntent.putExtra("type",1);
                mActivity.startActivity(webIntent);
                break;

            case R.id.bottom_image4:
                // Logged-in users open UserWordActivity; others are sent to login with type 1
                // instead.
                if(mainApp.isLogged()){
                    Intent intent = new Intent(mContext, UserWordActivity.class);
                    mActivity.startActivity(intent);
                }else{
                    Intent intent = new Intent(mContext, UserLoginActivity.class);
                    intent.putExtra("type", 1);
                    mActivity.startActivity(intent);
                }
                break;
        }
    }

    //product的点击事件
    private void productClick(String clsId) {
        // The broadcast goes out before the post; postSticky keeps the latest id in EventBus, so a
        // subscriber registered later still receives it.
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.solnomex.Cart_go"));
        EventBus.getDefault().postSticky(clsId);
    }


    private void imageClick(String url) {
        //点击后调起相应的流程
        if (url != null && url.length() > 0) {
            if(url.equals("xiyi://charge")){
                if (MainApplication.getInstance().isLogged()) {
                    Intent intent = new Intent(mContext, UserChargeActivity.class);
                    mActivity.startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, UserLoginActivity.class);
                    mActivity.startActivity(intent);
                }
            }else if(url.equals("xiyi://xycombo")){
                if (MainApplication.getInstance().isLogged()) {
                    Intent intent = new Intent(mContext, OrderPackageListActivity.class);
                    mActivity.startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, UserLoginActivity.class);
                    mActivity.startActivity(intent);
                }
            }else{
                Intent intent = new Intent(mContext, WebviewActivity.class);
                intent.putExtra("url", url);
                mActivity.startActivity(intent);
            }

        } else {
            Log.e("log", "无链接，不跳转");
        }

    }

}
