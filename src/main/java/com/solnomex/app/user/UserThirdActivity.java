/*
 * Binds an account authorized through a third party to a phone number verified by SMS code.
 * ensureUi reads userInfo, token and type from the launching intent and loads the avatar. The
 * phone watcher enables the code link and submit button once enough characters are typed. The code
 * request reports to callbackForcode, which starts a 60-second resend countdown. Submit sends
 * phone, code and token to setMemberInfo, and callBack stores the returned credentials, broadcasts
 * sign-in and finishes. Both requests send the token field, which holds whatever the intent
 * supplied, possibly null.
 */
package com.solnomex.app.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.mslibs.api.CallBack;
import com.solnomex.app.MainActivity;
import com.solnomex.app.R;
import com.solnomex.app.api.Api;
import com.solnomex.app.type.MsgType;
import com.solnomex.app.type.UserInfo;
import com.solnomex.app.type.UserResponse;
import com.solnomex.app.utils.AsyncImageUtils;
import com.solnomex.app.utils.LogUtils;
import com.solnomex.app.utils.Preferences;
import com.solnomex.app.widget.FLActivity;
import com.solnomex.app.widget.RoundAngleImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class UserThirdActivity extends FLActivity {
    Button btnSub;
    TextView textGetcode;
    EditText editPhone;
    EditText editCode;
    RoundAngleImageView imageIcon;
    ImageView imageCancal;
    String tel, token;
    /**
     * The initial object is replaced in ensureUi by the intent extra, which can be null; initData
     * is therefore only called after a null check.
     */
    private UserInfo userInfo = new UserInfo();//第三方授权登录后的用户信息数据
    /**
     * The value defaults to 0 when the intent has no extra. After a successful bind, 0 opens
     * MainActivity; any other value only finishes this screen.
     */
    int type = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navSetContentView(R.layout.activity_user_third);
        linkUiVar();
        bindListener();
        ensureUi();
    }

    @Override
    public void linkUiVar() {
        btnSub = (Button) findViewById(R.id.btnSub);
        textGetcode = (TextView) findViewById(R.id.textGetcode);
        editPhone = (EditText) findViewById(R.id.editPhone);
        editCode = (EditText) findViewById(R.id.editCode);
        imageIcon = (RoundAngleImageView) findViewById(R.id.imageIcon);
        imageCancal = (ImageView) findViewById(R.id.imageCancal);
    }

    @Override
    public void bindListener() {
        editPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.length() > 0) {
                    imageCancal.setVisibility(View.VISIBLE);
                    // The watcher enables controls at 11 or more characters, but both click
                    // handlers require exactly 11 after trimming. So 12 typed digits enable the
                    // buttons, yet a click is rejected with the error message.
                    if (s.length() >= 11) {
                        textGetcode.setEnabled(true);
                        textGetcode.setTextColor(getResources().getColor(R.color.button_bule));
                        btnSub.setEnabled(true);
                        btnSub.setSelected(true);


                    } else {
                        textGetcode.setEnabled(false);
                        textGetcode.setTextColor(getResources().getColor(R.color.text_hint));
                        btnSub.setEnabled(false);
                        btnSub.setSelected(false);

                    }
                } else {
                    // The empty case hides the clear icon and disables the code link, but it does
                    // not change btnSub.
                    imageCancal.setVisibility(View.INVISIBLE);
                    textGetcode.setEnabled(false);
                    textGetcode.setTextColor(getResources().getColor(R.color.text_hint));

                }

            }

            @Override
            public void afterTextChanged(Editable s) {

                //s即是输入的字符串
            }
        });
        textGetcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tel = editPhone.getText().toString().trim();
                // trim() drops surrounding spaces, so " 13800000000 " still counts as 11
                // characters.
                if (tel.length() == 11) {
                    new Api(callbackForcode, mApp).fetchThirdAuthCode(tel, token);
                } else {
                    showMessage("请输入正确的手机号!");
                }
            }
        });
        btnSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tel = editPhone.getText().toString().trim();
                String code = editCode.getText().toString().trim();
                if (tel.length() == 11) {
                    // The code is only checked for being non-empty; its correctness is decided by
                    // the server.
                    if (code.length() == 0) {
                        showMessage("验证码输入错误");
                    } else {
                        hideSoftInput(editCode);
                        // The loading layout is dismissed in callBack on success, parse failure
                        // and request failure.
                        showLoadingLayout();
                        //         提交三方登录数据，进行绑定
                        new Api(callBack, mApp).setMemberInfo(tel, code, Preferences.LOCAL.CHECK_REGIST, token);

                    }

                } else {
                    showMessage("请输入正确的手机号");
                }
            }
        });
        imageCancal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editPhone.setText("");
            }
        });
    }

    @Override
    public void ensureUi() {
        setNavbarTitleText("登录衣香云");
        // The extras are read here, so they are available before any button can trigger a request
        // that sends the token.
        userInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");
        token = getIntent().getStringExtra("token");
        type = getIntent().getIntExtra("type", 0);
        if (userInfo != null) {
            initData();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    private void initData() {
        if (!TextUtils.isEmpty(userInfo.getUserIcon())) {
            LogUtils.e(userInfo.getUserIcon());
            // The corner radius scales with screen density: at density 2.0 each radius is 16 px,
            // and at 3.0 it is 24 px.
            final float mDensity = getMetricsDensity();
            AsyncImageUtils.loadUrlDrawable(mContext, userInfo.getUserIcon(), new UrlImageViewCallback() {
                @Override
                public void onLoaded(ImageView imageView, Bitmap bitmap, String url, boolean loadedFromCache) {
                    // A failed load yields a null bitmap, which leaves the icon view as laid out.
                    if (bitmap != null) {
                        imageIcon.setxRadius(mDensity * 8);
                        imageIcon.setyRadius(mDensity * 8);
                        imageIcon.setImageBitmap(bitmap);
                    }
                }
            });

        }
    }

    CallBack callBack = new CallBack() {
        @Override
        public void onSuccess(String response) {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<UserResponse>>() {
            }.getType();

            try {
                // The phone, token and refresh token are stored only for a non-empty array. A null
                // or empty result keeps the screen open and just dismisses the loading layout.
                ArrayList<UserResponse> arr = gson.fromJson(response, type);
                if (arr != null && arr.size() > 0) {
                    // tel holds the number read at submit time; the field may have been edited
                    // since.
                    mApp.setPreference("local.solnomex.phone", tel);
                    mApp.setPreference("local.solnomex.token", arr.get(0).token);
                    mApp.setPreference("local.solnomex.REFRESHTOKEN", arr.get(0).refreshToken);
                    if (UserThirdActivity.this.type == 0) {
                        Intent intent = new Intent(UserThirdActivity.this.mContext, MainActivity.class);
                        startActivity(intent);
                    }
                    Log.e("log", "这是thirdActivity提交绑定后存储的用户数据，其中tel" + mApp.getPreference("local.solnomex.phone"));
//                    进行用户登录广播
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("solnomex.city.USERSIGNIN"));
                        // The sign-in broadcast goes out before finish, so registered receivers
                        // learn of the login even when type is non-zero and no new screen opens.
                        finish();


                }


            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            // Also reached when parsing threw JsonSyntaxException.
            dismissLoadingLayout();

        }

        @Override
        public void onFailure(String message) {
            super.onFailure(message);
            dismissLoadingLayout();

            // getCode() comes from the CallBack base class and is logged together with the failure
            // message.
            Log.e("log", "三方登陆失败，返回数据为" + message + "返回code为" + getCode());
        }
    };
    CallBack callbackForcode=new CallBack() {
        @Override
        public void onSuccess(String response) {
            Gson gson = new Gson();
            try {
                // The success toast, link disable and countdown run only if parsing succeeds.
                // Malformed JSON leaves the code link in whatever state the watcher last set.
                MsgType msgType = gson.fromJson(response, MsgType.class);
                showMessage("短信发送成功,请注意查收");
                // The link is disabled while the countdown runs so the code cannot be requested
                // again, and onFinish re-enables it.
                textGetcode.setEnabled(false);
                textGetcode.setTextColor(getResources().getColor(R.color.text_hint));
                msgSent();
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onFailure(String message) {
            super.onFailure(message);
            Log.e("log", "三方登陆获取验证码回掉message" + message + "getCode" + getCode());
            // After a failed request the link is re-enabled so the user can retry at once; no
            // countdown starts.
            textGetcode.setEnabled(true);


        }
    };

    public void msgSent() {
        // The timer runs 60000 ms with 1000 ms ticks, so the label counts down from about 60 to 1
        // seconds. Integer division truncates the value, e.g. 45800 ms remaining shows 45.
        new CountDownTimer(60 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                textGetcode.setText("再次发送" + millisUntilFinished / 1000);
                // The clear icon stays disabled for the whole countdown, so the number cannot be
                // wiped with the icon. Typing in the field is still possible.
                imageCancal.setEnabled(false);
            }

            @Override
            public void onFinish() {

                textGetcode.setText("再次发送");
                textGetcode.setEnabled(true);
                textGetcode.setTextColor(getResources().getColor(R.color.button_bule));
                imageCancal.setEnabled(true);
            }
        }.start();
    }
}
