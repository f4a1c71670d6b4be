/*
 * Turns one zip entry description into a FileItem. Both kinds copy name and title. Folders copy
 * only their comment and get an empty extension. Files also copy comment, modified time and size,
 * and get a FileType chosen by extension.
 */
package app.core;

import zipentry.ZipEntryInfo;
import zipentry.ZipFileEntry;
import zipentry.ZipFolderEntry;

public class ArchiveEntry extends FileItem {
    String entryComment;
    String title;

    /**
     * Any entry that is not a ZipFolderEntry must be a ZipFileEntry, or the cast below throws
     * ClassCastException.
     */
    public ArchiveEntry(ZipEntryInfo entry) {
        super();
        name = entry.getName();
        path = name;
        fromArchive = false;
        current = false;
        title = entry.getTitle();
        if(entry instanceof ZipFolderEntry) {
            ZipFolderEntry folderEntry = (ZipFolderEntry) entry;
            setFolder(true);
            type = FileType.FOLDER;
            baseName = name;
            entryComment = folderEntry.getComment();
            isFolderFlag = true;
            extension = "";
        } else {
            ZipFileEntry fileEntry = (ZipFileEntry) entry;
            entryComment = fileEntry.getComment();
            modified = fileEntry.getModified();
            size = fileEntry.getSize();
            type = FileType.UNKNOWN;
            // Splits at the last dot and keeps the dot in the extension: "a.tar.gz" gives
            // extension ".gz" and baseName "a.tar", while ".rc" gives baseName "".
            int index = name.lastIndexOf('.');
            if (index >= 0) {
                extension = name.substring(index);
                baseName = name.substring(0, index);
            } else {
                extension = "";
                baseName = name;
            }
            // The first constant in declaration order whose matchesExtension accepts the extension
            // wins; with no match the type stays UNKNOWN.
            FileType[] types = FileType.values();
            for (FileType t : types) {
                if (t.matchesExtension(extension)) {
                    type = t;
                    break;
                }
            }
        }
    }

    public String getTitle() {
        return title;
    }
}
