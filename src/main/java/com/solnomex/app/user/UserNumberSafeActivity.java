/*
 * The activity itself is the click listener: linkUiVar attaches it to layout_unbind_photo, and
 * onClick dispatches on the view id. The phone number is read from the app preferences in ensureUi
 * and read again in onRestart.
 */
package com.solnomex.app.user;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnomex.app.R;
import com.solnomex.app.widget.FLActivity;

/**
 * Account and security screen. It shows the phone number stored under local.solnomex.phone and
 * opens UserUnbindTelActivity from layout_unbind_photo.
 */
public class UserNumberSafeActivity extends FLActivity implements View.OnClickListener{

	LocalBroadcastManager broadcastManager;
    BroadcastReceiver myBroadcastReceiver;

    private LinearLayout layout_unbind_photo; //解绑手机
    private TextView photo_number;
    private String tel;


    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navSetContentView(R.layout.activity_user_safe);
        linkUiVar();
        bindListener();
        ensureUi();

    }

	@Override
	public void linkUiVar() {
		layout_unbind_photo = (LinearLayout) findViewById(R.id.layout_unbind_photo);
		photo_number = (TextView) findViewById(R.id.photo_number);
		// The click listener is attached here, which is why bindListener is left empty.
		layout_unbind_photo.setOnClickListener(this);
	}

	@Override
	public void bindListener() {

	}

	@Override
	public void ensureUi() {
        setNavbarTitleText("账户与安全");
		photo_number.setText(mApp.getPreference("local.solnomex.phone"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.layout_unbind_photo:
				Intent intent = new Intent(mContext,UserUnbindTelActivity.class);
				startActivity(intent);
				break;

			default:
				break;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Rereads local.solnomex.phone each time the activity returns from being stopped, so a
		// number saved while another screen was on top replaces the text set in ensureUi; tel
		// holds the last value read.
		tel=mApp.getPreference("local.solnomex.phone");
		photo_number.setText(tel);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
