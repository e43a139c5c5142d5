/*
 * Stand-in for the device gallery (image picker), written from the app's calls
 * (OrderBackwashingActivity): pages through the pictures given in ImagePicker.EXTRA_IMAGE_ITEMS,
 * starting at EXTRA_SELECTED_IMAGE_POSITION; "删除" removes the one shown. Leaving (back button or
 * back key) returns the remaining pictures in EXTRA_IMAGE_ITEMS with ImagePicker.RESULT_CODE_BACK.
 */
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.solnomex.app.R;

import java.util.ArrayList;

public class ImagePreviewDelActivity extends Activity {

	private final ArrayList<ImageItem> items = new ArrayList<ImageItem>();
	private ViewPager pager;
	private TextView title;
	private PreviewAdapter adapter;

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imagepicker_activity_image_preview);
		Object given = getIntent().getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS);
		if (given instanceof ArrayList)
			items.addAll((ArrayList<ImageItem>) given);
		int position = getIntent().getIntExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, 0);

		title = (TextView) findViewById(R.id.imagepicker_preview_title);
		pager = (ViewPager) findViewById(R.id.imagepicker_preview_pager);
		adapter = new PreviewAdapter();
		pager.setAdapter(adapter);
		if (position >= 0 && position < items.size())
			pager.setCurrentItem(position, false);
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateTitle();
			}
		});
		findViewById(R.id.imagepicker_preview_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithItems();
			}
		});
		findViewById(R.id.imagepicker_preview_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDelete();
			}
		});
		updateTitle();
	}

	private void updateTitle() {
		title.setText(items.isEmpty() ? "" : (pager.getCurrentItem() + 1) + "/" + items.size());
	}

	private void confirmDelete() {
		if (items.isEmpty())
			return;
		new AlertDialog.Builder(this).setTitle("提示").setMessage("要删除这张照片吗？")
				.setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteCurrent();
					}
				}).show();
	}

	/** Removes the picture shown; with none left, the screen closes. */
	void deleteCurrent() {
		int current = pager.getCurrentItem();
		if (current < 0 || current >= items.size())
			return;
		items.remove(current);
		if (items.isEmpty()) {
			finishWithItems();
			return;
		}
		adapter.notifyDataSetChanged();
		pager.setCurrentItem(Math.min(current, items.size() - 1), false);
		updateTitle();
	}

	private void finishWithItems() {
		Intent data = new Intent();
		data.putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, new ArrayList<ImageItem>(items));
		setResult(ImagePicker.RESULT_CODE_BACK, data);
		finish();
	}

	@Override
	public void onBackPressed() {
		finishWithItems();
	}

	private class PreviewAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView image = new ImageView(ImagePreviewDelActivity.this);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			int w = container.getWidth() > 0 ? container.getWidth() : getResources().getDisplayMetrics().widthPixels;
			int h = container.getHeight() > 0 ? container.getHeight() : getResources().getDisplayMetrics().heightPixels;
			ImagePicker.getInstance().displayImage(ImagePreviewDelActivity.this, items.get(position).path, image, w, h);
			container.addView(image);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}
}
