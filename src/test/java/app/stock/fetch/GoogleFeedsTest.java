/*
 * Starts the Google quote and company-id tasks against the feed installed once for the class. It
 * checks each posted Message for its what code, its row count and its per-row fields keyed
 * "<row>_<key>". A main-looper Handler collects the replies in arrival order, so a test that
 * chains two tasks reads its second reply as reply(2).
 */
package app.stock.fetch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lorrilix.Feed;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import common.AppConstants;
import google.GoogleQuoteTask;

// The Google formats that the quote screens read when Yahoo is not their source.
@RunWith(RobolectricTestRunner.class)
public class GoogleFeedsTest {
    /**
     * The reply count is the only signal that reply() waits on.
     */
    private final List<Message> replies = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A copy is stored because the looper recycles the original Message after
            // handleMessage returns, which would clear its what code and data.
            Message copy = new Message();
            copy.copyFrom(msg);
            replies.add(copy);
        }
    };

    @BeforeClass
    public static void feed() {
        Feed.install();
    }

    private Message reply(int count) {
        // Fails the test if count replies have not arrived within Feed.await's polling time.
        assertTrue(Feed.await(() -> replies.size() == count));
        return replies.get(count - 1);
    }

    private static String field(Bundle data, int index, int row) {
        // A key such as "1_<key>" is built from the row index, an underscore, and the key column
        // of FIELD_KEYS for the given field row.
        return data.getString(index + "_" + AppConstants.FIELD_KEYS[row][AppConstants.QUOTE_KEY_COLUMN]);
    }

    @Test
    public void theLegacyQuoteListFillsEveryRow() {
        new GoogleQuoteTask(handler, "https://www.google.com/finance/info?client=ig&q=INDEXDJX:.DJI,NASDAQ:MSFT",
                AppConstants.QUOTE_MODE, AppConstants.QUERY_QUOTES).start();
        Message message = reply(1);
        assertEquals(1, message.what);
        Bundle data = message.getData();
        assertEquals(2, data.getInt("StockSize"));
        assertEquals(AppConstants.QUERY_QUOTES, data.getInt("QueryType"));
        assertEquals("MSFT", field(data, 1, AppConstants.SYMBOL_FIELD));
        assertEquals("410.20", field(data, 1, AppConstants.FIELD_PRICE));
        assertEquals("-5.60", field(data, 1, AppConstants.FIELD_CHANGE));
        // A field that the legacy feed lacks is stored as an empty string rather than left out,
        // since a missing key would read as null.
        assertEquals("", field(data, 1, AppConstants.FIELD_EPS));
    }

    @Test
    public void companyIdsAreLookedUpAndTheirRowsRead() {
        new StockQuoteTask(handler, "https://www.google.com/finance?q=NASDAQ:AAPL,NYSE:IBM&output=json", 2, true).start();
        Message ids = reply(1);
        // Code 100 carries the company ids under keys "0", "1" and so on. They are joined with
        // trailing commas into the next request's cid list.
        assertEquals(100, ids.what);
        assertEquals(2, ids.getData().getInt("CidSize"));
        String cids = ids.getData().getString("0") + "," + ids.getData().getString("1") + ",";
        new CompanyRowsTask(handler, "https://www.google.com/finance?output=json&cid=" + cids, true).start();
        Message rows = reply(2);
        // Code 102 is the row task's success reply, and its rows keep the order of the ids, with
        // IBM at row 1.
        assertEquals(102, rows.what);
        assertEquals(2, rows.getData().getInt("StockSize"));
        assertEquals("IBM", field(rows.getData(), 1, AppConstants.SYMBOL_FIELD));
        assertEquals("195.50", field(rows.getData(), 0, AppConstants.FIELD_PRICE));
        assertEquals("+3.25", field(rows.getData(), 0, AppConstants.FIELD_CHANGE));
    }

    @Test
    public void aMalformedAddressEndsInTheFailureCodes() {
        new StockQuoteTask(handler, "no address", 2, true).start();
        // Codes 101 and 103 are the two tasks' failure replies. The second reply is read as
        // reply(2) because replies accumulate across both tasks.
        assertEquals(101, reply(1).what);
        new CompanyRowsTask(handler, "no address", true).start();
        assertEquals(103, reply(2).what);
    }
}
