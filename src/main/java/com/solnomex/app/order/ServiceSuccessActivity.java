/*
 * Confirms a placed service order by showing the order id from the intent, and offers two ways
 * out. One opens the service order's detail screen; the other returns to the main screen and sends
 * a local USERSIGNIN broadcast. Both close this screen.
 */
package com.solnomex.app.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solnomex.app.MainActivity;
import com.solnomex.app.R;
import com.solnomex.app.widget.FLActivity;

/**
 * The result of a placed service order (CurtainActivity), built from the extras "orderid" and "orderSn".
 */
public class ServiceSuccessActivity extends FLActivity {
    TextView textNo;
    Button btnSub, btn_back_home;

    String orderSn, orderid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navSetContentView(R.layout.activity_service_success);
        linkUiVar();
        bindListener();
        ensureUi();
    }

    @Override
    public void linkUiVar() {
        textNo = (TextView) findViewById(R.id.textNo);
        btnSub = (Button) findViewById(R.id.btnSub);
        btn_back_home = (Button) findViewById(R.id.btn_back_home);
    }

    @Override
    public void bindListener() {
        btnSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 进入服务订单详情
                Intent intent = new Intent(mContext, ServiceOrderViewActivity.class);
                // The incoming extra is "orderid", but the detail screen is handed it under
                // "orderId"; "fromSuccess" "1" tells that screen where it was opened from.
                intent.putExtra("orderId", orderid);
                intent.putExtra("fromSuccess", "1");
                startActivity(intent);
                // Finishing keeps Back from returning to this confirmation.
                finish();
            }
        });

        btn_back_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, MainActivity.class));
                // 发送更新user的usersignin的广播
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("solnomex.city.USERSIGNIN"));
                finish();
            }
        });
    }

    @Override
    public void ensureUi() {
        setNavbarTitleText("下单成功");
        orderSn = getIntent().getStringExtra("orderSn");
        orderid = getIntent().getStringExtra("orderid");
        // The order id, not the order number, is what is shown.
        textNo.setText(orderid);
    }
}
