/*
 * Loads the page from the intent into the WebView and keeps navigation inside it, showing the
 * loading layout between page start and finish. onCreate must call linkUiVar before the other two
 * steps, because they read the view and the url it sets. The page's title replaces the title bar
 * text as it arrives.
 */
package com.solnomex.app;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solnomex.app.widget.FLActivity;

/**
 * Shows a web page (extra "url") under the title bar; the title bar shows the page's title. Links
 * open in the same view, and back goes back through the pages before closing the screen. Extra
 * "type" (1 for the service pages) is read but changes nothing here.
 */
public class WebviewActivity extends FLActivity {

	private WebView webView;
	private String url;
	private int type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		navSetContentView(R.layout.activity_webview);

		linkUiVar();
		bindListener();
		ensureUi();
	}

	@Override
	public void linkUiVar() {
		webView = (WebView) findViewById(R.id.webView);
		url = getIntent().getStringExtra("url");
		type = getIntent().getIntExtra("type", 0);
	}

	@Override
	public void bindListener() {
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				showLoadingLayout();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				dismissLoadingLayout();
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// An empty title keeps the text already shown.
				if (!TextUtils.isEmpty(title)) {
					setNavbarTitleText(title);
				}
			}
		});
	}

	@Override
	public void ensureUi() {
		// The settings are applied before loadUrl, so the first page already runs with JavaScript
		// and DOM storage enabled.
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);

		// With no url extra nothing is loaded, and the view stays blank.
		if (!TextUtils.isEmpty(url)) {
			webView.loadUrl(url);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through this view's history; only when there is none does the key reach the
		// activity and close it.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed before super.onDestroy so it releases its resources while the
		// activity goes away.
		if (webView != null) {
			webView.destroy();
		}
		super.onDestroy();
	}
}
