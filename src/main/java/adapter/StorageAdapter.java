/*
 * Shows storage root names in the platform's one-line row, relying on ArrayAdapter's default
 * getView to put each string in the row's text view.
 */
package adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * One row per storage root name.
 */
public class StorageAdapter extends ArrayAdapter<String> {

	public StorageAdapter(Context context, List<String> names) {
		super(context, android.R.layout.simple_list_item_1, names);
	}
}
