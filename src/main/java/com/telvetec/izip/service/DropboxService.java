/*
 * Runs the Dropbox transfers that DropboxActivity queues, one intent at a time on the
 * IntentService worker thread. Each intent carries the key of an item registered in AppRegistry.
 * An ArchiveHolder is downloaded into the app's private Dropbox folder; any other item is treated
 * as an ArchiveNode and uploaded, either in one streamed request or in 10485760-byte chunks. Both
 * paths report progress through the shared item: setOrder is 2 while running, then 3 on success or
 * 4 on any exception. setSize grows with the bytes moved, and a toast announces the result.
 */
package com.telvetec.izip.service;

import app.core.ArchiveHolder;
import app.core.ArchiveNode;
import app.core.AppRegistry;
import app.core.ItemBase;

import android.app.IntentService;
import android.content.Intent;

import util.FileUtils;

import res.StringRes;

import e1.i_2;
import e1.r_2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import u1.a_2;
import u1.j0_2;
import u1.k_2;
import u1.z0;

public class DropboxService extends IntentService {

	
	/**
	 * Joins filesDir/Dropbox with the entry's path and creates the Dropbox folder if it is
	 * missing. Both paths are canonicalized, and the target must start with the folder plus a
	 * separator. An entry that resolves to the folder itself, or climbs out of it with "..",
	 * throws IllegalArgumentException, and so does an IOException from canonicalizing.
	 * downloadFile calls this inside its try, so a rejected path ends as order 4 and the failure
	 * toast.
	 */
	private String getDownloadPath(ArchiveHolder holder){
		
		String fullPath = getFilesDir().getAbsolutePath();
		String dbxPath = FileUtils.joinPath(fullPath, "Dropbox");
		if (!FileUtils.exists(dbxPath)){
			FileUtils.makeDir(dbxPath);
		}
		String entryPath = holder.getEntry().getPath();
		String target = FileUtils.joinPath(dbxPath, entryPath);
		try {
			String base = new File(dbxPath).getCanonicalPath();
			String resolved = new File(target).getCanonicalPath();
			if (!resolved.startsWith(base + File.separator)) {
				throw new IllegalArgumentException("Entry path outside download folder: " + entryPath);
			}
		} catch (IOException ex) {
			throw new IllegalArgumentException(ex);
		}
		return target;
	}
	
	private void downloadFile(ArchiveHolder holder){
		
		i_2<k_2> result = null;
		InputStream in = null;
		OutputStream out = null;
		
		String fileName = holder.getEntry().getPath();
		holder.setOrder(2);
		
		try {
			result = AppRegistry.getInstance().getCallback().b()
					.b(holder.getEntry().getTitle()).b();
			
			// Data moves through a 1048576-byte (1 MiB) array, and both streams buffer the same
			// amount. Each read's count is added to the holder's size, so the size tracks the
			// bytes written so far.
			final byte[] bytes = new byte[1048576]; 
			out = new BufferedOutputStream(new FileOutputStream(getDownloadPath(holder)), 1048576);
			in = new BufferedInputStream(result.d(), 1048576);
			
			int len = -1;
			while ( (len = in.read(bytes)) != -1) {
				out.write(bytes, 0, len);
				holder.setSize(holder.getSize() + len);
			}
			holder.setOrder(3);
			String message = getString(StringRes.download_done, fileName);
			AppRegistry.getInstance().showToast(getApplicationContext(), message);

		} catch (Exception ex) {
			ex.printStackTrace();
			holder.setOrder(4);
			String message = getString(StringRes.download_failed, fileName);
			AppRegistry.getInstance().showToast(getApplicationContext(), message);
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
				if (result != null) {
					result.close();
				}
			} catch (Exception ex) {

			}
		}

	}

	/**
	 * A file of exactly 10485760 bytes still takes the single-request path. Exceptions from either
	 * upload method are caught only here, so both methods just throw.
	 */
	private void handleUpload(ArchiveNode node) {
		
	    String fileName = node.getItem().getName();
		node.setOrder(2);
		try {

	             // files up to 10 MB go in one request, larger ones in an upload session
	             if (node.getItem().getSize() <= 10485760L){
	            	 uploadStreamed(node);
	             }else {
	            	 uploadChunked(node);
	             }
                node.setOrder(3);
				String message = getString(StringRes.upload_done, fileName);
				AppRegistry.getInstance().showToast(getApplicationContext(), message);

		} catch (Exception ex) {
			ex.printStackTrace();
			node.setOrder(4);
			String message = getString(StringRes.upload_failed, fileName);
			AppRegistry.getInstance().showToast(getApplicationContext(), message);
		}
	}


	/**
	 * Every call reads the next bytes of the same input stream, so each cursor offset must equal
	 * the total already sent. Example with a 26214400-byte file: the first call sends 10485760
	 * bytes, and the loop sends one more chunk (offset 20971520). The final call then sends the
	 * remaining 5242880. Since only files over 10485760 bytes arrive here, the final piece is
	 * always between 1 and 10485760 bytes.
	 */
	private void uploadChunked(ArchiveNode node) throws Exception {
		InputStream in = null;
		try {
			long len = node.getItem().getSize();
			in = new FileInputStream(node.getItem().getFullPath());
			// The first 10485760 bytes go through m(). Calling a() on its result gives the session
			// id that every later cursor carries.
			String sessionId = AppRegistry.getInstance().getCallback().b()
					.m().J(in, 10485760L).a();
			node.setSize(10485760L);
			j0_2 cursor = new j0_2(
					sessionId, 10485760L);
			long offset = 10485760L;
			long remaining;

			while ((remaining = len - offset) > 10485760L) {
				AppRegistry.getInstance().getCallback().b().j(cursor).J(in,
						10485760L);
				offset += 10485760L;
				node.setSize(offset);
				cursor = new j0_2(sessionId,
						offset);
			}

			// The destination is the node name joined with the file name; DropboxActivity sets the
			// node name to the folder being browsed.
			a_2 args = a_2
					.a(FileUtils.joinPath(node.getName(),
							node.getItem().getName()))
							.c(z0.c)
							.b(node.getItem().getModified())
							.a();
			// The node's size is not updated for this last piece. Completion shows only through
			// handleUpload setting order 3.
			AppRegistry.getInstance().getCallback().b().k(
					cursor, args).J(in, remaining);
		} finally {
			if (in != null) {
				in.close();
			}
		}
	}

	/**
	 * Writes the whole file to the output stream of the r_2 returned by h(...), 1024 bytes at a
	 * time. It flushes after each write and adds the count to the node's size. It calls d() once
	 * every byte has been written, before the finally block closes anything.
	 */
	private void uploadStreamed(ArchiveNode node) throws Exception {
		InputStream in = null;
		OutputStream out = null;
		r_2 stream = null;
		try {
			FileUtils.joinPath(node.getName(),
					node.getItem().getName());
			stream = AppRegistry.getInstance()
					.getCallback()
					.b()
					.h(
							FileUtils.joinPath(
									node.getName(),
									node.getItem().getName()))
									.b(z0.c).a();

			final byte[] bytes = new byte[1024];
			int len = -1;
			out = new BufferedOutputStream(stream.n(), 1024);
			in = new BufferedInputStream(new FileInputStream(node.getItem().getFullPath()), 1024);
			while ((len = in.read(bytes)) != -1) {
				out.write(bytes, 0, len);
				node.setSize(node.getSize() + len);
				out.flush();
			}
			stream.d();
		} finally {
			try {
				if (out != null)
					out.close();
				if (in != null)
					in.close();
				if (stream != null)
					stream.close();
			} catch (Exception ex) {

			}
		}
	}

	public DropboxService() {
		super("DropboxService");
	}

	/**
	 * The extra holds the UUID that DropboxActivity registered. The class of the item AppRegistry
	 * returns decides between download and upload.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		String key = intent.getExtras().getString("extra_cloud_task");
		ItemBase file = AppRegistry.getInstance().get(key);
		if (file instanceof ArchiveHolder){
			downloadFile((ArchiveHolder)file);
		}else{
			handleUpload((ArchiveNode) file);
		}
	}
}
