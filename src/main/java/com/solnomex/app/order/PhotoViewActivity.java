/*
 * Reads the photo URLs and start position from the intent, then pages through them with a
 * ViewPager whose pages are plain ImageViews. onCreate runs linkUiVar, bindListener and ensureUi
 * in that order: the pager must be found before the listener and adapter attach to it. The title
 * is set once for the start page and again on each page change; with no photos it stays a fixed
 * text.
 */
package com.solnomex.app.order;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solnomex.app.R;
import com.solnomex.app.utils.ImageLoaderUtil;
import com.solnomex.app.widget.FLActivity;

import java.util.ArrayList;

/**
 * Shows photos large, one page each, swiping between them. Extras: "images", the photo URLs
 * (ArrayList<String>), and "index", the one to show first. The title shows which photo of how many
 * is shown, e.g. "2/3".
 */
public class PhotoViewActivity extends FLActivity {
    ViewPager photo_viewpager;

    ArrayList<String> images;
    int index;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navSetContentView(R.layout.activity_photo_view);
        // The page listener is added before the adapter and start page are set.
        linkUiVar();
        bindListener();
        ensureUi();
    }

    @Override
    public void linkUiVar() {
        photo_viewpager = (ViewPager) findViewById(R.id.photo_viewpager);
    }

    @Override
    public void bindListener() {
        photo_viewpager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTitle(position);
            }
        });
    }

    @Override
    @SuppressWarnings("unchecked")
    public void ensureUi() {
        // A missing extra becomes an empty list: no pages, and the fixed title.
        images = (ArrayList<String>) getIntent().getSerializableExtra("images");
        if (images == null) {
            images = new ArrayList<String>();
        }
        index = getIntent().getIntExtra("index", 0);
        // An index outside the list falls back to the first photo, e.g. index 5 with 3 photos
        // shows photo 1.
        if (index < 0 || index >= images.size()) {
            index = 0;
        }
        hideRight(true);
        photo_viewpager.setAdapter(new PhotoPagerAdapter());
        // false jumps without a scroll animation.
        photo_viewpager.setCurrentItem(index, false);
        // Called directly because selecting the page that is already current, e.g. index 0, may
        // not trigger onPageSelected.
        showTitle(index);
    }

    private void showTitle(int position) {
        if (images.size() > 0) {
            // Positions are zero-based: position 1 of 3 photos shows "2/3".
            setNavbarTitleText((position + 1) + "/" + images.size());
        } else {
            setNavbarTitleText("查看图片");
        }
    }

    class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its ImageView itself, so identity is the test.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page gets a new ImageView, loaded from its URL with a default picture;
            // destroyItem takes it off the pager again.
            ImageView imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ImageLoaderUtil.setImage(imageView, images.get(position), R.mipmap.default_image600);
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
