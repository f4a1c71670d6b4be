/*
 * Sets up each of the app's Robolectric tests and gives them shared helpers: setUpApp runs before
 * any subclass @Before method and fills the app field, while the static helpers start an activity,
 * drain the main looper, fetch the latest dialog and record a premium purchase.
 */
package host;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.telvetec.izip.ui.UpgradeActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Collections;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: a fresh app with a device id as a phone has (the host leaves none), background tasks run in
 * place, and the app's static state from an earlier test dropped.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;

    @Before
    public void setUpApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("test-device-id");
        // AsyncTask work runs on the calling thread, so it has finished when the call that started
        // it returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Each pair names a class and a static field set back to null, so those holders are
        // rebuilt against this test's application; a renamed field fails setup with
        // NoSuchFieldException.
        for (String[] field : new String[][] {{"app.core.SecurePrefs", "prefs"}, {"app.core.AppRegistry", "instance"},
                {"app.core.FileListHolder", "instance"}, {"app.core.MainActivity", "adObservable"}}) {
            java.lang.reflect.Field f = Class.forName(field[0]).getDeclaredField(field[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        // FileProvider keeps the roots of the first app it served; each test has a new files dir.
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(
                androidx.core.content.FileProvider.class, "sCache")).clear();
    }

    protected static void idle() {
        // Runs every task due now on the paused main looper, including ones posted while it runs;
        // delayed tasks wait, which is why the drawer test advances time itself.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T start(Class<T> type, android.content.Intent intent) {
        // setup drives create, start, resume and visible; a null intent is accepted.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    protected static AlertDialog dialog() {
        // Null when no dialog has been shown since the last reset.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Records the premium purchase the way the store's answer does: the test's own call. */
    protected static void buyPremium() throws Exception {
        UpgradeActivity upgrade = start(UpgradeActivity.class, null);
        // An OK result with one purchase parsed from JSON and an empty signature, handed to the
        // activity's purchase listener as the billing library would.
        upgrade.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(new Purchase("{\"productId\":\"2019042301\",\"purchaseToken\":\"t\",\"purchaseState\":1}", "")));
        idle();
    }
}
