/*
 * List adapter that reports id 5 for ProxyRecentFile rows and 6 for other rows, on both click and
 * long click. Recent-file rows bind with the held ActionHandler and other rows bind themselves.
 * Every bind also sets a long-click listener that forwards to the registered
 * ItemLongClickListener.
 */
package ui.adapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melsavio.phone.core.ProxyRecentFile;

import java.util.List;

import app.desktop2.FileNode;
import app.ui.callbacks.ActionHandler;
import listener.ItemLongClickListener;

/**
 * The home page's recent files. A recent file row reports id 5 and binds with the action handler,
 * so its selection radio follows edit mode; other rows (show more) report id 6.
 */
public class RecentFileAdapter extends ClickableListAdapter {
    public ActionHandler actionHandler;
    public ItemLongClickListener longClickListener;

    public RecentFileAdapter(List<FileNode> items, Context context, ActionHandler actionHandler) {
        super(items, context);
        this.actionHandler = actionHandler;
    }

    @Override
    public int getClickId(FileNode item) {
        return item instanceof ProxyRecentFile ? 5 : 6;
    }

    @Override
    public void bindItem(final RecyclerView.ViewHolder holder, FileNode item) {
        if (item instanceof ProxyRecentFile) {
            ((ProxyRecentFile) item).bindViewHolder(holder, actionHandler);
        } else {
            item.bindViewHolder(holder);
        }
        // This listener is set on each bind, so a recycled holder's listener is replaced rather
        // than stacked; it reads the position at press time.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int pos = holder.getAdapterPosition();
                // Returns false, leaving the press unconsumed, when no listener is set, the row
                // has no position, or the listener declines.
                return longClickListener != null && pos != RecyclerView.NO_POSITION
                        && longClickListener.onItemLongClick(v, pos, getClickId(items.get(pos)));
            }
        });
    }

    public void setLongClickListener(ItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }
}
