/*
 * Keeps the MediaStore external files table in step with file operations. onStartCommand queues
 * each intent that has an action on a three-thread pool, where the action selects a handler for
 * create, copy, move, delete, recover or rename. Copy, move, recover and directory rename walk
 * destination trees with collectPaths into the shared dirPaths and filePaths lists. flushToMediaDb
 * then writes the collected paths: directories as bare rows, files through MediaUriHelper. It also
 * sends a refresh broadcast and empties the lists. Both lists are guarded by a lock on the class
 * object. Deletions remove each path and everything under it with one SQL delete per path.
 */
package com.melsavio.filemanager.tasks;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;

import com.melsavio.filemanager.FileManagerApplication;

import app.util.FileUtils;
import app.util.MimeTypeHelper;
import app.util.MediaUriHelper;
import app.util.Logger2;

import app.desktop2.FileNode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackgroundMediaDBService extends Service {

    /**
     * Pending absolute paths, added by collectPaths and emptied by clearPending after a successful
     * flush.
     */
    public List<String> dirPaths = new ArrayList<>();
    public List<String> filePaths = new ArrayList<>();
    public ExecutorService executor;
    public Context appContext;
    private static final String LOG_TAG = "MediaDBService";

    public BackgroundMediaDBService() {
        // Up to three intents are processed at the same time.
        executor = Executors.newFixedThreadPool(3);
        appContext = FileManagerApplication.getInstance();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding throws, so the service is driven only by start commands.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    public void clearPending(){
        synchronized (BackgroundMediaDBService.class){
            filePaths.clear();
            dirPaths.clear();
        }
    }

    //Flush the dirs and files to mediaDb

    /*Synchronially flush dirPaths and filePaths to MediaDb*/
    public final void flushToMediaDb(){
        // The class lock is held for the whole flush, so collectPaths calls on other threads wait.
        // On an exception a debug line is logged and the lists are not cleared, so their paths are
        // written again by the next flush.
        synchronized (BackgroundMediaDBService.class){
            try{
                //batch insert dirs
                insertIntoMediaDb(dirPaths.toArray(new String[dirPaths.size()]));
                //batch insert files
                int size = filePaths.size();
                FileNode fileNode;
                for (int i = 0; i < size; ++i){
                    fileNode = FileNode.fromPath(filePaths.get(i));
                    // Paths for which fromPath returns null are skipped.
                    if (fileNode != null) {
                        MediaUriHelper.insertMediaRecord(fileNode, getMediaTypeName(fileNode),
                                getMediaType(fileNode), appContext);
                    }
                }
                // One broadcast follows all inserts, and the lists are cleared only afterwards.
                sendRefreshBroadcast();
                clearPending();
            } catch (Exception e){
                Logger2.debug(LOG_TAG, "dirs and files to DB error");
            }
        }
    }

    /*Store all files and dirs under the dstFile directory*/
    public void collectPaths(File dstFile){
        // Java locks are reentrant, so the recursive calls re-enter freely. Example: /a holding
        // b.txt and folder c with d.jpg gives dirPaths [/a, /a/c] and filePaths [/a/b.txt,
        // /a/c/d.jpg], in listFiles order. A path that is not a directory, including one that does
        // not exist, goes to filePaths.
        synchronized (BackgroundMediaDBService.class){
            if (dstFile.isDirectory()){
                dirPaths.add(dstFile.getAbsolutePath());
                File[] subFiles = dstFile.listFiles();
                // listFiles returns null when the directory cannot be read, which is treated as
                // having no children.
                if (subFiles != null){
                    for (File subFile : subFiles){
                        collectPaths(subFile);
                    }
                }
            } else {
                filePaths.add(dstFile.getAbsolutePath());
            }
        }
    }

    public final int getMediaType(FileNode fileNode) {
        // EXTRAVIDEO counts as video; every category not listed maps to MEDIA_TYPE_NONE.
        MimeTypeHelper.MimeCategory category = MimeTypeHelper.lookupCategory(fileNode.getUri());
        switch (category) {
            case IMAGE:
                return MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
            case AUDIO:
                return MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
            case VIDEO:
            case EXTRAVIDEO:
                return MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
            default:
                return MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
        }
    }

    public final String getMediaTypeName(FileNode fileNode) {
        // Image, audio and video names come from MimeTypeHelper for the file; the other categories
        // get fixed numeric strings, with "0" for anything unlisted.
        MimeTypeHelper.MimeCategory category = MimeTypeHelper.lookupCategory(fileNode.getUri());
        String categoryName;
        switch (category) {
            case IMAGE:
                categoryName = MimeTypeHelper.getCategoryNameForFile(this, fileNode);
                break;//类似摄影照片
            case AUDIO:
                categoryName = MimeTypeHelper.getCategoryNameForFile(this, fileNode);
                break;//类似歌曲名称
            case VIDEO:
                categoryName = MimeTypeHelper.getCategoryNameForFile(this, fileNode);
                break;//类似视频
            case COMMONTEXT:
            case OFFICEFILE:
            case EBOOK:
                categoryName = String.valueOf(5);
                break;//统一为文档类型
            case APP:
                categoryName = String.valueOf(6);
                break;//统一为应用类型
            case EXTRAVIDEO:
                categoryName = String.valueOf(3);
                break;//统一为视频类型
            default:
                categoryName = String.valueOf(0);
                break;
        }
        return categoryName;
    }

    public final void collectDstPaths(Intent intent){
        // The intent must carry a dstPaths array; each entry is walked recursively into the
        // pending lists.
        String dstPaths[] = intent.getStringArrayExtra("dstPaths");
        for (String dstPath : dstPaths){
            collectPaths(new File(dstPath));
        }
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // A restart without an intent, or an intent without an action, returns START_NOT_STICKY
        // with no work queued. Otherwise the work runs on the pool and START_REDELIVER_INTENT is
        // returned.
        if (intent != null && intent.getAction() != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    String action = intent.getAction();

                    if (action.equals("action.create.new.files")) {
                        String files[] = intent.getStringArrayExtra("paths");

                        FileNode fileNode;
                        // A refresh broadcast is sent after each file's insert, not once for the
                        // batch.
                        for (int i = 0; i < files.length; i++) {
                            fileNode = FileNode.fromPath(files[i]);
                            MediaUriHelper.insertMediaRecord(fileNode, getMediaTypeName(fileNode),
                                    getMediaType(fileNode), appContext);
                            sendRefreshBroadcast();
                        }
                    } else if (action.equals("action.create.new.directory")) {
                        handleCreate(intent);
                    } else if (action.equals("action.paste.file.by.copy")) {
                        handleCopy(intent);
                    } else if (action.equals("action.totally.delete.files")) {
                        String files[] = intent.getStringArrayExtra("files");
                        // The paths to remove come from the "files" extra.
                        deleteFromMediaDb(files);
                    } else if (action.equals("action.paste.file.by.move")) {
                        handleMove(intent);
                    } else if (action.equals("action.recover.files.from.trash")) {
                        handleRecover(intent);
                    } else if (action.equals("action.rename.files")) {
                        handleRename(intent);
                    }
                }
            });
        } else {
            return START_NOT_STICKY;
        }
        return START_REDELIVER_INTENT;
    }

    /*Batch Insert Paths into MediaDB*/
    public final void insertIntoMediaDb(String paths[]){
        // Each path gets one row with only DATA and format set. An exception is swallowed
        // silently, and the paths after it are not inserted.
        try {
            for (int i = 0; i < paths.length; i++) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, paths[i]);
                // MTP association format, i.e. a directory
                values.put("format", 12289);
                /*Note:Check if need to add some columns into values
                */
                Uri uri = MediaStore.Files.getContentUri("external");
                getContentResolver().insert(uri, values);
            }
        } catch (Exception e){
        }
    }

    public final void handleCreate(Intent intent) {
        String files[] = intent.getStringArrayExtra("paths");
        // New directories get a row each but are not walked, and no refresh broadcast is sent.
        insertIntoMediaDb(files);
    }

    public final void handleCopy(Intent intent){
        // Collects the destination trees first, then writes them in one flush.
        collectDstPaths(intent);
        flushToMediaDb();
    }

    /*Move files/dirs to dst dir*/
    public final void handleMove(Intent intent){
        // Part 1 only removes the source records, and part 2 only indexes the destinations. Any
        // other value (default -1) indexes the destinations and removes the sources only below API
        // 23.
        int whichPart = intent.getIntExtra("which_part_to_perform_to_media", -1);
        if (whichPart == 1){
            deleteFromMediaDb(intent.getStringArrayExtra("sourcePaths"));
        } else if (whichPart == 2){
            collectDstPaths(intent);
            flushToMediaDb();
        } else {
            collectDstPaths(intent);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
                deleteFromMediaDb(intent.getStringArrayExtra("sourcePaths"));
            }
            flushToMediaDb();
        }
    }

    /*Recover files from trash*/
    public final void handleRecover(Intent intent){
        // Handled like a full move: destinations are indexed, and sources are removed only below
        // API 23.
        collectDstPaths(intent);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            deleteFromMediaDb(intent.getStringArrayExtra("sourcePaths"));
        }
        flushToMediaDb();
    }

    public final void handleRename(Intent intent){
        try {
            String oldPath = intent.getStringExtra("oldPath");
            String newPath = intent.getStringExtra("newPath");
            boolean isDir = intent.getBooleanExtra("isDir", false);
            String selection = MediaStore.MediaColumns.DATA + " = ?";
            String[] selectionArgs = new String[]{oldPath};
            // Only the row whose DATA equals oldPath is deleted here; a directory's children are
            // dealt with by handleRenameDir.
            getContentResolver().delete(
                    MediaStore.Files.getContentUri("external"),
                    selection,
                    selectionArgs);
            if (isDir){
                handleRenameDir(oldPath, new File(newPath));
            } else {
                FileNode fileNode = FileNode.fromPath(newPath);
                MediaUriHelper.insertMediaRecord(fileNode, getMediaTypeName(fileNode),
                        getMediaType(fileNode), appContext);
                sendRefreshBroadcast();
            }
        } catch (Exception e){
            // Any failure is only logged, which can leave the old row deleted and the new one not
            // inserted.
            Log.d(LOG_TAG, "重命名数据库逻辑出现问题:" + e);
        }
    }

    public final void deleteFromMediaDb(String paths[]){
        try {
            for (int i = 0, size = paths.length; i < size; i++){
                // Trailing slashes are stripped so the LIKE pattern never holds a double
                // separator, e.g. "/sdcard/old/" becomes "/sdcard/old".
                String base = FileUtils.stripTrailingSlashes(paths[i]);
                String selection = MediaStore.MediaColumns.DATA + " = ? OR "
                        + MediaStore.MediaColumns.DATA + " like ?";
                // Exact match plus LIKE on children: "/sdcard/x" matches "/sdcard/x" and
                // "/sdcard/x/a.jpg" but not "/sdcard/xy". A '%' or '_' in a path acts as a wildcard.
                String[] selectionArgs = new String[]{base, base + File.separator + "%"};
                getContentResolver().delete(MediaStore.Files.getContentUri("external"), selection, selectionArgs);
            }
            // Sent once after every path has been deleted; skipped if an exception was swallowed.
            sendRefreshBroadcast();
        } catch (Exception e){
        }
    }

    public void sendRefreshBroadcast(){
        Intent intent = new Intent("INTENT_ACTION_REFRESH_BY_MEDIA_DB_SERVICE");
        // Restricted to this app's package; ReceiverRefresh's filter lists this action.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /*only for renameing dir*/
    public final void handleRenameDir(String oldDirPath, File newDirFile){
        if (newDirFile == null || !newDirFile.exists()){
            //return immediately when dir doesn't exist
            return;
        }
        String subFiles[] = newDirFile.list();
        // A null or empty listing inserts just the directory's own row and sends no broadcast.
        if (subFiles == null || subFiles.length == 0){
            //just insert renamed dir itself into mediaDB when dir is empty
            insertIntoMediaDb(new String[]{newDirFile.getAbsolutePath()});
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            //remove all the records under the old dir
            String removeUnderOldDirPath = oldDirPath + File.separator;
            deleteFromMediaDb(new String[]{removeUnderOldDirPath});
        }

        // Pending paths are cleared first so the flush covers the walk of the new directory.
        clearPending();
        collectPaths(newDirFile);

        flushToMediaDb();
    }
}
