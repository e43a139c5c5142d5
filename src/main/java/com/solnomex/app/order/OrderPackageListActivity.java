/*
 * Fetches the list of combo packages and builds one inflated row per combo inside llayoutShop.
 * Tapping a row opens OrderPackageDetailActivity with that combo's id. The response is parsed as a
 * JSON array of ComboType. Each row shows up to five detail lines, with a gift marker on details
 * flagged "1".
 */
package com.solnomex.app.order;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.mslibs.api.CallBack;
import com.solnomex.app.R;
import com.solnomex.app.api.Api;
import com.solnomex.app.type.ComboType;
import com.solnomex.app.utils.DownloadImageTask;
import com.solnomex.app.widget.FLActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class OrderPackageListActivity extends FLActivity {	
	LinearLayout llayoutShop;
	private LayoutInflater mInflater;
	
	/**
	 * Only onSuccess is overridden, so failures go to CallBack's own onFailure.
	 */
	CallBack callBack=new CallBack() {
		
		@Override
		public void onSuccess(String responsedata) {
			Gson gson=new Gson();
			// A TypeToken is needed because a plain ArrayList.class would lose the ComboType
			// element type.
			Type listType=new TypeToken<ArrayList<ComboType>>(){}.getType();
			try {
				ArrayList<ComboType> comboList= gson.fromJson(responsedata, listType);
				// Gson returns null for an empty body, and in that case the list is left as it
				// was.
				if (comboList != null) {
					setList(comboList);
				}
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			// Runs after both a parsed list and a JsonSyntaxException.
			dismissLoadingLayout();
		}		
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		navSetContentView(R.layout.activity_order_package_list);
		mInflater = (LayoutInflater) mActivity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		setNavbarTitleText("套餐类别");
		showLoadingLayout("努力加载中...");
		new Api(callBack,mApp).getComboList();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	

	private void setList(ArrayList<ComboType> comboList) {
		// Clearing first makes each call replace the rows instead of appending to them.
		llayoutShop.removeAllViews();
		for (int i = 0; i < comboList.size(); i++) {
			// A final local is needed so the click listener below captures this row's combo.
			final ComboType comboItem = comboList.get(i);
			View view = mInflater.inflate(R.layout.list_item_order_package, null);
			ImageView imageIcon=(ImageView) view.findViewById(R.id.imageIcon);
			TextView textName=(TextView) view.findViewById(R.id.textName);
			TextView textSummary=(TextView) view.findViewById(R.id.textSummary);
			TextView textPrice=(TextView) view.findViewById(R.id.textPrice);
			TextView textOriginalPrice=(TextView) view.findViewById(R.id.textOriginalPrice);
			LinearLayout llDetail[]={(LinearLayout)view.findViewById(R.id.llDetail1),
					(LinearLayout)view.findViewById(R.id.llDetail2),
					(LinearLayout)view.findViewById(R.id.llDetail3),
					(LinearLayout)view.findViewById(R.id.llDetail4),
					(LinearLayout)view.findViewById(R.id.llDetail5)};
			TextView textDetail[]={(TextView)view.findViewById(R.id.textDetail1),
					(TextView)view.findViewById(R.id.textDetail2),
					(TextView)view.findViewById(R.id.textDetail3),
					(TextView)view.findViewById(R.id.textDetail4),
					(TextView)view.findViewById(R.id.textDetail5)};
			TextView textGift[]={(TextView)view.findViewById(R.id.textGift1),
					(TextView)view.findViewById(R.id.textGift2),
					(TextView)view.findViewById(R.id.textGift3),
					(TextView)view.findViewById(R.id.textGift4),
					(TextView)view.findViewById(R.id.textGift5)};
			// All five slots start hidden. Only as many rows as the combo has details are shown,
			// at most five.
			for(int j=0;j<5;j++){
				llDetail[j].setVisibility(View.GONE);
			}
			// Each row starts its own image download, which fills imageIcon when it completes.
			new DownloadImageTask(imageIcon).execute(comboList.get(i).imgurl);
			textName.setText(comboList.get(i).name);
			textSummary.setText(comboList.get(i).summary);
			textPrice.setText("￥"+comboList.get(i).price);
			textOriginalPrice.setText("￥"+comboList.get(i).original_price);
			// Draws the original price struck through, next to the current price.
			textOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG );
			for(int j=0;j<comboList.get(i).details.size()&&j<llDetail.length;j++){
				llDetail[j].setVisibility(View.VISIBLE);
				// Both branches set the gift label, so each visible row states its gift flag
				// explicitly.
				if(comboList.get(i).details.get(j).gift.equals("1")){
					textGift[j].setVisibility(View.VISIBLE);
				}else{
					textGift[j].setVisibility(View.GONE);
				}
				textDetail[j].setText(comboList.get(i).details.get(j).brand+" x "+comboList.get(i).details.get(j).number);
			}
			llayoutShop.addView(view);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,OrderPackageDetailActivity.class);
					intent.putExtra("comboId", comboItem.id);
					startActivity(intent);
				}
			});
		}
	}
}
