/*
 * Stand-in for the unavailable Chilkat zip library: a working zip engine that hands the zip work
 * on to zip4j. This is one entry of an archive opened by CkZip. Only the members the app calls
 * are here.
 */
package com.chilkatsoft;

import net.lingala.zip4j.model.FileHeader;

public class CkZipEntry {

	final FileHeader header;

	CkZipEntry(FileHeader header) {
		this.header = header;
	}

	/**
	 * The entry's path inside the archive, for example "docs/a.txt". A folder's name has no
	 * trailing "/".
	 */
	public String get_FileName() {
		String name = header.getFileName();
		while (name.endsWith("/") || name.endsWith("\\")) {
			name = name.substring(0, name.length() - 1);
		}
		return name;
	}

	/**
	 * True when the entry is a folder.
	 */
	public boolean get_IsDirectory() {
		return header.isDirectory();
	}

	/**
	 * The entry's comment, "" when it has none.
	 */
	public String get_Comment() {
		String comment = header.getFileComment();
		return comment == null ? "" : comment;
	}

	/**
	 * The uncompressed size in bytes (0 for a folder).
	 */
	public long get_UncompressedLength64() {
		return header.getUncompressedSize();
	}
}
