package app.tasks;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.activities.ActivityWithTmp;
import com.melsavio.filemanager.activities.DirSelectionActivity;
import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.activities.TaskActivity;
import com.melsavio.filemanager.core.ProxyLocalFile;
import com.melsavio.filemanager.core.SmbNode;
import com.melsavio.filemanager.dialogs.DialogPromptReadOnly;
import com.melsavio.filemanager.helpers.ChannelHelper;

import app.classic.DualPaneFragment;
import app.clipboard.Clipboard;
import app.model.TaskParams;
import app.desktop2.DownloadShortcutFile;
import app.desktop2.FileNode;
import app.error.ErrorInfo;
import app.event.EventBus;
import app.filetypes.SmbOpenTypes;
import app.media.AppException;
import app.event.ReadOnlyOpenEvent;
import app.garradex.SmbStreamServer;
import app.task.TaskListener;
import app.task.dialog.TaskProgressDialog;
import app.ui.callbacks.ActionCallback;
import app.ui.callbacks.PathListener;
import app.util.DeviceUtils;
import app.util.ErrorHandler;
import app.util.FileUtils;
import app.util.MediaUriHelper;
import app.util.MimeTypeHelper;
import app.util.MimeTypeHelper.MimeCategory;
import app.util.PreferenceStore;
import app.util.ResourceUtils;

import compat.ReflectUtil;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class IntentLauncher {

    /**
     * Converts each node to its URI, keeping list order, and sends them as the multi-source array
     * of a type 4 task.
     */
    public static void launchTaskWithSourceList(Activity activityFm , List<FileNode> files) {
        Intent taskIntent = createTaskIntent(activityFm);
        Bundle bundle = new Bundle();
        bundle.putInt("KEY:TASK:TYPE", 4);
        String [] sources = new String[files.size()];
        for (int i = 0; i < files.size(); i++) {
            sources[i] = files.get(i).getUri();
        }
        bundle.putStringArray("KEY:MULTI:SRC", sources);
        taskIntent.putExtras(bundle);
        startTaskActivity(activityFm,taskIntent);
    }

    /**
     * Same type 4 task as launchTaskWithSourceList, for callers that already have URI strings.
     */
    public static void launchTaskWithSourceArray(Activity activityFm , String [] sources) {
        Intent taskIntent = createTaskIntent(activityFm);
        Bundle bundle = new Bundle();
        bundle.putInt("KEY:TASK:TYPE", 4);
        bundle.putStringArray("KEY:MULTI:SRC", sources);
        taskIntent.putExtras(bundle);
        startTaskActivity(activityFm,taskIntent);

    }

    /**
     * Type 3 task with delete type 1; the array is passed as given, so its entries must already be
     * URIs.
     */
    public static void launchDeleteArray(Activity activityFm , String [] fileArray) {
        Intent taskIntent = createTaskIntent(activityFm);
        Bundle bundle = new Bundle();
        bundle.putInt("KEY:TASK:TYPE", 3);//删除
        bundle.putStringArray("KEY:MULTI:SRC", fileArray);
        bundle.putInt("KEY:DELETE:TYPE", 1);
        taskIntent.putExtras(bundle);
        startTaskActivity(activityFm,taskIntent);

    }

    /**
     * List form of launchDeleteArray: each node's URI goes into the source array in order, with
     * the same task and delete types.
     */
    public static void launchDeleteList(Activity activityFm , List<FileNode> fileList) {
        Intent taskIntent = createTaskIntent(activityFm);
        Bundle bundle = new Bundle();
        bundle.putInt("KEY:TASK:TYPE", 3);//删除
        String [] fileArray = new String[fileList.size()];
        for (int i = 0; i < fileList.size(); i++) {
            fileArray[i] = fileList.get(i).getUri();
        }
        bundle.putStringArray("KEY:MULTI:SRC", fileArray);
        bundle.putInt("KEY:DELETE:TYPE", 1);
        taskIntent.putExtras(bundle);
        startTaskActivity(activityFm,taskIntent);

    }

    public static void pickSingleDir(Activity activityFm , int index) {
        Intent dirIntent = new Intent(activityFm, DirSelectionActivity.class);
        dirIntent.putExtra("show_network_dir", false);
        dirIntent.putExtra("is_only_open_dir", true);
        // The request code comes back unchanged in onActivityResult, so the caller uses it to tell
        // which picker returned.
        activityFm.startActivityForResult(dirIntent , index);
    }

    public static void pickMultipleDirs(Activity activityFm , int index) {
        Intent dirIntent = new Intent(activityFm, DirSelectionActivity.class);
        dirIntent.putExtra("is_only_open_dir", false);
        dirIntent.putExtra("show_network_dir", false);
        // Unlike pickSingleDir, this allows more than only opening a directory and turns on
        // multi-select; network directories stay hidden in both.
        dirIntent.putExtra("is_multi_select_mode", true);
        activityFm.startActivityForResult(dirIntent , index);
    }

    public static void sendRefreshBroadcast(Context context) {
        if (context == null) {
            return;
        }
        Intent refreshBroadcast = new   Intent("INTENT:ACTION:REFRESH");
        // Setting the package limits delivery to this app's own receivers; a null context makes
        // the method return without sending.
        refreshBroadcast.setPackage(context.getPackageName());
        context.sendBroadcast(refreshBroadcast);

    }

    public static void setWallpaper(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent localIntent = new Intent("android.intent.action.SET_WALLPAPER");
        localIntent.setPackage("com.android.gallery3d");
        // prefer the gallery's wallpaper picker, fall back to any handler
        if (pm.queryIntentActivities(localIntent, 0).size() > 0) {
            localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(localIntent);
        } else {
            Intent localIntent1 = new Intent("android.intent.action.SET_WALLPAPER");
            localIntent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(localIntent1);
        }
    }

    public static void shareFiles(Activity activity, List<FileNode> files) {
        // An empty or null list shows a toast and returns; no intent is started.
        if (files == null || files.size() == 0) {
            Toast.makeText(activity, R.string.error_please_select_file_to_share, Toast.LENGTH_SHORT).show();
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        String mimetype = null;
        String selected_category = null;

        for (FileNode f : files) {
            // The whole share is abandoned at the first directory or non-local node, even if
            // earlier files were valid.
            if (f.getDirectory()) {
                Toast.makeText(activity, R.string.error_can_not_share_dir, Toast.LENGTH_SHORT).show();
                return;
            }
            if (!(f instanceof ProxyLocalFile)) {
                Toast.makeText(activity, R.string.error_files_can_not_share, Toast.LENGTH_SHORT).show();
                return;
            }

            if (selected_category == null) {
                mimetype = MimeTypeHelper.getCategoryNameForFile(activity, f);
                selected_category = f.getSummary();
            } else if (!f.getSummary().equals(selected_category)) {
                mimetype = "*/*";
            }

            // The channel check decides which MediaUriHelper method turns the file into a
            // shareable URI; either way one URI is added per file.
            if (ChannelHelper.isLenovoLike()) {
                uris.add(MediaUriHelper.getLenovoUri(f, activity.getApplicationContext()));

            } else {
                uris.add(MediaUriHelper.getMediaUri(f, activity.getApplicationContext()));

            }
        }
        if (TextUtils.isEmpty(mimetype) || uris.size() > 1) {
            mimetype = "*/*";
        }

        boolean isApk = "application/vnd.android.package-archive".equals(mimetype);

        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setType(mimetype);
        // One file uses ACTION_SEND with a single stream extra; two or more use
        // ACTION_SEND_MULTIPLE with the URI list.
        if (uris.size() == 1) {
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        activity.startActivity(intent);

    }

    /**
     * With the device-mode check true, TaskActivity is started directly; otherwise the intent goes
     * to a new TaskProgressDialog, whose constructor receives it and the activity.
     */
    public static void startTaskActivity(Activity activityFm ,Intent taskIntent) {
        if (DeviceUtils.isPhoenixMode()) {
            activityFm.startActivity(taskIntent);
        } else {
            TaskProgressDialog taskProgressDialog = new TaskProgressDialog(activityFm , taskIntent);
        }

    }

    /**
     * Type 1 task: sources are the nodes' URIs, the output node's URI is the single destination,
     * and key, compressType and action go under the password, type and way keys.
     */
    public static void launchCompressTask(Activity activityFm , List<FileNode> fileList, FileNode outNode, String key , int compressType, int action) {
        Intent taskIntent = createTaskIntent(activityFm);
        Bundle bundle = new Bundle();
        bundle.putInt("KEY:TASK:TYPE", 1);//压缩
        String [] sourcefile = new String[fileList.size()];
        for (int i = 0; i < fileList.size(); i++) {
            sourcefile[i] = fileList.get(i).getUri();
        }
        bundle.putStringArray("KEY:MULTI:SRC", sourcefile);
        bundle.putString("KEY:SINGLE:DST", outNode.getUri());
        bundle.putString("KEY:COMPRESS:PASS", key);
        bundle.putInt("KEY:COMPRESS:TYPE", compressType);
        bundle.putInt("KEY:COMPRESS:WAY", action);
        taskIntent.putExtras(bundle);
        startTaskActivity(activityFm,taskIntent);
    }

    public static boolean isPhoenixEditorInstalled(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // Scans the installed-package list linearly for the editor package; true on the first
        // match, false if none.
        List<PackageInfo> packages = packageManager.getInstalledPackages(8192);
        for (PackageInfo packageInfo : packages) {
            if ("com.melsavio.texteditor.phoenixos".equals(packageInfo.packageName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Type 3 task with delete type 2 and no source array, unlike the other delete launchers.
     */
    public static void launchDeleteAll(Activity activityFm) {
        Intent taskIntent = createTaskIntent(activityFm);
        Bundle bundle = new Bundle();
        bundle.putInt("KEY:TASK:TYPE", 3);//删除
        bundle.putInt("KEY:DELETE:TYPE", 2);
        taskIntent.putExtras(bundle);
        startTaskActivity(activityFm , taskIntent);
    }


    public static void openWithChooser(Context context, FileNode file) {
        // Directories are ignored; nothing is started for them.
        if (file.getDirectory()) {
            return;
        }
        Intent intent = createViewIntent(context, file, false, true);
        if (!DeviceUtils.canResolveIntent(context, intent)) {
            intent = createTextViewIntent(context, file);
        }
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.choose_open_mode));
        chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /**
     * Type 0 task with one source and one destination; mPathProxy is stored under the
     * compress-password key.
     */
    public static void launchCopyTask(Activity activityFm,String source, String dist, String mPathProxy) {
        Intent taskIntent = createTaskIntent(activityFm);
        Bundle bundle = new Bundle();
        bundle.putInt("KEY:TASK:TYPE", 0);
        bundle.putString("KEY:SINGLE:SRC", source);
        bundle.putString("KEY:SINGLE:DST", dist);
        bundle.putString("KEY:COMPRESS:PASS", mPathProxy);
        taskIntent.putExtras(bundle);
        startTaskActivity(activityFm,taskIntent);
    }


    public static void launchDeleteAndClearDownloadFlags(Activity activity, String[] sources) {
        Intent taskIntent = createTaskIntent(activity);
        Bundle bundle = new Bundle();
        bundle.putInt("KEY:TASK:TYPE", 3);
        bundle.putStringArray("KEY:MULTI:SRC", sources);
        bundle.putInt("KEY:DELETE:TYPE", 0);
        taskIntent.putExtras(bundle);

        // Entries split on "##" into exactly two parts count as shortcuts: for "a##b", "b" is
        // removed from the saved download set, and the set is written back only if it contained
        // it. Entries with no "##" or more than one pass through untouched.
        for (int i = 0; i < sources.length; i++) {
            String [] infos = sources[i].split("##");
            if (infos.length == 2) {
                String [] names = sources[i].split("##");
                Set<String> downlist = PreferenceStore.getStringSetWithMigration(activity,  "SHORT_NEEDDOWNLOAD_LIST");
                if (downlist.contains(names[1])) {
                    downlist.remove(names[1]);
                    PreferenceStore.putStringSet(activity, "SHORT_NEEDDOWNLOAD_LIST", downlist);
                }
            }
        }
        startTaskActivity(activity, taskIntent);
    }

    /**
     * Builds an ACTION_VIEW intent for the file. isNewTask true gives only NEW_TASK, false adds
     * MULTIPLE_TASK; preferMediaUri makes SMB nodes stream through a local URL instead of a file
     * URI.
     */
    public static Intent createViewIntent(Context context,
                                          FileNode file,
                                          boolean preferMediaUri,
                                          boolean isNewTask) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(isNewTask ? Intent.FLAG_ACTIVITY_NEW_TASK : ((Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK)));
        String mimetype = MimeTypeHelper.getCategoryNameForFile(context, file);

        // Paths ending in "3gpp" take their MIME type from the name through getMimeType rather
        // than from the category lookup.
        if (file.getUri().endsWith("3gpp")) {
            mimetype = MimeTypeHelper.getMimeType(file.getName2());
        }
        File realFile = new File(file.getUri());
        if (mimetype != null) {
            if (preferMediaUri && file instanceof SmbNode) {
                String url = SmbStreamServer.buildStreamUrl((SmbNode) file);
                intent.setDataAndType(Uri.parse(url), mimetype);
            } else {
                if (Build.VERSION.SDK_INT >= 24) {
                    intent.setDataAndType(MediaUriHelper.getMediaUri(file, context), mimetype);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                } else {
                    intent.setDataAndType(Uri.fromFile(realFile), mimetype);
                }
            }
        } else {
            // An unknown category falls back to text/plain, granting read access only.
            if (Build.VERSION.SDK_INT >= 24) {
                intent.setDataAndType(MediaUriHelper.getMediaUri(file, context), "text/plain");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                intent.setDataAndType(Uri.fromFile(realFile), "text/plain");
            }
        }
        return intent;
    }



    /**
     * Both flags let each task open in its own window stack; when started from MainActivity the
     * intent carries that activity's unique id under SOURCE_ID_KEY.
     */
    public static Intent createTaskIntent(Activity activityFm) {
        Intent taskIntent = new Intent(activityFm, TaskActivity.class);
        taskIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        if (activityFm instanceof MainActivity) {
            taskIntent.putExtra("SOURCE_ID_KEY", ((MainActivity)activityFm).getUniqueId());
        }
        return taskIntent;
    }

    public static Intent createSimpleViewIntent(Context context, FileNode file) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String mimetype = MimeTypeHelper.getCategoryNameForFile(context, file);
        File realFile = new File(file.getUri());
        if (mimetype != null) {
            // No grant flags are added here, unlike createViewIntent; a null category sets the
            // data URI with no type.
            intent.setDataAndType(MediaUriHelper.getMediaUri(file, context), mimetype);
        } else {
            intent.setData(MediaUriHelper.getMediaUri(file, context));
        }
        return intent;
    }

    public static Intent createTextViewIntent(Context context, FileNode file) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        intent.setDataAndType(Uri.fromFile(new File(file.getUri())), "text/plain");
        return intent;
    }


    /**
     * opens application settings
     *
     * @param packageName package whose details screen is shown
     */
    public static final void openAppSettings(Context context,  String packageName) {
        try {
            final Intent settings = new Intent();
            settings.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            settings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            final Uri uri = Uri.fromParts("package", packageName, null);
            settings.setData(uri);
            context.startActivity(settings);
        } catch (final Exception e) {
            // Any failure to start, such as no activity for the settings action, becomes a toast
            // instead of propagating.
            Toast.makeText(context, R.string.open_setting_fail, Toast.LENGTH_SHORT).show();
        }
    }



    public static final void openDeviceInfoSettings(Context context) {
        try {
            final Intent settings = new Intent(Settings.ACTION_DEVICE_INFO_SETTINGS);
            settings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(settings);
        } catch (final Exception e) {
            // Same toast fallback as openAppSettings when the device-info screen cannot be
            // started.
            Toast.makeText(context, R.string.open_setting_fail, Toast.LENGTH_SHORT).show();
        }
    }

    public static void openFolderUri(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Restricted to this app's own package with the "resource/folder" type; CLEAR_TOP with
        // SINGLE_TOP reuses an existing instance of the target activity on the stack instead of
        // stacking another.
        intent.setPackage(context.getPackageName());
        intent.setDataAndType(uri, "resource/folder");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    public static final void openDisplaySettings(Context context) {
        try {
            final Intent settings = new Intent(Settings.ACTION_DISPLAY_SETTINGS);
            settings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(settings);
        } catch (final Exception e) {
            // Same toast fallback as the other settings launchers.
            Toast.makeText(context, R.string.open_setting_fail, Toast.LENGTH_SHORT).show();
        }

    }

    public static void launchRecommendedApp(Activity activity, FileNode file) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage("com.melsavio.recommendedapp");
        // Returns silently when the recommendation app has no launch intent, which includes it not
        // being installed.
        if (intent == null) {
            return;
        }
        // The cast requires a DownloadShortcutFile; any other FileNode type throws
        // ClassCastException here.
        intent.putExtra("pakName", ((DownloadShortcutFile) file).getPackageName());
        activity.startActivity(intent);
    }
    
    /**
     * Only moves are checked: any other operation returns false. A null or empty list or a null
     * target returns true, which makes startPasteOperation skip the paste. Otherwise only the
     * first file's getAbsolutePath2() is compared with the target URI, and an empty value returns
     * false.
     */
    public static Boolean isSameMoveTarget(List<FileNode> fileLists, FileNode to, Clipboard.ClipOp operation) {
        if (operation != Clipboard.ClipOp.OP_MOVE) {
            return false;
        }

        if (fileLists == null || fileLists.size() == 0 || to == null) {
            return true;
        }

        String parent = fileLists.get(0).getAbsolutePath2();
        if (TextUtils.isEmpty(parent)) {
            return false;
        }

        return parent.equals(to.getUri());
    }

    public static void launchAppByPackage(Context context , String packageName) {
        try {

            // Throws NameNotFoundException for an unknown package, which is only printed, so
            // nothing starts.
            PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, 0);
            Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
            resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            resolveIntent.setPackage(pi.packageName);

            PackageManager pManager = context.getPackageManager();
            List apps = pManager.queryIntentActivities(resolveIntent, 0);
            // The first launcher activity found is started by explicit component; a package with
            // no launcher activity starts nothing.
            ResolveInfo ri = apps.isEmpty() ? null : (ResolveInfo) apps.iterator().next();
            if (ri != null) {
                String pn = ri.activityInfo.packageName;
                String className = ri.activityInfo.name;
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setComponent(new ComponentName(pn, className));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    public static void launchComponentIfExists(Context context , String pack , String cls) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(new ComponentName(pack, cls));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        List<ResolveInfo> results = context.getPackageManager().queryIntentActivities(intent, 0);
        // Starts only if the explicit component resolves, so a missing app or class is skipped
        // silently.
        if (results != null && results.size() > 0) {
            context.startActivity(intent);
        }
    }

    public static void launchAsUser(Context context , String pack ,String cls , int userId) {
        ComponentName componentName = new ComponentName(pack, cls);
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(componentName);
        try {
            // If this class is absent, the exception is printed and the intent goes out without
            // the skip flag.
            Class<?> CZGhostProfileManager = Class.forName("com.melsavio.system.CZGhostProfileManager");
            ReflectUtil.invokeStatic(CZGhostProfileManager.getName(), "setSkipGhostProfileFlagToIntent", new Class[]{Intent.class, boolean.class}, new Object[]{intent, true});

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        UserHandle userHandler = null;
        try {
            // Builds a UserHandle for userId through its int constructor by reflection; on any
            // failure it stays null and is still passed to startActivityAsUser.
            userHandler = UserHandle.class.getConstructor(int.class).newInstance(userId);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        ReflectUtil.invokeInstance(context, "startActivityAsUser", new Class[]{Intent.class, UserHandle.class}, new Object[]{intent, userHandler});
    }

    public static void openFile(Activity activity, FileNode file, PathListener listener, TaskListener extListener) {
        try {
            // A null node or a directory does nothing.
            if (file != null && !file.getDirectory()) {
                boolean isVideo = (MimeCategory.VIDEO == file.getIconType() || MimeCategory.EXTRAVIDEO == file.getIconType());
                // Searching nodes that are not video go through the read-only or direct extension
                // lists; every other file gets a view intent.
                if (file.searching && !isVideo) {
                    // Extensions are upper-cased before lookup, so the sets must hold upper-case
                    // entries.
                    String ext = FileUtils.getItemExtension(file).toUpperCase();
                    if (SmbOpenTypes.readOnlyExtensions.contains(ext) || SmbOpenTypes.directExtensions.contains(ext)) {
                        // Direct extensions, or a saved "do not prompt" choice, cache and open at
                        // once; other read-only types first ask the user.
                        if (SmbOpenTypes.directExtensions.contains(ext) || PreferenceStore.getBooleanDefault(
                                activity, "READ:ONLY:SMB:FILE:DO:NOT:PROMPT")) {
                            CachedFileOpener.cacheAndOpen(activity, file, listener, extListener);
                        } else {
                            DialogPromptReadOnly readOnlyPrompt = new DialogPromptReadOnly(activity, new ActionCallback() {
                                @Override
                                public void onConfirm() {
                                    CachedFileOpener.cacheAndOpen(activity, file, listener, extListener);
                                    // The event is posted only after the user confirms and caching
                                    // has been started.
                                    EventBus.getInstance().postToPrimary(new ReadOnlyOpenEvent());
                                }
                            });
                            readOnlyPrompt.show();
                        }
                    } else {
                        // Unsupported extensions throw; the catch below turns this into an error
                        // dialog, like any other exception in the method.
                        throw new AppException(ResourceUtils.getString3(R.string.error_cannot_open_smbfile));
                    }
                } else {
                    // Video streams SMB nodes through preferMediaUri; video or audio also passes
                    // isNewTask true, giving only NEW_TASK.
                    activity.startActivity(IntentLauncher.createViewIntent(activity, file, isVideo,
                            isVideo || MimeCategory.AUDIO == file.getIconType()));
                }
            }
        } catch (Exception ex) {
            ErrorInfo info = ErrorInfo.create(ex, activity.getString(R.string.error_in_open_file),
                    3);
            ErrorHandler.showError(activity, info);
        }
    }

    public static void openUriInMainActivity(Context context, Uri uri) {
        // Explicit component in this app's package, so the URI is handled by MainActivity and no
        // other app.
        ComponentName componentName = new ComponentName(context.getPackageName(), "com.melsavio.filemanager.activities.MainActivity");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setComponent(componentName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        context.startActivity(intent);
    }

    public static void openPreviewActivity(Context context) {
        ComponentName componentName = new ComponentName(context.getPackageName(), "com.melsavio.filemanager.activities.PreviewActivity");
        Intent intent = new Intent();
        intent.setComponent(componentName);
        context.startActivity(intent);
    }

    public static void openInTextEditor(Context context,FileNode file) {
        // Only ProxyLocalFile nodes open; any other type returns without doing anything.
        if (file instanceof ProxyLocalFile) {
            ComponentName componentName;
            // The editor package found by isPhoenixEditorInstalled is preferred; otherwise the
            // second editor package is targeted without checking it is installed.
            if (isPhoenixEditorInstalled(context)) {
                componentName = new ComponentName("com.melsavio.texteditor.phoenixos","com.melsavio.texteditor.activity.TextEditorMainActivity");
            } else {
                componentName = new ComponentName("com.melsavio.texteditor","com.melsavio.texteditor.activity.TextEditorMainActivity");            }

            Intent intent = new Intent(Intent.ACTION_VIEW, MediaUriHelper.getMediaUri(file, context));
            intent.setComponent(componentName);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // On API 24 and higher the receiving editor needs a read grant for the content URI.
            if (Build.VERSION.SDK_INT >= 24) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            context.startActivity(intent);
        }
    }

    public static void startPasteOperation(Activity activity, List<FileNode> paths, FileNode to, Clipboard.ClipOp operation) {
        // A move into the files' own location, or an empty list or missing target, ends here
        // without starting a task.
        if (isSameMoveTarget(paths, to, operation)) {
            return;
        }
        TaskParams p = new TaskParams();
        p.files=paths;
        p.target=to;
        p.type=2;
        p.operation=operation;
        // The source id is taken only from ActivityWithTmp activities; other activities leave it
        // unset in TaskParams.
        if (activity instanceof ActivityWithTmp) {
            p.sourceId=((ActivityWithTmp)activity).getUniqueId();
        }
        // The paste runs through TaskProgressDialog with TaskParams rather than a TaskActivity
        // intent, so startTaskActivity's mode check does not apply here.
        TaskProgressDialog taskProgressDialog = new TaskProgressDialog(activity, p);
    }

    public static void launchPasteTask(MainActivity activity, String[] fileList, String targetDir, int type, boolean isNeedCmd) {
        Intent taskIntent = createTaskIntent(activity);
        Bundle bundle = new Bundle();
        // Type 2 task: the type argument goes under the paste-type key and isNeedCmd tells the
        // task whether the request came from the command stack.
        bundle.putInt("KEY:TASK:TYPE", 2);//粘贴
        bundle.putStringArray("KEY:MULTI:SRC", fileList);
        bundle.putString("KEY:SINGLE:DST", targetDir);
        bundle.putInt("KEY:PASTE:TYPE", type);
        bundle.putBoolean("KEY:IS:FROM:CMD:STACK",isNeedCmd);
        taskIntent.putExtras(bundle);
        startTaskActivity(activity, taskIntent);
    }

    /**
     * The app a download shortcut stands for is fetched from its store page.
     */
    public static void startDownload(Activity activity, FileNode file) {
        // The activity argument is not used; the cast requires a DownloadShortcutFile, whose
        // package name picks the store page.
        DualPaneFragment.openMarketPage(((DownloadShortcutFile) file).getPackageName(), "FileManager");
    }

    public static void pasteFileIntoDir(Activity activity, FileNode to) {
        // Reads the current clipboard files and operation, so the outcome depends on the most
        // recent copy or cut.
        List<FileNode> files = Clipboard.getFiles();
        Clipboard.ClipOp op = Clipboard.getOperation();
        IntentLauncher.startPasteOperation(activity, files, to, op);
    }

}
