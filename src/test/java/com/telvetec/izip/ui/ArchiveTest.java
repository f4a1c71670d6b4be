/*
 * Robolectric tests for ZipFileActivity, reached by tapping an archive in FilesActivity, and for
 * ZipSettingsActivity. Each test gets a folder t holding arch.zip with a.txt, b.txt and sub/c.txt.
 * Every entry's content is its own name, so an extracted file is checked by reading it.
 * openArchive must run before backToFiles: it records the request Files made, and backToFiles
 * answers that request with the archive screen's result.
 */
package com.telvetec.izip.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.AesKeyStrength;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import app.core.SecurePrefs;
import host.AppTest;
import res.R;

import static com.telvetec.izip.ui.FilesTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** An archive opened from Files, and the zip settings. */
public class ArchiveTest extends AppTest {
    File dir;
    FilesActivity files;
    IntentForResult opened;

    @Before
    public void makeArchive() throws Exception {
        // The folder sits under the app's files dir so that Files can browse it.
        dir = new File(app.getFilesDir(), "t");
        dir.mkdirs();
        zip(new File(dir, "arch.zip"), null, "a.txt", "b.txt", "sub/c.txt");
    }

    /** An archive whose entries hold their own names; AES-256 when a password is given. */
    static void zip(File f, String password, String... names) throws Exception {
        ZipParameters p = new ZipParameters();
        // The AES method is set on every entry but only takes effect when encryption is on, which
        // is when a password was given.
        p.setEncryptFiles(password != null);
        p.setEncryptionMethod(EncryptionMethod.AES);
        ZipFile z = new ZipFile(f, password == null ? null : password.toCharArray());
        for (String n : names) {
            p.setFileNameInZip(n);
            // Each entry is written from the bytes of its own name, which read later compares
            // against.
            z.addStream(new ByteArrayInputStream(n.getBytes()), p);
        }
        z.close();
    }

    /** Taps the archive's row in Files and opens the screen Files asks for. */
    ZipFileActivity openArchive(String name) {
        files = files(dir);
        tap(files, R.id.list_view, name);
        // Files starts the archive screen for a result, and that request is kept so backToFiles
        // can answer it.
        opened = shadowOf(files).getNextStartedActivityForResult();
        return start(ZipFileActivity.class, opened.intent);
    }

    /** Hands the archive screen's answer back to Files. */
    void backToFiles(Activity z) {
        assertTrue(z.isFinishing());
        shadowOf(files).receiveResult(opened.intent, shadowOf(z).getResultCode(), shadowOf(z).getResultIntent());
        idle();
    }

    static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()));
    }

    @Test
    public void openListsEntriesAndRefusesNonArchive() throws Exception {
        ZipFileActivity z = openArchive("arch.zip");
        assertEquals("a.txt,b.txt,sub/c.txt", names(z, R.id.opened_zipfile_listview));
        Files.write(new File(dir, "bad.zip").toPath(), "not a zip".getBytes());
        z = openArchive("bad.zip");
        // The failure dialog is picked by its message out of every dialog shown, not taken as the
        // latest one.
        Dialog failure = ShadowDialog.getShownDialogs().stream()
                .filter(d -> "Failed to open the selected file.".equals(shadowOf((AlertDialog) d).getMessage())).findFirst().get();
        ((AlertDialog) failure).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(z.isFinishing());
    }

    @Test
    public void extractAllThenSelected() throws Exception {
        SecurePrefs.putPlain("sorting_method", "1");
        file(new File(dir, "a.txt"), 1);
        ZipFileActivity z = openArchive("arch.zip");
        assertEquals(z.getString(R.string.extract_msg), message());
        // Accepting the first dialog extracts every entry into a folder named after the archive
        // without .zip, keeping sub as a subfolder.
        button(AlertDialog.BUTTON_POSITIVE);
        assertEquals("sub/c.txt", read(new File(dir, "arch/sub/c.txt")));
        assertEquals("a.txt", read(new File(dir, "arch/a.txt")));
        // unzipped_path carries the folder name relative to dir.
        assertEquals("arch", shadowOf(z).getResultIntent().getStringExtra("unzipped_path"));
        backToFiles(z);
        assertEquals("a.txt,arch,arch.zip", names(files, R.id.list_view));
        // Files must select the extracted folder arch, which is row 1 of a.txt, arch, arch.zip.
        assertEquals(1, ((ListView) files.findViewById(R.id.list_view)).getSelectedItemPosition());

        zip(new File(dir, "two.zip"), null, "a.txt", "b.txt", "sub/c.txt");
        z = openArchive("two.zip");
        // Declining the extract-all prompt leaves the list open for ticking.
        button(AlertDialog.BUTTON_NEGATIVE);
        tick(z, R.id.opened_zipfile_listview, "a.txt", "sub/c.txt");
        // With ticks present, action_extract_all extracts only the ticked entries, so b.txt is
        // left out.
        click(z, menu(z), R.id.action_extract_all);
        assertTrue(new File(dir, "two/a.txt").exists());
        assertTrue(new File(dir, "two/sub/c.txt").exists());
        assertFalse(new File(dir, "two/b.txt").exists());

        // An earlier selected entry that cannot be written fails the extraction.
        zip(new File(dir, "three.zip"), null, "a.txt", "b.txt", "sub/c.txt");
        // A folder already at three/a.txt stops the file a.txt from being written.
        new File(dir, "three/a.txt/x").mkdirs();
        z = openArchive("three.zip");
        button(AlertDialog.BUTTON_NEGATIVE);
        tick(z, R.id.opened_zipfile_listview, "a.txt", "sub/c.txt");
        click(z, menu(z), R.id.action_extract_all);
        assertEquals(z.getString(R.string.extraction_failed), message());
        assertFalse(z.isFinishing());
    }

    @Test
    public void encryptedArchiveAsksForThePassword() throws Exception {
        zip(new File(dir, "sec.zip"), "pw", "a.txt");
        ZipFileActivity z = openArchive("sec.zip");
        button(AlertDialog.BUTTON_POSITIVE);
        AlertDialog ask = dialog();
        assertEquals(z.getString(R.string.prompt_password), message());
        // An empty password and a wrong one each give the wrong-password toast, keep the prompt
        // showing and create no sec folder.
        for (String wrong : new String[] {"", "bad"}) {
            answer(wrong);
            assertEquals(z.getString(R.string.wrong_password), toast());
            assertTrue(ask.isShowing());
            assertFalse(new File(dir, "sec").exists());
        }
        answer("pw");
        assertEquals("a.txt", read(new File(dir, "sec/a.txt")));
        backToFiles(z);
        assertTrue(names(files, R.id.list_view).contains("sec"));
    }

    @Test
    public void addFilesPickedInFileChooser() throws Exception {
        file(new File(dir, "new1.txt"), 3);
        file(new File(dir, "new2.txt"), 4);
        ZipFileActivity z = openArchive("arch.zip");
        button(AlertDialog.BUTTON_NEGATIVE);
        click(z, menu(z), R.id.action_add_files);
        IntentForResult asked = shadowOf(z).getNextStartedActivityForResult();
        FileChooserActivity chooser = start(FileChooserActivity.class, asked.intent);
        ((ListView) chooser.findViewById(R.id.list_view)).performItemClick(null, 0, 0);
        idle();
        tap(chooser, R.id.list_view, "t");
        tick(chooser, R.id.list_view, "new1.txt", "new2.txt");
        bar(chooser, R.id.select_button);
        // The chooser's result is handed to the archive screen, which adds the ticked files.
        shadowOf(z).receiveResult(asked.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        idle();
        String[] shown = names(z, R.id.opened_zipfile_listview).split(",");
        java.util.Arrays.sort(shown);
        assertEquals("[a.txt, b.txt, new1.txt, new2.txt, sub/c.txt]", java.util.Arrays.toString(shown));
        // The archive file on disk must hold the same entries the screen shows.
        assertEquals(java.util.Arrays.toString(shown), entries(new File(dir, "arch.zip")).toString());
    }

    ZipSettingsActivity settings() {
        return start(ZipSettingsActivity.class, null);
    }

    static boolean checked(Activity a, int id) {
        return ((RadioButton) a.findViewById(id)).isChecked();
    }

    @Test
    public void premiumSettingsGiveAnAes256Archive() throws Exception {
        // Premium is bought first so the settings screen accepts the new choices.
        buyPremium();
        ZipSettingsActivity s = settings();
        // On a fresh start zip_method_0 is the checked method.
        assertTrue(checked(s, R.id.zip_method_0));
        s.findViewById(R.id.zip_method_3).performClick();
        s.findViewById(R.id.password_method_1).performClick();
        ((EditText) s.findViewById(R.id.password_field)).setText("k3y");
        bar(s, R.id.save_button);
        assertTrue(s.isFinishing());

        files = files(dir);
        Menu m = menu(files);
        // The menu is built before select_button switches Files into ticking mode; action_compress
        // then compresses the ticked archive.
        bar(files, R.id.select_button);
        tick(files, R.id.list_view, "arch.zip");
        click(files, m, R.id.action_compress);
        // The name typed into the prompt becomes aes.zip in dir.
        answer("aes");
        File aes = new File(dir, "aes.zip");
        assertEquals(AesKeyStrength.KEY_STRENGTH_256, new ZipFile(aes).getFileHeader("arch.zip").getAesExtraDataRecord().getAesKeyStrength());
        assertFalse(opens(aes, "bad"));
        assertTrue(opens(aes, "k3y"));
        // Opening with the right password is expected to leave out/arch.zip, whose length must
        // match the original's.
        assertEquals(new File(dir, "arch.zip").length(), new File(dir, "out/arch.zip").length());
    }

    @Test
    public void zipSettingsSaveOnlyForPremiumAndNeedThePassword() throws Exception {
        SecurePrefs.putPlain("zip_method", "2");
        // Stored values "2" and "1" must show as zip_method_2 and password_method_1.
        SecurePrefs.putPlain("password_method", "1");
        ZipSettingsActivity s = settings();
        assertTrue(checked(s, R.id.zip_method_2) && checked(s, R.id.password_method_1));
        s.findViewById(R.id.zip_method_3).performClick();
        // Without premium, saving shows the upgrade message and zip_method keeps its stored value.
        bar(s, R.id.save_button);
        assertEquals(s.getString(R.string.settings_upgrade_message), message());
        assertEquals("2", SecurePrefs.getPlain("zip_method"));
        button(AlertDialog.BUTTON_POSITIVE);
        // The dialog's positive button opens UpgradeActivity.
        assertEquals(UpgradeActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());

        buyPremium();
        // With premium bought, saving a password method while the password field is empty is
        // refused, and the screen stays open.
        bar(s, R.id.save_button);
        assertEquals(s.getString(R.string.password_required), message());
        assertFalse(s.isFinishing());
        assertEquals("2", SecurePrefs.getPlain("zip_method"));
    }
}
