/*
 * Lets the user pay for an order from the member balance, the exclusive account, WeChat or Alipay,
 * and creates the order first when none was passed in. onCreate wires views, listeners and intent
 * extras, then listens for local broadcasts carrying the WeChat result and order updates. onResume
 * reloads the account balances and, after a WeChat success, moves on to the success screen. btnSub
 * either sends addNewOrder, whose callback then starts the chosen payment, or starts payment at
 * once; balance and exclusive-account payments go through a six-box password panel and btnPaySure.
 */
package com.solnomex.app.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.mslibs.api.CallBack;
import com.mslibs.utils.MsStringUtils;
import com.solnomex.app.R;
import com.solnomex.app.api.Api;
import com.solnomex.app.type.AddressType;
import com.solnomex.app.type.OrderPayInfo;
import com.solnomex.app.type.OrderSubType;
import com.solnomex.app.type.OrderWechatPayResponse;
import com.solnomex.app.type.UserResponse;
import com.solnomex.app.user.UserLoginActivity;
import com.solnomex.app.user.UserSetpaypwdActivity;
import com.solnomex.app.utils.Validate;
import com.solnomex.app.widget.FLActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class OrderPayActivity extends FLActivity {

    String boxid;
    String boxAddress; //返回的地址信息
    LocalBroadcastManager broadcastManager;
    BroadcastReceiver subBroadcastReceiver;
    UserResponse userResponse;
    LinearLayout llayoutDialog;
    LinearLayout llayoutBalance;
    LinearLayout llayoutWeixin;
    LinearLayout llayoutZhifu;
    LinearLayout llayoutBank;
    LinearLayout llayoutExclusive;//专有账户的支付类型
    LinearLayout includePay;

    Button btnBalance;
    Button btnWeixin;
    Button btnZhifu;
    Button btnBank;
    Button btnPaySure;
    Button btnPayCancel;
    Button btnSub;
    Button btnllSure;
    Button btnllCancal;
    Button ExclusiveBalance;//专有账户按钮
    TextView textWeiMoney;
    TextView textZhifuMoney;
    TextView textBankMoney;
    TextView textllDesc;
    TextView textBalanceMoney;
    TextView textExclusiveMoney;//专有账户支付金额
    TextView textUserMoney; //用户账户剩余
    TextView textExclusive;//专有账户余额
    EditText editPoint1;
    EditText editPoint2;
    EditText editPoint3;
    EditText editPoint4;
    EditText editPoint5;
    EditText editPoint6;

    /**
     * Order inputs copied from the intent in ensureUi and passed unchanged to addNewOrder, which
     * btnSub only calls while orderSubType is null.
     */
    String productItems;
    String branchNo;
    String remark;
    /**
     * A value of 0 makes btnSub send the delivery form of addNewOrder, with addressType and
     * selectTime; any other value sends the branchNo form. It is read from the "flag" extra, which
     * defaults to 0.
     */
    int selectflag; //门店自提标识
    String selectTime;
    /**
     * Read only when selectflag is 0 and no order exists yet; it must then be non-null, because
     * its address and addrId are read directly.
     */
    AddressType addressType;
    /**
     * The amount label of the highlighted payment row; it is null only before the first selectPay
     * call, which ensureUi makes.
     */
    TextView textSelected = null;
    Button btnSelected = null;
    /**
     * WeChat result state: 0 until a result arrives, 2 after the order.wechat.success broadcast
     * and 3 after order.wechat.fail. onResume reads it when the user comes back to this screen.
     */
    int wxFlag = 0;
    /**
     * Taken from the "number" extra and only forwarded to OrderSuccessActivity and to alipay.
     */
    int number;
    /**
     * Every payment-row click sets this right after selectPay, and ensureUi starts it at 1. Bank
     * card (3) can be selected, but btnSub starts no payment for it.
     */
    int category_id = 1; //支付类型（1、余额 2、微信 3、银行卡 4、支付宝 5、专有账户）
    int flag = 0;
    /**
     * The password the user enters in the six boxes of the pay panel; btnPaySure sets it before
     * sending a balance or exclusive-account payment.
     */
    String pay_pwd;
    /**
     * Chooses what confirming llayoutDialog does: 2 opens UserSetpaypwdActivity, and any other
     * value, including the initial 0, finishes the activity.
     */
    int is_pwd; //1、是否是支付 2、是否是设置密码

    /**
     * The order total used in every balance check, amount label and payment request. For example,
     * a balance of "50.00" against 49.9 opens the password panel, while "20.00" against 49.9 shows
     * the insufficient-balance message.
     */
    double sub_money = 0.0;
    String sub_money2;
    /**
     * From the "type" extra, default 1. Only when it is 1 does a successful payment open
     * OrderSuccessActivity before finishing; it is also passed on to alipay.
     */
    int type=1;
    /**
     * The order being paid, taken from the "orderSubType" extra or from the addNewOrder response
     * in callBack_sub. While it is null, btnSub creates the order first; payment requests read its
     * orderId and orderSn.
     */
    OrderSubType orderSubType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These FLActivity hooks run in this order because views must be found before listeners
        // are attached, and ensureUi calls selectPay, which needs btnBalance and textBalanceMoney.
        super.onCreate(savedInstanceState);
        navSetContentView(R.layout.activity_order_pay);
        linkUiVar();
        bindListener();
        ensureUi();

        // The receiver stays registered until onDestroy, so WeChat results arrive even while this
        // activity is paused behind the WeChat app. It only records them in wxFlag; onResume acts
        // on them.
        broadcastManager = LocalBroadcastManager.getInstance(mActivity);
        subBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("order.wechat.success")) {
                    wxFlag = 2;
                } else if (intent.getAction().equals("order.wechat.fail")) {
                    wxFlag = 3;
                } else if (intent.getAction().equals("solnomex.user.info.ORDER_UPDATE")) {
                    btnSub.setEnabled(true);
                    btnSub.setText("立即支付");
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("order.wechat.success");
        intentFilter.addAction("order.wechat.fail");
        intentFilter.addAction("solnomex.user.info.ORDER_UPDATE");
        broadcastManager.registerReceiver(subBroadcastReceiver, intentFilter);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; otherwise the local manager would keep holding
        // this activity's receiver after the activity is gone.
        broadcastManager.unregisterReceiver(subBroadcastReceiver);
    }

    @Override
    public void linkUiVar() {
        // Binds every view field. Later code assumes none of them is null, so these ids must stay
        // in step with activity_order_pay.
        llayoutDialog = (LinearLayout) findViewById(R.id.llayoutDialog);
        textllDesc = (TextView) findViewById(R.id.textllDesc);
        btnllSure = (Button) findViewById(R.id.btnllSure);
        btnllCancal = (Button) findViewById(R.id.btnllCancal);

        btnBalance = (Button) findViewById(R.id.btnBalance);
        ExclusiveBalance = (Button) findViewById(R.id.ExclusiveBalance);
        //用户账户剩余
        textUserMoney = (TextView) findViewById(R.id.textUserMoney);
        textExclusive = (TextView) findViewById(R.id.textExclusive);

        textBalanceMoney = (TextView) findViewById(R.id.textBalanceMoney);
        textExclusiveMoney = (TextView) findViewById(R.id.textExclusiveMoney);
        llayoutBalance = (LinearLayout) findViewById(R.id.llayoutBalance);
        llayoutExclusive = (LinearLayout) findViewById(R.id.llayoutExclusive);


        btnSub = (Button) findViewById(R.id.btnSub);

        btnWeixin = (Button) findViewById(R.id.btnWeixin);
        btnZhifu = (Button) findViewById(R.id.btnZhifu);
        btnBank = (Button) findViewById(R.id.btnBank);
        textBankMoney = (TextView) findViewById(R.id.textBankMoney);
        textZhifuMoney = (TextView) findViewById(R.id.textZhifuMoney);
        textWeiMoney = (TextView) findViewById(R.id.textWeixinMoney);
        llayoutZhifu = (LinearLayout) findViewById(R.id.llayoutZhifu);
        llayoutWeixin = (LinearLayout) findViewById(R.id.llayoutWeixin);
        llayoutBank = (LinearLayout) findViewById(R.id.llayoutBank);

        editPoint1 = (EditText) findViewById(R.id.editPoint1);
        editPoint2 = (EditText) findViewById(R.id.editPoint2);
        editPoint3 = (EditText) findViewById(R.id.editPoint3);
        editPoint4 = (EditText) findViewById(R.id.editPoint4);
        editPoint5 = (EditText) findViewById(R.id.editPoint5);
        editPoint6 = (EditText) findViewById(R.id.editPoint6);
        btnPayCancel = (Button) findViewById(R.id.btnPayCancel);
        btnPaySure = (Button) findViewById(R.id.btnPaySure);
        includePay = (LinearLayout) findViewById(R.id.includePay);
    }


    @Override
    public void bindListener() {
        // The empty listeners make the dialog and the password panel clickable, so taps on their
        // backgrounds are consumed and do not reach the payment rows or btnSub beneath them.
        llayoutDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        includePay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Cancel only hides the dialog; resetting is_pwd to 1 makes a later confirm finish the
        // activity instead of opening the set-password screen.
        btnllCancal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llayoutDialog.setVisibility(View.GONE);
                is_pwd = 1;
            }
        });

        // Confirm hides the dialog, then either opens UserSetpaypwdActivity and stays on this
        // screen when is_pwd is 2, or leaves the payment screen.
        btnllSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llayoutDialog.setVisibility(View.GONE);
                if (is_pwd == 2) {
                    Intent intent = new Intent(mContext, UserSetpaypwdActivity.class);
                    startActivity(intent);
                    is_pwd = 1;
                } else {
                    finish();
                }
            }
        });

        // The row and the button of each method do the same thing: they highlight the method
        // through selectPay and set the category_id that btnSub and callBack_sub branch on.
        llayoutBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPay(btnBalance, textBalanceMoney);
                category_id = 1;
            }
        });
        btnBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPay(btnBalance, textBalanceMoney);
                category_id = 1;
            }
        });
        //专有账户余额支付
        llayoutExclusive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectPay(ExclusiveBalance, textExclusiveMoney);
                category_id = 5;
            }
        });
        ExclusiveBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectPay(ExclusiveBalance, textExclusiveMoney);
                category_id = 5;
            }
        });
        llayoutWeixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPay(btnWeixin, textWeiMoney);
                category_id = 2;
            }
        });
        btnWeixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPay(btnWeixin, textWeiMoney);
                category_id = 2;
            }
        });

        llayoutZhifu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPay(btnZhifu, textZhifuMoney);
                category_id = 4;
            }
        });
        btnZhifu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPay(btnZhifu, textZhifuMoney);
                category_id = 4;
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

        // Closing the password panel undoes the disabled state that btnSub set when it opened the
        // panel.
        btnPayCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                includePay.setVisibility(View.GONE);
                btnSub.setEnabled(true);
                btnSub.setText("立即支付");
            }
        });

        btnPaySure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each box holds one digit, and the six are joined in order, so 1,2,3,4,5,6 gives
                // "123456". A blank box makes the result shorter than 6, and the length check
                // stops here.
                String p1 = editPoint1.getText().toString().trim();
                String p2 = editPoint2.getText().toString().trim();
                String p3 = editPoint3.getText().toString().trim();
                String p4 = editPoint4.getText().toString().trim();
                String p5 = editPoint5.getText().toString().trim();
                String p6 = editPoint6.getText().toString().trim();
                pay_pwd = p1 + p2 + p3 + p4 + p5 + p6;
                if (pay_pwd != null && pay_pwd.length() != 6) {
                    showMessage("请先输入6位支付密码");
                    return;
                }
                hideSoftInput(editPoint1);
                if (pay_pwd != null && pay_pwd.length() > 0) {
                    // category_id 5 pays from the exclusive account and reports to callExclusive;
                    // any other value pays from the balance and reports to callbackpay. The amount
                    // goes as text, so 49.9 is sent as "49.9".
                    if (category_id == 5) {
                        new Api(callExclusive, mApp).payFromExclusiveAccount("" + sub_money, pay_pwd, orderSubType.orderId);
                    } else {
                        new Api(callbackpay, mApp).payFromAccount("" + sub_money, pay_pwd, orderSubType.orderId);
                    }
                    // btnSub stays disabled until a payment callback re-enables it on failure; on
                    // success the activity finishes.
                    btnSub.setEnabled(false);
                    includePay.setVisibility(View.GONE);
                } else {
                    showMessage("请先输入支付密码");
                }
            }
        });

        // Without an order, this creates one first and callBack_sub continues with payment. With
        // an order, it pays directly, after the password panel for the balance and the exclusive
        // account. Every branch that sends a request disables the button first, so a second tap
        // cannot send a second order or payment while one is pending.
        btnSub.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (orderSubType != null) {
                    if (category_id == 1) {
                        // userResponse stays null until the getAccountMoney request from onResume
                        // returns, so a tap before then reports an insufficient balance.
                        if (userResponse != null && MsStringUtils.str2double(userResponse.money) >= sub_money) {
                            btnSub.setText("正在支付,请稍后...");
                            btnSub.setEnabled(false);
                            // The password panel collects the password; btnPaySure pays.
                            includePay.setVisibility(View.VISIBLE);
                            editPoint1.requestFocus();
                            openKeyboard();
                        } else {
                            showMessage("余额不足，请选其他支付方式");
                        }
                    } else if (category_id == 2) {
                        // The loading layout stays until callBack_weixin returns; the payment
                        // result itself later reaches the broadcast receiver and then onResume.
                        showLoadingLayout("提交支付，请稍候...");
                        new Api(callBack_weixin, mApp).prepay(orderSubType.orderId);
                        btnSub.setText("正在支付,请稍后...");
                        btnSub.setEnabled(false);
                    } else if (category_id == 4) {
                        // callBack_alipay passes the returned sign to alipay together with the
                        // order details.
                        showLoadingLayout("提交支付，请稍候...");
                        new Api(callBack_alipay, mApp).orderSign(orderSubType.orderId);
                        btnSub.setText("正在支付,请稍后...");
                        btnSub.setEnabled(false);
                    } else if (category_id == 5) {
                        if (userResponse != null && MsStringUtils.str2double(userResponse.exclusiveMoney) >= sub_money) {
                            btnSub.setText("正在支付,请稍后...");
                            btnSub.setEnabled(false);
                            includePay.setVisibility(View.VISIBLE);
                            editPoint1.requestFocus();
                            openKeyboard();
                        } else {
                            showMessage("余额不足，请选其他支付方式");
                        }
                    }
                } else {

                    // name and tel are always sent empty from this screen.
                    String name = "";
                    String tel = "";
                    showLoadingLayout("提交支付，请稍候...");
                    // Both forms of addNewOrder report to callBack_sub, which continues with the
                    // payment that category_id selects.
                    if (selectflag == 0) {
                        btnSub.setText("正在支付,请稍后...");
                        btnSub.setEnabled(false);

                        new Api(callBack_sub, mApp).addNewOrder(productItems, selectflag, addressType.address, addressType.addrId, name, tel, category_id, remark, selectTime);
                    } else {
                        btnSub.setText("正在支付,请稍后...");
                        btnSub.setEnabled(false);
                        new Api(callBack_sub, mApp).addNewOrder(productItems, selectflag, name, tel, remark, branchNo);
                    }

                }
            }
        });

        // The watchers move focus box by box: once a box holds one character, the next box is made
        // focusable and focused, so typing six digits fills boxes 1 to 6. Box 6 has no watcher, so
        // focus stays there.
        editPoint1.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                if (str.length() == 1) {
                    editPoint2.setFocusableInTouchMode(true);
                    editPoint2.setFocusable(true);
                    editPoint2.requestFocus();
                }
            }
        });
        editPoint2.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                if (str.length() == 1) {
                    editPoint3.setFocusableInTouchMode(true);
                    editPoint3.setFocusable(true);
                    editPoint3.requestFocus();
                }
            }
        });
        editPoint3.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                if (str.length() == 1) {
                    editPoint4.setFocusableInTouchMode(true);
                    editPoint4.setFocusable(true);
                    editPoint4.requestFocus();
                }
            }
        });
        editPoint4.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                if (str.length() == 1) {
                    editPoint5.setFocusableInTouchMode(true);
                    editPoint5.setFocusable(true);
                    editPoint5.requestFocus();
                }

            }
        });

        editPoint5.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                if (str.length() == 1) {
                    editPoint6.setFocusableInTouchMode(true);
                    editPoint6.setFocusable(true);
                    editPoint6.requestFocus();
                }

            }
        });

    }

    @Override
    public void ensureUi() {
        setNavbarTitleText("立即支付");
        // All order data comes from the launching intent. Missing int extras default to 0, except
        // type, which defaults to 1; missing strings and objects are null.
        boxid = getIntent().getStringExtra("boxid");
        boxAddress = getIntent().getStringExtra("boxAddress");
        branchNo = getIntent().getStringExtra("branchNo");
        remark = getIntent().getStringExtra("remark");
        selectTime = getIntent().getStringExtra("selectTime");
        productItems = getIntent().getStringExtra("productItems");
        selectflag = getIntent().getIntExtra("flag", 0);
        number = getIntent().getIntExtra("number", 0);
        addressType = (AddressType) getIntent().getSerializableExtra("addressType");
        sub_money = getIntent().getDoubleExtra("sub_money", 0);
        // sub_money is turned into text by Validate.formatTWO and parsed back with str2double, so
        // labels and requests use that value rather than the raw extra.
        sub_money=MsStringUtils.str2double(Validate.formatTWO(""+sub_money));
        type=getIntent().getIntExtra("type",1);
        orderSubType = (OrderSubType) getIntent().getSerializableExtra("orderSubType");

        textWeiMoney.setText("￥" + sub_money);
        textZhifuMoney.setText("￥" + sub_money);
        textBankMoney.setText("￥" + sub_money);
        textBalanceMoney.setText("￥" + sub_money);
        textExclusiveMoney.setText("¥" + sub_money); //专有账户支付金额

        // The navbar back button asks for confirmation instead of leaving; setting is_pwd to 1
        // makes confirm finish the activity.
        getLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                is_pwd = 1;
                textllDesc.setText("亲，付款还未成功哦，您确定离开？");
                llayoutDialog.setVisibility(View.VISIBLE);
            }
        });


        // Preselects the balance row, so a method is highlighted from the start and category_id
        // matches it.
        selectPay(btnBalance, textBalanceMoney);
        category_id = 1;

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first show and again on every return, for example from WeChat or the
        // set-password screen. It resets btnSub and reloads the balances that the balance checks
        // and the exclusive-account row depend on.
        hideSoftInput(editPoint1);
        btnSub.setText("立即支付");
        btnSub.setEnabled(true);
        new Api(callBack, mApp).getAccountMoney();
        // Only wxFlag 2 leads anywhere: it rebroadcasts the success, opens OrderSuccessActivity
        // when type is 1, broadcasts the order update and finishes.
        if (wxFlag == 1) {

        } else if (wxFlag == 3) {

        } else if (wxFlag == 2) {
            sendBroadcast("order.wechat.success");
            if(type==1){
                // The WeChat path sends type extra 2 to OrderSuccessActivity, where the balance
                // callbacks send 1 and 4; it reads orderSubType, so that must be set by now.
                Intent intent = new Intent(mContext, OrderSuccessActivity.class);
                intent.putExtra("orderSn", orderSubType.orderSn);
                intent.putExtra("orderid", orderSubType.orderId);
                intent.putExtra("money", sub_money);
                intent.putExtra("number", number);
                intent.putExtra("type",2);
                startActivity(intent);
            }
            sendBroadcast("solnomex.user.info.ORDER_UPDATE");
            finish();
        }

    }


    /**
     * Keeps a single payment row highlighted. The previous amount label is hidden and its button
     * deselected, then the new pair is shown and selected. textSelected and btnSelected are always
     * set together, so checking one covers both.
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

    CallBack callBack_is = new CallBack() {
        @Override
        public void onSuccess(String response) {
            Gson gson = new Gson();
            Type listType = new TypeToken<ArrayList<UserResponse>>() {
            }.getType();
            ArrayList<UserResponse> arrayList;
            try {
                arrayList = gson.fromJson(response, listType);
                if (arrayList != null && arrayList.size() > 0) {
                    if (arrayList.get(0).hasPayPwd != null && arrayList.get(0).hasPayPwd.equals("true")) {
                        includePay.setVisibility(View.VISIBLE);
                        editPoint1.setFocusableInTouchMode(true);
                        editPoint1.setFocusable(true);
                        editPoint1.requestFocus();
                        openKeyboard();
                    } else {
                        is_pwd = 2;
                        textllDesc.setText("亲，还未设置支付密码,是否设置？");
                        llayoutDialog.setVisibility(View.VISIBLE);
                    }
                }

            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String message) {
            super.onFailure(message);

        }
    };

    CallBack callBack_sub = new CallBack() {
        public void onSuccess(String response) {
            Gson gson = new Gson();
            try {

                // The cart broadcast goes out before parsing, so the cart refreshes even if the
                // response cannot be read.
                broadcastManager.sendBroadcast(new Intent("solnomex.user.info.CART_UPDATE"));
                // From here the order exists, so later btnSub taps skip addNewOrder and pay this
                // order directly.
                orderSubType = gson.fromJson(response, OrderSubType.class);
                // Mirrors btnSub's branches for an existing order. For WeChat and Alipay the
                // loading layout stays up until their own callbacks dismiss it.
                if (category_id == 1) {
                    if (userResponse != null && MsStringUtils.str2double(userResponse.money) >= sub_money) {
                        btnSub.setText("正在支付,请稍后...");
                        btnSub.setEnabled(false);
                        dismissLoadingLayout();
                        includePay.setVisibility(View.VISIBLE);
                        editPoint1.requestFocus();
                        openKeyboard();
                    } else {
                        showMessage("余额不足，请选其他支付方式");
                        btnSub.setEnabled(true);
                        btnSub.setText("立即支付");
                        dismissLoadingLayout();
                    }
                } else if (category_id == 2) {
                    new Api(callBack_weixin, mApp).prepay(orderSubType.orderId);
                } else if (category_id == 3) {
                    // No bank card payment starts here, as with an existing order.
                    btnSub.setEnabled(true);
                    btnSub.setText("立即支付");
                    dismissLoadingLayout();
                } else if (category_id == 4) {
                    new Api(callBack_alipay, mApp).orderSign(orderSubType.orderId);
                } else if (category_id == 5) {
                    if (userResponse != null && MsStringUtils.str2double(userResponse.exclusiveMoney) >= sub_money) {
                        btnSub.setText("正在支付,请稍后...");
                        btnSub.setEnabled(false);
                        dismissLoadingLayout();
                        includePay.setVisibility(View.VISIBLE);
                        editPoint1.requestFocus();
                        openKeyboard();
                    } else {
                        showMessage("余额不足，请选其他支付方式");
                        btnSub.setEnabled(true);
                        btnSub.setText("立即支付");
                        dismissLoadingLayout();
                    }
                }
                // Sent whatever category_id is, and whether or not a payment was started.
                sendBroadcast("solnomex.user.info.ORDER_UPDATE");

            } catch (JsonParseException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onFailure(String message) {
            // orderSubType is still null after a failure, so the next tap sends addNewOrder again.
            super.onFailure(message);
            dismissLoadingLayout();
            btnSub.setEnabled(true);
            btnSub.setText("立即支付");
        }
    };

    //使用余额支付的回调
    CallBack callbackpay = new CallBack() {
        @Override
        public void onSuccess(String response) {
            // On success, OrderSuccessActivity opens only when type is 1. ORDER_UPDATE is
            // broadcast and the activity closes either way.
            showMessage("支付成功");
            if(type==1) {
                Intent intent = new Intent(mContext, OrderSuccessActivity.class);
                intent.putExtra("orderSn", orderSubType.orderSn);
                intent.putExtra("money", sub_money);
                intent.putExtra("orderid", orderSubType.orderId);
                intent.putExtra("number", number);
                intent.putExtra("type",1);
                startActivity(intent);
            }
            sendBroadcast("solnomex.user.info.ORDER_UPDATE");
            dismissLoadingLayout();
            finish();
        }

        @Override
        public void onFailure(String message) {
            super.onFailure(message);
            dismissLoadingLayout();
            // The boxes are cleared so a retry starts from an empty panel. getCode supplies the
            // failure's code: 503 opens UserSetpaypwdActivity, 501 reopens the panel with focus on
            // the first box, and any other code only restores btnSub.
            editPoint1.setText("");
            editPoint2.setText("");
            editPoint3.setText("");
            editPoint4.setText("");
            editPoint5.setText("");
            editPoint6.setText("");
            int code = getCode();
            if (code == 503) {
                Intent intent = new Intent(mContext, UserSetpaypwdActivity.class);
                startActivity(intent);
            } else if (code == 501) {
                includePay.setVisibility(View.VISIBLE);
                editPoint1.setFocusableInTouchMode(true);
                editPoint1.setFocusable(true);
                editPoint1.requestFocus();
                openKeyboard();
            }
            btnSub.setEnabled(true);
            btnSub.setText("立即支付");
        }
    };

    //使用专有账户支付的回调
    CallBack callExclusive = new CallBack() {
        @Override
        public void onSuccess(String response) {
            // Same flow as callbackpay; only the type extra sent to OrderSuccessActivity differs,
            // 4 instead of 1.
            showMessage("支付成功");
            if(type==1) {
                Intent intent = new Intent(mContext, OrderSuccessActivity.class);
                intent.putExtra("orderSn", orderSubType.orderSn);
                intent.putExtra("money", sub_money);
                intent.putExtra("orderid", orderSubType.orderId);
                intent.putExtra("number", number);
                intent.putExtra("type",4);
                startActivity(intent);
            }
            sendBroadcast("solnomex.user.info.ORDER_UPDATE");
            dismissLoadingLayout();
            finish();
        }

        @Override
        public void onFailure(String message) {
            super.onFailure(message);
            dismissLoadingLayout();
            // Failure handling matches callbackpay, including the 503 and 501 branches and the
            // re-enabled btnSub.
            editPoint1.setText("");
            editPoint2.setText("");
            editPoint3.setText("");
            editPoint4.setText("");
            editPoint5.setText("");
            editPoint6.setText("");
            int code = getCode();
            if (code == 503) {
                Intent intent = new Intent(mContext, UserSetpaypwdActivity.class);
                startActivity(intent);
            } else if (code == 501) {
                includePay.setVisibility(View.VISIBLE);
                editPoint1.setFocusableInTouchMode(true);
                editPoint1.setFocusable(true);
                editPoint1.requestFocus();
                openKeyboard();
            }
            btnSub.setEnabled(true);
            btnSub.setText("立即支付");
        }
    };

    CallBack callBack_weixin = new CallBack() {
        @Override
        public void onSuccess(String response) {
            Gson gson = new Gson();
            try {
                // Only a response with an appid is passed on, as the raw JSON string, to wxpay.
                OrderWechatPayResponse orderPayInfo = gson.fromJson(response, OrderWechatPayResponse.class);
                if (orderPayInfo != null && orderPayInfo.appid != null) {
                    wxpay(response);
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
            // The loading layout is dismissed whether or not parsing succeeded.
            dismissLoadingLayout();
        }

        @Override
        public void onFailure(String message) {
            super.onFailure(message);
            dismissLoadingLayout();
            btnSub.setEnabled(true);
            btnSub.setText("立即支付");
        }
    };

    CallBack callBack_alipay = new CallBack() {
        @Override
        public void onSuccess(String response) {
            Gson gson = new Gson();
            try {
                OrderPayInfo orderPayInfo = gson.fromJson(response, OrderPayInfo.class);
                if (orderPayInfo != null && orderPayInfo.sign != null) {
                    // A non-null sign goes to alipay together with type, both order identifiers,
                    // sub_money and number.
                    alipay(orderPayInfo.sign, type,orderSubType.orderId, orderSubType.orderSn, sub_money, number);
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
            dismissLoadingLayout();
        }

        @Override
        public void onFailure(String message) {
            super.onFailure(message);
            dismissLoadingLayout();
            btnSub.setEnabled(true);
            btnSub.setText("立即支付");
        }
    };

    CallBack callBack = new CallBack() {
        public void onSuccess(String response) {
            Gson gson = new Gson();
            try {
                // Replaces userResponse on every load; btnSub and callBack_sub read its money and
                // exclusiveMoney for the balance checks.
                userResponse = gson.fromJson(response, UserResponse.class);
                if (userResponse != null && userResponse.money != null) {
                    textUserMoney.setText("会员卡余额：￥" + userResponse.money);
                }
                // exclusiveMoney is compared as text, so only exactly "0.00" hides the
                // exclusive-account row; "12.50" shows the row with that balance.
                if (userResponse != null && !userResponse.exclusiveMoney.equals("0.00")) {
                    llayoutExclusive.setVisibility(View.VISIBLE);
                    textExclusive.setText("专有账户余额：￥" + userResponse.exclusiveMoney);
                } else {
                    llayoutExclusive.setVisibility(View.GONE);
                }

            } catch (JsonParseException e) {
                e.printStackTrace();
            }

        }

        // A 403 refreshes the token through refreshTokenCallBack, which then repeats getAccountMoney. A 401
        // broadcasts com.solnomex.FINISH and opens the login screen.
        @Override
        public void onFailure(String message) {
            super.onFailure(message);
            int code = getCode();
            if (code == 403) {
                new Api(refreshTokenCallBack, mApp).refreshToken(mApp.getrefreshToken());
            } else if (code == 401) {
                dismissLoadingLayout();
                showMessage("登录状态失效，需重新登录");
                broadcastManager.sendBroadcast(new Intent("com.solnomex.FINISH"));
                startActivity(new Intent(mContext, UserLoginActivity.class));
            } else {
                Log.e("log", getClass().getSimpleName() + "中" + message);
            }
        }
    };

    CallBack refreshTokenCallBack = new CallBack() {
        public void onSuccess(String response) {
            Gson gson = new Gson();
            try {
                // This local userResponse only carries the new token, stored under
                // local.solnomex.token. The field is refilled by callBack when getAccountMoney is
                // repeated.
                UserResponse userResponse = gson.fromJson(response, UserResponse.class);
                if (userResponse != null && userResponse.token != null) {
                    mApp.setPreference("local.solnomex.token", userResponse.token);
                    new Api(callBack, mApp).getAccountMoney();
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onFailure(String message) {
            super.onFailure(message);
        }
    };

    /**
     * Consumes DEL and BACK by returning true; every other key goes to FLActivity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        // DEL steps backwards through the boxes. A focused box that holds a digit is cleared; an
        // empty one clears the previous box and moves focus there. For example, with 1,2,3 entered
        // and focus on empty box 4, box 3 is cleared and focused. With focus on box 1, nothing
        // changes.
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            if (editPoint6.isFocused()) {
                if (editPoint6.getText().toString().length() > 0) {
                    editPoint6.setText("");
                } else {
                    editPoint5.setText("");
                    editPoint5.setFocusableInTouchMode(true);
                    editPoint5.setFocusable(true);
                    editPoint5.requestFocus();
                }
            } else if (editPoint5.isFocused()) {
                if (editPoint5.getText().toString().length() > 0) {
                    editPoint5.setText("");
                } else {
                    editPoint4.setFocusableInTouchMode(true);
                    editPoint4.setFocusable(true);
                    editPoint4.requestFocus();
                    editPoint4.setText("");
                }
            } else if (editPoint4.isFocused()) {
                if (editPoint4.getText().toString().length() > 0) {
                    editPoint4.setText("");
                } else {
                    editPoint3.setText("");
                    editPoint3.setFocusableInTouchMode(true);
                    editPoint3.setFocusable(true);
                    editPoint3.requestFocus();
                }
            } else if (editPoint3.isFocused()) {
                if (editPoint3.getText().toString().length() > 0) {
                    editPoint3.setText("");
                } else {
                    editPoint2.setText("");
                    editPoint2.setFocusableInTouchMode(true);
                    editPoint2.setFocusable(true);
                    editPoint2.requestFocus();
                }
            } else if (editPoint2.isFocused()) {
                if (editPoint2.getText().toString().length() > 0) {
                    editPoint2.setText("");
                } else {
                    editPoint1.setText("");
                    editPoint1.setFocusableInTouchMode(true);
                    editPoint1.setFocusable(true);
                    editPoint1.requestFocus();
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            textllDesc.setText("亲，付款还未成功哦，您确定离开？");
            llayoutDialog.setVisibility(View.VISIBLE);
        } else {
            ret = super.onKeyDown(keyCode, event);

        }
        return ret;
    }

}
