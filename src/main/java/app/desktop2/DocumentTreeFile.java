/*
 * Routes file operations through Storage Access Framework document trees when a persisted tree
 * grant covers this file's path, and falls back to the plain ProxyLocalFile behaviour otherwise. A
 * static block loads the persisted tree grants into the shared documentTrees list when the class
 * loads, and takePersistablePermission adds new ones; each entry splits its tree document id into
 * a root id and a sub path. resolveDocument maps the file's path onto a matching tree, then walks
 * or creates the child documents. refresh, prepare, delete, rename and openOutputStream2 all start
 * from it. DocumentsContract and the ContentResolver permission methods are called by reflection.
 */
package app.desktop2;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.R;
import com.melsavio.filemanager.core.ProxyLocalFile;

import app.media.AppException;
import app.storage.StorageConfig;
import app.task.TaskListener;
import app.ui.callbacks.TaskHandle;
import app.util.FileUtils;
import app.util.MimeTypeHelper;
import app.util.PreferenceStore;
import app.util.ReflectUtils;
import app.util.ResourceUtils;
import app.util.StorageVolumes;
import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileFilter;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class DocumentTreeFile extends ProxyLocalFile {
    /**
     * Shared static list of granted trees; it is filled at class load and by
     * takePersistablePermission, and emptied only by releasePersistedPermissions.
     */
    public static List<PersistedUri> documentTrees = new ArrayList<>();
    public static String contractClassName = "android.provider.DocumentsContract";
    public static Class<?> documentsContractClass;
    public static ContentResolver resolver;

    @Override
    public OutputStream openOutputStream2() throws Exception {
        // Resolves with creation on and as a file, so a missing target file is created in the tree
        // before its stream is opened.
        DocumentFile doc = resolveDocument(true, false);
        if (null == doc) {
            return super.openOutputStream2();
        }
        return FileManagerApplication.getInstance().getContentResolver()
                .openOutputStream(doc.getUri());
    }

    // Restore the document trees whose permissions were persisted earlier
    static {
        resolver = FileManagerApplication.getInstance().getContentResolver();
        // Any exception during loading is swallowed, which keeps whatever entries were added
        // before the failure.
        try {
            documentsContractClass = Class.forName(contractClassName);
            List<Object> uriPermission = (List<Object>) ReflectUtils.invokeNoArgMethod(resolver, "getPersistedUriPermissions");
            if (uriPermission != null && uriPermission.size() != 0) {
                for (Object uriPermissionObject : uriPermission) {
                    Uri tempUri = (Uri) ReflectUtils.invokeNoArgMethod(uriPermissionObject, "getUri");
                    if (null == tempUri) continue;
                    PersistedUri persistedUri = new PersistedUri();
                    persistedUri.uri = tempUri;
                    String treeId = getTreeDocumentId(tempUri);
                    if (!TextUtils.isEmpty(treeId)) {
                        // A tree id such as "R:a/b" splits at the first colon into root id "R" and
                        // path "a/b". An id with no colon, or one that starts with a colon, leaves
                        // rootId and path null, but the entry is still added below.
                        int index = treeId.indexOf(":");
                        if (index > 0) {
                            persistedUri.rootId = treeId.substring(0, index);
                            persistedUri.path = treeId.substring(index + 1);
                            // Copies the sort-preference value for this tree id into the
                            // preference store under the same key; resolveDocument later reads
                            // that key to find the filesystem path the tree covers.
                            PreferenceStore.putString(FileManagerApplication.getInstance(), treeId,
                                    StorageConfig.sortPreferences.get(treeId)
                            );
                        }
                    }
                    documentTrees.add(persistedUri);
                }
            }
        } catch (Exception e) {
        }
    }


    public DocumentTreeFile(File f) {
        super(f);
    }

    /**
     * Records the tree before taking the read and write grant through the ContentResolver; an id
     * with no colon after its first character returns without recording or taking anything.
     */
    public static void takePersistablePermission(Uri uri) {
        String treeId = getTreeDocumentId(uri);
        if (TextUtils.isEmpty(treeId)) {
            return;
        }
        int index = treeId.indexOf(":");
        if (index <= 0) {
            return;
        }
        PersistedUri persistedUri = new PersistedUri();
        persistedUri.uri = uri;
        persistedUri.rootId = treeId.substring(0, index);
        persistedUri.path = treeId.substring(index + 1);
        documentTrees.add(persistedUri);
        Class<?>[] types = new Class<?>[]{Uri.class, int.class};
        Object[] args = new Object[]{uri, (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION)};
        ReflectUtils.invokeMethodWithTypes(resolver,
                "takePersistableUriPermission", types,
                args
        );

    }

    /**
     * Returns null on any failure, including the case where the contract class failed to load at
     * class init.
     */
    public static String getTreeDocumentId(Uri uri) {
        try {
            return (String) documentsContractClass.getMethod("getTreeDocumentId",
                    Uri.class).invoke(null, uri);
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public void unmount() throws Exception {
        prepare();
    }

    /**
     * hasPersistedAccess must pass first. The last segment of the mount prefix is then compared
     * with each tree's root id, so a prefix ending in "/R" matches a tree whose rootId is "R".
     * Entries with a null rootId are skipped.
     */
    public static boolean isUnderPersistedTree(String path) {
        if (hasPersistedAccess(path)) {
            String mountPoint = StorageVolumes.findMatchingMountPrefix(path);
            String rootId = FileUtils.getFileName(mountPoint);
            for (PersistedUri persistedUri : documentTrees) {
                if (persistedUri.rootId != null && rootId.startsWith(persistedUri.rootId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only the part of the path below its mount prefix, with slashes trimmed, is checked against
     * each tree's sub path. A tree with an empty or null path covers the whole volume, so any path
     * on that volume passes.
     */
    public static boolean hasPersistedAccess(String path) {
        String mountPrefix = StorageVolumes.findMatchingMountPrefix(path);
        if (StorageConfig.sortPreferences == null || StorageConfig.sortPreferences.size() == 0
                || TextUtils.isEmpty(mountPrefix)) {
            return false;
        }
        // e.g. path "/storage/R/a/b.txt" with prefix "/storage/R" leaves "a/b.txt", which passes
        // for a tree path of "a".
        String relativePath = path.substring(mountPrefix.length());
        relativePath = FileUtils.trimSlashes(relativePath);
        for (PersistedUri persistedUri : documentTrees) {
            if (TextUtils.isEmpty(persistedUri.path)
                    || relativePath.startsWith(persistedUri.path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Forgets every recorded tree and stores the write-denied value for this path. It then
     * releases every persisted grant the resolver lists, not only those for this path.
     */
    public static void releasePersistedPermissions(String path) {
        documentTrees.clear();
        PreferenceStore.putString(
                FileManagerApplication.getInstance(),
                SD_WRITE_KEY_PREFIX + path,
                SD_WRITE_DENIED_VALUE
        );
        List<Object> pers = (List<Object>) ReflectUtils.invokeNoArgMethod(resolver, "getPersistedUriPermissions");
        if (pers != null && pers.size() != 0) {
            for (Object object : pers) {
                Uri uri = (Uri) ReflectUtils.invokeNoArgMethod(object, "getUri");
                if (null == uri) {
                    continue;
                }
                ReflectUtils.invokeMethodWithTypes(resolver,
                        "releasePersistableUriPermission",
                        new Class<?>[]{Uri.class, int.class},
                        new Object[]{uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION});
            }
        }
    }

    // Walks the path below the matching granted tree, creating missing parts when asked
    public final DocumentFile resolveDocument(boolean createIfNeeded, boolean isDirectory) throws Exception {
        DocumentFile document = null;
        String mountPrefix = StorageVolumes.findMatchingMountPrefix(this.uri);
        if (StorageConfig.sortPreferences == null || StorageConfig.sortPreferences.size() == 0 ||
                TextUtils.isEmpty(mountPrefix)) {
            return null;
        }
        String relativePath = this.uri.substring(mountPrefix.length());
        relativePath = FileUtils.trimSlashes(relativePath);
        for (PersistedUri persistedUri : documentTrees) {
            DocumentFile node = null;
            String path = PreferenceStore.getStringWithMigration(FileManagerApplication.getInstance(),
                    persistedUri.rootId + ":" + persistedUri.path, null);
            // The preference value stored under "root:path" is the filesystem path the tree
            // covers; this file must be that path or lie below it, otherwise the next tree is
            // tried.
            if (!TextUtils.isEmpty(path)
                    && (this.uri.equals(path) || this.uri.startsWith(FileUtils.toDirectoryPrefix(path)))) {
                document = DocumentFile.fromTreeUri(FileManagerApplication.getInstance(), persistedUri.uri);
                if (persistedUri.path.length() > 0) {
                    // Removes the tree's sub path from the volume-relative path so the walk starts
                    // at the tree root; e.g. "a/b.txt" under tree path "a" becomes "b.txt".
                    relativePath = relativePath.substring(persistedUri.path.length());
                    relativePath = FileUtils.stripLeadingSlashes(relativePath);
                }
                if (TextUtils.isEmpty(relativePath)) {
                    return document;
                }

                String[] names = relativePath.split(File.separator);
                // Each segment is looked up in the current document. When a segment is missing and
                // creation is on, the last segment becomes a file unless isDirectory is set, and
                // every earlier segment becomes a directory. A segment that is still missing ends
                // the walk with null.
                for (int i = 0; i < names.length; ++i) {
                    node = document.findFile(names[i]);
                    if (null == node && createIfNeeded) {
                        if (i == names.length - 1 && !isDirectory) {
                            node = document.createFile("", names[i]);
                        } else {
                            node = document.createDirectory(names[i]);
                        }
                    }
                    if (null == node) {
                        return node;
                    }
                    document = node;
                }
                return node;
            }
        }
        // Reached only when no tree matched, so document is still null here and callers fall back
        // to the local implementation.
        return document;
    }

    /**
     * Copies name, type, size and modification time from the document. It then derives the icon
     * category (folder, or from the file name) and the summary string named after that category.
     */
    public final void applyDocument(DocumentFile document) {
        exists = true;
        name = document.getName();
        this.directory = document.isDirectory();
        size = document.length();
        lastModified = document.lastModified();
        iconType = directory ? MimeTypeHelper.MimeCategory.FOLDER : MimeTypeHelper.lookupCategory(name);
        summary = ResourceUtils.getStringByName(iconType.toString());
        updateIcon();
    }

    @Override
    public List<FileNode> listChildren(boolean showHidden) throws Exception {
        List<FileNode> localNodes = new ArrayList<>();
        File[] children;
        if (showHidden) {
            children = file.listFiles();
        } else {
            children = file.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    return !file.isHidden();
                }
            });
        }
        // listFiles returns null when the directory cannot be read, and that is reported as an
        // exception. Each child is wrapped as a DocumentTreeFile so its own operations also go
        // through the trees.
        if (null == children) {
            throw new Exception("Permission Deny");
        } else {
            for (File child : children) {
                localNodes.add(new DocumentTreeFile(child));
            }
        }
        return localNodes;
    }

    @Override
    public void refresh() throws Exception {
        // Resolves with creation on and as a file before reloading metadata from the document.
        DocumentFile document = resolveDocument(true, false);
        if (null == document) {
            super.refresh();
            return;
        }
        applyDocument(document);
    }

    @Override
    public void prepare() throws Exception {
        // Resolves as a directory with creation on, so prepare creates any missing directories
        // along the path in the tree; unmount reuses this.
        DocumentFile document = resolveDocument(true, true);
        if (null == document) {
            super.prepare();
            return;
        }
        applyDocument(document);
    }

    @Override
    public void delete(TaskHandle taskHandle, TaskListener listener) throws Exception {
        // Deletion never creates anything; when no document is found, the local delete runs
        // instead.
        DocumentFile document = resolveDocument(false, false);
        if (null == document) {
            super.delete(taskHandle, listener);
        } else {
            document.delete();
        }
    }

    @Override
    public void rename(String newName) throws Exception {
        // The name clash is checked on the local filesystem view before any tree is touched.
        File newFile = new File(file.getParentFile(), newName);
        if (newFile.exists()) {
            throw new AppException(ResourceUtils.getString3(R.string.error_file_already_exist));
        }
        DocumentFile safDocument = resolveDocument(false, false);
        if (null == safDocument) {
            super.rename(newName);
        } else {
            String oldPath = uri;
            if (safDocument.renameTo(newName)) {
                // The new uri is built from path and the new name, and the metadata is reloaded
                // from the renamed document.
                uri = path + File.separator + newName;
                file = new File(uri);
                applyDocument(safDocument);
            }
            // The rename broadcast is sent only when the uri actually changed, which happens only
            // after a successful rename above.
            if (!this.uri.equals(oldPath)) {
                sendRenameIntent(oldPath, uri);
            }
        }
    }

    @Override
    public int getItemCount() {
        return ResourceUtils.getInteger2(R.integer.dirs_item_numbers);
    }

    /**
     * One granted tree: its content URI plus the root id and sub path split from its tree document
     * id.
     */
    public static class PersistedUri {
        public Uri uri;
        public String rootId;
        public String path;
    }
}
