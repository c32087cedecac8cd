package com.lorrilix.yourstock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.lorrilix.Feed;
import com.lorrilix.yourusstockcurrency.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StockMainActivityTest {
    @BeforeClass
    public static void feed() {
        Feed.install();
    }

    private static String text(android.view.View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void firstStartShowsTheDefaultWatchListWithQuotes() {
        StockMainActivity activity = Robolectric.buildActivity(StockMainActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.stockList);
        assertTrue(Feed.await(() -> list.getAdapter().getCount() == 4
                && !((java.util.Map<?, ?>) list.getAdapter().getItem(0)).get("tvStrikePrice").equals("-")));
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("AAPL", text(row, R.id.tvStockNumber));
        assertEquals("195.50", text(row, R.id.tvStrikePrice));
        assertEquals("\u25b33.25", text(row, R.id.tvChange));
    }
}
