/*
 * Tests editing page 1's stock list and adding to it by search. settings() resets the stored pages
 * with init() and returns the store, which tests read afterwards to see what the screens changed.
 * page() builds the intent naming page 1, and search() opens a fresh search screen, types the
 * query and presses search. Results arrive after the press, so their counts are awaited, while
 * input refusals and edit actions are checked at once.
 */
package com.lorrilix.yourstock;

import static com.lorrilix.Feed.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.lorrilix.Feed;
import com.lorrilix.yourusstockcurrency.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import common.SettingsStore;

@RunWith(RobolectricTestRunner.class)
public class StockEditAndSearchTest {
    @BeforeClass
    public static void feed() {
        Feed.install();
    }

    private static SettingsStore settings() {
        SettingsStore settings = new SettingsStore(RuntimeEnvironment.getApplication());
        settings.init();
        return settings;
    }

    /**
     * The page goes as the string 1, the same key later passed to getStockCount and hasStock.
     */
    private static Intent page(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("page", "1");
    }

    /**
     * Each call builds a new search screen, and earlier ones stay alive with lists that can still
     * be clicked.
     */
    private static StockSearchActivity search(String query) {
        StockSearchActivity activity = Robolectric.buildActivity(StockSearchActivity.class, page(StockSearchActivity.class)).setup().get();
        ((EditText) activity.findViewById(R.id.eTxtInput)).setText(query);
        activity.findViewById(R.id.btnSearchStock).performClick();
        return activity;
    }

    @Test
    public void aSearchResultIsAddedToThePageAndADuplicateIsRefused() {
        SettingsStore settings = settings();
        StockSearchActivity activity = search("micro");
        ListView results = activity.findViewById(R.id.stockList);
        assertTrue(Feed.await(() -> results.getAdapter().getCount() == 1));
        assertEquals("MSFT", text(results.getAdapter().getView(0, null, results), R.id.stock_number));
        // A second search screen opens before the first result is used, and the first list still
        // acts on its click afterwards.
        ListView kept = search("berkshire").findViewById(R.id.stockList);
        assertTrue(Feed.await(() -> kept.getAdapter().getCount() == 1));
        assertEquals("BRK.B", text(kept.getAdapter().getView(0, null, kept), R.id.stock_number));
        // That symbol is already on page 1, so the toast shows it with the already-listed text and
        // the screen stays open.
        results.performItemClick(null, 0, 0);
        assertEquals("MSFT " + activity.getString(R.string.str_has_existed_in_list), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        StockSearchActivity tesla = search("tesla");
        ListView found = tesla.findViewById(R.id.stockList);
        assertTrue(Feed.await(() -> found.getAdapter().getCount() == 1));
        // A symbol not yet on the page is added, the search screen closes, and page 1 grows from
        // four stocks to five.
        found.performItemClick(null, 0, 0);
        assertTrue(tesla.isFinishing());
        assertEquals(5, settings.getStockCount("1"));
        assertTrue(settings.hasStock("TSLA", "1"));
    }

    @Test
    public void anEmptyQueryAndAQueryWithoutResultsAreToasted() {
        // A whitespace-only query is refused at once with the preferred-characters toast.
        StockSearchActivity activity = search("  ");
        assertEquals(activity.getString(R.string.str_preferred_characters), ShadowToast.getTextOfLatestToast());
        search("nothing like this");
        // A query without matches is toasted only after the search returns, so the toast is
        // awaited.
        assertTrue(Feed.await(() -> activity.getString(R.string.str_no_stock_found).equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void checkedStocksAreDeletedAfterTheConfirmDialog() {
        SettingsStore settings = settings();
        StockEditActivity activity = Robolectric.buildActivity(StockEditActivity.class, page(StockEditActivity.class)).setup().get();
        ListView list = activity.findViewById(R.id.drag_list);
        // After init(), page 1 holds four stocks, and the one at position 1 is deleted below.
        assertEquals(4, list.getAdapter().getCount());
        // Delete with nothing checked is refused with a toast.
        activity.findViewById(R.id.btnDeleteStockItem).performClick();
        assertEquals("Please check the deleted stock items", ShadowToast.getTextOfLatestToast());

        ((CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.chkItem)).setChecked(true);
        // With row 1 checked, delete opens a confirm dialog. Its OK removes the row from the list
        // and from the stored page.
        activity.findViewById(R.id.btnDeleteStockItem).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnOK).performClick();
        assertEquals(3, list.getAdapter().getCount());
        assertFalse(settings.hasStock("MSFT", "1"));
        assertEquals(3, settings.getStockCount("1"));
    }

    @Test
    public void addOpensTheSearchUntilThePageIsFull() {
        SettingsStore settings = settings();
        StockEditActivity activity = Robolectric.buildActivity(StockEditActivity.class, page(StockEditActivity.class)).setup().get();
        // With room on the page, add starts the search screen and passes the same page string.
        activity.findViewById(R.id.btnAddStockItem).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(StockSearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1", intent.getStringExtra("page"));

        // Thirty entries in the stored format: type;symbol;name;-;- with each entry ended by @@.
        StringBuilder full = new StringBuilder();
        for (int i = 0; i < 30; i++) {
            full.append("NMS;S").append(i).append(";Stock ").append(i).append(";-;-@@");
        }
        settings.setStockData("1", full.toString());
        // A new edit screen reads the full page, and add then toasts the limit text followed by
        // the maximum, 30.
        StockEditActivity fullPage = Robolectric.buildActivity(StockEditActivity.class, page(StockEditActivity.class)).setup().get();
        fullPage.findViewById(R.id.btnAddStockItem).performClick();
        assertEquals(fullPage.getString(R.string.str_the_max_item) + " 30", ShadowToast.getTextOfLatestToast());
    }
}
