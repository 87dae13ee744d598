/*
 * Opens an SMB share in the background. doInBackground takes the URL, user name and password,
 * lists the share to check it is reachable with those credentials, and keeps the resulting node.
 * onPostExecute then passes the navigation listener either an error message, which depends on
 * Wi-Fi state, or the opened node and URL. Before that, it saves the credentials under the host
 * key when asked to. The task manager is notified from onPreExecute, onPostExecute and
 * onCancelled.
 */
package app.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.core.SmbNode;

import app.browse.SmbServers;
import app.util.FileUtils;
import app.device.NetworkUtils;
import app.ui.callbacks.NavigationListener;
import app.ui.callbacks.TaskHandle;
import app.ui.callbacks.TaskListener;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;

public class SmbConnectTask extends AsyncTask<String, Object, Throwable> implements TaskHandle {
        public NavigationListener callback;
        public SmbNode result;
        public Context context;
        public String[] credentials = null;
        public TaskListener manager;
        public boolean saveCredentials;
        public String url;
        public String hostKey;

        public SmbConnectTask(Context context, TaskListener manager, NavigationListener callback, boolean
                saveCredentials) {
            this.context = context;
            this.manager = manager;
            this.callback = callback;
            this.saveCredentials = saveCredentials;
        }

        public final SmbNode connect(String url, String user, String pass) throws Exception {
            credentials = null;
            // Credentials are used only when both user and password are non-empty; otherwise
            // credentials stays null, and null is what putCredentials later receives.
            if (!TextUtils.isEmpty(user) && !TextUtils.isEmpty(pass)) {
                credentials = new String[]{user, pass};
            }
            NtlmPasswordAuthentication smbAuth = null;
            this.url = url;
            this.hostKey = FileUtils.toDirectoryPrefix(FileUtils.getSmbAddress(url));
            if (credentials != null) {
                // The domain is passed as null.
                smbAuth = new NtlmPasswordAuthentication(null, user, pass);
            }
            SmbFile smbFile = new SmbFile(url, smbAuth);
            // Listing forces a round trip, so a bad URL, host or login throws here instead of on
            // later use.
            smbFile.listFiles();
            return new SmbNode(smbFile);
        }

        @Override
        public Throwable doInBackground(String... params) {
            // A task cancelled before it starts returns at once, and AsyncTask then calls
            // onCancelled instead of onPostExecute.
            if (isCancelled()) {
                return null;
            }
            try {
                // params must hold three entries in this order: URL, user and password.
                result = connect(params[0], params[1], params[2]);
            } catch (Throwable e) {
                return e;
            }
            return null;
        }


        @Override
        public void onPostExecute(Throwable e) {
            if (manager != null) {
                manager.onTaskStarted(this);
            }
            if (e != null) {
                // The message only tells no-Wi-Fi apart from every other failure; the exception
                // text is not shown.
                String errorMessage = !NetworkUtils.isWifiConnected(context) ? context.getString(R.string
                        .error_no_wifi_connected) : context.getString(R.string.error_connection_fail);
                SmbConnectTask.this.callback.onDirectory(errorMessage);
            } else {
                if (saveCredentials) {
                    SmbServers.putCredentials(context, hostKey, credentials);
                }
                SmbConnectTask.this.callback.onOpen(result, false, url);
            }
        }

        @Override
        public void onPreExecute() {
            if (manager != null) {
                manager.onTaskFinished(this);
            }
        }

    @Override
    public int getProgress() {
        // Returns a string resource id, not a percentage.
        return R.string.in_connecting_smb;
    }

    @Override
        public void onCancelled() {
			if (manager != null) {
				manager.onTaskStarted(this);
			}
        }
    }
