/*
 * Gives the app's view and menu ids constant names, and many of them are aliases. Each group
 * points at one R.id field, so LIST_VIEW, listView, file_list and productList all find the same
 * view. Nothing here is computed, and the private constructor keeps the class from being
 * instantiated. Pointing one alias at a different id splits it from its group, so code using
 * different spellings would then reach different views.
 */
package res;

/** View and menu item ids, under the names the code uses. */
public final class ViewIds {
    private ViewIds() {}

    // Lists, empty views and progress bars (one of each per layout)
    public static final int LIST_VIEW = R.id.list_view;
    public static final int listView = R.id.list_view;
    public static final int file_list = R.id.list_view;
    public static final int productList = R.id.list_view;
    public static final int EMPTY_VIEW = R.id.empty_view;
    public static final int emptyText = R.id.empty_view;
    public static final int empty_text = R.id.empty_view;
    public static final int PROGRESS_BAR = R.id.progress_bar;
    public static final int progressBar = R.id.progress_bar;
    public static final int progress_bar = R.id.progress_bar;

    // Action bar views
    public static final int PATH_VIEW = R.id.path_view;
    public static final int BACK_BUTTON = R.id.back_button;
    public static final int backButton = R.id.back_button;
    public static final int REFRESH_BUTTON = R.id.refresh_button;
    public static final int refresh_button = R.id.refresh_button;
    public static final int CANCEL_BUTTON = R.id.cancel_button;
    public static final int cancelButton = R.id.cancel_button;
    public static final int SAVE_BUTTON = R.id.save_button;
    public static final int selectButton = R.id.select_button;
    public static final int select_button = R.id.select_button;
    public static final int titleView = R.id.title_view;
    public static final int titleText = R.id.title_text;
    public static final int title_text = R.id.title_text;
    public static final int restoreButton = R.id.restore_button;

    // Entry chooser menu
    public static final int MENU_ADD = R.id.menu_add;
    public static final int MENU_ACTION = R.id.menu_action;

    // Zip settings
    public static final int ZIP_METHOD_0 = R.id.zip_method_0;
    public static final int ZIP_METHOD_1 = R.id.zip_method_1;
    public static final int ZIP_METHOD_2 = R.id.zip_method_2;
    public static final int ZIP_METHOD_3 = R.id.zip_method_3;
    public static final int PASSWORD_METHOD_0 = R.id.password_method_0;
    public static final int PASSWORD_METHOD_1 = R.id.password_method_1;
    public static final int PASSWORD_FIELD = R.id.password_field;

    // File browser menus
    public static final int action_select_all = R.id.action_select_all;
    public static final int action_compress = R.id.action_compress;
    public static final int action_share = R.id.action_share;
    public static final int action_open_with = R.id.action_open_with;
    public static final int action_copy = R.id.action_copy;
    public static final int action_move = R.id.action_move;
    public static final int action_rename = R.id.action_rename;
    public static final int action_delete = R.id.action_delete;
    public static final int action_new_folder = R.id.action_new_folder;
    public static final int action_sort = R.id.action_sort;

    // Viewer menus
    public static final int menuShare = R.id.action_share;
    public static final int menuNext = R.id.action_next;
    public static final int menuPrevious = R.id.action_previous;
    public static final int menuPrint = R.id.action_print_doc;

    // Content views
    public static final int adContainer = R.id.adContainer;
    public static final int fragmentContainer = R.id.fragment_container;
    public static final int pdfView = R.id.pdfView;
    public static final int textContent = R.id.text_content;
    public static final int versionText = R.id.version_text;
}
