/*
 * Settings page offering logout and cache clearing, both confirmed through one in-layout dialog
 * panel. Each row click stores its choice in type and fills the dialog text, and the shared
 * confirm button acts on that stored value. Logout blanks the saved session preferences,
 * broadcasts a finish action and opens the login screen. Clearing empties the image and data
 * caches and resets the size label.
 */
package com.solnomex.app.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnomex.app.R;
import com.solnomex.app.utils.DataCleanManager;
import com.solnomex.app.utils.ImageLoaderUtil;
import com.solnomex.app.widget.FLActivity;

/**
 * 用户设置页
 */
public class UserSettingActivity extends FLActivity {

    LinearLayout llayoutClear;
    LinearLayout llayoutOut;
    TextView textClear;


    //dialog
    LinearLayout llayoutDialog;
    TextView textllDesc;
    Button btnllSure;
    Button btnllCancal;

    //1注销，2清除缓存
    int type = 0;

    private ImageButton btnBack;
    private TextView textNavbarTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_setting);
        linkUiVar();
        bindListener();
        ensureUi();

    }

    @Override
    public void linkUiVar() {
        llayoutClear = (LinearLayout) findViewById(R.id.llayoutClear);
        llayoutOut = (LinearLayout) findViewById(R.id.llayoutOut);
        textClear = (TextView) findViewById(R.id.textClear);
        llayoutDialog = (LinearLayout) findViewById(R.id.llayoutDialog);
        textllDesc = (TextView) findViewById(R.id.textllDesc);
        btnllSure = (Button) findViewById(R.id.btnllSure);
        btnllCancal = (Button) findViewById(R.id.btnllCancal);
        textNavbarTitle = (TextView) findViewById(R.id.textNavbarTitle);
        btnBack = (ImageButton) findViewById(R.id.btnBack);

    }

    @Override
    public void bindListener() {
        btnBack.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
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
                if (type == 1) {
                    // Logout empties the phone, token, selection and VIP preferences, then
                    // broadcasts "com.solnomex.FINISH" before starting the login screen and
                    // finishing this page.
                    mApp.setPreference("local.solnomex.phone", "");
                    mApp.setPreference("local.solnomex.token", "");
                    mApp.setPreference("local.solnomex.SELECT_TYPE", "");
                    mApp.setPreference("local.solnomex.SELECT_ADDRESS", "");
                    mApp.setPreference("local.solnomex.SELECT_ID", "");
                    mApp.setPreference("local.solnomex.isvip", "");
                    mApp.setPreference("local.solnomex.vipdate", "");
                    mApp.setPreference("local.solnomex.sviplevel", "");
                    sendBroadcast("com.solnomex.FINISH");
                    startActivity(new Intent(mContext, UserLoginActivity.class));
                    finish();

                } else if (type == 2) {
                    // Clears the image loader cache and the app caches, then sets the label
                    // directly to 0M instead of measuring again.
                    ImageLoaderUtil.clearCache();
                    DataCleanManager.clearAllCache(mContext);
                    System.gc();
                    textClear.setText("清除缓存（0M）");
                }
            }
        });
        llayoutOut.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Set before the panel opens so the confirm button knows which action to run.
                type = 1;
                textllDesc.setText("您确定要注销登录吗?");
                llayoutDialog.setVisibility(View.VISIBLE);
            }
        });


        llayoutClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 2;
                try {
                    // The size is measured again on each click so the label and dialog reflect
                    // caches that have grown since ensureUi; if measuring throws, the panel still
                    // opens with its previous text.
                    textClear.setText("清除缓存（" + DataCleanManager.getTotalCacheSize(mContext) + "）");
                    textllDesc.setText("将删除" + DataCleanManager.getTotalCacheSize(mContext) + "缓存图片");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                llayoutDialog.setVisibility(View.VISIBLE);
            }
        });

    }

    @Override
    public void ensureUi() {
        try {
            // Fills the label when the page opens; an error from measuring is only printed,
            // leaving the layout's default text.
            textClear.setText("清除缓存（" + DataCleanManager.getTotalCacheSize(mContext) + "）");
            textllDesc.setText("将删除" + DataCleanManager.getTotalCacheSize(mContext) + "缓存图片");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
