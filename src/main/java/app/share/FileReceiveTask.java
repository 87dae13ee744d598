/*
 * Receives one file over an accepted socket on a background thread and saves it to a directory.
 * The stream starts with an int flag. A 3 closes the callback's nodes and stops. A 1 carries a
 * length-prefixed JSON node list, a session id and a sender name for the callback. Any other value
 * goes straight to the node name. The named node's bytes are written to a unique path that must
 * lie inside saveDir, with progress reported per chunk. onPostExecute closes the socket, scans the
 * file or deletes it and marks the node failed, and then notifies the callback.
 */
package app.share;

import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.R;

import app.media.AppException;
import app.storage.StorageConfig;
import app.task.CancelledException;
import app.util.FileUtils;
import app.util.FsHelper;
import app.util.Logger2;
import app.util.ResourceUtils;
import app.model.FileItem;
import app.model.SenderInfo;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.List;

public class FileReceiveTask extends AsyncTask<Object, Object, Throwable> {

    /**
     * Reused for both the node list and the file body. Each task allocates its own 4 MiB.
     */
    public byte[] buffer = new byte[4 * 1024 * 1024];
    /**
     * Checked before the output file is created and after each chunk. When it is true the task
     * stops with a CancelledException.
     */
    public boolean cancelled;
    public Socket socket;
    public FileItem node;
    public TransferCallback callback;
    public String saveDir;
    public String savedPath;

    public FileReceiveTask(Socket socket, TransferCallback callback, String saveDir, boolean isCancelled) {
        this.socket = socket;
        this.callback = callback;
        // A null or empty saveDir falls back to the configured download directory.
        this.saveDir = TextUtils.isEmpty(saveDir) ? StorageConfig.downloadDir : saveDir;
        this.cancelled = isCancelled;
    }

    @Override
    public Throwable doInBackground(Object... params) {
        InputStream in = null;
        DataInputStream din = null;
        try {
            in = socket.getInputStream();
            din = new DataInputStream(in);
            int flag = din.readInt();

            // Flag 3 is the value ConnectionProbeTask sends. All known nodes are closed and
            // nothing more is read.
            if (flag == 3) {
                FsHelper.closeAll(callback == null ? null : callback.getNodes());
                return null;
            }

            // list node.
            if (flag == 1) {
                int length = din.readInt();
                // A negative length is rejected here because the loop below would treat it as
                // already complete and parse empty data.
                if (length < 0) {
                    throw new IOException("Invalid node list length: " + length);
                }
                ByteArrayOutputStream bout = new ByteArrayOutputStream();
                while (bout.size() < length) {
                    // Each read asks for at most the bytes still owed, so the session id and name
                    // that follow are not consumed. For example, with length 10 and 6 bytes read
                    // so far, it asks for up to 4.
                    int n = din.read(buffer, 0, Math.min(buffer.length, length - bout.size()));
                    if (n == -1) {
                        throw new EOFException();
                    }
                    bout.write(buffer, 0, n);
                }
                byte[] data = bout.toByteArray();
                String json = new String(data, "UTF-8");
                List<FileItem> nodes = FsHelper.fromJson(json);
                // A null or empty list aborts the transfer with the node-not-exist error.
                if (nodes == null || nodes.size() == 0) {
                    throw new AppException(ResourceUtils.getString3(R.string.error_node_not_exist));
                }
                // The session id and then the sender name follow the JSON directly, in this order.
                int sessionId = din.readInt();
                String clientName = din.readUTF();
                if (callback != null) {
                    SenderInfo sender = new SenderInfo(sessionId, clientName);
                    callback.setSession(sender);
                    callback.setNodes(nodes);
                }
            }

            // send node.
            String nodeName = din.readUTF();
            if (callback != null) {
                node = callback.findNode(nodeName);
            }

            // This check runs before any file is created, so a task cancelled at this point leaves
            // nothing on disk.
            if (cancelled) {
                throw new CancelledException(ResourceUtils.getString3(R.string.cancel));
            }

            if (node == null) {
                throw new AppException(ResourceUtils.getString3(R.string.error_node_not_exist));
            }

            //save path.
            String targetPath = saveDir + File.separator + node.name;
            // When getUniqueFileName returns something other than node.name, that value is used as
            // the file name under saveDir.
            String availPath = FileUtils.getUniqueFileName(targetPath);
            if (availPath != null && !availPath.equals(node.name)) {
                targetPath = saveDir + File.separator + availPath;
            }
            // Canonical paths are compared, so a name with .. or separators that resolves outside
            // saveDir is refused before any file is opened.
            if (!isInsideSaveDir(new File(targetPath))) {
                throw new IOException("Invalid file name: " + node.name);
            }
            // savedPath is set only after the path check passes, so the delete in onPostExecute
            // never reaches outside saveDir.
            savedPath = targetPath;
            Logger2.verbose("file_share_tag", "开始接收文件：" + node.name);

            FileOutputStream fos = new FileOutputStream(new File(savedPath));
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            int readed;

            node.addProgress(0);
            // The file body has no length prefix. The read loop ends only when the sender closes
            // its side, and that end of stream marks the end of the file.
            while (-1 != (readed = din.read(buffer))) {
                Logger2.verbose("file_share_tag", "文件又接收：\u3000" + readed);
                bos.write(buffer, 0, readed);
                node.addProgress(readed);
                if (callback != null) {
                    callback.onProgress();
                }
                if (cancelled) {
                    throw new CancelledException(ResourceUtils.getString3(R.string.cancel));
                }
            }

            bos.flush();
            bos.close();
            fos.close();
            // The sender closes the stream early when it stops, so a short file has failed.
            if (node.getStatus() != 3) {
                // Only status 3 is accepted after end of stream. Any other status fails the task,
                // and onPostExecute then deletes the partial file.
                throw new IOException("Transfer incomplete: " + node.name);
            }
            return null;

        } catch (Exception e) {
            // Every failure, including cancellation, is returned so that onPostExecute can clean
            // up on the UI thread.
            return e;
        } finally {
            FsHelper.closeQuietly(in);
            FsHelper.closeQuietly(din);
        }
    }

    @Override
    public void onPostExecute(Throwable throwable) {
        // The socket is closed here, after the result is known. The finally block in
        // doInBackground closes only the streams.
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // On success the saved file goes to the media scanner. On failure any partial regular file
        // at savedPath is deleted and the node is marked failed.
        if (throwable == null) {
            Logger2.verbose("file_share_tag", "接收文件成功");
            if (savedPath != null) {
                MediaScannerConnection.scanFile(FileManagerApplication.getInstance(), new String[]{savedPath}, null, null);
            }
        } else {
            Logger2.verbose("file_share_tag", "接收文件失败:" + throwable.getMessage());
            if (savedPath != null) {
                File file = new File(savedPath);
                if (file.exists() && !file.isDirectory()) {
                    file.delete();
                }
            }
            if (node != null) {
                node.markFailed();
            }
        }
        // The callback is notified in both outcomes, with progress first so the final state is
        // shown before onFinished.
        if (callback != null) {
            callback.onProgress();
            callback.onFinished();
        }
    }

    /**
     * The trailing separator stops a sibling directory from passing the prefix test. For example,
     * /dl2/x does not start with /dl/.
     */
    private boolean isInsideSaveDir(File file) throws IOException {
        String base = new File(saveDir).getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Setting this to true closes the callback's nodes and notifies the callback at once, without
     * waiting for doInBackground to see the flag. onFinished then runs again from onPostExecute.
     */
    public void setCancelled(boolean isCancelled) {
        cancelled = isCancelled;
        if (isCancelled && (callback != null)) {
            FsHelper.closeAll(callback.getNodes());
            callback.onProgress();
            callback.onFinished();
        }
    }

    @Override
    public void onPreExecute() {
        Logger2.verbose("file_share_tag", "准备开始接受文件");
    }


}
