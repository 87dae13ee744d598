/*
 * A holder for a storage directory tile. bind sets the icon, the title from the raw name field,
 * hover colour handling and a background chosen by view type.
 */
package ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsavio.filemanager.R;

import app.desktop2.FileNode;
import app.ui2.HoverHelper;

public class DirHolder extends BaseItemHolder {
    public RelativeLayout itemLayout;
    public ImageView icon;
    public TextView titleView;
    public DirHolder(View itemView) {
        super(itemView);
        itemLayout = (RelativeLayout) itemView.findViewById(R.id.file_home_dir_item_layout);
        icon = (ImageView) itemView.findViewById(R.id.file_home_dir_icon);
        titleView = (TextView) itemView.findViewById(R.id.file_home_dir_title);
    }

    @Override
    public void bind(FileNode obj, int pos) {
        icon.setImageResource(obj.getIconResId());
        // Reads the name field directly, whereas the sibling holders use getName2.
        titleView.setText(obj.name);
        HoverHelper.bindHoverColor(itemLayout);

        // view type 2: removable storage, 1: internal storage
        if(obj.getViewType() == 2){
            itemLayout.setBackgroundResource(R.drawable.file_home_dir_item_removable_selector);
        }else if(obj.getViewType() == 1){
            itemLayout.setBackgroundResource(R.drawable.file_home_dir_item_selector);
        }
    }
}
