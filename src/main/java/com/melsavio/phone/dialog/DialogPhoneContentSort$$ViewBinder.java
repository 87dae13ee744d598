/*
 * Connects the sort dialog's views to its fields and clears them again. bind hands the dialog and
 * a view source to an InnerUnbinder, whose constructor looks up ten required views by id, casts
 * each to its widget type and stores it in the matching field. unbind later sets those same fields
 * back to null.
 */
package com.melsavio.phone.dialog;

import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import ui.binding.ViewBinder;

import com.melsavio.filemanager.R;

public class DialogPhoneContentSort$$ViewBinder<T extends DialogPhoneContentSort> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    return new DialogPhoneContentSort$$ViewBinder.InnerUnbinder<>(target, finder, source);
  }

  /**
   * Holds the bound dialog so unbind knows which fields to clear; a null target marks the bindings
   * as already released.
   */
  public static class InnerUnbinder<T extends DialogPhoneContentSort> implements Unbinder {
    public T target;

    public InnerUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // findRequiredViewAsType fails with the quoted field description when the id is missing from
      // source or the view has another type, so the layout must contain every id looked up below.
      target.mSortNameAZ = finder.findRequiredViewAsType(source, R.id.sort_name_a_z, "field 'mSortNameAZ'", RadioButton.class);
      target.mSortNameZA = finder.findRequiredViewAsType(source, R.id.sort_name_z_a, "field 'mSortNameZA'", RadioButton.class);
      target.mSortTimeNewOld = finder.findRequiredViewAsType(source, R.id.sort_time_new_old, "field 'mSortTimeNewOld'", RadioButton.class);
      target.mSortTimeOldNew = finder.findRequiredViewAsType(source, R.id.sort_time_old_new, "field 'mSortTimeOldNew'", RadioButton.class);
      target.mSortSizeBigSmall = finder.findRequiredViewAsType(source, R.id.sort_size_big_small, "field 'mSortSizeBigSmall'", RadioButton.class);
      target.mSortSizeSmallBig = finder.findRequiredViewAsType(source, R.id.sort_size_small_big, "field 'mSortSizeSmallBig'", RadioButton.class);
      target.mSortType = finder.findRequiredViewAsType(source, R.id.sort_type, "field 'mSortType'", RadioButton.class);
      target.mSortRadioGroup = finder.findRequiredViewAsType(source, R.id.sort_radio_group, "field 'mSortRadioGroup'", RadioGroup.class);
      target.mPhoneSortDialogTitle = finder.findRequiredViewAsType(source, R.id.phone_sort_dialog_title, "field 'mPhoneSortDialogTitle'", TextView.class);
      target.mSortDialogCancel = finder.findRequiredViewAsType(source, R.id.sort_dialog_cancel, "field 'mSortDialogCancel'", Button.class);
    }

    @Override public void unbind() {
      T target = this.target;
      // A second unbind call throws here instead of doing nothing, because the first call set
      // target to null.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mSortNameAZ = null;
      target.mSortNameZA = null;
      target.mSortTimeNewOld = null;
      target.mSortTimeOldNew = null;
      target.mSortSizeBigSmall = null;
      target.mSortSizeSmallBig = null;
      target.mSortType = null;
      target.mSortRadioGroup = null;
      target.mPhoneSortDialogTitle = null;
      target.mSortDialogCancel = null;

      this.target = null;
    }
  }
}
