/*
 * Maps file-type and screen image names to drawable ids as compile-time aliases of the generated R
 * fields. Many names share one drawable, so changing a shared drawable changes every type that
 * points to it. The class holds only constants and cannot be instantiated.
 */
package res;

/**
 * Drawable resources, under the names the code uses. Each file type has one drawable, used both
 * as its name image and its icon.
 */
public final class DrawableRes {
    /**
     * The private constructor means the class is used only through its static fields.
     */
    private DrawableRes() {}

    /**
     * APK files have a name image alone here.
     */
    public static final int nameApk = R.drawable.file_apk;
    public static final int nameDoc = R.drawable.file_doc;
    public static final int iconDoc = R.drawable.file_doc;
    /**
     * namePages and iconPages reuse file_doc, the drawable of the Doc fields, just as nameKeynote
     * and iconKeynote reuse file_ppt.
     */
    public static final int namePages = R.drawable.file_doc;
    public static final int iconPages = R.drawable.file_doc;
    public static final int namePdf = R.drawable.file_pdf;
    public static final int iconPdf = R.drawable.file_pdf;
    public static final int namePpt = R.drawable.file_ppt;
    public static final int iconPpt = R.drawable.file_ppt;
    public static final int nameKeynote = R.drawable.file_ppt;
    public static final int iconKeynote = R.drawable.file_ppt;
    /**
     * The Xls, Numbers and Csv names and icons all point at file_xls.
     */
    public static final int nameXls = R.drawable.file_xls;
    public static final int iconXls = R.drawable.file_xls;
    public static final int nameNumbers = R.drawable.file_xls;
    public static final int iconNumbers = R.drawable.file_xls;
    public static final int nameCsv = R.drawable.file_xls;
    public static final int iconCsv = R.drawable.file_xls;
    public static final int nameTxt = R.drawable.file_txt;
    public static final int iconTxt = R.drawable.file_txt;
    public static final int namePic = R.drawable.file_pic;
    public static final int iconPic = R.drawable.file_pic;
    /**
     * Every source and markup type, from nameC through iconHtml, shares file_code, so they look
     * alike in a list.
     */
    public static final int nameC = R.drawable.file_code;
    public static final int iconC = R.drawable.file_code;
    public static final int nameCpp = R.drawable.file_code;
    public static final int iconCpp = R.drawable.file_code;
    public static final int nameH = R.drawable.file_code;
    public static final int iconH = R.drawable.file_code;
    public static final int nameM = R.drawable.file_code;
    public static final int iconM = R.drawable.file_code;
    public static final int nameMm = R.drawable.file_code;
    public static final int iconMm = R.drawable.file_code;
    public static final int nameJava = R.drawable.file_code;
    public static final int iconJava = R.drawable.file_code;
    public static final int nameJs = R.drawable.file_code;
    public static final int iconJs = R.drawable.file_code;
    public static final int nameCss = R.drawable.file_code;
    public static final int iconCss = R.drawable.file_code;
    public static final int nameHtml = R.drawable.file_code;
    public static final int iconHtml = R.drawable.file_code;
    /**
     * Music uses the drawable named music rather than one with the file_ prefix.
     */
    public static final int nameMusic = R.drawable.music;
    public static final int iconMusic = R.drawable.music;
    /**
     * nameRm and iconRm share file_video with nameVideo.
     */
    public static final int nameRm = R.drawable.file_video;
    public static final int iconRm = R.drawable.file_video;
    public static final int nameVideo = R.drawable.file_video;
    /**
     * nameZip, nameFolder and nameUnknown each have only a name field here.
     */
    public static final int nameZip = R.drawable.file_zip;
    public static final int nameFolder = R.drawable.folder;
    public static final int nameUnknown = R.drawable.file_unknown;

    // Selection mode toggle in the file browser's action bar
    public static final int ic_select_mode_off = R.drawable.select_off;
    public static final int ic_select_mode_on = R.drawable.select_on;

    // Help screen rows
    public static final int faqIcon = R.drawable.help_faq;
    public static final int supportIcon = R.drawable.help_support;
    public static final int feedbackIcon = R.drawable.help_feedback;
    public static final int websiteIcon = R.drawable.help_website;
}
