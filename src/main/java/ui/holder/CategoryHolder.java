/*
 * A holder for a home category tile. The constructor looks up the layout, icon and title views.
 * Each bind sets the node's icon resource and getName2 text, then attaches hover handling to the
 * layout through HoverHelper.
 */
package ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsavio.filemanager.R;

import app.desktop2.FileNode;
import app.ui2.HoverHelper;

public class CategoryHolder extends BaseItemHolder {
    public RelativeLayout itemLayout;
    public ImageView icon;
    public TextView titleView;

    public CategoryHolder(View itemView) {
        super(itemView);
        itemLayout = (RelativeLayout) itemView.findViewById(R.id.file_home_category_item_layout);
        icon = (ImageView) itemView.findViewById(R.id.file_home_category_icon);
        titleView = (TextView) itemView.findViewById(R.id.file_home_category_title);
    }

    @Override
    public void bind(FileNode obj, int pos) {
        icon.setImageResource(obj.getIconResId());
        titleView.setText(obj.getName2());
        HoverHelper.bindHover(itemLayout);
    }
}
