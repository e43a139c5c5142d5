package com.solnomex.app.adapter;

import android.content.Context;

import com.solnomex.app.type.PreOrderType;

import java.util.ArrayList;

/**
 * The price lines of an order preview (original price, member discount and the like).
 */
public class OrderProductListAdapter extends DiscountLineAdapter<PreOrderType.DiscountList.DiscountListproducts> {

    public OrderProductListAdapter(Context context, ArrayList<PreOrderType.DiscountList.DiscountListproducts> list) {
        super(context, list);
    }

    @Override
    String info(PreOrderType.DiscountList.DiscountListproducts line) {
        return line.info;
    }

    @Override
    String discount(PreOrderType.DiscountList.DiscountListproducts line) {
        return line.discount;
    }
}
