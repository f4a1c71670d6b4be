/*
 * Shows one PDF from a directory and lets the user step to the previous or next PDF in that same
 * directory, share it, or print it. onCreate reads the parent directory and file name from the
 * launching intent and joins them into filePath. It renders that file with showPdf, then builds
 * the sorted list of sibling PDFs with loadPdfFiles and records the opened file's position in
 * currentIndex. The next and previous menu items move currentIndex through that list, rebuild
 * fileName and filePath, and call showPdf again, so these four fields must always change together.
 * Load failures and zero-page documents each show an alert whose OK button leaves the screen.
 */
package com.telvetec.izip.ui;

import app.core.FileItem;
import app.core.MainActivity;
import app.core.SecurePrefs;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import util.AppHelper;
import util.FileUtils;

import com.github.barteksc.pdfviewer.PDFView;

import listener.OnPageChangeListener;
import listener.OnPageCountListener;
import pdf.PdfErrorHandler;
import res.LayoutRes;
import res.MenuRes;
import res.StringRes;
import res.ViewIds;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Activity which displays the pdf file contents
 */

public class PDFDocumentViewActivity extends MainActivity implements OnPageCountListener, OnPageChangeListener {
    PDFView pdfView;
    /**
     * PDF entries of parentDir in the stored sort order. loadPdfFiles rebuilds this list, and the
     * next/previous steps index into it.
     */
    ArrayList<FileItem> files;
    TextView titleView;
    String parentDir;
    /**
     * Position of the shown file within files. It is -1 before loadPdfFiles runs, when the
     * directory cannot be listed, or when the name is not found.
     */
    int currentIndex = -1;
    String fileName, filePath;
    boolean isSdcard;

    /**
     * Sorts files in place by the stored sorting_method value: 0 is date, 1 name, 2 size and 3
     * extension. An empty value means 0, so date order is the default. Any other number leaves the
     * directory listing order unchanged.
     */
    private void sortFiles() {
        String sortOrderStr = SecurePrefs.getPlain("sorting_method");
        int sortBy=0;
        if (!sortOrderStr.equals(""))
            sortBy = Integer.parseInt(sortOrderStr);

        switch (sortBy) {
            case 0:
                Collections.sort(files, FileItem.byDate);
                break;
            case 1:
                Collections.sort(files, FileItem.byName);
                break;
            case 2:
                Collections.sort(files, FileItem.bySize);
                break;
            case 3:
                Collections.sort(files, FileItem.byExtension);
                break;
        }
    }

    /**
     * Rebuilds files from the PDF children of parentDir and returns the index of fileName in the
     * sorted list, or -1. Example: children a.pdf, b.txt and c.pdf sorted by name give [a.pdf,
     * c.pdf], and asking for c.pdf returns 1.
     */
    private int loadPdfFiles(String fileName) {
        if (files ==null)
            files=new ArrayList<FileItem>();
        else
            files.clear();

        File f = new File(parentDir);
        File[] children = f.listFiles();
        // listFiles returns null when parentDir is not a listable directory. The list then stays
        // empty and the caller gets -1.
        if (children == null)
            return -1;

        FileItem fi;
        for (File child : children) {
            fi = new FileItem(child,"");
            fi.setPath(parentDir);
            if (fi.getType()== FileItem.FileType.PDF)
                files.add(fi);
        }
        // Sorting runs whenever the directory had any children. A directory holding only non-PDF
        // files therefore sorts an empty list, which changes nothing.
        if (children.length !=0)
            sortFiles();

        // Linear search by exact name. The first match wins, so the returned index refers to the
        // sorted order that next/previous walk through.
        int index=-1;
        for (FileItem item : files) {
            index++;
            if (item.getName().equals(fileName))
                return index;
        }
        return -1;
    }

    /**
     * Updates the title and loads filePath into the PDF view. This runs at creation and again
     * after every next/previous step. The view reports the page count to onPageCount through
     * onLoad and reports page changes to onPageChanged. Errors the view reports go to
     * PdfErrorHandler, while an exception thrown by the call chain itself is caught below.
     */
    public void showPdf() {
        titleView.setText(FileUtils.getFileName(filePath));
        pdfView = (PDFView) findViewById(ViewIds.pdfView);
        try {
            pdfView.fromFile(new File(filePath))
                    .defaultPage(1)
                    .onLoad(this)
                    .enableSwipe(true)
                    .onPageChange(this)
                    .onError(new PdfErrorHandler(this))
                    .spacing(20)
                    .load();
        }
        catch(Exception e) {
            // There is nothing to show, so confirming the alert leaves the viewer through
            // onBackPressed.
            new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                    .setTitle(getResources().getString(StringRes.errorTitle))
                    .setMessage(getResources().getString(StringRes.pdfLoadError))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            onBackPressed();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
    }

    /**
     * Page changes need no handling; this method exists because showPdf registers this activity as
     * the page change listener.
     */
    @Override
    public void onPageChanged(int page, int pageCount) {
    }

    @Override
    public void onPageCount(int pageCount) {
        // A count of zero or less is treated as an empty or unreadable document, and the viewer
        // closes after the user confirms.
        if (pageCount <= 0) {
            new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                    .setTitle(getResources().getString(StringRes.errorTitle))
                    .setMessage(getResources().getString(StringRes.pdfEmptyError))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            onBackPressed();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activityPdfView);
        setupBanner();
        trackScreen(getLocalClassName());
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(LayoutRes.actionBarTitle);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        View customView = actionBar.getCustomView();
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        // The launching screen supplies the directory and the bare file name separately, and
        // filePath is their join.
        Intent receivedIntent = getIntent();
        parentDir = receivedIntent.getStringExtra("parent_dir");
        fileName = receivedIntent.getStringExtra("file_name"); //this is just name of the file
        isSdcard = receivedIntent.getBooleanExtra("is_sdcard",false);
        filePath = FileUtils.joinPath(parentDir,fileName);

        titleView = (TextView) customView.findViewById(ViewIds.titleText);

        // The document is shown before the sibling list is built, so currentIndex stays -1 until
        // loadPdfFiles returns on the next line.
        showPdf();
        currentIndex  = loadPdfFiles(fileName);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        // Shares the shown file as a content URI from the app's FileProvider authority. The
        // receiver is granted read access, and the MIME type is taken from the content resolver
        // for that URI.
        if (id == ViewIds.menuShare) {
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            File file = new File(filePath);
            Uri shareUri = FileProvider.getUriForFile(this,AppHelper.getFileProviderAuthority(this),file);
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            share.putExtra(Intent.EXTRA_STREAM, shareUri);
            String type = getContentResolver().getType(shareUri);
            share.setDataAndType(shareUri, type);
            startActivity(Intent.createChooser(share, getString(StringRes.shareTitle)));
        }
        else if (id == ViewIds.menuNext) {
            // At the last entry a toast is shown instead of moving. If the opened file was not
            // found, currentIndex is -1. With an empty list that equals size-1, so the toast
            // appears. With a non-empty list the step moves to index 0.
            if (currentIndex == files.size()-1)
                Toast.makeText(this,getString(StringRes.lastFileMessage),
                        Toast.LENGTH_LONG).show();
            else {
                currentIndex++;
                fileName=files.get(currentIndex).getName();
                filePath=FileUtils.joinPath(parentDir,fileName);
                showPdf();
            }
        }
        else if (id == ViewIds.menuPrevious) {
            // Both index 0 and -1 mean there is no earlier file to move to.
            if (currentIndex<=0)
                Toast.makeText(this,getString(StringRes.firstFileMessage),
                        Toast.LENGTH_LONG).show();
            else {
                currentIndex--;
                fileName=files.get(currentIndex).getName();
                filePath=FileUtils.joinPath(parentDir,fileName);
                showPdf();
            }
        } else if (id == ViewIds.menuPrint) {
            printDocument();
        }
        // Handled items other than home still fall through to the superclass, and its return value
        // is passed back.
        return super.onOptionsItemSelected(item);
   }

    /**
     * Printing a PDF document
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void printDocument() {
        PrintManager printManager = (PrintManager) this
                .getSystemService(Context.PRINT_SERVICE);

        // Hands the stored PDF to the print framework unchanged. Layout reports a document without
        // a page count, and write copies the file bytes as they are.
        PrintDocumentAdapter printAdapter = new PrintDocumentAdapter() {
            @Override
            public void onLayout(PrintAttributes oldAttributes,
                                 PrintAttributes newAttributes,
                                 CancellationSignal cancellationSignal,
                                 LayoutResultCallback callback,
                                 Bundle metadata) {
                // A cancelled layout must be reported with onLayoutCancelled and must not also
                // call onLayoutFinished.
                if (cancellationSignal.isCanceled()) {
                    callback.onLayoutCancelled();
                    return;
                }

                PrintDocumentInfo pdi = new PrintDocumentInfo.Builder("Name of file")
                        .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                        .build();
                // Passing true marks the layout as changed, so the framework asks for a fresh
                // write.
                callback.onLayoutFinished(pdi, true);
            }

            @Override
            public void onWrite(PageRange[] pageRanges,
                                ParcelFileDescriptor destination,
                                CancellationSignal cancellationSignal,
                                WriteResultCallback callback) {

                InputStream input = null;
                OutputStream output = null;

                try {
                    // filePath is read when writing starts, so the job prints whichever file is on
                    // screen at that moment.
                    input = new FileInputStream(filePath);
                    output = new FileOutputStream(destination.getFileDescriptor());

                    byte[] buf = new byte[1024];
                    int bytesRead;

                    // Copies in 1 KB chunks until read signals end of file. For example, a
                    // 3000-byte file takes reads of 1024, 1024 and 952 bytes.
                    while ((bytesRead = input.read(buf)) > 0) {
                        output.write(buf, 0, bytesRead);
                    }

                    // All pages are reported as written because the whole file is passed through,
                    // whatever pageRanges requested.
                    callback.onWriteFinished(new PageRange[] {PageRange.ALL_PAGES});
                } catch (Exception e) {
                    // Any exception, such as the file no longer existing, fails the job with its
                    // message.
                    callback.onWriteFailed(e.getMessage());
                } finally {
                    // Both streams are closed whether the copy succeeded or not, and a close error
                    // is only logged.
                    try {
                        if (input != null)
                            input.close();
                        if (output != null)
                            output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        // The job name is the localized print job name followed by " Document". Null attributes
        // leave the defaults to the print dialog.
        printManager.print(getString(StringRes.printJobName) + " Document", printAdapter, null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuRes.pdfViewMenu, menu);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
