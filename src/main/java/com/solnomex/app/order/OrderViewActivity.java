/*
 * Shows one order's details. onCreate wires the views and starts the first detail request; its
 * response lands in orderDetailCallBack. That callback parses the JSON into orderViewType and
 * fills the header texts. It picks the action-button labels from orderStatus. It then computes the
 * item count and totals through setOldShop or setShops, depending on whether discountList.products
 * has entries. The buttons and the confirm dialog read orderViewType later, so they act on the
 * last parsed response. A local ORDER_UPDATE broadcast, a successful cancel and a successful token
 * refresh after a 403 all re-request the detail through that same callback.
 */
package com.solnomex.app.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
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
import com.solnomex.app.adapter.OrderViewComoAdapter;
import com.solnomex.app.adapter.OrderViewCouponAdapter;
import com.solnomex.app.adapter.OrderViewShowListAdapter;
import com.solnomex.app.adapter.OrderViewShowPackageDesAdapter;
import com.solnomex.app.api.Api;
import com.solnomex.app.type.OrderSubType;
import com.solnomex.app.type.OrderViewType;
import com.solnomex.app.type.OrderViewType.DiscountInfo;
import com.solnomex.app.type.OrderViewType.OrderGood;
import com.solnomex.app.type.OrderViewType.OrderView;
import com.solnomex.app.type.OrderViewType.PacakgeInfo;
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

/**
 * 订单详情
 * 
 */
public class OrderViewActivity extends FLActivity {
	
	TextView textNo, textType, textMoney, textTotal, textPayMoney, textTime, textOrderType, textDesc, textAddress, textLook, textCloudAddress,textCloudcode,textCloudcode2;
	LinearLayout llayoutBtns, llayoutCloud, llayoutDialog;
	Button btnAction1, btnAction2, btnViewServiceProcess, btnllSure, btnllCancal;
	TextView textllDesc;
	ImageView imageType;
	ScrollView mScrollView;
	
	/**
	 * Read from the launching intent in ensureUi and reused by every detail reload and by the
	 * screens opened from this one.
	 */
	String orderId;
	/**
	 * Stays null until the first parsed response; the button and dialog handlers read its order
	 * field when tapped.
	 */
	OrderViewType orderViewType;
	
	ListView OrderProductList;
	PreOrderType.DiscountList myOrderDiscount;
	ListView order_package_used_list;
	// 显示多少订单
	TextView order_number_all;
	// 显示订单最终的价格
	TextView order_totle_money_now;
	// 显示订单原来的价格
	TextView order_totle_money_old;
	
	LinearLayout order_remake_more;
	
	// 多重套餐
	LinearLayout dingdanYouhui;
	TextView dingdanyuanjiaText;
	TextView dingdanyouhuiText;
	TextView dingdanyuanjiaMoney;
	TextView dingdanyouhuiMoney;
	
	LinearLayout dingdanyuanjia;
	private LayoutInflater mInflater;
	
    // 取消
	LinearLayout cancelAll;
	TextView cancelTitle;
	TextView cancelMoney;
	/**
	 * Both are created in onCreate, and the receiver is unregistered in onDestroy, so registration
	 * and removal stay paired over the activity's life.
	 */
	LocalBroadcastManager broadcastManager;
	BroadcastReceiver myBroadcastReceiver;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before linkUiVar, because every findViewById there looks up a
		// view in it.
		navSetContentView(R.layout.activity_order_view);
		mInflater = (LayoutInflater) this.mActivity.getBaseContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// The order matters: linkUiVar looks up the views, bindListener attaches handlers to them,
		// and ensureUi starts the request whose callback writes into them.
		linkUiVar();
		bindListener();
		ensureUi();
		
		broadcastManager = LocalBroadcastManager.getInstance(mActivity);
		myBroadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// Only this action is added to the filter below, so every delivered intent passes
				// the check; each one reloads the detail for the same orderId.
				if (action.equals("solnomex.user.info.ORDER_UPDATE")) {
					new Api(orderDetailCallBack, mApp).getOrderDetail(orderId);
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("solnomex.user.info.ORDER_UPDATE");
		// LocalBroadcastManager delivers only within the app process. CallBack_update sends this
		// same action after a cancel, so a cancel here triggers one reload from its own callback
		// and a second one through this receiver.
		broadcastManager.registerReceiver(myBroadcastReceiver, intentFilter);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreate.
		broadcastManager.unregisterReceiver(myBroadcastReceiver);
	}
	
	@Override
	public void linkUiVar() {
		order_package_used_list=(ListView)findViewById(R.id.order_package_used_list);
		order_number_all=(TextView)findViewById(R.id.order_number_all);
		order_totle_money_now=(TextView)findViewById(R.id.order_totle_money_now);
		order_remake_more=(LinearLayout)findViewById(R.id.order_remake_more);
		llayoutBtns = (LinearLayout) findViewById(R.id.llayoutBtns);
		btnAction2 = (Button) findViewById(R.id.btnAction2);
		btnAction1 = (Button) findViewById(R.id.btnAction1);
		mScrollView =(ScrollView)findViewById(R.id.mScrollView);
		textNo = (TextView) findViewById(R.id.textNo);
		textType = (TextView) findViewById(R.id.textType);
		textMoney = (TextView) findViewById(R.id.textMoney);
		textTotal = (TextView) findViewById(R.id.textTotal);
		textPayMoney = (TextView) findViewById(R.id.textPayMoney);
		textTime = (TextView) findViewById(R.id.textTime);
		textOrderType = (TextView) findViewById(R.id.textOrderType);
		textLook = (TextView) findViewById(R.id.textLook);
		
		btnViewServiceProcess = (Button) findViewById(R.id.btnViewServiceProcess);
		textAddress = (TextView) findViewById(R.id.textAddress);
		llayoutCloud = (LinearLayout) findViewById(R.id.llayoutCloud);
		textCloudAddress = (TextView) findViewById(R.id.textCloudAddress);
		textCloudcode = (TextView) findViewById(R.id.textCloudcode);
		textCloudcode2 = (TextView) findViewById(R.id.textCloudcode2);
		textDesc = (TextView) findViewById(R.id.textDesc);
		llayoutDialog = (LinearLayout) findViewById(R.id.llayoutDialog);
		textllDesc = (TextView) findViewById(R.id.textllDesc);
		
		btnllSure = (Button) findViewById(R.id.btnllSure);
		btnllCancal = (Button) findViewById(R.id.btnllCancal);
		
		// The dingdan views hold the price rows. setOldShop writes the item total into
		// dingdanyuanjiaMoney, while setShops reuses that row for the first discount entry and the
		// dingdanyouhui row for the second.
		dingdanYouhui = (LinearLayout) findViewById(R.id.dingdanyouhuiItem);
		dingdanyouhuiText = (TextView) findViewById(R.id.dingdanyouhuiTitle);
		dingdanyouhuiMoney = (TextView) findViewById(R.id.dingdanyouhuiMoney);
		
		dingdanyuanjia = (LinearLayout) findViewById(R.id.dingdanyuanjiaItem);
		dingdanyuanjiaText = (TextView) findViewById(R.id.dingdanyuanjiaTitle);
		dingdanyuanjiaMoney = (TextView) findViewById(R.id.dingdanyuanjiaMoney);
		
		// The cancel row is shown by setShops only when discountList.cancel has entries.
		cancelAll=(LinearLayout)findViewById(R.id.cancelAll);
		cancelTitle=(TextView)findViewById(R.id.cancelTitle);
		cancelMoney=(TextView)findViewById(R.id.cancelMoney);
	}

	@Override
	public void bindListener() {
		/**
		 * 查看洗后处理
		 */
		order_remake_more.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, OrderRemarkActivity.class);
				intent.putExtra("orderId", orderId);
				startActivity(intent);
			}
		});
		
		
		// textLook and btnViewServiceProcess both open OrderServiceActivity with the same orderId.
		textLook.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(mContext, OrderServiceActivity.class);
				intent.putExtra("orderId", orderId);
				startActivity(intent);
			}
		});
		
		btnViewServiceProcess.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			
				Intent intent = new Intent(mContext, OrderServiceActivity.class);
				intent.putExtra("orderId", orderId);
				startActivity(intent);
			}
		});
		// 拦截对话框背景的点击
		llayoutDialog.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		
		// Closes the dialog and also hides dialogSubText, as the confirm button does.
		btnllCancal.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				llayoutDialog.setVisibility(View.GONE);
				findViewById(R.id.dialogSubText).setVisibility(View.GONE);
				
			}
		});
		
		btnllSure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			
				llayoutDialog.setVisibility(View.GONE);
				findViewById(R.id.dialogSubText).setVisibility(View.GONE);
				
				// The dialog's text tells its two uses apart. A message containing 取消, set by the
				// cancel-order buttons, deletes the order. Any other text places a call to the
				// number stored under the solnomex_kf_number preference.
				if(textllDesc.getText().toString().contains("取消")){
					showLoadingLayout();
					// The loading layout shown here is dismissed by CallBack_update on both
					// success and failure.
					new Api(CallBack_update, mApp).deleteOrder(orderViewType.order.orderId);
				}else{
					try {
						// ACTION_CALL throws SecurityException when the call permission is not
						// granted; it is caught and only printed, so the tap then has no visible
						// effect.
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+mApp.getPreference("solnomex_kf_number")));
						mActivity.startActivity(intent);
					} catch (SecurityException e) {
						e.printStackTrace();
					}
				}
				
			}
		});
		
		// 在订单详情页面按钮的处理跳转逻辑
		btnAction1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Both action buttons dispatch on their visible label. The status switch in
				// orderDetailCallBack sets these labels, so every string here must match the one set
				// there exactly, or the click does nothing.
				if(btnAction1.getText().equals("继续支付")){
					// 继续支付 and 立即支付 open the same payment screen with type 2 and the order's
					// totalPrice parsed to a double as sub_money.
					OrderSubType orderSubType=new OrderSubType();
					orderSubType.orderId=orderViewType.order.orderId;
					Intent intent = new Intent(mContext, OrderPayActivity.class);
					intent.putExtra("orderSubType",orderSubType);
					intent.putExtra("type",2);
					intent.putExtra("sub_money",MsStringUtils.str2double(orderViewType.order.totalPrice));
					mActivity.startActivity(intent);
				}else if(btnAction1.getText().equals("取消订单")){
					// 下单后取消
					textllDesc.setText("您要取消该订单吗？");
					// This only opens the dialog; the delete request is sent from btnllSure once
					// the user confirms.
					llayoutDialog.setVisibility(View.VISIBLE);
				}else if(btnAction1.getText().equals("申请返洗")){
					Intent intent = new Intent(mContext, OrderBackwashingActivity.class);
					intent.putExtra("orderId", orderViewType.order.orderId);
					mActivity.startActivity(intent);
				}else if(btnAction1.getText().equals("立即分享")){
					Intent intent = new Intent(mContext, UserShareActivity.class);
					 startActivity(intent);
				}else if(btnAction1.getText().equals("立即支付")){
					OrderSubType orderSubType=new OrderSubType();
					orderSubType.orderId=orderViewType.order.orderId;
					Intent intent = new Intent(mContext, OrderPayActivity.class);
					intent.putExtra("orderSubType",orderSubType);
					intent.putExtra("type",2);
					intent.putExtra("sub_money",MsStringUtils.str2double(orderViewType.order.totalPrice));
					mActivity.startActivity(intent);
				}
			}
		});
		btnAction2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// btnAction2 recognises cancel, share, rewash and pay labels; any other label does
				// nothing.
				if(btnAction2.getText().equals("取消订单")){
					
					textllDesc.setText("您要取消该订单吗？");
					llayoutDialog.setVisibility(View.VISIBLE);
				}else 	if(btnAction2.getText().equals("立即分享")){
					Intent intent = new Intent(mContext, UserShareActivity.class);
					 startActivity(intent);
				}else	if(btnAction2.getText().equals("申请返洗")){
					Intent intent = new Intent(mContext, OrderBackwashingActivity.class);
					intent.putExtra("orderId", orderViewType.order.orderId);
					mActivity.startActivity(intent);
				}else	if(btnAction2.getText().equals("立即支付")){
					OrderSubType orderSubType=new OrderSubType();
					orderSubType.orderId=orderViewType.order.orderId;
					Intent intent = new Intent(mContext, OrderPayActivity.class);
					intent.putExtra("orderSubType",orderSubType);
					intent.putExtra("type",2);
					intent.putExtra("sub_money",MsStringUtils.str2double(orderViewType.order.totalPrice));
					mActivity.startActivity(intent);
				}
			}
		});
		
	}

	@Override
	public void ensureUi() {
		setNavbarTitleText("订单详情");
		// Read before the request at the end of this method, which needs it.
		orderId = getIntent().getStringExtra("orderId");
		hideRight(false);
		// The right navbar button becomes 联系客服 and opens showCallDialog.
		getRight().setText("联系客服");
		
		 getLeft().setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// When launched with fromSuccess equal to "1", back opens MainActivity and
					// sends USERSIGNIN before finishing; otherwise it only finishes. The literal
					// comes first in equals, so a missing extra gives false instead of an
					// exception.
					if("1".equals(getIntent().getStringExtra("fromSuccess"))){
						
						Intent intent = new Intent(mContext, MainActivity.class);
						startActivity(intent);
						
						LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("solnomex.city.USERSIGNIN"));
						OrderViewActivity.this.finish();
					}else{
						OrderViewActivity.this.finish();
					}
					
				}
			});
		getRight().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showCallDialog(mActivity);
			}
		});
		
		// The buttons and content stay hidden behind the loading layout until orderDetailCallBack
		// fills and shows them.
		llayoutBtns.setVisibility(View.GONE);
		mScrollView.setVisibility(View.GONE);
		showLoadingLayout();
		new Api(orderDetailCallBack, mApp).getOrderDetail(orderId);
	}
	
	
	/**
	 * Every "new Api(orderDetailCallBack, mApp)" in this class passes this field, so every reload
	 * ends up in this handler.
	 */
	CallBack orderDetailCallBack = new CallBack() {
		
		@Override
		public void onSuccess(String response) {
			Log.e("log","订单详情eee的数据"+response);
			try {
				// Gson returns null for an empty body. The null check below then shows a toast and
				// returns, which skips the lines after the try, so the content stays hidden and
				// the loading layout stays up.
				orderViewType = MGson.newGson().fromJson(response, OrderViewType.class);
				if(orderViewType==null){
					NotificationsUtil.ToastMessage(mContext, "返回数据为null");
					return;
				}
				if (orderViewType.order != null) {
					
					textNo.setText("订单号：" + orderViewType.order.orderId);
					
					// flag 0 is shown as 上门, and the order amount is total minus shipping; for
					// example, totalPrice 35.00 and shippingPrice 5.00 show 30.00. Any other flag
					// takes the 云柜 branch, where the amount is total plus offPrice; for example,
					// 28.00 + 2.00 shows 30.00.
					if(orderViewType.order.flag==0){
						textType.setText("上门");
						textMoney.setText("取衣费用：￥" + orderViewType.order.shippingPrice);
						
					textPayMoney.setText("实付金额：￥" + orderViewType.order.totalPrice);
					textTotal.setText("订单金额：￥" + Validate.formatTWO(""+(MsStringUtils.str2double(orderViewType.order.totalPrice)-MsStringUtils.str2double(orderViewType.order.shippingPrice))) );
				}else{
					// 云柜订单显示云柜优惠价格
					textType.setText("云柜");
					textMoney.setText("云柜优惠：￥" + orderViewType.order.offPrice);
					textPayMoney.setText("实付金额：￥" + orderViewType.order.totalPrice);
				textTotal.setText("订单金额：￥" + Validate.formatTWO(""+(MsStringUtils.str2double(orderViewType.order.totalPrice)+MsStringUtils.str2double(orderViewType.order.offPrice))) );
					
					// Only the first box is shown. A missing field, or no boxes at all, writes
					// empty strings so that values from an earlier load do not remain.
					if(orderViewType.orderBoxs!=null&&orderViewType.orderBoxs.size()>0){
						if(orderViewType.orderBoxs.get(0).boxAddress!=null){
						textCloudAddress.setText(orderViewType.orderBoxs.get(0).boxAddress);
						}else{
							textCloudAddress.setText("");
						}
						
						if(orderViewType.orderBoxs.get(0).takeInPwd!=null){
							textCloudcode.setText(orderViewType.orderBoxs.get(0).takeInPwd);
						}else{
							textCloudcode.setText("");
						}
						
						if(orderViewType.orderBoxs.get(0).takeOutPwd!=null){
							textCloudcode2.setText(orderViewType.orderBoxs.get(0).takeOutPwd);
						}else{
							textCloudcode2.setText("");
						}
					}else{
							textCloudAddress.setText("");
							textCloudcode.setText("");
							textCloudcode2.setText("");
						
					}
					
					// This class sets llayoutCloud visible only here, so in the flag-0 branch it
					// keeps whatever visibility it already had.
					llayoutCloud.setVisibility(View.VISIBLE);
				}
				
				
					
					textTime.setText(orderViewType.order.createDate);
					// A null comments value leaves textDesc as it was.
					if (orderViewType.order.comments != null) {
						textDesc.setText(orderViewType.order.comments);
					}
					
					String type = "";
					// orderStatus sets the status text and the exact button labels the click
					// handlers match. Statuses 3 and 6 set labels but hide the button row. A
					// status outside 1 to 6 leaves type empty and the buttons unchanged.
					switch (orderViewType.order.orderStatus) {
					case 1:
						// order.status = '待付款'
						type = "待付款";
						btnAction1.setText("继续支付");
						btnAction2.setText("取消订单");
						llayoutBtns.setVisibility(View.VISIBLE);
						break;
					case 2:
						// order.status = '用户存衣'
						type = "用户存衣";
						
						// In status 2, btnAction1 is hidden, so only btnAction2 offers cancel.
						btnAction1.setText("取消订单");
						btnAction1.setVisibility(View.GONE);
						
						btnAction2.setText("取消订单");
						btnAction2.setBackgroundResource(R.drawable.cell_bg_cancal3);
						btnAction2.setVisibility(View.VISIBLE);
						llayoutBtns.setVisibility(View.VISIBLE);
						break;
					case 3:
						// order.status = '清洗中'
						type = "清洗中";
						btnAction1.setText("继续支付");
						btnAction2.setText("取消订单");
						llayoutBtns.setVisibility(View.GONE);
						break;
					case 4:
						// order.status = '待自取'
						type = "待自取";
						
						btnAction1.setText("取消订单");
						btnAction1.setVisibility(View.GONE);
						
						btnAction2.setText("立即支付");
						btnAction2.setTextColor(getResources().getColor(R.color.white));
						btnAction2.setBackgroundResource(R.drawable.cell_bg_cancal2);
						btnAction2.setVisibility(View.VISIBLE);
						// In status 4 the pay row appears only when is_paid is the string "0" and
						// subStatus equals 430. A null is_paid, any other is_paid value or any
						// other subStatus hides the row.
						if(orderViewType.order.is_paid!=null){
							if(orderViewType.order.is_paid.equals("0")){
								if(orderViewType.order.subStatus==430){
									llayoutBtns.setVisibility(View.VISIBLE);
								}else{
									llayoutBtns.setVisibility(View.GONE);
									
								}
							}else{
								llayoutBtns.setVisibility(View.GONE);
								
							}
							
						}else{
							llayoutBtns.setVisibility(View.GONE);
						}
						break;
					case 5:
						// order.status ='已完成'
						type = "已完成";
						btnAction2.setText("申请返洗");
						
						// washagainId "0" only changes the background; btnAction2 is made visible
						// either way.
						if(orderViewType.order.washagainId.equals("0")){
							btnAction2.setBackgroundResource(R.drawable.cell_bg_cancal3);
							btnAction2.setVisibility(View.VISIBLE);
						}else{
							btnAction2.setVisibility(View.VISIBLE);
						}
						btnAction1.setText("立即分享");
						btnAction1.setBackgroundResource(R.drawable.cell_bg_juse);
						llayoutBtns.setVisibility(View.VISIBLE);
						break;
					case 6:
						// order.status = '已取消'
						type = "已取消";
						btnAction1.setText("继续支付");
						btnAction2.setText("取消订单");
						llayoutBtns.setVisibility(View.GONE);
						break;
					}
					textOrderType.setText(type);
				}
				
				// Without order items the product list is left unchanged from any earlier load, and
				// the prices below count no items.
				if(orderViewType.orderItems!=null){
					setPruductList(orderViewType.orderItems);
				}else{
					orderViewType.orderItems = new ArrayList<OrderGood>();
				}
				Log.e(TAG, "是否存在discount"+orderViewType.discountList.products);
				 // A non-null, non-empty products list selects setShops, which shows discount
				 // rows; a null or empty list selects setOldShop.
				 if(orderViewType.discountList.products!=null){
					if(!orderViewType.discountList.products.isEmpty()){
					setShops(orderViewType.orderItems,orderViewType.combo,orderViewType.order ,orderViewType.discountList);
				}else{
					setOldShop(orderViewType.orderItems,orderViewType.combo,orderViewType.order);
				}
				 }else{
					 setOldShop(orderViewType.orderItems,orderViewType.combo,orderViewType.order);
				 }
			} catch (JsonParseException e1) {
				e1.printStackTrace();
			}
			
			// Reached after a normal pass or after a caught parse error, but not after the early
			// null return.
			mScrollView.setVisibility(View.VISIBLE);
			dismissLoadingLayout();
		}
		
		@Override
		public void onFailure(String message) {
			super.onFailure(message);
			// getCode is read after super.onFailure and picks among the three branches below.
			int code = getCode();
			// A 403 refreshes the token, and refreshTokenCallBack then repeats the detail request. A
			// 401 broadcasts FINISH and opens the login screen.
			if (code == 403) {
				new Api(refreshTokenCallBack, mApp).refreshToken(mApp.getrefreshToken());
			} else if(code == 401) {
				dismissLoadingLayout();
				showMessage("登录状态失效，需重新登录");
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(
						new Intent("com.solnomex.FINISH"));
				startActivity(new Intent(mContext, UserLoginActivity.class));
			}else {
				dismissLoadingLayout();
				showMessage(message);
			}
		}
	};
	
	CallBack refreshTokenCallBack = new CallBack() {
		@Override
		public void onSuccess(String response) {
			// A plain Gson instance is used here, unlike the MGson parser used for the detail.
			Gson gson = new Gson();
			try {
				UserResponse userResponse = gson.fromJson(response, UserResponse.class);
				if (userResponse != null) {
					if (userResponse.token != null) {

						// The new token is saved before the retry. A response without a token ends
						// the retry and dismisses the loading layout.
						mApp.setPreference("local.solnomex.token", userResponse.token);
						new Api(orderDetailCallBack, mApp).getOrderDetail(orderId);
						return;
					}
				}
			} catch (JsonParseException e) {
				e.printStackTrace();
			}
			// Reached when the body has no token or cannot be parsed, so no retry follows.
			dismissLoadingLayout();
		}

		@Override
		public void onFailure(String message) {
			super.onFailure(message);
			dismissLoadingLayout();
			showMessage(message);
		}
	};
	/**
	 * 更新回调函数
	 */
	CallBack CallBack_update = new CallBack() {

		@Override
		public void onSuccess(String response) {
			// The detail is re-requested and ORDER_UPDATE is broadcast. This activity's own
			// receiver also handles that broadcast, so the detail is requested twice.
			showMessage("取消成功");
			new Api(orderDetailCallBack, mApp).getOrderDetail(orderId);
			dismissLoadingLayout();
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("solnomex.user.info.ORDER_UPDATE"));
			
		}

		@Override
		public void onFailure(String m) {
			super.onFailure(m);
			dismissLoadingLayout();
			int code=getCode();
			// dismissLoadingLayout has already run above, whatever the code.
			if(code==403){
				
				// Same refresh path as the detail callback, but the retry goes through
				// refreshForCancelCallBack, which resends the cancel.
				new Api(refreshForCancelCallBack, mApp).refreshToken(mApp.getrefreshToken());
			}else if(code == 401) {
				dismissLoadingLayout();
				NotificationsUtil.ToastMessage(mContext, "登录状态失效，需重新登录");
				LocalBroadcastManager.getInstance(mActivity).sendBroadcast(
						new Intent("com.solnomex.FINISH"));
				startActivity(new Intent(mContext, UserLoginActivity.class));
			}
			else{
			dismissLoadingLayout();
			showMessage(m);
			}
		}
	};
	
	/**
	 * After saving a new token, this sends updateOrderStatus with status 6, the value the detail
	 * switch labels 已取消, for the loaded order and reports to CallBack_update. A response without a
	 * token, a parse error or a failure leaves the screen unchanged.
	 */
	CallBack refreshForCancelCallBack = new CallBack() {
		@Override
		public void onSuccess(String response) {
			Gson gson = new Gson();
			try {
				UserResponse userResponse = gson.fromJson(response, UserResponse.class);
				if (userResponse != null) {
					if (userResponse.token != null) {
						
						mApp.setPreference("local.solnomex.token", userResponse.token);
						new Api(CallBack_update, mApp).updateOrderStatus(orderViewType.order.orderId, 6);
						}
				}
			} catch (JsonParseException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onFailure(String message) {
			super.onFailure(message);
		}
	};
	
	/**
	 * Binds the combo entries, together with the items, to the package list, sizes it to
	 * combo.size() rows, then shows it.
	 */
	private void setPackageList(ArrayList<PacakgeInfo> combo,
			ArrayList<OrderGood> iterms) {
		OrderViewShowPackageDesAdapter orderViewShowPackageDesAdapter = new OrderViewShowPackageDesAdapter(
				mContext, combo, iterms);
		order_package_used_list.setAdapter(orderViewShowPackageDesAdapter);
		
		// Each package row is this fraction of getHeight(); see getListHeight.
		float package_density = 0.06580427F;
		setDialogAtrabiut(combo.size(), order_package_used_list,
				package_density);
		
		order_package_used_list.setVisibility(View.VISIBLE);
		
	}
	
	/**
	 * Sizes the product list to one row per order item, then sets its adapter.
	 */
	private void setPruductList(ArrayList<OrderGood> orderItems) {
		Log.e("log","orderItems的大小"+orderItems.size());
		ListView listView = (ListView) findViewById(R.id.order_pruduct_list);
		OrderViewShowListAdapter orderViewShowListAdapter = new OrderViewShowListAdapter(
				mContext, orderItems);
		
		// With 3 items and getHeight() at 1000, each row is about 164.48 high, and the list is set
		// to (int) 493.45 = 493.
		float pruduct_density = 0.16448258F;
		setDialogAtrabiut(orderItems.size(), listView, pruduct_density);
		
		listView.setAdapter(orderViewShowListAdapter);
	}
	
	/**
	 * 设置商品列表
	 */
	
	private void setOldShop(ArrayList<OrderGood> orderItems,ArrayList<PacakgeInfo> packagelist,OrderView order) {
		// Used when there are no discounts. The first loop adds up the quantities and each item's
		// quantity × unitPrice, each product passed through doubleFormat1, and shows that sum as
		// the original price. Each package entry then subtracts one unitPrice from the first item
		// whose productId equals its proid.
		dingdanYouhui.setVisibility(View.GONE);
		int prucuct_all = 0;
		double totlePrice_old = 0;
		double totlePrice_package = 0;
		
		for (int i = 0; i < orderItems.size(); i++) {
			
			// With items (2 × 3.50) and (1 × 10.00), the count is x3 and the original total is
			// 7.00 + 10.00 = 17.00. A package matching the second item subtracts 10.00, giving a
			// now-price of 7.00.
			prucuct_all += MsStringUtils.str2int(orderItems.get(i).quantity);
			totlePrice_old += MsStringUtils
					.doubleFormat1(MsStringUtils
							.str2int(orderItems.get(i).quantity)
							* MsStringUtils
									.str2double(orderItems.get(i).unitPrice));
			
		}
		
		order_number_all.setText("x" + prucuct_all);
		dingdanyuanjiaMoney.setText("￥"+Validate.formatTWO(""+totlePrice_old)+"元");
		
		if (packagelist.size() > 0) {
			
			for (int a = 0; a < packagelist.size(); a++) {
				
				for (int i = 0; i < orderItems.size(); i++) {
					
					if (TextUtils.equals(packagelist.get(a).proid, orderItems.get(i).productId)) {
						totlePrice_package += MsStringUtils
								.str2double(orderItems.get(i).unitPrice);
						// The break limits each package entry to at most one item, and it
						// subtracts a single unit price, not quantity × price.
						break;
					}
					
				}
				
			}
			
		}
		// Any washagainId other than "0" shows ￥0 instead of the computed price.
		if(order.washagainId.equals("0")){
			order_totle_money_now.setText("￥" + Validate.formatTWO(""+MsStringUtils.doubleFormat1(totlePrice_old - totlePrice_package)) + "元");
		}else {
			order_totle_money_now.setText("￥0");
		}
		
	}
	
	/**
	 * Used when discount products exist. It counts quantities and fills the discount rows from the
	 * first one or two products entries. It shows the cancel row, and lists coupons or, failing
	 * that, combos. The now-price is the negated sum of all products discounts minus the coupon
	 * sum or the combo sum.
	 */
	private void setShops(ArrayList<OrderGood> orderItems,ArrayList<PacakgeInfo> packagelist,OrderView order,DiscountInfo discountInfos) {
		
		dingdanYouhui.setVisibility(View.VISIBLE);
		int prucuct_all = 0;
		// 旧价格
		double totlePrice_old = 0;
		
		double totlePrice_package = 0;
		for (int i = 0; i < orderItems.size(); i++) {
			
			prucuct_all += MsStringUtils.str2int(orderItems.get(i).quantity);
			totlePrice_old += MsStringUtils.doubleFormat1(MsStringUtils.str2int(orderItems.get(i).quantity)*
					MsStringUtils.str2double(orderItems.get(i).unitPrice));
		}
		
		order_number_all.setText("x" + prucuct_all);
		
		if (packagelist.size() > 0) {
			
			for (int a = 0; a < packagelist.size(); a++) {
				
				for (int i = 0; i < orderItems.size(); i++) {
					
					if (packagelist.get(a).proid == orderItems.get(i).productId) {
						totlePrice_package += MsStringUtils
								.str2double(orderItems.get(i).unitPrice);
						break;
					}
				}
			}
		}

		

		
		// With exactly one entry, only the first row is filled and the second row's texts are
		// hidden; otherwise the first two entries are shown. Entries past the second appear in no
		// row but are still summed below. For example, discount "12.5" shows as formatTWO of
		// "-12.5" followed by 元.
		if (discountInfos.products.size()==1) {
			double money=-1*MsStringUtils.str2double(discountInfos.products.get(0).discount);
			dingdanyuanjiaText.setText(discountInfos.products.get(0).info);
			dingdanyuanjiaMoney.setText(Validate.formatTWO(money+"")+"元");
			dingdanyouhuiText.setVisibility(View.GONE);
			dingdanyouhuiMoney.setVisibility(View.GONE);
		} else {
			double money=-1*MsStringUtils.str2double(discountInfos.products.get(0).discount);
			dingdanyuanjiaText.setText(discountInfos.products.get(0).info);
			dingdanyuanjiaMoney.setText(Validate.formatTWO(money+"")+"元");
			dingdanyouhuiText.setText(discountInfos.products.get(1).info);
			dingdanyouhuiMoney.setText("-"+Validate.formatTWO(MsStringUtils.str2double(discountInfos.products.get(1).discount)+"")+"元");
			
		}
		
		
		//取消洗品总数量
		if(isEmpty(orderViewType.discountList.cancel)){
			cancelAll.setVisibility(View.GONE);
		}else{
			cancelAll.setVisibility(View.VISIBLE);
			cancelTitle.setText(orderViewType.discountList.cancel.get(0).info);
			cancelMoney.setText("¥0.00");
		}
		Log.d(TAG, "选择了套餐"+discountInfos.combo+"选择了优惠券"+discountInfos.coupon);
		
		// Coupons take precedence over combos; both use order_package_used_list, and only one
		// adapter is set.
		if (!isEmpty(discountInfos.coupon)) {
			Log.e(TAG, "选择了优惠券");
			order_package_used_list.setVisibility(View.VISIBLE);
			OrderViewCouponAdapter adapter2 = new OrderViewCouponAdapter(mContext,
					discountInfos.coupon);
			order_package_used_list.setAdapter(adapter2);
		} else if(!isEmpty(discountInfos.combo)) {
			Log.e(TAG, "选择了套餐");
			order_package_used_list.setVisibility(View.VISIBLE);
			OrderViewComoAdapter adapter1 = new OrderViewComoAdapter(mContext,
					discountInfos.combo);
			order_package_used_list.setAdapter(adapter1);
		}
		// For example, products discounts "-40" and "5" sum to -35 and negate to 35. A coupon of 5
		// then shows 30.00; with neither coupons nor combos, comboMoney stays 0 and 35.00 is
		// shown.
		if(order.washagainId.equals("0")){
			// 对于原价优惠荷品的计算
			double lastMoney=0;
			for (int i = 0; i < discountInfos.products.size(); i++) {
				double money=MsStringUtils.str2double(discountInfos.products.get(i).discount);
				lastMoney+=money;
			}
			lastMoney=-1*lastMoney;
			// 去掉优惠券活动的价格
			double couponMoney=0;
			double comboMoney=0;
			// 判断是否选择优惠券
			if(!isEmpty(discountInfos.coupon)){
				for (int k = 0; k < discountInfos.coupon.size(); k++) {
					double money=MsStringUtils.str2double(discountInfos.coupon.get(k).discount);
					couponMoney=couponMoney+money;
				}
				
				order_totle_money_now.setText("¥" + Validate.formatTWO(lastMoney-couponMoney+""));
			}else if(!isEmpty(discountInfos.combo)){
				
				for (int k = 0; k < discountInfos.combo.size(); k++) {
					double money=MsStringUtils.str2double(discountInfos.combo.get(k).discount);
					comboMoney=comboMoney+money;
				}
				
				order_totle_money_now.setText("¥" + Validate.formatTWO(lastMoney-comboMoney+""));
				
			}else{
				order_totle_money_now.setText("¥" + Validate.formatTWO(lastMoney-comboMoney+""));
			}
			
	
		}else {
			order_totle_money_now.setText("￥0");
		}
		
	}
	
	/**
	 * 设置Dialog的属性
	 * 
	 * @param item_size
	 * @param listView
	 * @param density
	 */
	private void setDialogAtrabiut(int item_size, ListView listView,
			float density) {
		// Fixes the list height to item_size rows, then asks mScrollView to measure with
		// unspecified (0, 0) specs.
		ViewGroup.LayoutParams list_layoutParams = listView.getLayoutParams();
		list_layoutParams.height = getListHeight(item_size, density);
		listView.setLayoutParams(list_layoutParams);
		mScrollView.measure(0, 0);
	}
	
	private int getListHeight(int item_size, float density) {
		
		// The row height is density times getHeight(); the product is truncated to int only after
		// multiplying by the item count, so 0 items give height 0.
		float itemHeight = density * getHeight();
		float item_all = item_size * itemHeight;
		
		return (int) item_all;
		
	}
	
	/**
	 * 判断是否为空
	 * 
	 * @param obj
	 * @return
	 */
	public static boolean isEmpty(Object obj) {
		// Null, strings that are empty after trim, zero-length arrays and empty collections or
		// maps count as empty; every other object, including numbers, counts as non-empty.
		if (obj == null)
			return true;
		if ((obj instanceof String) && (((String) obj).trim().length() == 0)) {
			return true;
		}
		if (obj.getClass().isArray()) {
			return Array.getLength(obj) == 0;
		}
		if (obj instanceof Collection<?>) {
			return ((Collection<?>) obj).isEmpty();
		}
		if (obj instanceof Map<?, ?>) {
			return ((Map<?, ?>) obj).isEmpty();
		}
		return false;
	}
	
}
