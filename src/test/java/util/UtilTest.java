/*
 * Exercises three helpers under Robolectric: FileUtils path joining; collision-avoiding file names
 * together with recursive copy and delete, run against a JUnit temporary folder; and TextCipher,
 * checking that text encrypted under one key decrypts under that key and fails under another.
 */
package util;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void joinPathDropsEmptyPartsAndDoubledSlashes() {
        // A trailing slash on the first part and a leading slash on the second collapse into one
        // separator. An empty or null part is dropped, and the other part comes back unchanged.
        assertEquals("/a/b", FileUtils.joinPath("/a/", "/b"));
        assertEquals("/", FileUtils.joinPath("/", ""));
        assertEquals("b", FileUtils.joinPath("", "b"));
        assertEquals("/a", FileUtils.joinPath("/a", null));
    }

    @Test
    public void uniqueNameSkipsTakenNamesAndCopyAndDeleteTakeFolderContents() throws Exception {
        File dir = tmp.newFolder("d");
        // With nothing in the folder, the requested name comes back as is. Once "a.zip" and "a
        // (1).zip" exist, a counter is put before the extension and advanced past both taken
        // names.
        assertEquals("a.zip", FileUtils.getUniqueFileName(dir.getPath(), "a.zip"));
        new File(dir, "a.zip").createNewFile();
        new File(dir, "a (1).zip").createNewFile();
        assertEquals("a (2).zip", FileUtils.getUniqueFileName(dir.getPath(), "a.zip"));

        File copy = new File(tmp.getRoot(), "copy");
        // The copy target does not exist beforehand, so copy has to create it and carry the
        // folder's files across.
        FileUtils.copy(dir, copy);
        assertTrue(new File(copy, "a (1).zip").isFile());
        assertTrue(FileUtils.delete(copy));
        assertFalse(copy.exists());
    }

    @Test
    public void cipherRoundTripsAndRefusesAnotherKey() throws Exception {
        String secret = new TextCipher("key-1").encrypt("YES");
        assertEquals("YES", new TextCipher("key-1").decrypt(secret));
        // Any exception counts as a refusal. fail() throws AssertionError, which is an Error and
        // not an Exception, so the catch below does not swallow it.
        try {
            new TextCipher("key-2").decrypt(secret);
            fail("decrypted under another key");
        } catch (Exception expected) {
        }
    }
}
