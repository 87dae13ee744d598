/*
 * Looks up the fragment's header labels, column containers, drag separators, divider, refresh
 * container and recycler by resource id and assigns them to its fields, then clears them again.
 * bind hands the work to a new Binding. Its constructor does all the lookups, and its unbind sets
 * the same fields to null.
 */
package com.melsavio.phone.fragment;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import ui.binding.ViewBinder;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.views.DragLineImageView;
import com.melsavio.phone.views.PRecyclerView;

/**
 * Stateless entry point: each bind call returns a fresh Binding, and that Binding owns the
 * assigned fields until it is unbound.
 */
public class FragmentPhoneContent$$ViewBinder<T extends FragmentPhoneContent> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    return new Binding<>(target, finder, source);
  }

  /**
   * The non-null target is what marks the binding as live, so unbind clears it last and refuses to
   * run a second time.
   */
  public static class Binding<T extends FragmentPhoneContent> implements Unbinder {
    public T target;

    public Binding(T target, Finder finder, Object source) {
      this.target = target;

      // Each required lookup makes the finder fail on a missing id, and the quoted text names the
      // field in that failure. The order here does not matter because no lookup depends on
      // another.
      target.nameText = finder.findRequiredViewAsType(source, R.id.name_text, "field 'nameText'", TextView.class);
      target.name = finder.findRequiredViewAsType(source, R.id.name, "field 'name'", LinearLayout.class);
      target.sepNameDate = finder.findRequiredViewAsType(source, R.id.sep_name_date, "field 'sepNameDate'", DragLineImageView.class);
      target.dateText = finder.findRequiredViewAsType(source, R.id.date_text, "field 'dateText'", TextView.class);
      target.date = finder.findRequiredViewAsType(source, R.id.date, "field 'date'", LinearLayout.class);
      target.sepDateSize = finder.findRequiredViewAsType(source, R.id.sep_date_size, "field 'sepDateSize'", DragLineImageView.class);
      target.sizeText = finder.findRequiredViewAsType(source, R.id.size_text, "field 'sizeText'", TextView.class);
      target.size = finder.findRequiredViewAsType(source, R.id.size, "field 'size'", LinearLayout.class);
      target.sepSizeType = finder.findRequiredViewAsType(source, R.id.sep_size_type, "field 'sepSizeType'", DragLineImageView.class);
      target.typeText = finder.findRequiredViewAsType(source, R.id.type_text, "field 'typeText'", TextView.class);
      target.type = finder.findRequiredViewAsType(source, R.id.type, "field 'type'", LinearLayout.class);
      target.mNodeListTitle = finder.findRequiredViewAsType(source, R.id.node_list_title, "field 'mNodeListTitle'", LinearLayout.class);
      // Fetched without a type because the field is declared as a plain View.
      target.line = finder.findRequiredView(source, R.id.line, "field 'line'");
      target.mSwipeRefreshLayout = finder.findRequiredViewAsType(source, R.id.refresh_container, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
      target.mContentRecycler = finder.findRequiredViewAsType(source, R.id.content_recycler, "field 'mContentRecycler'", PRecyclerView.class);
    }

    @Override public void unbind() {
      T target = this.target;
      // A second unbind throws instead of silently nulling fields of a target that may have been
      // bound again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.nameText = null;
      target.name = null;
      target.sepNameDate = null;
      target.dateText = null;
      target.date = null;
      target.sepDateSize = null;
      target.sizeText = null;
      target.size = null;
      target.sepSizeType = null;
      target.typeText = null;
      target.type = null;
      target.mNodeListTitle = null;
      target.line = null;
      target.mSwipeRefreshLayout = null;
      target.mContentRecycler = null;

      // Dropping the target reference lets the fragment be collected even if this Binding object
      // is still held.
      this.target = null;
    }
  }
}
