package com.melsavio.phone.dialog;

import android.widget.Button;

import butterknife.Unbinder;

import com.melsavio.filemanager.R;

import ui.binding.b_2;
import ui.binding.c_2;

public class DialogInstallShortcut$$ViewBinder<T extends DialogInstallShortcut> implements c_2<T> {

    @Override
    public Unbinder bind(final b_2 viewFinder, final T target, Object source) {
        return new ViewUnbinder<>(target, viewFinder, source);
    }

    /**
     * Same binding as the clear dialog: both button fields are filled by id from the source.
     */
    public static class ViewUnbinder<T extends DialogInstallShortcut> implements Unbinder {
        public T target;

        public ViewUnbinder(T target, b_2 viewFinder, Object source) {
            this.target = target;
            target.mCancelClearSmb = viewFinder.d(source, R.id.cancel_clear_smb, "field 'mCancelClearSmb'", Button.class);

            target.mClearSmb = viewFinder.d(source, R.id.clear_smb, "field 'mClearSmb'", Button.class);

        }

        @Override
        public void unbind() {
            T bindTarget = this.target;
            // unbind works once; after target is cleared, a repeat call throws.
            if (bindTarget == null) {
                throw new IllegalStateException("Bindings already cleared.");
            }
            bindTarget.mCancelClearSmb = null;
            bindTarget.mClearSmb = null;
            // Clearing target last lets the null check above catch later calls.
            this.target = null;
        }
    }

}
