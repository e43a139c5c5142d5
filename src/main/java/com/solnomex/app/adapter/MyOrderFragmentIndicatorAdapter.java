package com.solnomex.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnomex.app.MyIndicator.Indicator;
import com.solnomex.app.R;
import com.solnomex.app.type.CategoryType;

import java.util.ArrayList;

/**
 * Tabs of the order states on the orders tab (all, and each status). One text tab per entry, showing its name; the indicator handles clicks and colours the
 * selected tab.
 */
public class MyOrderFragmentIndicatorAdapter extends Indicator.IndicatorAdapter {

    private ArrayList<CategoryType> list;
    private Activity activity;

    public MyOrderFragmentIndicatorAdapter(ArrayList<CategoryType> list, Activity activity) {
        this.list = list;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_indicator_tab, parent, false);
        }
        TextView tab_text = (TextView) convertView.findViewById(R.id.tab_text);
        tab_text.setText(list.get(position).name);
        return convertView;
    }
}
