package app.desktop2;

import android.text.TextUtils;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.core.ProxyLocalFile;

import app.storage.StorageConfig;
import app.util.MimeTypeHelper;
import app.util.ResourceUtils;
import app.util.DisplayUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DocumentShortcutFile extends ProxyLocalFile {

    /**
     * documentNames, documentPaths and the icon arrays are parallel: index i of each refers to the
     * same document.
     */
    public static final List<String> documentNames = new ArrayList<String>(Arrays.asList(
            "my_document"));

    public static final String[] documentPaths = new String[]{
            StorageConfig.documentsDir};

    public static final int largeDocumentIcons[] = new int[]{
            R.drawable.folder_myfile_large};

    public static final int smallDocumentIcons[] = new int[]{R.drawable.folder_myfile_small};

    public String documentName = "";

    public DocumentShortcutFile(String phantomHome, String selfPath) {
        super(new File(selfPath));
        parent = FileNode.fromPath(phantomHome);
        String[] info = TextUtils.split(name, "##");
        // Names that do not split into exactly three parts keep the name and icon from the base
        // class.
        if (info.length == 3) {
            name = info[2];
            int index = documentNames.indexOf(info[1]);
            if (index >= 0) {
                // For a screen mode other than 0 or 1, iconResId stays as the base class set it.
                if (DisplayUtils.screenMode == 0) {
                    iconResId = smallDocumentIcons[index];
                } else if (DisplayUtils.screenMode == 1) {
                    iconResId = largeDocumentIcons[index];
                }
                documentName = documentNames.get(index);
            }
        }
        needsRefresh = true;
        multiSelectable = false;
        iconType = MimeTypeHelper.MimeCategory.SYMBOLIC;
        summary = ResourceUtils.getStringByName(iconType.toString());
    }

    @Override
    public void rename(String newName) throws Exception {
        // The display name lives in the file name itself, so renaming rewrites the encoded file
        // name through the base class, as "symbolic##<document>##<name>".
        super.rename("symbolic##" + documentName + "##" + newName);
    }

}
