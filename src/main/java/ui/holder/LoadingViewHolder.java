/*
 * Plain RecyclerView holder wrapping the given loading row view, with no fields or binding of its
 * own.
 */
package ui.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of the list's loading row; it binds nothing.
 */
public class LoadingViewHolder extends RecyclerView.ViewHolder {
    public LoadingViewHolder(View itemView) {
        super(itemView);
    }
}
