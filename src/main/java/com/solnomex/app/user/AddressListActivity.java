/*
 * Lists the member's delivery addresses through Addresslist, which is built from the
 * pull-to-refresh view and the "type" extra. A delete runs in two steps: delAddress saves the id
 * and shows a confirm overlay, then btnSure sends the request. On 403 the token is refreshed and
 * callBack2 resends the delete with the saved id. A LocalBroadcastManager receiver reloads the
 * list whenever the address-update action arrives. The receiver is registered in init and removed
 * in onDestroy. showEmpty and disshowEmpty switch between the empty view and the list.
 */
package com.solnomex.app.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mslibs.api.CallBack;
import com.solnomex.app.R;
import com.solnomex.app.api.Api;
import com.solnomex.app.list.Addresslist;
import com.solnomex.app.type.UserResponse;
import com.solnomex.app.widget.FLActivity;

public class AddressListActivity extends FLActivity {
	private PullToRefreshListView listview;
	LinearLayout llayoutList;
	LinearLayout includEmpty;
	TextView textEmpty;
	Addresslist addresslist;

	Button btnCancel;
	Button btnSure;
	LinearLayout llayoutDialog;
	/**
	 * The address waiting for confirmation. It is read by btnSure and again by the retry in
	 * callBack2, so it must stay set until the delete finishes.
	 */
	String id;
	LinearLayout llayoutAdd;
	Button btnAdd;
	/**
	 * Defaults to 0 and is passed unchanged to Addresslist.
	 */
	int type = 0;
	LocalBroadcastManager broadcastManager;
	private BroadcastReceiver addressBroadcastReceiver;
	/**
	 * Receives the delete result, whether it came from btnSure or from the retry after a token
	 * refresh.
	 */
	CallBack callback3 = new CallBack() {

		@Override
		public void onSuccess(String result) {
			showMessage("删除收货地址成功！");
			// Reloads the whole list through Addresslist instead of removing the row locally.
			addresslist.refreshStart();
		}

		@Override
		public void onFailure(String error) {
			super.onFailure(error);
			int code = getCode();
			if (code == 403) {
				// token expired: refresh it, then callBack2 retries the delete
				new Api(callBack2, mApp).refreshToken(mApp.getrefreshToken());
			} else if (code == 401) {
				dismissLoadingLayout();
				showMessage("登录状态失效，需重新登录");
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.solnomex.FINISH"));
				startActivity(new Intent(mContext, UserLoginActivity.class));
			} else {
				dismissLoadingLayout();
				showMessage(error);
			}
		}
	};
	/**
	 * Saves the new token and resends the delete with the saved id. If the response has no token,
	 * isn't JSON, or the refresh fails, nothing is shown and no retry is made.
	 */
	CallBack callBack2 = new CallBack() {

		@Override
		public void onSuccess(String result) {
			Gson gson = new Gson();
			try {
				UserResponse userResponse = gson.fromJson(result, UserResponse.class);
				if (userResponse != null && userResponse.token != null) {
					mApp.setPreference("local.solnomex.token", userResponse.token);
					new Api(callback3, mApp).delMemberAddress(id);
				}
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(String error) {
			super.onFailure(error);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		navSetContentView(R.layout.activity_user_address_list);
		linkUiVar();
		bindListener();
		ensureUi();
		// init runs after ensureUi, so addresslist already exists by the time the receiver can
		// call refreshStart on it.
		init();
		setSwipeBackEnable(true);
	}

	private void init() {
		broadcastManager = LocalBroadcastManager.getInstance(mContext);
		addressBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("solnomex.view.ADDRESS_UPDATE.update")) {
					addresslist.refreshStart();
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("solnomex.view.ADDRESS_UPDATE.update");
		// Registered with LocalBroadcastManager, so only broadcasts sent through
		// LocalBroadcastManager in this process reach it.
		broadcastManager.registerReceiver(addressBroadcastReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in init. Without it the manager would keep the receiver, and
		// with it this activity, and would still call refreshStart after destroy.
		broadcastManager.unregisterReceiver(addressBroadcastReceiver);
	}

	@Override
	public void linkUiVar() {
		llayoutList = (LinearLayout) findViewById(R.id.llayoutList);
		includEmpty = (LinearLayout) findViewById(R.id.includEmpty);
		textEmpty = (TextView) findViewById(R.id.textEmpty);
		listview = (PullToRefreshListView) findViewById(R.id.listview);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnSure = (Button) findViewById(R.id.btnSure);
		llayoutDialog = (LinearLayout) findViewById(R.id.llayoutDialog);
		llayoutAdd = (LinearLayout) findViewById(R.id.llayoutAdd);
		btnAdd = (Button) findViewById(R.id.btnAdd);
	}

	@Override
	public void bindListener() {
		// Both add controls open AddressAddActivity without the "addressType" extra, so that
		// screen starts in add mode.
		btnAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, AddressAddActivity.class);
				startActivity(intent);
			}
		});
		llayoutAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, AddressAddActivity.class);
				startActivity(intent);
			}
		});
		// swallow clicks so they don't reach the list behind the dialog
		llayoutDialog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel only hides the overlay. The saved id stays until the next delAddress
				// overwrites it.
				llayoutDialog.setVisibility(View.GONE);
			}
		});
		btnSure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the overlay before sending. No loading layout is shown for the delete.
				llayoutDialog.setVisibility(View.GONE);
				new Api(callback3, mApp).delMemberAddress(id);
			}
		});
	}

	@Override
	public void ensureUi() {
		setNavbarTitleText("地址管理");
		type = getIntent().getIntExtra("type", 0);
		addresslist = new Addresslist(listview, AddressListActivity.this, type);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Deletes nothing by itself. It saves the id and shows the confirm overlay, and btnSure sends
	 * the request.
	 */
	public void delAddress(String id) {
		this.id = id;
		llayoutDialog.setVisibility(View.VISIBLE);
	}

	/**
	 * showEmpty and disshowEmpty are opposites. After either call, exactly one of includEmpty and
	 * llayoutList is visible.
	 */
	public void showEmpty() {
		includEmpty.setVisibility(View.VISIBLE);
		llayoutList.setVisibility(View.GONE);
	}

	public void disshowEmpty() {
		includEmpty.setVisibility(View.GONE);
		llayoutList.setVisibility(View.VISIBLE);
	}
}
