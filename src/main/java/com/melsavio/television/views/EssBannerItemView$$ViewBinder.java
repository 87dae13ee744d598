/*
 * Binds the five annotated child views of EssBannerItemView to their layout ids, and clears them
 * again. bind creates a Binder, whose constructor looks up each view in the source and assigns it
 * to the matching field of the target. A view that is missing or has the wrong type makes the
 * lookup fail, and the quoted field name is given in the error message. The Binder keeps the
 * target so that unbind can null every field. It then drops that reference, so a second unbind
 * throws.
 */
package com.melsavio.television.views;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;

import com.melsavio.filemanager.R;

import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public class EssBannerItemView$$ViewBinder<T extends com.melsavio.television.views.EssBannerItemView>
        implements ViewBinder<T> {

    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        return new EssBannerItemView$$ViewBinder.Binder<T>(target, finder, source);
    }

    public static class Binder<T extends com.melsavio.television.views.EssBannerItemView>
            implements Unbinder {
        public T target;

        public Binder(T target, Finder finder, Object source) {
            this.target = target;
            target.mBannerImg = finder.findRequiredViewAsType(source, R.id.banner_img,
                    "field 'mBannerImg'", ImageView.class);
            target.mProgressFrameLayout = finder.findRequiredViewAsType(source, R.id.progress_frame_layout,
                    "field 'mProgressFrameLayout'", FrameLayout.class);
            target.mProgressBar = finder.findRequiredViewAsType(source, R.id.progress_bar,
                    "field 'mProgressBar'", ProgressBar.class);
            target.mProgressText = finder.findRequiredViewAsType(source, R.id.progress_text,
                    "field 'mProgressText'", TextView.class);
            target.mBannerFrame = finder.findRequiredViewAsType(source, R.id.banner_frame,
                    "field 'mBannerFrame'", FrameLayout.class);
        }

        @Override
        public void unbind() {
            T target = this.target;
            if (target == null)
                throw new IllegalStateException("Bindings already cleared.");

            target.mBannerImg = null;
            target.mProgressFrameLayout = null;
            target.mProgressBar = null;
            target.mProgressText = null;
            target.mBannerFrame = null;

            // Dropping the target marks the binding as cleared, and the null check at the top of
            // unbind relies on that.
            this.target = null;
        }
    }
}
