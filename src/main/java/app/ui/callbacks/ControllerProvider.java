/*
 * Supplies four collaborating objects; getter names differ from the returned types, for example
 * getFileList returns the SelectionModel.
 */
package app.ui.callbacks;

import app.filelist.ItemPopupMenu;
import app.filelist.MenuActionHandler;
import app.filelist.NodeManager;
import app.filelist.SelectionModel;

/**
 * 提供各类控制器实例的接口
 */
public interface ControllerProvider {
    MenuActionHandler getController();
    NodeManager getSelector();
    SelectionModel getFileList();
    ItemPopupMenu getListState();
}
