/*
 * Binds the cloud-stop tip dialog's message text, "don't show again" checkbox and positive button.
 * A click on the positive button calls the target's confirm method.
 */
package com.melsavio.filemanager.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;

import com.melsavio.filemanager.R;

import butterknife.internal.DebouncingOnClickListener;
import ui.binding.ViewBinder;
import butterknife.internal.Finder;

public class DialogCloudStopTips$$ViewBinder<T extends DialogCloudStopTips>
    implements ViewBinder<T> {

  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    return new Binding<>(target, finder, source);
  }

  public static class Binding<T extends DialogCloudStopTips>
      implements Unbinder {
    public T target;

    /**
     * Kept so unbind can remove the click listener it attached.
     */
    public View view;

    public Binding(final T target, Finder finder, Object source) {
      this.target = target;

      target.mDialogConfirmMsg = finder.findRequiredViewAsType(source, R.id.dialog_confirm_msg, 
          "field 'mDialogConfirmMsg'", TextView.class);
      target.mNoTips = finder.findRequiredViewAsType(source, R.id.no_tips, 
          "field 'mNoTips'", CheckBox.class);
      // The positive view is looked up once and used twice, for the field and for the click
      // handler.
      view = finder.findRequiredView(source, R.id.positive, 
          "field 'mPositive' and method 'confirm'");
      target.mPositive = finder.castView(view, R.id.positive, 
          "field 'mPositive'");
      // DebouncingOnClickListener filters rapid repeated taps, so confirm is not run twice for a
      // double tap.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.confirm();
        }
      });
    }

    @Override
    public void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mDialogConfirmMsg = null;
      target.mNoTips = null;
      target.mPositive = null;

      // Detaches the listener so the view no longer refers to this binding or its target.
      view.setOnClickListener(null);
      view = null;
      target = null;
    }
  }
}
