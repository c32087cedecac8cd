/*
 * Shows a news list for one currency and lets the user switch currency or open a story. onCreate
 * reads the currency and country extras, sets the title and starts an RssNewsLoader, whose results
 * fill the list. The loader reports back through NewsMessageHandler, which closes the progress
 * dialog and, on failure, shows an error that ends the activity. Picking a currency in the dialog
 * repeats the title update and the load with a fresh loader, and tapping a row opens its link in
 * NewsBrowserActivity. The banner ad is created, paused, resumed and destroyed only when showAds
 * is set.
 */
package com.lorrilix.yourexchangerate.rss;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrilix.yourusstockcurrency.R;

import common.AppConstants;
import common.SettingsStore;

import ads.AdListener;
import ads.AdRequest;
import ads.AdSize;
import ads.BannerAdView;

import java.util.Locale;

public class ErNewsActivity extends Activity {

	private String appName;
	private ProgressDialog progressDialog;

	private int themeId;

	/**
	 * Built on the main looper, so the loader's result codes are handled on the UI thread.
	 */
	private NewsMessageHandler handler;

	private SettingsStore prefs;
	private String country;
	private String currency;
	/**
	 * Replaced on every load; row clicks read links from the latest loader, so the list and its
	 * links come from the same feed.
	 */
	private RssNewsLoader newsLoader;
	private Button currencyButton;

	private AlertDialog currencyDialog;

	private ListView newsList;
	private String language;

	private boolean showAds = AppConstants.ADS_ENABLED;
	private BannerAdView adView;


	private void showCurrencyDialog() {
		// Gives -1 when the current currency is not among the stored codes, which leaves no item
		// checked.
		int selected = indexOfCurrency(currency);
		String[] codes = prefs.getCurrencyCodes();
		CharSequence[] currencyList = new CharSequence[codes.length];
		for (int i = 0; i < currencyList.length; i++) {
			// Each row shows the code, a colon and the country name; the name is empty for a code
			// missing from AppConstants.
			currencyList[i] = codes[i] + ": " + getCountryName(codes[i]);
		}
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Tapping an item applies it at once with no confirm step, while the cancel button
				// only closes the dialog.
				currencyDialog.dismiss();
				String[] codes = prefs.getCurrencyCodes();
				currency = codes[which];
				country = getCountryName(currency);
				updateTitle();
				loadNews();
			}
		};
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(prefs.getCurrencyDialogTitle());
		alertDialogBuilder.setSingleChoiceItems(currencyList, selected,
				listener);
		alertDialogBuilder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		currencyDialog = alertDialogBuilder.create();
		currencyDialog.show();
	}
	private void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	/**
	 * Looks the code up in the parallel arrays currencyCodes and countryNameIds, which must share
	 * order and length; with duplicate codes the last match wins, and an unknown code yields an
	 * empty string.
	 */
	private String getCountryName(String currency) {
		String[] currencys = AppConstants.currencyCodes;
		int[] countrys = AppConstants.countryNameIds;
		int country = -1;
		for (int i = 0; i < currencys.length; i++) {
			if (currency.equals(currencys[i])) {
				country = countrys[i];
			}
		}
		if (country != -1) {
			return getResString(country);
		} else {
			return "";
		}
	}
	private int indexOfCurrency(String currency) {
		String[] codes = prefs.getCurrencyCodes();
		int selected = -1;
		for (int i = 0; i < codes.length; i++) {
			if (currency.equals(codes[i])) {
				selected = i;
				break;
			}
		}
		return selected;
	}

	private void loadNews() {
		showProgress(null);
		// A new task is created each time because an AsyncTask instance can be executed only once.
		newsLoader = new RssNewsLoader(newsList, this, handler, themeId);

		String urlHead = "";
		if (language.equals("zh")) {
			urlHead = getResString(R.string.str_google_hk_news_head);
		} else {
			urlHead = getResString(R.string.str_google_news_head);
		}
		// The currency code becomes the query term; when the locale's language is zh the
		// str_google_hk_news_head prefix is used, otherwise str_google_news_head.
		String url = urlHead + currency + "&output=rss";

		newsLoader.execute(url);
	}

	private void setupAds() {
		adView = new BannerAdView(this);
		adView.setAdUnitId(AppConstants.adUnitId);
		adView.setAdSize(AdSize.BANNER);
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.llAdView);
		adLayout.addView(adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		// The banner stays hidden until onAdLoaded, so an ad that never loads takes no space.
		adLayout.setVisibility(View.GONE);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				LinearLayout adLayout = (LinearLayout) findViewById(R.id.llAdView);
				adLayout.setVisibility(View.VISIBLE);
			}
		});
	}
	private void updateTitle() {
		TextView rateTitle = (TextView) findViewById(R.id.tvRssNewsTitle);
		rateTitle.setText(currency + "-" + country);
	}
	private void setupListClick() {
		newsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String link = newsLoader.getLink(position);
				// getLink returns an empty string for positions past its link list, and such taps
				// do nothing.
				if (!link.equals("")) {
					openNewsBrowser(link);
				}
			}
		});

	}

	private void setupCurrencyButton() {
		currencyButton = (Button) findViewById(R.id.btnCurrency);
		currencyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCurrencyDialog();
			}
		});
	}
	private void showError(String message) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(getResString(R.string.str_error_information));
		alertDialogBuilder.setMessage(message).setCancelable(false)
				.setPositiveButton(getResString(android.R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								// The dialog cannot be dismissed by back or an outside touch; OK
								// closes the activity, so a failed load does not leave an empty
								// list on screen.
								finish();
							}

						});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	/**
	 * Reuses an open dialog instead of stacking a second one, so repeated loads share one spinner;
	 * its text is always appName.
	 */
	private void showProgress(String message) {
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(this, null, appName);
		} else {
			progressDialog.setMessage(appName);
		}
	}

	public void openNewsBrowser(String url) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("stockURL", url);
		intent.putExtras(bundle);
		intent.setClass(this, NewsBrowserActivity.class);
		startActivity(intent);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = new SettingsStore(this);

		themeId = prefs.getTheme();
		if (themeId == AppConstants.THEME_WHITE) {
			setContentView(R.layout.activity_exchange_rate_news);
		} else {
			setContentView(R.layout.activity_exchange_rate_news_black);
		}
		Bundle bundle = getIntent().getExtras();

		Locale local = Locale.getDefault();
		language = local.getLanguage().toLowerCase();

		// Both extras are read without a null check; trim strips spaces around the code before it
		// is matched and put into the feed URL.
		currency = bundle.getString("currency").trim();
		country = bundle.getString("country").trim();

		updateTitle();
		newsList = (ListView) findViewById(R.id.stockNewsList);
		setupListClick();
		handler = new NewsMessageHandler();
		// appName must be set before loadNews, since showProgress uses it as the dialog text.
		appName = getResString(R.string.app_name);
		loadNews();
		setupCurrencyButton();
		if (showAds) {
			setupAds();
		}
	}

	public class NewsMessageHandler extends Handler {
		public NewsMessageHandler() {
			super(Looper.getMainLooper());
		}
		@Override
		public void handleMessage(Message msg) {
			// Codes match RssNewsLoader.resultCode: 1 after a parsed feed, 2 after all attempts
			// failed; other values are ignored.
			switch (msg.what) {
			case 1:
				dismissProgress();
				break;
			case 2:
				dismissProgress();
				showError(getResString(R.string.str_netwrok_error));
				break;
			default:
				break;
			}
		}
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		dismissProgress();
		// adView exists only when setupAds ran, which happens under the same flag.
		if (showAds) {
			adView.destroy();
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		if (showAds) {
			adView.pause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (showAds) {
			adView.resume();
		}
	}
	public String getResString(int resId) {
		return getString(resId);
	}
}
