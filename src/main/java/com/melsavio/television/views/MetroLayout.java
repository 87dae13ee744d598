/*
 * Lays out the TV home screen as absolutely positioned children, placing each added view by its
 * area code and arrangement type, and moves a cursor view onto whichever child gains focus.
 * positions holds two running left offsets: index 0 for the top row, and index 1 for the second
 * row and the column containers. Adding a container copies index 1 into index 0, so both rows
 * resume after it. Children are keyed in viewsByTag by their last-focus tag, which onFocusChange
 * and requestInitialFocus use to restore focus. removeAllViews resets the offsets and containers
 * for a rebuild.
 */
package com.melsavio.television.views;

import android.animation.AnimatorSet;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.melsavio.filemanager.R;

import app.util.PreferenceStore;
import app.util.ResourceUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MetroLayout extends FrameLayout implements View.OnFocusChangeListener{

    public MetroCursorView metroCursorView;
    public MirrorItemView otherItemView;
    public MirrorItemView categoryItemView;
    public MirrorItemView categoryContainer;
    public ScrollView dirScrollView;
    public int[] positions = new int[2];
    /**
     * Each flag makes its container get attached only once, until removeAllViews clears the flag.
     */
    public boolean dirAdded,otherAdded,categoryAdded;
    public List<WeakReference<View>> childRefs = new ArrayList<>();
    /**
     * Key of the child that requestInitialFocus focuses. It is seeded from the first top-row
     * category and then updated by every child that gains focus.
     */
    public String lastFocusTag;
    public HashMap<String, View> viewsByTag = new HashMap<>();
    /**
     * Never reset, not even by removeAllViews, so the earlier focus key survives a rebuild.
     */
    public boolean firstFocusSet = false;
    public Context context;

    public MetroLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initClipping();
    }

    public void setMetroCursorView(MetroCursorView metroCursorView) {
        this.metroCursorView = metroCursorView;
    }

    public void addViewToRow(View child, int area, int archType) {
        addViewWithLayout(child, area, archType, 0);
    }

    /**
     * Example with offset 10, starting from zero. An area 3 child attaches the directory column at
     * left 0 and moves both offsets to dirWidth+10. An area 2, type 0 child then sits at left
     * dirWidth+10 in the top row and advances only index 0. A type 1 child sits at that same left,
     * one category height plus 10 lower, and advances only index 1.
     */
    public void addViewWithLayout(View child, int area, int archType, int offset) {
        // This local shadows the lastFocusTag field; the field itself is written only through an
        // explicit this.
        String lastFocusTag = (String) child.getTag(R.id.tv_home_child_view_last_focus_tag);

        child.setFocusable(true);
        // The references are weak, so this list does not keep removed children alive.
        childRefs.add(new WeakReference<View>(child));
        switch (area) {
            case 5:
                LayoutParams categoryParams1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                // The container is created once and reused. Later area 5 children stack into it
                // without moving any offset.
                if (categoryItemView == null) {
                    categoryItemView = new MirrorItemView(this.context);
                    categoryItemView.setOrientation(LinearLayout.VERTICAL);
                    categoryItemView.setBackgroundResource(android.R.color.transparent);
                }
                categoryItemView.setContentView(child);
                categoryParams1.leftMargin = positions[1];
                categoryParams1.topMargin = getPaddingTop();
                categoryParams1.rightMargin = getPaddingRight();
                // This plain tag replaces the view's default tag; the last-focus key is stored
                // under its own id and is not affected.
                child.setTag("category");
                child.setOnFocusChangeListener(this);
                addCategoryItem(categoryParams1, offset);
                // A later child with the same key replaces this entry.
                viewsByTag.put(lastFocusTag, child);
                break;
            case 2:
                FrameLayout.LayoutParams categoryParams = new FrameLayout.LayoutParams(
                        ResourceUtils.getDimensionPixels(R.dimen.tv_home_category_layout_width),
                        ResourceUtils.getDimensionPixels(R.dimen.tv_home_category_layout_height));
                if (archType == 0) {
                    categoryParams.leftMargin = positions[0];
                    child.setFocusable(true);
                    child.setOnFocusChangeListener(this);
                    child.setTag("category");
                    // Only the first top-row category seeds the focus key.
                    if (!firstFocusSet) {
                        this.lastFocusTag = (String) child.getTag(R.id.tv_home_child_view_last_focus_tag);
                        firstFocusSet = true;
                    }
                    categoryParams.topMargin = getPaddingTop();
                    categoryParams.rightMargin = getPaddingRight();
                    addView(child, categoryParams);

                    positions[0] += ResourceUtils.getDimensionPixels(R.dimen.tv_home_category_layout_width) + offset;
                    viewsByTag.put(lastFocusTag, child);
                } else if (archType == 1) {
                    MirrorItemView container = new MirrorItemView(this.context);
                    container.setContentView(child);

                    LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    params.leftMargin = positions[1];
                    params.topMargin = getPaddingTop();
                    params.rightMargin = getPaddingRight();
                    // Placed one category height plus offset below the top padding, so it sits
                    // under the top row.
                    params.topMargin += ResourceUtils.getDimensionPixels(R.dimen.tv_home_category_layout_height) + offset;
                    addView(container, params);

                    child.setTag("category");
                    child.setOnFocusChangeListener(this);
                    viewsByTag.put(lastFocusTag, child);
                    positions[1] += ResourceUtils.getDimensionPixels(R.dimen.tv_home_category_layout_width) + offset;
                }
                break;
            case 4:
                LayoutParams otherParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                if (otherItemView == null) {
                    otherItemView = new MirrorItemView(this.context);
                    otherItemView.setOrientation(LinearLayout.VERTICAL);

                }
                otherItemView.setContentView(child);
                otherParams.leftMargin = positions[1];
                otherParams.topMargin = getPaddingTop();
                otherParams.rightMargin = getPaddingRight();
                child.setTag("other");
                child.setOnFocusChangeListener(this);
                addOtherItem(otherParams, offset);
                viewsByTag.put(lastFocusTag, child);
                break;
            case 3:
                LayoutParams dirParams = new LayoutParams(ResourceUtils.getDimensionPixels(R.dimen.tv_home_dir_layout_width)
                        , ResourceUtils.getDimensionPixels(R.dimen.tv_home_dir_layout_height));
                // Inflated once without attaching. It wraps the vertical container that every area
                // 3 child is appended to.
                if (dirScrollView == null) {
                    dirScrollView = (ScrollView) LayoutInflater.from(context).inflate(R.layout.tv_home_dir_layout, this, false);
                    categoryContainer = new MirrorItemView(this.context);
                    categoryContainer.setOrientation(LinearLayout.VERTICAL);
                    dirScrollView.addView(categoryContainer);
                }
                categoryContainer.setContentView(child);
                dirParams.leftMargin = positions[1];
                dirParams.topMargin = getPaddingTop();
                dirParams.rightMargin = getPaddingRight();
                child.setTag("storage");
                child.setOnFocusChangeListener(this);
                addDirItem(dirParams, offset);
                viewsByTag.put(lastFocusTag, child);
                break;
        }

    }

    /**
     * Attaches the container on the first call only, advances the second-row offset by the item
     * width plus offset, and then aligns the top row to it. addDirItem and addCategoryItem repeat
     * this with their own widths.
     */
    public final void addOtherItem(LayoutParams params, int offset) {
        if (!otherAdded) {
            addView(otherItemView, params);
            positions[1] += ResourceUtils.getDimensionPixels(R.dimen.tv_home_other_item_width) + offset;
            positions[0] = positions[1];
            otherAdded = true;
        }
    }

    public final void addDirItem(LayoutParams params, int offset) {
        if (!dirAdded) {
            addView(dirScrollView, params);
            dirAdded = true;
            positions[1] += ResourceUtils.getDimensionPixels(R.dimen.tv_home_dir_layout_width) + offset;
            positions[0] = positions[1];
        }
    }

    public final void addCategoryItem(LayoutParams params, int offset) {
        if (!categoryAdded) {
            addView(categoryItemView, params);
            positions[1] += ResourceUtils.getDimensionPixels(R.dimen.tv_home_category_layout_width) + offset;
            positions[0] = positions[1];
            categoryAdded = true;
        }
    }

    public final void initClipping() {
        // Lets children draw beyond their own bounds and over this view's padding.
        setClipChildren(false);
        setClipToPadding(false);
    }

    public void requestInitialFocus() {
        // Focus goes to the child stored under the last focus key; nothing is focused if the key
        // is unknown.
        if (!viewsByTag.isEmpty()) {
            if (viewsByTag.get(lastFocusTag) != null) {
                viewsByTag.get(lastFocusTag).requestFocus();
            }
        }
        // On the first TV launch, play the cursor's intro animations once
        if (PreferenceStore.getBoolean2(context, "IS_APP_TV_FIRST_LAUNCH", true)) {
            // The flag is cleared before the animation starts, so the animation plays at most
            // once, even if it is interrupted.
            PreferenceStore.putBoolean(context, "IS_APP_TV_FIRST_LAUNCH", false);
            AnimatorSet as = new AnimatorSet();
            // metroCursorView must already be set, because both animators are read from it. The
            // set runs them one after the other, each lasting 500 ms, after a 100 ms delay.
            as.playSequentially(metroCursorView.firstLaunchAnimator, metroCursorView.firstLaunchFollowUpAnimator);
            as.setDuration(500);
            as.setStartDelay(100);
            as.start();
        }
    }

    public void replaceItemViews(List<View> views) {
        // Does nothing until an area 3 child has created the directory column.
        if (categoryContainer == null){
            return;
        }
        categoryContainer.removeAllViews();
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            categoryContainer.setContentView(view);
            view.setOnFocusChangeListener(this);
            viewsByTag.put((String) view.getTag(R.id.tv_home_child_view_last_focus_tag), view);
            // Each view requests focus as it is added, so later views take focus from earlier
            // ones.
            view.requestFocus();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Without a cursor view, focus changes are ignored and lastFocusTag is not updated either.
        if(metroCursorView != null){
            if(hasFocus){
                this.lastFocusTag = (String)v.getTag(R.id.tv_home_child_view_last_focus_tag);
                metroCursorView.setFocusView(v);
            }else{
                metroCursorView.setUnFocusView(v);
            }
        }
    }

    @Override
    public void removeAllViews() {
        // Zeroed offsets and cleared flags make the next additions re-attach the containers from
        // the left edge.
        positions = new int[2];
        dirAdded = false;
        otherAdded = false;
        categoryAdded = false;
        // The containers are emptied but kept, so the next build reuses them.
        if(categoryContainer != null){
            categoryContainer.removeAllViews();
        }
        if(otherItemView != null){
            otherItemView.removeAllViews();
        }
        if(categoryItemView != null){
            categoryItemView.removeAllViews();
        }
        viewsByTag.clear();
        // super runs last and detaches the containers themselves, along with any directly added
        // children.
        super.removeAllViews();
    }
}
