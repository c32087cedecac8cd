/*
 * Holds app-wide constants: feature switches, theme numbers, message query types, the quote and
 * search field tables with their row indices, exchange codes, chart ranges, decimal-place choices,
 * feed URLs and three currency tables. Several groups must stay in step: the FIELD_ indices with
 * the FIELD_KEYS rows, the INDEX_ values with the STOCK_FIELDS rows, and the three currency tables
 * by position. The class holds no state and cannot be instantiated.
 */
package common;

import com.lorrilix.yourusstockcurrency.R;

// Constants shared by the stock app and the exchange-rate app.
public final class AppConstants {
    // data sources and features
    public static final boolean USE_YAHOO = true;
    public static final boolean USE_GOOGLE_CID = false;
    public static final boolean USE_WEBVIEW = true;
    public static final boolean USE_APP_NEWS = true;
    public static final boolean ADS_ENABLED = true;
    public static final boolean IS_PAID = false; // no purchase is made: the app shows ads
    public static final boolean SHOW_ALL_STOCK_OPTION = false;
    public static final boolean REBOUND = false;
    public static final boolean REFRESHING_DEFAULT = false;
    public static final boolean REMOVE = false;
    public static final String adUnitId = "ca-app-pub-3940256099942544/6300978111";

    // themes
    public static final int THEME_WHITE = 0;
    /**
     * Theme numbers passed to the adapters' theme argument; CurrencyListAdapter always passes
     * THEME_WHITE.
     */
    public static final int THEME_BLACK = 1;

    // lists
    public static final int MAX_STOCKS = 30;
    public static final int FIRST_BATCH_SIZE = 10;
    public static final int COL_STOCK_NUMBER = 0;
    public static final int COL_STOCK_NAME = 1;

    // quote requests: mode and query type (the query type comes back as the bundle's "QueryType")
    public static final int QUOTE_MODE = 1;
    /**
     * YahooQuoteTask.run puts the query type it was built with into the bundle under "QueryType".
     * DataFetchThread starts with QUERY_SUMMARY and switches to QUERY_MARKET_DATE when the trade
     * date differs, while StockDataFetcher uses QUERY_QUOTES.
     */
    public static final int QUERY_QUOTES = 1;
    public static final int QUERY_SUMMARY = 2;
    public static final int QUERY_MARKET_DATE = 3;

    // quote fields: bundle key ("i_key" for the i-th quote) and the feed's JSON field
    public static final int QUOTE_KEY_COLUMN = 0;
    /**
     * Row order is the contract here. YahooQuoteTask.parse picks each row's formatting by its
     * index, GoogleQuoteTask pairs its own field list with these rows by position, and the FIELD_
     * constants below name the rows. Inserting a row therefore shifts all of them. Column 0
     * becomes the bundle key suffix, so row 2 of quote 0 is stored as "0_price".
     */
    public static final String[][] FIELD_KEYS = {
        {"symbol", "symbol"},
        {"exchange", "exchange"},
        {"price", "regularMarketPrice"},
        {"change", "regularMarketChange"},
        {"changePercent", "regularMarketChangePercent"},
        {"time", "regularMarketTime"},
        {"open", "regularMarketOpen"},
        {"dayLow", "regularMarketDayLow"},
        {"dayHigh", "regularMarketDayHigh"},
        {"weekLow", "fiftyTwoWeekLow"},
        {"weekHigh", "fiftyTwoWeekHigh"},
        {"volume", "regularMarketVolume"},
        {"eps", "epsTrailingTwelveMonths"},
        {"pe", "trailingPE"},
        {"beta", "beta"},
        {"marketCap", "marketCap"},
        {"date", "date"},
        {"direction", "direction"},
    };
    public static final int SYMBOL_FIELD = 0;
    /**
     * Each index must equal its row in FIELD_KEYS; for example, FIELD_PRICE is 2 and row 2 is
     * price/regularMarketPrice. parse treats every row below FIELD_PRICE as a plain string.
     */
    public static final int FIELD_PRICE = 2;
    public static final int FIELD_CHANGE = 3;
    public static final int FIELD_CHANGE_PERCENT = 4;
    public static final int FIELD_DATE_TIME = 5;
    public static final int FIELD_OPEN = 6;
    public static final int FIELD_DAY_LOW = 7;
    public static final int FIELD_DAY_HIGH = 8;
    public static final int FIELD_WEEK_LOW = 9;
    public static final int FIELD_WEEK_HIGH = 10;
    public static final int FIELD_VOLUME = 11;
    public static final int FIELD_EPS = 12;
    public static final int FIELD_PE_RATIO = 13;
    public static final int FIELD_BETA = 14;
    public static final int FIELD_MARKET_CAP = 15;
    /**
     * GoogleQuoteTask's field list stops before rows 16 and 17, so it always stores "" under
     * "i_date" and "i_direction".
     */
    public static final int KEY_DATE = 16;
    public static final int DIRECTION_FIELD = 17;

    // market summary: last price, previous close, change, trade date, last trade time
    public static final String[] SUMMARY_KEYS = {"summaryPrice", "summaryPreviousClose", "summaryChange", "summaryDate", "summaryLast"};

    // search results: bundle key and the feed's JSON field
    public static final String[][] STOCK_FIELDS = {
        {"symbol", "symbol"},
        {"name", "shortname"},
        {"type", "exchange"},
        {"exchDisp", "exchDisp"},
    };
    /**
     * Row indices into STOCK_FIELDS. StockDataFetcher stores each row as "i_" plus column 0, so
     * "0_name" holds the first result's shortname.
     */
    public static final int INDEX_NUMBER = 0;
    public static final int INDEX_NAME = 1;
    public static final int INDEX_STOCK_TYPE = 2;
    public static final int INDEX_EXCH_DISP = 3;

    // exchanges whose symbols keep their ".suffix"
    public static final String[][] SYMBOL_TABLE = {
        {"NYQ", "NYSE"}, {"NMS", "NASDAQ"}, {"NGM", "NASDAQ"}, {"NCM", "NASDAQ"}, {"ASE", "NYSE American"}, {"PCX", "NYSE Arca"},
    };

    // chart ranges
    public static final int RANGE_1D = 0;
    /**
     * Chart ranges 0 to 6, the same numbering ChartConfig.mode documents.
     */
    public static final int RANGE_5D = 1;
    public static final int RANGE_1M = 2;
    public static final int RANGE_6M = 3;
    public static final int RANGE_1Y = 4;
    public static final int RANGE_3Y = 5;
    public static final int RANGE_5Y = 6;

    public static final int VIEW_TEXT = 0;

    // decimal places of the exchange rates
    public static final int decimalPlaces0 = 0;
    public static final int decimalPlaces1 = 1;
    public static final int decimalPlaces2 = 2;
    public static final int decimalPlaces3 = 3;
    public static final int decimalPlaces4 = 4;

    public static final int requestCode = 1;

    /**
     * A search URL is the prefix, then the query, then the suffix, which sets quotesCount to 20.
     */
    public static final String SEARCH_URL_PREFIX = "https://query2.finance.yahoo.com/v1/finance/search?q=";
    public static final String SEARCH_URL_SUFFIX = "&quotesCount=20";
    public static final String YAHOO_CHART_URL = "https://finance.yahoo.com/chart/";
    public static final String YAHOO_FINANCE_URL = "https://finance.yahoo.com/quote/";

    // currencies, their countries and flags
    public static final String[] currencyCodes = {
        "USD", "EUR", "JPY", "GBP", "CNY", "TWD", "HKD", "AUD", "CAD", "CHF", "KRW", "SGD", "INR", "NZD", "THB", "MXN",
    };
    /**
     * Parallel to currencyCodes: index i here and in flagIds belongs to currencyCodes[i]. All
     * three arrays hold 16 entries, and a new currency must go at the same position in each.
     */
    public static final int[] countryNameIds = {
        R.string.country_usd, R.string.country_eur, R.string.country_jpy, R.string.country_gbp,
        R.string.country_cny, R.string.country_twd, R.string.country_hkd, R.string.country_aud,
        R.string.country_cad, R.string.country_chf, R.string.country_krw, R.string.country_sgd,
        R.string.country_inr, R.string.country_nzd, R.string.country_thb, R.string.country_mxn,
    };
    public static final int[] flagIds = {
        R.drawable.flag_usd, R.drawable.flag_eur, R.drawable.flag_jpy, R.drawable.flag_gbp,
        R.drawable.flag_cny, R.drawable.flag_twd, R.drawable.flag_hkd, R.drawable.flag_aud,
        R.drawable.flag_cad, R.drawable.flag_chf, R.drawable.flag_krw, R.drawable.flag_sgd,
        R.drawable.flag_inr, R.drawable.flag_nzd, R.drawable.flag_thb, R.drawable.flag_mxn,
    };

    /**
     * Private, so the class is never instantiated and is only a holder of static values.
     */
    private AppConstants() {
    }
}
