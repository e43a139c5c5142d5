/*
 * Joins two lists from the same order view. Each package entry is shown with its own name, brand
 * and price. Its image is found among the order's goods by matching the entry's proid against each
 * good's productId. The goods list is only read, and a null package list gives no rows.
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
import com.solnomex.app.utils.Validate;

import java.util.ArrayList;

/**
 * The combos used to pay for items of an order, one row per combo use: the combo name, the product
 * (brand) it paid for with that product's image from the order's goods, and the combo price.
 */
public class OrderViewShowPackageDesAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<OrderViewType.PacakgeInfo> list;
    private ArrayList<OrderViewType.OrderGood> goods;

    public OrderViewShowPackageDesAdapter(Context context, ArrayList<OrderViewType.PacakgeInfo> list,
                                          ArrayList<OrderViewType.OrderGood> goods) {
        this.context = context;
        this.list = list;
        this.goods = goods;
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
            // Rows are inflated once and their four views cached in the tag; later binds reuse
            // them.
            view = LayoutInflater.from(context).inflate(R.layout.item_order_package_des, parent, false);
            holder = new ViewHolder();
            holder.package_des_image = (ImageView) view.findViewById(R.id.package_des_image);
            holder.package_des_name = (TextView) view.findViewById(R.id.package_des_name);
            holder.package_des_brand = (TextView) view.findViewById(R.id.package_des_brand);
            holder.package_des_price = (TextView) view.findViewById(R.id.package_des_price);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        OrderViewType.PacakgeInfo info = list.get(position);
        holder.package_des_name.setText(info.name);
        holder.package_des_brand.setText(info.brand);
        // The price is turned into a string by concatenation before formatTWO formats it, and the
        // ￥ sign is put in front.
        holder.package_des_price.setText("￥" + Validate.formatTWO("" + info.price));
        // The image is set on every bind, with default_image100 passed to the loader along with
        // the found path, which is "" when no good matches.
        ImageLoaderUtil.setImage(holder.package_des_image, findImage(info.proid), R.mipmap.default_image100);
        return view;
    }

    /** The image of the order item with this product id, or "" if the order has none. */
    private String findImage(String productId) {
        // A linear scan that returns the first good whose productId equals the id. equals is
        // called on the given id, so goods with a null productId simply don't match.
        if (goods != null && productId != null) {
            for (OrderViewType.OrderGood good : goods) {
                if (productId.equals(good.productId)) {
                    return good.image;
                }
            }
        }
        return "";
    }

    class ViewHolder {
        public ImageView package_des_image;
        public TextView package_des_name;
        public TextView package_des_brand;
        public TextView package_des_price;
    }
}
