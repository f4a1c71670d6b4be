/*
 * A fixed pairing of a display label and a drawable resource id, set once by the constructor and
 * read by ItemAdapter.
 */
package app.core;

/**
 * A list row: a label and an icon resource.
 */
public class HelpItem {
	private String label;
	private int icon;

	public HelpItem(String label, int icon) {
		this.label = label;
		this.icon = icon;
	}

	public String getLabel() {
		return label;
	}

	public int getIcon() {
		return icon;
	}
}
