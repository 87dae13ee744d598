/*
 * Takes the same arguments as ItemClickListener and returns a boolean to its caller.
 */
package listener;

import android.view.View;

/**
 * A long press on a row of the home page's recent files; true consumes it.
 */
public interface ItemLongClickListener {
    boolean onItemLongClick(View view, int position, int id);
}
