/*
 * Runs the coupon center screen. ensureUi sets the title, turns the right navbar button into a
 * link to CouponRuleActivity, then creates a CouponCenterList over the pull-to-refresh list,
 * passing this activity. showEmpty and disshowEmpty switch between the list container and the
 * empty placeholder.
 */
package com.solnomex.app.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solnomex.app.R;
import com.solnomex.app.list.CouponCenterList;
import com.solnomex.app.utils.ImageLoaderUtil;
import com.solnomex.app.widget.FLActivity;

/**
 * 领券中心页面
 */
public class UserCouponCenterActivity extends FLActivity {

    PullToRefreshListView listview;
    TextView textEmpty;
    ImageView imageEmpty;
    LinearLayout llayoutList,
            includEmpty;
    /**
     * Holds the CouponCenterList created in getData, which is given the list view and this
     * activity.
     */
    CouponCenterList recordList;
    int type = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navSetContentView(R.layout.activity_user_coupon_center);
        linkUiVar();
        bindListener();
        ensureUi();
    }

    // ---------------------------------------------------------
    // 初始化
    // ---------------------------------------------------------

    @Override
    public void linkUiVar() {
        llayoutList = (LinearLayout) findViewById(R.id.llayoutList);
        includEmpty = (LinearLayout) findViewById(R.id.includEmpty);
        textEmpty = (TextView) findViewById(R.id.textEmpty);
        listview = (PullToRefreshListView) findViewById(R.id.listview);
        imageEmpty = (ImageView)  findViewById(R.id.imageEmpty);
        // Loads the my_novip resource into the empty-state image through ImageLoaderUtil.
        ImageLoaderUtil.setImage(imageEmpty, "",
                R.mipmap.my_novip);
    }

    @Override
    public void bindListener() {

    }

    @Override
    public void ensureUi() {
        setNavbarTitleText("领券中心");
        // Shows the right navbar button and relabels it as the rules link.
        hideRight(false);
        getRight().setText("使用规则");
        getRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(mActivity, CouponRuleActivity.class);
                startActivity(intent);
            }
        });
        getRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent();
                intent.setClass(mActivity, CouponRuleActivity.class);
                startActivity(intent);

            }
        });
        // Loads data after the navbar is configured.
        getData();
    }

    private void getData() {
        recordList = new CouponCenterList(listview, this);
    }


    /**
     * Shows the empty placeholder and hides the list container; disshowEmpty does the reverse.
     */
    public void showEmpty() {
        includEmpty.setVisibility(View.VISIBLE);
        llayoutList.setVisibility(View.GONE);
    }

    public void disshowEmpty() {
        llayoutList.setVisibility(View.VISIBLE);
        includEmpty.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
