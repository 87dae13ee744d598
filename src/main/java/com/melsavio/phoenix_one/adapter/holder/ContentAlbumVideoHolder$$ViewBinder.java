/*
 * Connects a ContentAlbumVideoHolder to its views through Butter Knife. bind creates a binding
 * object whose constructor looks up each required view by id in source and stores it in the
 * holder's public field. unbind later clears those same fields and the binding's own target. The
 * binding is meant to be used in order: bind once, then unbind once.
 */
package com.melsavio.phoenix_one.adapter.holder;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.views.PEditTextName;

import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public class ContentAlbumVideoHolder$$ViewBinder<T extends ContentAlbumVideoHolder> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {
        return new ContentAlbumVideoHolderBinding<>(target, finder, source);
    }

    public static class ContentAlbumVideoHolderBinding<T extends ContentAlbumVideoHolder> implements Unbinder {
        public T target;

        public ContentAlbumVideoHolderBinding(T target, Finder finder, Object source) {
            this.target = target;

            target.iconImg = finder.findRequiredViewAsType(source, R.id.icon_img, "field 'iconImg'", ImageView.class);
            target.isSelectRb = finder.findRequiredViewAsType(source, R.id.is_select_rb, "field 'isSelectRb'", RadioButton.class);
            target.iconImgRoot = finder.findRequiredViewAsType(source, R.id.icon_img_root, "field 'iconImgRoot'", LinearLayout.class);
            target.nameText = finder.findRequiredViewAsType(source, R.id.name_text, "field 'nameText'", TextView.class);
            target.fileNameEdit = finder.findRequiredViewAsType(source, R.id.file_name_edit, "field 'fileNameEdit'", PEditTextName.class);
            target.container = finder.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
        }

        @Override
        public void unbind() {
            T target = this.target;
            // A second unbind finds target already null and throws, so each binding can be cleared
            // only once. Nulling the six fields means the holder no longer references its views
            // afterwards.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");

            target.iconImg = null;
            target.isSelectRb = null;
            target.iconImgRoot = null;
            target.nameText = null;
            target.fileNameEdit = null;
            target.container = null;

            this.target = null;
        }
    }
}
