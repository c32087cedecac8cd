package t1;

import android.text.TextUtils;

import common.AppConstants;

// The symbol as it is shown: an index's leading "^" cut, and the ".suffix" cut unless the exchange keeps it.
public final class StockIdFormatter {
    private StockIdFormatter() {
    }

    public static String format(String id, String type) {
        String symbol = id.startsWith("^") ? id.substring(1) : id;
        for (String[] exchange : AppConstants.SYMBOL_TABLE) {
            if (TextUtils.equals(exchange[0], type)) {
                return symbol;
            }
        }
        int index = symbol.lastIndexOf(".");
        return index > 0 ? symbol.substring(0, index) : symbol;
    }
}
