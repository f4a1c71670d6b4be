/*
 * Callback interface with one method, given the total page count.
 */
package listener;

/**
 * Told how many pages a PDF has once it is loaded.
 */
public interface OnPageCountListener {
    void onPageCount(int pageCount);
}
