/*
 * Shows one combo package, loaded by the id in the "comboId" extra, and lets the user go on to
 * payment or call the stored customer-service number. onCreate runs linkUiVar, then bindListener,
 * then ensureUi. linkUiVar binds the views and hides all five detail rows, and ensureUi then sends
 * the detail request. comboDetailCallBack fills the views and sets comboDetail and giftText, which
 * OpenToPay later reads to build the pay screen's extras. A 403 triggers a token refresh, and for
 * the detail request the refresh then sends the request again. A 401 broadcasts a finish action
 * and opens the login screen. A second pair of callbacks handles a cancel response with the same
 * status checks.
 */
package com.solnomex.app.order;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.mslibs.api.CallBack;
import com.mslibs.utils.NotificationsUtil;
import com.solnomex.app.R;
import com.solnomex.app.api.Api;
import com.solnomex.app.type.ComboDetailType;
import com.solnomex.app.type.UserResponse;
import com.solnomex.app.user.UserLoginActivity;
import com.solnomex.app.widget.FLActivity;

import java.util.ArrayList;

public class OrderPackageDetailActivity extends FLActivity {
	TextView txtSummary;
	TextView txtNameTitle;
	TextView txtDescription;
	TextView txtName;
	TextView txtPrice;
	TextView txtOriginalPrice;
	/**
	 * Index i in these three lists always refers to the same detail row. linkUiVar replaces these
	 * initial empty lists.
	 */
	ArrayList<TextView> txtDetails=new ArrayList<TextView>();
	ArrayList<TextView> txtGifts=new ArrayList<TextView>();
	ArrayList<LinearLayout> llPackageDetail=new ArrayList<LinearLayout>();
	TextView txtBuyNow;
	Button btnBuyNow;
	String comboId;
	/**
	 * Stays null until a detail response parses to a non-null object, and OpenToPay uses that null
	 * as its guard.
	 */
	ComboDetailType comboDetail;
	/**
	 * Holds the "brand x number" text of a gift detail. With several gift rows the last one wins,
	 * and with none it stays null when passed to the pay screen.
	 */
	String giftText;
	LinearLayout llayoutDialog;
	TextView textllDesc;
	Button btnllSure;
	Button btnllCancal;
	private LayoutInflater mInflater;
	
	CallBack comboDetailCallBack=new CallBack() {
		
		@Override
		public void onSuccess(String responsedata) {
			Gson gson = new Gson();
			try {
				// On a JsonParseException comboDetail keeps its previous value and control falls
				// through to dismissLoadingLayout.
				comboDetail = gson.fromJson(responsedata, ComboDetailType.class);
				if (comboDetail != null) {
					txtSummary.setText(comboDetail.summary);
					txtNameTitle.setText("【"+comboDetail.name+"】");
					txtDescription.setText(comboDetail.description);
					txtName.setText(comboDetail.name);
					// The price fields are appended as they come, followed by a currency unit
					// character.
					txtPrice.setText(comboDetail.price+"元");
					txtOriginalPrice.setText(comboDetail.original_price+"元");
					// The layout has five detail slots, so at most the first five details are shown.
					for(int i=0;i<comboDetail.details.size()&&i<llPackageDetail.size();i++){
						llPackageDetail.get(i).setVisibility(View.VISIBLE);
						// Example: brand "A" with number 2 gives "A x 2".
						String txt=comboDetail.details.get(i).brand+" x "+comboDetail.details.get(i).number;
						// The gift flag is compared as the string "1". The gift label is only made
						// visible here; linkUiVar is what hid it.
						if(comboDetail.details.get(i).gift.equals("1")){
							giftText=comboDetail.details.get(i).brand+" x "+comboDetail.details.get(i).number;
							txtGifts.get(i).setVisibility(View.VISIBLE);
						}
						txtDetails.get(i).setText(txt);
					}
				}
			} catch (JsonParseException e) {
				e.printStackTrace();
			}
			// Runs after both a successful parse and a parse exception.
			dismissLoadingLayout();
		}
		
		@Override
		public void onFailure(String message) {
			super.onFailure(message);
			// A 403 refreshes the stored token through refreshTokenCallBack, which then sends the
			// detail request again.
			int code=getCode();
			if(code==403)
			{
				// The loading layout stays up while the refresh runs, and refreshTokenCallBack
				// either dismisses it or resends the request.
				new Api(refreshTokenCallBack,mApp).refreshToken(mApp.getrefreshToken());
			}else if(code==401){
				dismissLoadingLayout();
				showMessage("登录状态失效，需重新登录");
				// LocalBroadcastManager delivers the finish action only to receivers registered in
				// this process, before the login screen starts.
				LocalBroadcastManager.getInstance(mContext)
				.sendBroadcast(new Intent("com.solnomex.FINISH"));
				startActivity(new Intent(mContext,UserLoginActivity.class));
			}else{
				// Any other failure is logged with this callback's class name, and the message is
				// shown to the user.
				Log.e("log", this.getClass().getSimpleName()+"中"+message);
				dismissLoadingLayout();
				showMessage(message);
			}
		}
	};
	
	CallBack refreshTokenCallBack=new CallBack() {
		
		@Override
		public void onSuccess(String responsedata) {
			  Gson gson = new Gson();
			  try {
			   UserResponse userResponse = gson.fromJson(responsedata, UserResponse.class);
			   if (userResponse != null && userResponse.token!=null) {
			    // The token is replaced only when the response carries a non-null token. Otherwise
			    // the old one stays and the loading layout is dismissed.
			    mApp.setPreference("local.solnomex.token", userResponse.token);
			    // The resend reuses comboId and the same comboDetailCallBack, so its result flows
			    // through the normal success path.
			    new Api(comboDetailCallBack,mApp).getComboDetail(comboId);
			   } else {
			    dismissLoadingLayout();
			   }
			  } catch (JsonParseException e) {
			   e.printStackTrace();
			  }			
		}
		
		@Override
		public void onFailure(String message) {
			super.onFailure(message);
			// A failed refresh only hides the loading layout, so the detail views keep their
			// initial hidden state.
			dismissLoadingLayout();
		}
	};
	
	/**
	 * Handles a cancel response. On success it broadcasts an order-update action so registered
	 * local receivers can reload.
	 */
	CallBack CallBack_update=new CallBack() {
		
		@Override
		public void onSuccess(String responsedata) {
			showMessage("取消成功");
			dismissLoadingLayout();
			LocalBroadcastManager.getInstance(mContext)
			.sendBroadcast(new Intent("solnomex.user.info.ORDER_UPDATE"));
		}
		
		@Override
		public void onFailure(String message) {
			super.onFailure(message);
			// Hiding the loading layout first means it is hidden on every failure, including the
			// 403 case where a refresh follows.
			dismissLoadingLayout();
			int code=getCode();
			// Same 403 and 401 handling as the detail callback. The refreshed token is stored by
			// refreshForCancelCallBack.
			if(code==403)
			{
				new Api(refreshForCancelCallBack,mApp).refreshToken(mApp.getrefreshToken());
			}else if(code==401){
				dismissLoadingLayout();
				NotificationsUtil.ToastMessage(mContext, "登录状态失效，需重新登录");
				LocalBroadcastManager.getInstance(mActivity)
				.sendBroadcast(new Intent("com.solnomex.FINISH"));
				startActivity(new Intent(mContext,UserLoginActivity.class));
			}else{
				dismissLoadingLayout();
			}
		}
	};
	
	/**
	 * Only stores a new non-null token and does not send the cancel request again.
	 */
	CallBack refreshForCancelCallBack=new CallBack() {
		
		@Override
		public void onSuccess(String responsedata) {
			  Gson gson = new Gson();
			  try {
			   UserResponse userResponse = gson.fromJson(responsedata, UserResponse.class);
			   if (userResponse != null && userResponse.token!=null) {
			    mApp.setPreference("local.solnomex.token", userResponse.token);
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
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		navSetContentView(R.layout.activity_order_package_detail);
		mInflater = (LayoutInflater) mActivity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// linkUiVar must run first because bindListener and ensureUi use the views it assigns.
		linkUiVar();
		bindListener();
		ensureUi();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();		
	}
	

	@Override
	public void linkUiVar() {
		llayoutDialog=(LinearLayout) findViewById(R.id.llayoutDialog);
		textllDesc=(TextView) findViewById(R.id.textllDesc);
		btnllSure=(Button) findViewById(R.id.btnllSure);
		btnllCancal=(Button) findViewById(R.id.btnllCancal);
		btnBuyNow=(Button) findViewById(R.id.btnBuyNow);
		txtBuyNow=(TextView) findViewById(R.id.txtBuyNow);
		txtSummary=(TextView) findViewById(R.id.txtSummary);
		txtNameTitle=(TextView) findViewById(R.id.txtNameTitle);
		txtDescription=(TextView) findViewById(R.id.txtDescription);
		txtName=(TextView) findViewById(R.id.txtName);
		txtPrice=(TextView) findViewById(R.id.txtPrice);
		txtOriginalPrice=(TextView) findViewById(R.id.txtOriginalPrice);
		// Fresh lists on each call keep each list at exactly five entries.
		llPackageDetail=new ArrayList<LinearLayout>();
		llPackageDetail.add((LinearLayout)findViewById(R.id.llPackageDetail01));
		llPackageDetail.add((LinearLayout)findViewById(R.id.llPackageDetail02));
		llPackageDetail.add((LinearLayout)findViewById(R.id.llPackageDetail03));
		llPackageDetail.add((LinearLayout)findViewById(R.id.llPackageDetail04));
		llPackageDetail.add((LinearLayout)findViewById(R.id.llPackageDetail05));
		txtDetails =new ArrayList<TextView>();
		txtDetails.add((TextView)findViewById(R.id.txtDetail01));
		txtDetails.add((TextView)findViewById(R.id.txtDetail02));
		txtDetails.add((TextView)findViewById(R.id.txtDetail03));
		txtDetails.add((TextView)findViewById(R.id.txtDetail04));
		txtDetails.add((TextView)findViewById(R.id.txtDetail05));
		txtGifts =new ArrayList<TextView>();
		txtGifts.add((TextView)findViewById(R.id.txtGift01));
		txtGifts.add((TextView)findViewById(R.id.txtGift02));
		txtGifts.add((TextView)findViewById(R.id.txtGift03));
		txtGifts.add((TextView)findViewById(R.id.txtGift04));
		txtGifts.add((TextView)findViewById(R.id.txtGift05));
		// The bound of 5 matches the five views added to each list above.
		for(int i=0;i<5;i++){
			llPackageDetail.get(i).setVisibility(View.GONE);
			txtGifts.get(i).setVisibility(View.GONE);
		}
	}
	

	@Override
	public void bindListener() {
		// Both the text and the button lead to the same pay action.
		txtBuyNow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				OpenToPay();				
			}
		});
		btnBuyNow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				OpenToPay();				
			}
		});
	}
	
	/**
	 * Does nothing until comboDetail is set, which happens only after the detail response parses.
	 * The extras are what the pay screen receives.
	 */
	private void OpenToPay() { 
		if (comboDetail == null) {
			return;
		}
		Intent intent = new Intent(mContext,UserComboPayActivity.class);
		intent.putExtra("comboId", comboDetail.id);
		intent.putExtra("comboName", comboDetail.name);
		intent.putExtra("comboPrice", comboDetail.price);
		intent.putExtra("giftText", giftText);
		intent.putExtra("comboImage",comboDetail.imgurl);
		startActivity(intent);
	}
	

	@Override
	public void ensureUi() {
		setNavbarTitleText("套餐详情");
		// Returns null if the launching intent carries no "comboId" extra, and that null is passed
		// straight to getComboDetail.
		comboId=getIntent().getStringExtra("comboId");
		hideRight(false);
		getRight().setText("联系客服");
		getRight().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The number is read from preferences on each tap, so a changed value shows up the
				// next time the dialog opens.
				textllDesc.setText("" + mApp.getPreference("solnomex_kf_number"));
				// dialogSubText is shown only together with this dialog, and both dialog buttons
				// hide it again.
				findViewById(R.id.dialogSubText).setVisibility(View.VISIBLE);
				llayoutDialog.setVisibility(View.VISIBLE);					
			}
		});
		btnllCancal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				llayoutDialog.setVisibility(View.GONE);
				findViewById(R.id.dialogSubText).setVisibility(View.GONE);
			}
		});
		btnllSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				llayoutDialog.setVisibility(View.GONE);
				findViewById(R.id.dialogSubText).setVisibility(View.GONE);
				try {
					// ACTION_CALL dials right away and needs the call permission. If it is
					// missing, startActivity throws SecurityException, which is caught, and the
					// dialog just closes.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mApp.getPreference("solnomex_kf_number")));
					mActivity.startActivity(intent);
				} catch (SecurityException e) {
					e.printStackTrace();
				}
			}
		});
		// The loading layout is shown before the request, and the callbacks dismiss it.
		showLoadingLayout();
		new Api(comboDetailCallBack,mApp).getComboDetail(comboId);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
}
