/*
 * Loads the remarks of one order from the Api by its order id, parses the JSON reply into
 * OrderRemarkType entries, and shows them as rows in a pull-to-refresh list. asyncData starts each
 * load and callback handles the reply: it fills mDataList, which inGetView then binds into rows
 * showing a role label, a time, text and a grid of thumbnails. Tapping a thumbnail fills the
 * shared imagesOrder field with the full-size links of that row's images before select opens
 * PhotoViewActivity at the tapped position. A 403 failure goes through refreshTokenCallback and
 * then reloads; a 401 sends the finish broadcast and opens the login screen.
 */
package com.solnomex.app.list;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mslibs.api.CallBack;
import com.mslibs.widget.MSListViewItem;
import com.mslibs.widget.MSPullListView;
import com.solnomex.app.MainApplication;
import com.solnomex.app.R;
import com.solnomex.app.api.Api;
import com.solnomex.app.order.OrderRemarkActivity;
import com.solnomex.app.order.PhotoViewActivity;
import com.solnomex.app.type.OrderRemarkType;
import com.solnomex.app.type.UserResponse;
import com.solnomex.app.user.UserLoginActivity;
import com.solnomex.app.utils.ImageLoaderUtil;
import com.solnomex.app.widget.FLActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class OrderRemarkList extends MSPullListView {
    /**
     * Field initializers run after super(...) returns, so mActivity is read only once the base
     * class has been built from the activity passed in.
     */
    LayoutInflater mInflater = (LayoutInflater) mActivity.getBaseContext()
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    OrderRemarkActivity activity;

    private View.OnClickListener itemOnClickListener;

    private MainApplication mainApp;
    int type;

    /**
     * True only until the first asyncData call, so the loading overlay is shown by that first load
     * alone; later loads and token retries skip it.
     */
    boolean refresh = true;
    /**
     * Holds the most recently parsed batch. inGetView also reads it to decide which row is last.
     */
    ArrayList<OrderRemarkType> items = null;

    public OrderRemarkList(PullToRefreshListView lv, OrderRemarkActivity activity, String id) {
        super(lv, 2, activity);
        mainApp = activity.mApp;
        this.activity = activity;
        // orderId is assigned before initStart() so that any load started from there already has
        // the order to query.
        this.orderId = id;

        initStart();
    }

    String orderId;

    public void refresh() {
        refreshStart();
    }

    @Override
    public void ensureUi() {
        // Set before super.ensureUi() so that the base class sees a page size of 10 when it sets
        // itself up.
        mPerpage = 10;
        super.ensureUi();

        // This listener does nothing; it is only handed to each MSListViewItem made in
        // matchListItem.
        itemOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        };
    }

    /**
     * Rebuilt on every thumbnail click from the clicked row's images, so select always sends the
     * set that belongs to the tapped row.
     */
    ArrayList<String> imagesOrder = null;
    @Override
    public void inGetView(View view, int position) {
        super.inGetView(view, position);

        if (mDataList.get(position) instanceof OrderRemarkType) {
            final OrderRemarkType orderRemarkType = (OrderRemarkType) mDataList.get(position);

            View viewLine = view.findViewById(R.id.viewLine);
            ImageView imageSelect=(ImageView)view.findViewById(R.id.imageSelect1);
            ImageView imageFinish=(ImageView)view.findViewById(R.id.imageFinish1);
            TextView textType=(TextView)view.findViewById(R.id.textType);
            TextView textTime=(TextView)view.findViewById(R.id.textTime1);
            TextView textRemark =(TextView)view.findViewById(R.id.textRemark);
            LinearLayout llayoutImages =(LinearLayout)view.findViewById(R.id.llayoutImages);
            // Only the first row shows the divider line.
            if(position == 0){
             viewLine.setVisibility(View.VISIBLE);
            }else{
                viewLine.setVisibility(View.GONE);
            }
            // Maps the numeric role to a label: 0, 1, 2 and 3 each get their own text.
            if(orderRemarkType.role == 0){
                textType.setText("用户");
            }else if(orderRemarkType.role == 1){
                textType.setText("系统管理员");
            }else if(orderRemarkType.role == 2){
                textType.setText("工厂");
            }else if(orderRemarkType.role == 3){
                textType.setText("客服");
            }
            textTime.setText(orderRemarkType.createdTime);
            // A null comment hides the text view, so rows that have only images take no space for
            // text.
            if(orderRemarkType.comments != null){
                textRemark.setText(orderRemarkType.comments);
                textRemark.setVisibility(View.VISIBLE);
            }else{
                textRemark.setVisibility(View.GONE);
            }
            // The last row gets the select icon and every other row the finish icon. The check
            // uses the size of the latest parsed batch, not of mDataList.
            if(position==items.size()-1){
                imageSelect.setVisibility(View.VISIBLE);
                imageFinish.setVisibility(View.GONE);
            }else {
                imageSelect.setVisibility(View.GONE);
                imageFinish.setVisibility(View.VISIBLE);
            }

            // A null or empty image list hides the container instead of leaving an empty grid.
            if(orderRemarkType.images != null && orderRemarkType.images.size()>0){
                setImages(orderRemarkType.images,llayoutImages);
                llayoutImages.setVisibility(View.VISIBLE);
            }else{
                llayoutImages.setVisibility(View.GONE);
            }
        }

    }


    private void setImages(final ArrayList<OrderRemarkType.OrderImage> images, LinearLayout llayoutImages) {
        // The row view may be reused, so old thumbnail rows are cleared before the new ones are
        // built.
        llayoutImages.removeAllViews();
        LinearLayout llayoutbtn = new LinearLayout(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llayoutbtn.setLayoutParams(params);
        llayoutbtn.setOrientation(LinearLayout.HORIZONTAL);
        llayoutImages.addView(llayoutbtn);



        for (int i = 0; i < images.size(); i++) {
            final int index = i;
            final ImageView btnSort = new ImageView(mContext);
            // Each thumbnail is 80 dp square with a 6 dp gap on its right. At a density of 2.0
            // that is 160 px with a 12 px gap.
            LinearLayout.LayoutParams paramsText = new LinearLayout.LayoutParams(
                    (int) (80 * ((FLActivity) mActivity).getMetricsDensity()),
                    (int) (80 * ((FLActivity) mActivity).getMetricsDensity()));
            paramsText.rightMargin = (int) (6 * ((FLActivity) mActivity).getMetricsDensity());
            btnSort.setLayoutParams(paramsText);
            btnSort.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoaderUtil.setImage(btnSort, images.get(index).image_thumb, R.mipmap.default_image160);
            // The tag keeps the thumbnail's position so that select can send it as the start
            // index.
            btnSort.setTag(index);
            btnSort.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imagesOrder = new ArrayList<String>();
                    for(int m = 0;m<images.size();m++){
                        imagesOrder.add(images.get(m).image_org);
                    }
                    select(btnSort);
                }
            });

            // A new horizontal row starts at i = 3, 6, 9 and so on, so each row holds three
            // thumbnails. For example, 7 images give rows of 3, 3 and 1, and each row after the
            // first has a 6 dp top margin.
            if (i > 2 && i % 3 == 0) {
                llayoutbtn = new LinearLayout(mContext);
                LinearLayout.LayoutParams paramsNew = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                paramsNew.topMargin = (int) (6 * ((FLActivity) mActivity).getMetricsDensity());
                llayoutbtn.setLayoutParams(paramsNew);
                llayoutbtn.setOrientation(LinearLayout.HORIZONTAL);
                llayoutImages.addView(llayoutbtn);
            }
            llayoutbtn.addView(btnSort);
        }

    }

    private void select(ImageView btnSort) {

        // The tag was set in setImages to the loop index, so this is the tapped image's position
        // within imagesOrder.
        int index = (int) btnSort.getTag();

        Intent intent = new Intent(mContext, PhotoViewActivity.class);
        intent.putExtra("images", imagesOrder);
        intent.putExtra("index", index);
        mActivity.startActivity(intent);
    }

    @Override
    public MSListViewItem matchListItem(Object obj, int index) {
        MSListViewItem LVItem = null;
        // Any other object type gets a null item.
        if (obj instanceof OrderRemarkType) {
            LVItem = new MSListViewItem(index, mActivity,
                    R.layout.list_item_order_remark, itemOnClickListener);
        }
        return LVItem;
    }

    @Override
    public void asyncData() {
        if(refresh){
            ((FLActivity)mActivity).showLoadingLayout("努力加载中...");
            refresh=false;
        }
        // The reply goes to callback; its 403 path can end up calling asyncData again through
        // refreshTokenCallback.
        new Api(callback,mainApp).listComments(orderId);
    }
    CallBack callback = new CallBack() {
        @Override
        public void onSuccess(String response) {
            Gson gson = new Gson();
            Type listType = new TypeToken<ArrayList<OrderRemarkType>>() {
            }.getType();

            try {
                // On a syntax error items keeps its previous value, and the switch below works
                // with that.
                items = gson.fromJson(response, listType);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }

            switch (actionType) {
                case ACTION_INIT:
                case ACTION_REFRESH:
                    // clear the list first, then fall through to append
                    mLVIsList.clear();
                    mDataList.clear();
                case ACTION_MORE:
                    if (items != null) {
                        if (items.size() == 0) {
                            // The empty state is shown only when the empty reply is for page 1.
                            // Any non-empty reply hides it again.
                            if (page == 1)
                                activity.showEmpty();
                        } else {
                            activity.disshowEmpty();
                            mDataList.addAll(items);
                        }
                    }
                    break;
            }
            // Always passes false, so no further page is requested after a reply.
            setMorePage(false);
            setFinish();
            ((FLActivity)mActivity).dismissLoadingLayout();
        }

        @Override
        public void onFailure(String message) {

            int code = getCode();
            // A 403 leaves the overlay up and asks for a new token. refreshTokenCallback then calls
            // asyncData() again. A 401 ends the session and opens the login screen instead.
            if (code == 403) {
                // The overlay stays up during the refresh; the retried asyncData does not show it
                // again because refresh is already false.
                new Api(refreshTokenCallback, mainApp).refreshToken(mainApp.getrefreshToken());
            } else if (code == 401) {
                ((FLActivity) mActivity).dismissLoadingLayout();
                // Before the login screen opens, the local broadcast is sent to any receivers
                // registered for the finish action.
                showMessage("登录状态失效，需重新登录");
                LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent("com.solnomex.FINISH"));
                mActivity.startActivity(new Intent(mContext, UserLoginActivity.class));
            } else {
                ((FLActivity) mActivity).dismissLoadingLayout();
                ((FLActivity) mActivity).showTipsLayout("连接失败", message, "重试", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((FLActivity) mActivity).dismissLoadingLayout();
                        ((FLActivity) mActivity).showLoadingLayout("努力加载中...");
                        // The retry calls listComments directly rather than asyncData, and shows
                        // the overlay itself because the refresh flag is already false.
                        new Api(callback, mainApp).listComments(orderId);
                    }
                });
            }
        }
    };

    CallBack refreshTokenCallback = new CallBack() {
        @Override
        public void onSuccess(String response) {

            Gson gson = new Gson();
            try {
                UserResponse userResponse = gson.fromJson(response, UserResponse.class);
                if (userResponse != null && userResponse.token != null) {
                    // The retry happens only when a token came back. If it did not, the session
                    // ends below.
                    mainApp.setPreference("local.solnomex.token", userResponse.token);
                    asyncData();
                    return;
                }
                // A reply without a token is handled like a failed refresh.
                onFailure("登录状态失效，需重新登录");
            } catch (JsonParseException e) {
                e.printStackTrace();
                onFailure("登录状态失效，需重新登录");
            }
        }

        @Override
        public void onFailure(String message) {

            // The base handling runs first; refreshFailed then decides between ending the session
            // and offering a retry that calls asyncData.
            super.onFailure(message);

            // A refresh that fails, or gives no token, ends the session; a lost connection offers
            // a retry.
            ((FLActivity) mActivity).refreshFailed(getCode(), message, new Runnable() {
                @Override
                public void run() {
                    asyncData();
                }
            });
        }
    };

}
