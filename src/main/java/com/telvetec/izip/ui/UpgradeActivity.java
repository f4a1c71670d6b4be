/*
 * Lists products and runs in-app purchases and restores through the Play Billing client. onCreate
 * loads the product list in the background and connects the billing client. Tapping an in-app
 * product goes through openProduct, which queries the product details and launches the billing
 * flow; the result then arrives in onPurchasesUpdated. The restore button instead reads the
 * purchase history in queryPurchases. Both paths write owned SKUs through consumePurchases into
 * SecurePrefs and then call showPurchaseResult, which asks AppHelper.isPurchased for the resulting
 * state.
 */
package com.telvetec.izip.ui;

import app.core.AdConfig;
import app.core.MainActivity;
import app.core.Product;
import app.core.SecurePrefs;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import util.AppHelper;

import adapter.ProductAdapter;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.List;

import billing.BillingSetupListener;
import billing.PurchaseHistoryListener;
import billing.PurchaseUpdateListener;
import billing.SkuDetailsListener;

import res.LayoutRes;
import res.StringRes;
import res.ViewIds;

public class UpgradeActivity extends MainActivity implements PurchaseUpdateListener {
    private ProgressBar progressBar;
    private ArrayList<Product> products;
    private ProductAdapter adapter;
    private ListView listView;
    /**
     * Set by openProduct before a purchase flow starts, and read again when the store reports the
     * item as already owned.
     */
    private Product selectedProduct;
    private TextView emptyView;
    /**
     * Created in connectBilling during onCreate and released in onDestroy.
     */
    private BillingClient billingClient;

    /**
     * On success, adObservable's flag is set and the screen closes after OK. Otherwise the dialog
     * simply closes and the screen stays open.
     */
    void showPurchaseResult() {
        if (AppHelper.isPurchased(this)) {
            adObservable.setFlag(true);
            new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                    .setTitle(getString(StringRes.upgradeTitle))
                    .setMessage(getString(StringRes.purchaseSuccessMessage))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            onBackPressed();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .show();
        }
        else {
            new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                    .setTitle(getString(StringRes.upgradeTitle))
                    .setMessage(getString(StringRes.notPurchasedMessage))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .show();
        }
    }

    /**
     * Writes an encrypted YES under the first SKU of the given list. An empty list writes nothing,
     * and any SKUs after the first are not written.
     */
    void consumePurchases(ArrayList<String> purchasesTokens) {
        if (purchasesTokens.size() > 0) {
            SecurePrefs.putEncrypted(purchasesTokens.get(0), "YES", this);
        }
    }

    /**
     * Products typed inapp_purchase go through billing. Any other type treats the product id as a
     * package name and opens its store listing, falling back to the web page when no app handles
     * the market scheme.
     */
    public void openProduct(Product p) {
        if (p.getType().equals("inapp_purchase")) {
            selectedProduct = p;
            launchPurchaseFlow();
        }
        else { //this product is for 3rd party application
            String packageName = p.getId();
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                startActivity(intent);
            } catch (android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            }
        }
    }
    /**
     * A billing flow can only be launched with a SkuDetails object, so the selected SKU's details
     * are queried first and the launch happens inside the callback. A failed query or an empty
     * result shows a toast instead.
     */
    void launchPurchaseFlow() {
        List<String> skuList = new ArrayList<> ();
        skuList.add(selectedProduct.getSku());
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType("inapp");
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult br,
                                             List<SkuDetails> skuDetailsList) {
                if (br.getResponseCode() == BillingClient.BillingResponseCode.OK
                        && !skuDetailsList.isEmpty()) {
                    SkuDetails skuDetails = skuDetailsList.get(0);
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                    // The launch returns at once. The purchase outcome arrives in
                    // onPurchasesUpdated, because connectBilling registered this activity as the
                    // purchase listener.
                    billingClient.launchBillingFlow(UpgradeActivity.this, flowParams);
                } else
                    showToast(getText(StringRes.skuDetailsError));
            }
        });
    }

    /**
     * Restore path: shows the progress bar, then reads the in-app purchase history. Each record's
     * SKUs are written as a purchase would be, and one result dialog follows the whole list. An
     * error shows a toast instead, and the progress bar is hidden in both cases.
     */
    public void queryPurchases() {
        progressBar.setVisibility(View.VISIBLE);
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult br,
                                                  List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
                if (br.getResponseCode() == BillingClient.BillingResponseCode.OK
                        && purchaseHistoryRecordList != null) {
                    for (int i = 0; i < purchaseHistoryRecordList.size(); i++)  {
                        consumePurchases(purchaseHistoryRecordList.get(i).getSkus());
                    }
                    showPurchaseResult();
                } else {
                    showToast(getText(StringRes.purchaseHistoryError));
                }
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Builds the client with pending purchases enabled and this activity as the purchase listener,
     * then opens the connection. A lost connection shows a dialog whose OK closes the screen. A
     * finished setup triggers nothing further here, so queries start only when the user acts.
     */
    void connectBilling() {
        billingClient = BillingClient.newBuilder(this)
                .setListener(this).enablePendingPurchases().build();

        billingClient.startConnection(new BillingSetupListener() {
            @Override
            public void onBillingServiceDisconnected() {
                new AlertDialog.Builder(UpgradeActivity.this, AlertDialog.THEME_HOLO_LIGHT)
                        .setTitle(getString(StringRes.upgradeTitle))
                        .setMessage(getString(StringRes.billingDisconnectedMessage))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                onBackPressed();
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .show();
            }

            @Override
            public void onBillingSetupFinished(BillingResult br) {
                if (br.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    return;
                }
            }
        });
    }

    //Billing Purchase callback
    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // Four outcomes are handled. OK with purchases writes each purchase's SKUs.
        // ITEM_ALREADY_OWNED writes the SKU of selectedProduct, the product whose flow was
        // launched. USER_CANCELED shows a cancel toast, and every other code shows a failure
        // toast.
        int responseCode = result.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            for (Purchase purchase : purchases) {
                consumePurchases(purchase.getSkus());
            }
            showPurchaseResult();
        }
        else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            ArrayList<String> list = new ArrayList<>();
            list.add(selectedProduct.getSku());
            consumePurchases(list);
            showPurchaseResult();
        }
        else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED)
            showToast(getText(StringRes.purchaseCanceledMessage));
        else
            showToast(getText(StringRes.purchaseFailedMessage));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activityUpgrade);
        trackScreen(getLocalClassName());
        ActionBar mActionBar = getActionBar();
        mActionBar.setCustomView(LayoutRes.actionBarUpgrade);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayShowHomeEnabled(true);
        View mCustomView = mActionBar.getCustomView();
        mActionBar.setDisplayUseLogoEnabled(true);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(true);

        // The restore button lives in the custom action bar view, so it is looked up there rather
        // than in the content layout.
        Button rmview = (Button) mCustomView.findViewById(ViewIds.restoreButton);
        rmview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queryPurchases();
            }
        });
        progressBar = (ProgressBar) findViewById(ViewIds.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        // The task starts before the adapter exists. This works because onPostExecute runs on the
        // main thread after onCreate has returned, and it appends to this same list that the
        // adapter displays.
        products = new ArrayList<Product>();
        ProductLoadTask ptask = new ProductLoadTask();
        ptask.execute();

        emptyView = (TextView) findViewById(ViewIds.emptyText);
        emptyView.setVisibility(View.INVISIBLE);
        listView = (ListView) findViewById(ViewIds.productList);
        adapter = new ProductAdapter(this, products);
        listView.setAdapter(adapter);
        connectBilling();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (billingClient != null)
            billingClient.endConnection();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //delegate for thread to call on UI thread
    void showToast(final CharSequence message) {
        // Lets the billing listeners show a toast regardless of the thread their callback runs on.
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(UpgradeActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Fetches products in the background and appends them on the main thread. The empty-text view
     * is shown only when the final list has no products.
     */
    private class ProductLoadTask extends AsyncTask<Void, Void, ArrayList<Product>> {

        @Override
        protected ArrayList<Product> doInBackground(Void... arg0) {
            return loadProducts();
        }

        @Override
        protected void onPostExecute(ArrayList<Product> prdList) {
            products.addAll(prdList);
            adapter.notifyDataSetChanged();
            progressBar.setVisibility(View.INVISIBLE);
            if (products.size() == 0)
                emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs on ProductLoadTask's background thread and returns whatever AdConfig supplies.
     */
    public ArrayList<Product> loadProducts() {
        return AdConfig.getProducts();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
