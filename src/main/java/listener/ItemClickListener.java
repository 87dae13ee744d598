/*
 * The callback receives the clicked view, its position and the source id.
 */
package listener;

import android.view.View;

/**
 * A click on a row of one of the home page's grids; id tells which grid and row kind it came from.
 */
public interface ItemClickListener {
    void onItemClick(View view, int position, int id);
}
