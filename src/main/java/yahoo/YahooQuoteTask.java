/*
 * Runs on its own thread. run reads the URL, stores the query type, calls parse to fill the
 * bundle, records the count parse returns as StockSize, and sends one message to the handler.
 * Subclasses change only parse, so every fetcher built on it shares the same message codes and
 * bundle keys. read is static, and the AsyncTask loaders call it directly.
 */
package yahoo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import common.AppConstants;

// Reads Yahoo's quote feed. Sends 1 with the quotes ("i_key" strings, "StockSize", "QueryType"),
// 5 when the connection fails, 8 when the reply can't be read.
public class YahooQuoteTask extends Thread {
    protected final Handler handler;
    protected final String url;
    private final int mode;
    private final int queryType;

    public YahooQuoteTask(Handler handler, String url, int mode, int queryType) {
        this.handler = handler;
        this.url = url;
        this.mode = mode;
        this.queryType = queryType;
    }

    /**
     * Blocks the calling thread. Connection and read waits are each capped at five seconds, and a
     * timeout surfaces as an IOException.
     */
    public static String read(String address) throws IOException {
        URLConnection connection = new URL(address).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            // The whole body is buffered and then decoded as UTF-8.
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    // the locale the URL asks for ("lang=xx-YY"), else the system's
    protected Locale locale() {
        // For "...?lang=en-US&region=US", start points at "lang=" and the tag runs from start+5 to
        // the next '&', giving en-US. Without a later '&', the tag runs to the end of the URL.
        int start = url.indexOf("lang=");
        if (start < 0) {
            return Locale.getDefault();
        }
        int end = url.indexOf('&', start);
        return Locale.forLanguageTag(url.substring(start + 5, end < 0 ? url.length() : end));
    }

    // Fills the bundle from the reply and returns the number of quotes.
    protected int parse(String reply, Bundle data) throws JSONException {
        JSONArray result = new JSONObject(reply).getJSONObject("quoteResponse").getJSONArray("result");
        Locale locale = locale();
        NumberFormat decimal = NumberFormat.getNumberInstance(locale);
        decimal.setMinimumFractionDigits(2);
        // Prices and ratios show exactly two decimals in that locale, e.g. 1234.5 as "1,234.50" in
        // en-US. Volume and market cap use whole numbers instead.
        decimal.setMaximumFractionDigits(2);
        NumberFormat whole = NumberFormat.getIntegerInstance(locale);
        for (int i = 0; i < result.length(); i++) {
            JSONObject quote = result.getJSONObject(i);
            for (int row = 0; row < AppConstants.FIELD_KEYS.length; row++) {
                String field = AppConstants.FIELD_KEYS[row][1];
                String value;
                // A field the quote lacks is stored as "", so every key exists for every quote.
                if (!quote.has(field)) {
                    value = "";
                } else if (row < AppConstants.FIELD_PRICE) { // symbol and exchange
                    value = quote.getString(field);
                } else if (row == AppConstants.FIELD_DATE_TIME) {
                    // The feed's seconds become milliseconds and are shown as a short date and
                    // time in the URL's locale.
                    value = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale)
                            .format(new Date(quote.getLong(field) * 1000));
                } else if (row == AppConstants.FIELD_VOLUME || row == AppConstants.FIELD_MARKET_CAP) {
                    value = whole.format(quote.getLong(field));
                } else {
                    double number = quote.getDouble(field);
                    // Only a positive change gets "+", so 1.5 becomes "+1.50". Negatives carry
                    // their own minus, and the percent row gets no sign added.
                    value = (row == AppConstants.FIELD_CHANGE && number > 0 ? "+" : "") + decimal.format(number);
                }
                data.putString(i + "_" + AppConstants.FIELD_KEYS[row][AppConstants.QUOTE_KEY_COLUMN], value);
            }
        }
        return result.length();
    }

    @Override
    public void run() {
        Message message = new Message();
        Bundle data = new Bundle();
        try {
            String reply = read(url);
            // This is put before parse, so a parse that puts its own QueryType, as
            // DataFetchThread's does, overrides it.
            data.putInt("QueryType", queryType);
            data.putInt("StockSize", parse(reply, data));
            message.what = 1;
        } catch (IOException e) {
            message.what = 5;
        } catch (JSONException | RuntimeException e) {
            message.what = 8;
        }
        message.setData(data);
        handler.sendMessage(message);
    }
}
