/*
 * Marker interface extending the billing library's SkuDetailsResponseListener, adding no methods
 * of its own.
 */
package billing;

import com.android.billingclient.api.SkuDetailsResponseListener;

public interface SkuDetailsListener extends SkuDetailsResponseListener {
}
