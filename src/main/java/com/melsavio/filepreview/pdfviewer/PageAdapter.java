/*
 * Pager adapter that builds one ImageView per PDF page and asks the PageRenderer to draw it at the
 * current size. It keeps the attached views so that a size change can redraw them. Each view's
 * plain tag holds its page position, or -1 once destroyed. A second tag, keyed by pageIndicator,
 * records whether a load for that view is still in flight.
 */
package com.melsavio.filepreview.pdfviewer;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import app.res.ids2.ImageResIds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 显示pdf页面的PagerAdapter
 */
public class PageAdapter extends PagerAdapter {
    /**
     * The views currently in the pager, in the order they were added. updateSize walks this list
     * to reload each one.
     */
    public List<ImageView> attachedViews = Collections.synchronizedList(new ArrayList<>());

    public PageRenderer renderer;
    public PageRenderer.PageListener pageListener;
    public int width;
    public int height;

    public PageAdapter(PageRenderer renderer, int width, int height) {
        this.renderer = renderer;
        this.width = width;
        this.height = height;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        View page = (View) object;
        // 先把页面View的tag归位
        page.setTag(-1);
        ((ViewPager) container).removeView(page);
        attachedViews.remove(page);
    }

    @Override
    public Object instantiateItem(View container, int position) {
        ImageView imageView = new ImageView(container.getContext());
        // The position tag ties the view to its page. Later loads check it, and findViewWithTag in
        // the pdf view uses it to locate the view.
        imageView.setTag(position);
        loadPage(imageView, position);
        ((ViewPager) container).addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        attachedViews.add(imageView);
        return imageView;
    }

    @Override
    public int getCount() {
        return renderer.getPageCount();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public final void loadPage(final ImageView imageView, int position) {
        PageRenderer.PageRequest pageRequest = new PageRenderer.PageRequest(position, width, height) {
            @Override
            public void onLoadBegin(int page) {
                Log.d("PdfPageViewAdapter", "onLoadBegin, page: " + page);
                imageView.setTag(ImageResIds.pageIndicator, true);
                if (pageListener != null) {
                    pageListener.onLoadBegin(page);
                }
            }

            @Override
            public void onLoadEnd(int page, Bitmap bitmap) {
                Log.d("PdfPageViewAdapter", "onLoadEnd, page: " + page);
                // The bitmap is dropped if the view now belongs to another page. For example, a
                // view retagged -1 by destroyItem ignores a late result for page 3. The in-flight
                // flag is cleared either way.
                if ((Integer) imageView.getTag() == page) {
                    imageView.setImageBitmap(bitmap);
                }
                imageView.setTag(ImageResIds.pageIndicator, false);
                if (pageListener != null) {
                    pageListener.onLoadEnd(page, bitmap);
                }
            }
        };
        renderer.renderPage(pageRequest);
    }

    public void updateSize(int width, int height) {
        this.width = width;
        this.height = height;
        // 按新尺寸重新加载已添加的页面
        for (ImageView view : attachedViews) {
            // Each page is redrawn at the new size, using the position stored in its tag.
            // Destroyed views were already removed from the list, so they are skipped.
            int position = (int) view.getTag();
            loadPage(view, position);
        }
    }

    public void setPageListener(PageRenderer.PageListener pageListener) {
        this.pageListener = pageListener;
    }
}
