/*
 * Shows the current folder's files as a grid. It inflates the grid layout, attaches a grid adapter
 * that reports mode and sort changes back to this fragment, and hooks up keyboard control. It also
 * switches a placeholder text between loading and empty messages.
 */
package app.classic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.views.PGridView;

import app.ui.adapter.FileListAdapter;
import app.ui.adapter.GridFileAdapter;

public class GridContentFragment extends FileListFragment implements
        FileListAdapter.ModeListener {

    /**
     * Placeholder shown over the grid. The null checks below let the show and hide calls run
     * before the view exists.
     */
    public TextView emptyText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.content_grid, container,
                false);
        initViews(fragmentView);
        return fragmentView;
    }

    public final void initViews(final View fragmentView) {


        rootView = (PGridView) fragmentView.findViewById(R.id.node_list);

        emptyText = (TextView) fragmentView.findViewById(R.id.empty_grid_text);

        // The adapter gets the fragment, path changer, grid and selector. This fragment listens to
        // both its mode changes and its sort changes.
        adapter = new GridFileAdapter(activity, this, pathChanger,
                rootView, selector);

        adapter.setModeListener(this);

        adapter.setSortListener(this);

        ((GridView) rootView).setAdapter(adapter);

        ((PGridView) rootView).initControls(this, pathChanger);

        ((PGridView) rootView).setListKeyControlListener(adapter);
    }

    /**
     * Passes the width to the grid, and does nothing before initViews has run.
     */
    public void setColumnWidth(int width) {
        if (rootView != null)
            ((PGridView) rootView).setColumnWidth(width);
    }

    /**
     * INVISIBLE hides the grid during a refresh but keeps its space in the layout.
     */
    @Override
    public void setRefreshing2(final boolean flag) {
        if (flag) {
            rootView.setVisibility(View.INVISIBLE);
        } else {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Either way the placeholder becomes visible. Only its text changes, between the loading
     * message and the no-file message.
     */
    public void showLoadingState(boolean show) {
        if (emptyText != null) {
            if (show)
                emptyText.setText(R.string.content_loading);
            else
                emptyText.setText(R.string.no_file);
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * GONE removes the placeholder from the layout entirely.
     */
    public void hideEmptyText() {
        if (emptyText != null) {
            emptyText.setVisibility(View.GONE);
        }
    }

}
