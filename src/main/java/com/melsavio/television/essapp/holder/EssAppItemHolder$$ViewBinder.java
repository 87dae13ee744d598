/*
 * ButterKnife binder for EssAppItemHolder: bind creates an InnerUnbinder whose constructor looks
 * up each required view in source by id and assigns it to the matching public field of the holder,
 * and unbind clears those fields again. findRequiredViewAsType fails when a view is missing or has
 * another type, and the quoted field name is used in that error message.
 */
package com.melsavio.television.essapp.holder;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;

import com.melsavio.filemanager.R;

import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public class EssAppItemHolder$$ViewBinder<T extends EssAppItemHolder>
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
    public static class InnerUnbinder<T extends EssAppItemHolder> implements Unbinder {
        public T target;

        public InnerUnbinder(T target, Finder finder, Object source) {
            this.target = target;

            // Every id here must exist in the inflated layout; each lookup fills one field
            // independently of the others.
            target.mAppIcon = finder.findRequiredViewAsType(source, R.id.app_icon, "field 'mAppIcon'", ImageView.class);
            target.mAppName = finder.findRequiredViewAsType(source, R.id.app_name, "field 'mAppName'", TextView.class);
            target.mProgressFrameLayout = finder.findRequiredViewAsType(source, R.id.progress_frame_layout, "field 'mProgressFrameLayout'", FrameLayout.class);
            target.mProgressText = finder.findRequiredViewAsType(source, R.id.progress_text, "field 'mProgressText'", TextView.class);
            target.mProgressBar = finder.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
            target.mIconConcontainer = finder.findRequiredViewAsType(source, R.id.icon_container, "field 'mIconConcontainer'", FrameLayout.class);
        }

        @Override
        public void unbind() {
            T target = this.target;
            // A second unbind throws, because the first one ends by setting target to null.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");

            target.mAppIcon = null;
            target.mAppName = null;
            target.mProgressFrameLayout = null;
            target.mProgressText = null;
            target.mProgressBar = null;
            target.mIconConcontainer = null;

            // Dropping the reference marks this unbinder as spent and releases the holder.
            this.target = null;
        }
    }
}
