/*
 * Feeds the coupon entries of an order's discount info to DiscountLineAdapter, which uses each
 * entry's info as the row text and its discount string as the amount.
 */
package com.solnomex.app.adapter;

import android.content.Context;

import com.solnomex.app.type.OrderViewType;

import java.util.ArrayList;

/**
 * The coupon discounts of a placed order.
 */
public class OrderViewCouponAdapter extends DiscountLineAdapter<OrderViewType.DiscountInfo.DiscountInfoCoupon> {

    public OrderViewCouponAdapter(Context context, ArrayList<OrderViewType.DiscountInfo.DiscountInfoCoupon> list) {
        super(context, list);
    }

    @Override
    String info(OrderViewType.DiscountInfo.DiscountInfoCoupon line) {
        return line.info;
    }

    @Override
    String discount(OrderViewType.DiscountInfo.DiscountInfoCoupon line) {
        // Returned as the raw string; a positive value shows as money taken off.
        return line.discount;
    }
}
