/*
 * Robolectric tests check that values written through SettingsStore and PortfolioStore are read by
 * screens built afterwards; they also check StockIdFormatter and a screen's banner. Each setting
 * is written through a new SettingsStore on the application context. The target activity is then
 * built with Robolectric and its views are inspected. The default Locale is saved at class load
 * and restored after each test because one test switches it to German.
 */
package common;

import static com.lorrilix.Feed.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import ads.BannerAdView;

import com.lorrilix.Feed;
import com.lorrilix.yourexchangerate.mainscreen.ErMainActivity;
import com.lorrilix.yourstock.StockEditActivity;
import com.lorrilix.yourstock.StockWebSiteActivity;
import com.lorrilix.yourstock.currency.ExchangeRateActivity;
import com.lorrilix.yourstock.portfolios.StockPortfoliosActivity;
import com.lorrilix.yourusstockcurrency.R;

import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stock.PortfolioStore;
import t1.StockIdFormatter;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private static final Locale LOCALE = Locale.getDefault();

    @BeforeClass
    public static void feed() {
        Feed.install();
    }

    @After
    public void locale() {
        Locale.setDefault(LOCALE);
    }

    private static SettingsStore settings() {
        return new SettingsStore(RuntimeEnvironment.getApplication());
    }

    @Test
    public void theShownSymbolCutsAnIndexsCaretAndASuffixUnlessTheExchangeKeepsIt() {
        // A leading caret is dropped (^DJI becomes DJI) and for SHH the suffix is cut (000001.SS
        // becomes 000001), while for NYQ BRK.B keeps its dot part.
        assertEquals("DJI", StockIdFormatter.format("^DJI", "DJI"));
        assertEquals("000001", StockIdFormatter.format("000001.SS", "SHH"));
        assertEquals("BRK.B", StockIdFormatter.format("BRK.B", "NYQ"));
    }

    @Test
    public void theStockThemeAndNumberFormatAreReadByTheNextScreens() {
        // German defaults together with number format 1 show that the stored format wins. 1,000 x
        // 2 is later shown as 2,000 with a comma as the grouping mark.
        Locale.setDefault(Locale.GERMANY);
        settings().setTheme(AppConstants.THEME_BLACK);
        settings().setNumberFormat(1);
        StockEditActivity edit = Robolectric.buildActivity(StockEditActivity.class,
                new android.content.Intent().putExtra("page", "1")).setup().get();
        // The first child of the content frame is the inflated layout root, whose background the
        // black theme sets to Color.BLACK.
        View root = ((ViewGroup) edit.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(Color.BLACK, ((ColorDrawable) root.getBackground()).getColor());

        new PortfolioStore(edit).savePortfolios("NMS;AAPL;Apple Inc.;1000;;2@@");
        StockPortfoliosActivity portfolio = Robolectric.buildActivity(StockPortfoliosActivity.class).setup().get();
        assertTrue(Feed.await(() -> !text(portfolio.getWindow().getDecorView(), R.id.tvTotalCost).isEmpty()));
        assertEquals("2,000", text(portfolio.getWindow().getDecorView(), R.id.tvTotalCost));
        // A luminance above 0.5 means the cost text on the black-themed portfolio screen is a
        // light colour.
        int cost = ((TextView) portfolio.findViewById(R.id.tvTotalCost)).getCurrentTextColor();
        assertTrue("dark text on the black theme", Color.luminance(cost) > 0.5f);
    }

    @Test
    public void theBaseCurrencyAndDecimalPlacesChosenInTheRateAppAreReadByTheNextScreens() {
        settings().setBaseCurrency("EUR");
        // The rates screen reads base EUR and two decimal places. Its adapter holds the raw rate
        // 1.087, while the row shows 1.09, rounded to two places.
        settings().setDecimalPlaces(AppConstants.decimalPlaces2);
        ErMainActivity rates = Robolectric.buildActivity(ErMainActivity.class).setup().get();
        ListView list = rates.findViewById(R.id.erList);
        assertTrue(Feed.await(() -> "1.087".equals(((Map<?, ?>) list.getAdapter().getItem(0)).get("tvRate"))));
        assertEquals("1.09", text(list.getAdapter().getView(0, null, list), R.id.tvRate));

        // The stock app's rate screen reads the same base currency, so its first pair is EUR/USD.
        ExchangeRateActivity stockRates = Robolectric.buildActivity(ExchangeRateActivity.class).setup().get();
        ListView other = stockRates.findViewById(R.id.erList);
        assertEquals("EUR/USD", text(other.getAdapter().getView(0, null, other), R.id.tvName));
    }

    @Test
    public void aScreenShowsItsBannerOnceTheBannerHasLoaded() {
        StockWebSiteActivity activity = Robolectric.buildActivity(StockWebSiteActivity.class).setup().get();
        LinearLayout adLayout = activity.findViewById(R.id.llAdView);
        // Right after setup the ad layout is visible and holds the banner as its first child.
        assertEquals(View.VISIBLE, adLayout.getVisibility());
        assertTrue(adLayout.getChildAt(0) instanceof BannerAdView);
    }
}
