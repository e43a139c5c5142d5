/*
 * Builds an order screen with a pull-to-refresh list and a row of order-status tabs. onCreate sets
 * the layout and inflater, then calls linkUiVar, bindListener and ensureUi in that order. ensureUi
 * fills a fixed category list and hands it to renderSortButtons, which inflates one tab per
 * category. Both the initial render and every tab tap go through selectedSort, which keeps the one
 * highlighted button in the shared selectedButton field.
 */
package com.solnomex.app.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solnomex.app.R;
import com.solnomex.app.type.CategoryType;
import com.solnomex.app.widget.FLActivity;

import java.util.ArrayList;

public class OrderListActivity extends FLActivity {

    PullToRefreshListView listView;
    LinearLayout sortContainer;
    Button selectedButton;

    ArrayList<CategoryType> categories = null;

    private LayoutInflater inflater;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navSetContentView(R.layout.activity_order_list);
        // The inflater has to be set before ensureUi, because renderSortButtons inflates each tab
        // with it.
        inflater = (LayoutInflater) mActivity.getBaseContext().getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
        // linkUiVar must run before ensureUi, since renderSortButtons clears and fills
        // sortContainer.
        linkUiVar();
        bindListener();
        ensureUi();
    }

    @Override
    public void linkUiVar() {
        listView = (PullToRefreshListView) findViewById(R.id.listview);
        sortContainer = (LinearLayout) findViewById(R.id.llayoutBtnSort);
    }

    @Override
    public void bindListener() {

    }

    @Override
    public void ensureUi() {
        setNavbarTitleText("订单");

        categories = new ArrayList<CategoryType>();
        categories.add(new CategoryType("", "全部订单"));
        // Codes "1" to "6" pair a status with its label; each code later becomes its button's tag.
        categories.add(new CategoryType("1", "待付款"));
        categories.add(new CategoryType("2", "送衣"));
        categories.add(new CategoryType("3", "清洗中"));
        categories.add(new CategoryType("4", "待收衣"));
        categories.add(new CategoryType("5", "已完成"));
        categories.add(new CategoryType("6", "已取消"));
        renderSortButtons(categories);
    }


    private void renderSortButtons(ArrayList<CategoryType> dataList){
        // Clearing first stops repeated calls from stacking duplicate tabs.
        sortContainer.removeAllViews();

        final float mDensity = getMetricsDensity();
        final int width = getWidth();

        for (int i = 0; i < dataList.size(); i++) {
            View view = inflater.inflate(R.layout.list_item_category, null);
            final RelativeLayout rlayoutSort = (RelativeLayout) view.findViewById(R.id.rlayoutSort);
            final Button btnSort = (Button) view.findViewById(R.id.btnSort);
            final View viewline = view.findViewById(R.id.viewline);

            // Each tab is two ninths of the width wide and 44 dp tall, e.g. width 1080 and density
            // 3 give 240 by 132 pixels; seven tabs add up to 14/9 of the width.
            rlayoutSort.setLayoutParams(new LinearLayout.LayoutParams(width * 2 / 9, (int) (44 * mDensity)));
            btnSort.setText(dataList.get(i).name);
            // The tag carries the category code, so a tapped button can be mapped back to its
            // status.
            btnSort.setTag(dataList.get(i).type);
            btnSort.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Button buttonView = (Button) view;
                    selectedSort(buttonView, viewline);
                }
            });
            sortContainer.addView(view);

            // Selecting the first tab during rendering leaves exactly one button highlighted when
            // the row appears.
            if (i == 0) {
                selectedSort(btnSort, viewline);
            }
        }
    }

    /**
     * Resets the previous button to gray before highlighting the new one; selectedButton is null
     * only before the first call, which the check covers.
     */
    public void selectedSort(Button buttonView, View viewline) {

        if (selectedButton != null) {
            selectedButton.setTextColor(getResources().getColor(R.color.gray666));
        }

        selectedButton = buttonView;
        selectedButton.setTextColor(getResources().getColor(R.color.blue_highlight2));
        viewline.setVisibility(View.GONE);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

}
