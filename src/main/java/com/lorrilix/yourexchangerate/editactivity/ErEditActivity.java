/*
 * Lets the user tick which currencies are selected and saves that choice. onCreate loads the
 * stored codes and the theme, picks the matching layout and then calls populateList. populateList
 * builds three parallel lists indexed like AppConstants.currencyCodes: the code, a localized
 * country label and a 1 or 0 checked state. It hands all three to EditCurrencyAdapter.
 * saveSelection later reads that same checkedStates list. Confirming saves the selection and
 * returns RESULT_OK, while cancelling closes without saving.
 */
package com.lorrilix.yourexchangerate.editactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.lorrilix.yourusstockcurrency.R;

import currencyedit.EditCurrencyAdapter;

import common.AppConstants;
import common.SettingsStore;

import java.util.ArrayList;

/**
 * Currency Edit Activity for editing the currency list.
 * <p>
 * This activity displays a list of currencies and lets users choose which
 * currencies are selected. The selection is saved when confirmed.
 * </p>
 */
public class ErEditActivity extends Activity implements View.OnClickListener {
	private ListView listView;
	private ArrayList<String> currencyNames;
	private ArrayList<String> currencyDetails;
	private EditCurrencyAdapter adapter;
	private ArrayList<Integer> checkedStates;
	private Button addButton;
	private Button cancelButton;
	private int theme;
	
	/** 是否启用admob广告 */
	private boolean adsEnabled = AppConstants.ADS_ENABLED;
	
	private SettingsStore prefs;
	private String[] selectedCodes;

	/**
	 * Scans the stored codes one by one for an exact, case-sensitive match. selectedCodes must be
	 * loaded first, which onCreate does before populateList runs.
	 */
	private boolean isSelected(String code) {
		boolean isChecked = false;
		int count = selectedCodes.length;
		for (int i = 0; i < count; i++) {
			if (code.equals(selectedCodes[i])) {
				isChecked = true;
				break;
			}
		}
		return isChecked;
	}

	/**
	 * Joins the codes whose state is 1, each followed by a comma. For example, codes [USD, EUR,
	 * JPY] with states [1, 0, 1] give "USD,JPY,", and with nothing ticked the stored value is "".
	 * The lists must hold at least currencyCodes.length entries, which populateList ensures.
	 */
	private void saveSelection() {
		int count = AppConstants.currencyCodes.length;
		String currencyCodes = "";
		for (int i = 0; i < count; i++) {
			if (checkedStates.get(i) == 1) {
				currencyCodes = currencyCodes + currencyNames.get(i) + ",";
			}
		}
		prefs.saveSelectedCodes(currencyCodes);
	}

	private void populateList() {
		int count = AppConstants.currencyCodes.length;
		for (int i = 0; i < count; i++) {
			currencyNames.add(AppConstants.currencyCodes[i]);
			// countryNameIds is indexed in step with currencyCodes, so it must be at least as
			// long.
			currencyDetails.add(getLabel(AppConstants.countryNameIds[i]));
			if (isSelected(AppConstants.currencyCodes[i])) {
				checkedStates.add(1);
			} else {
				checkedStates.add(0);
			}
		}
		adapter = new EditCurrencyAdapter(this, currencyNames,
				currencyDetails, checkedStates, theme);
		listView.setAdapter(adapter);
	}

	public String getLabel(int r) {
		return getString(r);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnAddErItem) {
			// The selection is stored before the screen closes, so the saved codes are already
			// updated when the caller gets RESULT_OK.
			saveSelection();
			Intent returnIntent = new Intent();
			setResult(RESULT_OK, returnIntent);
		} else if (v.getId() == R.id.btnCancel) {
			// Cancel just closes the screen
		} else {
			// Views other than the two buttons return without closing the screen.
			return;
		}
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = new SettingsStore(this);
		selectedCodes = prefs.getCurrencyCodes();
		theme = prefs.getTheme();
		// Any theme value other than THEME_WHITE gets the black layout.
		if (theme == AppConstants.THEME_WHITE) {
			setContentView(R.layout.activity_exchange_rate_edit);
		} else {
			setContentView(R.layout.activity_exchange_rate_edit_black);
		}
		currencyNames = new ArrayList<>();
		currencyDetails = new ArrayList<>();
		checkedStates = new ArrayList<>();
		cancelButton = (Button) findViewById(R.id.btnCancel);
		cancelButton.setOnClickListener(this);
		addButton = (Button) findViewById(R.id.btnAddErItem);
		addButton.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.drag_list);
		populateList();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		currencyNames.clear();
		currencyDetails.clear();
		checkedStates.clear();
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
