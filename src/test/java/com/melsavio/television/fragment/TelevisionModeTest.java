/*
 * Runs MainActivity under a 960x540 landscape television configuration, where it shows
 * FragmentTelevision. setUp grants storage access, clears the cached volume list, creates TvDocs
 * in external storage, turns touch mode off and gives the window focus. It then waits for the home
 * content fragment's metro layout to have children. Tests find tiles by their text, move D-pad
 * focus through the view root, and switch to ClassicalFragment and back with the mode buttons.
 */
package com.melsavio.television.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.activities.MainActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.browse.StorageListCache;
import app.classic.ClassicalFragment;
import app.desktop2.FileNode;

/**
 * TV mode as MainActivity starts it on a television: the metro home, opening storage, D-pad
 * focus and the switch to classic mode and back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class TelevisionModeTest {
    ActivityController<MainActivity> controller;
    MainActivity activity;
    FragmentTelevision tv;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The volume list outlives a test; it is read again from this test's storage.
        StorageListCache.clear();
        // Made before the activity starts, so the storage listing read later includes it.
        new File(Environment.getExternalStorageDirectory(), "TvDocs").mkdirs();
        // A TV has no touch screen, so its window is never in touch mode.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        // Window focus is given so that a view in the window holds focus, which the D-pad test
        // reads from the decor view.
        controller = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
        activity = controller.get();
        tv = (FragmentTelevision) activity.getCurrentFragment();
        // The home's content fragment and its metro layout are built after setup returns, so the
        // wait covers both being created and the tiles being added.
        waitFor(() -> tv.homeFragment.tvContentFragment != null && tv.homeFragment.tvContentFragment.metroLayout != null
                && tv.homeFragment.tvContentFragment.metroLayout.getChildCount() > 0);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /**
     * Same pump as in the phone tests: 100 rounds with a 50 ms sleep, then a final check that
     * fails the test on timeout.
     */
    void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.call());
    }

    /**
     * Walks the tree depth-first and collects the text of each TextView that isShown, meaning it
     * and all its ancestors are visible. Hidden containers are still walked, but their children
     * add nothing.
     */
    static void texts(View view, List<String> out) {
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void homeShowsCategoryTiles() {
        // Pager item 1 is the home; opening storage turns it to item 0, as the storage test
        // checks.
        assertEquals(1, tv.viewPager.getCurrentItem());
        List<String> shown = new ArrayList<>();
        texts(tv.homeFragment.tvContentFragment.metroLayout, shown);
        for (int res : new int[]{R.string.browse_net, R.string.uninstall_application, R.string.settings_browser_transport}) {
            assertTrue(shown.toString(), shown.contains(activity.getString(res)));
        }
    }

    View tileWithText(String text) {
        List<View> found = new ArrayList<>();
        // The raw cast lets the List<View> be passed where findViewsWithText takes an ArrayList;
        // it holds because found is an ArrayList.
        tv.homeFragment.tvContentFragment.metroLayout.findViewsWithText((ArrayList<View>) (List) found, text, View.FIND_VIEWS_WITH_TEXT);
        // Takes the first view whose text contains the string, and throws if none does.
        View tile = found.get(0);
        // The text view inside a tile isn't focusable, so it climbs to the nearest focusable
        // ancestor, which is the tile that takes the click.
        while (!tile.isFocusable()) {
            tile = (View) tile.getParent();
        }
        return tile;
    }

    @Test
    public void storageTileListsMadeFolderAndLongPressOpensEditMenu() throws Exception {
        tileWithText(activity.getString(R.string.main_storage)).performClick();
        // Opening storage moves the pager to item 0 and fills the content adapter.
        waitFor(() -> tv.viewPager.getCurrentItem() == 0 && tv.contentFragment.adapter != null
                && tv.contentFragment.adapter.getItemCount() > 0);
        List<String> names = new ArrayList<>();
        for (FileNode node : activity.getFileList().getItems()) {
            names.add(node.getName2());
        }
        assertTrue(names.toString(), names.contains("TvDocs"));

        // A long press selects the row and opens the TV edit menu.
        waitFor(() -> tv.contentFragment.mContentRecycler.getChildCount() > 0);
        View row = tv.contentFragment.mContentRecycler.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // The press is 5 px inside the first row's top-left corner; onLongPress must report it as
        // handled.
        assertTrue(tv.contentFragment.onLongPress(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, row.getLeft() + 5, row.getTop() + 5, 0)));
        shadowOf(Looper.getMainLooper()).idle();
        // Both the TV status bar and its edit buttons must be visible for the edit menu.
        assertEquals(View.VISIBLE, tv.mTelevisionStatusBar.getVisibility());
        assertEquals(View.VISIBLE, tv.statusBarFragment.mTelevisionEditButtonContainer.getVisibility());
    }

    @Test
    public void dpadRightMovesFocusToNextTile() {
        View root = activity.getWindow().getDecorView();
        // Setup's window focus left a view focused, which is where the D-pad move starts.
        View first = root.findFocus();
        assertNotNull(first);
        // Sent through the view root so normal key dispatch and focus search run. Both down and up
        // are sent, as a real key press would be.
        root.getViewRootImpl().dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        root.getViewRootImpl().dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        shadowOf(Looper.getMainLooper()).idle();
        View next = root.findFocus();
        assertNotSame(first, next);
        int[] a = new int[2];
        int[] b = new int[2];
        first.getLocationOnScreen(a);
        next.getLocationOnScreen(b);
        // Compares screen x positions: the newly focused view must lie further right than the
        // first.
        assertTrue(a[0] + " -> " + b[0], b[0] > a[0]);
    }

    @Test
    public void modeSwitchGoesToClassicAndBack() throws Exception {
        tv.mTelevisionToolbar.mTvHomeModeSwitch.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first click swaps fragments at once, so one idle is enough before the check.
        assertTrue(activity.getCurrentFragment() instanceof ClassicalFragment);
        // Waits until the classic mode's own switch button is shown before clicking it to go back.
        waitFor(() -> activity.findViewById(R.id.classical_home_mode_switch) != null
                && activity.findViewById(R.id.classical_home_mode_switch).isShown());
        activity.findViewById(R.id.classical_home_mode_switch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Fragment.equals is identity, so the same FragmentTelevision instance must come back, not
        // a new one.
        assertEquals(tv, activity.getCurrentFragment());
        assertTrue(tv.isVisible());
    }
}
