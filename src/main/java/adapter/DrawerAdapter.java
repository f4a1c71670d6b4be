/*
 * Builds the right drawer's list by appending four fixed icon-and-label rows to the list it is
 * given, which ItemAdapter then draws.
 */
package adapter;

import android.content.Context;

import app.core.HelpItem;

import java.util.List;

/**
 * The right drawer's rows, in the order the home screen handles them: Settings, Recommend,
 * Help, Upgrade.
 */
public class DrawerAdapter extends ItemAdapter {

	/**
	 * The rows are appended to whatever the caller's list already holds, so any earlier items come
	 * before these four and shift their positions.
	 */
	public DrawerAdapter(Context context, List<HelpItem> items) {
		super(context, items);
		// Adding after the super call still shows these rows, because ArrayAdapter keeps the list
		// it was given rather than a copy.
		items.add(new HelpItem(context.getString(res.R.string.drawer_settings), android.R.drawable.ic_menu_preferences));
		items.add(new HelpItem(context.getString(res.R.string.drawer_recommend), android.R.drawable.ic_menu_share));
		items.add(new HelpItem(context.getString(res.R.string.drawer_help), android.R.drawable.ic_menu_help));
		items.add(new HelpItem(context.getString(res.R.string.drawer_upgrade), android.R.drawable.ic_menu_upload));
	}
}
