/*
 * Lists the coupons from getActivityCoupons in a pull-to-refresh list and sets each row's claim
 * button by comparing the current time with the coupon's start and end times. Rows that have not
 * started run a one-second countdown to the start time. Each countdown is tracked both in timers,
 * by position, and on the row's hour view tag, so a rebind can stop it. Tapping an enabled button
 * calls getCoupons and shows the result as a toast. A load that fails with 403 asks for a new
 * token and reloads; one that fails with 401 broadcasts "com.solnomex.FINISH" and opens the login
 * screen.
 */
package com.solnomex.app.list;

import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.solnomex.app.type.CouponCenterType.CouponCenterData;
import com.solnomex.app.type.UserResponse;
import com.solnomex.app.user.UserCouponCenterActivity;
import com.solnomex.app.user.UserLoginActivity;
import com.solnomex.app.utils.ImageLoaderUtil;
import com.solnomex.app.utils.TimeUtil;
import com.solnomex.app.widget.FLActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 领券中心list
 * 
 */
public class CouponCenterList extends MSPullListView {

	private MainApplication mainApp;
	UserCouponCenterActivity activity;
	/**
	 * True only until the first asyncData call, so the loading overlay is shown once.
	 */
	boolean refresh = true;

	public CouponCenterList(PullToRefreshListView lv,
			UserCouponCenterActivity activity) {
		super(lv, 2, activity);
		this.mainApp = activity.mApp;
		this.activity = activity;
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
		if (mDataList.get(pos) instanceof CouponCenterData) {
			final CouponCenterData couponCenterType = (CouponCenterData) mDataList
					.get(pos);
			ImageView couuponImage = (ImageView) itemView
					.findViewById(R.id.couuponImage);
			TextView couponName = (TextView) itemView
					.findViewById(R.id.couponName);
			TextView couponTime = (TextView) itemView
					.findViewById(R.id.couponTime);

			RelativeLayout lastItem = (RelativeLayout) itemView
					.findViewById(R.id.lastItem);
			final TextView hour = (TextView) itemView
					.findViewById(R.id.last_hour);
			final TextView minute = (TextView) itemView
					.findViewById(R.id.last_minute);
			final TextView second = (TextView) itemView
					.findViewById(R.id.last_second);
			Button getbtn = (Button) itemView.findViewById(R.id.getButton);
			String startTime = "";
			String endTime = "";
			// The branches below treat a true result as a time still ahead: true for the start
			// means not begun, and false for the end means ended.
			boolean compareWithStart = TimeUtil
					.compareNowTime(couponCenterType.start_time);
			boolean compareWithEnd = TimeUtil
					.compareNowTime(couponCenterType.end_time);
			// A row shows one countdown: the one started for this position, or for the reused row
			// view, stops before the row is bound again.
			if (timers.get(pos) != null)
				timers.get(pos).cancel();
			if (hour.getTag() instanceof CountDownTimer)
				((CountDownTimer) hour.getTag()).cancel();
			if (compareWithStart) {
				// The countdown length is the gap in milliseconds from now to the start time,
				// ticking every 1000 ms.
				long mill = TimeUtil.getDifferenceTime(TimeUtil.getNowTime(),
						couponCenterType.start_time);
				CountDownTimer countDownTimer = new CountDownTimer(mill, 1000) {
					@Override
					public void onTick(long millisUntilFinished) {
						String time = TimeUtil.getDistanceTime(
								TimeUtil.getNowTime(),
								couponCenterType.start_time);
						// Each tick recomputes the remaining time from the clock instead of from
						// millisUntilFinished. It expects three dash-separated parts, hour, minute
						// and second; fewer parts would throw ArrayIndexOutOfBoundsException.
						String[] temp = time.split("-");
						hour.setText(temp[0]);
						minute.setText(temp[1]);
						second.setText(temp[2]);
					}

					@Override
					public void onFinish() {
						hour.setText("0");
						minute.setText("0");
						second.setText("0");
					}
				};
				countDownTimer.start();
				// The timer is saved under the position and on the row view's tag, so whichever
				// binding comes next can cancel it.
				timers.put(pos, countDownTimer);
				hour.setTag(countDownTimer);
				getbtn.setText("尚未开始");
				getbtn.setEnabled(false);
				getbtn.setBackgroundColor(Color.parseColor("#cccccc"));
			} else if (!compareWithStart && compareWithEnd) {
				lastItem.setVisibility(View.GONE);
				// Checked before grantable, so a coupon with total_number "0" shows as all claimed
				// even for a user who already has it.
				if (couponCenterType.total_number.equals("0")) {
					getbtn.setText("已领光");
					getbtn.setEnabled(false);
					getbtn.setBackgroundColor(Color.parseColor("#cccccc"));
				} else if (couponCenterType.grantable.equals("0")) {
					getbtn.setText("已领过");
					getbtn.setEnabled(false);
					getbtn.setBackgroundColor(Color.parseColor("#cccccc"));
				} else {
					getbtn.setText("立即领取");
					// A reused row may come from a disabled, grey button.
					getbtn.setEnabled(true);
					getbtn.setBackgroundResource(R.color.button_bule);
				}
			} else if (!compareWithEnd) {
				getbtn.setText("活动结束");
				getbtn.setEnabled(false);
				getbtn.setBackgroundColor(Color.parseColor("#cccccc"));
			}
			couponName.setText(couponCenterType.name);
			ImageLoaderUtil.setImage(couuponImage, couponCenterType.imgurl,
					R.mipmap.default_image100);

			// Only the first ten characters of each time are shown, with every dash changed to a
			// dot; a time string shorter than ten characters would throw.
			startTime = couponCenterType.start_time.substring(0, 10).replace(
					"-", ".");
			endTime = couponCenterType.end_time.substring(0, 10).replace("-",
					".");
			// The start and end dates are joined by a dash into one range label.
			String time = startTime + "-" + endTime;
			couponTime.setText(time);

			getbtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Success only shows a toast; the list is not reloaded, so the button keeps
					// its state until the next refresh.
					new Api(getCoupon, mainApp).getCoupons(couponCenterType.id);
				}
			});

		}
	}

	private View.OnClickListener itemOnClickListener = null;

	/**
	 * Holds one countdown per row position, replaced each time that position is rebound.
	 */
	SparseArray<CountDownTimer> timers = new SparseArray<CountDownTimer>();

	CallBack getCoupon = new CallBack() {
		@Override
		public void onSuccess(String data) {
			Toast.makeText(mContext, "优惠券领取成功", Toast.LENGTH_SHORT).show();
		}

		public void onFailure(String data) {
			super.onFailure(data);
			Toast.makeText(mContext, data, Toast.LENGTH_SHORT).show();
		};
	};

	/**
	 * Keeps the most recent parsed response, including an empty one.
	 */
	ArrayList<CouponCenterData> couponCenterTypes;

	CallBack callback = new CallBack() {
		@Override
		public void onSuccess(String data) {
			Gson gson = new Gson();
			ArrayList<CouponCenterData> items = null;
			Type listType = new TypeToken<ArrayList<CouponCenterData>>() {
			}.getType();
			((FLActivity) mActivity).dismissLoadingLayout();
			try {
				couponCenterTypes = gson.fromJson(data, listType);
				// An empty or unparsable response leaves items null, so the switch below adds
				// nothing and the empty-view choice made here stands.
				if (couponCenterTypes != null && couponCenterTypes.size() > 0) {
					activity.disshowEmpty();
					items = couponCenterTypes;
				} else {
					activity.showEmpty();
				}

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
				if (items != null) {
					if (items.size() == 0) {
						// The empty view is shown only for an empty first page.
						if (page == 1) {
							activity.showEmpty();
						}

					} else {
						activity.disshowEmpty();
						mDataList.addAll(items);
					}
				}
			}

			setFinish();
		}

		public void onFailure(String data) {
			// Any failure clears the rows first, so the screen never keeps stale coupons next to
			// an error.
			mLVIsList.clear();
			mDataList.clear();
			int code = this.getCode();
			if (code == 403) {
				// On success, refreshTokenCallback stores the new token and calls asyncData again.
				new Api(refreshTokenCallback, mainApp)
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
	 * Stores a new token under "local.solnomex.token" and reloads through asyncData, returning
	 * early. A missing token or a parse error is routed to onFailure with the re-login message.
	 */
	CallBack refreshTokenCallback = new CallBack() {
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
		MSListViewItem LVItem = null;
		// CouponCenterData gets the list_item_couponcenter layout; any other data gets null.
		if (data instanceof CouponCenterData) {
			LVItem = new MSListViewItem(position, mActivity,
					R.layout.list_item_couponcenter, itemOnClickListener);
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
		new Api(callback, mainApp).getActivityCoupons();

	}
}
