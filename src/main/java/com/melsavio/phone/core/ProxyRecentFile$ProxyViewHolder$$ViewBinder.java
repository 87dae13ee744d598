/*
 * Binds and clears the eight views of a ProxyRecentFile.ProxyViewHolder. bind returns a
 * ProxyRecentFileBinding, whose constructor fetches each required view by id as its expected type
 * and writes it into the matching holder field: icon, title, date, time, size, source label,
 * stroke frame and select radio button. unbind writes null into those same fields and then drops
 * its target.
 */
package com.melsavio.phone.core;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;

import com.melsavio.filemanager.R;

import ui.binding.ViewBinder;
import butterknife.internal.Finder;

public class ProxyRecentFile$ProxyViewHolder$$ViewBinder<T extends ProxyRecentFile.ProxyViewHolder>
    implements ViewBinder<T> {

  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new ProxyRecentFile$ProxyViewHolder$$ViewBinder.ProxyRecentFileBinding<>(target, finder, source);
  }

  public static class ProxyRecentFileBinding<T extends ProxyRecentFile.ProxyViewHolder> implements Unbinder {
    public T target;

    public ProxyRecentFileBinding(T target, Finder finder, Object source) {
      this.target = target;

      // Each lookup is required, so a layout that lacks one of these ids, or holds a view of
      // another type there, fails here rather than leaving a field null.
      target.mHomeRecentFileIcon = finder.findRequiredViewAsType(source, R.id.home_recent_file_icon, "field 'mHomeRecentFileIcon'", ImageView.class);
      target.mHomeRecentFileTitle = finder.findRequiredViewAsType(source, R.id.home_recent_file_title, "field 'mHomeRecentFileTitle'", TextView.class);
      target.mHomeRecentFileDate = finder.findRequiredViewAsType(source, R.id.home_recent_file_date, "field 'mHomeRecentFileDate'", TextView.class);
      target.mHomeRecentFileTime = finder.findRequiredViewAsType(source, R.id.home_recent_file_time, "field 'mHomeRecentFileTime'", TextView.class);
      target.mHomeRecentFileSize = finder.findRequiredViewAsType(source, R.id.home_recent_file_size, "field 'mHomeRecentFileSize'", TextView.class);
      target.mHomeRecentFileComeFrom = finder.findRequiredViewAsType(source, R.id.home_recent_file_come_from, "field 'mHomeRecentFileComeFrom'", TextView.class);
      target.mPhoneHomeRecentFileStroke = finder.findRequiredViewAsType(source, R.id.phone_home_recent_file_stroke, "field 'mPhoneHomeRecentFileStroke'", FrameLayout.class);
      target.mPhoneHomeRecentSelectRb = finder.findRequiredViewAsType(source, R.id.phone_home_recent_select_rb, "field 'mPhoneHomeRecentSelectRb'", RadioButton.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // Because target is set to null at the end of unbind, calling it a second time throws here.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mHomeRecentFileIcon = null;
      target.mHomeRecentFileTitle = null;
      target.mHomeRecentFileDate = null;
      target.mHomeRecentFileTime = null;
      target.mHomeRecentFileSize = null;
      target.mHomeRecentFileComeFrom = null;
      target.mPhoneHomeRecentFileStroke = null;
      target.mPhoneHomeRecentSelectRb = null;

      // Dropping the reference marks this binding as cleared for the check above.
      this.target = null;
    }
  }
}
