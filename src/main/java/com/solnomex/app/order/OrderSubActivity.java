/*
 * Runs the checkout screen for a cart passed in through the launching intent: it draws a short
 * preview of the items, fetches a pre-order quote with discounts and coupon, combo and
 * door-service options, and submits the order. ensureUi starts several requests in parallel, so
 * their callbacks may finish in any order. Each callback writes its own shared fields: randomNum,
 * couponArr, comboArr, discountList and doorOptions from the quote; boxAddress and branchNo from
 * the box lookup; number, money and sub_money from the cart, later changed by the first-order or
 * promotion responses. A combo and a coupon cannot both be used, and a successful submit opens the
 * success screen and closes this one.
 */
package com.solnomex.app.order;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.mslibs.api.CallBack;
import com.mslibs.utils.MsStringUtils;
import com.mslibs.utils.NotificationsUtil;
import com.suke.widget.SwitchButton;
import com.wheelview.WheelView;
import com.solnomex.app.R;
import com.solnomex.app.adapter.OrderProductListAdapter;
import com.solnomex.app.adapter.PackageGuiZeAdapter;
import com.solnomex.app.adapter.ShowDiscountAdapter;
import com.solnomex.app.adapter.ShowDiscountComboAdapter;
import com.solnomex.app.api.Api;
import com.solnomex.app.category.SelectForYunGuiActivity;
import com.solnomex.app.type.BoxType;
import com.solnomex.app.type.CartType;
import com.solnomex.app.type.ChoosePackageItemType;
import com.solnomex.app.type.CloudViewType;
import com.solnomex.app.type.MsgType;
import com.solnomex.app.type.OrderSubType;
import com.solnomex.app.type.PreOrderType;
import com.solnomex.app.type.UserResponse;
import com.solnomex.app.user.ChooseComboActivity;
import com.solnomex.app.user.ChooseCouponActivity;
import com.solnomex.app.user.OpenVIPActivity;
import com.solnomex.app.user.UserLoginActivity;
import com.solnomex.app.utils.ImageLoaderUtil;
import com.solnomex.app.utils.Validate;
import com.solnomex.app.widget.FLActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 提交订单
 */

public class OrderSubActivity extends FLActivity {
    /**
     * View fields are bound once in linkUiVar. bindListener, ensureUi and every callback then use
     * them directly, so linkUiVar has to run first.
     */
    LinearLayout rlayoutCloudSelect;
    RelativeLayout rlayoutCloud, rlayoutHome, rlayoutHomeTime;
    TextView textCloudAddress, textTotal, textHomeTime, textShopNum2,textFree2;
    LinearLayout llayoutShop,llayoutTime;
    EditText editRemark;
    Button btnSub, btnCloud, btnHome, btnSure, btnCancal;

    LinearLayout llayoutList,llayoutListAll;

    /**
     * Cart lines from the intent extra "cartTypes". setShops2, getPreOrder, the submit handler and
     * getOrderLongestTime each read them, and none of them changes the list.
     */
    ArrayList<CartType> cartTypes;
    ArrayList<UserResponse> userResponses=null;
    ArrayList<CloudViewType> cloudViewTypes2=null;
    ArrayList<CloudViewType> lastAddress_list=null;

    WheelView year, month, day, hour, min;
    String selectTime;
    long selectLongtime;
    int selectIndex;
    /**
     * Delivery mode passed to newOrder. The submit handler sets it to 0 when door service is on
     * and to 1 when it is off.
     */
    int flag = 1;
    /**
     * Total item quantity. setShops2 adds to it without resetting it first, so the count is
     * correct only if setShops2 runs once for this activity. callBack_first multiplies it by the
     * first-order price.
     */
    int number = 0;
    /**
     * Cart total at VIP prices for members or at memberPrice otherwise, built in setShops2.
     * propCallBack subtracts from it.
     */
    double money = 0;
    /**
     * Amount handed to the success screen. It starts equal to money and is replaced when the
     * first-order or promotion response arrives.
     */
    double sub_money = 0;
    /**
     * Cart total at each item's list price, summed in setShops2.
     */
    double old_money = 0;
    private LayoutInflater mInflater;
    //first_order
    MsgType msgType;
    /**
     * Branch number of the chosen pickup box. Submission is blocked while it is empty. It is
     * filled from box detail, from the most recent address, or from the preference written by the
     * box picker.
     */
    String  branchNo;
    //选择云柜
    public static final int TAKE_LOCATION_REQUEST_CODE=12;
    /**
     * Root view of the door-service explanation dialog. It is inflated again every time the dialog
     * opens.
     */
    private LinearLayout shangmen_liner;
    //套餐
    LinearLayout orderSub_mypackage;
    TextView orderSub_mypackage_txt;
    TextView quiety_and_nopackage_info;
    LinearLayout orderSub_mycoupon;
    TextView orderSub_mycoupon_txt;
    TextView quiety_and_nocoupon_info;

    /**
     * Combo options from the pre-order quote. ChooseComboActivity replaces them when it returns.
     * The combo row reads their size before opening the chooser.
     */
    ArrayList<PreOrderType.ComboOptions> comboArr;
    /**
     * Coupon options from the pre-order quote. ChooseCouponActivity replaces them when it returns.
     */
    ArrayList<PreOrderType.CouponOptions> couponArr;
    /**
     * Latest discount breakdown. It is replaced by each pre-order and re-quote response.
     */
    PreOrderType.DiscountList discountList;
    /**
     * Door-service options from the quote. It is still null if no quote has arrived yet, which is
     * why the switch listener checks it.
     */
    PreOrderType.DoorOptions doorOptions;

    //xiadan
    private ListView xiadan_package_list;
    private Dialog shangmenDesDialog;
    private ListView guanjia_shangmen_des;
    /**
     * Rule lines shown in the door-service dialog, filled by shangmen_des_callback.
     */
    List<String> shangmen_des_data;


    /**
     * Quote token taken from the pre-order response's random field. It is passed to selectPreorder
     * and to both chooser screens so they refer to the same quote.
     */
    private String randomNum;

    private Window window;
    ImageView order_wenhao;
    private ImageView shangmenDialog_close;
    LinearLayout xiadan_list_liner;

    //上门服务
    LinearLayout orderSub_shangmen;
    TextView shangmen_box_address;
    private EditText order_shangmen_address_xiangxi;

    private SwitchButton order_switchButton;
    LinearLayout order_shangmen_des;//是否上门
    //上门费用
    LinearLayout shangmen_feiyong_des;//上门费用展示

    //OP
    LinearLayout opVipLine;
    ImageView openVip;
    /**
     * True when the isvip preference parses to 1. It decides whether vipPrice or memberPrice is
     * used everywhere a price is built.
     */
    boolean isMember;



    //产品备注
    LinearLayout productDiscount;
    ListView productDiscountList;


    boolean isUsedCoupon ;
    Boolean if_has_pacakge=false;
    Boolean if_has_coupon=false;
    /**
     * Request code for ChooseComboActivity, matched in onActivityResult.
     */
    int REQUEST_CODE=2;
    /**
     * Request code for ChooseCouponActivity. It must differ from REQUEST_CODE so onActivityResult
     * can tell the two results apart.
     */
    int REQUEST_COUPONCODE=4;//优惠券requestCode
    OrderSubType orderSubType;

    TextView box_name;

    //订单页面优惠券  套餐
    ArrayList<String> comboDetails=new ArrayList<>();
    /**
     * Coupon ids returned by the coupon chooser. The submit handler sends them only when
     * comboDetails is empty.
     */
    ArrayList<String> coupomDetails=new ArrayList<>();

    LocalBroadcastManager broadcastManager;
    BroadcastReceiver broadcastReceiver;


    /**
     * Box id read from the SELECT_ID preference. If it is empty, ensureUi loads the most recent
     * address instead of the box detail.
     */
    String boxid;//购物车选择箱柜id
    String  boxAddress;//购物车选择箱柜地址
    String  lon;
    String  lat;

    ScrollView mScrollView;

    /**
     * Builds the screen, then listens on the local broadcast manager for box changes made in the
     * picker. The receiver stays registered until onDestroy removes it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navSetContentView(R.layout.activity_order_sub);
        mInflater = (LayoutInflater) mActivity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The order matters: views must be bound before listeners are attached and before ensureUi
        // starts requests that write to those views.
        linkUiVar();
        bindListener();
        ensureUi();

        broadcastManager = LocalBroadcastManager.getInstance(mActivity);
        // Only CLOUD_SELECT does anything. It reads the id, address and branch number that the
        // picker saved in preferences and reloads the box detail. The other two registered actions
        // are accepted and ignored.
        broadcastReceiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent.getAction().equals("solnomex.user.info.ADDRESS_SELECT")){
                }else if(intent.getAction().equals("solnomex.user.CLOUD_SELECT")){
                    Log.e("log","收到广播，切换柜子地址");
                    boxid = mApp.getPreference("local.solnomex.SELECT_ID");
                    boxAddress = mApp.getPreference("local.solnomex.SELECT_ADDRESS");
                    branchNo= mApp.getPreference("local.solnomex.SELECT_branchNo");

                    // An empty id shows a message and skips the lookup, so the earlier box stays
                    // on screen.
                    if (!boxid.equals("")) {
                        new Api(callback_getBoxDetail, mApp).getBoxDetail(boxid);
                    } else {
                        showMessage("the boxid is empty");
                    }

                }else if(intent.getAction().equals("solnomex.view.ADDRESS_UPDATE.update")){
                }
            }
        };
        // Registering all three actions on one filter lets a single unregister in onDestroy remove
        // the receiver.
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("solnomex.user.info.ADDRESS_SELECT");
        intentFilter.addAction("solnomex.user.CLOUD_SELECT");
        intentFilter.addAction("solnomex.view.ADDRESS_UPDATE.update");
        broadcastManager.registerReceiver(broadcastReceiver,intentFilter);
    }

    /**
     * Binds every view by id, then sets membership from the isvip preference. Integer.valueOf
     * throws NumberFormatException if that preference is not numeric.
     */
    @Override
    public void linkUiVar() {

        //上门费用展示
        shangmen_feiyong_des=(LinearLayout)findViewById(R.id.shangmen_feiyong_des);
        //xiadan
        xiadan_package_list = (ListView) findViewById(R.id.xiadan_package_list);
        xiadan_list_liner=(LinearLayout)findViewById(R.id.xiadan_list_liner);
        order_wenhao=(ImageView)findViewById(R.id.order_wenhao);
        //套餐
        orderSub_mypackage=(LinearLayout)findViewById(R.id.orderSub_mypackage);
        orderSub_mypackage_txt=(TextView)findViewById(R.id.orderSub_mypackage_txt);
        quiety_and_nopackage_info=(TextView)findViewById(R.id.quiety_and_nopackage_info);
        //优惠券
        orderSub_mycoupon=(LinearLayout)findViewById(R.id.orderSub_myCoupon);
        orderSub_mycoupon_txt=(TextView)findViewById(R.id.orderSub_mycoupon_txt);
        quiety_and_nocoupon_info=(TextView)findViewById(R.id.quiety_and_nocoupon_info);

        //上门服务
        orderSub_shangmen=(LinearLayout)findViewById(R.id.orderSub_shangmen);
        order_switchButton=(SwitchButton) findViewById(R.id.order_switchButton);
        order_shangmen_des=(LinearLayout)findViewById(R.id.order_shangmen_des);
        shangmen_box_address=(TextView)findViewById(R.id.shangmen_box_address);
        order_shangmen_address_xiangxi=(EditText)findViewById(R.id.order_shangmen_address_xiangxi);
        //产品
        productDiscount=(LinearLayout)findViewById(R.id.productDiscount);
        productDiscountList=(ListView)findViewById(R.id.productDiscountList);

        mScrollView=(ScrollView)findViewById(R.id.mScrollView);

        rlayoutCloud = (RelativeLayout) findViewById(R.id.rlayoutCloud);
        rlayoutCloud.setBackgroundColor(getResources().getColor(R.color.white));
        rlayoutCloudSelect = (LinearLayout) findViewById(R.id.rlayoutCloudSelect);
        rlayoutHome = (RelativeLayout) findViewById(R.id.rlayoutHome);
        rlayoutHomeTime = (RelativeLayout) findViewById(R.id.rlayoutHomeTime);
        btnCloud = (Button) findViewById(R.id.btnCloud);
        btnHome = (Button) findViewById(R.id.btnHome);
        textCloudAddress = (TextView) findViewById(R.id.textCloudAddress);
        box_name=(TextView)findViewById(R.id.box_name);
        textHomeTime = (TextView) findViewById(R.id.textHomeTime);
        llayoutShop = (LinearLayout) findViewById(R.id.llayoutShop);
        textTotal = (TextView) findViewById(R.id.textTotal);
        editRemark = (EditText) findViewById(R.id.editRemark);
        btnSub = (Button) findViewById(R.id.btnSub);

        btnSure = (Button) findViewById(R.id.btnSure);
        btnCancal = (Button) findViewById(R.id.btnCancal);
        llayoutTime = (LinearLayout) findViewById(R.id.llayoutTime);
        year = (WheelView) findViewById(R.id.year);
        month = (WheelView) findViewById(R.id.month);
        day = (WheelView) findViewById(R.id.day);
        hour = (WheelView) findViewById(R.id.hour);
        min = (WheelView) findViewById(R.id.min);
        textShopNum2 = (TextView) findViewById(R.id.textShopNum2);
        llayoutList = (LinearLayout) findViewById(R.id.llayoutList);
        llayoutListAll = (LinearLayout) findViewById(R.id.llayoutListAll);
        //op
        opVipLine=(LinearLayout)findViewById(R.id.opVipLine);
        openVip=(ImageView)findViewById(R.id.openVip);

        //op
        if(Integer.valueOf(mApp.getPreference("local.solnomex.isvip"))==1){
            isMember=true;
            opVipLine.setVisibility(View.GONE);
        }else {
            isMember=false;
            opVipLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Attaches the click and toggle handlers. Most of them open another screen or send a request
     * whose callback updates this screen.
     */
    @Override
    public void bindListener() {

        rlayoutCloudSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below Android 6.0 (API 23) permissions are granted at install time, so the
                // picker opens straight away. On newer versions both location permissions must
                // already be granted; otherwise they are requested and onRequestPermissionsResult
                // opens the picker.
                if(Build.VERSION.SDK_INT  <Build.VERSION_CODES.M){
                    Intent intent=new Intent(mContext,SelectForYunGuiActivity.class);
                    intent.putExtra("type",1);
                    startActivity(intent);
                }else {
                    if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            ) {
                        Intent intent=new Intent(mContext,SelectForYunGuiActivity.class);
                        intent.putExtra("type",1);
                        startActivity(intent);

                    } else {
                        // TAKE_LOCATION_REQUEST_CODE is what onRequestPermissionsResult checks to
                        // tie the answer back to this request.
                        requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, TAKE_LOCATION_REQUEST_CODE);
                    }
                }

            }
        });

        //管家说明
        order_wenhao.setOnClickListener(new View.OnClickListener() {
            // The question-mark icon opens the bottom dialog that lists the door-service rules.
            @Override
            public void onClick(View v) {
                showShangmenDesDialog();
            }
        });

        //b开关状态
        order_switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // doorOptions stays null when the preorder failed.
                if (doorOptions != null) {
                    MsStringUtils.str2double(doorOptions.details.shippinPrice);
                }
                if (isChecked) {
                    order_shangmen_des.setVisibility(View.VISIBLE);
                    shangmen_feiyong_des.setVisibility(View.VISIBLE);
                    new Api(choosePreOrder, mApp).selectPreorder("todoor", "select", "1",randomNum);
                } else {
                    order_shangmen_des.setVisibility(View.GONE);
                    shangmen_feiyong_des.setVisibility(View.GONE);
                    new Api(choosePreOrder, mApp).selectPreorder("todoor", "unselect", "1",randomNum);
                }
            }
        });

        //选择套餐
        orderSub_mypackage.setOnClickListener(new View.OnClickListener() {
            // Opens the combo chooser only when combos exist. Mutual exclusion is enforced by
            // comparing label text: once a coupon is chosen, the combo label holds the either-or
            // message and this tap does nothing.
            @Override
            public void onClick(View v) {
                Log.d(TAG,"套餐数量"+comboArr.size()+"套餐"+comboArr);
                if(comboArr.size()>0&&!quiety_and_nopackage_info.getText().toString().trim().equals("套餐/优惠券只能二选一")){
                    Intent intent=new Intent();
                    intent.putExtra("comboArr",comboArr);
                    intent.putExtra("randomNum",randomNum);
                    intent.setClass(mContext,ChooseComboActivity.class);
                    startActivityForResult(intent,REQUEST_CODE);
                }
            }
        });

        //选择优惠券
        orderSub_mycoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guard as the combo row, checked against the coupon label's text. The
                // options are copied into a new ArrayList before being put into the intent extra.
                if(couponArr.size()>0&&!quiety_and_nocoupon_info.getText().toString().trim().equals("套餐/优惠券只能二选一")){
                    Intent intent=new Intent();
                    ArrayList<PreOrderType.CouponOptions> coupon_list=new ArrayList<>();
                    for(int i=0;i<couponArr.size();i++){
                        coupon_list.add(couponArr.get(i));
                    }
                    intent.putExtra("randomNum",randomNum);
                    intent.putExtra("couponArr",coupon_list);
                    intent.setClass(mContext,ChooseCouponActivity.class);
                    startActivityForResult(intent, REQUEST_COUPONCODE);
                }
            }
        });

        //提交订单
        btnSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Validates the pickup box, door address and product mix, then builds the product
                // list and the discount id list and sends newOrder.
                String remark = editRemark.getText().toString().trim();
                String productItems="";
                // allType comes from the launching intent. If it is missing, equals is called on
                // null below.
                String allType=getIntent().getStringExtra("allType");

                boolean doorService=order_switchButton.isChecked();
                Log.e("log","点击提交此时boxAddress为"+boxAddress);
                // This check only shows a message and does not stop the chain. Whether submission
                // goes ahead is decided by the branchNo check that follows.
                if(boxAddress==null||boxAddress.length()<=0){
                    showMessage("请选择云柜");
                }
                if(TextUtils.isEmpty(branchNo)){
                    showMessage("选择云柜错误，请重新选择");
                }else if(doorService==true&&order_shangmen_address_xiangxi.getText().length()<= 0){
                    showMessage("请填写门牌地址");
                }else if(allType.equals("lvzhi")){
                    showMessage("亲，绿植要和衣物一起下单哦");
                }else{
                    try {
                        // Builds one JSON object per cart line with productId, productNumber and
                        // productPrice (VIP or member price), in the same shape as getPreOrder. If
                        // a JSONException occurs, productItems stays empty and the request is
                        // still sent.
                        JSONArray jsonArray = new JSONArray();
                        for (int i = 0; i < cartTypes.size(); i++) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("productId", cartTypes.get(i).productId);
                            jsonObject.put("productNumber", cartTypes.get(i).quantity);
                            if(isMember){
                                jsonObject.put("productPrice", cartTypes.get(i).vipPrice);
                            }else {
                                jsonObject.put("productPrice", cartTypes.get(i).memberPrice);
                            }

                            jsonArray.put(jsonObject);
                        }
                        productItems = jsonArray.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // flag 0 is sent when door service is on and 1 when it is off. propCallBack also
                    // resets it to 1.
                    if(doorService){
                        flag=0;
                    }else
                    {
                        flag=1;
                    }

                    //套餐和优惠券互斥，以下判断选用其中一种
                    int x =0;
                    // Combo ids win when both lists are filled. For example, comboDetails with 2
                    // ids gives a two-element array and "combo"; with both lists empty, the array
                    // has 0 elements and selectsStyle stays "".
                    String selectsStyle="";
                    if(comboDetails.size()!=0){
                        x=comboDetails.size();
                        selectsStyle="combo";
                    }else if(coupomDetails.size()!=0) {
                        x=coupomDetails.size();
                        selectsStyle="coupon";
                    }

                    String[] array=new String[x];

                    if(comboDetails.size()!=0){
                        for(int i=0;i<comboDetails.size();i++){
                            array[i]=comboDetails.get(i);
                        }
                    }
                    else if(coupomDetails.size()!=0)  {
                        for(int i=0;i<coupomDetails.size();i++){
                            array[i]=coupomDetails.get(i);
                        }
                    }
                    Log.e("log","当前的套餐id集合大小为"+x);
                    //套餐和优惠券分开处理

                    showLoadingLayout("订单提交中...");
                    // The loading overlay shown just before this call is dismissed in both the
                    // success and failure paths of callBack_sub.
                    new Api(callBack_sub, mApp).newOrder(productItems, flag, "", "", remark,branchNo,order_shangmen_address_xiangxi.getText().toString(),array,selectsStyle);

                }
            }
        });
        // The item preview row opens the full item list with every cart line. msgType is still
        // null if the first-order check has not returned yet.
        llayoutListAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(mContext,ShopViewActivity.class);
                intent.putExtra("cartTypes",cartTypes);
                intent.putExtra("msgType",msgType);
                startActivity(intent);
            }
        });
        openVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(mContext,OpenVIPActivity.class);
                startActivity(intent);
            }
        });


    }
    //显示管家上门说明
    private void showShangmenDesDialog(){
        // Builds a new bottom-anchored dialog on every tap. Its width is the full screen width and
        // its height is the content's measured height.
        shangmenDesDialog = new Dialog(this,R.style.my_dialog);
        shangmen_liner=(LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_shangmen_des, null);
        shangmenDesDialog.setContentView(shangmen_liner);

        window = shangmenDesDialog.getWindow();
        window.setGravity(Gravity.BOTTOM); //此处可以设置dialog显示的位置
        shangmenDesDialog.setCanceledOnTouchOutside(true); //设置点击Dialog外部任意区域关闭Dialog
        window.setWindowAnimations(R.style.dialogstyle); //添加动画

        //show dialog
        guanjia_shangmen_des=(ListView)shangmenDesDialog.findViewById(R.id.guanjia_shangmen_des);
        shangmenDialog_close=(ImageView)shangmenDesDialog.findViewById(R.id.shangmenDialog_close);//管家上门弹出框关闭
        //设置宽高
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = 0;
        wl.width = getResources().getDisplayMetrics().widthPixels;
        // measure(0,0) passes UNSPECIFIED specs, so the measured height is the content's natural
        // height, which is then used as the window height.
        shangmen_liner.measure(0, 0);
        wl.height = shangmen_liner.getMeasuredHeight();
        wl.alpha = 9f;
        window.setAttributes(wl);

        // The adapter gets whatever shangmen_des_callback has stored so far. If the rules request
        // has not finished, that is the field's current value.
        guanjia_shangmen_des.setAdapter(new PackageGuiZeAdapter(shangmen_des_data,mContext));
        shangmenDesDialog.show();
        //close me
        shangmenDialog_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shangmenDesDialog.dismiss();
            }
        });
    }

    /**
     * Applies the result of either chooser: it updates the either-or labels, lists the chosen
     * discounts and recomputes the total. resultCode is not checked, so any return that carries
     * data is applied, and a null data leaves the screen unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode==REQUEST_CODE){
            if(data!=null){
                // The combo chooser must return these extras: "combArr", "discount", "selectArr"
                // and "comboDetailIds".
                comboArr=(ArrayList<PreOrderType.ComboOptions>)data.getSerializableExtra("combArr");
                PreOrderType.DiscountList discountList=(PreOrderType.DiscountList)data.getSerializableExtra("discount");
                ArrayList<PreOrderType.ComboOptions> selectArr=(ArrayList<PreOrderType.ComboOptions>)data.getSerializableExtra("selectArr");
                comboDetails=(ArrayList<String>)data.getSerializableExtra("comboDetailIds");

                // Picking at least one combo marks the coupon side with the either-or message,
                // which blocks the coupon row's click handler. Picking none resets both labels to
                // "unused" or "none available" depending on whether options exist.
                if(selectArr.size()>0){
                    quiety_and_nopackage_info.setText("已选择"+selectArr.size()+"件");
                    quiety_and_nopackage_info.setTextColor(getResources().getColor(R.color.gray666));
                    quiety_and_nocoupon_info.setText("套餐/优惠券只能二选一");
                    quiety_and_nocoupon_info.setTextColor(getResources().getColor(R.color.red));
                }else {
                    if(couponArr.size()>0||couponArr==null) {
                        quiety_and_nocoupon_info.setText("未使用");
                        quiety_and_nocoupon_info.setTextColor(getResources().getColor(R.color.red));
                    }else {
                        quiety_and_nocoupon_info.setText("暂无可用");
                        quiety_and_nocoupon_info.setTextColor(getResources().getColor(R.color.red));
                    }
                    if(comboArr.size()>0||comboArr==null){
                        quiety_and_nopackage_info.setText("未使用");
                        quiety_and_nopackage_info.setTextColor(getResources().getColor(R.color.red));
                    }else {
                        quiety_and_nopackage_info.setText("暂无可用");
                        quiety_and_nopackage_info.setTextColor(getResources().getColor(R.color.red));
                    }
                }
                // The chosen combos are shown in the list below, and setDialogAtrabiut sizes that
                // list to its row count.
                ShowDiscountComboAdapter adapter=new ShowDiscountComboAdapter(mContext,discountList.combo);
                xiadan_package_list.setAdapter(adapter);

                setDialogAtrabiut(discountList.combo.size());
                xiadan_package_list.setVisibility(View.VISIBLE);

                // Product and door discounts arrive as negative amounts and are negated here. For
                // example, product discounts summing to -100 and a door discount of -10 give 100
                // and 10; a combo discount of 15 then shows 100 - 15 + 10 = 95.
                double lastMoney=0d,combMoney=0d,toDoor=0d;
                for(int i=0;i<discountList.products.size();i++){
                    lastMoney+=MsStringUtils.str2double(discountList.products.get(i).discount);
                }
                lastMoney=lastMoney*-1;

                if(discountList.door!=null){
                    for(int j=0;j<discountList.door.size();j++){
                        toDoor+=MsStringUtils.str2double(discountList.door.get(j).discount);
                    }
                }
                toDoor=toDoor*-1;

                if(discountList.combo.size()>0){
                    for(int k=0;k<discountList.combo.size();k++){
                        combMoney+=MsStringUtils.str2double(discountList.combo.get(k).discount);
                    }
                    textTotal.setText("￥"+Validate.formatTWO(""+(lastMoney-combMoney+toDoor)));
                }else {
                    textTotal.setText("￥"+Validate.formatTWO(""+(lastMoney+toDoor)));
                }
            }

        }else if(requestCode==REQUEST_COUPONCODE){
            // The coupon chooser returns its ids under "comboDetailIds" as well, but returns the
            // discount under "discountList" and the options under "couponArray". Both sides must
            // keep using these keys.
            if(data!=null){
                coupomDetails=(ArrayList<String>)data.getSerializableExtra("comboDetailIds");
                ArrayList <PreOrderType.CouponOptions> selectArr=(ArrayList<PreOrderType.CouponOptions>)data.getSerializableExtra("selectArr");
                PreOrderType.DiscountList discountList=(PreOrderType.DiscountList)data.getSerializableExtra("discountList");
                couponArr=(ArrayList<PreOrderType.CouponOptions>) data.getSerializableExtra("couponArray");
                // Mirror of the combo branch: choosing a coupon writes the either-or message into
                // the combo label, which blocks the combo row's click handler.
                if(selectArr.size()>0){
                    quiety_and_nocoupon_info.setText("已选择"+selectArr.size()+"件");
                    quiety_and_nocoupon_info.setTextColor(getResources().getColor(R.color.gray666));
                    quiety_and_nopackage_info.setText("套餐/优惠券只能二选一");
                    quiety_and_nopackage_info.setTextColor(getResources().getColor(R.color.red));
                }else {
                    if(couponArr.size()>0) {
                        quiety_and_nocoupon_info.setText("未使用");
                        quiety_and_nocoupon_info.setTextColor(getResources().getColor(R.color.red));
                    }else {
                        quiety_and_nocoupon_info.setText("暂无可用");
                        quiety_and_nocoupon_info.setTextColor(getResources().getColor(R.color.red));
                    }
                    if(comboArr.size()>0){
                        quiety_and_nopackage_info.setText("未使用");
                        quiety_and_nopackage_info.setTextColor(getResources().getColor(R.color.red));
                    }else {
                        quiety_and_nopackage_info.setText("暂无可用");
                        quiety_and_nopackage_info.setTextColor(getResources().getColor(R.color.red));
                    }
                }
                //优惠券参与计算
                ShowDiscountAdapter adapter=new ShowDiscountAdapter(mContext,discountList.coupon);
                xiadan_package_list.setAdapter(adapter);
                setDialogAtrabiut(discountList.coupon.size());
                xiadan_package_list.setVisibility(View.VISIBLE);

                // Same arithmetic as the combo branch, with coupon discounts in place of combo
                // discounts. For example, negated products 100, coupon 20 and no door list show
                // 80.
                double lastMoney=0d,couponMoney=0d,toDoorPrice=0d;
                for(int i=0;i<discountList.products.size();i++){
                    lastMoney+=MsStringUtils.str2double(discountList.products.get(i).discount);
                }
                lastMoney=lastMoney*-1;

                if(discountList.door!=null){
                    for(int j=0;j<discountList.door.size();j++){
                        toDoorPrice+=MsStringUtils.str2double(discountList.door.get(j).discount);
                    }
                }
                toDoorPrice=toDoorPrice*-1;

                if(discountList.coupon.size()>0){
                    for(int k=0;k<discountList.coupon.size();k++){
                        couponMoney+=MsStringUtils.str2double(discountList.coupon.get(k).discount);
                    }
                    textTotal.setText("￥"+Validate.formatTWO(""+(lastMoney-couponMoney+toDoorPrice)));
                }else {
                    textTotal.setText("￥"+Validate.formatTWO(""+(lastMoney+toDoorPrice)));
                }
            }

        }

    }

    /**
     * Shows the loading overlay, renders the cart preview, then starts the quote, rules and
     * first-order requests together. Finally it resolves the pickup box, either from the saved id
     * or from the most recent address.
     */
    @Override
    public void ensureUi() {
        setNavbarTitleText("订单结算");
        showLoadingLayout("努力加载中...");
        // The cart is read before setShops2 and getPreOrder, because both use cartTypes.
        cartTypes = (ArrayList<CartType>) getIntent().getSerializableExtra("cartTypes");
        llayoutShop.removeAllViews();
        setShops2(cartTypes);
        //xiadan 的接口在此
        getPreOrder();
        //管家规则
        new Api(shangmen_des_callback,mApp).shangmenGuiZe();
        //first_order
        new Api(callBack_first, mApp).isFirstOrder();

       boxid = mApp.getPreference("local.solnomex.SELECT_ID");
        // An empty saved id means no box was chosen in the cart, so the most recently used box is
        // suggested. Otherwise the chosen box's detail is loaded.
        if(boxid.equals("")){
            //没有选择，商品进来先显示近期地址柜子
            Log.e("log","1");
            new Api(lastAddress, mApp).lastAddress();
        }else {
            //选择了，显示入口柜子
            Log.e("log","2");
            new Api(callback_getBoxDetail,mApp).getBoxDetail(boxid);
        }
    }
    /**
     * Handles the recent-boxes lookup and uses only the first entry. A bare "[]" response changes
     * nothing here, so neither the overlay nor the scroll view is touched in that case.
     */
    CallBack lastAddress=new CallBack() {
        @Override
        public void onSuccess(String response) {
            Log.e("log","近期云柜"+response);
            if(response.equals("[]")){
                Log.e("log","无ID无近期");
            }else {
                Log.e("log","无ID有近期");
                Gson gson = new Gson();
                Type listType = new TypeToken<ArrayList<CloudViewType>>() {
                }.getType();
                // Gson builds the list through a TypeToken, because a generic ArrayList type is
                // not available at runtime otherwise.
                lastAddress_list = gson.fromJson(response, listType);
                Log.e("log","近期地址为"+lastAddress_list.get(0).boxAddr);
                boxAddress=lastAddress_list.get(0).boxAddr;
                branchNo=lastAddress_list.get(0).branchNo;
                textCloudAddress.setText(boxAddress);
                // Saving the box id means later screens, and the next ensureUi, treat this box as
                // selected.
                mApp.setPreference("local.solnomex.SELECT_ID", lastAddress_list.get(0).boxId);
                mScrollView.setVisibility(View.VISIBLE);
                dismissLoadingLayout();
                // A canShangMen of "1" reveals the door-service row for this box. Any other value,
                // including null, hides it and unchecks the switch.
                if(lastAddress_list.get(0).canShangMen!=null&&lastAddress_list.get(0).canShangMen.equals("1")){
                    Log.e("log","当前上门的地址为"+lastAddress_list.get(0).boxName);
                    showShangMen(lastAddress_list.get(0).boxName);
                }else {
                    disShowShangmen();
                }
            }
        }

    };

  /**
   * Builds the product list and requests the pre-order quote. Only callback_preOrder consumes the
   * result.
   */
  private void getPreOrder(){
      //随机数
      long min = 1L;
      long max = 10000000L;
      // nextDouble is in [0,1), so the value falls between 1 and 9,999,999. With "0." in front,
      // 4821 becomes "0.4821". This local string is only sent; the randomNum field is set later
      // from the response.
      long rangeLong = (min + (long)(new Random().nextDouble() * (max - min)));//这就是随机数
      System.out.println(rangeLong);
      String randomNum="0."+rangeLong;
      String productItems="";
      try {
          // The product list has the same shape as the submit handler's: id, quantity, and VIP or
          // member price.
          JSONArray jsonArray = new JSONArray();
          for (int k = 0; k < cartTypes.size(); k++) {
              JSONObject jsonObject = new JSONObject();
              jsonObject.put("productId", cartTypes.get(k).productId);
              jsonObject.put("productNumber", cartTypes.get(k).quantity);
              if(isMember){
                  jsonObject.put("productPrice", cartTypes.get(k).vipPrice);
              }else {
                  jsonObject.put("productPrice", cartTypes.get(k).memberPrice);
              }

              jsonArray.put(jsonObject);
          }
          productItems = jsonArray.toString();
      } catch (JSONException e) {
          e.printStackTrace();
      }

      //下面是接口
      new Api(callback_preOrder, mApp).preOrder(productItems,randomNum);
  }
    /**
     * Shows icons for at most the first three lines and sums totals over all of them. For example,
     * a five-line cart shows three icons but counts every quantity.
     */
    private void setShops2(ArrayList<CartType> cartTypes) {
        llayoutList.removeAllViews();
        ArrayList<CartType> shownCartTypes = new ArrayList<>();
        // subList(0, 3) takes items 0 to 2. Copying them into a new list keeps the preview
        // independent of the cart list.
        if (cartTypes.size() > 3) {
            shownCartTypes.addAll(cartTypes.subList(0, 3));
        } else {
            shownCartTypes.addAll(cartTypes);
        }
        for (int i = 0; i < shownCartTypes.size(); i++) {
            View item = mInflater.inflate(R.layout.list_item_order_shop2, null);
            ImageView imageIcon = (ImageView) item.findViewById(R.id.imageIcon);
            TextView textNum = (TextView) item.findViewById(R.id.textNum);
            ImageLoaderUtil.setImage(imageIcon, shownCartTypes.get(i).image, R.mipmap.default_image100);
            textNum.setText("X" + shownCartTypes.get(i).quantity);
            llayoutList.addView(item);
        }


        // Each line adds quantity × unit price. For example, a member line with vipPrice "12.5"
        // and quantity 2 adds 25 to money and 2 to number.
        for (int i = 0; i < cartTypes.size(); i++) {
            number += cartTypes.get(i).quantity;
            if(isMember){
                money += MsStringUtils.str2double(cartTypes.get(i).vipPrice) * cartTypes.get(i).quantity;
            }else {
                money += MsStringUtils.str2double(cartTypes.get(i).memberPrice) * cartTypes.get(i).quantity;
            }
            old_money += MsStringUtils.str2double(cartTypes.get(i).price) * cartTypes.get(i).quantity;

            // sub_money is reassigned on every pass, so after the loop it equals money until a
            // later callback changes it.
            sub_money=money;
        }

        // These labels are provisional. The quote, first-order and promotion callbacks rewrite
        // textTotal when they arrive.
        textShopNum2.setText("共"+number+"件");
        textTotal.setText(""+Validate.formatTWO("合计"+sub_money));
    }

    /**
     * Only TAKE_LOCATION_REQUEST_CODE is handled. Any other code shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode==TAKE_LOCATION_REQUEST_CODE){
            // Only the first result, coarse location, is checked before the picker opens.
            if (grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                Intent intent=new Intent(mContext,SelectForYunGuiActivity.class);
                intent.putExtra("type",1);
                startActivity(intent);
                Log.e("log","权限请求成功");
            } else {
                NotificationsUtil.ToastMessage(mContext,"请开启定位权限");
            }
        }else {
            NotificationsUtil.ToastMessage(mContext,"order请求定位返回码异常");
            Log.e("log","order申请定位返回码不匹配");
        }
    }
    /**
     * Handles the re-quote sent when the door switch changes. It refreshes discountList and the
     * displayed total only; the option lists and labels stay as they were.
     */
    CallBack choosePreOrder =new CallBack() {
        @Override
        public void onSuccess(String response) {

            Gson gson = new Gson();
            //系统优惠
            PreOrderType preOrderType = gson.fromJson(response, PreOrderType.class);
            // The new breakdown replaces the one from the initial quote, so later readers see
            // door-service pricing.
            discountList=preOrderType.discountList;
            double lastMoney = 0d, couponMoney = 0d, comboMoney=0, toDoor=0d;
            // With no door discount list, the total is the negated sum of the product discounts
            // minus the coupon or combo discounts. Coupons take priority when both lists are
            // non-empty. With a door list, its negated sum is added to each branch, as in
            // onActivityResult. For example, product discounts summing to -80 give 80; coupon
            // discounts summing to 5 then show 75 (format applied by Validate.formatTWO).
            if (discountList.door == null) {
                for (int i = 0; i < discountList.products.size(); i++) {
                    lastMoney += MsStringUtils.str2double(discountList.products.get(i).discount);
                }
                lastMoney = (-1) * lastMoney;
                //优惠券
                if(discountList.coupon!=null&&discountList.combo!=null){
                    if (discountList.coupon.size() > 0) {
                        for (int k = 0; k < discountList.coupon.size(); k++) {
                            couponMoney += MsStringUtils.str2double(discountList.coupon.get(k).discount);
                        }
                        textTotal.setText("￥" + Validate.formatTWO("" + (lastMoney - couponMoney)));
                    }else if (discountList.combo.size() > 0) {
                        for (int k = 0; k < discountList.combo.size(); k++) {
                            comboMoney+= MsStringUtils.str2double(discountList.combo.get(k).discount);
                        }
                        textTotal.setText("￥" + Validate.formatTWO("" + (lastMoney - comboMoney)));
                    }else {
                        textTotal.setText("￥" + Validate.formatTWO("" + (lastMoney - 0)));
                    }
                }else {
                    textTotal.setText("￥" + Validate.formatTWO("" + (lastMoney - 0)));
                }
            } else {
                for (int i = 0; i < discountList.products.size(); i++) {
                    lastMoney += MsStringUtils.str2double(discountList.products.get(i).discount);
                }
                lastMoney = (-1) * lastMoney;
                for (int j = 0; j < discountList.door.size(); j++) {
                    toDoor -= MsStringUtils.str2double(discountList.door.get(j).discount);
                }
                if(discountList.coupon!=null&&discountList.combo!=null){
                    if (discountList.coupon.size() > 0) {
                        for (int k = 0; k < discountList.coupon.size(); k++) {
                            couponMoney += MsStringUtils.str2double(discountList.coupon.get(k).discount);
                        }
                        textTotal.setText("￥" + Validate.formatTWO("" + (lastMoney - couponMoney + toDoor)));
                    } else if (discountList.combo.size() > 0) {
                        for (int k = 0; k < discountList.combo.size(); k++) {
                            comboMoney+= MsStringUtils.str2double(discountList.combo.get(k).discount);
                        }
                        textTotal.setText("￥" + Validate.formatTWO("" + (lastMoney - comboMoney + toDoor)));
                    } else {
                        textTotal.setText("￥" + Validate.formatTWO("" + (lastMoney - 0 + toDoor)));
                    }
                }else {
                    textTotal.setText("￥" + Validate.formatTWO("" + (lastMoney - 0 + toDoor)));
                }

            }
        }
        // A failed re-quote shows the message and closes the checkout screen.
        @Override
        public void onFailure(String message) {
            super.onFailure(message);
            NotificationsUtil.ToastMessage(mContext,message);
            finish();
        }
    };

    //xiadan
    ArrayList<ChoosePackageItemType> choosePackageItemTypes = new ArrayList<ChoosePackageItemType>();
    List<String> cud_id_list=new ArrayList<>();
    String txt_for_packagedes="";
    int counttt=0;

    /**
     * Handles the order response. It opens the success screen, tells the cart and order screens to
     * refresh, and closes checkout.
     */
    CallBack callBack_sub = new CallBack() {
        @Override
        public void onSuccess(String response) {

            Gson gson = new Gson();
            try {
                orderSubType = gson.fromJson(response, OrderSubType.class);
                // The success screen receives the order number and id from the response, plus
                // sub_money, number, type 1 and the longest wash time among the cart lines.
                Intent intent = new Intent(mContext, OrderSuccessActivity.class);
                intent.putExtra("orderSn", orderSubType.orderSn);
                intent.putExtra("money", sub_money);
                intent.putExtra("orderid", orderSubType.orderId);
                intent.putExtra("number", number);
                intent.putExtra("type",1);
                intent.putExtra("lonegstime",getOrderLongestTime(cartTypes));
                startActivity(intent);
                // Posting it as a sticky event lets a subscriber registered later still receive
                // the refresh request.
                EventBus.getDefault().postSticky("local.solnomex.SHUAXIN_CART");
                //广播发送
                sendBroadcast("solnomex.user.info.ORDER_UPDATE");
                sendBroadcast("solnomex.user.info.CART_UPDATE");
                // finish runs only after the response parses. If JsonParseException is thrown, the
                // screen stays open with the overlay dismissed.
                finish();
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
            dismissLoadingLayout();
        }

        // A 403 or 401 is only logged, beyond the message already shown. Every failure dismisses
        // the overlay and enables the submit button.
        @Override
        public void onFailure(String message) {
            super.onFailure(message);
            showMessage(message);
            if (getCode() == 403 || getCode() == 401) {
                Log.e("log", getClass().getSimpleName() + "中" + message);
            } else {
                showMessage(message);
                Log.e("log", "订单提交回掉" + message);
            }
            dismissLoadingLayout();
            btnSub.setEnabled(true);
        }
    };
    /**
     * Stores the quote's token, options, discounts and door options. It then sets each either-or
     * label from whether options exist and lists the per-product discounts.
     */
    CallBack callback_preOrder = new CallBack() {
        @Override
        public void onSuccess(String response) {
            Gson gson = new Gson();
            PreOrderType preOrderType = gson.fromJson(response, PreOrderType.class);
            // This token is what selectPreorder and the chooser screens send back.
            randomNum = preOrderType.random;
            couponArr = preOrderType.couponOptions;
            comboArr = preOrderType.comboOptions;
            discountList=preOrderType.discountList;
            doorOptions=preOrderType.doorOptions;

            // An empty list is labelled "none available" and a non-empty one "unused". The combo
            // and coupon click handlers also rely on these sizes.
            if (couponArr.size() > 0){
                quiety_and_nocoupon_info.setText("未使用");
                quiety_and_nocoupon_info.setTextColor(getResources().getColor(R.color.red));
            }else {
                quiety_and_nocoupon_info.setText("暂无可用");
                quiety_and_nocoupon_info.setTextColor(getResources().getColor(R.color.red));
            }
            if (comboArr.size() > 0){
                quiety_and_nopackage_info.setText("未使用");
                quiety_and_nopackage_info.setTextColor(getResources().getColor(R.color.red));
            }else {
                quiety_and_nopackage_info.setText("暂无可用");
                quiety_and_nopackage_info.setTextColor(getResources().getColor(R.color.red));
            }
            //添加产品
            OrderProductListAdapter adapter=new OrderProductListAdapter(mContext,discountList.products);
            productDiscountList.setAdapter(adapter);
       }
        // Only a 500 closes the screen. Other failures leave it open with no quote, so doorOptions
        // stays null.
        @Override
        public void onFailure(String message) {
            super.onFailure(message);
            if(getCode()==500){
                NotificationsUtil.ToastMessage(mContext,message);
                finish();
            }
        }
    };

    /**
     * Parses the door-service rules as a JSON string array for the explanation dialog.
     */
    CallBack shangmen_des_callback=new CallBack() {
        @Override
        public void onSuccess(String response) {
            Gson gson = new Gson();
            Type listType = new TypeToken<ArrayList<String>>() {
            }.getType();
            shangmen_des_data = gson.fromJson(response, listType);
        }
    };

    //判定是否是首单
    CallBack callBack_first = new CallBack() {// 首次订单
        // Checks whether this is the user's first order. A first order is priced at firstPrice ×
        // number. For example, "9.9" with 3 items shows 29.7. Otherwise promotions are loaded.
        @Override
        public void onSuccess(String response) {
            Gson gson = new Gson();
            try {
                msgType = gson.fromJson(response, MsgType.class);
                // msgType is null-checked before isFirst is read. The first-order branch also
                // reveals the scroll view and dismisses the overlay.
                if(msgType!=null && msgType.isFirst) {
                    sub_money = MsStringUtils.str2double(msgType.firstPrice) * number;
                    if(old_money-sub_money>0){
                    }
                    textTotal.setText("￥"+ Validate.formatTWO(""+sub_money));
                    mScrollView.setVisibility(View.VISIBLE);
                    dismissLoadingLayout();

                } else {
                    new Api(propCallBack, mApp).listProp();
                }

            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String message) {
            super.onFailure(message);
            int code = getCode();
            // 403 triggers a token refresh; refreshForFirstOrderCallBack then repeats the
            // first-order check. 401 broadcasts com.solnomex.FINISH and opens the login screen.
            if (code== 403){
                new Api(refreshForFirstOrderCallBack,mApp).refreshToken(mApp.getrefreshToken());
            }else if(code==401){

                dismissLoadingLayout();
                showMessage("登录状态失效，需重新登录");
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.solnomex.FINISH"));
                startActivity(new Intent(mContext, UserLoginActivity.class));
            }else {
                showMessage(message);
                dismissLoadingLayout();
            }
        }
    };
    /**
     * Applies the first promotion to money. If money minus manMian is negative, the total stays at
     * money; otherwise youHui is subtracted. For example, money 120, manMian "100" and youHui "20"
     * gives 100, while money 80 stays 80. An empty list leaves the total unchanged.
     */
    CallBack propCallBack = new CallBack() {
        @Override
        public void onSuccess(String response) {
            Gson gson = new Gson();
            Type listType = new TypeToken<ArrayList<UserResponse>>() {
            }.getType();
            try {
                userResponses = gson.fromJson(response, listType);
                if(userResponses!=null){
                    if (userResponses.size() > 0) {
                        // Resets the delivery mode and selects the box button. The submit handler
                        // sets flag again from the switch anyway.
                        flag = 1;
                        btnCloud.setSelected(true);
                        btnHome.setSelected(false);
                        sub_money = money - MsStringUtils.str2double(userResponses.get(0).manMian);
                        if (sub_money < 0) {
                            sub_money = money;
                            textTotal.setText("￥" + Validate.formatTWO("" + money));
                        } else {
                            sub_money = money - MsStringUtils.str2double(userResponses.get(0).youHui);
                            textTotal.setText("￥" + Validate.formatTWO("" + sub_money));
                        }
                    }
                }

            } catch (JsonParseException e) {
                e.printStackTrace();
            }
            // The overlay is dismissed whether or not a promotion applied or the parse failed.
            dismissLoadingLayout();
        }
    };

    //刷新token后重新判定首单
    CallBack refreshForFirstOrderCallBack = new CallBack() {
        // Stores the refreshed token and repeats the first-order check, so a 403 resolves into one
        // retry per successful refresh.
        @Override
        public void onSuccess(String response) {
            Gson gson = new Gson();
            try {
                UserResponse userResponse = gson.fromJson(response, UserResponse.class);
                if(userResponse!=null&&userResponse.token!=null){
                    mApp.setPreference("local.solnomex.token", userResponse.token);

                    new Api(callBack_first, mApp).isFirstOrder();
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }

        // A refresh failure dismisses the overlay. Messages are shown only for codes other than
        // 403 and 401.
        @Override
        public void onFailure(String message) {
            super.onFailure(message);
            if ( getCode() == 403  || getCode()== 401){
                Log.e("log", getClass().getSimpleName() + "中" + message);
            } else{
                showMessage(message);
            }
            dismissLoadingLayout();
        }
    };
    /**
     * Applies the box detail: address, branch number, name and whether door service is offered
     * there.
     */
    CallBack callback_getBoxDetail = new CallBack() {
        @Override
        public void onSuccess(String response) {
            Log.d(TAG, "柜子信息" + response);
            // Empty, "[]" and "null" bodies change nothing, so the previous box and the overlay
            // stay as they were.
            if (response.equals("[]") ||response.equals("null") || response.isEmpty() || response == null || response.length() == 0) {

            } else {
                Gson gson = new Gson();
                BoxType boxType = gson.fromJson(response, BoxType.class);
                boxAddress = boxType.boxAddr;
                branchNo=boxType.branchNo;
                box_name.setText(boxType.boxName);
                textCloudAddress.setText(boxType.boxAddr);
                dismissLoadingLayout();
                // A to_door of "1" shows the door row labelled with the box name. Any other value
                // hides it and unchecks the switch.
                if(boxType.to_door!=null&&boxType.to_door.equals("1")){
                    showShangMen(boxType.boxName);
                }else {
                    disShowShangmen();
                }
            }
        }

        @Override
        public void onFailure(String message) {
            super.onFailure(message);
            if (getCode() == 403 || getCode() == 401) {
                Log.e("log", getClass().getSimpleName() + "中" + message);
            } else {
                showMessage(message);
            }
        }
    };

    /**
     * 是否显示上门按钮  需要接受购物车页面传来的选定箱柜名字
     */
    public void showShangMen( String boxName){
        // Reveals the door-service row and labels it with the box name followed by a full-width
        // colon.
        orderSub_shangmen.setVisibility(View.VISIBLE);
        shangmen_box_address.setText(boxName+"：");
    }
    /**
     * Hides the door-service row and its detail rows and clears the label. It also unchecks the
     * switch, so a box without door service is not submitted with flag 0.
     */
    public void disShowShangmen(){
        order_switchButton.setChecked(false);
        orderSub_shangmen.setVisibility(View.GONE);
        order_shangmen_des.setVisibility(View.GONE);

        shangmen_box_address.setText("");
    }

    /**
     * Unregisters the receiver added in onCreate, so the local broadcast manager no longer holds
     * it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        broadcastManager.unregisterReceiver(broadcastReceiver);
    }


    //设置订单结算dialog高度
    private void setDialogAtrabiut(int item_size) {
        // A ListView inside a ScrollView does not size itself to all its rows, so its height is
        // set from the row count before the scroll view is remeasured.
        ViewGroup.LayoutParams list_layoutParams = xiadan_package_list.getLayoutParams();
        list_layoutParams.height = getListHeight(item_size);
        xiadan_package_list.setLayoutParams(list_layoutParams);

        mScrollView.measure(0,0);
    }
    //求订单中的最大值
    public int getOrderLongestTime(ArrayList<CartType> cartTypes){
        // Returns the largest wash_time among lines whose flag_shop is true, or 0 if there are
        // none. For example, flagged times 24 and 36 plus an unflagged 48 give 36.
        int longestTime=0;
        for(int i=0;i<cartTypes.size();i++){
            if(cartTypes.get(i).flag_shop){
                if(cartTypes.get(i).wash_time>longestTime){
                    longestTime=cartTypes.get(i).wash_time;
                }
            }
        }
        return longestTime;
    }
    /**
     * Multiplies a fixed fraction of getHeight() by the row count and truncates the result. For
     * example, a height of 1920 gives about 126.34 per row, so 3 rows give 379.
     */
    private int getListHeight(int item_size) {
        float density = 0.06580427f;
        float itemHeight=density*getHeight();
        float item_all=item_size*itemHeight;
        return (int) item_all;
    }
}
