/*
 * A placeholder tree node whose only state is its fixed key.
 */
package app.navigation;

import app.desktop2.PlaceholderNode;

/**
 * 树型列表 smb主机区与其它区分割线.
 */
public class SmbRootDivider extends PlaceholderNode {

    public SmbRootDivider() {
        key = "phoenix_one_smb_root_divider";
    }
}
