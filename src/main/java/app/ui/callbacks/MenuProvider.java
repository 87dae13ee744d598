/*
 * Single factory method returning a ready menu, or null when none applies.
 */
package app.ui.callbacks;

import android.view.Menu;

/**
 * 用于创建菜单的接口
 */
public interface MenuProvider {
    Menu createMenu();
}
