/*
 * Shows the user's saved delivery addresses in a pull-to-refresh list, where each row can set the
 * default, open the edit screen, hand deletion to the activity or, in selection mode, return the
 * address. Loading goes through asyncData, which calls listMemberAddress with callback, and
 * callback rebuilds mDataList. The list load and the default-address request both handle status
 * 403 by asking for a new token and then repeating their request. On 401 they broadcast
 * "com.solnomex.FINISH" and open the login screen. addressType_select holds the row whose default
 * change is pending, so the retry after a token refresh can resend it.
 */
package com.solnomex.app.list;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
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
import com.solnomex.app.type.AddressType;
import com.solnomex.app.type.UserResponse;
import com.solnomex.app.user.AddressAddActivity;
import com.solnomex.app.user.AddressListActivity;
import com.solnomex.app.user.UserLoginActivity;
import com.solnomex.app.widget.FLActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 收货地址list
 * 
 */
public class Addresslist extends MSPullListView {

	private MainApplication mainApp;
	AddressListActivity activity;
	/**
	 * True only until the first asyncData call, so the loading overlay is shown once.
	 */
	boolean refresh = true;
	/**
	 * Selection mode: only the value 1 makes a tapped address go back to the caller.
	 */
	int type;

	public Addresslist(PullToRefreshListView lv, AddressListActivity activity,
			int type) {
		super(lv, 2, activity);
		this.mainApp = activity.mApp;
		this.activity = activity;
		this.type = type;
		initStart();
	}

	public void refresh() {
		refreshStart();
	}

	@Override
	public void ensureUi() {
		mPerpage = 10;
		super.ensureUi();
		itemOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {

			}

		};
	}

	@Override
	public void inGetView(View itemView, int pos) {
		super.inGetView(itemView, pos);
		// Only AddressType rows are bound here, matching matchListItem, which builds no item for
		// other data.
		if (mDataList.get(pos) instanceof AddressType) {
			final AddressType addressType = (AddressType) mDataList.get(pos);
			TextView textInfo = (TextView) itemView.findViewById(R.id.textInfo);
			TextView textAddress = (TextView) itemView
					.findViewById(R.id.textAddress);
			Button btnDefault = (Button) itemView
					.findViewById(R.id.btnDefault);
			LinearLayout llayoutEdit = (LinearLayout) itemView
					.findViewById(R.id.llayoutEdit);
			LinearLayout llayoutDel = (LinearLayout) itemView
					.findViewById(R.id.llayoutDel);
			LinearLayout llayoutAddress = (LinearLayout) itemView.findViewById(R.id.llayoutAddress);

			// The name and mobile number share one line, joined by a single space.
			textInfo.setText(addressType.name + " " + addressType.mobile);
			// Concatenating with "" makes a null address show as the text "null" instead of
			// throwing.
			textAddress.setText(addressType.address + "");
			// defAddr equal to 1 marks the current default, and the button's selected state shows
			// it; any other value clears it on a reused row.
			if (addressType.defAddr == 1) {
				btnDefault.setSelected(true);
			} else {
				btnDefault.setSelected(false);
			}
			llayoutAddress.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Only when type is 1 does tapping an address return it: it is broadcast
					// locally under "solnomex.user.info.ADDRESS_SELECT", and the screen closes.
					if (type ==1){
						Intent intent = new Intent("solnomex.user.info.ADDRESS_SELECT");
						intent.putExtra("addressType", addressType);
						LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
						mActivity.finish();
					}
					
				}
			});
			btnDefault.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The row is remembered before the request so that refreshForDefAddrCallback
					// can resend setDefAddr for the same addrId after a 403.
					addressType_select = addressType;
					new Api(defAddrCallback, mainApp).setDefAddr(addressType.addrId);
				}
			});
			llayoutEdit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(mContext, AddressAddActivity.class);
					intent.putExtra("addressType", addressType);
					mActivity.startActivity(intent);
				}
			});
			llayoutDel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Deletion and any reload that follows are left to the activity; this list
					// does not refresh itself here.
					activity.delAddress(addressType.addrId);
				}
			});
		}
	}

	private View.OnClickListener itemOnClickListener = null;
	
	AddressType addressType_select;
	
	/**
	 * A successful default change reloads the whole list with refreshStart, so every row's default
	 * button is redrawn from the server data.
	 */
	CallBack defAddrCallback = new CallBack() {
		@Override
		public void onSuccess(String data) {
				refreshStart();
		}

		public void onFailure(String data) {
			super.onFailure(data);
			// The status code is read after super.onFailure, which this callback relies on to fill
			// it in.
			int code = this.getCode();
			if (code == 403) {
				new Api(refreshForDefAddrCallback, mainApp)
						.refreshToken(mainApp.getrefreshToken());
			} else if (code == 401) {
				((FLActivity) mActivity).dismissLoadingLayout();
				showMessage("登录状态失效，需重新登录");
				LocalBroadcastManager.getInstance(mActivity).sendBroadcast(
						new Intent("com.solnomex.FINISH"));
				mActivity.startActivity(new Intent(mContext,
						UserLoginActivity.class));
			} else {
				((FLActivity) mActivity).dismissLoadingLayout();
				((FLActivity) mActivity).showTipsLayout("连接失败", data, "重试",
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								((FLActivity) mActivity).dismissLoadingLayout();
								((FLActivity) mActivity).showLoadingLayout("努力加载中...");
								// The retry reloads the list through asyncData; it does not resend
								// setDefAddr.
								asyncData();
							}
						});
			}
		};
	};
	
	/**
	 * Stores the new token under "local.solnomex.token" and then resends setDefAddr for
	 * addressType_select. If the reply has no token or cannot be parsed, nothing further is sent.
	 */
	CallBack refreshForDefAddrCallback = new CallBack() {
		@Override
		public void onSuccess(String data) {
			Gson gson = new Gson();
			try {
				UserResponse userResponse = gson.fromJson(data,
						UserResponse.class);
				if (userResponse != null && userResponse.token != null) {
					mainApp.setPreference("local.solnomex.token",
							userResponse.token);
					new Api(defAddrCallback, mainApp)
							.setDefAddr(addressType_select.addrId);
				}
			} catch (JsonParseException e) {
				e.printStackTrace();
			}

		}

		public void onFailure(String data) {
			super.onFailure(data);
		};
	};
	
	
	
	CallBack callback = new CallBack() {
		@Override
		public void onSuccess(String data) {
			Gson gson = new Gson();
			ArrayList<AddressType> addressTypes = null;
			Type listType = new TypeToken<ArrayList<AddressType>>() {
			}.getType();
			try {
				// If parsing fails, addressTypes stays null, so an init or refresh still clears
				// the rows but adds none.
				addressTypes = gson.fromJson(data, listType);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}

			switch (actionType) {
			case ACTION_INIT:
			// Init and refresh fall through: they empty both lists and then share the append step
			// of ACTION_MORE.
			case ACTION_REFRESH:
				mLVIsList.clear();
				mDataList.clear();
			case ACTION_MORE:
				if (addressTypes != null) {
					if (addressTypes.size() == 0) {
						// The empty view is shown only for an empty first page; an empty later
						// page leaves the rows shown.
						if (page == 1) {
							activity.showEmpty();
						}

					} else {
						activity.disshowEmpty();
						mDataList.addAll(addressTypes);
					}
				}
			}

			// listMemberAddress returns every address at once, so there is never a next page.
			setMorePage(false);
			setFinish();
			((FLActivity) mActivity).dismissLoadingLayout();
		}

		public void onFailure(String data) {
			// The rows are cleared and the pull state finished before the status code is handled,
			// so every failure branch starts from an empty, idle list.
			mLVIsList.clear();
			mDataList.clear();
			setFinish();
			int code = this.getCode();
			if (code == 403) {
				// On success, refreshForListCallback stores the new token and calls asyncData
				// again.
				new Api(refreshForListCallback, mainApp)
						.refreshToken(mainApp.getrefreshToken());
			} else if (code == 401) {
				((FLActivity) mActivity).dismissLoadingLayout();
				showMessage("登录状态失效，需重新登录");
				LocalBroadcastManager.getInstance(mActivity).sendBroadcast(
						new Intent("com.solnomex.FINISH"));
				mActivity.startActivity(new Intent(mContext,
						UserLoginActivity.class));
			} else {
				((FLActivity) mActivity).dismissLoadingLayout();
				((FLActivity) mActivity).showTipsLayout("连接失败", data, "重试",
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								((FLActivity) mActivity).dismissLoadingLayout();
								((FLActivity) mActivity).showLoadingLayout("努力加载中...");
								asyncData();
							}
						});
			}
		};
	};

	
	/**
	 * Stores a new token and reloads through asyncData, returning early. A reply without a token,
	 * or one that fails to parse, goes to onFailure with the re-login message.
	 */
	CallBack refreshForListCallback = new CallBack() {
		@Override
		public void onSuccess(String data) {
			Gson gson = new Gson();
			try {
				UserResponse userResponse = gson.fromJson(data,
						UserResponse.class);
				if (userResponse != null && userResponse.token != null) {
					mainApp.setPreference("local.solnomex.token",
							userResponse.token);
					asyncData();
					return;
				}
				onFailure("登录状态失效，需重新登录");
			} catch (JsonParseException e) {
				e.printStackTrace();
				onFailure("登录状态失效，需重新登录");
			}

		}

		public void onFailure(String data) {
			super.onFailure(data);
			// A refresh that fails, or gives no token, ends the session; a lost connection offers
			// a retry.
			((FLActivity) mActivity).refreshFailed(getCode(), data, new Runnable() {
				@Override
				public void run() {
					asyncData();
				}
			});
		};
	};

	@Override
	public MSListViewItem matchListItem(Object data, int position) {
		// AddressType data gets the list_item_adress layout; any other data gets null.
		MSListViewItem LVItem = null;
		if (data instanceof AddressType) {
			LVItem = new MSListViewItem(position, mActivity,
					R.layout.list_item_adress, itemOnClickListener);
		}
		return LVItem;
	}

	@Override
	public void asyncData() {
		// Later calls, such as pull-to-refresh or retry, skip the overlay because refresh is
		// already false.
		if (refresh) {
			((FLActivity) mActivity).showLoadingLayout("努力加载中...");
			refresh = false;
		}
		new Api(callback, mainApp).listMemberAddress();

	}
}
