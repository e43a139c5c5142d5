/*
 * Lets the user either set a first payment password or change an existing one, with the mode taken
 * from the "type" intent extra in ensureUi. Submit checks the fields locally, then calls
 * Api.initPayPwd or Api.setPayPwd, and callback_pay closes the page on success. The get-code link
 * requests an auth code for the stored phone and, once that succeeds, starts a 60-second resend
 * countdown. The forget link opens an in-layout confirmation panel whose confirm button calls
 * Api.forgotPwd. onCreate must run linkUiVar before bindListener and ensureUi, since both use the
 * views it looks up.
 */
package com.solnomex.app.user;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mslibs.api.CallBack;
import com.solnomex.app.R;
import com.solnomex.app.api.Api;
import com.solnomex.app.type.MsgType;
import com.solnomex.app.widget.FLActivity;

/**
 * 设置/修改支付密码页
 */
public class UserSetpaypwdActivity extends FLActivity {

    TextView textGetcode;
    Button btnSub;
    EditText editPwd;
    EditText editPwdAgain;
    EditText editPwdAgain3;
    EditText editCode;
    TextView textForget;
    TextView text1;
    TextView text2;
    LinearLayout llayout;

    //dialog
    LinearLayout llayoutDialog;
    TextView textllDesc;
    Button btnllSure;
    Button btnllCancal;

    //1修改支付密码，其他为设置支付密码
    int type = 0;
    /**
     * Loaded from the "local.solnomex.phone" preference in ensureUi and passed to fetchAuthCode.
     */
    String phone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navSetContentView(R.layout.activity_user_pwd_pay);
        linkUiVar();
        bindListener();
        // Listeners read type and phone at click time, so setting them here, after binding, is
        // enough.
        ensureUi();
        //是否启用滑动返回
        setSwipeBackEnable(true);
    }

    @Override
    public void linkUiVar() {
        textGetcode = (TextView) findViewById(R.id.textGetcode);
        btnSub = (Button) findViewById(R.id.btnSub);
        editPwd = (EditText) findViewById(R.id.editPwd);
        editPwdAgain = (EditText) findViewById(R.id.editPwdAgain);
        editPwdAgain3 = (EditText) findViewById(R.id.editPwdAgain3);
        editCode = (EditText) findViewById(R.id.editCode);
        textForget = (TextView) findViewById(R.id.textForget);
        text1 = (TextView) findViewById(R.id.text1);
        text2 = (TextView) findViewById(R.id.text2);
        llayout = (LinearLayout) findViewById(R.id.llayout);


        llayoutDialog = (LinearLayout) findViewById(R.id.llayoutDialog);
        textllDesc = (TextView) findViewById(R.id.textllDesc);
        btnllSure = (Button) findViewById(R.id.btnllSure);
        btnllCancal = (Button) findViewById(R.id.btnllCancal);
    }

    @Override
    public void bindListener() {

        llayoutDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 拦截点击，避免穿透到对话框下层
            }
        });


        btnllCancal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llayoutDialog.setVisibility(View.GONE);
            }
        });
        btnllSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llayoutDialog.setVisibility(View.GONE);
                // The panel is hidden first; the outcome of the reset request is reported only
                // through callback2.
                new Api(callback2, mApp).forgotPwd();
            }
        });

        textGetcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Api(callback, mApp).fetchAuthCode(phone, "");
                // Disabled at once so repeated taps cannot send duplicate requests;
                // callback.onFailure or the countdown in msgSent re-enables it.
                textGetcode.setEnabled(false);
            }
        });

        textForget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textllDesc.setText("新密码通过短信发送到您的手机上");
                llayoutDialog.setVisibility(View.VISIBLE);
            }
        });

        btnSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String pwd1 = editPwd.getText().toString();
                String pwd2 = editPwdAgain.getText().toString();
                editCode.getText().toString();
                String pwd3 = editPwdAgain3.getText().toString();

                // In change mode editPwd holds the old password, editPwdAgain the new one and
                // editPwdAgain3 its confirmation. Only the length is checked, so "12345" fails
                // while any six characters pass.
                if (type == 1) {//修改支付密码
                    if (pwd1.length() != 6) {
                        showMessage("请填写6位旧支付密码！");
                        return;
                    }
                    if (pwd2.length() != 6) {
                        showMessage("请填写6位新支付密码！");
                        return;
                    }
                    if (!TextUtils.equals(pwd2, pwd3)) {
                        showMessage("两次密码不相同！");
                        return;
                    }

                    hideSoftInput(editPwd);
                    showLoadingLayout("正在提交，请稍后...");

                    // The new password is passed first and the old one second.
                    new Api(callback_pay, mApp).setPayPwd(pwd2, pwd1);

                } else {//设置支付密码
                    // Set mode checks only editPwd against its confirmation in editPwdAgain.
                    if (pwd1.length() != 6) {
                        showMessage("请填写6位支付密码！");
                        return;
                    }
                    if (!TextUtils.equals(pwd1, pwd2)) {
                        showMessage("两次密码不相同！");
                        return;
                    }

                    hideSoftInput(editPwd);
                    showLoadingLayout("正在提交，请稍后...");

                    new Api(callback_pay, mApp).initPayPwd(pwd1);
                }

            }
        });
    }


    /**
     * Handles the auth-code request; when the response parses, it starts the resend countdown
     * through msgSent.
     */
    CallBack callback = new CallBack() {
        @Override
        public void onSuccess(String result) {

            Gson gson = new Gson();
            try {
                MsgType msg = gson.fromJson(result, MsgType.class);

                // A null parse result or a missing message falls back to the fixed success text.
                if (msg == null || msg.message == null) {
                    showMessage("短信发送成功,请注意查收");
                } else {
                    showMessage(msg.message);
                }
                showMessage("短信发送成功,请注意查收");
                msgSent();
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            dismissLoadingLayout();

        }

        @Override
        public void onFailure(final String strMsg) {
            super.onFailure(strMsg);
            // 401 and 403 responses are only logged, not shown to the user; every failure
            // re-enables the get-code link so the user can retry.
            if (getCode() == 401 || getCode() == 403) {
                Log.e("log", getClass().getSimpleName() + "中" + strMsg);
            } else {
                showMessage(strMsg);
            }
            textGetcode.setEnabled(true);
            dismissLoadingLayout();
        }
    };

    /**
     * Reports the forgot-password request; success shows a fixed message and ignores the response
     * body.
     */
    CallBack callback2 = new CallBack() {
        @Override
        public void onSuccess(String result) {
            showMessage("短信已发送,请注意查收");
        }

        @Override
        public void onFailure(final String strMsg) {
            super.onFailure(strMsg);
            if (getCode() == 401 || getCode() == 403) {
                Log.e("log", getClass().getSimpleName() + "中" + strMsg);
            } else {
                showMessage(strMsg);
            }
        }
    };

    /**
     * Shared by both submit paths: success picks its message from type and closes the page, while
     * failure only removes the loading layout shown before the request.
     */
    CallBack callback_pay = new CallBack() {

        @Override
        public void onSuccess(String result) {
            if (type == 1) {
                showMessage("支付密码修改成功！");
            } else {
                showMessage("支付密码设置成功！");
            }
            dismissLoadingLayout();
            mActivity.finish();
        }

        @Override
        public void onFailure(final String strMsg) {
            super.onFailure(strMsg);

            dismissLoadingLayout();

        }
    };

    /**
     * Counts down 60 seconds, ticking once per second and showing whole seconds left; for example,
     * 42700 ms remaining displays 42 by integer division. onFinish restores the label and
     * re-enables the link.
     */
    public void msgSent() {
        CountDownTimer timer = new CountDownTimer(60000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                textGetcode.setText("再次发送 (" + millisUntilFinished / 1000 + ")");
            }

            @Override
            public void onFinish() {
                textGetcode.setText("再次发送");
                textGetcode.setEnabled(true);
            }
        };
        timer.start();
    }

    @Override
    public void ensureUi() {
        // Falls back to 0, which is set mode, when the caller passes no "type" extra.
        type = getIntent().getIntExtra("type", 0);
        phone = mApp.getPreference("local.solnomex.phone");
        // Change mode relabels the first two fields as old and new password, shows the forget link
        // and reveals llayout; set mode keeps llayout hidden.
        if (type == 1) {
            setNavbarTitleText("修改支付密码");
            text1.setText("旧密码：");
            text2.setText("新密码：");
            editPwd.setHint("请输入旧密码（6位数字）");
            editPwdAgain.setHint("请输入新密码（6位数字）");
            textForget.setVisibility(View.VISIBLE);
            btnSub.setText("提交修改");

            llayout.setVisibility(View.VISIBLE);

        } else {
            setNavbarTitleText("设置支付密码");
            llayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
