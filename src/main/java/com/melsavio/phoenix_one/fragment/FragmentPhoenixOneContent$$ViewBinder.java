/*
 * Binds the content fragment's layout views to its fields and later clears them. bind hands the
 * work to a ContentUnbinder. Its constructor looks up each required view by resource id through
 * the Finder and writes it straight into the target fragment. unbind sets the same sixteen fields
 * back to null and then drops the target reference, so a second unbind fails.
 */
package com.melsavio.phoenix_one.fragment;

import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import ui.binding.ViewBinder;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.views.DragLineImageView;
import com.melsavio.phone.views.PRecyclerView;

public class FragmentPhoenixOneContent$$ViewBinder<T extends FragmentPhoenixOneContent> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    // All lookups happen inside the constructor, so the views are assigned as soon as bind is
    // called. The returned object is the handle that undoes them.
    return new ContentUnbinder<>(target, finder, source);
  }

  public static class ContentUnbinder<T extends FragmentPhoenixOneContent> implements Unbinder {
    /**
     * Holds the bound fragment until unbind runs. A null value afterwards marks the bindings as
     * cleared.
     */
    public T target;

    public ContentUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // findRequiredViewAsType is the Finder variant for views that must be present. The quoted
      // text names the field in the error raised when the id is missing or the view has a
      // different type.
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
      // line is bound as a plain View, so no type check is done for it.
      target.line = finder.findRequiredView(source, R.id.line, "field 'line'");
      target.mContentRecycler = finder.findRequiredViewAsType(source, R.id.content_recycler, "field 'mContentRecycler'", PRecyclerView.class);
      target.mPhoenixOneContentPathContainer = finder.findRequiredViewAsType(source, R.id.phoenix_one_content_path_container, "field 'mPhoenixOneContentPathContainer'", PRecyclerView.class);
      target.mPhoenixOneContentContainer = finder.findRequiredViewAsType(source, R.id.phoenix_one_content_container, "field 'mPhoenixOneContentContainer'", LinearLayout.class);
    }

    @Override public void unbind() {
      T target = this.target;
      // A null target means unbind already ran, so a repeated call fails loudly rather than doing
      // nothing.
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
      target.mContentRecycler = null;
      target.mPhoenixOneContentPathContainer = null;
      target.mPhoenixOneContentContainer = null;

      // The target is dropped only after every field is cleared, so the guard above sees the
      // cleared state on any later call.
      this.target = null;
    }
  }
}
