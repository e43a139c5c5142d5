/*
 * Shows a list of CloudViewType entries in a RecyclerView, one row per entry with its address and
 * distance. Each row is inflated from the item layout, its two TextViews are looked up once in the
 * holder, and they are refilled from the list entry at that position on every bind.
 */
package com.solnomex.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnomex.app.R;
import com.solnomex.app.type.CloudViewType;

import java.util.List;

public class BaiduMapRecyclerViewAdapter extends RecyclerView.Adapter<BaiduMapRecyclerViewAdapter.StoreViewHolder> {
    List<CloudViewType> items;
    Context context;

    public BaiduMapRecyclerViewAdapter(List<CloudViewType> items,Context context){
        this.items = items;
        this.context=context;
    }

    @Override
    public StoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot leaves adding the row to the RecyclerView itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_baidumap_recyclerview, parent, false);
        return new StoreViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StoreViewHolder holder, int position) {
        // Appending "" turns any field value into text, so a null address shows as "null".
        holder.addressView.setText(items.get(position).boxAddr+"");
        holder.distanceView.setText(items.get(position).distances+"");
    }

    @Override
    public int getItemCount() {
        // The row count is read from the stored list each time.
        return items.size();
    }

    class StoreViewHolder extends RecyclerView.ViewHolder{
        TextView addressView;
        TextView distanceView;
        public StoreViewHolder(View view){
            super(view);
            addressView = (TextView)view.findViewById(R.id.store_address);
            distanceView = (TextView)view.findViewById(R.id.store_distence);
        }
    }
}
