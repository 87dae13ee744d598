/*
 * Connects CloudLabelHolder's labelText field to the TextView with id label_text. bind goes
 * through createUnbinder, whose unbinder performs the required lookup on construction and keeps
 * the target until unbind nulls both the field and the reference.
 */
package com.melsavio.phone.holder;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.melsavio.filemanager.R;

public class CloudLabelHolder$$ViewBinder<T extends CloudLabelHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder, T target, Object source) {
    return new CloudLabelUnbinder<T>(target, finder, source);
  }

  protected static class CloudLabelUnbinder<T extends CloudLabelHolder> implements Unbinder {
    protected T target;

    protected CloudLabelUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      target.labelText = finder.findRequiredViewAsType(source, R.id.label_text, "field 'labelText'", TextView.class);
    }

    public void unbind() {
      T target = this.target;
      // Only an earlier unbind leaves target null, so a repeated unbind throws
      // IllegalStateException.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.labelText = null;

      this.target = null;
    }
  }
}
