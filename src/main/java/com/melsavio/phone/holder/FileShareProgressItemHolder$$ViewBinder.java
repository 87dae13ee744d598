/*
 * Fills and clears the five view fields of a FileShareProgressItemHolder through ButterKnife's
 * ViewBinder and Unbinder interfaces. The FileShareProgressItemHolderBinding constructor looks up
 * the icon, message, bar, percent text and tips views by id and stores them in the holder; unbind
 * nulls the same fields and throws if called twice.
 */
package com.melsavio.phone.holder;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;

import com.melsavio.filemanager.R;

import butterknife.internal.ViewBinder;
import butterknife.internal.Finder;

public class FileShareProgressItemHolder$$ViewBinder<T extends FileShareProgressItemHolder> implements ViewBinder<T> {
    @Override
    public Unbinder bind(final Finder finder, final T target, Object source) {
        return new FileShareProgressItemHolder$$ViewBinder.FileShareProgressItemHolderBinding(target,finder,source);
    }

    public static class FileShareProgressItemHolderBinding<T extends FileShareProgressItemHolder> implements Unbinder {
        public T target;

        public FileShareProgressItemHolderBinding(T target,Finder finder,Object source){
            this.target = target;
            target.mProgressIcon = finder.findRequiredViewAsType(source, R.id.progress_icon, "field 'mProgressIcon'", ImageView.class);
            target.mProgressMessage = finder.findRequiredViewAsType(source, R.id.progress_message, "field 'mProgressMessage'", TextView.class);
            target.mProgressBar = finder.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
            // The percent text is looked up under progress_frame_layout, so the view with that id
            // must be a TextView or this lookup fails.
            target.mProgressPercentText = finder.findRequiredViewAsType(source, R.id.progress_frame_layout, "field 'mProgressPercentText'", TextView.class);
            target.mProgressTips = finder.findRequiredViewAsType(source, R.id.progress_tips, "field 'mProgressTips'", TextView.class);
        }

        @Override
        public void unbind() {
            // Clearing target last makes this the guard against a second unbind.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            target.mProgressIcon = null;
            target.mProgressMessage = null;
            target.mProgressBar = null;
            target.mProgressPercentText = null;
            target.mProgressTips = null;
            this.target = null;
        }
    }
}
