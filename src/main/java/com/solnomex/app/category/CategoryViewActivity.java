/*
 * Shows a two-level category browser with a cart summary bar. At start the top categories are
 * fetched and drawn as tabs. Selecting a top tab fetches its subcategories. Selecting a
 * subcategory requests the cart and the first-order status in parallel, and the item list and
 * summary bar are built from whichever response finds the other already stored. A 403 on either
 * request refreshes the token and repeats that request, and a 401 broadcasts a finish action and
 * opens login. addCart flies a copy of an item image to the cart icon and then reloads the counts.
 */
package com.solnomex.app.category;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mslibs.api.CallBack;
import com.mslibs.utils.MsStringUtils;
import com.mslibs.utils.NotificationsUtil;
import com.solnomex.app.MainActivity;
import com.solnomex.app.R;
import com.solnomex.app.api.Api;
import com.solnomex.app.list.CategoryList;
import com.solnomex.app.type.CartType;
import com.solnomex.app.type.CategoryType;
import com.solnomex.app.type.MsgType;
import com.solnomex.app.type.UserResponse;
import com.solnomex.app.user.UserLoginActivity;
import com.solnomex.app.utils.LogUtils;
import com.solnomex.app.utils.Validate;
import com.solnomex.app.widget.FLActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class CategoryViewActivity extends FLActivity{

    PullToRefreshListView listView;
    TextView numText;
    TextView priceText;
    TextView youSaveText;
    Button subButton;
    ImageView cartImage;
    LinearLayout sortLayout;
    LinearLayout sortLayout2;
    /**
     * Starts as the "id" intent extra and is then replaced by the tag of each top tab that gets
     * selected.
     */
    String topCategoryId;
    /**
     * Tag of the selected subcategory button. It stays null until a subcategory is selected, and
     * the two response callbacks build nothing while it is null.
     */
    String subCategoryId;
    Button selectedSortButton;
    View selectedLine;
    Button selectedSubButton;
    LinearLayout addLayout;
    LinearLayout emptyLayout;
    LinearLayout listLayout;
    LinearLayout titleLayout;
    TextView emptyText;
    CategoryList categoryList;

    private LayoutInflater inflater;
    ArrayList<CategoryType> subCategories = null;
    ArrayList<CategoryType> topCategories = null;
    /**
     * Last parsed cart response. It is shared by both response callbacks and by the submit button
     * check, and it stays null for a user who is not logged in.
     */
    ArrayList<CartType> cartItems = null;
    /**
     * True means the next completed response pair builds a new CategoryList, and false means it
     * only refreshes the existing one. Tab clicks set it back to true.
     */
    boolean firstLoad = true;
    private RelativeLayout rootLayout;
    private PathMeasure pathMeasure;
    /**
     * Reused buffer that PathMeasure.getPosTan fills with the x and y of the current point on each
     * animation frame.
     */
    private float[] position = new float[2];
    /**
     * Last parsed first-order status. The summary pricing branches on its isFirst and firstPrice
     * fields.
     */
    MsgType firstOrderInfo;

    /**
     * Parses the top category list. A syntax error is only printed, so topCategories keeps its
     * earlier value, and a null or empty result draws no tabs.
     */
    CallBack topCategoryCallback = new CallBack() {
        @Override
        public void onSuccess(String result) {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<CategoryType>>() {
            }.getType();
            try {
                topCategories = gson.fromJson(result, type);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            dismissLoadingLayout();
            if (topCategories != null && topCategories.size() > 0) {
                renderTopCategories(topCategories);
            }

        }
    };
    /**
     * Parses the subcategories of the selected top tab. A non-empty list draws the sub tabs and
     * shows the list area. An empty or null list clears the sub tabs and shows the empty layout,
     * so no cart or list request is made.
     */
    CallBack subCategoryCallback = new CallBack() {
        @Override
        public void onSuccess(String result) {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<CategoryType>>() {
            }.getType();
            try {
                subCategories = gson.fromJson(result, type);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            dismissLoadingLayout();
            if (subCategories != null && subCategories.size() > 0) {
                renderSubCategories(subCategories);
                disshowEmpty();

            } else {
                sortLayout2.removeAllViews();
                showEmpty();
            }

        }
    };
    /**
     * Handles the first-order status response and its failures. The list and summary code here
     * matches shopCartCallback, so a change to one should be made in both.
     */
    CallBack firstOrderCallback = new CallBack() {

        @Override
        public void onSuccess(String result) {
            Gson gson = new Gson();
            try {
                firstOrderInfo = gson.fromJson(result, MsgType.class);
                // The cart and first-order requests run in parallel, so this block runs only when
                // the other response is already stored. If both responses happen to find the other
                // set, both callbacks run it, and the second one takes the refresh path because
                // firstLoad is already false.
                if (firstOrderInfo != null && cartItems != null && subCategoryId != null) {
                    if (firstLoad) {
                        categoryList = new CategoryList(listView, CategoryViewActivity.this, subCategoryId, firstOrderInfo, cartItems, firstLoad);
                        firstLoad = false;
                    } else {
                        if (categoryList != null) {
                            categoryList.refresh(cartItems);
                        } else
                            categoryList = new CategoryList(listView, CategoryViewActivity.this, subCategoryId, firstOrderInfo, cartItems, firstLoad);
                    }

                    // count is the total quantity shown in the badge, price is the amount charged,
                    // and fullPrice is the amount without the discount. Their difference is the
                    // saving text.
                    if (cartItems != null && cartItems.size() > 0) {
                        int count = 0;
                        double price = 0;
                        double fullPrice = 0;
                        // On a first order every item is charged at firstPrice. For example, with
                        // firstPrice 10 and an item priced 15 with quantity 2, price is 20 and fullPrice
                        // is 30, so the bar shows a saving of 10. An item priced below firstPrice
                        // adds equal amounts to both, so it never adds to the saving.
                        if (firstOrderInfo.isFirst) {
                            for (int j = 0; j < cartItems.size(); j++
                                    ) {
                                count += cartItems.get(j).quantity;
                                price += cartItems.get(j).quantity * MsStringUtils.str2double(firstOrderInfo.firstPrice);
                                if (MsStringUtils.str2double(firstOrderInfo.firstPrice) > MsStringUtils.str2double(cartItems.get(j).price)) {
                                    fullPrice += cartItems.get(j).quantity * MsStringUtils.str2double(firstOrderInfo.firstPrice);
                                } else {
                                    fullPrice += cartItems.get(j).quantity * MsStringUtils.str2double(cartItems.get(j).price);
                                }

                            }
                        } else {
                            // Otherwise the total uses marketPrice and fullPrice uses price. For example,
                            // marketPrice 8, price 10 and quantity 3 give price 24 and fullPrice 30, so a
                            // saving of 6 is shown.
                            for (int j = 0; j < cartItems.size(); j++
                                    ) {
                                count += cartItems.get(j).quantity;
                                price += cartItems.get(j).quantity * MsStringUtils.str2double(cartItems.get(j).marketPrice);
                                fullPrice += cartItems.get(j).quantity * MsStringUtils.str2double(cartItems.get(j).price);
                            }
                        }
                        LogUtils.e(fullPrice + "------" + price);
                        // A saving of zero or less shows a blank space instead of a zero amount.
                        if (fullPrice - price <= 0) {
                            youSaveText.setText(" ");
                        } else {
                            youSaveText.setText(" 已优惠" + Validate.formatTWO(fullPrice - price + "") + "元");
                        }
                        numText.setText(count + "");
                        numText.setVisibility(View.VISIBLE);
                        priceText.setText("￥" + Validate.formatTWO(price + ""));

                    } else {
                        // An empty cart hides the badge and resets the price and saving texts.
                        numText.setText("0");
                        numText.setVisibility(View.GONE);
                        priceText.setText("￥0");
                        youSaveText.setText(" ");
                    }
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String message) {
            super.onFailure(message);
            // getCode gives the HTTP status of the failed request. A 403 gets a new token through
            // refreshOrderCallback, which repeats isFirstOrder. A 401 broadcasts the finish action
            // and opens the login screen. Any other failure only shows the message.
            int code = getCode();
            if (code == 403) {
                new Api(refreshOrderCallback, mApp).refreshToken(mApp.getrefreshToken());
            } else if (code == 401) {
                dismissLoadingLayout();
                showMessage("登录状态失效，需重新登录");
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.solnomex.FINISH"));
                startActivity(new Intent(mContext, UserLoginActivity.class));
            } else {
                showMessage(message);
                dismissLoadingLayout();
            }
        }

    };
    /**
     * Handles the cart list response. It stores cartItems and then runs the same list and summary
     * logic as firstOrderCallback.
     */
    CallBack shopCartCallback = new CallBack() {
        @Override
        public void onSuccess(String result) {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<CartType>>() {
            }.getType();
            try {
                cartItems = gson.fromJson(result, type);
                if (firstOrderInfo != null && cartItems != null && subCategoryId != null) {
                    if (firstLoad) {
                        categoryList = new CategoryList(listView, CategoryViewActivity.this, subCategoryId, firstOrderInfo, cartItems, firstLoad);
                        firstLoad = false;
                    } else {
                        if (categoryList != null) {
                            categoryList.refresh(cartItems);
                        } else
                            categoryList = new CategoryList(listView, CategoryViewActivity.this, subCategoryId, firstOrderInfo, cartItems, firstLoad);
                    }

                    if (cartItems != null && cartItems.size() > 0) {
                        int count = 0;
                        double price = 0;
                        double fullPrice = 0;
                        if (firstOrderInfo.isFirst) {
                            for (int j = 0; j < cartItems.size(); j++
                                    ) {
                                count += cartItems.get(j).quantity;
                                price += cartItems.get(j).quantity * MsStringUtils.str2double(firstOrderInfo.firstPrice);
                                if (MsStringUtils.str2double(firstOrderInfo.firstPrice) > MsStringUtils.str2double(cartItems.get(j).price)) {
                                    fullPrice += cartItems.get(j).quantity * MsStringUtils.str2double(firstOrderInfo.firstPrice);
                                } else {
                                    fullPrice += cartItems.get(j).quantity * MsStringUtils.str2double(cartItems.get(j).price);
                                }

                            }
                        } else {
                            for (int j = 0; j < cartItems.size(); j++
                                    ) {
                                count += cartItems.get(j).quantity;
                                price += cartItems.get(j).quantity * MsStringUtils.str2double(cartItems.get(j).marketPrice);
                                fullPrice += cartItems.get(j).quantity * MsStringUtils.str2double(cartItems.get(j).price);
                            }
                        }
                        LogUtils.e(fullPrice + "------" + price);
                        if (fullPrice - price <= 0) {
                            youSaveText.setText(" ");
                        } else {
                            youSaveText.setText(" 已优惠" + Validate.formatTWO(fullPrice - price + "") + "元");
                        }
                        numText.setText(count + "");
                        numText.setVisibility(View.VISIBLE);
                        priceText.setText("￥" + Validate.formatTWO(price + ""));

                    } else {
                        numText.setText("0");
                        numText.setVisibility(View.GONE);
                        priceText.setText("￥0");
                        youSaveText.setText(" ");
                    }
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String message) {
            super.onFailure(message);
            int code = getCode();
            // A 403 refreshes the token and repeats listShopCart through refreshCartCallback.
            // Other failures, except 401, show a tips layout whose retry calls shownum, which
            // repeats both the cart and first-order requests.
            if (code == 403) {
                new Api(refreshCartCallback, mApp).refreshToken(mApp.getrefreshToken());
            } else if (code == 401) {
                dismissLoadingLayout();
                showMessage("登录状态失效，需重新登录");
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.solnomex.FINISH"));
                startActivity(new Intent(mContext, UserLoginActivity.class));
            } else {
                dismissLoadingLayout();
                showTipsLayout("连接失败", message, "重试", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissLoadingLayout();
                        shownum();
                    }
                });
            }

        }
    };

    /**
     * Saves the refreshed token under the preference key and repeats the cart request. A null
     * response or token ends the chain with no retry.
     */
    CallBack refreshCartCallback = new CallBack() {
        @Override
        public void onSuccess(String result) {

            Gson gson = new Gson();
            try {
                UserResponse response = gson.fromJson(result, UserResponse.class);
                if (response != null) {
                    if (response.token != null) {
                        mApp.setPreference("local.solnomex.token", response.token);
                        new Api(shopCartCallback, mApp).listShopCart();
                    }
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String message) {
            super.onFailure(message);

        }
    };
    /**
     * Same token refresh step as refreshCartCallback, but it repeats the first-order request, and
     * a failure shows the message and hides the loading layout.
     */
    CallBack refreshOrderCallback = new CallBack() {
        @Override
        public void onSuccess(String result) {
            Gson gson = new Gson();
            try {
                UserResponse response = gson.fromJson(result, UserResponse.class);
                if (response != null) {
                    if (response.token != null) {
                        mApp.setPreference("local.solnomex.token", response.token);
                        new Api(firstOrderCallback, mApp).isFirstOrder();
                    }
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String message) {
            super.onFailure(message);
            showMessage(message);
            dismissLoadingLayout();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        // The layout must be set before linkUiVar looks up views. bindListener and ensureUi then
        // depend on the fields that linkUiVar fills.
        this.navSetContentView(R.layout.activity_category_list);

        inflater = (LayoutInflater) mActivity.getBaseContext().getSystemService(mActivity.LAYOUT_INFLATER_SERVICE);

        linkUiVar();
        bindListener();
        ensureUi();
    }

    @Override
    public void linkUiVar() {
        listLayout = (LinearLayout) this.findViewById(R.id.llayoutList);
        emptyLayout = (LinearLayout) this.findViewById(R.id.includEmpty);
        emptyText = (TextView) this.findViewById(R.id.textEmpty);
        listView = (PullToRefreshListView) this.findViewById(R.id.listview);
        addLayout = (LinearLayout) this.findViewById(R.id.llayoutAdd);
        sortLayout = (LinearLayout) this.findViewById(R.id.llayoutBtnSort);
        sortLayout2 = (LinearLayout) this.findViewById(R.id.llayoutBtnSort2);
        numText = (TextView) this.findViewById(R.id.textNum);
        priceText = (TextView) this.findViewById(R.id.textPrice);
        subButton = (Button) this.findViewById(R.id.btnSub);
        titleLayout = (LinearLayout) this.findViewById(R.id.llayoutTitle);
        cartImage = (ImageView) this.findViewById(R.id.imageCart);
        youSaveText = (TextView) this.findViewById(R.id.textYou);
        rootLayout = (RelativeLayout) findViewById(R.id.rl);
    }

    @Override
    public void bindListener() {
        // Logged-in users with a non-empty cart are sent to the cart tab of MainActivity, a
        // Cart_go broadcast is sent, and this screen finishes. An empty cart only shows a toast.
        // Guests go to login with type extra 1.
        subButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mApp.isLogged()) {
                    if (cartItems == null || cartItems.size() == 0)
                        NotificationsUtil.ToastMessage(getBaseContext(), "请添加衣物");
                    else {
                        Intent intent = new Intent(mContext, MainActivity.class);
                        intent.putExtra("type", "cart");
                        startActivity(intent);
                        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent("com.solnomex.Cart_go"));
                        finish();
                    }
                } else {
                    Intent intent = new Intent(mContext, UserLoginActivity.class);

                    intent.putExtra("type", 1);
                    startActivity(intent);
                }

            }
        });
        // Opens the cart tab without any login or empty-cart check.
        cartImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, MainActivity.class);
                intent.putExtra("type", "cart");
                startActivity(intent);
                LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent("com.solnomex.Cart_go"));
                finish();
            }
        });
    }

    @Override
    public void ensureUi() {

        setNavbarTitleText("衣物分类");

        Intent intent = this.getIntent();
        // An "id" extra picks which top tab renderTopCategories selects, and without it the first
        // tab is used.
        topCategoryId = intent.getStringExtra("id");
        new Api(topCategoryCallback, mApp).listTopCls();


    }


    /**
     * Rebuilds the top tab strip. Each tab is two ninths of the screen width, so on a 1080 px
     * screen each tab is 240 px and four and a half tabs are visible. Each tab is 44 dp tall, for
     * example 132 px at density 3.
     */
    private void renderTopCategories(final ArrayList<CategoryType> data) {

        sortLayout.removeAllViews();
        float density = getMetricsDensity();
        int w = getWidth();

        for (int i = 0; i < data.size(); i++) {

            final View view = inflater.inflate(R.layout.list_item_category, null);
            RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.rlayoutSort);
            Button btn = (Button) view.findViewById(R.id.btnSort);
            final View v = view.findViewById(R.id.viewline);

            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(w * 2 / 9, (int) (44 * density));
            layout.setLayoutParams(p);
            btn.setText(data.get(i).name);
            btn.setTag(data.get(i).clsId);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A click resets firstLoad so the list for the new category is built fresh
                    // instead of refreshed with the old category's adapter.
                    firstLoad = true;
                    Button btn = (Button) view;
                    selectedSort(btn, v);

                }
            });

            sortLayout.addView(view);

            // Preselection calls selectedSort right away, which starts a subcategory request. If
            // the given id matches no tab, nothing is selected and no subcategories load.
            if (!TextUtils.isEmpty(topCategoryId)) {
                if (data.get(i).clsId.equals(topCategoryId)) {
                    selectedSort(btn, v);
                }
            } else if (i == 0) {
                selectedSort(btn, v);
            }

        }

    }

    /**
     * Moves the highlight and underline from the previous top tab to this one. The tab's tag gives
     * the category id for the subcategory request. selectedLine is always set together with
     * selectedSortButton, so it is non-null whenever the previous-tab branch runs.
     */
    public void selectedSort(Button btn, View line) {
        if (selectedSortButton != null) {
            selectedSortButton.setTextColor(getResources().getColor(R.color.gray666));
            selectedLine.setVisibility(View.GONE);
        }

        selectedSortButton = btn;
        selectedSortButton.setTextColor(getResources().getColor(R.color.btn_color));
        selectedLine = line;
        selectedLine.setVisibility(View.VISIBLE);
        topCategoryId = (String) btn.getTag();
        new Api(subCategoryCallback, mApp).listSubCls(topCategoryId + "");
    }


    /**
     * Logged-in users get both requests, and the two callbacks combine the results. Guests get a
     * CategoryList built from only the subcategory id, and the summary bar is left as it is.
     */
    public void shownum() {

        if (mApp.isLogged()) {
            new Api(shopCartCallback, mApp).listShopCart();
            new Api(firstOrderCallback, mApp).isFirstOrder();
        } else {
            categoryList = new CategoryList(listView, this, subCategoryId);
        }
    }

    /**
     * Rebuilds the subcategory strip. Unlike the top tabs, these take their size from the inflated
     * layout.
     */
    private void renderSubCategories(final ArrayList<CategoryType> data) {

        sortLayout2.removeAllViews();
        getMetricsDensity();
        getWidth();

        for (int i = 0; i < data.size(); i++) {

            View view = inflater.inflate(R.layout.list_item_category2, null);
            Button btn = (Button) view.findViewById(R.id.btnSort);
            final View v = view.findViewById(R.id.viewLine);

            btn.setText(data.get(i).name);
            btn.setTag(data.get(i).clsId);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    firstLoad = true;
                    Button btn = (Button) view;
                    selectedSort2(btn);

                }
            });

            sortLayout2.addView(view);

            // The first subcategory is always selected when the strip is drawn, which starts
            // shownum. Only its line view is made visible. Later selections are shown through the
            // button's selected state and text color, not through these lines.
            if (i == 0) {
                v.setVisibility(View.VISIBLE);
                selectedSort2(btn);
            } else {
                v.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Marks the button as selected, stores its tag as the subcategory id, and reloads the list and
     * cart summary for it.
     */
    public void selectedSort2(Button btn) {
        if (selectedSubButton != null) {
            selectedSubButton.setTextColor(getResources().getColor(R.color.gray666));
            selectedSubButton.setSelected(false);

        }

        selectedSubButton = btn;
        selectedSubButton.setTextColor(getResources().getColor(R.color.white));
        selectedSubButton.setSelected(true);
        subCategoryId = (String) btn.getTag();

        shownum();

    }

    /**
     * Only the visibility of views is changed here. The title stays visible in both states.
     */
    public void showEmpty() {
        titleLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.VISIBLE);
        listLayout.setVisibility(View.GONE);
    }

    public void disshowEmpty() {
        titleLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        listLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Called with the image of the item being added. A copy of the image is placed in rootLayout
     * at 80 by 80 px, and its translation is animated along a curve. Because the copy has no
     * position rules, it sits at the parent's origin, and the translation equals the path
     * coordinates.
     */
    public void addCart(ImageView view) {
        final ImageView mImage = new ImageView(this);
        mImage.setImageDrawable(view.getDrawable());


        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(80, 80);
        rootLayout.addView(mImage, params);
        int[] parentGps = new int[2];
        rootLayout.getLocationInWindow(parentGps);

        int[] viewGps = new int[2];
        view.getLocationInWindow(viewGps);

        int[] cartGps = new int[2];
        cartImage.getLocationInWindow(cartGps);


        // Window positions minus the parent's window position give coordinates inside rootLayout.
        // For example, a view at (300, 900) in a parent at (0, 200) with size 100 starts at (350,
        // 750).
        float startX = viewGps[0] - parentGps[0] + view.getWidth() / 2;
        float startY = viewGps[1] - parentGps[1] + view.getHeight() / 2;

        //the x and y coordinates of the end position at the cart icon
        float toX = cartGps[0] - parentGps[0] + cartImage.getWidth() / 5;
        // The end point is one fifth across the cart icon, on its top edge.
        float toY = cartGps[1] - parentGps[1];
        //the moving coordinates of the trajectory of the commodity
        Path path = new Path();
        path.moveTo(startX, startY);
        // The control point is halfway across at the start height, so the image moves mostly
        // sideways first and then curves down or up to the cart. From (350, 750) to (60, 1700),
        // the control point is (205, 750).
        path.quadTo((startX + toX) / 2, startY, toX, toY);
        pathMeasure = new PathMeasure(path, false);
        //the animation of commodity
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, pathMeasure.getLength());
        valueAnimator.setDuration(800);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentValue = (Float) animation.getAnimatedValue();
                pathMeasure.getPosTan(currentValue, position, null);
                mImage.setTranslationX(position[0]);
                mImage.setTranslationY(position[1]);

            }

        });
        valueAnimator.start();
        // The listener is added after start(), but the end event comes on a later frame, so it is
        // still received.
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // When the flight ends, the cart counts are reloaded so the badge reflects the new
                // item, and the temporary copy is removed from the layout.
                shownum();
                rootLayout.removeView(mImage);

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

        });
    }
}
