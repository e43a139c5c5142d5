/*
 * First step of changing the bound phone: shows the number stored under LOCAL.PHONE, asks the
 * server to text a code to it, then sends the code the user types for checking. Tapping
 * textGetcode starts the request through callback_unbind_tel, which on success disables
 * textGetcode and starts msgSent's 60 s countdown. Tapping btnSub sends the typed code with tel
 * through callBack_code, and a passed check opens UserBindNewTelActivity and closes this screen.
 * Both requests carry LOCAL.CHECK_OLDPHONE as their type.
 */
package com.solnomex.app.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mslibs.api.CallBack;
import com.solnomex.app.R;
import com.solnomex.app.api.Api;
import com.solnomex.app.type.MsgType;
import com.solnomex.app.utils.Preferences.LOCAL;
import com.solnomex.app.widget.FLActivity;

public class UserUnbindTelActivity extends FLActivity
		implements View.OnClickListener {
	private TextView photo_number;
	private TextView textGetcode;
	private EditText editCode;
	private Button btnSub;
	/**
	 * Assigned only in the textGetcode branch of onClick; the btnSub branch sends whatever value
	 * that branch last read.
	 */
	private String tel;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		navSetContentView(R.layout.activity_user_unbind);
		linkUiVar();
		// Runs after linkUiVar because ensureUi writes into photo_number, which linkUiVar assigns.
		ensureUi();
	}
	@Override
	public void linkUiVar() {
		photo_number = (TextView) findViewById(R.id.photo_number);
		textGetcode = (TextView) findViewById(R.id.textGetcode);
		editCode = (EditText) findViewById(R.id.editCode);
		btnSub = (Button) findViewById(R.id.btnSub);
		textGetcode.setOnClickListener(this);
		btnSub.setOnClickListener(this);
	}
	@Override
	public void ensureUi() {
			setNavbarTitleText("换绑手机");
			photo_number.setText(mApp.getPreference(LOCAL.PHONE));
	}
	CallBack callback_unbind_tel = new CallBack() {
		@Override
		public void onSuccess(String response) {
			Gson gson = new Gson();
			MsgType type;
			// The parsed type is not read afterwards; a body that is not valid JSON for MsgType
			// ends in the catch, so textGetcode stays enabled and no countdown starts.
			try {
				type = gson.fromJson(response, MsgType.class);
				showMessage("短信发送成功,请注意查收");
						textGetcode.setEnabled(false);
						textGetcode.setTextColor(getResources().getColor(R.color.text_hint));
				msgSent();
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onFailure(String message) {
			super.onFailure(message);
			// 401 and 403 are only logged; any other failure shows the server message.
			if (this.getCode() == 403||this.getCode() == 401) {
				Log.e("log",getClass().getSimpleName()+"中"+message);
			} else {
				showMessage(message);
			}
		}
	};
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.textGetcode:
				tel=mApp.getPreference(LOCAL.PHONE);
				if (TextUtils.isEmpty(tel)) {
					showMessage("手机号异常");
					break;
				}
				new Api(callback_unbind_tel,mApp).fetchAuthCode(tel,LOCAL.CHECK_OLDPHONE);
				break;
			case R.id.btnSub:
				// The code is trimmed before checking, so " 1234 " passes as 1234, while "123" or
				// "12345" fails the length-4 test with the same message as an empty field.
				String code = editCode.getText().toString().trim();
				if (!TextUtils.isEmpty(code)) {
					if (code.length() != 4) {
						showMessage("验证码输入错误");
						break;
					}
					hideSoftInput(editCode);//隐藏小软键盘
					// The loading layout stays up until callBack_code dismisses it, which it does
					// in both onSuccess and onFailure.
					showLoadingLayout("正在验证，请稍后..");
					Log.e("log","这是验证的typechgoldphone");
					new Api(callBack_code, mApp).verifyCode(tel, code, LOCAL.CHECK_OLDPHONE);
				} else {
					showMessage("验证码输入错误");
				}
				break;
		}
	}
	CallBack callBack_code = new CallBack() {
		//验证通过
		@Override
		public void onSuccess(String response) {
			Log.e("log","换绑界面验证成功");
			dismissLoadingLayout();
			Intent intent=new Intent(mContext,UserBindNewTelActivity.class);
			startActivity(intent);
			// Finishing removes this screen, so going back from the new-number screen does not
			// return here.
			finish();
		}
		//验证失败
		@Override
		public void onFailure(String message) {
			super.onFailure(message);
			dismissLoadingLayout();
			showMessage(message);
			Log.e("log","换绑界面验证失败？？");
		}
	};
	public void msgSent() {
		// Runs 60000 ms and ticks every 1000 ms; integer division shows whole seconds, so 42700 ms
		// left shows 42.
		new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				textGetcode.setText("再次发送" + millisUntilFinished / 1000);
			}
			@Override
			public void onFinish() {
				textGetcode.setText("发送手机号");
				textGetcode.setEnabled(true);
						textGetcode.setTextColor(getResources().getColor(R.color.button_bule));
			}
		}.start();
	}
}
