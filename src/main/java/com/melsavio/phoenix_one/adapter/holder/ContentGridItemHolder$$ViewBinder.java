package com.melsavio.phoenix_one.adapter.holder;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.melsavio.filemanager.R;

import ui.binding.b_2;
import ui.binding.c_2;

public class ContentGridItemHolder$$ViewBinder<T extends ContentGridItemHolder> implements c_2<T> {
    @Override
    public Unbinder bind(b_2 finder, T target, Object source) {
        return new ContentGridItemHolderBinding<>(target, finder, source);
    }

    public static class ContentGridItemHolderBinding<T extends ContentGridItemHolder> implements Unbinder {
        public T target;

        public ContentGridItemHolderBinding(T target, b_2 finder, Object source) {
            this.target = target;

            target.iconImg = finder.d(source, R.id.icon_img, "field 'iconImg'", ImageView.class);
            target.isSelectRb = finder.d(source, R.id.is_select_rb, "field 'isSelectRb'", RadioButton.class);
            target.iconImgRoot = finder.d(source, R.id.icon_img_root, "field 'iconImgRoot'", LinearLayout.class);
            target.nameText = finder.d(source, R.id.name_text, "field 'nameText'", TextView.class);
            target.container = finder.d(source, R.id.container, "field 'container'", RelativeLayout.class);
        }

        @Override
        public void unbind() {
            T target = this.target;
            if (target == null) throw new IllegalStateException("Bindings already cleared.");

            target.iconImg = null;
            target.isSelectRb = null;
            target.iconImgRoot = null;
            target.nameText = null;
            target.container = null;

            this.target = null;
        }
    }
}
