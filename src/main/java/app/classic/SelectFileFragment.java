/*
 * Picks files with a ClassicalFragment. The fragment argument "is_multi_select_mode" sets
 * actionType to 3 for multi-select or 2 otherwise, and a file-selection toolbar is paired with the
 * regular one.
 */
package app.classic;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.views.ToolBarForSelectFile;
import com.melsavio.filemanager.views.ToolBarView;

public class SelectFileFragment extends ClassicalFragment {

    @Override
    public void initializeFromIntent(Bundle bundle) {
        // getArguments() must be non-null here. Message 1 goes to the inherited handler after 100
        // ms.
        this.actionType = getArguments().getBoolean("is_multi_select_mode", false) ? 3 : 2;
        this.handler.sendEmptyMessageDelayed(1, 100L);
    }

    @Override
    public void initToolBar(View container) {
        this.toolBar = new ToolBarView(getActivity(), this);
        this.toolBar.setToolBarListener(this);
        this.toolBar.setNodeListener(this);
        ToolBarForSelectFile selectBar = new ToolBarForSelectFile(getActivity(), this, this);
        this.toolBar.setBrother(selectBar);
        // Each toolbar holds the other as its brother, but only the selection bar is added to the
        // container, filling it with -1 (MATCH_PARENT) both ways.
        selectBar.setBrother(this.toolBar);
        LinearLayout toolContainer = (LinearLayout) container.findViewById(R.id.tool_bar_container);
        toolContainer.addView(selectBar, new LinearLayout.LayoutParams(-1, -1));
        toolContainer.setVisibility(View.VISIBLE);
    }
}
