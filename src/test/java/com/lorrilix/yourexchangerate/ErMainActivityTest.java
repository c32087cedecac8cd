/*
 * Drives the exchange-rate main screen under Robolectric, checking how rates against a base
 * currency are listed, converted, formatted, saved in SettingsStore and shown again after a failed
 * update. start() builds the screen and holds until rated() sees the first raw rate and an update
 * time. row() asks the adapter for a new view with nothing to reuse, so it reflects the adapter's
 * current data. Changes made through the keypad, dialogs, menu and editor are checked both in the
 * rows and in the store.
 */
package com.lorrilix.yourexchangerate;

import static com.lorrilix.Feed.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorrilix.Feed;
import com.lorrilix.webview.WebViewActivity;
import com.lorrilix.yourexchangerate.editactivity.ErEditActivity;
import com.lorrilix.yourexchangerate.mainscreen.ErMainActivity;
import com.lorrilix.yourusstockcurrency.R;

import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import common.AppConstants;
import common.SettingsStore;

@RunWith(RobolectricTestRunner.class)
public class ErMainActivityTest {
    @BeforeClass
    public static void feed() {
        Feed.install();
    }

    private static ListView list(Activity activity) {
        return activity.findViewById(R.id.erList);
    }

    private static View row(Activity activity, int position) {
        return list(activity).getAdapter().getView(position, null, list(activity));
    }

    /**
     * Reads the raw tvRate value of the first adapter item, not the formatted text, so callers
     * pass rates as stored, such as 0.92 where the row shows 0.9200. The update time must also be
     * non-empty, and the whole condition goes through Feed.await.
     */
    private static boolean rated(Activity activity, String firstRate) {
        return Feed.await(() -> list(activity).getAdapter().getCount() > 0
                && firstRate.equals(((Map<?, ?>) list(activity).getAdapter().getItem(0)).get("tvRate"))
                && !text(activity.getWindow().getDecorView(), R.id.tvDateTime).isEmpty());
    }

    private static ErMainActivity start() {
        ErMainActivity activity = Robolectric.buildActivity(ErMainActivity.class).setup().get();
        assertTrue(rated(activity, "0.92"));
        return activity;
    }

    @Test
    public void showsTheSelectedCurrenciesRatesAgainstTheBaseAndSavesThem() {
        ErMainActivity activity = start();
        // Seven selected pairs are listed. Each rate shows four decimals, and each amount is the
        // entered amount times the rate, so 1 × 148.5 gives 148.5000.
        assertEquals(7, list(activity).getAdapter().getCount());
        assertEquals("USD/EUR", text(row(activity, 0), R.id.tvName));
        assertEquals("0.9200", text(row(activity, 0), R.id.tvRate));
        assertEquals("Euro area", text(row(activity, 0), R.id.tvCountry));
        assertEquals("148.5000", text(row(activity, 1), R.id.tvAmount));
        SettingsStore settings = new SettingsStore(activity);
        // Saved rates keep raw values as BASE/QUOTE-rate entries, each ended by a semicolon.
        assertTrue(settings.getSavedRates().startsWith("USD/EUR-0.92;USD/JPY-148.5;"));
        assertEquals(text(activity.getWindow().getDecorView(), R.id.tvDateTime), settings.getLastUpdateTime());
    }

    @Test
    public void theKeypadEditsTheAmountThatEachRowConverts() {
        ErMainActivity activity = start();
        activity.findViewById(R.id.mEditMoney).performClick();
        View keypad = Feed.popup();
        int[] keys = {R.id.digit_2, R.id.digit_d, R.id.digit_5, R.id.digit_d};
        for (int key : keys) {
            keypad.findViewById(key).performClick();
        }
        // After 2, d, 5 and d the field reads 12.5, so the second d adds nothing. Row 0 then
        // becomes 12.5 × 0.92 = 11.5000.
        assertEquals("12.5", text(activity.getWindow().getDecorView(), R.id.mEditMoney));
        assertEquals("11.5000", text(row(activity, 0), R.id.tvAmount));
        // A click on c drops only the last character, and a long click empties the field. An empty
        // amount blanks the converted column instead of showing zero.
        keypad.findViewById(R.id.digit_c).performClick();
        assertEquals("12.", text(activity.getWindow().getDecorView(), R.id.mEditMoney));
        keypad.findViewById(R.id.digit_c).performLongClick();
        assertEquals("", text(activity.getWindow().getDecorView(), R.id.mEditMoney));
        assertEquals("", text(row(activity, 0), R.id.tvAmount));
        keypad.findViewById(R.id.downButton).performClick();
        assertEquals(null, Feed.popup());
    }

    @Test
    public void theFlagButtonChangesTheBaseCurrencyAndRefetches() {
        ErMainActivity activity = start();
        activity.findViewById(R.id.btnNationFlag).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("EUR", new SettingsStore(activity).getBaseCurrency());
        // With EUR as base, the first raw rate is 1.087, about 1 / 0.92. Row 1 shows 161.4130,
        // which is 148.5 / 0.92 to four places.
        assertTrue(rated(activity, "1.087"));
        assertEquals("EUR/USD", text(row(activity, 0), R.id.tvName));
        assertEquals("161.4130", text(row(activity, 1), R.id.tvRate));
    }

    @Test
    public void theEditorsSelectionIsFollowedOnReturn() {
        ErMainActivity activity = start();
        activity.findViewById(R.id.btnEditStock).performClick();
        // The editor's choice travels through SettingsStore while the result intent is empty, so
        // the codes must be written before the result is delivered.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ErEditActivity.class.getName(), intent.getComponent().getClassName());
        new SettingsStore(activity).saveSelectedCodes("USD,JPY,");
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, new Intent());
        // Codes USD and JPY leave one row, USD/JPY at 148.5, so the base code gets no row.
        assertTrue(rated(activity, "148.5"));
        assertEquals(1, list(activity).getAdapter().getCount());
    }

    @Test
    public void theSettingsMenuSetsTheThemeAndTheDecimalPlaces() {
        ErMainActivity activity = start();
        activity.findViewById(R.id.btnSettings).performClick();
        Feed.menu(R.id.menu_theme_settings);
        ((RadioButton) Feed.popup().findViewById(R.id.rbWhiteBlack)).setChecked(true);
        Feed.popup().findViewById(R.id.btnOK).performClick();
        // The black theme is saved and applied at once: a black main background, and white rate
        // text in newly built rows.
        assertEquals(AppConstants.THEME_BLACK, new SettingsStore(activity).getTheme());
        assertEquals(Color.BLACK, ((ColorDrawable) activity.findViewById(R.id.llMain).getBackground()).getColor());
        assertEquals(Color.WHITE, ((TextView) row(activity, 0).findViewById(R.id.tvRate)).getCurrentTextColor());

        activity.findViewById(R.id.btnSettings).performClick();
        Feed.menu(R.id.menu_dot_settings);
        ((RadioButton) Feed.popup().findViewById(R.id.rbDot2)).setChecked(true);
        Feed.popup().findViewById(R.id.btnOK).performClick();
        // Two decimal places turn the same 0.9200 into 0.92.
        assertEquals(2, new SettingsStore(activity).getDecimalPlaces());
        assertEquals("0.92", text(row(activity, 0), R.id.tvRate));
    }

    @Test
    public void aRowOpensThePairsChartPage() {
        ErMainActivity activity = start();
        list(activity).performItemClick(row(activity, 1), 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://finance.yahoo.com/chart/USDJPY=X", intent.getStringExtra("url"));
    }

    @Test
    public void aFailedUpdateKeepsTheSavedRatesAndSaysSo() {
        // The store is built on the application, so it shares the settings the screens read. KRW
        // is set as base before either start.
        SettingsStore settings = new SettingsStore(RuntimeEnvironment.getApplication());
        settings.setBaseCurrency("KRW");
        assertTrue(rated(Robolectric.buildActivity(ErMainActivity.class).setup().get(), "0.00080"));
        String saved = settings.getSavedRates();
        // Offline, a new start must toast the app name and the failure text joined by a colon, and
        // turn the time red. It must still list the saved rates unchanged, with 0.00080 shown as
        // 0.0008.
        Feed.offline(() -> {
            ErMainActivity activity = Robolectric.buildActivity(ErMainActivity.class).setup().get();
            assertTrue(Feed.await(() -> ShadowToast.getTextOfLatestToast() != null));
            assertEquals(activity.getString(R.string.app_name) + ":" + activity.getString(R.string.str_update_failed),
                    ShadowToast.getTextOfLatestToast());
            assertEquals(Color.RED, ((TextView) activity.findViewById(R.id.tvDateTime)).getCurrentTextColor());
            assertEquals("0.0008", text(row(activity, 0), R.id.tvRate));
            assertEquals(saved, settings.getSavedRates());
        });
    }
}
