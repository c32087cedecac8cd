/*
 * The quote JSON is read and parsed on a background thread into a map from symbol to rate. The
 * rows are then updated on the main thread in onPostExecute, which is the only place the list is
 * changed. Rows whose pair is absent from the reply keep their old rate.
 */
package task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import yahoo.YahooQuoteTask;

// Fetches the rates of the rows ("BASE/CODE" in tvName) from the quotes of "BASECODE=X" and puts
// each into the row's tvRate; then sends 1 to the handler, or 2 when the update failed (rows unchanged).
public class RateFetchTask extends AsyncTask<String, Void, Map<String, String>> {
    private final List<Map<String, Object>> rows;
    private final Context context;
    private final Handler handler;

    public RateFetchTask(List<Map<String, Object>> rows, Context context, Handler handler) {
        this.rows = rows;
        this.context = context;
        this.handler = handler;
    }

    @Override
    protected Map<String, String> doInBackground(String... urls) {
        try {
            JSONArray result = new JSONObject(YahooQuoteTask.read(urls[0]))
                    .getJSONObject("quoteResponse").getJSONArray("result");
            Map<String, String> rates = new HashMap<>();
            for (int i = 0; i < result.length(); i++) {
                JSONObject quote = result.getJSONObject(i);
                // toPlainString avoids exponent form, so 0.0001 becomes "0.00010" instead of
                // "1.0E-4". RateListAdapter still parses either form as a double.
                rates.put(quote.getString("symbol"), BigDecimal.valueOf(quote.getDouble("regularMarketPrice")).toPlainString());
            }
            return rates;
        } catch (Exception e) {
            // Any failure, including a reply without quoteResponse, discards the whole update.
            return null;
        }
    }

    @Override
    protected void onPostExecute(Map<String, String> rates) {
        if (rates == null) {
            handler.sendEmptyMessage(2);
            return;
        }
        for (Map<String, Object> row : rows) {
            // A row named "USD/TWD" is looked up as "USDTWD=X".
            String rate = rates.get(((String) row.get("tvName")).replace("/", "") + "=X");
            if (rate != null) {
                row.put("tvRate", rate);
            }
        }
        handler.sendEmptyMessage(1);
    }
}
