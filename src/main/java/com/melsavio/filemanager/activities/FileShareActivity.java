/*
 * Hosts a file-sharing screen that shows a send or a receive view, chosen by an int extra, and
 * switches between that view and cached schedule, settings and invitation fragments by hiding
 * whichever one is visible. A send starts when a file-selection result arrives: existing regular
 * files from a path array become FileItems, the schedule view shows them, and one FileSendTask
 * runs per file. A receive starts when setNodes is called through TransferCallback, which stores
 * the list and shows the schedule on the UI thread. sharedFiles and sendTasks are shared by these
 * callbacks, findNode and cancelTransfer. The back key and the back and title clicks all go
 * through handleBack.
 */
package com.melsavio.filemanager.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melsavio.filemanager.R;
import com.melsavio.phone.fragment.FragmentFileShareInvitation;
import com.melsavio.phone.fragment.FragmentFileShareSchedule;
import com.melsavio.phone.fragment.FragmentFileShareSetting;
import com.melsavio.phone.fragment.FragmentReceiveFile;
import com.melsavio.phone.fragment.FragmentSendFile;

import app.share.ConnectionProbeTask;
import app.share.FileSendTask;
import app.share.TransferCallback;

import app.tabs.ListFragment;
import app.tabs.TitledFragment;

import app.util.DeviceUtils;
import app.util.FsHelper;
import app.util.WifiApManager;

import app.model.FileItem;
import app.model.SenderInfo;

import tint.StatusBarTinter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileShareActivity extends FragmentActivity implements TransferCallback {

    /**
     * A visible fragment that implements this can consume a back press: when shouldInterceptBack
     * returns true, handleBack does nothing more, so the fragment must handle the back press
     * itself.
     */
    public interface BackPressInterceptor {
        boolean shouldInterceptBack();
    }

    /**
     * onActivityResult accepts a file-selection result only under this request code.
     */
    private static final int REQUEST_FILE_SELECT = 1001;

    @BindView(R.id.back_icon)
    public ImageButton mBackIcon;

    @BindView(R.id.title_text)
    public TextView mTitleText;

    @BindView(R.id.setting)
    public ImageButton mSetting;

    /**
     * The send or receive view. Its type decides the titles and how setSession and cancelTransfer
     * act, and handleBack returns to it from the secondary views.
     */
    public Fragment currentFragment;
    /**
     * These three are created once in onCreate and reused. They stay null if onCreate finishes
     * early.
     */
    public ListFragment scheduleFragment;
    public FragmentFileShareSetting settingFragment;
    public FragmentFileShareInvitation invitationFragment;

    /**
     * Stays null until setNodes or queueFilesFromIntent runs.
     */
    public List<FileItem> sharedFiles;
    /**
     * Holds one task per file of the latest send. It is cleared before each new send, so
     * cancelTransfer reaches only those tasks.
     */
    public List<FileSendTask> sendTasks = new ArrayList<>();

    /**
     * finish receive or send
     */
    public void showFinishTitle() {
        // Any view other than the send view gets the receive wording.
        if (currentFragment instanceof FragmentSendFile) {
            mTitleText.setText(R.string.send_finish);
        } else {
            mTitleText.setText(R.string.receive_finish);
        }
    }

    /**
     * show receive view
     */
    public void showReceiveFragment() {
        // The previous current fragment is never removed; it stays in the fragment manager, hidden
        // by switchFragment.
        currentFragment = new FragmentReceiveFile();
        showCurrentFragment();
    }


    /**
     * show invitation view
     */
    public void showInvitation() {
        switchFragment(invitationFragment);
        mTitleText.setText(R.string.invitation);
        // The settings button is hidden in every secondary view and shown again only by
        // showCurrentFragment.
        mSetting.setVisibility(View.GONE);
    }

    /**
     * show send or receive view
     */
    public void showCurrentFragment() {
        switchFragment(currentFragment);
        if (currentFragment instanceof FragmentSendFile) {
            mTitleText.setText(R.string.share_file_send);
        } else {
            mTitleText.setText(R.string.share_file_receive);
        }
        mSetting.setVisibility(View.VISIBLE);
    }

    /**
     * show settings view
     */
    public void showSettings() {
        switchFragment(settingFragment);
        mTitleText.setText(R.string.setting);
        mSetting.setVisibility(View.GONE);
    }

    /**
     * @param items   item list
     * @param sending if is sending
     */
    public void startTransfer(final List<FileItem> items, final boolean sending) {
        switchFragment(scheduleFragment);
        mTitleText.setText(sending ? R.string.sending : R.string.receiving);
        mSetting.setVisibility(View.GONE);
        // update the schedule view on the next main loop tick
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // The peer header is set only when both fragments have the expected types.
                // Otherwise only the items are set.
                if (scheduleFragment instanceof FragmentFileShareSchedule
                        && currentFragment instanceof TitledFragment) {
                    FragmentFileShareSchedule schedule = (FragmentFileShareSchedule) scheduleFragment;
                    schedule.setPeer(sending,
                            ((TitledFragment) currentFragment).getIconRes(),
                            ((TitledFragment) currentFragment).getTitle());
                }
                scheduleFragment.setItems(items);
                // A fast receive can be through before its list is shown.
                onFinished();
            }
        });

    }


    /**
     * pass sender info to the receive view
     *
     * @param session session info
     */
    @Override
    public void setSession(SenderInfo session) {
        // Sender info goes only to the receive view and is dropped otherwise.
        if (currentFragment instanceof FragmentReceiveFile) {
            ((FragmentReceiveFile) currentFragment).applyHotspotInfo(session);
        }
    }

    @Override
    public void setTitle(int resId) {
        // Overrides the activity's own setTitle so that titles passed by resource id land in the
        // custom header text.
        mTitleText.setText(resId);
    }

    @Override
    public void setNodes(final List<FileItem> nodes) {
        // Stored at once so that findNode and getNodes see the list before the posted schedule
        // update runs.
        this.sharedFiles = nodes;
        // Marks sharing inactive on the receive view during the transfer; cancelTransfer sets it
        // back to true.
        if (currentFragment instanceof FragmentReceiveFile) {
            ((FragmentReceiveFile) currentFragment).setFileShareActive(false);
        }
        // startTransfer touches views, so it runs on the UI thread; runOnUiThread runs it
        // immediately if already there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startTransfer(nodes, false);
            }
        });
    }

    public void cancelTransfer() {
        if (currentFragment instanceof FragmentSendFile) {
            // On the send side this closes the shared nodes, refreshes the schedule, re-checks the
            // finish title, and cancels every send task. It then runs a probe on the same executor
            // to the same address and port the send tasks use.
            FsHelper.closeAll(getNodes());
            onProgress();
            onFinished();
            for (FileSendTask task : sendTasks) {
                task.cancel(true);
            }
            new ConnectionProbeTask(WifiApManager.getInstance(this).getServerAddress(),
                    4457).executeOnExecutor(FragmentSendFile.executor);
        } else if (currentFragment instanceof FragmentReceiveFile) {
            ((FragmentReceiveFile) currentFragment).setFileShareActive(true);
        }

    }

    @Override
    public FileItem findNode(String path) {
        // Returns the first node whose path string equals path exactly, or null (also before a
        // list has arrived).
        if (sharedFiles == null) {
            return null;
        }
        for (FileItem node : sharedFiles) {
            if (node.path.equals(path)) {
                return node;
            }
        }
        return null;
    }

    @Override
    public List<FileItem> getNodes() {
        // Returns the stored list itself, so it is null before any list has arrived.
        return sharedFiles;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        switch (requestCode) {
            case REQUEST_FILE_SELECT:
                // A cancelled selection starts nothing. Other request codes go to the superclass.
                if (resultCode == RESULT_OK) {
                    queueFilesFromIntent(data);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The status bar is made translucent and tinted only on devices that DeviceUtils reports
        // as normal.
        if (DeviceUtils.isNormalDevice(this)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            StatusBarTinter tinter = new StatusBarTinter(this);
            tinter.setLightMode(true);
            tinter.setColor(R.color.phone_tool_bar_bg_color);
        }

        setContentView(R.layout.file_share_root);

        // Portrait is locked only on screens that are not large and on devices not reported as
        // non-nav.
        if (!DeviceUtils.isLargeScreen(this) && !DeviceUtils.isNonNavDevice(getApplicationContext())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Must follow setContentView so that the header views exist before showCurrentFragment
        // uses them.
        ButterKnife.bind(this);

        // 1 launches the send view, 0 the receive view
        int launchType = getIntent().getIntExtra("LAUNCH_TYPE", 1);
        switch (launchType) {
            case 1:
                currentFragment = new FragmentSendFile();
                break;
            case 0:
                currentFragment = new FragmentReceiveFile();
            default:
                break;
        }
        // An unknown launch type closes the activity without creating the cached fragments.
        if (currentFragment == null) {
            finish();
        } else {
            // init cache fragment
            scheduleFragment = new FragmentFileShareSchedule();
            settingFragment = new FragmentFileShareSetting();
            invitationFragment = new FragmentFileShareInvitation();
            showCurrentFragment();
        }
    }


    /**
     * back pressed
     */
    public void handleBack() {
        Fragment current = getVisibleFragment();
        // The interceptor is consulted before anything else. Fragments that don't implement it are
        // never asked.
        if (current instanceof BackPressInterceptor && ((BackPressInterceptor) current).shouldInterceptBack()) {
            return;
        }
        // With no visible fragment, or with the send or receive view showing, back closes the
        // activity. From settings, schedule or invitation it returns to the current view instead.
        if (current == null || current instanceof FragmentSendFile
                || current instanceof FragmentReceiveFile) {
            finish();
        } else {
            showCurrentFragment();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed, so the default finish never runs and handleBack alone
        // decides.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @OnClick({R.id.title_text, R.id.back_icon, R.id.setting})
    public void onClick(View v) {
        int id = v.getId();
        // The back icon and the title both act as back, and the setting button opens the settings
        // view.
        switch (id) {
            case R.id.back_icon:
            case R.id.title_text:
                handleBack();
                break;
            case R.id.setting:
                showSettings();
            default:
                break;
        }
    }

    public Fragment getVisibleFragment() {
        // Returns the first non-hidden fragment in the manager's list, or null when none is added
        // or all are hidden.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments == null || fragments.size() == 0) {
            return null;
        }
        for (Fragment fragment : fragments) {
            if (fragment != null && !fragment.isHidden()) {
                return fragment;
            }
        }
        return null;
    }


    public void switchFragment(Fragment fragment) {
        // No transaction is started once the activity is ending or destroyed.
        if (isDestroyed() || isFinishing()) {
            return;
        }

        Fragment target = getVisibleFragment();
        // Re-showing the fragment that is already visible is a no-op.
        if (target == fragment) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (target != null) {
            transaction.hide(target);
        }
        // Fragments are added once and afterwards only shown, so their state persists across
        // switches. commitAllowingStateLoss also commits after state has been saved.
        if (fragment.isAdded()) {
            transaction.show(fragment).commitAllowingStateLoss();
        } else {
            transaction.add(R.id.root, fragment).commitAllowingStateLoss();
        }
    }

    public void queueFilesFromIntent(Intent intent) {
        String[] filePaths = intent.getStringArrayExtra("file_share_path");
        if (filePaths == null || filePaths.length == 0) {
            return;
        }

        final List<FileItem> nodes = new ArrayList<>();
        File file;
        for (String path : filePaths) {
            file = new File(path);
            // Missing paths and directories are skipped; for example, three paths where one is a
            // folder yield two items.
            if (file.exists() && !file.isDirectory()) {
                nodes.add(new FileItem(file));
            }
        }
        // If no path is usable, nothing starts and sharedFiles keeps its previous value.
        if (nodes.size() > 0) {
            // Set before the tasks start, so findNode already works for their callbacks.
            this.sharedFiles = nodes;
            startTransfer(nodes, true);
            SenderInfo info = new SenderInfo(FsHelper.getAvatarIndex(this),
                    FsHelper.getNickname(this));
            sendTasks.clear();
            // only the first task carries the whole file list
            boolean first = true;
            for (FileItem node : nodes) {
                FileSendTask task = new FileSendTask(WifiApManager.getInstance(this).getServerAddress(),
                        4457, node
                        , this, first ? nodes : null, info);
                task.executeOnExecutor(FragmentSendFile.executor);
                sendTasks.add(task);
                first = false;
            }

        }
    }

    @Override
    public void onProgress() {
        // Transfer callbacks may arrive off the UI thread, so the refresh is posted there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                scheduleFragment.refreshItems();
            }
        });
    }

    @Override
    public void onFinished() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The finish title is set only while isSelectionMode reports true, and the check
                // is redone on every call.
                if (scheduleFragment.isSelectionMode()) {
                    showFinishTitle();
                }
            }
        });

    }

}
