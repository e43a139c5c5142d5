/*
 * Feeds a RecyclerView with category entries, each cell showing an image and name, plus one extra
 * cell appended after the last entry as a fixed more cell. Every cell, the extra one included,
 * forwards taps to OnHomeRecyclerItemClickListener with its position, so the listener must treat
 * position mylist.size() as the more cell.
 */
package com.solnomex.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnomex.app.R;
import com.solnomex.app.type.CategoryType;
import com.solnomex.app.utils.ImageLoaderUtil;

import java.util.List;

public class HomeRecyclerAdapter extends RecyclerView.Adapter<HomeRecyclerAdapter.MyViewHolder> {
    List<CategoryType> mylist;
    Context context;

    public HomeRecyclerAdapter(List<CategoryType> list, Context context) {
        this.mylist = list;
        this.context = context;
    }

    /**
     * Required before cells are tapped; click handlers call it without a null check.
     */
    OnHomeRecyclerItemClickListener onHomeRecyclerItemClickListener;

    public void setOnItemClickListener(OnHomeRecyclerItemClickListener onHomeRecyclerItemClickListener) {
        this.onHomeRecyclerItemClickListener = onHomeRecyclerItemClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_home_recycler,
                null, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // the extra last cell is the "more" entry
        if (position == getItemCount() - 1) {
            // The more cell uses a bundled drawable as background, while entry cells load their
            // image through ImageLoaderUtil with a placeholder.
            holder.imageView.setBackgroundResource(R.mipmap.btn_more);
            holder.textView.setText("更多");
        } else {
            ImageLoaderUtil.setImage(holder.imageView,mylist.get(position).image, R.mipmap.default_image120);
            holder.textView.setText(mylist.get(position).name);
        }

        holder.layoutGood.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onHomeRecyclerItemClickListener.onItemClick(holder.layoutGood, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // One more than the list size: with 7 entries the count is 8, positions 0 to 6 bind
        // entries and position 7 binds the more cell; an empty list still yields the single more
        // cell.
        return (mylist.size()+1);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        TextView textView;
        LinearLayout layoutGood;

        public MyViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageIcon1);
            textView = (TextView) itemView.findViewById(R.id.textName1);
            layoutGood = (LinearLayout) itemView.findViewById(R.id.item_recycler);
        }

    }

    public interface OnHomeRecyclerItemClickListener {
        public void onItemClick(View v, int position);
    }

}
