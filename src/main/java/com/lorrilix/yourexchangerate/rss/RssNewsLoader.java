/*
 * Fetches an RSS feed on a background thread, parses its items with a pull parser and hands the
 * list rows to the UI. doInBackground retries the download and keeps titles, links, dates and
 * descriptions in parallel lists. onPostExecute binds the titles and dates to the ListView and
 * sends resultCode to the activity's handler. getLink serves taps from the links list, so it
 * answers for the feed this instance loaded.
 */
package com.lorrilix.yourexchangerate.rss;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;
import android.widget.ListView;

import com.lorrilix.yourusstockcurrency.R;

import adapter.StockResultAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class RssNewsLoader extends AsyncTask<String, Void, List<Map<String, Object>>> {
	private Context context;
	private ListView listView;
	private ArrayList<String> titles = new ArrayList<String>();
	private ArrayList<String> links = new ArrayList<String>();
	private ArrayList<String> descriptions = new ArrayList<String>();
	private ArrayList<String> pubDates = new ArrayList<String>();
	/**
	 * 1 means a feed was parsed, 2 that every attempt threw; the activity's handler reads it.
	 */
	private int resultCode = 1;
	private int itemCount;
	private StockResultAdapter adapter;
	private List<Map<String, Object>> items;
	private int themeId;
	private ErNewsActivity.NewsMessageHandler handler;

	public RssNewsLoader(ListView listView, Context context,
			ErNewsActivity.NewsMessageHandler handler, int themeId) {
		this.listView = listView;
		this.context = context;
		itemCount = 0;
		this.handler = handler;
		this.themeId = themeId;
	}

	@Override
	protected List<Map<String, Object>> doInBackground(String... params) {
		items = new ArrayList<Map<String, Object>>();

		resultCode = 1;
		// up to three attempts, each with a longer timeout
		for (int i = 0; i <= 2; i++) {
			InputStream in = null;
			try {
				URL url = new URL(params[0]);
				URLConnection urlConn = url.openConnection();
				// Attempt 0 waits 4000 ms, attempt 1 5000 ms and attempt 2 6000 ms, for both
				// connect and read.
				int timeOut = (i + 1) * 1000 + 3000;
				urlConn.setConnectTimeout(timeOut);
				urlConn.setReadTimeout(timeOut);
				XmlPullParserFactory factory = XmlPullParserFactory
						.newInstance();
				factory.setNamespaceAware(false);
				XmlPullParser parser = factory.newPullParser();
				in = urlConn.getInputStream();
				parser.setInput(in, "UTF-8");
				int eventType = parser.getEventType();

				// Lists are cleared at the start of each attempt, so a retry does not append to
				// rows from a failed one.
				titles.clear();
				links.clear();
				pubDates.clear();
				descriptions.clear();
				itemCount = 0;
				boolean startItem = false;
				while (eventType != XmlPullParser.END_DOCUMENT) {
					if (eventType == XmlPullParser.START_TAG) {
						// Fields count only after an item tag opens, which skips the channel's own
						// title, link and description.
						if (parser.getName().equalsIgnoreCase("item")) {
							startItem = true;
						} else if ((parser.getName().equalsIgnoreCase("title"))
								&& (startItem)) {
							// nextText reads the element's text and moves the parser to its end
							// tag.
							titles.add(parser.nextText());
						} else if ((parser.getName().equalsIgnoreCase("link"))
								&& (startItem)) {
							links.add(parser.nextText());
						} else if ((parser.getName()
								.equalsIgnoreCase("pubDate"))
								&& (startItem)) {
							pubDates.add(parser.nextText());
						} else if ((parser.getName()
								.equalsIgnoreCase("description"))
								&& (startItem)) {
							descriptions.add(parser.nextText());
						}
					} else if ((eventType == XmlPullParser.END_TAG)
							&& (parser.getName().equalsIgnoreCase("item"))) {
						startItem = false;
						// an item without a date gets an empty one, so that each date stays with its title
						while (pubDates.size() < titles.size()) {
							pubDates.add("");
						}
					}
					eventType = parser.next();
				}
				resultCode = 1;
				// Success leaves the retry loop; an exception falls through to the next attempt,
				// and after the third one resultCode stays 2 with whatever that attempt parsed
				// before failing.
				break;
			} catch (XmlPullParserException e) {
				resultCode = 2;
			} catch (IOException e) {
				resultCode = 2;
			} finally {
				try {
					if (in != null) in.close();
				} catch (IOException e) {
				}
			}
		}
		itemCount = titles.size();

		items.clear();
		for (int j = 0; j < itemCount; j++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("tvNewDescription", titles.get(j));
			// The guard supplies an empty date when a failed parse stopped inside an item before
			// the padding ran.
			map.put("tvNewsPubDate", j < pubDates.size() ? pubDates.get(j) : "");
			items.add(map);
		}
		return items;
	}

	/**
	 * Out-of-range positions give an empty string instead of throwing.
	 */
	public String getLink(int index) {
		if (index >= links.size()) {
			return "";
		} else {
			return links.get(index);
		}
	}

	@Override
	protected void onPostExecute(List<Map<String, Object>> items) {
		// Runs on the UI thread; the map keys name which row view receives the title and which the
		// date.
		adapter = new StockResultAdapter(context, items,
				R.layout.exchange_rate_news_list_item, new String[] {
						"tvNewDescription", "tvNewsPubDate" }, new int[] {
						R.id.tvNewsDescription, R.id.tvNewsPubDate }, themeId);
		listView.setAdapter(adapter);
		Message msg = new Message();
		msg.what = resultCode;
		handler.sendMessage(msg);
	}
}
