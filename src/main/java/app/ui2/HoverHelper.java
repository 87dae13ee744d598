/*
 * Gives views a hover highlight: attachHoverListener turns raw hover enter and exit events into a
 * boolean callback. The bind methods use that callback to set a drawable or color as the
 * foreground of a target view on enter and clear it on exit. The target view can differ from the
 * view being hovered.
 */
package app.ui2;

import android.view.MotionEvent;
import android.view.View;

import com.melsavio.filemanager.R;

public class HoverHelper {

    public static void bindHover(View view){
        // Passing 0 makes the listener fall back to the default hover drawable.
        bindHoverDrawable(view,view,0);
    }

    public static void bindHoverDrawable(View view, View foregroundView, int backgroundBorder) {
        attachHoverListener(view, new HoverListener() {
            @Override
            public boolean onHoverChanged(View view, boolean isHover) {
                if(isHover){
                    // Any value of 0 or below selects bg_hover_color; a positive value is used as
                    // a drawable resource id.
                    foregroundView.setForeground(view.getContext().getDrawable(backgroundBorder<=0
                            ?R.drawable.bg_hover_color:backgroundBorder));
                }else{
                    // Setting null clears whatever foreground the view had, including one set
                    // before the hover began.
                    foregroundView.setForeground(null);
                }
                // Returning false here has no effect, because attachHoverListener ignores the
                // callback's result.
                return false;
            }
        });
    }

    public static void bindDarkHoverDrawable(View view) {
        bindHoverDrawable(view,view,R.drawable.bg_hover_color_dark);
    }

    public static void bindHoverColor(View view) {
        bindHoverColorTo(view,view);
    }

    public static void bindHoverColorTo(View view, View foregroundView) {
        attachHoverListener(view, new HoverListener() {
            @Override
            public boolean onHoverChanged(View view, boolean isHover) {
                if(isHover){
                    // The color resource is loaded through getDrawable, so it is shown as a solid
                    // color overlay.
                    foregroundView.setForeground(view.getContext().getDrawable(R.color.hover_color));
                }else{
                    foregroundView.setForeground(null);
                }
                return false;
            }
        });
    }

    public interface HoverListener {
        boolean onHoverChanged(View view, boolean isHover);
    }

    public static void attachHoverListener(View view, HoverListener listener) {
        // setOnHoverListener replaces any previous hover listener, so binding the same view twice
        // keeps only the last binding.
        view.setOnHoverListener(new View.OnHoverListener() {
            @Override
            public boolean onHover(View view, MotionEvent event) {
                // Other hover actions, such as hover move, are ignored.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_HOVER_ENTER:
                        if(listener!=null){
                            listener.onHoverChanged(view,true);
                        }
                        break;
                    case MotionEvent.ACTION_HOVER_EXIT:
                        if(listener!=null){
                            listener.onHoverChanged(view,false);
                        }
                        break;
                }

                // Returning false leaves the event unconsumed, so the view's own hover handling
                // still runs.
                return false;
            }
        });
    }
}
