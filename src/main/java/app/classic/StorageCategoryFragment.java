/*
 * Fills the dual-pane page with storage and category grids. splitItems sends category, present and
 * remote-present index items to the second list and all other nodes to the first, in that fixed
 * order. setupPanes gives the storage grid a fixed column width from a dimension resource. It
 * sizes category columns to fit the widest category view.
 */
package app.classic;

import android.view.LayoutInflater;
import android.view.View;

import com.melsavio.filemanager.R;

import app.desktop2.CategoryIndexItem;
import app.desktop2.FileNode;
import app.desktop2.PresentIndexItem;
import app.desktop2.RemotePresentIndexItem;
import app.util.RequestHandler;

import java.util.ArrayList;
import java.util.List;

public class StorageCategoryFragment extends DualPaneFragment {

    @Override
    public List<List<FileNode>> splitItems(List<FileNode> items) {
        List<List<FileNode>> dataArray = new ArrayList<>();
        List<FileNode> storageNodes = new ArrayList<>();
        List<FileNode> categoryNodes = new ArrayList<>();

        if (items != null) {
            for (FileNode nodeInfo : items) {
                // A null element fails every instanceof check, so it lands in the storage list.
                if (nodeInfo instanceof CategoryIndexItem || nodeInfo instanceof PresentIndexItem || nodeInfo instanceof RemotePresentIndexItem) {
                    categoryNodes.add(nodeInfo);
                } else {
                    storageNodes.add(nodeInfo);
                }
            }
        }

        // Storage must come first and category second, because DualPaneFragment reads index 0 and
        // index 1 that way.
        dataArray.add(storageNodes);
        dataArray.add(categoryNodes);

        return dataArray;
    }

    @Override
    public void setupPanes() {
        storageGrid.applyColumnWidth(activity.getResources().getDimensionPixelSize(R.dimen.device_item_length));
        categoryGrid.applyColumnWidth(measureCategoryWidth());
    }

    // Width of the category item with the longest name.
    public final int measureCategoryWidth() {
        // Picks the media type whose name has the most characters; ties keep the earliest id. An
        // empty id list leaves typeId at 0.
        String typeName = "";
        int typeId = 0;
        List<Integer> typeIds = RequestHandler.MEDIA_TYPE_IDS;
        for (int i = 0; i < typeIds.size(); i ++) {
            int currentTypeId = typeIds.get(i);
            FileNode nodeInfo = new CategoryIndexItem(currentTypeId, 0);
            if (nodeInfo.getName2().length() > typeName.length()) {
                typeName = nodeInfo.getName2();
                typeId = currentTypeId;
            }
        }
        CategoryIndexItem maxCategory = new CategoryIndexItem(typeId, 0);
        View v = maxCategory.createViewWithInflater(getContext(), LayoutInflater.from(getContext()), null);
        // Passing UNSPECIFIED, whose value is 0, equals makeMeasureSpec(0, UNSPECIFIED), so the
        // view reports its natural width.
        v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return v.getMeasuredWidth();
    }

    @Override
    public int getLabel1TextRes() {
        return R.string.storage;
    }

    @Override
    public int getLabel2TextRes() {
        return R.string.category;
    }
}
