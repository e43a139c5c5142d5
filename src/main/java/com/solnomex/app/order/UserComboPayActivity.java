/*
 * Shows a combo package's payment screen from the launching intent's extras, lets the user mark
 * one of three pay methods and, on submit, requests either WeChat pay data or an Alipay signature.
 * onCreate must run linkUiVar, bindListener and ensureUi in that order, because listeners and
 * texts go onto the views found first. The two request callbacks parse the JSON reply with Gson
 * and hand it to wxpay or alipay. On a 403 reply they refresh the token, and refreshTokenCallBack
 * then repeats the request chosen by category_id. A local broadcast receiver only records the
 * WeChat outcome in wxFlag, and onResume closes the screen once that flag is 2.
 */
package com.solnomex.app.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.mslibs.api.CallBack;
import com.solnomex.app.R;
import com.solnomex.app.api.Api;
import com.solnomex.app.type.OrderPayInfo;
import com.solnomex.app.type.OrderWechatPayResponse;
import com.solnomex.app.type.UserResponse;
import com.solnomex.app.user.UserLoginActivity;
import com.solnomex.app.utils.DownloadImageTask;
import com.solnomex.app.widget.FLActivity;

public class UserComboPayActivity extends FLActivity {
    ScrollView mScrollView;
    ImageView imgIcon;
    TextView textGiftText, textPackageName;
    /**
     * The currently marked pay row, as its money text and button; both stay null until the first
     * selectPay call and are always set together.
     */
    TextView textSelected = null;
    Button btnSub, btnSelected = null;
    Button btnWeixin, btnZhifu, btnBank;
    EditText editReferee;

    LocalBroadcastManager broadcastManager;
    BroadcastReceiver subBroadcastReceiver;

    // 2 表示支付成功 3表示失败
    int wxFlag = 0;
    /**
     * Pay method of the marked row: 1 WeChat, 2 Alipay, 3 bank; the submit button and the token
     * refresh both read it to choose which request to send.
     */
    int category_id = 1;


    TextView textBankMoney, textZhifuMoney, textWeiMoney;

    LinearLayout llayoutZhifu, llayoutWeixin, llayoutBank;

    String comboId, comboName, comboPrice, giftText, comboImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before linkUiVar, or every findViewById would return null.
        navSetContentView(R.layout.activity_combo_pay);

        linkUiVar();
        bindListener();
        ensureUi();

        broadcastManager = LocalBroadcastManager.getInstance(mContext);
        // The receiver only stores the outcome; acting on it is left to onResume, so a result that
        // arrives while this screen is in the background takes effect when it returns.
        subBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Only the two actions added to the filter below can reach this receiver, so any
                // other value of wxFlag comes from elsewhere.
                if (intent.getAction().equals("order.wechat.success")) {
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
        // Undoes the registration made in onCreate, so the receiver does not outlive the activity.
        broadcastManager.unregisterReceiver(subBroadcastReceiver);
    }

    @Override
    public void linkUiVar() {
        mScrollView = (ScrollView) findViewById(R.id.mScrollView);
        imgIcon = (ImageView) findViewById(R.id.imgIcon);
        textGiftText = (TextView) findViewById(R.id.textGiftText);
        textPackageName = (TextView) findViewById(R.id.textPackageName);
        editReferee = (EditText) findViewById(R.id.editReferee);
        btnSub = (Button) findViewById(R.id.btnSub);

        btnWeixin = (Button) findViewById(R.id.btnWeixin);
        btnZhifu = (Button) findViewById(R.id.btnZhifu);
        btnBank = (Button) findViewById(R.id.btnBank);

        textBankMoney = (TextView) findViewById(R.id.textBankMoney);
        textZhifuMoney = (TextView) findViewById(R.id.textZhifuMoney);
        // The field textWeiMoney is bound to the view id textWeixinMoney.
        textWeiMoney = (TextView) findViewById(R.id.textWeixinMoney);

        llayoutZhifu = (LinearLayout) findViewById(R.id.llayoutZhifu);
        llayoutWeixin = (LinearLayout) findViewById(R.id.llayoutWeixin);
        llayoutBank = (LinearLayout) findViewById(R.id.llayoutBank);
    }

    @Override
    public void bindListener() {
        // Each pay method has two tap targets, the row layout and its button, and both run the
        // same selection, so tapping either marks that method.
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
                // Loading stays up until a callback dismisses it; the bank method sends nothing.
                showLoadingLayout();

                if (category_id == 1) {
                    // The referee text is sent exactly as typed and may be empty; CallBack_weixin
                    // dismisses the loading layout when the reply arrives.
                    new Api(CallBack_weixin, mApp).preBuyCombo(comboId, editReferee.getText().toString());
                } else if (category_id == 2) {
                    new Api(CallBack_alipay, mApp).comboSign(comboId, editReferee.getText().toString());
                } else {
                    // Bank (category 3) sends no request, so the loading layout is removed at
                    // once.
                    dismissLoadingLayout();
                }

            }
        });
    }

    @Override
    public void ensureUi() {
        setNavbarTitleText("立即支付");

        // All five values come from the launching intent; comboId is sent unchanged in every
        // payment request and in the retry after a token refresh.
        comboId = getIntent().getStringExtra("comboId");
        comboName = getIntent().getStringExtra("comboName");
        comboPrice = getIntent().getStringExtra("comboPrice");
        giftText = getIntent().getStringExtra("giftText");
        comboImage = getIntent().getStringExtra("comboImage");

        textPackageName.setText(comboName);
        textGiftText.setText(giftText);
        // The same price goes into all three rows; selectPay keeps only the marked row's text
        // visible.
        textBankMoney.setText(comboPrice);
        textZhifuMoney.setText(comboPrice);
        textWeiMoney.setText(comboPrice);
        // Clears any previous picture before the download task fills the view.
        imgIcon.setImageDrawable(null);
        new DownloadImageTask(imgIcon).execute(comboImage);

        // WeChat is marked by default, which also sets up textSelected and btnSelected for the
        // next selectPay call.
        selectPay(btnWeixin, textWeiMoney);
        category_id = 1;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The receiver only ever sets 2 or 3; only 2 finishes the screen, and any other value
        // leaves it open.
        if (wxFlag == 1) {
        } else if (wxFlag == 3) {
        } else if (wxFlag == 2) {
            // 支付成功
            finish();
        }
    }

    /**
     * Unmarks the previously selected pair, then remembers button and textView so the next call can undo them.
     * On the first call there is nothing to unmark.
     */
    public void selectPay(Button button, TextView textView) {
        // Example: marking WeChat and then Alipay hides nothing on the first call; the second call
        // hides textWeiMoney and unselects btnWeixin before marking the Alipay pair.
        if (textSelected != null) {
            textSelected.setVisibility(View.GONE);
            btnSelected.setSelected(false);
        }

        textSelected = textView;
        btnSelected = button;
        textSelected.setVisibility(View.VISIBLE);
        btnSelected.setSelected(true);
    }

    int flag = 0;

    /**
     * Handles the reply to preBuyCombo; the payment only starts when the parsed reply has an
     * appid.
     */
    CallBack CallBack_weixin = new CallBack() {
        @Override
        public void onSuccess(String response) {
            Gson gson = new Gson();
            try {
                OrderWechatPayResponse orderPayInfo = gson.fromJson(response, OrderWechatPayResponse.class);
                if (orderPayInfo != null && orderPayInfo.appid != null) {
                    // The raw response string is passed on, not the parsed object.
                    wxpay(response);
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
            // Runs after both a started payment and a caught parse error, so the loading layout
            // does not stay up.
            dismissLoadingLayout();
        }

        @Override
        public void onFailure(String message) {
            super.onFailure(message);
            dismissLoadingLayout();
            // 403 leads to a token refresh and a retried request, 401 sends the local finish
            // broadcast and opens the login screen, and any other code shows the server message.
            switch (getCode()) {
                case 403://token过期
                    // 403 refreshes the token through refreshTokenCallBack, which repeats the payment request.
                    new Api(refreshTokenCallBack, mApp).refreshToken(mApp.getrefreshToken());
                    break;
                case 401://未登陆
                    dismissLoadingLayout();
                    showMessage("登录状态失效，需重新登录");
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.solnomex.FINISH"));
                    startActivity(new Intent(mContext, UserLoginActivity.class));
                    break;
                default:
                    showMessage(message);
                    break;
            }
        }
    };

    /**
     * Handles the reply to comboSign; it dismisses the loading layout before parsing and starts
     * the payment only when a sign is present.
     */
    CallBack CallBack_alipay = new CallBack() {
        @Override
        public void onSuccess(String response) {
            dismissLoadingLayout();
            Gson gson = new Gson();
            try {
                OrderPayInfo orderPayInfo = gson.fromJson(response, OrderPayInfo.class);
                if (orderPayInfo != null && orderPayInfo.sign != null) {
                    // The sign is the only value taken from the reply; the other arguments are the
                    // same fixed values on every call.
                    alipay(orderPayInfo.sign, 4, "" , "", 0.0 , 0);
                }

            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String message) {
            super.onFailure(message);
            dismissLoadingLayout();
            switch (getCode()) {
                case 403://token过期
                    // The loading layout is already gone here, so the retried request sent by
                    // refreshTokenCallBack runs without it being shown.
                    new Api(refreshTokenCallBack, mApp).refreshToken(mApp.getrefreshToken());
                    break;
                case 401://未登陆
                    dismissLoadingLayout();
                    showMessage("登录状态失效，需重新登录");
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.solnomex.FINISH"));
                    startActivity(new Intent(mContext, UserLoginActivity.class));
                    break;
                default:
                    showMessage(message);
                    break;
            }
        }
    };

    /**
     * Stores a refreshed token only when one is present and then repeats the payment request of
     * the current pay method; otherwise the stored token is left as it was.
     */
    CallBack refreshTokenCallBack = new CallBack() {
        @Override
        public void onSuccess(String response) {
            Gson gson = new Gson();
            try {
                UserResponse userResponse = gson.fromJson(response, UserResponse.class);
                if (userResponse != null && userResponse.token != null) {
                    mApp.setPreference("local.solnomex.token", userResponse.token);
                    // Category 3 never gets here, because bank sends no request that could fail
                    // with 403.
                    if (category_id == 1) {
                        new Api(CallBack_weixin, mApp).preBuyCombo(comboId, editReferee.getText().toString());
                    } else if (category_id == 2) {
                        new Api(CallBack_alipay, mApp).comboSign(comboId, editReferee.getText().toString());
                    }
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String message) {
            // A failed refresh only runs the base handling; no retry is made, and the loading
            // layout was already dismissed by the caller.
            super.onFailure(message);
        }
    };
}
