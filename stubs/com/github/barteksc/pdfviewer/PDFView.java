/*
 * Stand-in for the PDF viewer view used by PDFDocumentViewActivity. It draws
 * nothing (no renderer is rebuilt): loading only reads the page count with
 * pdfbox, hands it to the page-count listener and reports the default page
 * (1-based) to the page-change listener. A file that cannot be read as a PDF
 * goes to the error listener.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.File;

import listener.OnPageChangeListener;
import listener.OnPageCountListener;

public class PDFView extends View {

    /**
     * Told when a file cannot be loaded.
     */
    public interface OnErrorListener {
        void onError(Throwable t);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /**
     * Collects the load settings; load() loads the file.
     */
    public class Configurator {
        private final File file;
        private int defaultPage = 1;
        private boolean swipe = true;
        private int spacing;
        private OnPageChangeListener pageChangeListener;
        private OnPageCountListener pageCountListener;
        private OnErrorListener errorListener;

        private Configurator(File file) {
            this.file = file;
        }

        /**
         * Page shown first, 1-based.
         */
        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        /**
         * Whether swiping between pages is on; kept but unused here.
         */
        public Configurator enableSwipe(boolean swipe) {
            this.swipe = swipe;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            this.pageChangeListener = listener;
            return this;
        }

        public Configurator onLoad(OnPageCountListener listener) {
            this.pageCountListener = listener;
            return this;
        }

        public Configurator onError(OnErrorListener listener) {
            this.errorListener = listener;
            return this;
        }

        /**
         * Space between pages; kept but unused here.
         */
        public Configurator spacing(int spacing) {
            this.spacing = spacing;
            return this;
        }

        /**
         * Loads the file on the calling thread. Errors go to the error listener, or are thrown
         * when none was set.
         */
        public void load() {
            // Runs on the caller's thread, unlike the library's load(), which decodes in a
            // background task and calls its listeners afterwards.
            int pageCount;
            try {
                PDDocument doc = PDDocument.load(file);
                try {
                    pageCount = doc.getNumberOfPages();
                } finally {
                    doc.close();
                }
            } catch (Exception | LinkageError e) {
                // LinkageError covers pdfbox classes that fail to load on the device.
                if (errorListener == null) {
                    // Throwing when no error listener is set differs from the library, which only
                    // logs the failure in that case.
                    throw new RuntimeException("Cannot load " + file, e);
                }
                errorListener.onError(e);
                return;
            }
            if (pageCountListener != null) {
                pageCountListener.onPageCount(pageCount);
            }
            if (pageCount > 0 && pageChangeListener != null) {
                int page = Math.max(1, Math.min(defaultPage, pageCount));
                pageChangeListener.onPageChanged(page, pageCount);
            }
        }
    }
}
