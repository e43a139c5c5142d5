package com.solnomex.app.category;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solnomex.app.R;

/**
 * A search box with a list of tips under it. Each change of the text goes to
 * SearchViewListener.onRefreshAutoComplete (the owner fills search_lv_tips with tips for it);
 * choosing a tip puts it in the box, hides the tips and goes to onSearch with the tip's position.
 * The delete icon clears the box. The children (search_et_input, search_iv_delete, search_lv_tips)
 * come from the XML it is declared in, else from search_layout.
 */
public class SearchView extends LinearLayout {

	public interface SearchViewListener {
		/** The text changed ("" when cleared). */
		void onRefreshAutoComplete(String text);

		/** A tip was chosen; position is its row in the tip list. */
		void onSearch(String text, int position);
	}

	private EditText etInput;
	private ImageView ivDelete;
	private ListView lvTips;
	private SearchViewListener mListener;
	private boolean settingText = false;

	public SearchView(Context context) {
		super(context);
		init(context);
	}

	public SearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Uses the input, delete icon and tip list given as children in XML, if any. */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		init(getContext());
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		if (findViewById(R.id.search_et_input) == null) {
			LayoutInflater.from(context).inflate(R.layout.search_layout, this, true);
		}
		etInput = (EditText) findViewById(R.id.search_et_input);
		ivDelete = (ImageView) findViewById(R.id.search_iv_delete);
		lvTips = (ListView) findViewById(R.id.search_lv_tips);

		etInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (settingText) {
					return;
				}
				String text = s.toString();
				ivDelete.setVisibility(text.length() > 0 ? View.VISIBLE : View.GONE);
				lvTips.setVisibility(text.length() > 0 ? View.VISIBLE : View.GONE);
				if (mListener != null) {
					mListener.onRefreshAutoComplete(text);
				}
			}
		});

		etInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					hideKeyboard();
					return true;
				}
				return false;
			}
		});

		ivDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				etInput.setText("");
			}
		});

		lvTips.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object item = parent.getItemAtPosition(position);
				String text = item instanceof String ? (String) item : etInput.getText().toString();
				settingText = true;
				etInput.setText(text);
				etInput.setSelection(text.length());
				settingText = false;
				lvTips.setVisibility(View.GONE);
				hideKeyboard();
				if (mListener != null) {
					mListener.onSearch(text, position);
				}
			}
		});
	}

	public void setSearchViewListener(SearchViewListener listener) {
		mListener = listener;
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(etInput.getWindowToken(), 0);
		}
	}
}
