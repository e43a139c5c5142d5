/*
 * Lists the coupon options handed in by the caller; tapping a row asks the server to select or
 * unselect that coupon, and each reply refills the list and the discount summary. A failed request
 * shows the message and closes the screen. The submit button and the left nav button return result
 * code 4 with the selected coupons once a reply has arrived, and otherwise just close.
 */
package com.solnomex.app.user;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.mslibs.api.CallBack;
import com.mslibs.utils.NotificationsUtil;
import com.solnomex.app.R;
import com.solnomex.app.adapter.ChooseCouponAdapter;
import com.solnomex.app.api.Api;
import com.solnomex.app.type.PreOrderType;
import com.solnomex.app.utils.ImageLoaderUtil;
import com.solnomex.app.widget.FLActivity;

import java.util.ArrayList;

public class ChooseCouponActivity extends FLActivity {
    ListView listView;
    ChooseCouponAdapter adapter;

    LinearLayout includEmpty;
    ImageView imageEmpty;// 没有数据的时候显示的图片
    /**
     * Passed to the adapter in setData and only cleared and refilled afterwards, never reassigned.
     */
    ArrayList<PreOrderType.CouponOptions> couponArr = new ArrayList<>();

    String randomNum;
    PreOrderType.DiscountList discountList = null;

    Button btnSub;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        navSetContentView(R.layout.activity_choose_coupon);

        linkUiVar();
        bindListener();
        ensureUi();
    }

    @Override
    public void linkUiVar() {
        imageEmpty = (ImageView) findViewById(R.id.imageEmpty);
        listView = (ListView) findViewById(R.id.coupon_listview);
        includEmpty = (LinearLayout) findViewById(R.id.includEmpty);

        btnSub = (Button) findViewById(R.id.btnSub);

        ImageLoaderUtil.setImage(imageEmpty, "", R.mipmap.my_novip);
    }

    @Override
    public void ensureUi() {
        setNavbarTitleText("选择优惠券");
        getRight().setText("使用规则");

        // Read in ensureUi, which runs after bindListener; the listeners only read couponArr
        // later, on clicks.
        couponArr = (ArrayList<PreOrderType.CouponOptions>) getIntent().getSerializableExtra(
                "couponArr");
        randomNum = getIntent().getStringExtra("randomNum");
        disshowEmpty();
        setData();
    }

    private void setData() {
        adapter = new ChooseCouponAdapter(couponArr, this);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String selectId = couponArr.get(i).selectId;

                // Rows with selectStatus "-1" send no request.
                if (! couponArr.get(i).selectStatus.equals("-1")){

                String type = null;
                // Status "0" leads to "select"; any other status that is not "-1", such as "1",
                // leads to "unselect".
                if (couponArr.get(i).selectStatus.equals("0")) {
                    type = "select";
                } else {
                    type = "unselect";
                }


                Log.e(TAG, "选择还是没有选择" + type);
                // No local state changes here; the list only changes when selectCoupon receives
                // the reply.
                new Api(selectCoupon, mApp).selectPreorder("coupon", type, selectId, randomNum);
            }
            }
        });
    }

    CallBack selectCoupon = new CallBack() {
        @Override
        public void onSuccess(String message) {
            Gson gson = new Gson();
            PreOrderType preOrderType = gson.fromJson(message, PreOrderType.class);

            // Cleared and refilled in place so the list object handed to the adapter shows the
            // reply.
            couponArr.clear();

            for (int i = 0; i < preOrderType.couponOptions.size(); i++) {
                couponArr.add(preOrderType.couponOptions.get(i));
            }
            discountList = preOrderType.discountList;
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onFailure(String message) {
            super.onFailure(message);
            NotificationsUtil.ToastMessage(mContext, message);
            // Failure closes the screen without setting a result, so any earlier confirmed choices
            // are not passed back.
            finish();
        }
    };

    @Override
    public void bindListener() {
        btnSub.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Null means no selection request has succeeded yet.
                if (discountList == null) {
                    finish();
                } else {
                    ArrayList<PreOrderType.CouponOptions> selectArr = new ArrayList<>();
                    ArrayList<String> couponDetailIds = new ArrayList<>();
                    for (int i = 0; i < couponArr.size(); i++) {
                        PreOrderType.CouponOptions type = couponArr.get(i);
                        if (type.selectStatus.equals("1")) {
                            couponDetailIds.add(type.itemId);
                            selectArr.add(type);
                        }
                    }
                    Log.e(TAG, "selectArr是啥" + selectArr + "数量" + selectArr.size());
                    Intent intent = new Intent();
                    intent.putExtra("couponArray", couponArr);
                    intent.putExtra("discountList", discountList);
                    intent.putExtra("selectArr", selectArr);
                    // The coupon ids go under the key "comboDetailIds", and the discount goes
                    // under "discountList", with result code 4.
                    intent.putExtra("comboDetailIds", couponDetailIds);

                    setResult(4, intent);
                    finish();
                }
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

        // Returns the same result as the submit button.
        getLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (discountList == null) {
                    finish();
                } else {
                    ArrayList<PreOrderType.CouponOptions> selectArr = new ArrayList<>();
                    ArrayList<String> couponDetailIds = new ArrayList<>();
                    for (int i = 0; i < couponArr.size(); i++) {
                        PreOrderType.CouponOptions type = couponArr.get(i);
                        if (type.selectStatus.equals("1")) {
                            couponDetailIds.add(type.itemId);
                            selectArr.add(type);
                        }
                    }
                    Intent intent = new Intent();
                    intent.putExtra("couponArray", couponArr);
                    intent.putExtra("discountList", discountList);
                    intent.putExtra("selectArr", selectArr);
                    intent.putExtra("comboDetailIds", couponDetailIds);

                    setResult(4, intent);
                    finish();
                }
            }
        });

    }


    @Override
    public void onBackPressed() {
        // Closes without setting a result, whatever replies have arrived.
        finish();
    }


    public void showEmpty() {
        includEmpty.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        btnSub.setVisibility(View.GONE);

    }

    public void disshowEmpty() {
        includEmpty.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        btnSub.setVisibility(View.VISIBLE);

    }
}
