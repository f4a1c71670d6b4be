/*
 * Binds file items to recycled rows and keeps each item's selected flag in step with its row's
 * check box. Subclasses decide row by row whether the box shows by overriding showsCheckBox.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.FileItem;

import res.R;

import java.util.List;

/**
 * File rows: type icon, name, size text, and a check box in selection mode that sets the item's
 * selected flag.
 */
public class FileListAdapter<T extends FileItem> extends ArrayAdapter<T> {
	private boolean selectionMode;

	public FileListAdapter(Context context, List<T> items, boolean selectionMode) {
		super(context, R.layout.file_row, items);
		this.selectionMode = selectionMode;
	}

	public void setSelectionMode(boolean selectionMode) {
		this.selectionMode = selectionMode;
	}

	/**
	 * The default shows the box on every row exactly when selection mode is on; getView asks this
	 * once per bound row.
	 */
	protected boolean showsCheckBox(T item) {
		return selectionMode;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(R.layout.file_row, parent, false);
		}
		final T item = getItem(position);
		((ImageView) view.findViewById(R.id.row_icon)).setImageResource(item.getType().getIconRes());
		((TextView) view.findViewById(R.id.row_name)).setText(item.getName());
		((TextView) view.findViewById(R.id.row_size)).setText(item.formatSize());
		CheckBox check = (CheckBox) view.findViewById(R.id.row_check);
		// Any checked-change listener is cleared before setChecked, so restoring this item's state
		// on a recycled row fires no callback.
		check.setOnCheckedChangeListener(null);
		check.setChecked(item.isSelected());
		check.setVisibility(showsCheckBox(item) ? View.VISIBLE : View.GONE);
		// A click listener runs only on user taps, not on setChecked. It is replaced on every
		// bind, so a recycled row writes to the item it now shows.
		check.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				item.setSelected(((CheckBox) v).isChecked());
			}
		});
		return view;
	}
}
