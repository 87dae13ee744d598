/*
 * Binds the three header views of FileShareActivity's layout to the activity's fields and routes a
 * click on any of them to the activity's onClick. The binding object keeps its own references to
 * those views so that unbind can detach the listeners and clear the activity's fields. Unbind can
 * run only once per binding.
 */
package com.melsavio.filemanager.activities;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;

import com.melsavio.filemanager.R;

import butterknife.internal.DebouncingOnClickListener;
import ui.binding.ViewBinder;
import butterknife.internal.Finder;

/**
 * Binding code for {@link FileShareActivity} and subclasses.
 */
public class FileShareActivity$$ViewBinder<T extends FileShareActivity> implements ViewBinder<T> {

    /**
     * Does nothing but build an ActivityBinding, whose constructor does all the lookups, so every
     * view id must already exist in source when bind is called.
     */
    @Override
    public Unbinder bind(final Finder finder, final T target, Object source) {
        return new ActivityBinding<T>(target, finder, source);
    }

    public static class ActivityBinding<T extends FileShareActivity> implements Unbinder {

        /**
         * Set to null by unbind, and that null is how a second unbind call is detected.
         */
        public T target;
        /**
         * These references let unbind remove the click listeners after the target's own fields
         * have been nulled.
         */
        public View backIconView;
        public View titleTextView;
        public View settingView;

        public ActivityBinding(T target, Finder finder, Object source) {
            this.target = target;

            View view;
            // Butter Knife's findRequiredView fails with an error naming this description if the
            // id is absent, so a layout without back_icon fails at bind time rather than later.
            view = finder.findRequiredView(source, R.id.back_icon, "field 'mBackIcon' and method 'onClick'");
            target.mBackIcon = finder.castView(view, R.id.back_icon, "field 'mBackIcon'");
            backIconView = view;
            // The debouncing listener lets only one of several rapid clicks through to
            // target.onClick.
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p) {
                    target.onClick(p);
                }
            });
            // Same lookup, cast and click routing as for back_icon, here for the title text.
            view = finder.findRequiredView(source, R.id.title_text, "field 'mTitleText' and method 'onClick'");
            target.mTitleText = finder.castView(view, R.id.title_text, "field 'mTitleText'");
            titleTextView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p) {
                    target.onClick(p);
                }
            });
            // Same pattern for the settings button, which ends the binding of all three views.
            view = finder.findRequiredView(source, R.id.setting, "field 'mSetting' and method 'onClick'");
            target.mSetting = finder.castView(view, R.id.setting, "field 'mSetting'");
            settingView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p) {
                    target.onClick(p);
                }
            });
        }

        @Override
        public void unbind() {
            // Reads the field once so the check and the clearing below act on the same target.
            T t = target;
            if (t == null) {
                // A second unbind reaches here because the first one nulls target at its end.
                throw new IllegalStateException("Bindings already cleared.");
            }
            t.mBackIcon = null;
            t.mTitleText = null;
            t.mSetting = null;
            // Each listener is removed because it captures target and would otherwise still call
            // its onClick.
            backIconView.setOnClickListener(null);
            backIconView = null;
            titleTextView.setOnClickListener(null);
            titleTextView = null;
            settingView.setOnClickListener(null);
            settingView = null;
            target = null;
        }
    }
}
