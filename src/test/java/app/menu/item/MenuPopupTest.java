/*
 * Builds a two-group menu with MenuPopup's builder, shows the popup under Robolectric and checks
 * the row layout and the click handling. Two items carry an intent with the action
 * "REQUEST_HORIZONTAL_ACTION", and they are expected to share one row even though they are the
 * last items. Clicks are recorded by item id through the listener, so the test can check which
 * rows fired and in what order.
 */
package app.menu.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The popup menu engine: a menu built from menu items shows one row per item, a separator between
 * groups and the horizontal actions side by side in one row, also when they come last.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuPopupTest {

    @Test
    public void groupsBecomeRowsAndTrailingHorizontalActionsFormTheLastRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View anchor = new View(activity);
        activity.setContentView(anchor);
        Menu menu = MenuPopup.Builder.createMenu(activity);
        assertNotNull(menu);
        menu.add(1, 11, 0, "Open");
        menu.add(1, 12, 1, "Rename").setEnabled(false);
        menu.add(2, 21, 2, "Copy").setIntent(new Intent("REQUEST_HORIZONTAL_ACTION"));
        menu.add(2, 22, 3, "Paste").setIntent(new Intent("REQUEST_HORIZONTAL_ACTION"));
        final List<Integer> clicked = new ArrayList<>();

        MenuPopup popup = new MenuPopup.Builder(activity, anchor).addMenuItems(menu)
                .setItemClickListener((view, entry) -> clicked.add(entry.getId())).build();
        popup.showPopup(false, false);

        ViewGroup rows = popup.listLayout;
        // Four children: row 0 "Open", row 1 "Rename", row 2 the separator between groups 1 and 2,
        // and row 3 the horizontal row holding Copy and Paste.
        assertEquals(4, rows.getChildCount());
        ViewGroup horizontal = (ViewGroup) rows.getChildAt(3);
        // Paste was added after Copy, so it is the last child of the horizontal row.
        TextView paste = (TextView) horizontal.getChildAt(horizontal.getChildCount() - 1);
        assertEquals("Paste", paste.getText().toString());
        paste.performClick();
        rows.getChildAt(1).performClick();
        rows.getChildAt(0).performClick();
        // Runs any main-thread work that the clicks posted before the assertions read the results.
        shadowOf(Looper.getMainLooper()).idle();
        // Only 22 and 11 arrive, in click order; the click on the disabled "Rename" row (id 12)
        // must produce nothing.
        assertEquals(List.of(22, 11), clicked);
        assertTrue(!popup.popupWindow.isShowing());
    }
}
