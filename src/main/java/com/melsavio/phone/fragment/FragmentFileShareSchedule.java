/*
 * Shows the progress of a file share with one peer and decides what the back key and buttons do
 * while it runs. The host pushes the peer via setPeer and each transfer list via setItems.
 * refreshItems turns that list into the ring's percent and the count, speed and time lines.
 * isSelectionMode flips the screen to its finished layout once FsHelper reports everything done.
 * The transferring flag ties these together: setItems sets it, the finished check clears it, and
 * while it is set a back press needs confirming and destroying the fragment cancels the transfer.
 */
package com.melsavio.phone.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.activities.FileShareActivity;
import com.github.lzyzsd.circleprogress.DonutProgress;
import de.hdodenhof.circleimageview.CircleImageView;

import app.ui.adapter.AvatarAdapter;
import app.tabs.ListFragment;
import app.model.FileItem;
import app.util.DeviceUtils;
import app.util.FileUtils;
import app.util.FsHelper;

import java.util.ArrayList;
import java.util.List;

public class FragmentFileShareSchedule extends ListFragment implements FileShareActivity.BackPressInterceptor {

    @BindView(R.id.progress)
    public DonutProgress mProgress;

    @BindView(R.id.desc1)
    public TextView mDesc1;

    @BindView(R.id.desc2)
    public TextView mDesc2;

    @BindView(R.id.desc3)
    public TextView mDesc3;

    @BindView(R.id.cancel)
    public Button mCancel;

    @BindView(R.id.avatar)
    public CircleImageView mAvatar;

    @BindView(R.id.open_dir)
    public Button mOpenDir;

    @BindView(R.id.receive_done)
    public Button mReceiveDone;

    @BindView(R.id.receive_success_buttons)
    public LinearLayout mReceiveSuccessButtons;

    @BindView(R.id.retry_fail)
    public Button mRetryFail;

    @BindView(R.id.send_done)
    public Button mSendDone;

    @BindView(R.id.send_success_buttons)
    public LinearLayout mSendSuccessButtons;

    /**
     * A private copy of the latest transfer list; setItems replaces its contents rather than
     * keeping the caller's list.
     */
    public List<FileItem> transfers = new ArrayList<>();
    /**
     * sending picks the send or receive wording and which success buttons appear once the share
     * finishes.
     */
    public boolean sending = true;
    public boolean transferring = true;
    /**
     * Stays -1 until setPeer supplies an avatar, and refreshView skips the avatar while it is
     * negative.
     */
    public int avatarIndex = -1;
    public String peerName;

    // Set when a finish check arrives before the views exist; reported in onCreateView
    public boolean pendingNotify = false;

    /**
     * Stamped on every setItems call and passed to the speed and remaining-time calculations in
     * refreshItems.
     */
    public long lastUpdateTime;
    /**
     * Time of the last back press that showed the confirm toast. Starting at 0 makes the first
     * press always count as the first of a pair.
     */
    public long lastBackPressTime = 0L;

    @Override
    public int getLayoutId() {
        return R.layout.file_share_schedule;
    }

    @Override
    public void setupViews() {
        // Resets to the in-progress layout and peer text and writes zero placeholders.
        // refreshItems then overwrites them if the current list yields stats.
        refreshView();
        mProgress.setProgress(0);
        mDesc2.setText(getContext().getString(R.string.file_share_progress_desc1, 0, 0, 0));
        mDesc3.setText(getContext().getString(R.string.file_share_progress_desc2, "", ""));
        refreshItems();
    }

    @Override
    public void setItems(List<FileItem> transfers) {
        this.transfers.clear();
        this.transfers.addAll(transfers);
        lastUpdateTime = System.currentTimeMillis();
        transferring = true;
        refreshItems();
    }

    // Returns true once every transfer is done and switches to the success buttons
    @Override
    public boolean isSelectionMode() {
        // mDesc3 doubles as the test for whether the views are bound. Without them the result
        // cannot be shown, so the check reports false and leaves pendingNotify for onCreateView to
        // pass on.
        if (mDesc3 == null) {
            pendingNotify = true;
            return false;
        }
        boolean allFinished = FsHelper.allFinished(transfers);
        if (allFinished) {
            // Clearing transferring here stops back presses from needing confirmation and keeps
            // onDestroy from cancelling a finished share.
            transferring = false;
            mDesc3.setVisibility(View.INVISIBLE);
            mCancel.setVisibility(View.GONE);
            if (sending) {
                mSendSuccessButtons.setVisibility(View.VISIBLE);
            } else {
                mReceiveSuccessButtons.setVisibility(View.VISIBLE);
            }
        }
        return allFinished;
    }

    @Override
    public void refreshItems() {
        FsHelper.TransferStats stats = FsHelper.summarize(transfers);
        // Skips the update when stats are absent, the fragment is detached, or views are not
        // bound, such as a setItems call before onCreateView or after unbind. The list is still
        // kept for the next call.
        if (stats != null && getContext() != null && mProgress != null) {
            mProgress.setProgress(stats.getPercent());
            mDesc2.setText(getContext().getString(R.string.file_share_progress_desc1,
                    stats.pendingCount, stats.finishedCount, stats.failedCount));
            mDesc3.setText(getContext().getString(R.string.file_share_progress_desc2,
                    FileUtils.formatFileSize(stats.getSpeed(lastUpdateTime)) + "/s",
                    DeviceUtils.formatDuration(getContext(), stats.getRemainingTime(lastUpdateTime))));
        }
    }

    /**
     * Does nothing unless the host is FileShareActivity; after detaching, getActivity returns null
     * and the instanceof test fails.
     */
    public void cancelShare() {
        if (getActivity() instanceof FileShareActivity) {
            ((FileShareActivity) getActivity()).cancelTransfer();
        }
    }

    public void setPeer(boolean send, int avatar, String peer) {
        this.sending = send;
        this.avatarIndex = avatar;
        this.peerName = peer;
        refreshView();
    }

    public void refreshView() {
        // Needs bound views. When setPeer calls this before they exist, setupViews repeats it
        // later with the stored peer values.
        if (mDesc1 != null && getContext() != null) {
            if (!TextUtils.isEmpty(peerName)) {
                mDesc1.setText(getContext().getString(sending ? R.string.send_to : R.string.receive_from, peerName));
            }
            if (avatarIndex >= 0) {
                mAvatar.setImageResource(AvatarAdapter.getAvatarResId(avatarIndex));
            }
            // Restores the in-progress layout, undoing what isSelectionMode shows on completion,
            // so a new peer starts with the cancel button and stats line visible.
            mDesc3.setVisibility(View.VISIBLE);
            mCancel.setVisibility(View.VISIBLE);
            mReceiveSuccessButtons.setVisibility(View.GONE);
            mSendSuccessButtons.setVisibility(View.GONE);
        }
    }

    @OnClick(value = {R.id.send_done, R.id.receive_done, R.id.open_dir, R.id.cancel, R.id.retry_fail})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.send_done:
            case R.id.receive_done:
                // Both done buttons leave the screen through the host's back handling.
                if (getActivity() instanceof FileShareActivity) {
                    ((FileShareActivity) getActivity()).handleBack();
                }
                break;
            case R.id.open_dir:
                FsHelper.initStorage(getContext());
                break;
            case R.id.cancel:
                cancelShare();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = super.onCreateView(inflater, container, savedInstanceState);
        // Reports a completion that isSelectionMode saw before the view existed. The flag is
        // cleared even when the host is not FileShareActivity, so the report is not retried.
        if (pendingNotify) {
            if (getActivity() != null) {
                if (getActivity() instanceof FileShareActivity) {
                    ((FileShareActivity) getActivity()).onFinished();
                }
            }
            pendingNotify = false;
        }
        return result;
    }

    @Override
    public void onDestroy() {
        // A share still marked as transferring is cancelled instead of being left running after
        // the screen goes away.
        if (transferring) {
            cancelShare();
        }
        super.onDestroy();
    }

    // While transferring, a second back press within two seconds cancels the share
    @Override
    public boolean shouldInterceptBack() {
        // Example: with lastBackPressTime at 0, a press at time T shows the toast and stores T. A
        // press at T+1500 is within 2000 ms and cancels, while one at T+2500 would show the toast
        // again. A gap of exactly 2000 ms also cancels, since only a larger gap restarts the pair.
        if (transferring) {
            long cur = System.currentTimeMillis();
            if (cur - lastBackPressTime > 2000L) {
                lastBackPressTime = cur;
                Toast.makeText(getContext(), R.string.confirm_back, Toast.LENGTH_SHORT).show();
            } else {
                cancelShare();
            }
            // The press is consumed either way while transferring; once the share is over,
            // returning false hands the back press to the host.
            return true;
        }
        return false;
    }
}
