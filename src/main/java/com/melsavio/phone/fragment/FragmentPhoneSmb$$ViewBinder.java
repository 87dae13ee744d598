/*
 * Looks up the fragment's list and pull-to-refresh views in an inflated view, stores them in its
 * fields, and clears them again on unbind. bind returns a Binding that holds the target. unbind
 * nulls both view fields and the target reference, so a second unbind throws
 * IllegalStateException.
 */
package com.melsavio.phone.fragment;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;

import com.melsavio.filemanager.R;

import ui.binding.ViewBinder;
import butterknife.internal.Finder;

public class FragmentPhoneSmb$$ViewBinder<T extends FragmentPhoneSmb> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        return new Binding<>(target, finder, source);
    }

    public static class Binding<T extends FragmentPhoneSmb> implements Unbinder {
        public T target;

        public Binding(T target, Finder finder, Object source) {
            this.target = target;
            // findRequiredViewAsType fails if the id is absent or the view has another type; the
            // quoted field name goes into that error message.
            target.mSmbContainer = finder.findRequiredViewAsType(source, R.id.smb_container, "field 'mSmbContainer'", RecyclerView.class);
            target.mRefreshContainer = finder.findRequiredViewAsType(source, R.id.refresh_container, "field 'mRefreshContainer'", SwipeRefreshLayout.class);
        }

        @Override
        public void unbind() {
            T target = this.target;
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            target.mSmbContainer = null;
            target.mRefreshContainer = null;
            this.target = null;
        }
    }
}
