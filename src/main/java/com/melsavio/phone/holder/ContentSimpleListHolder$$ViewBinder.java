/*
 * Fills and clears the view fields of a ContentSimpleListHolder through ButterKnife's ViewBinder
 * and Unbinder interfaces. bind creates a ContentSimpleListHolderBinding, whose constructor looks
 * up the seven views of the name-only row by resource id and stores them in the holder. That
 * binding keeps the target so unbind can null the same seven fields, and it refuses a second
 * unbind once target is cleared.
 */
package com.melsavio.phone.holder;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import butterknife.Unbinder;

import com.melsavio.filemanager.views.PEditTextName;
import com.melsavio.filemanager.views.PTextViewCantDrag;
import com.melsavio.filemanager.R;

import butterknife.internal.ViewBinder;
import butterknife.internal.Finder;

public class ContentSimpleListHolder$$ViewBinder<T extends ContentSimpleListHolder> implements ViewBinder<T> {
    @Override
    public Unbinder bind(final Finder finder, final T target, Object source) {
        return new ContentSimpleListHolder$$ViewBinder.ContentSimpleListHolderBinding(target,finder,source);
    }

    public static class ContentSimpleListHolderBinding<T extends ContentSimpleListHolder> implements Unbinder {
        public T target;

        public ContentSimpleListHolderBinding(T target,Finder finder,Object source){
            this.target = target;
            // Each lookup fails if the id is missing from source or the view has another class;
            // the quoted field name labels that failure.
            target.icon = finder.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
            target.isSelectRb = finder.findRequiredViewAsType(source, com.melsavio.filemanager.R.id.is_select_rb, "field 'isSelectRb'", RadioButton.class);
            target.fileName = finder.findRequiredViewAsType(source, com.melsavio.filemanager.R.id.file_name, "field 'fileName'", PTextViewCantDrag.class);
            target.fileNameEdit = finder.findRequiredViewAsType(source, com.melsavio.filemanager.R.id.file_name_edit, "field 'fileNameEdit'", PEditTextName.class);
            target.fileNameContainer = finder.findRequiredViewAsType(source, com.melsavio.filemanager.R.id.file_name_container, "field 'fileNameContainer'", LinearLayout.class);
            target.fileItemLayout = finder.findRequiredViewAsType(source, com.melsavio.filemanager.R.id.file_item_layout, "field 'fileItemLayout'", LinearLayout.class);
            target.fileItemRoot = finder.findRequiredViewAsType(source, com.melsavio.filemanager.R.id.file_item_root, "field 'fileItemRoot'", LinearLayout.class);
        }

        @Override
        public void unbind() {
            // target is nulled at the end of unbind, so this check turns a repeated unbind into an
            // IllegalStateException instead of a silent second pass.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            target.icon = null;
            target.isSelectRb = null;
            target.fileName = null;
            target.fileNameEdit = null;
            target.fileNameContainer = null;
            target.fileItemLayout = null;
            target.fileItemRoot = null;
            this.target = null;
        }
    }
}
