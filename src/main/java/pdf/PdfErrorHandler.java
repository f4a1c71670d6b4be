/*
 * Handles PDF view load failures: it logs the throwable as a warning, then shows an error dialog
 * on the given activity whose OK button acts like the back key.
 */
package pdf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.github.barteksc.pdfviewer.PDFView;

import res.StringRes;

/**
 * Shows the "cannot load PDF" dialog when the PDF view fails to load a file; OK goes back.
 */
public class PdfErrorHandler implements PDFView.OnErrorListener {
    private final Activity activity;

    public PdfErrorHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(Throwable t) {
        // The throwable goes only to the log; the dialog shows the same text for every failure.
        Log.w("PdfErrorHandler", "PDF load failed", t);
        new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT)
                .setTitle(activity.getResources().getString(StringRes.errorTitle))
                .setMessage(activity.getResources().getString(StringRes.pdfLoadError))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Going through onBackPressed means any back handling the activity
                        // overrides also applies here.
                        activity.onBackPressed();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }
}
