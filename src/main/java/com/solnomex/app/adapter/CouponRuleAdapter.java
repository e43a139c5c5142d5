/*
 * Binds a list of CouponRuleType items to rows inflated from item_coupon_rule, reusing recycled
 * rows through a ViewHolder kept in each view's tag. A null list gives an empty list.
 */
package com.solnomex.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solnomex.app.R;
import com.solnomex.app.type.CouponRuleType;

import java.util.List;

/**
 * Coupon usage rules, one per row: the heading over its text. A rule without a heading shows only
 * its text.
 */
public class CouponRuleAdapter extends BaseAdapter {

    private List<CouponRuleType> list;
    private Context context;

    public CouponRuleAdapter(List<CouponRuleType> list, Context context) {
        this.list = list;
        this.context = context;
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
        // A new row is inflated and its two text views are looked up once; a recycled row brings
        // them back from its tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_coupon_rule, parent, false);
            holder = new ViewHolder();
            holder.rule_title = (TextView) view.findViewById(R.id.rule_title);
            holder.rule_content = (TextView) view.findViewById(R.id.rule_content);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        CouponRuleType rule = list.get(position);
        // Visibility is set in both branches because a recycled row may still have its title
        // hidden from an earlier rule; an empty or null title hides it.
        if (TextUtils.isEmpty(rule.title)) {
            holder.rule_title.setVisibility(View.GONE);
        } else {
            holder.rule_title.setVisibility(View.VISIBLE);
            holder.rule_title.setText(rule.title);
        }
        // The content is set even when empty, so a recycled row does not keep an older rule's
        // text.
        holder.rule_content.setText(rule.content);
        return view;
    }

    class ViewHolder {
        public TextView rule_title;
        public TextView rule_content;
    }
}
