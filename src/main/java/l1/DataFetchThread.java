/*
 * Builds the quote URL for one symbol from the locale setting and lets the inherited run fetch it.
 * Only parse differs: it reads the first quote and writes its price, previous close, change and
 * trade date as plain strings. The caller passes the trade date it last saw, and the message's
 * QueryType tells it whether the market date has moved.
 */
package l1;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.lorrilix.yourusstockcurrency.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import common.AppConstants;
import common.SettingsStore;
import yahoo.YahooQuoteTask;

// Reads the market summary (the Dow): sends it as QUERY_MARKET_DATE when the trade date is not
// the one given, else as QUERY_SUMMARY, under AppConstants.SUMMARY_KEYS.
public class DataFetchThread extends YahooQuoteTask {
    private final String lastTradeDate;

    public DataFetchThread(Context context, Handler handler, String lastTradeDate) {
        // The string resource is formatted with the locale from SettingsStore, and the symbol
        // "^DJI" is appended.
        super(handler, context.getString(R.string.new_yahoo_url, new SettingsStore(context).getLocale()) + "^DJI",
                AppConstants.QUOTE_MODE, AppConstants.QUERY_SUMMARY);
        this.lastTradeDate = lastTradeDate;
    }

    @Override
    protected int parse(String reply, Bundle data) throws JSONException {
        JSONObject quote = new JSONObject(reply).getJSONObject("quoteResponse").getJSONArray("result").getJSONObject(0);
        String[] keys = AppConstants.SUMMARY_KEYS;
        double price = quote.getDouble("regularMarketPrice");
        // The feed gives seconds, so the value is multiplied by 1000 for Date's milliseconds. The
        // day is taken in the device's default time zone.
        String tradeDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(quote.getLong("regularMarketTime") * 1000));
        data.putString(keys[0], String.valueOf(price));
        data.putString(keys[1], String.valueOf(quote.getDouble("regularMarketPreviousClose")));
        data.putString(keys[2], String.valueOf(quote.getDouble("regularMarketChange")));
        data.putString(keys[3], tradeDate);
        data.putString(keys[4], String.valueOf(price));
        // run puts QUERY_SUMMARY before it calls parse, so this later put wins. A null
        // lastTradeDate never matches, so it always yields QUERY_MARKET_DATE.
        if (!tradeDate.equals(lastTradeDate)) {
            data.putInt("QueryType", AppConstants.QUERY_MARKET_DATE);
        }
        return 1;
    }
}
