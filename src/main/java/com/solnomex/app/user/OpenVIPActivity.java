/*
 * Shows the VIP promotion screen, whose single button opens UserChargeActivity. linkUiVar must run
 * before bindListener, because the listener is attached to the button it looks up.
 */
package com.solnomex.app.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.solnomex.app.R;
import com.solnomex.app.widget.FLActivity;

public class OpenVIPActivity extends FLActivity {

    private ImageButton toChargeBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navSetContentView(R.layout.activity_open_vip);
        linkUiVar();
        bindListener();
        ensureUi();
    }

    @Override
    public void ensureUi() {
        setNavbarTitleText("开通VIP");
    }

    @Override
    public void linkUiVar() {
        toChargeBtn = (ImageButton) findViewById(R.id.toCharge);
    }

    @Override
    public void bindListener() {
        // Each tap starts a new charge screen, and this one stays in the back stack.
        toChargeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, UserChargeActivity.class);
                startActivity(intent);
            }
        });

    }


}
