/*
 * The launcher's host page, which places a DesktopFragment as its only child and wires up the
 * broadcast receivers and file observer that keep it current. initViews builds the selection
 * controller, adds the child, registers the receivers and starts watching the desktop directory,
 * and cleanupResources undoes them. File events are collapsed into one delayed handler message.
 * Loaded node lists arrive through onTargetChosen and go to the current child's updateNodes.
 * Navigation methods do nothing because the page is always at its root.
 */
package app.launcher;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.receivers.ReceiverAppShortcut;
import com.melsavio.filemanager.receivers.ReceiverDateRefresh;
import com.melsavio.filemanager.receivers.ReceiverPackageChange;
import com.melsavio.filemanager.receivers.ReceiverShutDown;
import com.melsavio.launcher.Launcher;

import app.browse.AppIconCache;
import app.classic.ClassicalFragment;
import app.classic.FileListFragment;
import app.classic.SelectionController;
import app.desktop2.FileNode;
import app.desktop2.SystemAppFolder;
import app.storage.StorageConfig;
import app.tasks.CachedFileOpener;
import app.util.CalendarIconHelper;
import app.util.DeviceUtils;
import app.util.FileChangeObserver;
import app.util.PreferenceStore;
import app.util.UsageStats;

import app.util.ReflectUtils;

import java.lang.reflect.Method;
import java.util.List;

public class LauncherFragment extends ClassicalFragment implements FileChangeObserver.FileEventListener  {
    public final String tag;
    public ReceiverPackageChange packageChangeReceiver;
    public ReceiverDateRefresh  dateRefreshReceiver;
    public ReceiverAppShortcut appShortcutReceiver;
    public ReceiverShutDown shutDownReceiver;


    public LauncherFragment() {
        this.tag = "FragmentLauncher";
    }


    @Override
    public void initViews(Bundle savedInstanceState, View root) {
        // Cached icons are dropped before the child is created, so the grid loads them again.
        AppIconCache.clearCache();
        this.portrait = this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        this.pageState = new SelectionController(this.getActivity(), root);
        this.gridFragment = new DesktopFragment();
        this.gridFragment.setSelectionController(this.pageState);
        this.currentFragment = this.gridFragment;
        // A fragment transaction commit runs later, so the child's view does not exist yet when
        // initViews returns.
        this.getChildFragmentManager().beginTransaction().add(R.id.root, this.gridFragment).commit();
        this.registerReceivers();
        this.appShortcutReceiver = new ReceiverAppShortcut(this.getActivity(), this);
        this.appShortcutReceiver.register();
        this.packageChangeReceiver  = new ReceiverPackageChange(this.getActivity());
        this.packageChangeReceiver .register();
        this.dateRefreshReceiver = new ReceiverDateRefresh((Launcher) this.getActivity());
        this.dateRefreshReceiver.register();
        // Changes in the desktop directory reach onFileEvent through this observer.
        this.fileObserver = new FileChangeObserver(StorageConfig.desktopDir, this);
        this.fileObserver.startWatching();
        this.shutDownReceiver = new ReceiverShutDown(this.getActivity());
        this.shutDownReceiver.register();
    }

    @Override
    public void onFileEvent(int i, String str) {
        // Debounce: each event cancels the pending message 2 and schedules it again 500 ms later.
        // Events at 0, 200 and 400 ms give a single message at 900 ms.
        this.handler.removeMessages(2);
        this.handler.sendEmptyMessageDelayed(2, 500L);
    }


    @Override
    public void onTargetChosen(FileNode item, String path, List<FileNode> items, FileNode fileNode) {
        // The list may be null; the icon count is recorded only when it is present.
        if (items != null) {
            UsageStats.plIconCount(items.size());
        }
        this.previousNode = this.currentNode;
        this.currentNode = item;
        this.parentNode = fileNode;
        // true resets the selection before the new items are shown; false and selectedNames go
        // through as the adapter's other arguments.
        this.currentFragment.updateNodes(items, true, false, this.selectedNames);
    }

    @Override
    public void cleanupResources() {
        // initViews must have run first, because only shutDownReceiver is null-checked before
        // being unregistered.
        this.unregisterReceivers();
        this.appShortcutReceiver.unregister();
        this.packageChangeReceiver .unregister();
        this.dateRefreshReceiver.unregister();
        if (this.shutDownReceiver != null) {
            this.shutDownReceiver.unregister();
        }
    }

    @Override
    public void onOrientationChanged() {
        // The desktop root is shown again so the grid is rebuilt for the new orientation; the cast
        // relies on initViews having made gridFragment a DesktopFragment.
        this.showItem(new SystemAppFolder((DesktopFragment) this.gridFragment), false);
        if (DeviceUtils.hasPhoenixService()) {
            // The guide runs at most once: it needs show_begin_guide set, and it clears
            // first_show_begin_guide after any attempt, even a failed one.
            if (PreferenceStore.getBoolean2(this.getActivity(), "show_begin_guide", false)) {
                boolean z = PreferenceStore.getBoolean2(this.getActivity(), "first_show_begin_guide", true);
                if (z) {
                    try {
                        // The guide class is found by reflection; if it or its methods are
                        // missing, the exception is printed and the flag is still cleared.
                        Method method = Class.forName("com.melsavio.launcher.beginguide.BeginnerGuide").getMethod("getInstances", new Class[]{Context.class});
                        Object obj = method != null ? method.invoke(null, new Object[]{this.getActivity()}) : null;
                        ReflectUtils.invokeMethod(obj, "show", new Object[0]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    PreferenceStore.putBoolean(this.getActivity(), "first_show_begin_guide", false);
                }
            }
        }
    }

    @Override
    public void goForward() {

    }

    @Override
    public boolean goBack() {
        return false;
    }

    public void onReset() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.launch;
    }

    @Override
    public void setCurrentItem(FileNode currentItem) {
        // Loading the item is handed to CachedFileOpener, with this fragment passed as the
        // callback argument.
        CachedFileOpener.executeLoad(getActivity(), currentItem, null, this, null);
    }

    @Override
    public boolean isRoot() {
        return true;
    }


    @Override
    public boolean onBackPressed2() {
        // Back is always consumed here; when the page has focus, onAttach runs as well.
        if (this.isFocused()) {
            this.onAttach();
        }
        return true;
    }

    public void addShortcut(String packageName, int x, int y) {
        FileListFragment current = this.currentFragment;
        // Requests are ignored unless the current child is the desktop grid.
        if (current instanceof DesktopFragment) {
            ((DesktopFragment) current).addShortcut(packageName, x, y);
        }
    }

    public void refreshShortcuts() {
        FileListFragment current = this.currentFragment;
        if (current instanceof DesktopFragment) {
            for (FileNode node : this.pageState.nodes) {
                // Redraws at most once, and only when a shortcut for the calendar package is among
                // the shown nodes.
                if (node.getUri().equals("shortcut://"+ CalendarIconHelper.calendarPackage)) {
                    ((DesktopFragment) this.currentFragment).getFileListAdapter().notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    @Override
    public void refreshOnStart() {

    }

    @Override
    public void onPausePrepare() {

    }

    public void refreshOnResume() {

    }

    @Override
    public void applyViewMode(String key, boolean fromDialog) {

    }
}
