/*
 * Only parse is replaced, so run still reads the URL, sets "QueryType" and "StockSize", and sends
 * the message. Every value is stored as the feed's raw string, with no number or date formatting.
 */
package google;

import android.os.Bundle;
import android.os.Handler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import common.AppConstants;
import yahoo.YahooQuoteTask;

// Reads Google's legacy quote list "// [ {t,e,l,c,cp,lt,...} ]"; sends what YahooQuoteTask sends.
public class GoogleQuoteTask extends YahooQuoteTask {
    // the feed's field for each row of AppConstants.FIELD_KEYS
    private static final String[] FIELDS = {"t", "e", "l", "c", "cp", "lt", "op", "lo", "hi", "lo52", "hi52", "vo", "eps", "pe", "beta", "mc"};

    public GoogleQuoteTask(Handler handler, String url, int mode, int queryType) {
        super(handler, url, mode, queryType);
    }

    @Override
    protected int parse(String reply, Bundle data) throws JSONException {
        // Removes every "//" so that the prefix marker no longer stops the text from parsing as a
        // JSON array.
        JSONArray quotes = new JSONArray(reply.replace("//", ""));
        for (int i = 0; i < quotes.length(); i++) {
            JSONObject quote = quotes.getJSONObject(i);
            for (int row = 0; row < AppConstants.FIELD_KEYS.length; row++) {
                // FIELDS has 16 entries and FIELD_KEYS has 18, so the date and direction rows get
                // "". A field missing from a quote also gives "".
                String value = row < FIELDS.length ? quote.optString(FIELDS[row], "") : "";
                data.putString(i + "_" + AppConstants.FIELD_KEYS[row][AppConstants.QUOTE_KEY_COLUMN], value);
            }
        }
        return quotes.length();
    }
}
