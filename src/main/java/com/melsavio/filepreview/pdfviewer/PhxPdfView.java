/*
 * A frame that pages through a PDF with a ViewPager, turning pages by swipe or mouse wheel and
 * showing a fading page counter. The first layout with a non-zero size creates the renderer,
 * adapter and pager, sized to fit the page into the view. Later size changes are debounced through
 * the handler and then redraw the attached pages at the new fit. Load callbacks from the adapter
 * reach the RenderStateListener only for the page currently shown. The handler also hides the
 * counter 1.5 s after it is shown.
 */
package com.melsavio.filepreview.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.media.HashUtils;
import androidx.viewpager.widget.ViewPager;
import app.res.ids2.ImageResIds;
import app.ui.pager.RotatedPager;

import preview.Playable;

import com.melsavio.filepreview.pdfcore.PDFCore;

/**
 * PdfView，支持手指、鼠标滚轮翻页
 */
public class PhxPdfView extends FrameLayout implements Playable, View.OnGenericMotionListener, ViewPager.OnPageChangeListener, PageRenderer.PageListener {
    public ViewPager viewPager = null;
    public PageAdapter pdfAdapter = null;
    public RenderStateListener renderStateListener;
    public long lastScrollTime = 0;
    public int pageCount;
    public int pageWidth;
    public int pageHeight;
    public TextView pageIndicator;
    /**
     * Message 1 carries the new view width and height in arg1 and arg2, refits the page and
     * redraws. Message 2 fades the counter out. Both are handled on the looper of the thread that
     * created the view.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: // 刷新显示
                    Point size = HashUtils.fitSize(pageWidth, pageHeight, msg.arg1, msg.arg2);
                    pdfAdapter.updateSize(size.x, size.y);
                    break;
                case 2:
                    showIndicator(false);
                    break;
            }
        }
    };

    public interface RenderStateListener {
        void onRenderStart();

        void onRenderEnd();
    }

    public PhxPdfView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnGenericMotionListener(this);
    }

    @Override
    public void onLoadBegin(int page) {
        // Loads of neighbouring pages also report here, so only the visible page drives the
        // listener.
        if (page == viewPager.getCurrentItem() && renderStateListener != null) {
            renderStateListener.onRenderStart();
        }
    }

    @Override
    public void onLoadEnd(int page, Bitmap bitmap) {
        if (page == viewPager.getCurrentItem() && renderStateListener != null) {
            renderStateListener.onRenderEnd();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
    }

    public void onPageTapped(int position) {
        // The page view is found by its position tag, and the in-flight flag set by the adapter
        // decides between start and end. This relies on loadPage having already set that flag on
        // the view.
        ImageView imageView = (ImageView) viewPager.findViewWithTag(position);
        if (renderStateListener != null) {
            if ((Boolean) imageView.getTag(ImageResIds.pageIndicator)) {
                renderStateListener.onRenderStart();
            } else {
                renderStateListener.onRenderEnd();
            }
        }

        showIndicator(true);
    }

    public void goToPreviousPage() {
        // pageAdapter创建好后才接受翻页指令
        if (viewPager == null || pdfAdapter == null) {
            return;
        }
        int currentPage = viewPager.getCurrentItem();
        if (currentPage > 0) {
            viewPager.setCurrentItem(currentPage - 1, true);
        }
    }

    public void goToNextPage() {
        // pageAdapter创建好后才接受翻页指令
        if (viewPager == null || pdfAdapter == null) {
            return;
        }
        int currentPage = viewPager.getCurrentItem();
        // The last index is count minus one; for example, a 10-page document stops at item 9.
        if (currentPage < pdfAdapter.getCount() - 1) {
            viewPager.setCurrentItem(currentPage + 1, true);
        }
    }

    public final void showIndicator(boolean show) {
        if (pageIndicator == null) {
            pageIndicator = (TextView) findViewById(ImageResIds.pageIndicator);
        }
        // Cancelling the pending hide restarts the 1.5 s countdown on each show. Clearing the
        // running fade stops it from overriding the new one.
        handler.removeMessages(2);
        pageIndicator.clearAnimation();
        AlphaAnimation alphaAnimation = null;
        if (show) {
            // The counter is one-based; for example, item 0 of 12 reads 1/12.
            pageIndicator.setText((viewPager.getCurrentItem() + 1) + "/" + pageCount);
            handler.sendEmptyMessageDelayed(2, 1500);
            float alpha = pageIndicator.getAlpha();
            if (alpha < 1) {
                alphaAnimation = new AlphaAnimation(alpha, 1);
            }

        } else {
            alphaAnimation = new AlphaAnimation(1, 0);
        }
        if (alphaAnimation != null) {
            // Fill-after keeps the end alpha, so after a hide the counter stays invisible until
            // the next show.
            alphaAnimation.setFillAfter(true);
            alphaAnimation.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
            pageIndicator.startAnimation(alphaAnimation);
        }
    }

    @Override
    public boolean onGenericMotion(View v, MotionEvent event) {
        // 只处理指针类设备的事件
        if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) == 0) {
            return false;
        }

        switch (event.getAction()) {
            // 鼠标滚轮翻页
            case MotionEvent.ACTION_SCROLL:
                // Wheel steps less than 300 ms apart are ignored, so one flick turns one page. A
                // positive vertical scroll goes back a page; zero or negative goes forward.
                Long now = System.currentTimeMillis();
                // 限制翻页时间间隔
                if (now - lastScrollTime > 300) {
                    float x = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
                    if (x > 0.0f) {
                        goToPreviousPage();
                    } else {
                        goToNextPage();
                    }
                    lastScrollTime = now;
                }
                break;
        }
        // Returns false even after turning a page, so the view's own generic-motion handling still
        // runs.
        return false;
    }

    @Override
    public void onDetachedFromWindow() {
        throw null;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right,
                         int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            int width = right - left;
            int height = bottom - top;
            // A zero-size pass would give zero-size page bitmaps, so setup waits for real
            // dimensions.
            if (width <= 0 || height <= 0) {
                return;
            }
            // 首次布局时创建pager和adapter
            if (viewPager == null) {
                // The size that fitSize computes from the page and view dimensions becomes the
                // size every page bitmap is rendered at.
                Point size = HashUtils.fitSize(pageWidth, pageHeight, width, height);
                pdfAdapter = new PageAdapter(new PageRenderer(getContext(), null), size.x, size.y);
                pdfAdapter.setPageListener(this);
                viewPager = new RotatedPager(getContext());
                viewPager.setOnPageChangeListener(this);
                viewPager.setAdapter(pdfAdapter);
                addView(viewPager, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                // The counter is shown only after the pager exists, because showIndicator reads
                // its current item.
                showIndicator(true);
            } else {
                // 高频率触发，延时处理最后一次
                handler.removeMessages(1);
                // Only the last size within 800 ms is applied, because each new layout drops the
                // queued message. For example, resizes to 800x600 and then 1024x768 within 0.8 s
                // redraw only at 1024x768.
                Message message = Message.obtain(handler, 1, width, height);
                handler.sendMessageDelayed(message, 800);
            }
        }
    }

    public void setRenderStateListener(RenderStateListener renderStateListener) {
        this.renderStateListener = renderStateListener;
    }

    public void setPdfCore(PDFCore pdfCore) {
        throw null;
    }

}
