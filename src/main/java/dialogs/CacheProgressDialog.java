/*
 * Shows full-screen progress for a cache task taken from TaskRegistry under its current key, with
 * the task's first file as its subject. onCreateDialog builds the dialog, finds every view and
 * picks up the task. onStart and onResume run after it: they bind ButterKnife, size the window and
 * fill in the title, icon, name and cancel button. updateProgress pushes a percentage, remaining
 * time and tips into the views from outside. Destroying the fragment cancels the task and drops
 * its registry entry.
 */
package dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.activities.MainActivity;

import registry.TaskRegistry;

import app.task.CacheTask;
import app.task.TaskListener;

import app.desktop2.FileNode;

public class CacheProgressDialog extends DialogFragment {

    public Dialog dialog;
    public View rootView;
    public TextView titleView;
    public ImageView iconView;
    public TextView messageView;
    public TextView percentView;
    public ProgressBar progressBar;
    public TextView tipsView;
    public TextView leftTimeView;
    public Button cancelButton;

    public CacheTask task;
    public FileNode file;
    public TaskListener host;

    /**
     * Does nothing until onCreateDialog has found the views; the percentage is shown as given,
     * e.g. 42 sets the bar to 42 and the text to "42%".
     */
    public void updateProgress(int percentage, String leftTime, String tips) {
        if (progressBar == null) {
            return;
        }
        progressBar.setProgress(percentage);
        leftTimeView.setText(leftTime);
        percentView.setText(percentage + "%");
        tipsView.setText(tips);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(getActivity(), R.style.ThemeDialogDefault);

        // host is set only when the activity is a MainActivity; otherwise it stays null.
        if (getActivity() instanceof MainActivity) {
            host = (TaskListener) getActivity();
        }

        dialog.setContentView(R.layout.dialog_cache_progress);

        // Hides the platform title view when the theme provides one.
        View titleView = dialog.findViewById(android.R.id.title);
        if (titleView != null) {
            titleView.setVisibility(View.GONE);
        }

        rootView = dialog.getWindow().getDecorView();

        this.titleView = rootView.findViewById(R.id.progress_title);
        this.iconView = rootView.findViewById(R.id.progress_icon);
        this.messageView = rootView.findViewById(R.id.progress_message);
        this.progressBar = rootView.findViewById(R.id.progress_bar);
        this.percentView = rootView.findViewById(R.id.progress_frame_layout);

        this.tipsView = rootView.findViewById(R.id.progress_tips);
        this.leftTimeView = rootView.findViewById(R.id.progress_left_time_tips);
        this.cancelButton = rootView.findViewById(R.id.cancel);

        // Expects the registry to hold a task under currentKey with at least one file.
        task = TaskRegistry.tasks.get(TaskRegistry.currentKey);
        file = task.getFiles().get(0);
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, whether through the cancel button or otherwise, so the task is
        // cancelled with true and its registry entry removed.
        task.cancel(true);
        TaskRegistry.tasks.remove(TaskRegistry.currentKey);
    }

    @Override
    public void onResume() {
        super.onResume();

        titleView.setText(R.string.acquired);

        if (file.getIconResId() != 0) {
            iconView.setImageDrawable(ContextCompat.getDrawable(getActivity(), file.getIconResId()));
        }

        messageView.setText(file.getName2());

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // ColorDrawable(0) is fully transparent, so only the layout's own background shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        ButterKnife.bind(rootView);
        if (dialog != null) {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }
}
