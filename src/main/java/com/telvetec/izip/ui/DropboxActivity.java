/*
 * Browses a Dropbox account as a file chooser and queues transfers for DropboxService. loadItems
 * first ensures AppRegistry holds a client, built from the encrypted dropbox_token preference or
 * else by starting sign-in. It then lists the current folder on a background task. onResume
 * completes a sign-in by saving the returned credential as the token and loading again. Chosen
 * local files become ArchiveNode uploads and selected entries become ArchiveHolder downloads; each
 * is registered under its UUID and passed to the service in an intent. The delete action logs out
 * instead.
 */
package com.telvetec.izip.ui;

import app.core.ArchiveEntry;
import app.core.ArchiveHolder;
import app.core.ArchiveNode;
import app.core.AppContext;
import app.core.AppRegistry;
import app.core.FileItem;
import app.core.SecurePrefs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.telvetec.izip.service.DropboxService;
import com.dropbox.core.android.AuthActivity;

import res.StringRes;

import e1.j_2;

import util.DropboxStore;
import util.FileUtils;
import util.RequestConfig;

import java.util.ArrayList;

import u1.v_2;
import u1.z_2;

public class DropboxActivity extends BaseFileChooserActivity{

	
	/**
	 * Lets the onResume that directly follows onCreate pass without a credential. After that, a
	 * resume with neither a credential nor a stored token closes the activity.
	 */
	boolean authStarted;
	
	
	/**
	 * Runs logout off the main thread. The UI step then hides progress, removes the client from
	 * AppRegistry, blanks the token again and leaves. This happens whether or not logout
	 * succeeded, because logout catches every exception.
	 */
	private class LogoutTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPostExecute(Void result) {
			
			progressBar.setVisibility(View.INVISIBLE);
			AppRegistry.getInstance().setCallback(null);
			SecurePrefs.putEncrypted("dropbox_token", "", DropboxActivity.this);
			onBackPressed();
			
		}

		@Override
		protected Void doInBackground(Void... params) {
		    
			logout();
			return null;
		}
		
	}
	
	/**
	 * Lists one folder, mapping "/" to the empty path used for the root. Results arrive in pages:
	 * while c() is true, e(result.a()) fetches the next page. A j_2 on any page discards the
	 * entries already collected and returns null, which FolderListTask shows as an error dialog.
	 */
	private ArrayList<ArchiveEntry> listFolder(final String path){
		String folderPath = path;
		if (path.equals("/")){
			folderPath = "";
		}
		l1.b_2 session = AppRegistry.getInstance().getCallback();
		ArrayList<ArchiveEntry> entries = new ArrayList<ArchiveEntry>();
		try {
			v_2 result = session.b().c(folderPath);
			while (true) {
				for (z_2 entry : result.b()) {
					entries.add(new ArchiveEntry(entry));
				}
				if (!result.c()) {
					break;
				}
				result = session.b().e(
						result.a());
			}
		} catch (j_2 ex) {
			entries = null;
			ex.printStackTrace();
		} 

		return entries;
	}
	
	/**
	 * All steps share one try, so an exception skips the rest and the token may stay set.
	 * LogoutTask's onPostExecute blanks it again.
	 */
	private void logout(){
		
		try{
			l1.b_2 session = AppRegistry.getInstance().getCallback();
			if (session != null) {
				session.a().a();
			}
			DropboxStore.clear();
			AuthActivity.r = null;
			SecurePrefs.putEncrypted("dropbox_token", "", this);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
	}
	
	private class FolderListTask extends
			AsyncTask<String, Void, ArrayList<ArchiveEntry>> {

		
		@Override
		protected void onPostExecute(ArrayList<ArchiveEntry> result) {
			
			// Progress is hidden for both outcomes; the dialog's OK button only closes it.
			if (result != null){
				setItems(result);
			} else {
				new AlertDialog.Builder(DropboxActivity.this,
						AlertDialog.THEME_HOLO_LIGHT) 
						.setTitle(getResources().getString(StringRes.list_error_title)).setMessage(
								getResources().getString(StringRes.list_error_message))
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {

							    @Override
							    public void onClick(DialogInterface dialog,
										int which) {

								}
							}).setIcon(android.R.drawable.ic_dialog_alert)
							.show();

			 }
			
			progressBar.setVisibility(View.INVISIBLE);
			
		}

		@Override
		protected ArrayList<ArchiveEntry> doInBackground(String... params) {
			return listFolder(params[0]);
		}
		
	}
	
	@Override
	protected void loadItems() {
		
		// With no client and no token, sign-in starts and the method returns; onResume calls it
		// again once a credential arrives. A token that fails to parse logs out and leaves. A null
		// listener from DropboxStore returns without listing. Otherwise the client goes into
		// AppRegistry, where the listing and the service read it.
		l1.b_2 session = AppRegistry.getInstance().getCallback();
		if (session == null){
			String token = SecurePrefs.getDecrypted("dropbox_token", this);
			if (token == null || token.equals("")){
				
				// The app key passed depends on whether the application reports isPaid.
				if (((AppContext) getApplication()).isPaid()) {
		    	     com.dropbox.core.android.a_2.c(this,
		    	    		 "YOUR_DROPBOX_APP_KEY_1", RequestConfig.defaults());
		    	}else{
		    		com.dropbox.core.android.a_2.c(this,
		    				"YOUR_DROPBOX_APP_KEY_2", RequestConfig.defaults());
		    	}
				return;
				
			}else {
				try{
					i1.a_2 credential = i1.a_2.f.h(token);
					DropboxStore.store(credential);
				}catch(h1.a_2 e){
					logout();
					onBackPressed();
					return;
				}
				l1.a_2 client = DropboxStore.getListener();
				if (client == null){
					return;
				}
				AppRegistry.getInstance().setCallback(client);
			}

		}
		
		progressBar.setVisibility(View.VISIBLE);
		new FolderListTask().execute(fullPath);
	}

	@Override
	protected void deleteSelected() {
		
		progressBar.setVisibility(View.VISIBLE);
		new LogoutTask().execute();
		
	}

	@Override
	protected void openFolder(ArchiveEntry folder) {
		Intent intent = new Intent(getApplicationContext(),
				DropboxActivity.class);
		// Each folder opens a new instance of this activity, so Back returns to the parent
		// listing.
		intent.putExtra("parent_dir", FileUtils.joinPath(parentDir, currentDir));
		intent.putExtra("root_dir", "");
		intent.putExtra("current_dir", folder.getPath());
	    startActivity(intent);
		 
	}
	
	/**
	 * Each file gets its own node and service intent, and IntentService runs them one after
	 * another. The node name is the current folder, which the service joins with the file name to
	 * form the Dropbox destination.
	 */
	@Override
	protected void onFilesChosen(ArrayList<FileItem> files){
		
		
		for (FileItem file : files) {
			ArchiveNode node = new ArchiveNode();
			node.setItem(file);
			node.setMethod(1);
			node.setPermissions(2);
			node.setOrder(1);
			node.setModified(file.getSize());
			node.setName(fullPath);
			AppRegistry.getInstance().register(node);

			Intent intent = new Intent(this, DropboxService.class);
			intent.putExtra("extra_cloud_task", node.getUuid());
			startService(intent);
		}

		Toast.makeText(this, getString(StringRes.upload_queued), Toast.LENGTH_LONG).show();
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		trackScreen(getLocalClassName());
		String pathLabel = currentDir;
		// An empty current folder is the account root, labelled Dropbox.
		if (pathLabel.equals("")) {
			pathLabel = "Dropbox";
		} 
		pathView.setText(pathLabel);
		authStarted = true;
		loadItems();

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// With no stored token, the sign-in result is read from a_2.a(); a stored token is parsed
		// instead. Unlike loadItems, a parse failure here throws IllegalStateException.
		String token = SecurePrefs.getDecrypted("dropbox_token", this);
		i1.a_2 credential = null;
		if (token == null || token.equals("")) {
			credential = com.dropbox.core.android.a_2.a();
		} else {
			try {
				credential = i1.a_2.f.h(token);
			} catch (h1.a_2 e) {
				throw new IllegalStateException("Credential data corrupted: " + e.getMessage());
			}                            
		}

		if (credential != null) {
			
			// Only a credential just returned by sign-in is saved; an existing token is not
			// rewritten.
			if (token == null || token.equals("")){
				SecurePrefs.putEncrypted("dropbox_token", credential.toString(), this);
			}
			loadItems();
		} else {
			// The first resume without a credential only clears the flag. A later one finishes the
			// activity, unless a non-empty token is stored.
			if (authStarted || (token != null && !token.equals(""))){
				authStarted = false;
			} else {
				
				onBackPressed();
				
			}
		}
	}

	@Override
	protected void performActionOnSelected(ArrayList<ArchiveEntry> files) {
		// Holders get permissions 1 (uploads use 2), and modified holds the entry date in
		// milliseconds. Entries are deselected and the list refreshed after queuing.
		for (ArchiveEntry file : files) {
			ArchiveHolder holder = new ArchiveHolder();
			holder.setEntry(file);
			holder.setMethod(1);
			holder.setPermissions(1);
			holder.setOrder(1);
			holder.setModified(file.getModified().getTime());
			AppRegistry.getInstance().register(holder);

			Intent intent = new Intent(this, DropboxService.class);
			intent.putExtra("extra_cloud_task", holder.getUuid());
			startService(intent);
            file.setSelected(false);
		}

		refresh();
		Toast.makeText(this, getString(StringRes.download_queued), Toast.LENGTH_LONG).show();
		
	}
	
}
