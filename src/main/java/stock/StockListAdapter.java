/*
 * Fills each portfolio row itself instead of using SimpleAdapter's binding. For each of the nine
 * keys, it writes the map's value, or "-" when the value is missing or "e", into the view at the
 * same index of IDS. The change, total-profit and profit-percent views are coloured by the sign of
 * their text, and every other view takes the theme's plain colour. The from and to arrays passed
 * in go only to the superclass, so the row always shows the fixed KEYS and IDS pairs.
 */
package stock;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorrilix.yourusstockcurrency.R;

import java.util.List;
import java.util.Map;

import common.AppConstants;

// Portfolio rows: symbol, name, price, change, quantity, cost, value, profit and profit %,
// the change and the profit coloured by their sign ("e" marks a value the quote lacked).
public class StockListAdapter extends SimpleAdapter {
    /**
     * Must stay index-aligned with IDS: key i is written into view IDS[i], for example
     * "tvStockChange" into R.id.tvChange and "tvStockPrice" into R.id.tvStrikePrice.
     */
    private static final String[] KEYS = {"tvStockNumber", "tvStockName", "tvStockPrice", "tvStockChange", "tvBuyQty1",
            "tvTotalBuyValue", "tvTotalCurrentValue", "tvTotalProfit", "tvProfitChange"};
    private static final int[] IDS = {R.id.tvStockNumber, R.id.tvStockName, R.id.tvStrikePrice, R.id.tvChange, R.id.tvBuyQty1,
            R.id.tvTotalBuyValue, R.id.tvTotalCurrentValue, R.id.tvTotalProfit, R.id.tvProfitChange};

    private final LayoutInflater inflater;
    private final int resource;
    private final int theme;

    public StockListAdapter(Context context, List<? extends Map<String, ?>> items, int resource, String[] from, int[] to, int theme) {
        super(context, items, resource, from, to);
        this.inflater = LayoutInflater.from(context);
        this.resource = resource;
        this.theme = theme;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row has every text and colour rewritten below, so no value from its old
        // position stays visible.
        View row = convertView != null ? convertView : inflater.inflate(resource, parent, false);
        Map<?, ?> item = (Map<?, ?>) getItem(position);
        int plain = theme == AppConstants.THEME_WHITE ? Color.BLACK : Color.WHITE;
        row.setBackgroundColor(theme == AppConstants.THEME_WHITE ? Color.WHITE : Color.BLACK);
        for (int i = 0; i < KEYS.length; i++) {
            Object value = item.get(KEYS[i]);
            String text = value == null || value.equals("e") ? "-" : value.toString();
            TextView view = (TextView) row.findViewById(IDS[i]);
            view.setText(text);
            boolean signed = IDS[i] == R.id.tvChange || IDS[i] == R.id.tvTotalProfit || IDS[i] == R.id.tvProfitChange;
            // A lone "-" for a missing value keeps the plain colour, "-1.20" turns red, and
            // "+0.50" takes the fixed positive colour.
            if (signed && text.startsWith("+")) {
                view.setTextColor(-16744448);
            } else if (signed && text.startsWith("-") && text.length() > 1) {
                view.setTextColor(Color.RED);
            } else {
                view.setTextColor(plain);
            }
        }
        return row;
    }
}
