/*
 * Feeds the shared discount-line base adapter the info and discount texts of each chosen coupon,
 * read straight from the public fields of PreOrderType's coupon entries.
 */
package com.solnomex.app.adapter;

import android.content.Context;

import com.solnomex.app.type.PreOrderType;

import java.util.ArrayList;

/**
 * The discounts of the coupons chosen for an order preview.
 */
public class ShowDiscountAdapter extends DiscountLineAdapter<PreOrderType.DiscountList.CouponList> {

    public ShowDiscountAdapter(Context context, ArrayList<PreOrderType.DiscountList.CouponList> list) {
        super(context, list);
    }

    @Override
    String info(PreOrderType.DiscountList.CouponList line) {
        // A null field is handed on as null.
        return line.info;
    }

    @Override
    String discount(PreOrderType.DiscountList.CouponList line) {
        return line.discount;
    }
}
