/*
 * File list pane that shows a folder as a grid. onCreateView inflates one of two grid layouts, and
 * initList hooks a GridFileAdapter, the pane's controls and key handling onto the PGridView inside
 * it. When the grid reports a new position, the parent dual-pane fragment, if one is set,
 * refreshes its other pane before the item is selected and opened. The remaining methods let the
 * parent hide, show and resize the grid.
 */
package com.melsavio.filemanager.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.views.PGridView;

import app.classic.FileListFragment;
import app.classic.DualPaneFragment;

import app.util.DeviceUtils;

import app.ui.adapter.GridFileAdapter;

public class FragmentGridView extends FileListFragment {
    public DualPaneFragment parentListener;

    @Override
    public void setRefreshing2(boolean refreshing) {
        // 4 and 0 are View.INVISIBLE and View.VISIBLE, so while refreshing the grid is hidden but
        // keeps its space.
        rootView.setVisibility(refreshing ? 4 : 0);
    }

    @Override
    public void onPositionChanged(int tag) {
        // parentListener stays null until setParentListener is called, and then only this pane is
        // updated.
        if (parentListener != null) {
            parentListener.refreshOtherPane(this);
        }
        adapter.selectAndOpen(tag);
        adapter.notifyDataSetChanged();
    }

    /**
     * The parameter shadows the rootView field: the field is set to the node_list grid inside the
     * inflated layout. The adapter takes activity, pathChanger and selector as they are at this
     * moment.
     */
    public final void initList(View rootView) {
        this.rootView = (PGridView) rootView.findViewById(R.id.node_list);
        this.adapter = new GridFileAdapter(activity, this, pathChanger, this.rootView, selector);
        adapter.setSortListener(this);
        ((GridView) this.rootView).setAdapter(adapter);
        ((PGridView) this.rootView).initControls(this, pathChanger);
        ((PGridView) this.rootView).setListKeyControlListener(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Either layout must contain a node_list PGridView, which initList looks up.
        View rootView = DeviceUtils.hasPhoenixService() ? inflater.inflate(R.layout.phoenixos_content_grid_only, container, false) :
                inflater.inflate(R.layout.content_grid_only, container, false);
        initList(rootView);
        return rootView;
    }

    /**
     * Returns whether the grid is visible afterwards, or false when there is no view yet. isShown
     * also checks ancestors, so a grid hidden only by a parent is set VISIBLE and true is
     * returned. GONE, unlike setRefreshing2, gives up the grid's space.
     */
    public boolean toggleVisibility() {
        if (rootView != null) {
            if (rootView.isShown()) {
                rootView.setVisibility(View.GONE);
                return false;
            } else {
                rootView.setVisibility(View.VISIBLE);
                return true;
            }
        }
        return false;
    }

    /**
     * Needs initList to have run, since rootView is cast to PGridView.
     */
    public void applyColumnWidth(int width) {
        ((PGridView) rootView).setColumnWidth(width);
    }

    public void setParentListener(DualPaneFragment parentListener) {
        this.parentListener = parentListener;
    }
}
