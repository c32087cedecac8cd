/*
 * Reads the chart feed on a background thread and turns its close prices into one line data set
 * named after the label. On the main thread it hands that data to the chart and redraws it. The
 * handler learns the outcome through the message's what code. When loading fails, the chart is
 * left as it was.
 */
package k1;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import yahoo.YahooQuoteTask;

// Loads Yahoo's chart JSON and shows its closes on the line chart, labelled with the range;
// sends 1 to the handler when shown, 2 when the chart could not be loaded.
public class ChartLoadTask extends AsyncTask<String, Void, LineData> {
    private final Context context;
    private final LineChart chart;
    private final String label;
    private final Handler handler;

    public ChartLoadTask(Context context, LineChart chart, String label, Handler handler) {
        this.context = context;
        this.chart = chart;
        this.label = label;
        this.handler = handler;
    }

    @Override
    protected LineData doInBackground(String... urls) {
        try {
            // Only the first result is used. Any network, JSON or missing-key error lands in the
            // catch and becomes null.
            JSONObject result = new JSONObject(YahooQuoteTask.read(urls[0]))
                    .getJSONObject("chart").getJSONArray("result").getJSONObject(0);
            JSONArray closes = result.getJSONObject("indicators").getJSONArray("quote").getJSONObject(0).getJSONArray("close");
            List<Entry> entries = new ArrayList<>();
            for (int i = 0; i < closes.length(); i++) {
                // Null closes are skipped, but x stays the array index. So [10, null, 12] gives
                // points at x 0 and 2, and the gap keeps its place.
                if (!closes.isNull(i)) {
                    entries.add(new Entry(i, (float) closes.getDouble(i)));
                }
            }
            return new LineData(new LineDataSet(entries, label));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(LineData data) {
        // Null means doInBackground failed, and the chart's data is not touched.
        if (data == null) {
            handler.sendEmptyMessage(2);
            return;
        }
        chart.setData(data);
        chart.invalidate();
        handler.sendEmptyMessage(1);
    }
}
