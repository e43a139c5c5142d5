/*
 * Fills a pull-to-refresh list of question-and-answer rows for UserServiceInfoActivity, choosing
 * the request by type: 1 calls listFaq and 2 calls backMoneyStandard. asyncData sends the request
 * to callback, which parses a JSON array of ServiceType into mDataList, and matchListItem and
 * inGetView then turn each entry into a row. Failures branch on the HTTP code: a 403 swaps the
 * refresh token through refreshTokenCallback and retries asyncData, a 401 broadcasts a finish
 * action and opens login, and any other code shows a tip layer with a retry button.
 */
package com.solnomex.app.list;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mslibs.api.CallBack;
import com.mslibs.widget.MSListViewItem;
import com.mslibs.widget.MSPullListView;
import com.solnomex.app.MainApplication;
import com.solnomex.app.R;
import com.solnomex.app.api.Api;
import com.solnomex.app.type.ServiceType;
import com.solnomex.app.type.UserResponse;
import com.solnomex.app.user.UserLoginActivity;
import com.solnomex.app.user.UserServiceInfoActivity;
import com.solnomex.app.widget.FLActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ServiceList extends MSPullListView {

    private MainApplication mainApp;

    UserServiceInfoActivity activity;

    /**
     * type selects both the request made in asyncData and how inGetView fills a row; mainApp and
     * the loading layers come from the activity passed in.
     */
    public ServiceList(PullToRefreshListView lv, UserServiceInfoActivity activity,int type) {
        super(lv, 2, activity);
        this.mainApp = activity.mApp;
        this.activity = activity;
        this.type = type;
        initStart();
    }

    int type;
    /**
     * True until the first asyncData call, so the full-screen loading layer is shown only for that
     * first load.
     */
    boolean refresh = true;

    public void refresh() {
        refreshStart();
    }

    @Override
    public void ensureUi() {
        // The page size is set before super.ensureUi() runs.
        mPerpage = 10;
        super.ensureUi();

        itemOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };
    }

    CallBack callback = new CallBack() {
        @Override
        public void onSuccess(String response) {
            Log.e("log", "response" + response);
            Gson gson = new Gson();
            Type listType = new TypeToken<ArrayList<ServiceType>>() {
            }.getType();

            ArrayList<ServiceType> items = gson.fromJson(response, listType);

            // INIT and REFRESH have no break: they clear both lists and fall through into the MORE
            // branch, so a fresh load replaces the rows while MORE appends to them.
            switch (actionType) {
                case ACTION_INIT:
                case ACTION_REFRESH:

                    mLVIsList.clear();
                    mDataList.clear();
                case ACTION_MORE:

                    // A null parse result changes nothing; an empty one shows the empty view only
                    // when page is 1, so an empty later page leaves earlier rows on screen.
                    if (items != null) {
                        if (items.size() == 0) {
                            if (page == 1) {
                                activity.showEmpty();
                            }
                        } else {
                            activity.disshowEmpty();
                            mDataList.addAll(items);
                        }
                    }


                    break;
            }

            // setMorePage(false) is passed whatever the item count, and setFinish ends the pull
            // state before the loading layer is hidden.
            setMorePage(false);
            setFinish();
            ((FLActivity)mActivity).dismissLoadingLayout();
        }

        @Override
        public void onFailure(String message) {
            // Rows are cleared before the code is checked, so even a 403 that is retried leaves
            // the list empty until the retry succeeds.
            mLVIsList.clear();
            mDataList.clear();

            setFinish();
            int code = getCode();
            //状态码403 token失效
            if (code == 403) {
                // The stored refresh token is exchanged; refreshTokenCallback saves the new token
                // and calls asyncData again with the same type.
                new Api(refreshTokenCallback, mainApp).refreshToken(mainApp.getrefreshToken());
            }
            //状态码401 需重新登录
            else if (code ==401){
                ((FLActivity)mActivity).dismissLoadingLayout();
                showMessage("登录状态失效，需重新登录");
                // A 401 is not retried: the finish action is sent through LocalBroadcastManager
                // and the login screen is started instead.
                LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent("com.solnomex.FINISH"));
                mActivity.startActivity(new Intent(mContext, UserLoginActivity.class));
            }
            else {
                ((FLActivity)mActivity).dismissLoadingLayout();
                ((FLActivity)mActivity).showTipsLayout("连接失败",message,"重试",new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((FLActivity)mActivity).dismissLoadingLayout();
                        ((FLActivity)mActivity).showLoadingLayout("努力加载中...");
                        // The retry swaps the tip layer for the loading layer and reruns the same
                        // request; refresh is already false, so asyncData adds no second loading
                        // call.
                        asyncData();
                    }
                });
            }
        }
    };

    CallBack refreshTokenCallback = new CallBack() {
        @Override
        public void onSuccess(String response) {
            Gson gson = new Gson();
            try{
                UserResponse userResponse = gson.fromJson(response, UserResponse.class);
                if(userResponse != null && userResponse.token != null){
                    // The new token is saved before asyncData() runs, so the retried request is
                    // sent after the preference is updated. A null response or null token ends the
                    // session below.
                    mainApp.setPreference("local.solnomex.token",userResponse.token);
                    asyncData();
                    return;
                }
                // A body that parses but carries no token goes to this callback's own onFailure,
                // not to the list callback's.
                onFailure("登录状态失效，需重新登录");
            }catch (JsonParseException e){
                e.printStackTrace();
                onFailure("登录状态失效，需重新登录");
            }
        }

        @Override
        public void onFailure(String message) {
            super.onFailure(message);
            // A refresh that fails, or gives no token, ends the session; a lost connection offers
            // a retry.
            ((FLActivity) mActivity).refreshFailed(getCode(), message, new Runnable() {
                @Override
                public void run() {
                    // The retry reruns the list request, not the token refresh.
                    asyncData();
                }
            });
        }
    };

    private View.OnClickListener itemOnClickListener;

    @Override
    public void inGetView(View view, int position) {
        super.inGetView(view, position);

        // Objects that are not ServiceType are left as the base class bound them.
        if (mDataList.get(position) instanceof ServiceType) {
            ServiceType serviceType = (ServiceType) mDataList.get(position);
            TextView textTitle = (TextView) view.findViewById(R.id.textTitle);
            TextView textContent = (TextView) view.findViewById(R.id.textContent);
            View viewLine = view.findViewById(R.id.viewLine);
            // Only the first row shows viewLine; visibility is set in both branches on every bind.
            if(position == 0){
                viewLine.setVisibility(View.VISIBLE);
            }else{
                viewLine.setVisibility(View.GONE);
            }
            if(type == 1) {
                // Types 1 and 2 bind the same way: each <br/> in the answer becomes a newline, so
                // a<br/>b shows as two lines under the question.
                String value = serviceType.answer.replace("<br/>", "\n");
                textTitle.setText(serviceType.question);
                textContent.setText(value);
            }else if(type == 2){
                String value = serviceType.answer.replace("<br/>", "\n");
                textTitle.setText(serviceType.question);
                textContent.setText(value);
            }
            else if(type == 3){


            }
        }
    }

    @Override
    public MSListViewItem matchListItem(Object obj, int index) {
        MSListViewItem LVItem = null;
        // Only ServiceType objects get the list_item_service layout; any other object yields null.
        if (obj instanceof ServiceType) {
            LVItem = new MSListViewItem(index, mActivity,
                    (R.layout.list_item_service),
                    itemOnClickListener);

        }
        return LVItem;
    }


    @Override
    public void asyncData() {
        if(refresh) {
            // 初始化加载页面
            ((FLActivity)mActivity).showLoadingLayout("努力加载中...");
            refresh = false;
        }

        // A type other than 1 or 2 sends no request, so callback never runs and the list stays as
        // it was.
        if(type == 1){
            new Api(callback, mainApp).listFaq();
        }else if(type == 2){
            new Api(callback,mainApp).backMoneyStandard();
        }
    }
}
