/*
 * Shows seven buttons that each open a stock-market reference site. onCreate picks a white or dark
 * layout from the stored theme, routes every button to onClick, and starts ads when AppConstants
 * enables them. onClick maps the button id to an address resource and a title, and openSite either
 * starts WebViewActivity with them or hands the address to the system browser app. Pause, resume
 * and destroy reach the ad manager only when ads are enabled.
 */
package com.lorrilix.yourstock;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.lorrilix.webview.WebViewActivity;
import com.lorrilix.yourusstockcurrency.R;

import common.SettingsStore;
import common.AppConstants;

import ads.AdManager;

//提供多個常用股市參考網站入口，可選擇開啟內建 WebView 或系統瀏覽器。
public class StockWebSiteActivity extends Activity implements OnClickListener 
{
	private SettingsStore preferences;
	private int themeMode;
	private AdManager adManager;
	private boolean admobEnabled;
	
	public StockWebSiteActivity(){
		// The flag is fixed at construction, so onCreate and every lifecycle callback agree;
		// adManager stays null whenever it is false.
		this.admobEnabled=AppConstants.ADS_ENABLED;
	}
	private void openSite(String url,String title,boolean isJS){
		if(AppConstants.USE_WEBVIEW){
			Intent intent=new Intent();
			Bundle bundle=new Bundle();
			bundle.putString("url",  url);
			bundle.putString("company",title);
			// Ads inside the web view are always off, whatever this screen's flag says.
			bundle.putBoolean("enableAdmob",false);        
			bundle.putBoolean("isJavaScript", isJS);
			bundle.putBoolean("buttonLayoutVisibility", true);
			intent.putExtras(bundle);
			intent.setClass(StockWebSiteActivity.this, WebViewActivity.class);
			startActivity(intent);
		}else{
			try{
				// Targets the app registered for the browser category; any failure, such as no
				// such app, is swallowed and the click does nothing.
				Intent mainIntent=Intent.makeMainSelectorActivity(
						Intent.ACTION_MAIN,Intent.CATEGORY_APP_BROWSER);
				Uri uri=Uri.parse(url);
				mainIntent.setData(uri);
				startActivity(mainIntent);
			}catch(Exception e){}
		}
	}
	
	private void bindSiteButtons(){
		Button site1=(Button)findViewById(R.id.btnWebSite1);
		site1.setOnClickListener(this);
		Button site2=(Button)findViewById(R.id.btnWebSite2);
		site2.setOnClickListener(this);
		Button site3=(Button)findViewById(R.id.btnWebSite3);
		site3.setOnClickListener(this);
		Button site4=(Button)findViewById(R.id.btnWebSite4);
		site4.setOnClickListener(this);
		Button site5=(Button)findViewById(R.id.btnWebSite5);
		site5.setOnClickListener(this);
		Button site6=(Button)findViewById(R.id.btnWebSite6);
		site6.setOnClickListener(this);
		Button site7=(Button)findViewById(R.id.btnWebSite7);
		site7.setOnClickListener(this);
	}
	public String getResString(int resourceID)
	{
		return getString(resourceID);
		
	}
	public void onClick(View v){
		// An id matching none of the seven buttons still reaches openSite, with an empty address
		// and title.
		String str="";
		String title="";
		if(v.getId()==R.id.btnWebSite1){
			str=getResString(R.string.str_website_address_1);
			title="New York Stock Exchange";
		}else if(v.getId()==R.id.btnWebSite2){
			str=getResString(R.string.str_website_address_2);
			title="Nasdaq";
		}else if(v.getId()==R.id.btnWebSite3){
			str=getResString(R.string.str_website_address_3);
			title="CNBC";
		}else if(v.getId()==R.id.btnWebSite4){
			str=getResString(R.string.str_website_address_4);
			title="Google";
		}else if(v.getId()==R.id.btnWebSite5){
			str=getResString(R.string.str_website_address_5);
			title="Reuters";
		}else if(v.getId()==R.id.btnWebSite6){
			str=getResString(R.string.str_website_address_6);
			title="CNN Money";
		}else if(v.getId()==R.id.btnWebSite7){
			str=getResString(R.string.str_website_address_7);
			title="Yahoo";
		}
		openSite(str,title,true);
		
	}
	@Override    
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);        
		preferences=new SettingsStore(StockWebSiteActivity.this);
		themeMode=preferences.getTheme();
		// Any theme other than THEME_WHITE selects the black layout, so both layouts must hold all
		// seven button ids.
		setContentView(themeMode==AppConstants.THEME_WHITE?
				R.layout.activity_stock_web_site:R.layout.activity_stock_web_site_black);      
		bindSiteButtons();
		if(admobEnabled){
			adManager = new AdManager(StockWebSiteActivity.this);
		    adManager.load();
		}
	}
	@Override
	public void onDestroy() {
	    if(admobEnabled)adManager.destroy();
	    super.onDestroy();
	   
	}
	@Override
	public void onPause(){
		// Pausing before super and resuming after it keeps ad work stopped while the screen is not
		// in front.
		if(admobEnabled)adManager.pause();
	    super.onPause();	 
	}
	@Override
	public void onResume(){
		super.onResume();
		if(admobEnabled)adManager.resume();
	}
}
