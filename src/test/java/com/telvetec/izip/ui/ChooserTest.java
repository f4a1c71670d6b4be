/*
 * Drives the file chooser and the folder chooser from their two root rows, Local Files and SD
 * Card, down into a test folder, checking listings, back-button labels, check-box visibility and
 * each chooser's result. makeFolder builds folder t with subfolder f and three files, and stores
 * name sort order, so listings come back as f first and then the files alphabetically. The
 * FilesTest helpers do the row and bar clicks, and root, back and box are added here. Picked files
 * come back through the FileListHolder singleton, while the folder chooser hands its folder back
 * as the "selected_folder" extra with result code 9999.
 */
package com.telvetec.izip.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.util.TreeSet;

import app.core.FileItem;
import app.core.FileListHolder;
import app.core.SecurePrefs;
import host.AppTest;
import res.R;

import static com.telvetec.izip.ui.FilesTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The file and folder choosers, from their roots down. */
public class ChooserTest extends AppTest {
    /**
     * The folder t under the app's files directory, rebuilt before each test; returned paths are
     * compared against it.
     */
    File dir;

    @Before
    public void makeFolder() throws Exception {
        dir = new File(app.getFilesDir(), "t");
        // Writing f/inner.txt creates folder f through file's mkdirs on the parent; the byte sizes
        // play no part in these tests.
        file(new File(dir, "f/inner.txt"), 1);
        file(new File(dir, "x.txt"), 2);
        file(new File(dir, "y.txt"), 3);
        file(new File(dir, "w.txt"), 9);
        // 1 is name order, as the Files sort dialog stores it.
        SecurePrefs.putPlain("sorting_method", "1");
    }

    /**
     * Root rows are picked by position with a null view: 0 is Local Files and 1 is SD Card, as the
     * root listing shows.
     */
    static void root(Activity c, int index) {
        ((ListView) c.findViewById(R.id.list_view)).performItemClick(null, index, index);
        idle();
    }

    /**
     * The back button sits in the action bar's custom view, so the activity's own findViewById
     * would not reach it.
     */
    static Button back(Activity c) {
        return c.getActionBar().getCustomView().findViewById(R.id.back_button);
    }

    /**
     * Gives the visibility of the named row's check box from a freshly built row view; the tests
     * use it to see whether a folder can be ticked.
     */
    static int box(Activity c, String name) {
        return row(c, R.id.list_view, name).findViewById(R.id.row_check).getVisibility();
    }

    @Test
    public void fileChooserBrowsesTicksAndSelects() {
        // With no_folder_selected true, folder rows get no check box (GONE below).
        FileChooserActivity c = start(FileChooserActivity.class, new Intent().putExtra("no_folder_selected", true));
        assertEquals("Local Files,SD Card", names(c, R.id.list_view));
        assertEquals(View.INVISIBLE, back(c).getVisibility());
        root(c, 0);
        // After entering Local Files, the back label carries "Files" rather than the row's text.
        assertEquals("\u3008 Files", back(c).getText().toString());
        tap(c, R.id.list_view, "t");
        assertEquals("f,w.txt,x.txt,y.txt", names(c, R.id.list_view));
        // Folder f cannot be ticked in this mode.
        assertEquals(View.GONE, box(c, "f"));
        tap(c, R.id.list_view, "f");
        assertEquals("inner.txt", names(c, R.id.list_view));
        // The back label names the folder now shown, so going back from f relabels it with t.
        assertEquals("\u3008 f", back(c).getText().toString());
        bar(c, R.id.back_button);
        assertEquals("\u3008 t", back(c).getText().toString());
        tick(c, R.id.list_view, "x.txt", "y.txt");
        bar(c, R.id.select_button);
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        TreeSet<String> picked = new TreeSet<>();
        // The TreeSet sorts the full paths, so the check does not depend on the order in which
        // getFiles returns them.
        for (FileItem f : FileListHolder.getInstance().getFiles()) picked.add(f.getFullPath());
        assertEquals("[" + dir + "/x.txt, " + dir + "/y.txt]", picked.toString());

        c = start(FileChooserActivity.class, new Intent().putExtra("no_folder_selected", false));
        root(c, 0);
        tap(c, R.id.list_view, "t");
        // With no_folder_selected false, the same folder row shows a visible check box.
        assertEquals(View.VISIBLE, box(c, "f"));
        // Two backs climb from t to the Local Files top and then to the root list, where the back
        // button hides again.
        bar(c, R.id.back_button);
        bar(c, R.id.back_button);
        assertEquals("Local Files,SD Card", names(c, R.id.list_view));
        assertEquals(View.INVISIBLE, back(c).getVisibility());
        bar(c, R.id.cancel_button);
        assertTrue(c.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(c).getResultCode());
    }

    @Test
    public void folderChooserReturnsTheCurrentFolder() {
        Intent ask = new Intent().putExtra("folder_chooser_title", "Save to");
        FolderChooserActivity c = start(FolderChooserActivity.class, ask);
        // The folder_chooser_title extra becomes the action bar title.
        assertEquals("Save to", ((TextView) c.getActionBar().getCustomView().findViewById(R.id.title_view)).getText().toString());
        root(c, 0);
        tap(c, R.id.list_view, "t");
        // The folder chooser lists files as well as folders.
        assertEquals("f,w.txt,x.txt,y.txt", names(c, R.id.list_view));
        tap(c, R.id.list_view, "f");
        // Entering f and going back shows that select returns the folder now shown, t, not the
        // last folder tapped.
        bar(c, R.id.back_button);
        bar(c, R.id.select_button);
        // The folder chooser reports 9999 instead of RESULT_OK, so its caller must test for that
        // code.
        assertEquals(9999, shadowOf(c).getResultCode());
        assertEquals(dir.getPath(), shadowOf(c).getResultIntent().getStringExtra("selected_folder"));

        c = start(FolderChooserActivity.class, ask);
        // Picking SD Card and selecting at once returns the external storage directory's absolute
        // path.
        root(c, 1);
        assertEquals("\u3008 SD Card", back(c).getText().toString());
        bar(c, R.id.select_button);
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), shadowOf(c).getResultIntent().getStringExtra("selected_folder"));

        c = start(FolderChooserActivity.class, ask);
        bar(c, R.id.cancel_button);
        assertTrue(c.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(c).getResultCode());
    }
}
