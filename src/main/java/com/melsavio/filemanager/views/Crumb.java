/*
 * Shows a path as a horizontal row of clickable crumbs inside a scroll view, with fade gradients
 * at both edges that are hidden while the scroll position sits at that edge. setPath rebuilds
 * every crumb from a list of name/path items and then scrolls to the last one. Each crumb's click
 * hands the BrowserView listener that crumb's path and the items from index 1 through the clicked
 * one. The scroll view calls back through the ScrollEdgeListener methods to show or hide the two
 * gradients.
 */
package com.melsavio.filemanager.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsavio.filemanager.R;

import app.ui.adapter.NavigationAdapter;
import app.ui.callbacks.BrowserView;
import app.util.ErrorHandler;
import app.util.IntegrityChecker;
import app.util.UsageStats;

import java.lang.reflect.Method;
import java.util.List;

public class Crumb extends LinearLayout implements PHorizontalScrollView.ScrollEdgeListener {
    public Context context;
    public LinearLayout pathBox;
    public View leftGradient, rightGradient;
    public PHorizontalScrollView scrollView;
    public BrowserView listener;
    public Handler handler = new Handler();

    /**
     * One crumb entry: name is the source of the label, path is what a click passes on, and info
     * optionally carries navigation data.
     */
    public static class CrumbItem {
        public String name;
        public String path;
        public NavigationAdapter.NavItem info;

        public CrumbItem(String name, String path) {
            this.name = name;
            this.path = path;
        }

        public CrumbItem(String name, String path, NavigationAdapter.NavItem info) {
            this(name, path);
            this.info = info;
        }

        @Override
        public String toString() {
            return "CrumbItem{" +
                    "mName='" + name + '\'' +
                    ", mPath='" + path + '\'' +
                    ", mDi=" + info +
                    '}';
        }
    }

    public Crumb(Context context, AttributeSet attrs) {
        super(context, attrs);
        IntegrityChecker.checkIntegrityAsync(context);
        this.context = context;
        // Inflating with attachToRoot true puts the crumb layout's children inside this
        // LinearLayout, so the findViewById calls below search them. The overscroll call goes
        // through reflection, and any failure goes to ErrorHandler.ignoreException, leaving the
        // scroll view's default mode.
        LayoutInflater.from(context).inflate(R.layout.crumb, this, true);
        pathBox = (LinearLayout) findViewById(R.id.qpath_box_layout);
        scrollView = (PHorizontalScrollView) findViewById(R.id.qpath_hscroll_view);

        // 2 = OVER_SCROLL_NEVER
        try {
            Method method = HorizontalScrollView.class.getMethod("setOverScrollMode", new Class[]{int.class});
            method.setAccessible(true);
            method.invoke(scrollView, 2);
        } catch (Exception e) {
            ErrorHandler.ignoreException(e);
        }

        scrollView.setOnScrollToEdgeListener(this);
        leftGradient = findViewById(R.id.gradient_left);
        rightGradient = findViewById(R.id.gradient_right);
    }

    @SuppressLint("InflateParams")
    public final void addCrumbItem(final List<CrumbItem> items, final int index) {
        final String name = items.get(index).name;
        final String path = items.get(index).path;
        if (TextUtils.isEmpty(name)) {
            return;
        }

        final String dispName;
        int di = name.indexOf("@");
        if (di > 0) {
            dispName = name.substring(di + 1);
        } else {
            dispName = name;
        }

        final View crumbView = LayoutInflater.from(context).inflate(R.layout.crumb_item, null);
        TextView textView = (TextView) crumbView.findViewById(R.id.crumb_item_text);
        textView.setText(dispName);
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so setListener may be called after setPath.
                if (listener != null) {
                    UsageStats.clickEvent("ClassicalClickAddressBar");
                    // For index 2 the sublist holds items 1 and 2. subList is a view backed by
                    // items, so later changes to that list show through. Index 0 passes null for
                    // the root crumb.
                    if (index > 0 && index < items.size()) {
                        listener.showCrumbs(path, items.subList(1, index + 1));
                    } else {//it is a root crumb
                        listener.showCrumbs(path, null);
                    }
                }
            }
        });
        pathBox.addView(crumbView);
    }


    public void setPath(final List<CrumbItem> items) {
        // A null list leaves the crumbs already shown. Otherwise the old views are removed and the
        // row is rebuilt in list order.
        if (items == null)
            return;
        pathBox.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            addCrumbItem(items, i);
        }
        scrollToEnd();
    }

    @Override
    public void onReachStart() {
        leftGradient.setVisibility(View.GONE);
    }

    @Override
    public void onReachEnd() {
        rightGradient.setVisibility(View.GONE);
    }

    @Override
    public void onLeaveStart() {
        leftGradient.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLeaveEnd() {
        rightGradient.setVisibility(View.VISIBLE);
    }

    public final void scrollToEnd() {
        // Runs 30 ms later rather than at once, since pathBox.getRight() only reflects the new
        // crumbs after they have been laid out. Scrolling to the content's right edge brings the
        // last crumb into view, and the right gradient is then hidden outright.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final int to = pathBox.getRight();
                scrollView.scrollTo(to, 0);
                scrollView.updateEdgeState();
                rightGradient.setVisibility(View.GONE);
            }

        }, 30);
    }

    public void setListener(BrowserView listener) {
        this.listener = listener;
    }

}
