/*
 * Builds the drag shadow from the grabbed item's view, keeps the touch point where the item was
 * held, and draws a red count badge when more than one item is dragged. The static showCount and
 * showImage go through PhoenixCompat to reset the pointer or to set it to a bitmap whose hot spot
 * is its top left corner.
 */
package app.drag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;

import app.desktop2.FileNode;
import compat.PhoenixCompat;

/**
 * Shadow of a dragged file item: the item's view with the number of dragged items in a badge when
 * there are several. The static helpers set the mouse pointer: the "+" copy pointer, or back to the
 * normal one.
 */
public class DragShadow extends View.DragShadowBuilder {
    public int count;
    public int touchX;
    public int touchY;
    public boolean desktop;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DragShadow(Context context, FileNode file, int count, View root, int x, int y, View view,
                      boolean desktop) {
        super(view);
        this.count = count;
        this.desktop = desktop;
        // x and y are relative to root; the touch point is kept where the item was grabbed.
        if (view != null) {
            // Example: x of 130 on a view with left 100 and width 20 gives min(30, 20) = 20, so
            // the touch point stays inside the view.
            touchX = Math.max(0, Math.min(x - view.getLeft(), view.getWidth()));
            touchY = Math.max(0, Math.min(y - view.getTop(), view.getHeight()));
        }
    }

    public static void showCount(Context context, int count) {
        // The pointer can be changed on Phoenix OS only; getInstance is null elsewhere.
        if (PhoenixCompat.getInstance() != null) {
            PhoenixCompat.getInstance().resetPointerIcon(context);
        }
    }

    public static void showImage(Context context, Bitmap bitmap) {
        if (PhoenixCompat.getInstance() != null) {
            PhoenixCompat.getInstance().setPointerIconBitmap(context, bitmap, 0, 0);
        }
    }

    @Override
    public void onProvideShadowMetrics(Point size, Point touch) {
        View view = getView();
        // A shadow without positive dimensions makes the platform refuse to start the drag, so a
        // view that has not been measured gets a 1 by 1 shadow.
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            size.set(1, 1);
            touch.set(0, 0);
            return;
        }
        size.set(view.getWidth(), view.getHeight());
        touch.set(touchX, touchY);
    }

    @Override
    public void onDrawShadow(Canvas canvas) {
        super.onDrawShadow(canvas);
        if (count > 1) {
            // The radius scales with the height: a shadow 60 pixels tall gives r = 14, a badge 28
            // pixels wide in the top right corner.
            float r = canvas.getHeight() / 6f + 4;
            paint.setColor(Color.RED);
            canvas.drawCircle(canvas.getWidth() - r, r, r, paint);
            paint.setColor(Color.WHITE);
            paint.setTextSize(r);
            paint.setTextAlign(Paint.Align.CENTER);
            // The text size equals r, and the baseline sits r/3 below the circle's centre, which
            // places the digits roughly in the middle of the circle.
            canvas.drawText(String.valueOf(count), canvas.getWidth() - r, r + r / 3, paint);
        }
    }
}
