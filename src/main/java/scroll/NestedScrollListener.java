/*
 * Callbacks that return a boolean for a child rect request at an adapter position and pick a
 * scroll target view.
 */
package scroll;

import android.graphics.Rect;
import android.view.View;

public interface NestedScrollListener {
    boolean onChildRectRequested(int adapterPosition, Rect rect);

    View findScrollTarget(View currentTab, View parent, int offset);
}
