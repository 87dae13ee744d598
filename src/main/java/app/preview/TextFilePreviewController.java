/*
 * Previews a plain text file. createContentView shows progress and returns the DocFileView
 * immediately. A background thread decodes the file's bytes into the inherited content field and
 * then calls displayContent. The charset name comes from TextEncodingDetector, and the bytes come
 * from HashUtils.readBytesLimited.
 */
package app.preview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;

import app.media.HashUtils;
import app.media.TextEncodingDetector;
import app.res.ids2.LayoutResIds;
import com.melsavio.filepreview.docFileViewer.DocFileView;
import preview.FilePreviewPage;
import preview.Playable;

import java.io.File;

public class TextFilePreviewController extends FilePreviewPage {
    public TextFilePreviewController(Context context, String filePath) {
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
                try {
                    TextEncodingDetector encodingDetector = new TextEncodingDetector();
                    File dirFile = new File(filePath);
                    if (!dirFile.exists()) {
                        Log.e("DocFilePreviewController", "File does not exist!!!:" + filePath);
                        // Throwing sends a missing file through the same catch and finally as a
                        // read failure, so the view is still displayed.
                        throw new Exception("file not exist");
                    }
                    String detectedEncoding = encodingDetector.detectFileEncoding(dirFile);
                    byte[] fileBytes = HashUtils.readBytesLimited(dirFile);
                    // A null or empty detected name falls back to the platform default charset. An
                    // unsupported charset name throws, is caught below and leaves content unset.
                    if (!TextUtils.isEmpty(detectedEncoding)) {
                        content = new String(fileBytes, detectedEncoding);
                    } else {
                        content = new String(fileBytes);
                    }
                } catch (Exception e) {
                    Log.e("DocFilePreviewController", "Error while decoding text file: " + filePath, e);
                }finally {
                    displayContent(context, mDocFileView);
                }
            }
        }.start();
        return mDocFileView;
    }
}
