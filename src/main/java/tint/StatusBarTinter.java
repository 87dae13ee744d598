/*
 * Changes the status bar of the held activity's window. setColor resolves a colour resource
 * through ContextCompat and applies it. setLightMode turns the light-status-bar flag on or off in
 * the decor view's system UI flags and leaves every other flag as it was.
 */
package tint;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;

import androidx.core.content.ContextCompat;

/**
 * Tints the status bar of an activity's window: a colour from a resource, and dark icons on a
 * light bar.
 */
public class StatusBarTinter {
    public Activity activity;

    public StatusBarTinter(Activity activity) {
        this.activity = activity;
    }

    public void setLightMode(boolean light) {
        View decor = activity.getWindow().getDecorView();
        // Starting from the current flags keeps the other system UI bits; below API 23 the flags
        // are written back unchanged.
        int flags = decor.getSystemUiVisibility();
        if (Build.VERSION.SDK_INT >= 23) {
            flags = light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    public void setColor(int colorRes) {
        Window window = activity.getWindow();
        window.setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }
}
