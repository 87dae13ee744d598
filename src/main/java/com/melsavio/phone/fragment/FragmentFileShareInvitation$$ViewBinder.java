/*
 * Connects the share-invitation fragment's Bluetooth button and image view to its fields. bind
 * builds an InnerUnbinder that looks up both required views by id and assigns them; unbind nulls
 * them and throws if called a second time.
 */
package com.melsavio.phone.fragment;

import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import ui.binding.ViewBinder;

import com.melsavio.filemanager.R;

public class FragmentFileShareInvitation$$ViewBinder<T extends FragmentFileShareInvitation> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    return new FragmentFileShareInvitation$$ViewBinder.InnerUnbinder<>(target, finder, source);
  }

  public static class InnerUnbinder<T extends FragmentFileShareInvitation> implements Unbinder {
    public T target;

    public InnerUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // Both ids must exist in the fragment's layout, or the lookup fails with a message naming
      // the field.
      target.mShareByBluetooth = finder.findRequiredViewAsType(source, R.id.share_by_bluetooth, "field 'mShareByBluetooth'", Button.class);
      target.mCodeToSkan = finder.findRequiredViewAsType(source, R.id.code_to_skan, "field 'mCodeToSkan'", ImageView.class);
    }

    @Override public void unbind() {
      T target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mShareByBluetooth = null;
      target.mCodeToSkan = null;

      this.target = null;
    }
  }
}
