/*
 * Sends one file over a new TCP connection from a background thread and reports progress and the
 * outcome to a TransferCallback. doInBackground writes a header, then the file path, then the raw
 * file bytes. It returns null on success, or the Throwable that stopped it. AsyncTask then hands
 * that result to onPostExecute on the main thread, or calls onCancelled instead after cancel. Both
 * endings mark a failed item and call onProgress before onFinished.
 */
package app.share;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.melsavio.filemanager.R;

import app.media.AppException;
import app.model.FileItem;
import app.model.SenderInfo;
import app.util.ErrorHandler;
import app.util.FsHelper;
import app.util.Logger2;
import app.util.ResourceUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.List;

public class FileSendTask extends AsyncTask<Object, Object, Throwable> {

    /**
     * Each task owns a 4 MiB read buffer, so each loop pass writes at most that many bytes.
     */
    public byte[] buffer = new byte[1024 * 1024 * 4];
    public FileItem item;
    public List<FileItem> items;
    public String host = null;
    public int port = 0;
    public TransferCallback listener = null;
    public SenderInfo sender;

    public FileSendTask(String host, int port, FileItem item, TransferCallback callback, List<FileItem> items, SenderInfo sender) {
        this.host = host;
        this.port = port;
        this.item = item;
        this.items = items;
        this.listener = callback;
        this.sender = sender;
    }

    @Override
    public Throwable doInBackground(Object... gettertypes) {
        Socket socket = null;
        OutputStream os = null;
        DataOutputStream dos = null;
        FileInputStream fis = null;
        try {
            if (item == null) {
                return new AppException(ResourceUtils.getString3(R.string.error_node_not_exist));
            }
            socket = new Socket(host, port);
            os = socket.getOutputStream();
            dos = new DataOutputStream(os);

            // The header starts with an int tag. A tag of 1 means a file list follows, then the
            // sender id and sender name; a tag of 2 means a lone file. sender must be non-null in
            // the first case, or the resulting exception is returned as the failure.
            if (items != null && items.size() != 0) {
                dos.writeInt(1);
                String data = FsHelper.toJson2(items);
                if (TextUtils.isEmpty(data)) {
                    return new AppException(ResourceUtils.getString3(R.string.error_node_not_exist));
                }
                // The list is sent as a length and UTF-8 bytes: writeUTF stops at 64 KiB.
                byte[] json = data.getBytes("UTF-8");
                dos.writeInt(json.length);
                dos.write(json);
                dos.writeInt(sender.id);
                dos.writeUTF(sender.name);
            } else {
                dos.writeInt(2);
            }

            // The path is sent before the file is checked. A missing or unreadable file still
            // leaves the header and path on the wire before the socket is closed.
            dos.writeUTF(item.path);

            File entry = new File(item.path);
            if (!entry.exists() || !entry.canRead()) {
                return new AppException(ResourceUtils.getString3(R.string.error_node_not_exist));
            }
            fis = new FileInputStream(item.path);
            int len;

            item.addProgress(0);
            // No file length is written, so the end of the content is marked only by the
            // connection closing. The cancel check between chunks stops a transfer after the
            // current chunk, and a cancelled loop still returns null.
            while (-1 != (len = fis.read(buffer)) && !this.isCancelled()) {
                dos.write(buffer, 0, len);
                dos.flush();
                Logger2.verbose("file_share_tag", item.name + " 文件又发送：　" + len);
                item.addProgress(len);
                if (listener != null) {
                    listener.onProgress();
                }
            }

            return null;
        } catch (Exception ex) {
            return ex;
        } finally {
            // Runs on every path, including the early error returns, so the socket and streams are
            // closed whatever happens.
            try {
                if (null != socket)
                    socket.close();
            } catch (IOException ex) {
                ErrorHandler.ignoreException(ex);
            }
            FsHelper.closeQuietly(os);
            FsHelper.closeQuietly(dos);
            FsHelper.closeQuietly(fis);
        }

    }

    @Override
    public void onPostExecute(Throwable result) {
        if (result == null) {
            Logger2.verbose("file_share_tag", item.name + " 文件发送成功");
        } else {
            Logger2.verbose("file_share_tag", item.name + " 文件发送失败：" + result.getMessage());
            item.markFailed();
            if (listener != null) {
                listener.onProgress();
            }
        }
        if (listener != null) {
            listener.onFinished();
        }
    }


    @Override
    public void onCancelled() {
        Logger2.verbose("file_share_tag", item.name + " 文件取消成功");
        item.markFailed();
        if (listener != null) {
            listener.onProgress();
            listener.onFinished();
        }
    }

    @Override
    public void onPreExecute() {
        Logger2.verbose("file_share_tag", "准备发送文件：" + item.name);
    }


}
