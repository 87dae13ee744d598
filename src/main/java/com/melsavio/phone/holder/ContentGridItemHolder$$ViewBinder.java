/*
 * Hooks up the five views of a ContentGridItemHolder cell through Butter Knife. bind returns a
 * binding whose constructor finds each id in the source and assigns the view to the holder's
 * public field. unbind clears the same fields.
 */
package com.melsavio.phone.holder;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.melsavio.filemanager.R;

import butterknife.internal.ViewBinder;
import butterknife.internal.Finder;

public class ContentGridItemHolder$$ViewBinder<T extends ContentGridItemHolder> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    return new ContentGridItemHolder$$ViewBinder.ContentGridItemHolderBinding<>(target, finder, source);
  }

  public static class ContentGridItemHolderBinding<T extends ContentGridItemHolder> implements Unbinder {
    public T target;

    public ContentGridItemHolderBinding(T target, Finder finder, Object source) {
      this.target = target;

      // Every lookup is required, so a grid layout that lacks any of these ids, or uses another
      // view type for one, fails when the binding is built.
      target.iconImg = finder.findRequiredViewAsType(source, R.id.icon_img, "field 'iconImg'", ImageView.class);
      target.isSelectRb = finder.findRequiredViewAsType(source, R.id.is_select_rb, "field 'isSelectRb'", RadioButton.class);
      target.iconImgRoot = finder.findRequiredViewAsType(source, R.id.icon_img_root, "field 'iconImgRoot'", LinearLayout.class);
      target.nameText = finder.findRequiredViewAsType(source, R.id.name_text, "field 'nameText'", TextView.class);
      target.container = finder.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
    }

    @Override public void unbind() {
      T target = this.target;
      // Once unbound, target is null and any later unbind throws.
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
