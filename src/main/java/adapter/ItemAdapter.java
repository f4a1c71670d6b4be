/*
 * Draws HelpItem rows with an icon and a label, reusing a recycled row when the list offers one
 * and inflating item_row otherwise; DrawerAdapter builds on it.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.HelpItem;

import res.R;

import java.util.List;

/**
 * Rows of an icon and a label.
 */
public class ItemAdapter extends ArrayAdapter<HelpItem> {

	public ItemAdapter(Context context, List<HelpItem> items) {
		super(context, R.layout.item_row, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every field of a reused row is reset below, so nothing from the item it showed before
		// stays visible.
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(R.layout.item_row, parent, false);
		}
		HelpItem item = getItem(position);
		((ImageView) view.findViewById(R.id.row_icon)).setImageResource(item.getIcon());
		((TextView) view.findViewById(R.id.row_label)).setText(item.getLabel());
		return view;
	}
}
