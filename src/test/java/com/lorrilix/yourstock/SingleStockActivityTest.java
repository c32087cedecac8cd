/*
 * Tests the single-quote screen for a stock of page 1. start() resets the stored pages, opens the
 * screen for a symbol and holds until shown() sees the refresh button enabled and a price filled
 * in. The tests then read every quote field, step through the neighbouring stocks of the same
 * page, and follow the switch menu and news button to the screens they start.
 */
package com.lorrilix.yourstock;

import static com.lorrilix.Feed.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lorrilix.Feed;
import com.lorrilix.webview.WebViewActivity;
import com.lorrilix.yourstock.chart.ChartMainActivity;
import com.lorrilix.yourstock.rss.StockNewsActivity;
import com.lorrilix.yourusstockcurrency.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import common.SettingsStore;

@RunWith(RobolectricTestRunner.class)
public class SingleStockActivityTest {
    @BeforeClass
    public static void feed() {
        Feed.install();
    }

    private static SingleStockActivity start(String symbol) {
        // init() runs before each start, giving page 1 the stock list that the neighbour checks
        // rely on.
        new SettingsStore(RuntimeEnvironment.getApplication()).init();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleStockActivity.class)
                .putExtra("stockNumber", symbol).putExtra("stockName", symbol).putExtra("stockType", "NMS").putExtra("page", "1");
        SingleStockActivity activity = Robolectric.buildActivity(SingleStockActivity.class, intent).setup().get();
        assertTrue(shown(activity));
        return activity;
    }

    private static boolean shown(SingleStockActivity activity) {
        // The price check is needed because a refresh empties the price as soon as it is clicked.
        return Feed.await(() -> activity.findViewById(R.id.btnGetStockInfo).isEnabled()
                && !text(activity.findViewById(R.id.tvStockPrice), R.id.tvStockPrice).isEmpty());
    }

    @Test
    public void showsTheQuoteDetailsAndRefreshesThem() {
        SingleStockActivity activity = start("AAPL");
        // Ids and expected texts are paired by index: prices with two decimals, change with a
        // sign, ranges as low~high, and volume and market cap with digit grouping.
        int[] ids = {R.id.tvStockPrice, R.id.tvStockChange, R.id.tvStockChangePercent, R.id.tvStockOpen, R.id.tvStockDayRange,
                R.id.tvStockWeekRange, R.id.tvStockVolumn, R.id.tvStockEps, R.id.tvStockPeRatio, R.id.tvStockBeta, R.id.tvStockＭarketCap};
        String[] values = {"195.50", "+3.25", "1.69%", "192.25", "190.33~197.46", "156.40~234.60", "54,000,000", "6.42", "30.45", "1.25",
                "3,010,000,000,000"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(values[i], text(activity.getWindow().getDecorView(), ids[i]));
        }
        // The price colour is compared as a packed colour int. This quote has a positive change of
        // +3.25.
        assertEquals(-16744448, ((android.widget.TextView) activity.findViewById(R.id.tvStockPrice)).getCurrentTextColor());
        activity.findViewById(R.id.btnGetStockInfo).performClick();
        // The price is blank right after the refresh click, and the same values return after the
        // reload.
        assertEquals("", text(activity.getWindow().getDecorView(), R.id.tvStockPrice));
        assertTrue(shown(activity));
        assertEquals("195.50", text(activity.getWindow().getDecorView(), R.id.tvStockPrice));
    }

    @Test
    public void previousAndNextStockOfThePageWrapAround() {
        SingleStockActivity activity = start("AAPL");
        // Previous from the page's first stock wraps to its last one, priced 160.00. Next from
        // there wraps back to the first, and next again reaches the second.
        activity.findViewById(R.id.btnLastStock).performClick();
        assertTrue(shown(activity));
        assertEquals("IBM", text(activity.getWindow().getDecorView(), R.id.tvStockSymbol));
        assertEquals("160.00", text(activity.getWindow().getDecorView(), R.id.tvStockPrice));
        activity.findViewById(R.id.btnNextStock).performClick();
        assertTrue(shown(activity));
        assertEquals("AAPL", text(activity.getWindow().getDecorView(), R.id.tvStockSymbol));
        activity.findViewById(R.id.btnNextStock).performClick();
        // No wait is used here: the symbol changes as soon as next is pressed, before its quote
        // loads.
        assertEquals("MSFT", text(activity.getWindow().getDecorView(), R.id.tvStockSymbol));
    }

    @Test
    public void theSwitchMenuOpensTheChartAndTheSitesAndNewsOpensTheStocksNews() {
        SingleStockActivity activity = start("AAPL");
        activity.findViewById(R.id.btnSwitchMode).performClick();
        // Feed.menu picks an item from the popup that the switch button opened. The chart item
        // starts the chart screen with the same symbol.
        Feed.menu(R.id.menu_app_chart);
        Intent chart = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChartMainActivity.class.getName(), chart.getComponent().getClassName());
        assertEquals("AAPL", chart.getStringExtra("stockNumber"));
        // The loop reopens the menu before each site item. Each item must start the web view with
        // the symbol placed in that site's address.
        int[] items = {R.id.menu_bloomberg_finance, R.id.menu_stock_cnn_business, R.id.menu_yahoo_chart, R.id.menu_yahoo_finance};
        String[] urls = {"https://www.bloomberg.com/quote/AAPL:US", "https://money.cnn.com/quote/quote.html?symb=AAPL",
                "https://finance.yahoo.com/chart/AAPL", "https://finance.yahoo.com/quote/AAPL"};
        for (int i = 0; i < items.length; i++) {
            activity.findViewById(R.id.btnSwitchMode).performClick();
            Feed.menu(items[i]);
            Intent page = shadowOf(activity).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(urls[i], page.getStringExtra("url"));
        }
        // The news button starts stock news for this symbol with from 0, the value that lists one
        // stock's own news.
        activity.findViewById(R.id.btnNews).performClick();
        Intent news = shadowOf(activity).getNextStartedActivity();
        assertEquals(StockNewsActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("AAPL", news.getStringExtra("stockNumber"));
        assertEquals(0, news.getIntExtra("from", -1));
    }
}
