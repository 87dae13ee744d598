/*
 * Lets a list ask its layout manager which layout type is active and get a matching row holder, so
 * rows follow the current type.
 */
package app.callback;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A content list's layout manager that also makes the row holders of its current layout type.
 */
public interface LayoutHost {
    int getLayoutType();

    RecyclerView.ViewHolder createViewHolder(ViewGroup parent);
}
