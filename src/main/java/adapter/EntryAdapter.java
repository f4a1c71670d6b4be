/*
 * Shows archive entries as file rows with selection mode always on, so every row draws its check
 * box using FileListAdapter's row binding.
 */
package adapter;

import android.content.Context;

import app.core.ArchiveEntry;

import java.util.List;

/**
 * The cloud browser's rows, each with a tick box.
 */
public class EntryAdapter extends FileListAdapter<ArchiveEntry> {

	public EntryAdapter(Context context, List<ArchiveEntry> items) {
		super(context, items, true);
	}
}
