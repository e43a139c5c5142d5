/*
 * Shows the goods of one order as read-only list rows with image, name, unit price and quantity;
 * rows have no click handling. The adapter keeps the caller's list reference rather than a copy of
 * its own.
 */
package com.solnomex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnomex.app.R;
import com.solnomex.app.type.OrderViewType;
import com.solnomex.app.utils.ImageLoaderUtil;

import java.util.ArrayList;

public class OrderViewShowListAdapter extends BaseAdapter {

    private Context context;

    private ArrayList<OrderViewType.OrderGood> list;

    public OrderViewShowListAdapter(Context context, ArrayList<OrderViewType.OrderGood> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its four child views cached in a ViewHolder tag only when no
        // recycled view is offered.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.list_item_order_show, parent, false);
            holder = new ViewHolder();
            holder.cart_imageIcon = (ImageView) view.findViewById(R.id.cart_imageIcon);
            holder.cart_textName = (TextView) view.findViewById(R.id.cart_textName);
            holder.cart_textMoney = (TextView) view.findViewById(R.id.cart_textMoney);
            holder.cart_textNumber = (TextView) view.findViewById(R.id.cart_textNumber);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.cart_textName.setText(list.get(position).name);
        // unitPrice goes to the text view as given, with no formatting or currency sign added
        // here.
        holder.cart_textMoney.setText(list.get(position).unitPrice);
        // Quantity is prefixed with a lowercase x, so a quantity of 3 shows as x3.
        holder.cart_textNumber.setText("x" + list.get(position).quantity);
        ImageLoaderUtil.setImage(holder.cart_imageIcon, list.get(position).image, R.mipmap.default_image120);
        return view;
    }

    /**
     * Holds a row's child views so reuse skips findViewById.
     */
    class ViewHolder {
        public ImageView cart_imageIcon;
        public TextView cart_textName;
        public TextView cart_textMoney;
        public TextView cart_textNumber;
    }
}
