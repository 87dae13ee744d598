/*
 * Connects the six views of a ContentAlbumVideoHolder cell through Butter Knife. bind returns a
 * binding whose constructor resolves each id in the source and writes the view into the holder's
 * public field. unbind sets every one of those fields back to null. The holder's onItemSelected
 * reads these fields, so binding must come before it.
 */
package com.melsavio.phone.holder;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.views.PEditTextName;

import butterknife.internal.ViewBinder;
import butterknife.internal.Finder;

public class ContentAlbumVideoHolder$$ViewBinder<T extends ContentAlbumVideoHolder> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    return new ContentAlbumVideoHolder$$ViewBinder.ContentAlbumVideoHolderBinding<>(target, finder, source);
  }

  public static class ContentAlbumVideoHolderBinding<T extends ContentAlbumVideoHolder> implements Unbinder {
    public T target;

    public ContentAlbumVideoHolderBinding(T target, Finder finder, Object source) {
      this.target = target;

      target.iconImg = finder.findRequiredViewAsType(source, R.id.icon_img, "field 'iconImg'", ImageView.class);
      target.isSelectRb = finder.findRequiredViewAsType(source, R.id.is_select_rb, "field 'isSelectRb'", RadioButton.class);
      target.iconImgRoot = finder.findRequiredViewAsType(source, R.id.icon_img_root, "field 'iconImgRoot'", LinearLayout.class);
      target.nameText = finder.findRequiredViewAsType(source, R.id.name_text, "field 'nameText'", TextView.class);
      // The name field is looked up as the project's own PEditTextName type, so the layout must
      // declare that class at this id.
      target.fileNameEdit = finder.findRequiredViewAsType(source, R.id.file_name_edit, "field 'fileNameEdit'", PEditTextName.class);
      target.container = finder.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
    }

    @Override public void unbind() {
      T target = this.target;
      // Calling unbind twice throws, because the first call has already nulled target.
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
