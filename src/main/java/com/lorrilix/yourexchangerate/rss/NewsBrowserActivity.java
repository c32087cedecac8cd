/*
 * Displays one news page inside a WebView with JavaScript and zoom enabled; its address arrives in
 * the stockURL extra. A progress bar tracks loading, and the back key steps through the page
 * history before leaving the activity.
 */
package com.lorrilix.yourexchangerate.rss;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.lorrilix.yourusstockcurrency.R;

import common.AppConstants;

import ads.AdListener;
import ads.AdRequest;
import ads.AdSize;
import ads.BannerAdView;

public class NewsBrowserActivity extends Activity {
	private WebView webView;
	private ProgressBar progressBar;

	private boolean showAds = false;
	private BannerAdView adView;


	private void loadPage(String url) {
		webView = (WebView) findViewById(R.id.webView);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		// With a WebViewClient set, links followed in the page load inside this WebView instead of
		// an external browser.
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				// At 100 the page is done and the bar is hidden; any lower value shows it again,
				// which also covers new navigations.
				if (newProgress < 100) {
					progressBar.setVisibility(View.VISIBLE);
				} else {
					progressBar.setVisibility(View.GONE);
				}
			}
		});
		webView.loadUrl(url);
	}

	private void setupAds() {
		adView = new BannerAdView(this);
		adView.setAdUnitId(AppConstants.adUnitId);
		adView.setAdSize(AdSize.BANNER);
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.llAdView);
		adLayout.addView(adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		adLayout.setVisibility(View.GONE);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				LinearLayout adLayout = (LinearLayout) findViewById(R.id.llAdView);
				adLayout.setVisibility(View.VISIBLE);
			}
		});
	}
	public String getResString(int resId) {
		return getString(resId);
	}
	@Override
	public void onBackPressed() {
		// webView stays null until loadPage runs, hence the check.
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_browser);

		Bundle bundle = getIntent().getExtras();
		String url = bundle.getString("stockURL");
		// progressBar is bound before loadPage, since the chrome client's callback writes to it.
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setProgress(0);

		loadPage(url);
		// showAds starts false here, so by default no banner is built and no ad calls follow.
		if (showAds) {
			setupAds();
		}
	}
}
