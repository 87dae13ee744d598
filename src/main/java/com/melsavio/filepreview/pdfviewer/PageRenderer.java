/*
 * Renders PDF pages on a background task and reports progress through a PageRequest. onLoadBegin
 * fires when the task starts, and onLoadEnd hands back the bitmap once the result arrives. Each
 * request carries its page index and target pixel size. A new ARGB_8888 bitmap of that size is
 * created before the task runs.
 */
package com.melsavio.filepreview.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;

import com.melsavio.filepreview.pdfcore.CoreTask;
import com.melsavio.filepreview.pdfcore.PDFCore;

import java.util.Objects;

import task.TaskRunner;

/**
 * 负责页面载入任务
 */
public class PageRenderer {
    /**
     * Reported to the adapter as its page count; starts at zero.
     */
    public int pageCount = 0;


    public PageRenderer(Context context, PDFCore pdfCore) {
        throw null;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void renderPage(final PageRequest request) {
        // The bitmap is created on the calling thread before the task starts. Both width and
        // height must therefore be positive, or createBitmap throws.
        final Bitmap bitmap = Bitmap.createBitmap(request.width, request.height, Bitmap.Config.ARGB_8888);
        final CoreTask<Void, Void> coreTask = new CoreTask<Void, Void>(null) {
            @Override
            public Void doInBackground(PDFCore.CoreHandle core, Void... params) {
                PageRenderer.getPdfCore(PageRenderer.this);
                int page = request.page;
                throw null;
            }
        };

        new TaskRunner<Void, Void>(coreTask) {
            @Override
            public void onStart() {
                request.onLoadBegin(request.page);
            }

            @Override
            public void onResult(Void result) {
                request.onLoadEnd(request.page, bitmap);
            }
        }.execute();
    }

    public static PDFCore getPdfCore(PageRenderer renderer) {
        Objects.requireNonNull(renderer);
        return null;
    }

    /**
     * Bundles the page index and size with the callbacks, so one object carries everything
     * renderPage needs.
     */
    public abstract static class PageRequest implements PageListener {
        public final int page;
        public final int width;
        public final int height;

        public PageRequest(int page, int width, int height) {
            this.page = page;
            this.width = width;
            this.height = height;
        }

        @Override
        public abstract void onLoadBegin(int page);

        @Override
        public abstract void onLoadEnd(int page, Bitmap bitmap);
    }

    public interface PageListener {
        public void onLoadBegin(int page);

        public void onLoadEnd(int page, Bitmap bitmap);
    }
}
