/*
 * A grid layout manager that also records an item view type. It reports that type through
 * LayoutHost.getLayoutType and builds the matching view holder for it. Only the six-argument
 * constructor sets the context, the fragment and the type. The other two constructors leave the
 * type at 0, and createViewHolder returns null for that type. setItemViewType changes which layout
 * the next createViewHolder call inflates.
 */
package com.melsavio.phoenix_one.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.LayoutHost;

import com.melsavio.filemanager.R;
import com.melsavio.phoenix_one.adapter.holder.ContentAlbumVideoHolder;
import com.melsavio.phoenix_one.adapter.holder.ContentGridItemHolder;
import com.melsavio.phoenix_one.adapter.holder.ContentListHolder;
import com.melsavio.phoenix_one.adapter.holder.ContentSimpleListHolder;
import com.melsavio.phoenix_one.fragment.FragmentPhoenixOneContent;

public class PhoenixOneLayoutManager extends GridLayoutManager implements LayoutHost {

    /**
     * This is the context used to inflate holder layouts. It is set only by the six-argument
     * constructor.
     */
    public Context context;
    /**
     * Only the holder for type 1002 receives this fragment.
     */
    public FragmentPhoenixOneContent content;
    /**
     * This one value decides both what getLayoutType reports and which layout createViewHolder
     * inflates.
     */
    public int itemViewType;

    public PhoenixOneLayoutManager(Context context, AttributeSet attrs, int defStyleAttr,
                                   int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

    }

    public PhoenixOneLayoutManager(Context context, int spanCount, int orientation,
                                   boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    public PhoenixOneLayoutManager(Context context, int spanCount, int orientation,
                                   boolean reverseLayout, int itemViewType, FragmentPhoenixOneContent content) {
        this(context, spanCount, orientation, reverseLayout);
        this.context = context;
        this.content = content;
        this.itemViewType = itemViewType;
    }


    @Override
    public int getLayoutType() {
        return itemViewType;
    }

    /**
     * Each case inflates with attachToRoot false, so the parent supplies layout params but
     * RecyclerView adds the view itself. For example, type 1001 inflates
     * phoenix_one_content_simple_list_item into a ContentSimpleListHolder. Any type outside 1000
     * to 1003 returns null.
     */
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        switch (itemViewType){
            case 1000:
                return  new ContentGridItemHolder(LayoutInflater.from(context).inflate(R.layout.phoenix_one_content_grid_item, parent, false));

            case 1001:
                return  new ContentSimpleListHolder(LayoutInflater.from(context).inflate(R.layout.phoenix_one_content_simple_list_item, parent, false));

            case 1002:
                 // Unlike the other holders, the list holder is given the content fragment before
                 // it is returned.
                 ContentListHolder holder =  new ContentListHolder(LayoutInflater.from(context).inflate(R.layout.content_list_item, parent, false));
                holder.setFragment(content);
                return holder;

            case 1003:
                return  new ContentAlbumVideoHolder(LayoutInflater.from(context).inflate(R.layout.content_album_item, parent, false));

        }
        return null;
    }

    /**
     * Holders that already exist are not rebuilt here. Only later createViewHolder calls see the
     * new type.
     */
    public void setItemViewType(int itemViewType) {
        this.itemViewType = itemViewType;
    }

}
