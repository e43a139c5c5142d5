/*
 * Shows a money record list whose titles and balance label depend on the "type" and "charge"
 * extras. Loading the list is handed to RecordList together with this activity and the same type.
 * The public methods showEmpty and disshowEmpty switch between the empty placeholder and the list,
 * so other objects that hold this activity can toggle them.
 */
package com.solnomex.app.user;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solnomex.app.R;
import com.solnomex.app.list.RecordList;
import com.solnomex.app.utils.ImageLoaderUtil;
import com.solnomex.app.widget.FLActivity;

public class UserRecordActivity extends FLActivity {
	LinearLayout llayoutList;
	LinearLayout includEmpty;
	TextView textEmpty;
	PullToRefreshListView listview;
	ImageView imageEmpty;
	TextView moneyLabel;
	TextView titleLabel;
	RecordList recordList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		navSetContentView(R.layout.activity_user_record_list);
		linkUiVar();
		bindListener();
		ensureUi();
	}

	@Override
	public void linkUiVar() {
		llayoutList = (LinearLayout) findViewById(R.id.llayoutList);
		includEmpty = (LinearLayout) findViewById(R.id.includEmpty);
		textEmpty = (TextView) findViewById(R.id.textEmpty);
		listview = (PullToRefreshListView) findViewById(R.id.listview);
		imageEmpty = (ImageView) findViewById(R.id.imageEmpty);
		// Sets the placeholder image shown by the empty state from a drawable resource.
		ImageLoaderUtil.setImage(imageEmpty, "", R.mipmap.no_vip_notes);
		titleLabel = (TextView) findViewById(R.id.titleLabel);
		moneyLabel = (TextView) findViewById(R.id.moneyLabel);

	}

	@Override
	public void bindListener() {

	}

	@Override
	public void ensureUi() {
		String type = getIntent().getStringExtra("type");
		// The "type" extra must be present, because equals is called on it; "0" selects the
		// balance titles, and any other value selects the second set.
		if (type.equals("0")) {
			setNavbarTitleText("余额明细");
			titleLabel.setText("我的余额(元)");
			// Prefixes the passed balance text, such as the value UserPaymentActivity sends, with
			// a currency sign.
			moneyLabel.setText("¥" + getIntent().getStringExtra("charge"));
		} else {
			setNavbarTitleText("衣金明细");
			titleLabel.setText("我的衣金(元)");
			moneyLabel.setText("¥" + getIntent().getStringExtra("charge"));
		}
		// The same type string is passed on so the list loads the matching kind of record.
		recordList = new RecordList(listview, this, type);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Shows the empty placeholder in place of the list; disshowEmpty does the reverse.
	 */
	public void showEmpty() {
		includEmpty.setVisibility(View.VISIBLE);
		llayoutList.setVisibility(View.GONE);
	};

	public void disshowEmpty() {
		llayoutList.setVisibility(View.VISIBLE);
		includEmpty.setVisibility(View.GONE);
	};
}
