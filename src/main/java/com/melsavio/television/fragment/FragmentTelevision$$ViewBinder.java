/*
 * Binds and releases the two ButterKnife-managed view fields of a FragmentTelevision. bind hands
 * the target to a TelevisionViewBinder, whose constructor looks up both views by id and stores
 * them on the target. unbind nulls them again and drops its own reference to the target, so only
 * the first unbind succeeds.
 */
package com.melsavio.television.fragment;

import android.widget.LinearLayout;

import butterknife.Unbinder;

import com.melsavio.filemanager.R;
import com.melsavio.phone.views.PhoneToolBar;

import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public class FragmentTelevision$$ViewBinder<T extends FragmentTelevision> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        return new TelevisionViewBinder<>(target, finder, source);
    }

    public static class TelevisionViewBinder<T extends FragmentTelevision> implements Unbinder {
        public T target;

        public TelevisionViewBinder(T target, Finder finder, Object source) {
            this.target = target;

            // findRequiredViewAsType throws, naming the field in the message, if the id is absent
            // from the source or the view is not of the given class, so the layout must contain
            // both ids.
            target.mTelevisionToolbar = finder.findRequiredViewAsType(source, R.id.television_toolbar_container, "field 'mTelevisionToolbar'", PhoneToolBar.class);
            target.mTelevisionStatusBar = finder.findRequiredViewAsType(source, R.id.television_status_bar, "field 'mTelevisionStatusBar'", LinearLayout.class);
        }

        @Override
        public void unbind() {
            T target = this.target;
            // Because target is set to null at the end of this method, this check makes a second
            // unbind fail instead of silently doing nothing.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");

            target.mTelevisionToolbar = null;
            target.mTelevisionStatusBar = null;

            this.target = null;
        }
    }
}
