/*
 * Renders rows of a stock index list from a list of string-valued maps, one map per row. getView
 * picks a light or dark binding from the style field, which setThemeMode can change for later
 * renders. Both bindings fill the same row layout and apply the same text rules, and differ only
 * in their colors. Count, item and id all come from the list handed to the constructor, read at
 * render time.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorrilix.yourusstockcurrency.R;

import java.util.List;
import java.util.Map;

import common.AppConstants;

public class StockIndicesAdapter extends SimpleAdapter {
    private LayoutInflater inflater;
    /**
     * Refers to the same list object passed to super, so its size and entries at render time
     * decide what each row shows.
     */
    private List<Map<String, Object>> items;
    /**
     * AppConstants.THEME_WHITE selects the light binding; any other value selects the dark one.
     */
    private int style;

    public StockIndicesAdapter(Context context, List<Map<String, Object>> data, int resource, String[] from, int[] to, int style) {
        super(context, data, resource, from, to);
        this.style = style;
        this.inflater = LayoutInflater.from(context);
        this.items = data;
    }

    /**
     * Does not itself redraw anything; only rows bound after this call pick up the new colors.
     */
    public void setThemeMode(int style) {
        this.style = style;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot, not the entry, when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return this.style == AppConstants.THEME_WHITE ? bindLightRow(position, convertView) : bindDarkRow(position, convertView);
    }

    public View bindLightRow(int position, View convertView) {
        // A recycled row is reused as is, so any view state that depends on the data must be set
        // below, or it keeps the previous row's value.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.stock_list_item_stock_indices_activity, null);
        }
        Map<String, Object> rowData = this.items.get(position);
        // uiChange must be non-null; "0", "1" and "2" each set a background, and any other value
        // leaves the recycled row's background unchanged.
        String uiChange = (String) rowData.get("uiChange");
        LinearLayout itemLayout = (LinearLayout) convertView.findViewById(R.id.stock_list_item_layout);
        int upDownStatus = 0;
        if (uiChange.equals("0")) {
            itemLayout.setBackgroundColor(Color.WHITE);
        } else if (uiChange.equals("1")) {
            itemLayout.setBackgroundColor(805293056);
        } else if (uiChange.equals("2")) {
            itemLayout.setBackgroundColor(804290688);
        }
        String stockNumber = (String) rowData.get("tvStockNumber");
        // stockNumber must be non-null. A leading caret is stripped, then everything from the last
        // dot on: "^DJI" becomes "DJI" and "0050.TW" becomes "0050"; a dot at index 0 is kept
        // because lastIndex must be above 0.
        if (stockNumber.startsWith("^")) {
            stockNumber = stockNumber.substring(1, stockNumber.length());
        }
        int lastIndex = stockNumber.lastIndexOf(".");
        if (lastIndex > 0) {
            stockNumber = stockNumber.substring(0, lastIndex);
        }
        ((TextView) convertView.findViewById(R.id.tvStockNumber)).setText(stockNumber);
        String stockName = (String) rowData.get("tvStockName");
        TextView tvStockName = (TextView) convertView.findViewById(R.id.tvStockName);
        tvStockName.setTextColor(Color.BLACK);
        tvStockName.setText(stockName);
        String time = (String) rowData.get("tvTime");
        TextView tvTime = (TextView) convertView.findViewById(R.id.tvTime);
        tvTime.setTextColor(Color.GRAY);
        tvTime.setText(time);
        String strikePrice = (String) rowData.get("tvStrikePrice");
        TextView tvStrikePrice = (TextView) convertView.findViewById(R.id.tvStrikePrice);
        tvStrikePrice.setText(strikePrice);
        tvStrikePrice.setTextColor(Color.BLACK);
        // A strike price of "-" forces the change column to show "-" whatever tvChange holds.
        boolean hideChange = strikePrice != null && strikePrice.equals("-");
        String changeValue = (String) rowData.get("tvChange");
        TextView tvChange = (TextView) convertView.findViewById(R.id.tvChange);
        // tvChange must be non-null here, since equals is called on it before any null check.
        if (hideChange || changeValue.equals("-")) {
            tvChange.setTextColor(Color.BLACK);
            tvChange.setText("-");
        } else {
            // An empty change string skips the sign handling, so the text is set empty and the
            // text color stays whatever the recycled view had.
            if (changeValue.length() > 0) {
                // A leading "+" or "-" becomes an up or down triangle and records the direction in
                // upDownStatus for the percent column: "+1.25" shows as "△1.25" with upDownStatus
                // 1, "-0.40" as "▽0.40" with upDownStatus 2.
                if (changeValue.substring(0, 1).equals("+")) {
                    changeValue = "\u25b3" + changeValue.substring(1, changeValue.length());
                    tvChange.setTextColor(-16744448);
                    upDownStatus = 1;
                } else if (changeValue.substring(0, 1).equals("-")) {
                    changeValue = "\u25bd" + changeValue.substring(1, changeValue.length());
                    tvChange.setTextColor(Color.RED);
                    upDownStatus = 2;
                } else {
                    tvChange.setTextColor(Color.BLACK);
                }
            }
            tvChange.setText(changeValue);
        }
        String changePercent = (String) rowData.get("tvChangePercent");
        TextView tvChangePercent = (TextView) convertView.findViewById(R.id.tvChangePercent);
        // Null or empty percent text is set unchanged and keeps the recycled color. Otherwise a
        // rise gets a "+" prefix, a fall gets no added sign, and anything but "-" gets a "%"
        // suffix: "0.85" after a rise shows "+0.85%", while "-" stays "-".
        if (changePercent != null && changePercent.length() > 0) {
            if (upDownStatus == 1) {
                tvChangePercent.setTextColor(-16744448);
                changePercent = "+" + changePercent;
            } else if (upDownStatus == 2) {
                tvChangePercent.setTextColor(Color.RED);
            } else {
                tvChangePercent.setTextColor(Color.BLACK);
            }
            if (!changePercent.equals("-")) {
                changePercent = changePercent + "%";
            }
        }
        tvChangePercent.setText(changePercent);
        return convertView;
    }

    /**
     * Follows the same steps and rules as bindLightRow, using dark-theme colors: a black base
     * background, white text and green for rises; the background for "2" also differs.
     */
    public View bindDarkRow(int position, View convertView) {
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.stock_list_item_stock_indices_activity, null);
        }
        Map<String, Object> rowData = this.items.get(position);
        String uiChange = (String) rowData.get("uiChange");
        LinearLayout itemLayout = (LinearLayout) convertView.findViewById(R.id.stock_list_item_layout);
        int upDownStatus = 0;
        if (uiChange.equals("0")) {
            itemLayout.setBackgroundColor(Color.BLACK);
        } else if (uiChange.equals("1")) {
            itemLayout.setBackgroundColor(805293056);
        } else if (uiChange.equals("2")) {
            itemLayout.setBackgroundColor(-1358954241);
        }
        String stockNumber = (String) rowData.get("tvStockNumber");
        if (stockNumber.startsWith("^")) {
            stockNumber = stockNumber.substring(1, stockNumber.length());
        }
        int lastIndex = stockNumber.lastIndexOf(".");
        if (lastIndex > 0) {
            stockNumber = stockNumber.substring(0, lastIndex);
        }
        ((TextView) convertView.findViewById(R.id.tvStockNumber)).setText(stockNumber);
        String stockName = (String) rowData.get("tvStockName");
        TextView tvStockName = (TextView) convertView.findViewById(R.id.tvStockName);
        tvStockName.setTextColor(Color.WHITE);
        tvStockName.setText(stockName);
        String time = (String) rowData.get("tvTime");
        TextView tvTime = (TextView) convertView.findViewById(R.id.tvTime);
        tvTime.setTextColor(-987410);
        tvTime.setText(time);
        String strikePrice = (String) rowData.get("tvStrikePrice");
        TextView tvStrikePrice = (TextView) convertView.findViewById(R.id.tvStrikePrice);
        tvStrikePrice.setText(strikePrice);
        tvStrikePrice.setTextColor(Color.WHITE);
        boolean hideChange = strikePrice != null && strikePrice.equals("-");
        String changeValue = (String) rowData.get("tvChange");
        TextView tvChange = (TextView) convertView.findViewById(R.id.tvChange);
        // As in the light binding, tvChange must be non-null, and a strike price of "-" forces
        // "-".
        if (hideChange || changeValue.equals("-")) {
            tvChange.setTextColor(Color.WHITE);
            tvChange.setText("-");
        } else {
            if (changeValue.length() > 0) {
                if (changeValue.substring(0, 1).equals("+")) {
                    changeValue = "\u25b3" + changeValue.substring(1, changeValue.length());
                    tvChange.setTextColor(Color.GREEN);
                    upDownStatus = 1;
                } else if (changeValue.substring(0, 1).equals("-")) {
                    changeValue = "\u25bd" + changeValue.substring(1, changeValue.length());
                    tvChange.setTextColor(Color.RED);
                    upDownStatus = 2;
                } else {
                    tvChange.setTextColor(Color.WHITE);
                }
            }
            tvChange.setText(changeValue);
        }
        String changePercent = (String) rowData.get("tvChangePercent");
        TextView tvChangePercent = (TextView) convertView.findViewById(R.id.tvChangePercent);
        // Same percent rules as the light binding: "+" only after a rise, "%" unless the text is
        // "-".
        if (changePercent != null && changePercent.length() > 0) {
            if (upDownStatus == 1) {
                tvChangePercent.setTextColor(Color.GREEN);
                changePercent = "+" + changePercent;
            } else if (upDownStatus == 2) {
                tvChangePercent.setTextColor(Color.RED);
            } else {
                tvChangePercent.setTextColor(Color.WHITE);
            }
            if (!changePercent.equals("-")) {
                changePercent = changePercent + "%";
            }
        }
        tvChangePercent.setText(changePercent);
        return convertView;
    }
}
