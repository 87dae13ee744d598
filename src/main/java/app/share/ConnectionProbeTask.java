/*
 * Checks in the background whether a peer can be reached. It opens a socket to host and port,
 * writes the int 3 and closes everything. It returns the exception on failure or null on success.
 */
package app.share;

import android.os.AsyncTask;

import app.util.ErrorHandler;
import app.util.FsHelper;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

public class ConnectionProbeTask extends AsyncTask<Object, Object, Throwable> {

    public String host;
    public int port;

    public ConnectionProbeTask(String host, int port) {
        this.host = host;
        this.port = port;
    }

    @Override
    public Throwable doInBackground(Object... params) {
        Socket socket = null;
        OutputStream out = null;
        DataOutputStream dout = null;

        try {
            socket = new Socket(host, port);
            out = socket.getOutputStream();
            dout = new DataOutputStream(out);
            // FileReceiveTask reads this int as its flag. The value 3 makes it close its nodes and
            // return without reading anything more.
            dout.writeInt(3);
        } catch (Exception e) {
            // Errors are returned instead of thrown, so the caller inspects the result in
            // onPostExecute.
            return e;
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    ErrorHandler.ignoreException(e);
                }
            }
            FsHelper.closeQuietly(out);
            FsHelper.closeQuietly(dout);
        }
        return null;
    }

}
