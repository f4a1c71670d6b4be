/*
 * Drives the home screen through Robolectric: each test starts HomeActivity with some intent, acts
 * on its feature list, drawer, dialogs or activity results, and checks what was started, stored,
 * copied or shown. The phone setup runs after the base class's own setup and fixes the device
 * state the tests share: shared storage mounted and all-files access left at the default mode,
 * which tests raise to allowed where they need it. The private helpers tap rows, read and press
 * the latest dialog, and name the screen an intent targets; each idles the main looper so work
 * posted by a click has run before the check.
 */
package com.telvetec.izip.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.view.Gravity;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import app.core.AdConfig;
import app.core.SecurePrefs;
import host.AppTest;
import res.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTest {

    /** A picker's provider: the display name is the Uri's last segment. */
    public static class Picked extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * Every query, whatever its projection or selection, gets one row holding only
         * DISPLAY_NAME, so the Uri sets the name the app reads; getLastPathSegment decodes
         * escapes, so "..%2Fpicked.txt" arrives as "../picked.txt".
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
            c.addRow(new Object[] {u.getLastPathSegment()});
            return c;
        }
        /**
         * The remaining operations do nothing; the bytes the app reads come from the stream
         * registered on the shadow content resolver in picked, not from this provider.
         */
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** A new phone: shared storage mounted, all-files access not yet granted. */
    @Before
    public void phone() {
        // JUnit calls a superclass's @Before methods first, so app is already set when
        // allFilesAccess reads it; addExternalDir gives Environment an external directory for the
        // SD Card, Camera Photos and Music rows to root at.
        ShadowEnvironment.addExternalDir("sdcard");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // MODE_DEFAULT leaves access ungranted, so a view intent first meets the access prompt.
        allFilesAccess(AppOpsManager.MODE_DEFAULT);
    }

    private void allFilesAccess(int mode) {
        // Sets the all-files-access app-op for this app's own uid and package; MODE_ALLOWED grants
        // it.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), app.getPackageName(), mode);
    }

    private static File file(File dir, String name, String text) throws Exception {
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Bytes come from the platform default charset; for the ASCII texts used here the file
            // length equals the text length, e.g. "data" gives 4 bytes.
            out.write(text.getBytes());
        }
        return f;
    }

    private Intent tap(ListView list, int position) {
        // A fresh row view from the adapter stands in for the clicked view, and the position
        // doubles as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
        // Null when the tap started no activity, which tests use to show a row opened a dialog
        // instead.
        return shadowOf(app).getNextStartedActivity();
    }

    private static String text(AlertDialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    private static void click(int button) {
        // Acts on whichever dialog was shown last; idling lets the click's posted work, such as
        // starting an activity, finish before the caller checks.
        dialog().getButton(button).performClick();
        idle();
    }

    private static String screen(Intent i) {
        // Package-relative name, e.g. ".FilesActivity" for a class in the app package.
        return i.getComponent().getShortClassName();
    }

    @Test
    public void startShowsSixRowsAndEachOpensItsScreen() {
        // Starting from the launcher intent must also prepare the files dir: a non-empty
        // Example.zip, an imports folder, and an analytics log entry naming the screen.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        HomeActivity home = start(HomeActivity.class, launcher);
        assertTrue(new File(app.getFilesDir(), "Example.zip").length() > 0);
        assertTrue(new File(app.getFilesDir(), "imports").isDirectory());
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.endsWith("HomeActivity"));
        ListView list = home.findViewById(R.id.features);
        // Each label is read by building that row's view, so the order checked is the adapter's
        // order.
        String[] labels = new String[list.getAdapter().getCount()];
        for (int i = 0; i < labels.length; i++)
            labels[i] = ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.row_label)).getText().toString();
        assertEquals(Arrays.asList("Files", "SD Card", "Camera Photos", "Music", "Import a File", "Dropbox"), Arrays.asList(labels));

        // Each tap consumes one started intent, so every check below matches exactly one row.
        Intent files = tap(list, 0);
        assertEquals(".FilesActivity", screen(files));
        assertEquals(app.getFilesDir().getAbsolutePath(), files.getStringExtra("root_dir"));
        Intent sd = tap(list, 1);
        // The SD Card row roots at the external directory set in phone and carries is_sdcard;
        // Camera Photos and Music root at its DCIM and Music folders.
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), sd.getStringExtra("root_dir"));
        assertTrue(sd.getBooleanExtra("is_sdcard", false));
        assertTrue(tap(list, 2).getStringExtra("root_dir").endsWith("/DCIM"));
        assertTrue(tap(list, 3).getStringExtra("root_dir").endsWith("/Music"));
        // Import a File starts the document picker for a result, so its intent is read from the
        // activity's for-result record rather than from tap's return value.
        tap(list, 4);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, shadowOf(home).getNextStartedActivityForResult().intent.getAction());
        assertEquals(".DropboxActivity", screen(tap(list, 5)));
    }

    @Test
    public void viewIntentAsksForAccessThenCopiesAndOpensFiles() throws Exception {
        Uri uri = Uri.fromFile(file(app.getCacheDir(), "given.zip", "data"));
        start(HomeActivity.class, new Intent(Intent.ACTION_VIEW, uri));
        // With access at MODE_DEFAULT the view intent stops at the prompt; the positive button
        // opens the settings page for all-files access and nothing is copied yet.
        assertEquals(app.getString(R.string.all_files_access_prompt), text(dialog()));
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());
        assertFalse(new File(app.getFilesDir(), "given.zip").exists());

        // With access granted, an existing three-byte given.zip holds the name, so the copy lands
        // as "given (1).zip" with the handed file's four bytes and FilesActivity is told to open
        // it.
        allFilesAccess(AppOpsManager.MODE_ALLOWED);
        file(app.getFilesDir(), "given.zip", "old");
        // Clears the recorded dialogs so the null check below sees only dialogs from this start.
        ShadowDialog.reset();
        start(HomeActivity.class, new Intent(Intent.ACTION_VIEW, uri));
        assertNull(dialog());
        Intent files = shadowOf(app).getNextStartedActivity();
        assertEquals(".FilesActivity", screen(files));
        assertEquals("given (1).zip", files.getStringExtra("open_file_name"));
        assertEquals(4, new File(app.getFilesDir(), "given (1).zip").length());
    }

    private Uri picked(String name) {
        Uri uri = Uri.parse("content://picked/" + name);
        // The shadow resolver hands out these five bytes of "hello" whenever the app opens this
        // Uri.
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream("hello".getBytes()));
        return uri;
    }

    @Test
    public void importResultCopiesIntoImportsAndToastsPath() throws Exception {
        // Registers Picked under the authority picked uses, so display-name queries for those Uris
        // reach it.
        Robolectric.setupContentProvider(Picked.class, "picked");
        HomeActivity home = start(HomeActivity.class, null);
        tap(home.findViewById(R.id.features), 4);
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        // Feeds a chosen file back as the picker's answer; idling lets the copy and toast run.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked("picked.txt")));
        idle();
        assertEquals(app.getString(R.string.import_successful, "imports/picked.txt"), ShadowToast.getTextOfLatestToast());
        // Five bytes, the length of "hello", show the content was copied and not only the name.
        assertEquals(5, new File(app.getFilesDir(), "imports/picked.txt").length());

        // a name that climbs out of imports stays in it, under a free name
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked("..%2Fpicked.txt")));
        idle();
        // picked.txt exists from the first import, so the decoded "../picked.txt" takes the next
        // free name, "picked (1).txt".
        assertEquals(app.getString(R.string.import_successful, "imports/picked (1).txt"), ShadowToast.getTextOfLatestToast());

        // A file Uri to a missing path cannot be opened, so this import ends in the unsuccessful
        // toast.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///nowhere/gone.txt")));
        idle();
        assertEquals(app.getString(R.string.import_unsuccessful), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuTogglesDrawerAndEachDrawerRowDoesItsJob() {
        HomeActivity home = start(HomeActivity.class, null);
        // The settings menu item toggles the END drawer; settle runs its slide to the end before
        // each check.
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        shadowOf(home).clickMenuItem(R.id.home_menu_settings);
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.END));
        shadowOf(home).clickMenuItem(R.id.home_menu_settings);
        settle(drawer);
        // isDrawerVisible turns false only once the drawer has fully slid away, a stricter check
        // than not open.
        assertFalse(drawer.isDrawerVisible(Gravity.END));

        // The drawer's rows are the view of the fragment placed in right_drawer.
        ListView rows = (ListView) home.getFragmentManager().findFragmentById(R.id.right_drawer).getView();
        assertEquals(4, rows.getAdapter().getCount());
        assertEquals(".ZipSettingsActivity", screen(tap(rows, 0)));
        // The second row starts nothing itself; it shows the recommend dialog, whose positive
        // button sends a share intent.
        assertNull(tap(rows, 1));
        assertEquals(app.getString(R.string.recommend_message), text(dialog()));
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_SEND, shadowOf(app).getNextStartedActivity().getAction());
        assertEquals(".HelpActivity", screen(tap(rows, 2)));
        assertEquals(".UpgradeActivity", screen(tap(rows, 3)));
    }

    private static void settle(DrawerLayout drawer) {
        // Fifty steps of 20 ms give one second of looper time, and computeScroll on each step
        // advances the drawer's scroller so an open or close finishes.
        for (int i = 0; i < 50; i++) {
            drawer.computeScroll();
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    @Test
    public void upgradePromptAtLaunchOnlyPastUpgradeAfterForFreeUsers() throws Exception {
        // A stored user_counter of 10 brings no upgrade prompt, 11 does; its positive button opens
        // UpgradeActivity.
        SecurePrefs.putPlain("user_counter", "10");
        start(HomeActivity.class, null);
        assertNull(dialog());
        SecurePrefs.putPlain("user_counter", "11");
        start(HomeActivity.class, null);
        assertEquals(app.getString(R.string.upgrade_message), text(dialog()));
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(".UpgradeActivity", screen(shadowOf(app).getNextStartedActivity()));

        // After the purchase the same launch shows no prompt; the reset clears the earlier dialog
        // so the null check means something.
        buyPremium();
        ShadowDialog.reset();
        start(HomeActivity.class, null);
        assertNull(dialog());
    }

    // MainActivity: interstitials at 3 then every 5, review at 5 then every 10; none for premium
    @Test
    public void adAndReviewScheduleFollowsAdConfig() throws Exception {
        HomeActivity home = start(HomeActivity.class, null);
        // Each count where a check is true is appended with a trailing space, so the expected
        // strings list those counts in order.
        String ads = "", reviews = "";
        for (int c = 0; c <= 25; c++) {
            SecurePrefs.putPlain("user_counter", "" + c);
            ads += home.shouldShowInterstitial() ? c + " " : "";
            reviews += home.shouldShowReviewRequest() ? c + " " : "";
        }
        assertEquals("3 8 13 18 23 ", ads);
        assertEquals("5 15 25 ", reviews);
        buyPremium();
        // 3 is an interstitial count for free users, so false here shows premium alone turns it
        // off.
        SecurePrefs.putPlain("user_counter", "3");
        assertFalse(home.shouldShowInterstitial());
    }

    private static void extracted(FilesActivity files, Intent zip, int counter) {
        // Stores one below the given count, then delivers a request code 9999 result carrying
        // unzipped_path as a finished extraction; callers pass 5, 15 and 25, the counts where the
        // review request comes due.
        ShadowDialog.reset();
        SecurePrefs.putPlain("user_counter", "" + (counter - 1));
        shadowOf(files).receiveResult(zip, 9999, new Intent().putExtra("unzipped_path", "a"));
        idle();
    }

    // MainActivity: the review dialog after an extraction: Later, Rate, Never
    @Test
    public void reviewDialogRateNeverLater() throws Exception {
        // The empty a.zip is the folder's only entry, so row 0 is it, and the intent its tap
        // starts is the request each fake extraction result answers.
        new File(app.getFilesDir(), "a.zip").createNewFile();
        FilesActivity files = start(FilesActivity.class, new Intent().putExtra("root_dir", app.getFilesDir().getAbsolutePath())
                .putExtra("parent_dir", "").putExtra("current_dir", ""));
        Intent zip = tap(files.findViewById(R.id.list_view), 0);
        extracted(files, zip, 5);
        assertEquals(app.getString(R.string.review_message), text(dialog()));
        // Later (negative) stores neither REVIEW_NO nor REVIEWED_VERSION; both read back empty, so
        // the concatenation is empty.
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("", SecurePrefs.getPlain("REVIEW_NO") + SecurePrefs.getPlain("REVIEWED_VERSION"));

        extracted(files, zip, 15);
        // Rate opens the market link for this package and records the current versionCode, after
        // which count 25 asks no more.
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals("" + app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode,
                SecurePrefs.getPlain("REVIEWED_VERSION"));
        extracted(files, zip, 25);
        assertNull(dialog());

        // Clearing REVIEWED_VERSION lets the dialog return; Never (neutral) stores REVIEW_NO as
        // "YES", which keeps it away at 15.
        SecurePrefs.putPlain("REVIEWED_VERSION", "");
        extracted(files, zip, 5);
        click(AlertDialog.BUTTON_NEUTRAL);
        assertEquals("YES", SecurePrefs.getPlain("REVIEW_NO"));
        extracted(files, zip, 15);
        assertNull(dialog());
    }

    // No shared storage, and a handed file that cannot be read
    @Test
    public void missingStorageAndUnreadableFileGiveErrorDialogs() {
        // With storage removed the SD Card row starts nothing and shows the no-storage dialog
        // instead.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        HomeActivity home = start(HomeActivity.class, null);
        assertNull(tap(home.findViewById(R.id.features), 1));
        assertEquals(app.getString(R.string.no_external_storage), text(dialog()));

        // Access is granted so the view intent gets past the prompt; the missing file then fails
        // the copy with the import_failed dialog and no screen opens.
        allFilesAccess(AppOpsManager.MODE_ALLOWED);
        start(HomeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("file:///nowhere/gone.zip")));
        assertEquals(app.getString(R.string.import_failed), text(dialog()));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
