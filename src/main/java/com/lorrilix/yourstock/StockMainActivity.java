/*
 * Main stock-list screen: it shows the saved stocks of one of three pages ("1", "2", "3") and
 * refreshes their quotes in the background. The saved list lives in SettingsStore as records of
 * the form type;id;name;price;change joined by "@@". Each record is mirrored into three parallel
 * structures that share one index: stockIdentity (id and name), stockTypes, and stockRows, the
 * maps behind StockIndicesAdapter. reloadStocks rebuilds those rows, builds a symbol list and
 * starts a quote thread; the thread answers through MainHandler on the main looper, whose handlers
 * fill the rows, save them and call resetLoadingState to clear the busy flag and re-enable the
 * buttons. A settings popup menu opens other screens and two popups that change the theme and
 * number format.
 */
package com.lorrilix.yourstock;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.lorrilix.yourstock.blog.BlogActivity;
import com.lorrilix.yourstock.internationalindices.StockIndicesMainActivity;
import com.lorrilix.yourstock.portfolios.StockPortfoliosActivity;
import com.lorrilix.yourstock.rss.StockNewsActivity;
import com.lorrilix.yourusstockcurrency.R;

import ads.AdManager;
import base.BaseActivity;
import l1.DataFetchThread;
import google.GoogleQuoteTask;
import app.stock.fetch.CompanyRowsTask;
import app.stock.fetch.StockQuoteTask;
import app.ui.adapter.StockIndicesAdapter;
import common.AppConstants;
import common.SettingsStore;
import t1.StartupHelper;
import t1.StockIdFormatter;
import yahoo.YahooQuoteTask;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles clicks for the refresh, editor, portfolio, settings and three page buttons; every
 * handler call runs on the main thread, so the fields below need no locking.
 */
public class StockMainActivity extends BaseActivity implements View.OnClickListener{
	
	private Button btnRefresh;
    private Button btnEditor;
    private Button btnPortfolio;
    private Button btnSetting;
    private Button btnPage1;
    private Button btnPage2;
    private Button btnPage3;
    private ListView stockListView;
    /**
     * Page key "1", "2" or "3", used as the key for every SettingsStore list read and write.
     */
    private String currentPage;
    private int dataSourceIndex;
    /**
     * Pending number-format choice from the popup (0 = system language, 1 = US English); it is
     * only persisted when OK is pressed.
     */
    private int numberFormatChoice;
    /**
     * Pending theme choice, seeded from settings in onCreate and persisted only by the theme
     * popup's OK button.
     */
    private int themeChoice;
    private SettingsStore settingsStore;
    private PopupWindow numberFormatPopup;
    private PopupWindow themePopup;
    /**
     * Locale string from settings, inserted into the new_yahoo_url format string; refreshed
     * whenever the number format changes.
     */
    private String yahooUrlArg;
    private AdManager adManager;
    /**
     * Background thread started only by startDataThread, when a new trade date is reported.
     */
    private DataFetchThread dataThread = null;
    /**
     * Column 0 holds each row's symbol and column 1 its name; row i here matches stockRows.get(i)
     * and stockTypes[i].
     */
    private String[][] stockIdentity = new String[AppConstants.MAX_STOCKS][2];
    private String[] stockTypes = new String[AppConstants.MAX_STOCKS];
    /**
     * Each map carries the display keys tvStockNumber, tvStockName, tvTime, tvStrikePrice,
     * tvChange and tvChangePercent, plus uiChange: "1" while a refresh is pending, "2" once a
     * quote or error reached the row, "0" after resetLoadingState.
     */
    private List<Map<String, Object>> stockRows;
    private StockIndicesAdapter stockAdapter;
    /**
     * Number of rows filled from the saved list; clicks on positions at or beyond it are ignored.
     */
    private int visibleCount = 0;
    /**
     * True from markRowsUpdating until resetLoadingState; while set, row clicks are ignored and
     * onResume leaves paused alone.
     */
    private boolean busy = false;
    /**
     * Trade date from the last date bundle, handed to DataFetchThread.
     */
    private String lastTradeDate;
    private MainHandler uiHandler;
    private ProgressDialog progressDialog;
    /**
     * Kept only for the path where neither USE_YAHOO nor USE_GOOGLE_CID is set.
     */
    private GoogleQuoteTask quoteFetcher;

    {
        // Instance initializer, run on every construction before the constructor body; the created
        // object is not kept.
        new StartupHelper();
    }

    /**
     * While true, handleSummaryBundle finishes loading instead of starting another reload.
     */
    private boolean paused = false;
    private boolean adsEnabled = AppConstants.ADS_ENABLED;
    private boolean refreshing = AppConstants.REFRESHING_DEFAULT;
    /**
     * One Toast is reused so a new message replaces the text of the one on screen rather than
     * queuing another.
     */
    private Toast toast = null;
    /**
     * Registered as a field initializer because AndroidX requires result launchers to be
     * registered before the activity starts; the result goes to onEditorResult.
     */
    ActivityResultLauncher<Intent> editorLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    r -> onEditorResult(r)
            );
	
	/**
	 * Bound to the main looper so worker threads can post results that then touch views and
	 * stockRows on the UI thread.
	 */
	public class MainHandler extends Handler {
    	
        public MainHandler() {
            super(android.os.Looper.getMainLooper());
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            // Codes: 1 carries a result bundle chosen by QueryType, 3 and 5/101/103 are errors
            // with different toasts, 8 blanks the rows, 100 carries a CID list, 102 carries one
            // batch of quotes.
            switch (msg.what) {
                case 1:
                    Bundle data = msg.getData();
                    int queryType = data.getInt("QueryType");
                    if (queryType == AppConstants.QUERY_QUOTES) {
                        // A full quote set: rows are updated, missing stocks are blanked, the list
                        // is saved and loading ends.
                        applyQuoteBundle(data, true, true);
                    } else if (queryType == AppConstants.QUERY_SUMMARY) {
                        handleSummaryBundle(data);
                    } else if (queryType == AppConstants.QUERY_MARKET_DATE) {
                        handleDateBundle(data);
                    }
                    break;

                case 3:
                    // Errors clear refreshing and the progress dialog before the toast so the
                    // buttons come back even though no data arrived.
                    refreshing = false;
                    dismissProgress();
                    resetLoadingState();
                    showToast(getStr(R.string.str_network_data_streaming_error));
                    break;

                case 5:
                case 101:
                case 103:
                    refreshing = false;
                    dismissProgress();
                    resetLoadingState();
                    showToast(getStr(R.string.str_netwrok_error));
                    break;

                case 8:
                    // resetRowsAfterError already resets loading and dismisses the dialog; the
                    // repeat calls are harmless because both are idempotent.
                    resetRowsAfterError();
                    refreshing = false;
                    resetLoadingState();
                    dismissProgress();
                    break;

                case 100:
                    // The CID list is turned into a company-rows request whose reply returns here
                    // as code 102.
                    loadCidsFromBundle(msg.getData());
                    break;

                case 102:
                    // "ending" marks the final batch: its rows are applied without blanking stocks
                    // it lacks, then saved and loading ends; an earlier batch blanks missing rows,
                    // is not saved, and triggers the request for the remaining stocks.
                    if (msg.getData().getBoolean("ending")) {
                        applyQuoteBundle(msg.getData(), true, false);
                    } else {
                        applyQuoteBundle(msg.getData(), false, true);
                        requestNextBatch();
                    }
                    break;
            }
        }
    }
   
    /**
     * Only records the checked option; nothing is applied until the popup's OK handler compares it
     * with the stored theme.
     */
    public RadioGroup.OnCheckedChangeListener themeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.rbWhiteTheme:
                    themeChoice = AppConstants.THEME_WHITE;
                    break;
                case R.id.rbWhiteBlack:
                    themeChoice = AppConstants.THEME_BLACK;
                    break;
            }
        }
    };

    {
        new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rbDataSource1:
                        dataSourceIndex = 0;
                        break;
                    case R.id.rbDataSource2:
                        dataSourceIndex = 1;
                        break;
                }
            }
        };
    }

    /**
     * Only records the checked option; the OK handler persists it and triggers a reload when it
     * differs from the stored value.
     */
    public RadioGroup.OnCheckedChangeListener numberFormatListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
            switch (checkedId) {
                case R.id.rbSysLanguage:
                    numberFormatChoice = 0;
                    break;
                case R.id.rbUsEnglish:
                    numberFormatChoice = 1;
                    break;
            }
        }
    };

 
    
    public String getStr(int id) {
        return getString(id);
    }

    
    /**
     * Recolors the frame, title, button bar, ad area and list divider/selector; the row contents
     * are themed separately through the adapter's setThemeMode. stockListView must already be set,
     * which onCreate does before calling this.
     */
    public void applyTheme(int theme) {

        LinearLayout llMain = (LinearLayout) findViewById(R.id.llMain);
        LinearLayout llHeadTitle = (LinearLayout) findViewById(R.id.llHeadTitle);
        LinearLayout llButton = (LinearLayout) findViewById(R.id.llButton);
        LinearLayout llAdView = (LinearLayout) findViewById(R.id.llAdView);
        TextView tvTitle = (TextView) findViewById(R.id.tvT00Title);

        if (theme == AppConstants.THEME_WHITE) {

            llMain.setBackgroundColor(Color.WHITE);

            llHeadTitle.setBackgroundColor(0xFF1E90FF);

            llButton.setBackgroundResource(R.color.button_bar_background);

            tvTitle.setTextColor(Color.WHITE);

            stockListView.setDivider(new ColorDrawable(Color.parseColor("#FFFFCC00")));
            stockListView.setDividerHeight(2);
            stockListView.setSelector(R.drawable.listview_highlight_white_theme);

            llAdView.setBackgroundResource(R.color.white_theme_ad_background);

        } else {

            llMain.setBackgroundColor(Color.BLACK);

            llHeadTitle.setBackgroundResource(R.color.black_theme_title_background);

            tvTitle.setTextColor(Color.WHITE);

            llButton.setBackgroundResource(R.color.black_theme_bar_background);

            stockListView.setDivider(new ColorDrawable(Color.parseColor("#FFBDBDBD")));
            stockListView.setDividerHeight(2);
            stockListView.setSelector(R.drawable.listview_highlight_balck_theme);

            llAdView.setBackgroundResource(R.color.black_theme_ad_background);
        }

    }


    /**
     * The settings button is left enabled, so the menu stays reachable during a fetch.
     */
    private void disableButtons() {

        btnRefresh.setEnabled(false);
        btnRefresh.setBackgroundResource(R.drawable.img_refresh_down);

        btnEditor.setEnabled(false);
        btnEditor.setBackgroundResource(R.drawable.img_editor_down);

        btnPortfolio.setEnabled(false);
        btnPortfolio.setBackgroundResource(R.drawable.img_portfolio_down);

        btnPage1.setEnabled(false);
        btnPage1.setBackgroundResource(R.drawable.ic_page_1_down);

        btnPage2.setEnabled(false);
        btnPage2.setBackgroundResource(R.drawable.ic_page_2_down);

        btnPage3.setEnabled(false);
        btnPage3.setBackgroundResource(R.drawable.ic_page_3_down);
    }

    /**
     * Clearing the field makes the next showProgress build a fresh dialog; any exception while
     * dismissing is swallowed.
     */
    private void dismissProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        } catch (Exception ex) {
        }
    }

 
    /**
     * Enables all three page buttons; resetLoadingState then calls updatePageButtons to disable
     * the current page's button again.
     */
    private void enableButtons() {

        btnRefresh.setEnabled(true);
        btnRefresh.setBackgroundResource(R.drawable.img_refresh_selector);

        btnEditor.setEnabled(true);
        btnEditor.setBackgroundResource(R.drawable.img_editor_selector);

        btnPortfolio.setEnabled(true);
        btnPortfolio.setBackgroundResource(R.drawable.img_portfolio_selector);

        btnPage1.setEnabled(true);
        btnPage1.setBackgroundResource(R.drawable.ic_page_1_up);

        btnPage2.setEnabled(true);
        btnPage2.setBackgroundResource(R.drawable.ic_page_2_up);

        btnPage3.setEnabled(true);
        btnPage3.setBackgroundResource(R.drawable.ic_page_3_up);
    }


    /**
     * A null bundle or a CidSize of zero or less ends loading at once, since no follow-up request
     * will post back.
     */
    private void loadCidsFromBundle(Bundle data) {

        if (data == null) {
            resetLoadingState();
            dismissProgress();
            return;
        }

        int size = data.getInt("CidSize");
        if (size <= 0) {
            resetLoadingState();
            dismissProgress();
            return;
        }

        String cids = "";
        // Each id is followed by a comma, so ids "a" and "b" under keys "0" and "1" give "a,b,".
        for (int i = 0; i < size; i++) {
            cids += data.getString(String.valueOf(i)) + ",";
        }

        boolean ending = data.getBoolean("ending");

        String url = getStr(R.string.str_new_google_stock_quote_head) + cids;

        // The ending flag is passed through so the reply (code 102) knows whether more batches
        // follow.
        new CompanyRowsTask(uiHandler, url, ending).start();
    }

    /**
     * Linear search of the bundle's StockSize entries for a symbol whose value, under key "<i>_"
     * plus the symbol field name, equals stockNo; the type argument does not take part in the
     * match.
     */
    private int findStockIndex(
            Bundle data,
            String stockNo,
            String type) {

        int size = data.getInt("StockSize");
        int index = AppConstants.COL_STOCK_NUMBER;

        for (int i = 0; i < size; i++) {
            String gId = data.getString(i + "_"
                    + AppConstants.FIELD_KEYS[AppConstants.SYMBOL_FIELD][index]);
            if (gId.equals(stockNo)) {
                return i;
            }
        }
        // 100 is the not-found value that applyQuoteBundle checks for.
        return 100;
    }

    /**
     * Re-reads the current page's saved list and syncs the parallel arrays and stockRows in place,
     * reusing existing maps so the adapter keeps the same list object. Existing rows get new id,
     * name, price and change but keep their tvTime and uiChange; new rows are appended with
     * uiChange "1"; surplus rows are removed at the end.
     */
    private void rebuildStockList() {

        int savedSize = settingsStore.getStockCount(currentPage);
        int count = 0;

        // All slots are cleared first so ids from a longer previous list cannot survive past the
        // new count.
        for (int i = 0; i < AppConstants.MAX_STOCKS; i++) {
            stockIdentity[i][0] = "";
            stockIdentity[i][1] = "";
            stockTypes[i] = "";
        }

        if (savedSize > 0) {
            // Records are split on "@@" and then on ";" into type, id, name, price and change, in
            // that order.
            String[] arr = settingsStore.getStockList(currentPage).split("@@");

            for (String s : arr) {
                if (count >= AppConstants.MAX_STOCKS) break;

                String[] f = s.split(";");
                String type = f[0];
                String id = f[1];
                String name = f[2];
                String price = f[3];
                String pct = f[4];

                // With USE_YAHOO set, the INDEXASX/XTO entry is dropped and does not take a slot,
                // so later entries move up by one.
                if (AppConstants.USE_YAHOO && type.equals("INDEXASX") && id.equals("XTO")) {
                    continue;
                }

                stockIdentity[count][0] = id;
                stockIdentity[count][1] = name;
                stockTypes[count] = type;

                // Empty saved price or change is shown as "-".
                if (price.equals("")) price = "-";
                if (pct.equals("")) pct = "-";

                String doId = StockIdFormatter.format(id, type);

                if (count >= stockRows.size()) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("tvStockNumber", doId);
                    map.put("tvStockName", name);
                    if (AppConstants.USE_GOOGLE_CID) {
                        map.put("tvTime",
                                "");
                    } else {
                        map.put("tvTime", "-");
                    }
                    map.put("tvStrikePrice", price);
                    map.put("tvChange", pct);
                    map.put("uiChange", "1");
                    stockRows.add(map);
                } else {
                    Map<String, Object> map = stockRows.get(count);
                    map.put("tvStockNumber", doId);
                    map.put("tvStockName", name);
                    map.put("tvStrikePrice", price);
                    map.put("tvChange", pct);
                }

                count++;
            }
        }

        // remove extra rows
        while (count < stockRows.size() && stockRows.get(count) != null) {
            // Removing at index count shifts the next row down, so the loop trims until the list
            // size equals count.
            stockRows.remove(count);
        }

        // Rows past count were removed above, so visibleCount equals stockRows.size() at this
        // point.
        visibleCount = count;
        stockAdapter.notifyDataSetChanged();
    }
    
    /**
     * Only a RESULT_OK return from the editor reloads; a cancelled edit leaves the list as it was.
     */
    private void onEditorResult(ActivityResult r) {
        if (r.getResultCode() == Activity.RESULT_OK) {
            reloadStocks();
        }
    }

    /**
     * Enters the busy state: buttons disabled and every existing row flagged "1" so the adapter
     * can show them as updating.
     */
    private void markRowsUpdating() {
        busy = true;
        disableButtons();

        for (int i = 0; i < AppConstants.MAX_STOCKS; i++) {
            if (i >= stockRows.size()) break;
            stockRows.get(i).put("uiChange", "1");
        }

        if (stockAdapter != null) {
            stockAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Used when switching to a non-empty page: mark busy, rebuild rows from the new page's list,
     * then fetch quotes (reloadStocks rebuilds again before fetching).
     */
    private void refreshAll() {
        markRowsUpdating();
        rebuildStockList();
        reloadStocks();
    }

    /**
     * Serializes stockRows back to the "type;id;name;price;change@@" format for the current page.
     * Rows with an empty id are skipped, empty price or change become "-", and an empty row list
     * returns without writing. Example: type "T", id "ABC", name "N" with no price or change gives
     * "T;ABC;N;-;-@@".
     */
    private void saveStockList() {

        if (settingsStore == null || stockRows == null) return;

        int count = stockRows.size();
        if (count == 0) return;

        String result = "";

        for (int i = 0; i < count; i++) {

            Map<String, Object> item = stockRows.get(i);
            // The id comes from the parallel array, not from the row map, whose tvStockNumber
            // holds the formatted display id.
            String stockId = stockIdentity[i][0];
            String stockName = (String) item.get("tvStockName");
            String stockPrice = (String) item.get("tvStrikePrice");
            String stockChange = (String) item.get("tvChange");
            String stockType = stockTypes[i];

            if (stockId.equals("")) continue;

            if (stockPrice.equals("")) stockPrice = "-";
            if (stockChange.equals("")) stockChange = "-";

            result += stockType + ";" + stockId + ";" + stockName
                    + ";" + stockPrice + ";" + stockChange + "@@";
        }

        if (settingsStore != null) {
            settingsStore.setStockData(currentPage, result);
        }
    }

    /**
     * Copies quote fields from the bundle into each row whose symbol findStockIndex locates.
     * doSave saves the list and ends loading; decrementCount decides whether rows missing from the
     * bundle are blanked to "-" or left untouched, which lets a partial batch avoid wiping rows it
     * does not cover.
     */
    private void applyQuoteBundle(
            Bundle data,
            boolean doSave,
            boolean decrementCount) {

        try {
            // Every FIELD_KEYS lookup below uses this same column, matching the one findStockIndex
            // uses for the symbol.
            int index = AppConstants.COL_STOCK_NUMBER;

            int listSize = stockRows.size();

            int found_index = 0;
            String stockId, stockType, datePrefix, timePrefix, bidPrice, change, changePct;


            for (int i = 0; i < listSize; i++) {
                stockId = stockIdentity[i][0];
                stockType = stockTypes[i];
                found_index = this.findStockIndex(data, stockId, stockType);

                Map<String, Object> rowMap = stockRows.get(i);
                // Id and name are refreshed from the parallel arrays on every row, found or not.
                rowMap.put("tvStockNumber",StockIdFormatter.format( stockIdentity[i][0], stockTypes[i]));
                rowMap.put("tvStockName", stockIdentity[i][1]);

                if (found_index == 100) {
                    // A row not in this bundle keeps its previous values when decrementCount is
                    // false.
                    if (!decrementCount) continue;
                    if (AppConstants.USE_GOOGLE_CID) {
                        rowMap.put("tvTime", "");
                    } else {
                        rowMap.put("tvTime", "-");
                    }
                    rowMap.put("uiChange", "2");
                    rowMap.put("tvChangePercent", "-");
                    rowMap.put("tvStrikePrice", "-");
                    rowMap.put("tvChange", "-");

                } else {
                    // Bundle keys are "<found index>_<field name>", so a match at index 3 reads
                    // keys beginning "3_".
                    String idx = String.valueOf(found_index) + "_";

                    rowMap = stockRows.get(i);
                    rowMap.put("uiChange", "2");

                    // Each field below falls back to "-" when the bundle holds an empty string;
                    // time falls back to "" instead on the USE_GOOGLE_CID path.
                    timePrefix = AppConstants.FIELD_KEYS[AppConstants.FIELD_DATE_TIME][index];
                    if (data.getString(idx + timePrefix).equals("")) {
                        if (AppConstants.USE_GOOGLE_CID) {
                            rowMap.put("tvTime", "");
                        } else {
                            rowMap.put("tvTime", "-");
                        }
                    }
                    else {
                        rowMap.put("tvTime", data.getString(idx + timePrefix));
                    }

                    bidPrice = AppConstants.FIELD_KEYS[AppConstants.FIELD_PRICE][index];
                    if (data.getString(idx + bidPrice).equals("")) {
                        rowMap.put("tvStrikePrice", "-");
                    }
                    else {
                        rowMap.put("tvStrikePrice", data.getString(idx + bidPrice));
                    }

                    datePrefix = AppConstants.FIELD_KEYS[AppConstants.KEY_DATE][index];
                    change = data.getString(idx + datePrefix);

                    changePct = AppConstants.FIELD_KEYS[AppConstants.FIELD_CHANGE_PERCENT][index];
                    if (data.getString(idx + changePct).equals("")) {
                        rowMap.put("tvChangePercent", "-");
                    } else {
                        rowMap.put("tvChangePercent", data.getString(idx + changePct));
                    }

                    change = AppConstants.FIELD_KEYS[AppConstants.FIELD_CHANGE][index];
                    if (!data.getString(idx + change).equals(""))
                        rowMap.put("tvChange", data.getString(idx + change));
                    else
                        rowMap.put("tvChange", "-");
                }
            }

            // The adapter is told about the changes before saving so the screen updates even if
            // saving fails.
            if (stockAdapter != null) {
                stockAdapter.notifyDataSetChanged();
            }

            if (doSave) {
                saveStockList();
            }

        } catch (Exception e) {
        }

        // Outside the try, so even after an exception while applying rows the busy state ends and
        // the dialog closes.
        if (doSave) {
            resetLoadingState();
            dismissProgress();
        }
    }

    private void startDataThread() {
        dataThread = new DataFetchThread(this, uiHandler, lastTradeDate);
        dataThread.start();
    }

    /**
     * The list position is also the index into the parallel arrays, since rows and arrays are
     * filled in the same order.
     */
    private void openSingleStock(int position) {

        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        bundle.putString("stockNumber",
                stockIdentity[position][AppConstants.COL_STOCK_NUMBER]);

        bundle.putString("stockName",
                stockIdentity[position][AppConstants.COL_STOCK_NAME]);

        bundle.putString("stockType",
                stockTypes[position]);

        bundle.putString("page", currentPage);

        intent.putExtras(bundle);
        intent.setClass(this, SingleStockActivity.class);
        startActivity(intent);
    }

    /**
     * Marks every row that has an id as done (uiChange "2") with "-" for price and change; tvTime
     * and tvChangePercent keep their previous values.
     */
    private void resetRowsAfterError() {

        for (int i = 0; i < stockRows.size(); i++) {

            Map<String, Object> row = stockRows.get(i);
            String stockId = stockIdentity[i][0];

            if (stockId.equals("")) continue;

            row.put("tvStockNumber",StockIdFormatter.format(stockIdentity[i][0], stockTypes[i]));
            row.put("tvStockName", stockIdentity[i][1]);
            row.put("uiChange", "2");
            row.put("tvStrikePrice", "-");
            row.put("tvChange", "-");
        }

        stockAdapter.notifyDataSetChanged();
        resetLoadingState();
        dismissProgress();
    }

    /**
     * Launched through editorLauncher so the editor's result comes back to onEditorResult; the
     * current page tells the editor which list to edit.
     */
    private void openEditor() {

        Intent intent = new Intent();

        Bundle b = new Bundle();
        b.putString("page", currentPage);
        intent.putExtras(b);

        intent.setClass(this, StockEditActivity.class);

        editorLauncher.launch(intent);
    }

    /**
     * Starts one of three quote threads according to the USE_GOOGLE_CID and USE_YAHOO flags, each
     * posting back to uiHandler; an empty symbol list starts nothing and shows no dialog.
     */
    private void requestQuotes(String symbolList, int totalCount) {

        if (symbolList.length() <= 0) {
            return;
        }

        Thread quoteTask;
        String url;
        int minCount;
        String title;

        if (AppConstants.USE_GOOGLE_CID) {
            url = getStr(R.string.str_new_google_get_cid)
                    + symbolList
                    + "&output=json";

            title = getStr(R.string.str_us_stock_info);

            showProgress(title, getStr(R.string.str_read_stock_quote));

            // the whole list fits into the first batch
            boolean lastBatch = totalCount <= AppConstants.FIRST_BATCH_SIZE;

            // lastBatch is true when totalCount is at most FIRST_BATCH_SIZE, meaning no second
            // request will be needed.
            quoteTask = new StockQuoteTask(uiHandler, url, totalCount, lastBatch);
            quoteTask.start();

            return;
        }

        if (AppConstants.USE_YAHOO) {
            url = getString(R.string.new_yahoo_url, yahooUrlArg) + symbolList;
            // QUERY_QUOTES is passed through so the reply arrives as message 1 with that QueryType
            // and is routed to applyQuoteBundle.
            minCount = AppConstants.QUERY_QUOTES;

            showProgress(getStr(R.string.str_us_stock_info),
                    getStr(R.string.str_read_stock_quote));

            quoteTask = new YahooQuoteTask(uiHandler, url, AppConstants.QUOTE_MODE, minCount);
            quoteTask.start();

        } else {

            url = getStr(R.string.str_google_stock_quote_head) + "&q=" + symbolList;
            minCount = AppConstants.QUERY_QUOTES;
            title = getStr(R.string.str_us_stock_info);

            showProgress(title, getStr(R.string.str_read_stock_quote));

            quoteFetcher = new GoogleQuoteTask(uiHandler, url, AppConstants.QUOTE_MODE, minCount);
            quoteFetcher.start();
        }
    }

    private void openPortfolios() {

        Intent intent = new Intent();
        intent.setClass(this, StockPortfoliosActivity.class);
        startActivity(intent);
    }

    /**
     * Reads the market summary fields; the trade date is kept in lastTradeDate and compared with
     * the one saved in settings. Either way a non-empty page is reloaded, and an empty page just
     * ends loading; a new date additionally starts DataFetchThread.
     */
    private void handleDateBundle(Bundle bundle) {

        String[] marketKeys = AppConstants.SUMMARY_KEYS;
        float lastChange = Float.parseFloat(
                bundle.getString(marketKeys[1]));

        bundle.getString(marketKeys[2]);
        String tradeDate = bundle.getString(marketKeys[3]);
        String last = bundle.getString(marketKeys[4]);

        NumberFormat formatter = NumberFormat.getInstance();
        formatter.setMinimumFractionDigits(2);

        // Only when key 4 is not "-" is key 0 parsed; lastChange becomes the absolute difference
        // of the two values, e.g. 105.5 and 100 give 5.5 in either order.
        if (!last.equals("-")) {
            float lastPrice = Float.parseFloat(
                    bundle.getString(marketKeys[0]));

            if (lastPrice > lastChange) {
                lastChange = lastPrice - lastChange;
            } else if (lastPrice < lastChange) {
                lastChange = lastChange - lastPrice;
            } else {
                lastChange = 0;
            }

            formatter.format(lastChange);
        }

        String savedDate = settingsStore.getLastTradeDate();
        lastTradeDate = tradeDate;

        // Both branches reload the same way; the difference is startDataThread, which runs only
        // when the trade date is new.
        if (!tradeDate.equals(savedDate)) {
            if (settingsStore.getStockCount(currentPage) > 0) {
                reloadStocks();
            } else {
                dismissProgress();
                resetLoadingState();
            }
            startDataThread();

        } else {
            if (settingsStore.getStockCount(currentPage) > 0) {
                reloadStocks();
            } else {
                dismissProgress();
                resetLoadingState();
            }
        }
    }

    /**
     * Parses the same summary keys as handleDateBundle but ignores the date; it reloads only when
     * the page has stocks and the activity is not paused, otherwise it ends loading.
     */
    private void handleSummaryBundle(Bundle bundle) {

        String[] marketKeys = AppConstants.SUMMARY_KEYS;
        float lastChange = Float.parseFloat(
                bundle.getString(marketKeys[1]));

        bundle.getString(marketKeys[2]);
        bundle.getString(marketKeys[3]);
        String last = bundle.getString(marketKeys[4]);

        NumberFormat formatter = NumberFormat.getInstance();
        formatter.setMinimumFractionDigits(2);

        if (!"-".equals(last)) {
            float lastPrice = Float.parseFloat(
                    bundle.getString(marketKeys[0]));

            if (lastPrice > lastChange) {
                lastChange = lastPrice - lastChange;
            } else if (lastPrice < lastChange) {
                lastChange = lastChange - lastPrice;
            } else {
                lastChange = 0;
            }
            formatter.format(lastChange);
        }

        if (settingsStore.getStockCount(currentPage) > 0 && !paused) {
            reloadStocks();
        } else {
            resetLoadingState();
            dismissProgress();
        }
    }

    /**
     * Builds a fresh stockRows list and a new adapter from the saved list, once in onCreate.
     * Records with fewer than five fields are skipped instead of failing, rows start with uiChange
     * "0", and the adapter receives the current theme.
     */
    private void loadRows() {
        int count = settingsStore
                .getStockCount(currentPage);

        stockRows = new ArrayList<>();

        for (int i = 0; i < AppConstants.MAX_STOCKS; i++) {
            stockIdentity[i][0] = "";
            stockIdentity[i][1] = "";
            stockTypes[i] = "";
        }

        if (count > 0) {
            String data = settingsStore
                    .getStockList(currentPage);

            String[] items = data.split("@@");

            int index = 0;

            for (String item : items) {

                // At most MAX_STOCKS records are loaded, matching the size of the parallel arrays.
                if (index >= AppConstants.MAX_STOCKS) break;

                String[] parts = item.split(";");

                if (parts == null || parts.length < 5) continue;

                String type = parts[0];
                String symbol = parts[1];
                String name = parts[2];
                String price = parts[3];
                String change = parts[4];

                if (AppConstants.USE_YAHOO &&
                        type.equals("INDEXASX") &&
                        symbol.equals("XTO")) {
                    continue;
                }

                if (price.equals("")) price = "-";
                if (change.equals("")) change = "-";

                stockIdentity[index][0] = symbol;
                stockIdentity[index][1] = name;
                stockTypes[index] = type;

                Map<String, Object> source = new HashMap<>();

                source.put("tvStockNumber",
                        StockIdFormatter.format(symbol, type));

                source.put("tvStockName", name);
                if (AppConstants.USE_GOOGLE_CID) {
                    source.put("tvTime", "");
                } else {
                    source.put("tvTime", "-");
                }
                source.put("tvStrikePrice", price);
                source.put("tvChange", change);
                source.put("uiChange", "0");

                stockRows.add(source);

                index++;
            }
        }

        stockAdapter = new StockIndicesAdapter(
                this,
                stockRows,
                R.layout.stock_list_item_main_activity,
                new String[]{
                        "tvStockNumber",
                        "tvStockName",
                        "tvStrikePrice",
                        "tvChange",
                        "tvChangePercent"},
                new int[]{
                        R.id.tvStockNumber,
                        R.id.tvStockName,
                        R.id.tvTime,
                        R.id.tvStrikePrice,
                        R.id.tvChange,
                        R.id.tvChangePercent},
                themeChoice);

        stockListView.setAdapter(stockAdapter);
    }

    /**
     * Row taps are ignored while a fetch is running or on positions past the loaded rows.
     */
    private void setItemClickListener() {
        stockListView.setOnItemClickListener
                (new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {

                        if (busy) return;
                        if (position >= visibleCount) return;

                        // The current quotes are saved before the detail screen opens.
                        saveStockList();
                        openSingleStock(position);
                    }
                });
    }


    /**
     * The current page's button is shown pressed and disabled; the other two are enabled.
     */
    private void updatePageButtons() {

        if (currentPage.equals("1")) {
            btnPage1.setBackgroundResource(R.drawable.ic_page_1_down);
            btnPage1.setEnabled(false);
        } else {
            btnPage1.setBackgroundResource(R.drawable.ic_page_1_up);
            btnPage1.setEnabled(true);
        }
        if (currentPage.equals("2")) {
            btnPage2.setBackgroundResource(R.drawable.ic_page_2_down);
            btnPage2.setEnabled(false);
        } else {
            btnPage2.setBackgroundResource(R.drawable.ic_page_2_up);
            btnPage2.setEnabled(true);
        }
        if (currentPage.equals("3")) {
            btnPage3.setBackgroundResource(R.drawable.ic_page_3_down);
            btnPage3.setEnabled(false);
        } else {
            btnPage3.setBackgroundResource(R.drawable.ic_page_3_up);
            btnPage3.setEnabled(true);
        }
    }

    private void showToast(String message) {
        if (toast == null) {
            toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        }
        toast.setText(message);
        toast.show();
    }

    /**
     * Shows the number-format popup unless it is already open; the layout matches the saved theme.
     * OK persists a changed format, refreshes yahooUrlArg and reloads the quotes; Cancel restores
     * the pending choice from settings.
     */
    private void showNumberFormatDialog() {

        if (numberFormatPopup != null && numberFormatPopup.isShowing()) {
            return;
        }


        int format = settingsStore.getNumberFormat();

        LayoutInflater inflater;
        View view;
        int theme = settingsStore.getTheme();

        if (theme == AppConstants.THEME_WHITE) {
            inflater = getLayoutInflater();
            view = inflater.inflate(
                    R.layout.number_format_settings_dialog, null);
        } else {
            inflater = getLayoutInflater();
            view = inflater.inflate(
                    R.layout.number_format_settings_dialog_black, null);
        }

        Button btnOK = (Button) view.findViewById(R.id.btnOK);
        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);

        RadioGroup rgSet1 = (RadioGroup) view.findViewById(R.id.rgroup);
        rgSet1.setOnCheckedChangeListener(numberFormatListener);

        RadioButton rb1 = (RadioButton) view.findViewById(R.id.rbSysLanguage);
        RadioButton rb2 = (RadioButton) view.findViewById(R.id.rbUsEnglish);
        // The listener is attached before this, so checking a button also sets numberFormatChoice
        // to the saved value.
        if (format == 0) {
            rb1.setChecked(true);
        } else {
            rb2.setChecked(true);
        }

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (numberFormatChoice != settingsStore.getNumberFormat()) {

                    settingsStore.setNumberFormat(numberFormatChoice);

                    yahooUrlArg = settingsStore.getLocale();

                    markRowsUpdating();
                    reloadStocks();
                }

                numberFormatPopup.dismiss();
                numberFormatPopup = null;
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                numberFormatChoice = settingsStore.getNumberFormat();

                numberFormatPopup.dismiss();
                numberFormatPopup = null;
            }
        });

        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // The popup is created non-focusable and made focusable afterwards; update() applies that
        // change to the window already shown.
        numberFormatPopup = new PopupWindow(
                view, width, height, false);

        numberFormatPopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        numberFormatPopup.setFocusable(true);
        numberFormatPopup.setOutsideTouchable(false);
        numberFormatPopup.update();
    }

    /**
     * Each menu entry maps to one screen or popup; unknown ids are consumed without action.
     */
    private void showSettingsMenu(View anchor) {

        PopupMenu popupMenu = new PopupMenu(this, anchor);
        popupMenu.getMenuInflater().inflate(R.menu.menu_settings, popupMenu.getMenu());

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                switch (item.getItemId()) {

                    case R.id.menu_finance_news:
                        openFinanceNews();
                        break;
                    case R.id.menu_news:
                        openNews();
                        break;
                      case R.id.menu_blog:
                        openBlog();
                        break;
                    case R.id.menu_numeric_format_settings:
                        showNumberFormatDialog();
                        break;
                    case R.id.menu_theme_settings:
                        showThemeDialog();
                        break;
                    case R.id.menu_stock_indices:
                        openIndices();
                        break;
                    case R.id.menu_stock_futures:
                        openPreMarket();
                        break;
                }

                return true;
            }
        });

        popupMenu.show();
    }

    // stock futures
    private void openPreMarket() {

        try {
            Intent intent= Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_BROWSER);
            intent.setData(Uri.parse("https://www.cnbc.com/pre-markets/"));
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    /**
     * Same flow as the number-format popup: OK persists a changed theme and applies it to the
     * frame and the adapter at once, Cancel restores themeChoice from settings.
     */
    private void showThemeDialog() {

        if (themePopup != null && themePopup.isShowing()) {
            return;
        }

        int theme = settingsStore.getTheme();

        LayoutInflater inflater;
        View view;
        if (theme == AppConstants.THEME_WHITE) {
            inflater = getLayoutInflater();
            view = inflater.inflate(R.layout.theme_settings_dialog, null);
        } else {
            inflater = getLayoutInflater();
            view = inflater.inflate(R.layout.theme_settings_dialog_black, null);
        }

        Button btnOK = (Button) view.findViewById(R.id.btnOK);
        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);

        RadioGroup rg = (RadioGroup) view.findViewById(R.id.rgroup);
        rg.setOnCheckedChangeListener(themeListener);

        RadioButton rbWhite = (RadioButton) view.findViewById(R.id.rbWhiteTheme);

        RadioButton rbBlack = (RadioButton) view.findViewById(R.id.rbWhiteBlack);
        // Checking a button here fires themeListener, so themeChoice starts equal to the saved
        // theme.
        if (theme == AppConstants.THEME_WHITE) {
            rbWhite.setChecked(true);
        } else {
            rbBlack.setChecked(true);
        }

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (themeChoice != settingsStore.getTheme()) {

                    settingsStore.setTheme(themeChoice);
                    applyTheme(themeChoice);

                    if (stockAdapter != null) {
                        stockAdapter.setThemeMode(themeChoice);
                        stockAdapter.notifyDataSetChanged();
                    }
                }
                themePopup.dismiss();
                themePopup = null;
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                themeChoice = settingsStore.getTheme();

                themePopup.dismiss();
                themePopup = null;
            }
        });

        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;

        themePopup = new PopupWindow(view, width, height, false);

        themePopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        themePopup.setFocusable(true);
        themePopup.setOutsideTouchable(false);
        themePopup.update();
    }

    /**
     * One dialog is shared by all fetches; if it already exists only its message changes. It
     * cannot be cancelled, so it stays until dismissProgress runs.
     */
    private void showProgress(String title, String message) {

        if (progressDialog == null) {

            progressDialog = new ProgressDialog(this, ProgressDialog.THEME_TRADITIONAL);
            progressDialog.setMessage(message);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();

        } else {
            progressDialog.setMessage(message);
        }
    }
    // blog
    private void openBlog() {
		
		Intent intent = new Intent();
        intent.setClass(this, BlogActivity.class);
        startActivity(intent);
	}

    /**
     * Opens the news screen with the "world" pseudo stock and from = 1 instead of a real symbol.
     */
    private void openFinanceNews() {

        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        bundle.putString("stockNumber", "world");
        bundle.putString("stockName", getString(R.string.str_finance_news));
        bundle.putString("stockType", "world");
        bundle.putInt("from", 1);
        intent.putExtras(bundle);

        intent.setClass(this, StockNewsActivity.class);
        startActivity(intent);
    }

    private void openIndices() {

        Intent intent = new Intent();
        intent.setClass(this, StockIndicesMainActivity.class);
        startActivity(intent);
    }


    private void openNews() {
		
		Intent intent = new Intent();
        intent.setClass(this, StockWebSiteActivity.class);
        startActivity(intent);
	}

    /**
     * The page is persisted before anything else. An empty page only rebuilds the rows, which
     * clears the list, and updates the page buttons; a non-empty page goes through refreshAll and
     * fetches quotes.
     */
    private void switchPage(String page) {

        int total = settingsStore.getStockCount(page);
        settingsStore.setCurrentPage(page);

        currentPage = page;

        if (total <= 0) {
            rebuildStockList();
            updatePageButtons();
        } else {
            refreshAll();
        }
    }

    /**
     * Leaves the busy state: buttons re-enabled, current page button disabled, every row's
     * uiChange reset to "0".
     */
    private void resetLoadingState() {

        busy = false;
        enableButtons();
        updatePageButtons();

        int size = AppConstants.MAX_STOCKS;

        for (int i = 0; i < size; i++) {
            if (i >= stockRows.size()) break;

            Map<String, Object> m = stockRows.get(i);
            m.put("uiChange", "0");
        }

        if (stockAdapter != null) {
            stockAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Requests quotes for the stocks after the first batch, indices FIRST_BATCH_SIZE up to total -
     * 1 and capped at MAX_STOCKS. If nothing is left, loading ends here.
     */
    private void requestNextBatch() {

        int total = settingsStore.getStockCount(currentPage);
        int start = AppConstants.FIRST_BATCH_SIZE;

        if (total - start <= 0) {
            dismissProgress();
            resetLoadingState();
            return;
        }

        String list = "";

        for (int i = start; i < total; i++) {

            if (i >= AppConstants.MAX_STOCKS) break;

            String id = stockIdentity[i][0];
            String type = stockTypes[i];

            // Text from "/WS" and then from "~" is cut off, but only when the marker is not at
            // position 0. Example: id "AB/C~2" becomes "AB/C", then the replacements give "T:AB.C"
            // for type "T".
            int pos = id.indexOf("/WS");
            if (pos > 0) {
                id = id.substring(0, pos);
            }

            int pos1 = id.indexOf("~");
            if (pos1 > 0) {
                id = id.substring(0, pos1);
            }

            // The replacements apply to id only; the type and ":" are joined afterwards unchanged.
            String symbol = type + ":" + id
                    .replace("^", "-")
                    .replace("/", ".");

            list += symbol;

            if (i < total - 1) {
                list += ",";
            }
        }

        String url = getStr(R.string.str_new_google_get_cid) + list + "&output=json";

        // The count is the number of remaining stocks, and the lastBatch flag is true because this
        // is always the final request.
        new StockQuoteTask(uiHandler, url, total - AppConstants.FIRST_BATCH_SIZE, true).start();
    }

    /**
     * Rebuilds the rows from storage, then builds the symbol list from the parallel arrays and
     * hands it to requestQuotes. An empty page ends loading immediately; otherwise the busy state
     * starts here.
     */
    private void reloadStocks() {

        int total = settingsStore.getStockCount(currentPage);

        rebuildStockList();

        if (total <= 0) {
            resetLoadingState();
            return;
        }

        markRowsUpdating();

        String symbolList = "";

        for (int i = 0; i < total; i++) {
            // On the USE_GOOGLE_CID path only the first FIRST_BATCH_SIZE stocks go in this
            // request; requestNextBatch covers the rest.
            if (AppConstants.USE_GOOGLE_CID && i >= AppConstants.FIRST_BATCH_SIZE) break;
            if (i >= AppConstants.MAX_STOCKS) break;

            String id = stockIdentity[i][0];
            String type = stockTypes[i];

            // Outside the Yahoo path "^" becomes "-" and "/" becomes ".", so id "A/B" is sent as
            // "A.B".
            if (!AppConstants.USE_YAHOO) {
                id = id.replace("^", "-").replace("/", ".");
            }

            // The Yahoo path sends bare ids; the other paths prefix each id with "type:".
            if (AppConstants.USE_YAHOO) {
                symbolList += id;
                if (i < total - 1) {
                    symbolList += ",";
                }
            } else {
                symbolList += type + ":" + id;
                if (i < total - 1) {
                    symbolList += ",";
                }
            }
        }

        // On the plain path the index entry INDEXDJX:^DJI is put in front unless the list already
        // contains it.
        if (!AppConstants.USE_YAHOO && !AppConstants.USE_GOOGLE_CID) {
            String dji = "INDEXDJX:^DJI";
            if (symbolList.indexOf(dji) < 0) {
                symbolList = dji + "," + symbolList;
            }
        }

        requestQuotes(symbolList, total);
    }
   
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Order matters: settingsStore must be initialized before theme, page and format are read;
        // stockListView must be found before applyTheme and loadRows use it; loadRows must create
        // stockRows and the adapter before reloadStocks rebuilds them.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        paused = false;
        uiHandler = new MainHandler();

        btnRefresh = (Button) findViewById(R.id.btnGetStockInfo);
        btnRefresh.setOnClickListener(this);

        btnEditor = (Button) findViewById(R.id.btnEditStock);
        btnEditor.setOnClickListener(this);

        btnPortfolio = (Button) findViewById(R.id.btnPortfolios);
        btnPortfolio.setOnClickListener(this);

        btnSetting = (Button) findViewById(R.id.btnMainSetting);
        btnSetting.setOnClickListener(this);

        btnPage1 = (Button) findViewById(R.id.btnPage1);
        btnPage1.setOnClickListener(this);

        btnPage2 = (Button) findViewById(R.id.btnPage2);
        btnPage2.setOnClickListener(this);

        btnPage3 = (Button) findViewById(R.id.btnPage3);
        btnPage3.setOnClickListener(this);

        settingsStore = new SettingsStore(this);
        settingsStore.init();

        themeChoice = settingsStore.getTheme();

        currentPage = settingsStore.getCurrentPage();

        stockListView = (ListView) findViewById(R.id.stockList);

        numberFormatChoice = settingsStore.getNumberFormat();

        yahooUrlArg = settingsStore.getLocale();

        TextView tvTitle = (TextView) findViewById(R.id.tvT00Title);
        tvTitle.setText(R.string.app_name);

        applyTheme(themeChoice);

        loadRows();

        setItemClickListener();
        reloadStocks();

        if (adsEnabled) {
            adManager = new AdManager(this);
            adManager.load();
        }
    }

    /**
     * Saves the current page and clears the rows on the way out; paused is set so any late summary
     * reply does not start another reload.
     */
    @Override
    public void onDestroy() {

        if (adsEnabled) {
            adManager.destroy();
        }

        super.onDestroy();
        dismissProgress();
        paused = true;
        saveStockList();
        stockRows.clear();
    }

    /**
     * Marks the activity paused so handleSummaryBundle will not start a reload while it is in the
     * background.
     */
    @Override
    public void onPause() {

        if (adsEnabled) {
            adManager.pause();
        }

        super.onPause();
        paused = true;
    }

    /**
     * While a fetch is still running, paused is left true and is cleared by a later resume
     * instead.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (adsEnabled) {
            adManager.resume();
        }

        if (busy) {
            return;
        }
        paused = false;
    }

    /**
     * The editor and page buttons save the current page first, so the list those actions read from
     * settings includes the latest quotes.
     */
    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.btnGetStockInfo) {
            markRowsUpdating();
            reloadStocks();

        } else if (view.getId() == R.id.btnPortfolios) {
            openPortfolios();

        } else if (view.getId() == R.id.btnEditStock) {
            saveStockList();
            openEditor();

        } else if (view.getId() == R.id.btnPage1) {
            saveStockList();
            switchPage("1");

        } else if (view.getId() == R.id.btnPage2) {
            saveStockList();
            switchPage("2");

        } else if (view.getId() == R.id.btnPage3) {
            saveStockList();
            switchPage("3");

        } else if (view.getId() == R.id.btnMainSetting) {
            showSettingsMenu(view);
        }
    }
}
