/*
 * Shows the service and feedback menu, where each row opens another screen. Account safety,
 * feedback and the info list with type 2 each open their own screen, and the last row opens a web
 * page in WebviewActivity. The page also holds an in-layout call dialog whose text and dialled
 * number both come from the stored support-number preference; confirming hides the dialog and
 * places the call directly.
 */
package com.solnomex.app.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnomex.app.R;
import com.solnomex.app.WebviewActivity;
import com.solnomex.app.utils.LogUtils;
import com.solnomex.app.widget.FLActivity;

public class UserServiceActivity extends FLActivity {
	LinearLayout llayoutAccountSafe;
	LinearLayout llayoutQuestion;
	LinearLayout llayoutSaid;
	LinearLayout llayoutService;
	LinearLayout llayoutDialog;
	TextView textllDesc;
	Button btnllSure;
	Button btnllCancal;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		navSetContentView(R.layout.activity_user_service);
		linkUiVar();
		bindListener();
		ensureUi();
	}

	@Override
	public void linkUiVar() {
		llayoutAccountSafe = (LinearLayout) findViewById(R.id.llayoutAccountSafe);
		llayoutQuestion = (LinearLayout) findViewById(R.id.llayoutQuestion);
		llayoutSaid = (LinearLayout) findViewById(R.id.llayoutSaid);
		llayoutService = (LinearLayout) findViewById(R.id.llayoutService);
		llayoutDialog = (LinearLayout) findViewById(R.id.llayoutDialog);
		textllDesc = (TextView) findViewById(R.id.textllDesc);
		btnllSure = (Button) findViewById(R.id.btnllSure);
		btnllCancal = (Button) findViewById(R.id.btnllCancal);
	}

	@Override
	public void bindListener() {
		// An empty listener makes the dialog overlay consume taps so they do not reach the rows
		// behind it.
		llayoutDialog.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		btnllCancal.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				llayoutDialog.setVisibility(View.GONE);
			}
		});
		// Hides the dialog first. ACTION_CALL dials without user confirmation and needs the
		// CALL_PHONE permission; without it, the SecurityException is caught and only printed.
		btnllSure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				llayoutDialog.setVisibility(View.GONE);
				try {
					Intent intent = new Intent(Intent.ACTION_CALL, Uri
							.parse("tel:"
									+ mApp.getPreference("solnomex_kf_number")));
					mActivity.startActivity(intent);
				} catch (SecurityException e) {
					e.printStackTrace();
				}
			}
		});
		llayoutSaid.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, UserWordActivity.class);
				startActivity(intent);
			}
		});
		llayoutQuestion.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						UserServiceInfoActivity.class);
				// Type 2 makes UserServiceInfoActivity use its second title.
				intent.putExtra("type", 2);
				startActivity(intent);
			}
		});
		llayoutAccountSafe.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext,
						UserNumberSafeActivity.class);
				startActivity(intent);
			}
		});
		llayoutService.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, WebviewActivity.class);
				// Opens the fixed web page in the app's own WebviewActivity, with type 1 as an
				// extra.
				intent.putExtra("url", "http://www.laundry.example/xiyi/");
				intent.putExtra("type", 1);
				startActivity(intent);
			}
		});
	}

	@Override
	public void ensureUi() {
		setNavbarTitleText("服务反馈");
		LogUtils.e(mApp.getPreference("solnomex_kf_number")+"xxxxxxxxxxxxxx");
		// Concatenating with an empty string turns the preference into text; a null preference
		// would show as "null".
		textllDesc.setText(""
				+ mApp.getPreference("solnomex_kf_number"));
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
