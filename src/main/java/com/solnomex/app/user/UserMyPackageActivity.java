/*
 * Shows the user's packages in a pull-to-refresh list split into two tabs, pacakge_use and
 * pacakge_nouse, plus btnSub, which opens OrderPackageListActivity. onCreate calls linkUiVar,
 * bindListener and ensureUi in order, so every view field is set before listeners use it and
 * before the first load. A tab click restyles both headers, stores 1 or 2 in type and calls
 * getData, which replaces recordList with a new MyPackageList for that mode. showEmpty and
 * disshowEmpty toggle between the list container and the empty-state view.
 */
package com.solnomex.app.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solnomex.app.R;
import com.solnomex.app.list.MyPackageList;
import com.solnomex.app.order.OrderPackageListActivity;
import com.solnomex.app.utils.ImageLoaderUtil;
import com.solnomex.app.widget.FLActivity;

public class UserMyPackageActivity extends FLActivity {

    PullToRefreshListView listview;
    MyPackageList recordList;
    LinearLayout llayoutList;
    LinearLayout includEmpty;
    TextView textEmpty;
    RelativeLayout pacakge_use, pacakge_nouse;
    TextView rlayoutPay_text, rlayoutRecharge_text;
    View rlayoutPay_underline, rlayoutRecharge_underline;
    /**
     * Selected tab: 0 until a tab is tapped, then 1 for pacakge_use or 2 for pacakge_nouse;
     * getData loads mode 1 for both 0 and 1.
     */
    int type = 0;
    ImageView imageEmpty;
    Button btnSub;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navSetContentView(R.layout.activity_user_mypackage_list);
        linkUiVar();
        bindListener();
        ensureUi();
    }


    @Override
    public void linkUiVar() {
        llayoutList = (LinearLayout) findViewById(R.id.llayoutList);
        includEmpty = (LinearLayout) findViewById(R.id.includEmpty);
        textEmpty = (TextView) findViewById(R.id.textEmpty);
        listview = (PullToRefreshListView) findViewById(R.id.listview);
        imageEmpty = (ImageView) findViewById(R.id.imageEmpty);
        // Sets the empty-state image through ImageLoaderUtil, passing an empty source string and
        // R.mipmap.my_novip.
        ImageLoaderUtil.setImage(imageEmpty, "", R.mipmap.my_novip);
        pacakge_use = (RelativeLayout) findViewById(R.id.pacakge_use);
        pacakge_nouse = (RelativeLayout) findViewById(R.id.pacakge_nouse);
        rlayoutPay_text = (TextView) findViewById(R.id.rlayoutPay_text);
        rlayoutPay_underline = findViewById(R.id.rlayoutPay_underline);
        rlayoutRecharge_text = (TextView) findViewById(R.id.rlayoutRecharge_text);
        rlayoutRecharge_underline = findViewById(R.id.rlayoutRecharge_underline);
        btnSub = (Button) findViewById(R.id.btnSub);

    }

    @Override
    public void bindListener() {
        pacakge_use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blue text and a visible underline mark the chosen tab, and grey #666666 with a
                // gone underline marks the other; pacakge_nouse does the reverse and sets type 2.
                // Each tap rebuilds the list, even on the tab already shown.
                rlayoutPay_text.setTextColor(getResources().getColor(R.color.button_bule));
                rlayoutPay_underline.setVisibility(View.VISIBLE);
                rlayoutRecharge_text.setTextColor(Color.parseColor("#666666"));
                rlayoutRecharge_underline.setVisibility(View.GONE);
                type = 1;
                getData(type);
            }
        });

        pacakge_nouse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlayoutPay_underline.setVisibility(View.GONE);
                rlayoutRecharge_underline.setVisibility(View.VISIBLE);
                rlayoutRecharge_text.setTextColor(getResources().getColor(R.color.button_bule));
                rlayoutPay_text.setTextColor(Color.parseColor("#666666"));
                type = 2;
                getData(type);
            }
        });

        btnSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens OrderPackageListActivity with no extras; this activity is not finished, so
                // it stays on the back stack.
                startActivity(new Intent(mContext, OrderPackageListActivity.class));
            }
        });

    }

    @Override
    public void ensureUi() {
        setNavbarTitleText("我的套餐");
        hideRight(false);
        getRight().setText("使用规则");
        getRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                // PacakgeGuiZeActivity is the target of the right navbar button, which
                // hideRight(false) makes visible.
                intent.setClass(mActivity, PacakgeGuiZeActivity.class);
                startActivity(intent);
            }
        });
        // The initial load runs with type 0, which getData maps to mode 1, as if pacakge_use had
        // been tapped.
        getData(type);
    }


    /**
     * 获取不同类型数据
     * @param type
     */
    private void getData(int type) {
        // Case 0 falls through to 1, so both build MyPackageList(listview, this, 1); case 2 builds
        // mode 2; any other value keeps the previous recordList. Each branch also logs the type at
        // error level under the tag "log".
        switch (type) {
            case 0:
            case 1:
                Log.e("log","type类型1"+type);
                recordList = new MyPackageList(listview, UserMyPackageActivity.this, 1);
                break;
            case 2:
                Log.e("log","type类型2"+type);
                recordList = new MyPackageList(listview, UserMyPackageActivity.this, 2);
                break;
            default:
                break;
        }
    }

    /**
     *
     * 自定义显示空列表视图
     */
    public void showEmpty() {
        // Hides llayoutList and shows includEmpty; disshowEmpty below does the opposite, so one of
        // the two is visible after each call.
        includEmpty.setVisibility(View.VISIBLE);
        llayoutList.setVisibility(View.GONE);
    }

    /**
     * 显示列表视图，隐藏空列表视图
     */
    public void disshowEmpty() {
        llayoutList.setVisibility(View.VISIBLE);
        includEmpty.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(type!=0){
            type = 0;
        }
    }
}
