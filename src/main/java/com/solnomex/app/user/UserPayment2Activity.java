/*
 * Lets the user pay for one package, received as the "payTpye" intent extra, by WeChat, Alipay or
 * bank card. onCreate wires the views and preselects WeChat, and it registers a local receiver for
 * WeChat results. Tapping a method calls selectPay and records category_id. Submit sends the
 * package id and remark through Api: WeChat uses preCharge with CallBack_weixin, and Alipay uses
 * chargeSign with CallBack_alipay. A 403 failure refreshes the token through callBack2, which
 * re-sends the request for the current category_id. A WeChat success broadcast sets wxFlag, and
 * onResume then closes the screen.
 */
package com.solnomex.app.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mslibs.api.CallBack;
import com.solnomex.app.R;
import com.solnomex.app.api.Api;
import com.solnomex.app.type.OrderPayInfo;
import com.solnomex.app.type.OrderWechatPayResponse;
import com.solnomex.app.type.PayTpye;
import com.solnomex.app.type.UserResponse;
import com.solnomex.app.widget.FLActivity;

public class UserPayment2Activity extends FLActivity{
    LocalBroadcastManager broadcastManager;
    Button btnSub;
    Button btnWeixin;//微信
    TextView textMoney;
    TextView textaddMoney;
    Button btnZhifu;//支付宝
    Button btnBank;//银行卡
    TextView textBankMoney;
    TextView textZhifuMoney;
    TextView textWeiMoney;
    /**
     * textSelected and btnSelected hold the highlighted method's amount text and button. They are
     * null until the first selectPay, and selectPay checks textSelected alone to decide whether
     * there is an earlier pair to clear.
     */
    TextView textSelected = null;
    Button btnSelected = null;
    PayTpye payTpye;
    LinearLayout llayoutZhifu;
    LinearLayout llayoutWeixin;
    LinearLayout llayoutBank;
    private EditText editRemark;
    ScrollView mScrollView;
    /**
     * wxFlag starts at 0. The receiver sets it to 2 on a WeChat success and to 3 on a failure.
     * Only 2 is acted on, in onResume.
     */
    int wxFlag=0;
    /**
     * category_id is 1 for WeChat, 2 for Alipay and 3 for bank card. The default of 1 matches the
     * WeChat preselection in ensureUi. Both the submit button and the token-refresh retry read it.
     */
    int category_id=1;
    int flag=0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navSetContentView(R.layout.activity_user_pay);
        linkUiVar();
        bindListener();
        ensureUi();
        // The receiver is registered on this manager here and unregistered from the same instance
        // in onDestroy, so the two must stay paired.
        broadcastManager = LocalBroadcastManager.getInstance(mContext);
        subBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The filter below admits only these two actions, so getAction() is never null
                // inside this method.
                if (intent.getAction().equals("order.wechat.success")) {
                    // This only records the success. The activity closes later in onResume, when
                    // the user returns from the WeChat flow.
                    wxFlag = 2;
                } else if (intent.getAction().equals("order.wechat.fail")) {
                    wxFlag = 3;
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("order.wechat.success");
        intentFilter.addAction("order.wechat.fail");
        broadcastManager.registerReceiver(subBroadcastReceiver, intentFilter);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this call the manager would keep the receiver, and through it this activity,
        // after the activity is destroyed.
        broadcastManager.unregisterReceiver(subBroadcastReceiver);
    }
    /**
     * The field is assigned in onCreate before it is registered, so its declaration below the
     * methods does not matter.
     */
    BroadcastReceiver subBroadcastReceiver;
    @Override
    public void linkUiVar() {
        mScrollView = (ScrollView)findViewById(R.id.mScrollView);
        textMoney = (TextView)findViewById(R.id.textMoney);
        textaddMoney = (TextView)findViewById(R.id.textaddMoney);
        btnSub = (Button)findViewById(R.id.btnSub);
        btnWeixin = (Button)findViewById(R.id.btnWeixin);
        btnZhifu = (Button)findViewById(R.id.btnZhifu);
        btnBank = (Button)findViewById(R.id.btnBank);
        textBankMoney = (TextView)findViewById(R.id.textBankMoney);
        textZhifuMoney = (TextView)findViewById(R.id.textZhifuMoney);
        textWeiMoney = (TextView)findViewById(R.id.textWeixinMoney);
        llayoutZhifu = (LinearLayout)findViewById(R.id.llayoutZhifu);
        llayoutWeixin = (LinearLayout)findViewById(R.id.llayoutWeixin);
        llayoutBank = (LinearLayout)findViewById(R.id.llayoutBank);
        editRemark = (EditText) findViewById(R.id.editRemark);
    }

    @Override
    public void bindListener() {
        // The row layout and the button of each method get the same handler, so tapping either one
        // selects that method. category_id is set after the highlight changes.
        llayoutWeixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPay(btnWeixin, textWeiMoney);
                category_id = 1;
            }
        });
        btnWeixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPay(btnWeixin, textWeiMoney);
                category_id = 1;
            }
        });
        llayoutZhifu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectPay(btnZhifu, textZhifuMoney);
                category_id = 2;
            }
        });
        btnZhifu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPay(btnZhifu, textZhifuMoney);
                category_id = 2;
            }
        });
        llayoutBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPay(btnBank, textBankMoney);
                category_id = 3;
            }
        });
        btnBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPay(btnBank, textBankMoney);
                category_id = 3;
            }
        });
        btnSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadingLayout();
                // Only category 1 and 2 start a request. Both send the selected package id and the
                // current remark text. The bank card (3) sends nothing and takes the loading down.
                if(category_id==1) {//微信支付
                    new Api(CallBack_weixin,mApp).preCharge(payTpye.id,editRemark.getText().toString());
                }else if(category_id==2){//支付宝
                    new Api(CallBack_alipay,mApp).chargeSign(payTpye.id,editRemark.getText().toString());
                }else{
                    dismissLoadingLayout();
                }
            }
        });
    }

    @Override
    public void ensureUi() {
        setNavbarTitleText("快速充值");
        // If the extra is missing, the views keep their layout text and nothing is highlighted,
        // but category_id still stays 1.
        payTpye=(PayTpye) getIntent().getSerializableExtra("payTpye");
        if(payTpye!=null){
            // The same price goes into the header and into all three method rows. The empty-string
            // concatenation turns the number into text.
            textMoney.setText(""+payTpye.price);
            textaddMoney.setText(payTpye.vipDay+"天");
            textBankMoney.setText(""+payTpye.price);
            textZhifuMoney.setText(""+payTpye.price);
            textWeiMoney.setText(""+payTpye.price);
            selectPay(btnWeixin, textWeiMoney);
            category_id=1;
        }

    }
    @Override
    protected void onResume() {
        super.onResume();
        // A result of 3 (failed) leaves the page open so the user can submit again.
        if(wxFlag == 2){
            finish();
        }
    }
    /**
     * 支付宝支付业务
     */
    CallBack CallBack_alipay = new CallBack() {
        @Override
        public void onSuccess(String response) {
            // On this Alipay path the loading layout is taken down before the response is parsed.
            // In the WeChat callback it is taken down after parsing.
            dismissLoadingLayout();
            Log.e("log", "支付宝支付OK");
            Gson gson = new Gson();
            try {
                OrderPayInfo orderPayInfo = gson.fromJson(response, OrderPayInfo.class);
                if (orderPayInfo != null && orderPayInfo.sign != null) {
                    // The Alipay step starts only when the response parses and carries a non-null
                    // sign. Otherwise the reply is ignored, and a JSON error is only printed.
                    alipay(orderPayInfo.sign, 3, "", "", 0.0, 0);
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String errMsg) {
            super.onFailure(errMsg);
            dismissLoadingLayout();
            // 403 means a token refresh through callBack2, whose success re-sends the charge. 401
            // forces a new login. Any other code shows the error text.
            int code = getCode();
            if (code == 403) {
                // The loading layout was already dismissed above, so the refresh and the retry run
                // without it on this path.
                new Api(callBack2, mApp).refreshToken(mApp.getrefreshToken());
            } else if (code == 401) {
                dismissLoadingLayout();
                showMessage("登录状态失效，需重新登录");
                // The broadcast reaches every local receiver registered for this action, and then
                // the login screen is opened.
                LocalBroadcastManager
                        .getInstance(mContext)
                        .sendBroadcast(new Intent("com.solnomex.FINISH"));
                startActivity(new Intent(mContext, UserLoginActivity.class));
            } else {
                Log.e("log", "这里是支付宝fail" + errMsg);
                showMessage(errMsg);
            }
        }
    };
    /**
     * 微信支付业务
     */
    CallBack CallBack_weixin = new CallBack() {
        @Override
        public void onSuccess(String response) {
            Gson gson = new Gson();
            Log.e("log", "微信支付回掉OK");
            try {
                // Only appid is checked to decide the response is usable. wxpay receives the raw
                // response string, not the parsed object.
                OrderWechatPayResponse orderPayInfo = gson.fromJson(response, OrderWechatPayResponse.class);
                if (orderPayInfo != null && orderPayInfo.appid != null) {
                    wxpay(response);
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            // This runs after the try block, so the loading layout is dismissed whether or not
            // parsing succeeded.
            dismissLoadingLayout();
        }

        @Override
        public void onFailure(String errMsg) {
            super.onFailure(errMsg);
            int code = getCode();
            // Unlike the Alipay path, the loading layout stays visible here while the token
            // refresh and retry run.
            if (code == 403) {
                new Api(callBack2, mApp).refreshToken(mApp.getrefreshToken());
            } else if (code == 401) {
                dismissLoadingLayout();
                showMessage("登录状态失效，需重新登录");
                LocalBroadcastManager
                        .getInstance(mContext)
                        .sendBroadcast(new Intent("com.solnomex.FINISH"));
                startActivity(new Intent(mContext, UserLoginActivity.class));
            } else {
                dismissLoadingLayout();
                showMessage(errMsg);
            }
        }
    };
    /**
     * callBack2 handles token-refresh replies for both payment callbacks.
     */
    CallBack callBack2 = new CallBack() {
        @Override
        public void onSuccess(String response) {
            Gson gson = new Gson();
            try {
                UserResponse userResponse = gson.fromJson(response, UserResponse.class);
                if (userResponse != null) {
                    if (userResponse.token != null) {
                        // The retry reads category_id at the moment the refresh returns. For
                        // example, if the user switches to Alipay (2) while a WeChat refresh is in
                        // flight, chargeSign is sent instead. With 3, nothing is re-sent.
                        mApp.setPreference("local.solnomex.token", userResponse.token);
                        if(category_id==1) {//微信支付
                            new Api(CallBack_weixin,mApp).preCharge(payTpye.id,editRemark.getText().toString());
                        }else if(category_id==2){//支付宝
                            new Api(CallBack_alipay,mApp).chargeSign(payTpye.id,editRemark.getText().toString());
                        }
                    }
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                // The loading layout is dismissed here only when the refresh reply fails to parse.
                // On successful parsing the retried callback dismisses it.
                dismissLoadingLayout();
            }
        }

        @Override
        public void onFailure(String errMsg) {
            super.onFailure(errMsg);
            // A failed refresh ends the attempt. The pending charge is not retried.
            dismissLoadingLayout();
            showMessage(errMsg);
        }
    };
    /**
     * selectPay hides the previous amount and unselects the previous button, then shows and
     * selects the new pair, so at most one pair is highlighted at a time. For example, going from
     * WeChat to Alipay hides textWeiMoney, clears btnWeixin and shows textZhifuMoney. It does not
     * set category_id, so each caller sets it afterwards.
     */
    public void selectPay(Button button, TextView textView) {
        if (textSelected != null) {
            textSelected.setVisibility(View.GONE);
            btnSelected.setSelected(false);
        }
        textSelected = textView;
        btnSelected = button;
        textSelected.setVisibility(View.VISIBLE);
        btnSelected.setSelected(true);
    }
}
