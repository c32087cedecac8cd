package com.lorrilix.yourstock.portfolios;

import android.os.Bundle;

import com.lorrilix.yourstock.StockSearchActivity;

import stock.PortfolioStore;

// Searches stocks as StockSearchActivity does and adds the chosen one to the portfolio with quantity 0
// and price 0, which the portfolio's edit popup then sets.
public class StockPortfoliosSearchActivity extends StockSearchActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("page", "portfolio");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void saveStock(int index) {
        PortfolioStore store = new PortfolioStore(this);
        store.savePortfolios(store.getPortfolios() + stockTypes.get(index) + ";" + stockNumbers.get(index) + ";"
                + stockNames.get(index) + ";0;0;0@@");
    }
}
