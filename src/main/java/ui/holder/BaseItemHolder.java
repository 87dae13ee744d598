/*
 * An abstract RecyclerView holder for home entries; each subclass fills its views from a FileNode
 * in bind.
 */
package ui.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.desktop2.FileNode;

public abstract class BaseItemHolder extends RecyclerView.ViewHolder {

    public BaseItemHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(FileNode node, int position);
}
