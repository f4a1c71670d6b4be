/*
 * Exercises the file viewers as reached from the Files list: files are written into a "try" folder
 * with set ages, their row is tapped, and the viewer is started from the intent the tap produced.
 * Menu taps step through the folder's files of the same kind, in the order the stored sort or
 * modification time gives, toasting at either end. Share must hand out a readable content Uri, and
 * print must reach PrintManager, whose shadow records each call in static fields that folder
 * clears before every test.
 */
package com.telvetec.izip.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;


import app.core.FileItem;
import app.core.SecurePrefs;
import host.AppTest;
import res.R;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shadow applies to every test in the class, so no print call reaches the real service.
 */
@Config(shadows = ViewersTest.Printer.class)
public class ViewersTest extends AppTest {
    private File dir;

    /** Notes what reaches the print service. */
    @Implements(PrintManager.class)
    public static class Printer {
        /**
         * Static so tests read them straight from the class; they persist across tests until
         * folder clears them.
         */
        static String job;
        static PrintDocumentAdapter adapter;

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter a, PrintAttributes attributes) {
            job = name;
            adapter = a;
            // No PrintJob is returned; tests only inspect job and adapter.
            return null;
        }
    }

    @Before
    public void folder() {
        // Every test file goes in this subfolder, the folder tapped opens Files at.
        dir = new File(app.getFilesDir(), "try");
        dir.mkdirs();
        Printer.job = null;
        Printer.adapter = null;
    }

    private File file(String name, int age, byte[] data) throws Exception {
        File f = new File(dir, name);
        Files.write(f.toPath(), data);
        // Modification time is a fixed base minus age seconds, so a larger age is older: ages 1
        // and 3 give base minus 1000 and 3000 ms, and the age-1 file comes first in newest-first
        // lists.
        f.setLastModified(1600000000000L - age * 1000L);
        return f;
    }

    private File picture(String name, int age, int w, int h) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank bitmap of the given size, PNG for .png names and JPEG at quality 90 otherwise,
        // so only the dimensions matter.
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
                .compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        return file(name, age, out.toByteArray());
    }

    private File pdf(String name, int age, int pages) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (PDDocument doc = new PDDocument()) {
            // With zero pages a document is still saved, giving the no-pages case.
            for (int i = 0; i < pages; i++)
                doc.addPage(new PDPage());
            doc.save(out);
        }
        return file(name, age, out.toByteArray());
    }

    /** Taps the file's row in Files; gives the intent of the viewer the tap asks for. */
    private Intent tapped(Class<?> type, String name) {
        FilesActivity files = start(FilesActivity.class, new Intent().putExtra("root_dir", app.getFilesDir().getAbsolutePath())
                .putExtra("parent_dir", "try").putExtra("current_dir", "try"));
        ListView list = files.findViewById(R.id.list_view);
        // Clicks every row whose FileItem name matches, passing no view; a name absent from the
        // list clicks nothing and leaves no started intent.
        for (int i = 0; i < list.getCount(); i++)
            if (((FileItem) list.getItemAtPosition(i)).getName().equals(name))
                list.performItemClick(null, i, i);
        Intent intent = shadowOf(files).getNextStartedActivity();
        // The full class name must match, so the tap's choice of viewer is checked before the
        // intent is reused.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Taps the file's row in Files and starts the viewer the tap asks for. */
    private <T extends Activity> T open(Class<T> type, String name) {
        // Starts the viewer with the very intent the tap produced; its title must then be the
        // file's name.
        T viewer = start(type, tapped(type, name));
        assertEquals(name, title(viewer));
        return viewer;
    }

    private static String title(Activity a) {
        // Viewers show the current file's name in a TextView set as the action bar's custom view.
        return ((TextView) a.getActionBar().getCustomView()).getText().toString();
    }

    /** Taps the menu item the viewer's menu holds; gives the title after. */
    private static String tap(Activity a, int id) {
        // A new menu is built and filled through onCreateOptionsMenu on every call, so items are
        // found fresh whatever earlier taps did.
        RoboMenu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        a.onOptionsItemSelected(menu.findItem(id));
        idle();
        // The returned title shows which file the step landed on.
        return title(a);
    }

    private static void toast(Activity a, int id, String text) {
        // Used at list ends, where a step toasts instead of moving.
        tap(a, id);
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** Share sends a chooser whose content Uri, with the read grant, gives the file's bytes. */
    private void assertShares(Activity a, int id, File f) throws Exception {
        tap(a, id);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent rides inside the chooser as EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // Reading the Uri back through the resolver proves FileProvider serves this file's bytes,
        // which relies on AppTest clearing its cached roots.
        assertArrayEquals(Files.readAllBytes(f.toPath()), app.getContentResolver().openInputStream(uri).readAllBytes());
    }

    private static int shownWidth(Activity a) {
        // Width of the bitmap decoded into imageView1, not of the file.
        return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.imageView1)).getDrawable()).getBitmap().getWidth();
    }

    // A screen 800 wide decodes no wider than 512; pictures go newest first.
    @Test
    @Config(qualifiers = "w400dp-h800dp-xhdpi")
    public void imageViewerStepsThroughPicturesSharesAndPrints() throws Exception {
        // Ages 1, 2, 3 order the pictures p1, p2, p3 newest first; note.txt is not a picture and
        // is skipped.
        picture("p1.png", 1, 1024, 512);
        File p2 = picture("p2.jpg", 2, 600, 300);
        picture("p3.png", 3, 200, 100);
        file("note.txt", 0, "x".getBytes());
        ImageViewActivity v = open(ImageViewActivity.class, "p2.jpg");
        // 600 wide exceeds 512, so it is decoded at half size, 300; p1's 1024 likewise becomes
        // 512, and p3's 200 stays whole.
        assertEquals(300, shownWidth(v));
        assertEquals("p1.png", tap(v, R.id.image_view_menu_previous));
        assertEquals(512, shownWidth(v));
        toast(v, R.id.image_view_menu_previous, "This is the first image.");
        // Next goes from p1 back to p2, then on to p3.
        tap(v, R.id.image_view_menu_next);
        assertEquals("p3.png", tap(v, R.id.image_view_menu_next));
        assertEquals(200, shownWidth(v));
        toast(v, R.id.image_view_menu_next, "This is the last image.");
        // Back on p2 so share and print act on it.
        tap(v, R.id.image_view_menu_previous);
        assertShares(v, R.id.image_view_menu_tool, p2);
        tap(v, R.id.image_view_menu_print);
        assertTrue(Printer.adapter.getClass().getName().startsWith("androidx.print.PrintHelper"));
        // PrintHelper receives the full 600-wide picture, not the 300-wide one on screen.
        assertEquals(600, ((Bitmap) ReflectionHelpers.getField(Printer.adapter, "mBitmap")).getWidth());
        assertEquals(1, (int) ReflectionHelpers.getField(Printer.adapter, "mFittingMode"));
    }

    // Text and source files by name.
    @Test
    public void documentViewerStepsThroughSourceFilesSharesAndPrints() throws Exception {
        // Equal ages leave name order: a.txt, b.txt, c.java; d.pdf is outside this viewer's set.
        file("a.txt", 0, "a".getBytes());
        File b = file("b.txt", 0, "b".getBytes());
        File c = file("c.java", 0, "class C {}".getBytes());
        pdf("d.pdf", 0, 1);
        WebDocumentViewActivity v = open(WebDocumentViewActivity.class, "b.txt");
        WebView web = v.findViewById(R.id.current_webview);
        // The WebView loads the file itself, by a URL ending in its path.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith(b.getPath()));
        assertEquals("c.java", tap(v, R.id.action_next));
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith(c.getPath()));
        toast(v, R.id.action_next, "This is the last document.");
        tap(v, R.id.action_previous);
        assertEquals("a.txt", tap(v, R.id.action_previous));
        toast(v, R.id.action_previous, "This is the first document.");
        tap(v, R.id.action_next);
        assertShares(v, R.id.action_share, b);
        tap(v, R.id.action_print_doc);
        // Printing goes through PrintManager under this fixed job name.
        assertEquals("Archiver Document", Printer.job);
    }

    // The page count is checked (none -> error dialog); a non-PDF ends in the error
    // dialog whose OK goes back. PDFs go newest first.
    @Test
    public void pdfViewerChecksPagesPrintsAndFailsOnBadFiles() throws Exception {
        // Ages give the order two.pdf, none.pdf, bad.pdf.
        File two = pdf("two.pdf", 1, 2);
        pdf("none.pdf", 2, 0);
        file("bad.pdf", 3, "not a pdf".getBytes());
        PDFDocumentViewActivity v = open(PDFDocumentViewActivity.class, "two.pdf");
        // A two-page PDF opens without any error dialog.
        assertNull(ShadowDialog.getLatestDialog());
        toast(v, R.id.action_previous, "This is the first document.");
        assertShares(v, R.id.action_share, two);
        tap(v, R.id.action_print_doc);
        File printed = new File(app.getCacheDir(), "printed.pdf");
        // Asks the recorded adapter to write all pages into a cache file, as a print service
        // would.
        Printer.adapter.onWrite(new PageRange[] {PageRange.ALL_PAGES}, ParcelFileDescriptor.open(printed,
                ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE), new CancellationSignal(),
                new PrintDocumentAdapter.WriteResultCallback() {});
        // Equal bytes show the adapter copies the PDF as it stands.
        assertArrayEquals(Files.readAllBytes(two.toPath()), Files.readAllBytes(printed.toPath()));
        boolean[] failed = {false};
        // Deleting the source before the second write makes the adapter report through
        // onWriteFailed.
        two.delete();
        Printer.adapter.onWrite(new PageRange[] {PageRange.ALL_PAGES}, ParcelFileDescriptor.open(printed,
                ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE), new CancellationSignal(),
                new PrintDocumentAdapter.WriteResultCallback() {
                    public void onWriteFailed(CharSequence error) {
                        failed[0] = true;
                    }
                });
        assertTrue("a file gone before printing fails the job", failed[0]);

        // Stepping onto an empty or unreadable PDF still changes the title and raises an error
        // dialog.
        assertEquals("none.pdf", tap(v, R.id.action_next));
        assertEquals("The PDF file has no pages.", message(dialog()));
        assertEquals("bad.pdf", tap(v, R.id.action_next));
        AlertDialog error = dialog();
        assertEquals("The PDF file could not be opened.", message(error));
        // Steps still work behind the error dialog; past bad.pdf there is no next file.
        toast(v, R.id.action_next, "This is the last document.");
        // OK on the open-failure dialog finishes the viewer.
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(v.isFinishing());
    }

    private static String message(AlertDialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    private static void assertPlays(Activity a, File f) {
        VideoView video = a.findViewById(R.id.video_view);
        // The VideoView must hold the file path, be started and have a media controller attached;
        // audio and video viewers both use it.
        assertEquals(f.getPath(), shadowOf(video).getVideoPath());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        assertNotNull(ReflectionHelpers.getField(video, "mMediaController"));
    }

    // Music files by name.
    @Test
    public void audioViewerPlaysStepsAndShares() throws Exception {
        // Equal ages, so name order: a.mp3 then b.mp3; c.mp4 belongs to the video viewer.
        File a = file("a.mp3", 0, new byte[] {1, 2});
        File b = file("b.mp3", 0, new byte[] {3});
        file("c.mp4", 0, new byte[] {4});
        AudioViewActivity v = open(AudioViewActivity.class, "b.mp3");
        assertPlays(v, b);
        toast(v, R.id.action_next, "This is the last audio file.");
        assertEquals("a.mp3", tap(v, R.id.action_previous));
        assertPlays(v, a);
        toast(v, R.id.action_previous, "This is the first audio file.");
        assertShares(v, R.id.action_share, a);
    }

    // Sort 1 puts videos by name, descending.
    @Test
    public void videoViewerPlaysStepsAndShares() throws Exception {
        // Stored the way the Files sort dialog writes it; z.mp3 is left out, so y.mp4 comes first
        // and x.mp4 last.
        SecurePrefs.putPlain("sorting_method", "1");
        File x = file("x.mp4", 0, new byte[] {1, 2});
        File y = file("y.mp4", 0, new byte[] {3});
        file("z.mp3", 0, new byte[] {4});
        VideoViewActivity v = open(VideoViewActivity.class, "y.mp4");
        assertPlays(v, y);
        toast(v, R.id.action_previous, "This is the first video.");
        assertEquals("x.mp4", tap(v, R.id.action_next));
        assertPlays(v, x);
        toast(v, R.id.action_next, "This is the last video.");
        assertShares(v, R.id.action_share, x);
    }

    // Previous from a file gone from its folder (no place among its neighbours) stops as at the
    // first file.
    @Test
    public void previousFromAFileGoneFromItsFolderStops() throws Exception {
        Object[][] cases = {{ImageViewActivity.class, ".png", R.id.image_view_menu_previous, "This is the first image."},
                {WebDocumentViewActivity.class, ".txt", R.id.action_previous, "This is the first document."},
                {PDFDocumentViewActivity.class, ".pdf", R.id.action_previous, "This is the first document."},
                {AudioViewActivity.class, ".mp3", R.id.action_previous, "This is the first audio file."},
                {VideoViewActivity.class, ".mp4", R.id.action_previous, "This is the first video."}};
        for (Object[] c : cases) {
            // Files from earlier rounds stay, but each viewer lists only its own kind.
            file("a" + c[1], 0, new byte[] {1});
            File gone = file("b" + c[1], 0, new byte[] {2});
            Intent intent = tapped((Class<?>) c[0], gone.getName());
            // Deleted after the tap, so the intent names a file the viewer's list no longer holds.
            gone.delete();
            // The unchecked cast holds because every case row lists a viewer activity class.
            toast(start((Class<? extends Activity>) c[0], intent), (int) c[2], (String) c[3]);
        }
    }

    // The stored sort 1 (name, as the Files sort dialog writes it) orders the picture and PDF
    // viewers by name.
    @Test
    public void storedNameSortOrdersPicturesAndPdfs() throws Exception {
        SecurePrefs.putPlain("sorting_method", "1");
        // Equal ages, so only the stored sort separates a from b; previous from b reaching a shows
        // name order.
        file("a.png", 0, new byte[50]);
        file("b.png", 0, new byte[10]);
        file("a.pdf", 0, new byte[50]);
        file("b.pdf", 0, new byte[10]);
        assertEquals("a.png", tap(open(ImageViewActivity.class, "b.png"), R.id.image_view_menu_previous));
        assertEquals("a.pdf", tap(open(PDFDocumentViewActivity.class, "b.pdf"), R.id.action_previous));
    }

    @Test
    public void textViewerShowsTheFile() throws Exception {
        File f = file("notes.txt", 0, "first line\nsecond line\n".getBytes());
        // Opened directly with full_path, not through Files.
        TextFileViewActivity v = start(TextFileViewActivity.class, new Intent().putExtra("full_path", f.getPath()));
        // The text is shown verbatim, line breaks and trailing newline included.
        assertEquals("first line\nsecond line\n", ((TextView) v.findViewById(R.id.text_content)).getText().toString());
    }
}
