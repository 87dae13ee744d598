/*
 * A scrolling view that shows document text in a child TextView. When the text has been flagged as
 * too long, it shows a hint toast once the user scrolls down to the bottom, at most once every two
 * seconds. setIsSizeTooLong switches the hint on and setText fills the child.
 */
package com.melsavio.filepreview.docFileViewer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.res.ids2.ImageResIds;
import app.res.ids2.StringResIds;

import preview.Playable;

public class DocFileView extends ScrollView implements Playable {

    public Context context;

    // 文本过长时，滚动到底部会弹出Toast提示
    public boolean sizeTooLong;

    // 上一次弹出Toast的时间
    public long lastToastTime;

    public TextView textView;

    public DocFileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public void onScrollChanged(int l, int t,
                                int oldl, int oldt) {
        // 文本过长且向下滚动时
        if (sizeTooLong && t - oldt > 0) {
            // 当ScrollView已经在底部时提示
            if (t + getHeight() >= computeVerticalScrollRange()) {
                // The bottom is reached when the top offset plus the view height covers the scroll
                // range. For example, with a range of 2000 and a height of 500, this happens at t
                // = 1500. The 2000 ms gap keeps repeated scroll events from stacking up toasts.
                long now = System.currentTimeMillis();
                if (now - lastToastTime > 2000) {
                    Toast.makeText(context, StringResIds.sizeTooLongHint, Toast.LENGTH_LONG).show();
                    lastToastTime = now;
                }
            }
        }
    }

    public void setText(CharSequence text) {
        // The child is looked up once, on first use, so the layout must already contain a TextView
        // with the docText id.
        if (textView == null) {
            textView = (TextView) findViewById(ImageResIds.docText);
        }
        textView.setText(text);
    }

    public void setIsSizeTooLong(boolean longSize) {
        sizeTooLong = longSize;
    }
}
