/*
 * Fills a drop-down menu with ClickEvent entries. Each row shows a title and an optional divider.
 * Checkable view-mode entries also show a check mark when they match the current fragment's view
 * mode. Enabled rows forward title taps to the ItemSelectListener, and disabled rows are drawn in
 * the assist text colour. setItems swaps the contents without calling notifyDataSetChanged.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.activities.ActivityWithTmp;
import com.melsavio.filemanager.views.ToolBarView;

import app.model.ClickEvent;
import app.popup.DropDownMenu;

import java.util.ArrayList;
import java.util.List;

public class MenuListAdapter extends BaseAdapter {

    public Context context;
    public LayoutInflater inflater;
    public List<ClickEvent> items = new ArrayList<>();
    public DropDownMenu.ItemSelectListener listener;

    public MenuListAdapter(Context context, DropDownMenu.ItemSelectListener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    /**
     * Copies the element references into the adapter's own list, so later changes to the caller's
     * list do not change the menu.
     */
    public void setItems(List<ClickEvent> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // A new holder is created on every call, but it is replaced by the tagged holder whenever
        // convertView is supplied.
        MenuViewHolder menuViewHolder = new MenuViewHolder();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.menu_list_item, null);
            menuViewHolder.titleText = (TextView) convertView.findViewById(R.id.item_title);
            menuViewHolder.checkIcon = (ImageView) convertView.findViewById(R.id.select_item_choose);
            menuViewHolder.divider = convertView.findViewById(R.id.group_devide_line);
            convertView.setTag(menuViewHolder);
        } else {
            menuViewHolder = (MenuViewHolder) convertView.getTag();
        }
        ClickEvent item = items.get(position);
        menuViewHolder.titleText.setText(item.title);
        menuViewHolder.titleText.setEnabled(item.enabled);
        // Checkable rows get fixed padding and an INVISIBLE check icon that still takes space, so
        // titles line up whether checked or not. The cast requires the context to be an
        // ActivityWithTmp.
        if (item.checkable) {
            menuViewHolder.checkIcon.setVisibility(View.INVISIBLE);
            String currentViewType = ((ActivityWithTmp) context).fileFragment.getViewModeName();
            menuViewHolder.titleText.setPadding(0, context.getResources().getDimensionPixelSize(R.dimen.menu_padding_tb), context.getResources().getDimensionPixelSize(R.dimen.menu_padding_lr),
                    context.getResources().getDimensionPixelSize(R.dimen.menu_padding_tb));
            // Each of the three view modes marks only its own menu id; for example, in GRID mode
            // only the R.id.view_grid row shows the check.
            if (currentViewType.equals(ToolBarView.ViewType.LIST.toString())
                    && item.id == R.id.view_list) {
                menuViewHolder.checkIcon.setVisibility(View.VISIBLE);
            }
            if (currentViewType.equals(ToolBarView.ViewType.SIMPLE_LIST.toString())
                    && item.id == R.id.view_simple_list) {
                menuViewHolder.checkIcon.setVisibility(View.VISIBLE);
            }
            if (currentViewType.equals(ToolBarView.ViewType.GRID.toString())
                    && item.id == R.id.view_grid) {
                menuViewHolder.checkIcon.setVisibility(View.VISIBLE);
            }
        }
        if (!item.enabled) {
            menuViewHolder.titleText.setTextColor(context.getResources().getColor(R.color.color_text_assist));
        } else {
            // The listener goes on the title text rather than the whole row, and it captures this
            // row's item.
            menuViewHolder.titleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemSelected2(item);
                }
            });
            menuViewHolder.titleText.setTextColor(context.getResources().getColor(R.color.color_text_normal));
        }
        // Divider visibility is set both ways, so a recycled row does not keep another item's
        // divider state.
        if (!item.showDivider) {
            menuViewHolder.divider.setVisibility(View.GONE);
        } else {
            menuViewHolder.divider.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class MenuViewHolder {
        public TextView titleText;
        public ImageView checkIcon;
        public View divider;
    }
}
