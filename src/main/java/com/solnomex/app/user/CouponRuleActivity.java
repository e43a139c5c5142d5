/*
 * Shows the coupon usage rules: ensureUi sets the title and requests the rules through
 * Api.getCouponRule, and the couponRule callback parses the JSON array into CouponRuleType items
 * and binds them to the list view.
 */
package com.solnomex.app.user;

import android.os.Bundle;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mslibs.api.CallBack;
import com.solnomex.app.R;
import com.solnomex.app.adapter.CouponRuleAdapter;
import com.solnomex.app.api.Api;
import com.solnomex.app.type.CouponRuleType;
import com.solnomex.app.widget.FLActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CouponRuleActivity extends FLActivity {
    private ListView listView;
    private CouponRuleAdapter adapter;
    List<CouponRuleType> list;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        navSetContentView(R.layout.activity_coupon_rule);

        linkUiVar();
        bindListener();
        ensureUi();
    }

    @Override
    public void linkUiVar() {
        listView = (ListView) findViewById(R.id.package_list);
    }

    @Override
    public void ensureUi() {

        setNavbarTitleText("优惠券使用规则");
        new Api(couponRule, mApp).getCouponRule();
    }

    /**
     * The adapter is created only once the response arrives, so the list stays empty until then;
     * failures fall to the CallBack's own handling because no onFailure is defined here.
     */
    CallBack couponRule = new CallBack() {
        @Override
        public void onSuccess(String response) {

            Gson gson = new Gson();
            Type myClass = new TypeToken<ArrayList<CouponRuleType>>() {
            }.getType();
            list = gson.fromJson(response, myClass);
            adapter = new CouponRuleAdapter(list, mContext);
            listView.setAdapter(adapter);
        }
    };
}
