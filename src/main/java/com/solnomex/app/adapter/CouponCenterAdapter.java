/*
 * Binds coupon records to list rows showing name, image, a date range and a claim button. getView
 * reuses rows through ViewHolder, sets the button's label, colour and enabled state from the
 * record's times, remaining count and grantable flag, then wires it to send the record's id
 * through Api. All requests share the getCoupon callback, which reports each outcome as a toast on
 * the adapter's context.
 */
package com.solnomex.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mslibs.api.CallBack;
import com.solnomex.app.MainApplication;
import com.solnomex.app.R;
import com.solnomex.app.api.Api;
import com.solnomex.app.type.CouponCenterType;
import com.solnomex.app.utils.ImageLoaderUtil;
import com.solnomex.app.utils.TimeUtil;

import java.util.List;

public class CouponCenterAdapter extends BaseAdapter {

    private Context context;
    private List<CouponCenterType.CouponCenterData> list;
    private MainApplication mainApp;

    public CouponCenterAdapter(List<CouponCenterType.CouponCenterData> list, Context context) {
        this.list = list;
        this.context = context;
        // The cast requires the application object to be a MainApplication; any other Application
        // type throws ClassCastException here.
        mainApp = (MainApplication) context.getApplicationContext();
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
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.list_item_couponcenter, parent, false);
            holder = new ViewHolder();
            holder.couponImage = (ImageView) view.findViewById(R.id.couuponImage);
            holder.couponName = (TextView) view.findViewById(R.id.couponName);
            holder.couponTime = (TextView) view.findViewById(R.id.couponTime);
            holder.lastItem = (RelativeLayout) view.findViewById(R.id.lastItem);
            holder.hour = (TextView) view.findViewById(R.id.last_hour);
            holder.minute = (TextView) view.findViewById(R.id.last_minute);
            holder.second = (TextView) view.findViewById(R.id.last_second);
            holder.getBtn = (Button) view.findViewById(R.id.getButton);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Both times go through the same TimeUtil check; a true result for start_time means not
        // started, and a false result for end_time means ended. The three branches cover every
        // combination, so exactly one runs: for instance start false and end true falls into the
        // middle branch.
        boolean isStartTime = TimeUtil.compareNowTime(list.get(position).start_time);
        boolean isEndTime = TimeUtil.compareNowTime(list.get(position).end_time);
        if (isStartTime) {
            holder.getBtn.setText("尚未开始");
            holder.getBtn.setEnabled(false);
            holder.getBtn.setBackgroundColor(Color.parseColor("#cccccc"));
        } else if (!isStartTime && isEndTime) {
            holder.lastItem.setVisibility(View.GONE);
            // The count and grantable flag are compared as strings, so both must be non-null; a
            // count of "0" wins over the grantable flag, and a grantable of "0" marks a coupon
            // already claimed.
            if (list.get(position).total_number.equals("0")) {
                holder.getBtn.setText("已领光");
                holder.getBtn.setEnabled(false);
                holder.getBtn.setBackgroundColor(Color.parseColor("#cccccc"));
            } else {
                if (list.get(position).grantable.equals("0")) {
                    holder.getBtn.setText("已领过");
                    holder.getBtn.setEnabled(false);
                    holder.getBtn.setBackgroundColor(Color.parseColor("#cccccc"));
                } else {
                    holder.getBtn.setText("立即领取");
                    // A reused row may come from a disabled, grey button.
                    holder.getBtn.setEnabled(true);
                    holder.getBtn.setBackgroundResource(R.color.button_bule);
                }
            }
        } else if (!isEndTime) {
            holder.getBtn.setText("活动结束");
            holder.getBtn.setEnabled(false);
            holder.getBtn.setBackgroundColor(Color.parseColor("#cccccc"));
        }

        holder.couponName.setText(list.get(position).name);
        ImageLoaderUtil.setImage(holder.couponImage, list.get(position).imgurl, R.mipmap.default_image100);
        // The first ten characters of each time are kept and dashes become dots, so a value
        // starting yyyy-MM-dd shows as yyyy.MM.dd, and the two dates are joined with a dash; each
        // time string needs at least ten characters or substring throws.
        holder.couponTime.setText(list.get(position).start_time.substring(0, 10).replace("-", ".") + "-" + list.get(position).end_time.substring(0, 10).replace("-", "."));

        // A new listener replaces the old one on every bind, so a recycled button always requests
        // the id of the row now shown.
        holder.getBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                new Api(getCoupon, mainApp).getCoupons(list.get(position).id);
            }
        });

        return view;
    }

    /**
     * One callback serves every row's request, so its toasts name no coupon.
     */
    CallBack getCoupon = new CallBack() {

        @Override
        public void onSuccess(String msg) {
            Toast.makeText(context, "优惠券领取成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFailure(String msg) {
            super.onFailure(msg);
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }

    };

    public interface OnClickListerer {
        public void onMyClick(Button myBtn, int position);
    }

    class ViewHolder {
        public ImageView couponImage;
        public TextView couponName;
        public TextView couponTime;
        public RelativeLayout lastItem;
        public TextView hour;
        public TextView minute;
        public TextView second;
        public Button getBtn;
    }

}
