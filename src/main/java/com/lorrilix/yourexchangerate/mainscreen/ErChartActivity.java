/*
 * Shows a chart image for the currency pair named in the launch intent, with seven range tabs that
 * choose the period. onCreate reads the theme and extras, builds the pair by joining the base and
 * compare codes, highlights the stored range and loads its chart. loadChart opens a progress
 * dialog, builds the image URL from a resource prefix plus the pair and range parameters, and
 * starts a ChartImageTask. The task downloads and decodes the bitmap on a worker thread and posts
 * a success or failure message to ChartHandler, which runs on the main looper and dismisses the
 * dialog or shows a toast. The bitmap is then set on the ImageView in onPostExecute. Tapping a tab
 * stores the new range in SettingsStore, highlights it and reloads the chart. A banner ad is set
 * up only when adsEnabled is true.
 */
package com.lorrilix.yourexchangerate.mainscreen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrilix.yourusstockcurrency.R;

import common.AppConstants;
import common.SettingsStore;

import ads.BannerAdView;
import ads.AdListener;
import ads.AdRequest;
import ads.AdSize;

import java.io.InputStream;
import java.net.URL;

/**
 * Activity that shows an exchange rate chart for a currency pair.
 * <p>
 * The chart image is loaded for the selected time range. Users can switch
 * between the ranges 1D, 5D, 1M, 6M, 1Y, 3Y and 5Y. The base and compared
 * currencies are shown in the title.
 * </p>
 */
public class ErChartActivity extends Activity implements View.OnClickListener {

	private String baseCurrency;
	/**
	 * Built by joining the two codes, for example "USD" + "EUR" gives "USDEUR", and placed
	 * directly into the chart URL.
	 */
	private String currencyPair;
	private String compareCurrency;
	private int theme;
	/**
	 * Created in onCreate before the first loadChart, so the background task always has a handler
	 * to post to.
	 */
	private ChartHandler messageHandler;
	private SettingsStore prefs;
	/**
	 * Null while no dialog is open. showProgress creates it, and dismissProgress dismisses it and
	 * sets it back to null.
	 */
	private ProgressDialog progressDialog;
	private String progressMessage;
	private BannerAdView adView;

	/** 广告开关 */
	private boolean adsEnabled = AppConstants.ADS_ENABLED;

	@SuppressWarnings("unused")
	private boolean remove = AppConstants.REMOVE;

	/**
	 * doInBackground runs on a worker thread and onPostExecute runs on the UI thread. The
	 * ImageView is held until the bitmap is ready.
	 */
	private class ChartImageTask extends AsyncTask<String, Void, Bitmap> {
		ImageView imageView;

		public ChartImageTask(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(String... urls) {
			// k counts failed attempts. Because maxRetry is 0, the loop makes one attempt: on
			// failure k becomes 1 and the loop ends.
			int k = 0;
			String url = urls[0];
			Bitmap result = null;
			Message msg = new Message();

			// A value of 1 means the image loaded and 2 means it failed. ChartHandler treats any
			// value other than 1 as a failure.
			int choice = 1;
			Bundle bundle = new Bundle();
			int maxRetry = 0;
			while (k <= maxRetry) {
				InputStream in = null;
				try {
					URL chartUrl = new URL(url);
					in = chartUrl.openStream();
					// decodeStream yields null for data it cannot decode, and that null is what
					// onPostExecute later sets.
					result = BitmapFactory.decodeStream(in);
					in.close();
					choice = 1;
					break;
				} catch (Exception ex) {
					k = k + 1;
					// After a failure result stays null, so the ImageView is cleared.
					choice = 2;
				}
			}

			msg.what = choice;
			msg.setData(bundle);
			// The message is sent from the worker thread, and the handler's main looper runs it on
			// the UI thread. The attached bundle is empty.
			messageHandler.sendMessage(msg);
			return result;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			imageView.setImageBitmap(result);
		}
	}

	/**
	 * Bound to the main looper so handleMessage can touch the dialog and show toasts, whichever
	 * thread sent the message.
	 */
	public class ChartHandler extends Handler {
		public ChartHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				dismissProgress();
			} else {
				Toast.makeText(ErChartActivity.this, getString(R.string.str_update_failed), Toast.LENGTH_SHORT).show();
			}
			dismissProgress();
		}
	}

	/**
	 * Dismisses the progress dialog if it is showing.
	 */
	private void dismissProgress() {
		// The dialog is dismissed only while it is showing. Nulling the field lets the next
		// showProgress create a fresh dialog.
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	}

	/**
	 * Reads the stored range once, highlights the matching tab and registers this activity as the
	 * click listener for all seven tabs. A stored value that matches no range constant leaves
	 * every tab unhighlighted.
	 */
	private void initRangeButtons() {
		int range = prefs.getChartRange();
		TextView tvDay1 = (TextView) findViewById(R.id.textView1D);
		if (range == AppConstants.RANGE_1D) {
			tvDay1.setBackgroundResource(R.drawable.er_chart_textview_select_shape);
		} else {
			tvDay1.setBackgroundResource(R.drawable.er_chart_textview_shape);
		}
		tvDay1.setOnClickListener(this);

		TextView tvDay5 = (TextView) findViewById(R.id.textView5D);
		if (range == AppConstants.RANGE_5D) {
			tvDay5.setBackgroundResource(R.drawable.er_chart_textview_select_shape);
		} else {
			tvDay5.setBackgroundResource(R.drawable.er_chart_textview_shape);
		}
		tvDay5.setOnClickListener(this);
		TextView tvMonth1 = (TextView) findViewById(R.id.textView1M);
		if (range == AppConstants.RANGE_1M) {
			tvMonth1.setBackgroundResource(R.drawable.er_chart_textview_select_shape);
		} else {
			tvMonth1.setBackgroundResource(R.drawable.er_chart_textview_shape);
		}
		tvMonth1.setOnClickListener(this);

		TextView tvMonth6 = (TextView) findViewById(R.id.textView6M);
		if (range == AppConstants.RANGE_6M) {
			tvMonth6.setBackgroundResource(R.drawable.er_chart_textview_select_shape);
		} else {
			tvMonth6.setBackgroundResource(R.drawable.er_chart_textview_shape);
		}
		tvMonth6.setOnClickListener(this);

		TextView tvYear1 = (TextView) findViewById(R.id.textView1Y);
		if (range == AppConstants.RANGE_1Y) {
			tvYear1.setBackgroundResource(R.drawable.er_chart_textview_select_shape);
		} else {
			tvYear1.setBackgroundResource(R.drawable.er_chart_textview_shape);
		}
		tvYear1.setOnClickListener(this);

		TextView tvYear3 = (TextView) findViewById(R.id.textView3Y);
		if (range == AppConstants.RANGE_3Y) {
			tvYear3.setBackgroundResource(R.drawable.er_chart_textview_select_shape);
		} else {
			tvYear3.setBackgroundResource(R.drawable.er_chart_textview_shape);
		}
		tvYear3.setOnClickListener(this);

		TextView tvYear5 = (TextView) findViewById(R.id.textView5Y);
		if (range == AppConstants.RANGE_5Y) {
			tvYear5.setBackgroundResource(R.drawable.er_chart_textview_select_shape);
		} else {
			tvYear5.setBackgroundResource(R.drawable.er_chart_textview_shape);
		}
		tvYear5.setOnClickListener(this);
	}

	private void loadChart(int range) {
		showProgress("");
		// Interval parameter; 0 means it is left out of the URL
		int period = 240;
		String unit = "1d";
		String chartHead = getLabel(R.string.str_google_chart_head);
		// For example, RANGE_1M with pair "USDEUR" builds prefix + "USDEUR&x=CURRENCY&p=1M".
		// RANGE_1D builds prefix + "USDEUR&x=CURRENCY&p=1d&i=240".
		if (range == AppConstants.RANGE_1D) {
			unit = "1d";
		} else if (range == AppConstants.RANGE_5D) {
			unit = "6d";
			period = 0;
		} else if (range == AppConstants.RANGE_1M) {
			unit = "1M";
			period = 0;
		} else if (range == AppConstants.RANGE_6M) {
			unit = "6M";
			period = 0;
		} else if (range == AppConstants.RANGE_1Y) {
			unit = "1Y";
			period = 0;
		} else if (range == AppConstants.RANGE_3Y) {
			unit = "3Y";
			period = 0;
		} else if (range == AppConstants.RANGE_5Y) {
			unit = "5Y";
			period = 0;
		} else {
			// A range matching no constant uses "1D" with the 240 interval.
			unit = "1D";
		}
		String url;
		if (period == 0) {
			url = chartHead + currencyPair + "&x=CURRENCY&p=" + unit;
		} else {
			url = chartHead + currencyPair + "&x=CURRENCY&p=" + unit + "&i="
					+ String.valueOf(period);
		}
		// Each call starts its own task, so when several loads overlap the image shows whichever
		// bitmap arrives last.
		new ChartImageTask((ImageView) findViewById(R.id.imgStockChart))
				.execute(url);
	}

	/**
	 * Initializes the Banner AdView.
	 */
	private void initAds() {
		adView = new BannerAdView(this);
		adView.setAdUnitId(AppConstants.adUnitId);
		adView.setAdSize(AdSize.BANNER);
		LinearLayout layout = (LinearLayout) findViewById(R.id.llAdView);
		layout.addView(adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		// The ad container stays hidden until onAdLoaded runs, so no empty space shows while the
		// ad loads.
		layout.setVisibility(View.GONE);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				LinearLayout layout = (LinearLayout) findViewById(R.id.llAdView);
				layout.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Shows a progress dialog.
	 * @param message Not used; the dialog shows the app name.
	 */
	private void showProgress(String message) {
		// An open dialog is reused and only its message is updated, so repeated loads do not stack
		// dialogs.
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(this, null, progressMessage);
		} else {
			progressDialog.setMessage(progressMessage);
		}
	}

	/**
	 * Stores the range for the tapped id and repaints all seven tabs, so only the tapped one is
	 * highlighted. onClick then reads the stored range back to load the chart.
	 */
	private void selectRange(int id) {
		TextView tvDay1 = (TextView) findViewById(R.id.textView1D);
		int v = id;
		if (v == R.id.textView1D) {
			prefs.setChartRange(AppConstants.RANGE_1D);
			tvDay1.setBackgroundResource(R.drawable.er_chart_textview_select_shape);
		} else {
			tvDay1.setBackgroundResource(R.drawable.er_chart_textview_shape);
		}
		TextView tvDay5 = (TextView) findViewById(R.id.textView5D);
		if (v == R.id.textView5D) {
			prefs.setChartRange(AppConstants.RANGE_5D);
			tvDay5.setBackgroundResource(R.drawable.er_chart_textview_select_shape);
		} else {
			tvDay5.setBackgroundResource(R.drawable.er_chart_textview_shape);
		}
		TextView tvMonth1 = (TextView) findViewById(R.id.textView1M);
		if (v == R.id.textView1M) {
			prefs.setChartRange(AppConstants.RANGE_1M);
			tvMonth1.setBackgroundResource(R.drawable.er_chart_textview_select_shape);
		} else {
			tvMonth1.setBackgroundResource(R.drawable.er_chart_textview_shape);
		}

		TextView tvMonth6 = (TextView) findViewById(R.id.textView6M);
		if (v == R.id.textView6M) {
			prefs.setChartRange(AppConstants.RANGE_6M);
			tvMonth6.setBackgroundResource(R.drawable.er_chart_textview_select_shape);
		} else {
			tvMonth6.setBackgroundResource(R.drawable.er_chart_textview_shape);
		}
		TextView tvYear1 = (TextView) findViewById(R.id.textView1Y);
		if (v == R.id.textView1Y) {
			prefs.setChartRange(AppConstants.RANGE_1Y);
			tvYear1.setBackgroundResource(R.drawable.er_chart_textview_select_shape);
		} else {
			tvYear1.setBackgroundResource(R.drawable.er_chart_textview_shape);
		}
		TextView tvYear3 = (TextView) findViewById(R.id.textView3Y);
		if (v == R.id.textView3Y) {
			prefs.setChartRange(AppConstants.RANGE_3Y);
			tvYear3.setBackgroundResource(R.drawable.er_chart_textview_select_shape);
		} else {
			tvYear3.setBackgroundResource(R.drawable.er_chart_textview_shape);
		}
		TextView tvYear5 = (TextView) findViewById(R.id.textView5Y);
		if (v == R.id.textView5Y) {
			prefs.setChartRange(AppConstants.RANGE_5Y);
			tvYear5.setBackgroundResource(R.drawable.er_chart_textview_select_shape);
		} else {
			tvYear5.setBackgroundResource(R.drawable.er_chart_textview_shape);
		}
	}

	public String getLabel(int r) {
		return getString(r);
	}

	@Override
	public void onClick(View v) {
		// Only the seven range tabs are handled, and clicks from any other view are ignored.
		if (v.getId() == R.id.textView1D
				|| v.getId() == R.id.textView5D
				|| v.getId() == R.id.textView1M
				|| v.getId() == R.id.textView6M
				|| v.getId() == R.id.textView1Y
				|| v.getId() == R.id.textView3Y
				|| v.getId() == R.id.textView5Y) {
			selectRange(v.getId());
			// The range is read back from SettingsStore, so loadChart gets exactly the value
			// selectRange just stored.
			int range = prefs.getChartRange();
			loadChart(range);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = new SettingsStore(this);
		theme = prefs.getTheme();
		if (theme == AppConstants.THEME_WHITE) {
			setContentView(R.layout.exchange_rate_activity_chart);
		} else {
			setContentView(R.layout.exchange_rate_activity_chart_black);
		}
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		baseCurrency = extras.getString("BaseCurrency");
		compareCurrency = extras.getString("CompareCurrency");
		remove = extras.getBoolean("fullAd");
		currencyPair = baseCurrency + compareCurrency;
		// The handler must exist before loadChart starts the download task below.
		messageHandler = new ChartHandler();
		TextView tvCurrency = (TextView) findViewById(R.id.tvTitle);
		tvCurrency.setText(baseCurrency + "<->" + compareCurrency);
		// Set before loadChart, because showProgress uses this text as the dialog message.
		progressMessage = getLabel(R.string.app_name);
		initRangeButtons();
		loadChart(prefs.getChartRange());
		if (adsEnabled) {
			initAds();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes a dialog that is still open if the activity is destroyed mid-load, so its window
		// does not outlive the activity.
		dismissProgress();
		if (adsEnabled) {
			// adView is created only by initAds when adsEnabled is true, so the same flag guards
			// this call and the pause and resume calls.
			adView.destroy();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (adsEnabled) {
			adView.pause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adsEnabled) {
			adView.resume();
		}
	}
}
