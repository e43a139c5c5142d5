/*
 * Shows the user's packages as a paged pull-to-refresh list. asyncData asks Api.getMyComboNew for
 * the current page and type, and callback parses the reply into Record rows, appends or replaces
 * them in mDataList and decides whether more pages follow. inGetView builds one sub-row per
 * package detail with its remaining count, plus price, dates, image and a used-up mark. Token
 * expiry works as in the coupon list: 403 refreshes the token and repeats the request, 401 closes
 * screens and opens login.
 */
package com.solnomex.app.list;

import android.content.Intent;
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
import com.solnomex.app.type.RecordListType;
import com.solnomex.app.type.UserResponse;
import com.solnomex.app.user.UserLoginActivity;
import com.solnomex.app.user.UserMyPackageActivity;
import com.solnomex.app.utils.ImageLoaderUtil;
import com.solnomex.app.widget.FLActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class MyPackageList extends MSPullListView {

	private MainApplication mainApp;
	/**
	 * Last parsed reply; only element 0 is read, for records and total.
	 */
	ArrayList<RecordListType> recordListTypes;
	/**
	 * Cleared by the first asyncData call, so only that request shows the loading overlay.
	 */
	boolean refresh = true;
	UserMyPackageActivity activity;
	/**
	 * Passed with each request; type 1 also hides the used-up mark on every row.
	 */
	int type ;

	public MyPackageList(PullToRefreshListView lv, UserMyPackageActivity activity, int type) {
		super(lv, 2, activity);
		this.mainApp = activity.mApp;
		this.activity = activity;
		this.type = type;
		// Called only after mainApp, activity and type are assigned, so a request started from
		// here can use them.
		initStart();
	}
	
	public void refresh(){
		refreshStart();
	}
	
	private View.OnClickListener itemOnClickListener;


	CallBack callback = new CallBack() {

		@Override
		public void onSuccess(String response) {
			Gson gson = new Gson();
			Log.e("log", "我的套餐中的参数"+response);
			Type listType = new TypeToken<ArrayList<RecordListType>>() {
			}.getType();
			// Null unless the reply parsed and had at least one element; later steps test it
			// before use.
			ArrayList<RecordListType.Record> items = null;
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
			// Falls through so the first load also clears old rows.
			case ACTION_INIT:

			case ACTION_REFRESH:
				mLVIsList.clear();
				mDataList.clear();
			case ACTION_MORE:
				if (items!=null) {
					Log.e("log", "此时的size为"+items.size()+"page是多少"+page);
					// A page with no records shows the empty view only when it is page 1.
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
			
			// Paging continues only while total reaches page*10 and this page had rows; total 8 on
			// page 1 gives 8 >= 10, false, so no more pages.
			if (items!=null&&recordListTypes.get(0).total>=page*10&&items.size()>0) {
				setMorePage(true);
			}
			else {
				setMorePage(false);
			}

			setFinish();

		}

		@Override
		public void onFailure(String message) {

			// Both lists are emptied on every failure, whichever branch follows.
			mLVIsList.clear();
			mDataList.clear();
			int code = getCode();
			// 403 asks for a new token; refreshTokenCallback stores it and reloads. 401 closes the open
			// screens through the broadcast and opens login.
			if (code == 403) {
				// refreshTokenCallback stores the new token and calls asyncData with the unchanged
				// page.
				new Api(refreshTokenCallback, mainApp).refreshToken(mainApp.getrefreshToken());
			} else if (code == 401) {
				((FLActivity) mActivity).dismissLoadingLayout();
				showMessage("登录状态失效，需重新登录");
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
				// Without a token the session cannot continue, so control drops to onFailure
				// below.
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

		@Override
		public void onFailure(String message) {

			// Default CallBack handling runs first; refreshFailed then gets the code and a retry
			// that calls asyncData.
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
		// Ten per page, set before super.ensureUi so it matches the page*10 test.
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

		// Only Record entries are filled; any other entry is left as the superclass made it.
		if (mDataList.get(position) instanceof RecordListType.Record) {


			RecordListType.Record record = (RecordListType.Record) mDataList
					.get(position);
			Log.e("log", "canshu套餐 "+record.name);
			ImageView mypackage_image = (ImageView) view.findViewById(R.id.mypackage_image);
			ImageView mypackage_if_use_image = (ImageView) view.findViewById(R.id.package_if_use);
			TextView myPackage_price = (TextView) view.findViewById(R.id.myPackage_price);
			TextView myPackage_name = (TextView) view.findViewById(R.id.myPackage_name);
			TextView myPackageTime = (TextView) view.findViewById(R.id.myPackageTime);
			LinearLayout myPackage_list = (LinearLayout) view.findViewById(R.id.myPackage_list);
			// Adds one sub-row per detail entry with its brand and remaining count, in place of
			// those a reused row still holds.
			myPackage_list.removeAllViews();
			for (int i = 0; i < record.details.size(); i++) {
				View detailView = View.inflate(mContext, R.layout.package_item_ipru, null);
				TextView left_des = (TextView) detailView.findViewById(R.id.left_des);
				TextView right_des = (TextView) detailView.findViewById(R.id.right_des);
				left_des.setText(record.details.get(i).brand);
				// Remaining is number minus used minus locked; number 10, used 3, locked 2 shows
				// x5. Each value must parse as an int or the row throws.
				String remaining = Integer.toString(Integer.parseInt(record.details.get(i).number) -
						Integer.parseInt(record.details.get(i).used) - Integer.parseInt(record.details.get(i).locked));
				
				right_des.setText("x"+remaining);
				myPackage_list.addView(detailView);
				
			}
			//设置标题
			myPackage_name.setText(record.name);
			myPackage_price.setText("￥"+record.price);
			myPackageTime.setText(record.start_time.substring(0, 10).replace("-", ".")+"-"+
			                      record.end_time.substring(0,10).replace("-", "."));
			// The used-up image appears only when all is used and the package has not expired;
			// otherwise it is cleared so a reused row shows none.
			if (record.allused&&!record.expire) {
				
				mypackage_if_use_image.setImageResource(R.drawable.yiyong);
			} else {
				mypackage_if_use_image.setImageDrawable(null);
			}
			if (type==2) {
				Log.e("log", "当前条目的图片url"+record.imgurl);
			}
			 // Loads imgurl into the row image, with the default image as placeholder.
			 ImageLoaderUtil.setImage( mypackage_image, record.imgurl,R.mipmap.default_image100);
			 
			 // Runs after the mark is chosen, so type 1 hides it whatever the record says.
			 if (type == 1) {
				 mypackage_if_use_image.setVisibility(View.GONE);
			}
			 else{
				
				 mypackage_if_use_image.setVisibility(View.VISIBLE);
			 }
			
			
		} 

	}

	@Override
	public MSListViewItem matchListItem(Object obj, int index) {
		MSListViewItem LVItem = null;
		// Any other object gets no item and null is returned.
		if (obj instanceof RecordListType.Record) {
			LVItem = new MSListViewItem(index, mActivity,
					R.layout.list_item_mypackage, itemOnClickListener);
		}

		return LVItem;
	}

	@Override
	public void asyncData() {
		if (refresh) {
			((FLActivity) mActivity).showLoadingLayout("努力加载中...");
			refresh = false;
		}
		Log.e("log", "此时的套餐type为"+type+"page是多少"+page);
		// Requests the inherited page for this type; callback receives the reply.
		new Api(callback, mainApp).getMyComboNew(page,type);
	}

}
