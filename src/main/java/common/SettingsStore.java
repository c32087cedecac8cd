/*
 * Wraps the private "settings" SharedPreferences with typed getters and setters, each falling back
 * to a fixed default when its key is absent. Watch-lists are stored as one string per page under
 * "stocks_<page>". In that string, records are split by "@@" and fields by ";", and the count and
 * lookup helpers parse this format. Every write goes through apply(). init must run before the
 * first page is read, or that page starts empty.
 */
package common;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorrilix.yourusstockcurrency.R;

import java.util.Locale;

// The app's settings, one SharedPreferences store for the stock and the exchange-rate screens.
public class SettingsStore {
    /**
     * Four watch-list records, each in the form type;symbol;name;-;- and closed by "@@", which is
     * the format that hasStock and getStockCount parse.
     */
    private static final String DEFAULT_STOCKS = "NMS;AAPL;Apple Inc.;-;-@@NMS;MSFT;Microsoft Corporation;-;-@@"
            + "NMS;GOOG;Alphabet Inc.;-;-@@NYQ;IBM;International Business Machines;-;-@@";

    private final Context context;
    private final SharedPreferences prefs;

    public SettingsStore(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    // first start: the first page gets a few stocks to watch
    public void init() {
        // The flag makes this run once per install, so a first page that the user later empties is
        // not refilled.
        if (!prefs.getBoolean("initialized", false)) {
            prefs.edit().putBoolean("initialized", true).putString("stocks_1", DEFAULT_STOCKS).apply();
        }
    }

    private String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    /**
     * apply() writes to disk in the background, but a getter called right after it already sees
     * the new value in memory.
     */
    private void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    private void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public int getTheme() {
        return prefs.getInt("theme", AppConstants.THEME_WHITE);
    }

    public void setTheme(int theme) {
        putInt("theme", theme);
    }

    public String getCurrentPage() {
        return getString("page", "1");
    }

    public void setCurrentPage(String page) {
        putString("page", page);
    }

    // A page key ("1", "2", "3") names a watch-list; a default list (holding "@@") names the indices list.
    public String getStockList(String page) {
        // An argument that already holds "@@" is itself a list, and it is returned as the default
        // when "indices" is unset.
        if (page.contains("@@")) {
            return getString("indices", page);
        }
        // An unknown page reads as "", which gives a stock count of 0 and no matches in hasStock.
        return getString("stocks_" + page, "");
    }

    public void setStockData(String page, String list) {
        putString("stocks_" + page, list);
    }

    public void setStockList(String list) {
        putString("indices", list);
    }

    public int getStockCount(String page) {
        int count = 0;
        // Empty pieces are skipped because splitting "" still yields one "" piece. For example, ""
        // counts 0 and "A;B@@C;D@@" counts 2.
        for (String item : getStockList(page).split("@@")) {
            if (item.length() > 0) {
                count++;
            }
        }
        return count;
    }

    public boolean hasStock(String stockNo, String page) {
        for (String item : getStockList(page).split("@@")) {
            String[] fields = item.split(";");
            // Field 1 is the symbol, so "NMS;AAPL;Apple Inc.;-;-" matches stockNo "AAPL". A piece
            // with fewer than two fields is passed over.
            if (fields.length > 1 && fields[1].equals(stockNo)) {
                return true;
            }
        }
        return false;
    }

    // 0: the system's language, 1: US English
    public int getNumberFormat() {
        return prefs.getInt("numberFormat", 0);
    }

    public void setNumberFormat(int format) {
        putInt("numberFormat", format);
    }

    // the locale tag "xx-YY" of the number format
    public String getLocale() {
        Locale locale = Locale.getDefault();
        // A default locale with no country, such as a bare language, also falls back, since it
        // would otherwise give an incomplete "xx-" tag.
        if (getNumberFormat() == 1 || locale.getCountry().length() == 0) {
            return "en-US";
        }
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    public int getChartMode() {
        return prefs.getInt("chartMode", 0);
    }

    public void setChartMode(int mode) {
        putInt("chartMode", mode);
    }

    public int getChartRange() {
        return prefs.getInt("chartRange", AppConstants.RANGE_1D);
    }

    public void setChartRange(int range) {
        putInt("chartRange", range);
    }

    public int getQuoteViewType() {
        return prefs.getInt("quoteViewType", AppConstants.VIEW_TEXT);
    }

    public boolean isAllStockIncluded() {
        return prefs.getBoolean("allStock", false);
    }

    public void setAllStockIncluded(boolean included) {
        prefs.edit().putBoolean("allStock", included).apply();
    }

    public String getLastTradeDate() {
        return getString("lastTradeDate", "");
    }

    public String getBaseCurrency() {
        return getString("baseCurrency", "USD");
    }

    public void setBaseCurrency(String currency) {
        putString("baseCurrency", currency);
    }

    public String[] getCurrencyCodes() {
        // split drops trailing empty strings, so the default's closing comma adds no empty code,
        // and the default yields eight codes.
        return getString("currencies", "USD,EUR,JPY,GBP,CNY,TWD,HKD,AUD,").split(",");
    }

    public void saveSelectedCodes(String codes) {
        putString("currencies", codes);
    }

    // "BASE/CODE-rate" entries separated by ";"
    public String getSavedRates() {
        return getString("rates", "");
    }

    public void setSavedRates(String rates) {
        putString("rates", rates);
    }

    public String getLastUpdateTime() {
        return getString("updateTime", "");
    }

    public void setLastUpdateTime(String time) {
        putString("updateTime", time);
    }

    public String getAmountInput() {
        return getString("amount", "1");
    }

    public void setAmountInput(String amount) {
        putString("amount", amount);
    }

    public int getDecimalPlaces() {
        return prefs.getInt("decimalPlaces", AppConstants.decimalPlaces4);
    }

    public void setDecimalPlaces(int places) {
        putInt("decimalPlaces", places);
    }

    public String getCurrencyDialogTitle() {
        return context.getString(R.string.str_select_currency);
    }
}
