/*
 * The dialog gets its activity, theme, listener and names up front. onCreate inflates
 * dialog_select, stretches the window along the bottom edge and fills the list from the names
 * through an ArrayAdapter. A tap outside the sheet, the cancel button or a chosen row closes it.
 */
package com.solnomex.app.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.solnomex.app.R;

import java.util.List;

/**
 * A choice sheet at the bottom of the screen: one row per name and a cancel button. Choosing a
 * row closes the sheet and passes the row to the listener.
 */
public class SelectDialog extends Dialog {

	public interface SelectDialogListener {
		void onItemClick(AdapterView<?> parent, View view, int position, long id);
	}

	private Activity mActivity;
	private SelectDialogListener mListener;
	private List<String> mNames;

	public SelectDialog(Activity activity, int theme, SelectDialogListener listener, List<String> names) {
		super(activity, theme);
		mActivity = activity;
		mListener = listener;
		mNames = names;
		// A tap outside the sheet closes it without calling the listener.
		setCanceledOnTouchOutside(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_select);

		Window window = getWindow();
		if (window != null) {
			// Bottom gravity, full width and wrap-content height make the window lie along the
			// bottom edge, only as tall as its rows.
			window.setGravity(Gravity.BOTTOM);
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		}

		ListView listView = (ListView) findViewById(R.id.lvSelectDialog);
		// Each name fills textSelectDialogItem in one item_select_dialog row, so a row's position
		// is its index in names.
		listView.setAdapter(new ArrayAdapter<String>(mActivity, R.layout.item_select_dialog,
				R.id.textSelectDialogItem, mNames));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The sheet is dismissed before the listener runs; position is the index into
				// names, so choosing the second name passes 1.
				dismiss();
				if (mListener != null) {
					mListener.onItemClick(parent, view, position, id);
				}
			}
		});

		Button btnCancel = (Button) findViewById(R.id.btnSelectDialogCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel only closes the sheet; the listener is not called.
				dismiss();
			}
		});
	}
}
