/*
 * Shows a pull-to-refresh service info list whose title depends on the int "type" extra.
 * ServiceList receives this activity and the type and loads the list. The public methods showEmpty
 * and disshowEmpty switch between the empty placeholder and the list.
 */
package com.solnomex.app.user;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solnomex.app.R;
import com.solnomex.app.list.ServiceList;
import com.solnomex.app.utils.ImageLoaderUtil;
import com.solnomex.app.widget.FLActivity;

public class UserServiceInfoActivity extends FLActivity {

	PullToRefreshListView listview;
	LinearLayout includEmpty;
	LinearLayout llayoutList;
	ImageView imageEmpty;
	int type;
	ServiceList serviceList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		navSetContentView(R.layout.activity_user_service_info);
		linkUiVar();
		bindListener();
		ensureUi();
	}

	@Override
	public void linkUiVar() {
		listview = (PullToRefreshListView) findViewById(R.id.listview);
		includEmpty = (LinearLayout) findViewById(R.id.includEmpty);
		llayoutList = (LinearLayout) findViewById(R.id.llayoutList);
		imageEmpty = (ImageView) findViewById(R.id.imageEmpty);
		ImageLoaderUtil.setImage(imageEmpty, "", R.mipmap.blankpage_question);
	}

	@Override
	public void bindListener() {

	}

	@Override
	public void ensureUi() {
		// Defaults to 0 when the extra is absent, and then neither title branch matches, so the
		// navbar title is not set here.
		type = getIntent().getIntExtra("type", 0);
		if (type == 1) {
			setNavbarTitleText("常见问题");
		} else if (type == 2) {
			setNavbarTitleText("赔付标准");
		}
		// The raw type, including 0, is passed on unchanged to choose what the list loads.
		serviceList = new ServiceList(listview, this, type);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Shows the empty placeholder and hides the list; disshowEmpty reverses both.
	 */
	public void showEmpty() {
		includEmpty.setVisibility(View.VISIBLE);
		llayoutList.setVisibility(View.GONE);
	};

	public void disshowEmpty() {
		includEmpty.setVisibility(View.GONE);
		llayoutList.setVisibility(View.VISIBLE);
	};
}
