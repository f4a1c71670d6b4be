/*
 * Shows a document named by the launching intent's "parent_dir" and "file_name" extras in a
 * WebView, with menu actions to step through the folder's other documents, share the current file
 * or print it. onCreate builds filePath and calls showDocument, then indexOfFile gathers the
 * folder's files whose type is in ZipOptions.sourceFileTypes, sorts them by the stored preference
 * and records the opened file's position. Navigation changes currentIndex, fileName and filePath
 * together and reloads through showDocument, which also sets the webView field that printDocument
 * reads, so printing follows the document last loaded.
 */
package com.telvetec.izip.ui;

import app.core.MainActivity;
import app.core.ZipOptions;
import app.core.FileItem;
import app.core.SecurePrefs;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import res.R;
import util.AppHelper;
import util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class WebDocumentViewActivity extends MainActivity {

	String fileName;
	String parentDir;
	/**
	 * Path of the document on screen; navigation rebuilds it and both showDocument and the share
	 * action read it.
	 */
	String filePath;
	TextView titleView;
	/**
	 * Assigned by showDocument; onCreate calls that before the options menu exists, so
	 * printDocument always finds it set.
	 */
	WebView webView;
	boolean isSdCard;
	/**
	 * Files of parentDir whose type is in ZipOptions.sourceFileTypes, in the sorted order that
	 * next and previous walk.
	 */
	ArrayList<FileItem> fileList;
	/**
	 * Index of the shown file in fileList; -1 if the folder can't be listed or the name is absent,
	 * in which case Next goes to item 0 of a non-empty list.
	 */
	int currentIndex = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_document_view);
		
		setupBanner();
		trackScreen(getLocalClassName());
		
		ActionBar actionBar = getActionBar();
		actionBar.setCustomView(R.layout.custom_actionbar);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		View customNav = actionBar.getCustomView();
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		
		Intent intent = getIntent();
		parentDir = intent.getStringExtra("parent_dir");
		fileName = intent.getStringExtra("file_name");
		isSdCard = intent.getBooleanExtra("is_sdcard", false);
		
		filePath =  FileUtils.joinPath(parentDir, fileName);
		titleView = (TextView) customNav.findViewById(R.id.title_view);
		showDocument();
		currentIndex = indexOfFile(fileName);
	}
	
	/**
	 * Rebuilds fileList from parentDir, keeping a file only when its FileItem type is listed in
	 * ZipOptions.sourceFileTypes, sorts it and returns the position of the first exact,
	 * case-sensitive name match, or -1.
	 */
	private int indexOfFile(String filename) {
		if (fileList == null) {
			fileList = new ArrayList<FileItem>();
		} else {
			fileList.clear();
		}
		
		int index = 0;
		int foundIndex = -1;
		FileItem fileItem;
		File dir = new File(parentDir);
		File[] fileArr = dir.listFiles();
		// A null listing leaves fileList empty, so both navigation actions only show their toasts.
		if (fileArr == null) {
			return -1;	
		}
		
		for (int i = 0; i < fileArr.length; i++) {
			fileItem = new FileItem(fileArr[i], "");
			fileItem.setPath(parentDir);
			if (ZipOptions.sourceFileTypes.contains(fileItem.getType())) {
				fileList.add(fileItem);
			}
		}
		
		if (fileArr.length != 0) {
			sortFiles(); 
		}
		
		// E.g. opening "notes.html" in a list sorted to index.html, notes.html gives 1.
		for (FileItem f : fileList) {
			if (f.getName().equals(filename)) {
				foundIndex = index;
				break;
			}
			index++;
		}
		
		return foundIndex;
	}
	
	/**
	 * An empty "sorting_method" preference counts as 0; 0 to 3 choose a FileItem comparator, other
	 * integers keep the listing order, and non-numeric text makes parseInt throw.
	 */
	private void sortFiles() {
		int sorting_method = 0;
		String method = SecurePrefs.getPlain("sorting_method");
		if (!method.equals("")) {
			sorting_method = Integer.parseInt(method);
		}
		
		switch (sorting_method) {
		case 0:
			Collections.sort(fileList, FileItem.byName);
			break;
		case 1:
			Collections.sort(fileList, FileItem.BY_NAME_DESC);
			break;
		case 2:
			Collections.sort(fileList, FileItem.byDate);
			break;
		case 3:
			Collections.sort(fileList, FileItem.BY_DATE_ASC);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Updates the title and loads filePath as a file URL. Local file access is allowed so the path
	 * can open, while pages loaded from file URLs are denied access to other files and other
	 * origins; JavaScript is enabled. The settings are reapplied on each call.
	 */
	public void showDocument() {
		String title = FileUtils.getFileName(filePath);
		titleView.setText(title);
		
		webView = (WebView) findViewById(R.id.current_webview);
		WebSettings settings = webView.getSettings();
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setJavaScriptEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        webView.loadUrl("file:///" + filePath, null);
        
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {	
		int id = item.getItemId();
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
        } 
		
		if (id == R.id.action_share) {
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			File file = new File(filePath);
			// The receiver gets a FileProvider content URI with a read grant; its MIME type comes
			// from the ContentResolver, which a FileProvider derives from the file extension.
			Uri uri = FileProvider.getUriForFile(WebDocumentViewActivity.this, AppHelper.getFileProviderAuthority(this), file ); 
	        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
	        shareIntent.setDataAndType(uri, getContentResolver().getType(uri)); 
	        startActivity(Intent.createChooser(shareIntent, "Share file to:"));		
		} else if (id == R.id.action_next) {
			// At the last item Next only shows a toast; otherwise the index advances, e.g. 0 of 2
			// becomes 1, and that file loads.
			if (currentIndex == fileList.size() - 1) {
				Toast.makeText(WebDocumentViewActivity.this, getString(R.string.no_more_docs), Toast.LENGTH_LONG).show();
			} else {
				currentIndex++;
				fileName = fileList.get(currentIndex).getName();
				filePath =  FileUtils.joinPath(parentDir, fileName);
				showDocument();
			}	
		} else if (id == R.id.action_previous) {
			// The <= 0 test also catches -1, when the opened file wasn't in fileList.
			if (currentIndex <= 0) {
				Toast.makeText(WebDocumentViewActivity.this, getString(R.string.no_previous_docs), Toast.LENGTH_LONG).show();
			} else {
				currentIndex--;
				fileName = fileList.get(currentIndex).getName();
				filePath =  FileUtils.joinPath(parentDir, fileName);
				showDocument();
			}
		} else if (id == R.id.action_print_doc) {
			printDocument();
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Passes the WebView's print adapter for the page now loaded to the system PrintManager under
	 * a job named after the app; PrintManager and the no-argument createPrintDocumentAdapter need
	 * API level 19, which the annotation declares.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
    public void printDocument() {
        PrintManager printManager = (PrintManager) this.getSystemService(Context.PRINT_SERVICE);
        PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter();    
        printManager.print(getString(R.string.app_name) + " Document", printAdapter,  new PrintAttributes.Builder().build());
    }
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();	
	} 
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {	
		getMenuInflater().inflate(R.menu.viewer_web_document, menu);
		return true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
}
