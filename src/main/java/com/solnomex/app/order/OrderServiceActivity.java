/*
 * Shows an order's progress timeline, its estimated cleaning time and a way to call customer
 * service. onCreate links the views, binds the listeners and then runs ensureUi, which reads the
 * order id and sends two independent requests whose responses may arrive in either order.
 * statusCallBack parses a JSON array of steps, rebuilds the timeline through setList, and only
 * then reveals the scroll view and removes the loading layout. A 403 reply goes through
 * refreshTokenCallBack, which stores a new token and repeats the status request, while a 401 reply
 * sends the user to login. washTimeCallBack fills the estimated-time label from the order detail.
 */
package com.solnomex.app.order;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.chemanman.lib_mgson.MGson;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.mslibs.api.CallBack;
import com.solnomex.app.R;
import com.solnomex.app.api.Api;
import com.solnomex.app.type.OrderServiceType;
import com.solnomex.app.type.OrderViewType;
import com.solnomex.app.type.UserResponse;
import com.solnomex.app.user.UserLoginActivity;
import com.solnomex.app.widget.FLActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 订单进度
 */

public class OrderServiceActivity extends FLActivity {
    LinearLayout llayoutList;
    ImageView imageFinish1,imageFinish2,imageFinish3,imageFinish4,imageFinish5,imageFinish6,imageFinish7,imageFinish8;
    ImageView imageSelect1,imageSelect2,imageSelect3,imageSelect4,imageSelect5,imageSelect6,imageSelect7,imageSelect8;
    TextView text1,text2,text3,text4,text5,text6,text7,text8;
    TextView textTime1,textTime2,textTime3,textTime4,textTime5,textTime6,textTime7,textTime8;
    LinearLayout llayoutDialog;
    TextView textllDesc;
    Button btnllSure,btnllCancal;
    ScrollView mScrollView;
    private TextView jindu_qingxi_time;




    /**
     * Read once in ensureUi and reused by refreshTokenCallBack when it repeats the status request.
     */
    String orderId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navSetContentView(R.layout.activity_order_service);
        // The inflater must be set before ensureUi sends the requests, because setList uses it
        // when the status response arrives.
        mInflater=(LayoutInflater)mActivity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Views are linked before listeners are bound and requests are sent, since both use these
        // fields.
        linkUiVar();
        bindListener();
        ensureUi();
    }
    /**
     * Used only by setList to inflate one row per progress step.
     */
    private LayoutInflater mInflater;

    @Override
    public void linkUiVar() {
        llayoutDialog=(LinearLayout)findViewById(R.id.llayoutDialog);
        textllDesc=(TextView)findViewById(R.id.textllDesc);
        btnllSure=(Button)findViewById(R.id.btnllSure);
        btnllCancal=(Button)findViewById(R.id.btnllCancal);
        llayoutList=(LinearLayout)findViewById(R.id.llayoutList);
        mScrollView=(ScrollView)findViewById(R.id.mScrollView);

        imageFinish1=(ImageView)findViewById(R.id.imageFinish1);
        imageFinish2=(ImageView)findViewById(R.id.imageFinish2);
        imageFinish3=(ImageView)findViewById(R.id.imageFinish3);
        imageFinish4=(ImageView)findViewById(R.id.imageFinish4);
        imageFinish5=(ImageView)findViewById(R.id.imageFinish5);
        imageFinish6=(ImageView)findViewById(R.id.imageFinish6);
        imageFinish7=(ImageView)findViewById(R.id.imageFinish7);
        imageFinish8=(ImageView)findViewById(R.id.imageFinish8);

        imageSelect1=(ImageView)findViewById(R.id.imageSelect1);
        imageSelect2=(ImageView)findViewById(R.id.imageSelect2);
        imageSelect3=(ImageView)findViewById(R.id.imageSelect3);
        imageSelect4=(ImageView)findViewById(R.id.imageSelect4);
        imageSelect5=(ImageView)findViewById(R.id.imageSelect5);
        imageSelect6=(ImageView)findViewById(R.id.imageSelect6);
        imageSelect7=(ImageView)findViewById(R.id.imageSelect7);
        imageSelect8=(ImageView)findViewById(R.id.imageSelect8);

        text1=(TextView)findViewById(R.id.text1);
        text2=(TextView)findViewById(R.id.text2);
        text3=(TextView)findViewById(R.id.text3);
        text4=(TextView)findViewById(R.id.text4);
        text5=(TextView)findViewById(R.id.text5);
        text6=(TextView)findViewById(R.id.text6);
        text7=(TextView)findViewById(R.id.text7);
        text8=(TextView)findViewById(R.id.text8);

        textTime1=(TextView)findViewById(R.id.textTime1);
        textTime2=(TextView)findViewById(R.id.textTime2);
        textTime3=(TextView)findViewById(R.id.textTime3);
        textTime4=(TextView)findViewById(R.id.textTime4);
        textTime5=(TextView)findViewById(R.id.textTime5);
        textTime6=(TextView)findViewById(R.id.textTime6);
        textTime7=(TextView)findViewById(R.id.textTime7);
        textTime8=(TextView)findViewById(R.id.textTime8);


        //预计时间
        jindu_qingxi_time = (TextView)findViewById(R.id.jindu_qingxi_time);
    }



    @Override
    public void bindListener() {

        //点击空白处拒绝退出
        llayoutDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                return;
            }
        });

        btnllCancal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llayoutDialog.setVisibility(View.GONE);
                // The sub-text under the dialog is hidden together with the overlay.
                findViewById(R.id.dialogSubText).setVisibility(View.GONE);
            }
        });

        //拨打客服电话
        btnllSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llayoutDialog.setVisibility(View.GONE);
                // ACTION_CALL dials directly and needs the call permission; without it
                // startActivity throws SecurityException, which is caught here. The overlay is
                // already hidden either way, but the sub-text is hidden only when the call starts.
                try {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mApp.getPreference("solnomex_kf_number")));
                    mActivity.startActivity(intent);
                    findViewById(R.id.dialogSubText).setVisibility(View.GONE);
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
        });
    }




    @Override
    public void ensureUi() {
        setNavbarTitleText("订单进度");
        orderId=getIntent().getStringExtra("orderId");
        hideRight(false);
        getRight().setText("联系客服");
        getRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCallDialog(mActivity);
            }
        });

        showLoadingLayout();
        // The content stays hidden until the status response succeeds; on the failure paths it is
        // never shown.
        mScrollView.setVisibility(View.GONE);
        Log.e("log","当前的订单id为"+orderId);
        // Both requests are sent at once, with no order between their callbacks, so the time label
        // may fill before or after the timeline.
        new Api(statusCallBack,mApp).listOrderServiceStatus(orderId);

        new Api(washTimeCallBack,mApp).getOrderDetail(orderId);

        // The dialog shows the same preference value that the call button dials.
        textllDesc.setText(""+mApp.getPreference("solnomex_kf_number"));
        findViewById(R.id.dialogSubText).setVisibility(View.VISIBLE);
    }

    /**
     * This shows the largest wash_time among the order items, since the order takes as long as its
     * slowest item. For items of 2, 5 and 3 days it shows 5. A null parse result or a null or empty
     * item list gives 0, and negative values never replace the starting 0.
     */
    CallBack washTimeCallBack = new CallBack(){
        @Override
        public void onSuccess(String response) {

            orderViewType = MGson.newGson().fromJson(response, OrderViewType.class);
            int longestTime = 0 ;
            if (orderViewType != null && orderViewType.orderItems != null){
                for (int i = 0 ; i< orderViewType.orderItems.size();i++){
                    if (longestTime <orderViewType.orderItems.get(i).wash_time){
                        longestTime = orderViewType.orderItems.get(i).wash_time;
                    }
                }
            }

            jindu_qingxi_time.setText("清洗时长"+longestTime+"天左右时间(清洗时长从云柜存衣起算)");

        }
    };

    private OrderViewType orderViewType;

    CallBack statusCallBack=new CallBack(){
        @Override
        public void onSuccess(String response) {
            Log.e("log","订单进度回掉数据"+response);
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // OrderServiceType objects rather than plain maps.
            Type listType = new TypeToken<ArrayList<OrderServiceType>>() {
            }.getType();
            try {
                ArrayList<OrderServiceType> items = gson.fromJson(response, listType);
                // A null or empty list leaves llayoutList untouched, yet the scroll view is still
                // shown below. A syntax error is caught and handled the same way.
                if (items != null && items.size() > 0) {
                    setList(items);
                }
            } catch (JsonSyntaxException e1) {
                e1.printStackTrace();
            }
            mScrollView.setVisibility(View.VISIBLE);
            dismissLoadingLayout();
        }
        @Override
        public void onFailure(String message) {
            super.onFailure(message);
            // The code is read from the callback after the base failure handling has run.
            int errorCode=getCode();
            // On 403 the loading layout stays up while the token is refreshed.
            // refreshTokenCallBack then repeats the status request.
            if(errorCode==403){
                new Api(refreshTokenCallBack,mApp).refreshToken(mApp.getrefreshToken());
            }else if(errorCode==401){
                dismissLoadingLayout();
                showMessage("登录状态失效，需重新登录");
                // The finish broadcast goes through LocalBroadcastManager, so only receivers
                // registered with it in this app receive it.
                LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent("com.solnomex.FINISH"));
                startActivity(new Intent(mContext, UserLoginActivity.class));
                // Finishing here means pressing back on the login screen does not return to this
                // order.
                finish();
            }else{
                dismissLoadingLayout();
                showMessage(message);
            }
        }
    };


    /**
     * The status request is retried only when the refresh response carries a token. The retry goes
     * through the same statusCallBack, so its 403 and 401 handling applies again. A refresh that
     * fails or brings no token dismisses the loading layout.
     */
    CallBack refreshTokenCallBack=new CallBack(){
        @Override
        public void onSuccess(String response) {
            Gson gson = new Gson();
            try {
                UserResponse userResponse=gson.fromJson(response, UserResponse.class);
                if(userResponse!=null&&userResponse.token!=null){
                    // The new token is stored before the retry is sent.
                    mApp.setPreference("local.solnomex.token",userResponse.token);
                    new Api(statusCallBack,mApp).listOrderServiceStatus(orderId);
                    return;
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
            dismissLoadingLayout();

        }
        @Override
        public void onFailure(String message) {
            super.onFailure(message);
            dismissLoadingLayout();
            showMessage(message);
        }

    };

    /**
     * Rebuilds the timeline from scratch, so a repeated status response replaces the rows instead
     * of adding to them. The show value picks the style: 0 gives light gray text, 1 gives dark
     * text and the small round icon, and 2 gives dark text and a visible select marker. Any other
     * value keeps the row layout's defaults.
     */
    private void setList(ArrayList<OrderServiceType> items){

        llayoutList.removeAllViews();
        for(int i=0;i<items.size();i++){
            // With a null parent the row's root layout params are dropped, and addView gives it
            // default LinearLayout params.
            View item=mInflater.inflate(R.layout.list_item_order_service, null);
            llayoutList.addView(item);
            View  viewline1=item.findViewById(R.id.viewline1);
            View viewline2=item.findViewById(R.id.viewline2);
            ImageView imageFinish=(ImageView)item.findViewById(R.id.imageFinish);
            ImageView imageSelect=(ImageView)item.findViewById(R.id.imageSelect);
            TextView textContent=(TextView)item.findViewById(R.id.textContent);
            TextView textTime=(TextView)item.findViewById(R.id.textTime);
            textContent.setText(items.get(i).description);
            textTime.setText(items.get(i).createdTime);
            //未执行
            if(items.get(i).show==0){
                textContent.setTextColor(getResources().getColor(R.color.gray999));
            }else if(items.get(i).show==1){
                textContent.setTextColor(getResources().getColor(R.color.gray333));
                imageFinish.setImageDrawable(getResources().getDrawable(R.mipmap.order_small_round));
            }else if(items.get(i).show==2){
                textContent.setTextColor(getResources().getColor(R.color.gray333));
                imageSelect.setVisibility(View.VISIBLE);
            }
            // The upper connector is hidden on the first row and the lower one on the last row.
            // For three steps, row 0 shows only the lower line, row 1 shows both and row 2 shows
            // only the upper one. A single step shows neither.
            if(i==0){
                viewline1.setVisibility(View.GONE);
            }else{
                viewline1.setVisibility(View.VISIBLE);
            }
            if(i==items.size() -1){
                viewline2.setVisibility(View.GONE);
            }else{
                viewline2.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
