/*
 * Feeds a paged, pull-to-refresh list of the user's orders. asyncData asks Api.listMyOrders for
 * the current type and page, and the callback parses the reply with Gson into OrderListType,
 * resets or extends mDataList, and decides whether another page exists. inGetView binds each order
 * row, picking the status text and up to three action buttons from orderStatus, subStatus,
 * is_service and is_paid; each click acts on the button's label at that moment and opens payment,
 * cancel, progress, share or service-confirmation flows. A 403 reply triggers a token refresh that
 * stores the new token and repeats the same request, while a 401 broadcasts com.solnomex.FINISH
 * and opens the login screen.
 */
package com.solnomex.app.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chemanman.lib_mgson.MGson;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mslibs.api.CallBack;
import com.mslibs.utils.MsStringUtils;
import com.mslibs.widget.MSListViewItem;
import com.mslibs.widget.MSPullListView;
import com.solnomex.app.MainApplication;
import com.solnomex.app.R;
import com.solnomex.app.api.Api;
import com.solnomex.app.fragment.OrderFragment;
import com.solnomex.app.order.OrderBackwashingActivity;
import com.solnomex.app.order.OrderPayActivity;
import com.solnomex.app.order.OrderServiceActivity;
import com.solnomex.app.order.OrderViewActivity;
import com.solnomex.app.order.ServiceConfirmActivity;
import com.solnomex.app.order.ServiceOrderViewActivity;
import com.solnomex.app.type.CategoryType;
import com.solnomex.app.type.OrderListType;
import com.solnomex.app.type.OrderSubType;
import com.solnomex.app.type.PreOrderType;
import com.solnomex.app.type.UserResponse;
import com.solnomex.app.user.UserLoginActivity;
import com.solnomex.app.utils.ImageLoaderUtil;
import com.solnomex.app.widget.FLActivity;

import java.util.ArrayList;
import java.util.Random;

public class OrderList extends MSPullListView {

    private MainApplication mainApp;
    private LayoutInflater mInflater;
    String type;
    boolean is_bottom=false;
    OrderListType orderListType;
    OrderFragment orderFragment;
    /**
     * True until the first asyncData call, which shows the fragment's loading panel and clears
     * this flag; nothing shown here sets it back, so later reloads and page loads skip that panel.
     */
    boolean refresh=true;
    CategoryType categoryType;
    /**
     * Order id of the latest preOrder request; the preOrder callback reads it when building the
     * confirmation intent, so a second request sent before the first reply arrives overwrites it.
     */
    String selectOrderId;
    /**
     * The activity must be an FLActivity or the cast throws ClassCastException; this constructor
     * leaves type and orderFragment null.
     */
    public OrderList(PullToRefreshListView lv,Activity activity) {
        super(lv, 2, activity);
        this.mainApp = ((FLActivity) activity).mApp;
        this.mInflater = (LayoutInflater) mActivity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initStart();
    }

    public OrderList(PullToRefreshListView lv, Activity activity,String type) {
        super(lv, 2, activity);
        this.mInflater = (LayoutInflater) mActivity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mainApp = ((FLActivity) activity).mApp;
        this.type=type;
        initStart();
    }
    /**
     * Only this constructor assigns orderFragment, which asyncData and every callback call for the
     * loading, empty, retry, cancel and share panels.
     */
    public OrderList(PullToRefreshListView lv, Activity activity,String type,OrderFragment orderFragment ) {
        super(lv, 2, activity);
        this.mInflater = (LayoutInflater) mActivity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mainApp = ((FLActivity) activity).mApp;
        this.type=type;
        this.orderFragment=orderFragment;
        initStart();
    }
    /**
     * Reloads with the type already stored, through the base class's refreshStart.
     */
    public void refresh(){
        refreshStart();
    }

    /**
     * Stores the filter that listMyOrders receives and then reloads; later page loads and the
     * retry panel reuse the same type.
     */
    public void refresh(String type){
        this.type=type;
        refreshStart();

    }

    @Override
    public void ensureUi() {
        // Page size 10 is set before super.ensureUi; the success callback's more-page test
        // multiplies page by the same 10.
        mPerpage = 10;
        super.ensureUi();
        itemOnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int id = (Integer) v.getTag();
            }

        };
    }


    private View.OnClickListener itemOnClickListener;


    @Override
    public void asyncData() {
        if (refresh){
            orderFragment.ShowLoading();
            refresh=false;
        }
        new Api(callback, mainApp).listMyOrders(type,page);

    }
    /**
     * Handles list replies: success rebuilds or extends the rows, and failure branches on the code
     * returned by getCode.
     */
    CallBack callback = new CallBack() {
        public void onSuccess(String result) {
            Gson gson = new Gson();
            Log.e("log","订单界面详细的数据"+result);
            ArrayList<OrderListType.OrderType> orderArry = null;

            // A reply without data leaves orderArry null, so nothing is appended and
            // setMorePage(false) ends paging.
            orderListType = gson.fromJson(result, OrderListType.class);
            Log.d("log", "onSuccess+数量 " + (orderListType != null ? orderListType.data : null));
            if (orderListType != null) {
                if (orderListType.data != null){
                    orderArry = orderListType.data;
                }
            }

            // ACTION_INIT and ACTION_REFRESH have no break and fall through into ACTION_MORE, so a
            // first load or a refresh clears both lists and then appends exactly like a page load.
            switch (actionType) {
                //普通刷新
                case ACTION_INIT:
                    //重新刷新
                case ACTION_REFRESH:
                    mLVIsList.clear();
                    mDataList.clear();
                // 添加刷新
                case ACTION_MORE:
                    if (orderArry != null) {
                        if (orderArry.size() == 0) {
                            // The empty panel appears only when the first page has no orders; an
                            // empty later page just stops paging.
                            if (page == 1) {
                                orderFragment.showEmpty();
                            }
                        }else {
                            orderFragment.disshowEmpty();
                            mDataList.addAll(orderArry);
                        }
                    }
                    break;
            }
            // Another page is offered while the server's total reaches the rows requested so far.
            // Example: totalOrders 25 gives true on page 2 (25 >= 20) and false on page 3 (25 <
            // 30).
            if (orderArry != null&&orderListType.totalOrders >= page * 10&&orderArry.size()>0) {
                setMorePage(true);
                is_bottom=false;
            } else {
                setMorePage(false);
            }
            // setFinish and hiding the loading panel run after every successful reply, whether or
            // not it held orders.
            setFinish();
            orderFragment.DisShowLoading();

        }

        public void onFailure(String message) {
            int errorCode = getCode();

            // 403 refreshes the token and lets refreshTokenCallback repeat the request; 401 ends
            // the session and opens login; any other code shows the retry panel with the message
            // and the current type.
            if (errorCode == 403) {

                // The loading panel stays up here; the repeated request's success hides it, and so
                // does refreshTokenCallback's onFailure.
                new Api(refreshTokenCallback, mainApp).refreshToken(mainApp.getrefreshToken());
            }else if (errorCode == 401){
                ((FLActivity)mActivity).dismissLoadingLayout();
                showMessage("登录状态失效，需重新登录");
                // 发送的全局外镀的广播
                LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent("com.solnomex.FINISH"));
                mActivity.startActivity(new Intent(mContext, UserLoginActivity.class));
            }else {
                orderFragment.DisShowLoading();
                orderFragment.ShowLoading(message, type);
            }

        }
    };


    /**
     * 刷新token 回调
     */
    CallBack refreshTokenCallback = new CallBack() {
        public void onSuccess(String result) {
            Gson gson = new Gson();
            try {
                UserResponse userResponse = gson.fromJson(result, UserResponse.class);
                if (userResponse != null) {
                    if (userResponse.token != null) {
                        // The new token is stored under this preference key, then the failed page
                        // request is repeated. A reply without a token ends the session below.
                        mainApp.setPreference("local.solnomex.token", userResponse.token);
                        // asyncData reuses the current type and page, so the page that hit 403 is
                        // fetched again, and because refresh is already false the loading panel is
                        // not shown a second time.
                        asyncData();
                        return;
                    }
                }
                onFailure("登录状态失效，需重新登录");
            } catch (JsonParseException e) {
                e.printStackTrace();
                onFailure("登录状态失效，需重新登录");
            }
        }
        @Override
        public void onFailure(String message) {
            super.onFailure(message);
            // A refresh that fails, or gives no token, ends the session; a lost connection shows
            // the retry panel.
            orderFragment.DisShowLoading();
            if (getCode() == 0) {
                orderFragment.ShowLoading(message, type);
            } else {
                showMessage("登录状态失效，需重新登录");
                LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent("com.solnomex.FINISH"));
                mActivity.startActivity(new Intent(mContext, UserLoginActivity.class));
            }
        }
    };

    /**
     * Reply to preServiceOrder, parsed with MGson into PreOrderType and forwarded to
     * ServiceConfirmActivity with its coupon options, discount list and random value plus
     * selectOrderId. No failure handler is overridden, so errors go to CallBack's own onFailure.
     */
    CallBack preOrder = new CallBack() {
        @Override
        public void onSuccess(String result) {
            PreOrderType order;
            MGson mGson=MGson.newGson();
            order=mGson.fromJson(result,PreOrderType.class);
            Intent intent=new Intent(mContext, ServiceConfirmActivity.class);
            intent.putExtra("couponArr",order.couponOptions);
            intent.putExtra("discount",order.discountList);
            intent.putExtra("randomNum",order.random);
            intent.putExtra("orderId",selectOrderId);
            mActivity.startActivity(intent);
        }
    };

    /**
     * 更新数据回调
     */
    CallBack CallBack_update = new CallBack() {
        // Reports a successful cancellation and reloads the list with the current type.
        public void onSuccess(String result) {
            showMessage("取消成功");
            refresh();
        }

        @Override
        public void onFailure(String message) {
            // Runs the base handling first, then shows the server's message as a toast-style
            // notice through showMessage.
            super.onFailure(message);
            showMessage(message);
        }

    };
    /**
     * Builds a random decimal string for the pre-order request and records orderId for the reply
     * handler.
     */
    private void preOrder(String orderId) {
        long min = 1;
        long max = 10000000;
// 获得一个介于[min, max)之间的随机长整型数
        long randomNum = (long) (min + (long) (new Random().nextDouble() * (max - min)));
        System.out.println(randomNum);
        // The digits are not zero-padded, so 42 gives "0.42" and 4200000 gives "0.4200000".
        String random="0."+randomNum;
        selectOrderId=orderId;
        new Api(preOrder,mainApp).preServiceOrder(orderId,random);
    }

    @Override
    public void inGetView(View view, int position) {
        super.inGetView(view, position);
        if (mDataList.get(position) instanceof OrderListType.OrderType) {
            final OrderListType.OrderType orderType = (OrderListType.OrderType) mDataList.get(position);
            TextView textNo = (TextView) view.findViewById(R.id.textNo);
            TextView textTotal = (TextView) view.findViewById(R.id.textTotal);
            TextView textTime = (TextView) view.findViewById(R.id.textTime);
            TextView textOrderType= (TextView) view.findViewById(R.id.textOrderType);
            TextView order_place= (TextView) view.findViewById(R.id.order_place);

            LinearLayout llayoutList= (LinearLayout) view.findViewById(R.id.llayoutList);
            TextView textShopNum2= (TextView) view.findViewById(R.id.textShopNum2);

            LinearLayout llayoutBtn= (LinearLayout) view.findViewById(R.id.llayoutBtn);

            LinearLayout llayoutOrder= (LinearLayout) view.findViewById(R.id.llayoutOrder);
            final Button btnAction1= (Button) view.findViewById(R.id.btnAction1);
            final Button btnAction2= (Button) view.findViewById(R.id.btnAction2);
            final Button btnAction3= (Button)view.findViewById(R.id.btnAction3);

            // Tapping the order body opens the service detail screen when is_service parses to 1
            // and the plain order detail otherwise, both with fromSuccess "0".
            llayoutOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Integer.parseInt(orderType.is_service)==1){
                        Intent intent=new Intent(mContext,ServiceOrderViewActivity.class);
                        intent.putExtra("orderId",orderType.orderId);
                        intent.putExtra("fromSuccess","0");
                        mActivity.startActivity(intent);
                    }else {
                        Intent intent=new Intent(mContext,OrderViewActivity.class);
                        intent.putExtra("orderId",orderType.orderId);
                        intent.putExtra("fromSuccess","0");
                        mActivity.startActivity(intent);
                    }

                }
            });
            textNo.setText("订单号：" + orderType.orderId);
            textTotal.setText("订单金额：" + orderType.totalPrice);
            textTime.setText(orderType.createDate);
            order_place.setText("云柜点："+orderType.box_name);

            // The button texts set here are what the click listeners below match on, so any label
            // change must be mirrored there. Statuses outside 1 to 6, and service subStatus values
            // other than 210, 220, 230 and 240, change no view in this switch.
            switch (Integer.parseInt(orderType.orderStatus)) {
                case 1: // 未支付
                    btnAction1.setText("继续支付");
                    btnAction2.setText("取消订单");
                    llayoutBtn.setVisibility(View.VISIBLE);
                    break;
                case 2: // 已支付
                    // Service orders choose their row from subStatus; only 230 gives btnAction2
                    // the confirm-visit label that starts preOrder.
                    if (orderType.is_service.equals("1")){
                        switch (Integer.parseInt(orderType.subStatus)){
                            case 210:
                                textOrderType.setText("已预约");
                                btnAction1.setText("取消上门");
                                btnAction1.setVisibility(View.GONE);
                                btnAction2.setText("取消上门");
                                btnAction2.setBackgroundResource(R.drawable.cell_bg_cancal3);
                                btnAction2.setVisibility(View.VISIBLE);
                                btnAction3.setText("订单进度");
                                llayoutBtn.setVisibility(View.VISIBLE);
                                break;
                            case 220:
                                textOrderType.setText("客服确认预约时间");
                                btnAction1.setText("取消上门");
                                btnAction1.setVisibility(View.GONE);
                                btnAction2.setText("取消上门");
                                btnAction2.setBackgroundResource(R.drawable.cell_bg_cancal3);
                                btnAction2.setVisibility(View.VISIBLE);
                                btnAction3.setText("订单进度");
                                llayoutBtn.setVisibility(View.VISIBLE);
                                break;
                            case 230:
                                textOrderType.setText("师傅上门，客服生成订单");
                                btnAction1.setText("确认上门");
                                btnAction1.setVisibility(View.GONE);
                                btnAction2.setText("确认上门");
                                btnAction2.setBackgroundResource(R.drawable.cell_bg_cancal3);
                                btnAction2.setVisibility(View.VISIBLE);
                                btnAction3.setText("订单进度");
                                llayoutBtn.setVisibility(View.VISIBLE);
                                break;
                            case 240:
                                textOrderType.setText("用户确认订单");
                                btnAction1.setVisibility(View.GONE);
                                btnAction2.setVisibility(View.GONE);
                                btnAction3.setText("订单进度");
                                llayoutBtn.setVisibility(View.VISIBLE);
                                break;
                        }
                    }else {
                        textOrderType.setText(R.string.order_cunyi);
                        btnAction1.setText("取消订单");
                        btnAction1.setVisibility(View.GONE);
                        btnAction2.setText("取消订单");
                        btnAction2.setBackgroundResource(R.drawable.cell_bg_cancal3);
                        btnAction2.setVisibility(View.VISIBLE);
                        btnAction3.setText("订单进度");
                        llayoutBtn.setVisibility(View.VISIBLE);
                    }

                    break;
                case 3: // 完成衣物进行清洗
                    textOrderType.setText(R.string.order_qingxizhong);
                    llayoutBtn.setVisibility(View.VISIBLE);
                    btnAction1.setVisibility(View.GONE);
                    btnAction2.setVisibility(View.GONE);
                    btnAction3.setText("订单进度");
                    break;
                // The pay button shows only for an unpaid order whose subStatus is 430. Example:
                // is_paid "0" with subStatus 430 shows btnAction2 labelled for payment, while
                // is_paid "1", a null is_paid or another subStatus hides both left buttons.
                case 4: // 清洗完成支付配送
                    if (orderType.is_service.equals("1")){
                        textOrderType.setText("待付款");
                    }else {
                        textOrderType.setText(R.string.order_daiqu);
                    }
                    btnAction1.setText("取消订单");
                    btnAction1.setVisibility(View.INVISIBLE);
                    btnAction2.setText("立即支付");
                    btnAction2.setBackgroundResource(R.drawable.cell_bg_cancal2);
                    btnAction2.setTextColor(mActivity.getResources().getColor(R.color.white));
                    btnAction2.setVisibility(View.VISIBLE);
                    btnAction3.setText("订单进度");
                    if (orderType.is_paid!=null){
                        if (orderType.is_paid.equals("0") ){
                            if(Integer.parseInt(orderType.subStatus)==430){
                                Log.e("log","待收衣is_paid"+orderType.is_paid);
                                llayoutBtn.setVisibility(View.VISIBLE);
                            }else {
                                btnAction1.setVisibility(View.GONE);
                                btnAction2.setVisibility(View.GONE);
                            }

                        }else {
                            btnAction1.setVisibility(View.GONE);
                            btnAction2.setVisibility(View.GONE);
                        }
                    }else {
                        btnAction1.setVisibility(View.GONE);
                        btnAction2.setVisibility(View.GONE);
                    }

                    break;
                // Completed orders keep only btnAction3, relabelled for sharing, so its listener
                // calls orderFragment.showShare instead of opening progress.
                case 5:
                    textOrderType.setText(R.string.order_wancheng);
                    btnAction3.setText("立即分享");
                    if (orderType.washagainId.equals("0")){
                        btnAction3.setTextColor(mActivity.getResources().getColor(R.color.white));
                        btnAction3.setBackgroundResource(R.drawable.cell_bg_juse);
                    }else {
                        btnAction3.setTextColor(mActivity.getResources().getColor(R.color.white));
                        btnAction3.setBackgroundResource(R.drawable.cell_bg_juse);

                    }

                    btnAction1.setText("申请返洗");
                    btnAction1.setBackgroundResource(R.drawable.cell_bg_cancal3) ;
                    btnAction1.setVisibility(View.GONE);
                    btnAction2.setVisibility(View.GONE);
                    llayoutBtn.setVisibility(View.VISIBLE);
                    break;
                // Cancelled orders hide all three buttons; only the status label and order details
                // remain.
                case 6:
                    if (orderType.is_service.equals("1")){
                        textOrderType.setText("取消上门");
                    }else {
                        textOrderType.setText(R.string.order_quxiao);
                    }

                    btnAction1.setText("继续支付");
                    btnAction2.setText("取消订单");
                    llayoutBtn.setVisibility(View.VISIBLE);
                    btnAction1.setVisibility(View.GONE);
                    btnAction2.setVisibility(View.GONE);
                    btnAction3.setVisibility(View.GONE);
                    break;
            }
            ArrayList<OrderListType.OrderType.OrderItemType> orderItemArr=new ArrayList<OrderListType.OrderType.OrderItemType>();
            // At most the first three item images are shown. The count label below sums the
            // quantities of the full list.
            if (orderType.orderItem.size()>3){
                orderItemArr.addAll(orderType.orderItem.subList(0,3));
            }else {
                orderItemArr.addAll(orderType.orderItem);
            }

            // Quantity strings are parsed as floats and the sum is truncated by the int cast:
            // quantities "2" and "1.5" total 3.5 and show as 共3件. A non-numeric quantity throws
            // NumberFormatException.
            float allCount=0;
            for(int i=0;i<orderType.orderItem.size();i++){
                allCount+=Float.parseFloat(orderType.orderItem.get(i).quantity);
            }

            // One thumbnail view is inflated for each shown item and appended to llayoutList, with
            // the image loaded through ImageLoaderUtil.
            for (int i=0;i<orderItemArr.size();i++) {
                View orderView = mInflater.inflate(R.layout.list_item_order_shop3, null);
                ImageView imageIcon= (ImageView) orderView.findViewById(R.id.imageIcon);
                ImageLoaderUtil.setImage(imageIcon,orderItemArr.get(i).image,R.mipmap.default_image100);
                llayoutList.addView(orderView);
            }
            textShopNum2.setText("共"+(int)allCount+"件");
            // Each listener reads its button's label at click time, so the action follows whatever
            // the status switch set. The pay branches send OrderPayActivity an OrderSubType
            // holding only orderId, type 2, and totalPrice converted by MsStringUtils.str2double.
            btnAction1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (btnAction1.getText().equals("继续支付")){
                        OrderSubType orderSubType=new OrderSubType();
                        orderSubType.orderId=orderType.orderId;
                        Intent intent = new Intent(mContext, OrderPayActivity.class);
                        intent.putExtra("orderSubType", orderSubType);
                        intent.putExtra("type", 2);
                        intent.putExtra("sub_money", MsStringUtils.str2double(orderType.totalPrice));
                        mActivity.startActivity(intent);
                    }else if(btnAction1.getText().equals("取消订单")||btnAction1.getText().equals("取消上门")){
                        orderFragment.ShowCancal(orderType.orderId);
                    }else if (btnAction1.getText().equals("申请返洗")){
                        Intent intent=new Intent(mContext, OrderBackwashingActivity.class);
                        intent.putExtra("orderId",orderType.orderId);
                        mActivity.startActivity(intent);
                    }else if (btnAction1.getText().equals("立即分享")){
                        orderFragment.showShare();
                    }else if (btnAction1.getText().equals("立即支付")){
                        OrderSubType orderSubType=new OrderSubType();
                        orderSubType.orderId=orderType.orderId;
                        Intent intent = new Intent(mContext, OrderPayActivity.class);
                        intent.putExtra("orderSubType", orderSubType);
                        intent.putExtra("type", 2);
                        intent.putExtra("sub_money", MsStringUtils.str2double(orderType.totalPrice));
                        mActivity.startActivity(intent);
                    }

                }
            });

            // Alongside the pay, cancel, share and rewash labels, btnAction2 alone handles the
            // confirm-visit label, calling preOrder, which ends in ServiceConfirmActivity.
            btnAction2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 取消订单
                    if(btnAction2.getText().equals("取消订单")||btnAction2.getText().equals("取消上门")){
                        orderFragment.ShowCancal(orderType.orderId);
                    } else if (btnAction2.getText().equals("立即分享")){
                        orderFragment.showShare();
                    } else if (btnAction2.getText().equals("申请返洗")){
                        Intent intent=new Intent(mContext, OrderBackwashingActivity.class);
                        intent.putExtra("orderId",orderType.orderId);
                        mActivity.startActivity(intent);
                    }else if (btnAction2.getText().equals("立即支付")) {
                        OrderSubType orderSubType=new OrderSubType();
                        orderSubType.orderId=orderType.orderId;
                        Intent intent = new Intent(mContext, OrderPayActivity.class);
                        intent.putExtra("orderSubType", orderSubType);
                        intent.putExtra("type", 2);
                        intent.putExtra("sub_money", MsStringUtils.str2double(orderType.totalPrice));
                        mActivity.startActivity(intent);
                    }else if (btnAction2.getText().equals("确认上门")){
                        preOrder(orderType.orderId);
                    }
                }
            });
            // btnAction3 opens OrderServiceActivity for the progress label, or calls
            // orderFragment.showShare for the share label set on completed orders.
            btnAction3.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                   if (btnAction3.getText().equals("订单进度")){
                       Intent intent=new Intent(mContext,OrderServiceActivity.class);
                       intent.putExtra("orderId",orderType.orderId);
                       mActivity.startActivity(intent);
                   }else if (btnAction3.getText().equals("立即分享")){
                       orderFragment.showShare();
                   }
                }
            });



        }
    }

    @Override
    public MSListViewItem matchListItem(Object obj, int index) {
        MSListViewItem LVItem = null;
        if (obj instanceof OrderListType.OrderType) {
            LVItem = new MSListViewItem(index, mActivity, R.layout.list_item_order,itemOnClickListener);

        }
        return LVItem;
    }

}
