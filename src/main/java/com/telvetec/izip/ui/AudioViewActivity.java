/*
 * Plays one audio file in a VideoView whose controller stays on screen. The user can share that
 * file or step to the next or previous music file in the same folder. onCreate reads the folder
 * and file name from the intent and starts playback. findIndex then lists the folder's music
 * files, sorts them by the saved method and locates the current one. The menu handlers move
 * currentIndex, update fileName and filePath, and restart playback.
 */
package com.telvetec.izip.ui;

import app.core.MainActivity;
import app.core.FileItem;
import app.core.SecurePrefs;

import android.app.ActionBar;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.content.FileProvider;

import util.AppHelper;
import util.FileUtils;

import res.IdRes;
import res.LayoutRes;
import res.MenuRes;
import res.StringRes;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class AudioViewActivity extends MainActivity{

	ArrayList<FileItem> audioFiles;
	String filePath;
    String parentDir;
    String fileName;
    boolean isSdcard;
    VideoView videoView;
    TextView titleView;
    /**
     * Position of the playing file in audioFiles. It is -1 before findIndex runs or when the file
     * is not in the list.
     */
    int currentIndex;
    MediaController mediaController;
    
	 @Override
     protected void onCreate(Bundle savedInstanceState) {
		 currentIndex = -1;
		 super.onCreate(savedInstanceState);
         setContentView(LayoutRes.audio_view);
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
		Intent intent = getIntent();
		parentDir = intent.getStringExtra("parent_dir");
		fileName = intent.getStringExtra("file_name");
		isSdcard = intent.getBooleanExtra("is_sdcard", false);
		filePath = FileUtils.joinPath(parentDir, fileName);
		titleView = (TextView) view.findViewById(IdRes.title);
	    videoView = (VideoView) findViewById(IdRes.VideoView);
	    // hide() shows the controller again, and show() calls show(0), which keeps it up until
	    // hidden. Together they keep the controls visible.
	    mediaController = new MediaController(this) {

		    @Override
		    public void hide() {
		        show();
		    }
		    @Override
		    public void show() {
		        show(0);
		    }

		};
		
		View anchorView = findViewById(IdRes.anchor_view);
		mediaController.setAnchorView(anchorView);
	    videoView.setMediaController(mediaController);
		// Playback starts before the folder is scanned; the index is looked up afterwards.
		playCurrent();
		currentIndex = findIndex(fileName);
		
		 
		 
	 }

	 /**
	  * Rebuilds audioFiles from parentDir and returns the position, in sorted order, of the first
	  * item named fileName. If listFiles returns null, the list stays empty and -1 is returned. It
	  * also returns -1 when no MUSIC item has that name.
	  */
	 private int findIndex(final String fileName){
		 int index = 0;
		    if (audioFiles == null){
		    	audioFiles = new ArrayList<FileItem>();
		    }
		    else{
		    	audioFiles.clear();
		    }
			// first get all supported audio files
			File[] files = new File(parentDir).listFiles();
			if (files == null){
				return -1;
			}
			for (File file : files) {
				
					FileItem item = new FileItem(file, "");
				    item.setPath(parentDir);
					FileItem.FileType type = item.getType();
					if (type == FileItem.FileType.MUSIC) {
						audioFiles.add(item);
					}
				}
			
			if (files.length != 0){
				sortFiles();
			}
		
			for(FileItem item: audioFiles){
				if (item.getName().equals(fileName)){
					return index;
				}
				index++;
			}

		 
		 
		 return -1;
	 }
	 
	 /**
	  * Reads the plain preference sorting_method, where an empty value means 0. Values 0 to 3 sort
	  * by name, extension, size or date. Any other number leaves listFiles order, and non-numeric
	  * text makes parseInt throw NumberFormatException.
	  */
	 private void sortFiles(){
			String value = SecurePrefs.getPlain("sorting_method");
			int method = 0;
			if (! value.equals("")){
				method = Integer.parseInt(value);
			}
			switch(method){
			
			case 0:
				Collections.sort(audioFiles, FileItem.byName);
				break;
			case 1:
				Collections.sort(audioFiles, FileItem.byExtension);
				break;
			case 2:
				Collections.sort(audioFiles, FileItem.bySize);
				break;
			case 3:
				Collections.sort(audioFiles, FileItem.byDate);
				break;
			
			}
		}
	 
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		int id = item.getItemId();
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}
		if (id == IdRes.menu_share) {
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
		    File file = new File(filePath);
		    // Builds a FileProvider content URI with a read grant so the receiving app can open
		    // the file. filePath follows next and previous, so the track playing now is the one
		    // shared.
		    Uri uri = FileProvider.getUriForFile(AudioViewActivity.this, 
		            AppHelper.getFileProviderAuthority(AudioViewActivity.this),
		            file);
		    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
			sendIntent.setType("audio/*");
			startActivity(Intent.createChooser(sendIntent, "Share audio to:"));
		} else if (id == IdRes.menu_next) {
			// With 3 files at index 2, 2 equals 3-1 and only the toast shows. At index -1 with a
			// non-empty list, next moves to 0. With an empty list, -1 equals size-1, so only the
			// toast shows.
			if (currentIndex == audioFiles.size() - 1){
				Toast.makeText(this, getString(StringRes.no_next_file), Toast.LENGTH_LONG).show();
			}else {
				currentIndex++;
				fileName = audioFiles.get(currentIndex).getName();
				filePath = FileUtils.joinPath(parentDir, fileName);
				playCurrent();
			}
		}
		else if (id == IdRes.menu_prev){
			if (currentIndex <= 0){
				Toast.makeText(this, getString(StringRes.no_prev_file), Toast.LENGTH_LONG).show();
			}else{
				currentIndex--;
				fileName = audioFiles.get(currentIndex).getName();
				filePath = FileUtils.joinPath(parentDir, fileName);
				playCurrent();
			}
		}
			
		// Only home returns true directly; share, next and previous fall through to the superclass
		// result.
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * The title shows the file name taken from filePath. The VideoView is looked up by id again
	 * and started with the new path.
	 */
	public void playCurrent(){
		titleView.setText(FileUtils.getFileName(filePath));
		VideoView videoView = (VideoView) findViewById(IdRes.VideoView);
	    videoView.setVideoPath(filePath);
	    videoView.start();
	}
	
	@Override
	public void onBackPressed() {
		
		super.onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		
		 MenuInflater inflater = getMenuInflater();
	     inflater.inflate(MenuRes.audio_view, menu);
	     return true;
	}
	
	@Override
	protected void onResume() {
	
		super.onResume();
	}
	
	
}
