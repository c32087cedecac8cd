/*
 * Lets the user pick a base currency from the codes saved in SettingsStore. The chosen row
 * position goes back to the caller as the "position" extra with RESULT_OK. Each row shows a code
 * and its country name, and the current base currency is passed to the adapter as the selected
 * index and scrolled into view.
 */
package com.lorrilix.yourstock.currency;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorrilix.yourusstockcurrency.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import m1.BaseCurrencyAdapter;

import common.AppConstants;
import common.SettingsStore;

public class BaseCurrencyActivity extends Activity {

	private ListView listView;
	private List<Map<String, Object>> items;
	private BaseCurrencyAdapter adapter;
	private int theme;
	private SettingsStore prefs;

	// ---------------------------------------------------------------------------
	// Helpers
	// ---------------------------------------------------------------------------

	private String getCountryName(String currencyCode) {
		int stringResId = -1;

		int len = AppConstants.currencyCodes.length;
		for (int i = 0; i < len; i++) {
			// No break: the last matching entry wins, and a code with no match yields an empty
			// country name.
			if (currencyCode.equals(AppConstants.currencyCodes[i])) {
				stringResId = AppConstants.countryNameIds[i];
			}
		}

		return (stringResId != -1) ? getLabel(stringResId) : "";
	}

	// ---------------------------------------------------------------------------
	// Data population
	// ---------------------------------------------------------------------------

	private void setupList() {
		items = new ArrayList<>();

		String[] currencyCodes = prefs.getCurrencyCodes();
		String baseCurrency = prefs.getBaseCurrency();
		// Stays 0 when the base currency is not in the list, so the first row is marked.
		int selectedIndex = 0;

		listView = (ListView) findViewById(R.id.erList);

		int len = currencyCodes.length;
		Log.d("a", "devtag baseCurrency=" + baseCurrency);

		for (int i = 0; i < len; i++) {
			Map<String, Object> map = new HashMap<>();
			String code = currencyCodes[i];

			if (baseCurrency.equals(code)) {
				selectedIndex = i;
				Log.d("a", "devtag baseCurrencyIndex=" + selectedIndex);
			}

			map.put("tvName", code);
			map.put("tvCountry", getCountryName(code));
			// Every code gets a row, the base included, so row positions equal indexes into
			// prefs.getCurrencyCodes().
			items.add(map);
		}

		adapter = new BaseCurrencyAdapter(this, items, R.layout.exchange_rate_base_currency_list,
				new String[] { "tvName", "tvRate" }, new int[] { R.id.tvName, R.id.tvRate },
				theme, selectedIndex);

		listView.setAdapter(adapter);
		// Scrolls so the base currency row is visible when the list opens.
		listView.setSelection(selectedIndex);
	}

	// ---------------------------------------------------------------------------
	// Click listener
	// ---------------------------------------------------------------------------

	private void setupItemClick() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				view.setBackgroundColor(0xFF9AFE2E);
				Intent result = new Intent();
				// The caller indexes its own prefs.getCurrencyCodes() with this position, which
				// works because rows keep that array's order.
				result.putExtra("position", pos);
				setResult(Activity.RESULT_OK, result);
				finish();
			}
		});
	}

	public String getLabel(int resId) {
		return getString(resId);
	}

	// ---------------------------------------------------------------------------
	// Theme
	// ---------------------------------------------------------------------------

	public void applyTheme(int themeCode) {
		if (themeCode == AppConstants.THEME_WHITE) {
			listView.setDivider(new ColorDrawable(Color.parseColor("#FFCC00")));
			listView.setDividerHeight(3);
		} else {
			listView.setDivider(new ColorDrawable(Color.parseColor("#FFC8C7CE")));
			listView.setDividerHeight(2);
		}
	}

	// ---------------------------------------------------------------------------
	// Lifecycle
	// ---------------------------------------------------------------------------

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_currency);

		prefs = new SettingsStore(this);
		theme = prefs.getTheme();

		// setupList must run first: it assigns listView, which the click setup and applyTheme both
		// use.
		setupList();
		setupItemClick();
		applyTheme(theme);
	}
}
