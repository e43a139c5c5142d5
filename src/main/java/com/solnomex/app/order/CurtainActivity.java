/*
 * Shows the checkout screen for a service order: it receives the cart lines and a service fee
 * through the launching Intent, shows up to three product thumbnails with the total item count,
 * and sends the order once a door address is entered. onCreate wires views, then listeners, then
 * ensureUi, which starts an asynchronous service-box lookup whose reply is stored in boxId.
 * Submitting needs both a non-empty address and that stored boxId. A successful order opens
 * ServiceSuccessActivity; a failed one shows the error and closes this screen.
 */
package com.solnomex.app.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mslibs.api.CallBack;
import com.mslibs.utils.MsStringUtils;
import com.mslibs.utils.NotificationsUtil;
import com.suke.widget.SwitchButton;
import com.solnomex.app.R;
import com.solnomex.app.api.Api;
import com.solnomex.app.type.CartType;
import com.solnomex.app.type.OrderSubType;
import com.solnomex.app.utils.ImageLoaderUtil;
import com.solnomex.app.widget.FLActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CurtainActivity extends FLActivity {
    private LayoutInflater mInflater;
    LinearLayout llayoutListAll;//购物车列表区域
    LinearLayout llayoutList;//购物车商品图标列表（最多3个）
    LinearLayout llayoutShop;//购物车
    TextView textTotal;//合计金额
    /**
     * Sum of quantity over every cart line, built up by setShops2 from its zero start and shown as
     * 共N件.
     */
    int number = 0;//商品总数量
    LinearLayout orderSub_shangmen;//上门地址容器
    private SwitchButton order_switchButton;//按钮开关
    ImageView order_wenhao;//提示按钮
    EditText editRemark;//备注信息
    EditText order_shangmen_address_xiangxi;//上门地址详细信息
    TextView textShopNum2;//共几件
    TextView toDoorPrice;//服务费

    /**
     * Built in setShops2 from vipPrice or memberPrice times quantity; sub_money takes the same
     * value and old_money uses the list price.
     */
    double money = 0;//商品的总价格
    double sub_money = 0;//提交订单的总价格
    double old_money = 0;//原总价
    double totalPrice=0;//初始总价格
    TextView servicePrice;//服务费
    Button btnSub;//提交订单按钮

    ArrayList<CartType> cartTypes;//购物车商品列表
    OrderSubType orderSubType;//提交订单后返回的内容
    /**
     * Null until serviceCall receives a reply, and the submit button checks this before sending.
     */
    String boxId;//上传服务箱子的ID



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navSetContentView(R.layout.activity_curtain);
        // Used by setShops2 to inflate one thumbnail row per shown cart line.
        mInflater = (LayoutInflater) mActivity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        linkUiVar();
        bindListener();
        ensureUi();
    }

    @Override
    public void linkUiVar() {
        llayoutListAll = (LinearLayout) findViewById(R.id.llayoutListAll);
        llayoutList = (LinearLayout) findViewById(R.id.llayoutList);
        llayoutShop = (LinearLayout) findViewById(R.id.llayoutShop);
        textTotal = (TextView) findViewById(R.id.textTotal);

        //开启上门按钮
        orderSub_shangmen = (LinearLayout) findViewById(R.id.orderSub_shangmen);

        order_switchButton = (SwitchButton) findViewById(R.id.order_switchButton);
        order_switchButton.isChecked();
        // Disabled so the user can look at the switch but cannot toggle it.
        order_switchButton.setEnabled(false);

        order_wenhao = (ImageView) findViewById(R.id.order_wenhao);
        editRemark = (EditText) findViewById(R.id.editRemark);
        order_shangmen_address_xiangxi = (EditText) findViewById(R.id.order_shangmen_address_xiangxi);//详细信息地址
        btnSub = (Button) findViewById(R.id.btnSub);

        textShopNum2 = (TextView) findViewById(R.id.textShopNum2);//共几件
        toDoorPrice = (TextView) findViewById(R.id.toDoorPrice);//服务费
        servicePrice = (TextView) findViewById(R.id.servicePrice);


    }

    @Override
    public void ensureUi() {
        setNavbarTitleText("订单结算");
        // Started before the cart is read; the reply arrives later through serviceCall, so boxId
        // may still be null when the user first taps submit.
        getServiceBox();
        //订商品的列表
        cartTypes = (ArrayList<CartType>) getIntent().getSerializableExtra("cartTypes");
        //传到服务箱的总价格
        totalPrice=getIntent().getDoubleExtra("totalPrice",0);

        //服务费
        servicePrice.setText("¥"+totalPrice);

        //设置购物车的简略显示状态（列表的显示）
        llayoutShop.removeAllViews();
        // The launcher must pass a cartTypes extra, because setShops2 calls size() on this list.
        setShops2(cartTypes);
    }

    @Override
    public void bindListener() {
        btnSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //备注
                String remark = editRemark.getText().toString().trim();
                //地址详细信息
                String address=order_shangmen_address_xiangxi.getText().toString().trim();
                // The address is trimmed first, so input made only of spaces counts as empty and
                // brings up the address prompt.
                if(address!=null&&address.length()!=0){
                    //组成商品列表的json 数组
                    String productItems = "";
                    try {
                        JSONArray jsonArray = new JSONArray();
                        for (int i = 0; i < cartTypes.size(); i++) {
                            JSONObject object = new JSONObject();
                            object.put("productId", cartTypes.get(i).productId);
                            object.put("productNumber", cartTypes.get(i).quantity);
                            // The local.solnomex.isvip preference must hold an integer string or
                            // parseInt throws; 1 sends vipPrice, any other number sends
                            // memberPrice.
                            if (Integer.parseInt((mApp.getPreference("local.solnomex.isvip"))) == 1) {
                                object.put("productPrice", cartTypes.get(i).vipPrice);//价格
                            } else {
                                object.put("productPrice", cartTypes.get(i).memberPrice);//价格
                            }
                            jsonArray.put(object);
                        }
                        // If a JSONException is thrown before this line, productItems stays "" and
                        // that empty value is what gets sent.
                        productItems = jsonArray.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                   // Until serviceCall has stored boxId, the lookup is asked again and nothing is sent.
                   if (boxId == null) {
                       getServiceBox();
                       Toast.makeText(mainApp, "正在获取服务网点，请稍后再试", Toast.LENGTH_SHORT).show();
                   } else {
                       // Sends the item JSON, the remark, the stored box id and the typed address;
                       // the reply goes to callBack_sub.
                       new Api(callBack_sub,mApp).newServiceOrder(productItems,0,"","",remark,boxId,address);
                   }
                }
                else
                {
                    Toast.makeText(mainApp, "请输入详细地址", Toast.LENGTH_SHORT).show();
                }
            }
        });

        llayoutListAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the full cart list, not only the three thumbnails, to the detail screen.
                Intent intent = new Intent(mContext, ShopViewActivity.class);
                intent.putExtra("cartTypes", cartTypes);
                startActivity(intent);
            }
        });
    }


    /**
     * 查询服务箱
     */
    private void getServiceBox() {
        new Api(serviceCall, mApp).getServiceBox();
    }

    CallBack serviceCall = new CallBack() {
        @Override
        public void onSuccess(String result) {
            Log.e(TAG, "服务柜子信息" + result);
            // The raw response text is kept as the box id, with no parsing.
            boxId = result;
        }
    };

    /**
     * 购物车列表
     */
    private void setShops2(ArrayList<CartType> list) {
        llayoutList.removeAllViews();
        View view;
        ImageView imageIcon;
        TextView textNum;
        //有的图片的集合
        ArrayList<CartType> listSmall = new ArrayList<>();
        if(list.size()>3){
            listSmall.addAll(list.subList(0,3));
        }else
            listSmall.addAll(list);
        //购物车布局
        for (int i = 0; i <listSmall.size() ; i++) {
            view = mInflater.inflate(R.layout.list_item_order_shop2, null);
            imageIcon = (ImageView) view.findViewById(R.id.imageIcon);
            textNum = (TextView) view.findViewById(R.id.textNum);

            ImageLoaderUtil.setImage(imageIcon, listSmall.get(i).image, R.mipmap.default_image100);
            textNum.setText("X" + listSmall.get(i).quantity);
            llayoutList.addView(view);
        }


        for (int i = 0; i < list.size(); i++) {

            // Example: a line with quantity 2 and vipPrice "12.5" for a VIP adds 2 to number and
            // 25.0 to money.
            number = number + list.get(i).quantity;

            //如果是VIP拿vipPrice 非vip拿memberPrice
            if (Integer.parseInt((mApp.getPreference("local.solnomex.isvip"))) == 1) {
                money = money + (MsStringUtils.str2double(list.get(i).vipPrice) * list.get(i).quantity);
            } else {
                money = money + (MsStringUtils.str2double(list.get(i).memberPrice) * list.get(i).quantity);
            }
            old_money = old_money + (MsStringUtils.str2double(list.get(i).price) * list.get(i).quantity);
            //商品现价总和
            sub_money = money;
        }
        //共几件
        textShopNum2.setText("共" + number + "件");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    /**
     * 新建服务类订单回调
     */
    CallBack callBack_sub = new CallBack() {
        @Override
        public void onSuccess(String result) {
            Gson gson = new Gson();
            // The reply is parsed into OrderSubType, and its orderId and orderSn are passed on as
            // orderid and orderSn.
            orderSubType = gson.fromJson(result, OrderSubType.class);
            //提交成功并跳转详情页面
            Intent intent = new Intent();
            intent.setClass(mActivity, ServiceSuccessActivity.class);
            intent.putExtra("orderid", orderSubType.orderId);
            intent.putExtra("orderSn", orderSubType.orderSn);
            startActivity(intent);
        }

        @Override
        public void onFailure(String error) {
            super.onFailure(error);


            NotificationsUtil.ToastMessage(mContext, error);
            // After the error toast, the checkout screen closes and the user must start again.
            finish();
        }
    };

}
