/*
 * Binds the phone fragment's toolbar and status-bar container views and clears them again. bind
 * returns a PhoneToolBarBinding, whose constructor looks up both views by id through the Finder
 * and stores them in the target's fields. unbind nulls those fields and the binding's own target,
 * so a second call to unbind throws IllegalStateException.
 */
package com.melsavio.phone.fragment;

import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import ui.binding.ViewBinder;

import com.melsavio.filemanager.R;
import com.melsavio.phone.views.PhoneToolBar;

public class FragmentPhone$$ViewBinder<T extends FragmentPhone> implements ViewBinder<T> {
    @Override
    public Unbinder bind(final Finder finder, final T target, Object source) {
        return new PhoneToolBarBinding<>(target, finder, source);
    }

    public static class PhoneToolBarBinding<T extends FragmentPhone> implements Unbinder {
        public T target;

        public PhoneToolBarBinding(T target, Finder finder, Object source) {
            this.target = target;
            // Both lookups run in the constructor, so the fields are set by the time bind returns;
            // the quoted field name is passed to the Finder with the lookup.
            target.mPhoneToolBar = finder.findRequiredViewAsType(source, R.id.phone_toolbar_container, "field 'mPhoneToolBar'", PhoneToolBar.class);
            target.mStatusBarContainer = finder.findRequiredViewAsType(source, R.id.phone_status_bar, "field 'mStatusBarContainer'", LinearLayout.class);
        }

        @Override
        public void unbind() {
            T target = this.target;
            if (target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            } else {
                target.mPhoneToolBar = null;
                target.mStatusBarContainer = null;
                this.target = null;
            }
        }
    }
}
