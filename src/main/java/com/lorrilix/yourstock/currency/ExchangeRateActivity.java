/*
 * Shows exchange rates from the saved base currency to each other saved currency, first from rates
 * stored in SettingsStore and then refreshed from the network. The items list is shared: it is
 * filled from the stored "pair-rate" string and displayed by RateListAdapter. It is also passed to
 * RateFetchTask, which reports to RateHandler with message 1 for success or 2 for failure. On
 * success the handler stamps the update time and writes the rates back to preferences. The flag
 * button opens BaseCurrencyActivity, whose result changes the base currency and rebuilds the list,
 * query URL and fetch.
 */
package com.lorrilix.yourstock.currency;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrilix.yourusstockcurrency.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import adapter.RateListAdapter;
import task.RateFetchTask;

import common.AppConstants;
import common.SettingsStore;

import ads.AdManager;

public class ExchangeRateActivity extends Activity implements View.OnClickListener {

	private Button refreshButton;
	private Button flagButton;
	private TextView dateText;
	private ListView rateList;
	/**
	 * Built by buildQueryUrl and reused by the refresh button, so it must exist before any click;
	 * onCreate builds it.
	 */
	private String yahooUrl;
	private List<Map<String, Object>> items;
	private SimpleDateFormat dateFormat;
	private RateHandler refreshHandler;
	private RateListAdapter adapter;
	private RateFetchTask fetchTask;
	private SettingsStore prefs;
	private ProgressDialog progressDialog;
	private int theme;
	private AdManager adManager;
	private boolean adsEnabled = AppConstants.ADS_ENABLED;

	// ---------------------------------------------------------------------------
	// Handler
	// ---------------------------------------------------------------------------

	public class RateHandler extends Handler {

		/**
		 * Bound to the main looper, so handleMessage runs on the UI thread and may touch views and
		 * the adapter.
		 */
		public RateHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Success
				dateText.setTextColor(Color.WHITE);
				// The same formatted time is saved and shown, so the text read back in onCreate
				// matches what was displayed.
				String currentTime = dateFormat.format(new Date());
				saveUpdateTime(currentTime);

				if (theme == AppConstants.THEME_WHITE) {
				}
				dateText.setText(currentTime);
				adapter.notifyDataSetChanged();
				// Rates are persisted only here, on success; a failed fetch leaves the previously
				// saved string untouched.
				saveRates();
				dismissProgress();
				break;

			case 2:
				// Failed
				dateText.setTextColor(Color.RED);
				adapter.notifyDataSetChanged();
				dismissProgress();
				showUpdateFailed();
				break;

			default:
				break;
			}
		}
	}

	// ---------------------------------------------------------------------------
	// Progress helpers
	// ---------------------------------------------------------------------------

	private void showProgress(String title, String message) {
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(this, null, message);
		} else {
			progressDialog.setMessage(message);
		}
	}

	/**
	 * Clears the field only when the dialog was showing, so a hidden dialog is reused by
	 * showProgress; exceptions from dismiss are swallowed.
	 */
	private void dismissProgress() {
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {
		}
	}

	// ---------------------------------------------------------------------------
	// Currency picker
	// ---------------------------------------------------------------------------

	private void openCurrencyPicker() {
		Intent i = new Intent();
		i.setClass(ExchangeRateActivity.this, BaseCurrencyActivity.class);
		// The reply arrives in onActivityResult with this same request code.
		startActivityForResult(i, AppConstants.requestCode);
	}

	// ---------------------------------------------------------------------------
	// Data loading
	// ---------------------------------------------------------------------------

	private String getCountryName(String currencyCode) {
		int stringResId = -1;

		int len = AppConstants.currencyCodes.length;
		// No break, so the last match wins; an unknown code yields an empty name.
		for (int i = 0; i < len; i++) {
			if (currencyCode.equals(AppConstants.currencyCodes[i])) {
				stringResId = AppConstants.countryNameIds[i];
			}
		}

		return (stringResId != -1) ? getLabel(stringResId) : "";
	}

	/**
	 * Searches the full AppConstants.currencyCodes table, not the user's saved list, and returns
	 * the first match or -1.
	 */
	private int findBaseIndex() {
		int baseIndex = -1;
		String baseCurrency = prefs.getBaseCurrency();

		int len = AppConstants.currencyCodes.length;
		for (int i = 0; i < len; i++) {
			if (baseCurrency.equals(AppConstants.currencyCodes[i])) {
				return i;
			}
		}

		return baseIndex;
	}

	/** Load rates that were previously saved to preferences. */
	private void loadStoredRates() {
		// Clears in place rather than replacing the list, so the adapter and any task holding this
		// list see the new rows.
		items.clear();

		String[] currencyCodes = prefs.getCurrencyCodes();
		String baseCurrency = prefs.getBaseCurrency();
		int len = currencyCodes.length;

		// Stored format is name-rate entries joined by ";", as written by saveRates, e.g.
		// "USD/EUR-0.9;USD/JPY-150".
		String[] storedRates = prefs.getSavedRates().split(";");
		int storedRateCount = storedRates.length;

		try {
			for (int i = 0; i < len; i++) {
				// The base currency gets no row, since a pair with itself is not listed.
				if (!currencyCodes[i].equals(baseCurrency)) {
					Map<String, Object> map = new HashMap<>();
					String pair = baseCurrency + "/" + currencyCodes[i];

					map.put("tvRate", "-");
					map.put("tvName", pair);

					for (int j = 0; j < storedRateCount; j++) {
						// For "USD/EUR-0.9" this gives ["USD/EUR", "0.9"]. The first matching
						// entry sets the rate; a pair with no stored entry, or an entry with no
						// rate part, keeps "-".
						String[] parts = storedRates[j].split("-");
						if (pair.equals(parts[0])) {
							if (parts.length > 1) {
								map.put("tvRate", parts[1]);
							}
							break;
						}
					}

					map.put("tvCountry", getCountryName(currencyCodes[i]));
					items.add(map);
				}
			}
		} catch (Exception e) {
			// Any failure while parsing leaves an empty list rather than a partial one.
			items.clear();
		}
	}

	// ---------------------------------------------------------------------------
	// UI setup
	// ---------------------------------------------------------------------------

	private void setupRateList() {
		// Builds a new list and a new adapter around it; rows follow the same rules as
		// loadStoredRates.
		items = new ArrayList<>();

		String[] currencyCodes = prefs.getCurrencyCodes();
		String baseCurrency = prefs.getBaseCurrency();
		int len = currencyCodes.length;

		rateList = (ListView) findViewById(R.id.erList);

		String[] storedRates = prefs.getSavedRates().split(";");
		int storedRateCount = storedRates.length;

		try {
			for (int i = 0; i < len; i++) {
				if (!currencyCodes[i].equals(baseCurrency)) {
					Map<String, Object> map = new HashMap<>();
					String pair = baseCurrency + "/" + currencyCodes[i];

					map.put("tvName", pair);
					map.put("tvRate", "-");

					for (int j = 0; j < storedRateCount; j++) {
						String[] parts = storedRates[j].split("-");
						if (pair.equals(parts[0])) {
							if (parts.length > 1) {
								map.put("tvRate", parts[1]);
							}
							break;
						}
					}

					map.put("tvCountry", getCountryName(currencyCodes[i]));
					items.add(map);
				}
			}
		} catch (Exception e) {
			items.clear();
		}

		adapter = new RateListAdapter(this, items, R.layout.exchange_rate_list_item,
				new String[] { "tvName", "tvRate" }, new int[] { R.id.tvName, R.id.tvRate },
				"1000", theme, AppConstants.decimalPlaces4);

		rateList.setAdapter(adapter);
	}

	private void updateFlag() {
		int baseIndex = findBaseIndex();
		// flagIds is indexed in step with AppConstants.currencyCodes, so the base currency must
		// appear in that table.
		flagButton.setBackgroundResource(AppConstants.flagIds[baseIndex]);
	}

	// ---------------------------------------------------------------------------
	// Fetching & saving
	// ---------------------------------------------------------------------------

	private void fetchRates(String url) {
		showProgress(getLabel(R.string.app_name), getLabel(R.string.str_exchange_rate));

		// The task is given the shared items list and reports back through refreshHandler.
		fetchTask = new RateFetchTask(items, this, refreshHandler);
		fetchTask.execute(url);
	}

	private void saveRates() {
		int size = items.size();
		String rateString = "";

		for (int i = 0; i < size; i++) {
			Map<String, Object> map = items.get(i);
			String name = (String) map.get("tvName");
			String rate = (String) map.get("tvRate");

			// The separator goes between entries only, e.g. two rows give
			// "USD/EUR-0.9;USD/JPY-150"; an empty list saves an empty string.
			if (i < size - 1) {
				rateString = rateString + name + "-" + rate + ";";
			} else {
				rateString = rateString + name + "-" + rate;
			}
		}

		prefs.setSavedRates(rateString);
	}

	private void saveUpdateTime(String timestamp) {
		prefs.setLastUpdateTime(timestamp);
	}

	private void buildQueryUrl() {
		yahooUrl = "";

		String[] currencyCodes = prefs.getCurrencyCodes();
		String baseCurrency = prefs.getBaseCurrency();
		int len = currencyCodes.length;

		String pairs = "";

		for (int i = 0; i < len; i++) {
			// Every saved code is added, including the base, as base plus code followed by "=X".
			// With base USD and codes EUR, JPY this gives "=USDEUR=X,USDJPY=X", which is appended
			// to the URL head string.
			pairs = (i == 0)
				? pairs + "=" + baseCurrency + currencyCodes[i]
				: pairs + "," + baseCurrency + currencyCodes[i];

			pairs = pairs + "=X";
		}

		yahooUrl = getLabel(R.string.str_yahoo_head_new_json) + pairs;
	}

	// ---------------------------------------------------------------------------
	// Notifications
	// ---------------------------------------------------------------------------

	public void showUpdateFailed() {
		Toast.makeText(this, getLabel(R.string.str_exchange_rate) + ":"
				+ getLabel(R.string.str_update_failed), Toast.LENGTH_SHORT).show();
	}

	// ---------------------------------------------------------------------------
	// Activity result
	// ---------------------------------------------------------------------------

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == AppConstants.requestCode && resultCode == Activity.RESULT_OK) {
			// The position indexes prefs.getCurrencyCodes(), matching the row order
			// BaseCurrencyActivity built.
			int selectedIndex = data.getIntExtra("position", 0);
			String[] currencyCodes = prefs.getCurrencyCodes();

			// Saved first because updateFlag, the list builders and buildQueryUrl all read the
			// base currency from prefs.
			prefs.setBaseCurrency(currencyCodes[selectedIndex]);

			updateFlag();
			// setupRateList swaps in a new list and adapter, then loadStoredRates refills that
			// same list in place.
			setupRateList();
			loadStoredRates();

			buildQueryUrl();
			fetchRates(yahooUrl);
		}
	}

	// ---------------------------------------------------------------------------
	// Click listener
	// ---------------------------------------------------------------------------

	@Override
	public void onClick(View view) {
		int viewId = view.getId();

		if (viewId == R.id.btnGetCurrentInfo) {
			fetchRates(yahooUrl);
		} else if (viewId == R.id.btnNationFlag) {
			openCurrencyPicker();
		}
	}

	// ---------------------------------------------------------------------------
	// Lifecycle
	// ---------------------------------------------------------------------------

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange_rate);

		prefs = new SettingsStore(this);
		theme = prefs.getTheme();

		refreshButton = (Button) findViewById(R.id.btnGetCurrentInfo);
		refreshButton.setOnClickListener(this);

		flagButton = (Button) findViewById(R.id.btnNationFlag);
		flagButton.setOnClickListener(this);

		dateText = (TextView) findViewById(R.id.tvDateTime);
		dateText.setText(prefs.getLastUpdateTime());

		refreshHandler = new RateHandler();
		dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

		// applyTheme must follow setupRateList because it styles rateList, and fetchRates needs
		// the yahooUrl that buildQueryUrl sets just before it.
		updateFlag();
		setupRateList();
		loadStoredRates();
		applyTheme(theme);
		buildQueryUrl();
		fetchRates(yahooUrl);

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
		dismissProgress();
		// Cancels the most recent fetch task if one was started.
		if (fetchTask != null) {
			fetchTask.cancel(true);
		}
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
	// Theme
	// ---------------------------------------------------------------------------

	public void applyTheme(int themeCode) {
		LinearLayout root = (LinearLayout) findViewById(R.id.llMain);
		LinearLayout titleBar = (LinearLayout) findViewById(R.id.llHeadTitle);
		TextView titleText = (TextView) findViewById(R.id.tvT00Title);

		// White theme uses a blue title bar and a thicker yellow divider; any other value gets the
		// dark colours.
		if (themeCode == AppConstants.THEME_WHITE) {
			root.setBackgroundColor(Color.WHITE);
			titleBar.setBackgroundColor(0xFF1E90FF);
			titleText.setTextColor(Color.WHITE);
			rateList.setDivider(new ColorDrawable(Color.parseColor("#FFCC00")));
			rateList.setDividerHeight(3);
		} else {
			root.setBackgroundColor(Color.BLACK);
			titleBar.setBackgroundColor(Color.WHITE);
			titleText.setTextColor(Color.BLACK);
			rateList.setDivider(new ColorDrawable(Color.parseColor("#FFC8C7CE")));
			rateList.setDividerHeight(2);
		}
	}

	public String getLabel(int resId) {
		return getString(resId);
	}

}
