/*
 * Shows a live quote for one stock and lets the user step through the stocks saved for a page.
 * onCreate reads the symbol, name, exchange and page from the intent extras, loads that page's
 * list from SettingsStore, draws the header and starts a quote fetch. The quote thread posts
 * Messages to StockHandler on the main looper; message 1 fills the views through showQuoteData,
 * and the other codes re-enable the refresh button and close the progress dialog. In chart view
 * showQuoteData passes control to loadChart, whose ChartImageTask downloads the bitmap and posts
 * code 14 to finish the request. The selection fields, the single progress dialog and the refresh
 * button state are shared by every path.
 */
package com.lorrilix.yourstock;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.lorrilix.webview.WebViewActivity;
import com.lorrilix.yourstock.chart.ChartMainActivity;
import com.lorrilix.yourstock.rss.StockNewsActivity;
import com.lorrilix.yourusstockcurrency.R;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import ads.AdManager;
import google.GoogleQuoteTask;
import common.AppConstants;
import common.SettingsStore;
import yahoo.YahooQuoteTask;

/**
 * One listener serves the bottom buttons and the chart range tabs; onClick dispatches purely on
 * the view id.
 */
public class SingleStockActivity extends Activity implements View.OnClickListener {
	private boolean rebound = AppConstants.REBOUND;
	private AdManager adController;
	/**
	 * Copied from the constant once; adController is created only when this is true, and every
	 * lifecycle call checks the same flag before touching it.
	 */
	private boolean adsEnabled = AppConstants.ADS_ENABLED ;

	private Button switchModeButton, refreshButton, newsButton, lastStockButton, nextStockButton;

	/**
	 * The current selection, replaced together by showNextStock/showPreviousStock and read by
	 * fetchQuote, loadChart, the external-page openers and the news button; stockType is what is
	 * passed on as the exchange code.
	 */
	private String stockNumber,stockName,stockType;
	private String page;
	private SettingsStore settings;
	private ProgressDialog progressDialog;
	private int themeMode;
	private StockHandler handler;
	/**
	 * Parallel lists built by loadStockList: entry i of each list describes the same stock, and
	 * all three are empty when the page has no stocks.
	 */
	private ArrayList<String> stockTypes, stockNumbers, stockNames;
	/**
	 * Held only on the Google path; the Yahoo thread is kept in a local variable.
	 */
	private GoogleQuoteTask quoteTask; //For Google
	/**
	 * Formatted into the details URL pattern on the Yahoo path.
	 */
	private String locale;

	/* *==== Button on Bottom Layout listener==== */
	private void initButtons(){
		// Must run after setContentView; fetchQuote later calls disableRefresh, so refreshButton
		// has to be found before the first fetch.
		switchModeButton = (Button) findViewById(R.id.btnSwitchMode);
		switchModeButton.setOnClickListener(this);

		refreshButton = (Button) findViewById(R.id.btnGetStockInfo);
		refreshButton.setOnClickListener(this);
		
		newsButton = (Button) findViewById(R.id.btnNews);
		newsButton.setOnClickListener(this);
		
		lastStockButton = (Button) findViewById(R.id.btnLastStock);
		lastStockButton.setOnClickListener(this);
		
		nextStockButton = (Button) findViewById(R.id.btnNextStock);
		nextStockButton.setOnClickListener(this);
	}

	private void loadChart(String symbol, String exchange, int chartRange){
		// Maps the saved range constant to the period string; only the one-day ranges (including
		// the fallback) also send an interval. E.g. RANGE_5D gives head + symbol + "&x=" +
		// exchange + "&p=6d", and RANGE_1D gives "...&p=1d&i=240".
		String rangeValue="";
		int interval = 0;

		if(chartRange == AppConstants.RANGE_1D) {
            rangeValue = "1d";
            interval = 4 * 60;
        } else if(chartRange == AppConstants.RANGE_5D) {
            rangeValue = "6d";
        } else if(chartRange == AppConstants.RANGE_1M) {
            rangeValue = "1M";
        } else if(chartRange == AppConstants.RANGE_6M) {
            rangeValue = "6M";
        } else if(chartRange == AppConstants.RANGE_1Y) {
            rangeValue = "1Y";
        } else if(chartRange == AppConstants.RANGE_3Y) {
            rangeValue = "3Y";
        } else {
            // Any unrecognised range falls back to a one-day chart, written as "1D" rather than
            // "1d".
            rangeValue = "1D";
            interval = 4 * 60;
        }

		// The resource string is only a prefix; the symbol is appended right after it with no
		// separator.
		String chartUrl = getResString(R.string.str_google_stock_chart_head);

		if(interval != 0){
			chartUrl += symbol+"&x="+exchange+"&p="+rangeValue+"&i="+String.valueOf(interval);
		}else{
			chartUrl += symbol+"&x="+exchange+"&p="+rangeValue;
		}
		ImageView chartImage = (ImageView) findViewById(R.id.imgStockChart);
		// The download runs off the UI thread; the task posts code 14 (or 5 on failure) to
		// StockHandler and sets the bitmap in onPostExecute.
		new ChartImageTask(chartImage).execute(chartUrl);
	}

	//Go previous stocks for switch
	private void showPreviousStock(){
		//get the symobol before current one
		int index = findPreviousIndex();
		//if the current symbol is in the list, show the previous one (wraps to the last)
		if(index != 100){
			// findPreviousIndex returns 100 when the current symbol is not in the list, and then
			// nothing changes; otherwise all three fields are updated before the header and fetch,
			// because both read the fields.
			stockNumber = stockNumbers.get(index);
			stockName = stockNames.get(index);
			stockType = stockTypes.get(index);

			showSymbolHeader(stockNumber, stockName);
			fetchQuote(stockNumber, stockType);
		}
	}

	//Go next stocks for switch
	private void showNextStock(){
		//get the next symobol after current one
		int index = findNextIndex();

		//if the current symbol is in the list, show the next one (wraps to the first)
		if(index != 100){
			// Same rule as the previous-stock path, using findNextIndex, which wraps from the last
			// entry to index 0.
			stockNumber = stockNumbers.get(index);
			stockName = stockNames.get(index);
			stockType = stockTypes.get(index);

			showSymbolHeader(stockNumber, stockName);
			fetchQuote(stockNumber, stockType);
		}
	}

	private void fetchQuote(String symbol, String exchange){
		//clear the value
		clearQuoteViews();

		if(symbol.length() > 0){
			//Replace "^" and "/" in the symbol unless the Yahoo quote source is used
			String symbolNew="";
			if(!AppConstants.USE_YAHOO){
                // E.g. "^ABC" becomes "-ABC" and "AB/C" becomes "AB.C"; the Yahoo path sends the
                // symbol unchanged.
                symbolNew = symbol.replace("^", "-").replace("/", ".");
            }else{
                symbolNew = symbol;
            }
			
			if(AppConstants.USE_GOOGLE_CID){
				String blockMsg = getResString(R.string.str_reading) + " [" +symbol+ "] " + getResString(R.string.str_stock_info) + "......";

				showProgress(blockMsg);
				disableRefresh();
			}else{

				Thread thread;
				String url;
				if(AppConstants.USE_YAHOO){
					String urlPattern = "";
					// The locale is inserted into the pattern as a format argument, and the symbol
					// is appended after the result.
					urlPattern = getString(R.string.new_yahoo_details_url, locale);

					url = urlPattern + symbolNew;
					
					showProgress(getResString(R.string.str_read_stock_quote));
					disableRefresh();

					// The task receives the handler, and its results arrive as Messages handled by
					// StockHandler on the main thread.
					thread = new YahooQuoteTask(handler, url, AppConstants.QUOTE_MODE, AppConstants.QUERY_QUOTES);
					thread.start();
				}
				else{

					url = getResString(R.string.str_google_stock_quote_head);
					// Requests the index together with the stock, e.g. exchange "NASDAQ" and
					// symbol "AB/C" give "&q=INDEXDJX:.DJI,NASDAQ:AB.C".
					url += "&q=INDEXDJX:.DJI,"+exchange+":"+symbolNew;

					showProgress(getResString(R.string.str_read_stock_quote));
					disableRefresh();	

					quoteTask = new GoogleQuoteTask(handler, url, AppConstants.QUOTE_MODE, AppConstants.QUERY_QUOTES);
					quoteTask.start();
				}
			}

		}
	}

	//*==== Receive data from web fetch button, show quote view====
	private void showQuoteData(Bundle stockData){
		// Bundle keys have the form "<sequence>_<field key>"; a single quote always uses sequence
		// 1, and the key comes from FIELD_KEYS[field][QUOTE_KEY_COLUMN].
		int iSequence = 1;
		int iColumn = AppConstants.QUOTE_KEY_COLUMN;
		int vPriceColor = Color.RED;

		try{
			String[][] quoteFields = AppConstants.FIELD_KEYS;
			String vValue="";

			vValue = stockData.getString(iSequence+"_"+quoteFields[AppConstants.FIELD_VOLUME][iColumn]);
			TextView volumn = (TextView) findViewById(R.id.tvStockVolumn);
			volumn.setText(vValue);

			vValue = stockData.getString(iSequence+"_"+quoteFields[AppConstants.FIELD_CHANGE][iColumn]);
			// The colour is chosen from the sign of the change string and then reused for change,
			// price and percent. E.g. "+0.52" gets the positive colour, "-0.30" red, and "" or an
			// unsigned value the theme's neutral colour.
			if(themeMode == AppConstants.THEME_WHITE) {
				if(vValue.equals("")){
					vValue = "";
					vPriceColor = Color.BLACK;
				}else if(vValue.startsWith("+")){
					vPriceColor = -16744448;
				}else if(vValue.startsWith("-")){
					vPriceColor = Color.RED;
				}else{
					vPriceColor = Color.BLACK;
				}
			}else{
				if(vValue.equals("")){
					vValue = "";
					vPriceColor = Color.WHITE;
				}else if(vValue.startsWith("+")){
					vPriceColor = Color.GREEN;
				}else if(vValue.startsWith("-")){
					vPriceColor = Color.RED;
				}else{
					vPriceColor = Color.WHITE;
				}
			}

			TextView change = (TextView) findViewById(R.id.tvStockChange);
			change.setTextColor(vPriceColor);
			change.setText(vValue);

			vValue = stockData.getString(iSequence+"_"+quoteFields[AppConstants.FIELD_PRICE][iColumn]);
			TextView price = (TextView) findViewById(R.id.tvStockPrice);
			price.setTextColor(vPriceColor);
			price.setText(vValue);

			TextView changePercent = (TextView) findViewById(R.id.tvStockChangePercent);
			changePercent.setTextColor(vPriceColor);
			vValue = stockData.getString(iSequence+"_"+quoteFields[AppConstants.FIELD_CHANGE_PERCENT][iColumn]);
			// The percent sign is added only to non-empty values, so a missing value stays blank
			// rather than showing "%".
			if(vValue.equals("")) {
				changePercent.setText(vValue);
			}
			else {
				changePercent.setText(vValue + "%");
			}

			//for text quote view, set the fields value
			if(settings.getQuoteViewType() == AppConstants.VIEW_TEXT){
				//get value and put value on TextView base on orders
				vValue = stockData.getString(iSequence+"_"+quoteFields[AppConstants.FIELD_OPEN][iColumn]);
				// Empty strings become "-" while null is left alone; e.g. day low "" and high
				// "12.5" display as "-~12.5".
				if(vValue != null && (vValue.length() == 0)) vValue = "-";
				TextView open = (TextView) findViewById(R.id.tvStockOpen);
				open.setText(vValue);

				vValue = stockData.getString(iSequence+"_"+quoteFields[AppConstants.FIELD_DAY_LOW][iColumn]);
				if(vValue != null && (vValue.length() == 0)) vValue = "-";
				String vValue2 = stockData.getString(iSequence+"_"+quoteFields[AppConstants.FIELD_DAY_HIGH][iColumn]);
				if(vValue2 != null && (vValue2.length() == 0)) vValue2 = "-";
				TextView dayRange = (TextView) findViewById(R.id.tvStockDayRange);
				dayRange.setText(vValue + "~" + vValue2);

				vValue = stockData.getString(iSequence+"_"+quoteFields[AppConstants.FIELD_WEEK_LOW][iColumn]);
				if(vValue != null && (vValue.length() == 0)) vValue = "-";
				vValue2 = stockData.getString(iSequence+"_"+quoteFields[AppConstants.FIELD_WEEK_HIGH][iColumn]);
				if(vValue2 != null && (vValue2.length() == 0)) vValue2 = "-";
				TextView weekRange = (TextView) findViewById(R.id.tvStockWeekRange);
				weekRange.setText(vValue + "~" + vValue2);

				vValue = stockData.getString(iSequence+"_"+quoteFields[AppConstants.FIELD_DATE_TIME][iColumn]);
				if(vValue != null && (vValue.length() == 0)) vValue = "-";
				TextView dateTime = (TextView) findViewById(R.id.tvStockDateTime);
				dateTime.setText(vValue);

				vValue = stockData.getString(iSequence+"_"+quoteFields[AppConstants.FIELD_EPS][iColumn]);
				if(vValue != null && (vValue.length() == 0)) vValue = "-";
				TextView eps = (TextView) findViewById(R.id.tvStockEps);
				eps.setText(vValue);

				vValue = stockData.getString(iSequence+"_"+quoteFields[AppConstants.FIELD_PE_RATIO][iColumn]);
				if(vValue != null && (vValue.length() == 0)) vValue = "-";
				TextView peRatio = (TextView) findViewById(R.id.tvStockPeRatio);
				peRatio.setText(vValue);

				vValue = stockData.getString(iSequence+"_"+quoteFields[AppConstants.FIELD_BETA][iColumn]);
				if(vValue != null && (vValue.length() == 0)) vValue = "-";
				TextView beta = (TextView) findViewById(R.id.tvStockBeta);
				beta.setText(vValue);

				vValue = stockData.getString(iSequence+"_"+quoteFields[AppConstants.FIELD_MARKET_CAP][iColumn]);
				if(vValue != null && (vValue.length() == 0)) vValue = "-";
				TextView markCap = (TextView) findViewById(R.id.tvStockＭarketCap); //Full-width M in the id
				markCap.setText(vValue);

				// Only the text view finishes the request here; the chart view leaves the button
				// and dialog to the messages posted by ChartImageTask.
				enableRefresh();
				dismissProgress();

			}else{  //Chart view here
				//clear previous and put image of searchUrl
				int chartRange = settings.getChartRange();

				// Uses the stored stockNumber, not the character-replaced symbol built in
				// fetchQuote.
				loadChart(stockNumber, stockType, chartRange);
			}
		}catch(Exception ex){    
			// Any exception, such as calling equals on a null from a missing Bundle key, restores
			// the button and closes the dialog, leaving whatever views were already filled.
			enableRefresh();
			dismissProgress();
		}
	}
	
	/* *=======Show the symbol in the content area========
	 */
	private void showSymbolHeader(String stockNumber, String stockName){

		// The parameter shadows the field, so the trimming below changes only what is displayed;
		// the exchange check reads the stockType field, which callers set before calling.
		int exchangeCount = AppConstants.SYMBOL_TABLE.length;
		boolean foundExchangeName = false;

		//Cut off the first "^" if exchange is index
		if(stockNumber.startsWith("^")){
			// E.g. "^ABC" is displayed as "ABC".
			stockNumber = stockNumber.substring(1, stockNumber.length());
		}

		for (int i = 0; i < exchangeCount; i++){
			if(TextUtils.equals(AppConstants.SYMBOL_TABLE[i][0], stockType)){
				foundExchangeName = true;
				break;
			}
		}

		//For other exchanges, cut off the suffix after the last "."
		if(!foundExchangeName){
			// For exchanges not in the first column of SYMBOL_TABLE the part after the last dot is
			// dropped, e.g. "ABC.L" shows "ABC"; index > 0 keeps a symbol such as ".X" unchanged.
			int index = stockNumber.lastIndexOf(".");
			if(index > 0){
				stockNumber = stockNumber.substring(0, index);
			}
		}

		TextView number = (TextView) findViewById(R.id.tvStockSymbol);
		number.setText(stockNumber);

		TextView name = (TextView) findViewById(R.id.tvStockCompany);
		name.setText(stockName);
	}
	
	
	
	 /* * ============Launch Bloomberg.com to open stock symbol====================
     *  */
    private void openBloomberg(){
    	
    	// E.g. stockNumber "abc-d" becomes "ABC/D:US" in the quote-page path.
    	String baseSymbol = stockNumber.toUpperCase();
    	baseSymbol = baseSymbol.replace("-", "/");
    	String mergeSymbol = baseSymbol+":US";	        	
    	String chartUrl = "https://www.bloomberg.com/quote/" + mergeSymbol;
    	
    	openUrl(chartUrl, "Bloomberg");
    } //*===end Bloom=====
    
    
    
     /* * ============Launch Yahoo.com to open stock detail quote page====================
     *  */
    private void openYahooChart(){         	
    	
    	// The symbol is appended unchanged, with no character replacement.
    	String url = AppConstants.YAHOO_CHART_URL + stockNumber;
    	openUrl(url, "Yahoo");	        
    } 
    
    
    
    private void openYahooFinance(){
    	
    	String url = AppConstants.YAHOO_FINANCE_URL + stockNumber;
    	openUrl(url, "Yahoo");
    } 
    

    
    //*====== Show popup menu========
    private void showChartMenu(View v) {
    	// Each menu choice opens a chart or an external quote page for the current stockNumber;
    	// the listener returns true for every item, so the click is always consumed.
    	PopupMenu popup = new PopupMenu(this, v);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.menu_stock_chart, popup.getMenu());
	
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
			switch (item.getItemId()) {
			case R.id.menu_app_chart: 
				openChart();
				break;
			case R.id.menu_bloomberg_finance: 
				openBloomberg();
				break;
			case R.id.menu_stock_cnn_business:  
				// Dashes are removed, e.g. "AB-C" becomes "ABC".
				String symbol = stockNumber.replace("-", "");
				String url = "https://money.cnn.com/quote/quote.html?symb=" + symbol;
				openUrl(url,"CNN");
				break;
			case R.id.menu_yahoo_chart: 
				openYahooChart();
				break;
			case R.id.menu_yahoo_finance: 
				openYahooFinance();
				break;
			default: break;
			}
			return true;
			}
			});
		popup.show();	
    }
    
    private void showProgress(String message) {
		// Only one dialog exists at a time: a second fetch updates its message instead of stacking
		// dialogs, and dismissProgress nulls the field so the next call creates a new one.
		if (progressDialog == null){
			progressDialog = ProgressDialog.show(this, null, message);
		}else{
			progressDialog.setMessage(message);
		}
	}
    
  //*====Select the chart range tab=======
    private void selectRangeTab(int aID){
    	TextView textView;
    	
    	// Each of the six tabs is set to the selected or the plain shape; only the tab matching
    	// aID saves its range, so an unknown id leaves the saved range as it was and every tab
    	// unselected.
    	textView = (TextView) findViewById(R.id.textView1D);
        if(aID == R.id.textView1D){
        	settings.setChartRange(AppConstants.RANGE_1D);
        	textView.setBackgroundResource(R.drawable.stock_char_textview_select_shape);
        }else{
        	textView.setBackgroundResource(R.drawable.stock_char_textview_shape);
        }
    	textView = (TextView) findViewById(R.id.textView5D);
        if(aID == R.id.textView5D){
        	settings.setChartRange(AppConstants.RANGE_5D);
        	textView.setBackgroundResource(R.drawable.stock_char_textview_select_shape);
        }else{
        	textView.setBackgroundResource(R.drawable.stock_char_textview_shape);
        }
    	textView = (TextView) findViewById(R.id.textView1M);
        if(aID == R.id.textView1M){
        	settings.setChartRange(AppConstants.RANGE_1M);
        	textView.setBackgroundResource(R.drawable.stock_char_textview_select_shape);
        }else{
        	textView.setBackgroundResource(R.drawable.stock_char_textview_shape);
        }
    	textView = (TextView) findViewById(R.id.textView6M);
        if(aID == R.id.textView6M){
        	settings.setChartRange(AppConstants.RANGE_6M);
        	textView.setBackgroundResource(R.drawable.stock_char_textview_select_shape);
        }else{
        	textView.setBackgroundResource(R.drawable.stock_char_textview_shape);
        }
    	textView = (TextView) findViewById(R.id.textView1Y);
        if(aID == R.id.textView1Y){
        	settings.setChartRange(AppConstants.RANGE_1Y);
        	textView.setBackgroundResource(R.drawable.stock_char_textview_select_shape);
        }else{
        	textView.setBackgroundResource(R.drawable.stock_char_textview_shape);
        }
    	textView = (TextView) findViewById(R.id.textView3Y);
        if(aID == R.id.textView3Y){
        	settings.setChartRange(AppConstants.RANGE_3Y);
        	textView.setBackgroundResource(R.drawable.stock_char_textview_select_shape);
        }else{
        	textView.setBackgroundResource(R.drawable.stock_char_textview_shape);
        }
    }
    
    private void openUrl(String url, String siteType){
	  	// Inside the app, the page opens in WebViewActivity with JavaScript on, no ads and the
	  	// button layout hidden; otherwise it goes to a browser.
	  	if(AppConstants.USE_WEBVIEW){
		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putString("url", url);
		b.putString("company", siteType);
		b.putBoolean("enableAdmob", false); //Start a new activity without AD
		b.putBoolean("isJavaScript", true); //Enable JS in webview
		b.putBoolean("buttonLayoutVisibility", false); //Hide the button layout
		intent.putExtras(b);
      	intent.setClass(SingleStockActivity.this, WebViewActivity.class);
		startActivity(intent);
		
	  }else{
        //open the url in the browser app, ignore failures
        try {
            // Builds an ACTION_MAIN intent whose selector targets the browser category, then sets
            // the URL as data; any failure, e.g. no browser installed, is swallowed and nothing
            // opens.
            final Intent intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_BROWSER);
            intent.setData(Uri.parse(url));
            this.startActivity(intent);
        } catch(final Exception ex) {
        }
		}
  }
  
  private void clearQuoteViews(){
	  // Price, change and percent are always cleared; after that only the views for the current
	  // view type are cleared: the text detail fields or the chart bitmap.
	  int quoteViewType = settings.getQuoteViewType();

	  //clear price
	  TextView price = (TextView) findViewById(R.id.tvStockPrice);
	  price.setText("");

	  //clear change
	  TextView change = (TextView) findViewById(R.id.tvStockChange);
	  change.setText("");

	  //clear change percent
	  TextView changePercent = (TextView) findViewById(R.id.tvStockChangePercent);
	  changePercent.setText("");
	  
	  //for text quote view.. chart/text
	  if(quoteViewType == AppConstants.VIEW_TEXT){
			//get date/time of quotes
			TextView dateTime = (TextView) findViewById(R.id.tvStockDateTime);
			dateTime.setText("");
			
			//get opening price of quotes 
			TextView open = (TextView) findViewById(R.id.tvStockOpen);
			open.setText("");
			
			TextView volumn = (TextView) findViewById(R.id.tvStockVolumn);
			volumn.setText("");
			
			TextView dayRange = (TextView) findViewById(R.id.tvStockDayRange);
			dayRange.setText("");
			
			TextView weekRange = (TextView) findViewById(R.id.tvStockWeekRange);
			weekRange.setText("");
			
			TextView peRatio = (TextView) findViewById(R.id.tvStockPeRatio);
			peRatio.setText("");
			
			TextView eps = (TextView) findViewById(R.id.tvStockEps);
			eps.setText("");
	
			TextView beta = (TextView) findViewById(R.id.tvStockBeta);
			beta.setText("");
			
			TextView markCap = (TextView) findViewById(R.id.tvStockＭarketCap);
			markCap.setText("");
	  }else{
	  	((ImageView) findViewById(R.id.imgStockChart)).setImageBitmap(null);
	  }
  }
  
  	private void disableRefresh(){
		// Disabled while a request is running so the button can't start an overlapping fetch;
		// enableRefresh restores the state and its selector background.
		refreshButton.setEnabled(false);
		refreshButton.setBackgroundResource(R.drawable.img_refresh_down);
	}

	private void dismissProgress() {
		// The field is nulled only when the dialog was showing; a dialog that exists but is hidden
		// stays referenced, and showProgress then only changes its message.
		if ((progressDialog != null) && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	private void enableRefresh(){
		refreshButton.setEnabled(true);
		refreshButton.setBackgroundResource(R.drawable.img_refresh_selector);
	}
	
	private int findPreviousIndex(){
		// Linear search for the first entry equal to stockNumber. With 4 entries, a match at index
		// 0 wraps to 3 and a match at 2 gives 1; no match, or an empty list, returns the sentinel
		// 100.
		int suggests = stockNumbers.size();
		int totalSuggestions = suggests;
		for(int i=0; i< totalSuggestions; i++){
			if(stockNumbers.get(i).equals(stockNumber)){
				if(i == 0){
					suggests --;
					return suggests; 		
				}else{
					suggests=i;
					suggests--;
					return suggests;
				}
			}
		}
		return 100;
	}
	
	private int findNextIndex(){
		// With 4 entries, a match at index 1 gives 2 and a match at 3 wraps to 0; no match returns
		// 100.
		int suggests = stockNumbers.size();
		int totalSuggestions = suggests;
		for(int i=0; i< totalSuggestions; i++){
			if(stockNumbers.get(i).equals(stockNumber)){
				suggests = i;
				suggests++;
				if(suggests >= totalSuggestions){
					return 0;
				}else{
					return suggests;
				}
			}
		}
		return 100;
	}

	private void loadStockList(String page){
		// Entries are separated by "@@" and fields by ";" in the order type;number;name. E.g.
		// "NASDAQ;ABC;Abc Inc@@NYSE;XYZ;Xyz Co" yields two entries. Every entry needs at least
		// three fields, or indexing symbolData throws.
		SettingsStore settingsStore = new SettingsStore(this);

		int count = settingsStore.getStockCount(page);

		stockTypes = new ArrayList<String>();
		stockNumbers = new ArrayList<String>();
		stockNames = new ArrayList<String>();

		// The lists are recreated before the check, so a page with zero stocks leaves them empty
		// rather than null.
		if(count > 0){
			String bufferData = settingsStore.getStockList(page);
			String[] items = bufferData.split("@@");
			int len = items.length;
			for(int i = 0; i < len; i++){
				String[] symbolData = items[i].split(";");
				String stockType = symbolData[0];
				String stockNumber = symbolData[1];
				String stockName = symbolData[2];

				stockTypes.add(stockType);
				stockNumbers.add(stockNumber);
				stockNames.add(stockName);
			}
		}
	}

	public void openChart(){
		// Passes the current selection to the chart screen, with page always set to "0".
		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putString("stockNumber", stockNumber);
		b.putString("stockName", stockName);
		b.putString("stockType", stockType);
		b.putString("page", "0");
		intent.putExtras(b);
      	intent.setClass(SingleStockActivity.this, ChartMainActivity.class);
					
		startActivity(intent);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters: the layout goes before initButtons, the handler before fetchQuote (the
		// quote thread posts to it), and loadStockList before any next/previous navigation.
		super.onCreate(savedInstanceState);

		settings = new SettingsStore(this);
		locale = settings.getLocale();
		
		themeMode = settings.getTheme();
		if(themeMode == AppConstants.THEME_WHITE){ //day mode
		   setContentView(R.layout.activity_single_stock);
		}else{
		    setContentView(R.layout.activity_single_stock_black);
		}
		
		Bundle b = getIntent().getExtras(); 
		
		initButtons();
		
		// The extras and the "stockNumber" key must be present, and surrounding whitespace is
		// trimmed so list lookups by equals can match.
		stockNumber = b.getString("stockNumber").trim();
		
		stockName = b.getString("stockName");
		
		stockType = b.getString("stockType");
		
		page = b.getString("page");
		
		//Set handler and load list
		handler = new StockHandler();
		loadStockList(page);
		
		//show symbol name, value, date/time
		showSymbolHeader(stockNumber, stockName);
		
		//Load quote data view
		fetchQuote(stockNumber, stockType);
		
		 // *=== Create Ad Controller =====
		if (adsEnabled) {
			adController = new AdManager(this);
			adController.load();
		}
	}

	@Override
	public void onDestroy() {
		//*****For ADMOB***********
		if(adsEnabled) adController.destroy();
		
		super.onDestroy();

		// Closes any dialog still open so it doesn't outlive the activity.
		dismissProgress();
	}

	@Override
	 public void onPause() {
		if(adsEnabled) adController.pause();

		super.onPause();
	 }


	@Override
	public void onResume() {
		super.onResume();
		if(adsEnabled) adController.resume();

	}

	
	@Override
	public void onBackPressed() {

		//Return code to the caller
		setResult(RESULT_OK);

		// The result is set before super so the caller receives RESULT_OK when the activity
		// finishes.
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.btnSwitchMode){
			showChartMenu(view);
		}else if(view.getId() == R.id.btnGetStockInfo){
			fetchQuote(stockNumber, stockType);

		}else if(view.getId() == R.id.btnNextStock){
			showNextStock();

		}else if(view.getId() == R.id.btnLastStock){
			showPreviousStock();

		}else if(view.getId() == R.id.btnNews){
			// The news symbol is cut at the first "~" when one follows at least one character,
			// e.g. "ABC~1" becomes "ABC"; "/" is then replaced with ".".
			String symbol = stockNumber;
			int index = symbol.indexOf("~");
			if (index > 0) {
				symbol = symbol.substring(0, index);
			}
			Intent intent = null ;
	  			 			  			
	  		if(AppConstants.USE_APP_NEWS){
	  			intent = new Intent(); 
  				Bundle b = new Bundle();
  				b.putString("stockNumber", symbol.replace("/", "."));
  				b.putString("stockName", stockName);
  				b.putString("stockType", stockType);
  				// 0 tells the news screen it was opened from this single-stock screen.
  				b.putInt("from", 0); //0 for from single activity
  				intent.putExtras(b);
  				intent.setClass(SingleStockActivity.this, StockNewsActivity.class);	  	      
	  		}else{
	  			Uri uri = Uri.parse("https://www.google.com/finance/company_news?q="+stockType+":"+ symbol.replace("/", "."));
	  	  		intent = new Intent(Intent.ACTION_VIEW, uri);
	  		}
  				   
  			startActivity(intent);
		}else if(view.getId() == R.id.textView1D || view.getId() == R.id.textView5D|| 
				view.getId() == R.id.textView1M|| view.getId() == R.id.textView6M|| 
				view.getId() == R.id.textView1Y|| view.getId() == R.id.textView3Y){
			// Saves the chosen range, then refetches, which in chart view reloads the chart with
			// the new range.
			selectRangeTab(view.getId());
			fetchQuote(stockNumber, stockType);
		}
	}

	public String getResString(int resId){
		return getString(resId);
	}

	/**
	 * Bound to the main looper, so handleMessage runs on the UI thread even for Messages sent from
	 * the quote thread or the image task.
	 */
	public class StockHandler extends Handler {
	
		public StockHandler() {
			super(Looper.getMainLooper());
		}
		
		@Override
		public void handleMessage(Message msg) {
			Bundle stockData = msg.getData();
			switch (msg.what) {
			// Quote data is applied only when USE_YAHOO is set; codes 3, 5 and 14 just end the
			// request, and code 8 also blanks the quote views.
			case 1:
				if(AppConstants.USE_YAHOO){
					showQuoteData(stockData);
				}
				break;	
			case 3:
				enableRefresh();
				dismissProgress();
				break;	
			case 5:
				enableRefresh();
				dismissProgress();
				break;
			case 8:
				clearQuoteViews();
				enableRefresh();
				dismissProgress();
				break;	  
			case 14: //chart image downloaded
				enableRefresh();
				dismissProgress();
				break;	        			

			default:
				break;
			} // end switch
		}
	}//*===end handler
	
	/**
	 * Holds the target ImageView so onPostExecute can set the bitmap on the UI thread once the
	 * download finishes.
	 */
	private class ChartImageTask extends AsyncTask<String, Void, Bitmap> {
		ImageView imageView = null;
	    public ChartImageTask(ImageView imageView) {
	        this.imageView = imageView;
	    }
	    
	    @Override
	    protected Bitmap doInBackground(String... urlParams) {
	    	
	        int count = 0;        
	        String imageURL = urlParams[0];
	        Message msgObj = new Message();
			Bundle bundle = new Bundle();
			Bitmap bitmapImage = null;
				
	        // count is incremented at the start of the first pass, so the body runs once: on
	        // success it posts 14 and breaks, and on failure it posts 5 and the loop ends.
	        while(count <= 0) {
		      	try {
		      		count++;
		      		URL url = new URL(imageURL);    
		            InputStream in = url.openStream();	
		            // Code 14 is posted before onPostExecute sets the image, so the dialog can
		            // close just before the chart appears.
		            bitmapImage = BitmapFactory.decodeStream(in);				            					            
		            in.close();
	      	  		
	      	  		msgObj = new Message();
	      	  		msgObj.what = 14;  			  				
	  	    			msgObj.setData(bundle);
	  	    			handler.sendMessage(msgObj);
	      	  		
		      		break; 				            	 	            
	            } catch (Exception e) {
		  	    	// A failure returns a null bitmap, so onPostExecute clears the image view.
		  	    	msgObj.what = 5;   
		  	    	msgObj.setData(bundle);
					handler.sendMessage(msgObj);	            	
		  	    }
	        }      
			return bitmapImage;
	    }
	
	    @Override
	    protected void onPostExecute(Bitmap result) {
	    	imageView.setImageBitmap(result);
	    }
	}
}
