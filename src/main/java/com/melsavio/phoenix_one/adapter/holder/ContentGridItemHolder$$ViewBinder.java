/*
 * Connects a ContentGridItemHolder to its views through Butter Knife. bind builds a binding that
 * looks up five required views by id in source and stores them in the holder's public fields.
 * unbind nulls those fields and the binding's target, so it must follow bind and may run only
 * once.
 */
package com.melsavio.phoenix_one.adapter.holder;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.melsavio.filemanager.R;

import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public class ContentGridItemHolder$$ViewBinder<T extends ContentGridItemHolder> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        return new ContentGridItemHolderBinding<>(target, finder, source);
    }

    public static class ContentGridItemHolderBinding<T extends ContentGridItemHolder> implements Unbinder {
        public T target;

        public ContentGridItemHolderBinding(T target, Finder finder, Object source) {
            this.target = target;

            target.iconImg = finder.findRequiredViewAsType(source, R.id.icon_img, "field 'iconImg'", ImageView.class);
            target.isSelectRb = finder.findRequiredViewAsType(source, R.id.is_select_rb, "field 'isSelectRb'", RadioButton.class);
            target.iconImgRoot = finder.findRequiredViewAsType(source, R.id.icon_img_root, "field 'iconImgRoot'", LinearLayout.class);
            target.nameText = finder.findRequiredViewAsType(source, R.id.name_text, "field 'nameText'", TextView.class);
            target.container = finder.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
        }

        @Override
        public void unbind() {
            T target = this.target;
            // Calling unbind twice throws, because the first call set target to null.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");

            target.iconImg = null;
            target.isSelectRb = null;
            target.iconImgRoot = null;
            target.nameText = null;
            target.container = null;

            this.target = null;
        }
    }
}
