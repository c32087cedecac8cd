/*
 * Lets the user review the stock list stored under one page key, tick entries for deletion, and
 * open the search screen to add more. In preferences the list is "@@"-separated entries, each with
 * five ";"-separated fields (type, number, name, exchange, open). Four index-aligned lists hold
 * the number, name, type and a 0/1 tick flag for the adapter, while stockTable keeps exchange and
 * open for each number. onCreate builds the adapter from storage, and onResume reloads from
 * storage so stocks added on the search screen appear. onPause and each confirmed deletion write
 * the lists back.
 */
package com.lorrilix.yourstock;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrilix.yourusstockcurrency.R;

import java.util.ArrayList;

import adapter.StockEditAdapter;

import common.SettingsStore;
import common.AppConstants;

import ads.AdManager;

// 股票編輯頁負責顯示已選清單、刪除功能與離開頁面時的資料儲存。
public class StockEditActivity extends Activity implements  OnClickListener {
	private ListView listView;
	private  Button deleteButton,addButton;
	private ArrayList<String> stockTypes;
	private  StockEditAdapter adapter;
	private String pageKey;
	private ArrayList<String> stockNumbers;
	private ArrayList<String> stockNames;
	private SettingsStore preferences;
	private ArrayList<Integer> checkedFlags;//判斷item是否被選取
	/**
	 * Rows of [number, exchange, open] filled by loadStocks; saveStocks looks numbers up here
	 * because the four lists carry neither exchange nor open.
	 */
	private String[][] stockTable=new String[AppConstants.MAX_STOCKS][3];
	private int themeMode;
	private AdManager adManager;
	private boolean admobEnabled;
	
	public StockEditActivity(){
		// adManager is created only when this flag is true, so onPause, onResume and onDestroy
		// check the flag before touching it.
		this.admobEnabled=AppConstants.ADS_ENABLED;
        boolean isPaid= AppConstants.IS_PAID;
	}
	private void openSearch(){
		Intent intent=new Intent();
		Bundle bundle=new Bundle();
		// The search screen reads "page" to know which stored list to append the chosen stock to.
		bundle.putString("page",pageKey);
		intent.putExtras(bundle);
		intent.setClass(StockEditActivity.this, StockSearchActivity.class);
		startActivity(intent);
	}
	//刪除被勾選的股票資料，並同步更新列表與本地儲存內容。
	private void deleteCheckedItems(){
		int checkedFlagSize=checkedFlags.size();
		for(int i=0;i < checkedFlagSize;i++){
			// Removing index i shifts later items down by one, so i-- rechecks the same index and
			// the size is re-read. Example flags [1,1,0]: index 0 is removed giving [1,0], index 0
			// is removed again giving [0], then index 0 is kept.
			if(checkedFlags.get(i)==1){
				 stockNumbers.remove(i);
				 stockNames.remove(i);
				 checkedFlags.remove(i);
				 stockTypes.remove(i);
				 i--;
				 checkedFlagSize=checkedFlags.size();
			}
		}
		if(adapter!=null)adapter.notifyDataSetChanged();
		// Saving right away makes the deletion persist without waiting for onPause.
		saveStocks();
	}
	//計算目前已被勾選要刪除的股票數量。
	private int countChecked(){
		int size=checkedFlags.size();
		int counter=0;
		for(int i=0;i < size;i++){
			if(checkedFlags.get(i)==1){
				counter++;
			}
		}
		return counter;
	}
	//在報價表格中找出指定股票代碼對應的索引位置，找不到時回傳 1000。
	private int findStockIndex(String stockNo){
		// 1000 is the not-found value that saveStocks tests for; empty slots are skipped so a
		// blank number never matches.
		int stockIndex=1000;
		for(int i=0;i < AppConstants.MAX_STOCKS;i++){
			if(stockNo.equals(stockTable[i][0]) &&
					!stockTable[i][0].equals("")){
				stockIndex=i;
				break;
			}
		 }
		return stockIndex;
	}
	//載入目前自選股，填入列表資料與報價表格並刷新適配器。
	private void loadStocks(){
		int stock_size=preferences.getStockCount(pageKey);
		// The lists are cleared rather than replaced because the adapter was handed these same
		// list objects; clearing also avoids duplicates when onResume runs right after onCreate
		// has filled them.
		stockNumbers.clear();stockNames.clear();
		checkedFlags.clear();stockTypes.clear();
		for(int i=0;i < AppConstants.MAX_STOCKS;i++){
			stockTable[i][0]="";
			stockTable[i][1]="";
			stockTable[i][2]="";
		}
		// Parsing is skipped when the stored count is zero; entries past MAX_STOCKS are ignored,
		// and each entry is expected to have at least five fields.
		if(stock_size > 0){
			 String str=preferences.getStockList(pageKey);
			 String[] stocks=str.split("@@");
			 int stockLen=stocks.length;
			 for(int i=0,j=0;(i < stockLen && j < AppConstants.MAX_STOCKS);i++,j++){
				 String[] strItems=stocks[i].split(";");
				 String stockType=strItems [0];
				 String stockNo=strItems [1];
				 String stockName=strItems [2];
				 String stockExch=strItems[3];
				 String stockOpen=strItems[4];
				 stockNumbers.add(stockNo);
				 stockNames.add(stockName);
				 checkedFlags.add(0);
				 stockTypes.add(stockType);
				 stockTable[j][0]=stockNo;
				 stockTable[j][1]=stockExch;
				 stockTable[j][2]=stockOpen;
			}		 
		
		 }
		if(adapter!=null)adapter.notifyDataSetChanged();
	}
	//將編輯後的股票列表重新寫回偏好設定，維持順序、名稱與市場資訊。
	private void saveStocks(){
		int stock_size=stockNumbers.size();
		String arr="";
		for(int i=0;i < stock_size;i++){
			String stockNo=stockNumbers.get(i).trim();
			String stockName=stockNames.get(i).trim();
			String stockType=stockTypes.get(i);
			int index=findStockIndex(stockNo);
			// Numbers missing from stockTable are written with "-" placeholders, the same values
			// the search screen writes for a new entry.
			String stockExch="-";
			String stockOpen="-";
			if(index!=1000){
				stockExch=stockTable[index][1];
				stockOpen=stockTable[index][2];
			}
			// Example: type "T", number "ABC", name "Abc Inc", exchange "X", open "1" becomes
			// "T;ABC;Abc Inc;X;1@@"; an empty list saves an empty string.
			arr+=stockType+";"+stockNo+";"+stockName+";"+stockExch+";"+stockOpen+"@@";
					
		}
		preferences.setStockData(pageKey,arr);
	}
	//為拖曳式股票清單建立適配器，並套入主題資訊。
	private void setupAdapter(){
		// Reads only type, number and name and leaves stockTable untouched; onResume then calls
		// loadStocks, which refills the lists and the table from scratch.
		int stock_size=preferences.getStockCount(pageKey);
		if(stock_size > 0){
			 String str=preferences.getStockList(pageKey);
			 String[] stocks=str.split("@@");
			 int stockLen=stocks.length;
			 for(int i=0,j=0;(i < stockLen && j < AppConstants.MAX_STOCKS);i++,j++){
				 String[] strItems=stocks[i].split(";");
				 String stockType=strItems[0];
				 String stockNo=strItems[1];
				 String stockName=strItems[2];
				 stockNumbers.add(stockNo);
				 stockNames.add(stockName);
				 checkedFlags.add(0);
				 stockTypes.add(stockType);
			
			}	
		} 
		adapter = new StockEditAdapter(StockEditActivity.this,stockNumbers,stockNames,checkedFlags,stockTypes,themeMode);
		listView.setAdapter(adapter);//設為每一排item
	}
	//顯示刪除確認對話框，確認後同步刪除自選股並更新列表。
	public void showDeleteDialog(){
		 int total=countChecked();
		 final Dialog dialog=new Dialog(StockEditActivity.this);
		 dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 dialog.setCancelable(false);
		 dialog.setContentView(themeMode == AppConstants.THEME_WHITE?
        		R.layout.dialog_delete_stock :
        		R.layout.dialog_delete_stock_black);
        TextView txtViewMsg=(TextView) dialog.findViewById(R.id.tvMsg);
        String strStock=getString(R.string.str_stock);
        // Plural wording is used when more than one stock is ticked, e.g. a total of 3 uses
        // str_stocks.
        if(total>1)strStock=getString(R.string.str_stocks);
        String strMsg=getString(R.string.str_removed)+
        ": "+total+" "+strStock;
        txtViewMsg.setText(strMsg);
        Button btnOK=(Button) dialog.findViewById(R.id.btnOK);
		btnOK.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Items are deleted only from this button; the dialog cannot be cancelled, so the
				// user must pick OK or Cancel.
				deleteCheckedItems();
			    dialog.dismiss();
					
			}
		});
		Button btnCancel=(Button) dialog.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();	
			}
			
		});
		dialog.show();
	}
	//檢查目前是否有任一筆股票被勾選，用於決定是否開啟刪除確認。
	public boolean hasCheckedItems(){
		int chkSize=checkedFlags.size();
		boolean isChecked=false;
		for(int i=0;i < chkSize;i++){
			if(checkedFlags.get(i)==1){
				isChecked=true;
				break;
			}
		}
		return isChecked;
	}
	
	//返回鍵被按下時，將結果設為 RESULT_OK。
	@Override
	public void onBackPressed(){
		// Marks the return to the calling activity as successful.
		setResult(RESULT_OK);
		super.onBackPressed();
	}
	//處理新增與刪除按鈕的點擊行為，導流搜尋或彈出刪除對話框。
	@Override
	public void onClick(View v){
		if(v.getId()==R.id.btnAddStockItem){
			// Adding is allowed only while fewer than MAX_STOCKS entries exist; at the limit a
			// toast shows the maximum.
			if(stockNumbers.size() < AppConstants.MAX_STOCKS )openSearch();
			else{
			 String strMax=getString(R.string.str_the_max_item)+
					" "+AppConstants.MAX_STOCKS;
			 Toast.makeText(getApplicationContext(),
				 strMax, Toast.LENGTH_SHORT).show();
			}
		}else if(v.getId()==R.id.btnDeleteStockItem){    
			if(hasCheckedItems()) {
				showDeleteDialog();}
			else {Toast.makeText(getApplicationContext(),
				 "Please check the deleted stock items",
				  Toast.LENGTH_SHORT).show();}
		 }
	}
	
	
	//初始化畫面、讀取偏好、建立列表與廣告，並綁定相關按鈕事件。
	@Override    
	public  void  onCreate(Bundle savedInstanceState){ 
		super.onCreate(savedInstanceState);        
		preferences=new SettingsStore(StockEditActivity.this);
		themeMode=preferences.getTheme();
		setContentView(themeMode==AppConstants.THEME_WHITE?R.layout.activity_stock_edit:
			R.layout.activity_stock_edit_black); 
		Bundle bundle_g=getIntent().getExtras();
		// Callers must supply the "page" extra; it selects which stored list is edited.
		pageKey=bundle_g.getString("page");
		stockNumbers = new ArrayList<String>();
		stockNames=new ArrayList<String>();
		checkedFlags = new ArrayList<Integer>();
		stockTypes= new ArrayList<String>();
		addButton=(Button) findViewById(R.id.btnAddStockItem);
		addButton.setOnClickListener(this);
		deleteButton=(Button) findViewById(R.id.btnDeleteStockItem);
		deleteButton.setOnClickListener(this);
		listView = (ListView)findViewById(R.id.drag_list);
	    setupAdapter();
	    if(admobEnabled){
	    	adManager = new AdManager(StockEditActivity.this);
	    	adManager.load();
	    }
	}
	@Override
	public void onDestroy(){
		if(admobEnabled) adManager.destroy();
		super.onDestroy(); 
		stockNumbers.clear();
		stockNames.clear();
		checkedFlags.clear();
		stockTypes.clear();
		preferences=null;
	}  
	@Override
	public void onPause() {
		if(admobEnabled)adManager.pause();
		super.onPause(); 
		// Saving here writes edits made on this screen before the search screen reads and appends
		// to the same stored list.
		saveStocks();
	}
	@Override
	public void onResume() {
		super.onResume();
		if(admobEnabled)adManager.resume();
		loadStocks();
	}
	
}
