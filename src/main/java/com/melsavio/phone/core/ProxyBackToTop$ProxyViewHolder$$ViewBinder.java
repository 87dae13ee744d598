/*
 * Binds the back-to-top TextView of ProxyBackToTop.ProxyViewHolder. bind looks up home_back_to_top
 * in the source through the Finder and stores it in the holder, and unbind sets that field back to
 * null. Each unbinder can be unbound only once; a second call throws IllegalStateException.
 */
package com.melsavio.phone.core;

import android.widget.TextView;

import butterknife.Unbinder;

import com.melsavio.filemanager.R;

import ui.binding.ViewBinder;
import butterknife.internal.Finder;

public class ProxyBackToTop$ProxyViewHolder$$ViewBinder<T extends ProxyBackToTop.ProxyViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new ProxyBackToTopHolderUnbinder<>(target, finder, source);
  }

  public static class ProxyBackToTopHolderUnbinder<T extends ProxyBackToTop.ProxyViewHolder> implements Unbinder {
    public T target;

    public ProxyBackToTopHolderUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // The field description is used in the error raised when the view is missing or is not a
      // TextView.
      target.mHomeBackToTop = finder.findRequiredViewAsType(source, R.id.home_back_to_top, "field 'mHomeBackToTop'", TextView.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mHomeBackToTop = null;

      // Clearing target marks this unbinder as used, which is what the null check above tests.
      this.target = null;
    }
  }
}
