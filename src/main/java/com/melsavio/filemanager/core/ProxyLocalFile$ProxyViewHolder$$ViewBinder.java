/*
 * Connects a ProxyViewHolder to its inflated row: bind only constructs the unbinder, whose
 * constructor performs all four lookups, and that unbinder keeps the holder until unbind clears
 * it.
 */
package com.melsavio.filemanager.core;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;

import com.melsavio.filemanager.R;

import butterknife.internal.Finder;
import ui.binding.ViewBinder;

/**
 * Binds the four views of ProxyViewHolder by id through Finder. unbind() nulls them again.
 */
public class ProxyLocalFile$ProxyViewHolder$$ViewBinder<T extends ProxyLocalFile.ProxyViewHolder>
        implements ViewBinder<T> {
    @Override
    public Unbinder bind(final Finder finder, final T target, Object source) {
        return new ProxyViewHolderUnbinder<>(target, finder, source);
    }

    public static class ProxyViewHolderUnbinder<T extends ProxyLocalFile.ProxyViewHolder> implements Unbinder {
        public T target;

        /**
         * Each lookup is required, so a layout lacking one of these ids fails here inside Finder
         * instead of leaving a null field; the quoted field name goes into that failure's message.
         */
        public ProxyViewHolderUnbinder(T target, Finder finder, Object source) {
            this.target = target;

            target.mHomeDirsItemIcon = finder.findRequiredViewAsType(source, R.id.home_dirs_item_icon, "field 'mHomeDirsItemIcon'", ImageView.class);
            target.mHoneDirsItemSpace = finder.findRequiredViewAsType(source, R.id.hone_dirs_item_space, "field 'mHoneDirsItemSpace'", ImageView.class);
            target.mHomeDiesItemLabel = finder.findRequiredViewAsType(source, R.id.home_dies_item_label, "field 'mHomeDiesItemLabel'", TextView.class);
            target.mHomeDirsItemProgress = finder.findRequiredViewAsType(source, R.id.home_dirs_item_progress, "field 'mHomeDirsItemProgress'", ProgressBar.class);
        }

        @Override
        public void unbind() {
            T target = this.target;
            // Unbind works once: target is nulled at the end, so a second call throws here instead
            // of touching a holder that was already released.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");

            target.mHomeDirsItemIcon = null;
            target.mHoneDirsItemSpace = null;
            target.mHomeDiesItemLabel = null;
            target.mHomeDirsItemProgress = null;

            this.target = null;
        }
    }
}
