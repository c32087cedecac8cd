/*
 * Robolectric tests of the exchange-rate screens and the stock app's rate screens. Results are
 * read back through a SettingsStore on the test application, so each check sees what a screen
 * saved. The tests cover OK and Cancel in the currency editor, the default-currency picker
 * closing, the chart's title and remembered range, and the stock rate screen fetching again when a
 * new base currency comes back as an activity result. Feed.install runs once for the class, so
 * every screen loads from the same feed.
 */
package com.lorrilix.yourexchangerate;

import static com.lorrilix.Feed.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrilix.Feed;
import com.lorrilix.yourexchangerate.defaultcurrenvyactivity.ErDefaultCurrencyActivity;
import com.lorrilix.yourexchangerate.editactivity.ErEditActivity;
import com.lorrilix.yourexchangerate.mainscreen.ErChartActivity;
import com.lorrilix.yourstock.currency.BaseCurrencyActivity;
import com.lorrilix.yourstock.currency.ExchangeRateActivity;
import com.lorrilix.yourusstockcurrency.R;

import java.util.Arrays;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import common.AppConstants;
import common.SettingsStore;

@RunWith(RobolectricTestRunner.class)
public class CurrencyScreensTest {
    @BeforeClass
    public static void feed() {
        Feed.install();
    }

    private static SettingsStore settings() {
        return new SettingsStore(RuntimeEnvironment.getApplication());
    }

    private static CheckBox check(ListView list, int position) {
        // A new view is built on each call from the same adapter lists. Setting its check box
        // therefore writes the flag through the adapter's listener, even though the view is never
        // shown.
        return list.getAdapter().getView(position, null, list).findViewById(R.id.chkItem);
    }

    @Test
    public void theEditorSavesTheChosenCurrenciesOnOkOnly() {
        ErEditActivity cancelled = Robolectric.buildActivity(ErEditActivity.class).setup().get();
        ListView list = cancelled.findViewById(R.id.drag_list);
        assertEquals(16, list.getAdapter().getCount());
        assertTrue(check(list, 0).isChecked());
        check(list, 9).setChecked(true);
        // Cancel finishes without writing, so the eight default codes remain even though row 9 was
        // ticked.
        cancelled.findViewById(R.id.btnCancel).performClick();
        assertTrue(cancelled.isFinishing());
        assertEquals(8, settings().getCurrencyCodes().length);

        ErEditActivity edited = Robolectric.buildActivity(ErEditActivity.class).setup().get();
        ListView choices = edited.findViewById(R.id.drag_list);
        // Unticking row 1 and ticking row 9 drops EUR and adds CHF. The expected codes keep the
        // remaining defaults in order, with CHF after AUD.
        check(choices, 1).setChecked(false);
        check(choices, 9).setChecked(true);
        edited.findViewById(R.id.btnAddErItem).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(edited).getResultCode());
        assertEquals(Arrays.asList("USD", "JPY", "GBP", "CNY", "TWD", "HKD", "AUD", "CHF"), Arrays.asList(settings().getCurrencyCodes()));
    }

    @Test
    public void theDefaultCurrencyListClosesOnAChoiceOrAButton() {
        ErDefaultCurrencyActivity activity = Robolectric.buildActivity(ErDefaultCurrencyActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.drag_list);
        assertEquals(AppConstants.currencyCodes.length, list.getAdapter().getCount());
        assertEquals("EUR", text(list.getAdapter().getView(1, null, list), R.id.tvName));
        // Clicking a row picks a currency and closes the picker without any OK button.
        list.performItemClick(null, 1, 1);
        assertTrue(activity.isFinishing());
        ErDefaultCurrencyActivity cancelled = Robolectric.buildActivity(ErDefaultCurrencyActivity.class).setup().get();
        cancelled.findViewById(R.id.btnCancel).performClick();
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void theChartShowsThePairAndRemembersTheChosenRange() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ErChartActivity.class)
                .putExtra("BaseCurrency", "USD").putExtra("CompareCurrency", "JPY");
        ErChartActivity activity = Robolectric.buildActivity(ErChartActivity.class, intent).setup().get();
        assertEquals("USD<->JPY", text(activity.getWindow().getDecorView(), R.id.tvTitle));
        ImageView chart = activity.findViewById(R.id.imgStockChart);
        // The chart loads on another thread, and the wait ends once a bitmap has been set on the
        // image.
        assertTrue(Feed.await(() -> chart.getDrawable() instanceof BitmapDrawable));
        activity.findViewById(R.id.textView1Y).performClick();
        // Tapping 1Y stores RANGE_1Y at once, so a chart screen opened later starts on that range.
        assertEquals(AppConstants.RANGE_1Y, settings().getChartRange());

        ErChartActivity next = Robolectric.buildActivity(ErChartActivity.class, intent).setup().get();
        // The new screen gives the 1Y and 1D buttons different backgrounds, so the stored range is
        // the highlighted one.
        assertEquals(0x781994F6, ((GradientDrawable) next.findViewById(R.id.textView1Y).getBackground()).getColor().getDefaultColor());
        assertEquals(0x1B000000, ((GradientDrawable) next.findViewById(R.id.textView1D).getBackground()).getColor().getDefaultColor());
    }

    @Test
    public void theStockAppsRateScreenRefetchesForTheChosenBaseCurrency() {
        ExchangeRateActivity activity = Robolectric.buildActivity(ExchangeRateActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.erList);
        // The map holds the raw rate "0.92", while the row view shows it padded to four decimal
        // places as "0.9200".
        assertTrue(Feed.await(() -> "0.92".equals(((Map<?, ?>) list.getAdapter().getItem(0)).get("tvRate"))));
        assertEquals("0.9200", text(list.getAdapter().getView(0, null, list), R.id.tvRate));

        activity.findViewById(R.id.btnNationFlag).performClick();
        // The flag button starts BaseCurrencyActivity instead of picking in place, and the test
        // builds that screen from the captured intent.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(BaseCurrencyActivity.class.getName(), pick.getComponent().getClassName());
        BaseCurrencyActivity picker = Robolectric.buildActivity(BaseCurrencyActivity.class, pick).setup().get();
        ListView currencies = picker.findViewById(R.id.erList);
        // The first row of the base-currency list is checked against a fixed background colour.
        assertEquals(0xFF9AFE2E, ((ColorDrawable) currencies.getAdapter().getView(0, null, currencies).getBackground()).getColor());
        // The picker returns only the chosen row's position, which is 2 here.
        currencies.performItemClick(currencies.getAdapter().getView(2, null, currencies), 2, 2);
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(2, result.getIntExtra("position", -1));

        // Receiving the result makes the screen save JPY as the base currency and fetch again,
        // after which the first row reads JPY/USD at 0.0067.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, result);
        assertEquals("JPY", settings().getBaseCurrency());
        ListView rates = activity.findViewById(R.id.erList);
        assertTrue(Feed.await(() -> "0.0067".equals(((Map<?, ?>) rates.getAdapter().getItem(0)).get("tvRate"))));
        assertEquals("JPY/USD", text(rates.getAdapter().getView(0, null, rates), R.id.tvName));
        // The new fetch also stores its update time, which the date view then shows.
        assertFalse(settings().getLastUpdateTime().isEmpty());
        assertEquals(settings().getLastUpdateTime(), text(activity.getWindow().getDecorView(), R.id.tvDateTime));
        TextView date = activity.findViewById(R.id.tvDateTime);
        // The date's text colour must differ from its background colour so the text stays
        // readable.
        assertNotEquals(((ColorDrawable) date.getBackground()).getColor(), date.getCurrentTextColor());
    }
}
