/*
 * Binds FragmentSearchInfo's result text, cancel button and result layout, and routes
 * cancel-button clicks to the fragment's onClick. SearchInfoBinding does the lookups in its
 * constructor and keeps the button view, so unbind can remove the click listener as well as null
 * the fields. Unbinding twice throws IllegalStateException.
 */
package com.melsavio.phone.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.melsavio.filemanager.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.ViewBinder;
import butterknife.internal.Finder;

public class FragmentSearchInfo$$ViewBinder<T extends FragmentSearchInfo> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    return new com.melsavio.phone.fragment.FragmentSearchInfo$$ViewBinder.SearchInfoBinding<T>(target, finder, source);
  }

  public static class SearchInfoBinding<T extends FragmentSearchInfo> implements Unbinder {
    public T target;

    /**
     * The cancel button view, kept only so unbind can detach its listener.
     */
    public View view;

    public SearchInfoBinding(final T target, Finder finder, Object source) {
        this.target = target;

        target.searchResultContent = finder.findRequiredViewAsType(source, R.id.search_result_content, "field 'searchResultContent'", TextView.class);
        // The button is fetched once as a plain View for the listener and then cast for the field,
        // so both refer to the same view.
        View view = finder.findRequiredView(source, R.id.search_cancel_button, "field 'searchCancelButton' and method 'onClick'");
        target.searchCancelButton = (Button) finder.castView(view, R.id.search_cancel_button, "field 'searchCancelButton'");
        this.view = view;
        // DebouncingOnClickListener suppresses repeated clicks in quick succession before calling
        // the fragment's onClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
          @Override public void doClick(android.view.View v) {
            target.onClick();
          }
        });
        target.searchResultView = finder.findRequiredViewAsType(source, R.id.search_result_view, "field 'searchResultView'", LinearLayout.class);
    }

    @Override public void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.searchResultContent = null;
      target.searchCancelButton = null;
      target.searchResultView = null;

      // The listener is removed before the reference is dropped, so the button no longer calls
      // into the unbound fragment.
      view.setOnClickListener(null);
      view = null;

      target = null;
    }
  }
}
