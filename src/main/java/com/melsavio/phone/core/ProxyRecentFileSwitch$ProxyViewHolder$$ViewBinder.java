/*
 * Binds and clears the three views of a ProxyRecentFileSwitch.ProxyViewHolder. bind builds a
 * ProxyRecentFileSwitchBinding that looks up the label, the menu button and the native ad frame by
 * id and stores them in the holder. unbind sets those fields and its target back to null.
 */
package com.melsavio.phone.core;

import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.melsavio.filemanager.R;

import ui.binding.ViewBinder;
import butterknife.internal.Finder;

public class ProxyRecentFileSwitch$ProxyViewHolder$$ViewBinder<T extends ProxyRecentFileSwitch.ProxyViewHolder>
    implements ViewBinder<T> {

  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new ProxyRecentFileSwitch$ProxyViewHolder$$ViewBinder.ProxyRecentFileSwitchBinding<>(target, finder, source);
  }

  public static class ProxyRecentFileSwitchBinding<T extends ProxyRecentFileSwitch.ProxyViewHolder> implements Unbinder {
    public T target;

    public ProxyRecentFileSwitchBinding(T target, Finder finder, Object source) {
      this.target = target;

      target.mHomeRecentSwitchLabel = finder.findRequiredViewAsType(source, R.id.home_recent_switch_label, "field 'mHomeRecentSwitchLabel'", TextView.class);
      target.mHomeRecentSwitchButton = finder.findRequiredViewAsType(source, R.id.home_recent_switch_button, "field 'mHomeRecentSwitchButton'", FrameLayout.class);
      // The ad frame is required too, so the switch bar layout must contain home_recent_native_ad
      // even though the node's bindViewHolder does not touch it.
      target.mNativeAdLayout = finder.findRequiredViewAsType(source, R.id.home_recent_native_ad, "field 'mNativeAdLayout'", FrameLayout.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mHomeRecentSwitchLabel = null;
      target.mHomeRecentSwitchButton = null;
      target.mNativeAdLayout = null;

      this.target = null;
    }
  }
}
