/*
 * A placeholder tree node that only carries a title text, marked by view type 0.
 */
package app.navigation;

import app.desktop2.PlaceholderNode;

/**
 * 树型列表 标题列表项.
 */
public class SectionTitleItem extends PlaceholderNode {

    public SectionTitleItem(String str) {
        name = str;
    }

    @Override
    public int getViewType() {
        return 0;
    }
}
