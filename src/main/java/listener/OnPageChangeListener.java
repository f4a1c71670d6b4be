/*
 * Callback interface for page changes, given the current page and the total count.
 */
package listener;

/**
 * Told which page a PDF view shows; page is 1-based.
 */
public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
