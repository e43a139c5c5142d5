/*
 * Hosts the app's four bottom tabs (Home, Order, Cart, My) along with a pop-up banner dialog, an
 * in-layout update prompt and the cart badge. onCreate starts the push service and registers a
 * local broadcast receiver. It then runs linkUiVar, bindListener and ensureUi in that order,
 * because the listeners and ensureUi use the views that linkUiVar finds. Every tab change, from a
 * tap or a broadcast, goes through switchFragment, which builds each fragment once and caches it
 * by tag, and then through setSelect, which highlights the matching button and label. On each
 * resume of a logged-in user, the membership and cart requests run. Their callbacks share isMember
 * and update the badge, refresh the token on a 403 and send the user to login on a 401.
 */
package com.solnomex.app;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.mslibs.api.CallBack;
import com.mslibs.utils.MsStringUtils;
import com.mslibs.utils.NotificationsUtil;
import com.solnomex.app.api.Api;
import com.solnomex.app.fragment.BaseFragment;
import com.solnomex.app.fragment.CartFragment;
import com.solnomex.app.fragment.HomeFragment;
import com.solnomex.app.fragment.MyFragment;
import com.solnomex.app.fragment.OrderFragment;
import com.solnomex.app.order.OrderPackageListActivity;
import com.solnomex.app.type.CartType;
import com.solnomex.app.type.HomeBanner;
import com.solnomex.app.type.UserIsVipResponse;
import com.solnomex.app.type.UserResponse;
import com.solnomex.app.type.Version;
import com.solnomex.app.user.UserChargeActivity;
import com.solnomex.app.user.UserLoginActivity;
import com.solnomex.app.user.UserMyPackageActivity;
import com.solnomex.app.utils.ImageLoaderUtil;
import com.solnomex.app.utils.LogUtils;
import com.solnomex.app.utils.Utils;
import com.solnomex.app.widget.FLActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * Extends FLActivity, from which mApp, mActivity, mContext, TAG, the message and loading/tips
 * helpers and the linkUiVar, bindListener, ensureUi and getVersion hooks overridden here are
 * inherited.
 */
public class MainActivity extends FLActivity {

    FrameLayout content;
    LinearLayout ly_home, ly_order, ly_cart, ly_my;
    Button btnCart, btnHome, btnOrder, btnMy;
    TextView tv_order, tv_home, tv_cart, tv_my,textMyTag;
    private Dialog dialog;
    private FragmentManager fragmentManager;
    /**
     * Caches tab fragments under the tag strings used by switchFragment. A fragment is added to
     * the container only the first time its tag is seen; later switches only show or hide it.
     */
    private HashMap<String, BaseFragment> fragments;
    /**
     * The tab now shown. Click handlers and broadcasts test it with instanceof, so choosing the
     * tab that is already shown does nothing.
     */
    public BaseFragment currentFragment;
    /**
     * The tab that the last switchFragment call hid.
     */
    private BaseFragment preFragment;
    /**
     * Set by callBack_app to an android entry. btnllSure reads its url, so the sure button relies
     * on that callback having set it.
     */
    Version version;
    LinearLayout llayoutDialog;
    TextView textllDesc;
    Button btnllSure, btnllCancal;
    /**
     * Panel with a text that btnCopy puts on the clipboard; btnClose and btnCopy both hide it.
     */
    LinearLayout llayoutTEST;
    TextView textTest;
    Button btnClose, btnCopy;
    /**
     * Written by callBackIsMember and read by shopCartCallBack to choose which price field to sum;
     * it is false until the first membership response sets it.
     */
    boolean isMember;
    /**
     * The tab button and label now highlighted. Both stay null until setSelect first runs, which
     * is why setSelect checks selectBtn before un-highlighting.
     */
    Button selectBtn;
    TextView selectText;
    /**
     * Back-key state: 1 means the next back press only shows the exit message, and 2 means the
     * next press exits.
     */
    int flag = 1;
    UserIsVipResponse isVipResponse;
    LocalBroadcastManager broadcastManager;
    BroadcastReceiver myBroadcastReceiver;
    /**
     * Copy of the launching intent's "type" extra. Any non-empty value makes ensureUi open the
     * Cart tab.
     */
    String type = "";
    // 首页弹窗
    ArrayList<HomeBanner> homeBanners = null;
    /**
     * Set to "pop" by dialog_callback when a banner with that location exists; the close button
     * and an image tap set it back to null.
     */
    String ifpop = null;
    String imageurl = null;
    String gourl = null;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_main);
        // Push work starts before the receiver is registered, so the PUSHONBIND action can only be
        // handled if it arrives after the registration below.
        initialPush();
        //注册监听器
        broadcastManager = LocalBroadcastManager.getInstance(mActivity);
        // Each action is checked in its own if statement, so one intent runs only the branch whose
        // string equals its action.
        myBroadcastReceiver = new BroadcastReceiver() {
            @SuppressLint({"NewApi", "CommitPrefEdits"})
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.solnomex.FINISH")) {
                    finish();
                }
                // 首页
                if (intent.getAction().equals("com.solnomex.back_home")){
                    // The instanceof guard keeps a repeated back_home broadcast from re-running
                    // the transaction and re-highlighting the tab that is already shown.
                    if (!(currentFragment instanceof HomeFragment)) {
                        // 重新加载fragment
                        Log.e("log", "我进来了");
                        switchFragment("HomeFragment");
                        setSelect(btnHome, tv_home);
                    }
                }
                // 服务
                if (intent.getAction().equals("com.solnomex.ORDER_GO")){
                    if (!(currentFragment instanceof OrderFragment)){
                        switchFragment("OrderFragment");
                        setSelect(btnOrder, tv_order);
                    }
                }
                // 购物车
                if (intent.getAction().equals("com.solnomex.Cart_go")){
                    if (!(currentFragment instanceof CartFragment)){
                        switchFragment("CartFragment");
                        setSelect(btnCart, tv_cart);
                    }
                }

                // Reruns the same membership and cart pair as onResume, so a cart change made
                // elsewhere refreshes the badge; a logged-out user only gets the badge hidden.
                if (intent.getAction().equals("solnomex.user.info.CART_UPDATE")) {
                    if (mApp.isLogged()) {
                        new Api(callBackIsMember, mApp).getISVIP(mApp.getPreference("local.solnomex.token"));
                        new Api(shopCartCallBack, mApp).listShopCart();
                    } else {
                        textMyTag.setVisibility(View.GONE);
                    }
                }


                if (intent.getAction().equals("solnomex.user.PUSHONBIND")) {
                    String userid = intent.getStringExtra("intent.health.push.userid");
                    String channelid = intent.getStringExtra("intent.health.push.channelid");
                    // Only the "1" flag is stored under this key; the two extras are read into
                    // locals.
                    mApp.setPreference("local.solnomex.xxxxPUSH", "1");
                } else if (intent.getAction().equals("solnomex.city.USERSIGNIN")) {
                    // Sign-in reruns ensureUi. That shows the Home tab and requests the pop-up
                    // and volume data again; the tabs already made are kept.
                    ensureUi();
                }
            }
        };
        // Every action handled in onReceive is added here. An action compared in onReceive but
        // missing from the filter would never be delivered.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.solnomex.FINISH");
        intentFilter.addAction("com.solnomex.back_home");
        intentFilter.addAction("solnomex.user.PUSHONBIND");
        intentFilter.addAction("solnomex.city.USERSIGNIN");
        intentFilter.addAction("com.solnomex.Cart_go");
        intentFilter.addAction("com.solnomex.ORDER_GO");

        intentFilter.addAction("solnomex.user.info.CART_UPDATE");
        // Registered with LocalBroadcastManager, so only broadcasts sent through that manager
        // inside this process reach it; onDestroy unregisters it.
        broadcastManager.registerReceiver(myBroadcastReceiver, intentFilter);

        // linkUiVar must come first: bindListener sets listeners on the views it finds, and
        // ensureUi calls setSelect on its buttons and labels.
        linkUiVar();
        bindListener();
        ensureUi();
    }

    @Override
    public void linkUiVar() {
        // Every view field is looked up once here; the other methods assume these fields are set.
        content = (FrameLayout) this.findViewById(R.id.content);
        ly_home = (LinearLayout) this.findViewById(R.id.ly_home);
        ly_cart = (LinearLayout) this.findViewById(R.id.ly_cart);
        ly_order = (LinearLayout) this.findViewById(R.id.ly_order);
        ly_my = (LinearLayout) this.findViewById(R.id.ly_my);

        btnHome = (Button) this.findViewById(R.id.btnHome);
        btnCart = (Button) this.findViewById(R.id.btnCart);
        btnOrder = (Button) this.findViewById(R.id.btnOrder);
        btnMy = (Button) this.findViewById(R.id.btnMy);

        tv_home = (TextView) this.findViewById(R.id.tv_home);
        tv_cart = (TextView) this.findViewById(R.id.tv_cart);
        textMyTag = (TextView) this.findViewById(R.id.textMyTag);
        tv_order = (TextView) this.findViewById(R.id.tv_order);
        tv_my = (TextView) this.findViewById(R.id.tv_my);
        llayoutDialog = (LinearLayout) this.findViewById(R.id.llayoutDialog);
        textllDesc = (TextView) this.findViewById(R.id.textllDesc);
        btnllSure = (Button) this.findViewById(R.id.btnllSure);
        btnllCancal = (Button) this.findViewById(R.id.btnllCancal);
        llayoutTEST = (LinearLayout) this.findViewById(R.id.llayoutTEST);
        textTest = (TextView) this.findViewById(R.id.textTest);
        btnClose = (Button) this.findViewById(R.id.btnClose);
        btnCopy = (Button) this.findViewById(R.id.btnCopy);
    }


    @Override
    public void bindListener() {
        // Puts the current text of textTest on the clipboard, confirms with a message, then hides
        // the panel.
        btnCopy.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                @SuppressWarnings("deprecation")
                ClipboardManager cm = (ClipboardManager) getSystemService(mContext.CLIPBOARD_SERVICE);
                String text = textTest.getText().toString();
                cm.setText(text);
                showMessage("已复制");
                llayoutTEST.setVisibility(View.GONE);
            }
        });
        btnClose.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                llayoutTEST.setVisibility(View.GONE);
            }
        });
        // An empty listener still makes the panel clickable, so taps on it are consumed and never
        // reach the tabs under it.
        llayoutTEST.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            }
        });
        // The whole tab area and the button inside it both get the same handler, so a tap on the
        // label or on the icon switches tabs in the same way.
        ly_home.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!(currentFragment instanceof HomeFragment)) {
                    // 重新加载fragment
                    switchFragment("HomeFragment");
                    setSelect(btnHome, tv_home);
                }
            }
        });
        ly_cart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!(currentFragment instanceof CartFragment)) {
                    // 重新加载fragment
                    switchFragment("CartFragment");
                    setSelect(btnCart, tv_cart);
                }
            }
        });
        ly_order.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!(currentFragment instanceof OrderFragment)) {
                    // 重新加载fragment
                    switchFragment("OrderFragment");
                    setSelect(btnOrder, tv_order);
                }
            }
        });
        ly_my.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!(currentFragment instanceof MyFragment)) {
                    // 重新加载fragment
                    switchFragment("MyFragment");
                    setSelect(btnMy, tv_my);
                }
            }
        });
        btnHome.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!(currentFragment instanceof HomeFragment)) {
                    // 重新加载fragment
                    switchFragment("HomeFragment");
                    setSelect(btnHome, tv_home);
                }
            }
        });
        btnCart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!(currentFragment instanceof CartFragment)) {
                    // 重新加载fragment
                    switchFragment("CartFragment");
                    setSelect(btnCart, tv_cart);
                }
            }
        });
        btnOrder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!(currentFragment instanceof OrderFragment)) {
                    // 重新加载fragment
                    switchFragment("OrderFragment");
                    setSelect(btnOrder, tv_order);
                }
            }
        });
        btnMy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!(currentFragment instanceof MyFragment)) {
                    // 重新加载fragment
                    switchFragment("MyFragment");
                    setSelect(btnMy, tv_my);
                }
            }
        });
        // Consumes taps on the update prompt, like the empty listener on llayoutTEST.
        llayoutDialog.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            }
        });
        btnllCancal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llayoutDialog.setVisibility(View.GONE);
            }
        });
        // Hides the prompt and starts downloadApk with the url of the version that callBack_app
        // chose.
        btnllSure.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                llayoutDialog.setVisibility(View.GONE);
                downloadApk(version.url);
            }
        });
    }

    @Override
    public void ensureUi() {
        // Both requests are sent on every call, including the rerun after a sign-in broadcast, so
        // the pop-up dialog can be built again.
        new Api(maxVolume, mApp).getMaxVolume();
        // 获取首页弹窗数据
        new Api(dialog_callback,mApp).listAd();
        // The map is created only once, so calling ensureUi again keeps the tab fragments already
        // built.
        if (fragments == null)
            fragments = new HashMap<String, BaseFragment>();
        fragmentManager = getFragmentManager();

        // On the first call currentFragment is null, so instanceof is false and Home is built,
        // added and highlighted.
        if (!(currentFragment instanceof HomeFragment)) {
            // 重新加载fragment
            switchFragment("HomeFragment");
            setSelect(btnHome, tv_home);
        }
        // getIntent returns the intent that launched the activity, and its extra stays in it. A
        // later ensureUi call reads the same value again, even though the field is cleared below.
        type = getIntent().getStringExtra("type");
        // Example: with "type" set to any non-empty text, Home is shown first and then Cart, so
        // both fragments are created and Cart stays visible.
        if (type != null && type.length() > 0) {
            if (!(currentFragment instanceof CartFragment)) {
                // 重新加载fragment
                switchFragment("CartFragment");
                setSelect(btnCart, tv_cart);
            }
            type = "";
        }
    }

    // 服务器柜子最大容量获取
    CallBack maxVolume = new CallBack() {
        @Override
        public void onSuccess(String content) {
            if (content != null) {
                mApp.setPreference("maxVolume", content);
            } else {
                Log.e("log", "服务器柜子最大容量未设置");
            }
        }
    };

    @SuppressLint("NewApi")
    @Override
    protected void onResume() {
        // onResume also runs right after onCreate, so on launch these requests are sent once from
        // here.
        super.onResume();
        //判定是否是会员
        if (mApp.isLogged()) {
            // The membership request is started before the cart request. The cart callback reads
            // whatever isMember holds at the moment it runs.
            new Api(callBackIsMember, mApp).getISVIP(mApp.getPreference("local.solnomex.token"));
            new Api(shopCartCallBack, mApp).listShopCart();
        } else {
            // A logged-out user gets no cart badge.
            textMyTag.setVisibility(View.GONE);
        }
    }
    // 首页弹窗
    CallBack dialog_callback = new CallBack() {
        @Override
        public void onSuccess(String content) {

            // The response is parsed as a list of HomeBanner. The loop keeps the last banner whose
            // location is "pop": for banners [pop A, top B, pop C] the image and url of C are
            // used.
            Gson json = new Gson();
            Type listType = new TypeToken<ArrayList<HomeBanner>>() {
            }.getType();
            homeBanners = json
                    .fromJson(content, listType);
            for (int i = 0; i < homeBanners.size(); i++) {
                if (homeBanners.get(i).location.equals("pop")) {
                    ifpop = homeBanners.get(i).location;
                    imageurl = homeBanners.get(i).image;
                    gourl = homeBanners.get(i).url;
                }
            }
            // When no banner is "pop" and no earlier value remains, ifpop stays null and nothing
            // is shown.
            if (ifpop != null){
                if (ifpop.equals("pop")) {
                    Log.e("log","4+++开始弹窗------------");
                    dialog = new Dialog(mActivity, R.style.edit_AlertDialog_style);
                    dialog.setContentView(R.layout.home_alertdailog);
                    final ImageView tanchuang = (ImageView) dialog.findViewById(R.id.image_tanchuang);
                    Button diabutton = (Button) dialog.findViewById(R.id.btn_tanchuang_close);
                    android.view.ViewGroup.LayoutParams tanchuangLayoutParams = tanchuang.getLayoutParams();
                    // The image is sized from the screen width at 0.54 wide and 0.675 tall, a 4:5
                    // ratio. On a 1080-pixel screen that gives 583 by 729 pixels.
                    int width = getWindow().getWindowManager().getDefaultDisplay().getWidth();
                    tanchuangLayoutParams.width = (int) (width*0.54) ;// 宽度
                    tanchuangLayoutParams.height =  (int) (width*0.675);
                    tanchuang.setLayoutParams(tanchuangLayoutParams);
                    // Loads the banner image into the view and uses default_image100 as the
                    // placeholder.
                    ImageLoaderUtil.setImage(tanchuang, imageurl, R.mipmap.default_image100);
                    dialog.show();
                    Window window = dialog.getWindow();
                    WindowManager.LayoutParams parmas = window.getAttributes();
                    //设置标签的x，y坐标
                    parmas.x = 10;
                    parmas.y = 10;
                    //设置窗体的大小与属性
                    dialog.onWindowAttributesChanged(parmas);
                    // Taps outside the dialog don't close it; only the close button or a handled
                    // image tap does.
                    dialog.setCanceledOnTouchOutside(false);
                    diabutton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Closing clears ifpop so that a later response without a "pop" banner
                            // shows nothing.
                            dialog.dismiss();
                            ifpop = null;
                        }
                    });
                    // An image tap clears the cached banners and ifpop, then routes by login state
                    // and gourl.
                    tanchuang.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.e("log","图片被点击,当前的url为"+gourl);
                            // 未登录则先跳转登录页面
                            homeBanners = null;
                            ifpop = null;
                            // A logged-out user is sent to login and the dialog stays open behind
                            // it.
                            if (!mApp.isLogged()) {
                                Intent intent = new Intent(mContext,
                                        UserLoginActivity.class);
                                mActivity.startActivity(intent);
                            } else {
                                // A null url only shows a toast, and an empty url does nothing; in
                                // both cases the dialog stays open.
                                if (gourl == null) {
                                    NotificationsUtil.ToastMessage(mContext, "参数错误");
                                } else {
                                    if (gourl.length() > 0) {
                                        // The three fixed strings open the charge, package list
                                        // and my-package screens. Any other non-empty url opens
                                        // WebviewActivity with the url as the "url" extra.
                                        if (gourl.equals("xiyi://charge")) {
                                            Intent intent = new Intent(mContext,
                                                    UserChargeActivity.class);
                                            mActivity.startActivity(intent);
                                            dialog.dismiss();
                                        } else if (gourl
                                                .equals("xiyi://xycombo")) {
                                            Intent intent = new Intent(mContext,
                                                    OrderPackageListActivity.class);
                                            mActivity.startActivity(intent);
                                            dialog.dismiss();
                                        } else if (gourl.equals("xiyi://xymycombo")) {
                                            Intent intent = new Intent(mContext,
                                                    UserMyPackageActivity.class);
                                            mActivity.startActivity(intent);
                                            dialog.dismiss();
                                        } else {
                                            Intent intent = new Intent(mContext,
                                                    WebviewActivity.class);
                                            intent.putExtra("url", gourl);
                                            mActivity.startActivity(intent);
                                            dialog.dismiss();
                                        }
                                    }
                                }
                            }
                        }
                    });
                } else {
                    Log.e("log","无pop,当前界面不弹窗不处理");

                }
            }
        }    // on Success 结束
    };

    /**
     * Example: the first Home call creates and adds Home, and nothing is hidden because
     * currentFragment is null. Cart then creates and adds Cart and hides Home. Going back to Home
     * only shows the cached Home and hides Cart.
     */
    public void switchFragment(String tag) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        BaseFragment fragment = fragments.get(tag);
        if (fragment == null) {
            // Only these four tags create fragments; the tab handlers, broadcasts and ensureUi
            // pass exactly these strings.
            switch (tag) {
                case "HomeFragment":
                    fragment = new HomeFragment();
                    break;
                case "CartFragment":
                    fragment = new CartFragment();
                    break;
                case "OrderFragment":
                    fragment = new OrderFragment();
                    break;
                case "MyFragment":
                    fragment = new MyFragment();
                    break;
            }
            ft.add(R.id.content, fragment);
            fragments.put(tag, fragment);
        }
        // currentFragment is updated before commit, so the instanceof checks in the handlers see
        // the new tab right away.
        preFragment = currentFragment;
        currentFragment = fragment;

        if (preFragment != null) {
            ft.hide(preFragment);
        }
        ft.show(fragment);
        //保存状态
        ft.commitAllowingStateLoss();
    }

    /**
     * Un-highlights the previous pair with gray666 and highlights the new one with tab_color.
     * Callers pass the button and label of the same tab.
     */
    public void setSelect(Button button, TextView t) {
        if (selectBtn != null) {
            selectBtn.setSelected(false);
            selectText.setTextColor(getResources().getColor(R.color.gray666));
        }
        selectBtn = button;
        selectText = t;
        selectBtn.setSelected(true);
        selectText.setTextColor(getResources().getColor(R.color.tab_color));
    }

    /**
     * Stores the membership result as preferences and sets isMember, which shopCartCallBack reads when it
     * prices the cart.
     */
    CallBack callBackIsMember = new CallBack() {
        @SuppressLint("CommitPrefEdits")
        @Override
        public void onSuccess(String content) {
            Log.e(TAG, "判断是否为会员"+content);
            Gson gson = new Gson();
            try {
                isVipResponse = gson.fromJson(content, UserIsVipResponse.class);
                if (isVipResponse != null) {
                    // Any isVip that gives a nonzero Integer counts as a member: "0" stores "0"
                    // and makes isMember false, while "2" stores "1" and makes isMember true.
                    if (Integer.valueOf(isVipResponse.isVip) == 0) {
                        mApp.setPreference("local.solnomex.isvip", "0");
                        isMember = false;
                    } else {
                        mApp.setPreference("local.solnomex.isvip", "1");
                        isMember = true;
                    }
                    // The date and level are stored as received. This is skipped when the body
                    // parses to null.
                    mApp.setPreference("local.solnomex.vipdate", isVipResponse.vipDate);
                    mApp.setPreference("local.solnomex.sviplevel", isVipResponse.svipLevel);
                }
            } catch (JsonParseException e1) {
                e1.printStackTrace();
            }
        }
    };

    /**
     * Looks for the android entry in a version list. When its ver sorts after the installed
     * versionName, it fills in and shows the update prompt.
     */
    CallBack callBack_app = new CallBack() {
        @Override
        public void onSuccess(String content) {
            Gson json = new Gson();
            Type listType = new TypeToken<ArrayList<Version>>() {
            }.getType();
            try {
                ArrayList<Version> versions = json.fromJson(content, listType);
                if (versions != null && versions.size() > 0) {
                    for (int i = 0; i < versions.size(); i++) {
                        // Entries without an ostype are skipped rather than compared.
                        if (versions.get(i).ostype != null) {
                            if (versions.get(i).ostype.equals("android")) {
                                version = versions.get(i);
                                // String.compareTo compares the strings character by character:
                                // "2.1.0" against "2.0.5" differs at '1' versus '0', which gives a
                                // positive result and shows the prompt. When several entries are
                                // android, version ends as the last one.
                                if (version.ver.compareTo(getVersion()) > 0) {
                                    textllDesc.setText("有新版本是否更新？");
                                    llayoutDialog.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }

        public void onFailure(String error) {
            super.onFailure(error);
        }
    };

    @SuppressLint("DefaultLocale")
    CallBack shopCartCallBack = new CallBack() {
        @Override
        public void onSuccess(String content) {
            Gson json = new Gson();
            Type listType = new TypeToken<ArrayList<CartType>>() {
            }.getType();
            try {
                ArrayList<CartType> carts = json.fromJson(content, listType);
                // A null or empty list sets "0" and hides the badge.
                if (carts != null && carts.size() > 0) {
                    int totalcount = 0;
                    double totalprice = 0;
                    for (int i = 0; i < carts.size(); i++) {
                        // The badge shows total quantity, not the number of rows: rows with
                        // quantities 1 and 3 show "4".
                        totalcount += carts.get(i).quantity;
                        if (isMember) {
                            totalprice += (carts.get(i).quantity * (MsStringUtils.str2double(carts.get(i).vipPrice)));
                        } else {
                            totalprice += (carts.get(i).quantity * (MsStringUtils.str2double(carts.get(i).memberPrice)));
                        }
                    }
                    textMyTag.setText(totalcount + "");
                    textMyTag.setVisibility(View.VISIBLE);
                } else {
                    textMyTag.setText("0");
                    textMyTag.setVisibility(View.GONE);
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }

        public void onFailure(String error) {
            super.onFailure(error);
            // Branches on the code that getCode returns for this failed call.
            int ec = getCode();
            // On 403 the token is refreshed through refreshTokenCallBack, which lists the cart again after it
            // stores the new token.
            if (ec == 403) {
                new Api(refreshTokenCallBack, mApp).refreshToken(mApp.getrefreshToken());
            } else if (ec == 401) {
                dismissLoadingLayout();
                showMessage("登录状态失效，需重新登录");
                // The receiver registered in onCreate also handles FINISH, so this activity
                // finishes along with any other screen that listens for it.
                LocalBroadcastManager.getInstance(mContext)
                        .sendBroadcast(new Intent("com.solnomex.FINISH"));
                mApp.setPreference("local.solnomex.token", "");
                Intent intent = new Intent(mContext, UserLoginActivity.class);
                startActivity(intent);
            } else {
                dismissLoadingLayout();
                showTipsLayout("连接失败", error, "重试",
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                dismissLoadingLayout();
                                if (mApp.isLogged()) {
                                    new Api(callBackIsMember, mApp).getISVIP(mApp.getPreference("local.solnomex.token"));
                                    new Api(shopCartCallBack, mApp).listShopCart();
                                }
                            }
                        });
            }

        }

    };

    /**
     * Stores the new token and lists the cart again. The membership request is not repeated, and a
     * response with no token does nothing.
     */
    CallBack refreshTokenCallBack = new CallBack() {
        @Override
        public void onSuccess(String content) {
            Gson json = new Gson();
            try {
                UserResponse response = json.fromJson(content,
                        UserResponse.class);
                if (response != null) {
                    if (response.token != null) {
                        mApp.setPreference("local.solnomex.token", response.token);
                        new Api(shopCartCallBack, mApp).listShopCart();
                    }
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
            }

        }

        public void onFailure(String error) {
            super.onFailure(error);
            int ec = getCode();
            // Here 403 counts as an expired session, so a failed refresh never triggers another
            // refresh.
            if (ec == 401 || ec == 403) {
                dismissLoadingLayout();
                showMessage("登录状态失效，需重新登录");
                LocalBroadcastManager.getInstance(mContext)
                        .sendBroadcast(new Intent("com.solnomex.FINISH"));
                mApp.setPreference("local.solnomex.token", "");
                Intent intent = new Intent(mContext, UserLoginActivity.class);
                startActivity(intent);
            } else {
                dismissLoadingLayout();
                showTipsLayout("连接失败", error, "重试",
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                dismissLoadingLayout();
                                if (mApp.isLogged()) {
                                    new Api(callBackIsMember, mApp).getISVIP(mApp.getPreference("local.solnomex.token"));
                                    new Api(shopCartCallBack, mApp).listShopCart();
                                }
                            }
                        });
            }
        }

    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // flag never returns to 1, so after the first message any later back press exits.
            if (flag == 1) {
                showMessage("再按一次退出衣香云");
                flag = 2;
            } else if (flag == 2) {
                // This sendBroadcast overload takes an action string and is inherited, unlike the
                // Context method that takes an Intent. finish() follows directly, so the activity
                // closes even if that broadcast does not reach its receiver.
                sendBroadcast("com.solnomex.FINISH");
                finish();
            }
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @SuppressLint("NewApi")
    private void downloadApk(String url) {
        try {
            // 调用系统组件下载 url: 下载路径 filename: 下载的文件名(系统会重命名如果文件存在的话)
            Random ran = new Random(System.currentTimeMillis());
            String filename = "yixyun.upgrade." + ran.nextInt(100000) + ".apk";

            // 新建一个URI
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            // 设置Notification上显示的标题
            String appname = mContext.getResources().getString(R.string.app_name);
            request.setDescription(appname);
            request.setTitle(appname);

            // 指定下载到外存储目录 ( 需要权限 WRITE_EXTERNAL_STORAGE )
            String downloaddir = Environment.DIRECTORY_DOWNLOADS;
            // When the directory constant contains "://", the plain name "download" is used
            // instead.
            if (downloaddir.contains("://"))
                downloaddir = "download";

            // mkdir creates only the last path level, and its result is ignored; the destination
            // call on the next line points at the same directory.
            Environment.getExternalStoragePublicDirectory(downloaddir).mkdir(); // 需要配置写外存储器权限:
            request.setDestinationInExternalPublicDir(downloaddir, filename); // 到 /download 目录下

            DownloadManager manager = (DownloadManager) mActivity
                    .getSystemService(Context.DOWNLOAD_SERVICE);
            // enqueue hands the download to the system DownloadManager, and this method returns
            // once it is queued. Any exception on the way, such as a bad url in the Request
            // constructor, only shows the error toast.
            manager.enqueue(request);
            NotificationsUtil.ToastLongMessage(mContext, "开始下载新版本");
        } catch (Exception e) {
            e.printStackTrace();
            NotificationsUtil.ToastLongMessage(mContext, "下载文件出错");
        }
    }

    @Override
    public String getVersion() {
        String version = "";
        try {
            PackageManager packService = mContext.getPackageManager();
            PackageInfo packInfo = packService.getPackageInfo(
                    mContext.getPackageName(), 0);
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    private void initialPush() {
        LogUtils.e("--------------------initialPush--------------------------");
        // Passes 0 and the value that Utils.getMetaValue returns for the com.baidu.push.API_KEY
        // name, using the application context rather than this activity.
        PushManager.startWork(getApplicationContext(),
                0,
                Utils.getMetaValue(MainActivity.this, "com.baidu.push.API_KEY"));
    }

    private void stopPush() {
        // Stops the push work started by initialPush.
        PushManager.stopWork(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver from onCreate, so the local manager stops delivering to this
        // destroyed activity.
        broadcastManager.unregisterReceiver(myBroadcastReceiver);
        Log.e("log","MainActivity--当前界面已destory");
    }
}
