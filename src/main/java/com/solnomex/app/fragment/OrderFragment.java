/*
 * Order tab fragment: it shows a login prompt until the user is logged in, then builds category
 * tabs whose clicks create or refresh an OrderList for that status type. A local broadcast
 * receiver is registered in onCreate and removed in onDestroy. It reloads the list on order events
 * and re-checks the login state on sign-in or finish events. Cancelling goes through a confirm
 * panel in the layout: ShowCancal stores orderid, the confirm button sends the request, and
 * cancelOrderCallBack then refreshes the list, renews the token and retries, or returns to login.
 * The public show and hide methods toggle the empty, loading and retry panels.
 */
package com.solnomex.app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mslibs.api.CallBack;
import com.mslibs.utils.NotificationsUtil;
import com.solnomex.app.MyIndicator.ColorBar;
import com.solnomex.app.MyIndicator.Indicator;
import com.solnomex.app.MyIndicator.OnTransitionTextListener;
import com.solnomex.app.MyIndicator.ScrollIndicatorView;
import com.solnomex.app.R;
import com.solnomex.app.adapter.MyOrderFragmentIndicatorAdapter;
import com.solnomex.app.api.Api;
import com.solnomex.app.list.OrderList;
import com.solnomex.app.type.CategoryType;
import com.solnomex.app.type.UserResponse;
import com.solnomex.app.user.UserLoginActivity;
import com.solnomex.app.user.UserShareActivity;
import com.solnomex.app.utils.ImageLoaderUtil;

import java.util.ArrayList;

/**
 * 订单
 */
public class OrderFragment extends BaseFragment {

	LinearLayout includeLogin;
	Button btnLogin;
	Button btnRefresh;
	LinearLayout includEmpty;
	ImageView imageEmpty;
	LinearLayout llayoutDialog;
	LinearLayout llayoutList;
	TextView textEmpty;
	LinearLayout includeLoading;
	LinearLayout includeLL;
	TextView textTips, textllDesc;
	Button btnllSure, btnllCancal;
	TextView textNavbarTitle;
	ImageButton btnBack;
	Button btnRightPic, btnRightWenzi;
	com.handmark.pulltorefresh.library.PullToRefreshListView listview;
	OrderList orderList;
	// 吸附式标签控件
	private ScrollIndicatorView scrollIndicatorView;
	LocalBroadcastManager broadcastManager;
	/**
	 * Tab definitions: null until initData builds them, and reused by the receiver when the login
	 * state changes.
	 */
	ArrayList<CategoryType> items = null;
	/**
	 * Written only by ShowLoading(String, String) in this class.
	 */
	String type = "";
	boolean ifFirst = true;
	BroadcastReceiver myBroadcastReceiver;
	/**
	 * Used for order cancel requests. On 403 it refreshes the token and retries through
	 * refreshTokenCallBack. On 401 it sends the user back to login.
	 */
	CallBack cancelOrderCallBack = new CallBack() {
		@Override
		public void onSuccess(String response) {
			NotificationsUtil.ToastMessage(context, "取消成功");
			DisShowLoading();
			orderList.refresh();
		}

		@Override
		public void onFailure(String message) {
			super.onFailure(message);
			int code = getCode();
			DisShowLoading();
			if (code == 403) {
				new Api(refreshTokenCallBack, mApp).refreshToken(mApp.getrefreshToken());
			} else if (code == 401) {
				DisShowLoading();
				NotificationsUtil.ToastMessage(context, "登录状态失效，需重新登录");
				LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
						new Intent("com.solnomex.FINISH"));
				startActivity(new Intent(context, UserLoginActivity.class));
			} else {
				DisShowLoading();
				NotificationsUtil.ToastMessage(context, message);
			}
		}

	};
	CallBack refreshTokenCallBack = new CallBack() {
		@Override
		public void onSuccess(String response) {
			Gson gson = new Gson();
			UserResponse ur = null;
			try {
				ur = gson.fromJson(response, UserResponse.class);
				// A missing or unparsable token ends the flow silently: cancelOrderCallBack has
				// already hidden the loading panel, and no retry is made.
				if (ur != null && ur.token != null) {
					mApp.setPreference("local.solnomex.token", ur.token);
					// 刷新token后再次提交取消订单
					// Retries with the `orderid` saved by ShowCancal. Status 6 matches the "6" tab
					// in initData.
					new Api(cancelOrderCallBack, mApp).updateOrderStatus(orderid, 6);
				}
			} catch (JsonParseException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(String message) {
			// A failed refresh gets only the base handling; no message is shown here.
			super.onFailure(message);

		}

	};
	/**
	 * Set by ShowCancal, and read both by the confirm button and by the retry after a token
	 * refresh.
	 */
	String orderid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered in onCreate rather than with the view, so the receiver keeps working when the
		// view is recreated, until onDestroy unregisters it.
		broadcastManager = LocalBroadcastManager.getInstance(getActivity());
		myBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The filter built below admits only four actions, so each intent arriving here
				// carries one of them. Order events reload the current list, or create one with
				// the same type as the All tab if no tab has been clicked yet.
				if (intent.getAction().equals("com.solnomex.ORDER_GO")
						|| (intent.getAction()
						.equals("solnomex.user.info.ORDER_UPDATE"))) {
					if (orderList != null) {
						orderList.refresh();
					} else {
						orderList = new OrderList(listview,
								OrderFragment.this.getActivity(), "",
								OrderFragment.this);
					}

				} else {
					// Sign-in and finish events are handled alike: toggle the login prompt and,
					// when logged in, rebuild the tabs from items, which reselects the first tab.
					// Both branches use views bound in initView.
					if (intent.getAction().equals("solnomex.city.USERSIGNIN")){
						if (mApp.isLogged()) {
							includeLogin.setVisibility(View.GONE);
							btnRightWenzi.setVisibility(View.VISIBLE);
							handleData(items);
						} else{
							includeLogin.setVisibility(View.VISIBLE);
							btnRightWenzi.setVisibility(View.GONE);

						}
					}else {
						if (intent.getAction().equals("com.solnomex.FINISH")) {
							if (mApp.isLogged()) {
								includeLogin.setVisibility(View.GONE);
								btnRightWenzi.setVisibility(View.VISIBLE);
								handleData(items);
							} else {
								includeLogin.setVisibility(View.VISIBLE);
								btnRightWenzi.setVisibility(View.GONE);
							}
						}
					}
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.solnomex.ORDER_GO");
		intentFilter.addAction("com.solnomex.FINISH");
		intentFilter.addAction("solnomex.user.info.ORDER_UPDATE");
		intentFilter.addAction("solnomex.city.USERSIGNIN");
		broadcastManager.registerReceiver(myBroadcastReceiver, intentFilter);
	}

	@Override
	protected int getContentViewResourceId() {
		return R.layout.activity_order_list;
	}

	@Override
	public void init(LayoutInflater inflater, ViewGroup container,
					 Bundle savedInstanceState) {
		initView();
		initData();
	}

	private void initData() {
		textNavbarTitle.setText("订单");
		btnBack.setVisibility(View.GONE);
		btnRightWenzi.setText("联系客服");
		btnRightWenzi.setVisibility(View.GONE);
		// The tab click handler reads items.get(position), so the order of this list is the order
		// of the tabs.
		items = new ArrayList<CategoryType>();
		items.add(new CategoryType("", getResources()
				.getString(R.string.order_all)));
		items.add(new CategoryType("2", getResources().getString(
				R.string.order_cunyi)));
		items.add(new CategoryType("3", getResources().getString(
				R.string.order_qingxizhong)));
		items.add(new CategoryType("4", getResources()
				.getString(R.string.order_daiqu)));
		items.add(new CategoryType("5", getResources().getString(
				R.string.order_wancheng)));
		items.add(new CategoryType("6", getResources().getString(
				R.string.order_quxiao)));

		// Tabs, and with them the first list load, are built only when logged in; otherwise the
		// login prompt covers the list.
		if (mApp.isLogged()) {
			includeLogin.setVisibility(View.GONE);
			btnRightWenzi.setVisibility(View.VISIBLE);
			handleData(items);
		} else{
			includeLogin.setVisibility(View.VISIBLE);
			btnRightWenzi.setVisibility(View.GONE);
		}
		btnRightWenzi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCallDialog(getActivity());
			}
		});
		btnllCancal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both panel buttons hide the sub-text line along with the panel.
				view.findViewById(R.id.dialogSubText).setVisibility(View.GONE);
				llayoutDialog.setVisibility(View.GONE);
			}
		});
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				orderList.asyncData();
			}
		});
		btnllSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				llayoutDialog.setVisibility(View.GONE);
				view.findViewById(R.id.dialogSubText).setVisibility(View.GONE);
				// The action depends on the prompt text. ShowCancal's prompt contains this word,
				// so it sends the cancel request; any other text in the panel dials the
				// customer-service number instead. The loading panel shown here is hidden again by
				// cancelOrderCallBack.
				if (textllDesc.getText().toString().contains("取消")) {
					ShowLoading();
					new Api(cancelOrderCallBack, mApp).deleteOrder(orderid);
				} else {
					try {
						// As in BaseFragment.showCallDialog, a missing call permission throws
						// SecurityException, which is caught and printed.
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mApp.getPreference("solnomex_kf_number")));
						startActivity(intent);
					} catch (SecurityException e) {
						e.printStackTrace();
					}
				}
			}
		});
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderFragment.this.context,
						UserLoginActivity.class);
				intent.putExtra("type", 1);
				OrderFragment.this.startActivity(intent);
			}
		});

	}

	private void initView() {
		includeLogin = (LinearLayout) view.findViewById(R.id.includeLogin);
		btnLogin = (Button) view.findViewById(R.id.btnLogin);
		imageEmpty = (ImageView) view.findViewById(R.id.imageEmpty);
		ImageLoaderUtil.setImage(imageEmpty, "", R.mipmap.order_no_order);

		llayoutDialog = (LinearLayout) view.findViewById(R.id.llayoutDialog);
		textllDesc = (TextView) view.findViewById(R.id.textllDesc);
		btnllSure = (Button) view.findViewById(R.id.btnllSure);
		btnllCancal = (Button) view.findViewById(R.id.btnllCancal);
		llayoutList = (LinearLayout) view.findViewById(R.id.llayoutList);
		includEmpty = (LinearLayout) view.findViewById(R.id.includEmpty);
		textEmpty = (TextView) view.findViewById(R.id.textEmpty);
		includeLoading = (LinearLayout) view.findViewById(R.id.includeLoading);
		includeLL = (LinearLayout) view.findViewById(R.id.includeLL);
		btnRefresh = (Button) view.findViewById(R.id.btnRefresh);
		textTips = (TextView) view.findViewById(R.id.textTips);
		textNavbarTitle = (TextView) view.findViewById(R.id.textNavbarTitle);
		btnBack = (ImageButton) view.findViewById(R.id.btnBack);
		btnRightPic = (Button) view.findViewById(R.id.btnRightPic);
		btnRightWenzi = (Button) view.findViewById(R.id.btnRightWenzi);

		listview = (com.handmark.pulltorefresh.library.PullToRefreshListView) view
				.findViewById(R.id.listview);

		scrollIndicatorView = (ScrollIndicatorView) view
				.findViewById(R.id.order_singleTab_scrollIndicatorView);
	}

	private void handleData(final ArrayList<CategoryType> items) {
		// The adapter and the click handler below both work from the same items list, so tab
		// positions match indexes into it.
		scrollIndicatorView.setAdapter(new MyOrderFragmentIndicatorAdapter(
				items, getActivity()));
		final int selectColor = getResources().getColor(R.color.btn_color);
		final int unSelectColor = getResources().getColor(R.color.gray666);
		scrollIndicatorView.setScrollBar(new ColorBar(context, selectColor, 3));
		// Selected and unselected sizes are both 15, so switching tabs changes only the text
		// color.
		final float SelectSize = 15;
		scrollIndicatorView.setOnTransitionListener(
				new OnTransitionTextListener().setColor(selectColor,
						unSelectColor).setSize(SelectSize, SelectSize));
		scrollIndicatorView
				.setOnIndicatorItemClickListener(new Indicator.OnIndicatorItemClickListener() {
					@Override
					public boolean onItemClick(View clickItemView, int position) {
						OrderFragment.this.ShowLoading();
						ifFirst = false;
						if (orderList != null) {
							// The first tab click creates the list; later clicks reuse it with the
							// new tab's type.
							orderList.refresh(items.get(position).type);
						} else {
							orderList = new OrderList(listview,
									OrderFragment.this.getActivity(),
									items.get(position).type,
									OrderFragment.this);
						}
						return false;
					}
				});
		// Clicking the first tab runs the listener above, which loads the All list; isAdded guards
		// against doing this while detached.
		if (isAdded())
			scrollIndicatorView.getFixdIndicatorView().getChildAt(0).performClick();

	}

	// 获取屏幕密度比例
	@Override
	public float getMetricsDensity() {
		WindowManager wm = (WindowManager) context
				.getSystemService(context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics.density;
	}

	// 获取屏幕宽度
	@Override
	public int getWidth() {
		WindowManager wm = (WindowManager) context
				.getSystemService(context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics.widthPixels;
	}

	/**
	 * The empty panel and the list panel are shown one at a time; disshowEmpty restores the list.
	 */
	public void showEmpty() {
		includEmpty.setVisibility(View.VISIBLE);
		llayoutList.setVisibility(View.GONE);
	}

	public void disshowEmpty() {
		includEmpty.setVisibility(View.GONE);
		llayoutList.setVisibility(View.VISIBLE);
	}

	public void showShare() {
		Intent intent = new Intent(context, UserShareActivity.class);
		startActivity(intent);
	}

	public void ShowLoading() {
		includeLoading.setVisibility(View.VISIBLE);
	}

	public void DisShowLoading() {
		// Hides both the spinner and the retry panel, so it closes whichever one a ShowLoading
		// variant opened.
		includeLL.setVisibility(View.GONE);
		includeLoading.setVisibility(View.GONE);
	}

	/**
	 * Shows the retry panel with `message` as its message and stores `listType` in `type`.
	 */
	public void ShowLoading(String message, String listType) {
		textTips.setText(message);
		type = listType;
		includeLoading.setVisibility(View.GONE);
		includeLL.setVisibility(View.VISIBLE);
	}

	/**
	 * Only records the order and opens the confirm panel; nothing is sent until btnllSure is
	 * pressed.
	 */
	public void ShowCancal(String orderid) {
		this.orderid = orderid;
		textllDesc.setText("您要取消该订单吗？");
		llayoutDialog.setVisibility(View.VISIBLE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		broadcastManager.unregisterReceiver(myBroadcastReceiver);
	}
}
