/*
 * Marker interface extending the billing library's PurchaseHistoryResponseListener, adding no
 * methods.
 */
package billing;

import com.android.billingclient.api.PurchaseHistoryResponseListener;

public interface PurchaseHistoryListener extends PurchaseHistoryResponseListener {
}
