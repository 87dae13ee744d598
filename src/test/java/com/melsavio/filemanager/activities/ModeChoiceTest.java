/*
 * Starts MainActivity or Launcher under Robolectric on different device setups: the default, a
 * television qualifier, or an overridden system property. It checks the mode numbers modeTabs
 * offers, its current mode and whether a tab container exists. It also checks that a tab click
 * changes the fragment and stores the choice under FRAGMENT_TYPE_KEY. setUp resets the shared
 * EventBus and prepares the quick-access folders and the size of the external root before any
 * screen starts. tearDown clears PhoenixCompat.sInstance, so the next test does not reuse it.
 */
package com.melsavio.filemanager.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import com.melsavio.launcher.Launcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import app.classic.ClassicalFragment;
import app.event.EventBus;
import app.launcher.LauncherFragment;
import app.storage.StorageConfig;
import app.util.PreferenceStore;
import compat.PhoenixCompat;

/**
 * Which UI modes MainActivity offers on which device, and switching between them.
 */
@RunWith(RobolectricTestRunner.class)
public class ModeChoiceTest {
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The bus is a process-wide singleton: earlier tests' screens stay subscribed to it.
        EventBus.getInstance().reset();
        // The device's usual folders (the storage paths are fixed at the first test's set-up)...
        for (String dir : StorageConfig.quickAccessDirs) {
            new File(dir).mkdirs();
        }
        // and its size: 32 GB, half of it free.
        ShadowStatFs.registerStats(StorageConfig.externalRoot, 8 << 20, 4 << 20, 4 << 20);
    }

    @After
    public void tearDown() {
        PhoenixCompat.sInstance = null;
    }

    MainActivity start(Class<? extends MainActivity> type) {
        // setup carries the activity through create, start and resume; idling the main looper
        // afterwards runs what the screen posted during start-up, so the checks see the settled
        // mode.
        MainActivity activity = Robolectric.buildActivity(type).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void phoneGetsPhoneAndClassicModeWithTabs() {
        MainActivity activity = start(MainActivity.class);
        assertEquals(3, activity.modeTabs.getCurrentMode());
        // modes is copied into an ArrayList so that both its content and its order can be compared
        // with equals.
        assertEquals(Arrays.asList(3, 1), new ArrayList<>(activity.modeTabs.modes));
        assertNotNull(activity.modeTabs.tabContainer.getParent());
    }

    @Test
    public void tabClickSwitchesModeAndRemembersIt() {
        MainActivity activity = start(MainActivity.class);
        // Each tab is tagged with its mode number, so the tab for mode 1 is found by its tag.
        activity.modeTabs.tabContainer.findViewWithTag(1).performClick();
        assertEquals(1, activity.modeTabs.getCurrentMode());
        assertTrue(activity.fileFragment instanceof ClassicalFragment);
        // The click itself stores the choice; with nothing stored, the -1 default would be read
        // instead.
        assertEquals(1, PreferenceStore.getInt2(app, "FRAGMENT_TYPE_KEY", -1));
    }

    @Test
    public void phoneStartsInTheModeChosenLast() {
        // Stored before start so MainActivity reads it at launch; only the current mode follows
        // the stored value, while the list of modes stays the same.
        PreferenceStore.putInt(app, "FRAGMENT_TYPE_KEY", 1);
        MainActivity activity = start(MainActivity.class);
        assertEquals(1, activity.modeTabs.getCurrentMode());
        assertEquals(Arrays.asList(3, 1), new ArrayList<>(activity.modeTabs.modes));
    }

    @Test
    @Config(qualifiers = "television")
    public void televisionGetsTvModeWithClassicBehindItAndNoTabs() {
        MainActivity activity = start(MainActivity.class);
        assertEquals(4, activity.modeTabs.getCurrentMode());
        assertEquals(Arrays.asList(4, 1), new ArrayList<>(activity.modeTabs.modes));
        // In this setup the tab container is never created at all, rather than being hidden.
        assertNull(activity.modeTabs.tabContainer);
    }

    @Test
    public void phoenixOsGetsPhoenixOneAlone() {
        // The property is overridden before the screen starts; tearDown resets
        // PhoenixCompat.sInstance afterwards.
        ShadowSystemProperties.override("ro.phoenix.os.branch", "PhoenixOne");
        MainActivity activity = start(MainActivity.class);
        assertEquals(2, activity.modeTabs.getCurrentMode());
        assertEquals(Arrays.asList(2), new ArrayList<>(activity.modeTabs.modes));
    }

    @Test
    public void launcherShowsTheLauncherDesktop() {
        MainActivity activity = start(Launcher.class);
        assertEquals(5, activity.modeTabs.getCurrentMode());
        assertTrue(activity.getCurrentFragment() instanceof LauncherFragment);
    }
}
