/*
 * Screen that lists storage cabinets near a location, nearest first, with a search box that can
 * move that location to a suggested place. On create it asks the app for the user's position,
 * saves it to preferences and requests the store list. One shared callback parses the JSON reply
 * into cloudViewTypes, works out each entry's distance from lat/lon, sorts the list with Order and
 * binds a fresh adapter. Typing runs a Baidu suggestion search; picking a suggestion replaces
 * lat/lon with that place and reuses the same callback. Tapping a listed cabinet opens
 * CloudViewActivity with that entry and the incoming type, then closes this screen.
 */
package com.solnomex.app.category;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mslibs.api.CallBack;
import com.mslibs.utils.MsStringUtils;
import com.mslibs.utils.NotificationsUtil;
import com.solnomex.app.R;
import com.solnomex.app.adapter.SimpleAdapter;
import com.solnomex.app.adapter.SuggestListviewAdapter;
import com.solnomex.app.api.Api;
import com.solnomex.app.map.CloudViewActivity;
import com.solnomex.app.type.CloudViewType;
import com.solnomex.app.utils.ImageLoaderUtil;
import com.solnomex.app.widget.FLActivity;
import com.solnomex.app.widget.MyCustomHeader;
import com.solnomex.app.widget.onReceiveLocationListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectForYunGuiActivity extends FLActivity implements View.OnClickListener, SearchView.SearchViewListener {
    /**
     * Replaced by a new adapter on every successful store-list response.
     */
    private SimpleAdapter simpleAdapter = null;
    private int mLoadCount = 1;
    public boolean nomoredate = false;
    private RecyclerView recyclerView;
    private ImageButton imageButton_back;
    private TextView textView;
    private Button button_call;
    private RelativeLayout top_menu;
    private LinearLayout imageview_noinfo;
    private TextView noinfo_text;//搜索结果为空的提示
    private View loadingview;
    private XRefreshView xRefreshView;
    /**
     * Current origin for distance and store requests, held as decimal strings; null until a
     * location fix or a chosen suggestion sets them, and parsed back to double when distances are
     * computed.
     */
    String lat = null;
    String lon = null;
    /**
     * Read from the launching intent's "type" extra (0 when absent); passed on to
     * CloudViewActivity, and a value of 1 makes the order button save the selection and broadcast
     * it.
     */
    int type = 0;
    /**
     * Last parsed store list, replaced on each non-empty response; the item click listener and the
     * order button both look up entries in it by position.
     */
    List<CloudViewType> cloudViewTypes = null;

    //搜索框变量
    List<String> suggestlist = new ArrayList<String>();
    private ImageView ivDelete;
    private ListView listView;
    private SearchView searchView;
    /**
     * 请求提示的关键词的结果集
     */
    List<SuggestionResult.SuggestionInfo> suggestionInfos = new ArrayList<>();

    private Dialog myDialog;
    /**
     * Set by the item click listener; the order button reads it to choose the entry whose box id,
     * address and branch number are saved.
     */
    private int selectItemPosition;
    /**
     * Header view returned by setHeaderView on the latest adapter; initHeaderView writes its title
     * into it.
     */
    private View firstItem;

    /**
     * 百度联想任务
     */
    private SuggestionSearch suggestionSearch = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectyungui);
        this.type = getIntent().getIntExtra("type", 0);
        // linkUiVar must come first: it finds the views, including xRefreshView, that bindListener
        // and the location callback use.
        linkUiVar();
        bindListener();
    }


    @Override
    public void linkUiVar() {
        initView();
        // Runs after initView because the location and store-list callbacks update views found
        // there.
        getPerLocation();
    }

    @Override
    public void bindListener() {
        // Pull-down only stops the refresh indicator after 800 ms without reloading; load-more
        // only logs after 500 ms.
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            /**
             * 刷新数据
             */
            @Override
            public void onRefresh(boolean isPullDown) {
                // A Handler created here is bound to the main looper, so stopRefresh runs on the
                // UI thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        xRefreshView.stopRefresh();

                    }
                }, 800);
            }

            /**
             * 载入更多数据
             */
            @Override
            public void onLoadMore(boolean isSilence) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("log", "上啦刷新么？我就不刷");
                    }
                }, 500);
            }


        });
    }


    private void initView() {
        imageButton_back = (ImageButton) findViewById(R.id.pruduct_detail_btn_back);
        textView = (TextView) findViewById(R.id.pruduct_detail_toptex);
        textView.setText("衣香云");
        button_call = (Button) findViewById(R.id.pruduct_detail_call_help);
        top_menu = (RelativeLayout) findViewById(R.id.top_select);
        imageview_noinfo = (LinearLayout) findViewById(R.id.no_info);
        noinfo_text = (TextView) findViewById(R.id.select_noinfo_text);
        loadingview = findViewById(R.id.select_loadingview);
        //搜索框
        searchView = (SearchView) findViewById(R.id.select_mysearchview);
        ivDelete = (ImageView) findViewById(R.id.search_iv_delete);
        // The suggestion list lives inside the search view's layout, so it is looked up from
        // searchView rather than the activity.
        listView = (ListView) searchView.findViewById(R.id.search_lv_tips);
        //下拉刷新
        xRefreshView = (XRefreshView) findViewById(R.id.select_xrefreshview);
        MyCustomHeader myCustomHeader = new MyCustomHeader(mActivity);
        xRefreshView.setCustomHeaderView(myCustomHeader);
        xRefreshView.setPinnedTime(800);
        // Load-more is switched off, so only the pull-down gesture applies to this list.
        xRefreshView.enableReleaseToLoadMore(false);
        xRefreshView.setPullLoadEnable(false);
        recyclerView = (RecyclerView) findViewById(R.id.select_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        searchView.setSearchViewListener(this);
        button_call.setOnClickListener(this);
        imageButton_back.setOnClickListener(this);

    }

    /**
     * 获取用户当前位置
     */
    private void getPerLocation() {

        // The reply arrives asynchronously; until then the loading view stays visible.
        mApp.requestLocation(new onReceiveLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                // A null location is ignored: no store request is made and the loading view stays.
                if (bdLocation != null) {
                    Log.e("log", "用户定位的坐标" + bdLocation.getLatitude() + "-" + bdLocation.getLongitude());
                    lat = "" + bdLocation.getLatitude();
                    lon = "" + bdLocation.getLongitude();
                    // The fix is also saved under the LAT and LNG preference keys.
                    mApp.setPreference("local.solnomex.LAT", "" + bdLocation.getLatitude());
                    mApp.setPreference("local.solnomex.LNG", "" + bdLocation.getLongitude());
                    // The reply goes to callback_getStoreListByLoc, the same handler used after a
                    // search.
                    new Api(callback_getStoreListByLoc, mApp).getStoreListByLoc(lat, lon);
                }
            }

            @Override
            public void onReceiveError(int i) {
                NotificationsUtil.ToastMessage(mActivity, "请求定位出错,请检查设置");
            }
        });

    }

    /**
     * *************************请求接口**********************************
     */
    CallBack callback_getStoreListByLoc = new CallBack() {
        @Override
        public void onSuccess(String data) {
            // A null or empty body is handled like an empty list: the loading view and the list
            // are hidden and the no-info view is shown.
            if (data != null && !data.isEmpty()) {
                Gson gson = new Gson();
                // An anonymous TypeToken subclass keeps the generic ArrayList<CloudViewType> type
                // so Gson can build typed elements.
                Type myClass = new TypeToken<ArrayList<CloudViewType>>() {
                }.getType();
                // The previous list is emptied before the field is pointed at the newly parsed
                // one.
                if (cloudViewTypes != null){
                    cloudViewTypes.clear();
                }
                cloudViewTypes = gson.fromJson(data, myClass);
                if (cloudViewTypes != null && cloudViewTypes.size() > 0) {
                    noinfo_text.setVisibility(View.GONE);
                    loadingview.setVisibility(View.GONE);
                    xRefreshView.setVisibility(View.VISIBLE);
                    imageview_noinfo.setVisibility(View.GONE);
                    // Distances are only filled in when an origin is known; the sort below runs
                    // either way on whatever distances hold.
                    if (lat != null && lon != null) {
                        for (int i = 0; i < cloudViewTypes.size(); i++) {
                            LatLng person = new LatLng(MsStringUtils.str2double(lat), MsStringUtils.str2double(lon));
                            LatLng box = new LatLng(cloudViewTypes.get(i).lat, cloudViewTypes.get(i).lon);
                            //获取返回的商家距离人有多远
                            cloudViewTypes.get(i).distances = (int) DistanceUtil.getDistance(person, box);
                        }
                    }
                    // Ascending order: distances 500, 120 and 900 become 120, 500, 900, so the
                    // nearest cabinet is first.
                    Collections.sort(cloudViewTypes, new Order());
                    if (simpleAdapter != null) {
                        simpleAdapter = null;
                    }
                    // Each response gets a new adapter over the freshly sorted list.
                    simpleAdapter = new SimpleAdapter(cloudViewTypes, mActivity);
                    recyclerView.setAdapter(simpleAdapter);
                    //设置头部信息
                    firstItem = simpleAdapter.setHeaderView(R.layout.select_recyclerview_headerview, recyclerView);
                    simpleAdapter.setOnItemClickListener(new SimpleAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            selectItemPosition = position;
                            Intent intent = new Intent(mContext, CloudViewActivity.class);
                            Bundle bundle = new Bundle();
                            // Puts the clicked entry into the bundle as Serializable, so
                            // CloudViewType must be serializable.
                            bundle.putSerializable("cloudViewType", cloudViewTypes.get(position));
                            intent.putExtra("bundle", bundle);
                            intent.putExtra("type", type);
                            startActivity(intent);
                            // This screen closes once the detail screen is started.
                            finish();

                        }
                    });
                } else {
                    // Valid JSON that parses to no entries shows the no-info view.
                    loadingview.setVisibility(View.GONE);
                    xRefreshView.setVisibility(View.GONE);
                    imageview_noinfo.setVisibility(View.VISIBLE);
                }
            } else {
                loadingview.setVisibility(View.GONE);
                xRefreshView.setVisibility(View.GONE);
                imageview_noinfo.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onFailure(String error) {
            imageview_noinfo.setVisibility(View.VISIBLE);
            loadingview.setVisibility(View.GONE);
            xRefreshView.setVisibility(View.GONE);
            // Any request failure is reported as no cabinets nearby.
            NotificationsUtil.ToastMessage(mActivity, "附近没有云柜信息");

        }
    };

    /******************************************************************************/
    @Override
    public void onRefreshAutoComplete(String text) {
        // Typing clears any earlier no-info state before the new text is handled.
        if (imageview_noinfo.getVisibility() != View.GONE) {
            imageview_noinfo.setVisibility(View.GONE);
        }

        // A cleared box restores the list: with no entries it starts over from a fresh location
        // fix, otherwise it just shows the existing list again.
        if ("".equals(text)) {
            ivDelete.setVisibility(View.GONE);
            noinfo_text.setVisibility(View.GONE);
            if (cloudViewTypes == null || cloudViewTypes.size() <= 0) {
                getPerLocation();
            } else {
                xRefreshView.setVisibility(View.VISIBLE);
            }
        } else {
            ivDelete.setVisibility(View.VISIBLE);
            // While text is present, the cabinet list is hidden and the suggestion list takes its
            // place.
            xRefreshView.setVisibility(View.GONE);
            selectAddress(text);
        }

    }


    /**
     * 百度联想的任务
     *
     * @param text
     */
    private void selectAddress(String text) {
        // Created once and reused for every keystroke until onDestroy.
        if (suggestionSearch == null) {
            suggestionSearch = SuggestionSearch.newInstance();
        }
        suggestionSearch.setOnGetSuggestionResultListener(onGetSuggestionResultListener);
        // Suggestions are limited to one fixed city, so places elsewhere are not offered.
        suggestionSearch.requestSuggestion(new SuggestionSearchOption().city("苏州").keyword(text));
    }

    /*********************联想任务的回调*********************************/
    /**
     * 联想任务解析data完成的回调
     */
    OnGetSuggestionResultListener onGetSuggestionResultListener = new OnGetSuggestionResultListener() {
        @Override
        public void onGetSuggestionResult(SuggestionResult suggestionResult) {
            // A null result or one with no suggestions hides the suggestion list and shows the
            // empty-result text.
            if (suggestionResult == null || suggestionResult.getAllSuggestions() == null) {
                //展示空数据view
                listView.setVisibility(View.GONE);
                noinfo_text.setVisibility(View.VISIBLE);
            } else {
                noinfo_text.setVisibility(View.GONE);
                // Both parallel lists are cleared together so their indexes stay aligned with the
                // new result.
                suggestlist.clear();
                suggestionInfos.clear();
                Log.e("log", "百度联想返回数据,开始解析");
                for (SuggestionResult.SuggestionInfo info : suggestionResult.getAllSuggestions()) {
                    Log.e("log", "info.city::" + info.city);
                    Log.e("log", "info.district::" + info.district);
                    Log.e("log", "info.key::" + info.key);
                    Log.e("log", "info.uid::" + info.uid);
                    Log.e("log", "info.describeContents::" + info.describeContents());
                    Log.e("log", "--------------------------------------------------");

                    //将解析到的数据保存到列表
                    suggestlist.add(info.city + info.district + info.key);
                    suggestionInfos.add(info);
                }
                // A new adapter is built over suggestlist for every result.
                listView.setAdapter(new SuggestListviewAdapter(suggestlist, mContext));

            }

        }
    };

    /**
     * 点击搜索框搜索列表项后执行
     *
     * @param text
     * @param position
     */
    @Override
    public void onSearch(String text, int position) {
        // position indexes suggestionInfos from the latest result; an entry without a uid shows
        // the no-info view and makes no request.
        if (TextUtils.isEmpty(suggestionInfos.get(position).uid)) {
            //目的地信息的id没有  可能是空中没有返回此地的云柜数据
            imageview_noinfo.setVisibility(View.VISIBLE);
        } else {
            noinfo_text.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            //获取目的地的经纬度,并去请求接口获取附近的柜子
            double newlat = suggestionInfos.get(position).pt.latitude;
            double newlon = suggestionInfos.get(position).pt.longitude;
            lat = "" + newlat;
            lon = "" + newlon;
            // Reuses the store-list callback, which re-sorts and rebuilds the list for the new
            // origin.
            new Api(callback_getStoreListByLoc, mApp).getStoreListByLoc(lat, lon);
        }

    }

    /**
     * Builds a bottom-anchored dialog filled from cloudViewTypes[index] that closes on an outside
     * touch; its width is the screen width and its height is the layout's natural height.
     */
    private void showYunGuiDialog(int index) {
        myDialog = new Dialog(SelectForYunGuiActivity.this, R.style.my_dialog);//创建Dialog并设置样式主题
        LinearLayout root = (LinearLayout) LayoutInflater.from(SelectForYunGuiActivity.this).inflate(R.layout.layout_dialog_guizi, null);
        myDialog.setContentView(root);
        Window dialogWindow = myDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        myDialog.setCanceledOnTouchOutside(true);//设置点击Dialog外部任意区域关闭Dialog.

        dialogWindow.setWindowAnimations(R.style.dialogstyle); // 添加动画

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0; // 新位置X坐标
        lp.y = -20; // 新位置Y坐标
        lp.width = getResources().getDisplayMetrics().widthPixels; // 宽度
        // Measure specs of 0 mean UNSPECIFIED, so the root reports its unconstrained height, which
        // becomes the window height.
        root.measure(0, 0);
        lp.height = root.getMeasuredHeight();
        lp.alpha = 9.0f; // 透明度
        dialogWindow.setAttributes(lp);
        TextView yungui_name = (TextView) myDialog.findViewById(R.id.yungui_name);
        ImageView yungui_tupian = (ImageView) myDialog.findViewById(R.id.imageIcon);
        TextView yungui_dizhi = (TextView) myDialog.findViewById(R.id.yungui_address);
        TextView yungui_dianzhang = (TextView) myDialog.findViewById(R.id.yungui_dianzhang);
        TextView yungui_phone = (TextView) myDialog.findViewById(R.id.yungui_phone);
        Button yungui_xiadan = (Button) myDialog.findViewById(R.id.yungui_xiadan);

        yungui_name.setText(cloudViewTypes.get(index).boxName);
        yungui_dizhi.setText("地址:" + cloudViewTypes.get(index).boxAddr);
        yungui_dianzhang.setText("店长:" + cloudViewTypes.get(index).owner);
        yungui_phone.setText("电话:" + cloudViewTypes.get(index).mobile);
        ImageLoaderUtil.setImage(yungui_tupian, cloudViewTypes.get(index).image, R.mipmap.default_image600);

        // The order button's click is routed to this activity's onClick.
        yungui_xiadan.setOnClickListener(this);
        myDialog.show();
    }

    private void initHeaderView() {
        TextView headerView_txt = (TextView) firstItem.findViewById(R.id.headerview_txt);
        headerView_txt.setText("附近的洗衣存取柜");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // With type 1, the selected cabinet's id, address and branch number are saved, the
            // CLOUD_SELECT broadcast is sent, type is reset to 0 and the screen closes; with any
            // other type the dialog is only dismissed.
            case R.id.yungui_xiadan:
                Log.e("log", "下单button被点击了");
                if (type == 1) {
                    myDialog.dismiss();
                    // 将当前选择的云柜的地址保存在本地
                    mApp.setPreference("local.solnomex.SELECT_TYPE", "1");
                    mApp.setPreference("local.solnomex.SELECT_ID", cloudViewTypes.get(selectItemPosition).boxId);
                    mApp.setPreference("local.solnomex.SELECT_ADDRESS", cloudViewTypes.get(selectItemPosition).boxAddr);
                    mApp.setPreference("local.solnomex.SELECT_branchNo", cloudViewTypes.get(selectItemPosition).branchNo);
                    sendBroadcast("solnomex.user.CLOUD_SELECT");
                    type = 0;
                    finish();
                } else {
                    myDialog.dismiss();
                }
                break;
            case R.id.pruduct_detail_call_help:
                showCallDialog(this);
                break;
            case R.id.pruduct_detail_btn_back:
                // The keyboard is hidden before the screen closes.
                hideSoftInput(searchView);
                finish();
                break;
        }
    }


    @Override
    protected void onDestroy() {
        // The suggestion search exists only if the user typed something, hence the null check.
        if (suggestionSearch != null) {
            suggestionSearch.destroy();
        }
        super.onDestroy();
    }


}
