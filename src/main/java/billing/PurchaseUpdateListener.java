/*
 * Marker interface extending the billing library's PurchasesUpdatedListener, adding no methods of
 * its own.
 */
package billing;

import com.android.billingclient.api.PurchasesUpdatedListener;

public interface PurchaseUpdateListener extends PurchasesUpdatedListener {
}
