/*
 * Checks the world indices screen. Its fixed rows fill with quotes after loading, a refresh button
 * stays disabled while reloading, and saved values reappear when a later start cannot reach the
 * feed. A second test closes the screen during a failing load and counts the dialogs shown.
 */
package com.lorrilix.yourstock;

import static com.lorrilix.Feed.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.lorrilix.Feed;
import com.lorrilix.yourstock.internationalindices.StockIndicesMainActivity;
import com.lorrilix.yourusstockcurrency.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class IndicesTest {
    @BeforeClass
    public static void feed() {
        Feed.install();
    }

    @Test
    public void theWorldIndicesAreQuotedRefreshedAndKeptForTheNextStart() {
        ActivityController<StockIndicesMainActivity> controller = Robolectric.buildActivity(StockIndicesMainActivity.class).setup();
        ListView list = controller.get().findViewById(R.id.stockList);
        // The 26 rows exist before any quote arrives. Row 0 later shows 38,000.00, with digit
        // grouping and two decimals.
        assertEquals(26, list.getAdapter().getCount());
        assertTrue(Feed.await(() -> text(list.getAdapter().getView(0, null, list), R.id.tvStrikePrice).equals("38,000.00")));
        assertEquals("DJI", text(list.getAdapter().getView(0, null, list), R.id.tvStockNumber));
        // The change text carries a leading sign character before 100.00, and a row without a
        // quote keeps - as its price.
        assertEquals("\u25bd100.00", text(list.getAdapter().getView(1, null, list), R.id.tvChange));
        assertEquals("-", text(list.getAdapter().getView(3, null, list), R.id.tvStrikePrice));

        View refresh = controller.get().findViewById(R.id.btnGetStockInfo);
        refresh.performClick();
        // The refresh button is disabled as soon as it is clicked. It counts as done only once it
        // is enabled again with row 0 priced.
        assertFalse(refresh.isEnabled());
        assertTrue(Feed.await(() -> refresh.isEnabled()
                && text(list.getAdapter().getView(0, null, list), R.id.tvStrikePrice).equals("38,000.00")));
        controller.pause().stop().destroy();

        // Offline, a new start still shows 38,000.00 at once, from what the first screen kept.
        Feed.offline(() -> {
            StockIndicesMainActivity next = Robolectric.buildActivity(StockIndicesMainActivity.class).setup().get();
            ListView saved = next.findViewById(R.id.stockList);
            assertEquals("38,000.00", text(saved.getAdapter().getView(0, null, saved), R.id.tvStrikePrice));
        });
    }

    @Test
    public void aFailureThatArrivesAfterTheScreenIsClosedShowsNoDialog() {
        // The screen is built and destroyed inside Feed.failingAfter. The await below must come
        // back false while it watches the shown-dialog count.
        Feed.failingAfter(() -> Robolectric.buildActivity(StockIndicesMainActivity.class).setup().pause().stop().destroy());
        // only the progress was shown: the error came to a closed screen
        assertFalse(Feed.await(() -> ShadowDialog.getShownDialogs().size() > 1));
    }
}
