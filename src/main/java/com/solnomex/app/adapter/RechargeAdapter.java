package com.solnomex.app.adapter;

import android.content.Context;

import java.util.List;

/**
 * The gifts that come with a recharge package, one gift text per row.
 */
public class RechargeAdapter extends TextRowAdapter {

    public RechargeAdapter(List<String> list, Context context) {
        super(list, context);
    }
}
