/*
 * Shows one banner image in a pager and opens a screen when the banner is tapped. The constructor
 * inflates the layout and looks up the image view. reload(Object) then stores the banner, attaches
 * the click listener and loads the image. Because a tap and ensureUi both cast the stored data to
 * HomeBanner, reload(Object) must run before either. Only type 1 reacts to taps: two fixed in-app
 * scheme URLs open the charge screen or the package list when the user is logged in and the login
 * screen otherwise, and any other non-empty URL opens in the web view screen.
 */
package com.solnomex.app.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.mslibs.widget.CPagerItem;
import com.solnomex.app.MainApplication;
import com.solnomex.app.R;
import com.solnomex.app.WebviewActivity;
import com.solnomex.app.order.OrderPackageListActivity;
import com.solnomex.app.type.HomeBanner;
import com.solnomex.app.user.UserChargeActivity;
import com.solnomex.app.user.UserLoginActivity;
import com.solnomex.app.utils.ImageLoaderUtil;

public class BannerPagerItem extends CPagerItem {

	private String TAG = "BannerPagerItem";

	// UI references.
    ImageView imgBanner;

    /**
     * Set only by reload(Object) and null until then; every read casts it to HomeBanner.
     */
    private Object data;

	/**
	 * Type 1 enables tap navigation, and types 1, 2 and 3 all load the image with the same
	 * placeholder; with any other value ensureUi loads nothing.
	 */
	int type;
	
	public BannerPagerItem(Activity activity, Context cxt, int type) {
		super(activity, cxt);
		
	    this.type = type;

	    setContentView(R.layout.widget_banner_item);

	    linkUiVar();
	}

	@Override
	public void linkUiVar() {
	   imgBanner = (ImageView) findViewById(R.id.imgBanner);
	}
	
	@Override
	public void bindListener() {		
		
		imgBanner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
                HomeBanner item = (HomeBanner) data;

                // Taps on banners of any type other than 1 do nothing.
                if(type == 1) {
                	
                	// A null or empty URL makes the tap a no-op.
                	if(item.url != null && item.url.length()>0) {
						if(item.url.equals("xiyi://charge")){
							if (MainApplication.getInstance().isLogged()) {
								Intent intent = new Intent(mContext, UserChargeActivity.class);
								mActivity.startActivity(intent);
							}else{
								Intent intent = new Intent(mContext, UserLoginActivity.class);
								mActivity.startActivity(intent);
							}
						}else if(item.url.equals("xiyi://xycombo")){
							if (MainApplication.getInstance().isLogged()) {
								Intent intent = new Intent(mContext, OrderPackageListActivity.class);
								mActivity.startActivity(intent);
							}else{
								Intent intent = new Intent(mContext, UserLoginActivity.class);
								mActivity.startActivity(intent);
							}
						}else {
							Intent intent = new Intent(mContext, WebviewActivity.class);
							intent.putExtra("url", item.url);
							mActivity.startActivity(intent);
						}
                	}
                }
			}
		});
	}
	
	public void reload(Object d) {
		data = d;
		
		// Calling this on every reload is harmless, because setOnClickListener replaces the
		// earlier listener and the listener reads data only when tapped.
		bindListener();
		
		ensureUi();
	}

	@Override
	public void ensureUi() {

        HomeBanner item = (HomeBanner) data;

        if(type == 1) {
        	ImageLoaderUtil.setImage(imgBanner, item.image, R.mipmap.default_image600);
        }else if(type == 2) {
        	ImageLoaderUtil.setImage(imgBanner, item.image, R.mipmap.default_image600);
        }else if(type == 3) {
        	ImageLoaderUtil.setImage(imgBanner, item.image, R.mipmap.default_image600);
        }
	}
	

	@Override
	public void reload() {

	}

	/**
	 * Reads widthPixels from the metrics of the default display.
	 */
	public int getScreenWidth(){
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metric = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metric);
		return metric.widthPixels;
	}

}
