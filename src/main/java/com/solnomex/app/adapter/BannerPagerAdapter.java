/*
 * Supplies pager pages from a list handed in by reload(list, type): each requested position gets a
 * new BannerPagerItem built with the stored type and loaded with that position's list element.
 */
package com.solnomex.app.adapter;

import android.app.Activity;
import android.content.Context;

import com.mslibs.widget.CPagerAdapter;
import com.solnomex.app.widget.BannerPagerItem;

import java.util.ArrayList;

public class BannerPagerAdapter extends CPagerAdapter {
    private String TAG = "BannerPagerAdapter";


    int type;

    public BannerPagerAdapter(Activity activity, Context context) {
        super(activity, context);

    }

    /**
     * Stores the caller's list reference, not a copy, so later edits to that list show up in pages
     * built afterwards.
     */
    public void reload(ArrayList datelist, int type) {
        this.type = type;
        mDataList = datelist;
    }


    @Override
    public void reload() {

    }

    @Override
    public Object getItemView(int position) {
        // A new item is created on every call; earlier items are not reused.
        BannerPagerItem item = new BannerPagerItem(mActivity, mContext, type);
        Object object = mDataList.get(position);
        item.reload(object);
        return item;
    }
}
