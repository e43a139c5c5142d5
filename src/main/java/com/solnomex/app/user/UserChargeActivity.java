/*
 * Runs a recharge screen with two tabs: preset amount tiles and recharge by physical card. On
 * start, ensureUi requests the card list. callBack parses it into allItems and joins the prices
 * into a string sent to fromCharges. callBackInfos then splits allItems into pairs, and setList
 * builds one row of two tiles per pair, using the fromCharges JSON (keyed by whole-number price)
 * for badge icons and for the extras list shown by setDetails on tap. The tapped tile is kept in
 * selectPay and the setSelect fields. textRecord reads selectIndex to either open
 * UserPayment2Activity with selectPay or validate card fields and call cardRecharge. Switching to
 * the card tab waits for isActiveCard to succeed. onResume fetches the account balance.
 */
package com.solnomex.app.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.mslibs.api.CallBack;
import com.solnomex.app.R;
import com.solnomex.app.adapter.RechargeAdapter;
import com.solnomex.app.api.Api;
import com.solnomex.app.type.PayTpye;
import com.solnomex.app.type.RechargeType;
import com.solnomex.app.type.UserResponse;
import com.solnomex.app.utils.layneListView;
import com.solnomex.app.utils.layneUtil;
import com.solnomex.app.widget.FLActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 充值页面
 *
 */
public class UserChargeActivity extends FLActivity {

    LinearLayout llayoutList, llayoutEmpty;
    RelativeLayout rlayoutPay, rlayoutRecharge;
    View rlayoutPay_underline, rlayoutRecharge_underline;
    ScrollView vip_ScrollView;
    TextView rlayoutPay_text, rlayoutRecharge_text, phoneNum, phoneDetail;
    Button textRecord;
    EditText number, cardPwd;
    /**
     * Tab state read by textRecord's click handler: 0 is the amount tab, 1 the card tab.
     */
    int selectIndex = 0;
    FrameLayout selectll;
    TextView select1, select2;
    ImageView selectImage;

    /**
     * Stays null until a tile is tapped; setDetails reads its price, so it must be set before that
     * call.
     */
    PayTpye selectPay;
    String selectMoney;
    layneListView couponLists;
    List<RechargeType> rechargeType;
    RechargeAdapter rechargeAdapter;
    private LayoutInflater mInflater;
    /**
     * Full parsed list of card options; the rows built by callBackInfos are subList views over it.
     */
    ArrayList<PayTpye> allItems = null;
    /**
     * Comma-joined prices sent to fromCharges, e.g. "30,50,100".
     */
    String prices;
    private TextView rechargeAdo;
    UserResponse userResponse;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navSetContentView(R.layout.activity_user_charge);
        // Layout inflater used by setList to build each two-tile row.
        mInflater = (LayoutInflater) mActivity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        linkUiVar();
        bindListener();
        ensureUi();
    }

    // ---------------------------------------------------------
    // 初始化
    // ---------------------------------------------------------

    @Override
    public void linkUiVar() {
        // Resets to the amount tab, matching the button text set below.
        selectIndex = 0;
        rlayoutPay = (RelativeLayout) findViewById(R.id.rlayoutPay);
        rlayoutRecharge = (RelativeLayout) findViewById(R.id.rlayoutRecharge);
        rlayoutPay_underline = findViewById(R.id.rlayoutPay_underline);
        rlayoutRecharge_underline = findViewById(R.id.rlayoutRecharge_underline);
        rlayoutPay_text = (TextView) findViewById(R.id.rlayoutPay_text);
        rlayoutRecharge_text = (TextView) findViewById(R.id.rlayoutRecharge_text);
        llayoutList = (LinearLayout) findViewById(R.id.llayoutList);
        llayoutEmpty = (LinearLayout) findViewById(R.id.llayoutEmpty);
        vip_ScrollView = (ScrollView) findViewById(R.id.vip_ScrollView);
        phoneNum = (TextView) findViewById(R.id.phoneNum);
        phoneDetail = (TextView) findViewById(R.id.phoneDetail);
        textRecord = (Button) findViewById(R.id.textRecord);
        textRecord.setText("立即充值");
        number = (EditText) findViewById(R.id.number);
        cardPwd = (EditText) findViewById(R.id.cardPwd);
        couponLists = (layneListView) findViewById(R.id.couponLists);

        rechargeAdo = (TextView) findViewById(R.id.rechargeAdo);

    }

    @Override
    public void bindListener() {

        rlayoutPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectIndex = 0;
                // 点击选项1
                rlayoutPay_underline.setVisibility(View.VISIBLE);
                rlayoutRecharge_underline.setVisibility(View.GONE);
                rlayoutPay_text.setTextColor(getResources().getColor(R.color.button_bule));
                rlayoutRecharge_text.setTextColor(Color.parseColor("#666666"));

                llayoutList.setVisibility(View.VISIBLE);
                llayoutEmpty.setVisibility(View.GONE);
                textRecord.setText("立即充值");
            }
        });

        rlayoutRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card tab's underline, colours and card form, and selectIndex, are switched
                // only in callBackForIsActiveCard.onSuccess.
                showLoadingLayout("请稍后...");
                // The tab switch happens only if this request succeeds; on failure the current tab
                // stays.
                new Api(callBackForIsActiveCard, mApp).isActiveCard();
            }
        });

        textRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //充值按钮
                if (selectIndex == 0) {
                    // Blocks payment until a tile has been chosen in setList.
                    if (selectPay == null) {
                        showMessage("请选择合适的充值金额");
                    } else {
                        Intent intent = new Intent(mContext, UserPayment2Activity.class);
                        intent.putExtra("payTpye", selectPay);//选择的金额跳转
                        startActivity(intent);
                    }
                } else {
                    String sNumber = number.getText().toString().trim();
                    String sCardPwd = cardPwd.getText().toString().trim();
                    // Card number and password must each be 6 to 15 characters after trimming, so
                    // "12345" is rejected and "123456" passes.
                    if (sNumber.length() < 6 || sNumber.length() > 15) {
                        showMessage("请输入正确的卡号");
                    } else if (sCardPwd.length() < 6 || sCardPwd.length() > 15) {
                        showMessage("请输入正确的密码");
                    } else {
                        //加载动画dialog
                        showLoadingLayout("较验中，请稍后...");
                        new Api(callBackForChargeByCard, mApp).cardRecharge(sNumber, sCardPwd);
                    }
                }
            }
        });

    }

    //回调监听
    CallBack callBack = new CallBack() {

        @Override
        public void onSuccess(String response) {
            Gson gson = new Gson();
            Type myClass = new TypeToken<ArrayList<PayTpye>>() {
            }.getType();
            try {
                // Parses a JSON array of PayTpye. A syntax error is caught below, leaving allItems
                // and prices unchanged and skipping fromCharges.
                ArrayList<PayTpye> items = gson.fromJson(response, myClass);
                // allItems is replaced only on a non-null parse, so callBackInfos works on the last
                // list that parsed.
                if (items != null) {
                    allItems = items;
                    StringBuilder stringBuffer = new StringBuilder();
                    for (int i = 0; i < items.size(); i++) {
                        stringBuffer.append(items.get(i).price + ",");
                    }
                    // Drops the trailing comma, so prices "30,50,100," becomes "30,50,100"; an
                    // empty list gives an empty string.
                    if (stringBuffer.length() > 0) {
                        stringBuffer.deleteCharAt(stringBuffer.length() - 1);
                    }
                    prices = stringBuffer.toString();

                    //回调返回成功后，继续拿需要的数据
                    new Api(callBackInfos, mApp).fromCharges(prices);//接口调取

                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            // Runs whether or not parsing succeeded. The fromCharges request may still be pending,
            // so the rows appear after the scroll view is shown.
            vip_ScrollView.setVisibility(View.VISIBLE);
            dismissLoadingLayout();
        }

        @Override
        public void onFailure(String message) {
            super.onFailure(message);
            // On failure the scroll view is still revealed, empty, and the message is shown.
            vip_ScrollView.setVisibility(View.VISIBLE);
            dismissLoadingLayout();
            showMessage(message);
        }
    };
    CallBack callBackInfos = new CallBack() {

        @Override
        public void onSuccess(String response) {

            ArrayList<List<PayTpye>> all = new ArrayList<List<PayTpye>>();
            // Groups items in pairs; for 5 items the rows are [0,1], [2,3] and [4], with the last
            // short row added before breaking.
            for (int i = 0; i < allItems.size(); i += 2) {
                if (i + 2 > allItems.size()) {//不够两个
                    all.add(allItems.subList(i, allItems.size()));//装入最后一个list
                    break;
                }
                all.add(allItems.subList(i, i + 2));
            }
            setList(all, response);
        }
    };


    CallBack callBack2 = new CallBack() {
        @Override
        public void onSuccess(String response) {
            Gson gson = new Gson();
            try {
                // Stores the parsed balance response in userResponse; a syntax error is caught and
                // only printed.
                userResponse = gson.fromJson(response, UserResponse.class);
                if (userResponse != null) {
                    String money = userResponse.money;  //余额
                }

            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }


        }
    };

    @Override
    public void ensureUi() {
        setNavbarTitleText("会员卡");
        // Hidden until the card list request returns, with the loading layout shown in its place.
        vip_ScrollView.setVisibility(View.GONE);
        //加载动画dialog，需要在业务判断上才能使用哦～
        showLoadingLayout("努力加载中...");
        phoneNum.setText(mApp.getPreference("local.solnomex.phone"));
        // Starts the callBack → callBackInfos → setList chain.
        new Api(callBack, mApp).listPayCard();

    }

    /**
     * 动态设置页面内容
     */
    private void setList(ArrayList<List<PayTpye>> all, String infoStr) {
        // Clears earlier rows so a repeated callback does not stack duplicate tiles.
        llayoutList.removeAllViews();
        Log.e(TAG, "赠送套餐内容" + infoStr);
        for (int i = 0; i < all.size(); i++) {
            View view = mInflater.inflate(R.layout.list_item_payment, null);
            final List<PayTpye> payTpyes = all.get(i);
            final FrameLayout llayoutGood1 = (FrameLayout) view
                    .findViewById(R.id.llayoutGood1);
            final TextView textName1 = (TextView) view.findViewById(R.id.textName1);
            final TextView textPrice1 = (TextView) view
                    .findViewById(R.id.textPrice1);
            final ImageView image1 = (ImageView) view.findViewById(R.id.image1);
            final FrameLayout llayoutGood2 = (FrameLayout) view
                    .findViewById(R.id.llayoutGood2);
            final TextView textName2 = (TextView) view.findViewById(R.id.textName2);
            final TextView textPrice2 = (TextView) view
                    .findViewById(R.id.textPrice2);
            final ImageView image2 = (ImageView) view.findViewById(R.id.image2);
            List<String> list1 = new ArrayList<>();
            List<String> list2 = new ArrayList<>();
            List<String> list3 = new ArrayList<>();
            // Each inflated row holds two tiles; pairs fill both, and a single item hides the
            // second tile.
            if (payTpyes.size() == 2) {//两个一起
                textName1.setTag(payTpyes.get(0).price);
                textName1.setText(payTpyes.get(0).price);
                // vipDay is parsed as an integer; 0 hides the gift line, and any other value shows
                // the gift days.
                if (Integer.valueOf(payTpyes.get(0).vipDay) == 0) {
                    textPrice1.setVisibility(View.GONE);
                } else {
                    textPrice1.setText("赠送会员" + payTpyes.get(0).vipDay + "天");
                }

                textName2.setTag(payTpyes.get(1).price);
                textName2.setText(payTpyes.get(1).price);
                if (Integer.valueOf(payTpyes.get(1).vipDay) == 0) {
                    textPrice2.setVisibility(View.GONE);
                } else {
                    textPrice2.setText("赠送会员" + payTpyes.get(1).vipDay + "天");
                }

                //给小标签设置数据
                try {
                    // infoStr is a JSON object keyed by whole-number price. Any parse or number
                    // error is caught by the outer catch, leaving the badge icons at their layout
                    // defaults.
                    JSONObject jsonObject = new JSONObject(infoStr);
                    // The price string is truncated to an int to form the key, e.g. "30.00" →
                    // 30.0f → 30 → key "30".
                    int vip1 = (int) Float.parseFloat(payTpyes.get(0).price);//解析数据
                    int vip2 = (int) Float.parseFloat(payTpyes.get(1).price);

                    // optString returns an empty string for a missing key, so an amount with no
                    // extras yields no list.
                    String str1 = jsonObject.optString(vip1 + "");//json字符串拆分
                    String str2 = jsonObject.optString(vip2 + "");

                    Gson gson = new Gson();
                    try {
                        list1 = gson.fromJson(str1, new TypeToken<List<String>>() {
                        }.getType());//json字符串转list<>
                        list2 = gson.fromJson(str2, new TypeToken<List<String>>() {
                        }.getType());
                        Log.e(TAG, "赠送数据" + list1 + list2);
                        // The badge icon shows only when the amount has a non-empty extras list.
                        if (layneUtil.isEmpty(list1)) {
                            image1.setVisibility(View.GONE);
                        } else {
                            image1.setVisibility(View.VISIBLE);
                        }
                        if (layneUtil.isEmpty(list2)) {
                            image2.setVisibility(View.GONE);
                        } else {
                            image2.setVisibility(View.VISIBLE);
                        }

                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                llayoutGood1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Order matters: selectPay is assigned before setDetails, because
                        // setDetails reads selectPay.price.
                        setSelect(llayoutGood1, textName1, textPrice1, image1);
                        selectPay = payTpyes.get(0);//选中后
                        setDetails(infoStr);

                        // addonStr is shown in rechargeAdo when non-empty; otherwise rechargeAdo
                        // is hidden, so it never keeps text from an earlier selection.
                        if (TextUtils.isEmpty(payTpyes.get(0).addonStr)) {
                            rechargeAdo.setVisibility(View.GONE);
                        } else {
                            rechargeAdo.setVisibility(View.VISIBLE);
                            rechargeAdo.setText(payTpyes.get(0).addonStr);
                        }
                    }
                });


                llayoutGood2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        setSelect(llayoutGood2, textName2, textPrice2, image2);
                        selectPay = payTpyes.get(1);
                        setDetails(infoStr);

                        if (TextUtils.isEmpty(payTpyes.get(1).addonStr)) {
                            rechargeAdo.setVisibility(View.GONE);
                        } else {
                            rechargeAdo.setVisibility(View.VISIBLE);
                            rechargeAdo.setText(payTpyes.get(1).addonStr);
                        }
                    }
                });

            } else if (payTpyes.size() == 1) {//只有一个的时候
                textName1.setTag(payTpyes.get(0).price);
                textName1.setText(payTpyes.get(0).price);
                // INVISIBLE keeps the empty second tile's space in the row, unlike GONE.
                llayoutGood2.setVisibility(View.INVISIBLE);
                if (Integer.valueOf(payTpyes.get(0).vipDay) == 0) {
                    textPrice1.setVisibility(View.GONE);
                } else {
                    textPrice1.setText("赠送会员" + payTpyes.get(0).vipDay + "天");
                }
                //最小图标放入数据
                try {
                    JSONObject jsonObject = new JSONObject(infoStr);
                    int vip1 = (int) Float.parseFloat(payTpyes.get(0).price);//选中的解析
                    String str1 = jsonObject.optString(vip1 + "");

                    Gson gson = new Gson();
                    try {
                        list3 = gson.fromJson(str1, new TypeToken<List<String>>() {
                        }.getType());
                        Log.e(TAG, "获取书第三个" + list3);
                        if (layneUtil.isEmpty(list3)) {
                            image1.setVisibility(View.GONE);
                        } else {
                            image1.setVisibility(View.VISIBLE);
                        }

                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                llayoutGood1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        setSelect(llayoutGood1, textName1, textPrice1, image1);
                        selectPay = payTpyes.get(0);
                        setDetails(infoStr);

                        if (TextUtils.isEmpty(payTpyes.get(0).addonStr)) {
                            rechargeAdo.setVisibility(View.GONE);
                        } else {
                            rechargeAdo.setVisibility(View.VISIBLE);
                            rechargeAdo.setText(payTpyes.get(0).addonStr);
                        }
                    }
                });
            }

            // Each row is added after its listeners are bound; the tiles capture payTpyes, so each
            // click reads its own pair.
            llayoutList.addView(view);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-requests the balance each time the screen resumes, including after returning from
        // UserPayment2Activity.
        new Api(callBack2, mApp).getAccountMoney();
    }

    //动态设置数据
    private void setDetails(String infos) {

        try {
            JSONObject jsonObject = new JSONObject(infos);

            // Builds the same truncated-price key as setList, so the extras shown match the badge
            // on the tapped tile.
            int vipKey = (int) Float.parseFloat(selectPay.price);//解析id

            String results = jsonObject.optString(vipKey + "");

            Gson gson = new Gson();
            try {
                List<String> list2 = gson.fromJson(results, new TypeToken<List<String>>() {
                }.getType());
                // A non-empty list gets a fresh RechargeAdapter; otherwise the adapter is set to
                // null so the previous item's extras are cleared.
                if (!layneUtil.isEmpty(list2)) {
                    //如果数据不为空就放入第二个条目中
                    rechargeAdapter = new RechargeAdapter(list2, mContext);
                    couponLists.setAdapter(rechargeAdapter);
                } else {
                    couponLists.setAdapter(null);
                }

            } catch (JsonParseException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public void setSelect(FrameLayout linearLayout, TextView textView1,
                          TextView textView2, ImageView imageView) {
        // Clears the previous tile's selected state and text colour before marking the new one; on
        // the first call there is no previous tile.
        if (selectll != null) {
            selectll.setSelected(false);
            select1.setTextColor(getResources().getColor(R.color.btn_color));
            select2.setTextColor(getResources().getColor(R.color.btn_color));
        }
        selectImage = imageView;
        select1 = textView1;
        select2 = textView2;
        selectll = linearLayout;
        selectll.setSelected(true);
        select1.setTextColor(getResources().getColor(R.color.white));
        select2.setTextColor(getResources().getColor(R.color.white));
        // Reads the price stored as the name TextView's tag in setList.
        selectMoney = (String) textView1.getTag();
    }

    @Override
    protected void onPause() {
        // Hides the keyboard opened from the card number field before the screen pauses.
        hideSoftInput(number);
        super.onPause();
    }

    CallBack callBackForIsActiveCard = new CallBack() {

        @Override
        public void onSuccess(String response) {
            //加载完成记得关闭dialog
            dismissLoadingLayout();
            Gson gson = new Gson();
            try {
                // Only here does the screen switch to the card tab, so textRecord goes into the
                // card branch only after a successful isActiveCard check.
                selectIndex = 1;
                rlayoutPay_underline.setVisibility(View.GONE);
                rlayoutRecharge_underline.setVisibility(View.VISIBLE);

                rlayoutRecharge_text.setTextColor(getResources().getColor(R.color.button_bule));
                rlayoutPay_text.setTextColor(Color.parseColor("#666666"));

                // 点击选项2
                llayoutEmpty.setVisibility(View.VISIBLE);
                llayoutList.setVisibility(View.GONE);
                textRecord.setText("立即充值");


            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }

        ;

        @Override
        public void onFailure(String message) {
            super.onFailure(message);
            dismissLoadingLayout();
            // For codes 401 and 403 the message is only logged; other failures are shown to the
            // user.
            if (getCode() == 401 || getCode() == 403) {
                Log.e("log", getClass().getSimpleName() + "中" + message);
            } else {
                showMessage(message);
            }

        }
    };

    CallBack callBackForChargeByCard = new CallBack() {

        @Override
        public void onSuccess(String response) {
            //加载完成记得关闭dialog
            dismissLoadingLayout();
            Gson gson = new Gson();
            Log.e(TAG, "实体卡充值解雇哟" + response);
            try {
                // Shows the server response text, clears both card fields and closes the screen.
                showMessage(response);
                number.setText("");
                cardPwd.setText("");
                finish();

            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }

        ;

        @Override
        public void onFailure(String message) {
            super.onFailure(message);
            dismissLoadingLayout();
            // For codes 403 and 401 the message is only logged; other failures are shown and the
            // screen stays open for another try.
            if (getCode() == 403 || getCode() == 401) {
                Log.e("log", getClass().getSimpleName() + "中" + message);

            } else {
                showMessage(message);
            }

        }
    };


}
