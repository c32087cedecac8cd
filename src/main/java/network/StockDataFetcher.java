/*
 * Replaces only parse: run still fetches, sets QueryType and sends the result codes. parse copies
 * each search result's fields from the "quotes" array as raw strings.
 */
package network;

import android.os.Bundle;
import android.os.Handler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import common.AppConstants;
import yahoo.YahooQuoteTask;

// Searches stocks by name or symbol: sends 1 with "StockSize" and the STOCK_FIELDS keys, 5 or 8 on failure.
public class StockDataFetcher extends YahooQuoteTask {
    private final boolean ending;

    public StockDataFetcher(Handler handler, String url, boolean ending) {
        super(handler, url, AppConstants.QUOTE_MODE, AppConstants.QUERY_QUOTES);
        this.ending = ending;
    }

    @Override
    protected int parse(String reply, Bundle data) throws JSONException {
        JSONArray quotes = new JSONObject(reply).getJSONArray("quotes");
        for (int i = 0; i < quotes.length(); i++) {
            JSONObject quote = quotes.getJSONObject(i);
            for (String[] field : AppConstants.STOCK_FIELDS) {
                // Keys are "i_" plus STOCK_FIELDS column 0, such as "0_symbol". A missing field is
                // stored as "".
                data.putString(i + "_" + field[0], quote.optString(field[1], ""));
            }
        }
        // The constructor's flag is passed back unchanged in the same bundle as the results.
        data.putBoolean("ending", ending);
        return quotes.length();
    }
}
