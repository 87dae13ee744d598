/*
 * Connects the switch-mode dialog's message text and two buttons to its fields and routes the
 * button clicks to its hide and retain methods. bind creates an InnerUnbinder whose constructor
 * looks up each required view, stores it and installs a click listener on both buttons. unbind
 * clears the fields, removes the listeners and drops the target.
 */
package com.melsavio.phone.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import ui.binding.ViewBinder;

import com.melsavio.filemanager.R;

public class DialogSwitchMode$$ViewBinder<T extends DialogSwitchMode> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    return new DialogSwitchMode$$ViewBinder.InnerUnbinder<>(target, finder, source);
  }

  public static class InnerUnbinder<T extends DialogSwitchMode> implements Unbinder {
    public T target;

    /**
     * The hide and retain views are kept here so unbind can detach the click listeners installed
     * on them.
     */
    public View hideView;

    public View retainView;

    public InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      target.mDialogConfirmMsg = finder.findRequiredViewAsType(source, R.id.dialog_confirm_msg, "field 'mDialogConfirmMsg'", TextView.class);
      view = finder.findRequiredView(source, R.id.hide, "field 'mHide' and method 'hide'");
      target.mHide = (Button) finder.castView(view, R.id.hide, "field 'mHide'");
      hideView = view;
      // DebouncingOnClickListener drops clicks that arrive before it re-enables itself on the main
      // thread, which keeps a fast double tap from running hide twice.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.hide();
        }
      });
      view = finder.findRequiredView(source, R.id.retain, "field 'mRetain' and method 'retain'");
      target.mRetain = (Button) finder.castView(view, R.id.retain, "field 'mRetain'");
      retainView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.retain();
        }
      });
    }

    @Override public void unbind() {
      T target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mDialogConfirmMsg = null;
      target.mHide = null;
      target.mRetain = null;

      // Removing the listeners releases the anonymous classes that hold target, so the dialog is
      // no longer reachable through these views after unbinding.
      hideView.setOnClickListener(null);
      hideView = null;
      retainView.setOnClickListener(null);
      retainView = null;

      this.target = null;
    }
  }
}
