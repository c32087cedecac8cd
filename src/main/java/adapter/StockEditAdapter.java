/*
 * Binds one row per entry of names to edit_list_item, and reads details, types and checkedFlags at
 * the same position, so those lists must be at least as long as names. When types is null the name
 * is shown unchanged. When checkedFlags is null the check box is hidden and nothing is written
 * back. Ticking a box writes 1 or 0 straight into the caller's checkedFlags list, because the
 * adapter keeps the caller's lists rather than copies.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lorrilix.yourusstockcurrency.R;

import java.util.ArrayList;

import common.AppConstants;
import t1.StockIdFormatter;

// Rows of a name and its detail, each with a check box that sets its flag (1 checked, 0 not)
// when flags are given; a stock's name is shown as StockIdFormatter shows it.
public class StockEditAdapter extends BaseAdapter {
    /**
     * The row count comes from this list, and the other lists are indexed by the same position.
     */
    private final ArrayList<String> names;
    private final ArrayList<String> details;
    /**
     * Shared with the caller and written by the check-box listener; null hides every check box.
     */
    private final ArrayList<Integer> checkedFlags;
    /**
     * The exchange type of each row, passed to StockIdFormatter; null shows names as stored.
     */
    private final ArrayList<String> types;
    /**
     * Compared only with AppConstants.THEME_WHITE; any other value gives a black background and
     * white text.
     */
    private final int theme;

    public StockEditAdapter(Context context, ArrayList<String> names, ArrayList<String> details,
                            ArrayList<Integer> checkedFlags, ArrayList<String> types, int theme) {
        this.names = names;
        this.details = details;
        this.checkedFlags = checkedFlags;
        this.types = types;
        this.theme = theme;
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, so every text, colour and check state below is set
        // again for each position.
        View row = convertView != null ? convertView : LayoutInflater.from(parent.getContext()).inflate(R.layout.edit_list_item, parent, false);
        int color = theme == AppConstants.THEME_WHITE ? Color.BLACK : Color.WHITE;
        row.setBackgroundColor(theme == AppConstants.THEME_WHITE ? Color.WHITE : Color.BLACK);
        TextView name = (TextView) row.findViewById(R.id.tvName);
        name.setText(types == null ? names.get(position) : StockIdFormatter.format(names.get(position), types.get(position)));
        name.setTextColor(color);
        TextView detail = (TextView) row.findViewById(R.id.tvDetail);
        detail.setText(details.get(position));
        detail.setTextColor(color);
        CheckBox check = (CheckBox) row.findViewById(R.id.chkItem);
        check.setVisibility(checkedFlags == null ? View.GONE : View.VISIBLE);
        if (checkedFlags != null) {
            // The old listener is cleared first because a recycled row still carries the listener
            // of its previous position; without this, setChecked would write this row's state into
            // that old index.
            check.setOnCheckedChangeListener(null);
            check.setChecked(checkedFlags.get(position) == 1);
            // The position is captured at each bind, so ticking row 3 sets checkedFlags[3] to 1
            // and unticking it sets it back to 0.
            check.setOnCheckedChangeListener((button, checked) -> checkedFlags.set(position, checked ? 1 : 0));
        }
        return row;
    }
}
