/*
 * Shows a category browser with a top tab strip and a row of second-level category buttons, loads
 * the product list for the chosen category through CategoryList, and keeps a cart badge and a
 * bottom cart dialog in step with the server. Top categories from listTopCls go to initTopData and
 * startDisplaydataUi, which clicks a tab. That tab's request returns sub-categories, and
 * handleData2 builds their buttons and selects the first, which leads through selectedSort2 to
 * shownum. When logged in, shownum asks for the cart and the first-order flag, and a callback
 * builds the list only once msgType, cartTypes and clsidSencond are all set. The cart dialog edits
 * the shared cartTypes in place through flag_shop and quantity.
 */
package com.solnomex.app.fragment;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mslibs.api.CallBack;
import com.mslibs.utils.MsStringUtils;
import com.mslibs.utils.NotificationsUtil;
import com.solnomex.app.MyIndicator.ColorBar;
import com.solnomex.app.MyIndicator.Indicator;
import com.solnomex.app.MyIndicator.OnTransitionTextListener;
import com.solnomex.app.MyIndicator.ScrollIndicatorView;
import com.solnomex.app.R;
import com.solnomex.app.adapter.CartListviewAdapter;
import com.solnomex.app.adapter.MyIndicatorAdapter;
import com.solnomex.app.api.Api;
import com.solnomex.app.list.CategoryList;
import com.solnomex.app.order.CurtainActivity;
import com.solnomex.app.order.OrderSubActivity;
import com.solnomex.app.type.CartType;
import com.solnomex.app.type.CategoryType;
import com.solnomex.app.type.MsgType;
import com.solnomex.app.type.UserIsVipResponse;
import com.solnomex.app.type.UserResponse;
import com.solnomex.app.user.UserLoginActivity;
import com.solnomex.app.utils.LogUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车
 */
public class CartFragment extends BaseFragment implements View.OnClickListener {
    /**
     * llayoutBtnSort2 holds the second-level category buttons; handleData2 empties and refills it
     * for each new sub-category response.
     */
    LinearLayout      llayoutBtnSort2, llayoutAdd, llayoutList, llayoutTitle;
	/**
	 * Id of the selected second-level category, read from the button tag in selectedSort2. While
	 * it is null, both cart callbacks skip building the product list.
	 */
	String clsidSencond;

    TextView                  textEmpty;
    ImageButton               pruduct_detail_btn_back;
    Button                    pruduct_detail_call_help;
    TextView                  pruduct_detail_toptex;

    private LayoutInflater    mInflater;
    LocalBroadcastManager     broadcastManager;
    BroadcastReceiver         myBroadcastReceiver;
	/**
	 * When true, the next CategoryList is built with true and the flag is then cleared. Each
	 * second-level button click sets it again, and callback_shopcart uses a false flag plus an
	 * existing list to update only the badge.
	 */
	boolean is_cate =true;
    private ListView          cart_listview;
    private TextView          text_total_price, xiyi_time;
    private LinearLayout      cart_clean, liner_time_des;
    private Window            window;
    private RelativeLayout    relativeLayout;
    CategoryList              categoryList;
    /**
     * 按钮全选
     */
    private Button            cart_selectAll, cart_btnSub;
    ImageView                 imageCart;
    private RelativeLayout    rl;
    UserIsVipResponse isVipResponse;
    MsgType                   msgType;
    private CartListviewAdapter cartListviewAdapter;
    TextView                  textNum;
    /**
     * Upper limit for the summed volume of the selected items when the dialog's submit button is
     * pressed.
     */
    int                       maxVolume                     = 0;
    private Dialog            cart_Dialog;
    private TextView          tex_time_des;
    PullToRefreshListView     listview;
    private PathMeasure       mPathMeasure;

    /**
     * Null until the first cart response arrives. The badge, the dialog adapter and the totals all
     * read this list, and the dialog handlers change its elements in place.
     */
    ArrayList<CartType> cartTypes                     = null;
    ArrayList<CategoryType>     itemsTop                      = null;
    ArrayList<CategoryType>     itemsSencond                  = null;
    private ScrollIndicatorView scrollIndicatorView;  //顶部栏目

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
        if (isAdded()) {
            initRegister();
        }
        // Read once per creation; a later change to the preference is not seen until the fragment
        // is created again.
        maxVolume = MsStringUtils.str2int(mApp.getPreference("maxVolume"));
    }

    /**
     * Registers a local receiver for two actions. The city refresh action is accepted but does
     * nothing, and the cart-update action reloads the cart through callback_shopcart. onDestroy
     * unregisters the receiver.
     */
    private void initRegister() {
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        myBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                if (intent.getAction().equals("solnomex.city.REFRESH")) {
                } else if (intent.getAction().equals("solnomex.user.info.CART_UPDATE")) {
                    new Api(callback_shopcart, mApp).listShopCart();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("solnomex.city.REFRESH");
        intentFilter.addAction("solnomex.user.info.CART_UPDATE");
        broadcastManager.registerReceiver(myBroadcastReceiver, intentFilter);

    }

    @Override
    protected int getContentViewResourceId() {
        return R.layout.activity_category_list;
    }

    /**
     * Binds the views before initDate because initDate may go straight to startDisplaydataUi,
     * which touches scrollIndicatorView. isVip is then read from preferences and used later by the
     * pricing code.
     */
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = (LayoutInflater) getActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initView();
		initDate();

        if (mApp.isLogged()) {
        }

        // An empty preference and "0" both give a non-VIP user, and any other integer gives a VIP
        // user; callTestIsVip writes the "0" or "1". A non-numeric value makes Integer.parseInt
        // throw.
        if (TextUtils.isEmpty(mApp.getPreference("local.solnomex.isvip"))) {
            isVip = false;
        } else {
            if (Integer.parseInt(mApp.getPreference("local.solnomex.isvip")) == 0) {
                isVip = false;
            } else {
                isVip = true;
            }
        }
    }
    /**
     * 初始化所有数据
     */
    private void initDate() {
        // Top categories are fetched only once; a later call, such as one from onMessag, reuses
        // itemsTop and only reselects a tab.
        if (itemsTop == null) {
            new Api(callback_top, mApp).listTopCls();
        } else {
            // 顶部分类已加载，直接显示
            startDisplaydataUi();
        }
    }
    /**
     * Tells startDisplaydataUi which tab to click: null means tab 0, "do_myself" means a tab was
     * already tapped by hand so nothing is clicked, and any other value is parsed as a tab index.
     * For example, "2" clicks child 2 of the indicator.
     */
    String clsidTop = null;
    /**
     * Reused buffer that PathMeasure.getPosTan fills with the x and y of the current point on each
     * animation frame.
     */
    private float[] mCurrentPosition = new float[2];
	CallBack callback_top = new CallBack() {

		@SuppressWarnings("static-access")
		@Override
		public void onSuccess(String response) {
			Gson gson = new Gson();
			Type myClass;
			myClass = new TypeToken<ArrayList<CategoryType>>() {
			}.getType();
			itemsTop = gson.fromJson(response, myClass);
			// The adapter has to be in place before startDisplaydataUi, which needs the
			// indicator's child views to exist before it can click one.
			initTopData();
            startDisplaydataUi();
		}

		@SuppressWarnings("static-access")
		@Override
		public void onFailure(String error) {
			super.onFailure(error);
			showmessage("" + error);
			// Only a non-auth failure is logged; for 401 and 403 the message toast above is the
			// only reaction.
			if (this.getCode() != 403 && this.getCode() != 401) {
				Log.e("log", "CartFragment+顶部栏目不做处理");
			}
		}
	};

    /**
     * The selection and type chosen at submit are kept here because callback_preOrder, which runs
     * later, passes them on to the order screen.
     */
    private ArrayList<CartType> sub_lists = new ArrayList<CartType>();
    private String allTypes = "";

    private void initTopData() {
        scrollIndicatorView.setAdapter(new MyIndicatorAdapter(itemsTop, getActivity()));
        int selectColor = getResources().getColor(R.color.btn_color);
        int unSelectColor = getResources().getColor(R.color.gray666);
        scrollIndicatorView.setScrollBar(new ColorBar(context, selectColor, 3));

        // Selected and unselected tabs use the same text size, so the transition only changes the
        // color.
        final float SelectSize  = 15;
        scrollIndicatorView.setOnTransitionListener(new OnTransitionTextListener().setColor(selectColor, unSelectColor).setSize(SelectSize, SelectSize));
        scrollIndicatorView.setOnIndicatorItemClickListener(new Indicator.OnIndicatorItemClickListener() {
            @Override
            public boolean onItemClick(View clickItemView, int position) {
                // Setting the marker first keeps a later startDisplaydataUi call from clicking a
                // tab again over the user's choice.
                clsidTop = "do_myself";
                // Asks for the sub-categories of the tapped tab; callback_second then rebuilds the
                // second-level buttons.
                new Api(callback_second, mApp).listSubCls(itemsTop.get(position).clsId);
                return false;
            }
        });
    }

    /**
     * 显示数据
     **/
    private void startDisplaydataUi() {
        // Chooses the tab click that starts the category chain: a numeric clsidTop picks that tab,
        // null picks the first tab, and "do_myself" leaves the current tab alone.
        if (clsidTop != null) {
            if (clsidTop.equals("do_myself")) {
            } else {
                scrollIndicatorView.
                                           getFixdIndicatorView().getChildAt(MsStringUtils.str2int(clsidTop)).performClick();
            }
        } else {
            scrollIndicatorView.getFixdIndicatorView().getChildAt(0).performClick();
        }
    }
    CallBack callback_second = new CallBack() {

		@SuppressWarnings("static-access")
		@Override
		public void onSuccess(String response) {
			Gson gson = new Gson();
			Type myClass;
			myClass = new TypeToken<ArrayList<CategoryType>>() {
			}.getType();
			itemsSencond = gson.fromJson(response, myClass);
			// An empty sub-category list leaves the previous buttons and selection in place,
			// because handleData2 is not called.
			if (itemsSencond.size() > 0) {
				handleData2(itemsSencond);
			}
		}
	};
    CallBack callBack_first = new CallBack() {
        @Override
        public void onSuccess(String response) {
            Gson gson = new Gson();
            try {
                // Stores the first-order info. The list is built here only if the cart response
                // and a selected sub-category are already present; otherwise callback_shopcart
                // will build it once it arrives.
                msgType = gson.fromJson(response, MsgType.class);
                if (msgType == null || cartTypes == null || clsidSencond == null) {

                } else {
					// Both branches build the same CategoryList and differ only in the is_cate
					// value passed in, which is true just for the first build after a second-level
					// click.
					if(is_cate){
						categoryList = new CategoryList(listview, activity, clsidSencond, msgType, cartTypes,is_cate, CartFragment.this, isVip);
						is_cate = false;
					}else{
						categoryList = new CategoryList(listview, activity, clsidSencond, msgType, cartTypes,is_cate, CartFragment.this, isVip);
					}
                    if (cartTypes != null && cartTypes.size() > 0) {
                        double totalPrice = 0;
                        double totalOldPrice = 0;
                        int totalNumber = 0;
                        // For a first order every unit is priced at firstPrice, and the old price
                        // per unit is the larger of firstPrice and the item's price. Example:
                        // firstPrice 9.9, price 15, quantity 2 gives totalPrice 19.8 and
                        // totalOldPrice 30.
                        if (msgType.isFirst) {
                            for (int a = 0; a < cartTypes.size(); a++) {
                                totalNumber += cartTypes.get(a).quantity;
                                totalPrice += cartTypes.get(a).quantity * MsStringUtils.str2double(msgType.firstPrice);
                                if (MsStringUtils.str2double(msgType.firstPrice) > MsStringUtils.str2double(cartTypes.get(a).price)) {
                                    totalOldPrice += cartTypes.get(a).quantity * MsStringUtils.str2double(msgType.firstPrice);
                                } else {
                                    totalOldPrice += cartTypes.get(a).quantity * MsStringUtils.str2double(cartTypes.get(a).price);
                                }
                            }
                        } else {
                            // Otherwise each unit costs the member price or, for a VIP, the VIP
                            // price, while the old price always uses the list price. Only the unit
                            // count reaches the screen; the two totals are only logged.
                            for (int a = 0; a < cartTypes.size(); a++) {
                                totalNumber += cartTypes.get(a).quantity;
                                if (!isVip)
                                    totalPrice += cartTypes.get(a).quantity * MsStringUtils.str2double(cartTypes.get(a).memberPrice);
                                else
                                    totalPrice += cartTypes.get(a).quantity * MsStringUtils.str2double(cartTypes.get(a).vipPrice);
                                totalOldPrice += cartTypes.get(a).quantity * MsStringUtils.str2double(cartTypes.get(a).price);
                            }
                        }
                        LogUtils.e(totalOldPrice + "------" + totalPrice);
                        // Here the badge counts every unit in the cart whatever its flag_shop,
                        // unlike setTotalNumber, which counts only selected items.
                        textNum.setText("" + totalNumber);
                        textNum.setVisibility(View.VISIBLE);
                    } else {
                        textNum.setText("0");
                        textNum.setVisibility(View.GONE);
                    }
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }

		@Override
		public void onFailure(String error) {
			super.onFailure(error);
			// A 403 refreshes the token, and callback_refresh then reloads the cart and, while no
			// first-order info has arrived, asks for it again. A 401 broadcasts FINISH and opens
			// the login screen.
			if (this.getCode() == 403) {
				new Api(callback_refresh, mApp).refreshToken(mApp.getrefreshToken());
			} else if (this.getCode() == 401) {
                showmessage("登录状态失效，需重新登录");
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.solnomex.FINISH"));
                startActivity(new Intent(context, UserLoginActivity.class));
			} else {
				showmessage(error);
			}
		}
	};
    /**
     * Rebuilds one button per sub-category and selects the first, so each new sub-category
     * response ends in selectedSort2 and a fresh load for that category.
     */
    private void handleData2(ArrayList<CategoryType> itemsSencond) {
        llayoutBtnSort2.removeAllViews();
        getMetricsDensity();
        getWidth();
        View item = null;
        View viewLine = null;
        Button btnSort = null;
        for (int a = 0; a < itemsSencond.size(); a++) {
            item = mInflater.inflate(R.layout.list_item_category2, null);
            btnSort = (Button) item.findViewById(R.id.btnSort);
            viewLine = item.findViewById(R.id.viewLine);
            btnSort.setText(itemsSencond.get(a).name);
            // The button tag carries the category id that selectedSort2 copies into clsidSencond.
            btnSort.setTag(itemsSencond.get(a).clsId);
            btnSort.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
					// A click makes the next cart or first-order callback build a new CategoryList
					// instead of only updating the badge.
					is_cate =true;
                    Button btn = (Button) v;
                    selectedSort2(btn);
                }
            });
            llayoutBtnSort2.addView(item);

            // Only the first item shows its divider line, and selecting it here starts loading its
            // products without waiting for a tap.
            if (a == 0) {
                viewLine.setVisibility(View.VISIBLE);
                selectedSort2(btnSort);

            } else {
                viewLine.setVisibility(View.GONE);
            }
        }
    }
    Button btnSortSelected2;

    /**
     * Gives the old selection back its normal color and marks the new one before loading. Calling
     * this with the button that is already selected still reloads.
     */
    public void selectedSort2(Button btn) {
        if (btnSortSelected2 != null) {
            btnSortSelected2.setTextColor(getResources().getColor(R.color.btn_color));
            btnSortSelected2.setSelected(false);
        }
        btnSortSelected2 = btn;
        btnSortSelected2.setTextColor(getResources().getColor(R.color.white));
        btnSortSelected2.setSelected(true);
        clsidSencond = (String) btn.getTag();
        shownum();
    }
    /**
     * Logged-in users get a list built by the cart and first-order callbacks, while a guest gets a
     * CategoryList at once without cart or first-order data.
     */
    private void shownum() {
        if (mApp.isLogged()) {
            // 先获取购物车，再查询是否首单
            new Api(callback_shopcart, mApp).listShopCart();
            // The two requests are sent back to back, and each callback builds the list only once
            // the other's data is present.
            new Api(callBack_first, mApp).isFirstOrder();
        } else {
            categoryList = new CategoryList(listview, activity, clsidSencond, CartFragment.this, isVip);
        }
    }

    private void initView() {
        pruduct_detail_btn_back = (ImageButton) view.findViewById(R.id.pruduct_detail_btn_back);
        pruduct_detail_call_help = (Button) view.findViewById(R.id.pruduct_detail_call_help);
        pruduct_detail_toptex = (TextView) view.findViewById(R.id.pruduct_detail_toptex);
        pruduct_detail_toptex.setText("全部分类");

        // The back and help buttons of the shared header take up space but are invisible in this
        // fragment.
        pruduct_detail_btn_back.setVisibility(View.INVISIBLE);
        pruduct_detail_call_help.setVisibility(View.INVISIBLE);

        llayoutList = (LinearLayout) view.findViewById(R.id.llayoutList);
        textEmpty = (TextView) view.findViewById(R.id.textEmpty);
        listview = (PullToRefreshListView) view.findViewById(R.id.listview);
        llayoutAdd = (LinearLayout) view.findViewById(R.id.llayoutAdd);
        llayoutBtnSort2 = (LinearLayout) view.findViewById(R.id.llayoutBtnSort2);

        textNum = (TextView) view.findViewById(R.id.textNum);
        llayoutTitle = (LinearLayout) view.findViewById(R.id.llayoutTitle);
        imageCart = (ImageView) view.findViewById(R.id.imageCart);
        imageCart.setOnClickListener(this);
        rl = (RelativeLayout) view.findViewById(R.id.rl);
        scrollIndicatorView = (ScrollIndicatorView) view.findViewById(R.id.singleTab_scrollIndicatorView);
    }

    /**
     * Handles the cart icon plus the three dialog controls; initDialogView registers this fragment
     * as their listener each time the dialog is created.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageCart:
                if (!mApp.isLogged())
                    showmessage("请先登录");
                else {
                    // The dialog opens only for a loaded, non-empty cart; a null cartTypes before
                    // the first cart response also gives the add-items message.
                    if (cartTypes != null && cartTypes.size() > 0)
                        showShopCartDialog();
                    else
                        showmessage("请添加商品");
                }
                break;
            case R.id.cart_clean:
                Log.e("log", "cart_clean被点击了");
                // Collects the selected product ids as a comma list. For example, ids 12 and 34
                // build "12,34," and the last comma is cut to give "12,34".
                String ids = "";
                int del_count = 0;
                for (int a = 0; a < cartTypes.size(); a++) {
                    if (cartTypes.get(a).flag_shop) {
                        Log.e("log", "清空：循环条目的状态cartTypes.get(i).flag_shop" + cartTypes.get(a).flag_shop);
                        ids += cartTypes.get(a).productId + ",";
                        del_count++;
                    }
                }
                if (ids.length() > 0) {
                    ids = ids.substring(0, ids.length() - 1);
                    // Deleting every item needs a confirmation dialog first, while deleting only
                    // some of them calls the server straight away; callback_del handles both
                    // results.
                    if (del_count == cartTypes.size()) {
                        // 如果删除数量和总数相等
                        showDelAllDialog(getActivity(), callback_del, ids, "清空购物车", "确认要清空购物车?");
                    } else {
                        new Api(callback_del, mApp).delMultiFromCart(ids);
                    }
                } else {
                    showmessage("请选择要删除的衣物");
                }
                break;
            case R.id.cart_selectAll:
                // Toggles every item's selection to match the new state of the select-all button,
                // then redraws the list and the totals.
                if (cart_selectAll.isSelected()) {
                    cart_selectAll.setSelected(false);
                    for (int i = 0; i < cartTypes.size(); i++) {
                        cartTypes.get(i).flag_shop = false;
                    }
                } else {
                    cart_selectAll.setSelected(true);
                    for (int i = 0; i < cartTypes.size(); i++) {
                        cartTypes.get(i).flag_shop = true;
                    }
                }
                cartListviewAdapter.setList(cartTypes, isVip);
                setDialogDate();
                break;
            case R.id.cart_btnSub:
                // Sums the volume of the selected items and counts them by category_type before
                // deciding where the order goes.
                int order_volume = 0;
                int typeAll1 = 0;
                int typeAll2 = 0;
                int typeAll3 = 0;
                String allType = "";
                ArrayList<CartType> sub_list = new ArrayList<CartType>();
                for (int a = 0; a < cartTypes.size(); a++) {
                    if (cartTypes.get(a).flag_shop) {
                        sub_list.add(cartTypes.get(a));
                        int quantity = cartTypes.get(a).quantity;
                        // Volume is counted per unit. For example, volume 2 at quantity 3 adds 6.
                        order_volume += cartTypes.get(a).volume * quantity;
                        if (cartTypes.get(a).category_type == 1) {
                            // 一般商品
                            typeAll1++;
                        }
                        if (cartTypes.get(a).category_type == 2) {
                            // 植物商品
                            typeAll2++;
                        }
                        if (cartTypes.get(a).category_type == 3) {
                            // 服务类商品
                            typeAll3++;
                        }
                    }
                }
                if (sub_list.size() == 0) {
                    showmessage("请添加衣物");
                    break;
                }
                Log.e("log", "此时的maxVolume为" + maxVolume);
                Log.e("log", "此时的order_volume为" + order_volume);
                // A total exactly equal to maxVolume is still accepted.
                if (order_volume <= maxVolume) {
                    // Service items (type 3) must be ordered alone: any type 1 or type 2 item with
                    // them only shows a toast. Otherwise they go to CurtainActivity with an empty
                    // allType and the selected total.
                    if (typeAll3 > 0) {
                        if (typeAll1 > 0) {
                            Toast.makeText(mApp, "服务类商品只能单独下单", Toast.LENGTH_SHORT).show();
                            break;
                        } else if (typeAll2 > 0) {
                            Toast.makeText(mApp, "亲，绿植要和衣物一起下单哦", Toast.LENGTH_SHORT).show();
                            break;
                        } else {
                            Intent intent = new Intent(getActivity(), CurtainActivity.class);
                            intent.putExtra("cartTypes", sub_list);
                            intent.putExtra("allType", allType);
                            intent.putExtra("totalPrice", getTotalPrice());
                            startActivity(intent);
                            cart_Dialog.dismiss();
                        }
                    } else {
                        // Without service items, allType is "" when any type 1 item is selected
                        // and "lvzhi" when only type 2 items are; types outside 1 to 3 leave it
                        // "".
                        if (typeAll1 > 0) {
                            allType = "";
                        } else if (typeAll2 > 0) {
                            allType = "lvzhi";
                        }
                        getPreOrder(sub_list, allType);
                    }
                } else {
                    showMyMsgDialog("已超出云柜最大容量", "建议您分开下单", getActivity(), false);
                }
                break;
            default:
                break;

        }
    }

    /**
     * Saves the selection for callback_preOrder, builds the product JSON and sends the pre-order
     * request along with a random string.
     */
    private void getPreOrder(ArrayList<CartType> sub_list, String allType) {
        allTypes = allType;
        sub_lists = sub_list;

        long min = 1, max = 10000000;
        // nextDouble is in [0, 1), so the value is 1 plus a number from 0 to 9999998, between 1
        // and 9999999. A draw of 0.5 gives 5000000, making "0.5000000".
        long rangeLong = (min + ((long) (new Random().nextDouble() * (max - min))));
        System.out.println(rangeLong);
        // No zero padding is added, so a draw of 42 becomes "0.42".
        String randomNum = "0." + rangeLong;
        String productItems = "";

        try {
            JSONArray jsonArray = new JSONArray();
            for (int k = 0; k < sub_list.size(); k++) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("productId", sub_list.get(k).productId);
                jsonObject.put("productNumber", sub_list.get(k).quantity);
                // Each selected product is sent with the member or VIP price that matches isVip,
                // as {"productId":…,"productNumber":…,"productPrice":…}.
                if (!isVip) {
                    jsonObject.put("productPrice", sub_list.get(k).memberPrice);
                } else {
                    jsonObject.put("productPrice", sub_list.get(k).vipPrice);
                }
                jsonArray.put(jsonObject);
            }
            // If a JSONException is thrown, productItems stays "" and the request is still sent.
            productItems = jsonArray.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        new Api(callback_preOrder, mApp).preOrder(productItems, randomNum);

    }

    CallBack callback_preOrder = new CallBack() {
        // The response body is not read; success alone opens the order screen with the values
        // saved by getPreOrder and closes the cart dialog.
        @Override
        public void onSuccess(String response) {
            //跳转到订单提交页
            Intent intent = new Intent(getActivity(), OrderSubActivity.class);
            intent.putExtra("cartTypes", sub_lists);
            intent.putExtra("allType", allTypes);
            startActivity(intent);
            cart_Dialog.dismiss();
        }


        @Override
        public void onFailure(String error) {
            super.onFailure(error);
            // Only a 500 error reaches the user as a toast; other failures get just what the base
            // CallBack does.
            if (this.getCode() == 500) {
                NotificationsUtil.ToastMessage(context, error);
            }
        }
    };
    /**
     * 购物车dialog
     */
    private void showShopCartDialog() {
        // A new Dialog and adapter are made on each opening. The steps run in order: bind the
        // views, select every item, size the window, attach the adapter, fill in the totals, then
        // show.
        cart_Dialog = new Dialog(context, R.style.my_dialog);
        relativeLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_dialog_cart, null);
        cart_Dialog.setContentView(relativeLayout);
        window = cart_Dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        cart_Dialog.setCanceledOnTouchOutside(true);
        window.setWindowAnimations(R.style.dialogstyle);
        initDialogView(cart_Dialog);
        // Every item starts selected, which matches cart_selectAll being set selected in
        // initDialogView.
        initProductFlag();
        setDialogAtrabiut();
        cartListviewAdapter = new CartListviewAdapter(cartTypes, context, isVip);
        cart_listview.setAdapter(cartListviewAdapter);
        setDialogDate();
        cart_Dialog.show();
        cartListviewAdapter.setOnItemClickListener(new CartListviewAdapter.OnItemClickListener() {
            @Override
            public void onButtonSelectItemClick(Button button, int position) {
                // Unselecting an item always clears select-all, while selecting one asks
                // checkIfAllSelect whether every item is now selected.
                if (cartTypes.get(position).flag_shop) {
                    cartTypes.get(position).flag_shop = false;
                    button.setSelected(false);
                    if (cart_selectAll.isSelected()) {
                        cart_selectAll.setSelected(false);
                    }
                } else {
                    cartTypes.get(position).flag_shop = true;
                    button.setSelected(true);
                    checkIfAllSelect();
                }
                setDialogDate();
                cartListviewAdapter.setList(cartTypes, isVip);
            }

            @Override
            public void onButtonAddItemClick(String productid, int position) {
                Log.e("log", "条目选择按钮的回掉" + productid);
                // The quantity is raised locally before the server call, so the badge and totals
                // update at once; callBackadd then only rechecks select-all.
                cartTypes.get(position).quantity++;
                cartListviewAdapter.setList(cartTypes, isVip);
                setTotalNumber();
                setDialogDate();

                String price;
                if (!isVip) {
                    price = cartTypes.get(position).memberPrice;
                } else {
                    price = cartTypes.get(position).vipPrice;
                }
                new Api(callBackadd, mApp).addToShopCart(productid, "1", price);
            }

            @Override
            public void onButtonDeleteItemClick(String productid, int position) {
                Log.e("log", "条目选择按钮的回掉" + productid);
                // Removing the last unit of the only item closes the dialog, and callbackdelete
                // reloads the now empty cart.
                if (cartTypes.size() == 1 && cartTypes.get(position).quantity == 1) {
                    // 减最后一件
                    new Api(callbackdelete, mApp).delFromShopCart(productid, 1);
                    cart_Dialog.dismiss();
                } else {
                    if (cartTypes.get(position).quantity > 1) {
                        cartTypes.get(position).quantity--;
                        cartListviewAdapter.setList(cartTypes, isVip);
                        setTotalNumber();
                        setDialogDate();
                        new Api(callbackdelete_2, mApp).delFromShopCart(productid, 1);

                    } else {
                        // At quantity 1 the item is taken out of the local list, and
                        // setDialogAtrabiut runs again so the window shrinks to the fewer rows.
                        cartTypes.remove(position);
                        cartListviewAdapter.setList(cartTypes, isVip);
                        setTotalNumber();
                        setDialogDate();
                        setDialogAtrabiut();
                        new Api(callbackdelete_2, mApp).delFromShopCart(productid, 1);
                    }
                }
            }
        });
    }

    /**
     * Puts the dialog at full screen width, shows at most three list rows before scrolling, then
     * measures the content to set the window height.
     */
    private void setDialogAtrabiut() {
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = -10;

        wl.width = getResources().getDisplayMetrics().widthPixels;
        if (cartTypes.size() >= 3) {
            int item_size = 3;
            ViewGroup.LayoutParams layoutParams = cart_listview.getLayoutParams();
            layoutParams.height = getListHeight(item_size);
            cart_listview.setLayoutParams(layoutParams);

        } else {
            int item_size = cartTypes.size();
            ViewGroup.LayoutParams layoutParams = cart_listview.getLayoutParams();
            layoutParams.height = getListHeight(item_size);
            cart_listview.setLayoutParams(layoutParams);
        }
        // Both specs are 0, which is MeasureSpec.UNSPECIFIED, so the layout reports its natural
        // height including the new list height.
        relativeLayout.measure(0, 0);
        wl.height = relativeLayout.getMeasuredHeight();
        wl.alpha = 9;
        window.setAttributes(wl);
    }

    private void initProductFlag() {
        for (int a = 0; a < cartTypes.size(); a++) {
            cartTypes.get(a).flag_shop = true;
        }
    }

    /**
     * 设置Dialog页面的总价和清洗时间
     */
    private void setDialogDate() {
        // The time notice can appear or disappear, changing the content height, so the window is
        // resized in both branches.
        text_total_price.setText("￥" + getTotalPrice());
        xiyi_time.setText("清洗时间：" + getOrderLongestTime(cartTypes) + "天左右");
        if (checkIfNotificationOrderTime(cartTypes)) {
            liner_time_des.setVisibility(View.VISIBLE);
            setDialogAtrabiut();
        } else {
            liner_time_des.setVisibility(View.GONE);
            setDialogAtrabiut();
        }
    }

    /**
     * 按条目数计算购物车列表高度
     */
    private int getListHeight(int item_size) {
        // Each row is a fixed fraction of getHeight(). For example, a value of 1000 gives rows of
        // about 174.35, and three rows give 523.
        float itemHeightRatio = (float) 0.17435321;
        float itemHeight = itemHeightRatio * getHeight();
        float item_all = item_size * itemHeight;
        return (int) item_all;
    }

    /**
     * 购物车dialog布局
     */
    private void initDialogView(Dialog cart_dialog) {
        // Looks up the controls inside the newly inflated dialog, so these fields always point at
        // the latest dialog's views.
        cart_listview = (ListView) cart_dialog.findViewById(R.id.cart_listview);
        cart_selectAll = (Button) cart_dialog.findViewById(R.id.cart_selectAll);
        cart_selectAll.setSelected(true);
        cart_selectAll.setOnClickListener(this);
        cart_btnSub = (Button) cart_dialog.findViewById(R.id.cart_btnSub);
        cart_btnSub.setOnClickListener(this);
        cart_clean = (LinearLayout) cart_dialog.findViewById(R.id.cart_clean);
        cart_clean.setOnClickListener(this);
        text_total_price = (TextView) cart_dialog.findViewById(R.id.text_total_price);
        xiyi_time = (TextView) cart_dialog.findViewById(R.id.xiyi_time);
        tex_time_des = (TextView) cart_dialog.findViewById(R.id.tex_time_des);
        liner_time_des = (LinearLayout) cart_dialog.findViewById(R.id.liner_time_des);
    }

    /**
     * Chooses between memberPrice and vipPrice everywhere prices are computed or sent.
     */
    boolean isVip = false;

    /**
     * 获取选中的总价
     */
    private double getTotalPrice() {
        double totalPrice = 0;
        for (int a = 0; a < cartTypes.size(); a++) {
            if (cartTypes.get(a).flag_shop) {
                String price;
                if (!isVip) {
                    price = cartTypes.get(a).memberPrice;
                } else {
                    price = cartTypes.get(a).vipPrice;
                }
                totalPrice += cartTypes.get(a).quantity * MsStringUtils.str2double(price);
            }
        }
        return MsStringUtils.doubleFormat1(totalPrice);
    }

    /**
     * 检测是否全选选中
     */
    private void checkIfAllSelect() {
        int flagCount = 0;
        for (int a = 0; a < cartTypes.size(); a++) {
            if (cartTypes.get(a).flag_shop) {
                flagCount++;
                if (flagCount == cartTypes.size()) {// 被选择的数量和总的原数量一致，那么就修改标志位
                    cart_selectAll.setSelected(true);
                } else {
                    cart_selectAll.setSelected(false);
                }
            }
        }
    }

    /**
     * This stores "0" or "1" in the same preference that init() reads. A non-numeric isVip makes
     * Integer.valueOf throw NumberFormatException, which the JsonParseException catch does not
     * handle.
     */
    private CallBack callTestIsVip = new CallBack() {
        @Override
        public void onSuccess(String response) {
            Log.e("", "老用户更新成功222" + response);
            Gson gson = new Gson();
            try {
                isVipResponse = gson.fromJson(response, UserIsVipResponse.class);
                if (isVipResponse != null) {
                    if (Integer.valueOf(isVipResponse.isVip).intValue() == 0) {
                        mApp.setPreference("local.solnomex.isvip", "0");
                        isVip = false;
                    } else {
                        mApp.setPreference("local.solnomex.isvip", "1");
                        isVip = true;
                    }
                    // The VIP date and level are stored whatever the VIP answer is.
                    mApp.setPreference("local.solnomex.vipdate", isVipResponse.vipDate);
                    mApp.setPreference("local.solnomex.sviplevel", isVipResponse.svipLevel);
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String error) {
            Log.e("", "老用户更新失败222" + error);
        }
    };

	/**
	 * Used when the last unit in the cart is removed; reloading the cart refreshes the badge and
	 * list through callback_shopcart.
	 */
	private CallBack callbackdelete = new CallBack() {
		@Override
		public void onSuccess(String response) {
			new Api(callback_shopcart, mApp).listShopCart();
		}
	};
	/**
	 * The local list was already updated before the request, so success only rechecks the
	 * select-all state.
	 */
	private CallBack callbackdelete_2 = new CallBack() {
		@Override
		public void onSuccess(String response) {
			checkIfAllSelect();
		}
	};
    private CallBack callBackadd = new CallBack() {
        @Override
        public void onSuccess(String response) {
            checkIfAllSelect();
        }


    };
    /**
     * Replaces cartTypes with freshly parsed objects, then updates the category list, the badge
     * and, if the dialog has been built, the dialog.
     */
    CallBack callback_shopcart = new CallBack() {
        @Override
        public void onSuccess(String response) {
            Gson gson = new Gson();
            Type myClass;
            myClass = new TypeToken<ArrayList<CartType>>() {
            }.getType();
            cartTypes = gson.fromJson(response, myClass);
            if (msgType == null || cartTypes == null || clsidSencond == null) {

            } else {
                // Three cases: right after a second-level click a new list is built; with a list
                // already present only the badge changes, to the selected-unit count; with no list
                // yet one is built.
                if(is_cate){
					categoryList = new CategoryList(listview, activity, clsidSencond, msgType, cartTypes,is_cate, CartFragment.this, isVip);
					is_cate = false;
				}else if(categoryList != null){
					setTotalNumber();
				}else{
					categoryList = new CategoryList(listview, activity, clsidSencond, msgType, cartTypes,is_cate, CartFragment.this, isVip);
				}
                if (cartTypes != null && cartTypes.size() > 0) {
                    double totalPrice = 0;
                    double totalOldPrice = 0;
                    int totalNumber = 0;
                    if (msgType.isFirst) {
                        for (int a = 0; a < cartTypes.size(); a++) {
                            totalNumber += cartTypes.get(a).quantity;
                            totalPrice += cartTypes.get(a).quantity * MsStringUtils.str2double(msgType.firstPrice);
                            if (MsStringUtils.str2double(msgType.firstPrice) > MsStringUtils.str2double(cartTypes.get(a).price)) {
                                totalOldPrice += cartTypes.get(a).quantity * MsStringUtils.str2double(msgType.firstPrice);
                            } else {
                                totalOldPrice += cartTypes.get(a).quantity * MsStringUtils.str2double(cartTypes.get(a).price);
                            }
                        }
                    } else {
                        for (int a = 0; a < cartTypes.size(); a++) {
                            totalNumber += cartTypes.get(a).quantity;
                            if (!isVip)
                                totalPrice += cartTypes.get(a).quantity * MsStringUtils.str2double(cartTypes.get(a).memberPrice);
                            else
                                totalPrice += cartTypes.get(a).quantity * MsStringUtils.str2double(cartTypes.get(a).vipPrice);

                            totalOldPrice += cartTypes.get(a).quantity * MsStringUtils.str2double(cartTypes.get(a).price);
                        }
                    }
                    textNum.setText("" + totalNumber);
                    textNum.setVisibility(View.VISIBLE);
                } else {
                    textNum.setText("0");
                    textNum.setVisibility(View.GONE);
                }
            }

            // The adapter exists only after the dialog has been opened once. The new objects are
            // all marked selected before the totals and rows are redrawn.
            if (cartListviewAdapter != null) {
                setDialogAtrabiut();
                initProductFlag();
                setDialogDate();
                cartListviewAdapter.setList(cartTypes, isVip);
            }
        }

		@Override
		public void onFailure(String error) {
			super.onFailure(error);
			// Same 401 and 403 handling as callBack_first, but other errors are only logged and
			// not shown.
			if (this.getCode() == 403) {
				new Api(callback_refresh, mApp).refreshToken(mApp.getrefreshToken());
			} else if (this.getCode() == 401) {
				showmessage("登录状态失效，需重新登录");
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.solnomex.FINISH"));
                startActivity(new Intent(context, UserLoginActivity.class));
			} else {
				Log.e("log", "服务异常，没登陆，刷token等");
			}
		}
	};
    CallBack callback_refresh = new CallBack() {
        @Override
        public void onSuccess(String response) {
            Gson gson = new Gson();
            UserResponse user;
            try {
                user = gson.fromJson(response, UserResponse.class);
                // The new token is stored before the cart request is retried, so the retry carries
                // it. The first-order request is retried too while its answer is still missing.
                if (user != null && user.token != null) {
                    mApp.setPreference("local.solnomex.token", user.token);
                    new Api(callback_shopcart, mApp).listShopCart();
                    if (msgType == null)
                        new Api(callBack_first, mApp).isFirstOrder();
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String error) {
            super.onFailure(error);
        }
    };

    /**
     * Closes the dialog before reloading, so the refreshed cart is seen the next time it opens.
     */
    CallBack     callback_del                  = new CallBack() {
                                                   @Override
                                                   public void onSuccess(String response) {
                                                       Log.e("log", "删除成功,再次获取购物车");
                                                       cart_Dialog.dismiss();
                                                       new Api(callback_shopcart, mApp).listShopCart();
                                                   }

                                                   @Override
                                                   public void onFailure(String error) {
                                                       super.onFailure(error);
                                                       NotificationsUtil.ToastMessage(context, error);
                                                   }
                                               };

    /**
     * 添加动画
     *
     * @param iv
     */
    public void addCart(ImageView iv) {
        final ImageView goods = new ImageView(context);
        goods.setImageDrawable(iv.getDrawable());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(80, 80);
        // The copy is 80 by 80 pixels and is moved only by translation, so all coordinates below
        // are relative to rl's top-left corner.
        rl.addView(goods, params);

        int[] parentLocation = new int[2];
        rl.getLocationInWindow(parentLocation);

        int[] startLoc = new int[2];
        iv.getLocationInWindow(startLoc);

        int[] endLoc = new int[2];
        imageCart.getLocationInWindow(endLoc);

        // Window positions minus rl's position give coordinates inside rl, shifted to the centre
        // of the source image.
        float startX = startLoc[0] - parentLocation[0] + iv.getWidth() / 2;
        float startY = startLoc[1] - parentLocation[1] + iv.getHeight() / 2;

        // The end point is a fifth of the way across the cart icon, at its top edge.
        float toX = endLoc[0] - parentLocation[0] + imageCart.getWidth() / 5;
        float toY = endLoc[1] - parentLocation[1];

        Path path = new Path();
        path.moveTo(startX, startY);
        // The control point sits halfway across at the start height, so the path first runs
        // sideways and then curves towards the cart. For example, (100,400) to (300,50) uses the
        // control point (200,400).
        path.quadTo((startX + toX) / 2, startY, toX, toY);

        mPathMeasure = new PathMeasure(path, false);
        // Animates the distance along the path from 0 to its full length in 500 ms at constant
        // speed, turning each distance into a point with getPosTan.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, mPathMeasure.getLength());
        valueAnimator.setDuration(500);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                // 获取当前点坐标封装到mCurrentPosition
                mPathMeasure.getPosTan(value, mCurrentPosition, null);
                // 设置动画的移动坐标
                goods.setTranslationX(mCurrentPosition[0]);
                goods.setTranslationY(mCurrentPosition[1]);
            }
        });
        valueAnimator.start();
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // 获取购物车
                new Api(callback_shopcart, mApp).listShopCart();
                rl.removeView(goods);

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * 获取购物车中订单最长的时间
     */
    public int getOrderLongestTime(ArrayList<CartType> list) {
        // Takes the longest wash_time among selected items only; with nothing selected the result
        // is 0.
        int longestTime = 0;
        for (int a = 0; a < list.size(); a++) {
            if (list.get(a).flag_shop) {
                if (list.get(a).wash_time > longestTime) {
                    longestTime = list.get(a).wash_time;
                }
            }
        }
        return longestTime;
    }

    /**
     * 检查提示时间
     */
    public boolean checkIfNotificationOrderTime(ArrayList<CartType> list) {
        // True only when the selected items mix a 7-day item with one of 3 to 5 days. For example,
        // 7 and 4 give true, while 7 and 6 or 4 and 5 give false.
        boolean hasSevenDayItem = false;
        boolean hasThreeToFiveDayItem = false;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).flag_shop) {
                if (list.get(i).wash_time == 7) {
                    hasSevenDayItem = true;
                }
                if (3 <= list.get(i).wash_time && list.get(i).wash_time <= 5) {
                    hasThreeToFiveDayItem = true;
                }
            }
        }
        if (hasSevenDayItem && hasThreeToFiveDayItem) {
            return true;
        }
        return false;
    }

    /**
     * Counts only selected units, unlike the cart callbacks' own sums, which count every unit.
     */
    private void setTotalNumber() {
        textNum.setText("" + getTotalNumber());
    }

    private int getTotalNumber() {
        int number = 0;
        for (int i = 0; i < cartTypes.size(); i++) {
            if (cartTypes.get(i).flag_shop) {
                number += cartTypes.get(i).quantity;
            }
        }
        return number;
    }

    @Override
    public void onDestroy() {
        // clsidTop is reset so a new instance starts again from the first tab unless a new string
        // event arrives.
        super.onDestroy();
        clsidTop = null;
        // This clears every sticky event on the default bus, not only the strings handled here,
        // and then unregisters this fragment and the local receiver.
        EventBus.getDefault().removeAllStickyEvents();
        EventBus.getDefault().unregister(this);
        broadcastManager.unregisterReceiver(myBroadcastReceiver);
    }
    /**
     * "local.solnomex.SHUAXIN_CART" reloads the cart. Any other string is taken as a top tab
     * index for clsidTop.
     */
    @Subscribe(sticky = true ,threadMode = ThreadMode.MAIN)
    public void onMessag(String str){
        // Runs on the main thread. When top categories are missing they are fetched first, and
        // callback_top then clicks the tab given here.
        if (str.equals("local.solnomex.SHUAXIN_CART")) {
            new Api(callback_shopcart, mApp).listShopCart();
        } else {
            clsidTop = str;
            if (itemsTop == null) {
                initDate();
            } else {
                // 顶部分类已加载，直接显示
                startDisplaydataUi();
            }
        }
    }

}
