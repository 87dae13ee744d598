/*
 * Binds and releases FragmentPhoenixSmb's one view field for ButterKnife: bind creates a
 * SmbViewUnbinder, whose constructor finds the smb_container view in the source and stores it in
 * the target's mSmbContainer. unbind sets that field and the stored target to null, and a second
 * unbind throws IllegalStateException because the target is already gone.
 */
package com.melsavio.phoenix_one.fragment;

import butterknife.Unbinder;

import com.melsavio.filemanager.R;
import com.melsavio.phoenix_one.widget.CZBaseRecyclerView;

import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public class FragmentPhoenixSmb$$ViewBinder<T extends FragmentPhoenixSmb> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        return new SmbViewUnbinder<>(target, finder, source);
    }

    public static class SmbViewUnbinder<T extends FragmentPhoenixSmb> implements Unbinder {

        public T target;

        public SmbViewUnbinder(T target, Finder finder, Object source) {
            this.target = target;
            // findRequiredViewAsType fails when the layout has no smb_container view, so the
            // layout must include it.
            target.mSmbContainer = finder.findRequiredViewAsType(source, R.id.smb_container, "field 'mSmbContainer'", CZBaseRecyclerView.class);
        }

        @Override
        public void unbind() {
            T target = this.target;
            if (target == null) throw new IllegalStateException("Bindings already cleared.");

            target.mSmbContainer = null;

            this.target = null;
        }
    }
}
