/*
 * Runs the receiving side of a file transfer: it checks the system write-settings grant, shows the
 * local nickname and avatar, turns Wi-Fi off after asking, raises a hotspot whose SSID is built
 * from that identity, and starts a TCP server once the hotspot is up. setupViews or
 * onActivityResult leads to setupReceiver, then checkWifiAndPrepare, then startReceiving. A
 * ConnectWatcher thread polls the hotspot state and posts to pollHandler, which either starts the
 * TcpServer or shows a failure. onDestroy turns the hotspot off, restores Wi-Fi only if this
 * fragment turned it off, and stops the server, watcher and animation.
 */
package com.melsavio.phone.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import app.tabs.TitledFragment;
import app.share.TcpServer;
import app.storage.StorageConfig;
import app.ui.adapter.AvatarAdapter;
import app.util.FsHelper;
import app.util.Logger2;
import app.util.WifiApManager;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.R;
import com.melsavio.filemanager.activities.FileShareActivity;
import com.melsavio.filemanager.dialogs.DialogTipsTpl;
import com.melsavio.filemanager.views.radar.ArcFrameLayout;
import de.hdodenhof.circleimageview.CircleImageView;

import app.model.SenderInfo;

import androidx.core.content.ContextCompat;

import java.io.File;

public class FragmentReceiveFile extends TitledFragment {

    @BindView(R.id.receiver_avatar)
    public CircleImageView mReceiverAvatar;
    @BindView(R.id.receiver_nickname)
    public TextView mReceiverNickname;
    @BindView(R.id.msg1)
    public TextView mMsg1;

    @BindView(R.id.receive_file_msg)
    public TextView mReceiveFileMsg;
    @BindView(R.id.receive_container)
    public ArcFrameLayout mReceiveContainer;

    /**
     * Index into AvatarAdapter.avatarResIds for the local user; it is read in refreshHotspotInfo
     * and encoded into the SSID.
     */
    public int avatarIndex;

    /**
     * Set only when the user confirms the close-Wi-Fi dialog, so onDestroy re-enables Wi-Fi only
     * in that case and leaves a Wi-Fi that was already off untouched.
     */
    public boolean wifiClosedByApp = false;

    /**
     * Assigned in setupReceiver just before checkWifiAndPrepare; checkWifiAndPrepare,
     * startReceiving, the watcher and onHiddenChanged all dereference it, so they rely on
     * setupReceiver having run.
     */
    public WifiApManager hotspotManager;
    public String deviceName;
    /**
     * Hotspot name built by FsHelper.buildTag from avatarIndex and deviceName; pollHandler starts
     * the server only when the live SSID passes FsHelper.isTagged.
     */
    public String ssid;
    // the sender's avatar index and nickname, from the session of the current transfer
    public int senderAvatar;
    public String senderName;
    public SpannableString receiveMessage;
    public ConnectWatcher connectWatcher;
    public TcpServer fileShareTask;

    @Override
    public int getLayoutId() {
        return R.layout.receive_file;
    }

    /**
     * The tab icon and title come from the sender fields filled by applyHotspotInfo, so they stay
     * at 0 and null until that is called.
     */
    @Override
    public int getIconRes() {
        return senderAvatar;
    }

    @Override
    public String getTitle() {
        return senderName;
    }

    /**
     * Setup proceeds only once system settings can be written. On API 23 and later without that
     * grant, the user is sent to the settings screen with request code 1002 and setup resumes in
     * onActivityResult.
     */
    @Override
    public void setupViews() {
        if (Build.VERSION.SDK_INT >= 23 && !Settings.System.canWrite(getContext())) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + getContext().getPackageName()));
            startActivityForResult(intent, 1002);
            Toast.makeText(getContext(), R.string.open_write_settings, Toast.LENGTH_SHORT).show();
        } else {
            setupReceiver();
        }
    }

    /**
     * If Wi-Fi is on, the user is asked to turn it off: confirming switches it off, records
     * wifiClosedByApp and starts receiving, while cancelling finishes the host activity. With
     * Wi-Fi off, a running hotspot is disabled first so startReceiving enables it again with the
     * new configuration.
     */
    public final void checkWifiAndPrepare() {
        if (hotspotManager.wifiManager.isWifiEnabled()) {
            new DialogTipsTpl(getContext(), getString(R.string.close_wifi_tips), new DialogTipsTpl.Callback() {
                @Override
                public void onConfirm() {
                    hotspotManager.disableWifi();
                    wifiClosedByApp = true;
                    startReceiving();
                }

                @Override
                public void onCancel() {
                    getActivity().finish();
                }
            }, R.drawable.infoicon_wifi_off).show();
        } else {
            if (hotspotManager.isWifiApEnabled()) {
                hotspotManager.disableWifiAp();
                startReceiving();
            } else
                startReceiving();
        }
    }

    /**
     * Enables the hotspot with a config for the current ssid, then starts polling. The watcher
     * object is created once and reused, and its start ignores calls while it is still running.
     */
    public final void startReceiving() {
        hotspotManager.setWifiApEnabled(hotspotManager.createApConfig(ssid, true), true);
        if (connectWatcher == null)
            connectWatcher = new ConnectWatcher();
        connectWatcher.start();
    }

    public void setupReceiver() {
        FsHelper.ensureDataDir();
        refreshHotspotInfo();

        // The clickable span covers the last path-length-plus-two characters of the formatted
        // message. For example, a 40-character message and a 21-character path give start 40 - 21
        // - 2 = 17, so characters 17 to 39 are linked.
        int start = getString(R.string.receive_file_dir, getString(R.string.download) + File.separator + "ReceiveFiles").length()
                - (getString(R.string.download) + File.separator + "ReceiveFiles").length() - 2;
        receiveMessage = new SpannableString(getString(R.string.receive_file_dir, getString(R.string.download) + File.separator + "ReceiveFiles"));
        receiveMessage.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(ContextCompat.getColor(FileManagerApplication.getInstance(), R.color.color_text_dialog_nodefault_button));  // 设置链接颜色

            }

            @Override
            public void onClick(View widget) {
                FsHelper.initStorage(getContext());
            }
        }, start, receiveMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A transparent highlight keeps a tap on the link from painting a selection background.
        mMsg1.setHighlightColor(ContextCompat.getColor(FileManagerApplication.getInstance(), android.R.color.transparent));
        mMsg1.setText(receiveMessage);
        // LinkMovementMethod is what lets the ClickableSpan receive taps.
        mMsg1.setMovementMethod(LinkMovementMethod.getInstance());

        // Must be assigned before checkWifiAndPrepare, which uses it immediately.
        hotspotManager = WifiApManager.getInstance(getActivity());
        // The radar animation starts after a 100 ms delay, posted to a Handler on the current
        // thread's looper.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                mReceiveContainer.startAnimation();
            }
        }, 100);
        checkWifiAndPrepare();
    }

    /**
     * Any previous server is shut down before a new one is created, so this field holds at most
     * one live TcpServer. The server gets the host activity only when that is a FileShareActivity
     * (otherwise null) and stores files under StorageConfig.receiveFilesDir.
     */
    public void startFileShare() {
        if (fileShareTask != null)
            fileShareTask.shutdown();
        fileShareTask = new TcpServer(getActivity() instanceof FileShareActivity ? (FileShareActivity) getActivity() : null);
        fileShareTask.setStoragePath(StorageConfig.receiveFilesDir);
        fileShareTask.start();
    }

    /**
     * Passes the flag unchanged to the server's setPaused; does nothing before startFileShare has
     * run.
     */
    public void setFileShareActive(boolean active) {
        if (this.fileShareTask != null)
            this.fileShareTask.setPaused(active);
    }

    /**
     * Receives what 1 from the ConnectWatcher thread. The watcher keeps posting every 100 ms until
     * it is stopped, so the running check lets only the first message act and makes later queued
     * ones no-ops. A timeout, or an SSID that fails FsHelper.isTagged, shows the failure text
     * instead of starting the server.
     */
    public Handler pollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (connectWatcher != null && connectWatcher.running) {
                        connectWatcher.stop();

                        // states 3 and 13 both mean the hotspot is enabled
                        if ((hotspotManager.getWifiApState() == 3 ||
                                hotspotManager.getWifiApState() == 13)
                                && FsHelper.isTagged(hotspotManager.getWifiApSsid())) {
                            startFileShare();
                        } else
                            showHotspotFailure();
                    }
                    break;
            }
        }
    };

    /**
     * Background poller for the hotspot state. start records startTime so run can measure the
     * 30-second limit, and a fresh thread is created on each start after a stop. stop clears
     * running, so the loop exits after its current sleep.
     */
    public class ConnectWatcher implements Runnable {
        public boolean running = false;
        public long startTime = 0;
        public Thread thread = null;

        public void start() {
            if (running)
                return;

            thread = new Thread(this);
            running = true;
            startTime = System.currentTimeMillis();
            thread.start();
        }

        public void stop() {
            running = false;
            thread = null;
            startTime = 0;
        }

        @Override
        public void run() {
            Message msg;
            while (running) {
                // report once the hotspot is enabled or after 30 seconds
                int state = hotspotManager.getWifiApState();
                if ((state == 3
                        || state == 13)
                        || System.currentTimeMillis() - startTime >= 30 * 1000) {
                    msg = pollHandler.obtainMessage(1);
                    pollHandler.sendMessage(msg);
                }
                // An interrupted sleep is ignored; the loop ends only when running is cleared.
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Rereads the nickname and avatar index through FsHelper, shows them, resets the status text
     * to waiting, and rebuilds ssid from the same two values. An avatarIndex outside avatarResIds
     * throws here.
     */
    public void refreshHotspotInfo() {
        mReceiveFileMsg.setText(R.string.waiting_sender_connect);

        deviceName = FsHelper.getNickname(getContext());
        mReceiverNickname.setText(deviceName);
        avatarIndex = FsHelper.getAvatarIndex(getContext());
        mReceiverAvatar.setImageResource(AvatarAdapter.avatarResIds[avatarIndex]);

        ssid = FsHelper.buildTag(avatarIndex, deviceName);
        Logger2.verbose("file_share_tag", "SSID: " + ssid);
    }

    /**
     * Stores the sender's id and name, which getIconRes and getTitle then return.
     */
    public void applyHotspotInfo(SenderInfo info) {
        senderAvatar = info.id;
        senderName = info.name;
    }

    public void showHotspotFailure() {
        mReceiveFileMsg.setText(R.string.creating_hotspot_fail);
    }

    /**
     * Only a grant after request 1002 resumes setup; a denial or any other request code shows a
     * failure toast and finishes the host activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1002 && Settings.System.canWrite(getContext())) {
            setupReceiver();
            return;
        }
        Toast.makeText(getContext(), R.string.open_write_settings_fail, Toast.LENGTH_SHORT).show();
        getActivity().finish();
    }

    /**
     * Each resource is released only if it was created, because setup may never have run when the
     * permission screen was left. Wi-Fi is re-enabled after the hotspot is turned off.
     */
    @Override
    public void onDestroy() {
        if (hotspotManager != null) {
            hotspotManager.disableWifiAp();
            if (wifiClosedByApp) {
                hotspotManager.enableWifi();
                wifiClosedByApp = false;
            }
        }
        if (fileShareTask != null)
            fileShareTask.shutdown();
        if (connectWatcher != null)
            connectWatcher.stop();
        if (mReceiveContainer != null) {
            mReceiveContainer.stopAnimation();
        }
        super.onDestroy();
    }

    /**
     * When the fragment is shown again, the identity is reread. If the nickname or avatar changed
     * the SSID, the hotspot is restarted under the new name and polling begins again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            String oldSsid = ssid;
            refreshHotspotInfo();
            if (!ssid.equals(oldSsid)) {
                hotspotManager.disableWifiAp();
                startReceiving();
            }
        }
    }
}
