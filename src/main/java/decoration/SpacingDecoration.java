/*
 * Offsets every child except adapter position 0 by spacing on its leading edge, using the top when
 * the layout manager scrolls vertically and the left otherwise.
 */
package decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves the given gap in pixels before every item of a list but the first.
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {
    public int spacing;

    public SpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A removed view has NO_POSITION (-1) and is treated as not first.
        boolean first = parent.getChildAdapterPosition(view) == 0;
        // Without a layout manager the gap goes on the left.
        if (parent.getLayoutManager() != null && parent.getLayoutManager().canScrollVertically()) {
            outRect.set(0, first ? 0 : spacing, 0, 0);
        } else {
            outRect.set(first ? 0 : spacing, 0, 0, 0);
        }
    }
}
