/*
 * Shows a list of world stock indices with their price, change and time, fetches fresh quotes on a
 * worker thread and keeps the last values in settings. On create, the stored list is parsed from
 * an @@- and semicolon-separated string into the stockInfo and exchangeCodes arrays and into row
 * maps for the adapter. requestQuotes then builds one symbol query and starts one of three fetch
 * threads, chosen by build constants. Those threads report back through ResultHandler on the main
 * thread. Its message codes lead to updateStockData, to queryByCid or to error handling.
 * updateStockData matches result entries to rows by symbol, saves the list back, re-enables
 * refresh and closes the progress dialog.
 */
package com.lorrilix.yourstock.internationalindices;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrilix.yourusstockcurrency.R;

import app.stock.fetch.CompanyRowsTask;
import app.stock.fetch.StockQuoteTask;
import app.ui.adapter.StockIndicesAdapter;
import google.GoogleQuoteTask;
import ads.AdManager;
import common.AppConstants;
import common.SettingsStore;
import yahoo.YahooQuoteTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also acts as the click listener for the refresh button; onClick reacts only to btnGetStockInfo.
 */
public class StockIndicesMainActivity extends Activity implements View.OnClickListener {

    /**
     * Theme id read from settings in onCreate; applyTheme compares it with THEME_WHITE, and it is
     * also passed to the adapter.
     */
    private int theme;

    private SettingsStore stockStore;
    /**
     * One progress dialog, reused by showProgress; it is set back to null when dismissed, so the
     * next request builds a new one.
     */
    private ProgressDialog progressDialog;
    private ResultHandler resultHandler;
    /**
     * Keeps the Google quote thread started by the last non-Yahoo, non-CID request.
     */
    private GoogleQuoteTask googleQuoteTask;

    private ListView stockListView;
    private Button refreshButton;
    private StockIndicesAdapter adapter;
    /**
     * One map per list row, in the same order as stockInfo and exchangeCodes; it holds the keys
     * tvStockNumber, tvStockName, tvTime, tvStrikePrice, tvChange, tvChangePercent and uiChange.
     */
    private List<Map<String, Object>> stockItems;
    private AdManager adManager;
    private boolean adsEnabled;

    private String locale;

    /**
     * Row i keeps its symbol in [i][0] and its display name in [i][1]; initAdapter and
     * loadStockList fill it, and it is read when building queries and when matching results.
     */
    private String[][] stockInfo = new String[AppConstants.MAX_STOCKS][2];
    /**
     * Exchange code of row i; it is the prefix in non-Yahoo queries and is written back by
     * saveStockList.
     */
    private String[] exchangeCodes = new String[AppConstants.MAX_STOCKS];
    
    /**
     * adsEnabled comes from a build constant, so onCreate, onPause, onResume and onDestroy touch
     * adManager only when it is true.
     */
    public StockIndicesMainActivity() {
        this.adsEnabled = AppConstants.ADS_ENABLED;
    }
    
    /**
     * Receives fetch results and errors from worker threads; because it is bound to the main
     * looper, every branch may update views and dialogs directly.
     */
    public class ResultHandler extends Handler
    {
        public ResultHandler()
        {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message message)
        {
            // Results can arrive after the activity is destroyed; they are dropped, so no view or
            // dialog of a destroyed activity is touched.
            if (isDestroyed())
            {
                return;
            }
            switch (message.what)
            {
                case 1:
                    // quote result, only used when it belongs to this query type
                    Bundle bundle = message.getData();
                    // A result tagged with another query type returns before updateStockData,
                    // leaving the rows, the refresh button and the dialog as they are.
                    if (bundle.getInt("QueryType") != AppConstants.QUERY_QUOTES) {
                        return;
                    }
                    updateStockData(bundle);
                    break;
                // All four codes end the same way: the progress dialog closes, the rows go back to
                // idle with refresh enabled, and a modal error dialog is shown.
                case 3:
                case 5:
                case 101:
                case 103:
                    // network errors
                    dismissProgress();
                    resetStockItems();
                    showErrorDialog(getStringResource(R.string.str_netwrok_error));
                    break;
                // Ends a fetch quietly: the rows are reset and the dialog is closed, with no error
                // shown.
                case 8:
                	resetStockItems();
                	dismissProgress();
                	break;
                // The bundle carries a CidSize count and indexed ids, which queryByCid turns into
                // a second request.
                case 100:
                	queryByCid(message.getData());
                	break;
                // Unlike code 1, this result is applied without checking QueryType.
                case 102:
                	updateStockData(message.getData());
                	break;
            }
        }
    }

	/**
	 * Re-reads the rows from settings, marks them loading and starts one fetch that covers every
	 * stored index.
	 */
	private void requestQuotes()
	{
		String stockItemString;
		String symbol;

        // Built-in list: entries are split by @@, and each entry's fields by semicolons in the
        // order exchange;symbol;name;price;change, with - for an empty price or change.
        stockItemString = "DJI;^DJI;Dow Jones Industrial Average;-;-@@NIM;^IXIC;NASDAQ Composite;-;-@@SNP;^GSPC;S&P 500;-;-@@NIM;^SOX;PHLX Semiconductor;-;-@@WCB;^RUT;Russell 2000;-;-" +
                "@@FGI;^FTSE;UK FTSE 100;-;-@@GER;^GDAXI;Germany DAX;-;-@@PAR;^FCHI;France CAC 40;-;-" +
                "@@TAI;^TWII;Taiwan TSEC weighted index;-;-@@OSA;^N225;Japan Nikkei 225;-;-" +
                "@@SHH;000001.SS;SSE Composite Index;-;-@@SHZ;399001.SZ;Shenzhen Component;-;-@@SHZ;399107.SZ;SZSE A SHARE INDEX;-;-" +
                "@@HKG;^HSI;Hong Kong Hang Seng Index;-;-" +
                "@@NSI;^NSEI;India NIFTY 50;-;-@@Bombay;^BSESN;India S&P BSE SENSEX;-;-" +
                "@@KSC;^KS11;South Korea Composite Index;-;-@@SES;^STI;Singapore STI Index;-;-" +
                "@@KLS;^KLSE;FTSE Bursa Malaysia KLCI;-;-@@JKT;^JKII;Indonesia Jakarta Islamic Index;-;-" +
                "@@ASX;^AORD;Australia ALL ORDINARIES;-;-@@NZE;^NZ50;New Zealand S&P/NZX 50 INDEX GROSS;-;-" +
                "@@TOR;^GSPTSE;Canada S&P/TSX Composite index;-;-@@SAO;^BVSP;Brazil IBOVESPA;-;-" +
                "@@MEX;^MXX;IPC MEXICO;-;-@@BUE;^MERV;Argentina MERVAL;-;-" + "@@";

	    // The store gives the count from this list; zero or less means there is nothing to fetch,
	    // so the rows are set idle and no request starts.
	    int stockCount = stockStore.getStockCount(stockItemString);
	    
	    if (stockCount <= 0)
	    {
	    	// NO STOCK
	    	resetStockItems();
	    	return;
	    }
	    
	    // The rows are reloaded before they are marked, so markStocksLoading sees the current row
	    // count.
	    loadStockList();
	    
	    // ----- DISPLAY FIRST REQUEST RESULT PHRASE: WAITING -----
	    markStocksLoading();
	    
	    // CREATE QUERY PARAMETER
        String query = "";
        // Capped at MAX_STOCKS because stockInfo and exchangeCodes have only that many slots.
        for (int i = 0; (i < stockCount) && (i < AppConstants.MAX_STOCKS) ; i++)
        {
        	symbol = stockInfo[i][0];
        	String exchange = exchangeCodes[i];

            // The /WS or ~ suffix is cut only when it is not at the start, e.g. ABC/WS becomes
            // ABC; findStockIndex makes the same cut, so returned symbols can match.
            if (symbol.indexOf("/WS") > 0)
            {
                int singlePos = symbol.indexOf("/WS");
                symbol = symbol.substring(0, singlePos);
            }
            if (symbol.indexOf("~") > 0)
            {
                int singlePos = symbol.indexOf("~");
                symbol = symbol.substring(0, singlePos);
            }
            
            // For non-Yahoo sources, ^ becomes - and / becomes ., e.g. ^DJI turns into -DJI.
            if (!AppConstants.USE_YAHOO)
            {
                symbol = symbol.replace("^", "-").replace("/", ".");
            }

            if (AppConstants.USE_YAHOO)
			{
                query += symbol;
                // Commas go only between symbols, by comparison with stockCount-1; with the Yahoo
                // symbols ^DJI and ^IXIC the query is ^DJI,^IXIC.
                if (i < (stockCount-1))
				{
					query += ",";
				}
			}
			else
			{
				// Non-Yahoo queries pair exchange and symbol; the entry DJI;^DJI gives DJI:-DJI.
				query += exchange + ":" + symbol;

                if (i < (stockCount-1))
				{
					query += ",";
				}
			}
        }
        
        // startQuoteRequest shows the progress dialog and starts the worker thread for this query.
        startQuoteRequest(query);
	}

	/**
	 * reset stock items and remove waiting or loading status
	 */
	private void resetStockItems()
	{
		enableRefreshButton();
        int stockCount = AppConstants.MAX_STOCKS;
	    // uiChange 0 is set on every existing row; slots at or past stockItems.size() are skipped,
	    // so a shorter list is handled.
	    for (int i = 0; (i < stockCount) ; i++)
	    {
	    	if (i < stockItems.size())
	    	{
	    		stockItems.get(i).put("uiChange", "0");
	    	}
	    }
	    
	    // refresh listview content
	    if (adapter != null)
	    {
	    	adapter.notifyDataSetChanged();
	    }
	}
	
	/**
	 * Query stock quote by CID for get table
	 * @param data
	 */
    private void queryByCid(Bundle data)
    {
    	// A null bundle or a CidSize of zero ends the fetch quietly, the same way as code 8.
    	if (data == null)
    	{
    		// if no data for query
        	resetStockItems();
        	dismissProgress();
        	return;
    	}

        int count = data.getInt("CidSize");
        if (count <= 0)
        {
            resetStockItems();
            dismissProgress();
        	return;
        }
    	String query = "";
        // Ids are read under the keys 0, 1, ... and each one gets a trailing comma; with CidSize 2
        // and the ids a and b, the query is a,b, which is appended to the quote URL head.
        for (int i = 0; i < count ; i++)
        {
        	query += data.getString(String.valueOf(i)) + ",";
        }

        String url = getStringResource(R.string.str_new_google_stock_quote_head) + query;
        // This thread posts its results back to resultHandler.
        new CompanyRowsTask(resultHandler, url, true).start();
        
    }
    
    /**
     * Find stock index by stock number
     * @param data
     * @param query
     * @return index of stock, if not found, return 100
     */
    private int findStockIndex(Bundle data, String query, String htmlRegion)
    {
        String[][] parameters = AppConstants.FIELD_KEYS;

    	// Results sit flat in the bundle under index_key strings, and StockSize tells how many
    	// entries there are; QUOTE_KEY_COLUMN picks the key column out of FIELD_KEYS.
    	int stockCount = data.getInt("StockSize");
    	int fieldIndex = AppConstants.QUOTE_KEY_COLUMN;
        
        // The row symbol is normalized exactly as requestQuotes did before sending, so in
        // non-Yahoo mode ^DJI is compared as -DJI.
        String queryEx = query;

        if (queryEx.indexOf("/WS") > 0)
        {
            int singlePos = queryEx.indexOf("/WS");
            queryEx = queryEx.substring(0, singlePos);
        }
        if (queryEx.indexOf("~") > 0)
        {
            int singlePos = queryEx.indexOf("~");
            queryEx = queryEx.substring(0, singlePos);
        }
        
        if (!AppConstants.USE_YAHOO)
        {
            queryEx = queryEx.replace("^", "-").replace("/", ".");
        }

    	for (int i = 0; i < stockCount ; i++)
        {
    		String iStr;
    		iStr = String.valueOf(i) + "_";
    		
    		// For entry 0 the key is 0_ plus the symbol field name; every entry up to StockSize
    		// must carry this key, since equals is called on the value.
    		if (data.getString(iStr + (parameters[AppConstants.SYMBOL_FIELD][fieldIndex])).equals(queryEx))
    		{
    			return i;
    		}
        }
		// 100 is the not-found value that updateStockData tests for.
		return 100;
    }
    
    /**
     * Format stock datas
     * @param data
     */
    private void updateStockData(Bundle data)
    {
    	// The whole fill runs inside a try, so an exception stops the filling of further rows,
    	// while the display refresh, save, reset and dialog steps below still run.
    	try {
	        String[][] parameters = AppConstants.FIELD_KEYS;

	    	int fieldIndex = AppConstants.QUOTE_KEY_COLUMN;
	    	int index = 0;
	    	int queryCount = 0;
	    	
	    	Map<String, Object> stockItem;

	    	// num of query stock
	    	queryCount = stockItems.size();
	    	
	    	// Walks the rows by position and looks each row's stockInfo symbol up in the result,
	    	// so the order of the result entries does not matter.
	    	for (int i = 0; i < queryCount ; i++)
	        { 
		    	// get query stock
		    	index = findStockIndex(data, stockInfo[i][0], exchangeCodes[i]);
		    	
		    	stockItem = stockItems.get(i);
		    	stockItem.put("tvStockNumber", stockInfo[i][0]);
		    	stockItem.put("tvStockName", stockInfo[i][1]);

	            // An unmatched row keeps its symbol and name but shows - for price, change and
	            // percent.
	            if (index == 100)
	            {
	            	// stock not found
	            	if (AppConstants.USE_GOOGLE_CID)
	            	{
	            		stockItem.put("tvTime", "");
	            	}
	            	else
	            	{
	            		stockItem.put("tvTime", "-");
	            	}

	                // uiChange 2 marks the rows filled by this result; resetStockItems below sets
	                // them back to 0 after the first display refresh.
	                stockItem.put("uiChange", "2");
	            	stockItem.put("tvChangePercent", "-");
	            	stockItem.put("tvStrikePrice", "-");
	            	stockItem.put("tvChange", "-");
	            }
	            else
	            {
	            	// Row i takes its fields from result entry index, which can be any position in
	            	// the bundle.
	            	String iStr = String.valueOf(index) + "_";

	            	stockItem = stockItems.get(i);

	                stockItem.put("uiChange", "2");

					String time = parameters[AppConstants.FIELD_DATE_TIME][fieldIndex];
	                // Empty values show as - so a cell is never blank; the exception is time under
	                // USE_GOOGLE_CID, which stays empty.
	                if (data.getString(iStr+time).equals(""))
	                {
	                	if (AppConstants.USE_GOOGLE_CID)
	                    {
	                		stockItem.put("tvTime", "");
	                    }
		            	else
		            	{
		            		stockItem.put("tvTime", "-");
		            	}
	                }
	                else
	                {
	                	stockItem.put("tvTime", data.getString(iStr+time));
	                }
					String price = parameters[AppConstants.FIELD_PRICE][fieldIndex];
	                if (data.getString(iStr+price).equals(""))
	                {
	                	stockItem.put("tvStrikePrice", "-");
	                }
	                else
	                {
	                	stockItem.put("tvStrikePrice", data.getString(iStr+price));
	                }

					String direction = parameters[AppConstants.DIRECTION_FIELD][fieldIndex];
	                data.getString(iStr+direction);
					String changeLabel = parameters[AppConstants.FIELD_CHANGE_PERCENT][fieldIndex];
	                if (data.getString(iStr+changeLabel).equals(""))
	                {
	                	stockItem.put("tvChangePercent", "-");
	                }
	                else
	                {
	                	stockItem.put("tvChangePercent", data.getString(iStr+changeLabel));
	                }
	                
					String changeNumber = parameters[AppConstants.FIELD_CHANGE][fieldIndex];
	                if (data.getString(iStr+changeNumber).equals(""))
	                {
	                	stockItem.put("tvChange", "-");
	                }
					else
					{
						stockItem.put("tvChange", data.getString(iStr + changeNumber));
					}
	            }
	        }
    	}
    	catch (Exception e)
    	{

    	}

    	// The display is refreshed first, then the values are written to settings so that later
    	// loads start from them.
    	adapter.notifyDataSetChanged();
    	
    	// UPDATE LATEST DATA TO MEMORY
		saveStockList();

    	// Sets uiChange back to 0 and re-enables refresh, then closes the dialog.
    	resetStockItems();
    	
    	dismissProgress();
    }
    
    /**
     * Builds the row maps and the adapter once, from onCreate; stockListView must already be set.
     */
    private void initAdapter()
    {
        int stockCount = stockStore.getStockCount("DJI;^DJI;Dow Jones Industrial Average;-;-@@NIM;^IXIC;NASDAQ Composite;-;-@@SNP;^GSPC;S&P 500;-;-@@NIM;^SOX;PHLX Semiconductor;-;-@@WCB;^RUT;Russell 2000;-;-" +
                "@@FGI;^FTSE;UK FTSE 100;-;-@@GER;^GDAXI;Germany DAX;-;-@@PAR;^FCHI;France CAC 40;-;-" +
                "@@TAI;^TWII;Taiwan TSEC weighted index;-;-@@OSA;^N225;Japan Nikkei 225;-;-" +
                "@@SHH;000001.SS;SSE Composite Index;-;-@@SHZ;399001.SZ;Shenzhen Component;-;-@@SHZ;399107.SZ;SZSE A SHARE INDEX;-;-" +
                "@@HKG;^HSI;Hong Kong Hang Seng Index;-;-" +
                "@@NSI;^NSEI;India NIFTY 50;-;-@@Bombay;^BSESN;India S&P BSE SENSEX;-;-" +
                "@@KSC;^KS11;South Korea Composite Index;-;-@@SES;^STI;Singapore STI Index;-;-" +
                "@@KLS;^KLSE;FTSE Bursa Malaysia KLCI;-;-@@JKT;^JKII;Indonesia Jakarta Islamic Index;-;-" +
                "@@ASX;^AORD;Australia ALL ORDINARIES;-;-@@NZE;^NZ50;New Zealand S&P/NZX 50 INDEX GROSS;-;-" +
                "@@TOR;^GSPTSE;Canada S&P/TSX Composite index;-;-@@SAO;^BVSP;Brazil IBOVESPA;-;-" +
                "@@MEX;^MXX;IPC MEXICO;-;-@@BUE;^MERV;Argentina MERVAL;-;-" + "@@");

        // A new list; loadStockList later edits this same list in place, so the adapter keeps
        // seeing it.
        stockItems = new ArrayList<Map<String, Object>>();

        // Every slot is cleared, so slots past the stored count read as empty strings.
        for (int i = 0; i < AppConstants.MAX_STOCKS; i++)
        {
            stockInfo[i][0] = "";
            stockInfo[i][1] = "";
            exchangeCodes[i] = "";
        }
        
        if (stockCount > 0)
        {
        	String stockItemString = stockStore.getStockList("DJI;^DJI;Dow Jones Industrial Average;-;-@@NIM;^IXIC;NASDAQ Composite;-;-@@SNP;^GSPC;S&P 500;-;-@@NIM;^SOX;PHLX Semiconductor;-;-@@WCB;^RUT;Russell 2000;-;-" +
                    "@@FGI;^FTSE;UK FTSE 100;-;-@@GER;^GDAXI;Germany DAX;-;-@@PAR;^FCHI;France CAC 40;-;-" +
                    "@@TAI;^TWII;Taiwan TSEC weighted index;-;-@@OSA;^N225;Japan Nikkei 225;-;-" +
                    "@@SHH;000001.SS;SSE Composite Index;-;-@@SHZ;399001.SZ;Shenzhen Component;-;-@@SHZ;399107.SZ;SZSE A SHARE INDEX;-;-" +
                    "@@HKG;^HSI;Hong Kong Hang Seng Index;-;-" +
                    "@@NSI;^NSEI;India NIFTY 50;-;-@@Bombay;^BSESN;India S&P BSE SENSEX;-;-" +
                    "@@KSC;^KS11;South Korea Composite Index;-;-@@SES;^STI;Singapore STI Index;-;-" +
                    "@@KLS;^KLSE;FTSE Bursa Malaysia KLCI;-;-@@JKT;^JKII;Indonesia Jakarta Islamic Index;-;-" +
                    "@@ASX;^AORD;Australia ALL ORDINARIES;-;-@@NZE;^NZ50;New Zealand S&P/NZX 50 INDEX GROSS;-;-" +
                    "@@TOR;^GSPTSE;Canada S&P/TSX Composite index;-;-@@SAO;^BVSP;Brazil IBOVESPA;-;-" +
                    "@@MEX;^MXX;IPC MEXICO;-;-@@BUE;^MERV;Argentina MERVAL;-;-" + "@@");
        	// The trailing @@ leaves no empty last entry, because String.split drops trailing
        	// empty strings.
        	String[] stockStr = stockItemString.split("@@");
        	int indexOfElement = 0;
        	for (String stock : stockStr)
			{
        		// Entries past MAX_STOCKS are dropped so that they fit the arrays.
        		if (indexOfElement >= AppConstants.MAX_STOCKS)
    			{
        			break;
    			}

        		// exchange;symbol;name;price;change
        		String[] quote = stock.split(";");
        		// Each entry needs five fields; e.g. DJI;^DJI;Dow Jones Industrial Average;-;-
        		// gives exchange DJI, symbol ^DJI and - for price and change.
        		String exchange = quote[0];
        		String symbol = quote[1];
        		String company = quote[2];
        		String price = quote[3];
        		String change = quote[4];
        		
	    		if (change.equals(""))
	    		{
	    			change = "-";
	    		}
                if (price.equals(""))
        		{
        			price = "-";
        		}
        		stockInfo[indexOfElement][0] = symbol;
	    		stockInfo[indexOfElement][1] = company;
                exchangeCodes[indexOfElement] = exchange;

	    		Map<String, Object> stockItem = new HashMap<String, Object>();
	    		stockItem.put("tvStockNumber", symbol);
	    		stockItem.put("tvStockName", company);
	    		if (AppConstants.USE_GOOGLE_CID)
	    		{
	    			stockItem.put("tvTime", "");
	    		}
	    		else
	    		{
	    			stockItem.put("tvTime", "-");
	    		}
	    		
	    		stockItem.put("tvChange", change);
	    		stockItem.put("tvStrikePrice", price);

                // New rows start idle.
                stockItem.put("uiChange", "0");
	    		stockItems.add(stockItem);
	    		indexOfElement++;
			}
        }

        // The adapter gets the row list itself, so later put calls on the maps show up after
        // notifyDataSetChanged.
        adapter = new StockIndicesAdapter(this, stockItems, R.layout.stock_list_item_stock_indices_activity,
                new String[] { "tvStockNumber",
                               "tvStockName",
                               "tvStrikePrice",
                               "tvChange",
                               "tvChangePercent"},
			            new int[] {R.id.tvStockNumber,
                               R.id.tvStockName,
                               R.id.tvTime,
                               R.id.tvStrikePrice,
                               R.id.tvChange,
                               R.id.tvChangePercent}, theme);
        
        stockListView.setAdapter(adapter);
    }

    /**
     * Re-reads the stored list before each request and updates rows in place, so values that are
     * not stored, such as time and percent, stay from the last fetch.
     */
    private void loadStockList()
    {
    	// -----GET STOCK LIST FROM SETTING-----
        int stockCount = stockStore.getStockCount("DJI;^DJI;Dow Jones Industrial Average;-;-@@NIM;^IXIC;NASDAQ Composite;-;-@@SNP;^GSPC;S&P 500;-;-@@NIM;^SOX;PHLX Semiconductor;-;-@@WCB;^RUT;Russell 2000;-;-" +
                "@@FGI;^FTSE;UK FTSE 100;-;-@@GER;^GDAXI;Germany DAX;-;-@@PAR;^FCHI;France CAC 40;-;-" +
                "@@TAI;^TWII;Taiwan TSEC weighted index;-;-@@OSA;^N225;Japan Nikkei 225;-;-" +
                "@@SHH;000001.SS;SSE Composite Index;-;-@@SHZ;399001.SZ;Shenzhen Component;-;-@@SHZ;399107.SZ;SZSE A SHARE INDEX;-;-" +
                "@@HKG;^HSI;Hong Kong Hang Seng Index;-;-" +
                "@@NSI;^NSEI;India NIFTY 50;-;-@@Bombay;^BSESN;India S&P BSE SENSEX;-;-" +
                "@@KSC;^KS11;South Korea Composite Index;-;-@@SES;^STI;Singapore STI Index;-;-" +
                "@@KLS;^KLSE;FTSE Bursa Malaysia KLCI;-;-@@JKT;^JKII;Indonesia Jakarta Islamic Index;-;-" +
                "@@ASX;^AORD;Australia ALL ORDINARIES;-;-@@NZE;^NZ50;New Zealand S&P/NZX 50 INDEX GROSS;-;-" +
                "@@TOR;^GSPTSE;Canada S&P/TSX Composite index;-;-@@SAO;^BVSP;Brazil IBOVESPA;-;-" +
                "@@MEX;^MXX;IPC MEXICO;-;-@@BUE;^MERV;Argentina MERVAL;-;-" + "@@");
        int index = 0;
        // The arrays are blanked first, so slots past the new count hold empty strings.
        for (int i = 0; i < AppConstants.MAX_STOCKS; i++)
        {
        	stockInfo[i][0] = "";
        	stockInfo[i][1] = "";
            exchangeCodes[i] = "";
        }
        
        if (stockCount > 0)
        {
        	String stockItemString = stockStore.getStockList("DJI;^DJI;Dow Jones Industrial Average;-;-@@NIM;^IXIC;NASDAQ Composite;-;-@@SNP;^GSPC;S&P 500;-;-@@NIM;^SOX;PHLX Semiconductor;-;-@@WCB;^RUT;Russell 2000;-;-" +
                    "@@FGI;^FTSE;UK FTSE 100;-;-@@GER;^GDAXI;Germany DAX;-;-@@PAR;^FCHI;France CAC 40;-;-" +
                    "@@TAI;^TWII;Taiwan TSEC weighted index;-;-@@OSA;^N225;Japan Nikkei 225;-;-" +
                    "@@SHH;000001.SS;SSE Composite Index;-;-@@SHZ;399001.SZ;Shenzhen Component;-;-@@SHZ;399107.SZ;SZSE A SHARE INDEX;-;-" +
                    "@@HKG;^HSI;Hong Kong Hang Seng Index;-;-" +
                    "@@NSI;^NSEI;India NIFTY 50;-;-@@Bombay;^BSESN;India S&P BSE SENSEX;-;-" +
                    "@@KSC;^KS11;South Korea Composite Index;-;-@@SES;^STI;Singapore STI Index;-;-" +
                    "@@KLS;^KLSE;FTSE Bursa Malaysia KLCI;-;-@@JKT;^JKII;Indonesia Jakarta Islamic Index;-;-" +
                    "@@ASX;^AORD;Australia ALL ORDINARIES;-;-@@NZE;^NZ50;New Zealand S&P/NZX 50 INDEX GROSS;-;-" +
                    "@@TOR;^GSPTSE;Canada S&P/TSX Composite index;-;-@@SAO;^BVSP;Brazil IBOVESPA;-;-" +
                    "@@MEX;^MXX;IPC MEXICO;-;-@@BUE;^MERV;Argentina MERVAL;-;-" + "@@");
        	String[] stockStr = stockItemString.split("@@");
        	for (String stock : stockStr)
			{
        		if (index >= AppConstants.MAX_STOCKS)
    			{
        			break;
    			}

        		// exchange;symbol;name;price;change
        		String[] quote = stock.split(";");
        		String exchange = quote[0];
        		String symbol = quote[1];
        		String company = quote[2];
        		String price = quote[3];
        		String change = quote[4];
        		
        		stockInfo[index][0] = symbol;
	    		stockInfo[index][1] = company;
                exchangeCodes[index] = exchange;
	    		if (change.equals(""))
	    		{
	    			change = "-";
	    		}
                if (price.equals(""))
        		{
        			price = "-";
        		}
	    		
	    		//Check print item exist
	    		if (index < stockItems.size())
	    		{
	    			Map<String, Object> stockItem = stockItems.get(index);
		    		stockItem.put("tvStockNumber", symbol);
		    		stockItem.put("tvStockName", company);
		    		
		    		stockItem.put("tvChange", change);
		    		stockItem.put("tvStrikePrice", price);
		    		index++;
		    		continue;
	    		}

	    		Map<String, Object> stockItem = new HashMap<String, Object>();
	    		stockItem.put("tvStockNumber", symbol);
	    		stockItem.put("tvStockName", company);
	    		if (AppConstants.USE_GOOGLE_CID)
	    		{
	    			stockItem.put("tvTime", "");
	    		}
	    		else
	    		{
	    			stockItem.put("tvTime", "-");
	    		}
	    		stockItem.put("tvChange", change);
	    		stockItem.put("tvStrikePrice", price);

	    		// Rows added here start in loading state 1.
	    		stockItem.put("uiChange", "1");
	    		
	    		stockItems.add(stockItem);
	    		index++;
			}	
        }
        

        // remove items beyond the loaded list
        for (int iLoop = index; iLoop < stockItems.size() ; )
        {
        	if (stockItems.get(iLoop) != null)
        	{
        		stockItems.remove(iLoop);
        	}
        	else
        	{
        		break;
        	}
        }

        // adapter is used without a null check, so initAdapter has to have run first.
        adapter.notifyDataSetChanged();
    }
    
    /**
     * Writes the rows back in the same exchange;symbol;name;price;change@@ format the loaders
     * parse, pairing row i with exchangeCodes[i].
     */
    private void saveStockList()
    {
    	//Save text
    	int stockCount = stockItems.size();
    	
    	// Nothing is saved when the store was dropped in onDestroy or when there are no rows, so
    	// the stored list is not overwritten with an empty string.
    	if (stockStore != null && stockCount > 0)
    	{
	    	String textString = "";
	    	for (int i = 0; i<stockCount; i++)
	    	{
	    		Map<String, Object> stockItem = stockItems.get(i);
	    		String symbol = (String) (stockItem.get("tvStockNumber"));
	    		String company = (String) (stockItem.get("tvStockName"));
	    		String price = (String) (stockItem.get("tvStrikePrice"));
	    		String change = (String) (stockItem.get("tvChange"));
                String exchange = exchangeCodes[i];
	    		
	    		// Rows with an empty symbol are left out. An empty price or change is saved as -,
	    		// because split drops trailing empty fields, while the loaders read fields 3 and
	    		// 4.
	    		if (!symbol.equals(""))
	    		{
	    			if (price.equals(""))
	    			{
	    				price = "-";
	    			}
	    			if (change.equals(""))
	    			{
	    				change = "-";
	    			}

		    		// One entry looks like DJI;^DJI;Dow Jones Industrial Average;-;-@@.
		    		textString = textString + exchange + ";" + symbol + ";" + company + ";" + price + ";" + change + "@@";
	    		}
	    	}

    		stockStore.setStockList(textString);
    	}
    }
    
    /**
     * Picks the source from build constants: a Google CID lookup, Yahoo or Google quotes; each
     * branch shows the progress dialog before starting its thread.
     */
    private void startQuoteRequest(String query)
    {

    	Thread task;
    	// An empty query starts nothing and shows no dialog.
    	if (query.length() > 0)
    	{
	    	if (AppConstants.USE_GOOGLE_CID)
	    	{
	    		// The query goes after the CID head and before the fixed &output=json suffix.
	    		String url = getStringResource(R.string.str_new_google_get_cid) + query + "&output=json";
	    		// SHOW PROGRESS PHRASE: FETCHING
				showProgress(getStringResource(R.string.app_name),
						getStringResource(R.string.str_stock_indices));
		
				task = new StockQuoteTask(resultHandler, url, 14, true);
			    task.start();
	    	}
	    	else
	    	{
	    		if (AppConstants.USE_YAHOO)
	    		{
					// The Yahoo URL resource is formatted with the stored locale before the
					// symbols are appended.
					String url = getString(R.string.new_yahoo_url, locale);
					url = url + query;
	
					// SHOW PROGRESS PHRASE: FETCHING
					showProgress(
							getStringResource(R.string.str_us_stock_info),
							getStringResource(R.string.str_read_stock_quote));
	
					task = new YahooQuoteTask(resultHandler, url, AppConstants.QUOTE_MODE, AppConstants.QUERY_QUOTES);
					task.start();
	    		}
	    		else
	    		{
	    			String url = getStringResource(R.string.str_google_stock_quote_head) + "&q=" + query;
					// SHOW PROGRESS PHRASE: FETCHING
					showProgress(getStringResource(R.string.app_name),
							getStringResource(R.string.str_stock_indices));
	
					googleQuoteTask = new GoogleQuoteTask(resultHandler, url, AppConstants.QUOTE_MODE, AppConstants.QUERY_QUOTES);
					task = googleQuoteTask;
					task.start();
	    		}
	    	}
    	}
    }
    
    /**
     * Only one dialog exists at a time: the first call creates it with the message, and later
     * calls only swap the message.
     */
    private void showProgress(String heading, String message)
    {
    	if (progressDialog == null)
    	{
    		progressDialog = ProgressDialog.show(this, null, message);
    	}
    	else
    	{
    		progressDialog.setMessage(message);
    	}
    }
    private void dismissProgress() {
        try {
            // Only a visible dialog is closed and forgotten; any exception while dismissing is
            // ignored.
            if ((progressDialog != null)  && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {

        }
    }
    
    /**
     * The dialog is not cancelable, so it can be closed only with its OK button.
     */
    private void showErrorDialog(String errorMessage) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle(getStringResource(R.string.str_error_information));
    	builder.setMessage(errorMessage)
    	       .setCancelable(false)
    	       .setPositiveButton(getStringResource(R.string.str_ok), new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {
    	                dialog.cancel();
    	           }
    	       });
    	AlertDialog alert = builder.create();
        alert.show();
    }
    
    /**
     * Paired with enableRefreshButton: refresh is disabled while a fetch runs and re-enabled by
     * resetStockItems.
     */
    private void disableRefreshButton()
    {
    	refreshButton.setEnabled(false);
	    refreshButton.setBackgroundResource(R.drawable.img_refresh_down);
    }
    
    private void enableRefreshButton()
    {
    	refreshButton.setEnabled(true);
	    refreshButton.setBackgroundResource(R.drawable.img_refresh_selector);
    }

    /**
     * Puts every row in state 1 and disables refresh; resetStockItems undoes both.
     */
    private void markStocksLoading()
    {
    	disableRefreshButton();
		int stockCount = AppConstants.MAX_STOCKS;
	    for (int i = 0; (i < stockCount) ; i++)
	    {
	    	if (i < stockItems.size())
	    	{
	    		stockItems.get(i).put("uiChange", "1");
	    	}
	    }
	    
	    // refresh listview content
	    if (adapter != null)
	    {
	    	adapter.notifyDataSetChanged();
	    }
    }
     
    /**
     * Order matters: the handler exists before any fetch, stockListView is found before applyTheme
     * and initAdapter use it, and initAdapter runs before requestQuotes because loadStockList
     * calls the adapter without a null check.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_stock_indices);

        resultHandler = new ResultHandler();

        refreshButton = ((Button) findViewById(R.id.btnGetStockInfo));
        refreshButton.setOnClickListener(this);

        stockStore = new SettingsStore(this);
        theme = stockStore.getTheme();
        stockStore.init();
        locale = stockStore.getLocale();
        
        stockListView = (ListView) findViewById(R.id.stockList);
        
        applyTheme(theme);
        
        initAdapter();
        
        requestQuotes();
        
        if (adsEnabled)
        {
            adManager = new AdManager(this);
        	adManager.load();
        }
    }
    
    /**
     * Saves the rows after closing the dialog, then clears them and drops the store, so a later
     * saveStockList call writes nothing.
     */
    @Override
    public void onDestroy()
    {
    	if (adsEnabled)
    	{
    		adManager.destroy();
    	}
    	super.onDestroy();
    	dismissProgress();
    	
    	saveStockList();
    	
    	stockItems.clear();
    	stockStore = null;
    }

    @Override
    public void onPause() {

    	if (adsEnabled)
    	{
    		adManager.pause();
    	}
        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();

        if (adsEnabled)
        {
        	adManager.resume();
        }
    }

    public String getStringResource(int id) {
        return getString(id);
    }

    /**
     * Colors the main, header, button and ad areas and the list divider; any theme value other
     * than THEME_WHITE gets the dark scheme.
     */
    public void applyTheme(int theme) {
    	LinearLayout mainLayout = (LinearLayout) findViewById(R.id.llMain);
    	LinearLayout headerView = (LinearLayout) findViewById(R.id.llHeadTitle);
    	LinearLayout buttonView = (LinearLayout) findViewById(R.id.llButton);
    	LinearLayout adView = (LinearLayout) findViewById(R.id.llAdView);
    	TextView titleView = (TextView) findViewById(R.id.tvT00Title);
    	
    	if (theme == AppConstants.THEME_WHITE)
    	{

			mainLayout.setBackgroundColor(Color.WHITE);
			headerView.setBackgroundColor(0xFF1E90FF);
   
			buttonView.setBackgroundResource(R.color.button_bar_background);
			titleView.setTextColor(Color.WHITE);
			
			stockListView.setDivider(new ColorDrawable(Color.parseColor("#FFCC00")));
            stockListView.setDividerHeight(2);
			adView.setBackgroundResource(R.color.white_theme_ad_background);
    	}
    	else
    	{
		    mainLayout.setBackgroundColor(Color.BLACK);
			headerView.setBackgroundResource(R.color.black_theme_title_background);
    		titleView.setTextColor(Color.WHITE);
    		
    		buttonView.setBackgroundResource(R.color.black_theme_bar_background);

            stockListView.setDivider(new ColorDrawable(Color.parseColor("#FFC8C7CE")));
            stockListView.setDividerHeight(2);
			adView.setBackgroundResource(R.color.black_theme_ad_background);
    	}
    }
    
	/**
	 * A refresh marks the rows loading at once, then reloads them and starts the fetch.
	 */
	public void onClick(View v) {
		switch (v.getId())
		{
		case R.id.btnGetStockInfo:
			markStocksLoading();
		    requestQuotes();
		    break;
		}
	}
}
