package com.melsavio.phoenix_one.adapter.holder;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;

import com.melsavio.filemanager.R;

import ui.binding.b_2;
import ui.binding.c_2;

public class ContentDoubleListHolder$$ViewBinder<T extends ContentDoubleListHolder> implements c_2<T> {
    @Override
    public Unbinder bind(b_2 finder, T target, Object source) {
        return new ContentDoubleListHolderBinding<>(target, finder, source);
    }

    public static class ContentDoubleListHolderBinding<T extends ContentDoubleListHolder> implements Unbinder {
        public T target;

        public ContentDoubleListHolderBinding(T target, b_2 finder, Object source) {
            this.target = target;

            target.iconImg = finder.d(source, R.id.icon_img, "field 'iconImg'", ImageView.class);
            target.isSelectRb = finder.d(source, R.id.is_select_rb, "field 'isSelectRb'", RadioButton.class);
            target.imgContainer = finder.d(source, R.id.img_container, "field 'imgContainer'", FrameLayout.class);
            target.nameText = finder.d(source, R.id.name_text, "field 'nameText'", TextView.class);
            target.sizeText = finder.d(source, R.id.size_text, "field 'sizeText'", TextView.class);
            target.timeText = finder.d(source, R.id.time_text, "field 'timeText'", TextView.class);
            target.mImageStroke = finder.d(source, R.id.image_stroke, "field 'mImageStroke'", FrameLayout.class);
        }

        @Override
        public void unbind() {
            T target = this.target;
            if (target == null) throw new IllegalStateException("Bindings already cleared.");

            target.iconImg = null;
            target.isSelectRb = null;
            target.imgContainer = null;
            target.nameText = null;
            target.sizeText = null;
            target.timeText = null;
            target.mImageStroke = null;

            this.target = null;
        }
    }
}
