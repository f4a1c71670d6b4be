/*
 * Marker interface extending the billing library's BillingClientStateListener, adding no methods.
 */
package billing;

import com.android.billingclient.api.BillingClientStateListener;

public interface BillingSetupListener extends BillingClientStateListener {
}
