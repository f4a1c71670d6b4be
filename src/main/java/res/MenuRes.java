/*
 * Aliases menu resource ids from the generated R class under the names the code uses. audio_view
 * and pdfViewMenu point at viewer menus named differently from themselves.
 */
package res;

/** Menu resources, under the names the code uses. */
public final class MenuRes {
    private MenuRes() {}

    public static final int MENU_ACTIONS = R.menu.entry_chooser;
    public static final int menu_files = R.menu.menu_files;
    public static final int menu_files_selection = R.menu.menu_files_selection;
    // Share, previous and next
    public static final int audio_view = R.menu.viewer_videoview;
    // Share, previous, next and print
    public static final int pdfViewMenu = R.menu.viewer_web_document;
    public static final int textFileViewMenu = R.menu.text_file_view;
}
