/*
 * Shows a stock portfolio kept in PortfolioStore as one string of records split by "@@", each
 * record being market;symbol;name;buyPrice;marketPrice;quantity. Each time the screen resumes,
 * refreshView reloads the records into parallel arrays and list rows, builds a symbol query and
 * starts a background quote task that reports back through ResultHandler. The handler either
 * starts a second lookup (requestCidQuotes), fills in prices and profit (applyQuoteBundle), or
 * shows an error and placeholder rows. Edits and deletions rewrite the whole stored string from
 * the arrays and then refresh. Prices are stored with the locale tag they were written in, so
 * migrateStoredData must run before the list is first built.
 */
package com.lorrilix.yourstock.portfolios;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import app.stock.fetch.CompanyRowsTask;
import app.stock.fetch.StockQuoteTask;

import ads.AdManager;

import com.lorrilix.yourusstockcurrency.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import google.GoogleQuoteTask;
import stock.PortfolioStore;
import stock.StockListAdapter;

import common.AppConstants;
import common.SettingsStore;

import yahoo.YahooQuoteTask;

/**
 * Holds its list state in parallel arrays whose index i matches row i of stockList, so every step
 * that reads or rewrites storage walks them by the same position.
 */
public class StockPortfoliosActivity extends Activity implements View.OnClickListener {
    /**
     * A ResultHandler created in onCreate and passed to every quote task, so all results arrive on
     * the main thread.
     */
    private Handler handler;
    /**
     * One map per portfolio row, keyed by the "tv..." names handed to the adapter; refilled by
     * loadStocks and updated in place by the quote methods.
     */
    private List<Map<String, Object>> stockList;
    private String[] stockMarkets;      // stock markets
    private String[] stockSymbols;    // stock symbols
    private String[] stockNames;   // stock names
    private float[] buyPrices;         // cost price
    private float[] marketPrices;      // market price
    private int[] quantities;            // purchase numbers
    /**
     * Theme id from SettingsStore; picks between the white and black layouts, dialog styles and
     * profit colours.
     */
    private int themeMode;
    /**
     * Position that the edit popup was opened for; saveEditedStock swaps in the edited values only
     * at this index.
     */
    private int selectedIndex;                       // index of the item being edited
    /**
     * Only one progress dialog exists at a time; showProgress reuses it and dismissProgress clears
     * the field.
     */
    private ProgressDialog progressDialog;
    private PortfolioStore portfolioStore;
    private StockListAdapter adapter;
    private ListView listView;
    private SettingsStore appPreferences;
    private AlertDialog errorDialog;
    private GoogleQuoteTask quoteRequest;
    private Button getInfoButton;
    private Button addButton;
    private Button deleteButton;
    private TextView allProfitView; // all profit
    private TextView allProfitChangeView; // all profit %
    private TextView totalCostView; // all buy value
    private TextView totalValueView; // all total value
    private PopupWindow editPopup;
    /**
     * Display symbols for the delete dialog, rebuilt each time the dialog opens.
     */
    protected CharSequence[] itemNames; // string for display
    /**
     * Holds "index + stored symbol" strings such as "0AAPL", so two rows with the same symbol stay
     * distinct; deleteSelected checks against the same format.
     */
    private ArrayList<CharSequence> selectedForDelete = new ArrayList<CharSequence>();
    /* Ad */
    private boolean adsEnabled = AppConstants.ADS_ENABLED;
    private AdManager adManager;
    // Locale.
    private String localeTag;
    // Number format.
    private NumberFormat numberFormat;

    /**
     * Sizes each parallel array to the stock limit, so positions up to MAX_STOCKS - 1 are always
     * valid no matter how many records are stored.
     */
    public StockPortfoliosActivity() {
        stockMarkets = new String[AppConstants.MAX_STOCKS];
        stockSymbols = new String[AppConstants.MAX_STOCKS];
        stockNames = new String[AppConstants.MAX_STOCKS];
        buyPrices = new float[AppConstants.MAX_STOCKS];
        marketPrices = new float[AppConstants.MAX_STOCKS];
        quantities = new int[AppConstants.MAX_STOCKS];
    }

    /**
     * Checks the edit popup's text and shows a toast for the first problem it finds. It relies on
     * the sentinel returns of the two parsers: -1 means empty and -2 means unparseable. A quantity
     * of 0 is also rejected, so "" and "abc" and "0" each fail with their own message.
     */
    private boolean validateInput(String quantityText, String buyPriceText)
    {
        long quantity = parseQuantity(quantityText);

        if (quantity == -1) {
            Toast.makeText(getApplicationContext(),
                    getStringRes(R.string.str_enter_number_of_units_purchased),
                    Toast.LENGTH_SHORT).show();
            return false;
        }

        if (quantity == -2) {
            Toast.makeText(getApplicationContext(),
                    getStringRes(R.string.str_enter_correct_number_of_units_purchased),
                    Toast.LENGTH_SHORT).show();
            return false;
        }

        if (quantity == 0) {
            Toast.makeText(getApplicationContext(),
                    getStringRes(R.string.str_number_of_units_purchased_is_zero),
                    Toast.LENGTH_SHORT).show();
            return false;
        }

        // The price is checked only after the quantity passes, so at most one toast appears per
        // click.
        float buyPrice = parsePrice(buyPriceText);
        if (buyPrice == -1)
        {
            Toast.makeText(getApplicationContext(), getStringRes(R.string.str_enter_purchase_price_per_unit), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (buyPrice == -2)
        {
            Toast.makeText(getApplicationContext(), getStringRes(R.string.str_enter_correct_purchase_price_per_unit), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Parses with the locale-aware numberFormat, so under a German locale "12,50" reads as 12.5.
     * NumberFormat.parse stops at the first character it cannot use, and throws only when nothing
     * at the start is a number; that case is mapped to -2.
     */
    private float parsePrice(String buyPriceText) {
        float buyPrice;

        try {
            // A null or empty string returns the -1 sentinel before parse is tried.
            if (buyPriceText != null && buyPriceText.length() != 0)
                buyPrice = numberFormat.parse( buyPriceText).floatValue();
            else
                return -1;
            return buyPrice;
        } catch (Exception e) {
            return -2;
        }
    }

    /**
     * Uses Integer.parseInt, so grouped or fractional input such as "1,000" or "1.5" throws and is
     * mapped to -2; empty or null text gives -1.
     */
    private long parseQuantity(String quantityText)
    {
        try
        {
            if (quantityText != null && quantityText.length() != 0)
                return Integer.parseInt(quantityText);
            else
                return -1;
        }
        catch (Exception e)
        {
            return -2;
        }
    }

    private void onDeleteClicked() {
        showDeleteDialog();
    }

    /**
     * Dismisses the shared progress dialog if one exists and nulls the field, so the next
     * showProgress creates a new one. Any exception from dismiss is swallowed.
     */
    private void dismissProgress()
    {
        try
        {
            if (progressDialog != null)
            {
                progressDialog.dismiss();
                progressDialog = null;
            }
            return;
        }
        catch (Exception e)
        {
            return;
        }
    }

    /**
     * Second stage of the CID lookup. It reads "CidSize" ids stored under the keys "0", "1", and
     * so on, joins each with a trailing comma, and appends them to the quote URL. For example, two
     * ids a and b give "a,b,". A missing bundle or a count of zero only dismisses the progress
     * dialog.
     */
    private void requestCidQuotes(Bundle bundle) {
        if (bundle == null) {
            dismissProgress();
            return;
        }

        int count = bundle.getInt("CidSize");
        if (count <= 0) {
            dismissProgress();
            return;
        }

        String query = "";
        for (int i = 0; i < count; i++) {
            query += bundle.getString(String.valueOf(i)) + ",";
        }

        String url = getStringRes(R.string.str_new_google_stock_quote_head) + query;
        // The CompanyRowsTask reports back through the same handler, so its result flows through
        // ResultHandler like the first request.
        new CompanyRowsTask(handler, url, true).start();
    }

    /**
     * Linear search of the quote bundle for the row whose symbol field (key "i_" plus the symbol
     * key for QUOTE_KEY_COLUMN) equals the stored symbol.
     */
    private int findStockIndex(Bundle bundle, String stockNumber, String stockMarket)
    {
        int size = bundle.getInt("StockSize");
        int k = AppConstants.QUOTE_KEY_COLUMN; // request symbol column number

        // Without Yahoo, the stored symbol is rewritten into the quote's form before comparing,
        // e.g. "BRK/B" becomes "BRK.B" and "^X" becomes "-X".
        if (!AppConstants.USE_YAHOO)
            stockNumber = stockNumber.replace("^", "-").replace("/", ".");

        for (int i = 0; i < size; i++) {
            String symbol = bundle.getString(String.valueOf(i) + "_" + AppConstants.FIELD_KEYS[AppConstants.SYMBOL_FIELD][k]);
            if (symbol.equals(stockNumber))
                return i;
        }

        // not found
        return 100;
    }

    /**
     * Rebuilds the parallel arrays and list rows from storage. Prices are read with the stored
     * locale's format, then formatted with the display format and parsed back, which rounds them
     * to two decimals: "12.3456" becomes 12.35. Any exception, such as a record with fewer than
     * six fields or a tag without a dash, erases the stored portfolio and resets its tag.
     */
    private void loadStocks() {
        try {
            final String EMPTY = "";

            // load stocks form profile.
            int count = portfolioStore.getCount();
            // Blanks the text arrays in every slot first, so slots past the current count never
            // keep symbols from an earlier load.
            for (int i = 0; i < AppConstants.MAX_STOCKS; i++) {
                stockSymbols[i] = EMPTY;
                stockMarkets[i] = EMPTY;
                stockNames[i] = EMPTY;
            }

            // With no stocks it returns before clearing stockList; refreshView clears the list
            // itself in that case.
            if (count <= 0)
                return;

            final String[] localeTagSet = portfolioStore.getLocaleTag().split("-");
            final Locale localePortfolio = new Locale(localeTagSet[0], localeTagSet[1]);
            final NumberFormat portfolioNumberFormat = NumberFormat.getNumberInstance(localePortfolio);
            final String[] portfolios = portfolioStore.getPortfolios().split("@@");
            final int portfolioSize = portfolios.length;

            int count2 = 0;

            stockList.clear();

            // i, k and count2 always advance together; k stops the loop at the array limit even if
            // storage holds more records.
            for (int i = 0, k = 0; i < portfolioSize && k < AppConstants.MAX_STOCKS; i++, k++, count2++) {
                Map<String, Object> m = new HashMap<String, Object>();
                // String.split drops trailing empty fields, so a record must end in a non-empty
                // quantity for temp[5] to exist; otherwise the catch wipes the data.
                String[] temp = portfolios[count2].split(";");
                String market = temp[0];
                String number = temp[1];
                String name = temp[2];
                String buyPrice = temp[3];
                String marketPrice = temp[4];
                String quantity = temp[5];

                stockMarkets[k] = market;
                stockSymbols[k] = number;
                stockNames[k] = name;

                // An empty price field reads as 0. Records written by this activity always leave
                // the market price field empty.
                if (buyPrice.length() <= 0) {
                    buyPrices[k] = 0;
                } else {
                    String buyPriceString = numberFormat.format(portfolioNumberFormat.parse(buyPrice).floatValue());
                    buyPrices[k] = numberFormat.parse(buyPriceString).floatValue();
                }

                if (marketPrice.length() <= 0) {
                    marketPrices[k] = 0;
                } else {
                    String marketPriceString = numberFormat.format(portfolioNumberFormat.parse(marketPrice).floatValue());
                    marketPrices[k] = numberFormat.parse(marketPriceString).floatValue();
                }

                // The quantity is stored as plain digits (from String.valueOf or validated text),
                // so Integer.valueOf reads it without the locale format.
                quantities[k] = Integer.valueOf(quantity);

                // strip a leading "^" from the symbol
                int stock_table_count = AppConstants.SYMBOL_TABLE.length;
                String symbol_number;
                symbol_number = number.startsWith("^") ? number.substring(1, number.length()) : number;

                // Markets listed in the first column of SYMBOL_TABLE keep their dotted suffix; all
                // others lose everything from the last dot. A dot at index 0 is never cut.
                boolean keepPeriod = false;
                for (int j = 0; j < stock_table_count; j++) {
                    if (AppConstants.SYMBOL_TABLE[j][0].equals(market)) {
                        keepPeriod = true;
                        break;
                    }
                }
                // remove period exchange number. example 000001.ss --> 000001
                if (!keepPeriod) {
                    int dotIndex = symbol_number.lastIndexOf(".");
                    if (dotIndex > 0)
                        symbol_number = symbol_number.substring(0, dotIndex);
                }

                // Quote cells start empty and are filled when the quote result or an error
                // arrives.
                m.put("tvStockNumber", symbol_number);
                m.put("tvStockPrice", EMPTY);
                m.put("tvStockChange", EMPTY);
                m.put("tvTotalBuyValue", EMPTY);
                m.put("tvTotalCurrentValue", EMPTY);
                m.put("tvTotalProfit", EMPTY);
                m.put("tvProfitChange", EMPTY);
                stockList.add(m);
            }
        } catch (Exception e) {
            // Recovery path: the malformed portfolio is discarded and the tag is reset so the next
            // load starts from an empty store.
            portfolioStore.savePortfolios("");
            portfolioStore.saveLocaleTag(localeTag);
        }
    }

    /**
     * Rewrites storage without the rows checked in the delete dialog, then reloads. Each kept row
     * is written with its price in the display format and an empty market price field. Saving
     * localeTag along with it lets later loads parse those prices with the matching locale.
     */
    private void deleteSelected()
    {
        int count = stockList.size();
        String temp = "";
        for (int i = 0; i < count; i++) {
            // Must match the identifier format built by the dialog listener in showDeleteDialog,
            // or nothing would be skipped.
            String identifier = String.valueOf(i) + stockSymbols[i];

            if (selectedForDelete.contains(identifier))
                continue;

            temp += stockMarkets[i] + ";" +
                    stockSymbols[i] + ";" +
                    stockNames[i] + ";" +
                    numberFormat.format(buyPrices[i]) + ";" +
                    ";" +
                    String.valueOf(quantities[i]) + "@@";
        }

        portfolioStore.savePortfolios(temp);
        portfolioStore.saveLocaleTag(localeTag);

        refreshView();
    }

    /**
     * Writes every current row back in the same record format as deleteSelected; onDestroy calls
     * it so edits held in the arrays reach storage.
     */
    private void saveAll() {
        String temp = "";
        int count = stockList.size();
        for (int i = 0; i < count; i++) {
            temp += stockMarkets[i] + ";" +
                    stockSymbols[i] + ";" +
                    stockNames[i] + ";" +
                    numberFormat.format(buyPrices[i]) + ";" +
                    ";" +
                    String.valueOf(quantities[i]) + "@@";
        }

        portfolioStore.savePortfolios(temp);
        portfolioStore.saveLocaleTag(localeTag);
    }

    /**
     * Starts one of three quote requests, chosen by constants: Google CID lookup, Yahoo, or Google
     * quotes. Each shows the progress dialog first and reports through the handler. An empty query
     * starts nothing and shows no dialog.
     */
    private void fetchQuotes(String query, int size) {
        if (query.length() > 0) {

            // get quotation
            if (AppConstants.USE_GOOGLE_CID) {
                String url = getStringRes(R.string.str_new_google_get_cid) + query + "&output=json";
                showProgress(getStringRes(R.string.str_us_stock_info), getStringRes(R.string.str_read_stock_quote));
                // size is passed only to this task; the other two get a fixed mode and query type.
                new StockQuoteTask(handler, url, size, true).start();
            } else {
                if (AppConstants.USE_YAHOO) {
                    // The Yahoo URL resource is a format string that takes localeTag as its
                    // argument.
                    String url = getString(R.string.new_yahoo_url, localeTag) + query;
                    showProgress(getStringRes(R.string.str_us_stock_info), getStringRes(R.string.str_read_stock_quote));
                    YahooQuoteTask yqTask = new YahooQuoteTask(handler, url, AppConstants.QUOTE_MODE, AppConstants.QUERY_QUOTES);
                    yqTask.start();
                } else {
                    String url = getStringRes(R.string.str_google_stock_quote_head) + "&q=" + query;
                    showProgress(getStringRes(R.string.str_us_stock_info), getStringRes(R.string.str_read_stock_quote));
                    quoteRequest = new GoogleQuoteTask(handler, url, AppConstants.QUOTE_MODE, AppConstants.QUERY_QUOTES);
                    quoteRequest.start();
                }
            }
        }
    }

    /**
     * Opens the edit popup for a tapped row. Taps on positions at or past the stored count are
     * ignored, so the arrays are only read for loaded slots.
     */
    private void setupItemClick()
    {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (position >= portfolioStore.getCount())
                    return;

                selectedIndex = position;

                showEditPopup(
                    stockSymbols[position],
                    stockNames[position],
                    stockMarkets[position],
                    buyPrices[position],
                    quantities[position]
                );
            }
        });
    }

    /**
     * Builds stockList and the adapter once from storage in onCreate. Only display symbols are
     * filled here; the arrays and prices come from the refreshView that onResume triggers.
     */
    private void initListAdapter() {
        stockList = new ArrayList<Map<String, Object>>();
        String stockAll = portfolioStore.getPortfolios();
        String[] portfolios = stockAll.split("@@");

        int size = portfolios.length;
        // Splitting an empty string still yields one empty element, so size is forced to 0 to
        // avoid parsing a blank record.
        if (stockAll.length() <= 0)
            size = 0;
        int count = 0;
        // The same record parsing and symbol shortening as loadStocks, without the price
        // conversion; a malformed record here is not caught.
        for (int i = 0, k = 0; i < size && k < AppConstants.MAX_STOCKS; i++, k++, count++) {
            Map<String, Object> m = new HashMap<String, Object>();
            String[] temp = portfolios[count].split(";");
            String market = temp[0];
            String number = temp[1];
            String name = temp[2];
            String buyPrice = temp[3];
            String marketPrice = temp[4];
            String quantity = temp[5];

            // strip a leading "^" from the symbol
            int stock_table_count = AppConstants.SYMBOL_TABLE.length;
            String symbol_number;
            symbol_number = number.startsWith("^") ? number.substring(1, number.length()) : number;

            boolean keepPeriod = false;
            for (int j = 0; j < stock_table_count; j++) {
                if (AppConstants.SYMBOL_TABLE[j][0].equals(market)) {
                    keepPeriod = true;
                    break;
                }
            }
            // remove period exchange number. example 000001.ss --> 000001
            if (!keepPeriod) {
                int dotIndex = symbol_number.lastIndexOf(".");
                if (dotIndex > 0)
                    symbol_number = symbol_number.substring(0, dotIndex);
            }

            m.put("tvStockNumber", symbol_number);
            m.put("tvStockPrice", "");
            m.put("tvStockChange", "");
            m.put("tvTotalBuyValue", "");
            m.put("tvTotalCurrentValue", "");
            m.put("tvTotalProfit", "");
            m.put("tvProfitChange", "");
            stockList.add(m);
        }

        // The adapter keeps a reference to stockList, so later in-place edits show up after
        // notifyDataSetChanged.
        adapter = new StockListAdapter(this, stockList, R.layout.stock_portfolios_list_item,
                new String[]{"tvStockNumber", "tvStockPrice", "tvStockChange", "tvTotalBuyValue", "tvTotalCurrentValue", "tvTotalProfit", "tvProfitChange", "tvBuyQty1", "tvBuyQty2"},
                new int[]{R.id.tvStockNumber, R.id.tvStockName, R.id.tvStrikePrice, R.id.tvChange, R.id.tvBuyQty1, R.id.tvBuyQty2},
                themeMode);
        listView.setAdapter(adapter);
    }

    // no network or get quote failed
    private void resetQuoteFields() {
        // The row count comes from stockList, which loadStocks filled in the same order as the
        // arrays.
        int size = stockList.size(); //keep the same with loadstock count.
        int count = AppConstants.SYMBOL_TABLE.length;
        Map<String, Object> item;

        for (int i = 0; i < size; i++) {
            item = stockList.get(i);
            float buyPrice = buyPrices[i] * quantities[i];

            // remove period exchange number. example 000001.ss --> 000001
            String symbol_number = stockSymbols[i];

            if (symbol_number.startsWith("^"))
                symbol_number = symbol_number.substring(1, symbol_number.length());

            boolean keepPeriod = false;
            for (int j = 0; j < count; j++) {
                if (AppConstants.SYMBOL_TABLE[j][0].equals(stockMarkets[i])) {
                    keepPeriod = true;
                    break;
                }
            }

            if (!keepPeriod) {
                int dotIndex = symbol_number.lastIndexOf(".");
                if (dotIndex > 0)
                    symbol_number = symbol_number.substring(0, dotIndex);
            }

            item.put("tvStockNumber", symbol_number);
            item.put("tvStockPrice", "-");
            item.put("tvStockChange", "e");
            item.put("tvTotalBuyValue", numberFormat.format(buyPrice));
            item.put("tvTotalCurrentValue", "-");
            item.put("tvProfitChange", "e");
            item.put("tvTotalProfit", "-");
            item.put("tvBuyQty1", numberFormat.format(quantities[i]));
        }
        adapter.notifyDataSetChanged();
    }
    /**
     * Closes any error dialog still open before showing a new one, so errors never stack. The
     * dialog is not cancelable; only OK closes it.
     */
    private void showError(final String msg)
    {
        if (errorDialog != null && errorDialog.isShowing())
            errorDialog.dismiss();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getStringRes(R.string.str_error_information));
        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(getStringRes(R.string.str_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        errorDialog = builder.create();
        errorDialog.show();
    }

    /**
     * Shows a centred popup to edit one row's quantity and buy price. The fields are pre-filled in
     * the display format, so the typed text parses with the same numberFormat in parsePrice.
     * Nothing happens if a popup is already showing.
     */
    private void showEditPopup(String number, String name, String market, float price, int quantity) {
        if (null != editPopup && editPopup.isShowing())
            return;
        View view = null;
        if (themeMode == AppConstants.THEME_WHITE)
            view = getLayoutInflater().inflate(R.layout.stock_portfolios_edit_dialog, null);
        else
            view = getLayoutInflater().inflate(R.layout.stock_portfolios_edit_dialog_black, null);
        final EditText quantityEdit = (EditText) view.findViewById(R.id.dialogEditTextQty);
        final EditText priceEdit = (EditText) view.findViewById(R.id.dialogEditTextPrice);
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        Button btnOK = (Button) view.findViewById(R.id.btnOK);
        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);

        quantityEdit.setText(String.valueOf(quantity));
        priceEdit.setText(numberFormat.format(price));

        // remove period exchange number. example 000001.ss --> 000001
        int count = AppConstants.SYMBOL_TABLE.length;
        // Uses the same symbol shortening as the list rows, so the title matches what the row
        // shows.
        String symbol_number = number.startsWith("^") ? number.substring(1, number.length()) : number;

        boolean keepPeriod = false;
        for (int j = 0; j < count; j++) {
            if (AppConstants.SYMBOL_TABLE[j][0].equals(market)) {
                keepPeriod = true;
                break;
            }
        }

        if (!keepPeriod) {
            int dotIndex = symbol_number.lastIndexOf(".");
            if (dotIndex > 0)
                symbol_number = symbol_number.substring(0, dotIndex);
        }
        tvTitle.setText(symbol_number + " : " + name);

        btnOK.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                String quantityText = quantityEdit.getText().toString().trim();
                String priceText = priceEdit.getText().toString().trim();
                // The popup stays open after invalid input so the user can correct it;
                // validateInput has already shown the reason.
                if (validateInput(quantityText, priceText))
                {
                    // The trimmed text is stored as typed; saveEditedStock writes it for
                    // selectedIndex and then refreshes.
                    saveEditedStock(quantityText, priceText);
                    editPopup.dismiss();
                    editPopup = null;
                }
            }
        });

        btnCancel.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The field is left set, but the guard at the top checks isShowing, so a new popup
                // can still open.
                editPopup.dismiss();
            }
        });

        // Created non-focusable and made focusable after it is shown; PopupWindow applies a focus
        // change to a visible popup only on update(), hence the final call.
        editPopup = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, false);
        editPopup.showAtLocation(view, Gravity.CENTER, 0, 0);
        editPopup.setFocusable(true);
        editPopup.setOutsideTouchable(false);
        editPopup.update();
    }

    /**
     * Creates the progress dialog on first use, otherwise only replaces its message.
     */
    private void showProgress(String title, String message)
    {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, null, message);
        } else {
            progressDialog.setMessage(message);
        }
    }

    /**
     * Rewrites stored prices when the settings locale changed since they were saved. Each price is
     * parsed with the old tag's format and written with the current one, e.g. "12,5" under de-DE
     * becomes "12.5" under en-US. Empty prices become "0". The new tag is saved so loadStocks
     * later reads the prices with the matching format.
     */
    private void migrateStoredData() {
        String portfolioLocaleTag = portfolioStore.getLocaleTag();
        if (localeTag.equals(portfolioLocaleTag))
            return;

        try {
            // If there is no stock, do nothing.
            int count = portfolioStore.getCount(); // company stock count.
            // An empty portfolio returns without saving the new tag, so the old tag stays stored.
            if (count <= 0)
                return;

            final String[] localeTagSet = portfolioLocaleTag.split("-");
            final Locale localePortfolio = new Locale(localeTagSet[0], localeTagSet[1]);
            final NumberFormat portfolioNumberFormat = NumberFormat.getNumberInstance(localePortfolio);

            String[] portfolios = portfolioStore.getPortfolios().split("@@");
            int portfolioLength = portfolios.length;
            String temp = "";
            int count2 = 0; // counter

            for (int i = 0; i < portfolioLength && AppConstants.MAX_STOCKS > 0; i++, count2++) {
                String[] temp2 = portfolios[count2].split(";");
                String market = temp2[0];
                String number = temp2[1];
                String name = temp2[2];
                String buyPrice = temp2[3];
                String marketPrice = temp2[4];
                String quantity = temp2[5];

                String buyPriceString, marketPriceString;

                if (buyPrice.length() <= 0) {
                    buyPriceString = "0";
                } else {
                    buyPriceString = numberFormat.format(portfolioNumberFormat.parse(buyPrice).floatValue());
                }

                if (marketPrice.length() <= 0) {
                    marketPriceString = "0";
                } else {
                    marketPriceString = numberFormat.format(portfolioNumberFormat.parse(marketPrice).floatValue());
                }

                temp += market + ";" + number + ";" + name + ";" + buyPriceString + ";" + marketPriceString + ";" + quantity + "@@";
            }

            portfolioStore.savePortfolios(temp);
            portfolioStore.saveLocaleTag(localeTag);
        } catch (Exception e) {
            portfolioStore.savePortfolios("");
            portfolioStore.saveLocaleTag(localeTag);
        }
    }

    /**
     * Rewrites all rows, using the validated popup text for selectedIndex and the array values for
     * every other row. The market price field is written empty, then refreshView reloads and
     * re-quotes.
     */
    private void saveEditedStock(String quantityText, String priceText) {
        String temp = "";
        int count = stockList.size();
        String market, symbol, name, priceTextAll, quantityTextAll;

        for (int i = 0; i < count; i++) {

            market = stockMarkets[i];
            symbol = stockSymbols[i];
            name = stockNames[i];

            if (i == selectedIndex)
            {
                priceTextAll = priceText;
                quantityTextAll = quantityText;
            }
            else
            {
                priceTextAll = numberFormat.format(buyPrices[i]);
                quantityTextAll = String.valueOf(quantities[i]);
            }

            temp += market + ";" + symbol + ";" + name + ";" + priceTextAll + ";" + ";" + quantityTextAll + "@@";
        }

        portfolioStore.savePortfolios(temp);
        portfolioStore.saveLocaleTag(localeTag);
        refreshView();
    }

    /**
     * Clears the summary text views, then reloads from storage and requests quotes. With no stored
     * stocks it empties the list and stops, so no request is made.
     */
    private void refreshView()
    {
        int count = portfolioStore.getCount();
        allProfitView.setText("");
        allProfitChangeView.setText("");
        totalCostView.setText("");
        totalValueView.setText("");

        if (count <= 0) {
            stockList.clear();
            adapter.notifyDataSetChanged();
            return; // none stock
        }

        loadStocks(); // assign to stock arrays

        // Yahoo takes bare symbols ("AAPL,MSFT"); the other providers take market:symbol pairs
        // ("NASDAQ:AAPL,NYSE:IBM"). No comma follows the last entry.
        String query = "";
        for (int i = 0; i < count && i < AppConstants.MAX_STOCKS; i++) {
            String number = stockSymbols[i];
            String market = stockMarkets[i];

            if (AppConstants.USE_YAHOO)
            {
                query += number;
                if (i < count - 1)
                    query += ",";
            }
            else
            {
                query += market + ":" + number;
                if (i < count - 1)
                    query += ',';
            }
        }

        fetchQuotes(query, count);
    }

    /**
     * Matches each row to its quote by symbol and fills in price, change, cost, current value and
     * profit. Rows without a quote or with an empty price get placeholders and add nothing to the
     * totals. Example: 10 units bought at 12.5, quoted at 15, give value 150, cost 125, profit
     * "+25" and "+20%". Any exception, such as a missing key returning null, resets all rows and
     * shows a toast.
     */
    private void applyQuoteBundle(Bundle bundle) {
        int k = AppConstants.QUOTE_KEY_COLUMN; // symbol column number

        int count = stockList.size();
        int count2 = AppConstants.SYMBOL_TABLE.length;

        // The percentage and profit format is built from the current settings tag with two
        // fraction digits, separate from numberFormat.
        String[] localeTagSet = localeTag.split("-");
        final Locale localePortfolio = new Locale(localeTagSet[0], localeTagSet[1]);
        final NumberFormat portfolioNumberFormat = NumberFormat.getNumberInstance(localePortfolio);
        portfolioNumberFormat.setMaximumFractionDigits(2);

        float allProfit = 0;
        float allBuyValue = 0;
        float marketPrice;
        float totalBuyValue;
        float profit;
        float totalValue;
        String profitPercentage;

        String symbol_number = "";

        try {
            for (int i = 0; i < count; i++) {
                int index = findStockIndex(bundle, stockSymbols[i], stockMarkets[i]);
                Map<String, Object> item = stockList.get(i);

                // remove period exchange number. example 000001.ss --> 000001
                symbol_number = stockSymbols[i];

                if (symbol_number.startsWith("^"))
                    symbol_number = symbol_number.substring(1, symbol_number.length());

                boolean keepPeriod = false;
                for (int j = 0; j < count2; j++) {
                    if (AppConstants.SYMBOL_TABLE[j][0].equals(stockMarkets[i])) {
                        keepPeriod = true;
                        break;
                    }
                }

                if (!keepPeriod) {
                    int dotIndex = symbol_number.lastIndexOf(".");
                    if (dotIndex > 0)
                        symbol_number = symbol_number.substring(0, dotIndex);
                }
                item.put("tvStockNumber", symbol_number);
                item.put("tvStockName", stockNames[i]);

                if (index == 100) {
                    totalBuyValue = buyPrices[i] * quantities[i];
                    item.put("tvStockPrice", "-");
                    item.put("tvStockChange", "e");
                    item.put("tvTotalBuyValue", numberFormat.format(totalBuyValue));
                    item.put("tvTotalCurrentValue", "-");
                    item.put("tvProfitChange", "e");
                    item.put("tvTotalProfit", "-");
                    item.put("tvBuyQty1", numberFormat.format(quantities[i]));
                } else {

                    String current_price_name = String.valueOf(index) + "_" + AppConstants.FIELD_KEYS[AppConstants.FIELD_PRICE][k];
                    String marketPriceText = bundle.getString(current_price_name);

                    if (marketPriceText.equals("")) {
                        totalBuyValue = buyPrices[i] * quantities[i];
                        item.put("tvStockPrice", "-");
                        item.put("tvStockChange", "e");
                        item.put("tvTotalBuyValue", numberFormat.format(totalBuyValue));
                        item.put("tvTotalCurrentValue", "-");
                        item.put("tvProfitChange", "e");
                        item.put("tvTotalProfit", "-");
                        item.put("tvBuyQty1", numberFormat.format(quantities[i]));
                        continue;
                    }
                    // The quoted price must be in the display locale's format to parse correctly
                    // here.
                    marketPrice = numberFormat.parse(marketPriceText).floatValue();

                    item.put("tvStockPrice", bundle.getString(String.valueOf(index) + "_" + AppConstants.FIELD_KEYS[AppConstants.FIELD_PRICE][k]));

                    // change
                    String currentChange = bundle.getString(String.valueOf(index) + "_" + AppConstants.FIELD_KEYS[AppConstants.FIELD_CHANGE][k]);

                    if (currentChange.equals("")) {
                        item.put("tvStockChange", "e");
                    } else {
                        item.put("tvStockChange", bundle.getString(String.valueOf(index) + "_" + AppConstants.FIELD_KEYS[AppConstants.FIELD_CHANGE][k]));
                    }

                    // total value of the holding
                    totalValue = marketPrice * quantities[i];

                    // benefit = Total Value - buyPrice * buyQuantities
                    profit = totalValue - buyPrices[i] * quantities[i];
                    // total cost value = buyPrice * buyQuantities
                    totalBuyValue = buyPrices[i] * quantities[i];

                    // add up the profit and total cost
                    allProfit += profit;
                    allBuyValue += totalBuyValue;

                    item.put("tvTotalBuyValue", numberFormat.format(totalBuyValue));
                    item.put("tvTotalCurrentValue",  numberFormat.format(marketPrice * quantities[i]));
                    item.put("tvBuyQty1", numberFormat.format(quantities[i]));

                    // profit of each stock.
                    // profit%
                    profitPercentage = portfolioNumberFormat.format(Math.abs(totalBuyValue == 0 ? 0 : profit * 100 / totalBuyValue));
                    // The sign is added by hand because both values are formatted as absolute
                    // numbers; zero profit gets no sign.
                    if (profit > 0)
                    {
                        item.put("tvTotalProfit", "+" + portfolioNumberFormat.format(Math.abs(profit)));
                        item.put("tvProfitChange", "+" + profitPercentage + "%");
                    }
                    else if (profit < 0)
                    {
                        item.put("tvTotalProfit", "-" + portfolioNumberFormat.format(Math.abs(profit)));
                        item.put("tvProfitChange", "-" + profitPercentage + "%");
                    }
                    else
                    {
                        item.put("tvTotalProfit", portfolioNumberFormat.format(Math.abs(profit)));
                        item.put("tvProfitChange", profitPercentage + "%");
                    }
                }

                // show total
                // allProfit+totalProfit , allBuyValue+ totalBuyValue
                // allProfitChange+ (totalProfit*100/totalBuyValue) %
                float percent = allBuyValue == 0 ? 0 : allProfit * 100 / allBuyValue;
                String percentage = portfolioNumberFormat.format(percent) + "%";
                // The minus sign is removed; the direction is shown by the text colour and the
                // sign on allProfitView.
                percentage = percentage.replace("-", "");
                percentage = "(" + percentage + ")";

                totalCostView.setText(numberFormat.format(allBuyValue));
                // Current total value is derived as cost plus profit, so it covers only rows that
                // received a price.
                totalValueView.setText(numberFormat.format(allBuyValue + allProfit));

                if (themeMode == AppConstants.THEME_WHITE) {
                    if (allProfit > 0) {
                        allProfitView.setTextColor(Color.GREEN);
                        allProfitChangeView.setTextColor(Color.GREEN);
                        allProfitView.setText("+" + portfolioNumberFormat.format(allProfit));
                    } else if (allProfit < 0) {
                        allProfitView.setTextColor(0xffff4000);
                        allProfitChangeView.setTextColor(0xffff4000);
                        allProfitView.setText(portfolioNumberFormat.format(allProfit));
                    } else {
                        // Zero total profit shows as "+0" in white in both themes.
                        allProfitView.setTextColor(Color.WHITE);
                        allProfitChangeView.setTextColor(Color.WHITE);
                        allProfitView.setText("+" + portfolioNumberFormat.format(allProfit));
                    }

                    allProfitChangeView.setText(percentage);
                }
                else    //theme = black
                {
                    if (allProfit > 0) {
                        allProfitView.setTextColor(Color.GREEN);
                        allProfitChangeView.setTextColor(Color.GREEN);
                        allProfitView.setText("+" + portfolioNumberFormat.format(allProfit));
                        allProfitChangeView.setText(percentage);
                    } else if (allProfit < 0) {
                        allProfitView.setTextColor(Color.RED);
                        allProfitChangeView.setTextColor(Color.RED);
                        allProfitView.setText(portfolioNumberFormat.format(allProfit));
                        allProfitChangeView.setText(percentage);
                    } else {
                        allProfitView.setTextColor(Color.WHITE);
                        allProfitChangeView.setTextColor(Color.WHITE);
                        allProfitView.setText("+" + portfolioNumberFormat.format(allProfit));
                        allProfitChangeView.setText(percentage);
                    }
                }

                // notifyDataSetChange
                adapter.notifyDataSetChanged();

                // Called on every pass; after the first call the field is null and later calls do
                // nothing.
                dismissProgress();
            } // end for
        } catch (Exception e) {
            dismissProgress();
            // On failure every row falls back to placeholders, replacing any that were already
            // filled.
            resetQuoteFields();
            Toast.makeText(getApplicationContext(), getStringRes(R.string.str_stock_data_not_ready_correct), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Thin wrapper over getString, used for every fixed text in this activity.
     */
    public String getStringRes(int id) {
        return getString(id);
    }

    /**
     * Builds a multi-choice dialog of display symbols. Checked rows are tracked in
     * selectedForDelete, and OK deletes them. The selection is cleared on each open, and nothing
     * opens for an empty list.
     */
    protected void showDeleteDialog() {
        int list_size = stockList.size();
        if (list_size <= 0)
            return;

        // init
        boolean[] itemChecked = new boolean[list_size];
        itemNames = new CharSequence[list_size];
        selectedForDelete.clear();

        for (int i = 0; i < list_size; i++) {
            String symbol_number;
            symbol_number = stockSymbols[i];

            // remove exchange number. example 000001.ss
            int stock_table_count = AppConstants.SYMBOL_TABLE.length;

            // strip a leading "^" from the symbol
            symbol_number = symbol_number.startsWith("^") ? symbol_number.substring(1, symbol_number.length()) : symbol_number;

            boolean keepPeriod = false;
            for (int j = 0; j < stock_table_count; j++) {
                if (AppConstants.SYMBOL_TABLE[j][0].equals(stockMarkets[i])) {
                    keepPeriod = true;
                    break;
                }
            }

            if (!keepPeriod) {
                int dotIndex = symbol_number.lastIndexOf(".");
                if (dotIndex > 0)
                    symbol_number = symbol_number.substring(0, dotIndex);
            }
            itemNames[i] = symbol_number;
        }

        final DialogInterface.OnMultiChoiceClickListener onClickItem = new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                // The index prefix keeps two rows with the same symbol distinct; unchecking
                // removes the exact entry that checking added.
                String identifier = String.valueOf(which) + stockSymbols[which];
                if (isChecked) {
                    selectedForDelete.add(identifier);
                } else {
                    selectedForDelete.remove(identifier);
                }
            }
        };

        // The dialog style follows the theme so the list matches the screen colours.
        int id = themeMode == AppConstants.THEME_WHITE ? R.style.white_theme : R.style.black_theme;

        AlertDialog.Builder builder = new AlertDialog.Builder(this, id);
        builder.setTitle(getStringRes(R.string.str_select_deleted_stock))
                .setMultiChoiceItems(itemNames, itemChecked, onClickItem)
                .setCancelable(false)
                .setPositiveButton(getStringRes(R.string.str_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        deleteSelected(); // delete selected
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getStringRes(R.string.str_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss(); // cancel
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Routes the three buttons. Add is refused with a toast once the stored count reaches
     * MAX_STOCKS. Otherwise the search screen opens, and the new stock appears through onResume's
     * refresh when the user returns.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnGetStockPortfoliosInfo) {
            refreshView();
        } else if (v.getId() == R.id.btnAddStockPortfolios) {
            if (portfolioStore.getCount() >= AppConstants.MAX_STOCKS)
                Toast.makeText(getApplicationContext(), getString(R.string.str_the_max_item) + ' ' + AppConstants.MAX_STOCKS, Toast.LENGTH_SHORT).show();
            else
            {
                Intent intent = new Intent();
                intent.setClass(this, StockPortfoliosSearchActivity.class);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.btnDeleteStockPortfolios) {
            onDeleteClicked();
        }
    }

    /**
     * Setup order matters here. The theme picks the layout, the settings tag builds numberFormat,
     * and the store exists before migrateStoredData. Migration runs before initListAdapter, so
     * stored prices are already in the current locale's format when anything parses them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appPreferences = new SettingsStore(this);
        themeMode = appPreferences.getTheme();
        setContentView(themeMode == AppConstants.THEME_WHITE ? R.layout.activity_stock_portfolios : R.layout.activity_stock_portfolios_black);

        localeTag = appPreferences.getLocale();

        allProfitView = (TextView) findViewById(R.id.tvAllProfit);
        allProfitChangeView = (TextView) findViewById(R.id.tvAllProfitChange);
        totalCostView = (TextView) findViewById(R.id.tvTotalCost);
        totalValueView = (TextView) findViewById(R.id.tvTotalCurrentValue);

        // number format.
        String[] localeTagSet = localeTag.split("-");
        final Locale localePortfolio = new Locale(localeTagSet[0], localeTagSet[1]);
        numberFormat = NumberFormat.getNumberInstance(localePortfolio);
        numberFormat.setMaximumFractionDigits(2);

        listView = (ListView) findViewById(R.id.stockPortfoliosList);
        handler = new ResultHandler();
        portfolioStore = new PortfolioStore(this);

        // setup
        migrateStoredData();
        initListAdapter();

        getInfoButton = ((Button) findViewById(R.id.btnGetStockPortfoliosInfo));
        getInfoButton.setOnClickListener(this);
        addButton = ((Button) findViewById(R.id.btnAddStockPortfolios));
        addButton.setOnClickListener(this);
        deleteButton = ((Button) findViewById(R.id.btnDeleteStockPortfolios));
        deleteButton.setOnClickListener(this);

        setupItemClick();

        // load ad
        if (adsEnabled)
        {
            adManager = new AdManager(this);
            adManager.load();
        }
    }

    /**
     * Persists the current arrays through saveAll before clearing the list and dropping the store
     * reference; the stored market price fields come out empty.
     */
    @Override
    public void onDestroy()
    {
        if (adsEnabled)
            this.adManager.destroy();

        super.onDestroy();
        dismissProgress();

        saveAll();
        stockList.clear();
        portfolioStore = null;
    }

    @Override
    public void onPause() {
        if (adsEnabled) this.adManager.pause();
        super.onPause();
    }

    /**
     * Refreshing on every resume also re-quotes after returning from the search screen or after a
     * settings change.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adsEnabled) this.adManager.resume();
        refreshView();
    }

    /**
     * Runs on the main looper so quote results can update views directly. Message codes: 100 leads
     * to the CID second stage, 1 and 102 carry quote data, and 3, 5, 8, 101 and 103 are errors.
     * Other codes are ignored.
     */
    public class ResultHandler extends Handler
    {
        public ResultHandler()
        {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg)
        {
            // Results that arrive after the activity is destroyed are dropped, since its views and
            // store are gone.
            if (isDestroyed())
            {
                return;
            }
            Bundle bundle;
            switch (msg.what)
            {
                case 100:
                    bundle = msg.getData();
                    requestCidQuotes(bundle);
                    break;

                // quote data received
                case 1:
                case 102:
                    bundle = msg.getData();
                    // The progress dialog is closed before the rows are filled, so it is gone even
                    // when the data turns out to be unusable.
                    dismissProgress();
                    applyQuoteBundle(bundle);
                    break;

                // network or request errors
                case 3:
                case 5:
                case 8:
                case 101:
                case 103:
                    dismissProgress();
                    showError(getStringRes(R.string.str_netwrok_error));
                    // Errors show both the dialog and placeholder rows, so the cost column stays
                    // visible without prices.
                    resetQuoteFields();
                    break;

                default:
                    break;
            }
        }
    }

}
