/*
 * Collects usage analytics and forwards each event as a category, action, label and value to one
 * shared Tracker, which getTracker creates lazily. The default Tracker's sendEvent and flush have
 * empty bodies, so events go nowhere unless the public tracker field holds a subclass. The static
 * closed flag, read from a boolean resource by loadCloseStatistics, silences most methods; the
 * browser, phoenix and octopus helpers at the end send regardless. It also computes the physical
 * screen diagonal in inches and caches it through PreferenceStore.
 */
package app.util;

import android.app.Activity;
import android.graphics.Point;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.R;
import com.melsavio.filemanager.core.ProxyLocalFile;
import com.melsavio.filemanager.core.SmbNode;
import com.melsavio.launcher.Launcher;
import com.melsavio.phone.core.ProxyCategoryFolder;

import app.ui.adapter.NavigationAdapter.NavItem;
import app.desktop2.CategoryIndexItem;
import app.desktop2.DeviceFile;
import app.desktop2.FileNode;
import app.desktop2.HomeFolder;
import app.desktop2.UserSpaceFile;
import app.storage.StorageConfig;
import home.item.HistoryItem;

import java.io.File;
import java.math.BigDecimal;

public class UsageStats {
    public static class Tracker {
        public void sendEvent(String s0, String s1, String s2, float v) {
        }
        public void flush(){}
    }

    /**
     * False until loadCloseStatistics runs, so events sent before then are not suppressed.
     */
    public static boolean closed;

    /**
     * Created on the first getTracker call; assigning a Tracker subclass here beforehand routes
     * every event to it.
     */
    public static Tracker tracker;

    public static String closeModeSwitchBar = "CLOSE_MODE_SWITCH_BAR";
    /**
     * Read once when the class loads; 0 means not yet measured and makes getScreenInch compute it.
     */
    public static float screenInch = PreferenceStore.getFloat2(FileManagerApplication.getInstance(), "SCREEN_INC", 0f);

    /**
     * new BigDecimal(double) keeps the exact binary value, then HALF_UP rounds it to the given
     * number of decimals; for example, 5.0066 at scale 1 gives 5.0.
     */
    public static float roundToFloat(double d, int scale) {
        BigDecimal bd = new BigDecimal(d);
        bd = bd.setScale(scale, BigDecimal.ROUND_HALF_UP);
        return bd.floatValue();
    }

    /**
     * Uses the diagonal formula sqrt((width/xdpi)^2 + (height/ydpi)^2) on the real pixel size; for
     * 1080 by 1920 at 440 dpi on both axes that is about 2.45 and 4.36 inches, a diagonal near
     * 5.007, stored as 5.0.
     */
    public static float getScreenInch(Activity activity) {
        if (screenInch != 0) {
            return screenInch;
        }
        try {
            WindowManager windowManager = activity.getWindowManager();
            Display display = windowManager.getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);
            Point realSize = new Point();
            display.getRealSize(realSize);
            // Dividing the int pixel count by the float dpi is float division, so fractional
            // inches are kept.
            double sqrtValue = Math.sqrt((realSize.x / displayMetrics.xdpi) * (realSize.x / displayMetrics.xdpi) + (realSize.y / displayMetrics.ydpi) * (realSize.y / displayMetrics.ydpi));
            screenInch = roundToFloat(sqrtValue, 1);
            // Persisting the value lets the static initializer pick it up the next time the class
            // loads.
            PreferenceStore.putFloat(activity, "SCREEN_INC", screenInch);
        }catch (Exception e){
            e.printStackTrace();
            // -1 is nonzero, so later calls in this process return it without retrying; it is
            // never written to the preferences.
            screenInch = -1;
        }
        return screenInch;
    }
    public static Tracker getTracker() {
        if (tracker == null) {
            tracker = new Tracker();
        }
        return tracker;
    }

    /**
     * Must run before events are sent for the resource setting to take effect.
     */
    public static void loadCloseStatistics() {
        closed = FileManagerApplication.getInstance().getResources().getBoolean(R.bool.CloseStatistics);
    }

    public static void onStatusBarClick(View view) {
        if (closed) return;
        // Only these four view ids are reported; any other id is ignored.
        switch (view.getId()) {
            case R.id.choose1:
                getTracker().sendEvent("STATUS_BAR_CLICK", "STATUS_BAR_CHOOSE", "", 0f);
                break;
            case R.id.exit1:
                getTracker().sendEvent("STATUS_BAR_CLICK", "STATUS_BAR_CANCEL", "", 0f);
                break;
            case R.id.move:
                getTracker().sendEvent("STATUS_BAR_CLICK", "STATUS_BAR_MOVE", "", 0f);
                break;
            case R.id.rename:
                getTracker().sendEvent("STATUS_BAR_CLICK", "STATUS_BAR_RENAME", "", 0f);
                break;
            default:
                break;
        }
    }

    public static void tvClickEvent(String event) {
        if (closed) return;
        getTracker().sendEvent("TVClickEvent", event, "", 0f);
    }

    /**
     * Sends the same event shape as tvClickEvent; only the parameter name differs.
     */
    public static void tvClickEventItem(String item) {
        if (closed) return;
        getTracker().sendEvent("TVClickEvent", item, "", 0f);
    }

    /**
     * The given string is sent as the action, under the TV home category.
     */
    public static void tvHomeClickEvent(String itemCount) {
        if (closed) return;
        getTracker().sendEvent("TVHomeClickEvent", itemCount, "", 0f);
    }

    /**
     * Maps the clicked home item to a single label by its runtime type. The first matching
     * instanceof branch wins, and unmatched items send nothing.
     */
    public static void tvHomeFileClick(FileNode item) {
        if (closed) return;
        if (item instanceof DeviceFile) {
            // The URI plus a separator must equal externalRoot exactly; any other DeviceFile
            // counts as external storage.
            if ((item.getUri() + File.separator).equals(StorageConfig.externalRoot)) {
                getTracker().sendEvent("TVHomeClickEvent",
                        "TVInternalStorage", "", 0f);
            } else {
                getTracker().sendEvent("TVHomeClickEvent",
                        "TVExternalStorage", "", 0f);

            }
        } else if (item instanceof ProxyCategoryFolder) {
            getTracker().sendEvent("TVHomeClickEvent",
                    "TVImageVideo", "", 0f);
        } else if (item instanceof CategoryIndexItem) {
            // Depth selects the category; only 2, 5 and 6 are reported, and other depths send
            // nothing.
            switch (item.getDepth()) {
                case 2:
                    getTracker().sendEvent("TVHomeClickEvent",
                            "TVMusic", "", 0f);
                    break;
                case 6:
                    getTracker().sendEvent("TVHomeClickEvent",
                            "TVApk", "", 0f);
                    break;
                case 5:
                    getTracker().sendEvent("TVHomeClickEvent",
                            "TVDoc", "", 0f);
            }
        } else if (item instanceof SmbNode) {
            getTracker().sendEvent("TVHomeClickEvent",
                    "TVSmbFile", "", 0f);
        } else if (item instanceof ProxyLocalFile) {
            // Prefix matching also counts items inside the download or documents folders; download
            // is checked first.
            if (item.getUri().startsWith(StorageConfig.downloadDir)) {
                getTracker().sendEvent("TVHomeClickEvent",
                        "TVDownloadFile", "", 0f);
            } else if (item.getUri().startsWith(StorageConfig.documentsDir)) {
                getTracker().sendEvent("TVHomeClickEvent",
                        "TVDocumentFile", "", 0f);
            }
        } else if (item instanceof HistoryItem) {
            getTracker().sendEvent("TVHomeClickEvent",
                    "TVHisFile", "", 0f);
        }
    }

    public static void touchMoveEvent(boolean isMouse) {
        if (closed) return;
        if (isMouse) {
            getTracker().sendEvent("TOUCH:MOVE_EVENT", "TOUCH:MOVE_MOUSE", "", 0f);
        } else {
            getTracker().sendEvent("TOUCH:MOVE_EVENT", "TOUCH:MOVE_FINGER", "", 0f);
        }
    }

    public static void userSpaceClick() {
        if (closed) return;
        getTracker().sendEvent("AFTER:PERSONAL:SPACE:ACTION", "USERSPACE:CLICK:NAVIGATION", "", 0f);
    }

    public static void launcherMenuClick(Activity ctx, int id) {
        if (closed) return;
        // Sent only when the activity is a Launcher; menu ids not listed send nothing.
        if (!(ctx instanceof Launcher)) return;
        switch (id) {
            case R.id.change_wallpaper:
                getTracker().sendEvent("Click", "PLEvent", "PLChangeWallpaper", 0f);
                break;
            case R.id.new_folder:
                getTracker().sendEvent("Click", "PLEvent", "PLNewFolder", 0f);
                break;
            case R.id.new_file:
                getTracker().sendEvent("Click", "PLEvent", "PLNewFile", 0f);
                break;
            case R.id.paste:
                getTracker().sendEvent("Click", "PLEvent", "PLPaste", 0f);
                break;
            case R.id.select_all:
                getTracker().sendEvent("Click", "PLEvent", "PLSelectAll", 0f);
                break;
            case R.id.refresh:
                getTracker().sendEvent("Click", "PLEvent", "PLRefresh", 0f);
                break;
            case R.id.display_set:
                getTracker().sendEvent("Click", "PLEvent", "PlShowSetting", 0f);
                break;
        }
    }

    public static void homeNavigationClick() {
        if (closed) return;
        getTracker().sendEvent("HOME:CLICK:NAVIGATION:ITEM", "HOME:CLICK:NAVIGATION:ITEM", "", 0f);
    }

    /**
     * One call can send up to three events: a personal-space event when coming from UserSpaceFile,
     * one destination-type CLICKT_EVENT, and an internal-storage or SMB event.
     */
    public static void navigationClick(FileNode from, FileNode to) {
        if (closed) return;
        // With no destination only the close event is possible, and only when coming from
        // UserSpaceFile.
        if (to == null) {
            if (from instanceof UserSpaceFile) {
                getTracker().sendEvent("AFTER:PERSONAL:SPACE:ACTION", "USERSPACE:CLICK:CLOSE", "", 0f);
            }
            return;
        }
        if (from instanceof UserSpaceFile) {
            if (to.getDirectory()) {
                getTracker().sendEvent("AFTER:PERSONAL:SPACE:ACTION", "USERSPACE:CLICK:CONTENT:DIRECTORY", "", 0f);
            } else {
                getTracker().sendEvent("AFTER:PERSONAL:SPACE:ACTION", "USERSPACE:CLICK:CONTENT:FILE", "", 0f);
            }
        }
        // The Android-root event needs both a HomeFolder origin and a destination URI of exactly
        // "/"; the later branches test only the destination.
        if (from instanceof HomeFolder && to.getUri().equals("/")) {
            getTracker().sendEvent("CLICKT_EVENT", "CD:ANDROID:ROOT", "", 0f);
        } else if (to instanceof UserSpaceFile) {
            getTracker().sendEvent("CLICKT_EVENT", "CD:PERSONAL:SPACE", "", 0f);
        } else if (to instanceof CategoryIndexItem) {
            // Depths 1, 2, 3, 5 and 6 map to categories; any other depth sends nothing.
            switch (to.getDepth()) {
                case 1:
                    getTracker().sendEvent("CLICKT_EVENT", "CD:IMAGE:CATEGORY", "", 0f);
                    break;
                case 2:
                    getTracker().sendEvent("CLICKT_EVENT", "CD:AUDIO:CATEGORY", "", 0f);
                    break;
                case 3:
                    getTracker().sendEvent("CLICKT_EVENT", "CD:VIDEO:CATEGORY", "", 0f);
                    break;
                case 6:
                    getTracker().sendEvent("CLICKT_EVENT", "CD:APK:CATEGORY", "", 0f);
                    break;
                case 5:
                    getTracker().sendEvent("CLICKT_EVENT", "CD:DOCUMENT:CATEGORY", "", 0f);
                    break;
            }
        }
        // Matched against the full absolute path of the external storage directory, so subfolders
        // do not count.
        if (to instanceof ProxyLocalFile && to.getUri().equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
            getTracker().sendEvent("CD:INTERNAL:STORAGE", "CD:INTERNAL:STORAGE", "", 0f);
        } else if (to instanceof SmbNode) {
            getTracker().sendEvent("CD:SMB:DIR", "CD:SMB:DIR", "", 0f);
        }
    }

    public static void contentListWidthChange() {
        if (closed) return;
        getTracker().sendEvent("CHANGE:CONTENT:LIST:WIDTH", "CHANGE:CONTENT:LIST:WIDTH", "", 0f);
    }

    public static void navigationChange() {
        if (closed) return;
        getTracker().sendEvent("CHANGE:NAVIGATION", "CHANGE:NAVIGATION", "", 0f);
    }

    public static void clickEvent(String event) {
        if (closed) return;
        getTracker().sendEvent("CLICKT_EVENT", event, "", 0f);
    }

    public static void favoriteClick(NavItem navItem) {
        if (closed) return;
        if (navItem.isFavorite()) {
            getTracker().sendEvent("CLICKT_EVENT", "ClickFavoriteItem", "", 0f);
        } else if (navItem.path.startsWith("fileshare://")) {
            getTracker().sendEvent("CLICKT_EVENT", "ClickFileShareEvent", "", 0f);
        }
    }

    /**
     * The public, mutable closeModeSwitchBar field is both category and action, so reassigning it
     * changes what is sent.
     */
    public static void closeModeSwitch() {
        if (closed) return;
        getTracker().sendEvent(closeModeSwitchBar, closeModeSwitchBar, "", 0f);
    }

    //=============================android 手机模式统计===============================================
    public static String homeCategoryEvent = "PHONE:HOME:CLICK_EVENT_CATEGORY";
    public static String storageEvent = "PHONE:HOME:INTERNAL:STORAGE";
    public static String smbDirEvent = "PHONE:HOME:SMB:DIR";
    public static String cloudEvent = "PHONE:HOME:CLOUD";
    public static String downloadEvent = "PHONE:HOME:DOWNLOAD";
    public static String docEvent = "PHONE:HOME:DOCMENT";
    public static String docCategoryEvent = "PHONE:HOME:CATEGORY:DOCMENT";
    public static String imageVideoEvent = "PHONE:HOME:IMAGEVIDEO";
    public static String audioEvent = "PHONE:HOME:AUDIO";
    public static String apkEvent = "PHONE:HOME:APK";
    public static String recentFilesEvent = "PHONE:HOME:RECENT:FILES";
    /**
     * modeChangeEvent is the category modeChange uses, modeKey and classicalMode are its labels,
     * and haveChangeMode is the preference key it sets.
     */
    public static String modeChangeEvent = "MODE_CHANGE_EVENT_CATEGORY";
    public static String modeKey = "PHONE:MODE";
    public static String classicalMode = "CLASSICAL_MODE";
    public static String haveChangeMode = "HAVE_CHANGE_MODE";

    /**
     * When closed is false the preference is set to true for any mode, but only modes 1 and 3 send
     * an event.
     */
    public static void modeChange(int mode){
        if(closed) return;
        PreferenceStore.putBoolean(FileManagerApplication.getInstance(), haveChangeMode, true);
        if(mode == 1){
            getTracker().sendEvent(modeChangeEvent, classicalMode, "", 0f);
        }else if(mode == 3){
            getTracker().sendEvent(modeChangeEvent, modeKey, "", 0f);
        }
    }

    /**
     * Sends a caller-chosen action under the same category phoneHomeFileClick uses.
     */
    public static void phoneHomeCategory(String event) {
        if (closed) return;
        getTracker().sendEvent(homeCategoryEvent,
                event, "", 0f);
    }

    /**
     * Category items are told apart by depth, as in tvHomeFileClick but with depth 7 for images
     * and videos; any other item goes through independent checks that can each send an event.
     */
    public static void phoneHomeFileClick(FileNode item) {
        if (closed || item == null) return;
        if (item instanceof ProxyCategoryFolder || item instanceof CategoryIndexItem) {
            switch (item.getDepth()) {
                case 2:
                    getTracker().sendEvent(homeCategoryEvent,
                            audioEvent, "", 0f);
                    break;
                case 6:
                    getTracker().sendEvent(homeCategoryEvent,
                            apkEvent, "", 0f);
                    break;
                case 5:
                    getTracker().sendEvent(homeCategoryEvent,
                            docCategoryEvent, "", 0f);
                    break;
                case 7:
                    getTracker().sendEvent(homeCategoryEvent,
                            imageVideoEvent, "", 0f);
                    break;
                default:
                    break;
            }
        } else {

            // Any item type whose URI equals the external storage root counts here, not only
            // ProxyLocalFile.
            if (item.getUri().equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                getTracker().sendEvent(homeCategoryEvent,
                        storageEvent, "", 0f);
            }
            if ((item instanceof SmbNode)) {
                getTracker().sendEvent(homeCategoryEvent,
                        smbDirEvent, "", 0f);
            }
            if ((item instanceof ProxyLocalFile)) {
                // Exact equality, unlike tvHomeFileClick's prefix match, so items inside the
                // download or documents folders send nothing.
                if (item.getUri().equals(StorageConfig.downloadDir)) {
                    getTracker().sendEvent(homeCategoryEvent,
                            downloadEvent, "", 0f);
                }

                if (item.getUri().equals(StorageConfig.documentsDir)) {
                    getTracker().sendEvent(homeCategoryEvent,
                            docEvent, "", 0f);
                }
            }
        }
    }

    /**
     * plIconCount reports only while this is false and then sets it, so the count is sent at most
     * once until the field is reset.
     */
    public static boolean iconCountReported = false;

    public static void plIconCount(int n) {
        if (closed) return;
        if (iconCountReported) return;
        // The count goes out as the label text; for example, 12 becomes "12".
        getTracker().sendEvent("Click", "PlIconCount", n + "", 0f);
        iconCountReported = true;
    }

    public static void phoneClickEvent(String event) {
        if (closed) return;
        getTracker().sendEvent("PhoneClickEvent",
                event, "", 0f);
    }


    public static void fileManagerCreate() {
        if (closed) return;
        getTracker().sendEvent("FileManagerOnCreate",
                "FileManagerOnCreate", "", 0f);
        // flush is called only here, right after the create event.
        getTracker().flush();
    }

    public static void previewOpen() {
        if (closed) return;
        getTracker().sendEvent("PREVIEW:OPEN",
                "PREVIEW:OPEN", "", 0f);
    }

    public static void noop() {

    }

    /**
     * Shared category for all the phoenix methods below.
     */
    public static String logTag = "PhoenixOneFileManager";

    /**
     * This method and every one after it skip the closed check, so they send even when statistics
     * are disabled.
     */
    public static void browserTransport(String action) {
        getTracker().sendEvent("browser_transport",
                action, "", 0f);
    }


    /**
     * The fixed name is sent as the action and the caller's string as the label.
     */
    public static void phoenixActionRight(String action) {
        getTracker().sendEvent(logTag,
                "PhoenixOneFileActionRight", action, 0f);
    }


    public static void phoenixAction(String action) {
        getTracker().sendEvent(logTag,
                "PhoenixOneFileAction", action, 0f);
    }

    public
    static void phoenixHomeCategory(String action) {
        getTracker().sendEvent(logTag, "PhoenixOneHomeCatagory", action, 0f);
    }

    public static void phoenixHomeDir(String action) {
        getTracker().sendEvent(logTag, "PhoenixOneHomeDir", action, 0f);
    }

    public static void phoenixHomeRightAction(String action) {
        getTracker().sendEvent(logTag, "PhoenixOneHomeRightAction", action, 0f);
    }

    public static void phoenixOnlineNeighbors() {
        getTracker().sendEvent(logTag, "PhoenixOneOnlineNeighvors", "", 0f);
    }

    public static void phoenixShareDirClick(String action) {
        getTracker().sendEvent(logTag, "PhoenixOneShareDirItemClick", action, 0f);
    }

    public static void octopusDialogShow(String term) {
        getTracker().sendEvent("present_octopus", "dialog_show", term, 0f);
    }

    /**
     * A null term becomes an empty label, while octopusDialogShow passes its term through
     * unchanged.
     */
    public static void octopusEvent(String act, String term) {
        getTracker().sendEvent("present_octopus", act, term == null ? "" : term, 0f);
    }

    public static void octopusSkip() {
        getTracker().sendEvent("present_octopus", "SKIP", "", 0f);
    }
}
