package com.melsavio.filemanager.views.radar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melsavio.filemanager.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Shows the found receivers as labels scattered over the radar; a tap on one reports it.
 */
public class RandomTextView extends FrameLayout {

    public interface RippleClickListener {
        void onRippleClick(View view);
    }

    public List<String> items = new ArrayList<>();
    public RippleClickListener rippleListener;
    public Random random = new Random();

    public RandomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRippleViewClickListener(RippleClickListener listener) {
        rippleListener = listener;
    }

    public void addItem(String item) {
        if (!items.contains(item)) {
            items.add(item);
        }
    }

    public void removeItem(String item) {
        items.remove(item);
    }

    /**
     * Lays the labels out again, each tagged (view_tag_key) with its item.
     */
    public void refresh() {
        removeAllViews();
        for (String item : items) {
            TextView label = new TextView(getContext());
            label.setText(item);
            label.setTag(R.id.view_tag_key, item);
            label.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rippleListener != null) {
                        rippleListener.onRippleClick(v);
                    }
                }
            });
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.leftMargin = random.nextInt(Math.max(getWidth() * 2 / 3, 1));
            params.topMargin = random.nextInt(Math.max(getHeight() * 2 / 3, 1));
            addView(label, params);
        }
    }
}
