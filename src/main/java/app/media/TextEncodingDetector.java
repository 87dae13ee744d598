/*
 * Feeds a file in 4 KB chunks to juniversalchardet's UniversalDetector until the detector is sure
 * or the file ends, then reports its guess.
 */
package app.media;

import org.mozilla.universalchardet.UniversalDetector;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Guesses a text file's charset with juniversalchardet.
 */
public class TextEncodingDetector {

    /**
     * Returns the charset name, or an empty string when none is recognised (plain ASCII too).
     */
    public String detectFileEncoding(File file) {
        UniversalDetector detector = new UniversalDetector(null);
        byte[] buf = new byte[4096];
        try (InputStream in = new FileInputStream(file)) {
            int n;
            while ((n = in.read(buf)) > 0 && !detector.isDone()) {
                detector.handleData(buf, 0, n);
            }
        } catch (Exception e) {
            // A read error returns the empty string, the same as when no charset is recognised.
            return "";
        }
        // dataEnd lets the detector settle on its best guess from the data seen so far.
        detector.dataEnd();
        String charset = detector.getDetectedCharset();
        return charset == null ? "" : charset;
    }
}
