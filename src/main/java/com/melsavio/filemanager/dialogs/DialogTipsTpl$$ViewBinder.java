/*
 * Binder for DialogTipsTpl that looks up its icon, text and two buttons, and routes clicks on both
 * buttons to the target's onClick. The Binding keeps the two clicked views so unbind can detach
 * their listeners as well as null the target fields; calling unbind twice throws.
 */
package com.melsavio.filemanager.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.melsavio.filemanager.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public class DialogTipsTpl$$ViewBinder<T extends DialogTipsTpl> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new Binding<>(target, finder, source);
  }

  public static class Binding<T extends DialogTipsTpl> implements Unbinder {
    public T target;

    public View cancelView;

    public View positiveView;

    public Binding(final T target, Finder finder, Object source) {
      this.target = target;
      target.mDialogTipsIcon = finder.findRequiredViewAsType(source, R.id.dialog_tips_icon, "field 'mDialogTipsIcon'", ImageView.class);
      target.mTipsText = finder.findRequiredViewAsType(source, R.id.tips_text, "field 'mTipsText'", TextView.class);
      View view;
      // findRequiredView plus castView is used here instead of a single typed lookup because the
      // raw view is also kept for the click listener and for unbind.
      view = finder.findRequiredView(source, R.id.cancel, "field 'mCancel' and method 'onClick'");
      target.mCancel = (Button) finder.castView(view, R.id.cancel, "field 'mCancel'");
      cancelView = view;
      // ButterKnife's debouncing listener filters rapid repeat clicks, then forwards the clicked
      // view so onClick can tell the two buttons apart by id.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.onClick(view);
        }
      });
      view = finder.findRequiredView(source, R.id.positive, "field 'mPositive' and method 'onClick'");
      target.mPositive = (Button) finder.castView(view, R.id.positive, "field 'mPositive'");
      positiveView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.onClick(view);
        }
      });
    }

    @Override
    public void unbind() {
      T target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mDialogTipsIcon = null;
      target.mTipsText = null;
      target.mCancel = null;
      target.mPositive = null;

      // Removing the listeners drops the anonymous classes that hold target, so the buttons no
      // longer reference it after unbind.
      cancelView.setOnClickListener(null);
      cancelView = null;
      positiveView.setOnClickListener(null);
      positiveView = null;

      this.target = null;
    }
  }
}
