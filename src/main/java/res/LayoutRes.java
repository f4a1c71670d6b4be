/*
 * Aliases layout ids from the generated R class, grouped by the screen that inflates them, so
 * callers refer to layouts only through these names. Several names share one layout.
 */
package res;

/** Layout resources used by the screens, under the names the code uses. */
public final class LayoutRes {
    private LayoutRes() {}

    // Entry chooser (BaseFileChooserActivity)
    public static final int FILE_CHOOSER = R.layout.entry_chooser;
    public static final int ACTION_BAR = R.layout.entry_chooser_action_bar;

    // List fragments; each holds just one list
    public static final int FILE_LIST = R.layout.list_fragment;
    /**
     * FILE_LIST, SELECTABLE_FILE_LIST and STORAGE_LIST all inflate list_fragment, so each list
     * fragment finds its ListView under the same ViewIds.LIST_VIEW id. Editing that layout changes
     * all three lists.
     */
    public static final int SELECTABLE_FILE_LIST = R.layout.list_fragment;
    public static final int STORAGE_LIST = R.layout.list_fragment;

    // File and folder pickers
    public static final int chooserLayout = R.layout.chooser;
    public static final int actionBarLayout = R.layout.chooser_action_bar;

    // Zip settings
    public static final int ZIP_SETTINGS = R.layout.zip_settings;
    public static final int ZIP_SETTINGS_ACTION_BAR = R.layout.zip_settings_action_bar;

    // File browser
    public static final int activity_files = R.layout.activity_files;
    public static final int action_bar_title = R.layout.files_action_bar;

    // Action bars holding a single title
    public static final int actionBarTitle = R.layout.title_action_bar;
    /**
     * actionBarTitle and helpActionBarLayout share title_action_bar; action_bar points at
     * image_header.
     */
    public static final int helpActionBarLayout = R.layout.title_action_bar;
    public static final int action_bar = R.layout.image_header;

    // Viewers and other screens
    public static final int activityPdfView = R.layout.activity_pdf_view;
    public static final int activityTextFileView = R.layout.activity_text_file_view;
    public static final int audio_view = R.layout.audio_view;
    public static final int faq = R.layout.faq;
    public static final int helpLayout = R.layout.help;
    public static final int activityUpgrade = R.layout.activity_upgrade;
    public static final int actionBarUpgrade = R.layout.upgrade_action_bar;
}
