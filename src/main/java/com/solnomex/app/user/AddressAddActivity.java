/*
 * Shows a form that either adds a new delivery address or edits an existing one. The mode depends
 * on whether an AddressType arrives in the "addressType" extra. Submitting checks the three fields
 * and sends an add or update request through Api. A 403 result refreshes the token, and callBack2
 * then resends the same request with the values saved in fields. On success it announces the
 * change by broadcast and closes. A 401 result sends the user to login.
 */
package com.solnomex.app.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mslibs.api.CallBack;
import com.solnomex.app.R;
import com.solnomex.app.api.Api;
import com.solnomex.app.type.AddressType;
import com.solnomex.app.type.UserResponse;
import com.solnomex.app.widget.FLActivity;

public class AddressAddActivity extends FLActivity {

	Button btnDefault;
	Button btnSub;
	EditText editName;
	EditText editTel;
	EditText editAddress;

	/**
	 * Filled from the form on each valid submit. The retry in callBack2 resends these saved
	 * values, not the current text of the fields.
	 */
	String name;
	String tel;
	String address;
	/**
	 * Holds 0 or 1. It starts at 0 in add mode and then follows btnDefault's selected state.
	 */
	int defAddr;
	/**
	 * Null means add mode and non-null means edit mode. It is set once, in ensureUi.
	 */
	AddressType addressType;

	/**
	 * Receives the result of the add or update request, both on first submit and on the retry
	 * after a token refresh.
	 */
	CallBack callBack = new CallBack() {

		@Override
		public void onSuccess(String result) {
			dismissLoadingLayout();
			if (addressType != null) {
				showMessage("编辑地址成功");
			} else {
				showMessage("新增地址成功");
			}
			// Uses the same action string that AddressListActivity's receiver answers with a list
			// refresh.
			sendBroadcast("solnomex.view.ADDRESS_UPDATE.update");
			finish();
		}

		@Override
		public void onFailure(String error) {
			super.onFailure(error);
			int code = getCode();
			// The 403 branch keeps the loading layout up because the refresh and retry carry on
			// the same submit. The other branches dismiss it.
			if (code == 403) {
				// token expired: refresh it, then callBack2 retries the request
				new Api(callBack2, mApp).refreshToken(mApp.getrefreshToken());
			} else if (code == 401) {
				dismissLoadingLayout();
				showMessage("登录状态失效，需重新登录");
				sendBroadcast("com.solnomex.FINISH");
				startActivity(new Intent(mContext, UserLoginActivity.class));
			} else {
				dismissLoadingLayout();
				showMessage(error);
			}
		}

	};
	/**
	 * callBack can reference this field even though it is declared later, because the field is
	 * read only when onFailure runs, after the activity is built.
	 */
	CallBack callBack2 = new CallBack() {

		@Override
		public void onSuccess(String result) {
			Gson gson = new Gson();
			// A response that isn't valid JSON throws JsonSyntaxException. The catch frees the
			// loading layout without showing a message.
			try {
				UserResponse userResponse = gson.fromJson(result, UserResponse.class);
				// With no token in the response, no retry is made and the form is freed.
				if (userResponse != null && userResponse.token != null) {
					mApp.setPreference("local.solnomex.token", userResponse.token);
					if (addressType != null) {
						new Api(callBack, mApp).updateMemberAddress(tel, address, name, defAddr, addressType.addrId);
					} else {
						new Api(callBack, mApp).addMemberAddress(tel, address, name, defAddr);
					}
				} else {
					dismissLoadingLayout();
					showMessage("登录状态失效，需重新登录");
				}
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
				dismissLoadingLayout();
			}
		}

		@Override
		public void onFailure(String error) {
			super.onFailure(error);
			dismissLoadingLayout();
			showMessage(error);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		navSetContentView(R.layout.activity_user_address_add);
		// The order matters: linkUiVar must fill the view fields before bindListener attaches
		// listeners to them and ensureUi writes into them.
		linkUiVar();
		bindListener();
		ensureUi();
	}

	@Override
	public void linkUiVar() {
		btnSub = (Button) findViewById(R.id.btnSub);
		btnDefault = (Button) findViewById(R.id.btnDefault);
		editName = (EditText) findViewById(R.id.editName);
		editTel = (EditText) findViewById(R.id.editTel);
		editAddress = (EditText) findViewById(R.id.editAddress);
	}

	@Override
	public void bindListener() {
		btnDefault.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The button's selected state and defAddr always change together, so the value
				// sent matches what the user sees.
				if (btnDefault.isSelected()) {
					btnDefault.setSelected(false);
					defAddr = 0;
				} else {
					btnDefault.setSelected(true);
					defAddr = 1;
				}
			}
		});
		btnSub.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// trim removes only leading and trailing whitespace. " 13800000000 " passes as 11
				// characters, while "138 0000 0000" has 13 and is rejected.
				name = editName.getText().toString().trim();
				tel = editTel.getText().toString().trim();
				address = editAddress.getText().toString().trim();
				// Checks stop at the first failure: name, then tel present, then tel exactly 11
				// characters, then address. Only the length is checked, so "abcdefghijk" passes.
				if (TextUtils.isEmpty(name)) {
					showMessage("请填写姓名");
				} else if (TextUtils.isEmpty(tel)) {
					showMessage("请填写电话");
				} else if (tel.length() != 11) {
					showMessage("请输入正确的手机号!");
				} else if (TextUtils.isEmpty(address)) {
					showMessage("请填写地址");
				} else {
					hideSoftInput(editAddress);
					showLoadingLayout("正在提交，请稍候...");
					if (addressType != null) {
						new Api(callBack, mApp).updateMemberAddress(tel, address, name, defAddr, addressType.addrId);
					} else {
						new Api(callBack, mApp).addMemberAddress(tel, address, name, defAddr);
					}
				}
			}
		});
	}

	@Override
	public void ensureUi() {
		// getSerializableExtra returns null when the extra is absent, which is how the add buttons
		// in AddressListActivity open this screen.
		addressType = (AddressType) getIntent().getSerializableExtra("addressType");
		if (addressType != null) {
			setNavbarTitleText("编辑收货地址");
			editName.setText(addressType.name);
			editTel.setText(addressType.mobile);
			editAddress.setText(addressType.address);
			// Any stored value other than 1 is treated as not default.
			if (addressType.defAddr == 1) {
				btnDefault.setSelected(true);
				defAddr = 1;
			} else {
				btnDefault.setSelected(false);
				defAddr = 0;
			}
		} else {
			setNavbarTitleText("新增收货地址");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
