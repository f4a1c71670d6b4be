/*
 * Opens a zip archive named by the launching intent's "parent_dir" and "file_name" extras with a
 * Chilkat CkZip, lists its entries, and lets the user extract all or the selected entries or
 * append files chosen in FileChooserActivity. onCreate opens the archive, fills a FileListAdapter
 * with the entries and then offers extraction at once. Extraction goes through
 * confirmPasswordThenExtract, which asks for and verifies a password only for encrypted archives;
 * startExtraction then runs ExtractTask off the main thread, and on success the activity returns
 * the output folder name with result code 9999 and finishes. Adding files runs AddFilesTask, which
 * rewrites the archive and reloads the list; the one zip object serves the UI thread and both
 * tasks.
 */
package com.telvetec.izip.ui;

import app.core.MainActivity;
import app.core.FileItem;
import app.core.FileListHolder;
import app.core.ChilkatZipLoader;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.chilkatsoft.CkZip;

import adapter.FileListAdapter;
import res.R;
import util.FileUtils;

import java.util.ArrayList;

public class ZipFileActivity extends MainActivity {

	/**
	 * Archive handle from ChilkatZipLoader, used for listing, password checks, extraction and
	 * appending.
	 */
	private CkZip zip;
	private String fileName = "";
	private ProgressBar progressBar;
	private FileListAdapter adapter;
	/**
	 * One FileItem per archive entry in entry-index order; extractEntries relies on that order to
	 * map a selected item back to GetEntryByIndex.
	 */
	private ArrayList<FileItem> entries;
	/**
	 * Output folder name relative to parentDir; set by extractEntries and returned to the caller
	 * in the result intent.
	 */
	private String unzippedPath = "";
	private String parentDir = "";
	private TextView emptyView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zip_file);
		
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
		parentDir = intent.getExtras().getString("parent_dir");
		fileName = intent.getExtras().getString("file_name");
		((TextView) customNav.findViewById(R.id.title_view)).setText(fileName);
		
		zip = ChilkatZipLoader.createUnlockedZip();
		String fullPath = FileUtils.joinPath(parentDir, fileName);
		boolean success = zip.OpenZip(fullPath);
		if (!success) {
			(new AlertDialog.Builder(ZipFileActivity.this, AlertDialog.THEME_HOLO_LIGHT))
			.setTitle(getResources().getString(R.string.title_failure))
			.setMessage("Failed to open the selected file.")
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) { 
			        finish();
			    }
			 })
			.setIcon(android.R.drawable.ic_dialog_alert)
			.show();
		}
		// Extraction overwrites files that already exist in the output folder instead of failing
		// on them.
		zip.put_OverwriteExisting(true);
		
		// Must run before the empty check and the adapter below, which both read entries.
		loadEntries();
		emptyView = (TextView) findViewById(R.id.empty_view);
		
		if (entries.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
		}
		
		ListView listView = (ListView) findViewById(R.id.opened_zipfile_listview);
		adapter = new FileListAdapter(this, entries, true);
		listView.setAdapter(adapter);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		
		(new AlertDialog.Builder(ZipFileActivity.this, AlertDialog.THEME_HOLO_LIGHT))
		.setTitle("")
		.setMessage(getResources().getString(R.string.extract_msg))
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		    // OK here takes the same password-checked extraction path as the Extract all menu
		    // item; Cancel leaves the entry list on screen.
		    public void onClick(DialogInterface dialog, int which) { 
		        confirmPasswordThenExtract();
		    }
		 })
		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) { 
		        // Do nothing
		    }
		 })
		.setIcon(android.R.drawable.ic_dialog_alert)
		.show();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {	
		int id = item.getItemId();
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
        }
		
		if (id == R.id.action_extract_all) {
			// This item goes through startExtraction too, so when entries are selected only those
			// are extracted.
			confirmPasswordThenExtract();
		} else if (id == R.id.action_add_files) {
			Intent intent = new Intent(getApplicationContext(), FileChooserActivity.class);
			// Request code 1 is the one onActivityResult checks for.
			startActivityForResult(intent, 1);
		}
			
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		if (requestCode == 1){
			if (resultCode == Activity.RESULT_OK) {
				// The chosen files arrive through the FileListHolder singleton, not through the
				// result intent.
				ArrayList<FileItem> fileItems = FileListHolder.getInstance().getFiles();
				if (fileItems == null || fileItems.size() == 0) {
					(new AlertDialog.Builder(ZipFileActivity.this, AlertDialog.THEME_HOLO_LIGHT))
					.setTitle("")
					.setMessage(getResources().getString(R.string.no_file_selected))
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int which) { 
					        // Do nothing
					    }
					})
					.setIcon(android.R.drawable.ic_dialog_alert)
					.show();
					return;
				}
				
				// The progress bar stays visible until AddFilesTask's onPostExecute hides it.
				progressBar.setVisibility(View.VISIBLE);
				AddFilesTask addFilesTask = new AddFilesTask();
				addFilesTask.execute();
			}
		}
	}
	
	/**
	 * Runs on the AsyncTask worker. For each chosen file, AppendFromDir is set to the file's
	 * parent path so the entry is stored relative to that folder, then AppendFiles adds it with
	 * recursion on; a failed append makes the result false, but later files are still tried.
	 * TempDir points Chilkat's temporary files at parentDir during the write.
	 */
	private boolean addSelectedFiles() {
		boolean success = true;
		zip.put_TempDir(parentDir);
		
		ArrayList<FileItem> fileItems =  FileListHolder.getInstance().getFiles();
		for (FileItem fileItem : fileItems) {
			zip.put_AppendFromDir(fileItem.getPath());
			Log.d("path =", fileItem.getFullPath());
			if (!zip.AppendFiles(fileItem.getFullPath(), true)) {
				success = false;
			}
		}

		// Nothing reaches the archive on disk until WriteZip; its failure also makes the result
		// false.
		if (!zip.WriteZip()) {
			success = false;
		}
		Log.e("error", zip.lastErrorText());
		
		return success;
	}
	
	/**
	 * Runs addSelectedFiles on a worker thread; onPostExecute runs on the main thread, so it
	 * reports the outcome, reloads the entries from zip and refills the adapter from the new list,
	 * because loadEntries replaces the entries object rather than updating it.
	 */
	private class AddFilesTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPostExecute(Boolean success) {
			if (success) {
		    	Toast.makeText(ZipFileActivity.this, getString(R.string.title_success), Toast.LENGTH_LONG).show();
		    } else {
		    	(new AlertDialog.Builder(ZipFileActivity.this, AlertDialog.THEME_HOLO_LIGHT))
				.setTitle(getResources().getString(R.string.title_failure))
				.setMessage(getResources().getString(R.string.failure_message))
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int which) { 
				        // Do nothing
				    }
				 })
				.setIcon(android.R.drawable.ic_dialog_alert)
				.show();
		    }
			
			loadEntries();
			adapter.clear();
			adapter.addAll(entries);
			adapter.notifyDataSetChanged();
			progressBar.setVisibility(View.INVISIBLE);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return addSelectedFiles();
		}
	}
	
	/**
	 * The Boolean parameter selects whole-archive extraction when true and selected entries only
	 * when false.
	 */
	private class ExtractTask extends AsyncTask<Boolean, Void, Boolean> {
		@Override
		protected void onPostExecute(Boolean success) {
			if (success) {
		    	Toast.makeText(ZipFileActivity.this, getString(R.string.extraction_successful), Toast.LENGTH_LONG).show();
		    	Intent intent = new Intent();
		    	intent.putExtra("unzipped_path", unzippedPath);
				// Result code 9999 with the "unzipped_path" extra hands the output folder name
				// back to the activity that started this one.
				setResult(9999, intent);
				finish();
		    } else {
		    	(new AlertDialog.Builder(ZipFileActivity.this, AlertDialog.THEME_HOLO_LIGHT))
				.setTitle(getResources().getString(R.string.title_failure))
				.setMessage(getResources().getString(R.string.extraction_failed))
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int which) { 
				        // Do nothing
				    }
				 })
				.setIcon(android.R.drawable.ic_dialog_alert)
				.show();
		    }
			
			progressBar.setVisibility(View.INVISIBLE);
		}

		@Override
		protected Boolean doInBackground(Boolean... params) {
			return extractEntries(params[0]);
		}
	}
	
	/**
	 * For an encrypted archive the OK listener is replaced after show(), since getButton only
	 * returns the button once the dialog is shown and a builder button always dismisses; the View
	 * listener keeps the dialog open after an empty or wrong password so the user can retry.
	 */
	private void confirmPasswordThenExtract() {
		if (isEncrypted()) {
			final EditText input = new EditText(this);
			input.setSingleLine(true);
			input.requestFocus();
			input.setImeOptions(EditorInfo.IME_ACTION_DONE);
			input.setTransformationMethod(PasswordTransformationMethod.getInstance());
			AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
			builder.setMessage(getResources().getString(R.string.prompt_password));            
			builder.setView(input);
		    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int which) { 
	        	}
	        });
		    builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) { 
			    	// Do nothing
			    }
			 });

		    final AlertDialog dialog = builder.create();
		    dialog.show();
		    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

		        @Override
		        public void onClick(View view) {
		        	String password = input.getText().toString();
					// An empty entry is rejected without asking Chilkat; a wrong one clears the
					// field and shows a toast.
					if (password == null || password.length() == 0 || !unlockWithPassword(password)) {
						input.setText("");
						Toast.makeText(ZipFileActivity.this, getString(R.string.wrong_password), 
								Toast.LENGTH_LONG).show();
						return;
					}
					
					dialog.dismiss();
					// Extraction starts only after VerifyPassword succeeds, with the password
					// still set on zip for the worker to use.
					startExtraction();
		        }
		    });
		} else { // not encrypted
			startExtraction();
		}
	}
	
	/**
	 * No selected entries means the whole archive is extracted; otherwise only the selected ones,
	 * e.g. 2 ticked out of 5 gives two ExtractOne calls.
	 */
	private void startExtraction() {
		progressBar.setVisibility(View.VISIBLE);
		if (countSelectedEntries() == 0) {
			(new ExtractTask()).execute(true);
		} else {
			(new ExtractTask()).execute(false);
		}
	}
	
	/**
	 * Builds a new list each call with one FileItem per entry index from 0 to NumEntries - 1.
	 */
	private void loadEntries() {
		this.entries = new ArrayList<FileItem>();
		int numEntries = zip.get_NumEntries();
		for (int i = 0; i < numEntries; i++) {
			entries.add(new FileItem(zip.GetEntryByIndex(i)));
		}
	}
	
	private int countSelectedEntries() {
		int count = 0;
		for (FileItem entry : entries) {
			if (entry.isSelected()) {
				count++;
			}
		}
		
		return count;
	}
	
	/**
	 * The password stays set on zip as DecryptPassword, where later extraction uses it.
	 */
	private boolean unlockWithPassword(String password) {
		zip.put_DecryptPassword(password);
		return zip.VerifyPassword();
	}
	
	/**
	 * The archive counts as encrypted when PasswordProtect is set or the Encryption property is
	 * above 0.
	 */
	private boolean isEncrypted() {
		boolean encrypted = zip.get_PasswordProtect();
		boolean hasEncrypted = zip.get_Encryption() > 0;
		Log.d("log", zip.lastErrorText());

		return encrypted || hasEncrypted;
	}
	
	/**
	 * Runs on the worker thread. Whole mode extracts everything into unzipDir with one call;
	 * otherwise entries are walked with a running index, so the nth FileItem maps to entry n,
	 * which holds only while entries matches the open archive.
	 */
	private boolean extractEntries(boolean whole) {
		boolean success = true;
		// The output folder is the archive name minus its last extension, under parentDir:
		// "photos.zip" gives "photos", "a.tar.zip" gives "a.tar"; a name with no dot is kept whole.
		int lastDotIndex = fileName.lastIndexOf('.');
		unzippedPath = lastDotIndex < 0 ? fileName : fileName.substring(0, lastDotIndex);
		String unzipDir = FileUtils.joinPath(parentDir, unzippedPath);
		if (whole) {
			success = zip.Extract(unzipDir); 
		} else {
			int index = 0;
			for (FileItem fileItem : entries) {
				if (fileItem.isSelected()) {
					// ExtractOne is evaluated before success, so every selected entry is still
					// tried after a failure while one failure keeps the result false.
					success = zip.ExtractOne(zip.GetEntryByIndex(index), unzipDir) && success;
				}
				index++;
			}
		}
		
		Log.d("log", zip.lastErrorText());

		return success;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();	
	} 

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {	
		getMenuInflater().inflate(R.menu.zip_file, menu);
		
		return true;
	}
	 
	@Override
	protected void onResume() {
		super.onResume();
	}
}
