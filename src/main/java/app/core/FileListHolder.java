/*
 * Holds one shared list of FileItem objects, created lazily by getInstance. getFiles returns null
 * until setFiles stores a list, and then returns that same list object.
 */
package app.core;

import java.util.ArrayList;

/**
 * 
 * holds a list of files
 *
 */
public class FileListHolder {

	private static FileListHolder instance;
	private ArrayList<FileItem> files;
	
	public static FileListHolder getInstance() {
		if (instance == null) {
			instance = new FileListHolder();
		}
		return instance;
	}
	
	protected FileListHolder() {
		
	}

	public ArrayList<FileItem> getFiles() {
		return files;
	}

	public void setFiles(ArrayList<FileItem> files) {
		this.files = files;
	}
	
}
