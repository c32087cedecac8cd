package app.ui.adapter;

import android.content.Context;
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
    private List<Map<String, Object>> items;
    private int style;

    public StockIndicesAdapter(Context context, List<Map<String, Object>> data, int resource, String[] from, int[] to, int styleForAd) {
        super(context, data, resource, from, to);
        this.style = styleForAd;
        this.inflater = LayoutInflater.from(context);
        this.items = data;
    }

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
        return (long) position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return this.style == AppConstants.THEME_WHITE ? bindLightRow(position, convertView) : bindDarkRow(position, convertView);
    }

    public View bindLightRow(int position, View convertView) {
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.stock_list_item_stock_indices_activity, null);
        }
        Map<String, Object> rowData = (Map) this.items.get(position);
        String uiChange = (String) rowData.get("uiChange");
        LinearLayout itemLayout = (LinearLayout) convertView.findViewById(R.id.stock_list_item_layout);
        int upDownStatus = 0;
        if (uiChange.equals("0")) {
            itemLayout.setBackgroundColor(-1);
        } else if (uiChange.equals("1")) {
            itemLayout.setBackgroundColor(805293056);
        } else if (uiChange.equals("2")) {
            itemLayout.setBackgroundColor(804290688);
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
        tvStockName.setTextColor(-16777216);
        tvStockName.setText(stockName);
        String time = (String) rowData.get("tvTime");
        TextView tvTime = (TextView) convertView.findViewById(R.id.tvTime);
        tvTime.setTextColor(-7829368);
        tvTime.setText(time);
        String strikePrice = (String) rowData.get("tvStrikePrice");
        TextView tvStrikePrice = (TextView) convertView.findViewById(R.id.tvStrikePrice);
        tvStrikePrice.setText(strikePrice);
        tvStrikePrice.setTextColor(-16777216);
        boolean hideChange = strikePrice != null && strikePrice.equals("-");
        String changeValue = (String) rowData.get("tvChange");
        TextView tvChange = (TextView) convertView.findViewById(R.id.tvChange);
        if (hideChange || changeValue.equals("-")) {
            tvChange.setTextColor(-16777216);
            tvChange.setText("-");
        } else {
            if (changeValue.length() > 0) {
                if (changeValue.substring(0, 1).equals("+")) {
                    changeValue = "\u25b3" + changeValue.substring(1, changeValue.length());
                    tvChange.setTextColor(-16744448);
                    upDownStatus = 1;
                } else if (changeValue.substring(0, 1).equals("-")) {
                    changeValue = "\u25bd" + changeValue.substring(1, changeValue.length());
                    tvChange.setTextColor(-65536);
                    upDownStatus = 2;
                } else {
                    tvChange.setTextColor(-16777216);
                }
            }
            tvChange.setText(changeValue);
        }
        String changePercent = (String) rowData.get("tvChangePercent");
        TextView tvChangePercent = (TextView) convertView.findViewById(R.id.tvChangePercent);
        if (changePercent != null && changePercent.length() > 0) {
            if (upDownStatus == 1) {
                tvChangePercent.setTextColor(-16744448);
                changePercent = "+" + changePercent;
            } else if (upDownStatus == 2) {
                tvChangePercent.setTextColor(-65536);
            } else {
                tvChangePercent.setTextColor(-16777216);
            }
            if (!changePercent.equals("-")) {
                changePercent = changePercent + "%";
            }
        }
        tvChangePercent.setText(changePercent);
        return convertView;
    }

    public View bindDarkRow(int position, View convertView) {
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.stock_list_item_stock_indices_activity, null);
        }
        Map<String, Object> rowData = (Map) this.items.get(position);
        String uiChange = (String) rowData.get("uiChange");
        LinearLayout itemLayout = (LinearLayout) convertView.findViewById(R.id.stock_list_item_layout);
        int upDownStatus = 0;
        if (uiChange.equals("0")) {
            itemLayout.setBackgroundColor(-16777216);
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
        tvStockName.setTextColor(-1);
        tvStockName.setText(stockName);
        String time = (String) rowData.get("tvTime");
        TextView tvTime = (TextView) convertView.findViewById(R.id.tvTime);
        tvTime.setTextColor(-987410);
        tvTime.setText(time);
        String strikePrice = (String) rowData.get("tvStrikePrice");
        TextView tvStrikePrice = (TextView) convertView.findViewById(R.id.tvStrikePrice);
        tvStrikePrice.setText(strikePrice);
        tvStrikePrice.setTextColor(-1);
        boolean hideChange = strikePrice != null && strikePrice.equals("-");
        String changeValue = (String) rowData.get("tvChange");
        TextView tvChange = (TextView) convertView.findViewById(R.id.tvChange);
        if (hideChange || changeValue.equals("-")) {
            tvChange.setTextColor(-1);
            tvChange.setText("-");
        } else {
            if (changeValue.length() > 0) {
                if (changeValue.substring(0, 1).equals("+")) {
                    changeValue = "\u25b3" + changeValue.substring(1, changeValue.length());
                    tvChange.setTextColor(-16711936);
                    upDownStatus = 1;
                } else if (changeValue.substring(0, 1).equals("-")) {
                    changeValue = "\u25bd" + changeValue.substring(1, changeValue.length());
                    tvChange.setTextColor(-65536);
                    upDownStatus = 2;
                } else {
                    tvChange.setTextColor(-1);
                }
            }
            tvChange.setText(changeValue);
        }
        String changePercent = (String) rowData.get("tvChangePercent");
        TextView tvChangePercent = (TextView) convertView.findViewById(R.id.tvChangePercent);
        if (changePercent != null && changePercent.length() > 0) {
            if (upDownStatus == 1) {
                tvChangePercent.setTextColor(-16711936);
                changePercent = "+" + changePercent;
            } else if (upDownStatus == 2) {
                tvChangePercent.setTextColor(-65536);
            } else {
                tvChangePercent.setTextColor(-1);
            }
            if (!changePercent.equals("-")) {
                changePercent = changePercent + "%";
            }
        }
        tvChangePercent.setText(changePercent);
        return convertView;
    }
}
