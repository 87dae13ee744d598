/*
 * Connects AdHolder's mBannerContainer field to the FrameLayout with id bannerContainer in the
 * holder's item view. bind passes through createUnbinder, whose unbinder does the required lookup
 * when constructed and holds the target until unbind clears the field and its own reference.
 */
package com.melsavio.phone.holder;

import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.melsavio.filemanager.R;

public class AdHolder$$ViewBinder<T extends AdHolder> implements ViewBinder<T> {

    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        return createUnbinder(finder, target, source);
    }

    public Unbinder createUnbinder(Finder finder, T target, Object source) {
        return new AdHolderUnbinder<T>(target, finder, source);
    }

    protected static class AdHolderUnbinder<T extends AdHolder> implements Unbinder {
        protected T target;

        protected AdHolderUnbinder(T target, Finder finder, Object source) {
            this.target = target;

            target.mBannerContainer = finder.findRequiredViewAsType(source, R.id.bannerContainer, "field 'mBannerContainer'", FrameLayout.class);
        }

        public void unbind() {
            T target = this.target;
            // A null target means unbind already ran, so calling it twice throws rather than
            // passing silently.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");

            target.mBannerContainer = null;

            this.target = null;
        }
    }
}
