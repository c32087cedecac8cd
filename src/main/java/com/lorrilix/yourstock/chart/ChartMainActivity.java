/*
 * Shows a line chart of one stock's price over a selectable time range. The stock code and display
 * name come from the launching intent. The last-used range index is read from SettingsStore and
 * turned into a URL by buildChartUrl. That URL is handed to a ChartLoadTask together with the
 * chart view, a range label and the handler. setCharMode takes a clicked button view, saves its
 * index and starts another load. The progress dialog is a static field shared by every instance;
 * it closes when the handler gets message 1 or 2, or when the activity is destroyed.
 */
package com.lorrilix.yourstock.chart;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorrilix.yourusstockcurrency.R;
import com.github.mikephil.charting.charts.LineChart;

import java.lang.ref.WeakReference;

import k1.ChartConfig;
import k1.ChartLoadTask;

import common.AppConstants;
import common.SettingsStore;

import ads.AdManager;

public class ChartMainActivity extends Activity {

	// ---------------------------------------------------------------------------
	// Fields
	// ---------------------------------------------------------------------------

	private String stockNumber;
	private String stockName;

	/**
	 * Parallel to chartModeLabels and to the cases in buildChartUrl: index i is the chart mode, so
	 * 0 is the one-day range and 6 the five-year range. Reordering one without the others
	 * mismatches button, label and URL.
	 */
	private int[] chartButtonIds = {
		R.id.btn1d, R.id.btn5d, R.id.btn1mo, R.id.btn3mo,
		R.id.btn6mo, R.id.btn1y, R.id.btn5y
	};

	private int[] chartModeLabels = {
		R.string.str_chart_1d, R.string.str_chart_5d, R.string.str_chart_1m, R.string.str_chart_3m,
		R.string.str_chart_6m, R.string.str_chart_1y, R.string.str_chart_5y
	};

	private LineChart chart;
	private ChartLoadTask loadTask;
	private static ProgressDialog progressDialog;

	private SettingsStore prefs;
	private AdManager adManager;
	private boolean adsEnabled = AppConstants.ADS_ENABLED;

	private final MessageHandler handler = new MessageHandler(this);

	// ---------------------------------------------------------------------------
	// Static helpers
	// ---------------------------------------------------------------------------

	/** Safely dismiss progress dialog from any context. */
	public static void dismissProgress() {
		try {
			// The field is cleared only when the dialog was showing, so a hidden dialog stays
			// referenced and showProgress just updates its message; any exception from dismiss is
			// swallowed.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {
		}
	}

	// ---------------------------------------------------------------------------
	// URL building
	// ---------------------------------------------------------------------------

	private String buildChartUrl(int mode, String stock) {
		String baseUrl = getString(R.string.str_yahoo_stock_chart);
		// Records the mode in the static ChartConfig.mode field before every load launched from
		// this activity.
		ChartConfig.mode = mode;

		String range;
		String interval;

		// Mode picks range and sampling interval; e.g. mode 5 gives range "1y" with weekly "1wk"
		// points. Any value outside 1 to 6, including 0, falls to one day at two-minute intervals.
		switch (mode) {
		case 1:
			range = "5d";
			interval = "1d";
			break;
		case 2:
			range = "1mo";
			interval = "1d";
			break;
		case 3:
			range = "3mo";
			interval = "1d";
			break;
		case 4:
			range = "6mo";
			interval = "1d";
			break;
		case 5:
			range = "1y";
			interval = "1wk";
			break;
		case 6:
			range = "5y";
			interval = "1mo";
			break;
		default:
			range = "1d";
			interval = "2m";
			break;
		}

		// The template takes three format arguments in this order: stock code, range, interval.
		return String.format(baseUrl, stock, range, interval);
	}

	// ---------------------------------------------------------------------------
	// Button highlight
	// ---------------------------------------------------------------------------

	private void highlightButton(int index) {
		int count = chartButtonIds.length;
		for (int i = 0; i < count; i++) {
			Button btn = (Button) findViewById(chartButtonIds[i]);
			// The selected button is disabled so the current range cannot be requested again, and
			// drawn in white; an index outside the array leaves every button enabled.
			if (index == i) {
				btn.setEnabled(false);
				btn.setTextColor(Color.WHITE);
			} else {
				btn.setTextColor(Color.BLACK);
				btn.setEnabled(true);
			}
		}
	}

	// ---------------------------------------------------------------------------
	// Progress helper
	// ---------------------------------------------------------------------------

	private void showProgress(String message) {
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(this, null, message);
		} else {
			progressDialog.setMessage(message);
		}
	}

	// ---------------------------------------------------------------------------
	// Lifecycle
	// ---------------------------------------------------------------------------

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Choose layout based on saved theme
		prefs = new SettingsStore(this);
		int themeColor = prefs.getTheme();
		int layoutRes = (themeColor == AppConstants.THEME_WHITE)
			? R.layout.activity_ya_chart
			: R.layout.activity_ya_chart_black;
		setContentView(layoutRes);

		// Read intent extras
		Bundle extras = getIntent().getExtras();
		// The stockNumber extra must be present, since it is trimmed without a null check.
		stockNumber = extras.getString("stockNumber").trim();
		stockName   = extras.getString("stockName");
		extras.getString("stockType");

		TextView header = (TextView) findViewById(R.id.tvChartTitle);
		header.setText(stockName);

		// Load last-used chart mode
		int currentMode = prefs.getChartMode();
		highlightButton(currentMode);

		// Build URL and start loading chart
		String url = buildChartUrl(currentMode, stockNumber);

		chart = (LineChart) findViewById(R.id.chart);
		chart.setNoDataText("");
		showProgress(stockName);

		// The saved mode indexes chartModeLabels directly, so it must lie in 0 to 6. Label and URL
		// come from the same index, e.g. mode 2 pairs the one-month label with range "1mo".
		loadTask = new ChartLoadTask(this, chart, getString(chartModeLabels[currentMode]), handler);
		loadTask.execute(url);

		if (adsEnabled) {
			adManager = new AdManager(this);
			adManager.load();
		}
	}

	@Override
	public void onDestroy() {
		if (adsEnabled) {
			adManager.destroy();
		}
		super.onDestroy();
		// Runs after super.onDestroy so a dialog still open when the activity goes away is closed.
		dismissProgress();
	}

	@Override
	public void onPause() {
		if (adsEnabled) {
			adManager.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adsEnabled) {
			adManager.resume();
		}
	}

	// ---------------------------------------------------------------------------
	// Click handler for chart mode buttons
	// ---------------------------------------------------------------------------

	public void setCharMode(View view) {
		showProgress(stockName);

		// Determine which button was clicked
		int clickedId = view.getId();
		// A view whose id is not in chartButtonIds falls back to mode 2, the one-month range.
		int newMode = 2; // default
		for (int i = 0, len = chartButtonIds.length; i < len; i++) {
			if (clickedId == chartButtonIds[i]) {
				newMode = i;
				break;
			}
		}

		// Persist selection
		prefs.setChartMode(newMode);
		highlightButton(newMode);

		// Build new URL and reload
		chart.clear();
		String url = buildChartUrl(newMode, stockNumber);

		loadTask = new ChartLoadTask(this, chart, getString(chartModeLabels[newMode]), handler);
		loadTask.execute(url);
	}

	// ---------------------------------------------------------------------------
	// Message handler
	// Static so it does not hold an implicit reference to the Activity
	// ---------------------------------------------------------------------------

	private static class MessageHandler extends Handler {

		private final WeakReference<ChartMainActivity> activityRef;

		MessageHandler(ChartMainActivity activity) {
			super();
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// Does nothing once the activity has been garbage-collected.
			ChartMainActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			// Both 1 and 2 only close the progress dialog; other codes are ignored.
			switch (msg.what) {
			case 1:
				dismissProgress();
				break;
			case 2:
				dismissProgress();
				break;
			default:
				break;
			}
		}
	}
}
