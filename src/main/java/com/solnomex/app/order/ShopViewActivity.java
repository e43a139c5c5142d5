/*
 * Lists the items in a cart, each with its image, name, unit price and quantity, taken from a list
 * of CartType passed in the launching intent. An optional MsgType extra marks a first order, and
 * then every row shows its first-order price in place of the item's own price. Otherwise the price
 * depends on login and on a stored VIP flag. The list is built once in ensureUi.
 */
package com.solnomex.app.order;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnomex.app.R;
import com.solnomex.app.type.CartType;
import com.solnomex.app.type.MsgType;
import com.solnomex.app.utils.ImageLoaderUtil;
import com.solnomex.app.widget.FLActivity;

import java.util.ArrayList;

public class ShopViewActivity extends FLActivity  {
	LinearLayout llayoutShop;
	ArrayList<CartType> cartTypes;
	MsgType msgType;
	  private LayoutInflater mInflater;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		navSetContentView(R.layout.activity_order_shop);
		mInflater = (LayoutInflater) mActivity.getBaseContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
		
		linkUiVar();
		bindListener();
		ensureUi();
	}

	@Override
	public void linkUiVar() {
		llayoutShop = (LinearLayout) findViewById(R.id.llayoutShop);
	}

	@Override
	public void bindListener() {
	}

	@Override
	public void ensureUi() {
		setNavbarTitleText("衣物详情");
		// The msgType extra may be absent; setShops checks it for null, but the cartTypes extra
		// must be present because its size is read with no check.
		msgType = (MsgType) getIntent().getSerializableExtra("msgType");
		 cartTypes = (ArrayList<CartType>) getIntent().getSerializableExtra("cartTypes");
		setShops(cartTypes);
	}
	
	private void setShops(ArrayList<CartType> cartTypes){
		// Clears old rows first so that building the list again does not add duplicates.
		llayoutShop.removeAllViews();
		for(int i = 0; i < cartTypes.size(); i++){
			View itemView = mInflater.inflate(R.layout.list_item_order_shop, null);
			ImageView imageIcon = (ImageView) itemView.findViewById(R.id.imageIcon);
			TextView textName = (TextView) itemView.findViewById(R.id.textName);
			TextView textPrice = (TextView) itemView.findViewById(R.id.textPrice);
			TextView textNum = (TextView) itemView.findViewById(R.id.textNum);
			ImageLoaderUtil.setImage(imageIcon, cartTypes.get(i).image, R.mipmap.default_image100);
			textName.setText(cartTypes.get(i).name);
			//如果首单，特殊显示
			if(msgType!=null && msgType.isFirst){
				textPrice.setText("￥"+msgType.firstPrice);	
			}else{
				if(mApp.isLogged()){//已登录
					// The stored VIP flag is parsed as an integer, so a logged-in user needs a
					// numeric value saved under this key or parseInt throws; only 1 picks
					// vipPrice.
					if(Integer.parseInt(mApp.getPreference("local.solnomex.isvip"))==1){ //是会员
						textPrice.setText("￥"+cartTypes.get(i).vipPrice);	
					}else{//非会员
						textPrice.setText("￥"+cartTypes.get(i).memberPrice);	
					}
				}else{//未登录
					textPrice.setText("￥"+cartTypes.get(i).memberPrice);	
				}
			}
			textNum.setText("X"+cartTypes.get(i).quantity);	
			llayoutShop.addView(itemView);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();

	}
}
