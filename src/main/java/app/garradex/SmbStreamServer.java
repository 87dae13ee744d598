/*
 * Serves files from SMB shares over local HTTP, so a player can read them through a plain URL.
 * buildStreamUrl starts the shared server if needed, removes the scheme from the node's path and
 * records the node's credentials under its directory in the static principals map. It returns a
 * loopback URL whose only path segment is the encoded file path. For a GET, serve decodes that
 * path with openSmbFile, which finds the credentials by the file's parent directory. It then
 * answers with the whole file or the requested byte range through SmbRangeStream, and retries a
 * missing subtitle file with a language tag inserted before its extension.
 */
package app.garradex;

import android.net.Uri;
import android.text.TextUtils;

import com.melsavio.filemanager.core.SmbNode;

import app.media.AppException;
import app.util.ErrorHandler;
import app.util.FileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.security.Principal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbRandomAccessFile;

import fi.iki.elonen.NanoHTTPD;

public class SmbStreamServer extends NanoHTTPD {
    /**
     * The one shared server that ensureStarted creates and starts; every URL from buildStreamUrl
     * targets it.
     */
    public static SmbStreamServer instance;

    public SmbStreamServer() {
        // This default port has to match the port written into the URLs that buildStreamUrl
        // builds.
        this(23456);
    }
    // Static registry of SMB credentials per directory path
    public static Map<String, Principal> principals = new HashMap<String, Principal>();
    /**
     * When a requested file is missing and its extension is in this list, serve tries the
     * language-tagged names before it gives up.
     */
    public List<String> subtitleExtensions = Arrays.asList("srt", "ass", "smi", "sub", "txt", "ssa", "mpl", "psb");
    /**
     * Tags are tried in this order, and the first file that exists is served.
     */
    public String[] subtitleLanguages = new String[]{"chn", "en"};

    public SmbStreamServer(int port) {
        super(port);
    }

    /**
     * Build a streaming URL for the given SMB node and register its credentials
     */
    public static String buildStreamUrl(SmbNode node) {
        // The server is started before a URL is handed out; ensureStarted swallows a failed start,
        // so the URL is returned anyway.
        ensureStarted();
        String filePath = node.getUri();
        String dirPath = node.getPath2();
        if (filePath.startsWith("smb://")) {
            filePath = filePath.substring(6);
            dirPath = dirPath.substring(6);
        }
        // The key must equal what FileUtils.getParentPath later yields for the decoded file path,
        // or openSmbFile finds no credentials and passes null.
        principals.put(dirPath, node.getSmbFile().getPrincipal());
        // Uri.encode also escapes "/", so "host/share/a b.mkv" becomes "host%2Fshare%2Fa%20b.mkv",
        // and openSmbFile decodes it back in one step.
        return "http://127.0.0.1:23456/smb/" + Uri.encode(filePath);
    }

    /**
     * Decode the URL path back into an SmbFile, injecting credentials if needed
     */
    public static SmbFile openSmbFile(String path) throws MalformedURLException {
        // Stays null if the path lacks the "/smb/" prefix or its directory has no registered
        // credentials; the SmbFile is then built with a null authentication.
        Principal principal = null;
        if (path.startsWith("/smb/")) {
            // Drops the five characters of "/smb/" before decoding, so the result matches the
            // string that buildStreamUrl encoded.
            path = Uri.decode(path.substring(5));
            String dirPath = FileUtils.getParentPath(path);
            if (principals.containsKey(dirPath)) {
                if (principals.get(dirPath) != null) {
                    principal = principals.get(dirPath);
                }
            }
        }
        // The scheme that buildStreamUrl removed is added back; the cast fails with
        // ClassCastException if a stored principal is not an NtlmPasswordAuthentication.
        return new SmbFile("smb://" + path, (NtlmPasswordAuthentication) principal);
    }

    /**
     * Can be called repeatedly: the instance is created once and started only when it is not
     * alive. Any exception, such as the port being taken, is dropped.
     */
    public static void ensureStarted() {
        try {
            if (instance == null) {
                instance = new SmbStreamServer();
            }
            if (!instance.isAlive()) {
                instance.start();
            }
        } catch (Exception e) {
            // non-critical ignore
        }
    }


    /**
     * Only GET requests are answered here; all other methods, and any request that fails, fall
     * through to NanoHTTPD's default response.
     */
    @Override
    public Response serve(IHTTPSession session) {
        Method method = session.getMethod();
        if (Method.GET.equals(method)) {
            try {
                String path;
                Map<String, String> headers = session.getHeaders();
                path = session.getUri();
                String host = "http-client-ip";
                String host_ip = "127.0.0.1";
                // NanoHTTPD stores the client's address in the "http-client-ip" header, so only
                // loopback requests for paths under "/smb/" are streamed.
                if (headers.containsKey(host) && headers.get(host).equals(host_ip) && path.startsWith("/smb/")) {
                    SmbFile file = openSmbFile(path);
                    boolean subtitleFound = false;
                    // Subtitle fallback: a missing "movie.srt" is retried as "movie.chn.srt" and
                    // then "movie.en.srt".
                    if (!file.exists()) {
                        String extension = FileUtils.getFileExtension(file.getName());
                        String filePath = file.getPath();
                        if (!TextUtils.isEmpty(extension) && subtitleExtensions.contains(extension)) {
                            for (String subTitle : subtitleLanguages) {
                                StringBuilder builder = new StringBuilder();
                                builder.append(filePath);
                                // lastIndexOf points at the first letter of the extension, just
                                // after the dot, so inserting "chn." there turns ".../movie.srt"
                                // into ".../movie.chn.srt".
                                builder.insert(filePath.lastIndexOf(extension), subTitle + ".");
                                // Each candidate reuses the credentials of the one before it, and
                                // those come from the original lookup.
                                file = new SmbFile(builder.toString(), (NtlmPasswordAuthentication) file.getPrincipal());
                                if (file.exists()) {
                                    subtitleFound = true;
                                    break;
                                }
                            }
                        }
                        if (!subtitleFound) {
                            // The exception is caught at the bottom of serve, so the client gets
                            // the default response.
                            throw new AppException("404 Not Found");
                        }
                    }
                    // The random-access handle is opened once per request and closed when the
                    // server closes the response stream, through SmbRangeStream.close.
                    SmbRandomAccessFile raf = new SmbRandomAccessFile(file, "r");
                    long fileLen = raf.length();
                    long start = 0;
                    long end = fileLen - 1;

                    String range;

                    // "bytes=100-199" gives start 100 and end 199, and "bytes=500-" keeps end at
                    // the last byte. "bytes=-500" splits into "" and "500", so parsing fails and
                    // the whole file is sent.
                    if (headers.containsKey(range = "range")) {
                        String[] ranges = headers.get(range).substring("bytes=".length()).split("-");
                        try {
                            start = Long.parseLong(ranges[0]);
                            if (ranges.length > 1 && !TextUtils.isEmpty(ranges[1])) {
                                end = Long.parseLong(ranges[1]);
                            }
                        } catch (NumberFormatException ignored) {
                        }
                    }

                    Response res;
                    // A start at or past the end gets a 416 response with an empty body and the
                    // file length in Content-Range.
                    if (start >= fileLen) {
                        res = newFixedLengthResponse(Response.Status.RANGE_NOT_SATISFIABLE, "text/plain", "");
                        res.addHeader("Content-Range", "bytes 0-0/" + fileLen);
                    } else {
                        // Inclusive range: start 100 and end 199 give len 100, which
                        // SmbRangeStream uses as its read budget.
                        long len = (end - start) + 1;
                        SmbRangeStream rangeStream = new SmbRangeStream(raf, len);
                        // Full-file response
                        if (start == 0 && len == fileLen) {
                            res = newFixedLengthResponse(Response.Status.OK, "application/octet-stream", rangeStream, len);
                        } else {
                            // Partial content
                            res = newFixedLengthResponse(Response.Status.PARTIAL_CONTENT, "application/octet-stream", rangeStream, len);
                            // The seek happens before any byte is read, because the stream reads
                            // from the handle's current position.
                            rangeStream.seek(start);
                        }
                        // Content-Range is sent on 200 responses as well as on 206.
                        res.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + fileLen);
                    }

                    // Advertised on every streamed response, so clients know they can send Range
                    // headers.
                    res.addHeader("Accept-Ranges", "bytes");
                    return res;
                }
                // A GET that is not from loopback or is not under "/smb/" gets the default
                // response.
                return super.serve(session);

            } catch (Exception e) {
                // log or ignore
                ErrorHandler.ignoreException(e);
            }
        }else if (Method.POST.equals(method)) {

        }
        return super.serve(session);
    }

    /**
     * An InputStream that returns at most length bytes from the handle's current position. The
     * budget counts down as bytes are read, so reads return -1 once it is used up, even when the
     * file continues.
     */
    public class SmbRangeStream extends InputStream {
        public SmbRandomAccessFile file;
        public long length;
        public SmbRangeStream(SmbRandomAccessFile file, long length) {
            this.file = file;
            this.length = length;
        }
        /**
         * Moves only the file position; the remaining byte budget stays the same.
         */
        public long seek(long position) throws IOException {
            file.seek(position);
            return position;
        }
        @Override
        public void close() throws IOException {
            // Closing the stream closes the SMB handle that serve opened for this request.
            file.close();
        }
        public long getLength() throws IOException {
            return this.length;
        }
        @Override
        public int read() throws IOException {
            // When the budget is used up, reads report end of stream without touching the file.
            if (length <= 0) {
                return -1;
            }
            length--;
            return file.read();
        }
        public int read(byte[] buf) throws IOException {
            return read(buf, 0, buf.length);
        }   
        /**
         * Stops at the end of the range; a read error reaches the server, which ends the response.
         */
        public int read(byte[] buf, int off, int len) throws IOException{
            if (length <= 0) {
                return -1;
            }
            // Asks for no more than the remaining budget; the cast cannot overflow because the
            // minimum is never larger than the int len.
            int n = file.read(buf, off, (int) Math.min(len, length));
            // A result of -1 or 0 leaves the budget as it is and is passed straight to the caller.
            if (n > 0) {
                length -= n;
            }
            return n;
        } 
    }
}
