/*
 * Connects the share-progress fragment's RecyclerView to its mProgressView field and clears it
 * again. bind creates an InnerUnbinder that looks up the required view by id; unbind nulls the
 * field and rejects a second call.
 */
package com.melsavio.phone.fragment;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import ui.binding.ViewBinder;

import com.melsavio.filemanager.R;

public class FragmentFileShareProgress$$ViewBinder<T extends FragmentFileShareProgress> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    return new FragmentFileShareProgress$$ViewBinder.InnerUnbinder<>(target, finder, source);
  }

  public static class InnerUnbinder<T extends FragmentFileShareProgress> implements Unbinder {
    public T target;

    public InnerUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      target.mProgressView = finder.findRequiredViewAsType(source, R.id.progress_view, "field 'mProgressView'", RecyclerView.class);
    }

    @Override public void unbind() {
      T target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mProgressView = null;

      this.target = null;
    }
  }
}
