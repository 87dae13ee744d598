/*
 * Plain RecyclerView holder that only wraps the given row view; it keeps no fields and binds
 * nothing.
 */
package ui.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of the list's empty-folder row; it binds nothing.
 */
public class EmptyViewHolder extends RecyclerView.ViewHolder {
    public EmptyViewHolder(View itemView) {
        super(itemView);
    }
}
