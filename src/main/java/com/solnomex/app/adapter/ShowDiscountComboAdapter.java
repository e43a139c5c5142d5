/*
 * Feeds the shared discount-line base adapter the info and discount texts of each chosen combo,
 * read straight from the public fields of PreOrderType's combo entries.
 */
package com.solnomex.app.adapter;

import android.content.Context;

import com.solnomex.app.type.PreOrderType;

import java.util.ArrayList;

/**
 * The discounts of the combos chosen for an order preview.
 */
public class ShowDiscountComboAdapter extends DiscountLineAdapter<PreOrderType.DiscountList.ComboList> {

    public ShowDiscountComboAdapter(Context context, ArrayList<PreOrderType.DiscountList.ComboList> list) {
        super(context, list);
    }

    @Override
    String info(PreOrderType.DiscountList.ComboList line) {
        // A null field is handed on as null.
        return line.info;
    }

    @Override
    String discount(PreOrderType.DiscountList.ComboList line) {
        return line.discount;
    }
}
