/*
 * Membership card screen: onCreate loads activity_user_list and looks up the views. ensureUi then
 * hands the pull-to-refresh list and this activity to a new PaymentList, kept in paymentList. No
 * listeners are bound and no tab type is passed.
 */
package com.solnomex.app.user;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solnomex.app.R;
import com.solnomex.app.list.PaymentList;
import com.solnomex.app.widget.FLActivity;

public class UserPayment1Activity extends FLActivity {

	private PullToRefreshListView listview;
	PaymentList paymentList;
	LinearLayout llayoutList;
	LinearLayout includEmpty;
	RelativeLayout rlayoutPay, rlayoutRecharge;
	TextView rlayoutPay_text, rlayoutRecharge_text;
	View rlayoutPay_underline, rlayoutRecharge_underline;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		navSetContentView(R.layout.activity_user_list);
		linkUiVar();
		bindListener();
		ensureUi();
	}


	@Override
	public void linkUiVar() {
		llayoutList = (LinearLayout) findViewById(R.id.llayoutList);
		includEmpty = (LinearLayout) findViewById(R.id.includEmpty);
		listview = (PullToRefreshListView) findViewById(R.id.listview);
		// These lookups search only listview and its descendants, not the whole content view; an
		// id outside that subtree leaves its field null.
		rlayoutPay = (RelativeLayout) listview.findViewById(R.id.rlayoutPay);
		rlayoutRecharge = (RelativeLayout) listview.findViewById(R.id.rlayoutRecharge);
		rlayoutPay_underline = listview.findViewById(R.id.rlayoutPay_underline);
		rlayoutRecharge_underline = listview.findViewById(R.id.rlayoutRecharge_underline);
		rlayoutPay_text = (TextView) listview.findViewById(R.id.rlayoutPay_text);
		rlayoutRecharge_text = (TextView) listview.findViewById(R.id.rlayoutRecharge_text);

	}

	@Override
	public void bindListener() {
	}

	@Override
	public void ensureUi() {
		setNavbarTitleText("会员卡");
		// PaymentList takes only the list view and this activity, with no mode argument, so this
		// screen has a single list.
		paymentList = new PaymentList(listview, UserPayment1Activity.this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
