/*
 * Binds the home fragment's eight view fields from a layout source through ButterKnife's Finder
 * and clears them again on unbind. bind hands all the work to ViewBinderUnbinder: its constructor
 * does every lookup at once and keeps the target, so unbind can null the same fields later. A
 * second unbind throws, because the first one clears the kept target.
 */
package com.melsavio.phone.fragment;

import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;

import com.melsavio.filemanager.R;
import com.melsavio.phone.views.PRecyclerView;
import com.melsavio.phone.views.SlowScrollView;

import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public class FragmentPhoneHome$$ViewBinder<T extends FragmentPhoneHome> implements ViewBinder<T> {

    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        // The lookups run inside the constructor, so when this returns every field is already set
        // and the returned Unbinder is the only handle needed to release them.
        return new ViewBinderUnbinder<>(target, finder, source);
    }


    public static class ViewBinderUnbinder<T extends FragmentPhoneHome> implements Unbinder {
        /**
         * Non-null from construction until the first unbind; null afterwards is the signal that
         * the bindings were already cleared.
         */
        public T target;

        public ViewBinderUnbinder(T target, Finder finder, Object source) {
            this.target = target;

            // findRequiredViewAsType fails instead of returning null when the id is absent from
            // source or the view is not of the requested class; the quoted field name is only used
            // in that failure message.
            target.mHomePageRecyclerDirs = finder.findRequiredViewAsType(
                    source, R.id.home_page_recycler_dirs, "field 'mHomePageRecyclerDirs'", PRecyclerView.class);
            target.mHomePageRecyclerCategory = finder.findRequiredViewAsType(
                    source, R.id.home_page_recycler_category, "field 'mHomePageRecyclerCategory'", PRecyclerView.class);
            target.mHomePageRecyclerFileShare = finder.findRequiredViewAsType(
                    source, R.id.home_page_recycler_file_share, "field 'mHomePageRecyclerFileShare'", PRecyclerView.class);
            target.mHomePageRecyclerRecentFiles = finder.findRequiredViewAsType(
                    source, R.id.home_page_recycler_recent_files, "field 'mHomePageRecyclerRecentFiles'", PRecyclerView.class);
            target.mPhoneHomeScrollContainer = finder.findRequiredViewAsType(
                    source, R.id.phone_home_scroll_container, "field 'mPhoneHomeScrollContainer'", SlowScrollView.class);
            target.mPhoneHomeRefreshContainer = finder.findRequiredViewAsType(
                    source, R.id.phone_home_refresh_container, "field 'mPhoneHomeRefreshContainer'", SwipeRefreshLayout.class);
            target.mPhoneHomeRecentEmptyView = finder.findRequiredViewAsType(
                    source, R.id.phone_home_recent_empty_view, "field 'mPhoneHomeRecentEmptyView'", RelativeLayout.class);
            target.mBannerContainer = finder.findRequiredViewAsType(source, R.id.bannerContainer, "field 'mBannerContainer'", FrameLayout.class);
        }

        @Override
        public void unbind() {
            T target = this.target;
            // Guards against a double unbind, which would otherwise run silently against a target
            // the fragment no longer expects to touch.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");

            target.mHomePageRecyclerDirs = null;
            target.mHomePageRecyclerCategory = null;
            target.mHomePageRecyclerFileShare = null;
            target.mHomePageRecyclerRecentFiles = null;
            target.mPhoneHomeScrollContainer = null;
            target.mPhoneHomeRefreshContainer = null;
            target.mPhoneHomeRecentEmptyView = null;
            target.mBannerContainer = null;
            // Dropped last so the fragment can be collected once its views are released.
            this.target = null;
        }

    }
}
