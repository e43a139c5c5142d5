/*
 * Shows one service order fetched by id, turns its status codes into a status label and up to two
 * action buttons, and lays out its items and discount amounts. ensureUi reads the id from the
 * launching intent and starts getOrderDetail, and callBack parses the reply into orderViewType,
 * which the click handlers and the other callbacks then read. Each action button picks its
 * behaviour by comparing its current text, so the labels callBack sets for a status decide what a
 * tap does. Cancelling goes through an in-page confirm panel, deleteOrder, a token refresh on 403,
 * and a local ORDER_UPDATE broadcast that makes each instance of this screen reload.
 */
package com.solnomex.app.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.chemanman.lib_mgson.MGson;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.mslibs.api.CallBack;
import com.mslibs.utils.MsStringUtils;
import com.mslibs.utils.NotificationsUtil;
import com.solnomex.app.MainActivity;
import com.solnomex.app.R;
import com.solnomex.app.adapter.OrderViewShowListAdapter;
import com.solnomex.app.api.Api;
import com.solnomex.app.type.OrderSubType;
import com.solnomex.app.type.OrderViewType;
import com.solnomex.app.type.PreOrderType;
import com.solnomex.app.type.UserResponse;
import com.solnomex.app.user.UserLoginActivity;
import com.solnomex.app.user.UserShareActivity;
import com.solnomex.app.utils.Validate;
import com.solnomex.app.widget.FLActivity;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Random;

//订单 view 显示
public class ServiceOrderViewActivity extends FLActivity {
	/**
	 * Registered in onCreate and unregistered in onDestroy; both calls must use this same manager
	 * and receiver pair.
	 */
	LocalBroadcastManager broadcastManager;
	BroadcastReceiver myBroadcastReceiver;
	LinearLayout order_remake_more;
	ScrollView mScrollView;
	LinearLayout llayoutBtns;
	Button btnAction2, btnAction1;
	TextView indoorAddress, indoorTime;
	/**
	 * Comes from the launching intent's "orderId" extra and drives every detail reload, while
	 * cancel, pay and return-wash requests take the id from the loaded orderViewType instead.
	 */
	String orderId;
	TextView textTime, textNo, textOrderType;
	LinearLayout couponLL, washll, memberll;// 钱信息布局
	TextView order_totle_money_now;// 总金额
	TextView order_wash_money_title, order_wash_money_now;// 洗车折扣
	TextView order_member_money_title, order_member_money_now;// 会员折扣
	TextView order_coupon_money_title, order_coupon_money_now;// 卡卷
	TextView textllDesc;// 弹出框文本
	LinearLayout llayoutDialog;// 弹出框容器
	Button btnllSure;// 弹出框按钮
	Button btnllCancal;
	/**
	 * Null until the first successful getOrderDetail reply; the button handlers, preOrder and
	 * refreshForCancelCallBack dereference it, so they rely on a detail having loaded.
	 */
	OrderViewType orderViewType;// 大订单
	ListView order_pruduct_list;
	Button btnViewServiceProcess;// 查看服务历程

	// 取消订单信息
	LinearLayout cancelAll;
	TextView cancelTitle;
	TextView cancelMoney;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		navSetContentView(R.layout.activity_service_order_view);
		mInflater = (LayoutInflater) mActivity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// linkUiVar must run first: bindListener attaches listeners to the views it looks up, and
		// ensureUi and the callbacks write into those same views.
		this.linkUiVar();
		this.bindListener();
		this.ensureUi();

		broadcastManager = LocalBroadcastManager.getInstance(this.mActivity);
		// Reloads the detail whenever an order-update broadcast arrives, including the one this
		// screen sends itself after a successful cancel.
		myBroadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals("solnomex.user.info.ORDER_UPDATE")) { // 订单更新
					new Api(callBack, mApp).getOrderDetail(orderId);
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("solnomex.user.info.ORDER_UPDATE");

		broadcastManager.registerReceiver(myBroadcastReceiver, intentFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering here keeps later broadcasts from starting reloads whose callback would
		// write into a destroyed activity's views.
		broadcastManager.unregisterReceiver(myBroadcastReceiver);
	}

	@Override
	public void linkUiVar() {
		order_remake_more = (LinearLayout) findViewById(R.id.order_remake_more);
		mScrollView = (ScrollView) findViewById(R.id.mScrollView);
		llayoutBtns = (LinearLayout) findViewById(R.id.llayoutBtns);
		btnAction2 = (Button) findViewById(R.id.btnAction2);
		btnAction1 = (Button) findViewById(R.id.btnAction1);
		indoorAddress = (TextView) findViewById(R.id.indoorAddress);
		indoorTime = (TextView) findViewById(R.id.indoorTime);

		textTime = (TextView) findViewById(R.id.textTime);
		textNo = (TextView) findViewById(R.id.textNo);
		textOrderType = (TextView) findViewById(R.id.textOrderType);

		couponLL = (LinearLayout) findViewById(R.id.couponLL);// 当优惠券没有的时候 没有这个布局

		// 金钱信息
		washll = (LinearLayout) findViewById(R.id.washLL);
		memberll = (LinearLayout) findViewById(R.id.memberll);
		order_totle_money_now = (TextView) findViewById(R.id.order_totle_money_now);
		order_wash_money_title = (TextView) findViewById(R.id.order_wash_money_title);
		order_wash_money_now = (TextView) findViewById(R.id.order_wash_money_now);
		order_member_money_title = (TextView) findViewById(R.id.order_member_money_title);
		order_member_money_now = (TextView) findViewById(R.id.order_member_money_now);
		order_coupon_money_title = (TextView) findViewById(R.id.order_coupon_money_title);
		order_coupon_money_now = (TextView) findViewById(R.id.order_coupon_money_now);

		textllDesc = (TextView) findViewById(R.id.textllDesc);
		llayoutDialog = (LinearLayout) findViewById(R.id.llayoutDialog);
		btnllSure = (Button) findViewById(R.id.btnllSure);
		btnllCancal = (Button) findViewById(R.id.btnllCancal);
		btnViewServiceProcess = (Button) findViewById(R.id.btnViewServiceProcess);
		// --------------------取消折扣订单信息---------------------------------

		cancelAll = (LinearLayout) findViewById(R.id.cancelAll);// 取消不显示
		cancelTitle = (TextView) findViewById(R.id.cancelTitle);
		cancelMoney = (TextView) findViewById(R.id.cancelMoney);

	}

	/**
	 * The listeners read state at click time, not bind time: the button labels and orderViewType
	 * are only filled later by callBack.
	 */
	@Override
	public void bindListener() {
		// 查看服务流程
		btnViewServiceProcess.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ServiceOrderViewActivity.this.mContext, OrderServiceActivity.class);
				intent.putExtra("orderId", orderId);

				startActivity(intent);

			}
		});
		// 备注
		order_remake_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ServiceOrderViewActivity.this.mContext, OrderRemarkActivity.class);
				intent.putExtra("orderId", orderId);
				startActivity(intent);
			}
		});
		// 消失框
		llayoutDialog.setOnClickListener(new View.OnClickListener() {

			// The empty handler still makes the panel clickable, so taps on its background are
			// consumed there instead of reaching the views beneath it.
			@Override
			public void onClick(View v) {

			}
		});
		// 取消
		btnllCancal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing hides both the panel and the dialogSubText view shown with it.
				llayoutDialog.setVisibility(View.GONE);
				findViewById(R.id.dialogSubText).setVisibility(View.GONE);
			}
		});
		// 按钮
		btnllSure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				llayoutDialog.setVisibility(View.GONE);
				findViewById(R.id.dialogSubText).setVisibility(View.GONE);
				// Confirm branches on the panel text: the cancel prompt set by the action buttons
				// contains "取消" and leads to deleteOrder, while any other text dials the number
				// stored under solnomex_kf_number.
				if (textllDesc.getText().toString().contains("取消")) {
					showLoadingLayout();
					// The loader stays up until CallBack_update reports back; both its success and
					// failure paths dismiss it.
					new Api(CallBack_update, mApp).deleteOrder(orderViewType.order.orderId);
				} else {
					try {
						// ACTION_CALL dials directly and throws SecurityException without the call
						// permission; the exception is only printed, so the tap then shows
						// nothing.
						Intent intent = new Intent(Intent.ACTION_CALL,
								Uri.parse("tel:" + mApp.getPreference("solnomex_kf_number")));
						mActivity.startActivity(intent);
					} catch (SecurityException e) {
						e.printStackTrace();
					}
				}
			}
		});
		// 订单操作
		btnAction1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// getText() is compared with the literal labels that callBack assigns per status;
				// a label missing from this chain makes the tap do nothing.
				if (btnAction1.getText().equals("继续支付")) {
					// Payment gets a fresh OrderSubType carrying only the order id, plus type 2
					// and the order total parsed to a double as sub_money.
					OrderSubType orderSubType = new OrderSubType();
					orderSubType.orderId = orderViewType.order.orderId;
					Intent intent = new Intent(ServiceOrderViewActivity.this.mContext, OrderPayActivity.class);
					intent.putExtra("orderSubType", orderSubType);
					intent.putExtra("type", 2);
					intent.putExtra("sub_money", MsStringUtils.str2double(orderViewType.order.totalPrice));
					mActivity.startActivity(intent);
				} else if (btnAction1.getText().equals("取消上门")) {
					// This only opens the confirm panel; the delete itself happens in the
					// btnllSure handler.
					textllDesc.setText("您要取消该订单吗？");
					llayoutDialog.setVisibility(View.VISIBLE);
				} else if (btnAction1.getText().equals("申请返洗")) {
					Intent intent = new Intent(ServiceOrderViewActivity.this.mContext, OrderBackwashingActivity.class);
					intent.putExtra("orderId", orderViewType.order.orderId);
					mActivity.startActivity(intent);
				} else if (btnAction1.getText().equals("立即分享")) {
					Intent intent = new Intent(ServiceOrderViewActivity.this.mContext, UserShareActivity.class);
					startActivity(intent);
				} else if (btnAction1.getText().equals("立即支付")) {
					OrderSubType orderSubType = new OrderSubType();
					orderSubType.orderId = orderViewType.order.orderId;
					Intent intent = new Intent(ServiceOrderViewActivity.this.mContext, OrderPayActivity.class);
					intent.putExtra("orderSubType", orderSubType);
					intent.putExtra("type", 2);
					intent.putExtra("sub_money", MsStringUtils.str2double(orderViewType.order.totalPrice));
					mActivity.startActivity(intent);
				}
			}
		});
		btnAction2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Covers both cancel labels: "取消上门" set for booked visits (status 2) and "取消订单"
				// set for unpaid orders (status 1).
				if (btnAction2.getText().equals("取消上门") || btnAction2.getText().equals("取消订单")) {
					textllDesc.setText("您要取消该订单吗？");
					llayoutDialog.setVisibility(View.VISIBLE);
				} else if (btnAction2.getText().equals("立即分享")) {
					Intent intent = new Intent(ServiceOrderViewActivity.this.mContext, UserShareActivity.class);
					startActivity(intent);
				} else if (btnAction2.getText().equals("申请返洗")) {
					Intent intent = new Intent(ServiceOrderViewActivity.this.mContext, OrderBackwashingActivity.class);
					intent.putExtra("orderId", orderViewType.order.orderId);
					mActivity.startActivity(intent);
				} else if (btnAction2.getText().equals("立即支付")) {
					OrderSubType orderSubType = new OrderSubType();
					orderSubType.orderId = orderViewType.order.orderId;
					Intent intent = new Intent(ServiceOrderViewActivity.this.mContext, OrderPayActivity.class);
					intent.putExtra("orderSubType", orderSubType);
					intent.putExtra("type", 2);
					intent.putExtra("sub_money", MsStringUtils.str2double(orderViewType.order.totalPrice));
					mActivity.startActivity(intent);
				} else if (btnAction2.getText().equals("确认上门")) {// 确认上门，预下单

					// Builds a random long from 1 to 9999999: nextDouble is below 1, so 1 +
					// 9999999 × r truncates to at most 9999999. For r = 0.25 that is 1 +
					// 2499999.75 = 2500000.75, cast to 2500000 and sent as "0.2500000".
					long max = 10000000;
					long min = 1;
					Random rand = new Random();
					long randomLong = (long) (min + ((max - min) * rand.nextDouble()));
					System.out.println(randomLong);
					// No zero padding is added, so a draw of 5 gives "0.5".
					String randomNum = "0." + randomLong;
					// The reply goes to preOrder, which opens the confirmation screen.
					new Api(preOrder, mApp).preServiceOrder(orderViewType.order.orderId, randomNum);
				}
			}
		});
	}

	@Override
	public void ensureUi() {
		this.setNavbarTitleText("订单详情");
		// Read here because the first detail request at the end of this method needs it.
		orderId = getIntent().getStringExtra("orderId");
		hideRight(false);
		getRight().setText("联系客服");
		getLeft().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// When the fromSuccess extra is "1", back opens MainActivity and broadcasts a
				// sign-in event before closing; otherwise it just closes.
				if ("1".equals(getIntent().getStringExtra("fromSuccess"))) {
					Intent intent = new Intent(ServiceOrderViewActivity.this.mContext, MainActivity.class);
					startActivity(intent);
					LocalBroadcastManager.getInstance(ServiceOrderViewActivity.this.mContext).sendBroadcast(
							new Intent("solnomex.city.USERSIGNIN"));
					finish();
				} else
					finish();
				finish();

			}
		});
		getRight().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showCallDialog(mActivity);

			}
		});
		// First load; callBack reveals mScrollView and dismisses the loader when the reply
		// arrives.
		showLoadingLayout();
		new Api(callBack, mApp).getOrderDetail(orderId);
	}

	// 确认上门 打开新界面
	CallBack preOrder = new CallBack() {
		public void onSuccess(String t) {
			// Forwards the server's coupon options, discount list and random value, plus the
			// loaded order id, as extras to ServiceConfirmActivity.
			PreOrderType preOrderType = MGson.newGson().fromJson(t, PreOrderType.class);
			Intent intent = new Intent(ServiceOrderViewActivity.this.mContext, ServiceConfirmActivity.class);
			intent.putExtra("couponArr", preOrderType.couponOptions);
			intent.putExtra("discount", preOrderType.discountList);
			intent.putExtra("randomNum", preOrderType.random);
			intent.putExtra("orderId", orderViewType.order.orderId);
			mActivity.startActivity(intent);
			// 打开界面
		}
	};

	/**
	 * Fills the whole screen from a detail reply and serves the first load, broadcast reloads and
	 * the reload after cancelling. Views that a branch does not touch keep whatever an earlier
	 * reply put there.
	 */
	CallBack callBack = new CallBack() {

		public void onSuccess(String t) {
			try {
				orderViewType = MGson.newGson().fromJson(t, OrderViewType.class);
				if (orderViewType != null) {
					if (orderViewType.order != null) {
						indoorAddress.setText(orderViewType.order.address);
						// A missing or empty schedule time shows "待确认" instead.
						if (orderViewType.order.scheduleTime != null && orderViewType.order.scheduleTime.length() != 0)
							indoorTime.setText(orderViewType.order.scheduleTime);
						else
							indoorTime.setText("待确认");
						String type = "";
						textNo.setText("订单号: " + orderViewType.order.orderId);
						// createDate must have at least 10 characters. A shorter value throws, and
						// only JsonParseException is caught here.
						textTime.setText(orderViewType.order.createDate.substring(0, 10));
						// 根据订单状态显示状态文本和按钮
						switch (orderViewType.order.orderStatus) {
						case 1:
							type = "待付款";
							btnAction1.setText("继续支付");
							btnAction2.setText("取消订单");
							llayoutBtns.setVisibility(View.VISIBLE);
							break;
						case 2:
							// Within status 2, sub-status 230 offers "确认上门" on btnAction2, 240
							// hides the button row, and 210, 220 and every other sub-status offer
							// "取消上门".
							switch (orderViewType.order.subStatus) {
							case 210:
								type = "已预约";
								btnAction1.setText("取消上门");
								// btnAction1 still gets a label but is hidden, so only btnAction2
								// can be tapped in this state.
								btnAction1.setVisibility(View.GONE);
								btnAction2.setText("取消上门");
								btnAction2.setBackgroundResource(R.drawable.cell_bg_cancal3);
								btnAction2.setVisibility(View.VISIBLE);
								llayoutBtns.setVisibility(View.VISIBLE);
								break;
							case 220:
								type = "客服确认预约时间";
								btnAction1.setText("取消上门");
								btnAction1.setVisibility(View.GONE);
								btnAction2.setText("取消上门");
								btnAction2.setBackgroundResource(R.drawable.cell_bg_cancal3);
								btnAction2.setVisibility(View.VISIBLE);

								llayoutBtns.setVisibility(View.VISIBLE);
								break;
							case 230:
								type = "师傅上门，客服生成订单";
								btnAction1.setText("确认上门");
								btnAction1.setVisibility(View.GONE);
								btnAction2.setText("确认上门");
								btnAction2.setBackgroundResource(R.drawable.cell_bg_cancal3);
								btnAction2.setVisibility(View.VISIBLE);

								llayoutBtns.setVisibility(View.VISIBLE);
								break;
							case 240:
								type = "用户确定订单";
								llayoutBtns.setVisibility(View.GONE);
								break;
							default:
								type = "已预约";
								btnAction1.setText("取消上门");
								btnAction1.setVisibility(View.GONE);
								btnAction2.setText("取消上门");
								btnAction2.setBackgroundResource(R.drawable.cell_bg_cancal3);
								btnAction2.setVisibility(View.VISIBLE);

								llayoutBtns.setVisibility(View.VISIBLE);
								break;
							}
							break;
						case 3:
							type = "清洗中";
							btnAction1.setText("继续支付");
							btnAction2.setText("取消订单");
							llayoutBtns.setVisibility(View.GONE);
							break;
						case 4:
							type = "待自取";
							btnAction1.setText("取消订单");
							btnAction1.setVisibility(View.GONE);
							btnAction2.setText("立即支付");
							btnAction2.setTextColor(getResources().getColor(R.color.white));
							btnAction2.setBackgroundResource(R.drawable.cell_bg_cancal2);
							btnAction2.setVisibility(View.VISIBLE);
							// The pay button row shows only when is_paid is "0" and subStatus is
							// 430; a null is_paid hides it.
							if (orderViewType.order.is_paid != null) {
								if (orderViewType.order.is_paid.equals("0") && orderViewType.order.subStatus == 430) {
									llayoutBtns.setVisibility(View.VISIBLE);
								} else {
									llayoutBtns.setVisibility(View.GONE);
								}
							} else {
								llayoutBtns.setVisibility(View.GONE);
							}
							break;
						case 5:
							type = "已完成";
							btnAction2.setText("申请返洗");
							// Both branches make btnAction2 visible; a washagainId of "0" only
							// adds the cancal3 background.
							if (orderViewType.order.washagainId.equals("0")) {
								btnAction2.setBackgroundResource(R.drawable.cell_bg_cancal3);
								btnAction2.setVisibility(View.VISIBLE);
							} else
								btnAction2.setVisibility(View.VISIBLE);
							btnAction1.setText("立即分享");
							btnAction1.setBackgroundResource(R.drawable.cell_bg_juse);
							llayoutBtns.setVisibility(View.VISIBLE);
							break;
						case 6:
							type = "已取消";
							btnAction1.setText("继续支付");
							btnAction2.setText("取消订单");
							llayoutBtns.setVisibility(View.GONE);
							break;
						}
						textOrderType.setText(type);

					}
					// 展示产品的列表
					if (orderViewType.orderItems != null)
						setPruductList(orderViewType.orderItems);
					// 显示折扣金额和会员折扣、优惠券等
					// [{"cnt":"1","discount":"1","info":"套餐-基础型洗车"}]
					if (orderViewType.discountList != null && orderViewType.discountList.products != null
							&& !orderViewType.discountList.products.isEmpty()) {
						// isEmpty treats a null and an empty coupon list alike, so both take this
						// branch.
						if (isEmpty(orderViewType.discountList.coupon))// 没有优惠券
						{
							if (orderViewType.discountList.products.size() == 1)// 只有洗车没有会员
							{
								// The wash amount is negated for display: a discount of "-30"
								// becomes 30.0 before formatTWO and the ¥ sign.
								double wash_double = -1 * MsStringUtils
										.str2double(orderViewType.discountList.products.get(0).discount);
								order_wash_money_title.setText(orderViewType.discountList.products.get(0).info);
								order_wash_money_now.setText("¥" + Validate.formatTWO("" + wash_double) + "元");
								order_member_money_title.setVisibility(View.GONE);
								order_member_money_now.setVisibility(View.GONE);
								memberll.setVisibility(View.GONE);
							} else {
								double wash_double = -1 * MsStringUtils
										.str2double(orderViewType.discountList.products.get(0).discount);
								order_wash_money_title.setText(orderViewType.discountList.products.get(0).info);
								order_wash_money_now.setText("¥" + Validate.formatTWO("" + wash_double) + "元");

								// Unlike the wash line, the member value is printed as parsed, not
								// multiplied by -1.
								order_member_money_title.setText(orderViewType.discountList.products.get(1).info);
								// A member discount of zero gets no minus sign.
								if (MsStringUtils.str2double(orderViewType.discountList.products.get(1).discount) == 0)
									order_member_money_now.setText("¥"
											+ Validate.formatTWO(""
													+ MsStringUtils
															.str2double(orderViewType.discountList.products.get(1).discount))
											+ "元");
								else
									order_member_money_now.setText("-¥"
											+ Validate.formatTWO(""
													+ MsStringUtils
															.str2double(orderViewType.discountList.products.get(1).discount))
											+ "元");
							}
							// 取消
							if (isEmpty(orderViewType.discountList.cancel)) {
								cancelAll.setVisibility(View.GONE);
							} else {
								cancelAll.setVisibility(View.INVISIBLE);
								cancelTitle.setText(orderViewType.discountList.cancel.get(0).info);
								// The cancel row shows a fixed ¥0.00 amount whatever the cancel
								// entry holds; only its info text is taken from the list.
								cancelMoney.setText("¥0.00");
							}
							// The total is the negated sum of every product discount: "-30" and
							// "-5" give 35, and subtracting 0.0 leaves it unchanged.
							double money = 0.0;
							for (int j = 0; j < orderViewType.discountList.products.size(); j++) {
								money += MsStringUtils.str2double(orderViewType.discountList.products.get(j).discount);
							}
							money = -1 * money;
							order_totle_money_now
									.setText("¥" + Validate.formatTWO("" + (money - 0.0)));
						} else// 有优惠券
						{
							// Same wash and member layout as the no-coupon branch; this branch
							// also fills the coupon row and takes coupons off the total.
							if (orderViewType.discountList.products.size() == 1)// 只有洗车没有会员
							{
								double wash_double = -1 * MsStringUtils
										.str2double(orderViewType.discountList.products.get(0).discount);
								order_wash_money_title.setText(orderViewType.discountList.products.get(0).info);
								order_wash_money_now.setText("¥" + Validate.formatTWO("" + wash_double) + "元");
								order_member_money_title.setVisibility(View.GONE);
								order_member_money_now.setVisibility(View.GONE);
								memberll.setVisibility(View.GONE);
							} else {
								double wash_double = -1 * MsStringUtils
										.str2double(orderViewType.discountList.products.get(0).discount);
								order_wash_money_title.setText(orderViewType.discountList.products.get(0).info);
								order_wash_money_now.setText("¥" + Validate.formatTWO("" + wash_double) + "元");
								order_member_money_title.setText(orderViewType.discountList.products.get(1).info);
								if (MsStringUtils.str2double(orderViewType.discountList.products.get(1).discount) == 0)
									order_member_money_now.setText("¥"
											+ Validate.formatTWO(""
													+ MsStringUtils
															.str2double(orderViewType.discountList.products.get(1).discount))
											+ "元");
								else
									order_member_money_now.setText("-¥"
											+ Validate.formatTWO(""
													+ MsStringUtils
															.str2double(orderViewType.discountList.products.get(1).discount))
											+ "元");
							}
							// 取消
							if (isEmpty(orderViewType.discountList.cancel)) {
								cancelAll.setVisibility(View.GONE);
							} else {
								cancelAll.setVisibility(View.VISIBLE);
								cancelTitle.setText(orderViewType.discountList.cancel.get(0).info);
								cancelMoney.setText("¥0.00");
							}

							couponLL.setVisibility(View.VISIBLE);
							// Only the first coupon gets its own row, but every coupon is
							// subtracted from the total below.
							order_coupon_money_title.setText(orderViewType.discountList.coupon.get(0).info);
							order_coupon_money_now.setText(
									"¥"
											+ Validate
													.formatTWO(""
															+ MsStringUtils
																	.str2double(orderViewType.discountList.coupon
																			.get(0).discount))
											+ "元");
							// Example: product discounts "-30" and "-5" with coupons "10" and "2"
							// give 35 − 12 = 23.
							double money = 0.0;
							for (int i = 0; i < orderViewType.discountList.products.size(); i++) {
								money += MsStringUtils.str2double(orderViewType.discountList.products.get(i).discount);
							}
							money = -1 * money;
							double couponMoney = 0.0;
							// Always true in this branch, since isEmpty above has already ruled
							// out a null coupon list.
							if (orderViewType.discountList.coupon != null) {
								for (int j = 0; j < orderViewType.discountList.coupon.size(); j++) {
									couponMoney += MsStringUtils
											.str2double(orderViewType.discountList.coupon.get(j).discount);
								}
								order_totle_money_now
										.setText("¥" + Validate.formatTWO("" + (money - couponMoney)));

							}

						}
					} else {

						// Without a discount list the total is the order price as a double, not
						// passed through formatTWO, so 88.0 shows as ¥88.0.
						washll.setVisibility(View.GONE);
						memberll.setVisibility(View.GONE);
						order_totle_money_now.setText("¥"
								+ MsStringUtils.str2double(ServiceOrderViewActivity.this.orderViewType.order.orderPrice));
					}

				}
			} catch (JsonParseException e) {
				e.printStackTrace();
			}
			// Also runs after a caught parse exception, so the loader is dismissed for every reply
			// that gets this far.
			mScrollView.setVisibility(View.VISIBLE);
			dismissLoadingLayout();
		}

		// On a failed load the message is shown and the loader removed, while mScrollView keeps
		// its current visibility.
		public void onFailure(String message) {
			super.onFailure(message);
			dismissLoadingLayout();
			showMessage(message);
		}
	};

	/** 判断对象是否为空 */
	public boolean isEmpty(final Object pObj) {
		if (pObj == null)
			return true;
		if (pObj instanceof String) {
			if (((String) pObj).trim().length() == 0) {
				return true;
			}
		} else if (pObj instanceof Collection) {
			if (((Collection) pObj).isEmpty()) {
				return true;
			}
		} else if (pObj instanceof Map) {
			if (((Map) pObj).isEmpty()) {
				return true;
			}
		} else if (pObj.getClass().isArray()) {
			if (Array.getLength(pObj) == 0) {
				return true;
			}
		}
		return false;
	}

	// 取消订单的回调
	CallBack CallBack_update = new CallBack() {

		// Serves both deleteOrder from the confirm panel and the retried updateOrderStatus after a
		// token refresh.
		public void onSuccess(String t) {
			showMessage("取消成功");
			// Reloads this screen directly, and the ORDER_UPDATE broadcast below also reaches this
			// activity's own receiver, which requests the detail again.
			new Api(callBack, mApp).getOrderDetail(orderId);
			dismissLoadingLayout();
			LocalBroadcastManager.getInstance(ServiceOrderViewActivity.this.mContext).sendBroadcast(
					new Intent("solnomex.user.info.ORDER_UPDATE"));
		}

		public void onFailure(String error) {
			super.onFailure(error);
			dismissLoadingLayout();
			// 403 leads to a token refresh and retry, 401 broadcasts com.solnomex.FINISH and opens
			// the login screen, and any other code shows the error text.
			int errorCode = getCode();// 获取错误码
			// On 403 the token is refreshed, and refreshForCancelCallBack retries with the new token.
			if (errorCode == 403) {// 过期刷新令牌
				new Api(refreshForCancelCallBack, mApp).refreshToken(mApp.getrefreshToken());
			} else if (errorCode == 401) {

				dismissLoadingLayout();
				NotificationsUtil.ToastMessage(mContext, "登录状态失效，需重新登录");
				LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent("com.solnomex.FINISH"));
				startActivity(new Intent(mContext, UserLoginActivity.class));
				return;
			} else {
				dismissLoadingLayout();
				showMessage(error);
			}

		}
	};

	/**
	 * Retry path after a 403 on cancel: stores the new token under local.solnomex.token, then asks
	 * updateOrderStatus to set status 6, the code callBack shows as cancelled. The retry reports
	 * to CallBack_update again, so another 403 starts another refresh.
	 */
	CallBack refreshForCancelCallBack = new CallBack() {

		public void onSuccess(String t) {

			Gson gson = new Gson();

			UserResponse data;
			try {
				data = gson.fromJson(t, UserResponse.class);
				// A reply with no token, or a parse error, ends here with no retry and no message
				// to the user.
				if (data != null && data.token != null) {
					mApp.setPreference("local.solnomex.token", data.token);

					new Api(CallBack_update, mApp).updateOrderStatus(orderViewType.order.orderId, 6);
					return;
				}
			} catch (JsonParseException e) {

				e.printStackTrace();
			}
		}

		// Only the base handler runs; nothing here dismisses the loader or retries.
		public void onFailure(String error) {
			super.onFailure(error);
		}
	};

	private LayoutInflater mInflater;

	// 设置列表
	private void setPruductList(ArrayList<OrderViewType.OrderGood> pruduct_list) {
		final ListView pruduct_lv = (ListView) findViewById(R.id.order_pruduct_list);
		// A new adapter is built on every reload from the reply's item list.
		OrderViewShowListAdapter adapter_order = new OrderViewShowListAdapter(this.mContext, pruduct_list);
		float pruduct_density = (float) 0.16448258;
		// The list height is set from the item count before the adapter is attached.
		setDialogAtrabiut(pruduct_list.size(), pruduct_lv, pruduct_density);
		pruduct_lv.setAdapter(adapter_order);
	}

	private void setDialogAtrabiut(int size, ListView list_lv, float pruduct_density) {
		ViewGroup.LayoutParams list_layoutParams = list_lv.getLayoutParams();
		// The height is fixed in pixels, so the list's size follows the number of items rather
		// than its own measuring.
		list_layoutParams.height = getListHeight(size, pruduct_density);
		list_lv.setLayoutParams(list_layoutParams);
		// measure(0, 0) passes UNSPECIFIED specs with size 0, so the scroll view is re-measured at
		// its wanted size after the list height changes.
		mScrollView.measure(0, 0);
	}

	private int getListHeight(int size, float pruduct_density) {
		// Height is density × getHeight() × item count, truncated: with getHeight() at 1000 and 3
		// items, 0.16448258 × 1000 × 3 = 493.44774, giving 493.
		float all = pruduct_density * getHeight() * size;
		return (int) all;

	}
}
