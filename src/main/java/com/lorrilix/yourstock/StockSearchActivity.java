/*
 * Searches stocks by a typed query on a background fetcher thread and appends the chosen result to
 * the stored list of one page key. A search click builds a URL from the encoded query and starts
 * StockDataFetcher with a SearchHandler. The handler runs on the main looper and receives code 1
 * with a result Bundle, or code 5 or 8 as errors. showResults fills four index-aligned lists with
 * raw values and the adapter's map list with display values. Tapping a row checks for a duplicate,
 * appends the stock in the five-field format the edit screen reads, and finishes.
 */
package com.lorrilix.yourstock;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.lorrilix.yourusstockcurrency.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import adapter.StockResultAdapter;

import common.SettingsStore;
import common.AppConstants;

import network.StockDataFetcher;

//股票搜尋頁負責查詢股票並將使用者選取的股票加入自選股清單。
public class StockSearchActivity extends Activity implements View.OnClickListener {
	
	private Button searchButton;
	private EditText searchInput;
	private ListView resultList;
	private StockResultAdapter resultAdapter;
    /**
     * One map per row, keyed by the names passed to the adapter in setupAdapter; it is cleared and
     * refilled in place so the adapter keeps the same list object.
     */
    private List<Map<String, Object>> results;
    protected ArrayList<String> stockNumbers;
    protected ArrayList<String> stockNames;
	protected ArrayList<String> stockTypes;
	private ArrayList<String> stockExchanges;
	private int themeMode;
	private ProgressDialog progressDialog;
	private String pageKey;
	private SettingsStore preferences;
	private SearchHandler handler; 
	//把使用者點選的搜尋結果股票附加寫入指定分頁。
	protected void saveStock(int index){
		 // Appends rather than rewrites: stored "A;1;x;-;-@@" plus type "B", number "2", name "y"
		 // becomes "A;1;x;-;-@@B;2;y;-;-@@", with exchange and open written as "-". index must be
		 // valid in the raw lists.
		 String  storeData = preferences.getStockList(pageKey);
		 String stockNo=stockNumbers.get(index);
		 String stockName=stockNames.get(index);
		 String stockType=stockTypes.get(index);
		 String str=storeData+stockType+";"+stockNo+";"+stockName+";-;-@@";
		 preferences.setStockData(pageKey,str); 
		 
	}
	//關閉目前頁面並回到上一個 Activity。
	private void closeActivity(){
		this.finish();
	}
	//安全地關閉進度提示框，忽略關閉時產生的例外。
	private void dismissProgress(){		
	   try{
		   if (progressDialog != null && progressDialog.isShowing()){
			   progressDialog.dismiss();
			   // Setting the field to null makes the next showProgress create a fresh dialog
			   // instead of updating a dismissed one.
			   progressDialog=null;
			}
	  }catch(Exception localException){  }
	}
	//解析網路回傳資料，將股票項目寫入結果列表。
	private void showResults(Bundle stockData){
		// StockSize gives the row count; each row's fields are read under keys "<row>_<field
		// key>", e.g. row 2's number is under "2_" followed by STOCK_FIELDS[INDEX_NUMBER][0].
		int stock_size=stockData.getInt("StockSize");
		stockNumbers.clear();stockNames.clear();
		stockTypes.clear();stockExchanges.clear();
		results.clear();
		for(int i=0;i<stock_size;i++){
			 Map<String, Object> localMap = new HashMap<String, Object>();;
			 String[][] strItems=AppConstants.STOCK_FIELDS;
             int index_number=AppConstants.INDEX_NUMBER;
             int index_name=AppConstants.INDEX_NAME;
             int index_stock_type=AppConstants.INDEX_STOCK_TYPE;
             int index_exch_disp=AppConstants.INDEX_EXCH_DISP;
             String str=String.valueOf(i)+"_";
             String stockNo=stockData.getString(str+strItems[index_number][0]);
             String stockName=stockData.getString(str+strItems [index_name][0]);
             // Names may contain HTML entities and are decoded to plain text; a missing name
             // becomes an empty string.
             if(stockName !=null)stockName=Html.fromHtml(stockName).toString();
             else stockName="";
             String stockType=stockData.getString(str+strItems [index_stock_type][0]);
             String stockExch=stockData.getString(str+strItems [ index_exch_disp][0]);
             // Raw values are stored before the number is trimmed for display, so saving and the
             // duplicate check use the number exactly as returned.
             stockNumbers.add(stockNo);
             stockNames.add(stockName);
             stockTypes.add(stockType);
             stockExchanges.add(stockExch);
             String[][] stock_exchanges=AppConstants.SYMBOL_TABLE;
             int len=stock_exchanges.length;
             boolean found=false;
             // Display form: a leading "^" is dropped, and for types absent from SYMBOL_TABLE's
             // first column the part from the last "." on is dropped, e.g. "ABC.XY" shows as
             // "ABC"; a dot at position 0 is kept.
             if(stockNo.startsWith("^"))stockNo=stockNo.substring(1,stockNo.length());
             for(int j=0;j<len;j++){
             	if(stock_exchanges[j][0].equals(stockType)){
             		found=true;
             		break;
             	}
             }
             if(!found) {
            	 int lastIndex=stockNo.lastIndexOf(".");
            	 if(lastIndex>0)stockNo=stockNo.substring(0,lastIndex);
             }
             localMap.put("stock_number", stockNo);
             localMap.put("stock_name", stockName);
             localMap.put("stock_type", stockType);
             localMap.put("stock_exch_disp", stockExch);
             results.add(localMap);             
        }
		if(resultAdapter!=null)resultAdapter.notifyDataSetChanged();
		dismissProgress();
		// The empty-result toast appears after the progress dialog has been closed.
		if(stock_size==0) Toast.makeText(getApplicationContext(),
					getResString(R.string.str_no_stock_found),
	              Toast.LENGTH_SHORT).show();
		
	}
	//從版面中取得搜尋輸入欄位元件。
	private void bindSearchInput(){
		searchInput=(EditText) findViewById(R.id.eTxtInput);
	}
	//初始化結果列表的資料容器與適配器設定。
	private void setupAdapter(){
		results = new ArrayList<Map<String, Object>>();
	    stockNumbers.clear();stockNames.clear();
		stockTypes.clear();stockExchanges.clear();
		// The key array and the view id array are matched by position, so each map key fills the
		// view at the same index.
		resultAdapter = new StockResultAdapter(StockSearchActivity.this,results, R.layout.stock_list_item_main_activity,  
					 new String[] {"stock_number", "stock_name", 
									 "stock_type", "stock_exch_disp"},  
					 new int[] { R.id.stock_number,  R.id.stock_name, 
							 R.id.stock_type, R.id.stock_exch_disp},themeMode);
		resultList.setAdapter(resultAdapter);//設為每一排item
	}
	//監聽搜尋結果點擊事件，先檢查重複再保存股票並關閉頁面。
	private void setupItemClick() {
		resultList
        .setOnItemClickListener(new OnItemClickListener() {
               public void onItemClick(AdapterView<?> parent,
            		   					View view,
            		   int position, long id) {
            	    int list_size=stockNumbers.size();
            	    // Ignores positions outside the raw lists, which every new result or error
            	    // clears and refills.
            	    if(position>=0 && 
            	    position<list_size){
            	    	String stockNo=stockNumbers.get(position);  
            	    	String stockType=stockTypes.get(position);
            	    	String[][] stock_exchanges=AppConstants.SYMBOL_TABLE;
                        int len=stock_exchanges.length;
                        // Rebuilds the same display form as showResults; it is used only in the
                        // toasts, not in what is saved.
                        String stockNoDisp=stockNo;
                        if(stockNo.startsWith("^"))stockNoDisp=stockNo.substring(1,stockNo.length());
                        boolean found=false;
                        for(int j=0;j<len;j++){
                        	if(stock_exchanges[j][0].equals(stockType)){
                        		found=true;
                        		break;
                        	}
                        }
                        if(!found) {
                       	   int lastIndex=stockNoDisp.lastIndexOf(".");
                       	   if(lastIndex>0)stockNoDisp=stockNoDisp.substring(0,lastIndex);
                        }
            	    	
            	    	// The duplicate check uses the raw number, which matches what saveStock
            	    	// writes.
            	    	boolean existed=preferences.hasStock(stockNo, pageKey);
            	    	if(existed) {
            	    		Toast.makeText(getApplicationContext(),
            	    		stockNoDisp+" "
            	    		+getResString(R.string.str_has_existed_in_list),
           		              Toast.LENGTH_SHORT).show();
            	    		return;
            	    	 
            	   }
            	   saveStock(position);
	               Toast.makeText(getApplicationContext(),
	            		   stockNoDisp+" "
	            		   +getResString(R.string.str_has_added_success),
	                       Toast.LENGTH_SHORT).show();
	               
	               // Finishing returns to the edit screen, whose onResume reloads storage and
	               // shows the new entry.
	               closeActivity();
            	  }
               }
         });
	}
	//顯示搜尋等待訊息，若已有進度框則更新其文字內容。
	private void showProgress(String msg){
		// A second search while the dialog is open reuses it and only changes its text.
		if(progressDialog == null){
			progressDialog = ProgressDialog.show(StockSearchActivity.this, null, msg);
		 }else progressDialog.setMessage(msg);
	}
	//處理搜尋按鈕點擊，驗證關鍵字後開始非同步查詢。
	@Override
	public void onClick(View v){
		if(v.getId()==R.id.btnSearchStock){
			 // Input is trimmed, so whitespace-only input is rejected with a toast.
			 String strTemp=searchInput.getText().toString().trim();
			 if(strTemp.length() > 0){
	          showProgress(getResString(R.string.str_us_stock_searching));
	          // The query is URL-encoded before it is placed between the fixed prefix and suffix;
	          // the fetcher reports back through handler.
	          String strEnc=Uri.encode(strTemp);
	          String strUrl=AppConstants.SEARCH_URL_PREFIX+strEnc+AppConstants.SEARCH_URL_SUFFIX;
	          StockDataFetcher thread=new StockDataFetcher(handler,strUrl,true);
		      thread.start();
			 }else Toast.makeText(getApplicationContext(),
					 getResString(R.string.str_preferred_characters),
	                  Toast.LENGTH_SHORT).show();
		}
	}
	//初始化搜尋頁元件、列表、按鈕與是否包含所有股票選項的設定。
	@Override    
	public  void  onCreate(Bundle savedInstanceState){ 
		super.onCreate(savedInstanceState);        
		preferences=new SettingsStore(StockSearchActivity.this);
		themeMode=preferences.getTheme();
		setContentView(themeMode==AppConstants.THEME_WHITE?
        		R.layout.activity_search_stock:
        			R.layout.activity_search_stock_black);
	    Bundle bundle_g=getIntent().getExtras();
		// The "page" extra is required; StockEditActivity.openSearch supplies it.
		pageKey=bundle_g.getString("page");
		preferences=new SettingsStore(StockSearchActivity.this);
		final CheckBox chkBox_allSTAS_include=
				(CheckBox)findViewById(R.id.chkAllsStock);
		boolean include_allSTAS=preferences.isAllStockIncluded();
		// The checkbox starts from the stored preference, and each click writes the new state
		// back.
		chkBox_allSTAS_include.setChecked(include_allSTAS);
		 LinearLayout layout_top=(LinearLayout)findViewById(R.id.layoutAllsStock);
	     // The whole option row is hidden when SHOW_ALL_STOCK_OPTION is false.
	     layout_top.setVisibility(AppConstants.SHOW_ALL_STOCK_OPTION?View.VISIBLE:View.GONE);//顯示或隱藏
		resultList = (ListView)findViewById(R.id.stockList);
		stockNumbers = new ArrayList<>();
    	stockNames = new ArrayList<>();
		stockTypes= new ArrayList<>();
		stockExchanges= new ArrayList<>();
		// The handler must exist before any search click, because onClick passes it to the
		// fetcher.
		handler=new SearchHandler();
		searchButton=
			(Button) findViewById(R.id.btnSearchStock);
		searchButton.setOnClickListener(this);
		bindSearchInput();
	    setupAdapter();
	    setupItemClick();
	    chkBox_allSTAS_include.setOnClickListener(new OnClickListener(){		 
		public void onClick(View view){
			CheckBox chkBox=(CheckBox)view;
			boolean checked=chkBox.isChecked();
			//紀錄是否包含所有掛牌的股票
			preferences.setAllStockIncluded(checked);
		}} );
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Closing the dialog here keeps it from staying on screen after the activity is gone.
		dismissProgress();
    	 if(results!=null)results.clear();
		 if(stockNumbers!=null)stockNumbers.clear();
		 if(stockNames!=null)stockNames.clear();
		 if(stockTypes!=null)stockTypes.clear();
		 if(stockExchanges!=null)stockExchanges.clear();
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	//從字串資源取得指定文字內容。
	public String getResString(int resourceID)
	{
		return getString(resourceID);	
	}
	//依錯誤代碼提示使用者網路連線或資料串流異常並清空結果列表。
	public void showError(int errorCode){
		dismissProgress();
		stockNumbers.clear();stockNames.clear();
		stockTypes.clear();stockExchanges.clear();
		results.clear();
		if(errorCode==5)
			Toast.makeText(getApplicationContext(),
				getResString(R.string.str_network_connection_error),
		              Toast.LENGTH_SHORT).show();
		else if(errorCode==8)
			Toast.makeText(getApplicationContext(),
				getResString(R.string.str_network_data_streaming_error),
		              Toast.LENGTH_SHORT).show();
		if(resultAdapter!=null)resultAdapter.notifyDataSetChanged();
	}
	//接收資料抓取執行緒訊息，負責展示結果或顯示錯誤提示。
	public class SearchHandler extends Handler{
			public SearchHandler(){
				// Bound to the main looper so handleMessage, and every view update it triggers,
				// runs on the UI thread even though the fetcher thread sends the messages.
				super(Looper.getMainLooper());
			}
			@Override
			public void handleMessage(Message msg){
			   int type=msg.what; 
			   // 1: 查詢成功；5、8: 查詢失敗的錯誤代碼
			   switch(type){
			   case 1:
				   Bundle data=msg.getData();
				   showResults(data);
				   break;
			   case 5:
			   case 8:
				   showError(type); 
			       break; 
			   // Any other code is ignored.
			   default:
			        break;
			  }
		   
			}
		}
}
