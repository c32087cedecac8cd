package currencyedit;

import android.content.Context;

import java.util.ArrayList;

import adapter.StockEditAdapter;

// The currencies to choose, each with its country and a check box.
public class EditCurrencyAdapter extends StockEditAdapter {
    public EditCurrencyAdapter(Context context, ArrayList<String> names, ArrayList<String> details,
                               ArrayList<Integer> checkedStates, int theme) {
        super(context, names, details, checkedStates, null, theme);
    }
}
