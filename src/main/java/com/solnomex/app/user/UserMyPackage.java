/*
 * Shows the user's purchased packages. ensureUi sets the title, shows a loading overlay and
 * requests the list through Api. packageListCallback receives the reply, parses the JSON into
 * PayTpye objects, groups them three per row and dismisses the overlay. The right navbar button
 * opens OrderPackageListActivity for buying.
 */
package com.solnomex.app.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.mslibs.api.CallBack;
import com.solnomex.app.R;
import com.solnomex.app.api.Api;
import com.solnomex.app.order.OrderPackageListActivity;
import com.solnomex.app.type.PayTpye;
import com.solnomex.app.widget.FLActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class UserMyPackage extends FLActivity {

    LinearLayout shopLayout;
    private LayoutInflater inflater;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navSetContentView(R.layout.activity_user_mypackage);
        inflater = (LayoutInflater) mActivity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        linkUiVar();
        bindListener();
        ensureUi();

        // Passes false to hideRight, then labels the right navbar button and sets its tap to start
        // the purchase list.
        hideRight(false);
        getRight().setText("购买");
        getRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mContext, OrderPackageListActivity.class));
            }
        });
    }

    @Override
    public void linkUiVar() {
        shopLayout = (LinearLayout) findViewById(R.id.llayoutShop);
    }

    @Override
    public void bindListener() {

    }

    @Override
    public void ensureUi() {
        setNavbarTitleText("我的套餐");
        showLoadingLayout("努力加载中...");

        // The reply goes to packageListCallback, which is the only place the loading overlay is
        // dismissed.
        new Api(packageListCallback, mApp).listPayCard();
    }

    CallBack packageListCallback = new CallBack() {
        @Override
        public void onSuccess(String result) {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic type, so Gson builds an ArrayList
            // of PayTpye and not plain maps.
            Type listType = new TypeToken<ArrayList<PayTpye>>() {
            }.getType();
            try {
                ArrayList<PayTpye> dataList = gson.fromJson(result, listType);
                // Gson may return null here, which skips grouping.
                if (dataList != null) {
                    ArrayList<List<PayTpye>> data = new ArrayList<List<PayTpye>>();
                    // Splits the list into rows of three: seven items give the ranges 0 to 3, 3 to
                    // 6 and 6 to 7, and the shorter last row ends the loop.
                    for (int i = 0; i < dataList.size(); i += 3) {
                        if (i + 3 > dataList.size()) {//表示最后剩下的不足3个元素
                            data.add(dataList.subList(i, dataList.size()));
                            break;
                        }
                        data.add(dataList.subList(i, i + 3));
                    }
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            // The catch only logs JsonSyntaxException, so the overlay is still dismissed after
            // malformed JSON.
            dismissLoadingLayout();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }
}
