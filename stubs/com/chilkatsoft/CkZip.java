/*
 * Stand-in for the unavailable Chilkat zip library: a working zip engine that hands the zip work
 * on to zip4j. Only the members the app calls are here.
 *
 * Files appended with AppendFiles are kept in a list and only read when the archive is written
 * (WriteZip or WriteZipAndClose). Entry names are relative to the append-from folder, so a
 * folder keeps its inner paths.
 */
package com.chilkatsoft;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.io.inputstream.ZipInputStream;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.AesKeyStrength;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CkZip {

	/** Value of put_Encryption / get_Encryption for WinZip AES; 0 means no AES. */
	private static final int AES = 4;

	private String zipPath;
	private ZipFile zipFile;
	private boolean isNew;

	// One group per AppendFiles call: the files and the folder their names are relative to.
	private final List<String> groupRoots = new ArrayList<String>();
	private final List<List<File>> groupFiles = new ArrayList<List<File>>();

	private String appendFromDir;
	private String password;
	private int encryption;
	private int keyLength = 256;
	private boolean passwordProtect;
	private String lastError = "";

	/**
	 * Licence check. There is no licence in this stand-in, so it always returns false; the
	 * engine works anyway.
	 */
	public boolean h(String unlockCode) {
		lastError = "No licence check in this stand-in.";
		return false;
	}

	/**
	 * Starts a new, empty archive that will be written to path. Nothing is written yet.
	 */
	public boolean NewZip(String path) {
		close();
		lastError = "";
		zipPath = path;
		isNew = true;
		return true;
	}

	/**
	 * Opens an existing archive. Returns false when the file is missing or is not a zip archive.
	 */
	public boolean OpenZip(String path) {
		close();
		lastError = "";
		File file = new File(path);
		if (!file.isFile()) {
			lastError = "File not found: " + path;
			return false;
		}
		ZipFile archive = new ZipFile(file);
		if (!archive.isValidZipFile()) {
			lastError = "Not a zip archive: " + path;
			closeQuietly(archive);
			return false;
		}
		// The encryption settings follow the archive, so appended files are encrypted the same way.
		encryption = 0;
		passwordProtect = false;
		try {
			for (FileHeader header : archive.getFileHeaders()) {
				if (header.getEncryptionMethod() == EncryptionMethod.AES) {
					encryption = AES;
				} else if (header.getEncryptionMethod() == EncryptionMethod.ZIP_STANDARD) {
					passwordProtect = true;
				}
			}
		} catch (IOException e) {
			lastError = "Cannot read " + path + ": " + e.getMessage();
			closeQuietly(archive);
			return false;
		}
		zipFile = archive;
		zipPath = path;
		isNew = false;
		return true;
	}

	/** 4 gives AES encryption when writing (see put_EncryptKeyLength), 0 none. */
	public void put_Encryption(int value) {
		// Any value other than 4 is written without encryption here, whereas in Chilkat the values
		// 1 to 3 select other ciphers.
		encryption = value;
	}

	/** AES key length in bits: 128 or 256. */
	public void put_EncryptKeyLength(int bits) {
		keyLength = bits;
	}

	/** Password for AES encryption; the same password as SetPassword and put_DecryptPassword. */
	public void put_EncryptPassword(String pw) {
		// All three password setters write this one field, so the last call wins. In Chilkat the
		// encrypt, ZipCrypto and decrypt passwords are separate settings.
		password = pw;
	}

	/** true gives ZipCrypto encryption when writing, unless AES is chosen. */
	public void put_PasswordProtect(boolean value) {
		passwordProtect = value;
	}

	/**
	 * Password for ZipCrypto encryption; the same password as put_EncryptPassword and
	 * put_DecryptPassword.
	 */
	public void SetPassword(String pw) {
		password = pw;
	}

	/** Password used to read (and to write) the archive. */
	public void put_DecryptPassword(String pw) {
		password = pw;
	}

	/** Folder that appended entry names are relative to. */
	public void put_AppendFromDir(String dir) {
		appendFromDir = dir;
	}

	/** Extraction always replaces files that already exist, the only way the app asks for. */
	public void put_OverwriteExisting(boolean overwrite) {
	}

	/**
	 * Folder for temporary files. Not needed: zip4j keeps its temporary files next to the
	 * archive.
	 */
	public void put_TempDir(String dir) {
	}

	/**
	 * Adds a file or folder (given by full path, or relative to the append-from folder). With
	 * recurse a folder is added with all its contents. The files are read when the archive is
	 * written.
	 */
	public boolean AppendFiles(String path, boolean recurse) {
		lastError = "";
		if (zipPath == null) {
			lastError = "No archive: call NewZip or open one first.";
			return false;
		}
		File file = new File(path);
		if (!file.isAbsolute() && appendFromDir != null) {
			file = new File(appendFromDir, path);
		}
		file = file.getAbsoluteFile();
		if (!file.exists()) {
			lastError = "File not found: " + file.getPath();
			return false;
		}
		// Names are relative to the append-from folder when the file is inside it, otherwise
		// relative to the file's own folder.
		String root = file.getParent();
		if (appendFromDir != null) {
			String dir = new File(appendFromDir).getAbsolutePath();
			String prefix = dir.endsWith(File.separator) ? dir : dir + File.separator;
			if (file.getPath().startsWith(prefix)) {
				root = dir;
			}
		}
		List<File> files = new ArrayList<File>();
		collect(file, recurse, files);
		groupRoots.add(root);
		groupFiles.add(files);
		return true;
	}

	private void collect(File file, boolean recurse, List<File> files) {
		files.add(file);
		if (recurse && file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					collect(child, true, files);
				}
			}
		}
	}

	/**
	 * Writes the archive and keeps it open, so get_NumEntries and GetEntryByIndex list the new
	 * entries.
	 */
	public boolean WriteZip() {
		lastError = "";
		if (zipPath == null) {
			lastError = "No archive to write.";
			return false;
		}
		ZipParameters params = new ZipParameters();
		if (encryption == AES || passwordProtect) {
			if (password == null || password.length() == 0) {
				lastError = "A password is needed to write an encrypted archive.";
				return false;
			}
			params.setEncryptFiles(true);
			if (encryption == AES) {
				params.setEncryptionMethod(EncryptionMethod.AES);
				// Any length other than 128 is written as 256-bit here, including 192, which
				// Chilkat also accepts.
				params.setAesKeyStrength(keyLength == 128 ? AesKeyStrength.KEY_STRENGTH_128
						: AesKeyStrength.KEY_STRENGTH_256);
			} else {
				params.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
			}
		}
		File target = new File(zipPath);
		try {
			if (isNew) {
				// NewZip replaces any file already there.
				if (target.exists() && !target.delete()) {
					throw new IOException("Cannot replace " + zipPath);
				}
			}
			if (zipFile == null) {
				zipFile = new ZipFile(target);
			}
			if (password != null && password.length() > 0) {
				zipFile.setPassword(password.toCharArray());
			}
			for (int i = 0; i < groupFiles.size(); i++) {
				params.setDefaultFolderPath(groupRoots.get(i));
				zipFile.addFiles(groupFiles.get(i), params);
			}
		} catch (IOException e) {
			lastError = "Cannot write " + zipPath + ": " + e.getMessage();
			if (isNew) {
				// Do not leave a half-written new archive behind.
				closeQuietly(zipFile);
				zipFile = null;
				target.delete();
			}
			return false;
		}
		groupRoots.clear();
		groupFiles.clear();
		isNew = false;
		return true;
	}

	/**
	 * Writes the archive, then closes it.
	 */
	public boolean WriteZipAndClose() {
		boolean success = WriteZip();
		String error = lastError;
		close();
		lastError = error;
		return success;
	}

	/**
	 * Number of entries in the open archive (0 when none is open).
	 */
	public int get_NumEntries() {
		List<FileHeader> headers = headers();
		return headers == null ? 0 : headers.size();
	}

	/**
	 * Entry at index, or null when the index is out of range.
	 */
	public CkZipEntry GetEntryByIndex(int index) {
		List<FileHeader> headers = headers();
		if (headers == null || index < 0 || index >= headers.size()) {
			return null;
		}
		return new CkZipEntry(headers.get(index));
	}

	private List<FileHeader> headers() {
		if (zipFile == null) {
			return null;
		}
		try {
			return zipFile.getFileHeaders();
		} catch (IOException e) {
			lastError = "Cannot read " + zipPath + ": " + e.getMessage();
			return null;
		}
	}

	/** True when the archive (or the new one's settings) uses ZipCrypto. */
	public boolean get_PasswordProtect() {
		return passwordProtect;
	}

	/** 4 when the archive (or the new one's settings) uses AES, 0 otherwise. */
	public int get_Encryption() {
		return encryption;
	}

	/**
	 * Checks the password set with put_DecryptPassword against the archive by decrypting an
	 * encrypted entry in full. An archive with no encrypted entry needs no password, so it returns
	 * true.
	 */
	public boolean VerifyPassword() {
		lastError = "";
		List<FileHeader> headers = headers();
		if (headers == null) {
			lastError = "No archive is open.";
			return false;
		}
		FileHeader test = null;
		for (FileHeader header : headers) {
			// A non-empty entry is preferred: an empty one proves little.
			if (header.isEncrypted() && !header.isDirectory()
					&& (test == null || test.getUncompressedSize() == 0)) {
				test = header;
			}
		}
		if (test == null) {
			return true;
		}
		if (password == null || password.length() == 0) {
			lastError = "No password set.";
			return false;
		}
		zipFile.setPassword(password.toCharArray());
		ZipInputStream in = null;
		try {
			in = zipFile.getInputStream(test);
			byte[] buffer = new byte[8192];
			while (in.read(buffer) != -1) {
			}
			return true;
		} catch (Exception e) {
			lastError = "Wrong password: " + e.getMessage();
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Extracts every entry into dir, keeping the inner paths.
	 */
	public boolean Extract(String dir) {
		lastError = "";
		List<FileHeader> headers = headers();
		if (headers == null) {
			lastError = "No archive is open.";
			return false;
		}
		try {
			usePassword();
			zipFile.extractAll(dir);
			return true;
		} catch (Exception e) {
			lastError = "Extraction failed: " + e.getMessage();
			return false;
		}
	}

	/**
	 * Extracts one entry into dir, keeping its inner path. A folder entry brings its contents.
	 */
	public boolean ExtractOne(CkZipEntry entry, String dir) {
		lastError = "";
		if (zipFile == null || entry == null) {
			lastError = zipFile == null ? "No archive is open." : "No entry given.";
			return false;
		}
		try {
			usePassword();
			zipFile.extractFile(entry.header, dir);
			return true;
		} catch (Exception e) {
			lastError = "Extraction of " + entry.header.getFileName() + " failed: " + e.getMessage();
			return false;
		}
	}

	/**
	 * Text of the last error, "" when the last call succeeded. Never null.
	 */
	public String lastErrorText() {
		return lastError;
	}

	private void usePassword() {
		if (password != null && password.length() > 0) {
			zipFile.setPassword(password.toCharArray());
		}
	}

	private void close() {
		closeQuietly(zipFile);
		zipFile = null;
		zipPath = null;
		isNew = false;
		groupRoots.clear();
		groupFiles.clear();
	}

	private static void closeQuietly(ZipFile archive) {
		if (archive != null) {
			try {
				archive.close();
			} catch (IOException e) {
			}
		}
	}
}
