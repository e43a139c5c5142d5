package com.solnomex.app.adapter;

import android.content.Context;

import java.util.List;

/**
 * Place suggestions under the search box, one "city district name" text per row; row n stands for the n-th suggestion.
 */
public class SuggestListviewAdapter extends TextRowAdapter {

    public SuggestListviewAdapter(List<String> list, Context context) {
        super(list, context);
    }
}
