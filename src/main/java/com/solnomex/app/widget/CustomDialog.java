/*
 * The Builder collects texts, listeners and the cancelable flag. create() inflates dialog_custom
 * into a new dialog with the edit_AlertDialog_style theme and hides a title or message that is
 * left empty. Both buttons go through bindButton, which passes a click on to the listener along
 * with the matching DialogInterface button constant.
 */
package com.solnomex.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solnomex.app.R;

/**
 * A centred confirm dialog: title, message and up to two buttons (negative on the left, positive
 * on the right). A button shows only when it was given a text; a click with no listener just
 * closes the dialog.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {

		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;
		/**
		 * Defaults to true, so the back key closes the dialog unless setCancelable(false) is
		 * called.
		 */
		private boolean cancelable = true;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = text;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = text;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public CustomDialog create() {
			// Each create() builds a new dialog and layout from the fields as they stand, so one
			// Builder can make several dialogs.
			final CustomDialog dialog = new CustomDialog(context, R.style.edit_AlertDialog_style);
			View layout = LayoutInflater.from(context).inflate(R.layout.dialog_custom, null);
			dialog.setContentView(layout);
			dialog.setCancelable(cancelable);

			TextView textTitle = (TextView) layout.findViewById(R.id.textCustomDialogTitle);
			TextView textMessage = (TextView) layout.findViewById(R.id.textCustomDialogMessage);
			// isEmpty covers both null and "", and either way the view is hidden rather than shown
			// blank.
			if (TextUtils.isEmpty(title)) {
				textTitle.setVisibility(View.GONE);
			} else {
				textTitle.setText(title);
			}
			if (TextUtils.isEmpty(message)) {
				textMessage.setVisibility(View.GONE);
			} else {
				textMessage.setText(message);
			}

			bindButton(dialog, (Button) layout.findViewById(R.id.btnCustomDialogNegative),
					negativeButtonText, negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
			bindButton(dialog, (Button) layout.findViewById(R.id.btnCustomDialogPositive),
					positiveButtonText, positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
			return dialog;
		}

		private void bindButton(final CustomDialog dialog, Button button, String text,
								final DialogInterface.OnClickListener listener, final int which) {
			// Only a null text hides the button; an empty string still shows a button with no
			// label, unlike the title and message.
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A given listener replaces the default close: it receives the dialog and
					// BUTTON_NEGATIVE or BUTTON_POSITIVE, and it must dismiss the dialog itself if
					// the dialog should close.
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
		}
	}
}
