/*
 * Inflates a progress layout, looks up its optional views by id and turns progress calls into text
 * and bar updates, skipping any view the layout lacks. Both buttons route through onClick to every
 * registered ProgressDialogCallback. The abort button triggers onCancelRequested, and any other
 * clicked view triggers onDialogCancel. The dialog field is only held for callers, and getView
 * hands the inflated tree to whoever shows it.
 */
package app.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsavio.filemanager.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The view of one task's progress: icon, title, source and destination lines, a bar, the time
 * left and speed, and the move-to-background and abort buttons. Used by the task progress dialog,
 * TaskActivity and each row of RunningTasksActivity; a layout may leave out any of the views.
 */
public class ProgressDialogView implements View.OnClickListener {

    public interface ProgressDialogCallback {
        /** The move-to-background button: the window closes and the task goes on. */
        void onDialogCancel(ProgressDialogView view);

        /** The abort button. */
        void onCancelRequested(ProgressDialogView view);
    }

    public View view;
    public Dialog dialog;
    /**
     * Callbacks are called in the order they were added, and a callback added twice is called
     * twice per click.
     */
    public List<ProgressDialogCallback> callbacks = new ArrayList<>();
    public ImageView icon;
    public TextView title;
    public TextView description;
    public TextView destination;
    public ProgressBar progressBar;
    public TextView timeLeft;
    public TextView speed;

    public ProgressDialogView(Context context, int layoutId, Dialog dialog) {
        this.dialog = dialog;
        // With a null parent, the root's layout_ attributes are not applied here; the owner places
        // the view.
        view = LayoutInflater.from(context).inflate(layoutId, null);
        icon = (ImageView) view.findViewById(R.id.progress_icon);
        title = (TextView) view.findViewById(R.id.progress_title);
        description = (TextView) view.findViewById(R.id.progress_message);
        destination = (TextView) view.findViewById(R.id.progress_text);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        timeLeft = (TextView) view.findViewById(R.id.progress_left_time_tips);
        speed = (TextView) view.findViewById(R.id.progress_tips);
        View button = view.findViewById(R.id.btn_move_task_to_bg);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = view.findViewById(R.id.btn_abort_task);
        if (button != null) {
            button.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Iterates a copy so a callback may add or remove callbacks, itself included, during the
        // click without a ConcurrentModificationException. With no callbacks a click does nothing.
        for (ProgressDialogCallback callback : new ArrayList<>(callbacks)) {
            if (v.getId() == R.id.btn_abort_task) {
                callback.onCancelRequested(this);
            } else {
                callback.onDialogCancel(this);
            }
        }
    }

    public void addCallback(ProgressDialogCallback callback) {
        callbacks.add(callback);
    }

    public View getView() {
        return view;
    }

    public void setTitle(String text) {
        setText(title, text);
    }

    public void setDescriptions(String source, String target) {
        setText(description, source);
        setText(destination, target);
    }

    public void setIconResId(int resId) {
        // A non-positive id leaves the current image in place.
        if (icon != null && resId > 0) {
            icon.setImageResource(resId);
        }
    }

    public void setProgress(int percent) {
        if (progressBar != null) {
            // The value goes to the bar as is; the bar's own maximum sets the scale.
            progressBar.setProgress(percent);
        }
    }

    public void setProgressInfo(int percent, String timeLeftText, String speedText) {
        setProgress(percent);
        setText(timeLeft, timeLeftText);
        setText(speed, speedText);
    }

    public void setProgressDrawable(Drawable drawable) {
        if (progressBar != null) {
            progressBar.setProgressDrawable(drawable);
        }
    }

    public static void setText(TextView textView, String text) {
        if (textView != null) {
            textView.setText(text);
            // A null text hides the view with GONE, freeing its space, and any other text shows it
            // again, so one view can switch between the two states.
            textView.setVisibility(text == null ? View.GONE : View.VISIBLE);
        }
    }
}
