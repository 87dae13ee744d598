/*
 * Builds DialogSwitchMode over a bare LinearLayout. It checks that the ButterKnife-bound message
 * view shows the mode-change tip and that the hide button hides the tabs, turns off switch-view
 * mode and dismisses the dialog.
 */
package com.melsavio.phone.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.melsavio.filemanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.storage.StorageConfig;

/** ButterKnife.bind finds DialogSwitchMode$$ViewBinder: its fields are bound and its buttons call the dialog. */
@RunWith(RobolectricTestRunner.class)
public class ViewBindingTest {

    @Test
    public void bindSetsViewsAndClickListeners() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout tabs = new LinearLayout(activity);
        DialogSwitchMode dialog = new DialogSwitchMode(activity, tabs, 3);
        assertEquals(activity.getString(R.string.phone_mode_change_tips), dialog.mDialogConfirmMsg.getText().toString());
        dialog.show();
        // The click does anything only if the binder attached the listener; the three checks below
        // are that listener's effects.
        dialog.mHide.performClick();
        assertEquals(View.GONE, tabs.getVisibility());
        assertFalse(StorageConfig.isSwitchViewMode());
        assertFalse(dialog.dialog.isShowing());
    }
}
