/*
 * Lets SimpleAdapter bind the mapped values and then recolours the result. The row background and
 * each TextView among the target ids get the colours of the white or the black theme.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import common.AppConstants;

// Rows bound as SimpleAdapter binds them, coloured for the white or the black theme.
public class StockResultAdapter extends SimpleAdapter {
    protected int theme;
    private final int[] to;

    public StockResultAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, int theme) {
        super(context, data, resource, from, to);
        // Kept so that getView can find each bound view again by its id.
        this.to = to;
        this.theme = theme;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        boolean white = theme == AppConstants.THEME_WHITE;
        row.setBackgroundColor(white ? Color.WHITE : Color.BLACK);
        // Target views that are not TextViews keep their own colours.
        for (int id : to) {
            View view = row.findViewById(id);
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(white ? Color.BLACK : Color.WHITE);
            }
        }
        return row;
    }
}
