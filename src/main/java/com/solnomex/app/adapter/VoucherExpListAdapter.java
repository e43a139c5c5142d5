/*
 * Backs an expandable voucher list where each group is one voucher item and its children are the
 * entries in that item's details list. Group rows show the item's text and forward taps on their
 * top area, with the row's check button and group position, to OnVouherGroupClickListener; child
 * rows show each detail's brand and number joined with an X. Ids are the plain positions and
 * hasStableIds is false, so ids only identify a row within the current data.
 */
package com.solnomex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnomex.app.R;
import com.solnomex.app.type.VouckerType;

import java.util.ArrayList;

public class VoucherExpListAdapter extends BaseExpandableListAdapter {

	private ArrayList<VouckerType.VoucherItems> items;
	private Context context;

	public interface OnVouherGroupClickListener {
		public void onGroupClick(Button selectBtn, int position);
	}

	/**
	 * Must be set before a group row is tapped; the handler calls it without a null check.
	 */
	public OnVouherGroupClickListener clickListener;

	public VoucherExpListAdapter(ArrayList<VouckerType.VoucherItems> items, Context context) {
		this.items = items;
		this.context = context;
	}

	public void setOnGroupClickListener(OnVouherGroupClickListener onGroupClickListener) {
		this.clickListener = onGroupClickListener;
	}

	@Override
	public int getGroupCount() {
		return items.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return items.get(groupPosition);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Reads the group's details list directly, so itemObject and details must be non-null for
		// every item; an empty details list gives a group with no children.
		return items.get(groupPosition).itemObject.details.size();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return items.get(groupPosition).itemObject.details.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpand, View convertView,
			ViewGroup parent) {
		ListItemparent itemparent = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.list_item_voucher_topitem, null);
			itemparent = new ListItemparent();
			itemparent.voucher_topItem = (LinearLayout) convertView
					.findViewById(R.id.voucher_topItem);
			itemparent.voucher_comboName = (TextView) convertView
					.findViewById(R.id.voucher_comboName);
			itemparent.voucher_comboCheck = (Button) convertView
					.findViewById(R.id.voucher_comboCheck);
			convertView.setTag(itemparent);
		} else {
			itemparent = (ListItemparent) convertView.getTag();
		}
		// A view keeps only its latest click listener, so this empty handler is replaced a few
		// lines below and taps end up in the group listener.
		itemparent.voucher_topItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		itemparent.voucher_comboName.setText(items.get(groupPosition).itemStr);
		final ListItemparent holder = itemparent;
		itemparent.voucher_topItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickListener.onGroupClick(holder.voucher_comboCheck, groupPosition);
			}
		});
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		ListChild listchild = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.list_item_voucher_childitem, null);
			listchild = new ListChild();
			listchild.voucher_name = (TextView) convertView.findViewById(R.id.voucher_name);
			listchild.voucher_childItem = (LinearLayout) convertView
					.findViewById(R.id.voucher_childItem);
			convertView.setTag(listchild);
		} else {
			listchild = (ListChild) convertView.getTag();
		}
		// Only this empty handler is set on the child row, so taps on voucher_childItem do nothing
		// in this adapter.
		listchild.voucher_childItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		// Builds brand, X, number text, so a detail with brand A and number 2 shows as AX2.
		listchild.voucher_name.setText(items.get(groupPosition).itemObject.details
				.get(childPosition).brand
				+ "X"
				+ items.get(groupPosition).itemObject.details.get(childPosition).number);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Caches a group row's views in its tag; ListChild does the same for child rows.
	 */
	class ListItemparent {
		public LinearLayout voucher_topItem;
		TextView voucher_comboName;
		Button voucher_comboCheck;
	}

	class ListChild {
		public LinearLayout voucher_childItem;
		TextView voucher_name;
	}
}
