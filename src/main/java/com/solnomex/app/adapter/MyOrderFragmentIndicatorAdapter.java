package com.solnomex.app.adapter;

import android.app.Activity;

import com.solnomex.app.type.CategoryType;

import java.util.ArrayList;

/**
 * Tabs of the order states on the orders tab (all, and each status), drawn as the category tabs are.
 */
public class MyOrderFragmentIndicatorAdapter extends MyIndicatorAdapter {

    public MyOrderFragmentIndicatorAdapter(ArrayList<CategoryType> list, Activity activity) {
        super(list, activity);
    }
}
