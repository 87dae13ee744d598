/*
 * Previews a legacy Word document as plain text. createContentView inflates a DocFileView, shows
 * progress and returns the view at once. A background thread then extracts the text with
 * WordExtractor into the inherited content field and hands the view to displayContent. The view is
 * returned before it is filled, so callers cannot expect its text to be ready yet.
 */
package app.preview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;

import org.textmining.text.extraction.WordExtractor;

import app.res.ids2.LayoutResIds;
import com.melsavio.filepreview.docFileViewer.DocFileView;
import preview.FilePreviewPage;
import preview.Playable;

import java.io.FileInputStream;

public class DocFilePreviewController extends FilePreviewPage {

    public DocFilePreviewController(Context context, String filePath) {
        super(context,filePath);
    }

    @SuppressLint("InflateParams")
    @Override
    public Playable createContentView(final Context context) {
        final DocFileView mDocFileView = (DocFileView) LayoutInflater.from(context).inflate(LayoutResIds.docView, null);
        showProgress();
        new Thread() {
            @Override
            public void run() {
                try (FileInputStream fis = new FileInputStream(filePath)) {
                    WordExtractor wordx = new WordExtractor();
                    content = wordx.extractText(fis);
                } catch (Exception e) {
                    Log.e("DocFilePreviewController", "Error while decoding doc file: " + filePath, e);
                }finally {
                    // Runs in finally so the view is still handed to displayContent when opening
                    // or extraction failed and content was never set.
                    displayContent(context, mDocFileView);
                }
            }
        }.start();
        return mDocFileView;
    }
}
