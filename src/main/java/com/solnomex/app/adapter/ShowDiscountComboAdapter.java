package com.solnomex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mslibs.utils.MsStringUtils;
import com.solnomex.app.R;
import com.solnomex.app.type.PreOrderType;
import com.solnomex.app.utils.Validate;

import java.util.ArrayList;

/**
 * The discounts of the combos chosen for an order preview. Each row shows the line's info text and its amount: a positive discount is money taken off
 * and shows as "-￥10.00"; a negative one is a price to pay and shows as "￥100.00".
 */
public class ShowDiscountComboAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<PreOrderType.DiscountList.ComboList> list;

    public ShowDiscountComboAdapter(Context context, ArrayList<PreOrderType.DiscountList.ComboList> list) {
        this.context = context;
        this.list = list;
    }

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
            view = LayoutInflater.from(context).inflate(R.layout.item_discount_info, parent, false);
            holder = new ViewHolder();
            holder.discount_info = (TextView) view.findViewById(R.id.discount_info);
            holder.discount_money = (TextView) view.findViewById(R.id.discount_money);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.discount_info.setText(list.get(position).info);
        double discount = MsStringUtils.str2double(list.get(position).discount);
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
