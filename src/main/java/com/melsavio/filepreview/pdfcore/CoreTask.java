/*
 * Base class for background tasks that work against a PDFCore handle. compute is final and always
 * passes the held handle to doInBackground. release closes the handle and clears it, so a second
 * release does nothing.
 */
package com.melsavio.filepreview.pdfcore;

import task.TaskBody;

/**
 * task持有PDFCore.CoreHandle，release时关闭该handle
 */
public abstract class CoreTask<Params, Result> implements TaskBody<Params, Result> {
    public PDFCore.CoreHandle core;

    public CoreTask(PDFCore pdfCore) {
        throw null;
    }

    @Override
    public final Result compute(Params... params) {
        return doInBackground(core, params);
    }

    public abstract Result doInBackground(PDFCore.CoreHandle core, Params... params);

    @Override
    public void release() {
        if (core == null) {
            return;
        }
        core.close();
        core = null;
    }
}
