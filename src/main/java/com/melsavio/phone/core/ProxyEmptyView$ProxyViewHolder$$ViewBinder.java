/*
 * Binds phone_home_layout_empty_view into ProxyEmptyView.ProxyViewHolder as a plain View, with no
 * type check, and sets it back to null on unbind. Each unbinder can be unbound only once; a second
 * call throws IllegalStateException.
 */
package com.melsavio.phone.core;

import butterknife.Unbinder;

import com.melsavio.filemanager.R;

import ui.binding.ViewBinder;
import butterknife.internal.Finder;

public class ProxyEmptyView$ProxyViewHolder$$ViewBinder<T extends ProxyEmptyView.ProxyViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new ProxyEmptyViewHolderUnbinder<>(target, finder, source);
  }

  public static class ProxyEmptyViewHolderUnbinder<T extends ProxyEmptyView.ProxyViewHolder> implements Unbinder {
    public T target;

    public ProxyEmptyViewHolderUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // The lookup is required, so a layout without this id throws here.
      target.mPhoneHomeLayoutEmptyView = finder.findRequiredView(source, R.id.phone_home_layout_empty_view, "field 'mPhoneHomeLayoutEmptyView'");
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A second unbind finds target null and throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mPhoneHomeLayoutEmptyView = null;

      this.target = null;
    }
  }
}
