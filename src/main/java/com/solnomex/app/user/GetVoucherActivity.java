/*
 * Takes a voucher code typed by the user, checks it locally and asks the server what it grants.
 * The getVoucher callback parses the same response twice, as VoucherCouponType and as VouckerType.
 * When the type is "coupon" it routes to the coupon picker, and otherwise to the combo screen.
 * Either way the entity, the item list and the code go along as extras under the same keys.
 */
package com.solnomex.app.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mslibs.api.CallBack;
import com.solnomex.app.R;
import com.solnomex.app.api.Api;
import com.solnomex.app.type.VoucherCouponType;
import com.solnomex.app.type.VouckerType;
import com.solnomex.app.widget.FLActivity;

public class GetVoucherActivity extends FLActivity {

    EditText voucherEdit;
    Button voucherBtn;
    VoucherCouponType couponType;
    VouckerType comboType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navSetContentView(R.layout.activity_get_voucher);
        linkUiVar();
        bindListener();
        ensureUi();
    }

    @Override
    public void linkUiVar() {
        voucherEdit = (EditText) findViewById(R.id.voucherEdit);
        voucherBtn = (Button) findViewById(R.id.voucherBtn);
    }

    @Override
    public void bindListener() {
        voucherBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (voucherEdit.getText().toString().isEmpty()) {
                    Toast.makeText(mContext, "请输入兑换码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Codes must be exactly 10 characters long; empty input is caught first with its
                // own prompt.
                if (voucherEdit.getText().toString().length() != 10) {
                    Toast.makeText(mContext, "请输入正确兑换码", Toast.LENGTH_SHORT).show();
                    return;
                }
                new Api(getVoucher, mApp).getVoucher(voucherEdit.getText().toString());
            }
        });
    }

    CallBack getVoucher = new CallBack() {
        @Override
        public void onSuccess(String response) {
            Gson gson = new Gson();
            // Both parses read the one response, and a "coupon" type in either model sends the
            // user down the coupon branch. The "vcode" extra is read again from the edit box.
            comboType = gson.fromJson(response, VouckerType.class);
            couponType = gson.fromJson(response, VoucherCouponType.class);
            if (couponType.type.equals("coupon") || comboType.type.equals("coupon")) {
                Intent intent = new Intent();
                intent.setClass(mContext, GetCouponVoucherActivity.class);
                intent.putExtra("voucherEntity", couponType.entity);
                intent.putExtra("vouckerItems", couponType.items);
                intent.putExtra("vcode", voucherEdit.getText().toString());
                startActivity(intent);
                return;
            }
            // Any other type falls through to GetComboActivity, using the fields from the
            // VouckerType parse.
            Intent intent = new Intent();
            intent.setClass(mContext, GetComboActivity.class);
            intent.putExtra("voucherEntity", comboType.entity);
            intent.putExtra("vouckerItems", comboType.items);
            intent.putExtra("vcode", voucherEdit.getText().toString());
            startActivity(intent);


        }

        @Override
        public void onFailure(String message) {
            // Failure toasts the server message and clears the loading layout.
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            super.onFailure(message);
            dismissLoadingLayout();
        }
    };

    @Override
    public void ensureUi() {
        setNavbarTitleText("福利兑换");

    }
}
