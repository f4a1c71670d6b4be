/*
 * Aliases view and menu item ids from the generated R class under the names callers use. The menu_
 * names point at action_ ids.
 */
package res;

/** Further view and menu item ids, under the names the code uses. */
public final class IdRes {
    private IdRes() {}

    public static final int title = R.id.title;
    public static final int VideoView = R.id.video_view;
    public static final int anchor_view = R.id.anchor_view;
    public static final int web = R.id.web_view;
    public static final int menu_share = R.id.action_share;
    public static final int menu_next = R.id.action_next;
    public static final int menu_prev = R.id.action_previous;
}
