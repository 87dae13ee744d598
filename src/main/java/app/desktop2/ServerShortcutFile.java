/*
 * An SMB node shown as a named server shortcut with the server-shortcut icon, always treated as a
 * directory and reporting itself as a server.
 */
package app.desktop2;

import app.util.MimeTypeHelper;
import app.util.ResourceUtils;

import com.melsavio.filemanager.core.SmbNode;

public class ServerShortcutFile extends SmbNode {
    public ServerShortcutFile(String uri, String name) {
        super(uri);
        this.name = name;
        iconResId = ResourceUtils.getDrawableIdByName(MimeTypeHelper.withSizeSuffix("server_shortcut"));
        this.directory = true;
    }

    @Override
    public boolean isServer() {
        return true;
    }

}
