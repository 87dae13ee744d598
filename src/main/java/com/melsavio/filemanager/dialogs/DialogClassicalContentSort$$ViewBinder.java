/*
 * Binds the sort dialog's radio buttons, radio group, title and cancel button to its fields by
 * view id, and clears them on unbind.
 */
package com.melsavio.filemanager.dialogs;

import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;

import com.melsavio.filemanager.R;

import ui.binding.ViewBinder;
import butterknife.internal.Finder;

public class DialogClassicalContentSort$$ViewBinder<T extends DialogClassicalContentSort>
    implements ViewBinder<T> {

  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The returned Binding holds the target until unbind is called.
    return new Binding<>(target, finder, source);
  }

  public static class Binding<T extends DialogClassicalContentSort>
      implements Unbinder {
    public T target;

    public Binding(final T target, Finder finder, Object source) {
      this.target = target;

      // findRequiredViewAsType throws if the layout lacks this id or the view has another type.
      // The quoted field name appears in that error.
      target.mSortNameAZ = finder.findRequiredViewAsType(source, R.id.sort_name_a_z, 
          "field 'mSortNameAZ'", RadioButton.class);
      target.mSortNameZA = finder.findRequiredViewAsType(source, R.id.sort_name_z_a, 
          "field 'mSortNameZA'", RadioButton.class);
      target.mSortTimeNewOld = finder.findRequiredViewAsType(source, R.id.sort_time_new_old, 
          "field 'mSortTimeNewOld'", RadioButton.class);
      target.mSortTimeOldNew = finder.findRequiredViewAsType(source, R.id.sort_time_old_new, 
          "field 'mSortTimeOldNew'", RadioButton.class);
      target.mSortSizeBigSmall = finder.findRequiredViewAsType(source, R.id.sort_size_big_small, 
          "field 'mSortSizeBigSmall'", RadioButton.class);
      target.mSortSizeSmallBig = finder.findRequiredViewAsType(source, R.id.sort_size_small_big, 
          "field 'mSortSizeSmallBig'", RadioButton.class);
      target.mSortType = finder.findRequiredViewAsType(source, R.id.sort_type, 
          "field 'mSortType'", RadioButton.class);
      target.mSortRadioGroup = finder.findRequiredViewAsType(source, R.id.sort_radio_group, 
          "field 'mSortRadioGroup'", RadioGroup.class);
      target.mPhoneSortDialogTitle = finder.findRequiredViewAsType(source, R.id.phone_sort_dialog_title, 
          "field 'mPhoneSortDialogTitle'", TextView.class);
      target.mSortDialogCancel = finder.findRequiredViewAsType(source, R.id.sort_dialog_cancel, 
          "field 'mSortDialogCancel'", Button.class);
    }

    @Override
    public void unbind() {
      // Unbinding twice throws, because the first call clears target.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      // Clearing every field drops the dialog's references to its views, so they are not kept
      // alive after the dialog is gone.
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

      target = null;
    }
  }
}
