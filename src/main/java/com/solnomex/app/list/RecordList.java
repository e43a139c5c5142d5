/*
 * Pages through the transaction records of one type for UserRecordActivity. Each asyncData call
 * sends two independent requests for the current page: one for the map of payment-method labels
 * and one for the records. callback takes the records from the first element of the response, adds
 * them to the list, switches the activity's empty state, and keeps paging while the reported total
 * reaches page × 10. inGetView shows each record's time, signed amount and a description, which a
 * label from the map replaces once the map has arrived.
 */
package com.solnomex.app.list;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mslibs.api.CallBack;
import com.mslibs.utils.JSONUtils;
import com.mslibs.widget.MSListViewItem;
import com.mslibs.widget.MSPullListView;
import com.solnomex.app.MainApplication;
import com.solnomex.app.R;
import com.solnomex.app.api.Api;
import com.solnomex.app.type.RecordListType;
import com.solnomex.app.type.UserResponse;
import com.solnomex.app.user.UserLoginActivity;
import com.solnomex.app.user.UserRecordActivity;
import com.solnomex.app.widget.FLActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class RecordList extends MSPullListView {

	private View.OnClickListener itemOnClickListener = null;
	private MainApplication mainApp;
	/**
	 * True only before the first load, so the loading layout appears once from asyncData; the
	 * retry handlers show it themselves.
	 */
	boolean refresh = true;
	/**
	 * Parsed response; only its first element's records and total are read.
	 */
	ArrayList<RecordListType> recordListTypes;
	UserRecordActivity activity;
	String type;//交易记录选项
	Map paymethodMap;//新接口返回的支付方式对应关系

	/**
	 * type is passed to chargePayRecords on every page request.
	 */
	public RecordList(PullToRefreshListView lv, UserRecordActivity mActivity,String type) {
		super(lv, 2, mActivity);
		this.mainApp = mActivity.mApp;
		this.activity = mActivity;
		this.type = type;
		initStart();

	}

	public void refresh() {
		refreshStart();
	}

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
	public void inGetView(View view, int position) {
		super.inGetView(view, position);

		// Only record entries are bound; matchListItem gives no layout to other objects.
		if (mDataList.get(position) instanceof RecordListType.Record) {
			RecordListType.Record record = (RecordListType.Record) mDataList.get(position);
			TextView textTime = (TextView) view.findViewById(R.id.textTime);
			TextView textMoney = (TextView) view.findViewById(R.id.textMoney);
			TextView textDesc = (TextView) view.findViewById(R.id.textDesc);
			textTime.setText(record.createDate);
			// payType 12 is shown as an outgoing "-" amount in btn_color2, and every other type as
			// an incoming "+" amount; types other than 11 and 13 leave textDesc unchanged.
			if (record.payType == 12) {
				textMoney.setText("-" + record.amount);
               textMoney.setTextColor(mActivity.getResources().getColor(R.color.btn_color2));
				textDesc.setText("订单支付");
			} else {
                textMoney.setText("+" + record.amount);
                textMoney.setTextColor(mActivity.getResources().getColor(R.color.btn_color));
				if (record.payType == 11) {
					textDesc.setText("快速充值");
				}else if (record.payType == 13){
					textDesc.setText("退款订单");
				}
			}
			// 支付方式数据可能尚未返回
			if (paymethodMap != null) {
				Set set = paymethodMap.keySet();
				Iterator it = set.iterator();
				// A key equal to record.payMethod overrides the description with the map's value,
				// turned into a string.
				while (it.hasNext()){
					String key = (String) it.next();
					if (record.payMethod.equals(key)){
						textDesc.setText(""+paymethodMap.get(key));
					}
				}
			}
		}

	}
	@Override
	public MSListViewItem matchListItem(Object obj, int position) {
		int layoutId = -1;
		MSListViewItem LVItem = null;
		// Returns null for anything that is not a record, so those entries get no layout.
		if (obj instanceof RecordListType.Record) {
			layoutId = R.layout.list_item_record_list;
		}

		if (layoutId != -1) {
			LVItem = new MSListViewItem(position, this.mActivity, layoutId,
					itemOnClickListener);
		}
		return LVItem;
	}

	@Override
	public void asyncData() {
		if (refresh) {
			((FLActivity) mActivity).showLoadingLayout("努力加载中...");
			refresh = false;
		}
		// The two requests are not ordered, so rows bound before the map arrives show only the
		// payType label until they are bound again.
		new Api(payMethodCallback, mainApp).getPayMethod(page);
		new Api(callback, mainApp).chargePayRecords(page,type);
	}

	CallBack payMethodCallback = new CallBack() {
		@Override
		public void onSuccess(String t) {
			Log.e("log","这是新接口支付方式的数据"+t.toString());
			// Each page request replaces the whole map with the latest response.
			paymethodMap = JSONUtils.getMapForJson(t);
		}
	};

	CallBack callback = new CallBack() {
		@Override
		public void onSuccess(String t) {
			Gson gson = new Gson();
			// Stays null unless the response parses into a non-empty list.
			ArrayList<RecordListType.Record> items = null;
			Type listType = new TypeToken<ArrayList<RecordListType>>() {
			}.getType();

			try {
				recordListTypes = gson.fromJson(t, listType);
				if (recordListTypes != null && recordListTypes.size() > 0) {
					Log.e("log","这是消费记录的接口数据"+recordListTypes.toString());
					items = recordListTypes.get(0).records;
					Log.e("log","这是消费记录的接口中位置（0）.records的数据"+items);
				}
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			// INIT and REFRESH clear the lists, then fall through to append the page.
			switch (actionType) {
				case ACTION_INIT:
				case ACTION_REFRESH:
					mLVIsList.clear();
					mDataList.clear();
				case ACTION_MORE:
					if (items != null) {
						// An empty page shows the empty state only on page 1; on later pages the
						// rows already loaded are kept.
						if (items.size() == 0) {
							if (page == 1) {
								activity.showEmpty();
							}
						} else {
							activity.disshowEmpty();
							mDataList.addAll(items);
						}
					}
					break;
			}
			// 10 matches mPerpage. With a total of 25, page 2 gives 25 >= 20, so more pages
			// remain; page 3 gives 25 >= 30, so paging stops.
			if (items != null && recordListTypes.get(0).total >= page * 10 && items.size() > 0) {
				setMorePage(true);
			} else {
				setMorePage(false);
			}
			setFinish();
			((FLActivity) mActivity).dismissLoadingLayout();
		}

		@Override
		public void onFailure(String errorMsg) {
			// Clears the rows before deciding between token refresh, logout and retry.
			mLVIsList.clear();
			mDataList.clear();
			int errno = getCode();
			if (errno == 403) {
				// On 403 the token is refreshed, and refreshTokenCallback reruns both requests.
				new Api(refreshTokenCallback, mainApp).refreshToken(mainApp.getrefreshToken());
			} else if (errno == 401) {
				((FLActivity) mActivity).dismissLoadingLayout();
				showMessage("登录状态失效，需重新登录");
				LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent("com.solnomex.FINISH"));
				mActivity.startActivity(new Intent(mContext, UserLoginActivity.class));
			} else {
				((FLActivity) mActivity).dismissLoadingLayout();
				((FLActivity) mActivity).showTipsLayout("连接失败", errorMsg, "重试", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((FLActivity) mActivity).dismissLoadingLayout();
						((FLActivity) mActivity).showLoadingLayout("努力加载中...");
						asyncData();
					}
				});
			}
		}
	};

	/**
	 * Saves a refreshed token and reruns asyncData; the reply goes into a local userResponse that
	 * is not kept.
	 */
	CallBack refreshTokenCallback = new CallBack() {
		@Override
		public void onSuccess(String t) {
			Gson gson = new Gson();
			try {
				UserResponse userResponse = gson.fromJson(t, UserResponse.class);
				if (userResponse != null) {
					if (userResponse.token != null) {
						// The new token is saved under this key before the retry. If no token
						// comes back, the session ends below.
						mainApp.setPreference("local.solnomex.token", userResponse.token);
						asyncData();
						return;
					}
				}
				// Called directly when the reply has no token, so the session-expired path runs
				// through onFailure.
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
