package com.melsavio.television.fragment;

import android.widget.LinearLayout;

import butterknife.Unbinder;

import com.melsavio.filemanager.R;
import com.melsavio.phone.views.PhoneToolBar;

import ui.binding.b_2;
import ui.binding.c_2;

public class FragmentTelevision$$ViewBinder<T extends FragmentTelevision> implements c_2<T> {
    @Override
    public Unbinder bind(b_2 finder, T target, Object source) {
        return new TelevisionViewBinder<>(target, finder, source);
    }

    public static class TelevisionViewBinder<T extends FragmentTelevision> implements Unbinder {
        public T target;

        public TelevisionViewBinder(T target, b_2 finder, Object source) {
            this.target = target;

            target.mTelevisionToolbar = finder.d(source, R.id.television_toolbar_container, "field 'mTelevisionToolbar'", PhoneToolBar.class);
            target.mTelevisionStatusBar = finder.d(source, R.id.television_status_bar, "field 'mTelevisionStatusBar'", LinearLayout.class);
        }

        @Override
        public void unbind() {
            T target = this.target;
            // A second unbind throws, because target is cleared after the first.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");

            target.mTelevisionToolbar = null;
            target.mTelevisionStatusBar = null;

            this.target = null;
        }
    }
}
