/*
 * Lists voucher items, each row showing the item's text and its tag summary joined to its rule
 * summary with an X. Taps on a row's top area are forwarded to an OnVoucherClickListener together
 * with that row's select button and position, leaving selection state to the listener.
 */
package com.solnomex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnomex.app.R;
import com.solnomex.app.type.VoucherCouponType;

import java.util.List;

public class GetCouponVoucherAdapter extends BaseAdapter {
	private List<VoucherCouponType.VoucherItems> list;
	private Context mContext;

	public interface OnVoucherClickListener {
		public void onClick(Button selectBtn, int position);
	}

	/**
	 * Must be set through setOnClickListener before any row is tapped; the row click calls it
	 * without a null check.
	 */
	public OnVoucherClickListener clickListener;

	public void setOnClickListener(OnVoucherClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public GetCouponVoucherAdapter(List<VoucherCouponType.VoucherItems> list, Context context) {
		this.list = list;
		this.mContext = context;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			// Inflated with no parent, so layout attributes on the row's root that depend on a
			// parent are not applied here.
			convertView = View.inflate(mContext,
					R.layout.list_item_vouchercoupon, null);
			viewHolder = new ViewHolder();
			viewHolder.voucher_topItem = (LinearLayout) convertView
					.findViewById(R.id.voucher_topItem);
			viewHolder.couponName = (TextView) convertView
					.findViewById(R.id.voucher_couponName);
			viewHolder.couponItemName = (TextView) convertView
					.findViewById(R.id.voucher_couponItemName);
			viewHolder.selectBtn = (Button) convertView
					.findViewById(R.id.voucher_comboCheck);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.couponName.setText(list.get(position).itemStr);
		viewHolder.couponItemName.setText(list.get(position).itemObject.tagSummary + "X"
				+ list.get(position).itemObject.couponRuleSummary);

		// The final copy lets the click handler reach this row's button; the handler is rebound on
		// each call so a recycled row reports its current position.
		final ViewHolder holder = viewHolder;
		viewHolder.voucher_topItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickListener.onClick(holder.selectBtn, position);
			}
		});
		return convertView;
	}

	class ViewHolder {
		public LinearLayout voucher_topItem;
		TextView couponName;
		TextView couponItemName;
		Button selectBtn;
	}
}
