/*
 * Base activity that ties banner ads, interstitials, review requests and upgrade prompts to a
 * usage counter kept in SecurePrefs. Non-premium instances register with the shared static
 * adObservable, start the mobile ads SDK in initAds and build a banner only once that finishes; a
 * notification from adObservable hides the banner. The should* methods compare the counter with
 * AdConfig thresholds, and the review dialog writes the user's choice back to SecurePrefs for
 * later checks.
 */
package app.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;

import util.AppHelper;
import res.StringRes;
import res.ViewIds;
import com.telvetec.izip.ui.HelpActivity;
import com.telvetec.izip.ui.UpgradeActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Observable;
import java.util.Observer;

public class MainActivity extends Activity implements Observer {
    /**
     * Shared by every instance through static state; the first onCreate creates it and it is never
     * replaced, so each registered activity stays attached until its own onDestroy.
     */
    public static FlagObservable adObservable;
    // Salt bytes; replace with your own values.
    private static final byte[] SALT = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Null until setupBanner finds the view, so update checks it before hiding.
     */
    protected FrameLayout bannerContainer;
    /**
     * Null until loadBannerAd runs; the lifecycle callbacks test it before pausing, resuming or
     * destroying.
     */
    protected AdView bannerAd;
    /**
     * Set by the load callback and cleared by showInterstitial, so each loaded ad is shown at most
     * once.
     */
    protected InterstitialAd interstitialAd;
    private FirebaseAnalytics analytics;

    /**
     * Width in dp is pixels over density: 1080 px at density 2.75 gives 392 after truncation. Mode
     * 2 picks the fixed large banner, mode 1 an inline adaptive size, and any other value keeps
     * the anchored adaptive size computed first.
     */
    private AdSize computeAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int)(widthPixels / density);
        int minHeight = AdConfig.bannerMinHeight;
        int bannerMode = AdConfig.bannerMode;
        // Raises the inline minimum height to at least 50, so a configured 30 becomes 50; only
        // mode 1 uses it.
        if(minHeight < 50) minHeight = 50;
        AdSize size = AdSize.getPortraitAnchoredAdaptiveBannerAdSize(this, adWidth);
        if(bannerMode == 2) {
            size = AdSize.LARGE_BANNER;
        }
        if(bannerMode == 1) {
            size = AdSize.getInlineAdaptiveBannerAdSize(adWidth, minHeight);
        }
        return size;
    }

    /**
     * Builds a new AdView on each call and replaces whatever the container held; relies on
     * setupBanner having already set a non-null bannerContainer.
     */
    private void loadBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAd = new AdView(this);
        bannerAd.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        bannerContainer.removeAllViews();
        bannerContainer.addView(bannerAd);

        AdSize adSize = computeAdSize();
        // Size and unit id are both set before loadAd, which needs them.
        bannerAd.setAdSize(adSize);

        bannerAd.loadAd(adRequest);
    }

    /**
     * A missing or empty value counts as 0; a stored value that is not an integer makes parseInt
     * throw NumberFormatException.
     */
    protected int getUserCounter() {
        int counter = 0;
        String counterStr = SecurePrefs.getPlain("user_counter");
        if (counterStr != null && !counterStr.equals("")) {
            counter = Integer.parseInt(counterStr);
        }
        return counter;
    }

    /**
     * Returns versionCode as a decimal string, or an empty string when the package lookup fails;
     * the review logic compares it with REVIEWED_VERSION.
     */
    protected String getVersionCode() {
        try {
            PackageInfo pinfo = this.getPackageManager().getPackageInfo(
                    this.getPackageName(), 0);
            return pinfo.versionCode + "";
        } catch(Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Reads, adds one and writes back under the same key; an absent value starts at 0, so the
     * first call stores "1".
     */
    protected void incrementUserCounter() {
        String counterStr = SecurePrefs.getPlain("user_counter");
        int counter = 0;
        if (counterStr != null && !counterStr.equals("")) {
            counter = Integer.parseInt(counterStr);
        }
        counter++;
        SecurePrefs.putPlain("user_counter", counter + "");
    }

    /**
     * Premium users never start the SDK, so no banner appears; for others setupBanner waits for
     * the initialization callback.
     */
    protected void initAds() {
        if (!AppHelper.isPremium(this)) {
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    MainActivity.this.setupBanner();
                }
            });
        }
    }

    /**
     * Returns quietly when the current layout has no ad container. Premium is checked again here,
     * and a premium user gets the container hidden instead of a banner.
     */
    protected void setupBanner() {
        bannerContainer =
                (FrameLayout) findViewById(ViewIds.adContainer);
        if(bannerContainer == null) {
            return ;
        }
        boolean premium = AppHelper.isPremium(this);
        if (!premium) {
            loadBannerAd();
        } else {
            bannerContainer.setVisibility(View.GONE);
        }
    }

    protected void recommendApp() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Recommend iZip");
        sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(StringRes.recommendText));
        startActivity(sendIntent);
    }

    /**
     * Tries the store app through its market scheme and falls back to the web store page when no
     * activity handles that. The current version code is then stored as reviewed whether or not
     * the user rates, which silences shouldShowReviewRequest until the version code changes.
     */
    protected void rateApp() {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(myAppLinkToMarket);
        }
        catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
        SecurePrefs.putPlain("REVIEWED_VERSION", getVersionCode());
    }

    /**
     * Never true for premium users. With start 5 and every 3, counters 5, 8 and 11 return true,
     * while 6, 7, 9 and anything below 5 return false.
     */
    public boolean shouldShowInterstitial() {
        boolean premium = AppHelper.isPremium(this);
        if(premium) {
            return false;
        }
        int counter = getUserCounter();
        int start = AdConfig.interstitialStart;
        int every = AdConfig.interstitialEvery;
        // A zero start or interval turns interstitials off; the interval check also keeps the
        // modulo below from dividing by zero.
        if(start == 0 || every == 0) {
            return false;
        }
        return counter == start ||
                (counter > start && ((counter - start) % every == 0));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean premium = AppHelper.isPremium(this);
        // Created lazily by the first activity, then reused by later ones; the purchase screens
        // notify it even when every screen so far started premium.
        if (adObservable == null) {
            adObservable = new FlagObservable();
        }
        // Only activities that start non-premium observe, so premium ones never react to
        // adObservable.
        if(!premium) {
            adObservable.addObserver(this);
        }

        // trackScreen dereferences this, so tracked dialogs must run after onCreate.
        analytics = FirebaseAnalytics.getInstance(this);
    }

    @Override
    protected void onDestroy() {
        if(bannerAd != null) {
            bannerAd.destroy();
        }
        // Runs for premium instances too; deleting an observer that Observable never held does
        // nothing.
        adObservable.deleteObserver(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if(bannerAd != null) {
            bannerAd.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(bannerAd != null) {
            bannerAd.resume();
        }
    }

    /**
     * Three gates in order. First, a permanent opt-out stored as REVIEW_NO by the dialog's neutral
     * button. Second, a REVIEWED_VERSION equal to the current version code, set by rateApp. Third,
     * the same start-and-interval schedule as interstitials, using the review thresholds. Unlike
     * interstitials, premium status is ignored.
     */
    public boolean shouldShowReviewRequest() {
        String reviewNo = SecurePrefs.getPlain("REVIEW_NO");
        if (reviewNo != null && reviewNo.equals("YES")) {
            return false;
        }
        String reviewVersion = SecurePrefs.getPlain("REVIEWED_VERSION");
        if(reviewVersion != null && reviewVersion.equals(getVersionCode())) {
            return false;
        }
        int counter = getUserCounter();
        int start = AdConfig.reviewStart;
        int every = AdConfig.reviewEvery;
        // Zero in either threshold turns the request off and avoids a modulo by zero.
        if(start == 0 || every == 0) {
            return false;
        }
        return (counter == start || (counter > start &&
                ((counter - start) % every == 0)));
    }

    /**
     * Not periodic: with upgradeAfter 10, every counter from 11 upward returns true and 10 or
     * below returns false; 0 turns it off.
     */
    public boolean shouldShowUpgradePrompt() {
        boolean premium = AppHelper.isPremium(this);
        if(premium) {
            return false;
        }
        int counter = getUserCounter();
        int upgradeAfter = AdConfig.upgradeAfter;
        if(upgradeAfter == 0) {
            return false;
        }
        return (counter > upgradeAfter);
    }

    protected void openHelp() {
        Intent i = new Intent(this.getApplicationContext(), HelpActivity.class);
        startActivity(i);
    }

    /**
     * The field is cleared after showing, so the next show needs another loadInterstitial to
     * finish first; until then only a debug log is written.
     */
    public void showInterstitial() {
        // Show the ad if it's ready.
        if (interstitialAd != null) {
            interstitialAd.show(this);
            interstitialAd = null;
        } else {
            Log.d("ADS", "Interstitial is not loaded yet.");
        }
    }

    /**
     * Skipped while the activity is finishing; Yes shares through recommendApp and No just closes.
     */
    protected void showRecommendDialog() {
        if(isFinishing()) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(getResources().getString(StringRes.recommendTitle))
                .setMessage(getResources().getString(StringRes.recommendMessage))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        recommendApp();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_info)
                .show();
    }

    /**
     * Logs the view, then offers three choices. Rate calls rateApp, which marks this version
     * reviewed. The neutral button stores a permanent opt-out. The negative button changes
     * nothing, so the request can return when the schedule next matches.
     */
    protected void showReviewDialog() {
        if(isFinishing()) return;
        trackScreen("Review iZip View");

        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(getResources().getString(StringRes.reviewTitle));
        dialog.setMessage(getResources().getString(StringRes.reviewMessage));
        // positive button text and action
        dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                getResources().getString(StringRes.reviewRateButton),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        rateApp();
                    }
                });
        // neutral button text
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL,
                getResources().getString(StringRes.reviewNoButton),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // save value
                        SecurePrefs.putPlain("REVIEW_NO", "YES");
                    }
                });
        // negative button text
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                getResources().getString(StringRes.reviewLaterButton),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                });
        dialog.show();
    }

    /**
     * Any FlagObservable notification hides the banner container and ignores data; it runs
     * synchronously on whichever thread calls notifyObservers, and does nothing before setupBanner
     * has found the container.
     */
    @Override
    public void update(Observable observable, Object data) {
        if(observable instanceof FlagObservable) {
            if(bannerContainer != null) {
                bannerContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Tracks the view; the positive button opens UpgradeActivity and the negative one only closes
     * the dialog. Skipped while finishing.
     */
    protected void showUpgradeDialog() {
        if(isFinishing()) return;
        trackScreen("Upgrade View");
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(getResources().getString(StringRes.upgradeTitle))
                .setMessage(getResources().getString(StringRes.upgradeMessage))
                .setPositiveButton(StringRes.upgradeButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(MainActivity.this.getApplicationContext(), UpgradeActivity.class);
                        startActivity(i);
                    }
                })
                .setNegativeButton(StringRes.upgradeCancelButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // noop
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_info)
                .show();
    }

    /**
     * Logs a view_item analytics event that carries the screen name under the key value; analytics
     * must already be set by onCreate.
     */
    protected void trackScreen(String screenName) {
        Log.d("track -", screenName);
        Bundle bundle = new Bundle();
        bundle.putString("value", screenName);
        analytics.logEvent("view_item", bundle);
    }

    protected void openUpgrade() {
        Intent i = new Intent(this.getApplicationContext(), UpgradeActivity.class);
        startActivity(i);
    }

    /**
     * Asynchronous: interstitialAd is assigned only when the load callback fires, so a
     * showInterstitial call before then finds it null. A failed load also resets the field to
     * null.
     */
    protected void loadInterstitial() {
        InterstitialAd.load(this,
                "YOUR_INTERSTITIAL_AD_UNIT_ID",
                new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        MainActivity.this.interstitialAd = ad;
                        Log.i(getClass().getCanonicalName(), "onAdLoaded");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.i(getClass().getCanonicalName(), loadAdError.getMessage());
                        MainActivity.this.interstitialAd = null;
                    }
                });
    }
}
