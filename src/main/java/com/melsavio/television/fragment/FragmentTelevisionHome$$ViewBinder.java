package com.melsavio.television.fragment;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.melsavio.filemanager.R;

import ui.binding.b_2;
import ui.binding.c_2;

public class FragmentTelevisionHome$$ViewBinder<T extends FragmentTelevisionHome> implements c_2<T> {
    @Override
    public Unbinder bind(b_2 finder, T target, Object source) {
        return new HomeViewBinder<>(target, finder, source);
    }

    public static class HomeViewBinder<T extends FragmentTelevisionHome> implements Unbinder {
        public T target;

        public HomeViewBinder(T target, b_2 finder, Object source) {
            this.target = target;

            // The id must match the @BindView on mTvHomeFavoritesRecycler. Unbind clears the
            // field, so it is null after onDestroyView.
            target.mTvHomeFavoritesRecycler = finder.d(source, R.id.tv_home_favorites_recycler, "field 'mTvHomeFavoritesRecycler'", RecyclerView.class);
        }

        @Override
        public void unbind() {
            T target = this.target;
            // Unbinding twice throws, since target is nulled after the first call.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");

            target.mTvHomeFavoritesRecycler = null;

            this.target = null;
        }
    }
}
