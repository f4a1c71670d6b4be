/*
 * Exercises FilesActivity opened on a root folder: listing and sorting, opening files by
 * extension, selection mode, and the menu actions compress, new folder, rename, delete, copy,
 * move, share, open with and sort. makeFolder builds folder t with sub/inner.txt, a.pdf, c.txt and
 * b.jpg at different sizes and at staggered modification times, so date, name, size and type
 * orders all differ. Most tests call open, then select to enter selection mode and tick rows, then
 * click a menu item, then answer the dialog that appears. The static helpers drive rows, action
 * bar buttons and dialogs, and ChooserTest reuses them through a static import.
 */
package com.telvetec.izip.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeSet;

import app.core.FileItem;
import host.AppTest;
import res.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The Files screen and its menus, as Home's "Files" row opens it. */
public class FilesTest extends AppTest {
    /**
     * The test folder t under the app's files directory, rebuilt before each test.
     */
    File dir;
    /**
     * The screen under test, set by open and replaced whenever open is called again.
     */
    FilesActivity a;
    /**
     * The RoboMenu handed to onCreateOptionsMenu in open; selectionModeAndSelectAll shows its
     * items follow the screen's mode, with select-all present only in selection mode.
     */
    Menu menu;

    @Before
    public void makeFolder() throws Exception {
        dir = new File(app.getFilesDir(), "t");
        long now = System.currentTimeMillis();
        // inner.txt is written before sub's time is set, because adding a file to sub would change
        // its modification time.
        file(new File(dir, "sub/inner.txt"), 1);
        // Ages run a.pdf 1000 s, sub 2000 s, c.txt 3000 s and b.jpg 4000 s, so newest-first order
        // is a.pdf, sub, c.txt, b.jpg.
        file(new File(dir, "a.pdf"), 20).setLastModified(now - 1000_000);
        new File(dir, "sub").setLastModified(now - 2000_000);
        file(new File(dir, "c.txt"), 5).setLastModified(now - 3000_000);
        file(new File(dir, "b.jpg"), 10).setLastModified(now - 4000_000);
    }

    /**
     * Makes any missing parent folders, writes size zero bytes (replacing any earlier content) and
     * returns the file so a caller can chain setLastModified on it.
     */
    static File file(File f, int size) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[size]);
        return f;
    }

    /** Opens Files on root the way Home's "Files" row does. */
    static FilesActivity files(File root) {
        // Empty parent_dir and current_dir start the screen at root itself; tapping a folder later
        // starts a new screen with parent_dir set to that folder's name.
        return start(FilesActivity.class, new Intent().putExtra("parent_dir", "").putExtra("is_sdcard", false)
                .putExtra("root_dir", root.getPath()).putExtra("current_dir", ""));
    }

    /** The options menu the screen builds, as the action bar shows it. */
    static Menu menu(Activity a) {
        // A standalone RoboMenu that the activity inflates into, so tests can find and select
        // items by id without a real action bar.
        Menu m = new RoboMenu(a);
        a.onCreateOptionsMenu(m);
        return m;
    }

    static void click(Activity a, Menu m, int id) {
        // Fails with a clear message when the item is not in the menu for the current mode,
        // instead of passing null to onOptionsItemSelected.
        assertNotNull("menu item shown", m.findItem(id));
        a.onOptionsItemSelected(m.findItem(id));
        idle();
    }

    void open(File root) {
        a = files(root);
        menu = menu(a);
    }

    void click(int id) {
        click(a, menu, id);
    }

    /**
     * Action bar buttons such as select, refresh, back and cancel live in the custom view, not in
     * the content layout.
     */
    static void bar(Activity a, int id) {
        a.getActionBar().getCustomView().findViewById(id).performClick();
        idle();
    }

    /**
     * FileItem rows give their names and other rows their toString, which covers the chooser's
     * root rows; an empty list gives "".
     */
    static String names(Activity a, int listId) {
        ListView list = a.findViewById(listId);
        ArrayList<String> s = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            s.add(o instanceof FileItem ? ((FileItem) o).getName() : o.toString());
        }
        return String.join(",", s);
    }

    /**
     * Looks the name up in the comma-joined listing, so a name that itself holds a comma would not
     * be found; a missing name fails with that name as the message.
     */
    static int pos(Activity a, int listId, String name) {
        int i = Arrays.asList(names(a, listId).split(",")).indexOf(name);
        assertTrue(name, i >= 0);
        return i;
    }

    /**
     * Builds a fresh row view with no recycled view; it is not the view on screen, so tests read
     * state from it and rely on the adapter's own listeners for clicks.
     */
    static View row(Activity a, int listId, String name) {
        ListView list = a.findViewById(listId);
        return list.getAdapter().getView(pos(a, listId, name), null, list);
    }

    /**
     * The row's position is passed as both position and id.
     */
    static void tap(Activity a, int listId, String name) {
        int i = pos(a, listId, name);
        ((ListView) a.findViewById(listId)).performItemClick(row(a, listId, name), i, i);
        idle();
    }

    /** Ticks the rows' check boxes, which show in selection mode. */
    static void tick(Activity a, int listId, String... names) {
        for (String n : names) {
            View box = row(a, listId, n).findViewById(R.id.row_check);
            // Fails at once when ticking is tried outside selection mode, where the box is GONE.
            assertEquals(View.VISIBLE, box.getVisibility());
            box.performClick();
        }
    }

    /**
     * The select button switches selection mode on, and only then do the boxes show.
     */
    void select(String... names) {
        bar(a, R.id.select_button);
        tick(a, R.id.list_view, names);
    }

    /**
     * The dialog's view must be an EditText; the same dialog is reused after an "already exists"
     * message, so answer can retry with a new name.
     */
    static void answer(String text) {
        ((EditText) shadowOf(dialog()).getView()).setText(text);
        button(AlertDialog.BUTTON_POSITIVE);
    }

    static void button(int which) {
        dialog().getButton(which).performClick();
        idle();
    }

    static String message() {
        return shadowOf(dialog()).getMessage().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The names come back sorted, and a folder has its own entry with a trailing slash, as in
     * "sub/".
     */
    static TreeSet<String> entries(File zip) throws Exception {
        TreeSet<String> s = new TreeSet<>();
        for (FileHeader h : new ZipFile(zip).getFileHeaders()) s.add(h.getFileName());
        return s;
    }

    /** True when the whole archive extracts with the password. */
    static boolean opens(File zip, String password) {
        try {
            new ZipFile(zip, password.toCharArray()).extractAll(new File(zip.getParent(), "out").getPath());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void browseListsSortedAndOpensFolderOneLevelDown() {
        open(dir);
        // The default order is newest first, by the ages set in makeFolder.
        assertEquals("a.pdf,sub,c.txt,b.jpg", names(a, R.id.list_view));
        tap(a, R.id.list_view, "sub");
        // Tapping a folder starts a new FilesActivity rather than reloading in place, so the test
        // starts that screen itself from the captured intent.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals("sub", next.getStringExtra("parent_dir"));
        FilesActivity sub = start(FilesActivity.class, next);
        assertEquals("inner.txt", names(sub, R.id.list_view));
        // After the only file is removed, refresh empties the list and shows the empty view.
        new File(dir, "sub/inner.txt").delete();
        bar(sub, R.id.refresh_button);
        assertEquals("", names(sub, R.id.list_view));
        assertEquals(View.VISIBLE, sub.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void openFileByType() throws Exception {
        // Each extension maps to its viewer class, and the file_name extra carries the tapped
        // name.
        String[][] cases = {{"x.zip", "ZipFileActivity"}, {"p.jpg", "ImageViewActivity"}, {"t.html", "WebDocumentViewActivity"},
                {"d.pdf", "PDFDocumentViewActivity"}, {"v.mp4", "VideoViewActivity"}, {"m.mp3", "AudioViewActivity"}};
        for (String[] c : cases) file(new File(dir, c[0]), 3);
        file(new File(dir, "u.qqq"), 3);
        open(dir);
        for (String[] c : cases) {
            tap(a, R.id.list_view, c[0]);
            Intent i = shadowOf(a).getNextStartedActivity();
            assertEquals(c[0], "com.telvetec.izip.ui." + c[1], i.getComponent().getClassName());
            assertEquals(c[0], i.getStringExtra("file_name"));
        }
        // An extension with no viewer opens a no_app_found dialog instead of starting anything.
        tap(a, R.id.list_view, "u.qqq");
        assertEquals(a.getString(R.string.no_app_found), message());
    }

    @Test
    public void selectionModeAndSelectAll() {
        open(dir);
        // Outside selection mode the check box is GONE.
        assertEquals(View.GONE, row(a, R.id.list_view, "c.txt").findViewById(R.id.row_check).getVisibility());
        bar(a, R.id.select_button);
        // Select-all toggles: the first press ticks every row and the second unticks them all.
        for (boolean all : new boolean[] {true, false}) {
            click(R.id.action_select_all);
            for (String n : names(a, R.id.list_view).split(",")) {
                CheckBox box = row(a, R.id.list_view, n).findViewById(R.id.row_check);
                assertTrue(n, box.getVisibility() == View.VISIBLE && box.isChecked() == all);
            }
        }
        tap(a, R.id.list_view, "sub");
        assertNull("taps in selection mode open nothing", shadowOf(a).getNextStartedActivity());
        // Leaving selection mode brings back the normal menu, with new folder but without
        // select-all.
        bar(a, R.id.select_button);
        assertNotNull(menu.findItem(R.id.action_new_folder));
        assertNull(menu.findItem(R.id.action_select_all));
    }

    @Test
    public void compressFreeDefaultMakesRealArchive() throws Exception {
        open(dir);
        // A free user goes straight to the name dialog, which suggests "Archive" when several
        // items are ticked.
        select("sub", "c.txt", "b.jpg");
        click(R.id.action_compress);
        assertEquals("Archive", ((EditText) shadowOf(dialog()).getView()).getText().toString());
        button(AlertDialog.BUTTON_POSITIVE);
        File zip = new File(dir, "Archive.zip");
        // Folder sub is added with its contents, giving both sub/ and sub/inner.txt.
        assertEquals("[b.jpg, c.txt, sub/, sub/inner.txt]", entries(zip).toString());
        assertFalse(new ZipFile(zip).isEncrypted());
        // The JDK's own zip reader opens the archive and reports inner.txt's original size of 1
        // byte.
        java.util.zip.ZipFile jdk = new java.util.zip.ZipFile(zip);
        assertEquals(1, jdk.getEntry("sub/inner.txt").getSize());
        jdk.close();
        assertTrue(names(a, R.id.list_view).contains("Archive.zip"));
        assertEquals(a.getString(R.string.compress_done, "Archive.zip"), toast());
    }

    @Test
    public void compressNamesAndFreeLimit() throws Exception {
        // An empty c.zip already exists, so the suggested name c (from c.txt) leads to "c (1).zip"
        // and leaves c.zip untouched.
        file(new File(dir, "c.zip"), 0);
        open(dir);
        select("c.txt");
        click(R.id.action_compress);
        assertEquals("c", ((EditText) shadowOf(dialog()).getView()).getText().toString());
        // An empty name gives a name_empty toast and no archive.
        answer("");
        assertEquals(a.getString(R.string.name_empty), toast());
        click(R.id.action_compress);
        button(AlertDialog.BUTTON_POSITIVE);
        assertEquals("[c.txt]", entries(new File(dir, "c (1).zip")).toString());
        assertEquals(0, new File(dir, "c.zip").length());

        // Select-all now ticks six rows (a.pdf, sub, c.txt, b.jpg, c.zip, c (1).zip), and the
        // free_limit_message is formatted with 5; its positive button leads to UpgradeActivity.
        click(R.id.action_select_all);
        click(R.id.action_compress);
        assertEquals(a.getString(R.string.free_limit_message, "5"), message());
        button(AlertDialog.BUTTON_POSITIVE);
        assertEquals(UpgradeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    // A file that cannot be added fails the archive, though a later one is added.
    @Test
    public void compressFailsWhenAnEarlierFileCannotBeAdded() throws Exception {
        open(dir);
        select("c.txt", "b.jpg");
        // c.txt is removed after it was ticked, while b.jpg still exists; the whole compress
        // reports compress_failed.
        new File(dir, "c.txt").delete();
        click(R.id.action_compress);
        button(AlertDialog.BUTTON_POSITIVE);
        assertEquals(a.getString(R.string.compress_failed), message());
    }

    @Test
    public void compressPremiumChooserZipCryptoNeedsPassword() throws Exception {
        buyPremium();
        open(dir);
        select("c.txt", "b.jpg");
        click(R.id.action_compress);
        // A premium user first picks the encryption: no password, ZipCrypto or AES-256.
        assertEquals("[No password, ZipCrypto, AES-256]", Arrays.toString(shadowOf(dialog()).getItems()));
        shadowOf(dialog()).clickOnItem(1);
        idle();
        AlertDialog pw = dialog();
        // An empty password gives a password_empty toast and keeps the password dialog open; "pw"
        // closes it, and dialog() then finds the name dialog.
        answer("");
        assertEquals(a.getString(R.string.password_empty), toast());
        assertTrue(pw.isShowing());
        answer("pw");
        assertFalse(pw.isShowing());
        answer("zc");
        File zip = new File(dir, "zc.zip");
        assertEquals("[b.jpg, c.txt]", entries(zip).toString());
        // With ZipCrypto, entries are encrypted with ZIP_STANDARD; the wrong password fails to
        // extract and the right one restores c.txt's 5 bytes.
        assertEquals(EncryptionMethod.ZIP_STANDARD, new ZipFile(zip).getFileHeader("c.txt").getEncryptionMethod());
        assertFalse(opens(zip, "bad"));
        assertTrue(opens(zip, "pw"));
        assertEquals(5, new File(dir, "out/c.txt").length());
    }

    @Test
    public void newFolder() {
        open(dir);
        click(R.id.action_new_folder);
        answer("n");
        assertTrue(new File(dir, "n").isDirectory());
        assertTrue(names(a, R.id.list_view).contains("n"));
        click(R.id.action_new_folder);
        answer("n");
        // A duplicate name brings a dialog that shows the message and also takes a new name.
        assertTrue(message().contains("already exists"));
        answer("m");
        assertTrue(new File(dir, "m").isDirectory());
        click(R.id.action_new_folder);
        answer("");
        // An empty folder name gives the folder_name_empty toast.
        assertEquals(a.getString(R.string.folder_name_empty), toast());
    }

    @Test
    public void renameOneItem() {
        open(dir);
        select("c.txt", "b.jpg");
        click(R.id.action_rename);
        // Rename needs exactly one ticked row; with two it only shows select_one_to_rename.
        assertEquals(a.getString(R.string.select_one_to_rename), message());
        tick(a, R.id.list_view, "b.jpg");
        click(R.id.action_rename);
        answer("");
        assertEquals(a.getString(R.string.name_empty), toast());
        click(R.id.action_rename);
        answer("a.pdf");
        // Renaming c.txt onto a.pdf is refused, and the retry in the same dialog renames it to
        // d.txt, keeping its 5 bytes.
        assertTrue(message().contains("already exists"));
        answer("d.txt");
        assertEquals(5, new File(dir, "d.txt").length());
        assertFalse(new File(dir, "c.txt").exists());
        assertTrue(names(a, R.id.list_view).contains("d.txt"));
    }

    @Test
    public void deleteAfterConfirming() {
        open(dir);
        select("sub", "c.txt");
        click(R.id.action_delete);
        // The negative button cancels, so nothing is deleted; the positive button removes sub with
        // its contents and c.txt.
        button(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(new File(dir, "sub/inner.txt").exists());
        click(R.id.action_delete);
        button(AlertDialog.BUTTON_POSITIVE);
        assertFalse(new File(dir, "sub").exists());
        assertFalse(new File(dir, "c.txt").exists());
        assertEquals("a.pdf,b.jpg", names(a, R.id.list_view));
    }

    /** Runs copy or move, picking files dir/folder in FolderChooserActivity, and hands its answer back. */
    void toFolder(int action, int request, String folder) {
        // Copy asks with request code 2 and move with 3; the test starts the chooser from the
        // captured intent, picks root 0 (the app's files directory), taps the folder, selects, and
        // hands the chooser's code and intent back through receiveResult.
        click(action);
        IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(request, asked.requestCode);
        FolderChooserActivity chooser = start(FolderChooserActivity.class, asked.intent);
        ((ListView) chooser.findViewById(R.id.list_view)).performItemClick(null, 0, 0);
        idle();
        tap(chooser, R.id.list_view, folder);
        bar(chooser, R.id.select_button);
        shadowOf(a).receiveResult(asked.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        idle();
    }

    void toDest(int action, int request) {
        // dest sits beside t in the app's files directory, so it is reached from root 0 in one
        // tap.
        new File(app.getFilesDir(), "dest").mkdir();
        open(dir);
        select("sub", "c.txt");
        toFolder(action, request, "dest");
        // Folders are copied with their contents, as sub/inner.txt shows.
        assertTrue(new File(app.getFilesDir(), "dest/sub/inner.txt").isFile());
        assertEquals(5, new File(app.getFilesDir(), "dest/c.txt").length());
    }

    @Test
    public void copyToPickedFolder() {
        toDest(R.id.action_copy, 2);
        // Copy leaves the sources in place.
        assertTrue(new File(dir, "sub/inner.txt").exists());
        assertTrue(new File(dir, "c.txt").exists());
    }

    @Test
    public void moveToPickedFolder() {
        toDest(R.id.action_move, 3);
        // Move removes the sources and refreshes the list.
        assertFalse(new File(dir, "sub").exists());
        assertFalse(new File(dir, "c.txt").exists());
        assertEquals("a.pdf,b.jpg", names(a, R.id.list_view));
    }

    @Test
    public void copyOrMoveIntoTheSameFolderKeepsTheFiles() {
        open(dir);
        select("c.txt", "sub");
        // Choosing t, the folder the items are already in, gives copy_failed and then move_failed,
        // and c.txt and sub are left unchanged.
        toFolder(R.id.action_copy, 2, "t");
        assertEquals(a.getString(R.string.copy_failed), message());
        toFolder(R.id.action_move, 3, "t");
        assertEquals(a.getString(R.string.move_failed), message());
        assertEquals(5, new File(dir, "c.txt").length());
        assertEquals("[inner.txt]", Arrays.toString(new File(dir, "sub").list()));
    }

    @Test
    public void shareByMailRefusesFolders() {
        open(dir);
        select("c.txt", "b.jpg");
        click(R.id.action_share);
        // Sharing files starts a chooser that wraps a message/rfc822 intent with one content URI
        // per ticked file, all from the app's file provider.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        ArrayList<Uri> uris = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        for (Uri u : uris) assertEquals("content://com.telvetec.izip.ui.fileprovider", u.getScheme() + "://" + u.getAuthority());
        // Ticking folder sub as well makes the whole share refuse with cannot_share_folder and
        // start nothing.
        tick(a, R.id.list_view, "sub");
        click(R.id.action_share);
        assertEquals(a.getString(R.string.cannot_share_folder), message());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void openWithAnotherApp() throws Exception {
        file(new File(dir, "u.qqq"), 1);
        open(dir);
        select("sub");
        click(R.id.action_open_with);
        // A folder alone cannot be opened with another app.
        assertEquals(a.getString(R.string.cannot_open_folder), message());
        android.content.ComponentName reader = new android.content.ComponentName("some.reader", "some.reader.View");
        // A viewer registered for application/pdf in the package manager lets a.pdf resolve.
        android.content.IntentFilter pdf = new android.content.IntentFilter(Intent.ACTION_VIEW, "application/pdf");
        pdf.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(reader);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(reader, pdf);
        // This click unticks sub and ticks a.pdf, so only a.pdf is ticked.
        tick(a, R.id.list_view, "sub", "a.pdf");
        click(R.id.action_open_with);
        Intent view = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser wraps an ACTION_VIEW intent with the PDF type and a content URI.
        assertEquals(Intent.ACTION_VIEW + " application/pdf content", view.getAction() + " " + view.getType() + " " + view.getData().getScheme());
        // This click unticks a.pdf and ticks u.qqq, which no app handles, so no_app_found is
        // shown.
        tick(a, R.id.list_view, "a.pdf", "u.qqq");
        click(R.id.action_open_with);
        assertEquals(a.getString(R.string.no_app_found), message());
    }

    @Test
    public void sortDialogAndStoredSort() {
        open(dir);
        // The orders are indexed by dialog choice: 0 is newest first, 1 is name, 2 matches sizes
        // ascending (5, 10, 20) after the folder, and 3 matches extensions jpg, pdf, txt after the
        // folder.
        String[] orders = {"a.pdf,sub,c.txt,b.jpg", "a.pdf,b.jpg,c.txt,sub", "sub,c.txt,b.jpg,a.pdf", "sub,b.jpg,a.pdf,c.txt"};
        // Ending on choice 3 tests that the stored choice, not the default, is used when the
        // screen is opened again.
        for (int choice : new int[] {1, 2, 3, 0, 3}) {
            click(R.id.action_sort);
            shadowOf(dialog()).clickOnItem(choice);
            idle();
            assertEquals(orders[choice], names(a, R.id.list_view));
        }
        open(dir);
        assertEquals(orders[3], names(a, R.id.list_view));
    }
}
