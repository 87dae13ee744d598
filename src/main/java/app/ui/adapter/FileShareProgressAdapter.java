/*
 * Shows file transfer items in a RecyclerView, each bound through a progress holder. Callers add
 * batches with addItems and can call isAllCompleted to learn whether every listed item reports
 * finished.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melsavio.filemanager.R;
import com.melsavio.phone.holder.FileShareProgressItemHolder;

import app.model.FileItem;

import java.util.ArrayList;
import java.util.List;

public class FileShareProgressAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    public List<FileItem> items = new ArrayList<>();

    public FileShareProgressAdapter(Context context) {
        this.context = context;
    }

    public void addItems(List<FileItem> addItems) {
        // Each new batch goes in front of the existing items, so the latest batch appears at the
        // top, and the whole list is refreshed rather than just the inserted range.
        items.addAll(0, addItems);
        notifyDataSetChanged();
    }

    /**
     * An empty list also returns true, because the loop never finds an unfinished item.
     */
    public boolean isAllCompleted() {
        for (FileItem fileItem : items) {
            if (!fileItem.isFinished()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Positions outside the list are ignored, and the holder is left unbound.
        if (position < 0 || position >= getItemCount()) {
            return;
        }
        FileItem fileItem = items.get(position);
        if (holder instanceof FileShareProgressItemHolder) {
            ((FileShareProgressItemHolder) holder).bindProgress(fileItem);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FileShareProgressItemHolder(LayoutInflater.from(context).inflate(R.layout.file_share_progress_item, parent, false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
