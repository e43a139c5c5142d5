/*
 * Lists the purchasable pay cards from the server and offers a second tab for recharging with a
 * card number and password. ensureUi requests the card list, and callBack groups it into rows of
 * two that setList inflates; tapping a cell highlights it through setSelect and opens
 * UserPayment2Activity with that card. The recharge tab switches only after the active-card check
 * succeeds. The label of textRecord doubles as the mode flag: in list mode it opens the record
 * screen, and in recharge mode it validates and submits the card. onResume refreshes the balance
 * shown in textMoney each time the screen returns.
 */
package com.solnomex.app.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.mslibs.api.CallBack;
import com.solnomex.app.R;
import com.solnomex.app.api.Api;
import com.solnomex.app.type.PayTpye;
import com.solnomex.app.type.UserResponse;
import com.solnomex.app.widget.FLActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class UserPaymentActivity extends FLActivity {

	RelativeLayout rlayoutPay;
	RelativeLayout rlayoutRecharge;
	private LayoutInflater mInflater;
	View rlayoutPay_underline;
	View rlayoutRecharge_underline;
	TextView rlayoutPay_text;
	TextView rlayoutRecharge_text;
	LinearLayout llayoutList;
	LinearLayout llayoutEmpty;
	ScrollView vip_ScrollView;
	TextView textMoney;
	Button textRecord;
	/**
	 * The currently highlighted cell and its two text views; they stay null until the first tap,
	 * which is why setSelect checks selectll before un-highlighting.
	 */
	View selectll;
	TextView select1;
	TextView select2;
	/**
	 * Price string of the last tapped card, copied by setSelect from the tag on the cell's name
	 * view.
	 */
	String selectMoney;
	EditText number;
	EditText cardPwd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		navSetContentView(R.layout.activity_user_payment_select);
		// Inflater used by setList to build one row view per pair of cards.
		mInflater = (LayoutInflater) mActivity.getBaseContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Order matters: bindListener and ensureUi dereference the fields that linkUiVar looks up,
		// so it must run first.
		linkUiVar();
		bindListener();
		ensureUi();
	}

	@Override
	public void linkUiVar() {
		rlayoutPay = (RelativeLayout) findViewById(R.id.rlayoutPay);
		rlayoutRecharge = (RelativeLayout) findViewById(R.id.rlayoutRecharge);
		rlayoutPay_underline = findViewById(R.id.rlayoutPay_underline);
		rlayoutRecharge_underline = findViewById(R.id.rlayoutRecharge_underline);
		rlayoutPay_text = (TextView) findViewById(R.id.rlayoutPay_text);
		rlayoutRecharge_text = (TextView) findViewById(R.id.rlayoutRecharge_text);
		llayoutList = (LinearLayout) findViewById(R.id.llayoutList);
		llayoutEmpty = (LinearLayout) findViewById(R.id.llayoutEmpty);
		vip_ScrollView = (ScrollView) findViewById(R.id.vip_ScrollView);
		textMoney = (TextView) findViewById(R.id.textMoney);
		textRecord = (Button) findViewById(R.id.textRecord);
		// This starting label puts the button in record-query mode; the click handler compares the
		// exact label text, so these strings act as state.
		textRecord.setText("查询充值记录");
		number = (EditText) findViewById(R.id.number);
		cardPwd = (EditText) findViewById(R.id.cardPwd);
	}

	@Override
	public void bindListener() {
		// Returns to the list tab locally, with no server call; restoring the label puts the
		// button back into record-query mode.
		rlayoutPay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				rlayoutPay_underline.setVisibility(View.VISIBLE);
				rlayoutRecharge_underline.setVisibility(View.GONE);
				rlayoutPay_text.setTextColor(getResources().getColor(
						R.color.button_bule));
				rlayoutRecharge_text.setTextColor(Color.parseColor("#666666"));
				llayoutList.setVisibility(View.VISIBLE);
				llayoutEmpty.setVisibility(View.GONE);
				textRecord.setText("查询充值记录");
			}
		});
		// The tab is not switched here; callBackForIsActiveCard.onSuccess does that, so a failed
		// check leaves the list tab showing.
		rlayoutRecharge.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoadingLayout("请稍后...");

				new Api(callBackForIsActiveCard, mApp).isActiveCard();
			}
		});
		textRecord.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("log", "当前text" + textRecord.getText());
				// Branches on the exact label; any other text makes the tap do nothing.
				if (textRecord.getText().equals("查询充值记录")) {
					Intent intent = new Intent(mContext,
							UserRecordActivity.class);
					intent.putExtra("type", "0");
					// Passes the balance text as shown, and UserRecordActivity prefixes it with a
					// currency sign.
					intent.putExtra("charge", textMoney.getText().toString());
					startActivity(intent);
				} else if (textRecord.getText().equals("提交充值")) {
					String sNumber = number.getText().toString().trim();
					String sCardPwd = cardPwd.getText().toString().trim();
					// Both trimmed inputs must be 6 to 15 characters inclusive. For example, a
					// 5-character card number shows the message and returns before any request is
					// sent.
					if (sNumber.length() >= 6 && sNumber.length() <= 15) {

					} else {
						showMessage("请输入正确的卡号");
						return;
					}
					if (sCardPwd.length() >= 6 && sCardPwd.length() <= 15) {

					} else {
						showMessage("请输入正确的密码");
						return;
					}
					// Either callback of callBackForChargeByCard dismisses this loading layout.
					showLoadingLayout("较验中，请稍后...");
					new Api(callBackForChargeByCard, mApp).cardRecharge(sNumber,
							sCardPwd);
				}
			}
		});
	}

	@Override
	public void ensureUi() {
		setNavbarTitleText("会员卡");
		// Hidden until callBack runs, which shows it again whether or not parsing succeeded.
		vip_ScrollView.setVisibility(View.GONE);
		showLoadingLayout("努力加载中...");
		new Api(callBack, mApp).listPayCard();
	}

	CallBack callBack = new CallBack() {
		@Override
		public void onSuccess(String response) {
			Gson gson = new Gson();
			// The TypeToken carries the generic element type so Gson builds PayTpye objects rather
			// than plain maps.
			Type myClass = new TypeToken<ArrayList<PayTpye>>() {
			}.getType();
			try {
				ArrayList<PayTpye> payTpyes = gson.fromJson(response, myClass);
				if (payTpyes != null) {
					// group the cards into rows of two
					ArrayList<List<PayTpye>> all = new ArrayList<List<PayTpye>>();
					// Pairs cards into rows. With 5 cards: i=0 gives [0,2), i=2 gives [2,4), and
					// at i=4, 6 > 5, so [4,5) is added and the loop stops, giving rows of 2, 2 and
					// 1.
					for (int i = 0; i < payTpyes.size(); i += 2) {
						if (i + 2 > payTpyes.size()) {
							all.add(payTpyes.subList(i, payTpyes.size()));
							break;
						}
						all.add(payTpyes.subList(i, i + 2));
					}
					// A null parse result or a JsonSyntaxException leaves the existing rows
					// untouched.
					setList(all);
				}
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			// Reached on every success path, including parse failure, so the loading layout is
			// always dismissed here.
			vip_ScrollView.setVisibility(View.VISIBLE);
			dismissLoadingLayout();
		}
	};

	private void setList(ArrayList<List<PayTpye>> all) {
		// Clears the old rows so a repeated call does not duplicate them.
		llayoutList.removeAllViews();
		for (int i = 0; i < all.size(); i++) {
			View view = mInflater.inflate(R.layout.list_item_payment, null);
			final List<PayTpye> payTpyes = all.get(i);
			final View llayoutGood1 = view
					.findViewById(R.id.llayoutGood1);
			final TextView textName1 = (TextView) view
					.findViewById(R.id.textName1);
			final TextView textPrice1 = (TextView) view
					.findViewById(R.id.textPrice1);
			final View llayoutGood2 = view
					.findViewById(R.id.llayoutGood2);
			final TextView textName2 = (TextView) view
					.findViewById(R.id.textName2);
			final TextView textPrice2 = (TextView) view
					.findViewById(R.id.textPrice2);
			if (payTpyes.size() == 2) {
				// The tag carries the price for setSelect to read; the free value is shown under
				// the price with a prefix.
				textName1.setTag(payTpyes.get(0).price);
				textName1.setText(payTpyes.get(0).price);
				textPrice1.setText("送" + payTpyes.get(0).freeValue);
				textName2.setTag(payTpyes.get(1).price);
				textName2.setText(payTpyes.get(1).price);
				textPrice2.setText("送" + payTpyes.get(1).freeValue);
				// A tap highlights this cell and opens the second payment screen with this card.
				// putExtra needs PayTpye to be Serializable or Parcelable.
				llayoutGood1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						setSelect(llayoutGood1, textName1, textPrice1);
						Intent intent = new Intent(mContext,
								UserPayment2Activity.class);
						intent.putExtra("payTpye", payTpyes
								.get(0));
						startActivity(intent);
					}
				});
				llayoutGood2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						setSelect(llayoutGood2, textName2, textPrice2);
						Intent intent = new Intent(mContext,
								UserPayment2Activity.class);
						intent.putExtra("payTpye", payTpyes
								.get(1));
						startActivity(intent);
					}
				});
			} else if (payTpyes.size() == 1) {
				textName1.setTag(payTpyes.get(0).price);
				textName1.setText(payTpyes.get(0).price);
				textPrice1.setText("送" + payTpyes.get(0).freeValue);
				// INVISIBLE, unlike GONE, keeps the empty cell's space in the row.
				llayoutGood2.setVisibility(View.INVISIBLE);
				llayoutGood1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						setSelect(llayoutGood1, textName1, textPrice1);
						Intent intent = new Intent(mContext,
								UserPayment2Activity.class);
						intent.putExtra("payTpye", payTpyes
								.get(0));
						startActivity(intent);
					}
				});
			}
			llayoutList.addView(view);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the return from the payment or record screens, so the
		// balance stays current.
		new Api(callBack2, mApp).getAccountMoney();
		
	}

	UserResponse userResponse;
	CallBack callBack2 = new CallBack() {
		@Override
		public void onSuccess(String response) {
			Gson gson = new Gson();
			try {
				userResponse = gson.fromJson(response, UserResponse.class);
				// A null response or null money leaves the previous balance text in place.
				if (userResponse != null && userResponse.money != null) {
					textMoney.setText(userResponse.money);
				}
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		}
	};

	CallBack callBackForIsActiveCard = new CallBack() {
		@Override
		public void onSuccess(String response) {
			// The response body is not read; any success switches to the recharge form and changes
			// the label to submit mode.
			dismissLoadingLayout();
			Gson gson = new Gson();
			try {
				rlayoutPay_underline.setVisibility(View.GONE);
				rlayoutRecharge_underline.setVisibility(View.VISIBLE);
				rlayoutRecharge_text.setTextColor(getResources().getColor(
						R.color.button_bule));
				rlayoutPay_text.setTextColor(Color.parseColor("#666666"));
				llayoutEmpty.setVisibility(View.VISIBLE);
				llayoutList.setVisibility(View.GONE);
				textRecord.setText("提交充值");
			} catch (JsonParseException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(String message) {
			super.onFailure(message);
			dismissLoadingLayout();
			// 401 and 403 are only logged; every other failure shows the server message.
			if (getCode() == 401 || getCode() == 403) {
				Log.e("log", getClass().getSimpleName() + "中" + message);
			} else {
				showMessage(message);
			}
		}
	};

	/**
	 * Un-highlights the previous cell, if any, then highlights this one in white and records its
	 * price from the name view's tag.
	 */
	public void setSelect(View linearLayout, TextView textView1,
			TextView textView2) {
		if (selectll != null) {
			selectll.setSelected(false);
			select1.setTextColor(getResources().getColor(R.color.btn_color));
			select2.setTextColor(getResources().getColor(R.color.btn_color));
		}
		select1 = textView1;
		select2 = textView2;
		selectll = linearLayout;
		selectll.setSelected(true);
		select1.setTextColor(getResources().getColor(R.color.white));
		select2.setTextColor(getResources().getColor(R.color.white));
		selectMoney = (String) textView1.getTag();
	}

	CallBack callBackForChargeByCard = new CallBack() {
		@Override
		public void onSuccess(String response) {
			// On success it shows a toast, clears both fields and closes this screen with finish.
			dismissLoadingLayout();
			Gson gson = new Gson();
			try {
				Toast.makeText(mApp, "冲值成功", Toast.LENGTH_SHORT).show();
				number.setText("");
				cardPwd.setText("");
				finish();
			} catch (JsonParseException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(String message) {
			super.onFailure(message);
			dismissLoadingLayout();
			if (getCode() == 403 || getCode() == 401) {
				Log.e("log", getClass().getSimpleName() + "中" + message);
			} else {
				showMessage(message);
			}
		}
	};

	@Override
	protected void onPause() {
		// Hides the keyboard tied to the card-number field before the activity pauses.
		hideSoftInput(number);
		super.onPause();
	}

}
