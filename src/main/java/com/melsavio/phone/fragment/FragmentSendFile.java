/*
 * Sender side of a file share. It scans for Wi-Fi networks whose SSIDs FsHelper marks as tagged,
 * shows each one as a bubble in mRandomView, and joins a network when its bubble is tapped.
 * Broadcasts from WifiAPReceiver and ticks from two TimeoutThread timers all reach the handler as
 * messages, so list and view updates run on the handler's thread. The scan timer (type 2) ends
 * scanning after 30 s, and the connect timer (type 1) turns a stalled join into the failure view.
 * A join to a tagged SSID ends in onConnected and openWifiSettings.
 */
package com.melsavio.phone.fragment;

import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.R;
import com.melsavio.filemanager.activities.FileShareActivity;
import com.melsavio.filemanager.views.radar.ArcFrameLayout;
import de.hdodenhof.circleimageview.CircleImageView;
import com.melsavio.filemanager.views.radar.RandomTextView;
import com.melsavio.phone.receivers.WifiAPReceiver;

import app.ui.adapter.AvatarAdapter;
import androidx.core.content.ContextCompat;
import app.tabs.TitledFragment;
import app.tasks.IntentLauncher;
import app.util.FsHelper;
import app.util.Logger2;
import app.util.WifiApManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FragmentSendFile extends TitledFragment implements WifiAPReceiver.ScanCallback, RandomTextView
        .RippleClickListener, FileShareActivity.BackPressInterceptor {

    public static ExecutorService executor = Executors.newFixedThreadPool(1);
    @BindView(R.id.random_view)
    public RandomTextView mRandomView;
    @BindView(R.id.progress_tips)
    public TextView mProgressTips;
    @BindView(R.id.progress_container)
    public LinearLayout mProgressContainer;
    @BindView(R.id.retry)
    public Button mRetry;
    @BindView(R.id.retry_container)
    public LinearLayout mRetryContainer;
    @BindView(R.id.sender_avatar)
    public CircleImageView mSenderAvatar;
    @BindView(R.id.sender_nickname)
    public TextView mSenderNickname;
    @BindView(R.id.send_container)
    public ArcFrameLayout mSendContainer;
    @BindView(R.id.progress)
    public ImageView mProgress;
    @BindView(R.id.cancel)
    public Button mCancel;
    @BindView(R.id.invitation_btn)
    public TextView mInvitation;

    @BindView(R.id.fail_img)
    public ImageView mFailImg;

    /**
     * Taken from mProgress's background in showConnecting; it is null until then, hence the null
     * checks before stop.
     */
    public AnimationDrawable progressAnimation;
    /**
     * SSID of the bubble last tapped; the retry path in onClick joins it again.
     */
    public String selectedSsid;
    /**
     * Id returned by addNetwork in connectToSelected; it is removed again on failure or cancel.
     */
    public int networkId;
    public WifiApManager wifiConnector;
    public SpannableString invitationText;
    /**
     * Makes onConnected act once per join attempt, even when several state changes arrive;
     * connectToSelected resets it.
     */
    public boolean connected = false;
    public WifiAPReceiver wifiReceiver;
    /**
     * Last SSID read after a state change; getTitle and getIconRes parse their values from it.
     */
    public String connectedSsid;
    /**
     * Tagged SSIDs from the latest scan. previousSsids holds the ones from the scan before, and
     * updateReceiverViews compares the two to drop bubbles of receivers that vanished.
     */
    public List<String> foundSsids = new ArrayList<>();
    public List<String> previousSsids = new ArrayList<>();
    public TimeoutThread scanTimer;
    public TimeoutThread connectTimer;
    /**
     * what 0 is a timeout from a TimeoutThread, with its type in arg1; what 1 is new scan results;
     * what 2 is a Wi-Fi state change. Results and state changes are ignored unless the matching
     * timer is running, so broadcasts arriving after a timeout or cancel change nothing.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    int from = message.arg1;
                    if (from == 2) {
                        onScanTimeout();
                    } else if (from == 1) {
                        showConnectFailed();
                    }
                    break;
                case 1:
                    if (scanTimer != null && scanTimer.running) {
                        List<ScanResult> results = new ArrayList<>();
                        List<ScanResult> list = wifiConnector.wifiManager.getScanResults();
                        if (list != null) {
                            results.addAll(list);
                            previousSsids.clear();
                            previousSsids.addAll(foundSsids);
                            foundSsids.clear();
                            for (ScanResult result : results) {
                                // Quote characters are stripped before the tag check. Repeated
                                // SSIDs are skipped, so two access points with one SSID give one
                                // bubble.
                                String ssid = result.SSID.replace("\"", "");
                                if (FsHelper.isTagged(ssid) && !foundSsids.contains(ssid)) {
                                    Logger2.debug("WifiAPReceiver", "find " + ssid);
                                    foundSsids.add(ssid);
                                    // Called once per new SSID, each time with the list built so
                                    // far.
                                    updateReceiverViews();
                                }
                            }
                        }
                    }
                    break;
                case 2:
                    if (connectTimer != null && connectTimer.running) {
                        wifiConnector.refreshInfo();
                        connectedSsid = wifiConnector.getSsid();
                        Logger2.debug("WifiAPReceiver", "Current connect: " + connectedSsid);
                        // The join counts as done only when the current SSID is tagged; any other
                        // network keeps the connect timer running.
                        if (FsHelper.isTagged(connectedSsid)) {
                            onConnected();
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public boolean shouldInterceptBack() {
        // Back while the progress or failure overlay shows closes it and is consumed; a join still
        // in progress is cancelled and its network removed.
        if (mProgressContainer.getVisibility() == View.VISIBLE) {
            mProgressContainer.setVisibility(View.GONE);
            if (connectTimer != null && connectTimer.running) {
                connectTimer.stop();
                wifiConnector.removeNetwork(networkId);
            }
            if (getActivity() instanceof FileShareActivity) {
                getActivity().setTitle(R.string.select_receiver_title);
            }
            return true;
        }
        return false;
    }

    @Override
    public int getIconRes() {
        return FsHelper.parseIndex(connectedSsid);
    }

    @Override
    public String getTitle() {
        return FsHelper.parseName(connectedSsid);
    }

    public void onContentHide() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.send_file;
    }

    /**
     * wifiConnector must be set before registerWifiReceiver, whose messages use it, and before
     * refreshConnection starts the first scan.
     */
    @Override
    public void setupViews() {
        wifiConnector = WifiApManager.getInstance(getActivity());
        mRandomView.setOnRippleViewClickListener(this);
        setupInvitation();
        registerWifiReceiver();
        showSenderInfo();
        refreshConnection();
    }

    public void showConnecting() {
        mProgressContainer.setVisibility(View.VISIBLE);
        mProgressTips.setText(R.string.in_connecting_smb);
        mProgress.setVisibility(View.VISIBLE);
        mFailImg.setVisibility(View.GONE);
        progressAnimation = (AnimationDrawable) mProgress.getBackground();
        progressAnimation.start();
        mCancel.setText(R.string.cancel);
        // Tag 1 makes the cancel button cancel the join, and showConnectFailed sets 2 for retry;
        // onClick reads the tag back.
        mCancel.setTag(R.id.view_tag_key, 1);
        // The timer is created once and reused. The title changes only on a real start, since
        // start2 does nothing while the timer runs.
        if (connectTimer == null) {
            connectTimer = new TimeoutThread(1);
        }
        if (!connectTimer.running) {
            connectTimer.start2();
            if (getActivity() instanceof FileShareActivity) {
                getActivity().setTitle(R.string.in_connecting_smb);
            }
        }
    }

    /**
     * Requires scanTimer to exist; refreshConnection creates it before calling here.
     */
    public void resetScan() {
        foundSsids.clear();
        mRandomView.removeAllViews();
        mRandomView.invalidate();
        mRetryContainer.setVisibility(View.GONE);
        // The radar animation starts 100 ms later on a new Handler, after the cleared bubbles have
        // been invalidated.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mSendContainer.startAnimation();
            }
        }, 100);
        // The 30 s window opens before the scan is requested, so results that arrive at once pass
        // the running check in the handler.
        scanTimer.start2();
        wifiConnector.startScan();
    }

    public void connectToSelected() {
        connected = false;
        // Adds a configuration for the chosen SSID and enables it with the other networks
        // disabled, through enableNetwork's second argument. If enabling is refused, the failure
        // view shows at once; otherwise the connect timer waits for a tagged SSID.
        networkId = wifiConnector.wifiManager.addNetwork(wifiConnector.createApConfig(selectedSsid, false));
        if (wifiConnector.wifiManager.enableNetwork(networkId, true)) {
            showConnecting();
        } else {
            showConnectFailed();
        }
    }

    public void onConnected() {
        if (connected) {
            return;
        }
        // The overlay and title are restored 1.5 s later, while the timer and animation stop at
        // once.
        mProgressContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                mProgressContainer.setVisibility(View.GONE);
                if (getActivity() instanceof FileShareActivity) {
                    getActivity().setTitle(R.string.select_receiver_title);
                }
            }
        }, 1500);
        connected = true;
        connectTimer.stop();
        if (progressAnimation != null) {
            progressAnimation.stop();
        }
        openWifiSettings();
    }

    public void onScanTimeout() {
        scanTimer.stop();
        mSendContainer.stopAnimation();
        // The retry row appears only when the scan found nothing; bubbles already found stay.
        if (foundSsids.isEmpty()) {
            mRetryContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onScanResults() {
        Message message = handler.obtainMessage(1);
        handler.sendMessage(message);
    }

    @Override
    public void onWifiStateChanged() {
        Message message = handler.obtainMessage(2);
        handler.sendMessage(message);
    }

    public void showConnectFailed() {
        // Turns the overlay into the failure view. Tag 2 makes the cancel button retry the same
        // SSID through connectToSelected, and the network is removed here, so each retry adds it
        // afresh.
        mProgressContainer.setVisibility(View.VISIBLE);
        mProgressTips.setText(R.string.error_connect_fail);
        mProgress.setVisibility(View.GONE);
        if (progressAnimation != null) {
            progressAnimation.stop();
        }
        mFailImg.setVisibility(View.VISIBLE);
        mCancel.setText(R.string.retry);
        mCancel.setTag(R.id.view_tag_key, 2);
        if (connectTimer != null) {
            connectTimer.stop();
        }
        wifiConnector.removeNetwork(networkId);
        if (getActivity() instanceof FileShareActivity) {
            getActivity().setTitle(R.string.error_connect_fail);
        }
    }

    public void openWifiSettings() {
        IntentLauncher.pickMultipleDirs(getActivity(), 1001);
    }

    public void registerWifiReceiver() {
        // Listens for scan results, Wi-Fi on/off and connection state changes; onDestroy
        // unregisters it.
        wifiReceiver = new WifiAPReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.setPriority(Integer.MAX_VALUE);
        getActivity().registerReceiver(wifiReceiver, intentFilter);
        wifiReceiver.addListener(this);
    }

    public final void setupInvitation() {
        // The clickable span covers only the trailing invitation text. For a 20-character prompt
        // and a 6-character link it runs from 20 to 26.
        invitationText = new SpannableString(getString(R.string.receiver_not_install_app) + getString(R.string.invitation));
        invitationText.setSpan(new ClickableSpan() {
                                   @Override
                                   public void updateDrawState(TextPaint ds) {
                                       super.updateDrawState(ds);
                                       ds.setUnderlineText(false);
                                       ds.setColor(ContextCompat.getColor(FileManagerApplication.getInstance(), R.color.color_text_dialog_nodefault_button));
                                       ds.clearShadowLayer();
                                   }

                                   @Override
                                   public void onClick(View view) {
                                       onInvitationClick();
                                   }
                               }
                , invitationText.length() - getString(R.string.invitation).length(), invitationText.length(), Spannable
                        .SPAN_EXCLUSIVE_EXCLUSIVE);
        // A transparent highlight hides the tap highlight on the link; LinkMovementMethod is what
        // delivers clicks to the span.
        mInvitation.setHighlightColor(ContextCompat.getColor(FileManagerApplication.getInstance(), android.R.color
                .transparent));
        mInvitation.setText(invitationText);
        mInvitation.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void onInvitationClick() {
        if (getActivity() instanceof FileShareActivity) {
            ((FileShareActivity) getActivity()).showInvitation();
        }
    }

    /**
     * Runs on setup, on retry and when the fragment is shown again, and does nothing while a scan
     * runs. When Wi-Fi is not connected, a running hotspot is turned off and Wi-Fi is turned on.
     * When Wi-Fi is connected to a tagged network, that network is removed before scanning.
     */
    public void refreshConnection() {
        if (scanTimer == null) {
            scanTimer = new TimeoutThread(2);
        }
        if (scanTimer.running) {
            return;
        }
        if (!wifiConnector.isConnected()) {
            if (wifiConnector.isWifiApEnabled()) {
                wifiConnector.disableWifiAp();
            }
            wifiConnector.enableWifi();
        } else if (FsHelper.isTagged(wifiConnector.getSsid())) {
            wifiConnector.removeNetwork(wifiConnector.getNetworkId());
        }
        resetScan();
    }

    public void showSenderInfo() {
        int index = FsHelper.getAvatarIndex(getContext().getApplicationContext());
        mSenderAvatar.setImageResource(AvatarAdapter.avatarResIds[index]);
        String nickname = FsHelper.getNickname(getContext().getApplicationContext());
        mSenderNickname.setText(nickname);
    }

    @Override
    public void onRippleClick(View view) {
        // Bubbles carry their SSID as a String tag; taps on views with any other tag are ignored.
        Object tag = view.getTag(R.id.view_tag_key);
        if (tag != null && tag instanceof String) {
            selectedSsid = (String) tag;
            connectToSelected();
        }
    }

    public void updateReceiverViews() {
        // Bubbles whose SSID appeared in the previous scan but not in this one are removed, then
        // every current SSID is added and the view redrawn.
        for (String ssid : previousSsids) {
            if (!foundSsids.contains(ssid)) {
                mRandomView.removeItem(ssid);
            }
        }
        for (String ssid : foundSsids) {
            mRandomView.addItem(ssid);
        }
        mRandomView.refresh();
        foundSsids.isEmpty();
    }

    @OnClick({R.id.cancel, R.id.retry, R.id.receive_file})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel:
                int from = (int) view.getTag(R.id.view_tag_key);
                if (from == 1) {
                    // showConnectFailed stops the timer and removes the network first.
                    // shouldInterceptBack then only hides the overlay and restores the title.
                    showConnectFailed();
                    shouldInterceptBack();
                } else if (from == 2) {
                    connectToSelected();
                }
                break;
            case R.id.receive_file:
                if (getActivity() instanceof FileShareActivity) {
                    // Scanning stops, which may also show the retry row, before the activity
                    // switches to the receive view.
                    onScanTimeout();
                    ((FileShareActivity) getActivity()).showReceiveFragment();
                }
                break;
            case R.id.retry:
                refreshConnection();
                break;
        }
    }

    @Override
    public void onDestroy() {
        // A tagged receiver network that is still joined is removed when the fragment is
        // destroyed.
        if (FsHelper.isTagged(wifiConnector.getSsid())) {
            wifiConnector.removeNetwork(wifiConnector.getNetworkId());
        }
        wifiReceiver.removeListener(this);
        getActivity().unregisterReceiver(wifiReceiver);
        if (mSendContainer != null) {
            mSendContainer.stopAnimation();
        }
        // The timers are stopped before the handler is cleared below.
        if (connectTimer != null && connectTimer.running) {
            connectTimer.stop();
        }
        if (scanTimer != null && scanTimer.running) {
            scanTimer.stop();
        }
        if (handler != null) {
            // Pending messages are purged so no queued scan, state or timeout message runs after
            // destroy.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Showing the fragment again reloads the sender profile and rescans. Hiding it stops only
        // the scan timer, so a join in progress keeps running.
        if (!hidden) {
            showSenderInfo();
            refreshConnection();
        } else {
            if (scanTimer != null && scanTimer.running) {
                scanTimer.stop();
            }
        }
    }

    /**
     * Once 30 seconds have passed since start, posts a timeout message (arg1 = type)
     * every 100 ms until stopped.
     */
    public class TimeoutThread implements Runnable {
        public int type;
        public boolean running = false;
        public long startTime = 0;
        public Thread thread = null;

        public TimeoutThread(int type) {
            this.type = type;
        }

        public void start2() {
            // Ignored while running; otherwise a new thread starts with startTime set to now.
            if (running) {
                return;
            }
            thread = new Thread(this);
            running = true;
            startTime = System.currentTimeMillis();
            thread.start();
        }

        public void stop() {
            // Only clears the flag; the worker leaves its loop after the current 100 ms sleep.
            running = false;
            thread = null;
            startTime = 0;
        }

        @Override
        public void run() {
            while (running) {
                // Both reactions to this message, onScanTimeout and showConnectFailed, call stop,
                // so the repeats end once the first message is handled.
                if (System.currentTimeMillis() - startTime >= 30 * 1000) {
                    Message message = handler.obtainMessage(0);
                    message.arg1 = type;
                    handler.sendMessage(message);
                }
                // Interruptions are swallowed; only the running flag ends the loop.
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                }
            }
        }
    }

}
