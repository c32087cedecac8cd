package com.lorrilix.yourstock.rss;

import android.os.Bundle;
import android.view.View;

import com.lorrilix.yourexchangerate.rss.ErNewsActivity;
import com.lorrilix.yourusstockcurrency.R;

// The news of a stock ("stockNumber", "stockName"), or world finance news ("world", from the main menu),
// shown by the exchange-rate app's news screen.
public class StockNewsActivity extends ErNewsActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        getIntent().putExtra("currency", extras.getString("stockNumber"));
        getIntent().putExtra("country", extras.getString("stockName"));
        super.onCreate(savedInstanceState);
        findViewById(R.id.btnCurrency).setVisibility(View.GONE);
    }
}
