/*
 * Shows a themed list of blog titles read from string resources and opens the matching address
 * when a row is tapped. onCreate reads the saved theme, loads two parallel string arrays, styles
 * the views, builds the list adapter and wires the click handler, then loads ads when the ads flag
 * is on. A tap uses the row position to index both arrays, and openUrl either starts
 * WebViewActivity with extras or asks the system for a browser app. While ads are enabled, the ad
 * manager is paused, resumed and destroyed along with the activity lifecycle.
 */
package com.lorrilix.yourstock.blog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrilix.webview.WebViewActivity;
import com.lorrilix.yourusstockcurrency.R;

import adapter.StockResultAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import common.AppConstants;
import common.SettingsStore;

import ads.AdManager;

public class BlogActivity extends Activity {

	private String[] titles;
	/**
	 * Parallel to titles: addresses[i] is the link for titles[i], so this array needs at least as
	 * many entries as titles.
	 */
	private String[] addresses;

	private SettingsStore prefs;
	private int theme;

	private ListView blogListView;
	private List<Map<String, Object>> items;
	private StockResultAdapter adapter;

	private AdManager adManager;
	/**
	 * Copied from the constant when the activity is created; every later use of adManager checks
	 * this flag, and adManager is only created in onCreate when it is true.
	 */
	private boolean adsEnabled = AppConstants.ADS_ENABLED;

	// ---------------------------------------------------------------------------
	// Open URL (in-app WebView if enabled, otherwise system browser)
	// ---------------------------------------------------------------------------

	private void openUrl(String url, String company) {
		// The in-app path passes the link and the row title as extras, turns ads off in the web
		// view and turns JavaScript on.
		if (AppConstants.USE_WEBVIEW) {
			Intent i = new Intent();
			Bundle b = new Bundle();
			b.putString("url", url);
			b.putString("company", company);
			b.putBoolean("enableAdmob", false);
			b.putBoolean("isJavaScript", true);
			b.putBoolean("buttonLayoutVisibility", true);
			i.putExtras(b);
			i.setClass(this, WebViewActivity.class);
			startActivity(i);
		} else {
			// If no browser app can handle the selector intent, startActivity throws and the
			// exception is caught here, so the tap does nothing.
			try {
				Intent i = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_BROWSER);
				Uri uri = Uri.parse(url);
				i.setData(uri);
				startActivity(i);
			} catch (Exception e) {
			}
		}
	}

	// ---------------------------------------------------------------------------
	// Data population
	// ---------------------------------------------------------------------------

	private void populateList() {
		items = new ArrayList<>();

		// Each title becomes one row map under the key "tvBlog", which the adapter binds to
		// R.id.tvBlog; rows keep array order, so a row position is also an index into addresses.
		for (String title : titles) {
			Map<String, Object> map = new HashMap<>();
			map.put("tvBlog", title);
			items.add(map);
		}

		adapter = new StockResultAdapter(this, items, R.layout.blog_list_item,
				new String[] { "tvBlog" }, new int[] { R.id.tvBlog }, theme);
		blogListView.setAdapter(adapter);
	}

	// ---------------------------------------------------------------------------
	// Click listener
	// ---------------------------------------------------------------------------

	private void setupItemClick() {
		blogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// For example, tapping the third row gives pos 2, which opens addresses[2] and
				// labels it titles[2].
				openUrl(addresses[pos], titles[pos]);
			}
		});
	}

	// ---------------------------------------------------------------------------
	// Theme
	// ---------------------------------------------------------------------------

	public void applyTheme(int theme) {
		// These lookups need setContentView to have run, and blogListView must already be
		// assigned, since both branches style it.
		LinearLayout root = (LinearLayout) findViewById(R.id.rLBlog);
		TextView title = (TextView) findViewById(R.id.tvBlogTitle);
		LinearLayout adView = (LinearLayout) findViewById(R.id.llAdView);

		if (theme == AppConstants.THEME_WHITE) {
			root.setBackgroundColor(Color.WHITE);
			title.setBackgroundColor(0xFF1E90FF);
			title.setTextColor(Color.WHITE);
			adView.setBackgroundResource(R.color.white_theme_ad_background);
			blogListView.setSelector(R.drawable.listview_highlight_white_theme);
		} else {
			root.setBackgroundColor(Color.BLACK);
			title.setBackgroundResource(R.color.black_theme_title_background);
			title.setTextColor(Color.WHITE);
			adView.setBackgroundResource(R.color.black_theme_ad_background);
			blogListView.setSelector(R.drawable.listview_highlight_balck_theme);
			// Only the dark theme sets a custom divider; the white theme keeps the list's default
			// divider, while the height of 2 applies to both.
			blogListView.setDivider(new ColorDrawable(Color.parseColor("#FFC8C7CE")));
		}

		blogListView.setDividerHeight(2);
	}

	// ---------------------------------------------------------------------------
	// Lifecycle
	// ---------------------------------------------------------------------------

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blog);

		prefs = new SettingsStore(this);
		theme = prefs.getTheme();

		blogListView = (ListView) findViewById(R.id.blogList);

		titles = getResources().getStringArray(R.array.blog_array);
		addresses = getResources().getStringArray(R.array.blog_address_array);

		// Must come after blogListView is found, because applyTheme uses it.
		applyTheme(theme);
		populateList();
		setupItemClick();

		if (adsEnabled) {
			adManager = new AdManager(this);
			adManager.load();
		}
	}

	@Override
	public void onDestroy() {
		if (adsEnabled) {
			// adManager is non-null here because the same flag caused onCreate to create it.
			adManager.destroy();
		}
		super.onDestroy();

		// items stays null if onCreate stopped before populateList.
		if (items != null) {
			items.clear();
		}
	}

	@Override
	public void onPause() {
		if (adsEnabled) {
			adManager.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adsEnabled) {
			adManager.resume();
		}
	}
}
