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
 * One rule text per row (combo usage rules, door pick-up rules).
 */
public class PackageGuiZeAdapter extends BaseAdapter {

    private List<String> list;
    private Context context;

    public PackageGuiZeAdapter(List<String> list, Context context) {
        this.list = list;
        this.context = context;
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
            view = LayoutInflater.from(context).inflate(R.layout.item_guize_text, parent, false);
            holder = new ViewHolder();
            holder.guize_text = (TextView) view.findViewById(R.id.guize_text);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.guize_text.setText(list.get(position));
        return view;
    }

    class ViewHolder {
        public TextView guize_text;
    }
}
