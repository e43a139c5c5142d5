/*
 * Loads share content from the server and lets the user share it through the base activity's
 * showShare, then reports the outcome. ensureUi requests the content, and callBack copies the
 * first array element into the title, content, url and image fields and into the label and preview
 * image. The submit button passes those fields and listener to showShare. listener shows a toast
 * for each outcome and, on completion or error, hands the platform and callback_share to the base
 * class helpers. Until a content response arrives, the fields stay null, so an early press shares
 * null title, content and image with an empty url.
 */
package com.solnomex.app.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.mob.tools.utils.UIHandler;
import com.mslibs.api.CallBack;
import com.solnomex.app.R;
import com.solnomex.app.api.Api;
import com.solnomex.app.type.ShareType;
import com.solnomex.app.utils.ImageLoaderUtil;
import com.solnomex.app.utils.LogUtils;
import com.solnomex.app.widget.FLActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class UserShareActivity extends FLActivity {
    Button btnSub;
    public String title;
    public String content;
    public String url;
    public String image;
    TextView textInfo;
    ImageView imageShare;
    ShareType shareType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before linkUiVar looks up views, and bindListener needs btnSub,
        // which linkUiVar assigns.
        navSetContentView(R.layout.activity_user_share);
        linkUiVar();
        bindListener();
        ensureUi();
    }

    @Override
    public void linkUiVar() {
        btnSub = (Button) findViewById(R.id.btnSub);
        textInfo = (TextView) findViewById(R.id.textInfo);
        imageShare = (ImageView) findViewById(R.id.imageShare);
    }

    @Override
    public void bindListener() {
        btnSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (url==null){
                    url="";
                }
                if (!url.contains("http")){
                    url="";
                    LogUtils.e("url错误");
                    Log.e("log", "初始化中的url" + url);

                }
                showShare(mContext, null, true,title,url,content,image,listener);


            }
        });
    }

    @Override
    public void ensureUi() {
        setNavbarTitleText("邀请好友");
        // The request is asynchronous; the share fields are filled only when callBack.onSuccess
        // runs.
        new Api(callBack, mApp).getShareContent();
    }

    CallBack callBack = new CallBack() {
        @Override
        public void onSuccess(String response) {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<ShareType>>() {
            }.getType();
            Log.e("log","分享界面的接口数据是"+response.toString());

            try {
                // The response must be a JSON array; an object or malformed text throws
                // JsonSyntaxException, which is caught below and leaves every field unchanged.
                ArrayList<ShareType> arr = gson.fromJson(response, type);
                if (arr != null && arr.size() > 0) {
                    // Only the first element is used. An empty array leaves shareType at its
                    // previous value, which is null before any successful response.
                    shareType = arr.get(0);
                }

                if (shareType != null) {
                    title = shareType.title;
                    content = shareType.content;
                    url = shareType.url;
                    Log.e("log","url="+url);

                    image = shareType.image;
                    textInfo.setText(title);
                    // The preview loads from the image URL, with the bundled default image as the
                    // placeholder or fallback.
                    ImageLoaderUtil.setImage(imageShare, shareType.image,R.mipmap.default_image600);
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
//       分享结果的监听
    PlatformActionListener listener=new PlatformActionListener() {
    public void onCancel(Platform platform, int action) {
        LogUtils.e("onCancel");
        // A cancel on the Weibo platform is silent. For every other platform, the cancel text is
        // shown only when its string resource resolves to a positive id.
        if (SinaWeibo.NAME.equals(platform.getName()))//sina weibo
        {
        } else {
            int resId = com.mob.tools.utils.R.getStringRes(mContext,
                    "ssdk_oks_share_canceled");
            if (resId > 0) {
                showMessage(mContext.getString(resId));
            }
        }
    }

    public void onComplete(Platform plat, int action,
                           HashMap<String, Object> res) {
        int resId = com.mob.tools.utils.R.getStringRes(mContext,
                "ssdk_oks_share_completed");
        if (resId > 0) {
            showMessage(mContext.getString(resId));
        }
        // callback_share receives the result through the base class helper; a share notification
        // follows only when it is dispatched with arg1 equal to 1.
        handlePlatformResult(plat, action, res, callback_share);
    }

    public void onError(Platform plat, int action, Throwable t) {
        t.printStackTrace();
        LogUtils.e("onError");
        // The error is classified by simple class name. Each client-missing or not-supported type
        // maps to a string resource name, and any other type falls back to the generic failure
        // text.
        String expName = t.getClass().getSimpleName();
        if ("WechatClientNotExistException".equals(expName)
                || "WechatTimelineNotSupportedException".equals(expName)
                || "WechatFavoriteNotSupportedException".equals(expName)) {
            toast("ssdk_wechat_client_inavailable");
        } else if ("GooglePlusClientNotExistException".equals(expName)) {
            toast("ssdk_google_plus_client_inavailable");
        } else if ("QQClientNotExistException".equals(expName) ) {
            toast("ssdk_qq_client_inavailable");
        } else if ("YixinClientNotExistException".equals(expName) || "YixinTimelineNotSupportedException".equals(expName)) {
            toast("ssdk_yixin_client_inavailable");
        } else if ("KakaoTalkClientNotExistException".equals(expName)) {
            toast("ssdk_kakaotalk_client_inavailable");
        } else if ("KakaoStoryClientNotExistException".equals(expName)) {
            toast("ssdk_kakaostory_client_inavailable");
        } else if ("WhatsAppClientNotExistException".equals(expName)) {
            toast("ssdk_whatsapp_client_inavailable");
        } else if ("FacebookMessengerClientNotExistException".equals(expName)) {
            toast("ssdk_facebookmessenger_client_inavailable");
        } else {
            toast("ssdk_oks_share_failed");
        }
        handlePlatformResultError(plat, callback_share);
    }
};

    Handler.Callback callback_share = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only arg1 1 triggers the server notification, and only for a logged-in user. Any
            // other value does nothing, and returning false marks the message as not consumed.
            switch (msg.arg1) {
                case 1: {
                    if (mApp.isLogged()) {
                        new Api(callback, mApp).shareNotify();
                    }
                }
                break;
                default:
                    break;
            }
            return false;
        }
    };
    /**
     * The notification's response body is ignored; only the base class failure handling runs.
     */
    CallBack callback = new CallBack() {
        @Override
        public void onSuccess(String response) {

        }

        @Override
        public void onFailure(String message) {
            super.onFailure(message);
        }
    };

    //toast提示框
    private void toast(final String resOrName) {
        // The toast is shown from a message dispatched by UIHandler rather than directly on the
        // caller's stack.
        UIHandler.sendEmptyMessage(0, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // If the name resolves to a string resource, that text is shown; otherwise the
                // argument itself is shown literally, e.g. an unknown key appears as raw text.
                int resId = com.mob.tools.utils.R.getStringRes(mContext, resOrName);
                if (resId > 0) {
                    Toast.makeText(mContext,  resId, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, resOrName, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        });

    }


}
