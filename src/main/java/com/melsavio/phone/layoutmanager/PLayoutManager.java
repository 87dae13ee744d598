/*
 * Grid layout manager that also builds the view holders for a content list, choosing the item
 * layout and holder class from an integer layout type. The six-argument constructor stores the
 * context, fragment and type, and createViewHolder switches on that type. PRecyclerView reads the
 * type through getLayoutType to decide whether to recompute the span count from its width.
 * setLayoutType changes which holder later calls produce without touching the span count already
 * set.
 */
package com.melsavio.phone.layoutmanager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.LayoutHost;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.phone.fragment.FragmentPhoneContent;
import com.melsavio.phone.holder.ContentAlbumVideoHolder;
import com.melsavio.phone.holder.ContentDoubleListHolder;
import com.melsavio.phone.holder.ContentGridItemHolder;
import com.melsavio.phone.holder.ContentListHolder;
import com.melsavio.phone.holder.ContentSimpleListHolder;

public class PLayoutManager extends GridLayoutManager implements LayoutHost {

    /**
     * Used to inflate every item layout and, for types 2 and 4, cast to MainActivity; only the
     * six-argument constructor sets it.
     */
    public Context context;
    public FragmentPhoneContent fragment;
    public int layoutType;

    public PLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Types 1 to 5 each map to one holder class, and any other type returns null. Only the list
     * holder for type 1 receives the fragment.
     */
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        switch (layoutType) {
            case 1:
                ContentListHolder listHolder = new ContentListHolder(LayoutInflater.from(context)
                        .inflate(R.layout.content_list_item, parent, false));
                listHolder.setFragment(fragment);
                return listHolder;
            case 2:
                // device type 4 uses the TV layouts
                int resID = ((MainActivity) context).modeTabs.getCurrentMode() == 4 ? R.layout.tv_content_grid_item : R.layout.phone_content_grid_item;
                ContentGridItemHolder gridItemHolder = new ContentGridItemHolder(LayoutInflater.from(context)
                        .inflate(resID, parent, false));
                return gridItemHolder;
            case 3:
                ContentSimpleListHolder simpleListHolder = new ContentSimpleListHolder(LayoutInflater.from(context)
                        .inflate(R.layout.content_simple_list_item, parent, false));
                return simpleListHolder;
            case 4:
                // Same mode test as type 2, here choosing between the TV and phone double-line
                // layouts.
                int resid = ((MainActivity) context).modeTabs.getCurrentMode() == 4 ? R.layout.tv_content_doubleline : R.layout.phone_content_doubleline;
                ContentDoubleListHolder doubleListHolder = new ContentDoubleListHolder(LayoutInflater.from(context)
                        .inflate(resid, parent, false));
                return doubleListHolder;
            case 5:
                ContentAlbumVideoHolder albumVideoHolder = new ContentAlbumVideoHolder(LayoutInflater.from(context)
                        .inflate(R.layout.content_album_item, parent, false));
                return albumVideoHolder;
            default:
                return null;
        }
    }

    /**
     * Leaves context, fragment and layoutType at their defaults; with layoutType 0,
     * createViewHolder takes its default branch and returns null.
     */
    public PLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    public PLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout, int layoutType, FragmentPhoneContent fragment) {
        this(context, spanCount, orientation, reverseLayout);
        this.context = context;
        this.fragment = fragment;
        this.layoutType = layoutType;
    }

    @Override
    public int getLayoutType() {
        return layoutType;
    }

    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
    }

}
