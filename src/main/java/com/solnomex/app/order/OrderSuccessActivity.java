/*
 * Confirms a placed order by showing its number, item count, payment method and estimated days,
 * all read from intent extras in ensureUi. The order-detail button opens OrderViewActivity and
 * closes this screen, while the look area opens the same detail but keeps this screen underneath.
 * The home button opens MainActivity, broadcasts a user refresh and finishes. When the screen is
 * destroyed, a sticky cart-refresh event is posted.
 */
package com.solnomex.app.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnomex.app.MainActivity;
import com.solnomex.app.R;
import com.solnomex.app.widget.FLActivity;

import org.greenrobot.eventbus.EventBus;

public class OrderSuccessActivity extends FLActivity {
    TextView textPrice,textNum,textNo,textType;
    Button btnSub,btn_back_home;
    LinearLayout llayoutLook;

    /**
     * type codes 1 to 4 select a payment label; any other value leaves textType at its layout
     * default.
     */
    int type,number;
    double money;
    String orderSn,orderid;

    //防止拿不到数据时的默认值
    int longestTime = 0 ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navSetContentView(R.layout.activity_order_success);
        linkUiVar();
        bindListener();
        ensureUi();
    }

    @Override
    public void linkUiVar() {
        textNo=(TextView)findViewById(R.id.textNo);
        textNum=(TextView)findViewById(R.id.textNum);
        textPrice=(TextView)findViewById(R.id.textPrice);
        textType=(TextView)findViewById(R.id.textType);
        btnSub=(Button)findViewById(R.id.btnSub);
        llayoutLook=(LinearLayout)findViewById(R.id.llayoutLook);
        btn_back_home = (Button) findViewById(R.id.btn_back_home);
    }

    @Override
    public void bindListener() {

        btnSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 进入订单详情
                Intent intent = new Intent(mContext, OrderViewActivity.class);
                intent.putExtra("orderId", orderid);
                // Passed as the string "1", and it is the same on both routes into the detail
                // screen.
                intent.putExtra("fromSuccess", "1");
                startActivity(intent);
                // Finishing here means back from the detail screen skips this confirmation, unlike
                // the llayoutLook route below.
                finish();
            }
        });
        llayoutLook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, OrderViewActivity.class);
                intent.putExtra("orderId", orderid);
                intent.putExtra("fromSuccess", "1");
                startActivity(intent);
            }
        });

        btn_back_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MainActivity.class);
                startActivity(intent);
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
        // The extra is read under "orderid" and forwarded under "orderId"; intent keys are
        // case-sensitive.
        orderid = getIntent().getStringExtra("orderid");
        type=getIntent().getIntExtra("type",0);
        number=getIntent().getIntExtra("number",0);
        money = getIntent().getDoubleExtra("money",0);
        // The key is read exactly as "lonegstime"; a sender using any other spelling leaves the
        // value at 0.
        longestTime =getIntent().getIntExtra("lonegstime",0);

        // The label shows the order id, not orderSn.
        textNo.setText(orderid);
        // textPrice shows the estimated days, not the money. For longestTime 5 it shows "5天左右", and
        // 0 when the extra is missing.
        textPrice.setText(longestTime+"天左右");

        textNum.setText(""+number);
        if(type==1){
            textType.setText("余额");
        }else if(type==2){
            textType.setText("微信");
        }else if(type==3) {
            textType.setText("支付宝");
        }else if(type==4){
            textType.setText("专有账户");
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A sticky post keeps the event in EventBus, so a subscriber that registers after this
        // screen closes still receives it.
        EventBus.getDefault().postSticky("local.solnomex.SHUAXIN_CART");
    }
}
