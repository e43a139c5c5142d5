/*
 * Feeds the combo entries of an order's discount info to DiscountLineAdapter, which shows each
 * entry's info text and formats its discount string by its sign.
 */
package com.solnomex.app.adapter;

import android.content.Context;

import com.solnomex.app.type.OrderViewType;

import java.util.ArrayList;

/**
 * The combo discounts of a placed order.
 */
public class OrderViewComoAdapter extends DiscountLineAdapter<OrderViewType.DiscountInfo.DiscountInfoCombo> {

    public OrderViewComoAdapter(Context context, ArrayList<OrderViewType.DiscountInfo.DiscountInfoCombo> list) {
        super(context, list);
    }

    @Override
    String info(OrderViewType.DiscountInfo.DiscountInfoCombo line) {
        return line.info;
    }

    /**
     * The amount is passed on as a string; DiscountLineAdapter parses it into a number.
     */
    @Override
    String discount(OrderViewType.DiscountInfo.DiscountInfoCombo line) {
        return line.discount;
    }
}
