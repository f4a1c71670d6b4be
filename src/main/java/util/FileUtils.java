/*
 * Static helpers for paths, copying, deleting and image decoding, built on java.io.File and
 * BitmapFactory. copy recurses through folders and hands every file to copyToFile, which streams
 * it in 64 KB chunks. delete recurses the other way, emptying a folder before removing it.
 */
package util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File system helpers working on plain path strings.
 */
public class FileUtils {

	/**
	 * Joins two path parts with one "/" between them. An empty or null part is dropped, so
	 * "/" joined with "" stays "/".
	 */
	public static String joinPath(String path1, String path2) {
		if (path1 == null || path1.length() == 0) {
			return path2 == null ? "" : path2;
		}
		if (path2 == null || path2.length() == 0) {
			return path1;
		}
		// Only one slash is trimmed from each side: "/" and "x" give "/x", while "a//" and "b"
		// give "a//b".
		if (path1.endsWith("/")) {
			path1 = path1.substring(0, path1.length() - 1);
		}
		if (path2.startsWith("/")) {
			path2 = path2.substring(1);
		}
		return path1 + "/" + path2;
	}

	public static boolean exists(String path) {
		return new File(path).exists();
	}

	public static boolean makeDir(String path) {
		return new File(path).mkdirs();
	}

	/**
	 * Copies a file, or a folder with all its contents.
	 */
	public static void copy(File src, File dst) throws IOException {
		// Onto itself or into itself would truncate the source or never end.
		if ((dst.getCanonicalPath() + "/").startsWith(src.getCanonicalPath() + "/")) {
			// The trailing "/" makes the check match whole path segments. Copying /d/a to /d/ab
			// passes, while /d/a to /d/a or to /d/a/x throws here.
			throw new IOException("Cannot copy " + src + " into itself");
		}
		if (src.isDirectory()) {
			if (!dst.isDirectory() && !dst.mkdirs()) {
				throw new IOException("Cannot create " + dst);
			}
			for (File child : src.listFiles()) {
				copy(child, new File(dst, child.getName()));
			}
		} else {
			// Any existing file at dst is overwritten, since FileOutputStream truncates it.
			copyToFile(new FileInputStream(src), dst.getAbsolutePath());
		}
	}

	/**
	 * Deletes a file, or a folder with all its contents.
	 */
	public static boolean delete(File file) {
		// listFiles returns null for a plain file, which makes it a leaf. Children go first
		// because File.delete fails on a non-empty folder, and a child that remains makes the
		// final delete return false.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		return file.delete();
	}

	public static boolean rename(String from, String to) {
		return new File(from).renameTo(new File(to));
	}

	/**
	 * Returns fileName when it is free in dir, else the first free "base (n).ext".
	 */
	public static String getUniqueFileName(String dir, String fileName) {
		String name = fileName;
		int dot = fileName.lastIndexOf('.');
		// dot > 0 keeps a name that starts with a dot whole, so ".hidden" becomes ".hidden (1)".
		// Only the last dot splits the name, so "x.tar.gz" becomes "x.tar (1).gz".
		String base = dot > 0 ? fileName.substring(0, dot) : fileName;
		String ext = dot > 0 ? fileName.substring(dot) : "";
		for (int i = 1; exists(joinPath(dir, name)); i++) {
			name = base + " (" + i + ")" + ext;
		}
		return name;
	}

	/**
	 * Writes the stream into the file at path and closes the stream.
	 */
	public static void copyToFile(InputStream in, String path) throws IOException {
		// Both streams close when the copy ends or throws, and the input closes even when the
		// output file cannot be opened.
		try (InputStream is = in; OutputStream out = new FileOutputStream(path)) {
			byte[] buffer = new byte[65536];
			int len;
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		}
	}

	/**
	 * The last segment of a path: "/a/b.txt" gives "b.txt".
	 */
	public static String getFileName(String path) {
		return new File(path).getName();
	}

	/**
	 * Decodes the picture with the smallest power-of-two sample size that fits it within width
	 * by height.
	 */
	public static Bitmap decodeSampledBitmap(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Uses integer division against the bounds read above. For 4000x3000 into 1000x1000 the
		// sample goes 1, 2, 4 and stops at 4, giving 1000x750.
		while (options.outWidth / sample > width || options.outHeight / sample > height) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
