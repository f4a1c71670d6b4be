/*
 * Lists the products for sale on the upgrade screen with name and description, and hands the
 * product of a tapped Buy button back to UpgradeActivity.openProduct.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.core.Product;

import com.telvetec.izip.ui.UpgradeActivity;

import res.R;

import java.util.List;

/**
 * A row per product whose Buy button opens it on the upgrade screen.
 */
public class ProductAdapter extends ArrayAdapter<Product> {
	/**
	 * Typed as UpgradeActivity rather than a plain Context so the Buy click can call openProduct
	 * on it.
	 */
	private final UpgradeActivity activity;

	public ProductAdapter(UpgradeActivity activity, List<Product> products) {
		super(activity, R.layout.product_row, products);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(R.layout.product_row, parent, false);
		}
		final Product product = getItem(position);
		((TextView) view.findViewById(R.id.row_label)).setText(product.getName());
		((TextView) view.findViewById(R.id.row_detail)).setText(product.getDescription());
		// A new listener is set on every bind, so a recycled row's button opens the product now
		// shown at that position, not an earlier one.
		view.findViewById(R.id.row_buy).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activity.openProduct(product);
			}
		});
		return view;
	}
}
