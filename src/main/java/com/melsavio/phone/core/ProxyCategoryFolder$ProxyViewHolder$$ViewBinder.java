/*
 * Binds the icon, label and count views of ProxyCategoryFolder.ProxyViewHolder from the source
 * through the Finder. unbind sets all three fields and the stored target back to null. Each
 * unbinder can be unbound only once; a second call throws IllegalStateException.
 */
package com.melsavio.phone.core;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.melsavio.filemanager.R;

import ui.binding.ViewBinder;
import butterknife.internal.Finder;

public class ProxyCategoryFolder$ProxyViewHolder$$ViewBinder<T extends ProxyCategoryFolder.ProxyViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new ProxyCategoryFolderHolderUnbinder<>(target, finder, source);
  }

  public static class ProxyCategoryFolderHolderUnbinder<T extends ProxyCategoryFolder.ProxyViewHolder> implements Unbinder {
    public T target;

    public ProxyCategoryFolderHolderUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // Each lookup is required and type-checked. If one fails, it throws, and the fields after it
      // stay unset.
      target.mHomeCategoryIcon = finder.findRequiredViewAsType(source, R.id.home_category_icon, "field 'mHomeCategoryIcon'", ImageView.class);
      target.mHomeCategoryLabel = finder.findRequiredViewAsType(source, R.id.home_category_label, "field 'mHomeCategoryLabel'", TextView.class);
      target.mHomeCategoryNumber = finder.findRequiredViewAsType(source, R.id.home_category_number, "field 'mHomeCategoryNumber'", TextView.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // target becomes null only at the end of a successful unbind, so this check catches a
      // repeated call.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mHomeCategoryIcon = null;
      target.mHomeCategoryLabel = null;
      target.mHomeCategoryNumber = null;

      // Dropping the reference marks this unbinder as spent for the check above.
      this.target = null;
    }
  }
}
