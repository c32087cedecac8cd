/*
 * Checks the news lists, the in-app browser, the site buttons and the blog list, each started
 * under Robolectric with Feed installed once per class. start() sets the screen class on whatever
 * intent it gets, so an intent captured with opened() can start the next screen as is. news()
 * holds until the list has an adapter with the expected count, since items come only after the
 * feed is read. Feed.offline and Feed.serving wrap blocks that run the same screens against a
 * failing feed or a given one.
 */
package com.lorrilix.yourexchangerate;

import static com.lorrilix.Feed.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.lorrilix.Feed;
import com.lorrilix.webview.WebViewActivity;
import com.lorrilix.yourexchangerate.rss.ErNewsActivity;
import com.lorrilix.yourexchangerate.rss.NewsBrowserActivity;
import com.lorrilix.yourstock.StockWebSiteActivity;
import com.lorrilix.yourstock.blog.BlogActivity;
import com.lorrilix.yourstock.rss.StockNewsActivity;
import com.lorrilix.yourusstockcurrency.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NewsAndPagesTest {
    @BeforeClass
    public static void feed() {
        Feed.install();
    }

    /**
     * Intent.setClass replaces any component already in the intent and returns that same intent,
     * which then goes to the activity controller.
     */
    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /**
     * The adapter can be null before the first load, so it is checked before its count.
     */
    private static ListView news(Activity activity, int count) {
        ListView list = activity.findViewById(R.id.stockNewsList);
        assertTrue(Feed.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == count));
        return list;
    }

    private static Intent opened(Activity activity, Class<?> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void aCurrencysNewsOpenInTheBrowserAndTheDialogSwitchesCurrency() {
        ErNewsActivity activity = start(ErNewsActivity.class, new Intent().putExtra("currency", "USD").putExtra("country", "United States"));
        ListView list = news(activity, 1);
        View item = list.getAdapter().getView(0, null, list);
        assertEquals("Dollar steadies as markets await Fed", text(item, R.id.tvNewsDescription));
        assertEquals("Wed, 10 Jan 2024 09:00:00 GMT", text(item, R.id.tvNewsPubDate));
        // The click opens the news browser with the article address in the stockURL extra, and
        // that screen loads exactly this address into its WebView.
        list.performItemClick(item, 0, 0);
        Intent browser = opened(activity, NewsBrowserActivity.class);
        assertEquals("https://news.example.com/dollar-steadies-as-markets-await-fed", browser.getStringExtra("stockURL"));
        NewsBrowserActivity page = start(NewsBrowserActivity.class, browser);
        assertEquals(browser.getStringExtra("stockURL"), shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

        // The currency chooser's item 2 switches the screen to JPY, retitles it as code-country
        // and reloads the list with that currency's news.
        activity.findViewById(R.id.btnCurrency).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("JPY-Japan", text(activity.getWindow().getDecorView(), R.id.tvRssNewsTitle));
        // news() is called inside the condition, so its own count wait reruns on every check. The
        // old list only serves as the parent for getView.
        assertTrue(Feed.await(() -> "Yen weakens on rate outlook".equals(
                text(news(activity, 1).getAdapter().getView(0, null, list), R.id.tvNewsDescription))));
    }

    @Test
    public void aFailedFeedShowsTheErrorDialog() {
        // When the feed fails, the screen shows an alert whose message is the network error
        // string.
        Feed.offline(() -> {
            ErNewsActivity activity = start(ErNewsActivity.class, new Intent().putExtra("currency", "USD").putExtra("country", "United States"));
            assertTrue(Feed.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(activity.getString(R.string.str_netwrok_error), shadowOf(dialog).getMessage());
        });
    }

    @Test
    public void anItemWithoutADateIsListedWithAnEmptyOne() {
        // The first item has no pubDate. Both items stay in feed order: the undated one gets an
        // empty date, and the dated one keeps its text unchanged.
        Feed.serving("<rss><channel><item><title>Undated</title></item>"
                + "<item><title>Dated</title><pubDate>Wed, 10 Jan 2024 09:00:00 GMT</pubDate></item></channel></rss>", () -> {
            ListView list = news(start(ErNewsActivity.class, new Intent().putExtra("currency", "USD").putExtra("country", "United States")), 2);
            assertEquals("", text(list.getAdapter().getView(0, null, list), R.id.tvNewsPubDate));
            assertEquals("Wed, 10 Jan 2024 09:00:00 GMT", text(list.getAdapter().getView(1, null, list), R.id.tvNewsPubDate));
        });
    }

    @Test
    public void aStocksNewsAndTheWorldFinanceNews() {
        // Stock news takes a symbol, name, type and a from value. With from 0 it lists one stock's
        // news, titled symbol-name, and hides the currency button.
        StockNewsActivity stock = start(StockNewsActivity.class, new Intent().putExtra("stockNumber", "AAPL")
                .putExtra("stockName", "Apple Inc.").putExtra("stockType", "NMS").putExtra("from", 0));
        assertEquals("AAPL-Apple Inc.", text(stock.getWindow().getDecorView(), R.id.tvRssNewsTitle));
        assertEquals(View.GONE, stock.findViewById(R.id.btnCurrency).getVisibility());
        ListView list = news(stock, 2);
        assertEquals("Apple unveils new iPhone line-up", text(list.getAdapter().getView(0, null, list), R.id.tvNewsDescription));

        // With from 1 and world as symbol and type, the general finance feed is listed instead.
        StockNewsActivity world = start(StockNewsActivity.class, new Intent().putExtra("stockNumber", "world")
                .putExtra("stockName", "Finance news").putExtra("stockType", "world").putExtra("from", 1));
        ListView worldNews = news(world, 2);
        assertEquals("Global stocks mixed in early trading",
                text(worldNews.getAdapter().getView(1, null, worldNews), R.id.tvNewsDescription));
    }

    @Test
    public void theWebViewLoadsThePageFollowsItsHistoryAndExits() {
        // buttonLayoutVisibility true shows the button bar, and without it the bar stays hidden.
        // The url extra is loaded as given, and the company name appears in the licence line.
        WebViewActivity activity = start(WebViewActivity.class, new Intent().putExtra("url", "https://www.nasdaq.com/")
                .putExtra("company", "Nasdaq").putExtra("buttonLayoutVisibility", true));
        WebView web = activity.findViewById(R.id.webView);
        assertEquals("https://www.nasdaq.com/", shadowOf(web).getLastLoadedUrl());
        assertTrue(text(activity.getWindow().getDecorView(), R.id.tvLicense).contains("Nasdaq"));
        // The shadow is told there is history, so the back button reaches goBack exactly once.
        shadowOf(web).setCanGoBack(true);
        activity.findViewById(R.id.btnLast).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        ((ViewGroup) activity.findViewById(R.id.btnButtonLayout)).getChildAt(2).performClick();
        // The third child of the bar closes the screen with RESULT_OK.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        WebViewActivity plain = start(WebViewActivity.class, new Intent().putExtra("url", "https://finance.yahoo.com/").putExtra("company", "Yahoo"));
        assertEquals(View.GONE, plain.findViewById(R.id.btnButtonLayout).getVisibility());
    }

    @Test
    public void theSiteButtonsAndTheBlogListOpenTheirPages() {
        StockWebSiteActivity sites = start(StockWebSiteActivity.class, new Intent());
        // Buttons and address strings are paired by index. Each click must open the web view with
        // the matching string resource as its url.
        int[] buttons = {R.id.btnWebSite1, R.id.btnWebSite2, R.id.btnWebSite3, R.id.btnWebSite4, R.id.btnWebSite5, R.id.btnWebSite6, R.id.btnWebSite7};
        int[] addresses = {R.string.str_website_address_1, R.string.str_website_address_2, R.string.str_website_address_3,
                R.string.str_website_address_4, R.string.str_website_address_5, R.string.str_website_address_6, R.string.str_website_address_7};
        for (int i = 0; i < buttons.length; i++) {
            sites.findViewById(buttons[i]).performClick();
            assertEquals(sites.getString(addresses[i]), opened(sites, WebViewActivity.class).getStringExtra("url"));
        }

        BlogActivity blog = start(BlogActivity.class, new Intent());
        ListView list = blog.findViewById(R.id.blogList);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Nasdaq articles", text(list.getAdapter().getView(1, null, list), R.id.tvBlog));
        // Position 1 is the second of three entries. Its click passes its address as url and its
        // label as company.
        list.performItemClick(null, 1, 1);
        Intent page = opened(blog, WebViewActivity.class);
        assertEquals("https://www.nasdaq.com/articles", page.getStringExtra("url"));
        assertEquals("Nasdaq articles", page.getStringExtra("company"));
    }
}
