/*
 * Signs a user in either with a phone number and SMS code or through QQ, WeChat or Weibo
 * authorization via ShareSDK, and stores the resulting tokens and membership flags in app
 * preferences. On the SMS path, the get-code link calls fetchAuthCode, callbackForcode starts a
 * 60-second countdown, and the submit button calls verifySMSLogin, whose reply reaches callBack.
 * On the third-party path, authorize starts platform authorization and platformListener relays the
 * outcome through UIHandler to handleCallback. handleCallback fills userInfo and calls the
 * matching login API, after which callBack2, callback_ifhastel and callBack3 run in that order. A
 * successful login queries VIP status through callbackIsVip, broadcasts a sign-in action and
 * finishes; fields such as userResponse, userInfo, type and tel carry state between these
 * asynchronous callbacks.
 */
package com.solnomex.app.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.baidu.android.pushservice.PushManager;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.mob.tools.utils.UIHandler;
import com.mslibs.api.CallBack;
import com.solnomex.app.MainActivity;
import com.solnomex.app.R;
import com.solnomex.app.WebviewActivity;
import com.solnomex.app.api.Api;
import com.solnomex.app.type.MsgType;
import com.solnomex.app.type.QQLoginUserType;
import com.solnomex.app.type.UserInfo;
import com.solnomex.app.type.UserIsVipResponse;
import com.solnomex.app.type.UserResponse;
import com.solnomex.app.utils.LogUtils;
import com.solnomex.app.utils.Utils;
import com.solnomex.app.utils.Validate;
import com.solnomex.app.widget.FLActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 用户登录页面
 *
 */
public class UserLoginActivity extends FLActivity {
    EditText editPhone, editCode;
    Button btnSub;
    TextView textGetcode;
    ImageView ImageWeixin, ImageWeibo, ImageQQ;
    /**
     * Read from the launching intent's "type" extra in ensureUi, defaulting to 0. Only 0 makes
     * callBack3 open MainActivity, and the value is passed on to UserThirdActivity.
     */
    int type = 0;
    /**
     * Trimmed phone text, set by both the get-code and submit handlers; callBack saves it as the
     * phone preference, so it must hold the number that was verified.
     */
    String tel;
    UserIsVipResponse isVipResponse;
    /**
     * Filled from the platform database in handleCallback's MSG_LOGIN case and sent to
     * UserThirdActivity when the account has no phone bound.
     */
    UserInfo userInfo = new UserInfo();
    /**
     * Written by callBack and callBack2; callback_ifhastel and callBack3 read its token, so they
     * depend on callBack2 having stored a non-null reply first.
     */
    UserResponse userResponse;
    /**
     * Parsed from the QQ platform's exported data only to obtain its pf value for loginByQQ.
     */
    QQLoginUserType qqLoginUserType;
    boolean is_has = false;

    /**
     * 底部手机端判断
     */
    private TextView text_xieyi;
    private ImageView login_phone_del;
    private LinearLayout linearLayout_bottom;
    private RelativeLayout login_bottom_third;
    /**
     * Agreement flag; the submit handler refuses to log in while it is false and starts out true.
     */
    boolean ischoose = true;

    /**
     * Handles the verifySMSLogin reply: a JSON UserResponse carrying token and refreshToken.
     */
    CallBack callBack = new CallBack() {

        @Override
        public void onSuccess(String response) {
            // The overlay is dismissed before parsing, so it clears even when the reply has no
            // token or fails to parse.
            dismissLoadingLayout();
            Gson gson = new Gson();
            try {
                userResponse = gson.fromJson(response, UserResponse.class);
                // Only a reply with a non-null token counts as success; otherwise nothing is
                // stored and the activity stays open.
                if (userResponse != null && userResponse.token != null) {
                    mApp.setPreference("local.solnomex.token", userResponse.token);
                    mApp.setPreference("local.solnomex.REFRESHTOKEN", userResponse.refreshToken);
                    mApp.setPreference("local.solnomex.phone", tel);
                    /**
                     * 判断用户是否为会员
                     */
                    new Api(callbackIsVip, mApp).getISVIP(userResponse.token);

                    Intent intent = new Intent(mContext, MainActivity.class);
                    startActivity(intent);

                    // Other receivers learn of the sign-in from this broadcast, and this
                    // activity's own receiver also reacts to it by calling finish.
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("solnomex.city.USERSIGNIN"));
                    UserLoginActivity.this.finish();
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }


        }

        @Override
        public void onFailure(String message) {
            super.onFailure(message);
            dismissLoadingLayout();
            // 401 and 403 are only logged; every other failure message is shown to the user.
            if (getCode() == 403 || getCode() == 401) {
                Log.e("log", getClass().getSimpleName() + "中" + message);
            } else {
                showMessage(message);
            }
        }
    };

    /**
     * 判断用户是否是vip回掉
     */
    CallBack callbackIsVip = new CallBack() {
        // Stores VIP status from the reply: isVip is converted with Integer.valueOf, and 0 is
        // saved as "0" while any other integer, e.g. 2, is saved as "1".
        @Override
        public void onSuccess(String response) {
            Log.e(TAG, "判断是否为会员" + response);
            Gson gson = new Gson();
            try {
                isVipResponse = gson.fromJson(response, UserIsVipResponse.class);
                if (isVipResponse != null) {
                    //缓存存取
                    if (Integer.valueOf(isVipResponse.isVip) == 0) {
                        mApp.setPreference("local.solnomex.isvip", "0");
                    } else {
                        mApp.setPreference("local.solnomex.isvip", "1");
                    }
                    // vipDate and svipLevel are saved as received, even when null.
                    mApp.setPreference("local.solnomex.vipdate", isVipResponse.vipDate);
                    mApp.setPreference("local.solnomex.sviplevel", isVipResponse.svipLevel);
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 在登录页面获取的第三方登录数据
     */
    CallBack callBack2 = new CallBack() {
        // Handles the reply from loginByQQ, loginByWechat or loginByWeibo; on a token, it stores
        // it and asks whether the account already has a phone number.
        @Override
        public void onSuccess(String response) {
            //使用Gson解析initToken
            Gson gson = new Gson();
            try {
                userResponse = gson.fromJson(response, UserResponse.class);
                if (userResponse != null && userResponse.token != null) {
                    //token验证登录成功以后，对该账号的手机号码进行验证
                    mApp.setPreference("local.solnomex.token", userResponse.token);
                    // The loading overlay is left up here; callback_ifhastel dismisses it once the
                    // phone check returns.
                    new Api(callback_ifhastel, mApp).checkMmberInfo(userResponse.token);
                } else {
                    dismissLoadingLayout();
                    showMessage("操作有误，请稍后再次登录");
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                dismissLoadingLayout();
            }
        }

        @Override
        public void onFailure(String message) {
            super.onFailure(message);
            dismissLoadingLayout();
            // Only 401 produces a message; other failures just clear the overlay and log.
            if (getCode() == 401) {
                showMessage("操作有误，请稍后再次登录");
            }
            Log.e("log", "取到数据，这里是服务器回掉+onFailure");
        }
    };


    /**
     * 验证是否输入手机号的回掉数据
     */
    CallBack callback_ifhastel = new CallBack() {
        // Handles the phone-binding check: the body is compared with the literal "true", so any
        // other body, including "false", leads to the binding screen.
        @Override
        public void onSuccess(String response) {
            Log.e("log", "验证是否有手机号的回掉数据" + response.toString());
            if (response.equals("true")) {
                Log.e("log", "true准备获取会员信息");
                // A bound phone leads to fetching member details, which callBack3 handles.
                new Api(callBack3, mApp).getMemberInfo();
            } else {//返回false时跳转到绑定手机号页面
                Log.e("log", "equals(\"false\")，即将绑定手机号");
                // The binding screen needs userInfo, the token from callBack2 and the entry type;
                // this activity stays open until one of the broadcasts its receiver handles
                // finishes it.
                Intent intent = new Intent(mContext, UserThirdActivity.class);
                intent.putExtra("userInfo", userInfo);
                intent.putExtra("token", userResponse.token);
                intent.putExtra("type", type);
                mActivity.startActivity(intent);
            }
            // Runs for both branches, so the overlay is cleared whether member info is fetched or
            // the binding screen opens.
            dismissLoadingLayout();
        }

        @Override
        public void onFailure(String message) {
            super.onFailure(message);
            dismissLoadingLayout();
            if (getCode() == 403 || getCode() == 401) {
                Log.e("log", getClass().getSimpleName() + "中" + message);
            } else {
                showMessage(message);
            }
        }
    };

    /**
     * 获取会员详细信息
     * 第三方登陆判断一次是否是第一次登陆
     */

    CallBack callBack3 = new CallBack() {
        // Parses member details as a JSON array and only checks the first entry; a non-empty
        // mobile completes the third-party login.
        @Override
        public void onSuccess(String response) {
            //使用Gson解析initToken
            Gson gson = new Gson();
            Log.e("log", "是否获取到会员详细信息，信息数据是" + response.toString());
            Type myClass = new TypeToken<ArrayList<UserResponse>>() {
            }.getType();
            try {
                ArrayList<UserResponse> userResponseMembers = gson.fromJson(response, myClass);
                if (userResponseMembers != null && userResponseMembers.size() > 0) {
                    if (userResponseMembers.get(0).mobile != null && userResponseMembers.get(0).mobile.length() > 0) {
                        // With type 0 the main screen is opened; any other type just finishes,
                        // returning to whatever screen started this one.
                        if (type == 0) {
                            Intent intent = new Intent(mContext, MainActivity.class);
                            startActivity(intent);
                        }
                        mApp.setPreference("local.solnomex.phone", userResponseMembers.get(0).mobile);

                        Log.e("log", "获取到第三方登陆信息中的手机号" + userResponseMembers.get(0).mobile);
                        // The token from callBack2 is stored again alongside the phone before the
                        // VIP query uses it.
                        mApp.setPreference("local.solnomex.token", userResponse.token);
                        /**
                         * 判断用户是否是vip
                         */
                        new Api(callbackIsVip, mApp).getISVIP(userResponse.token);

                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("solnomex.city.USERSIGNIN"));
                        UserLoginActivity.this.finish();
                    }
                }
                // Reached whether or not a mobile was found, so the overlay is cleared even when
                // the activity stays open.
                dismissLoadingLayout();
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onFailure(String message) {
            super.onFailure(message);
            Log.e("log", "获取会员信息失败");
            Log.e("log", "" + message);
            dismissLoadingLayout();
        }
    };


    /**
     * 发送成功的回掉，发送短信主要是进行验证以及判断用户是否已经绑定手机号
     */
    CallBack callbackForcode = new CallBack() {
        // Handles the fetchAuthCode reply: it confirms sending, disables the get-code link and
        // starts the resend countdown.
        @Override
        public void onSuccess(String response) {
            Gson gson = new Gson();
            try {
                MsgType msgType = gson.fromJson(response, MsgType.class);
                //发送成功
                showMessage("短信发送成功,请注意查收");
                // The link stays disabled and greyed until msgSent's timer finishes and re-enables
                // it.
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
            // Only a 504 failure is shown; others are logged, and the link is re-enabled so the
            // user can retry.
            if (getCode() == 504) {
                showMessage(message);
            }
            Log.e("log", "登陆获取验证码失败,message为" + message + "登陆验证码的判断code为" + getCode());
            textGetcode.setEnabled(true);
        }
    };


    /**
     * Receives ShareSDK authorization results and forwards them to handleCallback through
     * UIHandler instead of working on views here.
     */
    PlatformActionListener platformListener = new PlatformActionListener() {
        public void onError(Platform platform, int action, Throwable t) {
            // Errors are only reported for the user-info action; other actions just print the
            // stack trace.
            if (action == Platform.ACTION_USER_INFOR) {
                UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, handleCallback);
            }
            t.printStackTrace();
        }

        // Two messages are queued: MSG_AUTH_COMPLETE clears the overlay, then MSG_LOGIN reads the
        // platform data and starts the server login.
        public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
            UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, handleCallback);
            login(platform, res);
        }

        //取消授权，并通过Toast提示
        public void onCancel(Platform platform, int action) {
            // As with errors, only a cancelled user-info action is reported.
            if (action == Platform.ACTION_USER_INFOR) {
                UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, handleCallback);
            }
        }
    };

    /**
     * linkUiVar must run before bindListener and ensureUi because both use the views it looks up;
     * ensureUi also reads the entry type.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navSetContentView(R.layout.activity_user_login);
        linkUiVar();
        bindListener();
        ensureUi();

        broadcastManager = LocalBroadcastManager.getInstance(mContext);
        // Handles four local actions: a cancel clears the overlay, sign-in or finish closes the
        // screen, and push binding is recorded.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.solnomex.USERSIGNCANCAL")) {
                    dismissLoadingLayout();
                } else if (intent.getAction().equals("solnomex.city.USERSIGNIN")) {
                    UserLoginActivity.this.finish();
                } else if (intent.getAction().equals("com.solnomex.FINISH")) {
                    UserLoginActivity.this.finish();
                } else if (intent.getAction().equals("solnomex.user.PUSHONBIND")) {
                    // The push user and channel ids are read, but only the bound flag is stored;
                    // it stops later onCreate calls from registering again.
                    String userId = intent.getStringExtra("intent.health.push.userid");//用户id
                    String channelid = intent.getStringExtra("intent.health.push.channelid");//推送标识ID
                    //已经成功注册到百度云
                    mApp.setPreference("local.solnomex.xxxxPUSH", "1");

                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.solnomex.USERSIGNCANCAL");
        intentFilter.addAction("com.solnomex.FINISH");
        intentFilter.addAction("solnomex.user.PUSHONBIND");
        intentFilter.addAction("solnomex.city.USERSIGNIN");
        broadcastManager.registerReceiver(broadcastReceiver, intentFilter);

        //百度云推送尚未注册成功时，重新注册一次
        if (mApp.getPreference("local.solnomex.xxxxPUSH") == null
                || !mApp.getPreference("local.solnomex.xxxxPUSH").equals("1")) {
            // Runs when the push-bound preference is missing or anything other than "1".
            initialPush();
        }
    }

    /**
     * Starts the push service using the API key read by Utils.getMetaValue from the manifest
     * meta-data; binding is marked through the receiver's PUSHONBIND branch.
     */
    private void initialPush() {
        /**
         * 百度云推送
         */
        com.mslibs.utils.LogUtils.e("--------------------initialPush--------------------------");
        PushManager.startWork(getApplicationContext(), 0, Utils.getMetaValue(this,
                "com.baidu.push.API_KEY"));
    }

    /**
     * Assigned in onCreate and needed in onDestroy to unregister the same receiver.
     */
    LocalBroadcastManager broadcastManager;
    BroadcastReceiver broadcastReceiver;

    /**
     * Stops ShareSDK and unregisters the receiver registered in onCreate, so broadcasts no longer
     * reach a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ShareSDK.stopSDK();
        broadcastManager.unregisterReceiver(broadcastReceiver);
    }

    /**
     * The casts must match the layout's view types; a mismatch would throw ClassCastException
     * here.
     */
    @Override
    public void linkUiVar() {
        login_phone_del = (ImageView) findViewById(R.id.login_phone_del);
        linearLayout_bottom = (LinearLayout) findViewById(R.id.linearLayout_bottom);
        login_bottom_third = (RelativeLayout) findViewById(R.id.login_bottom_third);
        text_xieyi = (TextView) findViewById(R.id.login_yext_xieyi);
        Log.e("log", "1-------当前的check状态为" + ischoose);
        textGetcode = (TextView) findViewById(R.id.textGetcode);
        editPhone = (EditText) findViewById(R.id.editPhone);
        editCode = (EditText) findViewById(R.id.editCode);
        btnSub = (Button) findViewById(R.id.btnSub);
        ImageWeixin = (ImageView) findViewById(R.id.ImageWeixin);
        ImageWeibo = (ImageView) findViewById(R.id.ImageWeibo);
        ImageQQ = (ImageView) findViewById(R.id.ImageQQ);
    }

    /**
     * Wires the third-party buttons, the bottom panel toggle, the clear button, the phone watcher,
     * the get-code link, the submit button and the agreement link.
     */
    @Override
    public void bindListener() {
        /**
         * 微信登陆
         */
        ImageWeixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.e("Wechat");
                // Authorization starts only when Validate.isAvilible reports the client package
                // present; otherwise a message asks the user to install it.
                boolean isWechat = Validate.isAvilible(mContext, "com.tencent.mm");
                if (isWechat) {
                    showLoadingLayout();
                    // The overlay is dismissed after 2000 ms regardless of the authorization
                    // outcome; handleCallback shows a new one when the server login begins.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            dismissLoadingLayout();
                        }
                    }, 2000);
                    authorize(new Wechat(mContext));
                } else {
                    showMessage("请先安装微信");
                }
            }
        });
        /**
         * 微博登陆
         */
        ImageWeibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.e("SinaWeibo");
                // Same flow as WeChat: check for the client, show a 2000 ms overlay, then
                // authorize.
                boolean isWeibo = Validate.isAvilible(mContext, "com.sina.weibo");
                if (isWeibo) {
                    showLoadingLayout();
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            dismissLoadingLayout();
                        }
                    }, 2000);
                    authorize(new SinaWeibo(mContext));
                } else {
                    showMessage("请先安装新浪微博");
                }

            }
        });
        /**
         * QQ登陆
         */
        ImageQQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.e("QQ");
                // Same flow as WeChat, using the QQ platform.
                boolean isQQ = Validate.isAvilible(mContext, "com.tencent.mobileqq");
                if (isQQ) {
                    showLoadingLayout();

                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            dismissLoadingLayout();
                        }
                    }, 2000);
                    authorize(new QQ(mContext));
                } else {
                    showMessage("请先安装QQ");
                }

            }
        });

        /**
         * 底部手机端判断
         */
        login_bottom_third.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The third-party row and the expanded bottom panel toggle each other; tapping
                // either swaps which one is visible.
                login_bottom_third.setVisibility(View.INVISIBLE);
                linearLayout_bottom.setVisibility(View.VISIBLE);
            }
        });


        /**
         * 隐藏的布局
         */
        linearLayout_bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                linearLayout_bottom.setVisibility(View.GONE);
                login_bottom_third.setVisibility(View.VISIBLE);

            }
        });


        /**
         * 删除键
         */
        login_phone_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires the watcher below, which hides this button and disables
                // the get-code link.
                editPhone.setText("");
            }
        });

        editPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The get-code link is enabled from 11 characters on, e.g. 10 characters keep it
                // disabled and 11 enable it; longer input is still rejected by the click handler's
                // exact-length check.
                if (charSequence.length() > 0) {
                    login_phone_del.setVisibility(View.VISIBLE);
                    if (charSequence.length() >= 11) {
                        textGetcode.setEnabled(true);
                        textGetcode.setTextColor(getResources().getColor(R.color.button_bule));
                    } else {
                        textGetcode.setEnabled(false);
                        textGetcode.setTextColor(getResources().getColor(R.color.text_hint));
                    }
                } else {
                    login_phone_del.setVisibility(View.INVISIBLE);
                    textGetcode.setEnabled(false);
                    textGetcode.setTextColor(getResources().getColor(R.color.text_hint));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        /***
         * 获取验证码
         */
        textGetcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the length of 11 is checked, not whether the characters are digits; the
                // second argument is passed as an empty string.
                tel = editPhone.getText().toString().trim();
                if (tel.length() != 11) {
                    showMessage("请输入正确的手机号!");
                } else {
                    new Api(callbackForcode, mApp).fetchAuthCode(tel, "");
                }
            }
        });
        /**
         * 验证码以及手机号码判断
         */
        btnSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: phone length, non-empty code, then agreement; only the
                // first failing one is reported.
                Log.e("log", "注销界面带过来的type为" + type);
                tel = editPhone.getText().toString().trim();
                String code = editCode.getText().toString().trim();
                if (tel.length() != 11) {
                    showMessage("请输入正确的手机号");
                } else if (code.length() == 0) {
                    showMessage("验证码输入错误");
                } else if (!ischoose) {
                    showMessage("请查看协议");
                } else {
                    // The keyboard is hidden before the overlay appears; the reply is handled by
                    // callBack.
                    hideSoftInput(editCode);
                    showLoadingLayout("正在登录，请稍后...");
                    new Api(callBack, mApp).verifySMSLogin(tel, code);
                }
            }
        });

        /**
         * 协议内容展示
         */
        text_xieyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the agreement page in WebviewActivity through its "url" extra.
                Intent intent = new Intent(mContext, WebviewActivity.class);
                intent.putExtra("url", "http://www.appsite.example/files/mprotocal.html");
                startActivity(intent);
            }
        });

    }

    /**
     * setIntent is needed so that ensureUi's getIntent reads the new type; without it, the
     * original intent's type would remain.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        ensureUi();
    }

    @Override
    public void ensureUi() {
        setNavbarTitleText("登录");
        // Defaults to 0 when the launching intent has no type extra.
        type = getIntent().getIntExtra("type", 0);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Counts down 60000 ms in 1000 ms ticks, showing whole seconds by integer division, e.g. 59400
     * ms displays 59; onFinish restores the label and re-enables the link.
     */
    public void msgSent() {
        CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                textGetcode.setText("再次发送" + millisUntilFinished / 1000);
            }

            @Override
            public void onFinish() {
                textGetcode.setText("发送验证码");
                textGetcode.setEnabled(true);
                textGetcode.setTextColor(getResources().getColor(R.color.button_bule));
            }
        };
        timer.start();
    }

    /**
     * 第三方登陆授权
     *
     * @param plat
     */
    private void authorize(Platform plat) {
        ShareSDK.initSDK(mContext);
        if (plat == null)
            return;
        if (plat.isValid()) {
            plat.getDb().removeAccount();
            plat.removeAccount(true);
            String userId = plat.getDb().getUserId();
            if (!TextUtils.isEmpty(userId)) {
                LogUtils.e("userId");
                //成功授权
                UIHandler.sendEmptyMessage(MSG_USERID_FOUND, handleCallback);
                return;
            }
        }
        // Otherwise the listener is attached and authorization starts with SSO setting false, so
        // the result arrives at platformListener.
        plat.setPlatformActionListener(platformListener);
        // true不使用SSO授权，false使用SSO授权
        plat.SSOSetting(false);

        plat.authorize();

    }

    /**
     * Message codes shared between platformListener, authorize, login and handleCallback; they
     * must stay distinct for the switch to dispatch correctly.
     */
    private static final int MSG_USERID_FOUND = 1;
    private static final int MSG_LOGIN = 2;
    private static final int MSG_AUTH_CANCEL = 3;
    private static final int MSG_AUTH_ERROR = 4;
    private static final int MSG_AUTH_COMPLETE = 5;

    /**
     * Only the platform is put in the message; handleCallback reads all user data from the
     * platform database, not from the map passed here.
     */
    private void login(Platform plat, HashMap<String, Object> userInfo) {
        Message msg = new Message();
        msg.what = MSG_LOGIN;
        msg.obj = plat;
        UIHandler.sendMessage(msg, handleCallback);
    }

    /**
     * Runs the UI side of authorization: it dismisses the overlay, shows toasts and, for
     * MSG_LOGIN, builds userInfo and calls the login API.
     */
    Handler.Callback handleCallback = new Handler.Callback() {

        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_USERID_FOUND:
                    dismissLoadingLayout();
                    Toast.makeText(mContext, R.string.userid_found, Toast.LENGTH_SHORT).show();
                    break;
                case MSG_LOGIN:
                    dismissLoadingLayout();

                    // userInfo is shared with callback_ifhastel, which forwards it to the binding
                    // screen, so it is filled before any API call.
                    Platform plat = (Platform) msg.obj;
                    userInfo.setUserIcon(plat.getDb().getUserIcon());
                    userInfo.setUserName(plat.getDb().getUserName());
                    userInfo.setAccessToken(plat.getDb().getToken());
                    userInfo.setData(plat.getDb().exportData());

                    Log.e("log", "当前QQ信息，setUserIcon" + plat.getDb().getUserIcon());
                    Log.e("log", "当前QQ信息，setUserName" + plat.getDb().getUserName());
                    Log.e("log", "当前QQ信息，getID" + plat.getId());
                    Log.e("log", "当前QQ信息，getPlatformNname" + plat.getDb().getPlatformNname());
                    Log.e("log", "当前QQ信息，getUserGender" + plat.getDb().getUserGender());
                    // QQ and Weibo take the open id from the database user id, while WeChat reads
                    // the "openid" and "unionid" keys.
                    if (plat.getName().equals("QQ")) {
                        userInfo.setOpenId(plat.getDb().getUserId());
                        userInfo.setType("QQ");
                    } else if (plat.getName().equals("Wechat")) {
                        userInfo.setType("Wechat");
                        userInfo.setOpenId(plat.getDb().get("openid"));
                        userInfo.setUnionId(plat.getDb().get("unionid"));
                    } else if (plat.getName().equals("SinaWeibo")) {
                        userInfo.setOpenId(plat.getDb().getUserId());
                        userInfo.setType("SinaWeibo");
                    }
                    if (plat.getName().equals("QQ")) {
                        // The server login is gated per platform: QQ and Weibo need a non-empty
                        // user id and WeChat a non-empty token; otherwise the user is asked to log
                        // in again.
                        if (!TextUtils.isEmpty(plat.getDb().getUserId())) {
                            //显示用户的账号和唯一标识
                            showLoadingLayout("正在登录，请稍后...");
                            Gson gson = new Gson();
                            // pf comes from the JSON exported by the QQ platform database and is
                            // passed with the user id and token.
                            qqLoginUserType = gson.fromJson(plat.getDb().exportData(), QQLoginUserType.class);
                            new Api(callBack2, mApp).loginByQQ(plat.getDb().getUserId(), plat.getDb().getToken(), qqLoginUserType.pf);
                        }
                        //获取用户信息如果没有获取到，则重新登录并重新获取
                        else {
                            showMessage("获取信息失败，请重新登录");
                        }
                    } else if (plat.getName().equals("Wechat")) {
                        if (!TextUtils.isEmpty(plat.getDb().getToken())) {
                            //显示用户的账号和唯一标识
                            showLoadingLayout("正在登录，请稍后...");
                            new Api(callBack2, mApp).loginByWechat(plat.getDb().getToken(), plat.getDb().get("openid"), plat.getDb().get("unionid"));
                        }
                        //获取用户信息如果没有获取到，则重新登录并重新获取
                        else {
                            showMessage("获取信息失败，请重新登录");
                        }
                    } else if (plat.getName().equals("SinaWeibo")) {
                        if (!TextUtils.isEmpty(plat.getDb().getUserId())) {
                            //显示用户的账号和唯一标识
                            showLoadingLayout("正在登录，请稍后...");
                            new Api(callBack2, mApp).loginByWeibo(plat.getDb().getToken());
                        }
                        //获取用户信息如果没有获取到，则重新登录并重新获取
                        else {
                            showMessage("获取信息失败，请重新登录");
                        }
                    }
                    LogUtils.e("userId=" + plat.getDb().getUserId()
                            + " name=" + plat.getDb().getUserName()
                    );
                    break;
                case MSG_AUTH_ERROR:
                    dismissLoadingLayout();
                    Toast.makeText(mContext, R.string.auth_error, Toast.LENGTH_SHORT).show();
                    break;
                case MSG_AUTH_CANCEL:
                    dismissLoadingLayout();
                    Toast.makeText(mContext, R.string.auth_cancel, Toast.LENGTH_SHORT).show();
                    break;
                case MSG_AUTH_COMPLETE:
                    dismissLoadingLayout();
                    break;
            }
            // Returning false tells the Handler that the message is not fully handled, so its own
            // handleMessage runs as well.
            return false;
        }
    };



}
