/*
 * After the parent adapter binds a row, getView overwrites tvRate with the row's rate shown to
 * decimalPlaces digits and fills tvAmount with inputAmount times that rate. It then sets
 * tvCountry's text from the row map and gives both tvAmount and tvCountry a color. inputAmount and
 * decimalPlaces are read fresh on every getView call.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrilix.yourusstockcurrency.R;

import java.text.NumberFormat;
import java.util.List;
import java.util.Map;

// Rate rows: the rate with the chosen decimal places, the country, and the typed amount converted at the rate.
public class RateListAdapter extends StockResultAdapter {
    private String inputAmount;
    private int decimalPlaces;

    public RateListAdapter(Context context, List<? extends Map<String, ?>> rows, int resource, String[] from, int[] to,
                           String inputAmount, int theme, int decimalPlaces) {
        super(context, rows, resource, from, to, theme);
        this.inputAmount = inputAmount;
        this.decimalPlaces = decimalPlaces;
    }

    /**
     * Like the other two setters, this only stores the value, and rows show it the next time
     * getView runs.
     */
    public void setInputAmount(String inputAmount) {
        this.inputAmount = inputAmount;
    }

    public void setTheme(int theme) {
        this.theme = theme;
    }

    public void setDecimalPlaces(int decimalPlaces) {
        this.decimalPlaces = decimalPlaces;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        Map<?, ?> item = (Map<?, ?>) getItem(position);
        // Both digit limits equal decimalPlaces, so 30.46 with 1 place shows "30.5", and the
        // default locale picks the separators.
        NumberFormat format = NumberFormat.getInstance();
        format.setMinimumFractionDigits(decimalPlaces);
        format.setMaximumFractionDigits(decimalPlaces);
        String amount = "";
        try {
            // A null or non-numeric tvRate throws here, which leaves tvRate as the parent set it
            // and the amount empty. A bad inputAmount throws one line later, after the rate is
            // already shown.
            double rate = Double.parseDouble((String) item.get("tvRate"));
            ((TextView) row.findViewById(R.id.tvRate)).setText(format.format(rate));
            amount = format.format(Double.parseDouble(inputAmount) * rate);
        } catch (Exception e) {
            // no rate yet, or no amount typed
        }
        TextView tvAmount = (TextView) row.findViewById(R.id.tvAmount);
        tvAmount.setText(amount);
        // The country then copies the amount's color, so both end up with tvName's current color.
        tvAmount.setTextColor(((TextView) row.findViewById(R.id.tvName)).getCurrentTextColor());
        TextView tvCountry = (TextView) row.findViewById(R.id.tvCountry);
        tvCountry.setText((String) item.get("tvCountry"));
        tvCountry.setTextColor(tvAmount.getCurrentTextColor());
        return row;
    }
}
