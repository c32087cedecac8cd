/*
 * Robolectric tests cover the portfolio screen, which reads holdings from PortfolioStore, quotes
 * them and shows cost, value and profit for each row and in total. Holdings are kept as one string
 * of records ended by '@@', with fields split by ';'. Each test seeds that string through store()
 * before it builds StockPortfoliosActivity. The helpers start and editPopup wait for the totals
 * and drive the edit popup, and the tests check the shown text, toasts, dialogs and the string
 * written back. Other tests cover searching and adding a stock, deleting, the 30-item cap and
 * failed fetches.
 */
package com.lorrilix.yourstock.portfolios;

import static com.lorrilix.Feed.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stock.PortfolioStore;

@RunWith(RobolectricTestRunner.class)
public class PortfolioTest {
    /**
     * Two holdings, each with the buy price in the fourth field, an empty fifth field and the
     * quantity in the sixth. So AAPL cost 150 x 10 = 1,500 and MSFT cost 420 x 5 = 2,100.
     */
    private static final String TWO = "NMS;AAPL;Apple Inc.;150;;10@@NMS;MSFT;Microsoft Corporation;420;;5@@";

    @BeforeClass
    public static void feed() {
        Feed.install();
    }

    private static PortfolioStore store() {
        return new PortfolioStore(RuntimeEnvironment.getApplication());
    }

    private static StockPortfoliosActivity start(String portfolios) {
        // The store is written before the activity is built, so the new activity loads these
        // holdings.
        store().savePortfolios(portfolios);
        StockPortfoliosActivity activity = Robolectric.buildActivity(StockPortfoliosActivity.class).setup().get();
        // An empty portfolio has no total to wait for, so the await is skipped. Otherwise the
        // helper proceeds only once tvTotalCost shows text.
        assertTrue(portfolios.isEmpty() || Feed.await(() -> !text(activity.getWindow().getDecorView(), R.id.tvTotalCost).isEmpty()));
        return activity;
    }

    private static View row(StockPortfoliosActivity activity, int position) {
        ListView list = activity.findViewById(R.id.stockPortfoliosList);
        return list.getAdapter().getView(position, null, list);
    }

    private static View editPopup(StockPortfoliosActivity activity, int position, String quantity, String price) {
        ListView list = activity.findViewById(R.id.stockPortfoliosList);
        // A null view is enough here: the click opens the edit popup, which is then read as the
        // application's latest popup window.
        list.performItemClick(null, position, position);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) popup.findViewById(R.id.dialogEditTextQty)).setText(quantity);
        ((EditText) popup.findViewById(R.id.dialogEditTextPrice)).setText(price);
        popup.findViewById(R.id.btnOK).performClick();
        // The popup is returned so a caller can press its Cancel button after OK was refused.
        return popup;
    }

    @Test
    public void showsEachHoldingsValueAndProfitAndTheTotals() {
        StockPortfoliosActivity activity = start(TWO);
        View all = activity.getWindow().getDecorView();
        // Totals: cost 1,500 + 2,100 = 3,600; value 195.50 x 10 + 410.20 x 5 = 1,955 + 2,051 =
        // 4,006; profit 406, shown in brackets as 406 / 3,600 ≈ 11.28%.
        assertEquals("3,600", text(all, R.id.tvTotalCost));
        assertEquals("4,006", text(all, R.id.tvTotalCurrentValue));
        assertEquals("+406", text(all, R.id.tvAllProfit));
        assertEquals("(11.28%)", text(all, R.id.tvAllProfitChange));
        // Per row: AAPL gains 1,955 - 1,500 = 455, or 30.33% of cost, and MSFT loses 2,051 - 2,100
        // = -49, or -2.33%. Money columns show thousands grouping and no decimals.
        String[] apple = {"AAPL", "Apple Inc.", "195.50", "+3.25", "10", "1,500", "1,955", "+455", "+30.33%"};
        String[] microsoft = {"MSFT", "Microsoft Corporation", "410.20", "-5.60", "5", "2,100", "2,051", "-49", "-2.33%"};
        int[] ids = {R.id.tvStockNumber, R.id.tvStockName, R.id.tvStrikePrice, R.id.tvChange, R.id.tvBuyQty1, R.id.tvTotalBuyValue,
                R.id.tvTotalCurrentValue, R.id.tvTotalProfit, R.id.tvProfitChange};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(apple[i], text(row(activity, 0), ids[i]));
            assertEquals(microsoft[i], text(row(activity, 1), ids[i]));
        }
        // -65536 is opaque red (0xFFFF0000), the colour of MSFT's loss.
        assertEquals(-65536, ((android.widget.TextView) row(activity, 1).findViewById(R.id.tvTotalProfit)).getCurrentTextColor());
    }

    @Test
    public void aSearchedStockIsAddedEmptyAndTheEditPopupSetsItsPurchase() {
        // With an empty start there is nothing to wait for, and the add button starts the search
        // screen.
        StockPortfoliosActivity activity = start("");
        activity.findViewById(R.id.btnAddStockPortfolios).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(StockPortfoliosSearchActivity.class.getName(), intent.getComponent().getClassName());
        // The search activity is built from the very intent the portfolio screen started.
        StockPortfoliosSearchActivity search = Robolectric.buildActivity(StockPortfoliosSearchActivity.class, intent).setup().get();
        ((EditText) search.findViewById(R.id.eTxtInput)).setText("apple");
        search.findViewById(R.id.btnSearchStock).performClick();
        ListView results = search.findViewById(R.id.stockList);
        assertTrue(Feed.await(() -> results.getAdapter().getCount() == 1));
        // Choosing the single result stores it with zeros in the price, fifth and quantity fields,
        // and closes the search screen.
        results.performItemClick(null, 0, 0);
        assertTrue(search.isFinishing());
        assertEquals("NMS;AAPL;Apple Inc.;0;0;0@@", store().getPortfolios());

        // A fresh portfolio screen is built from what the search stored. Editing row 0 to 10 units
        // at 150 rewrites the record with the fifth field emptied, and the row's profit becomes
        // the same +455 as in the totals test.
        StockPortfoliosActivity portfolio = start(store().getPortfolios());
        editPopup(portfolio, 0, "10", "150");
        assertEquals("NMS;AAPL;Apple Inc.;150;;10@@", store().getPortfolios());
        assertTrue(Feed.await(() -> text(row(portfolio, 0), R.id.tvTotalProfit).equals("+455")));
    }

    @Test
    public void theEditPopupRefusesAnEmptyAWrongAndAZeroQuantity() {
        StockPortfoliosActivity activity = start(TWO);
        // Each bad quantity (empty, non-numeric, zero) raises its own toast at the same index of
        // messages. Cancel closes the popup before the next pass, and the stored string never
        // changes.
        String[] quantities = {"", "ten", "0"};
        int[] messages = {R.string.str_enter_number_of_units_purchased, R.string.str_enter_correct_number_of_units_purchased,
                R.string.str_number_of_units_purchased_is_zero};
        for (int i = 0; i < quantities.length; i++) {
            View popup = editPopup(activity, 1, quantities[i], "400");
            assertEquals(activity.getString(messages[i]), ShadowToast.getTextOfLatestToast());
            popup.findViewById(R.id.btnCancel).performClick();
        }
        assertEquals(TWO, store().getPortfolios());
    }

    @Test
    public void deleteRemovesTheCheckedHoldings() {
        StockPortfoliosActivity activity = start(TWO);
        activity.findViewById(R.id.btnDeleteStockPortfolios).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = dialog.getListView();
        // Ticking item 0, which is AAPL, and confirming removes only that record. The MSFT record
        // is left as the whole stored string and the list has one row.
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Feed.await(() -> !dialog.isShowing()));
        assertEquals("NMS;MSFT;Microsoft Corporation;420;;5@@", store().getPortfolios());
        assertTrue(Feed.await(() -> ((ListView) activity.findViewById(R.id.stockPortfoliosList)).getAdapter().getCount() == 1));
    }

    @Test
    public void aFullPortfolioRefusesAnotherStock() {
        StringBuilder full = new StringBuilder();
        // Thirty holdings fill the portfolio. The add button then toasts the max-item string
        // followed by " 30" instead of opening the search.
        for (int i = 0; i < 30; i++) {
            full.append("NMS;AAPL;Apple Inc.;150;;1@@");
        }
        StockPortfoliosActivity activity = start(full.toString());
        activity.findViewById(R.id.btnAddStockPortfolios).performClick();
        assertEquals(activity.getString(R.string.str_the_max_item) + " 30", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedFetchShowsTheErrorAndResetsTheRows() {
        Feed.offline(() -> {
            store().savePortfolios(TWO);
            StockPortfoliosActivity activity = Robolectric.buildActivity(StockPortfoliosActivity.class).setup().get();
            assertTrue(Feed.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
            // An offline fetch ends in an alert dialog with the network-error string. The row's
            // price falls back to "-", while its buy value, 150 x 10 = 1,500, is still worked out
            // from the stored record.
            assertEquals(activity.getString(R.string.str_netwrok_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
            assertEquals("-", text(row(activity, 0), R.id.tvStrikePrice));
            assertEquals("1,500", text(row(activity, 0), R.id.tvTotalBuyValue));
        });
    }

    @Test
    public void aFailureThatArrivesAfterTheScreenIsClosedShowsNoDialog() {
        // Seeded so the screen has holdings to fetch as it is created.
        store().savePortfolios(TWO);
        // Inside Feed.failingAfter the activity is built and then paused, stopped and destroyed,
        // so the reported failure reaches an activity that is already gone.
        Feed.failingAfter(() -> Robolectric.buildActivity(StockPortfoliosActivity.class).setup().pause().stop().destroy());
        // only the progress was shown: the error came to a closed screen
        assertFalse(Feed.await(() -> ShadowDialog.getShownDialogs().size() > 1));
    }
}
