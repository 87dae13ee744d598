/*
 * A node whose uri and key are a URL string. openInputStream opens it with java.net.URL and
 * returns null on any failure, such as a malformed URL or a connection error, instead of throwing.
 */
package app.desktop2;

import java.io.InputStream;
import java.net.URL;

public class UrlFile extends PlaceholderNode {
    public static String HTTP_SCHEME = "http";

    public UrlFile(String uri) {
        this.uri = uri;
        this.key = uri;
    }

    @Override
    public InputStream openInputStream() throws Exception {
        InputStream fileStream = null;
        try {
            URL url = new URL(uri);
            fileStream = url.openStream();
        } catch (Exception e) {
            fileStream = null;
        }
        return fileStream;
    }
}
