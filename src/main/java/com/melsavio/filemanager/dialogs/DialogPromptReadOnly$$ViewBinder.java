/*
 * Binder that fills DialogPromptReadOnly's four public view fields from a view hierarchy and
 * clears them again. bind creates a Binding, whose constructor does every lookup at once; unbind
 * nulls the same fields and can only run once per Binding.
 */
package com.melsavio.filemanager.dialogs;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;

import com.melsavio.filemanager.R;

import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public class DialogPromptReadOnly$$ViewBinder<T extends DialogPromptReadOnly> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new Binding<>(target, finder, source);
  }

  public static class Binding<T extends DialogPromptReadOnly> implements Unbinder {
    public T target;

    public Binding(T target, Finder finder, Object source) {
      this.target = target;
      // Each lookup searches source by id and casts the view to the given class; the quoted string
      // names the field in the error raised when a required view is absent.
      target.mDialogConfirmMsg = finder.findRequiredViewAsType(source, R.id.dialog_confirm_msg, "field 'mDialogConfirmMsg'", TextView.class);
      target.mNoTips = finder.findRequiredViewAsType(source, R.id.no_tips, "field 'mNoTips'", CheckBox.class);
      target.mPositive = finder.findRequiredViewAsType(source, R.id.positive, "field 'mPositive'", Button.class);
      target.mCancel = finder.findRequiredViewAsType(source, R.id.cancel, "field 'mCancel'", Button.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A second unbind call fails here because target was set to null at the end of the first.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mDialogConfirmMsg = null;
      target.mNoTips = null;
      target.mPositive = null;
      target.mCancel = null;

      this.target = null;
    }
  }
}
