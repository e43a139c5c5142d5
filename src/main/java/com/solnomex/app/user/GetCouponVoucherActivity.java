/*
 * Lets the user pick coupons from a redeemed voucher code and confirm the choice. The voucher
 * entity, its item list and the code arrive as intent extras from GetVoucherActivity. setData
 * fills the header and the list, and the adapter's click callback adds or removes item ids in
 * selectIds. The submit button sends the joined ids with the code to confirmVcode, whose callback
 * opens the user's coupon list on success or shows the server message on failure. onCreate must
 * run linkUiVar before bindListener and ensureUi, since both use the views it looks up.
 */
package com.solnomex.app.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mslibs.api.CallBack;
import com.solnomex.app.R;
import com.solnomex.app.adapter.GetCouponVoucherAdapter;
import com.solnomex.app.api.Api;
import com.solnomex.app.type.VoucherCouponType;
import com.solnomex.app.widget.FLActivity;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class GetCouponVoucherActivity extends FLActivity {

    TextView couponName;
    TextView couponNum;
    /**
     * Item ids the user has currently selected, in click order; they are joined with commas when
     * submitting.
     */
    ArrayList<String> selectIds = new ArrayList<>();
    Button getBtn;
    TextView tips;
    ImageView disBtn;
    ArrayList<VoucherCouponType.VoucherItems> items;
    GetCouponVoucherAdapter adapter;
    /**
     * Read by the guide button's handler to choose between showing and hiding the tips panel.
     */
    boolean isON;
    LinearLayout topView;
    RelativeLayout tipsItem;
    VoucherCouponType.VoucherEntity entity;
    ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navSetContentView(R.layout.activity_get_coupon_voucher);
        linkUiVar();
        bindListener();
        ensureUi();
    }

    @Override
    public void linkUiVar() {
        isON = false;
        disBtn = (ImageView) findViewById(R.id.backBtn);
        tipsItem = (RelativeLayout) findViewById(R.id.tipsItem);
        tips = (TextView) findViewById(R.id.tips);
        topView = (LinearLayout) findViewById(R.id.topLine);
        couponName = (TextView) findViewById(R.id.comboName);
        couponNum = (TextView) findViewById(R.id.comboNum);
        getBtn = (Button) findViewById(R.id.btnSub);
        listView = (ListView) findViewById(R.id.listview);
    }

    @Override
    public void bindListener() {
        getBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty selection is rejected first with its own prompt, before the count
                // check.
                if (selectIds.size() == 0) {
                    Toast.makeText(mContext, "请选择要兑换的优惠券", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Submission needs exactly grant_limit selections: with a limit of 3, picking 2 or
                // 4 shows a toast and sends nothing.
                if (selectIds.size() != Integer.parseInt(entity.grant_limit)) {
                    String errStr = "请选择" + entity.grant_limit + "个优惠券兑换";
                    Toast.makeText(mContext, errStr, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Selected ids "12" and "15" become "12,15", which is sent with the code the user
                // typed on the previous screen.
                String ids = StringUtils.join(selectIds, ",");
                String vcode = getIntent().getStringExtra("vcode");
                new Api(confiCode, mApp).confirmVcode(vcode, ids);
            }
        });
        disBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close icon only hides the tips panel; the guide button's handler decides
                // when it is shown.
                tipsItem.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void ensureUi() {
        setNavbarTitleText("领取优惠券");
        hideRight(false);
        getRight().setText("优惠券攻略");
        getRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While isON is false each tap shows the tips panel; the else branch hides it and
                // resets the flag.
                if (!isON) {
                    tipsItem.setVisibility(View.VISIBLE);
                } else {
                    isON = false;
                    tipsItem.setVisibility(View.GONE);
                }
            }
        });
        setData();
    }

    /**
     * Reads the extras that GetVoucherActivity stores under "vouckerItems" and "voucherEntity";
     * entity.description is rendered as HTML into the tips panel.
     */
    private void setData() {
        items = (ArrayList<VoucherCouponType.VoucherItems>) getIntent().getSerializableExtra("vouckerItems");
        entity = (VoucherCouponType.VoucherEntity) getIntent().getSerializableExtra("voucherEntity");
        tips.setText(Html.fromHtml(entity.description));
        couponName.setText(entity.name);
        couponNum.setText("请选择" + entity.grant_limit + "个优惠券领取");
        adapter = new GetCouponVoucherAdapter(items, mContext);
        listView.setAdapter(adapter);
        adapter.setOnClickListener(new GetCouponVoucherAdapter.OnVoucherClickListener() {
            @Override
            public void onClick(Button button, int position) {
                // The button's selected state mirrors membership in selectIds: deselecting removes
                // the matching item id, and selecting appends it.
                if (button.isSelected()) {
                    button.setSelected(false);
                    if (selectIds.size() > 0) {
                        for (int k = 0; k < selectIds.size(); k++) {
                            if (selectIds.get(k).equals(items.get(position).itemId)) {
                                selectIds.remove(k);
                            }
                        }
                    }
                } else {
                    button.setSelected(true);
                    selectIds.add(items.get(position).itemId);
                }
            }
        });


    }

    /**
     * Callback for confirmVcode; on success it opens UserMyCouponActivity without finishing this
     * screen.
     */
    CallBack confiCode = new CallBack() {
        @Override
        public void onSuccess(String response) {
            Intent intent = new Intent();
            intent.setClass(mContext, UserMyCouponActivity.class);
            startActivity(intent);
        }

        @Override
        public void onFailure(String message) {
            super.onFailure(message);
            showMessage(message);
        }
    };
}
