package com.solnomex.app.adapter;

import android.content.Context;

import java.util.List;

/**
 * One rule text per row (combo usage rules, door pick-up rules).
 */
public class PackageGuiZeAdapter extends TextRowAdapter {

    public PackageGuiZeAdapter(List<String> list, Context context) {
        super(list, context);
    }
}
