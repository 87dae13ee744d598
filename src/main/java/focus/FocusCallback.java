/*
 * A mutable settings object filled by its Builder. build returns the very instance the builder
 * edits, so later builder calls still change it. getDrawable creates the default outline lazily
 * and caches it in drawable, so rounded only matters before the first call.
 */
package focus;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * How FocusHelper highlights a focused view: the drawable laid over it, the view that gets the
 * drawable (the focused view itself when none is set), and whether the focused view grows a little.
 * Without a drawable a plain outline is drawn, with rounded corners unless setRounded(false).
 */
public class FocusCallback {
    public boolean rounded = true;
    public Drawable drawable;
    public boolean scale;
    public View targetView;

    public Drawable getDrawable() {
        if (drawable == null) {
            GradientDrawable outline = new GradientDrawable();
            // A 4 px stroke, not scaled by density; the corner radius is 12 px when rounded and 0
            // otherwise.
            outline.setStroke(4, Color.rgb(0x33, 0xb5, 0xe5));
            outline.setCornerRadius(rounded ? 12 : 0);
            drawable = outline;
        }
        return drawable;
    }

    public static class Builder {
        public FocusCallback callback = new FocusCallback();

        public Builder setRounded(boolean rounded) {
            callback.rounded = rounded;
            return this;
        }

        public Builder setFocusDrawable(Drawable drawable, boolean scale) {
            callback.drawable = drawable;
            // scale is set only together with a drawable, so a callback built without
            // setFocusDrawable never scales its view.
            callback.scale = scale;
            return this;
        }

        public Builder setTargetView(View view) {
            callback.targetView = view;
            return this;
        }

        public FocusCallback build() {
            return callback;
        }
    }
}
