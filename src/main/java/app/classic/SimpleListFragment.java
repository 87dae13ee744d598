/*
 * Shows files as a single-column list with a simpler adapter. It reuses the column list layout but
 * hides its header row and divider, so there are no column buttons or resizable separators.
 */
package app.classic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.views.PListView;

import app.ui.adapter.SimpleFileAdapter;

public class SimpleListFragment extends FileListFragment  {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.content_list, container,
                false);
        initViews(fragmentView);
        return fragmentView;
    }


    /**
     * INVISIBLE hides the list during a refresh but keeps its space in the layout.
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
     * The adapter and key handling are wired the same way as in the column list, but without sort
     * header labels or drag separators.
     */
    public final void initViews(View fragmentView) {
        rootView = (PListView) fragmentView.findViewById(R.id.node_list);
        adapter = new SimpleFileAdapter(activity, this, pathChanger, this,
                rootView, selector);
        adapter.setSortListener(this);
        ((ListView) rootView).setAdapter(adapter);
        ((PListView) rootView).initKeyHandler(this, pathChanger);
        ((PListView) rootView).setListKeyControlListener(adapter);


        // GONE removes the unused header and divider from the layout, so the list takes their
        // space.
        fragmentView.findViewById(R.id.node_list_title).setVisibility(View.GONE);
        fragmentView.findViewById(R.id.line).setVisibility(View.GONE);
    }

    /**
     * The list's own measured width, because the header is hidden. It is 0 before layout.
     */
    public int getListWidth() {
        return rootView.getMeasuredWidth();
    }

}
