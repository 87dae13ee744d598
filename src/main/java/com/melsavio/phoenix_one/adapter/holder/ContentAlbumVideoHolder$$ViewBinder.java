package com.melsavio.phoenix_one.adapter.holder;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.views.PEditTextName;

import ui.binding.b_2;
import ui.binding.c_2;

/**
 * Creates the holder's view bindings; bind returns the Unbinder that clears them again.
 */
public class ContentAlbumVideoHolder$$ViewBinder<T extends ContentAlbumVideoHolder> implements c_2<T> {
    @Override
    public Unbinder bind(b_2 finder, final T target, Object source) {
        return new ContentAlbumVideoHolderBinding<>(target, finder, source);
    }

    public static class ContentAlbumVideoHolderBinding<T extends ContentAlbumVideoHolder> implements Unbinder {
        public T target;

        public ContentAlbumVideoHolderBinding(T target, b_2 finder, Object source) {
            this.target = target;

            // Each id must exist in the source layout with the listed view type; the quoted field
            // name goes along with each lookup.
            target.iconImg = finder.d(source, R.id.icon_img, "field 'iconImg'", ImageView.class);
            target.isSelectRb = finder.d(source, R.id.is_select_rb, "field 'isSelectRb'", RadioButton.class);
            target.iconImgRoot = finder.d(source, R.id.icon_img_root, "field 'iconImgRoot'", LinearLayout.class);
            target.nameText = finder.d(source, R.id.name_text, "field 'nameText'", TextView.class);
            target.fileNameEdit = finder.d(source, R.id.file_name_edit, "field 'fileNameEdit'", PEditTextName.class);
            target.container = finder.d(source, R.id.container, "field 'container'", RelativeLayout.class);
        }

        @Override
        public void unbind() {
            T target = this.target;
            // A second unbind is rejected, because target is set to null at the end of the first
            // one.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");

            // Nulling the fields drops the holder's references to the layout's views.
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
