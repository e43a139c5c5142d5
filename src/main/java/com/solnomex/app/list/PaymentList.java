/*
 * Shows the account balance and a grid of recharge options in a pull-to-refresh list that holds
 * one "title" entry. asyncData requests the balance, and balanceCallback then requests the card
 * list. callback stores the cards in items and adds the "title" entry, which inGetView renders by
 * splitting items into rows of three through setList. Tapping an option highlights it through
 * setSelect, which keeps one highlighted cell at a time, and opens UserPayment2Activity with that
 * option. A 403 refreshes the token and reruns asyncData, a 401 ends the session and opens login,
 * and any other failure offers a retry.
 */
package com.solnomex.app.list;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mslibs.api.CallBack;
import com.mslibs.widget.MSListViewItem;
import com.mslibs.widget.MSPullListView;
import com.solnomex.app.MainApplication;
import com.solnomex.app.R;
import com.solnomex.app.api.Api;
import com.solnomex.app.type.PayTpye;
import com.solnomex.app.type.UserResponse;
import com.solnomex.app.user.UserLoginActivity;
import com.solnomex.app.user.UserPayment1Activity;
import com.solnomex.app.user.UserPayment2Activity;
import com.solnomex.app.user.UserRecordActivity;
import com.solnomex.app.widget.FLActivity;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 消费充值
 */
public class PaymentList extends MSPullListView{


	/**
	 * Empty listener built in ensureUi and handed to each MSListViewItem, so tapping the row
	 * itself does nothing.
	 */
	private View.OnClickListener itemOnClickListener = null;
	private LayoutInflater mInflater;
	private MainApplication mainApp;
	/**
	 * True until the first asyncData call, so the full-screen loading layout is shown from here
	 * only once; the retry handlers show it themselves.
	 */
	boolean refresh = true;
	/**
	 * Latest parsed card list; if parsing throws JsonSyntaxException, the previous list stays in
	 * place.
	 */
	ArrayList<PayTpye> items = null;
	/**
	 * Balance response from balanceCallback, read by inGetView to fill textMoney.
	 */
	UserResponse userResponse;
	/**
	 * select1, select2 and selectll hold the highlighted cell and its two texts, so setSelect can
	 * restore the previous cell's colours.
	 */
	TextView select1;
	TextView select2;
	/**
	 * Price of the highlighted option, taken from the tag that setList puts on the name text.
	 */
	String selectMoney;
	View selectll;
	int type;
	UserPayment1Activity activity;
	/**
	 * Fields are assigned before initStart because inGetView, setList and the callbacks use
	 * mInflater, mainApp and mActivity.
	 */
	public PaymentList(PullToRefreshListView lv,UserPayment1Activity mActivity) {
		super(lv, 2, mActivity);
		mInflater = (LayoutInflater) this.mActivity.getBaseContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		this.mainApp = mActivity.mApp;
		this.activity = mActivity;
		initStart();

	}

	public void refresh(){
		refreshStart();
	}
	/**
	 * Page size is set before super.ensureUi(); the card list comes in one response, so no second
	 * page is ever requested.
	 */
	public void ensureUi() {
		mPerpage = 10;
		super.ensureUi();

		itemOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		};

	}

	@Override
	public void inGetView(final View view, final int position) {

		super.inGetView(view, position);
		LinearLayout llayoutList = (LinearLayout) view.findViewById(R.id.llayoutList);
		// Only the "title" entry is filled, and only while llayoutList is visible; the empty
		// branch below hides it.
		if (mDataList.get(position).equals("title")){
			if (llayoutList.getVisibility() == View.VISIBLE){
				TextView textMoney = (TextView) view.findViewById(R.id.textMoney);
				TextView textRecord = (TextView) view.findViewById(R.id.textRecord);
				RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.rlayoutPay);
				RelativeLayout layout1 = (RelativeLayout) view.findViewById(R.id.rlayoutRecharge);
				LinearLayout llayoutEmpty = (LinearLayout) view.findViewById(R.id.llayoutEmpty);
				// If there is no balance, textMoney keeps whatever text it already has.
				if (userResponse != null && userResponse.money != null){
					textMoney.setText(userResponse.money);
				}
				// Opens the record screen with type "0" and passes along the balance text shown
				// right now.
				textRecord.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, UserRecordActivity.class);
						intent.putExtra("type", "0");
						intent.putExtra("charge", textMoney.getText().toString());
						mActivity.startActivity(intent);
					}
				});
				// For example, 7 options give the chunks [0,3), [3,6) and [6,7); each chunk is a
				// subList view over items, not a copy.
				if (items != null && items.size() > 0){
					// 每行三个充值选项
					ArrayList<List<PayTpye>> all = new ArrayList<List<PayTpye>>();
					for (int i = 0 ; i < items.size() ; i+=3){
						// Adds the shorter last chunk and stops; when the size is a multiple of 3,
						// such as 6, the loop ends without this branch.
						if (i + 3 > items.size()){
							all.add(items.subList(i,items.size()));
							break;
						}
						all.add(items.subList(i,i+3));
					}
					setList(all,llayoutList);
					llayoutEmpty.setVisibility(View.GONE);
					llayoutList.setVisibility(View.VISIBLE);
				}else{
					llayoutEmpty.setVisibility(View.VISIBLE);
					llayoutList.setVisibility(View.GONE);
				}

			}
		}

	}

	/**
	 * Rebuilds the grid from scratch: it removes the old rows and inflates one three-cell row per
	 * chunk, filling as many cells as the chunk has options.
	 */
	private void setList(ArrayList<List<PayTpye>> all, LinearLayout llayoutList) {
		llayoutList.removeAllViews();
		for (int i = 0 ; i < all.size();i++){
			View view = mInflater.inflate(R.layout.list_item_payment,null);
			final List<PayTpye> payTpyes = all.get(i);
			final View llayoutGood1 = view.findViewById(R.id.llayoutGood1);
			final TextView textName1 = (TextView) view.findViewById(R.id.textName1);
			final TextView textPrice1 = (TextView) view.findViewById(R.id.textPrice1);
			final View llayoutGood2 = view.findViewById(R.id.llayoutGood2);
			final TextView textName2 = (TextView) view.findViewById(R.id.textName2);
			final TextView textPrice2 = (TextView) view.findViewById(R.id.textPrice2);
			final LinearLayout llayoutGood3 = (LinearLayout) view.findViewById(R.id.llayoutGood3);
			final TextView textName3 = (TextView) view.findViewById(R.id.textName3);
			final TextView textPrice3 = (TextView) view.findViewById(R.id.textPrice3);

			// The third cell is made visible here because a short chunk hides it; a full chunk
			// shows all three cells.
			if (payTpyes.size() == 3){
				llayoutGood3.setVisibility(View.VISIBLE);
				// The price is both shown and stored as the tag, which setSelect copies into
				// selectMoney.
				textName1.setTag(payTpyes.get(0).price);
				textName1.setText(payTpyes.get(0).price);
				// Bonus label: the prefix "送" followed by the option's freeValue.
				textPrice1.setText("送" + payTpyes.get(0).freeValue);
				textName2.setTag(payTpyes.get(1).price);
				textName2.setText(payTpyes.get(1).price);
				textPrice2.setText("送" + payTpyes.get(1).freeValue);
				textName3.setTag(payTpyes.get(2).price);
				textName3.setText(payTpyes.get(2).price);
				textPrice3.setText("送" + payTpyes.get(2).freeValue);
				// Highlights the cell, then opens the next payment step with this option; the cast
				// throws ClassCastException unless PayTpye implements Serializable.
				llayoutGood1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setSelect(llayoutGood1,textName1,textPrice1);
						Intent intent = new Intent(mContext,UserPayment2Activity.class);
						intent.putExtra("payTpye",(Serializable) payTpyes.get(0));
						mActivity.startActivity(intent);
					}
				});
				llayoutGood2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setSelect(llayoutGood2,textName2,textPrice2);
						Intent intent = new Intent(mContext,UserPayment2Activity.class);
						intent.putExtra("payTpye",(Serializable) payTpyes.get(1));
						mActivity.startActivity(intent);
					}
				});
				llayoutGood3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setSelect(llayoutGood3,textName3,textPrice3);
						Intent intent = new Intent(mContext,UserPayment2Activity.class);
						intent.putExtra("payTpye",(Serializable) payTpyes.get(2));
						mActivity.startActivity(intent);
					}
				});
			}else if (payTpyes.size() == 2){
				textName1.setTag(payTpyes.get(0).price);
				textName1.setText(payTpyes.get(0).price);
				textPrice1.setText("送" + payTpyes.get(0).freeValue);
				textName2.setTag(payTpyes.get(1).price);
				textName2.setText(payTpyes.get(1).price);
				textPrice2.setText("送" + payTpyes.get(1).freeValue);
				// INVISIBLE rather than GONE keeps the empty slot's space, so cells in a short
				// last row line up with the rows above.
				llayoutGood3.setVisibility(View.INVISIBLE);
				llayoutGood1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setSelect(llayoutGood1,textName1,textPrice1);
						Intent intent = new Intent(mContext,UserPayment2Activity.class);
						intent.putExtra("payTpye",(Serializable) payTpyes.get(0));
						mActivity.startActivity(intent);
					}
				});
				llayoutGood2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setSelect(llayoutGood2,textName2,textPrice2);
						Intent intent = new Intent(mContext,UserPayment2Activity.class);
						intent.putExtra("payTpye",(Serializable) payTpyes.get(1));
						mActivity.startActivity(intent);
					}
				});
			}else if (payTpyes.size() == 1){
				textName1.setTag(payTpyes.get(0).price);
				textName1.setText(payTpyes.get(0).price);
				textPrice1.setText("送" + payTpyes.get(0).freeValue);
				llayoutGood2.setVisibility(View.INVISIBLE);
				llayoutGood3.setVisibility(View.INVISIBLE);
				llayoutGood1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setSelect(llayoutGood1,textName1,textPrice1);
						Intent intent = new Intent(mContext,UserPayment2Activity.class);
						intent.putExtra("payTpye",(Serializable) payTpyes.get(0));
						mActivity.startActivity(intent);
					}
				});
			}
			llayoutList.addView(view);
		}
	}

	/**
	 * Resets the previous cell to unselected with btn_color text, then marks the new cell selected
	 * with white text; the first call finds selectll null and skips the reset.
	 */
	public void setSelect(View linearLayout,TextView textView1,TextView textView2){
		if (selectll != null){
			selectll.setSelected(false);
			select1.setTextColor(mActivity.getResources().getColor(R.color.btn_color));
			select2.setTextColor(mActivity.getResources().getColor(R.color.btn_color));
		}
		select1 = textView1;
		select2 = textView2;
		selectll = linearLayout;
		selectll.setSelected(true);
		select1.setTextColor(mActivity.getResources().getColor(R.color.white));
		select2.setTextColor(mActivity.getResources().getColor(R.color.white));
		// The tag was set in setList to the option's price.
		selectMoney = (String) textView1.getTag();
	}

	/**
	 * Only the "title" entry gets a layout; any other object returns null.
	 */
	@Override
	public MSListViewItem matchListItem(Object obj, int position) {
		int layoutId = -1;
		MSListViewItem LVItem = null;
		if (obj.equals("title")) {
			layoutId = R.layout.activity_user_payment_select;
		}

		if (layoutId != -1) {
			LVItem = new MSListViewItem(position, this.mActivity, layoutId,
					itemOnClickListener);
		}
		return LVItem;
	}

	@Override
	public void asyncData() {
		if (refresh){
			((FLActivity)mActivity).showLoadingLayout("努力加载中...");
			refresh = false;
		}
		// Loading is a chain: balance first, then the card list is requested from balanceCallback.
		new Api(balanceCallback, mainApp).getAccountMoney();
	}

	/**
	 * Parses the balance, then requests the card list; a JsonParseException stops the chain, so
	 * listPayCard is not called.
	 */
	CallBack balanceCallback = new CallBack() {
		@Override
		public void onSuccess(String t) {
			Gson gson = new Gson();
			try{
				userResponse = gson.fromJson(t, UserResponse.class);
				if (userResponse != null){
					if (userResponse.money != null){

					}
				}
				new Api(callback, mainApp).listPayCard();
			}catch (JsonParseException e){
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(String errorMsg) {
			super.onFailure(errorMsg);
			// Status code of the failed balance request, used to choose between token refresh,
			// logout or retry.
			int errno = getCode();
			// On 403 the token is refreshed, and refreshTokenCallback reruns asyncData, which restarts the
			// whole chain.
			if (errno == 403) {
				new Api(refreshTokenCallback, mainApp).refreshToken(mainApp.getrefreshToken());
			} else if (errno == 401) {
				((FLActivity)mActivity).dismissLoadingLayout();
				showMessage("登录状态失效，需重新登录");
				// The broadcast is sent before the login screen starts, so receivers of this
				// action can close first.
				LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent("com.solnomex.FINISH"));
				mActivity.startActivity(new Intent(mContext, UserLoginActivity.class));
			} else  {
				((FLActivity)mActivity).dismissLoadingLayout();
				((FLActivity)mActivity).showTipsLayout("连接失败", errorMsg, "重试", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((FLActivity)mActivity).dismissLoadingLayout();
						((FLActivity)mActivity).showLoadingLayout( "努力加载中...");
						asyncData();
					}
				});
			}
		}
	};

	/**
	 * Parses the card list and publishes the single "title" entry; that entry is added even for an
	 * empty list, so the empty layout can show.
	 */
	CallBack callback = new CallBack() {
		@Override
		public void onSuccess(String t) {
			Gson gson = new Gson();
			Type listType = new TypeToken<ArrayList<PayTpye>>() {
			}.getType();

			try {
				items = gson.fromJson(t, listType);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			// INIT and REFRESH clear both lists and then fall through to the MORE branch, because
			// there is no break.
			switch (actionType) {
				case ACTION_INIT:
				case ACTION_REFRESH:
					mLVIsList.clear();
					mDataList.clear();
				case ACTION_MORE:
					if (items != null) {
						mDataList.add("title");
					}


					break;
			}
			// More pages are always turned off, because every option arrives in one response.
			setMorePage(false);
			setFinish();
			((FLActivity)mActivity).dismissLoadingLayout();
		}

		@Override
		public void onFailure(String errorMsg) {
			// The lists are cleared before the status code is checked, so every failure branch
			// leaves the list empty.
			mLVIsList.clear();
			mDataList.clear();
			int errno = getCode();
			if (errno == 403) {
				new Api(refreshTokenCallback, mainApp).refreshToken(mainApp.getrefreshToken());
			} else if (errno == 401) {
				((FLActivity)mActivity).dismissLoadingLayout();
				showMessage("登录状态失效，需重新登录");
				LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent("com.solnomex.FINISH"));
				mActivity.startActivity(new Intent(mContext, UserLoginActivity.class));
			} else  {
				((FLActivity)mActivity).dismissLoadingLayout();
				((FLActivity)mActivity).showTipsLayout("连接失败", errorMsg, "重试", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((FLActivity)mActivity).dismissLoadingLayout();
						((FLActivity)mActivity).showLoadingLayout( "努力加载中...");
						asyncData();
					}
				});
			}
		}
	};

	/**
	 * Stores a refreshed token and reruns asyncData; otherwise it calls onFailure itself with the
	 * session-expired message.
	 */
	CallBack refreshTokenCallback = new CallBack() {
		@Override
		public void onSuccess(String t) {
			Gson gson = new Gson();
			try {
				// A local variable, so the balance kept in the userResponse field is not
				// overwritten by the token reply.
				UserResponse userResponse = gson.fromJson(t, UserResponse.class);
				if (userResponse != null) {
					if (userResponse.token != null) {
						// The new token is saved under this key before the retry. A reply without a
						// token ends the session below.
						mainApp.setPreference("local.solnomex.token", userResponse.token);
						asyncData();
						return;
					}
				}
				onFailure("登录状态失效，需重新登录");
			} catch (JsonParseException e) {
				e.printStackTrace();
				onFailure("登录状态失效，需重新登录");
			}
		}

		@Override
		public void onFailure(String errorMsg) {
			super.onFailure(errorMsg);
			// A refresh that fails, or gives no token, ends the session; a lost connection offers
			// a retry.
			((FLActivity) mActivity).refreshFailed(getCode(), errorMsg, new Runnable() {
				@Override
				public void run() {
					asyncData();
				}
			});
		}
	};
}
