/*
 * Covers the Help screen's rows and version text, the FAQ page, and the Upgrade screen's product
 * list and purchase outcomes, for a free user and for a buyer. Rows are tapped through tap, which
 * returns the next activity started on the application, or null when a row opens a dialog instead.
 * Purchase outcomes other than success are fed straight into UpgradeActivity.onPurchasesUpdated as
 * bare response codes, while a success goes through buyPremium. Premium state is read back through
 * AppHelper.isPremium and AppContext.isPaid, and the ad banner and home drawer are checked for
 * their reaction to a purchase.
 */
package com.telvetec.izip.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.DataSetObserver;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.google.android.gms.ads.AdView;

import app.core.AppContext;
import app.core.MainActivity;
import host.AppTest;
import res.R;
import util.AppHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class HelpUpgradeTest extends AppTest {

    /**
     * Builds the row view from the adapter and passes its position as both position and id; the
     * started activity is read from the application, not from the screen.
     */
    private Intent tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Reads the dialog's text from the standard android.R.id.message view.
     */
    private static String message(AlertDialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    private static void click(AlertDialog d, int button) {
        d.getButton(button).performClick();
        idle();
    }

    /**
     * The BillingResult carries only a response code and the purchase list is null, so this drives
     * the response-code branches of onPurchasesUpdated.
     */
    private static void result(UpgradeActivity upgrade, int code) {
        upgrade.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(code).build(), null);
        idle();
    }

    @Test
    public void helpRowsAndVersionTextDoTheirJobs() throws Exception {
        HelpActivity help = start(HelpActivity.class, null);
        ListView rows = help.findViewById(R.id.list_view);
        assertEquals(FAQViewActivity.class.getName(), tap(rows, 0).getComponent().getClassName());

        // For a free user, row 1 starts nothing and shows an upgrade dialog whose positive button
        // opens UpgradeActivity.
        assertNull(tap(rows, 1));
        assertEquals(app.getString(R.string.support_upgrade_message), message(dialog()));
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(UpgradeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The feedback row starts a chooser that wraps an ACTION_SENDTO mail intent.
        Intent feedback = tap(rows, 2).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
        assertTrue(feedback.getDataString().startsWith("mailto:feedback@"));
        // The website row opens website_url directly with ACTION_VIEW, not through a chooser.
        Intent web = tap(rows, 3);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(app.getString(R.string.website_url), web.getDataString());

        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        TextView version = help.findViewById(R.id.version_text);
        // The version text is built as "Free : " + versionName + " Build: " + versionCode for a
        // free user.
        assertEquals("Free : " + info.versionName + " Build: " + info.versionCode, version.getText().toString());
        version.performLongClick();
        assertTrue(AppHelper.isPremium(help));
        assertEquals("upgrade to premium", ShadowToast.getTextOfLatestToast());
        version.performLongClick();
        assertFalse(AppHelper.isPremium(help));
        assertEquals("upgrade removed.", ShadowToast.getTextOfLatestToast());
    }

    // Help and upgrade for a buyer: the app started again, so every screen starts premium
    @Test
    public void buyerGetsSupportMailAndCanRestoreAfterARestart() throws Exception {
        buyPremium();
        MainActivity.adObservable = null;
        HelpActivity help = start(HelpActivity.class, null);
        // For a buyer, row 1 is a support mail chooser instead of the upgrade dialog, and the
        // version text starts with "Premium : ".
        Intent support = tap(help.findViewById(R.id.list_view), 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(support.getDataString().startsWith("mailto:help@"));
        assertTrue(((TextView) help.findViewById(R.id.version_text)).getText().toString().startsWith("Premium : "));
        // Buying again still ends in the purchase_success dialog.
        buyPremium();
        assertEquals(app.getString(R.string.purchase_success), message(dialog()));

        // the record is sealed with this device's key: it means nothing on another device
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("other-device");
        assertFalse(AppHelper.isPremium(help));
    }

    @Test
    public void faqShowsTheAssetPage() throws Exception {
        FAQViewActivity faq = start(FAQViewActivity.class, null);
        String page = app.getString(R.string.help_page);
        // Opening the asset throws if the page named by help_page is missing, so the test fails
        // before it checks the loaded URL.
        app.getAssets().open("help/" + page).close();
        WebView web = faq.findViewById(R.id.web_view);
        assertEquals("file:///android_asset/help/" + page, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void upgradeListsPremiumAndRecordsAPurchase() throws Exception {
        HelpActivity help = start(HelpActivity.class, null);
        View banner = help.findViewById(R.id.adContainer);
        // A free user's banner container holds an AdView as its first child.
        assertTrue(((android.view.ViewGroup) banner).getChildAt(0) instanceof AdView);
        org.robolectric.Robolectric.buildActivity(HelpActivity.class).setup().destroy();
        assertEquals("a destroyed screen leaves the ads observable", 1, MainActivity.adObservable.countObservers());
        HomeActivity home = start(HomeActivity.class, null);
        // The home screen's right drawer fragment's view is a ListView; the observer counts its
        // adapter's change notifications so the test can see the purchase refresh it.
        ListView drawer = (ListView) home.getFragmentManager().findFragmentById(R.id.right_drawer).getView();
        AtomicInteger refreshed = new AtomicInteger();
        drawer.getAdapter().registerDataSetObserver(new DataSetObserver() {
            public void onChanged() {
                refreshed.incrementAndGet();
            }
        });

        UpgradeActivity upgrade = start(UpgradeActivity.class, null);
        ListView products = upgrade.findViewById(R.id.list_view);
        // One product row, labelled Premium, is offered.
        assertEquals(1, products.getAdapter().getCount());
        View row = products.getAdapter().getView(0, null, products);
        assertEquals("Premium", ((TextView) row.findViewById(R.id.row_label)).getText().toString());
        // Without product details, buying shows sku_details_error, and restore shows
        // purchase_history_error.
        row.findViewById(R.id.row_buy).performClick();
        idle();
        assertEquals(app.getString(R.string.sku_details_error), ShadowToast.getTextOfLatestToast());
        upgrade.getActionBar().getCustomView().findViewById(R.id.restore_button).performClick();
        idle();
        assertEquals(app.getString(R.string.purchase_history_error), ShadowToast.getTextOfLatestToast());

        // Canceled and failed purchases each give their own toast and leave the user neither
        // premium nor paid.
        result(upgrade, BillingResponseCode.USER_CANCELED);
        assertEquals(app.getString(R.string.purchase_canceled), ShadowToast.getTextOfLatestToast());
        result(upgrade, BillingResponseCode.ERROR);
        assertEquals(app.getString(R.string.purchase_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(AppHelper.isPremium(upgrade) || ((AppContext) app).isPaid());

        // A successful purchase marks the app paid, shows purchase_success, hides the ad banner
        // and notifies the drawer's adapter at least once.
        buyPremium();
        assertTrue(((AppContext) app).isPaid());
        assertEquals(app.getString(R.string.purchase_success), message(dialog()));
        assertEquals(View.GONE, banner.getVisibility());
        assertTrue(refreshed.get() > 0);
    }
}
