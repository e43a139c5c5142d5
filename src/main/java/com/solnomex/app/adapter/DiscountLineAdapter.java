/*
 * Subclasses supply only how to read the text and the amount from their line type; this class
 * handles row inflation, view reuse and the sign of the amount. The amount arrives as a string and
 * is parsed with MsStringUtils before it is shown. A null list gives no rows.
 */
package com.solnomex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mslibs.utils.MsStringUtils;
import com.solnomex.app.R;
import com.solnomex.app.utils.Validate;

import java.util.ArrayList;

/**
 * Price and discount lines of an order. Each row shows the line's info text and its amount: a
 * positive discount is money taken off and shows as "-￥10.00"; a negative one is a price to pay
 * and shows as "￥100.00".
 */
public abstract class DiscountLineAdapter<T> extends BaseAdapter {

    private Context context;
    private ArrayList<T> list;

    public DiscountLineAdapter(Context context, ArrayList<T> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Package-private, so subclasses must live in this package.
     */
    abstract String info(T line);

    abstract String discount(T line);

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            // A new row is inflated and its two text views are cached in the tag; recycled rows
            // reuse them.
            view = LayoutInflater.from(context).inflate(R.layout.item_discount_info, parent, false);
            holder = new ViewHolder();
            holder.discount_info = (TextView) view.findViewById(R.id.discount_info);
            holder.discount_money = (TextView) view.findViewById(R.id.discount_money);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.discount_info.setText(info(list.get(position)));
        double discount = MsStringUtils.str2double(discount(list.get(position)));
        // The sign picks the prefix: "10" parses to 10.0 and is shown after -￥, while "-100" is
        // negated to 100.0 and shown after ￥. A value of 0 takes the second branch.
        if (discount > 0) {
            holder.discount_money.setText("-￥" + Validate.formatTWO("" + discount));
        } else {
            holder.discount_money.setText("￥" + Validate.formatTWO("" + (-discount)));
        }
        return view;
    }

    class ViewHolder {
        public TextView discount_info;
        public TextView discount_money;
    }
}
