/*
 * Robolectric tests drive the stock watch-list screen: each test builds StockMainActivity, then
 * clicks buttons, menu items and rows, and checks the list text, the started intents and what
 * SettingsStore holds. Most tests begin with start, which builds the activity and blocks on quoted
 * until all four default rows carry a price, so they work from a loaded page 1. A test writes a
 * list through SettingsStore before a click or a returned result, and the screen reads that list
 * next; this is how page lists and the edited list are fed in. The default Locale is saved once
 * and restored after each test because one test switches it to German.
 */
package com.lorrilix.yourstock;

import static com.lorrilix.Feed.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.lorrilix.Feed;
import com.lorrilix.yourstock.blog.BlogActivity;
import com.lorrilix.yourstock.internationalindices.StockIndicesMainActivity;
import com.lorrilix.yourstock.rss.StockNewsActivity;
import com.lorrilix.yourusstockcurrency.R;

import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import common.AppConstants;
import common.SettingsStore;

@RunWith(RobolectricTestRunner.class)
public class StockMainActivityTest {
    /**
     * Captured when the class loads, before any test changes it, so the After method can put back
     * the default the run began with.
     */
    private static final Locale LOCALE = Locale.getDefault();

    @BeforeClass
    public static void feed() {
        Feed.install();
    }

    @After
    public void locale() {
        // Restored after every test because the number-format test sets Locale.GERMANY, which
        // would otherwise change the decimal separator the later tests expect.
        Locale.setDefault(LOCALE);
    }

    private static ListView list(Activity activity) {
        return activity.findViewById(R.id.stockList);
    }

    /**
     * True once the list has exactly count rows, the first row's tvStrikePrice is no longer "-"
     * and btnGetStockInfo is enabled again. The price check keeps it from passing on rows that
     * still hold "-", the value an unreadable reply leaves.
     */
    static boolean quoted(ListView list, int count) {
        return Feed.await(() -> list.getAdapter().getCount() == count
                && !((Map<?, ?>) list.getAdapter().getItem(0)).get("tvStrikePrice").equals("-")
                && list.getRootView().findViewById(R.id.btnGetStockInfo).isEnabled());
    }

    private static View row(ListView list, int position) {
        // Passing null as the recycled view makes the adapter build a new row, so each call shows
        // the adapter's current data.
        return list.getAdapter().getView(position, null, list);
    }

    private static StockMainActivity start() {
        StockMainActivity activity = Robolectric.buildActivity(StockMainActivity.class).setup().get();
        // Four is the size of the default page-1 watch list, so start returns only after every
        // default stock has a quote.
        assertTrue(quoted(list(activity), 4));
        return activity;
    }

    @Test
    public void firstStartShowsTheDefaultWatchListWithQuotes() {
        ListView list = list(start());
        assertTrue(list.getHeight() > 0);
        View page3 = list.getRootView().findViewById(R.id.btnPage3);
        // The page-3 button must have a width and end within the display width, so all page
        // buttons fit on screen.
        assertTrue(page3.getWidth() > 0 && page3.getRight() <= list.getResources().getDisplayMetrics().widthPixels);
        assertEquals("AAPL", text(row(list, 0), R.id.tvStockNumber));
        assertEquals("195.50", text(row(list, 0), R.id.tvStrikePrice));
        // A rise shows an up triangle before the absolute change. The percent matches the change
        // over the earlier price: 3.25 / (195.50 - 3.25) = 3.25 / 192.25 ≈ 1.69%.
        assertEquals("\u25b33.25", text(row(list, 0), R.id.tvChange));
        assertEquals("+1.69%", text(row(list, 0), R.id.tvChangePercent));
        // A fall shows a down triangle with the unsigned change, while the percent keeps its minus
        // sign.
        assertEquals("\u25bd5.60", text(row(list, 1), R.id.tvChange));
        assertEquals("-1.35%", text(row(list, 1), R.id.tvChangePercent));
    }

    @Test
    public void eachPageKeepsItsOwnListAndTheChosenPageIsTheNextStartsPage() {
        StockMainActivity activity = start();
        // Page 2's list is stored before its button is clicked, so the click loads and quotes that
        // one stock. Records end in '@@' and their fields are split by ';'.
        new SettingsStore(activity).setStockData("2", "NMS;TSLA;Tesla, Inc.;-;-@@");
        activity.findViewById(R.id.btnPage2).performClick();
        assertTrue(quoted(list(activity), 1));
        assertEquals("250.00", text(row(list(activity), 0), R.id.tvStrikePrice));
        activity.findViewById(R.id.btnPage3).performClick();
        // Page 3 has no stored list, so its adapter is empty, while pages 1 and 2 keep their own
        // lists.
        assertEquals(0, list(activity).getAdapter().getCount());

        // A second activity opens on page 3, the last page chosen, so it shows zero rows. Clicking
        // page 1 brings back the four default stocks.
        ActivityController<StockMainActivity> next = Robolectric.buildActivity(StockMainActivity.class).setup();
        assertEquals(0, list(next.get()).getAdapter().getCount());
        next.get().findViewById(R.id.btnPage1).performClick();
        assertTrue(quoted(list(next.get()), 4));
    }

    @Test
    public void aRowOpensTheStockWithItsPage() {
        StockMainActivity activity = start();
        // Row 1 is MSFT. The started intent carries, as strings, its symbol, its type code and the
        // page it was opened from.
        list(activity).performItemClick(row(list(activity), 1), 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SingleStockActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("MSFT", intent.getStringExtra("stockNumber"));
        assertEquals("NMS", intent.getStringExtra("stockType"));
        assertEquals("1", intent.getStringExtra("page"));
    }

    @Test
    public void theEditorsChangedListIsReloadedOnReturn() {
        StockMainActivity activity = start();
        activity.findViewById(R.id.btnEditStock).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(StockEditActivity.class.getName(), intent.getComponent().getClassName());
        // The new page-1 list is stored before the OK result is delivered, because the reload on
        // return reads the store. The list then shrinks to the single IBM row.
        new SettingsStore(activity).setStockData("1", "NYQ;IBM;International Business Machines;-;-@@");
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
        assertTrue(quoted(list(activity), 1));
        assertEquals("IBM", text(row(list(activity), 0), R.id.tvStockNumber));
    }

    @Test
    public void theNumberFormatDialogRefetchesInTheChosenFormat() {
        // Under German defaults the price shows a decimal comma. Choosing US English stores number
        // format 1 with locale en-US, and the screen refetches with a decimal point.
        Locale.setDefault(Locale.GERMANY);
        StockMainActivity activity = start();
        assertEquals("195,50", text(row(list(activity), 0), R.id.tvStrikePrice));
        activity.findViewById(R.id.btnMainSetting).performClick();
        Feed.menu(R.id.menu_numeric_format_settings);
        View dialog = Feed.popup();
        ((RadioButton) dialog.findViewById(R.id.rbUsEnglish)).setChecked(true);
        dialog.findViewById(R.id.btnOK).performClick();
        assertEquals(1, new SettingsStore(activity).getNumberFormat());
        assertEquals("en-US", new SettingsStore(activity).getLocale());
        assertTrue(Feed.await(() -> text(row(list(activity), 0), R.id.tvStrikePrice).equals("195.50")));
    }

    @Test
    public void theThemeDialogRecoloursTheScreenAndItsRows() {
        StockMainActivity activity = start();
        activity.findViewById(R.id.btnMainSetting).performClick();
        Feed.menu(R.id.menu_theme_settings);
        View dialog = Feed.popup();
        ((RadioButton) dialog.findViewById(R.id.rbWhiteBlack)).setChecked(true);
        dialog.findViewById(R.id.btnOK).performClick();
        assertEquals(AppConstants.THEME_BLACK, new SettingsStore(activity).getTheme());
        // The black theme paints llMain opaque black and sets the stock-name text to -1, which is
        // opaque white (0xFFFFFFFF).
        assertEquals(0xFF000000, ((ColorDrawable) activity.findViewById(R.id.llMain).getBackground()).getColor());
        assertEquals(-1, ((android.widget.TextView) row(list(activity), 0).findViewById(R.id.tvStockName)).getCurrentTextColor());
    }

    @Test
    public void theMenuOpensIndicesNewsSitesFinanceNewsBlogsAndFutures() {
        StockMainActivity activity = start();
        // items and screens are parallel arrays: the menu entry at index i must start the activity
        // at the same index.
        int[] items = {R.id.menu_stock_indices, R.id.menu_news, R.id.menu_finance_news, R.id.menu_blog};
        Class<?>[] screens = {StockIndicesMainActivity.class, StockWebSiteActivity.class, StockNewsActivity.class, BlogActivity.class};
        for (int i = 0; i < items.length; i++) {
            activity.findViewById(R.id.btnMainSetting).performClick();
            Feed.menu(items[i]);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // Only the finance-news screen is checked for extras: from must be 1 and stockNumber
            // must be "world".
            if (screens[i] == StockNewsActivity.class) {
                assertEquals(1, intent.getIntExtra("from", 0));
                assertEquals("world", intent.getStringExtra("stockNumber"));
            }
        }
        activity.findViewById(R.id.btnMainSetting).performClick();
        Feed.menu(R.id.menu_stock_futures);
        // The futures item starts no app screen; it sends a web address as the intent's data.
        assertEquals("https://www.cnbc.com/pre-markets/", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void aFailedConnectionToastsAndAnUnreadableReplyResetsTheRows() {
        // With the connection failing, the screen toasts the network-error string and re-enables
        // btnGetStockInfo, which the await waits for.
        Feed.offline(() -> {
            StockMainActivity activity = Robolectric.buildActivity(StockMainActivity.class).setup().get();
            assertTrue(Feed.await(() -> activity.findViewById(R.id.btnGetStockInfo).isEnabled()));
            assertEquals(activity.getString(R.string.str_netwrok_error), ShadowToast.getTextOfLatestToast());
        });
        // When the reply cannot be read, the first row's price and change are set back to "-".
        Feed.unreadable(() -> {
            StockMainActivity activity = Robolectric.buildActivity(StockMainActivity.class).setup().get();
            assertTrue(Feed.await(() -> activity.findViewById(R.id.btnGetStockInfo).isEnabled()));
            assertEquals("-", text(row(list(activity), 0), R.id.tvStrikePrice));
            assertEquals("-", text(row(list(activity), 0), R.id.tvChange));
        });
    }
}
