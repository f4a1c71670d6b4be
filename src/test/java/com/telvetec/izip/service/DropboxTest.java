/*
 * Robolectric tests that reach the Dropbox screen from HomeActivity, as a user does, against an
 * account whose contents are the temporary folder box named by the dropbox.folder property. Each
 * test starts signed out through restart and signs in on its first visit, then taps rows, ticks
 * boxes and picks menu items. Transfers reach DropboxService only as queued intents, so a test
 * must call runService before checking files or toasts. Uploads go through choose, which answers
 * the chooser request itself by filling FileListHolder.
 */
package com.telvetec.izip.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import app.core.FileItem;
import app.core.FileListHolder;
import app.core.SecurePrefs;
import com.dropbox.core.android.AuthActivity;
import com.telvetec.izip.ui.DropboxActivity;
import com.telvetec.izip.ui.FileChooserActivity;
import com.telvetec.izip.ui.HomeActivity;
import host.AppTest;
import res.R;
import util.DropboxStore;
import util.RequestConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Random;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class DropboxTest extends AppTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File box;

    @Before
    public void account() throws Exception {
        box = tmp.newFolder("box");
        // The account lists and stores files in this folder: files written here show up in the
        // listing, and uploads land here. clear removes the property after each test.
        System.setProperty("dropbox.folder", box.getPath());
        write(new File(box, "a.txt"), 10);
        write(new File(box, "b.jpg"), 20);
        new File(box, "Photos").mkdir();
        write(new File(box, "Photos/c.txt"), 30);
        // restart runs after the files exist, so the first visit signs in fresh with no credential
        // held in memory.
        restart();
    }

    @After
    public void clear() {
        System.clearProperty("dropbox.folder");
    }

    /** The app's process starts anew: its memory goes, its stored settings stay. */
    private void restart() throws Exception {
        setUpApp();
        // Clearing AuthActivity.r lets tests tell a fresh sign-in, which sets it, from a visit
        // that reuses the stored token and leaves it null.
        AuthActivity.r = null;
        DropboxStore.clear();
    }

    private static File write(File f, int size) throws Exception {
        byte[] data = new byte[size];
        // Seeding Random with the size makes each file's bytes the same on every run.
        new Random(size).nextBytes(data);
        Files.write(f.toPath(), data);
        return f;
    }

    private static void assertSameBytes(File expected, File actual) throws Exception {
        assertArrayEquals(Files.readAllBytes(expected.toPath()), Files.readAllBytes(actual.toPath()));
    }

    /** Home's Dropbox row, as the user taps it. */
    private DropboxActivity visit() {
        HomeActivity home = start(HomeActivity.class, new Intent(Intent.ACTION_MAIN));
        ListView rows = home.findViewById(R.id.features);
        // Position 5 of Home's feature list is the Dropbox row. The click only records the next
        // intent, which visit then starts itself.
        rows.performItemClick(null, 5, 5);
        return start(DropboxActivity.class, shadowOf(home).getNextStartedActivity());
    }

    private static ListView list(Activity a) {
        return a.findViewById(R.id.list_view);
    }

    private static String names(Activity a) {
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < list(a).getCount(); i++)
            names.add(((FileItem) list(a).getItemAtPosition(i)).getName());
        // Sorting makes the comparison independent of the screen's sort setting.
        names.sort(null);
        return names.toString();
    }

    private static int row(Activity a, String name) {
        // The loop has no end check, so name must be on screen.
        for (int i = 0; ; i++)
            if (((FileItem) list(a).getItemAtPosition(i)).getName().equals(name))
                return i;
    }

    private static CheckBox tick(Activity a, String name) {
        ListView list = list(a);
        // getView with no view to reuse builds the row from the adapter's current state, so a
        // later call shows whether the screen has cleared the tick.
        return list.getAdapter().getView(row(a, name), null, list).findViewById(R.id.row_check);
    }

    private static DropboxActivity openFolder(Activity a, String name) {
        list(a).performItemClick(null, row(a, name), 0);
        // Tapping a folder records a new DropboxActivity for it, which openFolder then starts; the
        // parent screen object stays usable.
        return start(DropboxActivity.class, shadowOf(a).getNextStartedActivity());
    }

    private static String path(Activity a) {
        return ((TextView) a.getActionBar().getCustomView().findViewById(R.id.path_view)).getText().toString();
    }

    /** Runs the transfers the screen handed to DropboxService, as the service's worker does. */
    private void runService() {
        Intent intent;
        // Each getNextStartedService call removes one intent, so the loop drains every queued
        // transfer, and an intent aimed at any other service fails the test.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            assertEquals(DropboxService.class.getName(), intent.getComponent().getClassName());
            // onHandleIntent runs here on the test thread, so the transfer is finished before the
            // loop continues; idle then runs the posted toasts.
            Robolectric.buildService(DropboxService.class, intent).create().get().onHandleIntent(intent);
        }
        idle();
    }

    /** The files ticked in the chooser come back to the screen. */
    private void choose(Activity a, File... files) {
        a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add));
        // menu_add must start FileChooserActivity for a result. The chosen files travel through
        // the FileListHolder singleton, and the result intent stays empty.
        ShadowActivity.IntentForResult chooser = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(FileChooserActivity.class.getName(), chooser.intent.getComponent().getClassName());
        ArrayList<FileItem> items = new ArrayList<>();
        for (File f : files) {
            FileItem item = new FileItem(f);
            item.setPath(f.getParent());
            items.add(item);
        }
        FileListHolder.getInstance().setFiles(items);
        shadowOf(a).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent());
        idle();
    }

    @Test
    public void signInStoresTheTokenAndBrowsesFolders() throws Exception {
        SecurePrefs.putPlain("sorting_method", "1");
        DropboxActivity root = visit();
        assertEquals("name order, as the Files sort dialog stores 1", "a.txt", ((FileItem) list(root).getItemAtPosition(0)).getName());
        assertNotNull(AuthActivity.r);
        // The stored token decrypts to the credential's string form, while the raw stored text
        // must not contain the access token.
        assertEquals(AuthActivity.r.toString(), SecurePrefs.getDecrypted("dropbox_token", root));
        assertFalse(SecurePrefs.getPlain("dropbox_token").contains(AuthActivity.r.getAccessToken()));
        assertEquals("Dropbox", path(root));
        assertEquals("[Photos, a.txt, b.jpg]", names(root));

        DropboxActivity photos = openFolder(root, "Photos");
        assertEquals("Photos", path(photos));
        assertEquals("[c.txt]", names(photos));

        // The folder goes from the account: refreshing it shows the list error.
        for (File f : new File(box, "Photos").listFiles())
            f.delete();
        // The files are removed first because File.delete refuses a non-empty folder.
        new File(box, "Photos").delete();
        photos.getActionBar().getCustomView().findViewById(R.id.refresh_button).performClick();
        idle();
        assertEquals("The Dropbox folder could not be listed.", message(dialog()));
    }

    private static String message(AlertDialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void tickedEntriesDownloadIntoFilesDropbox() throws Exception {
        DropboxActivity root = visit();
        tick(root, "a.txt").performClick();
        tick(root, "b.jpg").performClick();
        root.onOptionsItemSelected(new RoboMenuItem(R.id.menu_action));
        idle();
        // The toast and the cleared ticks follow the menu tap at once; the files arrive only when
        // runService runs the queued intent.
        assertEquals("Download started.", ShadowToast.getTextOfLatestToast());
        assertFalse(tick(root, "a.txt").isChecked() || tick(root, "b.jpg").isChecked());
        runService();
        // Downloads go to a Dropbox folder in the app's files dir. Exactly two files there shows
        // that the unticked Photos folder was not fetched.
        File local = new File(app.getFilesDir(), "Dropbox");
        assertSameBytes(new File(box, "a.txt"), new File(local, "a.txt"));
        assertSameBytes(new File(box, "b.jpg"), new File(local, "b.jpg"));
        assertTrue(ShadowToast.showedToast("Downloaded a.txt") && ShadowToast.showedToast("Downloaded b.jpg"));
        assertEquals(2, local.list().length);
    }

    @Test
    public void chosenFilesUploadIntoTheFolderOnScreen() throws Exception {
        // Uploads target the folder on screen, so files chosen in Photos must end up in
        // box/Photos.
        DropboxActivity photos = openFolder(visit(), "Photos");
        File one = write(tmp.newFile("one.txt"), 1000);
        File two = write(tmp.newFile("two.bin"), 5000);
        choose(photos, one, two);
        assertEquals("Upload started.", ShadowToast.getTextOfLatestToast());
        runService();
        assertSameBytes(one, new File(box, "Photos/one.txt"));
        assertSameBytes(two, new File(box, "Photos/two.bin"));
        assertTrue(ShadowToast.showedToast("Uploaded one.txt") && ShadowToast.showedToast("Uploaded two.bin"));
    }

    // Above 10 MB the upload goes in a session (10 MB, one append of 10 MB, the last 5 MB).
    @Test
    public void a25MbFileUploadsWholeThroughASession() throws Exception {
        DropboxActivity root = visit();
        File big = write(tmp.newFile("big.bin"), 25 * 1024 * 1024);
        choose(root, big);
        runService();
        assertSameBytes(big, new File(box, "big.bin"));
        assertTrue(ShadowToast.showedToast("Uploaded big.bin"));
    }

    // Log out, after a second visit that lists from the stored token.
    @Test
    public void logOutRevokesTheTokenAndTheNextVisitSignsInAgain() throws Exception {
        visit();
        // The first sign-in's credential is kept so the test can show later that logging out
        // revoked it.
        i1.a_2 first = AuthActivity.r;
        restart();
        DropboxActivity root = visit();
        // A visit after restart lists from the stored token without signing in again, so
        // AuthActivity.r stays null.
        assertNull(AuthActivity.r);
        assertEquals("[Photos, a.txt, b.jpg]", names(root));
        // In a subfolder the back button is hidden. On the root screen it is the logout button,
        // confirmed through the dialog's positive button.
        assertEquals(View.INVISIBLE, openFolder(root, "Photos").getActionBar().getCustomView()
                .findViewById(R.id.back_button).getVisibility());

        root.getActionBar().getCustomView().findViewById(R.id.back_button).performClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(root.isFinishing());
        assertEquals("", SecurePrefs.getDecrypted("dropbox_token", root));
        try {
            // A call through a client built from the old credential must throw e1.j_2; if it
            // completes normally, the test fails.
            new l1.a_2(RequestConfig.defaults(), first).b().c("");
            fail("the token still works");
        } catch (e1.j_2 revoked) {
        }

        restart();
        DropboxActivity again = visit();
        assertNotNull(AuthActivity.r);
        // The new sign-in must give a credential different from the revoked one.
        assertNotEquals(first.toString(), AuthActivity.r.toString());
        assertEquals("[Photos, a.txt, b.jpg]", names(again));

        // A stored token that cannot be read is dropped, and the screen closes.
        SecurePrefs.putEncrypted("dropbox_token", "not a credential", again);
        restart();
        // The stored value decrypts but is not a credential, so the next visit must clear it and
        // finish.
        assertTrue(visit().isFinishing());
        assertEquals("", SecurePrefs.getDecrypted("dropbox_token", again));
    }

    // Error paths: nothing ticked, nothing chosen, an entry gone before its download, a local
    // file gone before its upload.
    @Test
    public void failedTransfersToastAndEmptyChoicesAsk() throws Exception {
        DropboxActivity root = visit();
        // With nothing ticked the action is refused: it returns false and shows a dialog.
        assertFalse(root.onOptionsItemSelected(new RoboMenuItem(R.id.menu_action)));
        assertEquals("No files are selected.", message(dialog()));
        // choose with no files hands back an empty list, which gets the same dialog.
        choose(root);
        assertEquals("No files are selected.", message(dialog()));

        tick(root, "a.txt").performClick();
        root.onOptionsItemSelected(new RoboMenuItem(R.id.menu_action));
        // Order matters here: each transfer is queued first and its source deleted afterwards.
        // Only runService then performs them, so both fail after having started.
        new File(box, "a.txt").delete();
        File gone = write(tmp.newFile("gone.txt"), 10);
        choose(root, gone);
        gone.delete();
        runService();
        assertTrue(ShadowToast.showedToast("Could not download a.txt"));
        assertTrue(ShadowToast.showedToast("Could not upload gone.txt"));
        // A failed upload must leave no partial file in the account.
        assertFalse(new File(box, "gone.txt").exists());
    }
}
