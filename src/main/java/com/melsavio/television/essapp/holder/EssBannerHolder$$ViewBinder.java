/*
 * Binder for EssBannerHolder: the InnerUnbinder constructor finds the banner and banner_layout
 * views in source and assigns them to mBanner and mBannerLayout, failing if either is missing or
 * has the wrong type, and unbind nulls both fields and its own target.
 */
package com.melsavio.television.essapp.holder;

import android.widget.RelativeLayout;

import butterknife.Unbinder;

import com.melsavio.filemanager.R;
import com.melsavio.television.views.EssBannerItemView;

import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public class EssBannerHolder$$ViewBinder<T extends EssBannerHolder>
        implements ViewBinder<T> {
    @Override
    public Unbinder bind(final Finder finder, final T target, Object source) {
        return new InnerUnbinder<>(target, finder, source);
    }

    /**
     * Provides unbinding functionality for the target type.
     *
     * @param <T> The type of the target for unbinding.
     */
    public static class InnerUnbinder<T extends EssBannerHolder> implements Unbinder {
        public T target;

        public InnerUnbinder(T target, Finder finder, Object source) {
            this.target = target;

            target.mBanner = finder.findRequiredViewAsType(source, R.id.banner, "field 'mBanner'", EssBannerItemView.class);
            target.mBannerLayout = finder.findRequiredViewAsType(source, R.id.banner_layout, "field 'mBannerLayout'", RelativeLayout.class);
        }

        @Override
        public void unbind() {
            T target = this.target;
            // Unbinding twice throws, because the target reference is cleared at the end of the
            // first call.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");

            target.mBanner = null;
            target.mBannerLayout = null;

            this.target = null;
        }
    }
}
