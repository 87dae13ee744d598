/*
 * A holder for a heading in the home directory list; bind shows only the node's getName2 text and
 * ignores the position.
 */
package ui.holder;

import android.view.View;
import android.widget.TextView;

import com.melsavio.filemanager.R;

import app.desktop2.FileNode;

public class DirCategoryHolder extends BaseItemHolder {
    public TextView titleView;
    public DirCategoryHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.file_home_dir_category_title);
    }

    @Override
    public void bind(FileNode obj, int pos) {
        titleView.setText(obj.getName2());
    }
}
