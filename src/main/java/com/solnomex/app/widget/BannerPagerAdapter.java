/*
 * Supplies banner pages to a pager: reload stores a data list and an item type, and getItemView
 * builds a fresh BannerPagerItem for a position from that list entry.
 */
package com.solnomex.app.widget;

import android.app.Activity;
import android.content.Context;

import com.mslibs.widget.CPagerAdapter;

import java.util.ArrayList;

public class BannerPagerAdapter extends CPagerAdapter {

    private String logTag = "BannerPagerAdapter";
    int itemType;

    public BannerPagerAdapter(Activity activity, Context context) {
        super(activity, context);
    }


    /**
     * Only stores both values, so they take effect on later getItemView calls.
     */
    public void reload(ArrayList dataList, int itemType) {
        this.itemType = itemType;
        mDataList = dataList;
    }

    @Override
    public void reload() {

    }

    @Override
    public Object getItemView(int position) {
        // A new view is built on every call.
        BannerPagerItem v = new BannerPagerItem(mActivity, mContext, itemType);
        v.reload(mDataList.get(position));
        return v;
    }
}
