/*
 * Shows exchange rates from one base currency to each configured currency, and scales them by an
 * amount typed on a popup keypad. Settings hold the base currency, the currency list, the amount,
 * the theme, the decimal places and the last rates as a "BASE/TARGET-rate;..." string. The rows
 * list is built from those saved rates and handed to both the list adapter and RateFetchTask. The
 * task reports back through UpdateHandler, whose success branch stamps the time and saves the
 * rates again. Changing the base currency, finishing the edit screen or pressing refresh each
 * rebuild the query and start a new fetch.
 */
package com.lorrilix.yourexchangerate.mainscreen;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupMenu.OnMenuItemClickListener;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import ads.AdManager;

import adapter.RateListAdapter;

import base.BaseActivity;

import com.lorrilix.webview.WebViewActivity;
import com.lorrilix.yourexchangerate.editactivity.ErEditActivity;
import com.lorrilix.yourexchangerate.rss.ErNewsActivity;
import com.lorrilix.yourexchangerate.util.AutoTextView;
import com.lorrilix.yourusstockcurrency.R;

import common.AppConstants;
import common.SettingsStore;
import common.ScreenHelper;

import task.RateFetchTask;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also serves as the click listener for the toolbar buttons, and onClick dispatches on the view
 * id.
 */
public class ErMainActivity extends BaseActivity implements OnClickListener {

    /**
     * Created first in onCreate, because almost every other step reads or writes persisted values
     * through it.
     */
    private SettingsStore settings;

    private Button nationFlagButton;
    private Button editButton;
    private Button refreshButton;
    private Button newsButton;
    private Button settingsButton;
    private TextView amountInput;
    private ListView rateList;
    private TextView dateTimeText;
    /**
     * The three popups are kept in fields so that each show method can return early while its
     * popup is already showing, instead of stacking a second one.
     */
    private PopupWindow keypadPopup;
    private PopupWindow themePopup;
    private PopupWindow decimalPopup;
    /**
     * Each row is a map with keys tvName ("BASE/TARGET"), tvRate, tvChange and tvCountry.
     * setupRateList is the only place that creates this list. buildRateRows clears and refills the
     * same object, and the same list is passed to the adapter and to every RateFetchTask.
     */
    private List<Map<String, Object>> rows;

    private ProgressDialog progressDialog;
    private RateFetchTask fetchTask;
    private RateListAdapter rateAdapter;
    private SimpleDateFormat dateFormat;
    /**
     * Receives fetch results; it is passed to each RateFetchTask in fetchRates.
     */
    private UpdateHandler handler;
    private AlertDialog currencyDialog;

    /**
     * Built by buildQuery from settings and reused unchanged by the refresh button until the base
     * currency or currency list changes.
     */
    private String quoteQuery;
    /**
     * Amount text last pushed to the adapter; fetchRates captures it so that the success branch of
     * UpdateHandler applies the same amount to the fresh rates.
     */
    private String inputText;
    /**
     * Normally the applied theme, but while the theme popup is open themeListener writes the
     * pending choice here; OK persists it and Cancel restores it from settings.
     */
    private int themeId;
    /**
     * Same pattern as themeId: decimalListener writes the pending choice, OK saves and applies it,
     * and Cancel reloads the stored value.
     */
    private int decimalPlaces;
    private boolean adsEnabled = AppConstants.ADS_ENABLED;
    private AdManager adManager;

    /**
     * Cycles through 0..5 in openNews, so the full-screen ad flag is true on one call out of every
     * six.
     */
    private int newsCounter = 0;

    /**
     * Registered as a field initializer, which satisfies the rule that registerForActivityResult
     * must run before the activity is started; results from ErEditActivity arrive in onEditResult.
     */
    ActivityResultLauncher<Intent> editLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    this::onEditResult
            );

    /**
     * Nulls the field even when the dialog was not showing, so the next showProgress builds a
     * fresh dialog; any exception from dismissing is swallowed.
     */
    private void dismissProgress() {
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            progressDialog = null;
        } catch (Exception e) {
            // Ignore exception
        }
    }

    // Find country name for a currency code
    private String countryOf(String currency) {
        // Linear scan of the parallel arrays currencyCodes and countryNameIds; there is no break,
        // so a later duplicate code would win. A code not in the table yields "".
        int resId = -1;
        for (int i = 0; i < AppConstants.currencyCodes.length; i++) {
            if (currency.equals(AppConstants.currencyCodes[i])) {
                resId = AppConstants.countryNameIds[i];
            }
        }

        if (resId != -1)
            return resString(resId);
        else
            return "";
    }

    // Find current currency index in currency table
    private int currentIndex() {
        // Returns the position of the first match, or -1 when the saved base currency is not in
        // currencyCodes.
        String current = settings.getBaseCurrency();
        int idx = -1;
        for (int i = 0; i < AppConstants.currencyCodes.length; ++i)
            if (current.equals(AppConstants.currencyCodes[i]))
                return i;
        return idx;
    }

    // Dismiss input keypad popup window
    private void dismissKeypad() {
        if (keypadPopup != null && keypadPopup.isShowing())
            keypadPopup.dismiss();
    }

    // Build rate rows data from saved rates
    private void buildRateRows() {
        // Cleared in place rather than replaced, so the adapter and any task holding this list
        // keep working on the same object.
        rows.clear();

        String[] currencies = settings.getCurrencyCodes();
        String current = settings.getBaseCurrency();
        String lastItem;
        String[] saveItems;
        int size = currencies.length;
        int dataSize;

        // Example: "USD/EUR-0.92;USD/JPY-150.1" splits into two items, and
        // "USD/EUR-0.92".split("-") gives ["USD/EUR", "0.92"]. An empty saved string gives one
        // empty item that never matches a pair name.
        saveItems = settings.getSavedRates().split(";");
        dataSize = saveItems.length;

        try {
            for (int i = 0; i < size; ++i) {
                lastItem = "-";

                // The base currency itself is skipped, so no BASE/BASE row is shown.
                if (currencies[i].equals(current))
                    continue;

                Map<String, Object> m = new HashMap<>();
                String name = current + "/" + currencies[i];
                m.put("tvRate", lastItem);
                m.put("tvName", name);
                m.put("tvChange", "");

                // Find saved last rate data for query first
                for (int n = 0; n < dataSize; ++n) {
                    // A saved placeholder "USD/EUR--" splits to just ["USD/EUR"] because trailing
                    // empty strings are dropped; item.length is then 1 and the row keeps "-".
                    String[] item = saveItems[n].split("-");
                    if (!name.equals(item[0])) {
                        continue;
                    }
                    if (item.length > 1)
                        lastItem = item[1];
                    m.put("tvRate", lastItem);
                    break;
                }

                String country = countryOf(currencies[i]);
                m.put("tvCountry", country);
                rows.add(m);
            }
        } catch (Exception ex) {
            // Any failure while building leaves an empty list rather than a partial one.
            rows.clear();
        }
    }

    // Create rate list adapter to load currency ex rate
    private void setupRateList() {
        // Builds the rows the same way buildRateRows does, but into a new list, and then creates
        // the adapter over that list. It therefore runs once, from onCreate, before any fetch.
        rows = new ArrayList<>();

        String[] currencies = settings.getCurrencyCodes();
        String current = settings.getBaseCurrency();
        String lastAmount;
        String lastItem;
        String[] saveItems;
        int size = currencies.length;
        int dataSize;

        lastAmount = settings.getAmountInput();
        saveItems = settings.getSavedRates().split(";");
        dataSize = saveItems.length;

        try {
            for (int i = 0; i < size; ++i) {
                lastItem = "-";

                if (currencies[i].equals(current))
                    continue;

                Map<String, Object> m = new HashMap<>();
                String name = current + "/" + currencies[i];
                m.put("tvName", name);
                m.put("tvRate", lastItem);
                m.put("tvChange", "");

                // Find saved last rate data for query first
                for (int n = 0; n < dataSize; ++n) {
                    String[] item = saveItems[n].split("-");
                    if (!name.equals(item[0])) {
                        continue;
                    }
                    if (item.length > 1)
                        lastItem = item[1];
                    m.put("tvRate", lastItem);
                    break;
                }

                String country = countryOf(currencies[i]);
                m.put("tvCountry", country);

                rows.add(m);
            }
        } catch (Exception ex) {
            rows.clear();
        }

        // Only tvName, tvRate and tvChange are bound to views through these key and id arrays;
        // tvCountry is stored in the row but is not among them.
        rateAdapter = new RateListAdapter(
                this,
                rows,
                R.layout.exchange_rate_list_item,
                new String[]{"tvName", "tvRate", "tvChange"},
                new int[]{R.id.tvName, R.id.tvRate, R.id.tvChange},
                inputText,
                themeId,
                decimalPlaces
        );

        // When called from onCreate, inputText is still unset, so the saved amount from settings
        // is pushed here to compute the first displayed values.
        rateAdapter.setInputAmount(lastAmount);
        rateList.setAdapter(rateAdapter);
        // Shows the stored time of the last successful update until a new fetch succeeds.
        dateTimeText.setText(settings.getLastUpdateTime());
    }

    // Find views and set click listeners
    private void bindViews() {
        // Must run before updateFlag, setupRateList and applyTheme, all of which dereference these
        // view fields.
        nationFlagButton = (Button) findViewById(R.id.btnNationFlag);
        nationFlagButton.setOnClickListener(this);
        editButton = (Button) findViewById(R.id.btnEditStock);
        editButton.setOnClickListener(this);
        refreshButton = (Button) findViewById(R.id.btnGetStockInfo);
        refreshButton.setOnClickListener(this);
        newsButton = (Button) findViewById(R.id.btnNews);
        newsButton.setOnClickListener(this);
        // News button is hidden
        newsButton.setVisibility(View.GONE);

        // The news button's listener stays attached even though the button is hidden, so the
        // btnNews branch of onClick still applies if it is made visible.
        settingsButton = (Button) findViewById(R.id.btnSettings);
        settingsButton.setOnClickListener(this);
        amountInput = (TextView) findViewById(R.id.mEditMoney);
        rateList = (ListView) findViewById(R.id.erList);
        dateTimeText = (TextView) findViewById(R.id.tvDateTime);
    }

    // Respond to edit activity closing event
    private void onEditResult(ActivityResult result) {
        // Only an OK result triggers work. The query is rebuilt before the rows and the fetch,
        // because the edit screen may have changed the saved currency list that both depend on.
        if (result.getResultCode() == RESULT_OK) {
            // Rebuild the rate list
            buildQuery();
            buildRateRows();
            fetchRates(quoteQuery);
        }

    }

    // Set base currency flag for bulit-in supported nation flag images
    private void updateFlag() {
        // Update the flag of button
        int index = currentIndex();
        // flagIds is indexed in parallel with currencyCodes, so the index from currentIndex
        // selects the flag of the saved base currency.
        nationFlagButton.setBackgroundResource(AppConstants.flagIds[index]);
    }

    // Fetch rate values from YAHOO and store into table
    private void fetchRates(String url) {
        // Show progress while updating
        showProgress();
        // Captured before the task starts, so the success branch of UpdateHandler applies the
        // amount as it was when the fetch began.
        inputText = amountInput.getText().toString().trim();
        // Start the rate fetch task
        fetchTask = new RateFetchTask(rows, this, handler);
        fetchTask.execute(url);
    }

    // Save current currency rate values
    private void saveRates() {
        // Writes the format buildRateRows parses. For example, rows USD/EUR 0.92 and USD/JPY 150.1
        // give "USD/EUR-0.92;USD/JPY-150.1", with no trailing separator. An empty list saves "".
        String data = "";
        String last = "";
        String rate = "";
        int size = rows.size();

        for (int i = 0; i < size; ++i) {
            Map<String, Object> map = rows.get(i);
            last = (String) map.get("tvName");
            rate = (String) map.get("tvRate");

            if (i < size - 1)
                data += last + "-" + rate + ";";
            else
                data += last + "-" + rate;
        }

        settings.setSavedRates(data);
    }

    // Save last update time
    private void saveDateTime(String datetime) {
        settings.setLastUpdateTime(datetime);
    }

    // Respond to target country selected
    private void onCurrencySelected(int which) {
        // Save main currency at once
        settings.setBaseCurrency(AppConstants.currencyCodes[which]);

        buildRateRows();
        updateFlag();
        buildQuery();
        fetchRates(quoteQuery);
    }

    // Build query for exchange rate data
    private void buildQuery() {
        // Example: base USD and currencies [EUR, JPY] give the header string followed by
        // "=USDEUR=X,USDJPY=X". Unlike the rows, the base currency is not skipped here. An empty
        // list leaves only the header.
        quoteQuery = "";
        String temp = "";
        String[] currencies = settings.getCurrencyCodes();
        String current = settings.getBaseCurrency();
        int size = currencies.length;

        for (int i = 0; i < size; ++i) {
            if (i == 0) {
                temp += "=" + current + currencies[i] + "=X";
            } else
                temp += "," + current + currencies[i] + "=X";
        }
        quoteQuery = resString(R.string.str_yahoo_head_new_json) + temp;
    }

    private void setupInputClick() {
        amountInput.setOnClickListener(
                new OnClickListener() {
                    // Respond to amount input user clicking
                    @Override
                    public void onClick(View v) {
                        showKeypad();
                    }
                }
        );
    }

    private void setupItemClick() {
        // When listview item is pressed, show chart
        rateList.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {

                    public void onItemClick(
                            AdapterView<?> parent,
                            View view,
                            int position,
                            long id) {

                        // The list is disabled while the tap is handled, so that a second tap
                        // cannot open another chart.
                        dismissKeypad();
                        rateList.setEnabled(false);

                        Adapter adapter = rateList.getAdapter();
                        @SuppressWarnings("unchecked")
                        Map<String, Object> map = (Map<String, Object>) adapter.getItem(position);
                        String currency = (String) map.get("tvName");
                        // tvName is always "BASE/TARGET", so index 1 is the target currency code.
                        String[] names = currency.split("/");

                        openChart(names[1]);
                        rateList.setEnabled(true);
                    }
                }
        );
    }

    // Show the popup keypad and handle user input
    private void showKeypad() {
        // Returns early if the keypad is already up, so repeated taps on the amount field do not
        // stack popups.
        if (keypadPopup != null && keypadPopup.isShowing()) {
            return;
        }

        ScreenHelper screen = new ScreenHelper(this);
        LayoutInflater inflater;
        View layout;
        int layoutId;

        if (themeId == AppConstants.THEME_WHITE) {
            inflater = getLayoutInflater();
            layoutId = R.layout.popup_windows_calculator;
        } else {
            inflater = getLayoutInflater();
            layoutId = R.layout.popup_windows_calculator_black;
        }

        // The delete key gets two handlers: a tap removes one character through keypadListener,
        // and a long press clears everything through ClearInputListener.
        layout = inflater.inflate(layoutId, null);
        Button btnClear = (Button) layout.findViewById(R.id.digit_c);
        btnClear.setOnLongClickListener(new ClearInputListener());
        btnClear.setOnClickListener(keypadListener);

        Button btnDigit;

        btnDigit = (Button) layout.findViewById(R.id.digit_0);
        btnDigit.setOnClickListener(keypadListener);
        btnDigit = (Button) layout.findViewById(R.id.digit_1);
        btnDigit.setOnClickListener(keypadListener);
        btnDigit = (Button) layout.findViewById(R.id.digit_2);
        btnDigit.setOnClickListener(keypadListener);
        btnDigit = (Button) layout.findViewById(R.id.digit_3);
        btnDigit.setOnClickListener(keypadListener);
        btnDigit = (Button) layout.findViewById(R.id.digit_4);
        btnDigit.setOnClickListener(keypadListener);
        btnDigit = (Button) layout.findViewById(R.id.digit_5);
        btnDigit.setOnClickListener(keypadListener);
        btnDigit = (Button) layout.findViewById(R.id.digit_6);
        btnDigit.setOnClickListener(keypadListener);
        btnDigit = (Button) layout.findViewById(R.id.digit_7);
        btnDigit.setOnClickListener(keypadListener);
        btnDigit = (Button) layout.findViewById(R.id.digit_8);
        btnDigit.setOnClickListener(keypadListener);
        btnDigit = (Button) layout.findViewById(R.id.digit_9);
        btnDigit.setOnClickListener(keypadListener);
        btnDigit = (Button) layout.findViewById(R.id.digit_d);
        btnDigit.setOnClickListener(keypadListener);
        btnDigit = (Button) layout.findViewById(R.id.downButton);
        btnDigit.setOnClickListener(keypadListener);

        // The popup is created non-focusable and outside-touchable, so touches outside it still
        // reach the activity; that is why the toolbar and list handlers call dismissKeypad
        // themselves.
        keypadPopup = new PopupWindow(
                layout,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                false
        );
        keypadPopup.setOutsideTouchable(true);
        keypadPopup.showAtLocation(layout, Gravity.BOTTOM, 0, 0);
    }

    // Open chart for the currency pair
    private void openChart(String target) {
        String current = settings.getBaseCurrency();
        // Example: base USD and target EUR give the chart header string followed by "USDEUR=X".
        String url = getString(R.string.str_yahoo_chart_head)
                + current + target + "=X";
        openUrl(url, "Yahoo");
    }

    // Show decimal places options
    private void showDecimalDialog() {
        if (decimalPopup != null && decimalPopup.isShowing()) {
            return;
        }

        int decimal = settings.getDecimalPlaces();
        // Each option label is zero formatted with exactly n fraction digits in the default
        // locale, for example "0", "0.0" and "0.00", so the separator matches the user's locale.
        NumberFormat nf = NumberFormat.getInstance();
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.decimal_point_settings_dialog, null);

        Button btnOK = (Button) layout.findViewById(R.id.btnOK);
        Button btnCancel = (Button) layout.findViewById(R.id.btnCancel);
        btnOK.setText(android.R.string.ok);
        btnCancel.setText(android.R.string.cancel);

        RadioGroup rgroup = (RadioGroup) layout.findViewById(R.id.rgroup);
        // The listener is attached before any radio is checked, so the setChecked call below also
        // runs decimalListener and syncs decimalPlaces with the stored value. If the stored value
        // matches none of the five options, nothing is checked.
        rgroup.setOnCheckedChangeListener(decimalListener);

        RadioButton radio0 = (RadioButton) layout.findViewById(R.id.rbDot0);
        nf.setMaximumFractionDigits(0);
        nf.setMinimumFractionDigits(0);
        radio0.setText(nf.format(0L));

        RadioButton radio1 = (RadioButton) layout.findViewById(R.id.rbDot1);
        nf.setMaximumFractionDigits(1);
        nf.setMinimumFractionDigits(1);
        radio1.setText(nf.format(0L));

        RadioButton radio2 = (RadioButton) layout.findViewById(R.id.rbDot2);
        nf.setMaximumFractionDigits(2);
        nf.setMinimumFractionDigits(2);
        radio2.setText(nf.format(0L));

        RadioButton radio3 = (RadioButton) layout.findViewById(R.id.rbDot3);
        nf.setMaximumFractionDigits(3);
        nf.setMinimumFractionDigits(3);
        radio3.setText(nf.format(0L));

        RadioButton radio4 = (RadioButton) layout.findViewById(R.id.rbDot4);
        nf.setMaximumFractionDigits(4);
        nf.setMinimumFractionDigits(4);
        radio4.setText(nf.format(0L));

        if (decimal == AppConstants.decimalPlaces0)
            radio0.setChecked(true);
        else if (decimal == AppConstants.decimalPlaces1)
            radio1.setChecked(true);
        else if (decimal == AppConstants.decimalPlaces2)
            radio2.setChecked(true);
        else if (decimal == AppConstants.decimalPlaces3)
            radio3.setChecked(true);
        else if (decimal == AppConstants.decimalPlaces4)
            radio4.setChecked(true);

        btnOK.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Persisted and applied only when the choice differs from the stored
                        // value, which avoids a needless adapter refresh.
                        if (decimalPlaces != settings.getDecimalPlaces()) {
                            settings.setDecimalPlaces(decimalPlaces);
                            applyDecimals(decimalPlaces);
                        }
                        decimalPopup.dismiss();
                        decimalPopup = null;
                    }
                }
        );

        btnCancel.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reset the decimal places selection
                        decimalPlaces = settings.getDecimalPlaces();
                        decimalPopup.dismiss();
                        decimalPopup = null;
                    }
                }
        );

        // Shown as non-focusable first, then made focusable and updated, so the already-visible
        // popup takes focus for its buttons.
        decimalPopup = new PopupWindow(layout, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, false);
        decimalPopup.showAtLocation(layout, Gravity.CENTER, 0, 0);
        decimalPopup.setFocusable(true);
        decimalPopup.update();
    }

    // Show currency selection dialog
    private void showCurrencyDialog() {
        // Each entry reads "CODE: country name", and positions match currencyCodes, so the chosen
        // index maps straight back to a currency code.
        CharSequence[] items = new CharSequence[AppConstants.currencyCodes.length];

        // Always use current base currency for list select preset
        int index = currentIndex();

        for (int i = 0; i < items.length; i++) {
            items[i] = AppConstants.currencyCodes[i] + ": "
                    + resString(AppConstants.countryNameIds[i]);
        }

        // Create new dialog by the base currency
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(settings.getBaseCurrency());

        builder.setSingleChoiceItems(items, index, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // currencyDialog is assigned below before show, so it is set by the time any item
                // can be clicked. onCurrencySelected starts a new fetch after the dialog closes.
                currencyDialog.dismiss();
                onCurrencySelected(which);
            }

        });

        // Setup the negative list selection event when user presses cancel button
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        currencyDialog = builder.create();
        currencyDialog.show();
    }

    // Show menu in a popup menu list by menu items
    private void showSettingsMenu(View view) {
        // The listener returns true for every item, including unknown ids, so the click is always
        // reported as handled.
        PopupMenu settingsMenu = new PopupMenu(this, view);
        MenuInflater menuInflater = settingsMenu.getMenuInflater();
        menuInflater.inflate(R.menu.menu_er_settings, settingsMenu.getMenu());

        settingsMenu.setOnMenuItemClickListener(
                new OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.menu_theme_settings:
                                dismissKeypad();
                                showThemeDialog();
                                break;
                            case R.id.menu_dot_settings:
                                // Set decimal places for all rates
                                showDecimalDialog();
                                break;
                        }

                        return true;
                    }
                }
        );

        settingsMenu.show();
    }

    // Open edit activity
    private void openEdit() {
        Intent intent = new Intent();
        intent.setClass(this, ErEditActivity.class);
        // Launched through editLauncher rather than startActivity, so that closing the edit screen
        // reaches onEditResult.
        editLauncher.launch(intent);
    }

    // Show the theme settings chooser
    private void showThemeDialog() {
        if (themePopup != null && themePopup.isShowing()) {
            return;
        }

        int theme = settings.getTheme();
        LayoutInflater inflater;
        View layout;
        int layoutId;

        // The popup layout follows the theme in effect, while the preselected radio button comes
        // from the stored theme.
        if (themeId == AppConstants.THEME_WHITE) {
            inflater = getLayoutInflater();
            layoutId = R.layout.theme_settings_dialog;
        } else {
            inflater = getLayoutInflater();
            layoutId = R.layout.theme_settings_dialog_black;
        }

        layout = inflater.inflate(layoutId, null);

        Button btnOK = (Button) layout.findViewById(R.id.btnOK);
        Button btnCancel = (Button) layout.findViewById(R.id.btnCancel);
        btnOK.setText(android.R.string.ok);
        btnCancel.setText(android.R.string.cancel);

        RadioGroup rgroup = (RadioGroup) layout.findViewById(R.id.rgroup);
        rgroup.setOnCheckedChangeListener(themeListener);

        RadioButton radio0 = (RadioButton) layout.findViewById(R.id.rbWhiteTheme);
        RadioButton radio1 = (RadioButton) layout.findViewById(R.id.rbWhiteBlack);

        // Any stored value other than white checks the black option. As in the decimal dialog,
        // checking a radio button runs themeListener, which sets themeId.
        if (theme == AppConstants.THEME_WHITE)
            radio0.setChecked(true);
        else
            radio1.setChecked(true);

        btnOK.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // On a change, the theme is saved, the activity views are recoloured, and
                        // the adapter gets the new theme and redraws.
                        if (themeId != settings.getTheme()) {
                            settings.setTheme(themeId);
                            applyTheme(themeId);
                            if (rateAdapter != null) {
                                rateAdapter.setTheme(themeId);
                                rateAdapter.notifyDataSetChanged();
                            }
                        }
                        themePopup.dismiss();
                        themePopup = null;
                    }
                }
        );

        btnCancel.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reset the theme selection
                        themeId = settings.getTheme();
                        themePopup.dismiss();
                        themePopup = null;
                    }
                }
        );

        themePopup = new PopupWindow(layout, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, false);
        themePopup.showAtLocation(layout, Gravity.CENTER, 0, 0);
        themePopup.setFocusable(true);
        themePopup.update();
    }

    // Open news activity for the base currency
    private void openNews() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        String currency = settings.getBaseCurrency();
        String country = countryOf(currency);

        bundle.putString("currency", currency);
        bundle.putString("country", country);

        // Show full-screen ad on the first of every six visits to news activity
        if (newsCounter <= 0) {
            ++newsCounter;
            bundle.putBoolean("fullAd", true);
        } else {
            ++newsCounter;
            bundle.putBoolean("fullAd", false);
            if (newsCounter > 5) {
                newsCounter = 0;
            }
        }

        intent.putExtras(bundle);
        intent.setClass(this, ErNewsActivity.class);
        startActivity(intent);
    }

    // Close the keypad first, otherwise leave with OK result
    @Override
    public void onBackPressed() {
        // Back first closes an open keypad; only a second press leaves the activity, with
        // RESULT_OK.
        if (keypadPopup != null && keypadPopup.isShowing()) {
            keypadPopup.dismiss();
        } else {
            setResult(RESULT_OK);
            super.onBackPressed();
        }
    }

    // Respond to toolbar button clicks
    @Override
    public void onClick(View v) {
        // The keypad is dismissed first, so it does not stay on screen over the dialog, menu or
        // screen that the button opens.
        dismissKeypad();

        if (v.getId() == R.id.btnNationFlag) {
            showCurrencyDialog();
        } else if (v.getId() == R.id.btnGetStockInfo) {
            fetchRates(quoteQuery);
        } else if (v.getId() == R.id.btnEditStock) {
            openEdit();
        } else if (v.getId() == R.id.btnNews) {
            openNews();
        } else if (v.getId() == R.id.btnSettings) {
            showSettingsMenu(v);
        }

    }

    // Callback of activity created
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here. Settings come first, because everything else reads them. bindViews
        // runs before updateFlag, setupRateList and applyTheme. setupRateList creates rows before
        // fetchRates hands them to the task. dateFormat is set before any fetch result can reach
        // the handler.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exchange_rate_activity_main);
        settings = new SettingsStore(this);
        handler = new UpdateHandler();
        themeId = settings.getTheme();
        decimalPlaces = settings.getDecimalPlaces();

        buildQuery();
        bindViews();
        updateFlag();

        dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String lastAmount = settings.getAmountInput();
        amountInput.setText(lastAmount);

        setupRateList();
        applyTheme(themeId);
        setupItemClick();
        setupInputClick();

        fetchRates(quoteQuery);

        if (adsEnabled) {
            adManager = new AdManager(this);
            adManager.load();
        }
    }

    // Callback while activity is destroyed
    @Override
    public void onDestroy() {
        // Cancels the latest fetch and persists the typed amount, so the next onCreate restores it
        // into the field and the adapter.
        if (adsEnabled) {
            adManager.destroy();
        }
        super.onDestroy();
        dismissProgress();
        if (fetchTask != null) {
            fetchTask.cancel(true);
        }

        // Save current currency amount input text
        settings.setAmountInput(amountInput.getText().toString().trim());
    }

    // Callback while activity is paused
    @Override
    public void onPause() {
        if (adsEnabled) {
            adManager.pause();
        }
        super.onPause();
    }

    // Callback while activity is resume running
    @Override
    public void onResume() {
        super.onResume();
        if (adsEnabled) {
            adManager.resume();
        }
    }

    // Process keypad button click
    public View.OnClickListener keypadListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Behaviour on each key: the delete key drops the last character and does nothing when
            // the text is empty; "." is added only when no dot is present, so "12" becomes "12."
            // and a second "." is ignored; digits are appended. Every branch, including the down
            // key, then pushes the current text to the adapter.
            String digit = "";
            String text = amountInput.getText().toString().trim();

            if (v.getId() == R.id.digit_c) {
                if (text.length() > 0) {
                    text = text.substring(0, text.length() - 1);
                    amountInput.setText(text);
                }
            } else if (v.getId() == R.id.digit_d) {
                if (!text.contains(".")) {
                    digit = ".";
                    text += digit;
                    amountInput.setText(text);
                }
            } else if (v.getId() == R.id.downButton) {
                dismissKeypad();
            } else {
                if (v.getId() == R.id.digit_0)
                    digit = "0";
                else if (v.getId() == R.id.digit_1)
                    digit = "1";
                else if (v.getId() == R.id.digit_2)
                    digit = "2";
                else if (v.getId() == R.id.digit_3)
                    digit = "3";
                else if (v.getId() == R.id.digit_4)
                    digit = "4";
                else if (v.getId() == R.id.digit_5)
                    digit = "5";
                else if (v.getId() == R.id.digit_6)
                    digit = "6";
                else if (v.getId() == R.id.digit_7)
                    digit = "7";
                else if (v.getId() == R.id.digit_8)
                    digit = "8";
                else if (v.getId() == R.id.digit_9)
                    digit = "9";

                text += digit;
                amountInput.setText(text);
            }

            inputText = amountInput.getText().toString().trim();
            rateAdapter.setInputAmount(inputText);
            rateAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Long-press handler for the delete key. Returning true consumes the long press, so the tap
     * handler does not also remove a character.
     */
    public class ClearInputListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            amountInput.setText("");
            // Reset the last text
            inputText = "";
            rateAdapter.setInputAmount(inputText);
            rateAdapter.notifyDataSetChanged();
            return true;
        }
    }

    // Apply theme colors to the main views
    public void applyTheme(int themeId) {
        // The parameter shadows the themeId field, so callers can apply a theme before the field
        // is updated. Any value other than white gets the black palette.
        LinearLayout llMain = (LinearLayout) findViewById(R.id.llMain);
        LinearLayout llHeader = (LinearLayout) findViewById(R.id.llHeadTitle);
        LinearLayout llInput = (LinearLayout) findViewById(R.id.llInput);
        TextView dateTime = (TextView) findViewById(R.id.tvDateTime);
        TextView title = (AutoTextView) findViewById(R.id.tvTitle);
        boolean whiteTheme;

        whiteTheme = themeId == AppConstants.THEME_WHITE;

        if (whiteTheme) {
            llMain.setBackgroundColor(Color.WHITE);
            llHeader.setBackgroundColor(0xFF1E90FF);
            llInput.setBackgroundColor(0xFF81DAF5);
            rateList.setDivider(new ColorDrawable(Color.parseColor("#FFCC00")));
            rateList.setDividerHeight(3);
            dateTime.setBackgroundColor(0xFFDBA901);
            dateTime.setTextColor(Color.WHITE);
            title.setTextColor(Color.WHITE);
            rateList.setSelector(R.drawable.listview_highlight_white_theme);
        } else {
            llMain.setBackgroundColor(Color.BLACK);
            llHeader.setBackgroundColor(0xFF086A87);
            llInput.setBackgroundColor(0xFF01A9DB);
            rateList.setDivider(new ColorDrawable(Color.parseColor("#FFC8C7CE")));
            rateList.setDividerHeight(2);
            dateTime.setBackgroundColor(0xFFF3F781);
            dateTime.setTextColor(Color.BLACK);
            title.setTextColor(Color.WHITE);
            rateList.setSelector(R.drawable.listview_highlight_balck_theme);
        }
    }

    // Theme select changed event handler
    public RadioGroup.OnCheckedChangeListener themeListener = new RadioGroup.OnCheckedChangeListener() {
        // Only records the pending choice; nothing is saved or applied until OK. An unknown id
        // leaves themeId unchanged.
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.rbWhiteTheme:
                    themeId = AppConstants.THEME_WHITE;
                    break;
                case R.id.rbWhiteBlack:
                    themeId = AppConstants.THEME_BLACK;
                    break;
            }
        }
    };

    // Respond to decimal places selection events
    public RadioGroup.OnCheckedChangeListener decimalListener = new RadioGroup.OnCheckedChangeListener() {
        // Maps each radio id to its stored constant; the OK handler of the decimal popup compares
        // this field with settings to decide whether to apply it.
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.rbDot0:
                    decimalPlaces = AppConstants.decimalPlaces0;
                    break;
                case R.id.rbDot1:
                    decimalPlaces = AppConstants.decimalPlaces1;
                    break;
                case R.id.rbDot2:
                    decimalPlaces = AppConstants.decimalPlaces2;
                    break;
                case R.id.rbDot3:
                    decimalPlaces = AppConstants.decimalPlaces3;
                    break;
                case R.id.rbDot4:
                    decimalPlaces = AppConstants.decimalPlaces4;
                    break;
            }
        }
    };

    // Set decimal places for the exchange rate
    public void applyDecimals(int places) {
        // The null check covers a call made before setupRateList has created the adapter.
        if (rateAdapter != null) {
            rateAdapter.setDecimalPlaces(places);
            rateAdapter.notifyDataSetChanged();
        }
    }

    // Get the string by resource id
    public String resString(int id) {
        return getString(id);
    }

    // Update failed message
    public void showUpdateFailed() {
        // The message is the app name and the failure text joined by ":".
        Toast.makeText(this, resString(R.string.app_name) + ":" + resString(R.string.str_update_failed), Toast.LENGTH_SHORT).show();
    }

    // UI handler for the results of a rate update
    public class UpdateHandler extends Handler {
        /**
         * Bound to the main looper, so handleMessage always runs on the UI thread whatever thread
         * posts to it.
         */
        public UpdateHandler() {
            super(Looper.getMainLooper());
        }

        public void handleMessage(Message msg) {
            int what = msg.what;
            String date;

            // what 1 is a successful update and what 2 a failed one; any other code is ignored and
            // leaves the progress dialog up.
            switch (what) {
                case 1:
                    // The stamp is the local time the result arrived, in the format set in
                    // onCreate, for example "2020/01/31 14:05:09", and not a time taken from the
                    // rate data.
                    date = dateFormat.format(new Date());
                    // Save the date info
                    saveDateTime(date);
                    // Restores the normal colour in case an earlier failure turned the text red.
                    if (themeId == AppConstants.THEME_WHITE)
                        dateTimeText.setTextColor(Color.WHITE);
                    else
                        dateTimeText.setTextColor(Color.BLACK);
                    dateTimeText.setText(date);
                    rateAdapter.setInputAmount(inputText);
                    rateAdapter.notifyDataSetChanged();
                    // Save the rate values after UI updated
                    saveRates();
                    dismissProgress();
                    break;
                case 2:
                    // Red marks the shown time as stale. The rates are not saved on failure, so
                    // the stored string keeps the last successful values.
                    dateTimeText.setTextColor(Color.RED);
                    rateAdapter.notifyDataSetChanged();
                    dismissProgress();
                    // Show update failed message if download failed
                    showUpdateFailed();
                    break;
            }
        }
    }

    // Show wait message while rate list update
    private void showProgress() {
        // Reuses a dialog that is still up, so back-to-back fetches show one dialog. It cannot be
        // cancelled by the user, so it stays until UpdateHandler or onDestroy dismisses it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this, ProgressDialog.THEME_TRADITIONAL);
            progressDialog.setMessage(getString(R.string.str_read_stock_quote));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        } else {
            progressDialog.setMessage(getString(R.string.str_read_stock_quote));
        }
    }

    // Open URL in the in-app web view or in the default browser
    private void openUrl(String url, String company) {
        // AppConstants.USE_WEBVIEW selects between the in-app web view, which gets the URL and
        // display flags as extras, and a browser selector intent.
        if (AppConstants.USE_WEBVIEW) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putString("company", company);
            bundle.putBoolean("enableAdmob", false);
            bundle.putBoolean("isJavaScript", true);
            bundle.putBoolean("buttonLayoutVisibility", false);
            intent.putExtras(bundle);
            intent.setClass(this, WebViewActivity.class);
            startActivity(intent);
        } else {
            try {
                // Any exception, such as no activity matching the browser selector, is swallowed,
                // so the tap then has no visible effect.
                Intent intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_BROWSER);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            } catch (Exception ignored) {

            }
        }
    }
}
