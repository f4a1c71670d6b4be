/*
 * Plays a video named by the launching intent's "parent_dir" and "file_name" extras in a VideoView
 * with a MediaController, and lets the user step to the next or previous video in that folder or
 * share the current one. onCreate builds filePath and starts playback, then indexOfFile lists the
 * folder, keeps only video items, sorts them by the stored preference and records where the opened
 * file sits. The next and previous actions move currentIndex through fileList, rebuild filePath
 * from it and call playVideo, which always plays whatever filePath holds.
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
import android.view.MenuItem;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.content.FileProvider;

import res.R;
import util.AppHelper;
import util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class VideoViewActivity extends MainActivity {

	String fileName;
	String parentDir;
	/**
	 * Path of the video on screen; rebuilt whenever the user moves to another file and read by
	 * both playVideo and the share action.
	 */
	String filePath;
	TextView titleView;
	VideoView videoView;
	MediaController mediaController;
	boolean isSdCard;
	/**
	 * Video files of parentDir in the sorted order that next and previous walk; filled by
	 * indexOfFile.
	 */
	ArrayList<FileItem> fileList;
	/**
	 * Position of the current file in fileList, or -1 when the folder can't be listed or the name
	 * isn't in it; with -1 and a non-empty list, Next moves to item 0.
	 */
	int currentIndex = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_view);
		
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
		videoView = (VideoView) findViewById(R.id.video_view);
		mediaController = new MediaController(this);
		mediaController.setAnchorView(videoView);
		videoView.setMediaController(mediaController);
		
		// Playback does not wait on the folder scan; indexOfFile only prepares next/previous
		// navigation.
		playVideo();
		currentIndex = indexOfFile(fileName);
	}
	
	/**
	 * Rebuilds fileList from the files in parentDir that FileItem types as VIDEO, sorts it and
	 * returns the index of the first item whose name equals filename exactly (case-sensitive), or
	 * -1; an existing list is cleared and reused.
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
		// listFiles gives null when parentDir can't be listed; fileList then stays empty, so next
		// and previous only show their toasts.
		if (fileArr == null) {
			return -1;	
		}
		
		for (int i = 0; i < fileArr.length; i++) {
			fileItem = new FileItem(fileArr[i], "");
			fileItem.setPath(parentDir);
			if (fileItem.getType() == FileItem.FileType.VIDEO) {
				fileList.add(fileItem);
			}
		}
		
		if (fileArr.length != 0) {
			sortFiles(); 
		}
		
		// For example, opening "b.mp4" in a folder sorted to a.mp4, b.mp4, c.mp4 returns 1.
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
	 * An empty "sorting_method" preference means 0; values 0 to 3 pick a FileItem comparator, any
	 * other integer keeps the listFiles order, and text that isn't an integer makes parseInt
	 * throw.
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
			// Receiving apps get a FileProvider content URI with a read grant instead of the raw
			// path; the type is any video.
			Uri uri = FileProvider.getUriForFile(VideoViewActivity.this, AppHelper.getFileProviderAuthority(this), file ); 
	        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
	        shareIntent.setType("video/*");      
	        startActivity(Intent.createChooser(shareIntent, "Share video to:"));	
		} else if (id == R.id.action_next) {
			// At the last item Next only shows a toast; otherwise, e.g., index 1 of 3 becomes 2
			// and that file plays.
			if (currentIndex == fileList.size() - 1) {
				Toast.makeText(VideoViewActivity.this, getString(R.string.no_more_files), Toast.LENGTH_LONG).show();
			} else {
				currentIndex++;
				fileName = fileList.get(currentIndex).getName();
				filePath =  FileUtils.joinPath(parentDir, fileName);
				playVideo();
			}	
		} else if (id == R.id.action_previous) {
			// The <= 0 test also covers -1, when the opened file wasn't found in fileList.
			if (currentIndex <= 0) {
				Toast.makeText(VideoViewActivity.this, getString(R.string.no_previous_files), Toast.LENGTH_LONG).show();
			} else {
				currentIndex--;
				fileName = fileList.get(currentIndex).getName();
				filePath =  FileUtils.joinPath(parentDir, fileName);
				playVideo();
			}
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Sets the action-bar title from filePath and loads that path into the layout's VideoView, so
	 * callers must update filePath first.
	 */
	public void playVideo() {
		String title = FileUtils.getFileName(filePath);
		titleView.setText(title);
		VideoView videoView = (VideoView) findViewById(R.id.video_view);
		videoView.setVideoPath(filePath);
		videoView.start();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();	
	} 
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {	
		getMenuInflater().inflate(R.menu.viewer_videoview, menu);
		
		return true;
	}
	 
	@Override
	protected void onResume() {
		super.onResume();
	}
}
