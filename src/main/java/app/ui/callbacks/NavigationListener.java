/*
 * Navigation events for directories and files, plus opening an SMB node.
 */
package app.ui.callbacks;

import com.melsavio.filemanager.core.SmbNode;

/**
 * 导航事件回调
 */
public interface NavigationListener {
    void onDirectory(String path);
    void onOpen(SmbNode smbPath, boolean isFileOpen, String realPath);
    void onFile(String path);
}
