/*
 * Shows a help page bundled in the app's assets in a WebView, under the faq_title heading, with Up
 * acting as Back.
 */
package com.telvetec.izip.ui;

import app.core.MainActivity;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import res.IdRes;
import res.LayoutRes;
import res.StringRes;

public class FAQViewActivity extends MainActivity{

	 WebView webView;
	 TextView titleView;
	 
	 @Override
     protected void onCreate(Bundle savedInstanceState) {
		 
		 super.onCreate(savedInstanceState);
         setContentView(LayoutRes.faq);
         setupBanner();
         trackScreen(getLocalClassName());
  		ActionBar actionBar = getActionBar();
		actionBar.setCustomView(LayoutRes.action_bar);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);  
		View view = actionBar.getCustomView();
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);

		titleView = (TextView) view.findViewById(IdRes.title);

		loadHelp();
		
		 
		 
	 }

	 	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		int id = item.getItemId();
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}
			
		return super.onOptionsItemSelected(item);
	}
	
	public void loadHelp(){
		
		titleView.setText(StringRes.faq_title);
	    webView = (WebView) findViewById(IdRes.web);
	    WebSettings webSettings = webView.getSettings();
	    webSettings.setAllowFileAccess(true);
	    webSettings.setAllowUniversalAccessFromFileURLs(true);
	    webSettings.setJavaScriptEnabled(true);
	    String url = "android_asset/help/" + getResources().getString(StringRes.help_page);
		webView.loadUrl("file:///" + url, null);
		
	}
	
	@Override
	public void onBackPressed() {
		
		super.onBackPressed();
	}

	/**
	 * Returns true without inflating a menu, so this activity adds no menu items.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		
	     return true;
	}
	
	@Override
	protected void onResume() {
	
		super.onResume();
	}
}
