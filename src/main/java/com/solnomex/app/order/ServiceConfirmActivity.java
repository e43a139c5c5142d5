/*
 * Shows the confirmation screen for a service order and sends the user's confirmation with any
 * chosen coupons. ensureUi reads the order id, coupon list, random number and discount breakdown
 * from the launching intent and draws the price lines, then asks for the order detail. callBack
 * fills in the address, time, status and item list from that reply. Choosing coupons goes through
 * ChooseCouponActivity and comes back in onActivityResult, which updates the coupon ids and
 * totals. The submit button sends those ids, and confirmOrder returns to MainActivity. A local
 * broadcast receiver, registered in onCreate and unregistered in onDestroy, reloads the detail
 * whenever an order-update action arrives.
 */
package com.solnomex.app.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.chemanman.lib_mgson.MGson;
import com.mslibs.api.CallBack;
import com.mslibs.utils.MsStringUtils;
import com.solnomex.app.MainActivity;
import com.solnomex.app.R;
import com.solnomex.app.adapter.OrderViewShowListAdapter;
import com.solnomex.app.api.Api;
import com.solnomex.app.type.OrderViewType;
import com.solnomex.app.type.PreOrderType.CouponOptions;
import com.solnomex.app.type.PreOrderType.DiscountList;
import com.solnomex.app.user.ChooseCouponActivity;
import com.solnomex.app.utils.Validate;
import com.solnomex.app.utils.layneUtil;
import com.solnomex.app.widget.FLActivity;

import java.util.ArrayList;

public class ServiceConfirmActivity extends FLActivity  {
	LinearLayout couponll,order_remake_more;
	LocalBroadcastManager broadcastManager;
	BroadcastReceiver myBroadcastReceiver;
	TextView order_member_money_now,order_member_money_title;
	TextView order_wash_money_title,order_wash_money_now;
	TextView coupon_title,coupon_now;
	ScrollView mScrollView;
	LinearLayout orderSub_myCoupon;
	Button btnSub;
	String orderId;
	String randomNum;
	/**
	 * Coupons offered for this order, first taken from the intent and later replaced by the list
	 * ChooseCouponActivity returns; it is passed back to that screen on each open.
	 */
	ArrayList<CouponOptions> couponArr = new ArrayList<CouponOptions>();
	TextView quiety_and_nocoupon_info,textTotal,orderNo,orderTime,orderStatus;
	TextView indoorAddress,indoorTime;
	DiscountList discountList ;
	/**
	 * Price after the wash amount and member discount but before any coupon; coupon totals are
	 * worked out from it.
	 */
	double lastMoney = 0;
	OrderViewType orderViewType;
	/**
	 * Coupon detail ids picked in ChooseCouponActivity; the submit button sends them as an array,
	 * which is empty until a selection comes back.
	 */
	ArrayList<String> coupomDetails = new ArrayList<String>();
	  private LayoutInflater mInflater;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		navSetContentView(R.layout.activity_service_confirm);
		mInflater = (LayoutInflater) mActivity.getBaseContext().getSystemService(
	                Context.LAYOUT_INFLATER_SERVICE);
		
		// The views must be bound before bindListener and ensureUi use them, so the order of these
		// three calls matters.
		linkUiVar();
		bindListener();
		ensureUi();
		broadcastManager = LocalBroadcastManager.getInstance(mActivity);
		 myBroadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) { //action与接收器相同
					String action = intent.getAction();
					if(action.equals("solnomex.user.info.ORDER_UPDATE")){
						// Fetches the order again with the same callBack, so a refresh redraws the
						// address, status and item list.
						new Api(callBack,mApp).getOrderDetail(orderId);
					}
				}
	 };
	 IntentFilter intentFilter = new IntentFilter();
	 intentFilter.addAction("solnomex.user.info.ORDER_UPDATE");
	 broadcastManager.registerReceiver(myBroadcastReceiver, intentFilter);
	}

	@Override
	public void linkUiVar() {
		order_remake_more  = (LinearLayout) findViewById(R.id.order_remake_more);
		mScrollView = (ScrollView) findViewById(R.id.mScrollView);
		indoorAddress = (TextView) findViewById(R.id.indoorAddress);
		indoorTime = (TextView) findViewById(R.id.indoorTime);
		orderSub_myCoupon = (LinearLayout) findViewById(R.id.orderSub_myCoupon);
		orderNo = (TextView) findViewById(R.id.textNo);
		orderTime = (TextView) findViewById(R.id.textTime);
		orderStatus = (TextView) findViewById(R.id.textOrderType);
		quiety_and_nocoupon_info = (TextView) findViewById(R.id.quiety_and_nocoupon_info);
		order_wash_money_title = (TextView) findViewById(R.id.order_wash_money_title);
		order_wash_money_now = (TextView) findViewById(R.id.order_wash_money_now);
		order_member_money_title = (TextView) findViewById(R.id.order_member_money_title);
		order_member_money_now = (TextView) findViewById(R.id.order_member_money_now);
		couponll = (LinearLayout) findViewById(R.id.couponll);
		coupon_title = (TextView) findViewById(R.id.coupon_title);
		coupon_now = (TextView) findViewById(R.id.coupon_now);
		textTotal = (TextView) findViewById(R.id.textTotal);
		btnSub = (Button) findViewById(R.id.btnSub);
	}

	@Override
	public void bindListener() {
		order_remake_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, OrderRemarkActivity.class);
				intent.putExtra("orderId", orderId);
				startActivity(intent);
			}
		});
		
		orderSub_myCoupon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The coupon chooser opens only when the label does not say no coupons are
				// available, so the label also acts as the on/off state for this row.
				if(!quiety_and_nocoupon_info.getText().toString().trim().equals("暂无可用")){
					Intent intent = new Intent();
					ArrayList<CouponOptions> coupon_list = new ArrayList<CouponOptions>();
					 for(int i = 0; i < couponArr.size(); i++){
						 coupon_list.add(couponArr.get(i));
					 }
					 intent.putExtra("randomNum", randomNum);
					 intent.putExtra("couponArr", coupon_list);
					 intent.setClass(mContext, ChooseCouponActivity.class);
					
					// Request code 4 is the one onActivityResult checks for before it reads the
					// chosen coupons.
					ServiceConfirmActivity.this.startActivityForResult(intent, 4);
				}
			}
		});
		
		btnSub.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int x=0;
				// With no coupons chosen, x stays 0 and a zero-length array is sent, so the
				// confirm call always gets an array.
				if(coupomDetails.size()!=0){
					x = coupomDetails.size();
				}
				String arr[] = new String[x];
				if(coupomDetails.size()!=0){
					for(int i = 0; i < coupomDetails.size();i++){
						arr[i] = coupomDetails.get(i);
					}
				}
				
				new Api(confirmOrder,mApp).confirmServiceOrder(orderId, arr, "coupon");
			}
		});
	}
	
	@Override
	public void ensureUi() {
		setNavbarTitleText("确认订单");
		orderId = getIntent().getStringExtra("orderId");
		//接收优惠券信息
		couponArr = (ArrayList<CouponOptions>) getIntent().getSerializableExtra("couponArr");
		randomNum = getIntent().getStringExtra("randomNum");
		discountList = (DiscountList) getIntent().getSerializableExtra("discount");
		Log.d(TAG,"优惠券数量 "+couponArr);
		if(layneUtil.isEmpty(couponArr)){
			quiety_and_nocoupon_info.setText("暂无可用");
			quiety_and_nocoupon_info.setTextColor(getResources().getColor(R.color.red));
		}else{
			quiety_and_nocoupon_info.setText("未使用");
			quiety_and_nocoupon_info.setTextColor(getResources().getColor(R.color.red));
		}
		order_wash_money_title.setText(discountList.products.get(0).info);//洗衣金额
		// The first product's discount is negated to get the wash amount; for example "-58" gives
		// 58.
		double money = -1*MsStringUtils.str2double(discountList.products.get(0).discount);
		order_wash_money_now.setText(Validate.formatTWO(""+money)+"元");
		//折扣
		order_member_money_title.setText(discountList.products.get(1).info);
		// For example, a member discount of "5" shows "-5.00元", while 0 shows "0.00元" so that no
		// minus sign appears.
		double cheapMoney = MsStringUtils.str2double(discountList.products.get(1).discount);
		if(cheapMoney!=0){
			order_member_money_now.setText("-"+Validate.formatTWO(""+discountList.products.get(1).discount)+"元");
		}else{
			order_member_money_now.setText("0.00元");
		}

		if(discountList.coupon==null || discountList.coupon.equals("") || discountList.coupon.isEmpty()){
			couponll.setVisibility(View.GONE);
		}else{
			couponll.setVisibility(View.VISIBLE);
			coupon_title.setText(discountList.coupon.get(0).info);
			coupon_now.setText(discountList.coupon.get(0).discount);
		}
		// With the numbers above, lastMoney = 58 - 5 = 53; the coupon shown here is not taken off
		// the total.
		lastMoney = money-cheapMoney;
		textTotal.setText(Validate.formatTWO(""+lastMoney)+"元");//总价格
		//应该从 getOrderDetail 获取
		showLoadingLayout();
		new Api(callBack,mApp).getOrderDetail(orderId);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		broadcastManager.unregisterReceiver(myBroadcastReceiver);
	}
	
	/**
	 * Handles the order-detail reply, from the first load or from a broadcast refresh, and fills
	 * the header, status and item list.
	 */
	CallBack callBack = new CallBack() {
		
		@Override
		public void onSuccess(String response) {
			Log.d(TAG,"确认订单以后的 "+response);
			orderViewType = MGson.newGson().fromJson(response, OrderViewType.class);
			if(orderViewType!=null){
				if(orderViewType.order!=null){
					  indoorAddress.setText(orderViewType.order.address);
					  //获取当天的到店时间
					  if(orderViewType.order.scheduleTime==null || orderViewType.order.scheduleTime.length()==0){
						  indoorTime.setText("待确认");
					  }else{
						  indoorTime.setText(orderViewType.order.scheduleTime);				  
					  }
					  
					  String type = "";
					  orderNo.setText("订单号: " + orderViewType.order.orderId);
					  // createDate must have at least ten characters, or substring throws.
					  orderTime.setText(orderViewType.order.createDate.substring(0, 10));
					  //primary 1 待付款 2 已预约 3 清洗中 4 待自取 5 已完成 6 已取消
						switch (orderViewType.order.orderStatus) {
						case 1:
							type = "待付款";
							break;
						case 2:
							switch (orderViewType.order.subStatus) {
							case 210:
								type = "已预约";
								break;
							case 220:
								type = "客服确认预约时间";
								break;
							case 230:
								type = "师傅上门，客服生成订单";
								break;
							case 240:
								type = "用户确定订单";
								break;
							default:
								type = "已预约";
								break;
							}
							break;
						case 3:
							type ="清洗中";
							break;
						case 4:
							type = "待自取";
							break;
						case 5:
							type = "已完成";
							break;
						case 6:
							type = "已取消";
							break;
							default:
								break;
						}
						orderStatus.setText(type);
				}
				
				if(orderViewType.orderItems!=null){
					setPruductList(orderViewType.orderItems);
				}
			}
			mScrollView.setVisibility(View.VISIBLE);
			dismissLoadingLayout();
		}
	};
	
	/**
	 * After the order is confirmed, this opens MainActivity, sends the order-go broadcast and
	 * closes this screen.
	 */
	CallBack confirmOrder = new CallBack() {
		
		@Override
		public void onSuccess(String response) {
			//页面跳转
			Intent intent = new Intent(mContext, MainActivity.class);
			startActivity(intent);
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.solnomex.ORDER_GO"));
			finish();
		}
	};
	
	private void setPruductList(ArrayList<OrderViewType.OrderGood> orderItems) {
		ListView listView = (ListView) findViewById(R.id.order_pruduct_list);
		OrderViewShowListAdapter orderViewShowListAdapter = new OrderViewShowListAdapter(mContext, orderItems);
		// Each row's height is this fraction of getHeight(), for example 0.16448258 × 1000 =
		// 164.48.
		float pruduct_density = (float) 0.16448258;
		setDialogAtrabiut(orderItems.size(), listView, pruduct_density);
		listView.setAdapter(orderViewShowListAdapter);
	}
	
	/**
	 * Gives the ListView a fixed height so that the whole list shows inside the outer ScrollView.
	 */
	private void setDialogAtrabiut(int item_size, ListView listView, float density) {
		ViewGroup.LayoutParams list_layoutParams = listView.getLayoutParams();
		list_layoutParams.height = getListHeight(item_size, density);
		listView.setLayoutParams(list_layoutParams);
		mScrollView.measure(0, 0);
	}
	
	private int getListHeight(int item_size, float density) {
		float itemHeight = density * getHeight();
		float item_all = (item_size * itemHeight);
		// For example, 3 items at 164.48 each give 493.45, cut to 493.
		return (int) item_all;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are read only for request code 4 and only when data is present; a result without
		// data changes nothing.
		if((requestCode == 4) && (data != null)){
			coupomDetails = (ArrayList<String>) data.getSerializableExtra("comboDetailIds");
			ArrayList<CouponOptions> selectArr = (ArrayList<CouponOptions>) data.getSerializableExtra("selectArr");
			couponArr = (ArrayList<CouponOptions>)  data.getSerializableExtra("couponArray");
			 discountList = (DiscountList) data.getSerializableExtra("discountList");
			 if(!layneUtil.isEmpty(selectArr)){ //选择了优惠券
				 quiety_and_nocoupon_info.setText("已选择"+selectArr.size()+"张");
				 quiety_and_nocoupon_info.setTextColor(getResources().getColor(R.color.red));
			 }else{ //没有选择优惠券
				 if(!layneUtil.isEmpty(couponArr)){
						quiety_and_nocoupon_info.setText("未使用");
						quiety_and_nocoupon_info.setTextColor(getResources().getColor(R.color.red));
					}else{
						quiety_and_nocoupon_info.setText("暂无可用");
						quiety_and_nocoupon_info.setTextColor(getResources().getColor(R.color.red));
					}
			 }
			
			 //获取当前的优惠价格
			 if(!layneUtil.isEmpty(discountList.coupon)){ //选择了 优惠卷
					couponll.setVisibility(View.VISIBLE);
					coupon_title.setText(discountList.coupon.get(0).info);
					double couponMoney = MsStringUtils.str2double(discountList.coupon.get(0).discount);
					coupon_now.setText("-"+Validate.formatTWO(""+discountList.coupon.get(0).discount)+"元");
					// The coupon comes off lastMoney, which stays as it is: with 53 and a coupon
					// of "10", the total shows 43, and a later choice again starts from 53.
					double lastPrice = lastMoney - couponMoney;
					textTotal.setText(Validate.formatTWO(""+lastPrice)+"元");//总价格
			}else{
					couponll.setVisibility(View.GONE);
					// With no coupon, lastMoney is worked out again from the returned product
					// discounts, as ensureUi does.
					double money = -1*MsStringUtils.str2double(discountList.products.get(0).discount);
					double cheapMoney = MsStringUtils.str2double(discountList.products.get(1).discount);
					if(cheapMoney!=0){
						order_member_money_now.setText("-"+Validate.formatTWO(""+discountList.products.get(1).discount)+"元");
					}else{
						order_member_money_now.setText("0.00元");
					}
					lastMoney = money-cheapMoney;
					textTotal.setText(Validate.formatTWO(""+lastMoney)+"元");//总价格
			}
		}
		
		
	}
	
}
