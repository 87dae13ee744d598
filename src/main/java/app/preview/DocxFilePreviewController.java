/*
 * Previews a .docx file as plain text by reading its word/document.xml entry from the zip archive
 * with a pull parser. createContentView shows progress and returns the DocFileView straight away.
 * A background thread fills the inherited content field from extractDocxText and then calls
 * displayContent. extractDocxText is static and can be called without a controller.
 */
package app.preview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;

import app.res.ids2.LayoutResIds;
import com.melsavio.filepreview.docFileViewer.DocFileView;
import preview.FilePreviewPage;
import preview.Playable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DocxFilePreviewController extends FilePreviewPage {
    public DocxFilePreviewController(Context context, String filePath) {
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
                content = extractDocxText(filePath);
                displayContent(context, mDocFileView);
            }
        }.start();
        return mDocFileView;
    }

    /**
     * Returns the text of every element whose name equals t, ignoring case, in document order,
     * with each one followed by a newline. An archive without word/document.xml gives an empty
     * string. On zip, I/O or XML errors the error is logged and the text gathered up to that point
     * is returned.
     */
    public static String extractDocxText(String docxFile) {
        StringBuilder text = new StringBuilder();
        ZipFile zipFile = null;
        InputStream inputStream;
        XmlPullParser parser;

        try {
            zipFile = new ZipFile(new File(docxFile));
            ZipEntry entry = zipFile.getEntry("word/document.xml");
            if (entry == null) {
                return text.toString();
            }
            inputStream = zipFile.getInputStream(entry);

            parser = Xml.newPullParser();
            parser.setInput(inputStream, "utf-8");

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("t")) {
                    // nextText reads the element's text and leaves the parser on the matching end
                    // tag, so the following next() moves past that tag.
                    text.append(parser.nextText());
                    text.append('\n');
                }
                eventType = parser.next();
            }
        } catch (ZipException e) {
            Log.e("DocxFilePreviewController", "",e);
        }catch (IOException e) {
            Log.e("DocxFilePreviewController", "",e);
        }catch (XmlPullParserException e) {
            Log.e("DocxFilePreviewController", "",e);
        } finally {
            // Because this sits in finally, the archive is closed on every path, including the
            // early return for a missing entry.
            try {
                if (zipFile != null) {
                    zipFile.close();
                }
            }catch (IOException e) {
                Log.e("DocxFilePreviewController", "",e);
            }
        }

        return text.toString();
    }
}
