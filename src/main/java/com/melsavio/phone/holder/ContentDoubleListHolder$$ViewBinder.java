/*
 * Binds the seven views of a ContentDoubleListHolder row through Butter Knife. bind creates a
 * binding that resolves each id in the source into the holder's matching public field, and unbind
 * nulls those fields again. The fields must be bound before the holder's onItemSelected touches
 * them. A binding can be unbound only once.
 */
package com.melsavio.phone.holder;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;

import com.melsavio.filemanager.R;

import butterknife.internal.ViewBinder;
import butterknife.internal.Finder;

public class ContentDoubleListHolder$$ViewBinder<T extends ContentDoubleListHolder> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    return new ContentDoubleListHolder$$ViewBinder.ContentDoubleListHolderBinding<>(target, finder, source);
  }

  public static class ContentDoubleListHolderBinding<T extends ContentDoubleListHolder> implements Unbinder {
    public T target;

    public ContentDoubleListHolderBinding(T target, Finder finder, Object source) {
      this.target = target;

      target.iconImg = finder.findRequiredViewAsType(source, R.id.icon_img, "field 'iconImg'", ImageView.class);
      target.isSelectRb = finder.findRequiredViewAsType(source, R.id.is_select_rb, "field 'isSelectRb'", RadioButton.class);
      // Both imgContainer and mImageStroke are required FrameLayouts, so a layout without either
      // id fails at bind time.
      target.imgContainer = finder.findRequiredViewAsType(source, R.id.img_container, "field 'imgContainer'", FrameLayout.class);
      target.nameText = finder.findRequiredViewAsType(source, R.id.name_text, "field 'nameText'", TextView.class);
      target.sizeText = finder.findRequiredViewAsType(source, R.id.size_text, "field 'sizeText'", TextView.class);
      target.timeText = finder.findRequiredViewAsType(source, R.id.time_text, "field 'timeText'", TextView.class);
      target.mImageStroke = finder.findRequiredViewAsType(source, R.id.image_stroke, "field 'mImageStroke'", FrameLayout.class);
    }

    @Override public void unbind() {
      T target = this.target;
      // The null check turns a repeated unbind into an IllegalStateException instead of a silent
      // no-op.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.iconImg = null;
      target.isSelectRb = null;
      target.imgContainer = null;
      target.nameText = null;
      target.sizeText = null;
      target.timeText = null;
      target.mImageStroke = null;

      this.target = null;
    }
  }
}
