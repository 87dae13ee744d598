/*
 * Keeps a list of distinct item strings and, on refresh, rebuilds one vertical label per item: a
 * round avatar over a name, both derived from the item through FsHelper. The label is placed at a
 * random spot in the frame. addItem and removeItem only change the list, so nothing appears or
 * disappears until refresh is called. A tap on a label goes to the single RippleClickListener with
 * the label view, whose view_tag_key tag holds its item.
 */
package com.melsavio.filemanager.views.radar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsavio.filemanager.R;

import app.ui.adapter.AvatarAdapter;
import app.util.DeviceUtils;
import app.util.FsHelper;
import de.hdodenhof.circleimageview.CircleImageView;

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

    /**
     * Insertion order is the order in which labels are added; addItem skips strings already
     * present by equals, so each string gives at most one label.
     */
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
     * Lays the labels out again: each shows the avatar and nickname of its tagged SSID and is
     * tagged (view_tag_key) with its item.
     */
    public void refresh() {
        removeAllViews();
        // 48dp in pixels, used for both the width and the height of every avatar.
        int size = (int) DeviceUtils.dpToPx(getResources(), 48);
        for (String item : items) {
            LinearLayout label = new LinearLayout(getContext());
            label.setOrientation(LinearLayout.VERTICAL);
            label.setGravity(Gravity.CENTER_HORIZONTAL);
            CircleImageView avatar = new CircleImageView(getContext());
            avatar.setImageResource(AvatarAdapter.getAvatarResId(FsHelper.parseIndex(item)));
            label.addView(avatar, new LinearLayout.LayoutParams(size, size));
            TextView name = new TextView(getContext());
            name.setText(FsHelper.parseName(item));
            label.addView(name);
            label.setTag(R.id.view_tag_key, item);
            label.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so one set after refresh still receives
                    // taps.
                    if (rippleListener != null) {
                        rippleListener.onRippleClick(v);
                    }
                }
            });
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Margins are random in [0, two thirds of the frame size): a 900 px wide frame gives a
            // leftMargin of 0 to 599. Before the first layout the size is 0, and max(…, 1) keeps
            // the nextInt bound positive, so the label lands at 0. No overlap between labels is
            // checked.
            params.leftMargin = random.nextInt(Math.max(getWidth() * 2 / 3, 1));
            params.topMargin = random.nextInt(Math.max(getHeight() * 2 / 3, 1));
            addView(label, params);
        }
    }
}
