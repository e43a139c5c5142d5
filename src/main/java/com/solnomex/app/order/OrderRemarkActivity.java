/*
 * Shows the remarks for the order whose id arrives in the "orderId" extra. An OrderRemarkList
 * fills the pull-to-refresh list. showEmpty and disshowEmpty switch between the empty placeholder
 * and the list container. A customer-service dialog can place a call to the number stored in
 * preferences.
 */
package com.solnomex.app.order;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solnomex.app.R;
import com.solnomex.app.list.OrderRemarkList;
import com.solnomex.app.utils.ImageLoaderUtil;
import com.solnomex.app.widget.FLActivity;

public class OrderRemarkActivity extends FLActivity {
	PullToRefreshListView listview;
	OrderRemarkList orderRemarkList;
	LinearLayout llayoutList;
	LinearLayout includEmpty;
	TextView textEmpty;
	ImageView imageEmpty;
	LinearLayout llayoutDialog;
	TextView textllDesc;
	Button btnllSure;
	Button btnllCancal;
	String orderId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		navSetContentView(R.layout.activity_order_remark);
		linkUiVar();
		bindListener();
		ensureUi();
	}



	@Override
	public void linkUiVar() {
		listview = (PullToRefreshListView) findViewById(R.id.listview);
		llayoutList= (LinearLayout) findViewById(R.id.llayoutList);
		includEmpty = (LinearLayout) findViewById(R.id.includEmpty);
		textEmpty = (TextView) findViewById(R.id.textEmpty);
		imageEmpty=(ImageView) findViewById(R.id.imageEmpty);
		// The URL is empty, so the placeholder image comes from the local drawable.
		ImageLoaderUtil.setImage(imageEmpty, "", R.mipmap.order_beizhu);
		llayoutDialog=(LinearLayout) findViewById(R.id.llayoutDialog);
		textllDesc=(TextView) findViewById(R.id.textllDesc);
		btnllSure=(Button) findViewById(R.id.btnllSure);
		btnllCancal=(Button) findViewById(R.id.btnllCancal);
		}



	@Override
	public void bindListener() {
		// The empty listener makes the dialog overlay take taps, so they do not reach the views
		// underneath it.
		llayoutDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		btnllCancal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				llayoutDialog.setVisibility(View.GONE);
			}
		});
		btnllSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				llayoutDialog.setVisibility(View.GONE);
				try {
					// Without the call permission a SecurityException is thrown and caught, so the
					// dialog simply closes.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mApp.getPreference("solnomex_kf_number")));
					mActivity.startActivity(intent);
				} catch (SecurityException e) {
					e.printStackTrace();
				}
			}
		});
	}



	@Override
	public void ensureUi() {
		setNavbarTitleText("备注");
		orderId=getIntent().getStringExtra("orderId");
		hideRight(false);
		getRight().setText("联系客服");
		getRight().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showCallDialog(mActivity);
			}
		});
		// Created after orderId is read, so the list receives the id from the intent, which may be
		// null.
		orderRemarkList=new OrderRemarkList(listview, this, orderId);
		// The dialog text is set once here, so a later preference change shows up only when the
		// screen is created again.
		textllDesc.setText("" + mApp.getPreference("solnomex_kf_number"));
	}



	@Override
	protected void onResume() {
		super.onResume();
	}



	/**
	 * showEmpty and disshowEmpty always set the two containers to opposite visibility, so exactly
	 * one of them is shown.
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
