/*
 * Wires the six views of a ClassicalSmbFileHolder row through Butter Knife. bind builds a binding
 * object whose constructor looks up each view by id in the source and stores it in the holder's
 * public field. unbind later clears those same fields. Binding must happen before the holder uses
 * its fields, and unbind may run only once per binding.
 */
package com.melsavio.phone.holder;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.melsavio.filemanager.R;

import butterknife.internal.ViewBinder;
import butterknife.internal.Finder;

public class ClassicalSmbFileHolder$$ViewBinder<T extends ClassicalSmbFileHolder> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    return new ClassicalSmbFileHolder$$ViewBinder.ClassicalSmbFileHolderBinding<>(target, finder, source);
  }

  public static class ClassicalSmbFileHolderBinding<T extends ClassicalSmbFileHolder> implements Unbinder {
    public T target;

    public ClassicalSmbFileHolderBinding(T target, Finder finder, Object source) {
      this.target = target;

      // Each lookup is required. A missing id, or a view of another type, makes Butter Knife fail
      // with the quoted field name in its message, so layout ids and view classes must match.
      target.mIcon = finder.findRequiredViewAsType(source, R.id.icon, "field 'mIcon'", ImageView.class);
      target.mClassicalSmbName = finder.findRequiredViewAsType(source, com.melsavio.filemanager.R.id.classical_smb_name, "field 'mClassicalSmbName'", TextView.class);
      target.mFileNameContainer = finder.findRequiredViewAsType(source, com.melsavio.filemanager.R.id.file_name_container, "field 'mFileNameContainer'", LinearLayout.class);
      target.mClassicalSmbLocation = finder.findRequiredViewAsType(source, com.melsavio.filemanager.R.id.classical_smb_location, "field 'mClassicalSmbLocation'", TextView.class);
      target.mFileItemLayout = finder.findRequiredViewAsType(source, com.melsavio.filemanager.R.id.file_item_layout, "field 'mFileItemLayout'", LinearLayout.class);
      target.mFileItemRoot = finder.findRequiredViewAsType(source, com.melsavio.filemanager.R.id.file_item_root, "field 'mFileItemRoot'", LinearLayout.class);
    }

    @Override public void unbind() {
      T target = this.target;
      // A second unbind call finds target already null and throws instead of clearing the fields
      // again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mIcon = null;
      target.mClassicalSmbName = null;
      target.mFileNameContainer = null;
      target.mClassicalSmbLocation = null;
      target.mFileItemLayout = null;
      target.mFileItemRoot = null;

      this.target = null;
    }
  }
}
