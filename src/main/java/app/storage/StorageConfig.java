/*
 * Static storage configuration for the file manager: folder paths derived from external storage,
 * fixed lists of folders, package names and permissions, and a set of mutable global flags. Most
 * values are computed once at class load from Environment, DeviceUtils and
 * FileManagerApplication.getInstance(), so later changes to those sources are not reflected.
 * Preference-backed toggles for hidden files and the view-mode switch read and write
 * PreferenceStore under fixed keys. initStorageDirectories creates the root folders once, guarded
 * by a stored flag.
 */
package app.storage;

import android.Manifest;
import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.R;

import app.util.DeviceUtils;
import app.util.FileUtils;
import app.util.MimeTypeHelper;
import app.util.PreferenceStore;
import app.util.UsageStats;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import app.browse.StorageListCache;
import app.desktop2.DownloadShortcutFile;
import app.desktop2.DesktopShortcutFile;

public class StorageConfig {
    public static boolean storageReady;
    public static boolean permissionGranted;
    public static String currentPath;

    /**
     * Ends with a separator, so the names appended to it below need none of their own.
     */
    public static final String externalRoot = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator;

    public static final String personalSpaceDir = externalRoot + "CZPersonalSpace";

    public static final String personalSpaceLegacyDir = externalRoot + "PersonalSpace";
    public static final String downloadDir = Environment
            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();

    public static final String receiveFilesDir = downloadDir + File.separator + "ReceiveFiles";
    /**
     * Built as a sibling of the public Downloads folder; for example, if Downloads is
     * /storage/emulated/0/Download, this becomes /storage/emulated/0/Documents.
     */
    public static final String documentsDir = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DOWNLOADS).getParent() + File.separator + "Documents";
    public static final String picturesDir = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES).getAbsolutePath();
    /**
     * Uses the same parent-based construction as documentsDir, giving for example
     * /storage/emulated/0/.recycle.
     */
    public static final String recycleBinDir = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DOWNLOADS).getParent() + File.separator + ".recycle";

    public static final String desktopDir = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DOWNLOADS).getParent() + File.separator + ".desktop";
    /**
     * The folder the launcher desktop observes for changes.
     */
    public static final String monitoredDir = desktopDir;

    /**
     * Evaluated at class load through the application instance, so the first use of this class
     * depends on that instance already being set.
     */
    public static final String appDataDir = FileUtils.getCacheDirectory(FileManagerApplication.getInstance());

    /**
     * Listed in the same order as quickAccessDirs: download, documents, then the camera folder
     * titled photo.
     */
    public static final int[] defaultDirTitleIds = {R.string.download, R.string.documents, R.string.photo};

    /**
     * When DeviceUtils.hasSmartBar() is true this is DCIM itself, otherwise DCIM/Camera. The lists
     * below copy its value at class load, so reassigning this field later does not change them.
     */
    public static String cameraDir = Environment
            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()
            + (DeviceUtils.hasSmartBar() ? "" : File.separator + "Camera");

    public static String androidDataDir = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DOWNLOADS).getParent() + File.separator + "Android";

    /**
     * Keyed by full paths without a trailing separator, so a lookup only matches that exact form.
     */
    public static final HashMap<String, String> sideIconNames = new HashMap<String, String>() {
        private static final long serialVersionUID = 1L;

        {
            put(desktopDir, "sideicon_desktop");
            put(downloadDir, "sideicon_download");
            put(documentsDir, "sideicon_document");
            put(picturesDir, "sideicon_picture");
            put(recycleBinDir, "sideicon_recycle");
        }
    };
    /**
     * Each entry ends in a separator, unlike the bare paths elsewhere in this class; the camera
     * entry is taken from cameraDir at class load.
     */
    public static List<String> ignoredDirs = new ArrayList<String>() {
        private static final long serialVersionUID = 1L;

        {
            add(cameraDir + File.separator);
            add(documentsDir + File.separator);
            add(downloadDir + File.separator);
            add(personalSpaceLegacyDir + File.separator);
            add(externalRoot + "tencent" + File.separator + "MicroMsg" + File.separator + "WeChat" + File.separator);
            add(externalRoot + "tencent" + File.separator + "MicroMsg" + File.separator + "WeiXin" + File.separator);
        }
    };
    // 截屏目录
    public static final List<String> screenshotDirs = new ArrayList<String>() {
        private static final long serialVersionUID = 1L;

        {
            add(externalRoot + "Pictures/Screenshots/");
            add(externalRoot + "截屏/");
        }
    };

    /**
     * A fixed list of fifty package names.
     */
    public static final List<String> gamePackages = new ArrayList<String>() {
        private static final long serialVersionUID = 1L;

        {
            add("com.tencent.ig");
            add("com.dts.freefireth");
            add("com.tencent.tmgp.pubgmhd");
            add("com.mobile.legends");
            add("com.firsttouchgames.dls3");
            add("com.tencent.tmgp.pubgm");
            add("com.netease.chiji");
            add("com.pubg.krmobile");
            add("com.tencent.tmgp.sgame");
            add("com.tencent.tmgp.cfmnac");
            add("com.criticalforceentertainment.criticalops");
            add("com.titan.cd.gb");
            add("com.tencent.tmgp.cf");
            add("jp.konami.pesam");
            add("com.netease.ko");
            add("com.garena.game.kgth");
            add("com.mojang.minecraftpe");
            add("com.blayzegames.iosfps");
            add("com.dvloper.granny");
            add("com.nexon.da3.global");
            add("com.roblox.client");
            add("com.ea.gp.fifamobile");
            add("com.gameloft.android.ANMP.GloftM5HM");
            add("com.rockstargames.gtasa");
            add("com.tencent.tmgp.speedmobile");
            add("com.garena.game.kgvn");
            add("com.playfungame.ggplay.lzgsea");
            add("org.ppsspp.ppsspp");
            add("company.gamesx.guitarflash");
            add("com.ForgeGames.SpecialForcesGroup2");
            add("com.gameloft.android.ANMP.GloftA8HM");
            add("com.gameinsight.gobandroid");
            add("com.blayzegames.newfps");
            add("air.com.hypah.io.slither");
            add("org.ppsspp.ppssppgold");
            add("com.ChillyRoom.DungeonShooter");
            add("com.ngame.allstar.eu");
            add("com.herogame.gplay.hopelessland");
            add("com.gamedevltd.wwh");
            add("com.gameloft.android.ANMP.GloftNOHM");
            add("com.axlebolt.standoff2");
            add("com.epsxe.ePSXe");
            add("com.ea.game.fifa14_row");
            add("com.masomo.headball2");
            add("com.gamedevltd.modernstrike");
            add("com.skgames.trafficrider");
            add("com.gameloft.android.ANMP.GloftAGHM");
            add("com.ea.games.r3_row");
            add("com.pixel.gun3d");
            add("com.h8games.helixjump");
        }
    };
    /**
     * The same five folders as the sideIconNames keys, in the order desktop, download, documents,
     * pictures, recycle bin.
     */
    public static final String[] systemDirs = new String[] {
            desktopDir, downloadDir, documentsDir, picturesDir, recycleBinDir
    };

    // 首次初始化时创建的目录
    public static final String[] rootDirs = new String[] {
               desktopDir, documentsDir, recycleBinDir
    };

    /**
     * Five titles in the same order as the five systemDirs entries.
     */
    public static final int[] rootDirTitleIds = new int[] {
            R.string.desktop, R.string.download, R.string.documents, R.string.picture,
            R.string.recyclebin
    };

    /**
     * One sort key per systemDirs position; for example, downloads (index 1) gets 3 and documents
     * (index 2) gets 2, so in an ascending sort documents comes before downloads. No entry uses 4.
     */
    public static final int[] rootDirSortOrders = new int[] {
            1, 3, 2, 5, 6
    };

    public static final List<String> storagePermissions = new ArrayList<>(
            Arrays.asList(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE));
    // 各类事件标志及其对应的键名
    public static boolean viewCallBackFlag = false;
    /**
     * Each flag below starts false and sits next to the key string it is paired with.
     */
    public static String viewCallBackKey = "viewCallBack";

    public static boolean keyEventFlag = false ;
    public static String keyEventKey = "keyEvent";

    public static boolean touchEventFlag = false;
    public static String touchEventKey = "touchEvent";

    public static boolean cloudFlag = false;
    public static String cloudKey = "cloud" ;

    public static boolean menuFlag = false;
    public static String menuKey = "menu" ;

    public static boolean screenFlag = false;
    public static String screenKey = "screen";

    public static boolean focusFlag = false;
    public static String focusKey = "focus";

    public static boolean focusForEditTextFlag = false;
    public static String focusForEditTextKey = "focusForEditText";

    public static boolean dbExceptionFlag = false;
    public static String dbExceptionKey = "dbException";
    /**
     * isSwitchViewMode does not read this field; it passes its own literal true as the default.
     */
    public static boolean switchViewModeDefault = true;

    /**
     * Hiding the switch also calls UsageStats.closeModeSwitch before storing, while showing it
     * only stores; the key matches the one isSwitchViewMode reads.
     */
    public static void setSwitchViewMode(boolean isShow){
        if (!isShow){
            UsageStats.closeModeSwitch();
        }
        PreferenceStore.putBoolean(
                FileManagerApplication.getInstance(),
                "KEY:IS:SHOW:MODE:SWITCHVIEW",
                isShow);
    }
    /**
     * Width of the navigation column in pixels, stored by DeviceUtils.isNarrowNavigation.
     */
    public static int navigationWidth = 0;
    /**
     * Removable volumes by uuid + ":", filled by StorageVolumes.getStorageVolumes.
     */
    public static final HashMap<String, String> storageVolumePath = new HashMap<>();
    /**
     * While set, releasing a category item starts a media scan; MediaScanner.startScan clears it.
     */
    public static boolean mediaScanEnabled = true;
    /**
     * Set when the classic fragment stops.
     */
    public static boolean backgrounded;
    /**
     * Declared as HashMap but created as a LinkedHashMap, so iteration follows insertion order as
     * long as this instance stays in place.
     */
    public static HashMap<String, String> sortPreferences = new LinkedHashMap<>();

    /**
     * Nine folders, including appDataDir and receiveFilesDir; cameraDir is copied at class load.
     */
    public static final List<String> allDirs = new ArrayList<>(
            Arrays.asList(downloadDir, documentsDir, cameraDir, picturesDir, desktopDir,
                    appDataDir, recycleBinDir, personalSpaceLegacyDir, receiveFilesDir));

    public static final String[] quickAccessDirs = new String[] {
            downloadDir, documentsDir, cameraDir
    };
    /**
     * A one-element list holding cameraDir's value at class load.
     */
    public static final List<String> cameraDirList = new ArrayList<>(Arrays.asList(cameraDir));

    /**
     * Does nothing unless DeviceUtils.hasPhoenixService() is true. The root folders and symbolic
     * links are created only while KEY:IS_INITED is false, and the flag is then stored as true, so
     * later calls skip that block.
     */
    public static void initStorageDirectories(Context context) {
        if (DeviceUtils.hasPhoenixService()) {
            if (!PreferenceStore.getBoolean2(context, "KEY:IS_INITED", false)) {
                for (String dir : rootDirs) {
                    File f = new File(dir);
                    if (!f.exists()) {
                        // Only missing folders are created; existing ones are left as they are.
                        f.mkdirs();
                    }
                }
                DesktopShortcutFile.initSymbolicLinks();
                PreferenceStore.putBoolean(context, "KEY:IS_INITED", true);
            }
        }
        if (DeviceUtils.hasPhoenixService()) {
        	// Runs on every call, unlike the one-time block above.
        	DownloadShortcutFile.ensureMarkerFiles();
        }
    }

    /**
     * Volumes are read again on next use.
     */
    public static void reload(Context context) {
        // Clears the volume map first, then clears the cache and lists the volumes again at once.
        storageVolumePath.clear();
        StorageListCache.clear();
        StorageListCache.listVolumes(context);
    }

    public static void toggleHiddenFiles(Context context) {
        // Reads the current value, shows the toast for the state being switched to, then stores
        // the inverse. For example, with hidden files shown (true) the user sees hide_files_tips
        // and the stored value becomes false.
        boolean b = PreferenceStore.getBoolean2(
                FileManagerApplication.getInstance(),
                "KEY:IS:SHOW:HIDDEN",
                false);
        if (b) {
            Toast.makeText(context, R.string.hide_files_tips, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, R.string.show_files_tips, Toast.LENGTH_SHORT).show();
        }

        PreferenceStore.putBoolean(
                FileManagerApplication.getInstance(),
                "KEY:IS:SHOW:HIDDEN",
                !b);
    }

    public static boolean isHiddenFilesShown() {
        // Defaults to false, so hidden files stay hidden until toggleHiddenFiles has stored a
        // value.
        return PreferenceStore.getBoolean2(
                FileManagerApplication.getInstance(),
                "KEY:IS:SHOW:HIDDEN",
                false);
    }

    public static boolean isSwitchViewMode() {
        // Defaults to true, so the switch shows until setSwitchViewMode(false) is called.
        return PreferenceStore.getBoolean2(
                FileManagerApplication.getInstance(),
                "KEY:IS:SHOW:MODE:SWITCHVIEW",
                true);
    }

    /**
     * A three-entry variant keyed by cameraDir where sideIconNames uses picturesDir, with no
     * desktop or recycle bin entries.
     */
    public static HashMap<String, String> sideIconNamesSimple = new HashMap<String, String>() {
        private static final long serialVersionUID = 1L;

        {
            put(downloadDir, "sideicon_download");
            put(documentsDir, "sideicon_document");
            put(cameraDir, "sideicon_picture");
        }
    };

    /**
     * Chosen once at class load from DeviceUtils.isPhoenixMode(); later mode changes do not switch
     * maps.
     */
    public static final HashMap<String, String> sideIconsActive = DeviceUtils
            .isPhoenixMode() ? sideIconNames : sideIconNamesSimple;

    /**
     * A wider set than storagePermissions: write storage plus phone state and internet, without
     * read storage.
     */
    public static final List<String> requiredPermissions = new ArrayList<>(
            Arrays.asList(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.INTERNET));
    /**
     * Three categories: VIDEO, EXTRAVIDEO and IMAGE.
     */
    public static final List<MimeTypeHelper.MimeCategory> mediaTypes = new ArrayList<>(
            Arrays.asList(MimeTypeHelper.MimeCategory.VIDEO, MimeTypeHelper.MimeCategory.EXTRAVIDEO,
                    MimeTypeHelper.MimeCategory.IMAGE));

    /**
     * Two root-relative folders, each with a trailing slash.
     */
    public static final List<String> wechatDirs = new ArrayList<String>() {
        private static final long serialVersionUID = 1L;

        {
            add(externalRoot + "tencent/MicroMsg/Download/");
            add(externalRoot + "tencent/QQfile_recv/");
        }
    };

    /**
     * A subfolder of the public Downloads folder, next to receiveFilesDir.
     */
    public static final String browserTransferDir = downloadDir + File.separator
            + "BrowserFileTransfer";
    public static final String wifiShareDir = externalRoot + "WifiShare";
    /**
     * Lowercase 'documents' directly under externalRoot; on a case-sensitive file system this is a
     * different path from documentsDir.
     */
    public static final String documentsLegacyDir = externalRoot + "documents";
}
