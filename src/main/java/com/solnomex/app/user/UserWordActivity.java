/*
 * Sends a free-text message to the server from the right navbar button, then closes after success.
 * The text is trimmed and rejected when empty; otherwise the keyboard is hidden, a loading layout
 * is shown and the button is disabled until callBack answers. On success a dialog appears and the
 * screen finishes 2 s later. On failure the button is enabled again so the user can retry.
 */
package com.solnomex.app.user;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mslibs.api.CallBack;
import com.solnomex.app.R;
import com.solnomex.app.api.Api;
import com.solnomex.app.widget.FLActivity;

public class UserWordActivity extends FLActivity {
	EditText editWord;
	LinearLayout llayoutbtnll;
	LinearLayout llayoutDialog;

	TextView textllDesc;
	Button btnllSure;
	Button btnllCancal;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		navSetContentView(R.layout.activity_user_words);
		linkUiVar();
		bindListener();
		ensureUi();
	}
	@Override
	public void linkUiVar() {
		editWord= (EditText) findViewById(R.id.editWord);
		llayoutbtnll= (LinearLayout) findViewById(R.id.llayoutbtnll);
		llayoutDialog= (LinearLayout) findViewById(R.id.llayoutDialog);
		textllDesc= (TextView) findViewById(R.id.textllDesc);
		btnllSure= (Button) findViewById(R.id.btnllSure);
		btnllCancal= (Button) findViewById(R.id.btnllCancal);
		btnllCancal.setVisibility(View.GONE);
		btnllSure.setVisibility(View.GONE);
		llayoutbtnll.setVisibility(View.GONE);
	}

	@Override
	public void bindListener() {
		llayoutDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//空click避免击穿一层
			}
		});
		// The left navbar button hides the keyboard tied to editWord and then closes the screen;
		// onDestroy hides it again for any other way out.
		getLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hideSoftInput(editWord);
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		hideSoftInput(editWord);
	}

	@Override
	public void ensureUi() {
			setNavbarTitleText("我要留言");
			hideRight(false);
			getRight().setText("提交");
			getRight().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String msg=editWord.getText().toString().trim();
					if (TextUtils.isEmpty(msg)) {
						showMessage("请填写内容");
					} else {
						hideSoftInput(editWord);
						showLoadingLayout("正在提交，请稍候...");
						// Disabled so repeated taps cannot send the same message while a request
						// is pending; both callbacks enable it again.
						getRight().setEnabled(false);
						new Api(callBack,mApp).comment(msg);
					}
				}
			});
	}
    CallBack callBack = new CallBack() {
       @Override
       public void onSuccess(String response) {
          dismissLoadingLayout();
          showMyMsgDialog("提交成功","",mActivity,false,true);
          getRight().setEnabled(true);
          // finish runs 2000 ms later, leaving the success dialog on screen for that time; the
          // Handler posts to the looper of the thread that runs onSuccess.
          new Handler().postDelayed(new Runnable(){
             public void run() {
                finish();
             }
          }, 2000);
       }
		@Override
		public void onFailure(String message) {
			super.onFailure(message);
			dismissLoadingLayout();
			getRight().setEnabled(true);
			// 401 and 403 are logged without a message to the user; other codes show the server
			// text.
			if (this.getCode() == 401||this.getCode() == 403) {
				Log.e("log", getClass().getSimpleName() + "中" + message);//忽略
			} else {
				showMessage(message);
			}
		}

	};

	@Override
	protected void onResume() {
		super.onResume();
	}
}
