package currencylist;

import android.content.Context;

import java.util.ArrayList;

import adapter.StockEditAdapter;
import common.AppConstants;

// The currency codes with their details, without check boxes.
public class CurrencyListAdapter extends StockEditAdapter {
    public CurrencyListAdapter(Context context, ArrayList<String> names, ArrayList<String> details) {
        super(context, names, details, null, null, AppConstants.THEME_WHITE);
    }
}
