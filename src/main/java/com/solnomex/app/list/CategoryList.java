/*
 * Shows a category's products in a pull-to-refresh list, three to a row, with add-to-cart and
 * product-detail actions. asyncData requests the product list for the current id through Api with
 * callback, which parses a JSON array into CategoryShopType items, copies cart quantities onto
 * them, splits them into rows of up to three and puts the rows in mDataList; inGetView then fills
 * each row. A cart-button tap stores the product and its image in select and selectImage before
 * calling addToShopCart. addCartCallback and refreshTokenCallback read those fields later to
 * animate the add or to retry it after a token refresh.
 */
package com.solnomex.app.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mslibs.api.CallBack;
import com.mslibs.utils.MsStringUtils;
import com.mslibs.widget.MSListViewItem;
import com.mslibs.widget.MSPullListView;
import com.solnomex.app.MainActivity;
import com.solnomex.app.MainApplication;
import com.solnomex.app.R;
import com.solnomex.app.api.Api;
import com.solnomex.app.category.CategoryViewActivity;
import com.solnomex.app.category.PruductDescripeActivity;
import com.solnomex.app.fragment.CartFragment;
import com.solnomex.app.type.CartType;
import com.solnomex.app.type.CategoryShopType;
import com.solnomex.app.type.CategoryType;
import com.solnomex.app.type.MsgType;
import com.solnomex.app.type.UserIsVipResponse;
import com.solnomex.app.type.UserResponse;
import com.solnomex.app.user.UserLoginActivity;
import com.solnomex.app.utils.ImageLoaderUtil;
import com.solnomex.app.utils.LogUtils;
import com.solnomex.app.widget.FLActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Each entry of mDataList is a List of one to three CategoryShopType products, and it is drawn as
 * a single row holding up to three product cells.
 */
public class CategoryList extends MSPullListView {
	
	CategoryType categoryType;
	UserIsVipResponse isVipResponse;
	/**
	 * Set only by the constructors that take a CartFragment; each of them casts the activity to
	 * MainActivity, so those constructors need a MainActivity.
	 */
	MainActivity mainActivity;
	private final String TAG = "CategoryList";

	private LayoutInflater mInflater;
	private MainApplication mainApp;

	private View.OnClickListener itemOnClickListener;
	/**
	 * Category id passed to listProducts on every load and on the retry in callback's failure
	 * handler; refresh(String) replaces it before reloading.
	 */
	String id;

	/**
	 * True only until the first asyncData call, which shows the loading layout and clears it;
	 * nothing in this class sets it back to true.
	 */
	boolean refresh = true;

	/**
	 * Product of the most recent cart-button tap. addCartCallback clears it on success, while
	 * refreshTokenCallback reads it to rebuild the retried request.
	 */
	CategoryShopType select = null;
	/**
	 * Image of the tapped cell, handed to addCart on success as the starting view for the
	 * add-to-cart animation.
	 */
	ImageView selectImage = null;

	CartFragment cartFragment;
	/**
	 * Current cart contents, matched to loaded products by productId to set each product's addnum.
	 */
	ArrayList<CartType> cartTypes = null;
	/**
	 * When non-null with isFirst set, every cell shows firstPrice as its price instead of a member
	 * or VIP price.
	 */
	MsgType msgType;
	boolean is_cate;
    /**
     * Chooses between vipPrice and memberPrice, both for the displayed price and for the price
     * sent to addToShopCart.
     */
    boolean isVIP;

	/**
	 * Leaves id, msgType and cartTypes null; it is the only constructor that assigns mInflater.
	 */
	public CategoryList(PullToRefreshListView lv, Activity activity) {

		super(lv, 2, activity);
		mainApp = ((FLActivity) activity).mApp;
		mInflater = (LayoutInflater) mActivity.getBaseContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initStart();
	}

	// The forms CategoryViewActivity calls: no cart tab behind it, so an added item animates into
	// that screen's own cart (see addCartCallback).
	public CategoryList(PullToRefreshListView lv, Activity activity, String id) {
		this(lv, activity, id, null, null, true);
	}

	/**
	 * cartFragment stays null here, so a successful add is passed to the activity cast to
	 * CategoryViewActivity, and that activity must be one.
	 */
	public CategoryList(PullToRefreshListView lv, Activity activity, String id, MsgType msgType, ArrayList<CartType> cartTypes, boolean is_cate) {
		super(lv, 2, activity);
		mainApp = ((FLActivity) activity).mApp;
		this.msgType = msgType;
		this.cartTypes = cartTypes;
		this.id = id;
		this.is_cate = is_cate;
		initStart();
	}

	/**
	 * Products from the latest response. Rows are subList views of this list, so addnum changes
	 * made through it show in the rows built from the same response.
	 */
	ArrayList<CategoryShopType> items = null;

	/**
	 * Added items animate into cartFragment rather than the activity; msgType stays null, so
	 * prices follow isVip only.
	 */
	public CategoryList(PullToRefreshListView lv, Activity activity, String id, CartFragment cartFragment, boolean isVip) {
		super(lv, 2, activity);
		mainApp = ((FLActivity) activity).mApp;
		mainActivity = (MainActivity) activity;
		this.cartFragment = cartFragment;
		this.isVIP = isVip;
		this.id = id;
		initStart();
	}

	/**
	 * Copies quantities onto loaded products by id and redraws without a network call. For
	 * example, a cart line with productId "A" and quantity 2 sets addnum to 2 on the item whose
	 * prodId is "A"; items with no match keep their old addnum. If either list is null, the list
	 * is loaded again instead.
	 */
	public void refresh(ArrayList<CartType> cartTypes) {
		this.cartTypes = cartTypes;

		if (cartTypes != null && items != null) {
			if (cartTypes != null && cartTypes.size() > 0) {
				for (int i = 0; i < cartTypes.size(); i++) {
					for (int j = 0; j < items.size(); j++) {
						if (cartTypes.get(i).productId.equals(items.get(j).prodId)) {
							items.get(j).addnum = cartTypes.get(i).quantity;
						}
					}
				}
			}
			mAdapter.notifyDataSetChanged();
		} else {
			initStart();
		}
	}

	/**
	 * Reloads with the current id.
	 */
	public void refresh() {
		
			refreshStart();
	
	}

	/**
	 * Switches category, so the next asyncData requests products for the new id.
	 */
	public void refresh(String id) {
		
			this.id = id;
			LogUtils.e("refreshStart");
			refreshStart();
		
	}
	
	

	/**
	 * Needs a MainActivity and carries both the first-order pricing in msgType and the cart tab in
	 * cartFragment.
	 */
	public CategoryList(PullToRefreshListView lv, Activity activity, String id, MsgType msgType, ArrayList<CartType> cartTypes, boolean is_cate, CartFragment cartFragment, boolean isVIP) {
		super(lv, 2, activity);
		mainActivity = (MainActivity) activity;
		mainApp = ((FLActivity) activity).mApp;
		this.cartFragment = cartFragment;
		this.msgType = msgType;
		this.cartTypes = cartTypes;
		this.id = id;
		this.is_cate = is_cate;
		this.isVIP=isVIP;
		if (is_cate) {
			initStart();
		} else {
			if (items != null) {
				if (cartTypes != null && cartTypes.size() > 0) {
					for (int i = 0; i < cartTypes.size(); i++) {
						for (int j = 0; j < items.size(); j++) {
							if (cartTypes.get(i).productId.equals(items.get(j).prodId)) {
								items.get(j).addnum = cartTypes.get(i).quantity;
							}
						}
					}
				}
				mAdapter.notifyDataSetChanged();
			} else {
				initStart();
			}
		}
	}

	/**
	 * Response handler for listProducts; parses the body as a JSON array of CategoryShopType.
	 */
	CallBack callback = new CallBack() {
		@Override
		public void onSuccess(String response) {

			Gson gson = new Gson();

			Type listType = new TypeToken<ArrayList<CategoryShopType>>() {
			}.getType();
			try {
				items = gson.fromJson(response, listType);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}

			// ACTION_INIT and ACTION_REFRESH empty both lists and then fall through into
			// ACTION_MORE, so a reload replaces the rows while a load-more only appends to them.
			switch (actionType) {
				case ACTION_INIT:
				case ACTION_REFRESH:
					mLVIsList.clear();
					mDataList.clear();
				case ACTION_MORE:
					if (items != null && items.size() != 0) {
                    	/*更新购物车数量*/
						if (cartTypes != null && cartTypes.size() > 0) {
							// Nested scan over cart lines and products; when several cart lines
							// share a productId, the last one's quantity wins.
							for (int i = 0; i < cartTypes.size(); i++) {
								for (int j = 0; j < items.size(); j++) {
									if (cartTypes.get(i).productId.equals(items.get(j).prodId)) {
										items.get(j).addnum = cartTypes.get(i).quantity;
									}
								}
							}
						}
						// Chunks the products into rows of three, with the remainder in a final
						// short row. For example, 7 items give [0,3), [3,6) and [6,7), which are
						// rows of 3, 3 and 1; 6 items give exactly two full rows and never reach
						// the break.
						ArrayList<List<CategoryShopType>> all = new ArrayList<List<CategoryShopType>>();
						for (int i = 0; i < items.size(); i += 3) {
							if (i + 3 > items.size()) {
								all.add(items.subList(i, items.size()));
								break;
							}
							all.add(items.subList(i, i + 3));
						}

						mDataList.addAll(all);
					} else {
						if (page == 1) {

						}
					}
				default:
					break;
			}
			// Runs after every response, empty or not, and ends the pull state before the loading
			// layout is dismissed.
			setMorePage(false);
			setFinish();
			((FLActivity) mActivity).dismissLoadingLayout();
		}

		// Shows a retry prompt whose button re-requests the same id with this same callback, so a
		// success after the retry goes through the normal switch on actionType.
		@Override
		public void onFailure(String message) {
			((FLActivity) mActivity).showTipsLayout("连接失败", message, "重试",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							((FLActivity) mActivity).dismissLoadingLayout();

							((FLActivity) mActivity).showLoadingLayout("努力加载中...");
							new Api(callback, mainApp).listProducts(id);
						}
					});
		}
	};

	/**
	 * mPerpage is set before the base ensureUi runs.
	 */
	@Override
	public void ensureUi() {
		mPerpage = 10;
		super.ensureUi();

		itemOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				int linkto = (int) v.getTag();

			}
		};
	}

	/**
	 * Only row entries that are a List get a view, inflated from list_item_category_shop; any
	 * other entry type returns null.
	 */
	@Override
	public MSListViewItem matchListItem(Object obj, int index) {
		MSListViewItem LVItem = null;

		if (obj instanceof List) {

			LVItem = new MSListViewItem(index, mActivity,
					R.layout.list_item_category_shop, itemOnClickListener);
		}
		// 返回
		return LVItem;
	}
	/**
	 * Binds one row: sizes the three cells, picks which prices to show, and attaches the cart and
	 * detail click handlers. Cells with no product are hidden with INVISIBLE, so the remaining
	 * cells keep one third of the width each.
	 */
	@Override
	public void inGetView(View view, final int position) {
		super.inGetView(view, position);
		
		if (mDataList.get(position) instanceof List) {

			final List<CategoryShopType> shops = (List<CategoryShopType>) mDataList
					.get(position);

			View vline = view.findViewById(R.id.vline);
			View vLine = view.findViewById(R.id.vLine);

			// 左
			LinearLayout llayoutGood1 = (LinearLayout)view.findViewById(R.id.llayoutGood1);
			final ImageView imageIcon1 = (ImageView) view
					.findViewById(R.id.imageIcon1);
			TextView textName1 = (TextView) view.findViewById(R.id.textName1);
			TextView textPrice1 = (TextView) view.findViewById(R.id.textPrice1);
			ImageView memImg1 = (ImageView) view.findViewById(R.id.memberImage1);
			View lineView1 = view.findViewById(R.id.lineView1);
			ImageView nImage1 = (ImageView) view.findViewById(R.id.normalImage1);
			// 中
			LinearLayout llayoutGood2 = (LinearLayout)view.findViewById(R.id.llayoutGood2);
			final ImageView imageIcon2 = (ImageView) view
					.findViewById(R.id.imageIcon2);
			TextView textName2 = (TextView) view.findViewById(R.id.textName2);
			TextView textPrice2 = (TextView) view.findViewById(R.id.textPrice2);
			ImageView memImg2 = (ImageView) view.findViewById(R.id.memberImage2);
			View lineView2 = view.findViewById(R.id.lineView2);
			ImageView nImage2 = (ImageView) view.findViewById(R.id.normalImage2);
			// 右
			LinearLayout llayoutGood3 = (LinearLayout)view.findViewById(R.id.llayoutGood3);
			final ImageView imageIcon3 = (ImageView) view
					.findViewById(R.id.imageIcon3);
			TextView textName3 = (TextView) view.findViewById(R.id.textName3);
			TextView textPrice3 = (TextView) view.findViewById(R.id.textPrice3);
			ImageView memImg3 = (ImageView) view.findViewById(R.id.memberImage3);
			View lineView3 = view.findViewById(R.id.lineView3);
			ImageView nImage3 = (ImageView) view.findViewById(R.id.normalImage3);
			View viewline1 = view.findViewById(R.id.viewline1);
			View viewline2 = view.findViewById(R.id.viewline2);
			View viewline3 = view.findViewById(R.id.viewline3);
			RelativeLayout shopbutton1 = (RelativeLayout)view.findViewById(R.id.id_button_gouwu1);
			RelativeLayout shopbutton2 = (RelativeLayout)view.findViewById(R.id.id_button_gouwu2);
			RelativeLayout shopbutton3 = (RelativeLayout)view.findViewById(R.id.id_button_gouwu3);

			RelativeLayout rlayoutOld1 = (RelativeLayout)view.findViewById(R.id.rlayoutOld1);
			RelativeLayout rlayoutOld2 = (RelativeLayout)view.findViewById(R.id.rlayoutOld2);
			RelativeLayout rlayoutOld3 = (RelativeLayout)view.findViewById(R.id.rlayoutOld3);
			TextView textOldPrice1 = (TextView)view.findViewById(R.id.textOldPrice1);
			TextView textOldPrice2 = (TextView)view.findViewById(R.id.textOldPrice2);
			TextView textOldPrice3 = (TextView)view.findViewById(R.id.textOldPrice3);

			// Cell height comes from the activity's getHeight() minus 210 density units below 1920
			// and 230 at or above. For example, 1280 at density 2 gives 1280 − 420 = 860, so each
			// cell is 286 px; 1920 at density 3 gives 1920 − 690 = 1230, so each cell is 410 px.
			float itemHeight=0;
			if(((FLActivity) mActivity).getHeight()<1920){
				itemHeight=((FLActivity) mActivity).getHeight()-((FLActivity) mActivity).getMetricsDensity()*210;
			}else if(((FLActivity) mActivity).getHeight()>=1920){
				itemHeight=((FLActivity) mActivity).getHeight()-((FLActivity) mActivity).getMetricsDensity()*230;
			}
			// One LayoutParams object with weight 1 is shared by all three cells, so they split
			// the row width equally at the same height.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (itemHeight / 3));
			params.weight=1;
			llayoutGood1.setLayoutParams(params);
			llayoutGood2.setLayoutParams(params);
			llayoutGood3.setLayoutParams(params);

			if (position == 0) {
				vline.setVisibility(View.GONE);
			} else {
				vline.setVisibility(View.GONE);
			}

			if (shops.size() == 3) {

				// First-order pricing: every cell shows firstPrice, and the struck-out original
				// appears only when the product's price is higher. For example, firstPrice 9.9
				// with price 19.9 shows ￥19.9 as the old price; with price 9.9 the old-price block
				// becomes INVISIBLE and keeps its space.
				if (msgType != null && msgType.isFirst) {
					if (MsStringUtils.str2double(msgType.firstPrice) >= MsStringUtils.str2double(shops.get(0).price)) {/*首单最低价*/
						rlayoutOld1.setVisibility(View.INVISIBLE);
					} else {
						textOldPrice1.setText("￥"+shops.get(0).price);
						rlayoutOld1.setVisibility(View.VISIBLE);
					}
					if (MsStringUtils.str2double(msgType.firstPrice) >= MsStringUtils.str2double(shops.get(1).price)) {/*首单最低价*/
						rlayoutOld2.setVisibility(View.INVISIBLE);
					} else {
						textOldPrice2.setText("￥"+shops.get(1).price);
						rlayoutOld2.setVisibility(View.VISIBLE);
					}
					if (MsStringUtils.str2double(msgType.firstPrice) >= MsStringUtils.str2double(shops.get(2).price)) {/*首单最低价*/
						rlayoutOld3.setVisibility(View.INVISIBLE);
					} else {
						textOldPrice3.setText("￥"+shops.get(2).price);
						rlayoutOld3.setVisibility(View.VISIBLE);
					}
					textPrice1.setText("￥" + msgType.firstPrice);
					textPrice2.setText("￥" + msgType.firstPrice);
					textPrice3.setText("￥" + msgType.firstPrice);
				} else {
					Log.e(TAG,"购物车是否为会员"+isVIP);
					// VIP users see vipPrice as the price and memberPrice as the old price, with
					// the normal-price badge hidden. Other users see memberPrice with vipPrice
					// below it in black at size 12, and the member badge and its line are hidden.
					if (isVIP) {
						textPrice1.setText("￥" + shops.get(0).vipPrice);
						textPrice2.setText("￥" + shops.get(1).vipPrice);
						textPrice3.setText("￥" + shops.get(2).vipPrice);
						nImage1.setVisibility(View.GONE);
						nImage2.setVisibility(View.GONE);
						nImage3.setVisibility(View.GONE);
						textOldPrice1.setText("￥" + shops.get(0).memberPrice);
						rlayoutOld1.setVisibility(View.VISIBLE);
						textOldPrice2.setText("￥" + shops.get(1).memberPrice);
						rlayoutOld2.setVisibility(View.VISIBLE);
						textOldPrice3.setText("￥" + shops.get(2).memberPrice);
						rlayoutOld3.setVisibility(View.VISIBLE);
					} else {
						textPrice1.setText("￥" + shops.get(0).memberPrice);
						textPrice1.setTextSize(12);
						memImg1.setVisibility(View.GONE);
						lineView1.setVisibility(View.GONE);
						textPrice2.setText("￥" + shops.get(1).memberPrice);
						memImg2.setVisibility(View.GONE);
						lineView2.setVisibility(View.GONE);
						textPrice3.setText("￥" + shops.get(2).memberPrice);
						memImg3.setVisibility(View.GONE);
						lineView3.setVisibility(View.GONE);

						textOldPrice1.setText("￥" + shops.get(0).vipPrice);
						textOldPrice1.setTextColor(Color.BLACK);
						textOldPrice1.setTextSize(12);
						rlayoutOld1.setVisibility(View.VISIBLE);
						textOldPrice2.setText("￥" + shops.get(1).vipPrice);
						textOldPrice2.setTextColor(Color.BLACK);
						textOldPrice2.setTextSize(12);
						rlayoutOld2.setVisibility(View.VISIBLE);
						textOldPrice3.setText("￥" + shops.get(2).vipPrice);
						textOldPrice3.setTextColor(Color.BLACK);
						textOldPrice3.setTextSize(12);
						rlayoutOld3.setVisibility(View.VISIBLE);
					}

				}

				//分割线显示
				viewline1.setVisibility(View.VISIBLE);
				viewline2.setVisibility(View.VISIBLE);
				viewline3.setVisibility(View.VISIBLE);

				ImageLoaderUtil.setImage(imageIcon1, shops.get(0).image,
						R.mipmap.default_image100);
				textName1.setText(shops.get(0).name);
				// A logged-in tap posts quantity "1" with memberPrice or vipPrice chosen by isVIP
				// alone, since msgType does not change the price sent. select and selectImage are
				// set first because the callbacks read them. A logged-out tap opens
				// UserLoginActivity with type 1 and sends nothing.
				shopbutton1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (mainApp.isLogged()) {

							selectImage = imageIcon1;

							select = shops.get(0);

							String price;
							if (!isVIP) {
								price = shops.get(0).memberPrice;
							} else {
								price = shops
										.get(0).vipPrice;
							}
							new Api(addCartCallback, mainApp).addToShopCart(shops.get(0).prodId,
									"1", price);
						} else {
							Intent intent = new Intent(mContext,
									UserLoginActivity.class);
							intent.putExtra("type", 1);
							mActivity.startActivity(intent);
						}
					}
				});

				// Opens the detail screen, passing the product id under the key "pruductid".
				imageIcon1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,PruductDescripeActivity.class);
						intent.putExtra("pruductid",shops.get(0).prodId);
						mActivity.startActivity(intent);

					}
				});

				ImageLoaderUtil.setImage(imageIcon2, shops.get(1).image,
						R.mipmap.default_image100);
				textName2.setText(shops.get(1).name);
				shopbutton2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (mainApp.isLogged()) {
							selectImage = imageIcon2;
							select = shops.get(1);
							String price;
							if (!isVIP) {
								price = shops.get(1).memberPrice;
							} else
								price = shops
										.get(1).vipPrice;
							new Api(addCartCallback, mainApp).addToShopCart(shops.get(1).prodId,
									"1", price);
						} else {
							Intent intent = new Intent(mContext,
									UserLoginActivity.class);
							intent.putExtra("type", 1);
							mActivity.startActivity(intent);
						}
					}
				});

				imageIcon2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,PruductDescripeActivity.class);
						intent.putExtra("pruductid",shops.get(1).prodId);
						mActivity.startActivity(intent);

					}
				});

				ImageLoaderUtil.setImage(imageIcon3, shops.get(2).image,
						R.mipmap.default_image100);
				textName3.setText(shops.get(2).name);
				shopbutton3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (mainApp.isLogged()) {
							selectImage = imageIcon3;
							select = shops.get(2);
							String price;
							if (!isVIP) {
								price = shops.get(2).memberPrice;
							} else
								price = shops
										.get(2).vipPrice;
							new Api(addCartCallback, mainApp).addToShopCart(shops.get(2).prodId,
									"1", price);
						} else {
							Intent intent = new Intent(mContext,
									UserLoginActivity.class);
							intent.putExtra("type", 1);
							mActivity.startActivity(intent);
						}
					}
				});

				imageIcon3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,PruductDescripeActivity.class);
						intent.putExtra("pruductid",shops.get(2).prodId);
						mActivity.startActivity(intent);

					}
				});


			}else if(shops.size() == 2) {
				// Two-product row: the third separator is removed with GONE, and the third cell is
				// later made INVISIBLE so the first two keep their widths.
				viewline1.setVisibility(View.VISIBLE);
				viewline2.setVisibility(View.VISIBLE);
				viewline3.setVisibility(View.GONE);

				if (msgType != null && msgType.isFirst) {
					if (MsStringUtils.str2double(msgType.firstPrice) >= MsStringUtils.str2double(shops.get(0).price)) {/*首单最低价*/
						rlayoutOld1.setVisibility(View.INVISIBLE);
					} else {
						textOldPrice1.setText("￥"+shops.get(0).price);
						rlayoutOld1.setVisibility(View.VISIBLE);
					}
					if (MsStringUtils.str2double(msgType.firstPrice) >= MsStringUtils.str2double(shops.get(1).price)) {/*首单最低价*/
						rlayoutOld2.setVisibility(View.INVISIBLE);
					} else {
						textOldPrice2.setText("￥"+shops.get(1).price);
						rlayoutOld2.setVisibility(View.VISIBLE);
					}
					textPrice1.setText("￥" + msgType.firstPrice);
					textPrice2.setText("￥" + msgType.firstPrice);
				} else {

					if (isVIP) {
						textPrice1.setText("￥" + shops.get(0).vipPrice);
						textPrice2.setText("￥" + shops.get(1).vipPrice);
						nImage1.setVisibility(View.GONE);
						nImage2.setVisibility(View.GONE);
						textOldPrice1.setText("￥" + shops.get(0).memberPrice);
						rlayoutOld1.setVisibility(View.VISIBLE);
						textOldPrice2.setText("￥" + shops.get(1).memberPrice);
						rlayoutOld2.setVisibility(View.VISIBLE);
					} else {
						textPrice1.setText("￥" + shops.get(0).memberPrice);
						textPrice1.setTextSize(12);
						memImg1.setVisibility(View.GONE);
						lineView1.setVisibility(View.GONE);
						textPrice2.setText("￥" + shops.get(1).memberPrice);
						memImg2.setVisibility(View.GONE);
						lineView2.setVisibility(View.GONE);

						textOldPrice1.setText("￥" + shops.get(0).vipPrice);
						textOldPrice1.setTextColor(Color.BLACK);
						textOldPrice1.setTextSize(12);
						rlayoutOld1.setVisibility(View.VISIBLE);
						textOldPrice2.setText("￥" + shops.get(1).vipPrice);
						textOldPrice2.setTextColor(Color.BLACK);
						textOldPrice2.setTextSize(12);
						rlayoutOld2.setVisibility(View.VISIBLE);
					}

				}

				ImageLoaderUtil.setImage(imageIcon1, shops.get(0).image,
						R.mipmap.default_image100);
				textName1.setText(shops.get(0).name);
				shopbutton1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (mainApp.isLogged()) {

							selectImage = imageIcon1;

							select = shops.get(0);

							String price;
							if (!isVIP) {
								price = shops.get(0).memberPrice;
							} else {
								price = shops
										.get(0).vipPrice;
							}
							new Api(addCartCallback, mainApp).addToShopCart(shops.get(0).prodId,
									"1", price);
						} else {
							Intent intent = new Intent(mContext,
									UserLoginActivity.class);
							intent.putExtra("type", 1);
							mActivity.startActivity(intent);
						}
					}
				});

				imageIcon1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,PruductDescripeActivity.class);
						intent.putExtra("pruductid",shops.get(0).prodId);
						mActivity.startActivity(intent);

					}
				});

				ImageLoaderUtil.setImage(imageIcon2, shops.get(1).image,
						R.mipmap.default_image100);
				textName2.setText(shops.get(1).name);
				shopbutton2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (mainApp.isLogged()) {
							selectImage = imageIcon2;
							select = shops.get(1);
							String price;
							if (!isVIP) {
								price = shops.get(1).memberPrice;
							} else {

								price = shops
										.get(1).vipPrice;
							}
							new Api(addCartCallback, mainApp).addToShopCart(shops.get(1).prodId,
									"1", price);
						} else {
							Intent intent = new Intent(mContext,
									UserLoginActivity.class);
							intent.putExtra("type", 1);
							mActivity.startActivity(intent);
						}
					}
				});

				imageIcon2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,PruductDescripeActivity.class);
						intent.putExtra("pruductid",shops.get(1).prodId);
						mActivity.startActivity(intent);

					}
				});

				// The third cell keeps its space but is not shown.
				llayoutGood3.setVisibility(View.INVISIBLE);

			}else if (shops.size() == 1){
				// One-product row: the same price rules as the fuller rows, applied to the first
				// cell only.
				if (msgType != null && msgType.isFirst) {
					if (MsStringUtils.str2double(msgType.firstPrice) >= MsStringUtils.str2double(shops.get(0).price)) {/*首单最低价*/
						rlayoutOld1.setVisibility(View.INVISIBLE);
					} else {
						textOldPrice1.setText("￥"+shops.get(0).price);
						rlayoutOld1.setVisibility(View.VISIBLE);
					}

					textPrice1.setText("￥" + msgType.firstPrice);

				} else {

					if (isVIP) {
						textPrice1.setText("￥" + shops.get(0).vipPrice);
						textOldPrice1.setText("￥" + shops.get(0).memberPrice);
						rlayoutOld1.setVisibility(View.VISIBLE);
					} else {
						textPrice1.setText("￥" + shops.get(0).memberPrice);
						textPrice1.setTextSize(12);
						nImage1.setVisibility(View.GONE);
						memImg1.setVisibility(View.GONE);
						lineView1.setVisibility(View.GONE);

						textOldPrice1.setText("￥" + shops.get(0).vipPrice);
						textOldPrice1.setTextColor(Color.BLACK);
						textOldPrice1.setTextSize(12);
						rlayoutOld1.setVisibility(View.VISIBLE);
					}

				}
				//分割线显示
				viewline1.setVisibility(View.VISIBLE);
				viewline2.setVisibility(View.GONE);
				viewline3.setVisibility(View.GONE);

				ImageLoaderUtil.setImage(imageIcon1, shops.get(0).image,
						R.mipmap.default_image100);
				textName1.setText(shops.get(0).name);
				shopbutton1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (mainApp.isLogged()) {

							selectImage = imageIcon1;

							select = shops.get(0);

							String price;
							if (!isVIP) {
								price = shops.get(0).memberPrice;
							} else {
								price = shops
										.get(0).vipPrice;
							}
							new Api(addCartCallback, mainApp).addToShopCart(shops.get(0).prodId,
									"1", price);
						} else {
							Intent intent = new Intent(mContext,
									UserLoginActivity.class);
							intent.putExtra("type", 1);
							mActivity.startActivity(intent);
						}
					}
				});

				imageIcon1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,PruductDescripeActivity.class);
						intent.putExtra("pruductid",shops.get(0).prodId);
						mActivity.startActivity(intent);

					}
				});
				// The second and third cells and the vLine divider become INVISIBLE, so the lone
				// product stays at one third of the row width.
				llayoutGood2.setVisibility(View.INVISIBLE);
				llayoutGood3.setVisibility(View.INVISIBLE);
				vLine.setVisibility(View.INVISIBLE);
			}

		}
	}

	/**
	 * Starts each load with the current id; the response goes to callback, which decides by
	 * actionType whether to replace or append the rows.
	 */
	@Override
	public void asyncData() {

		if (refresh) {
			((FLActivity) mActivity).showLoadingLayout("努力加载中...");
			refresh = false;
		}
		// 异步操作
		new Api(callback, mainApp).listProducts(id);

	}
	/**
	 * Result of addToShopCart. A success plays the add animation from selectImage in the cart tab
	 * if there is one, otherwise in the CategoryViewActivity, and then clears select.
	 */
	CallBack addCartCallback = new CallBack() {

        @Override
        public void onSuccess(String response) {
            ((FLActivity) mActivity).dismissLoadingLayout();
            if (cartFragment != null) cartFragment.addCart(selectImage);
            else ((CategoryViewActivity) mActivity).addCart(selectImage);

            select = null;

        }
        @Override
        public void onFailure(String message) {

            // The base handler runs first, before getCode() is read. Code 403 refreshes the token
            // and lets refreshTokenCallback retry the add; 401 broadcasts com.solnomex.FINISH so
            // open screens close, then opens login. Any other code gets only the base handling.
            super.onFailure(message);
            int code = this.getCode();
            if (code == 403) {
                new Api(refreshTokenCallback, mainApp).refreshToken(mainApp.getrefreshToken());
            } else if (code == 401) {
                ((FLActivity) mActivity).dismissLoadingLayout();
                showMessage("登录状态失效，需重新登录");
                // 发送广播，通知每个在线页面需finish
                LocalBroadcastManager.getInstance(mContext)
                        .sendBroadcast(new Intent("com.solnomex.FINISH"));

                mActivity.startActivity(new Intent(mContext,
                        UserLoginActivity.class));
            }
        }
    };
    /**
     * Handles the token refresh started after a 403: it saves the new token and sends the pending
     * add again for select.
     */
    CallBack refreshTokenCallback = new CallBack() {

        @Override
        public void onSuccess(String response) {

            Gson gson = new Gson();
            UserResponse userResponse;
            try {
                userResponse = gson.fromJson(response, UserResponse.class);

                if (userResponse != null) {
                    // 判断是否有token
                    if (userResponse.token != null) {
                        mainApp.setPreference("local.solnomex.token",
                                userResponse.token);

                        String price;
                        // The retried price follows the stored isvip preference, where "0" selects
                        // memberPrice, rather than the isVIP field used by the first request.
                        if(mainApp.getPreference("local.solnomex.isvip").equals("0")){/*不是会员价格*/
                            price = select.memberPrice;
                        }else{/*是会员价格*/
                            price = select.vipPrice;
                        }

                        // 重新addToShoppingCart
                        new Api(addCartCallback, mainApp).addToShopCart(select.prodId, "1", price);

                    }
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String message) {
            // A failed refresh gets only the base handling: the pending add is not retried, and
            // select keeps its value.
            super.onFailure(message);
        }
    };
}
