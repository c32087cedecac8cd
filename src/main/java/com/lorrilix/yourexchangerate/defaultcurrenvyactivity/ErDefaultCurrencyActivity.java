/*
 * Lists every code in AppConstants.currencyCodes and closes on an item tap or on either of its two
 * buttons. onCreate creates two empty lists, wires the buttons and the item listener, and then
 * populateList fills the lists and attaches a CurrencyListAdapter. The add button, the cancel
 * button and an item tap each end with finish(), and no result is set for the caller.
 */
package com.lorrilix.yourexchangerate.defaultcurrenvyactivity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.lorrilix.yourusstockcurrency.R;

import currencylist.CurrencyListAdapter;

import common.AppConstants;
import common.SettingsStore;

import java.util.ArrayList;

/**
 * Default Currency Activity for showing the list of default currencies.
 * <p>
 * This activity displays the list of currency names. Selecting an item or
 * pressing a button closes the screen.
 * </p>
 */
public class ErDefaultCurrencyActivity extends Activity
		implements View.OnClickListener {
	private boolean adsEnabled = AppConstants.ADS_ENABLED;
	private Button addButton;
	private Button cancelButton;
	private CurrencyListAdapter adapter;
	private ArrayList<String> currencyNames;
	private ArrayList<String> currencyDetails;
	private SettingsStore prefs;
	private ListView listView;

	private void onAddCurrency() {
		// Placeholder for adding a new currency to the default list
	}

	/**
	 * Both lists grow in step, one entry per code, so position i in each refers to the same
	 * currency. Every row gets the same fixed detail string.
	 */
	private void populateList() {
		int count = AppConstants.currencyCodes.length;
		for (int i = 0; i < count; i++) {
			currencyNames.add(AppConstants.currencyCodes[i]);
			currencyDetails.add("aa");
		}
		adapter = new CurrencyListAdapter(this, currencyNames,
				currencyDetails);
		listView.setAdapter(adapter);
	}

	private void setupItemClick() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				finish();
			}

		});
	}

	@Override
	public void onClick(View v) {
		// Only the two buttons reach finish(). Any other view id returns early and the screen
		// stays open.
		if (v.getId() == R.id.btnAddErItem) {
			onAddCurrency();
		} else if (v.getId() == R.id.btnCancel) {
			// Cancel just closes the screen
		} else {
			return;
		}
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_defualt_currency);
		prefs = new SettingsStore(this);
		prefs.getCurrencyCodes();
		currencyNames = new ArrayList<>();
		currencyDetails = new ArrayList<>();
		cancelButton = (Button) findViewById(R.id.btnCancel);
		cancelButton.setOnClickListener(this);
		addButton = (Button) findViewById(R.id.btnAddErItem);
		addButton.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.drag_list);
		// The listener only calls finish() and ignores which position was tapped.
		setupItemClick();
		populateList();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The lists are cleared here so the rows are released with the activity.
		currencyNames.clear();
		currencyDetails.clear();
		prefs = null;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
