/*
 * Connects a DialogNewFolderorRename to its layout. It finds the name EditText and the cancel and
 * positive buttons, stores them in the target's fields, and wires the two buttons to the target's
 * cancel and createOrRename methods. The button views are also kept on the ViewUnbinder so that
 * unbind can detach their click listeners as well as null the target's fields. After unbind, the
 * target reference is null and a repeated unbind throws.
 */
package com.melsavio.phone.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;

import com.melsavio.filemanager.R;

import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public class DialogNewFolderorRename$$ViewBinder<T extends DialogNewFolderorRename> implements ViewBinder<T> {

    @Override
    public Unbinder bind(final Finder viewFinder, final T target, Object source) {
        return new ViewUnbinder<>(target, viewFinder, source);
    }

    public static class ViewUnbinder<T extends DialogNewFolderorRename> implements Unbinder {
        public T target;
        /**
         * Held so that unbind can remove the listener installed on the positive button.
         */
        public View positiveView;
        public View cancelView;

        public ViewUnbinder(final T target, Finder viewFinder, Object source) {
            this.target = target;
            target.mFolderName = viewFinder.findRequiredViewAsType(source, R.id.folder_name, "field 'mFolderName'", EditText.class);

            // The view is fetched as a plain View for the listener and cast separately for the
            // typed Button field, using the same lookup.
            View cancelView = viewFinder.findRequiredView(source, R.id.cancel, "field 'mCancel' and method 'cancel'");
            target.mCancel = (Button) (viewFinder.castView(cancelView, R.id.cancel, "field 'mCancel'"));
            this.cancelView = cancelView;
            // DebouncingOnClickListener drops a repeat click that arrives before the first one has
            // been handled, so a double tap triggers cancel only once.
            this.cancelView.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.cancel();
                }
            });

            View positiveView = viewFinder.findRequiredView(source, R.id.positive, "field 'mPositive' and method 'createOrRename'");
            target.mPositive = (Button) (viewFinder.castView(positiveView, R.id.positive, "field 'mPositive'"));
            this.positiveView = positiveView;
            // Routes the positive button to createOrRename, which picks create or rename from the
            // target's isRename flag.
            this.positiveView.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.createOrRename();
                }
            });

        }

        @Override
        public void unbind() {
            T bindTarget = this.target;
            if (bindTarget == null) {
                throw new IllegalStateException("Bindings already cleared.");
            }
            bindTarget.mFolderName = null;
            bindTarget.mCancel = null;
            bindTarget.mPositive = null;

            // The anonymous listeners hold the target. Clearing them releases that reference along
            // with the stored views.
            this.cancelView.setOnClickListener(null);
            this.cancelView = null;

            this.positiveView.setOnClickListener(null);
            this.positiveView = null;

            this.target = null;
        }
    }

}
