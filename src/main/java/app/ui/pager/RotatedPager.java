package app.ui.pager;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * 竖直翻页的页面容器。
 * 触摸事件的横纵坐标对调后再交给父类处理，页面由上下方向滑入。
 */
public class RotatedPager extends ViewPager {

    public RotatedPager(Context context) {
        super(context);
        init();
    }

    public final void init() {
        setPageTransformer(true, new StackTransformer());
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /**
     * Swap the x and y coordinates of the given motion event.
     *
     * @param event The motion event to be tranformed.
     * @return {@code event}.
     */
    public final MotionEvent transposeEvent(MotionEvent event) {
        // Both dimensions are read on every call, so the mapping follows the current view size. A
        // zero width or height makes the division give NaN or infinity.
        float width = (float) getWidth();
        float height = (float) getHeight();

        // Each axis is rescaled into the other's range, so the point stays inside the view when
        // width and height differ. With width 1080 and height 1920, (270, 480) becomes (270, 480),
        // and (540, 480) becomes (270, 960).
        float x = (event.getY() / height) * width;
        float y = (event.getX() / width) * height;
        event.setLocation(x, y);

        return event;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The event is changed in place. It is transposed again afterwards so that callers further
        // along see the original coordinates.
        boolean intercepted = super.onInterceptTouchEvent(transposeEvent(event));
        // transpose back
        transposeEvent(event);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(transposeEvent(event));
    }

    public class StackTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View page, float position) {
            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                page.setAlpha(0);

            } else if (position <= 1) { // [-1,1]
                // Pages within one page of the current position stay fully visible. Pages further
                // out are hidden.
                page.setAlpha(1);

                // Counteract the default slide transition
                page.setTranslationX(page.getWidth() * -position);

                // set Y position to swipe in from top
                page.setTranslationY(page.getHeight() * position);

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                page.setAlpha(0);
            }
        }
    }
}
