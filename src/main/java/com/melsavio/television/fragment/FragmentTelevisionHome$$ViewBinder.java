/*
 * Binds and releases the favorites RecyclerView field of a FragmentTelevisionHome through
 * ButterKnife. The constructor looks the view up by id and stores it on the target. unbind nulls
 * the field and drops the target, so a second unbind throws.
 */
package com.melsavio.television.fragment;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.melsavio.filemanager.R;

import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public class FragmentTelevisionHome$$ViewBinder<T extends FragmentTelevisionHome> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        return new HomeViewBinder<>(target, finder, source);
    }

    public static class HomeViewBinder<T extends FragmentTelevisionHome> implements Unbinder {
        public T target;

        public HomeViewBinder(T target, Finder finder, Object source) {
            this.target = target;

            // Throws, naming the field, if the layout has no view with this id or the view is not
            // a RecyclerView.
            target.mTvHomeFavoritesRecycler = finder.findRequiredViewAsType(source, R.id.tv_home_favorites_recycler, "field 'mTvHomeFavoritesRecycler'", RecyclerView.class);
        }

        @Override
        public void unbind() {
            T target = this.target;
            // The target is cleared at the end of unbind, so this check turns a repeated unbind
            // into an IllegalStateException.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");

            target.mTvHomeFavoritesRecycler = null;

            this.target = null;
        }
    }
}
