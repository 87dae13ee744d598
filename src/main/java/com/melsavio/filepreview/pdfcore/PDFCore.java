/*
 * Holds the PDF core, whose inner handle is what tasks close on release.
 */
package com.melsavio.filepreview.pdfcore;

public class PDFCore {

    public class CoreHandle {

        public void close() {
            throw null;
        }
    }

}
