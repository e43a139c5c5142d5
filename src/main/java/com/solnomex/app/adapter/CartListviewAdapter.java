/*
 * Binds shopping-cart rows: each row shows a CartType's name, a price picked by the VIP flag, the
 * quantity, a wash-time label, an image and a checked state. Rows are recycled through a
 * ViewHolder kept in the view's tag, and every bind reattaches click handlers so they report the
 * current position. The three row buttons only forward events to the OnItemClickListener; the
 * adapter never edits the list itself, so the owner updates its data and calls setList to redraw.
 */
package com.solnomex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnomex.app.MainApplication;
import com.solnomex.app.R;
import com.solnomex.app.type.CartType;
import com.solnomex.app.utils.ImageLoaderUtil;

import java.util.ArrayList;

public class CartListviewAdapter extends BaseAdapter {

    MainApplication mApp;
    private Context context;
    private ArrayList<CartType> list;
    private OnItemClickListener onClickListener;
    /**
     * Chooses the price column: false shows memberPrice, true shows vipPrice.
     */
    boolean isVip;

    /**
     * Must be called before any row button is tapped, because the click handlers call the listener
     * without checking it.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        onClickListener = onItemClickListener;
    }

    public CartListviewAdapter(final ArrayList<CartType> ordersItemTypes, Context context, boolean isVip) {
        this.list = ordersItemTypes;
        this.context = context;
        this.isVip = isVip;
    }

    /**
     * Swaps in the caller's list reference and VIP flag; notifyDataSetChanged then makes the
     * ListView rebind visible rows with the new data and prices.
     */
    public void setList(final ArrayList<CartType> ordersItemTypes, boolean isVip) {
        this.list = ordersItemTypes;
        this.isVip = isVip;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A null view means there is no row to recycle, so the layout is inflated and its child
        // views are looked up once and cached in the tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.cart_list_item, viewGroup, false);
            holder = new ViewHolder();
            holder.btn_check = (Button) view.findViewById(R.id.btn_check);
            holder.cart_btnDelete = (Button) view.findViewById(R.id.cart_btnDelete);
            holder.cart_btnAdd = (Button) view.findViewById(R.id.cart_btnAdd);
            holder.cart_imageIcon = (ImageView) view.findViewById(R.id.cart_imageIcon);
            holder.cart_textName = (TextView) view.findViewById(R.id.cart_textName);
            holder.cart_textMoney = (TextView) view.findViewById(R.id.cart_textMoney);
            holder.cart_qingxi_time = (TextView) view.findViewById(R.id.cart_qingxi_time);
            holder.cart_textNumber = (TextView) view.findViewById(R.id.cart_textNumber);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.cart_textName.setText(list.get(position).name);
        if (!isVip) {
            holder.cart_textMoney.setText(list.get(position).memberPrice);
        }else {
            holder.cart_textMoney.setText(list.get(position).vipPrice);
        }

        // Appending an empty string turns quantity into a String for setText.
        holder.cart_textNumber.setText(list.get(position).quantity + "");

        holder.cart_qingxi_time.setText("清洗时长：" + list.get(position).wash_time_text);

        // Selection is set in both branches because a recycled row may still carry the previous
        // item's state.
        if (list.get(position).flag_shop) {
            holder.btn_check.setSelected(true);
        } else {
            holder.btn_check.setSelected(false);
        }

        final ViewHolder finalHolder = holder;

        ImageLoaderUtil.setImage(holder.cart_imageIcon, list.get(position).image,R.mipmap.default_image120);
        holder.btn_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button itself is passed so the listener can change its selected state
                // directly.
                onClickListener.onButtonSelectItemClick(finalHolder.btn_check,position);
            }
        });
        holder.cart_btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // productId is read from the list at click time, so it comes from whichever list
                // setList last installed.
                onClickListener.onButtonAddItemClick(list.get(position).productId,position);
            }
        });
        holder.cart_btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickListener.onButtonDeleteItemClick(list.get(position).productId,position);
            }
        });

        return view;
    }


    class ViewHolder {
        public Button btn_check;
        public ImageView cart_imageIcon;
        public TextView cart_textName;
        public TextView cart_qingxi_time;
        public TextView cart_textMoney;
        public Button cart_btnDelete;
        public TextView cart_textNumber;
        public Button cart_btnAdd;

    }

    public interface OnItemClickListener {
        void onButtonAddItemClick(String productId, int position);
        void onButtonDeleteItemClick(String productId, int position);
        void onButtonSelectItemClick(Button button, int position);
    }
}
