/*
 * Draws rows as the parent adapter does, then paints the background of the row at selectedIndex.
 */
package m1;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.Map;

import adapter.StockResultAdapter;

// The currencies to choose the base from; the current base currency's row is marked.
public class BaseCurrencyAdapter extends StockResultAdapter {
    private final int selectedIndex;

    public BaseCurrencyAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to,
                               int theme, int selectedIndex) {
        super(context, data, resource, from, to, theme);
        this.selectedIndex = selectedIndex;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        // Only that row's background is set here. An index outside the list, such as -1, marks no
        // row.
        if (position == selectedIndex) {
            // ARGB with alpha FF, so the color is opaque.
            row.setBackgroundColor(0xFF9AFE2E);
        }
        return row;
    }
}
