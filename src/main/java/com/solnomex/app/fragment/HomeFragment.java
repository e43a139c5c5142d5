/*
 * Home tab fragment: init binds the loading and retry panels and builds a TabHomeList over the
 * pull-to-refresh list, passing it this fragment. It also wires the retry button to reload that
 * list. The public show and hide methods toggle those panels for code that holds this fragment.
 * The permission result handler opens the selection screen once location access is granted.
 */
package com.solnomex.app.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mslibs.utils.NotificationsUtil;
import com.solnomex.app.R;
import com.solnomex.app.category.SelectForYunGuiActivity;
import com.solnomex.app.list.TabHomeList;

/**
 * Tab-首页
 */
public class HomeFragment extends BaseFragment {
	LinearLayout includeLoading;
	LinearLayout includeLL;
	Button btnRefresh;
	PullToRefreshListView listview;
	TabHomeList tabHomeList;
	TextView textTips, textllDesc;
	Button btnllSure, btnllCancal;
	/**
	 * A location permission request must use this code for onRequestPermissionsResult to act on
	 * its result; a result with any other code is only logged.
	 */
	public final static int TAKE_LOCATION_REQUEST_CODE = 12;

	@Override
	protected int getContentViewResourceId() {
		return R.layout.fragment_home;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void init(LayoutInflater inflater, ViewGroup container,
					 Bundle savedInstanceState) {

		includeLoading = (LinearLayout) view.findViewById(R.id.includeLoading);
		includeLL = (LinearLayout) view.findViewById(R.id.includeLL);
		btnRefresh = (Button) view.findViewById(R.id.btnRefresh);
		textTips = (TextView) view.findViewById(R.id.textTips);
		textllDesc = (TextView) view.findViewById(R.id.textllDesc);
		btnllSure = (Button) view.findViewById(R.id.btnllSure);
		btnllCancal = (Button) view.findViewById(R.id.btnllCancal);


		btnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("log", "我被点击了");
				// tabHomeList is assigned further down in init. A click can only happen after init
				// returns, so the field is set by then.
				tabHomeList.asyncData();
			}
		});

		listview = (PullToRefreshListView) view.findViewById(R.id.listview);
		tabHomeList = new TabHomeList(listview, getActivity(),
				this);

		// An empty listener still makes the retry panel clickable, so taps on it are consumed
		// instead of reaching the views beneath.
		this.includeLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

	}

	public void ShowLoading() {
		includeLoading.setVisibility(View.VISIBLE);
	}


	public void DisLoading() {
		includeLoading.setVisibility(View.GONE);
	}

	public void ShowIncludell() {
		includeLL.setVisibility(View.VISIBLE);
	}

	public void DisIncludell() {
		includeLL.setVisibility(View.GONE);
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == TAKE_LOCATION_REQUEST_CODE) {
			// Only the first result is checked. An empty array, as when the request is
			// interrupted, takes the toast branch; a grant opens the selection screen with type 0.
			if (grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED) {
				Intent intent = new Intent(context,
						SelectForYunGuiActivity.class);
				intent.putExtra("type", 0);
				startActivity(intent);
			} else {
				NotificationsUtil.ToastMessage(context, "请开启定位权限");
			}
		}else{
			Log.e("log","申请定位返回码不匹配");
		}

	}
}
