/*
 * Keeps its own copy of the chosen photos and, while their count is below maxImgCount, appends one
 * blank ImageItem as the add tile. isAdded records whether that tile is present, and getImages,
 * bind and the click position all depend on it. Each holder records at bind time the position it
 * will report, and photos are drawn through the shared ImagePicker loader.
 */
package com.solnomex.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.solnomex.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid of chosen photos, followed by an add tile while fewer than maxImgCount are chosen. A
 * click on a photo reports its position; a click on the add tile reports -1.
 */
public class ImagePickerAdapter extends RecyclerView.Adapter<ImagePickerAdapter.SelectedPicViewHolder> {
    private int maxImgCount;
    private Context mContext;
    /** The chosen photos, plus an empty item standing for the add tile when isAdded. */
    private List<ImageItem> mData;
    private LayoutInflater mInflater;
    private OnRecyclerViewItemClickListener listener;
    private boolean isAdded;

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.listener = listener;
    }

    public ImagePickerAdapter(Context mContext, List<ImageItem> data, int maxImgCount) {
        this.mContext = mContext;
        this.maxImgCount = maxImgCount;
        this.mInflater = LayoutInflater.from(mContext);
        setImages(data);
    }

    /** Shows these photos (a copy of the list is kept). */
    public void setImages(List<ImageItem> data) {
        // The count is checked after copying, so the new list is what gets compared: with
        // maxImgCount 9, three photos give four cells with the tile last, while nine or more
        // photos give no tile.
        mData = new ArrayList<ImageItem>(data);
        if (getItemCount() < maxImgCount) {
            mData.add(new ImageItem());
            isAdded = true;
        } else {
            isAdded = false;
        }
        notifyDataSetChanged();
    }

    /** The chosen photos, without the add tile. */
    public List<ImageItem> getImages() {
        if (isAdded) {
            // Drops the trailing tile by copying all but the last item; without a tile, the held
            // list itself is returned.
            return new ArrayList<ImageItem>(mData.subList(0, mData.size() - 1));
        }
        return mData;
    }

    @Override
    public SelectedPicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every cell, tile or photo, uses the same layout; bind switches which of its two views is
        // visible.
        return new SelectedPicViewHolder(mInflater.inflate(R.layout.item_image_picker, parent, false));
    }

    @Override
    public void onBindViewHolder(SelectedPicViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class SelectedPicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView iv_img;
        private TextView tv_add;
        private int clickPosition;

        public SelectedPicViewHolder(View itemView) {
            super(itemView);
            iv_img = (ImageView) itemView.findViewById(R.id.iv_img);
            tv_add = (TextView) itemView.findViewById(R.id.tv_add);
        }

        public void bind(int position) {
            // The holder is its own click listener and reports clickPosition, which each bind
            // rewrites, so a recycled holder reports the cell it was last bound to.
            itemView.setOnClickListener(this);
            if (isAdded && position == getItemCount() - 1) {
                // The last cell is the add tile.
                iv_img.setImageDrawable(null);
                iv_img.setVisibility(View.GONE);
                tv_add.setVisibility(View.VISIBLE);
                clickPosition = -1;
            } else {
                tv_add.setVisibility(View.GONE);
                iv_img.setVisibility(View.VISIBLE);
                ImageItem item = mData.get(position);
                // The loader is called only with an Activity; with any other Context the image
                // view is not set here.
                if (mContext instanceof Activity) {
                    ImagePicker.getInstance().displayImage((Activity) mContext, item.path, iv_img, 0, 0);
                }
                clickPosition = position;
            }
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // Reports -1 for the add tile, otherwise the photo's index in the chosen list.
                listener.onItemClick(v, clickPosition);
            }
        }
    }
}
