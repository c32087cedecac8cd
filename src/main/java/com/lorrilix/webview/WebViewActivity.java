/*
 * Shows a web page, given by URL in the launch intent's extras, inside a WebView with back and
 * forward buttons, a progress bar and a rights notice naming the source. onCreate reads the
 * extras, looks up the views and then calls initWebView, which configures and loads the page. The
 * chrome client's progress callback keeps the progress bar and both navigation buttons in step
 * with the WebView's history. Ad handling follows enableAdmob, but onCreate sets it to false, so
 * the ad manager is never created and each ad lifecycle call is skipped. onDestroy releases the
 * WebView after the activity's own teardown.
 */
package com.lorrilix.webview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import ads.AdManager;

import com.lorrilix.yourusstockcurrency.R;

import common.AppConstants;

/**
 * WebView Activity for displaying web pages with navigation controls.
 */
public class WebViewActivity extends Activity {
	private WebView webView;
	private ProgressBar progressBar;
	private Button lastButton, nextButton;
	private boolean javaScriptEnabled = false;
	private boolean enableAdmob = AppConstants.ADS_ENABLED;
	private AdManager adManager;

	/**
	 * Detaches the WebView and clears its form data, history, SSL choices and cache before
	 * destroying it. Any exception is swallowed so teardown cannot crash onDestroy. Nulling the
	 * field turns onLast and onNext into no-ops afterwards.
	 */
	private void destroyWebView() {
		try {
			if (webView != null) {
				LinearLayout layoutWebview = (LinearLayout) findViewById(R.id.layoutWebview);
				// The WebView API expects the view to be out of the hierarchy before destroy() is
				// called.
				layoutWebview.removeView(webView);
				webView.clearFormData();
				webView.clearHistory();
				webView.clearSslPreferences();
				webView.clearCache(true);
				webView.removeAllViews();
				webView.onPause();
				webView.stopLoading();
				webView.destroyDrawingCache();
				webView.destroy();
				webView = null;
			}
		} catch (Exception e) {
			// Handle exception silently
		}
	}

	private void initWebView(String url) {
		webView = (WebView) findViewById(R.id.webView);

		// 设置是否启用javascript
		WebSettings webSettings = webView.getSettings();
		// onCreate assigns javaScriptEnabled from the extras before calling this method, so the
		// caller's choice is in effect for the first load.
		webSettings.setJavaScriptEnabled(javaScriptEnabled);
		// 是否显示缩放按钮
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		// 是否适应分辨率
		webSettings.setLoadWithOverviewMode(true);
		// 启用广域视野
		webSettings.setUseWideViewPort(true);

		// A plain WebViewClient keeps link navigation inside this WebView rather than handing URLs
		// to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Progress runs from 0 to 100, and the bar is hidden once a load reaches 100. The
				// buttons are checked again on every update because the history changes as pages
				// load. For example, after one link is followed canGoBack() is true, so the back
				// button is enabled.
				progressBar.setProgress(progress);
				progressBar.setVisibility(
						progress < 100 ? View.VISIBLE
								: View.GONE);
				if (view.canGoForward()) {
					nextButton.setEnabled(true);
					nextButton.setTextColor(-14774017);
				} else {
					nextButton.setEnabled(false);
					nextButton.setTextColor(Color.GRAY);
				}
				if (view.canGoBack()) {
					lastButton.setEnabled(true);
					lastButton.setTextColor(-14774017);
				} else {
					lastButton.setEnabled(false);
					lastButton.setTextColor(Color.GRAY);
				}
			}
		});
		webView.loadUrl(url);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);

		Intent in = getIntent();
		Bundle extras = in.getExtras();
		// The launching intent must carry extras, because getExtras() returns null when there are
		// none.
		String url = extras.getString("url");
		String company = extras.getString("company");
		enableAdmob = extras.getBoolean("enableAdmob");
		javaScriptEnabled = extras.getBoolean("isJavaScript");
		// This overrides the extra read two lines above, so ads stay off in this screen whatever
		// the caller passes.
		enableAdmob = false;
		// A missing boolean extra reads as false, so the button bar is hidden unless the caller
		// sets this extra to true.
		boolean buttonLayoutVisible = extras.getBoolean("buttonLayoutVisibility");
		LinearLayout buttonLayout = (LinearLayout) findViewById(R.id.btnButtonLayout);
		if (!buttonLayoutVisible) {
			buttonLayout.setVisibility(View.GONE);
		}
		TextView license = (TextView) findViewById(R.id.tvLicense);
		license.setText(getString(R.string.all_right_reserved) + ": " + company
				+ getString(R.string.only_link_provided));
		nextButton = (Button) findViewById(R.id.btnNext);
		lastButton = (Button) findViewById(R.id.btnLast);
		// Both buttons start disabled until the progress callback finds history to move through.
		nextButton.setEnabled(false);
		lastButton.setEnabled(false);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setProgress(0);
		initWebView(url);
		if (enableAdmob) {
			adManager = new AdManager(this);
			adManager.load();
		}
	}

	@Override
	public void onDestroy() {
		// adManager exists only when enableAdmob was true in onCreate, so the same flag guards
		// each call.
		if (enableAdmob) {
			adManager.destroy();
		}
		super.onDestroy();
		destroyWebView();
	}

	/**
	 * Reports RESULT_OK to the caller and closes the screen.
	 */
	public void onExit(View view) {
		setResult(RESULT_OK);
		finish();
	}

	public void onLast(View view) {
		// The null check covers calls that arrive after destroyWebView has cleared the field.
		if (webView != null) {
			if (webView.canGoBack()) {
				webView.goBack();
			}
		}
	}

	public void onNext(View view) {
		if (webView != null) {
			if (webView.canGoForward()) {
				webView.goForward();
			}
		}
	}

	@Override
	public void onPause() {
		if (enableAdmob) {
			adManager.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (enableAdmob) {
			adManager.resume();
		}
	}
}
