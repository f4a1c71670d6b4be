/*
 * Aliases string resource ids from the generated R class, grouped by the screen that shows them.
 * Many names resolve to one string, so editing a shared string changes every place that uses any
 * of its aliases. Fields marked as formats hold a %1$s placeholder. Callers must pass the value to
 * getString with format arguments; getString without arguments returns the placeholder as literal
 * text.
 */
package res;

/** String resources, under the names the code uses. */
public final class StringRes {
    private StringRes() {}

    // Dialog titles
    public static final int DIALOG_TITLE = R.string.notice;
    /**
     * DIALOG_TITLE and title_notice both resolve to the notice string.
     */
    public static final int title_notice = R.string.notice;
    public static final int title_error = R.string.error;
    public static final int errorTitle = R.string.error;
    /**
     * title_error, errorTitle and list_error_title all resolve to error; errorTitle is the one
     * PdfErrorHandler uses for its dialog title.
     */
    public static final int list_error_title = R.string.error;

    // Dropbox entry chooser
    public static final int DELETE_CONFIRM_MESSAGE = R.string.dropbox_logout_message;
    /**
     * Shares no_file_selected with no_selection in the file browser group, so one edit changes
     * both messages.
     */
    public static final int NO_FILES_SELECTED_MESSAGE = R.string.no_file_selected;
    public static final int list_error_message = R.string.list_error_message;
    public static final int download_queued = R.string.download_queued;
    public static final int upload_queued = R.string.upload_queued;
    /** Format: %1$s is the file name. */
    public static final int download_done = R.string.download_done;
    /** Format: %1$s is the file name. */
    public static final int download_failed = R.string.download_failed;
    /** Format: %1$s is the file name. */
    public static final int upload_done = R.string.upload_done;
    /** Format: %1$s is the file name. */
    public static final int upload_failed = R.string.upload_failed;

    // Zip settings
    public static final int UPGRADE_MESSAGE = R.string.settings_upgrade_message;
    public static final int PASSWORD_REQUIRED_MESSAGE = R.string.password_required;

    // File browser
    public static final int internal_storage_title = R.string.files;
    /**
     * internal_storage_title resolves to the string named files, and sdcard_title to sdcard.
     */
    public static final int sdcard_title = R.string.sdcard;
    public static final int no_selection = R.string.no_file_selected;
    public static final int archive_name_message = R.string.archive_name_message;
    public static final int compress_method_title = R.string.compress_method_title;
    /** Format: %1$s is the archive name. */
    public static final int compress_done = R.string.compress_done;
    public static final int compress_failed = R.string.compress_failed;
    /** Format: %1$s is the greatest number of files. */
    public static final int free_limit_message = R.string.free_limit_message;
    public static final int enter_password = R.string.enter_password;
    public static final int password_empty = R.string.password_empty;
    public static final int new_folder_message = R.string.new_folder_message;
    public static final int folder_name_empty = R.string.folder_name_empty;
    public static final int create_folder_failed = R.string.create_folder_failed;
    public static final int name_empty = R.string.name_empty;
    public static final int rename_message = R.string.rename_message;
    public static final int rename_failed = R.string.rename_failed;
    public static final int select_one_to_rename = R.string.select_one_to_rename;
    public static final int delete_title = R.string.delete;
    public static final int delete_message = R.string.delete_message;
    public static final int share_subject = R.string.share_subject;
    public static final int share_text = R.string.share_text;
    /**
     * share_chooser_title resolves to share_files, a separate string from shareTitle, which
     * resolves to share_file.
     */
    public static final int share_chooser_title = R.string.share_files;
    public static final int cannot_share_folder = R.string.cannot_share_folder;
    public static final int open_with = R.string.open_with;
    public static final int no_file_to_open = R.string.no_file_to_open;
    public static final int select_one_to_open = R.string.select_one_to_open;
    public static final int cannot_open_folder = R.string.cannot_open_folder;
    public static final int no_app_found = R.string.no_app_found;
    /** Format: %1$s is the target folder. */
    public static final int copy_done = R.string.copy_done;
    public static final int copy_failed = R.string.copy_failed;
    /** Format: %1$s is the target folder. */
    public static final int move_done = R.string.move_done;
    public static final int move_failed = R.string.move_failed;
    public static final int sort_title = R.string.sort_title;
    /**
     * The list fragments map sorting_method values 0 to 3 to date, name, size and extension order,
     * the same order as these four labels.
     */
    public static final int sort_by_date = R.string.sort_by_date;
    public static final int sort_by_name = R.string.sort_by_name;
    public static final int sort_by_size = R.string.sort_by_size;
    public static final int sort_by_type = R.string.sort_by_type;

    // File picker
    public static final int chooseTitle = R.string.choose_files;

    // Viewers
    public static final int no_next_file = R.string.no_next_audio;
    /**
     * no_next_file and no_prev_file resolve to the audio strings, while lastFileMessage and
     * firstFileMessage resolve to the document strings.
     */
    public static final int no_prev_file = R.string.no_previous_audio;
    public static final int lastFileMessage = R.string.no_more_docs;
    public static final int firstFileMessage = R.string.no_previous_docs;
    public static final int shareTitle = R.string.share_file;
    /**
     * PdfErrorHandler shows pdfLoadError under errorTitle; pdfEmptyError below is a separate
     * message.
     */
    public static final int pdfLoadError = R.string.pdf_load_error;
    public static final int pdfEmptyError = R.string.pdf_empty_error;
    /**
     * The print job takes its name from app_name.
     */
    public static final int printJobName = R.string.app_name;

    // Help and FAQ
    public static final int helpTitle = R.string.help;
    public static final int faq_title = R.string.faq;
    public static final int faqLabel = R.string.faq;
    public static final int help_page = R.string.help_page;
    public static final int supportLabel = R.string.support;
    public static final int feedbackLabel = R.string.feedback;
    public static final int websiteLabel = R.string.website;
    /**
     * websiteUrl is a string resource, so like any other string it can differ per locale.
     */
    public static final int websiteUrl = R.string.website_url;
    public static final int feedbackBody = R.string.feedback_body;
    public static final int supportBody = R.string.support_body;
    public static final int versionDialogTitle = R.string.version;
    public static final int premiumLabel = R.string.premium;
    public static final int supporterLabel = R.string.supporter;
    public static final int defaultVersionLabel = R.string.free_version;
    /**
     * upgradeDialogTitle, upgradeTitle and upgradeButton all resolve to upgrade, so one edit
     * renames the dialog titles and the button together.
     */
    public static final int upgradeDialogTitle = R.string.upgrade;
    /**
     * support_upgrade_message is a different text from upgradeMessage, although both dialogs share
     * the upgrade title.
     */
    public static final int upgradeDialogMessage = R.string.support_upgrade_message;

    // Recommend, review and upgrade prompts
    public static final int recommendTitle = R.string.recommend;
    public static final int recommendMessage = R.string.recommend_message;
    public static final int recommendText = R.string.recommend_text;
    public static final int reviewTitle = R.string.review_title;
    public static final int reviewMessage = R.string.review_message;
    public static final int reviewRateButton = R.string.review_rate;
    public static final int reviewNoButton = R.string.review_never;
    public static final int reviewLaterButton = R.string.review_later;
    public static final int upgradeTitle = R.string.upgrade;
    public static final int upgradeMessage = R.string.upgrade_message;
    public static final int upgradeButton = R.string.upgrade;
    public static final int upgradeCancelButton = R.string.not_now;

    // Purchases
    public static final int purchaseSuccessMessage = R.string.purchase_success;
    public static final int notPurchasedMessage = R.string.not_purchased;
    public static final int purchaseCanceledMessage = R.string.purchase_canceled;
    public static final int purchaseFailedMessage = R.string.purchase_failed;
    public static final int purchaseHistoryError = R.string.purchase_history_error;
    public static final int billingDisconnectedMessage = R.string.billing_disconnected;
    public static final int skuDetailsError = R.string.sku_details_error;
}
