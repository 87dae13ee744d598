/*
 * Connects FragmentPhoneCloudDisk's cloudContainer field to the RecyclerView with id
 * cloud_container and later clears it again. bind hands off to createUnbinder, whose unbinder does
 * the lookup in its constructor and keeps the target until unbind nulls both the field and its own
 * reference.
 */
package com.melsavio.phone.fragment;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.melsavio.filemanager.R;

public class FragmentPhoneCloudDisk$$ViewBinder<T extends FragmentPhoneCloudDisk> implements ViewBinder<T> {

  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder, T target, Object source) {
    return new CloudDiskUnbinder<T>(target, finder, source);
  }

  protected static class CloudDiskUnbinder<T extends FragmentPhoneCloudDisk> implements Unbinder {
    protected T target;

    protected CloudDiskUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      target.cloudContainer = finder.findRequiredViewAsType(source, R.id.cloud_container, "field 'cloudContainer'", RecyclerView.class);
    }

    public void unbind() {
      T target = this.target;
      // target is null only after an earlier unbind, so a second call throws instead of passing
      // silently.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.cloudContainer = null;

      this.target = null;
    }
  }
}
