/*
 * Static option lists for zip mode, password mode, source file types and excluded file names.
 * Double-brace initialisation makes each ArrayList an anonymous subclass, and final fixes only the
 * reference, so callers can still add to or remove from these lists.
 */
package app.core;

import java.util.ArrayList;

public class ZipOptions {
    /**
     * Holds the same strings as zipModes with the prompt choice at index 0, so label index i above
     * 0 matches zipModes[i - 1]: index 2, "Zip with Password", equals zipModes[1].
     */
    public static final ArrayList<String> zipModeLabels =
            new ArrayList<String>() {{
                add("Prompt Me Every Time");
                add("Zip with No Password");
                add("Zip with Password");
                add("Zip with Password & Encryption");
            }};
    public static final String[] zipModes = new String[]{
            "Zip with No Password",
            "Zip with Password",
            "Zip with Password & Encryption"};
    public static final ArrayList<String> passwordModes =
            new ArrayList<String>() {{
                add("Prompt Me Every Time");
                add("Use This Password:");
            }};
    public static final ArrayList<FileItem.FileType> sourceFileTypes =
            new ArrayList<FileItem.FileType>() {{
                add(FileItem.FileType.C);
                add(FileItem.FileType.TXT);
                add(FileItem.FileType.CPP);
                add(FileItem.FileType.CSV);
                add(FileItem.FileType.H);
                add(FileItem.FileType.M);
                add(FileItem.FileType.MM);
                add(FileItem.FileType.JAVA);
                add(FileItem.FileType.JS);
                add(FileItem.FileType.HTML);
                add(FileItem.FileType.CSS);
            }};

    public static final ArrayList<String> excludedFiles =
            new ArrayList<String>() {{
                add("gaClientId");
                add(".Fabric");
                add("audience_network.dex");
                add("al");
                add(".com.google.firebase.crashlytics.files");
                add("generatefid.lock");
            }};
}
