/*
 * Binds and clears the two views of a ProxyFileShare.ProxyViewHolder. bind builds a
 * ProxyFileShareBinding, whose constructor looks up the icon and the label by id and stores them
 * in the holder's fields. unbind sets those fields and its own target back to null.
 */
package com.melsavio.phone.core;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.melsavio.filemanager.R;

import ui.binding.ViewBinder;
import butterknife.internal.Finder;

public class ProxyFileShare$ProxyViewHolder$$ViewBinder<T extends ProxyFileShare.ProxyViewHolder>
    implements ViewBinder<T> {

  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new ProxyFileShare$ProxyViewHolder$$ViewBinder.ProxyFileShareBinding<>(target, finder, source);
  }

  public static class ProxyFileShareBinding<T extends ProxyFileShare.ProxyViewHolder> implements Unbinder {
    public T target;

    public ProxyFileShareBinding(T target, Finder finder, Object source) {
      this.target = target;

      target.mPhoneHomeFileShareIcon = finder.findRequiredViewAsType(source, R.id.phone_home_file_share_icon, "field 'mPhoneHomeFileShareIcon'", ImageView.class);
      target.mPhoneHomeFileShareLabel = finder.findRequiredViewAsType(source, R.id.phone_home_file_share_label, "field 'mPhoneHomeFileShareLabel'", TextView.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // target is nulled at the end of unbind, so a second unbind lands here and throws instead of
      // clearing again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mPhoneHomeFileShareIcon = null;
      target.mPhoneHomeFileShareLabel = null;

      this.target = null;
    }
  }
}
