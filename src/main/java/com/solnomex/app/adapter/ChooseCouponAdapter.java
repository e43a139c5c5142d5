/*
 * Binds coupon choices to list rows, styling each by its selectStatus string and filling in the
 * discount, usage condition, summaries and validity range from the option's details. Rows are
 * recycled through a ViewHolder in the view tag, so every bind sets the background, all six text
 * colors and the check-mark visibility, which leaves no state behind from a previously shown
 * coupon. The adapter has no click handling of its own.
 */
package com.solnomex.app.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnomex.app.R;
import com.solnomex.app.type.PreOrderType;

import java.util.List;

public class ChooseCouponAdapter extends BaseAdapter {

    /**
     * Text color for rows whose status is "-1"; selectColor is used for every other status.
     */
    int unselectColor = Color.parseColor("#999999");
    int selectColor = Color.parseColor("#4BA9FF");

    private List<PreOrderType.CouponOptions> list;
    private Context mContext;

    public ChooseCouponAdapter(List<PreOrderType.CouponOptions> list, Context context) {
        this.list = list;
        mContext = context;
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
        // Every row reports id 0, so the position is the only thing that identifies a row.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Fetched on each bind to load the background drawables below.
        Resources resources = mContext.getResources();
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_mycoupon, parent, false);
            holder = new ViewHolder();
            holder.bgImageView = (LinearLayout) convertView.findViewById(R.id.item_layout);
            holder.myCouponRMB = (TextView) convertView.findViewById(R.id.myCoupon_rmb);
            holder.myCouponMoney = (TextView) convertView.findViewById(R.id.myCouponMoney);
            holder.myCouponUse = (TextView) convertView.findViewById(R.id.myCouponUse);
            holder.myCouponName = (TextView) convertView.findViewById(R.id.myCoupon_name);
            holder.myCouponStyle = (TextView) convertView.findViewById(R.id.myCouponStyle);
            holder.myCouponTime = (TextView) convertView.findViewById(R.id.myCouponTime);
            holder.couponSelect = (ImageView) convertView.findViewById(R.id.couponSelect);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PreOrderType.CouponOptions ops = list.get(position);
        // Three cases: "-1" gets the second background, unselectColor text and a hidden check; "0"
        // gets the first background, selectColor text and a hidden check; any other value gets the
        // first background, selectColor text and a visible check. A null selectStatus makes equals
        // throw.
        if (ops.selectStatus.equals("-1")) {
            Drawable btnDrawable = resources.getDrawable(R.mipmap.my_couponbg2);
            holder.bgImageView.setBackgroundDrawable(btnDrawable);

            holder.myCouponRMB.setTextColor(unselectColor);
            holder.myCouponMoney.setTextColor(unselectColor);
            holder.myCouponUse.setTextColor(unselectColor);
            holder.myCouponName.setTextColor(unselectColor);
            holder.myCouponStyle.setTextColor(unselectColor);
            holder.myCouponTime.setTextColor(unselectColor);
            holder.couponSelect.setVisibility(View.GONE);

        } else if (ops.selectStatus.equals("0")){
            Drawable btnDrawable = resources.getDrawable(R.mipmap.my_couponbg1);
            holder.bgImageView.setBackgroundDrawable(btnDrawable);

            holder.myCouponRMB.setTextColor(selectColor);
            holder.myCouponMoney.setTextColor(selectColor);
            holder.myCouponUse.setTextColor(selectColor);
            holder.myCouponName.setTextColor(selectColor);
            holder.myCouponStyle.setTextColor(selectColor);
            holder.myCouponTime.setTextColor(selectColor);
            holder.couponSelect.setVisibility(View.GONE);
        }else {
            Drawable btnDrawable = resources.getDrawable(R.mipmap.my_couponbg1);
            holder.bgImageView.setBackgroundDrawable(btnDrawable);

            holder.myCouponRMB.setTextColor(selectColor);
            holder.myCouponMoney.setTextColor(selectColor);
            holder.myCouponUse.setTextColor(selectColor);
            holder.myCouponName.setTextColor(selectColor);
            holder.myCouponStyle.setTextColor(selectColor);
            holder.myCouponTime.setTextColor(selectColor);
            holder.couponSelect.setVisibility(View.VISIBLE);
        }


        // myCouponRMB only gets its color above; its text stays as the layout defines it.
        holder.myCouponMoney.setText(list.get(position).details.discountValue);
        // conditionValue is wrapped in fixed prefix and suffix characters to form the
        // usage-condition line.
        holder.myCouponUse.setText("满" + list.get(position).details.conditionValue + "使用");
        holder.myCouponName.setText(list.get(position).details.couponSummary);
        holder.myCouponStyle.setText(list.get(position).details.tagSummary);
        // Keeps the first ten characters of each time, turns dashes into dots and joins start and
        // end with a dash, so yyyy-MM-dd... values become yyyy.MM.dd-yyyy.MM.dd; shorter strings
        // make substring throw.
        holder.myCouponTime.setText(list.get(position).startTime.substring(0,10).replace("-", ".") + "-" + list.get(position).endTime.substring(0,10).replace("-", "."));

        return convertView;
    }

    class ViewHolder {
        LinearLayout bgImageView;
        TextView myCouponRMB;
        TextView myCouponMoney;
        TextView myCouponUse;
        TextView myCouponName;
        TextView myCouponStyle;
        TextView myCouponTime;
        ImageView couponSelect;
    }

}
