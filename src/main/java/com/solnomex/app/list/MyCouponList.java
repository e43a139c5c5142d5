/*
 * Shows the user's coupons as a paged pull-to-refresh list. asyncData asks Api.getMyCoupons for
 * the current page and type, and callback parses the reply, refills or extends mDataList and
 * decides whether another page may follow. inGetView then paints each CouPonRecord row in one of
 * two styles chosen by type. A 403 reply sends the stored refresh token to Api;
 * refreshTokenCallback saves the new token and repeats the same request, while a 401 reply closes
 * screens and opens login.
 */
package com.solnomex.app.list;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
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
import com.solnomex.app.type.MyCouponType;
import com.solnomex.app.type.UserResponse;
import com.solnomex.app.user.UserLoginActivity;
import com.solnomex.app.user.UserMyCouponActivity;
import com.solnomex.app.widget.FLActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class MyCouponList extends MSPullListView {

	private MainApplication mainApp;
	/**
	 * Last parsed reply; only its first element is read, for its records and its total.
	 */
	ArrayList<MyCouponType> recordListTypes;
	/**
	 * True until asyncData first runs, so the loading overlay is shown for that first request and
	 * not for later pages or pulls.
	 */
	boolean refresh = true;
	UserMyCouponActivity activity;
	/**
	 * Sent with every request, and in inGetView type 1 picks the first row style while any other
	 * value picks the second.
	 */
	int type ;

	public MyCouponList(PullToRefreshListView lv, UserMyCouponActivity activity, int type) {
		super(lv, 2, activity);
		this.mainApp = activity.mApp;
		this.activity = activity;
		this.type = type;
		// Runs after mainApp, activity and type are set, so any request it starts already has
		// them.
		initStart();
	}
	
	public void refresh(){
		refreshStart();
	}
	
	/**
	 * Built in ensureUi with an empty body, so tapping a row does nothing.
	 */
	private View.OnClickListener itemOnClickListener;


	CallBack callback = new CallBack() {

		@Override
		public void onSuccess(String response) {
			Gson gson = new Gson();
			Type listType = new TypeToken<ArrayList<MyCouponType>>() {
			}.getType();
			// Stays null when parsing throws or the reply has no element; both the switch and the
			// more-page test check for that.
			ArrayList<MyCouponType.CouPonRecord> items = null;
			// Dismissed before parsing so the overlay also goes away when the reply is malformed.
			activity.dismissLoadingLayout();
			try {
				recordListTypes = gson.fromJson(response, listType);

				if (recordListTypes != null&&recordListTypes.size() >0) {
					activity.disshowEmpty();
					items = recordListTypes.get(0).records;
				}else {
					activity.showEmpty();
					
				}

			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			// refresh and pull clear the old rows, then fall through to append
			switch (actionType) {
			// No break here: the first load clears the rows exactly as a refresh does.
			case ACTION_INIT:

			case ACTION_REFRESH:
				mLVIsList.clear();
				mDataList.clear();
			case ACTION_MORE:
				if (items!=null) {
					Log.e("log", "此时的size为"+items.size()+"page是多少"+page);
					// An empty page shows the empty view only on page 1; an empty later page keeps
					// the rows already loaded.
					if (items.size() == 0) {
						if (page==1) {
							activity.showEmpty();
						}
					}else {
						activity.disshowEmpty();
						mDataList.addAll(items);
					}
					
				
				}

				break;

			default:
				break;
			}

			// More pages remain while total >= page * 10 and this page had rows, as in MyPackageList.
			if (items!=null&&recordListTypes.get(0).total>=page*10&&items.size()>0) {
				// With total 25, page 2 gives 25 >= 20 so more is allowed; page 3 gives 25 >= 30,
				// false, so paging stops.
				setMorePage(true);
			}
			else {
				setMorePage(false);
			}

			// Reached on every success path, including malformed JSON, so the pull indicator
			// always finishes.
			setFinish();

		}

		@Override
		public void onFailure(String message) {

			// Rows are dropped before the code is checked, so even the 403 retry reloads into an
			// empty list.
			mLVIsList.clear();
			mDataList.clear();
			int code = getCode();
			// 403 asks for a new token with the stored refresh token; refreshTokenCallback then reloads the
			// current page.
			if (code == 403) {
				new Api(refreshTokenCallback, mainApp).refreshToken(mainApp.getrefreshToken());
			} else if (code == 401) {
				((FLActivity) mActivity).dismissLoadingLayout();
				showMessage("登录状态失效，需重新登录");
				// Asks screens listening for this action to close before login opens on top.
				LocalBroadcastManager.getInstance(mActivity).sendBroadcast(
						new Intent("com.solnomex.FINISH"));
				mActivity.startActivity(new Intent(mContext,
						UserLoginActivity.class));

			} else {
				((FLActivity) mActivity).dismissLoadingLayout();
				((FLActivity) mActivity).showTipsLayout("连接失败", message, "重试",
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								((FLActivity) mActivity).dismissLoadingLayout();
								((FLActivity) mActivity).showLoadingLayout("努力加载中...");
								// Repeats the request for the same page and type.
								asyncData();

							}
						});
			}

		}

	};

	CallBack refreshTokenCallback = new CallBack() {
		@Override
		public void onSuccess(String response) {

			Gson gson = new Gson();
			try {

				UserResponse userResponse = gson.fromJson(response,
						UserResponse.class);
				if (userResponse != null && userResponse.token != null) {
					// Only a non-null token is saved; asyncData then repeats the request that
					// failed with 403.
					mainApp.setPreference("local.solnomex.token",
							userResponse.token);

					asyncData();
					return;

				}
				// A reply without a token is handled like a failed refresh.
				onFailure("登录状态失效，需重新登录");

			} catch (JsonParseException e) {
				e.printStackTrace();
				onFailure("登录状态失效，需重新登录");
			}

		}

		@Override
		public void onFailure(String message) {

			// Runs the default CallBack handling before refreshFailed decides between ending the
			// session and offering a retry.
			super.onFailure(message);

			// A refresh that fails, or gives no token, ends the session; a lost connection offers
			// a retry.
			((FLActivity) mActivity).refreshFailed(getCode(), message, new Runnable() {
				@Override
				public void run() {
					asyncData();
				}
			});
		}
	};

	@Override
	public void ensureUi() {
		// Set before super.ensureUi; ten rows per page matches the page*10 test in callback.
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

		// Rows holding any other type are left as the superclass built them.
		if (mDataList.get(position) instanceof MyCouponType.CouPonRecord) {


			MyCouponType.CouPonRecord record = (MyCouponType.CouPonRecord) mDataList
					.get(position);
			LinearLayout mycoupon_bg = (LinearLayout) view.findViewById(R.id.item_layout);
			TextView mycoupon_rmb = (TextView) view.findViewById(R.id.myCoupon_rmb);
			TextView mycoupon_money = (TextView) view.findViewById(R.id.myCouponMoney);
			TextView myCoupon_way = (TextView) view.findViewById(R.id.myCouponUse);
			TextView myCoupon_name = (TextView) view.findViewById(R.id.myCoupon_name);
			TextView myCoupon_style = (TextView) view.findViewById(R.id.myCouponStyle);
			TextView myCoupon_time = (TextView) view.findViewById(R.id.myCouponTime);
			ImageView selectImage = (ImageView) view.findViewById(R.id.couponSelect);
			Resources resources = mActivity.getResources();
			// Both branches set every color and the background and hide selectImage, so a reused
			// row keeps nothing from its previous style.
			if (type==1) {
				
			
				Drawable btnDrawable  = resources.getDrawable(R.mipmap.my_couponbg1);
				mycoupon_bg.setBackgroundDrawable(btnDrawable);
				mycoupon_rmb.setTextColor(Color.parseColor("#4BA9FF"));
				mycoupon_money.setTextColor(Color.parseColor("#4BA9FF"));
				myCoupon_way.setTextColor(Color.parseColor("#4BA9FF"));
				myCoupon_name.setTextColor(Color.parseColor("#4BA9FF"));
				myCoupon_time.setTextColor(Color.parseColor("#4BA9FF"));
				myCoupon_style.setTextColor(Color.parseColor("#4BA9FF"));
				selectImage.setVisibility(View.GONE);
			}else {
				Drawable btnDrawable  = resources.getDrawable(R.mipmap.my_couponbg2);
				mycoupon_bg.setBackgroundDrawable(btnDrawable);
				mycoupon_rmb.setTextColor(Color.parseColor("#999999"));
				mycoupon_money.setTextColor(Color.parseColor("#999999"));
				myCoupon_way.setTextColor(Color.parseColor("#999999"));
				myCoupon_name.setTextColor(Color.parseColor("#999999"));
				myCoupon_time.setTextColor(Color.parseColor("#999999"));
				myCoupon_style.setTextColor(Color.parseColor("#999999"));
				selectImage.setVisibility(View.GONE);
			}
			
			mycoupon_money.setText(record.discountValue);
			myCoupon_way.setText("满"+record.conditionValue+"使用");
			myCoupon_name.setText(record.couponRuleName);
			myCoupon_style.setText(record.tagName);
			// Each time string needs at least ten characters; the first ten are kept, dashes
			// become dots, and the two are joined by a dash.
			myCoupon_time.setText(record.start_time.substring(0, 10).replace("-", ".")+"-"+
	                  record.end_time.substring(0,10).replace("-", "."));
			
			
			
		} 

	}

	@Override
	public MSListViewItem matchListItem(Object obj, int index) {
		MSListViewItem LVItem = null;
		// Returns null for any other object type.
		if (obj instanceof MyCouponType.CouPonRecord) {
			LVItem = new MSListViewItem(index, mActivity,
					R.layout.list_item_mycoupon, itemOnClickListener);
		} 

		return LVItem;
	}

	@Override
	public void asyncData() {
		if (refresh) {
			((FLActivity) mActivity).showLoadingLayout("努力加载中...");
			refresh = false;
		}
		Log.e("log", "此时的type为"+type+"page是多少"+page);
		// page comes from the superclass and is the one callback later compares against total.
		new Api(callback, mainApp).getMyCoupons(page,type);
	}

}
