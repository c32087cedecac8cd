/*
 * Tests the stock chart screen. build() starts it through a controller, so a test can also close
 * it, and shown() holds until the chart has data and the latest dialog, the progress, has stopped
 * showing. The range buttons reload the chart, the chosen range is kept in SettingsStore for the
 * next start, and a failed or abandoned load must still end its progress.
 */
package com.lorrilix.yourstock;

import static com.lorrilix.Feed.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.lorrilix.Feed;
import com.lorrilix.yourstock.chart.ChartMainActivity;
import com.lorrilix.yourusstockcurrency.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import common.SettingsStore;

@RunWith(RobolectricTestRunner.class)
public class ChartMainActivityTest {
    @BeforeClass
    public static void feed() {
        Feed.install();
    }

    /**
     * Returning the controller rather than the activity lets a test pause, stop and destroy the
     * screen while a load is pending.
     */
    private static ActivityController<ChartMainActivity> build(String symbol, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChartMainActivity.class)
                .putExtra("stockNumber", symbol).putExtra("stockName", name).putExtra("stockType", "NMS");
        return Robolectric.buildActivity(ChartMainActivity.class, intent).setup();
    }

    private static ChartMainActivity start(String symbol, String name) {
        return build(symbol, name).get();
    }

    private static LineDataSet shown(ChartMainActivity activity) {
        LineChart chart = activity.findViewById(R.id.chart);
        // getLatestDialog is used without a null check, so a dialog must already have been shown
        // when this runs.
        assertTrue(Feed.await(() -> chart.getData() != null && !ShadowDialog.getLatestDialog().isShowing()));
        return chart.getData().getDataSet();
    }

    @Test
    public void theRangeButtonsReloadTheChartAndTheChosenRangeIsKept() {
        ChartMainActivity activity = start("AAPL", "Apple Inc.");
        assertEquals("Apple Inc.", text(activity.getWindow().getDecorView(), R.id.tvChartTitle));
        LineDataSet day = shown(activity);
        // The default range is labelled 1D, with 30 points whose last y is 195.5.
        assertEquals("1D", day.getLabel());
        assertEquals(30, day.getEntries().size());
        assertEquals(195.5f, day.getEntries().get(29).getY(), 0.01f);

        // The pressed range button turns disabled, while 1D becomes enabled again.
        activity.findViewById(R.id.btn1y).performClick();
        assertFalse(activity.findViewById(R.id.btn1y).isEnabled());
        assertTrue(activity.findViewById(R.id.btn1d).isEnabled());
        LineDataSet year = shown(activity);
        assertEquals("1Y", year.getLabel());
        assertEquals(52, year.getEntries().size());
        // 1Y is stored as chart mode 5, and a new start of the same symbol opens on it.
        assertEquals(5, new SettingsStore(activity).getChartMode());

        ChartMainActivity next = start("AAPL", "Apple Inc.");
        assertFalse(next.findViewById(R.id.btn1y).isEnabled());
        assertEquals("1Y", shown(next).getLabel());
    }

    @Test
    public void aChartClosedWhileLoadingLeavesTheNextOneItsOwnProgress() {
        // Inside Feed.failingAfter, the first screen is closed while its load is pending, and its
        // progress must be dismissed. The next screen must show a new progress dialog of its own.
        Feed.failingAfter(() -> {
            ActivityController<ChartMainActivity> closed = build("AAPL", "Apple Inc.");
            Dialog progress = ShadowDialog.getLatestDialog();
            closed.pause().stop().destroy();
            assertFalse(progress.isShowing());
            ActivityController<ChartMainActivity> next = build("MSFT", "Microsoft Corporation");
            assertNotSame(progress, ShadowDialog.getLatestDialog());
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            next.pause().stop().destroy();
        });
    }

    @Test
    public void aFailedChartEndsTheProgressAndStaysEmpty() {
        // An unknown symbol ends with the progress hidden and no data on the chart.
        ChartMainActivity activity = start("NOSUCH", "No such stock");
        assertTrue(Feed.await(() -> !ShadowDialog.getLatestDialog().isShowing()));
        assertNull(((LineChart) activity.findViewById(R.id.chart)).getData());
    }
}
