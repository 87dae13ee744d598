/*
 * Finds the two buttons of a DialogInstallShortcut by id and assigns them to the target's fields.
 * unbind undoes this. The ViewUnbinder keeps the target so that unbind can null both fields.
 * unbind then drops the target, so calling it twice throws IllegalStateException.
 */
package com.melsavio.phone.dialog;

import android.widget.Button;

import butterknife.Unbinder;

import com.melsavio.filemanager.R;

import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public class DialogInstallShortcut$$ViewBinder<T extends DialogInstallShortcut> implements ViewBinder<T> {

    @Override
    public Unbinder bind(final Finder viewFinder, final T target, Object source) {
        return new ViewUnbinder<>(target, viewFinder, source);
    }

    public static class ViewUnbinder<T extends DialogInstallShortcut> implements Unbinder {
        public T target;

        public ViewUnbinder(T target, Finder viewFinder, Object source) {
            this.target = target;
            // Both lookups are required: a missing id in the bound layout fails binding rather
            // than leaving a null button.
            target.mCancelClearSmb = viewFinder.findRequiredViewAsType(source, R.id.cancel_clear_smb, "field 'mCancelClearSmb'", Button.class);

            target.mClearSmb = viewFinder.findRequiredViewAsType(source, R.id.clear_smb, "field 'mClearSmb'", Button.class);

        }

        @Override
        public void unbind() {
            T bindTarget = this.target;
            // Guards against a second unbind after the target was released.
            if (bindTarget == null) {
                throw new IllegalStateException("Bindings already cleared.");
            }
            bindTarget.mCancelClearSmb = null;
            bindTarget.mClearSmb = null;
            this.target = null;
        }
    }

}
