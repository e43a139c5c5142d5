/*
 * Rebinds the account to a new phone number in two server steps. Typing into the number field
 * enables the get-code link once 11 or more characters are entered. Tapping the link checks the
 * trimmed number, stores it in newtel and requests an SMS code for "chgnewphone", and success
 * starts a 60-second countdown. Submit sends newtel with the 4-character code and the stored
 * token; on success the new phone, token and refresh token are saved, a sign-in broadcast goes out
 * and the screen closes.
 */
package com.solnomex.app.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.mslibs.api.CallBack;
import com.mslibs.utils.NotificationsUtil;
import com.solnomex.app.R;
import com.solnomex.app.api.Api;
import com.solnomex.app.type.MsgType;
import com.solnomex.app.type.UserResponse;
import com.solnomex.app.widget.FLActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class UserBindNewTelActivity extends FLActivity implements View.OnClickListener {
    private ImageView change_phone_del;
    LinearLayout includeLoading;

    /**
     * Number the last accepted code request was sent for; it stays empty until then, so submitting
     * before requesting a code fails the length check.
     */
    private String newtel = "";
    private EditText bind_phone_number;
    private EditText bind_phone_code;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navSetContentView(R.layout.activity_bind_newtel);
        linkUiVar();
        bindListener();
        ensureUi();
    }

    private TextView textGetcode;
    private Button btnSub;

    @Override
    public void linkUiVar() {
        change_phone_del = (ImageView) findViewById(R.id.change_phone_del);
        includeLoading = (LinearLayout) findViewById(R.id.includeLoading);
        bind_phone_number = (EditText) findViewById(R.id.bind_phone_number);
        bind_phone_code = (EditText) findViewById(R.id.bind_phone_code);
        textGetcode = (TextView) findViewById(R.id.textGetcode);
        btnSub = (Button) findViewById(R.id.btnSub);
        // The activity is the click listener for all three views, and onClick dispatches on the
        // view id.
        change_phone_del.setOnClickListener(this);
        textGetcode.setOnClickListener(this);
        btnSub.setOnClickListener(this);
    }

    @Override
    public void bindListener() {
        //向EditText添加监听事件
        bind_phone_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Enabling goes by the raw length, while the exact 11-character check runs on tap
                // after trimming. So 12 characters enable the link but are then rejected.
                if (charSequence.length() > 0) {
                    change_phone_del.setVisibility(View.VISIBLE);
                    if (charSequence.length() >= 11) {
                        textGetcode.setEnabled(true);
                        textGetcode.setTextColor(getResources().getColor(R.color.button_bule));
                    } else {
                        textGetcode.setEnabled(false);
                        textGetcode.setTextColor(getResources().getColor(R.color.text_hint));
                    }
                } else {
                    change_phone_del.setVisibility(View.INVISIBLE);
                    textGetcode.setEnabled(false);
                    textGetcode.setTextColor(getResources().getColor(R.color.text_hint));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }

        });
    }

    @Override
    public void ensureUi() {
        setNavbarTitleText("换绑手机号");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_phone_del:
                Log.e("log","我被点击了");
               bind_phone_number.setText("");
                break;

            case R.id.textGetcode:
                newtel = bind_phone_number.getText().toString().trim();
                if (newtel.length() != 11) {
                    NotificationsUtil.ToastMessage(mContext, "请输入正确的手机号");
                    return;
                }
                // A number equal to the saved phone preference is refused before any request is
                // sent.
                if(newtel.equals(mApp.getPreference("local.solnomex.phone"))){
                    NotificationsUtil.ToastMessage(mContext,"手机号相同");
                    return;
                }
                new Api(callback_bind_newphone, mApp).fetchAuthCode(newtel, "chgnewphone");
                break;
            case R.id.btnSub:
                // The loading overlay is shown before validation. It is hidden again in the else
                // branch, or by the callback once the request ends.
                includeLoading.setVisibility(View.VISIBLE);
                String code = bind_phone_code.getText().toString().trim();
                // Submit uses newtel from the code request, not the current field text. Example:
                // newtel "13800000000" with code "1234" passes, while a 6-digit code stops here
                // with a toast.
                if (newtel.length() == 11 && code.length() == 4) {
                    new Api(callback_bind_newphone_go, mApp).setMemberInfo(newtel, code, "chgnewphone", mApp.getPreference("local.solnomex.token"));
                } else {
                    includeLoading.setVisibility(View.GONE);
                    NotificationsUtil.ToastMessage(mContext, "请检查输入是否有误");
                }
                break;
        }
    }

    /**
     * 绑定验证
     */
    CallBack callback_bind_newphone_go = new CallBack() {
        @Override
        public void onSuccess(String response) {
            Log.e("log", "绑定验证成功");
            Gson gson = new Gson();
            // The response is expected to be a JSON array whose first UserResponse carries the
            // replacement token and refresh token.
            Type myClass = new TypeToken< ArrayList<UserResponse> >() {}.getType();
            try {
                ArrayList<UserResponse> items = gson.fromJson(response, myClass);
                if (items != null && items.size()>0) {
                    mApp.setPreference("local.solnomex.phone", newtel);
                    mApp.setPreference("local.solnomex.token", items.get(0).token);
                    mApp.setPreference("local.solnomex.REFRESHTOKEN", items.get(0).refreshToken);
                    includeLoading.setVisibility(View.GONE);
                    NotificationsUtil.ToastMessage(mContext, "换绑成功");
                    // The USERSIGNIN broadcast lets local receivers reload the user after the
                    // token changes.
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("solnomex.city.USERSIGNIN"));
                    finish();
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            // The overlay is hidden on every path, including an empty list or a parse error; in
            // those cases the screen stays open.
            includeLoading.setVisibility(View.GONE);
        }

        @Override
        public void onFailure(String message) {
            super.onFailure(message);
            includeLoading.setVisibility(View.GONE);
            // For 401 and 403 the message is only logged; any other failure code is shown to the
            // user.
            if (getCode() == 401 || getCode() == 403) {
                Log.e("log", this.getClass().getSimpleName() + "中" + message);
            } else {
                showMessage(message);
            }
        }
    };
    /**
     * 获取验证码
     */
    CallBack callback_bind_newphone = new CallBack() {
        @Override
        public void onSuccess(String response) {
            Gson gson = new Gson();
            try {
                // The parse only confirms the body is valid JSON for MsgType. A
                // JsonSyntaxException skips both the toast and the countdown.
                MsgType type = gson.fromJson(response, MsgType.class);
                showMessage("短信发送成功,请注意查收");
                textGetcode.setEnabled(false);
                textGetcode.setTextColor(getResources().getColor(R.color.text_hint));
                msgSent();
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 获取手机验证码计时器
     */
    public void msgSent() {
        // Ticks every second for 60 seconds, showing the remaining whole seconds, and keeps the
        // clear button disabled meanwhile. onFinish re-enables the get-code link that the success
        // callback disabled, along with the clear button.
        CountDownTimer mTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                textGetcode.setText("再次发送" + millisUntilFinished / 1000);
                change_phone_del.setEnabled(false);
            }

            @Override
            public void onFinish() {
                textGetcode.setText("发送验证码");
                textGetcode.setEnabled(true);
                textGetcode.setTextColor(getResources().getColor(R.color.button_bule));
                change_phone_del.setEnabled(true);
            }
        };
        mTimer.start();
    }
}
