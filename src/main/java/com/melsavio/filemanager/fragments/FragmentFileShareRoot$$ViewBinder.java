/*
 * ButterKnife view binder for FragmentFileShareRoot. bind creates a FileShareRootBinding that
 * finds the send and receive views in source and routes their clicks to target.onClick; unbind
 * detaches those listeners again.
 */
package com.melsavio.filemanager.fragments;

import android.view.View;

import butterknife.Unbinder;

import com.melsavio.filemanager.R;

import butterknife.internal.DebouncingOnClickListener;
import ui.binding.ViewBinder;
import butterknife.internal.Finder;

public class FragmentFileShareRoot$$ViewBinder<T extends FragmentFileShareRoot> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {
        return new FileShareRootBinding<>(target, finder, source);
    }

    public static class FileShareRootBinding<T extends FragmentFileShareRoot> implements Unbinder {
        public T target;

        public View sendView;

        public View receiveView;

        /**
         * findRequiredView throws when an id is missing from source, naming the onClick method in
         * its message. The listeners are ButterKnife's debouncing ones, which filter rapid repeat
         * clicks before doClick runs.
         */
        public FileShareRootBinding(final T target, Finder finder, Object source) {
            this.target = target;

            View view;
            view = finder.findRequiredView(source, R.id.send, "method 'onClick'");
            sendView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onClick(p0);
                }
            });
            view = finder.findRequiredView(source, R.id.receive, "method 'onClick'");
            receiveView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onClick(p0);
                }
            });
        }

        @Override
        public void unbind() {
            // A second unbind fails here instead of touching fields that are already cleared.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");

            // Clearing the listeners drops their references to target, so the fragment is no
            // longer held by views that outlive it.
            sendView.setOnClickListener(null);
            sendView = null;
            receiveView.setOnClickListener(null);
            receiveView = null;

            target = null;
        }
    }
}
