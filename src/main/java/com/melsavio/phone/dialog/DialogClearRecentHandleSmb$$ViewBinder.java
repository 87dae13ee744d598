/*
 * Binds the two buttons of a DialogClearRecentHandleSmb to views looked up by id, and clears them
 * again. bind returns a ViewUnbinder whose constructor finds both views as required Buttons and
 * stores them in the target's fields. unbind nulls those fields and its own target reference, so a
 * later unbind call throws.
 */
package com.melsavio.phone.dialog;

import android.widget.Button;

import butterknife.Unbinder;

import com.melsavio.filemanager.R;

import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public class DialogClearRecentHandleSmb$$ViewBinder<T extends DialogClearRecentHandleSmb> implements ViewBinder<T> {

    @Override
    public Unbinder bind(final Finder viewFinder, final T target, Object source) {
        return new ViewUnbinder<>(target, viewFinder, source);
    }

    public static class ViewUnbinder<T extends DialogClearRecentHandleSmb> implements Unbinder {
        public T target;

        public ViewUnbinder(T target, Finder viewFinder, Object source) {
            this.target = target;
            // findRequiredViewAsType fails when the id is missing from the source, so the layout
            // must contain both button ids.
            target.mCancelClearSmb = viewFinder.findRequiredViewAsType(source, R.id.cancel_clear_smb, "field 'mCancelClearSmb'", Button.class);

            target.mClearSmb = viewFinder.findRequiredViewAsType(source, R.id.clear_smb, "field 'mClearSmb'", Button.class);

        }

        @Override
        public void unbind() {
            T bindTarget = this.target;
            // A null target means unbind already ran; throwing here stops the fields being cleared
            // a second time.
            if (bindTarget == null) {
                throw new IllegalStateException("Bindings already cleared.");
            }
            bindTarget.mCancelClearSmb = null;
            bindTarget.mClearSmb = null;
            this.target = null;
        }
    }

}
