/*
 * Connects a ContentListHolder to its ten row views through Butter Knife. bind creates a binding
 * whose constructor looks up the icon, radio button, name label and edit field, name container,
 * date, size, type and the two row layouts by id, then stores them in the holder's public fields.
 * unbind nulls every one of those fields and the binding's target, which keeps the holder from
 * referencing views after it is released. The two calls are meant to be used once each, in that
 * order.
 */
package com.melsavio.phoenix_one.adapter.holder;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;

import com.melsavio.filemanager.views.PEditTextName;
import com.melsavio.filemanager.views.PTextViewCantDrag;
import com.melsavio.filemanager.R;

import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public class ContentListHolder$$ViewBinder<T extends ContentListHolder> implements ViewBinder<T> {
    @Override
    public Unbinder bind(final Finder finder, final T target, Object source) {
        return new ContentListHolderBinding<>(target, finder, source);
    }

    public static class ContentListHolderBinding<T extends ContentListHolder> implements Unbinder {
        public T target;

        /**
         * Lookups fail through the Finder if an id is not found in source or the view is not of
         * the requested class, reporting the quoted field name. The fully qualified R and the
         * imported R are the same class, so every id comes from one resource set.
         */
        public ContentListHolderBinding(T target, Finder finder, Object source) {
            this.target = target;

            target.icon = finder.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
            target.isSelectRb = finder.findRequiredViewAsType(source, com.melsavio.filemanager.R.id.is_select_rb, "field 'isSelectRb'", RadioButton.class);
            target.fileName = finder.findRequiredViewAsType(source, com.melsavio.filemanager.R.id.file_name, "field 'fileName'", PTextViewCantDrag.class);
            target.fileNameEdit = finder.findRequiredViewAsType(source, com.melsavio.filemanager.R.id.file_name_edit, "field 'fileNameEdit'", PEditTextName.class);
            target.fileNameContainer = finder.findRequiredViewAsType(source, com.melsavio.filemanager.R.id.file_name_container, "field 'fileNameContainer'", LinearLayout.class);
            target.fileDate = finder.findRequiredViewAsType(source, com.melsavio.filemanager.R.id.file_date, "field 'fileDate'", TextView.class);
            target.fileSize = finder.findRequiredViewAsType(source, com.melsavio.filemanager.R.id.file_size, "field 'fileSize'", TextView.class);
            target.fileType = finder.findRequiredViewAsType(source, com.melsavio.filemanager.R.id.file_type, "field 'fileType'", TextView.class);
            target.fileItemLayout = finder.findRequiredViewAsType(source, com.melsavio.filemanager.R.id.file_item_layout, "field 'fileItemLayout'", LinearLayout.class);
            target.fileItemRoot = finder.findRequiredViewAsType(source, com.melsavio.filemanager.R.id.file_item_root, "field 'fileItemRoot'", LinearLayout.class);
        }

        @Override
        public void unbind() {
            T target = this.target;
            // A repeated unbind throws because target is already null. The clearing below must
            // list every field bound in the constructor, or a view reference would stay on the
            // holder.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");

            target.icon = null;
            target.isSelectRb = null;
            target.fileName = null;
            target.fileNameEdit = null;
            target.fileNameContainer = null;
            target.fileDate = null;
            target.fileSize = null;
            target.fileType = null;
            target.fileItemLayout = null;
            target.fileItemRoot = null;

            this.target = null;
        }
    }
}
