/*
 * Launches a main screen and waits until its title is filled and the first list row holds a value
 * other than "-". It then prints the title and one line per row, built by rendering the row's view
 * and joining its visible TextView texts with two spaces.
 */
package com.lorrilix;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrilix.yourexchangerate.mainscreen.ErMainActivity;
import com.lorrilix.yourstock.StockMainActivity;
import com.lorrilix.yourusstockcurrency.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The start of each program (README): `mvn -q test -Dtest=AppStart#stock` or `#currency` launches the
// program's main screen under Robolectric with the feed stand-in and prints what the screen shows.
// Its name keeps a plain `mvn test` from running it.
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private static void print(android.app.Activity activity, int titleId) {
        // The result of this wait is not checked, so printing goes ahead after the timeout even if
        // the title stays empty.
        Feed.await(() -> false == ((TextView) activity.findViewById(titleId)).getText().toString().isEmpty());
        ListView list = activity.findViewById(activity instanceof StockMainActivity ? R.id.stockList : R.id.erList);
        // The first row's "tvStrikePrice" (stock) or "tvRate" (currency) entry stays "-" until the
        // feed's data has been loaded.
        Feed.await(() -> list.getAdapter().getCount() > 0 && !String.valueOf(((java.util.Map<?, ?>) list.getAdapter().getItem(0))
                .get(activity instanceof StockMainActivity ? "tvStrikePrice" : "tvRate")).equals("-"));
        System.out.println("== " + ((TextView) activity.findViewById(titleId)).getText());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            StringBuilder line = new StringBuilder();
            // Each row gets a freshly built view with no recycled view, so no row's state carries
            // into another.
            collect(list.getAdapter().getView(i, null, list), line);
            System.out.println(line.toString().trim());
        }
    }

    private static void collect(View view, StringBuilder line) {
        // Views that are hidden or gone are left out, and groups are walked depth-first, so texts
        // come in layout order.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            line.append(((TextView) view).getText()).append("  ");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), line);
            }
        }
    }

    @Test
    public void stock() {
        Feed.install();
        // setup() takes the activity through create, start and resume before the screen is read.
        print(Robolectric.buildActivity(StockMainActivity.class).setup().get(), R.id.tvT00Title);
    }

    @Test
    public void currency() {
        Feed.install();
        ErMainActivity activity = Robolectric.buildActivity(ErMainActivity.class).setup().get();
        print(activity, R.id.tvTitle);
        System.out.println("updated " + ((TextView) activity.findViewById(R.id.tvDateTime)).getText()
                + ", amount " + ((TextView) activity.findViewById(R.id.mEditMoney)).getText());
    }
}
