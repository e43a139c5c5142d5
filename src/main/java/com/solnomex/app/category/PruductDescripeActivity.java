/*
 * Shows one product's detail page and lets a logged-in user change that product's cart quantity,
 * open a bottom cart dialog, and go on to order submission. ensureUi reads the product id from the
 * launching intent and sets the VIP flag from login state and a stored preference. It then
 * requests the product details and the cart list, and onResume requests the cart list again. Each
 * cart response replaces cartTypess and recomputes the counts; once the dialog has been opened, it
 * also resets every item to selected and redraws the dialog. The dialog's window, layout and list
 * fields are set only in showShopCartDialog, so the sizing and totals helpers depend on it having
 * run.
 */
package com.solnomex.app.category;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.mslibs.api.CallBack;
import com.mslibs.utils.MsStringUtils;
import com.mslibs.utils.NotificationsUtil;
import com.solnomex.app.R;
import com.solnomex.app.adapter.CartListviewAdapter;
import com.solnomex.app.api.Api;
import com.solnomex.app.order.CurtainActivity;
import com.solnomex.app.order.OrderSubActivity;
import com.solnomex.app.type.CartType;
import com.solnomex.app.type.ProductDescriptType;
import com.solnomex.app.type.UserIsVipResponse;
import com.solnomex.app.user.OpenVIPActivity;
import com.solnomex.app.utils.ImageLoaderUtil;
import com.solnomex.app.widget.FLActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Handles every click itself through onClick, including the select-all, submit and clean views
 * inside the cart dialog.
 */
public class PruductDescripeActivity extends FLActivity implements View.OnClickListener {

    private ImageView toppicture;
    private TextView productname;
    private TextView productdes;
    private TextView productprice;
    private TextView productoldprice;
    private RelativeLayout oldpriceview;
    private TextView memberPrice;
    TextView vipPrice;
    private TextView qingxixiangqing;
    private TextView openVipBtn;//立即开通按钮
    private ImageView memberBtn;//底部开通按钮
    private LinearLayout linlayout_image;//顶部大图的容器

    private ImageView imageview_shopimage;//购物车

    private TextView texview_shopnumber;//红色点状提醒数量
    private TextView texview_idproductcount;//该商品的购买数量
    private TextView view_callkefu;//拨打电话
    private ImageButton view_imagebuttonback;//回退

    //加减按钮
    private Button button_deletenum, button_addnum;

    //该商品的id
    String productid;

    private LayoutInflater mInflater;

    private LinearLayout linearLayout, imageslinerlayout;
    private RelativeLayout relativeLayout;
    private Window window;
    ProductDescriptType productescriptype;//商品的详细信息

    /**
     * Latest cart list from the server. It is null before the first cart response, and again after
     * a page-level add or delete succeeds until the refetch arrives. Each item's flag_shop holds
     * its selection state in the dialog.
     */
    ArrayList<CartType> cartTypess = null;


    /**
     * Detail image urls gathered from image1 to image5; cleared at the start of each product
     * response.
     */
    List<String> imagesUrlList = new ArrayList<>();
    int maxVolume = 0;//商家设置的最大容量
    int count = 0;//当前该商家的购物车内数量
    int idcount = 0;//当前该单品的购物车内数量

    /**
     * Set in ensureUi before any request is sent, so the callbacks that branch on it always find a
     * value.
     */
    Boolean isVip;//是否是会员
    UserIsVipResponse isVipResponse;

//-------------------------------------------------------

    private Dialog cart_Dialog;
    private ListView cart_listview;
    private LinearLayout cart_clean;
    private Button cart_selectAll;
    private Button cart_btnSub;
    private TextView text_total_price;
    private TextView xiyi_time;
    private TextView tex_time_des;
    private LinearLayout liner_time_des;
    /**
     * Stays null until the dialog is first shown; callbackshopcar uses this to decide whether the
     * dialog also needs redrawing.
     */
    private CartListviewAdapter cartListviewAdapter;
    int setwindth;//解析背景图方法中的屏幕宽。下面的解析框架中要使用。
    int setHeight;//解析背景图方法中的屏幕高。下面的解析框架中要使用。

    LinearLayout openVipLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_details);
        mInflater = (LayoutInflater) mActivity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The parsed value caps the total volume of the selected items at checkout.
        maxVolume = MsStringUtils.str2int(mApp.getPreference("maxVolume"));//获得最大容量
        // linkUiVar must run before ensureUi, because the request callbacks started there write
        // into the views looked up here.
        linkUiVar();
        bindListener();
        ensureUi();
    }

    @Override
    public void linkUiVar() {
        // initview both finds the views and attaches this activity as their click listener.
        initview();

    }

    private void initview() {
        // Looks up the page views and registers this activity for back, call, add, delete, the
        // cart icon and both open-VIP controls.
        linlayout_image = (LinearLayout) findViewById(R.id.linlayout_image);
        toppicture = (ImageView) findViewById(R.id.pruduct_detail_imageview);//商品的顶部的大图
        productname = (TextView) findViewById(R.id.pruduct_detail_pruductname);//商品的名称
        productdes = (TextView) findViewById(R.id.pruduct_detail_pruduct_tex_descripe);//商品的描述
        qingxixiangqing = (TextView) findViewById(R.id.pruduct_detail_pruduct_qingxi);//清洗详情介绍
        linearLayout = (LinearLayout) findViewById(R.id.qingxi_layout);//清洗详情的布局
        imageslinerlayout = (LinearLayout) findViewById(R.id.imageslinerlayout);//存放商品的详细图片的容器

        view_imagebuttonback = (ImageButton) findViewById(R.id.pruduct_detail_btn_back);//关闭
        view_callkefu = (TextView) findViewById(R.id.pruduct_detail_call_help);//帮助
        //底部购物车
        imageview_shopimage = (ImageView) findViewById(R.id.pruduct_detail_bottm_shopimage);//图片
        texview_shopnumber = (TextView) findViewById(R.id.pruduct_detail_bottm_txt_number);//数量
        //该商品的购买数量
        texview_idproductcount = (TextView) findViewById(R.id.pruduct_detail_pruduct_number);
        //删除和添加
        button_deletenum = (Button) findViewById(R.id.pruduct_detail_pruduct_btn_delete);
        button_addnum = (Button) findViewById(R.id.pruduct_detail_pruduct_btn_add);
        //===============设置侦听
        view_imagebuttonback.setOnClickListener(this);//关闭
        view_callkefu.setOnClickListener(this);//拨打电话
        button_addnum.setOnClickListener(this);//添加
        button_deletenum.setOnClickListener(this);//删除
        imageview_shopimage.setOnClickListener(this);//购物车

        memberPrice = (TextView) findViewById(R.id.memberPrice);//会员价
        memberBtn = (ImageView) findViewById(R.id.memberBtn);//底部开通按钮
        memberBtn.setOnClickListener(this);
        openVipLayout = (LinearLayout) findViewById(R.id.openVipLayout);
        vipPrice = (TextView) findViewById(R.id.VIPPRICE);
        openVipBtn = (TextView) findViewById(R.id.openVipBtn);//立即开通
        openVipBtn.setOnClickListener(this);
    }

    @Override
    public void ensureUi() {
        //获得该产品的单品id
        Intent intent1 = getIntent();
        // Extra key is "pruductid"; the value is used for the detail request, for the add and
        // delete requests, and for matching cart rows in setPruductNumPrice.
        productid = intent1.getStringExtra("pruductid");
        // VIP only when logged in and the stored "local.solnomex.isvip" value parses to 1; a
        // logged-out user is always treated as non-VIP.
        if (mApp.isLogged()) {
            if (Integer.valueOf(mApp.getPreference("local.solnomex.isvip")) == 1) {
                isVip = true;
            } else {
                isVip = false;
            }
        } else {
            isVip = false;
        }
        // The two requests are independent, so the product and cart responses may arrive in either
        // order.
        new Api(callbackproduct, mApp).getPruductDescrip(productid);
        //初始化同时获取一下
        new Api(callbackshopcar, mApp).listShopCart();
    }

    //会员状态的回调解析，保存到本地配置
    private CallBack callTestIsVip = new CallBack() {
        // Parses the VIP status response and stores the 0/1 flag along with vipDate and svipLevel.
        // A JsonParseException is caught and printed, which leaves the earlier state unchanged.
        @Override
        public void onSuccess(String response) {
            Log.e("", "老用户更新成功222" + response);
            Gson gson = new Gson();
            try {
                isVipResponse = gson.fromJson(response, UserIsVipResponse.class);
                if (isVipResponse != null) {
                    // Only 0 counts as non-VIP; any other value, such as 2, stores "1" and sets
                    // isVip true.
                    if (Integer.valueOf(isVipResponse.isVip) == 0) {
                        mApp.setPreference("local.solnomex.isvip", "0");
                        isVip = false;
                    } else {
                        mApp.setPreference("local.solnomex.isvip", "1");
                        isVip = true;
                    }
                    Log.e("log", "传过来的id----------------------" + productid + "是否是个vip呢" + isVip);
                    mApp.setPreference("local.solnomex.vipdate", isVipResponse.vipDate);
                    mApp.setPreference("local.solnomex.sviplevel", isVipResponse.svipLevel);
                }
            } catch (JsonParseException e1) {
                e1.printStackTrace();
            }
        }

        @Override
        public void onFailure(String message) {
            Log.e("", "老用户更新失败222" + message);
        }
    };

    //顶部具体商品的回掉解析
    CallBack callbackproduct = new CallBack() {
        // Fills the page from the product detail JSON: the top image, the name, the price block,
        // the description and the detail images.
        @Override
        public void onSuccess(String response) {
            imagesUrlList.clear();//清空集合。
            Log.e("log", "该商品的详细信息------------" + response);
            Gson gson = new Gson();
            // The add button later reads vipPrice or memberPrice from this object to send with the
            // request.
            productescriptype = gson.fromJson(response, ProductDescriptType.class);
            setwindth = getWindowManager().getDefaultDisplay().getWidth();
            setHeight = getWindowManager().getDefaultDisplay().getHeight();
            //根据屏幕的宽度重新设置帧布局的高度。
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) linlayout_image.getLayoutParams();
            params.width = setwindth;
            // The image frame is full width and 0.93 of the width in height. For example, a 1080
            // px wide screen gives 1080 × 0.93 = 1004.4, cast down to 1004 px.
            params.height = (int) (setwindth * 0.93);
            linlayout_image.setLayoutParams(params);
            ImageLoaderUtil.setImage(toppicture, productescriptype.image, R.mipmap.default_image100);//商品大图显示
            //商品名
            productname.setText(productescriptype.name);

            //会员价
            if (isVip) {
                memberPrice.setText("¥ " + productescriptype.vipPrice);
                openVipLayout.setVisibility(View.GONE);

            } else {
                memberPrice.setText("¥ " + productescriptype.memberPrice);
                vipPrice.setText("¥ " + productescriptype.vipPrice);
                memberBtn.setVisibility(View.GONE);
                openVipLayout.setVisibility(View.VISIBLE);
            }


            //商品的描述
            if (!TextUtils.isEmpty(productescriptype.introduction)) {
                qingxixiangqing.setText("清洗详情");
                productdes.setText(productescriptype.introduction);
            } else {
                qingxixiangqing.setVisibility(View.GONE);
                productdes.setVisibility(View.GONE);
            }

            //设置商品的详细图片
            if (productescriptype.image1 != null) {
                imagesUrlList.add(productescriptype.image1);
            }
            if (productescriptype.image2 != null) {
                imagesUrlList.add(productescriptype.image2);
            }
            if (productescriptype.image3 != null) {
                imagesUrlList.add(productescriptype.image3);
            }
            if (productescriptype.image4 != null) {
                imagesUrlList.add(productescriptype.image4);
            }
            if (productescriptype.image5 != null) {
                imagesUrlList.add(productescriptype.image5);
            }

            if (imagesUrlList.size() > 0) {
                for (int i = 0; i < imagesUrlList.size(); i++) {
                    // One ImageView per url is appended, with view bounds adjusted to the image
                    // and a center crop.
                    ImageView imageview_flag = new ImageView(PruductDescripeActivity.this);
                    imageview_flag.setAdjustViewBounds(true);
                    imageview_flag.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    ImageLoaderUtil.setImage(imageview_flag, imagesUrlList.get(i), R.mipmap.default_image100);
                    imageslinerlayout.addView(imageview_flag);
                }
            }
        }
    };

    /**
     * 获得购物车回调解析，并设置商品最新的数量和价格
     */
    private CallBack callbackshopcar = new CallBack() {
        @Override
        public void onSuccess(String response) {
            // Replaces cartTypess with the parsed list and updates the counters from it.
            Gson gson = new Gson();
            // The TypeToken keeps the generic ArrayList<CartType> type, so Gson builds CartType
            // elements.
            Type myClass = new TypeToken<ArrayList<CartType>>() {
            }.getType();
            cartTypess = gson.fromJson(response, myClass);
            Log.e("log", "这是详情页购物车数据" + response.toString());

            setPruductNumPrice();//设置商品的数量和价格

            // Runs only after the dialog has been opened once. It resizes the window, marks every
            // item selected, then recomputes the totals, so each refresh resets the selection to
            // all.
            if (cartListviewAdapter != null) {
                setDialogAtrabiut();
                initProductFlag();
                setDialogDate();
                cartListviewAdapter.setList(cartTypess, isVip);
            }
        }
    };

    /**
     * 计算商品此店铺的总数量和该单品的数量
     */
    private void setPruductNumPrice() {
        // Both counters are reset before summing, because callbacks call this repeatedly with a
        // fresh or locally edited list.
        count = 0;
        idcount = 0;
        double total = 0;
        double oldtotal = 0;

        if (cartTypess != null && cartTypess.size() > 0) {
            for (int i = 0; i < cartTypess.size(); i++) {
                // idcount takes the quantity of the row whose productId matches; if several rows
                // match, the last one wins. For example, rows A×2 and B×3 with productid B give
                // count 5 and idcount 3.
                if (productid.equals(cartTypess.get(i).productId)) {
                    idcount = cartTypess.get(i).quantity;
                }
                count += cartTypess.get(i).quantity;

                // The VIP flag picks vipPrice or memberPrice as the unit price; oldtotal uses each
                // row's price field.
                if (isVip) {
                    total += cartTypess.get(i).quantity * MsStringUtils.str2double(cartTypess.get(i).vipPrice);
                } else {
                    total += cartTypess.get(i).quantity * MsStringUtils.str2double(cartTypess.get(i).memberPrice);
                }
                oldtotal += cartTypess.get(i).quantity * MsStringUtils.str2double(cartTypess.get(i).price);
            }
            Log.e("log", "老总价----" + oldtotal + "新总价" + total);
            texview_shopnumber.setText(count + "");//购物车商品数量
            texview_shopnumber.setVisibility(View.VISIBLE);
            texview_idproductcount.setText(idcount + "");//该单品的商品数量
        } else {//购物车内无物品
            // A null or empty list hides the badge and shows 0 for this product.
            texview_shopnumber.setVisibility(View.INVISIBLE);//购物车商品数量
            texview_idproductcount.setText("0");//该单品的商品数量
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pruduct_detail_pruduct_btn_delete: {
                if (mApp.isLogged()) {
                    // idcount is lowered locally before the request; callbackdelete then
                    // refetches, and the server list sets idcount again. At 0 no request is sent.
                    if (idcount > 0) {
                        idcount--;
                        new Api(callbackdelete, mApp).delFromShopCart(productid, 1);
                    } else {
                        //商品数量完了
                        NotificationsUtil.ToastMessage(mContext, "您还没有添加该商品");
                    }
                } else {

                    showMessage("请先登录");
                }
                break;
            }
            case R.id.pruduct_detail_pruduct_btn_add: {
                if (mApp.isLogged()) {
                    // Sends one unit, priced by the VIP flag at click time; callBackadd refetches
                    // the cart on success.
                    idcount++;
                    String price;
                    if (isVip){
                        price=productescriptype.vipPrice;
                    }else{
                       price =productescriptype.memberPrice;
                    }
                    new Api(callBackadd, mApp).addToShopCart(productid, "1",price);
                } else {
                    showMessage("请先登录");

                }
                break;
            }
            case R.id.openVipBtn: {//立即开通vip
                if (!mApp.isLogged()) {
                    showMessage("请先登录");
                } else {
                    openVip();
                }
                break;
            }

            case R.id.pruduct_detail_bottm_shopimage: {
                if (!mApp.isLogged()) {
                    showMessage("请先登录");
                } else {
                    // The dialog opens only for a non-empty list. cartTypess is null between a
                    // successful page-level add or delete and its refetch, which leads to the
                    // add-items message.
                    if (cartTypess != null && cartTypess.size() > 0) {
                        showShopCartDialog();
                    } else {
                        showMessage("请添加商品");
                    }
                }
                break;
            }
            case R.id.cart_clean: {//删除选中的商品
                Log.e("log", "cart_clean被点击了");
                // Joins the ids of the selected rows with commas, then cuts the trailing comma.
                // For example, selected ids 12 and 15 give "12,15".
                String ids = "";
                int del_count = 0;
                for (int i = 0; i < cartTypess.size(); i++) {
                    if (cartTypess.get(i).flag_shop) {
                        //选中状态
                        Log.e("log", "清空：循环条目的状态cartTypes.get(i).flag_shop" + cartTypess.get(i).flag_shop);
                        ids = ids + cartTypess.get(i).productId + ",";
                        del_count++;
                    }
                }
                if (ids.length() > 0) {
                    ids = ids.substring(0, ids.length() - 1);
                    // When every row is selected, a confirm dialog wired to callback_del is shown
                    // first; otherwise the multi-delete request is sent at once.
                    if (del_count == cartTypess.size()) {
                        showDelAllDialog(mActivity, callback_del, ids, "是否删除所有商品", "确认要清空购物车?");
                    } else {
                        new Api(callback_del, mApp).delMultiFromCart(ids);
                    }
                } else {
                    showMessage("请选择删除的商品");
                }
                break;
            }

            case R.id.cart_selectAll: {//全选
                // Sets every row's flag to the opposite of the current select-all state, then
                // redraws the list and the totals.
                if (cart_selectAll.isSelected()) {
                    cart_selectAll.setSelected(false);
                    for (int i = 0; i < cartTypess.size(); i++) {
                        cartTypess.get(i).flag_shop = false;
                    }
                } else {
                    cart_selectAll.setSelected(true);
                    for (int i = 0; i < cartTypess.size(); i++) {
                        cartTypess.get(i).flag_shop = true;
                    }
                }
                cartListviewAdapter.setList(cartTypess, isVip);
                setDialogDate();
                break;
            }
            case R.id.cart_btnSub: {//去结算
                // Sums volume × quantity over selected rows only. For example, volumes 2 and 3
                // with quantities 1 and 2 give 2 + 6 = 8, which must not exceed maxVolume.
                int order_volume = 0;//计算总体积
                // Count the selected rows whose category_type is 1 and 2.
                int typeAll1 = 0, typeAll2 = 0;
                ArrayList<CartType> sub_list = new ArrayList<>();
                for (int i = 0; i < cartTypess.size(); i++) {
                    if (cartTypess.get(i).flag_shop) {
                        sub_list.add(cartTypess.get(i));
                        int quantity = cartTypess.get(i).quantity;
                        order_volume += cartTypess.get(i).volume * quantity;
                        if (cartTypess.get(i).category_type == 1) {
                            typeAll1++;
                        }
                        if (cartTypess.get(i).category_type == 2) {
                            typeAll2++;
                        }
                    }
                }
                // With nothing selected, a message is shown and the switch is left without
                // checking volume.
                if (sub_list.size() == 0) {
                    showMessage("请添加衣物");
                    break;
                }
                if (order_volume <= maxVolume) {
                    boolean curtain = false;//暂无窗帘功能
                    if (curtain) {//此时是窗帘，跳转到窗帘专属页面
                        Intent intent = new Intent(this, CurtainActivity.class);
                        startActivity(intent);
                        cart_Dialog.dismiss();
                    } else {
                        Intent intent = new Intent(this, OrderSubActivity.class);
                        intent.putExtra("cartTypes", sub_list);
                        String allType = "";
                        // allType becomes "lvzhi" only when no selected row has type 1 and at
                        // least one has type 2; otherwise it stays empty.
                        if (typeAll1 == 0 && typeAll2 > 0) {
                            allType = "lvzhi";
                        }
                        intent.putExtra("allType", allType);
                        startActivity(intent);
                        cart_Dialog.dismiss();
                    }
                } else {
                    // An order over maxVolume is not started; a message dialog is shown instead.
                    showMyMsgDialog("已超出云柜最大容量", "建议您分开下单", this, false, false);
                }
                break;
            }
            case R.id.pruduct_detail_call_help:
                //拨打电话
                showCallDialog(this);
                break;
            case R.id.pruduct_detail_btn_back:
                finish();
                break;
        }
    }

    private void openVip() {
        Intent intent = new Intent(mContext, OpenVIPActivity.class);
        startActivity(intent);
    }

    //---------------------------------------------------显示商品底部类型Dialog
    private void showShopCartDialog() {
        // Builds a new bottom-anchored dialog each time and reassigns the shared window,
        // relativeLayout and view fields that setDialogAtrabiut and setDialogDate read. Flags are
        // reset to all selected before the adapter is made, and the list height is set before the
        // first totals are drawn.
        cart_Dialog = new Dialog(mActivity, R.style.my_dialog);
        relativeLayout = (RelativeLayout) LayoutInflater.from(mActivity).inflate(R.layout.layout_dialog_cart, null);
        cart_Dialog.setContentView(relativeLayout);
        window = cart_Dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        cart_Dialog.setCanceledOnTouchOutside(true);
        window.setWindowAnimations(R.style.dialogstyle); // 添加动画
        initDialogView(cart_Dialog);
        initProductFlag();//选择商品状态
        setDialogAtrabiut();//设置弹窗大小
        //获取适配器
        cartListviewAdapter = new CartListviewAdapter(cartTypess, mActivity, isVip);
        cart_listview.setAdapter(cartListviewAdapter);
        setDialogDate();
        cart_Dialog.show();
        // Row callbacks: select toggles one row's flag, while add and delete change the local list
        // first and then send a one-unit request.
        cartListviewAdapter.setOnItemClickListener(new CartListviewAdapter.OnItemClickListener() {
            @Override
            public void onButtonSelectItemClick(Button button, int i) {
                // Deselecting any row clears select-all, and selecting one re-checks whether all
                // rows are now selected.
                if (cartTypess.get(i).flag_shop) {//已选中则取消选中，总价随之减少
                    cartTypess.get(i).flag_shop = false;
                    button.setSelected(false);
                    if (cart_selectAll.isSelected()) {
                        cart_selectAll.setSelected(false);
                    }
                } else {
                    cartTypess.get(i).flag_shop = true;
                    button.setSelected(true);
                    checkIfAllSelect();
                }
                setDialogDate();
                cartListviewAdapter.setList(cartTypess, isVip);
            }

            @Override
            public void onButtonAddItemClick(String productid, int i) {
                //增加按钮
                Log.e("log", "条目选择按钮的回掉" + productid);
                // The quantity is raised locally and the counters are redrawn before the server
                // replies. callBackadd2 does not refetch, so the list stays as edited here.
                cartTypess.get(i).quantity++;
                cartListviewAdapter.setList(cartTypess, isVip);
                setPruductNumPrice();
                String price;
                if (isVip){
                    price=cartTypess.get(i).vipPrice;
                }else{
                    price =cartTypess.get(i).memberPrice;
                }
                //加上价格
                new Api(callBackadd2, mApp).addToShopCart(productid, "1", price);

            }

            @Override
            public void onButtonDeleteItemClick(String productid, int i) {
                //删除按钮
                Log.e("log", "条目选择按钮的回掉" + productid);
                // Deleting the single remaining unit of the single remaining row closes the
                // dialog, and callbackdelete2 refetches the cart.
                if (cartTypess.size()==1&&cartTypess.get(i).quantity==1){//商品只剩一个，且数量为一个，直接清空
                    new Api(callbackdelete2, mApp).delFromShopCart(productid, 1);
                    cart_Dialog.dismiss();
                }else{
                    // A quantity above 1 is lowered in place. At exactly 1 the row is removed and
                    // the window is resized for the shorter list. Both then send a one-unit delete
                    // whose callback only re-checks select-all.
                    if (cartTypess.get(i).quantity > 1) {
                        cartTypess.get(i).quantity--;
                        cartListviewAdapter.setList(cartTypess, isVip);
                        setDialogDate();
                        setPruductNumPrice();
                        new Api(callbackdelete2_2, mApp).delFromShopCart(productid, 1);
                    } else {
                        cartTypess.remove(i);
                        cartListviewAdapter.setList(cartTypess, isVip);
                        setDialogDate();
                        setPruductNumPrice();
                        setDialogAtrabiut();
                        new Api(callbackdelete2_2, mApp).delFromShopCart(productid, 1);
                    }
                }

            }
        });
    }

    private void initDialogView(Dialog cart_dialog) {
        // Finds the dialog views and routes select-all, submit and clean clicks to onClick.
        // Select-all starts selected to match initProductFlag.
        cart_listview = (ListView) cart_dialog.findViewById(R.id.cart_listview);
        cart_selectAll = (Button) cart_dialog.findViewById(R.id.cart_selectAll);
        cart_selectAll.setSelected(true);
        cart_selectAll.setOnClickListener(this);
        cart_btnSub = (Button) cart_dialog.findViewById(R.id.cart_btnSub);
        cart_btnSub.setOnClickListener(this);
        cart_clean = (LinearLayout) cart_dialog.findViewById(R.id.cart_clean);
        cart_clean.setOnClickListener(this);
        text_total_price = (TextView) cart_dialog.findViewById(R.id.text_total_price);
        xiyi_time = (TextView) cart_dialog.findViewById(R.id.xiyi_time);
        tex_time_des = (TextView) cart_dialog.findViewById(R.id.tex_time_des);
        liner_time_des = (LinearLayout) cart_dialog.findViewById(R.id.liner_time_des);
    }

    private void initProductFlag() {
        // Marks every row selected; requires cartTypess to be non-null.
        for (int i = 0; i < cartTypess.size(); i++) {
            cartTypess.get(i).flag_shop = true;//默认全部选中
        }
    }

    //检测全选状态
    private void checkIfAllSelect() {
        // Counts selected rows and sets select-all on when the count equals the list size. The
        // state is written at each selected row, so the last one decides it. With no selected rows
        // the button is left unchanged.
        int flagCount = 0;
        for (int a = 0; a < cartTypess.size(); a++) {
            if (cartTypess.get(a).flag_shop) {
                //如果选择的状态为true,该值加一
                flagCount++;
                Log.e("log", "此时的商品选择数目是" + flagCount);
                //然后和集合的值比较
                if (flagCount == cartTypess.size()) {
                    cart_selectAll.setSelected(true);
                } else {
                    cart_selectAll.setSelected(false);
                }
            }
        }
    }


    private void setDialogAtrabiut() {
        Log.e("log", "如果没有清空,重新设置弹窗高度+1");
        // The window spans the full display width at a y offset of -10.
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = -10;
        int item_size;
        //获取窗口的宽度
        wl.width = getResources().getDisplayMetrics().widthPixels;
        // The list shows at most three rows' height. For example, 5 items give 3 rows, 2 items
        // give 2 rows, and 0 items give 0.
        if (cartTypess.size() >= 3) {
            item_size = 3;
            ViewGroup.LayoutParams list_layoutParams = cart_listview.getLayoutParams();
            list_layoutParams.height = getListHeight(item_size);
            cart_listview.setLayoutParams(list_layoutParams);
        } else {
            item_size = cartTypess.size();
            ViewGroup.LayoutParams list_layoutParams = cart_listview.getLayoutParams();
            list_layoutParams.height = getListHeight(item_size);
            cart_listview.setLayoutParams(list_layoutParams);
        }
        // Measuring with 0, 0 means an unspecified size, so the layout reports its natural height.
        // That height becomes the window height, which is why the list height is set first.
        relativeLayout.measure(0, 0);
        wl.height = relativeLayout.getMeasuredHeight();
        wl.alpha = 9.0f;// 这句就是设置dialog透明度
        window.setAttributes(wl);
    }

    /**
     * 获取条目更新的高度
     */
    private int getListHeight(int item_size) {
        // Each row is 0.17435321 of getHeight(). For example, if getHeight() returns 1000, then 3
        // rows give 3 × 174.35 = 523.06, cast down to 523.
        float itemHeightRatio = (float) 0.17435321;
        float itemHeight = itemHeightRatio * getHeight();
        float item_all = item_size * itemHeight;
        return (int) item_all;
    }

    private void setDialogDate() {
        // Redraws the selected total and the longest wash time, and shows the extra time notice
        // only when both wash groups are selected. The window is resized in either branch, because
        // the notice changes the layout height.
        text_total_price.setText("￥" + getTotalPrice());
        xiyi_time.setText("清洗时间：" + getOrderLongestTime(cartTypess) + "天左右");
        if (checkIfNotificationOrderTime(cartTypess)) {
            liner_time_des.setVisibility(View.VISIBLE);
            setDialogAtrabiut();
        } else {
            liner_time_des.setVisibility(View.GONE);
            setDialogAtrabiut();
        }
    }

    /**
     * True only when the selected rows include both a 7-day wash and a 3 to 5 day wash. For
     * example, times 7 and 4 give true, while 7 and 2 give false.
     */
    public boolean checkIfNotificationOrderTime(ArrayList<CartType> list) {
        boolean hasSevenDayItem = false, hasThreeToFiveDayItem = false;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).flag_shop) {
                if (list.get(i).wash_time == 7) {
                    hasSevenDayItem = true;
                }
                if ((3 <= list.get(i).wash_time) && (list.get(i).wash_time <= 5)) {
                    hasThreeToFiveDayItem = true;
                }
            }
        }
        return hasSevenDayItem && hasThreeToFiveDayItem;
    }

    /**
     * Largest wash_time among selected rows; 0 when none are selected.
     */
    public int getOrderLongestTime(ArrayList<CartType> list) {
        int longestTime = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).flag_shop) {
                if (list.get(i).wash_time > longestTime) {
                    longestTime = list.get(i).wash_time;
                }
            }
        }
        return longestTime;
    }

    /**
     * Sums quantity × unit price over the selected rows, using vipPrice for VIP users and
     * memberPrice otherwise, then passes the sum through doubleFormat1. For example, 2 × "12.5" +
     * 1 × "8" sums to 33.0.
     */
    private double getTotalPrice() {
        double cartSelectTotalPrice = 0;
        for (int i = 0; i < cartTypess.size(); i++) {
            String price;
            if (cartTypess.get(i).flag_shop){
                if (isVip) {//是vip
                    price =cartTypess.get(i).vipPrice;
                } else {//不是vip
                    price =cartTypess.get(i).memberPrice;
                }
                cartSelectTotalPrice += cartTypess.get(i).quantity *MsStringUtils.str2double(price);
            }
        }
        cartSelectTotalPrice = MsStringUtils.doubleFormat1(cartSelectTotalPrice);
        return cartSelectTotalPrice;
    }

    //-----------------------点击操作后刷新页面的回调

    /**
     * 加数量成功后重置数量并重新获取购物车
     */
    private CallBack callBackadd = new CallBack() {
        @Override
        public void onSuccess(String response) {
            // Drops the cached list and count, then refetches; callbackshopcar rebuilds count,
            // idcount and the dialog from the server response.
            count = 0;
            cartTypess = null;
            //获取购物车数据
            new Api(callbackshopcar, mApp).listShopCart();
        }
    };
    /**
     * 减数量成功后重置数量并重新获取购物车
     */
    private CallBack callbackdelete = new CallBack() {
        @Override
        public void onSuccess(String response) {
            // Same refresh as callBackadd, used after a one-unit delete from the page's minus
            // button.
            count = 0;
            cartTypess = null;
            //获取购物车数据
            new Api(callbackshopcar, mApp).listShopCart();
        }
    };


    CallBack callback_del = new CallBack() {
        @Override
        public void onSuccess(String response) {
            Log.e("log", "删除成功,再次获取购物车");
            // The dialog is closed before the refetch, and the response still redraws its views
            // because the adapter remains set.
            cart_Dialog.dismiss();
            new Api(callbackshopcar, mApp).listShopCart();
        }

        @Override
        public void onFailure(String message) {
            // Shows the server's failure message as a toast after the base handling.
            super.onFailure(message);
            NotificationsUtil.ToastMessage(mContext, message);
        }
    };


    //DiaLog中的操作数量的回调
    private CallBack callBackadd2 = new CallBack() {
        @Override
        public void onSuccess(String response) {
            // Only re-checks select-all, because the row was already updated locally before the
            // request.
            checkIfAllSelect();//检测是否全选
        }
    };

    private CallBack callbackdelete2 = new CallBack() {
        @Override
        public void onSuccess(String response) {
            //获取购物车数据
            new Api(callbackshopcar, mApp).listShopCart();
        }
    };
    private CallBack callbackdelete2_2 = new CallBack() {
        @Override
        public void onSuccess(String response) {
            // Only re-checks select-all, because the row was already lowered or removed locally.
            checkIfAllSelect();//检测是否全选
        }
    };


//====================================

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A sticky post lets a subscriber that registers later still receive the cart refresh
        // string.
        EventBus.getDefault().postSticky("local.solnomex.SHUAXIN_CART");//通知主页面刷新购物车
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("log", "PruductDescripeActivity+onResume+重新拉取购物车");
        // Also runs right after onCreate, so the cart list is requested twice on first start.
        new Api(callbackshopcar, mApp).listShopCart();
    }
}
