/*
 * Holds static lookup tables of storage paths: folderLabels maps directory prefixes, each ending
 * in a separator, to localized display names; pathGroups maps integer keys to such label maps;
 * mediaDirs lists top-level media folders. Static initializers run in declaration order, so
 * folderLabels already exists when pathGroups stores it under key 1. clearCaches empties both maps
 * in place, and ensureInitialized rebuilds any map that is null or empty, so calling it after
 * clearCaches restores the same entries.
 */
package app.shortcut;

import android.os.Environment;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.R;

import app.storage.StorageConfig;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class QuickAccessPaths {

    public static final int[] categoryIds = new int[] { 7, 2, 5, 6 };

    /**
     * Insertion-ordered map from a directory path with a trailing separator to its display label,
     * where several keys share one label: both tencent/MicroMsg variants map to the wechat string
     * and seven keys map to the screenshots string. Building it calls
     * FileManagerApplication.getInstance().getString, so the application instance must exist when
     * this class is first loaded.
     */
    public static Map<String,String> folderLabels=new LinkedHashMap<String,String>(){
        private static final long serialVersionUID = 1L;

        {
        put(StorageConfig.cameraDir+File.separator, FileManagerApplication.getInstance().getString(R.string.photo));
        put(StorageConfig.documentsDir+File.separator, FileManagerApplication.getInstance().getString(R.string.documents));
        put(StorageConfig.downloadDir+File.separator, FileManagerApplication.getInstance().getString(R.string.download));
        put(StorageConfig.personalSpaceLegacyDir+File.separator, FileManagerApplication.getInstance().getString(R.string.user_space));

        // StorageConfig.externalRoot is joined directly to folder names with no separator added
        // here, unlike the local externalRoot field below, which always gets File.separator first.
        String root=StorageConfig.externalRoot;
        put(root+"tencent"+File.separator+"MicroMsg"+File.separator+"WeChat"+File.separator,FileManagerApplication.getInstance().getString(R.string.wechat));
        put(root+"tencent"+File.separator+"MicroMsg"+File.separator+"WeiXin"+File.separator,FileManagerApplication.getInstance().getString(R.string.wechat));
        // Screenshot folders differ between devices, so each known location gets its own key; a
        // few keys use a literal "/" instead of File.separator, which is the same character on
        // Android.
        put(root+"Pictures/"+"Screenshots"+"/",FileManagerApplication.getInstance().getString(R.string.screenshots));
        put(root+"Screenshots/",FileManagerApplication.getInstance().getString(R.string.screenshots));
        put(root+"截屏"+File.separator,FileManagerApplication.getInstance().getString(R.string.screenshots));
        put(StorageConfig.cameraDir+File.separator+"Screenshots"+File.separator,FileManagerApplication.getInstance().getString(R.string.screenshots));
        put(StorageConfig.cameraDir+File.separator+"截屏"+"/",FileManagerApplication.getInstance().getString(R.string.screenshots));
        put(StorageConfig.cameraDir+File.separator+"Coolpad"+File.separator+"Screenshots"+File.separator,FileManagerApplication.getInstance().getString(R.string.screenshots));
        put(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()+File.separator+"Screenshots"+File.separator,FileManagerApplication.getInstance().getString(R.string.screenshots));
    }};

    /**
     * Clears the maps in place rather than replacing them, so the map stored under key 1 of
     * pathGroups is emptied too, because it is the same object as folderLabels. Both fields are
     * public and non-final, hence the null checks.
     */
    static public void clearCaches(){
        if(folderLabels!=null){
            folderLabels.clear();;
        }
        if(pathGroups!=null){
            pathGroups.clear();
        }
    }

    /**
     * Maps integer group keys to label maps. Key 1 shares the folderLabels instance and key 3 is
     * stored with a null value, so get(3) returns null just as a missing key would.
     */
    public static Map<Integer,Map<String,String>>  pathGroups=new LinkedHashMap<Integer,Map<String,String>>(){
        private static final long serialVersionUID = 1L;

        {
        put(1, folderLabels);
        put(3,null);
    }};

    /**
     * Absolute external storage path with no trailing separator; for a root of /storage/emulated/0
     * the first mediaDirs entry becomes /storage/emulated/0/tencent.
     */
    public static final String externalRoot=Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Both Pictures and pictures are listed because the file system may treat case as significant.
     */
    public static List<String> mediaDirs=new LinkedList<String>(){{
        add(externalRoot+File.separator+"tencent");
        add(externalRoot+File.separator+"baidu");
        add(externalRoot+File.separator+"DCIM");
        add(externalRoot+File.separator+"Pictures");
        add(externalRoot+File.separator+"pictures");
    }};


    // Rebuilds the maps if they were cleared
    public static void ensureInitialized() {
        // Each map is rebuilt only when it is null or empty, with the same entries as the field
        // initializers; a non-empty map is left as it is.
        if (folderLabels == null || folderLabels.size() == 0) {
            folderLabels = new LinkedHashMap<String, String>() {
                private static final long serialVersionUID = 1L;

                {
                put(StorageConfig.cameraDir + File.separator, FileManagerApplication.getInstance().getString(R.string.photo));
                put(StorageConfig.documentsDir + File.separator, FileManagerApplication.getInstance().getString(R.string.documents));
                put(StorageConfig.downloadDir + File.separator, FileManagerApplication.getInstance().getString(R.string.download));
                put(StorageConfig.personalSpaceLegacyDir + File.separator, FileManagerApplication.getInstance().getString(R.string.user_space));

                String root = StorageConfig.externalRoot;
                put(root + "tencent" + File.separator + "MicroMsg" + File.separator + "WeChat" + File.separator, FileManagerApplication.getInstance().getString(R.string.wechat));
                put(root + "tencent" + File.separator + "MicroMsg" + File.separator + "WeiXin" + File.separator, FileManagerApplication.getInstance().getString(R.string.wechat));
                put(root + "Pictures/" + "Screenshots" + "/", FileManagerApplication.getInstance().getString(R.string.screenshots));
                put(root + "Screenshots/", FileManagerApplication.getInstance().getString(R.string.screenshots));
                put(root + "截屏" + File.separator, FileManagerApplication.getInstance().getString(R.string.screenshots));
                put(StorageConfig.cameraDir + File.separator + "Screenshots" + File.separator, FileManagerApplication.getInstance().getString(R.string.screenshots));
                put(StorageConfig.cameraDir + File.separator + "截屏" + "/", FileManagerApplication.getInstance().getString(R.string.screenshots));
                put(StorageConfig.cameraDir + File.separator + "Coolpad" + File.separator + "Screenshots" + File.separator, FileManagerApplication.getInstance().getString(R.string.screenshots));
                put(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "Screenshots" + File.separator, FileManagerApplication.getInstance().getString(R.string.screenshots));
            }};
        }
        // After clearCaches both maps are empty, so both branches run; folderLabels is rebuilt
        // first, so the new pathGroups stores the fresh folderLabels instance under key 1.
        if (pathGroups == null || pathGroups.size() == 0) {
            pathGroups = new LinkedHashMap<Integer, Map<String, String>>() {
                private static final long serialVersionUID = 1L;

                {
                put(1, folderLabels);
                put(3, null);
            }};
        }
    }
}
