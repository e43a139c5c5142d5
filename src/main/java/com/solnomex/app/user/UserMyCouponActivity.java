/*
 * Shows the user's coupons in a pull-to-refresh list with two tabs, pacakge_use and pacakge_nouse.
 * onCreate runs linkUiVar, bindListener and ensureUi in that order, so every view field is set
 * before listeners touch it and before the first load. A tab click restyles both tab headers,
 * stores 1 or 2 in type and calls getData. getData builds a fresh MyCouponList for that mode and
 * keeps it in recordList, while showEmpty and disshowEmpty swap between the list container and the
 * empty-state view.
 */
package com.solnomex.app.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solnomex.app.R;
import com.solnomex.app.list.MyCouponList;
import com.solnomex.app.utils.ImageLoaderUtil;
import com.solnomex.app.widget.FLActivity;

public class UserMyCouponActivity extends FLActivity {

    PullToRefreshListView listview;
    MyCouponList recordList;
    LinearLayout llayoutList;
    LinearLayout includEmpty;
    TextView textEmpty;
    RelativeLayout pacakge_use, pacakge_nouse;
    TextView rlayoutPay_text, rlayoutRecharge_text;
    View rlayoutPay_underline, rlayoutRecharge_underline;
    /**
     * Selected tab: 0 before any tap, 1 after pacakge_use, 2 after pacakge_nouse; getData treats 0
     * the same as 1.
     */
    int type = 0;
    ImageView imageEmpty;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navSetContentView(R.layout.activity_user_my_coupon);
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
        // The empty-state image is set once here through ImageLoaderUtil, with an empty source
        // string and R.mipmap.my_novip as the resource argument.
        ImageLoaderUtil.setImage(imageEmpty, "", R.mipmap.my_novip);

        pacakge_use = (RelativeLayout) findViewById(R.id.pacakge_use);
        pacakge_nouse = (RelativeLayout) findViewById(R.id.pacakge_nouse);
        rlayoutPay_text = (TextView) findViewById(R.id.rlayoutPay_text);
        rlayoutPay_underline = findViewById(R.id.rlayoutPay_underline);
        rlayoutRecharge_text = (TextView) findViewById(R.id.rlayoutRecharge_text);
        rlayoutRecharge_underline = findViewById(R.id.rlayoutRecharge_underline);
    }

    @Override
    public void bindListener() {
        pacakge_use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks this tab with blue text and a visible underline and greys the other
                // (#666666, underline gone), then reloads in mode 1; the pacakge_nouse listener
                // mirrors this with mode 2. Tapping the tab already selected still rebuilds the
                // list.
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
    }

    @Override
    public void ensureUi() {
        setNavbarTitleText("我的优惠券");
        hideRight(false);
        getRight().setText("使用规则");
        getRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setClass(mActivity, CouponRuleActivity.class);
                startActivity(intent);
            }
        });
        // The first load runs with type still 0, which getData maps to mode 1, the same list the
        // pacakge_use tab loads.
        getData(type);
    }


    /**
     * 获取不同类型数据
     * @param type
     */
    private void getData(int type) {
        // Maps the tab to a MyCouponList mode: 0 and 1 fall through to mode 1, 2 gives mode 2, and
        // any other value leaves recordList unchanged. For example, type 2 replaces recordList
        // with new MyCouponList(listview, this, 2) on the same listview.
        switch (type) {
            case 0:
            case 1:
                recordList = new MyCouponList(listview, UserMyCouponActivity.this, 1);
                break;
            case 2:
                recordList = new MyCouponList(listview, UserMyCouponActivity.this, 2);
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
        // Inverse of disshowEmpty: after either call exactly one of includEmpty and llayoutList is
        // visible.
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
