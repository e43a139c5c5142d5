/*
 * Supplies RecyclerView cards on top of the refresh library's BaseRecyclerAdapter, each card
 * showing an address and a distance in metres. Item views come from onCreateViewHolder with their
 * text and root views looked up, while views passed to getViewHolder get holders whose fields stay
 * null. Under a StaggeredGridLayoutManager, cards alternate between two heights computed once from
 * dp in the constructor. setData, insert, remove and clear change the list that binding reads.
 */
package com.solnomex.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.mslibs.utils.DensityUtil;
import com.solnomex.app.R;
import com.solnomex.app.type.CloudViewType;

import java.util.List;

public class SimpleAdapter extends BaseRecyclerAdapter<SimpleAdapter.SimpleAdapterViewHolder> {

    private List<CloudViewType> list;
    private Context context;
    /**
     * Must be set before a card is tapped; the card's click handler calls it without a null check.
     */
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        public void onItemClick(View v, int position);
    }

    private int largeCardHeight;
    private int smallCardHeight;



    public SimpleAdapter(List<CloudViewType> list,Context context) {
        this.list = list;
        this.context = context;
        // Converted to pixels once here with the constructor's context, so heights follow that
        // context's screen density.
        largeCardHeight = DensityUtil.dp2px(context, 150.0F);
        smallCardHeight = DensityUtil.dp2px(context, 100.0F);
    }


    @Override
    public void onBindViewHolder(final SimpleAdapterViewHolder holder, final int position, boolean isItem) {
        final CloudViewType type = list.get(position);
        // Concatenating with an empty string turns boxAddr into text, so a null value shows as the
        // word null.
        holder.text_address.setText(list.get(position).boxAddr+"");
        holder.text_distence.setText("距 "+list.get(position).distances+" 米");


        holder.rootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(holder.rootView, position);
            }
        });
        ViewGroup.LayoutParams layoutParams = holder.rootView.getLayoutParams();
        if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            // Odd positions get the 150dp height and even ones 100dp, so position 3 is tall and
            // position 4 short; other layout managers keep the inflated height.
            holder.rootView.getLayoutParams().height = position % 2 != 0 ? largeCardHeight : smallCardHeight;
        }

    }

    @Override
    public int getAdapterItemViewType(int position) {
        return 0;
    }

    @Override
    public int getAdapterItemCount() {
        return list.size();
    }

    @Override
    public SimpleAdapterViewHolder getViewHolder(View view) {
        // Passing false skips the child lookups, leaving text_address, text_distence and rootView
        // null for these holders.
        return new SimpleAdapterViewHolder(view, false);
    }

    /**
     *
     * @param list
     *            数据
     */
    public void setData(List<CloudViewType> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public SimpleAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_baidumap_recyclerview, parent, false);
        return new SimpleAdapterViewHolder(v, true);
    }

    public void insert(CloudViewType cloudViewType, int position) {
        insert(list, cloudViewType, position);
    }

    public void remove(int position) {
        remove(list, position);
    }

    public void clear() {
        clear(list);
    }

    /**
     * Returns null for any position at or past the end instead of throwing; a negative position
     * still reaches list.get and throws.
     */
    public CloudViewType getItem(int position) {
        return position < list.size() ? list.get(position) : null;
    }

    public class SimpleAdapterViewHolder extends RecyclerView.ViewHolder {

        public TextView text_distence;
        public TextView text_address;
        public View rootView;
        public int position;

        public SimpleAdapterViewHolder(View itemView, boolean isItem) {
            super(itemView);
            if (isItem) {
                text_address = (TextView) itemView.findViewById(R.id.store_address);
                text_distence = (TextView) itemView.findViewById(R.id.store_distence);
                rootView = itemView.findViewById(R.id.item_select_recyclerview);
            }
        }
    }
}
