/*
 * Abstract bound fragment that receives, refreshes and reports selection for FileItem lists.
 */
package app.tabs;

import app.model.FileItem;

import java.util.List;

public abstract class ListFragment extends ButterKnifeFragment {

    public abstract void setItems(List<FileItem> items);

    public abstract void refreshItems();

    public abstract boolean isSelectionMode();
}
