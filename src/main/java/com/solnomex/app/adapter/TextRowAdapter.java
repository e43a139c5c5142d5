/*
 * Shows each string of the given list as one row, putting it into row_text of the item_text_row
 * layout; an item's id is simply its position.
 */
package com.solnomex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solnomex.app.R;

import java.util.List;

/**
 * A list of texts, one text per row.
 */
public class TextRowAdapter extends BaseAdapter {

    private List<String> list;
    private Context context;

    public TextRowAdapter(List<String> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so a list view asks for no rows at all.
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
        // A recycled row is reused as is; only a fresh row is inflated, with attachToRoot false so
        // the list adds it itself.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_text_row, parent, false);
        }
        ((TextView) view.findViewById(R.id.row_text)).setText(list.get(position));
        return view;
    }
}
