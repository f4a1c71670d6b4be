/*
 * Describes one entry of a file list, built either from a java.io.File or from a zip archive
 * entry, with name, base name, extension, size, date and folder flag. Its FileType is found by
 * matching the extension against each FileType's list. The static comparators sort these items by
 * name, date, extension or size. The current and selected flags are list state kept on the item.
 * No constructor sets path, so setPath must be called before getFile or getFullPath is used.
 */
package app.core;

import com.chilkatsoft.CkZipEntry;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import res.DrawableRes;
import util.FileUtils;

/**
 *
 * holds meta data for a file, works both with archive items as well as file system files
 *
 */
public class FileItem {
	/**
	 * Orders names without regard to case by comparing upper-cased copies, so "a.txt" and "A.TXT"
	 * compare equal and "b.txt" sorts after "A.txt".
	 */
	public static Comparator<FileItem> byName = new Comparator<FileItem>() {
		public int compare(FileItem lhs, FileItem rhs) {
			String leftStr = lhs.getName();
			String rightStr = rhs.getName();
			return leftStr.toUpperCase().compareTo(rightStr.toUpperCase());
		}
	};
	/**
	 * Newest first, because the arguments are compared in reverse. A missing date, as on archive
	 * items, counts as the moment of comparison, so those items sort ahead of items with past
	 * dates.
	 */
	public static Comparator<FileItem> byDate = new Comparator<FileItem>() {
		public int compare(FileItem lhs, FileItem rhs) {
			Date leftDate = lhs.getModified();
			Date rightDate = rhs.getModified();
			if (leftDate == null) {
				leftDate = new Date();
			}
			if (rightDate == null) {
				rightDate = new Date();
			}
			return rightDate.compareTo(leftDate);
		}
	};
	/**
	 * Name order reversed.
	 */
	public static Comparator<FileItem> BY_NAME_DESC = Collections.reverseOrder(byName);
	/**
	 * Oldest first, byDate reversed.
	 */
	public static Comparator<FileItem> BY_DATE_ASC = Collections.reverseOrder(byDate);
	/**
	 * Orders by extension, leading dot included, without regard to case. Names without a dot and
	 * folders have an empty extension, so they sort first.
	 */
	public static Comparator<FileItem> byExtension = new Comparator<FileItem>() {
		public int compare(FileItem lhs, FileItem rhs) {
			String leftStr = lhs.getExtension();
			String rightStr = rhs.getExtension();
			return leftStr.toUpperCase().compareTo(rightStr.toUpperCase());
		}
	};
	/**
	 * Ascending size. For file-system folders, size holds an entry count rather than bytes.
	 */
	public static Comparator<FileItem> bySize = new Comparator<FileItem>() {
		public int compare(FileItem lhs, FileItem rhs) {
			return Long.compare(lhs.getSize(), rhs.getSize());
		}
	};
	
	/**
	 * Keeps the leading dot, e.g. ".PDF" for "report.PDF", and is empty when the name has no dot.
	 */
	String extension;
	FileType type;
	Date modified;
	String baseName;
	String comment;
	boolean isFolderFlag;
	String name;
	String path;
	/**
	 * Bytes for files and archive entries, and the number of directory entries for file-system
	 * folders.
	 */
	long size;
	/**
	 * current marks the item whose name matched the currentName constructor argument; callers set
	 * selected through setSelected.
	 */
	boolean current;
	boolean selected;
    /**
     * True only for items built from a CkZipEntry.
     */
    boolean fromArchive;

	/**
	 * Leaves every field at its default, so name, extension and type stay null until something
	 * sets them.
	 */
	public FileItem() {
	}

	/**
	 * Returns true as soon as an entry of ZipOptions.excludedFiles equals the name, ignoring case.
	 * The two prefix tests sit inside the same loop, so they are only checked while those entries
	 * are being iterated.
	 */
	public boolean isIgnored() {
		for (String filename : ZipOptions.excludedFiles) {
			if (filename.equalsIgnoreCase(this.name)) {
				return true;
			} else if (this.name.startsWith("PersistedInstallation.")) {
				return true;
			} else if (this.name.startsWith(".com.google.firebase.crashlytics.files")) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Only a true argument has an effect: it sets the flag and switches the type to FOLDER. A
	 * false argument leaves both unchanged.
	 */
	public void setFolder(boolean isFolder) {
		if (isFolder) {
			this.isFolderFlag = isFolder;
			this.setType(FileType.FOLDER);
		}
	}
	
	/**
	 * Builds an item from the file system, taking modified from lastModified; path is left unset.
	 */
	public FileItem(File file) {
		this.name = file.getName();
		this.fromArchive = false;
		this.current = false;
		this.modified = new Date(file.lastModified());
		
		// For files, the name is split at its last dot, so "archive.tar.gz" gives extension ".gz"
		// and base name "archive.tar". FileType values are then tried in declaration order, and
		// the first whose list holds the extension wins; if none does, the type stays UNKNOWN.
		if (!file.isDirectory()) {
			
			this.type = FileType.UNKNOWN;
			int dot = name.lastIndexOf('.');
			// The test dot >= 0 includes a leading dot, so ".nomedia" gets extension ".nomedia"
			// and an empty base name.
			if (dot >= 0) {
				this.extension = name.substring(dot);
				this.baseName = name.substring(0, dot);
			} else {
				this.extension = "";
				this.baseName = name;
			}
			
			FileType[] types = FileType.values();
			for (FileType t : types) {
				if (t.matchesExtension(this.extension)) {
					this.type = t;
					break;
				}
			}
			this.size = file.length();		
			
		} else {
			// For folders, size becomes the number of listed entries, or 0 when list() returns
			// null, as it does for a directory that can't be read.
			this.type = FileType.FOLDER;
			this.baseName = this.name;
			if (file.list() != null) {
				this.size = file.list().length;
			} else {
				this.size = 0;
			}
			this.isFolderFlag = true;
			this.extension = "";
		}
		
	}

	public FileItem(File file, String currentName) {
		this(file);
		// Marks the item whose name equals currentName; currentName must not be null.
		this.current = currentName.equals(this.getName());
	}


	/**
	 * constructor for items from archive
	 * @param entry
	 */
	public FileItem(CkZipEntry entry) {
		// Archive entries take name, folder flag, comment and the 64-bit uncompressed size from
		// the entry; modified stays null and path is unset.
		this.fromArchive = true;
		this.name = entry.get_FileName();
		this.current = false;
		this.isFolderFlag = entry.get_IsDirectory();
		this.comment = entry.get_Comment();
		this.size = entry.get_UncompressedLength64();
		
		// When the name has a dot, the type comes only from the extension, even for a directory
		// entry. FOLDER is chosen only when there is no dot and the entry is a directory.
		int dot = name.lastIndexOf('.');
		if (dot != -1) {
			this.extension = name.substring(dot);
			this.baseName = name.substring(0, dot);
			
			this.type = FileType.UNKNOWN;
			
			FileType[] types = FileType.values();
			for (FileType t : types) {
				if (t.matchesExtension(this.extension)) {
					this.type = t;
					break;
				}
			}
			
		} else {
			this.extension = "";
			this.baseName = this.name;
			if (this.isFolderFlag) {
				this.type = FileType.FOLDER;
			} else {
				this.type = FileType.UNKNOWN;
			}
		}
	}


	/**
	 * Folders print their entry count, so 12 gives "12 items". Other sizes use the largest unit
	 * whose threshold the size strictly exceeds, with integer division: 1536 bytes gives "size: 1
	 * K", 1024 gives "size: 1024 Bytes" and 3221225472 gives "size: 3 G".
	 */
	public String formatSize() {
		if (this.isFolder()) {
			return this.size + " items";
		}
		int fsize;
		String unit;
		if (this.size > 1099511627776L) {
			fsize = (int) (this.size / 1099511627776L);
			unit = " T";
		} else if (this.size > 1073741824) {
			fsize = (int) (this.size / 1073741824L);
			unit = " G";
		} else if (this.size > 1048576) {
			fsize = (int) (this.size / 1048576);
			unit = " M";
		} else if (this.size > 1024) {
			fsize = (int) (this.size / 1024);
			unit = " K";
		} else {
			fsize = (int) this.size;
			unit = " Bytes";
		}
		return "size: " + fsize + unit;
	}

	
	/**
	 * Joins path and name through FileUtils.joinPath, which relies on setPath having been called.
	 */
	public String getFullPath() {
		return FileUtils.joinPath(path, name);
	}

	/**
	 * Builds the File from path and name; while path is still null, java.io.File treats name alone
	 * as a relative path.
	 */
	public File getFile() {
		return new File(this.path, this.name);
	}
	
	public String getExtension() {
		return extension;
	}

	public FileType getType() {
		return type;
	}

	public Date getModified() {
		return modified;
	}

	public String getComment() {
		return comment;
	}

	public String getName() {
		return name;
	}
	
	public String getBaseName() {
		return baseName;
	}

	public String getPath() {
		return path;
	}

	public long getSize() {
		return size;
	}

	/**
	 * Returns the flag, which can differ from getType() == FOLDER for an archive directory whose
	 * name contains a dot.
	 */
	public boolean isFolder() {
		return isFolderFlag;
	}
	

	public boolean isCurrent() {
		return current;
	}
	
	public boolean isSelected() {
		return selected;
	}

	public boolean isFromArchive() {
		return fromArchive;
	}
	
	public void setType(FileType type) {
		this.type = type;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setPath(String path) {
		this.path = path;
	}
	
	


	
	/**
	 * Each constant lists the extensions it recognises, with their leading dots, plus two int ids
	 * from DrawableRes. The constructors test the constants in declaration order and stop at the
	 * first match.
	 */
	public static enum FileType {
		APK {
			@Override
			public String[] getExtensions() {
				return new String[] { ".apk" };
			}
			@Override
			public int getNameRes() {
				return DrawableRes.nameApk;
			}
			@Override
			public int getIconRes() {
				return DrawableRes.nameApk;
			}
		}, 
		DOC  {
			@Override
			public String[] getExtensions() {
				return new String[] { ".doc", ".docx" };
			}
			@Override
			public int getNameRes() {
				return DrawableRes.nameDoc;
			}
			@Override
			public int getIconRes() {
				return DrawableRes.iconDoc;
			}
		}, 
		PDF  {
			@Override
			public String[] getExtensions() {
				return new String[] { ".pdf" };
			}
			@Override
			public int getNameRes() {
				return DrawableRes.namePdf;
			}
			@Override
			public int getIconRes() {
				return DrawableRes.iconPdf;
			}
		}, 
		PPT  {
			@Override
			public String[] getExtensions() {
				return new String[] { ".ppt", ".pptx" };
			}
			@Override
			public int getNameRes() {
				return DrawableRes.namePpt;
			}
			@Override
			public int getIconRes() {
				return DrawableRes.iconPpt;
			}
		}, 
		XLS  {
			@Override
			public String[] getExtensions() {
				return new String[] { ".xls", ".xlsx" };
			}
			@Override
			public int getNameRes() {
				return DrawableRes.nameXls;
			}
			@Override
			public int getIconRes() {
				return DrawableRes.iconXls;
			}
		}, 
		TXT  {
			@Override
			public String[] getExtensions() {
				return new String[] { ".txt" };
			}
			@Override
			public int getNameRes() {
				return DrawableRes.nameTxt;
			}
			@Override
			public int getIconRes() {
				return DrawableRes.iconTxt;
			}
		}, 
		PIC  {
			@Override
			public String[] getExtensions() {
				return new String[] { ".gif", ".jpg", ".jpeg", ".png", ".bmp", ".heic", ".webp" };
			}
			@Override
			public int getNameRes() {
				return DrawableRes.namePic;
			}
			@Override
			public int getIconRes() {
				return DrawableRes.iconPic;
			}
		},
		C  {
			@Override
			public String[] getExtensions() {
				return new String[] { ".c" };
			}
			@Override
			public int getNameRes() {
				return DrawableRes.nameC;
			}
			@Override
			public int getIconRes() {
				return DrawableRes.iconC;
			}
		},
		CPP  {
			@Override
			public String[] getExtensions() {
				return new String[] { ".cpp" };
			}
			@Override
			public int getNameRes() {
				return DrawableRes.nameCpp;
			}
			@Override
			public int getIconRes() {
				return DrawableRes.iconCpp;
			}
		},
		CSV  {
			@Override
			public String[] getExtensions() {
				return new String[] { ".csv" };
			}
			@Override
			public int getNameRes() {
				return DrawableRes.nameCsv;
			}
			@Override
			public int getIconRes() {
				return DrawableRes.iconCsv;
			}
		},
		/**
		 * "NA" has no leading dot, so an extension taken from a name never matches it; items get
		 * FOLDER only by direct assignment.
		 */
		FOLDER  {
			@Override
			public String[] getExtensions() {
				return new String[] { "NA" };
			}
			@Override
			public int getNameRes() {
				return DrawableRes.nameFolder;
			}
			@Override
			public int getIconRes() {
				return DrawableRes.nameFolder;
			}
		},
		H  {
			@Override
			public String[] getExtensions() {
				return new String[] { ".h" };
			}
			@Override
			public int getNameRes() {
				return DrawableRes.nameH;
			}
			@Override
			public int getIconRes() {
				return DrawableRes.iconH;
			}
		},
		HTML  {
			@Override
			public String[] getExtensions() {
				return new String[] { ".html", ".htm", ".asp", ".php", ".aspx", ".xml", ".xsd" };
			}
			@Override
			public int getNameRes() {
				return DrawableRes.nameHtml;
			}
			@Override
			public int getIconRes() {
				return DrawableRes.iconHtml;
			}
		},
		JAVA  {
			@Override
			public String[] getExtensions() {
				return new String[] { ".java" };
			}
			@Override
			public int getNameRes() {
				return DrawableRes.nameJava;
			}
			@Override
			public int getIconRes() {
				return DrawableRes.iconJava;
			}
		},
		JS  {
			@Override
			public String[] getExtensions() {
				return new String[] { ".js", ".sh", ".bash",  ".perl", ".pl", ".sql" };
			}
			@Override
			public int getNameRes() {
				return DrawableRes.nameJs;
			}
			@Override
			public int getIconRes() {
				return DrawableRes.iconJs;
			}
		},
		KEYNOTE  {
			@Override
			public String[] getExtensions() {
				return new String[] { ".keynote" };
			}
			@Override
			public int getNameRes() {
				return DrawableRes.nameKeynote;
			}
			@Override
			public int getIconRes() {
				return DrawableRes.iconKeynote;
			}
		},
		M  {
			@Override
			public String[] getExtensions() {
				return new String[] { ".m" };
			}
			@Override
			public int getNameRes() {
				return DrawableRes.nameM;
			}
			@Override
			public int getIconRes() {
				return DrawableRes.iconM;
			}
		},
		MM  {
			@Override
			public String[] getExtensions() {
				return new String[] { ".mm" };
			}
			@Override
			public int getNameRes() {
				return DrawableRes.nameMm;
			}
			@Override
			public int getIconRes() {
				return DrawableRes.iconMm;
			}
		},
		MUSIC  {
			@Override
			public String[] getExtensions() {
				return new String[] { ".mp3", ".m4a", ".m4p", ".wav", ".aac", ".flac", ".mid", ".xmf", ".mxmf", ".rtttl", ".rtx", ".ota", ".imy", ".ogg" };
			}
			@Override
			public int getNameRes() {
				return DrawableRes.nameMusic;
			}
			@Override
			public int getIconRes() {
				return DrawableRes.iconMusic;
			}
		},
		NUMBERS  {
			@Override
			public String[] getExtensions() {
				return new String[] { ".numbers" };
			}
			@Override
			public int getNameRes() {
				return DrawableRes.nameNumbers;
			}
			@Override
			public int getIconRes() {
				return DrawableRes.iconNumbers;
			}
		},
		PAGES  {
			@Override
			public String[] getExtensions() {
				return new String[] { ".pages" };
			}
			@Override
			public int getNameRes() {
				return DrawableRes.namePages;
			}
			@Override
			public int getIconRes() {
				return DrawableRes.iconPages;
			}
		},
		RM  {
			@Override
			public String[] getExtensions() {
				return new String[] { ".rm" };
			}
			@Override
			public int getNameRes() {
				return DrawableRes.nameRm;
			}
			@Override
			public int getIconRes() {
				return DrawableRes.iconRm;
			}
		},
		CSS  {
			@Override
			public String[] getExtensions() {
				return new String[] { ".css" };
			}
			@Override
			public int getNameRes() {
				return DrawableRes.nameCss;
			}
			@Override
			public int getIconRes() {
				return DrawableRes.iconCss;
			}
		},
		VIDEO  {
			@Override
			public String[] getExtensions() {
				return new String[] { ".mov", ".vod", ".mp4", ".3gp", ".ts", ".webm", ".wkv" };
			}
			@Override
			public int getNameRes() {
				return DrawableRes.nameVideo;
			}
			@Override
			public int getIconRes() {
				return DrawableRes.iconRm;
			}
		},
		ZIP  {
			@Override
			public String[] getExtensions() {
				return new String[] { ".zip", ".7z", ".gz", ".zipx", ".tar" };
			}
			@Override
			public int getNameRes() {
				return DrawableRes.nameZip;
			}
			@Override
			public int getIconRes() {
				return DrawableRes.nameZip;
			}
		},
		/**
		 * This is the fallback type. "*" is compared literally, not as a wildcard, so it matches
		 * no real extension.
		 */
		UNKNOWN  {
			@Override
			public String[] getExtensions() {
				return new String[] { "*" };
			}
			@Override
			public int getNameRes() {
				return DrawableRes.nameUnknown;
			}
			@Override
			public int getIconRes() {
				return DrawableRes.nameUnknown;
			}
		};
		
		public abstract String[] getExtensions();
		public abstract int getNameRes();
		public abstract int getIconRes();

		/**
		 * Compares exactly but ignores case, so ".JPG" matches PIC. The extension passed in must
		 * not be null.
		 */
		public boolean matchesExtension(String extension) {
			for (String ext : this.getExtensions()) {
				if (extension.equalsIgnoreCase(ext)) {
					return true;
				}
			}
			return false;
		}
	}
	

}
