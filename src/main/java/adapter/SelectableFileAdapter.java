/*
 * Extends FileListAdapter with selection always on and overrides showsCheckBox, so folders can be
 * left without a box.
 */
package adapter;

import android.content.Context;

import app.core.FileItem;

import java.util.List;

/**
 * The file chooser's rows: every row has a tick box, but folders have none when noFolderSelected
 * is set.
 */
public class SelectableFileAdapter extends FileListAdapter<FileItem> {
	private boolean noFolderSelected;

	public SelectableFileAdapter(Context context, List<FileItem> items, boolean noFolderSelected) {
		super(context, items, true);
		this.noFolderSelected = noFolderSelected;
	}

	@Override
	protected boolean showsCheckBox(FileItem item) {
		// Example: with noFolderSelected true, a folder gets false and a plain file true; with it
		// false, every row shows its box.
		return !(noFolderSelected && item.isFolder());
	}
}
