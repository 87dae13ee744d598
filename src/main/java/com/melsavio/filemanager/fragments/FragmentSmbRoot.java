/*
 * Shows a one-column list of SMB entries under a header whose name and network location columns
 * can be resized by dragging a separator, with widths kept per orientation. onCreateView binds the
 * views, builds the item list, reads default widths and sets up the adapter; updateNodes later
 * rebuilds the list through updateSmbList. Drag callbacks run onDragStart, then onDragMove, then
 * onDragEnd into resizeColumns, which clamps the offset and, on drag end, stores the widths.
 * applyLayoutWidths reads those widths back when the view is built and after each orientation
 * change. Presses on the list select a row or, for an SmbNode, hand it to pathChanger.
 */
package com.melsavio.filemanager.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;

import app.classic.FileListFragment;
import app.home.list.SmbSectionItem;
import app.ui.GestureDetector2;
import app.ui.adapter.SmbRootAdapter;
import app.storage.StorageConfig;
import app.ui.callbacks.GestureListener;
import app.util.DeviceUtils;
import app.device.NetworkUtils;
import app.util.PreferenceStore;
import app.desktop2.FileNode;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.core.SmbNode;
import com.melsavio.filemanager.views.DragLineImageView;
import com.melsavio.phone.views.PRecyclerView;

import history.HistoryManager;

import app.model.ClickEvent;
import app.model.HitResult;

import java.util.ArrayList;
import java.util.List;

public class FragmentSmbRoot extends FileListFragment implements GestureListener, GestureDetector2.GestureListener {

    @BindView(R.id.clas_name_text)
    public TextView mClasNameText;
    @BindView(R.id.clas_smb_name)
    public LinearLayout mClasSmbName;
    @BindView(R.id.clas_sep_name_location)
    public DragLineImageView mClasSepNameLocation;
    @BindView(R.id.clas_smb_address)
    public TextView mClasSmbAddress;
    @BindView(R.id.clas_network_location)
    public LinearLayout mClasNetworkLocation;
    @BindView(R.id.classical_smb_container)
    public PRecyclerView mClassicalSmbContainer;

    /**
     * Set in onAttach and used for resources, preferences and the adapter, so the view-building
     * methods depend on attach having run first.
     */
    public Context context;
    public SmbRootAdapter adapter2;
    public LinearLayout.LayoutParams flexNetParams;
    public LinearLayout.LayoutParams defaultNameParams;
    public LinearLayout.LayoutParams defaultNetParams;
    /**
     * nameParams and netParams are the live params that the drag code edits; every
     * applyLayoutWidths call replaces them with new objects.
     */
    public LinearLayout.LayoutParams nameParams;
    public LinearLayout.LayoutParams netParams;
    public LinearLayout.LayoutParams fixedNameParams;
    public int nameWidth;
    public int netLocationWidth;
    /**
     * Only assigned in the branch of applyLayoutWidths that runs when no width is saved; a saved
     * width leaves the previous value.
     */
    public boolean fitsSideBySide;
    public HitResult selectedHolder;
    /**
     * Widths captured at drag start. resizeColumns always offsets from these, not from the current
     * widths, so each move applies the total drag distance exactly once.
     */
    public int nameStartWidth;
    public int netStartWidth;
    public float dragStartX;
    public boolean dragStartPortrait;
    public Unbinder unbinder;
    public List<FileNode> smbItems;
    public GridLayoutManager layoutManager;

    public static FragmentSmbRoot newInstance() {
        Bundle args = new Bundle();
        FragmentSmbRoot fragment = new FragmentSmbRoot();
        fragment.setArguments(args);
        return fragment;
    }

    public FragmentSmbRoot() {
        dragEnabled = false;
        isDirty = false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientation is recomputed before applyLayoutWidths because that method loads the widths
        // saved under the current orientation's key.
        isPortrait = (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
        applyLayoutWidths();
        // 仅在 adapter2 非 null 且列表非空时刷新
        if (adapter2 != null && adapter2.getItemCount() != 0) {
            adapter2.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View classicalSmb = inflater.inflate(R.layout.classical_smb_layout, container, false);
        unbinder = ButterKnife.bind(this, classicalSmb);
        // Null nodes mean the list starts with only the history block, if there is one.
        buildItems(null);  // 只有历史记录
        // Views must be bound first because initWidths reads their layout params. The gesture
        // listener is attached last, after the adapter exists.
        initWidths();
        setupAdapter();
        mClassicalSmbContainer.setGestureListener(context, this);
        return classicalSmb;
    }
    @Override
    public void updateNodes(List<FileNode> nodes, boolean updateHistory,
                            boolean userSearching, ArrayList<String> subAdd) {
        updateSmbList(nodes);  // 内部处理 null
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }
    public void updateSmbList(List<FileNode> smbNodes) {
            // buildItems always creates a new list, so the adapter gets a fresh list even when
            // smbNodes is null or empty.
            buildItems(smbNodes);
            if (adapter2 != null) {
                adapter2.setItems(smbItems);
            }
    }
    @Override
    public void onItemSelected2(ClickEvent clickEvent) {
        int action = clickEvent.getId();
        // Dispatches on the clicked view id. Stretch toggles navigation, new folder and paste only
        // show a not-supported toast, and any of the four exit ids reattaches pathChanger and
        // returns focus to the list.
        if (action == R.id.stretch_button) {
            activity.fileFragment.onNavigationToggled(clickEvent.title);
        } else if (action == R.id.new_folder || action == R.id.paste) {
            Toast.makeText(context, context.getString(R.string.not_support_action), Toast.LENGTH_SHORT).show();
        } else if (action == R.id.exit || action == R.id.exit1 || action == R.id.exit2 || action == R.id.exit3) {
            pathChanger.onAttach();
            requestListFocus();
        }
    }

    @Override
    public boolean onPrimaryPress(MotionEvent event) {
        if (mClassicalSmbContainer == null) return false;
        HitResult hitResult = mClassicalSmbContainer.findItemAt(event.getX(), event.getY());
        if (hitResult == null) return false;
        // Keeps one row selected: the previous selection is cleared before the hit row is marked
        // and remembered.
        if (selectedHolder != null) {
            selectedHolder.view.setSelected(false);
        }
        View childView = hitResult.view;
        if (childView != null) {
            childView.setSelected(true);
            selectedHolder = hitResult;
            return true;
        }
        return false;
    }

    @Override
    public boolean onFingerPress(MotionEvent event) {
        if (mClassicalSmbContainer == null) return false;
        HitResult hitResult = mClassicalSmbContainer.findItemAt(event.getX(), event.getY());
        if (hitResult == null) return false;
        if (selectedHolder != null) {
            selectedHolder.view.setSelected(false);
        }
        int position = hitResult.position;
        // A hit with position -1 is reported as unhandled, but the earlier selection has already
        // been cleared.
        if (position == -1) return false;
        List<FileNode> nodes = adapter2.getItems();
        FileNode node = nodes.get(position);
        if (node instanceof SmbNode) {
            pathChanger.showItem(node, true);
        }
        // Any row with a valid position consumes the press, including section rows and nodes that
        // open nothing.
        return true;
    }

    @Override
    public boolean onSecondaryPress(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onLongPress(MotionEvent event) {
        return false;
    }

    @Override
    public void onDragMove(float x, float y, int id) {
        // Drags are ignored if the orientation changed since the last onDragStart, so widths
        // measured in one orientation are never applied to the other.
        if (dragStartPortrait != isPortrait) return;
        // The cast truncates toward zero, so a move of 10.7 pixels resizes by 10.
        int deltaX = (int) (x - dragStartX);
        // Preview only. onDragEnd passes save=true and persists the widths.
        resizeColumns(deltaX, id, false);
    }

    @Override
    public void onDragEnd(float x, float y, int id) {
        if (dragStartPortrait != isPortrait) return;
        int deltaX = (int) (x - dragStartX);
        resizeColumns(deltaX, id, true);
    }

    @Override
    public void onDragStart(float x, float y, int id) {
        dragStartX = x;
        dragStartPortrait = isPortrait;
        // Pins the name column to its on-screen width, replacing the width 0 given to nameParams,
        // so the drag starts from what is shown. Start widths are recorded only for the separator
        // id, the only id that resizeColumns changes.
        nameParams.width = mClasSmbName.getMeasuredWidth();
        mClasSmbName.setLayoutParams(nameParams);
        if (id == R.id.clas_sep_name_location) {
            nameStartWidth = mClasSmbName.getMeasuredWidth();
            netStartWidth = mClasNetworkLocation.getMeasuredWidth();
        }
    }

    // ==================== 内部方法 ====================

    public final void setupAdapter() {
        adapter2 = new SmbRootAdapter(context, pathChanger, this);
        // A span count of 1 makes a single-column list.
        layoutManager = new GridLayoutManager(context, 1);
        mClassicalSmbContainer.setLayoutManager(layoutManager);
        mClassicalSmbContainer.setAdapter(adapter2);
        adapter2.notifyDataSetChanged();
    }

    public final void initWidths() {
        nameWidth = context.getResources().getDimensionPixelSize(R.dimen.smb_list_name_width);
        netLocationWidth = context.getResources().getDimensionPixelSize(R.dimen.smb_list_net_location_width);
        defaultNameParams = (LinearLayout.LayoutParams) mClasSmbName.getLayoutParams();
        defaultNetParams = (LinearLayout.LayoutParams) mClasNetworkLocation.getLayoutParams();
        fixedNameParams = new LinearLayout.LayoutParams(nameWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Fallback pair for narrow screens: a fixed-width name column and a network location
        // column with weight 1 that fills the rest.
        flexNetParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        applyLayoutWidths();
    }

    public final void applyLayoutWidths() {
        mClasSepNameLocation.setDragLineListener(this);
        nameParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        netParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        // A stored name width of 0, the default when nothing is saved, means no drag was saved for
        // this orientation, so the default layout is computed instead.
        int savedNameWidth = loadNameWidth();
        if (savedNameWidth > 0) {
            nameParams.width = savedNameWidth;
            netParams.width = loadNetLocationWidth();
            mClasSmbName.setLayoutParams(nameParams);
            mClasNetworkLocation.setLayoutParams(netParams);
            return;
        }
        int screenWidth = DeviceUtils.getScreenSize(activity).x;
        // Example: a 1000 px screen, netLocationWidth 400 and navigationWidth 300 leave 300. With
        // nameWidth 350 the narrow pair is used and fitsSideBySide becomes false.
        int available = screenWidth - netLocationWidth - StorageConfig.navigationWidth;
        if (available < nameWidth) {
            mClasSmbName.setLayoutParams(fixedNameParams);
            mClasNetworkLocation.setLayoutParams(flexNetParams);
            fitsSideBySide = false;
        } else {
            mClasSmbName.setLayoutParams(defaultNameParams);
            mClasNetworkLocation.setLayoutParams(defaultNetParams);
            fitsSideBySide = true;
        }
    }

    public final void resizeColumns(int deltaX, int id, boolean save) {
        if (id == R.id.clas_sep_name_location) {
            // Example: with a minimum of 100, start widths 200 and 300 and a drag of -150, the
            // offset becomes -100, giving widths 100 and 400.
            deltaX = clampDragOffset(nameStartWidth, netStartWidth, deltaX);
            nameParams.width = nameStartWidth + deltaX;
            netParams.width = netStartWidth - deltaX;
            mClasSmbName.setLayoutParams(nameParams);
            mClasNetworkLocation.setLayoutParams(netParams);
        }
        // Saving writes whatever nameParams and netParams hold, even for other ids. The adapter is
        // redrawn on every call, both preview and save.
        if (save) {
            saveNameWidth(nameParams.width);
            saveNetLocationWidth(netParams.width);
        }
        adapter2.notifyDataSetChanged();
    }

    /**
     * 构建列表数据：历史记录与传入的 SMB 节点
     */
    public final void buildItems(List<FileNode> smbNodes) {
        smbItems = new ArrayList<>();

        // 历史记录
        List<FileNode> history = HistoryManager.getInstance(context).getHistory();
        if (history != null && !history.isEmpty()) {
            if (NetworkUtils.isConnected(getContext())) {
                smbItems.add(new SmbSectionItem(1));
                smbItems.addAll(history);
                smbItems.add(new SmbSectionItem(2));
            }
        }
        if (smbNodes != null && !smbNodes.isEmpty()) {
            smbItems.addAll(smbNodes);
        }
    }
    public final int clampDragOffset(int childStartW, int parentStartW, int offset) {
        final int MIN_WIDTH = getResources().getDimensionPixelSize(R.dimen.navigation_smallest_width);
        int newLeftWidth = childStartW + offset;
        // Limits the offset so neither column ends below MIN_WIDTH. Example: minimum 100, start
        // widths 200 and 300, offset +250. The name width of 450 passes, but 300 minus 250 is 50,
        // so the offset becomes 200, giving 400 and 100.
        if (newLeftWidth < MIN_WIDTH) {
            offset = MIN_WIDTH - childStartW;
        } else if (parentStartW - offset <= MIN_WIDTH) {
            offset = parentStartW - MIN_WIDTH;
        }
        return offset;
    }

    public final void saveNameWidth(int nameWidth) {
        String key;
        // The key depends on orientation, so portrait and landscape widths are stored apart; the
        // load methods read the same keys.
        if (isPortrait) {
            key = "SAVED:SMB:ROOT:NAME:WIDTH:KEY:PORTRAIT";
        } else {
            key = "SAVED:SMB:ROOT:NAME:WIDTH:KEY:LANDSCAP";
        }
        PreferenceStore.putInt(context, key, nameWidth);
    }

    public final void saveNetLocationWidth(int netLocationWidth) {
        String key;
        if (isPortrait) {
            key = "SAVED:SMB:ROOT:NET:LOCATION:WIDTH:KEY:PORTRAIT";
        } else {
            key = "SAVED:SMB:ROOT:NET:LOCATION:WIDTH:KEY:LANDSCAPE";
        }
        PreferenceStore.putInt(context, key, netLocationWidth);
    }

    public final int loadNameWidth() {
        String key;
        if (isPortrait) {
            key = "SAVED:SMB:ROOT:NAME:WIDTH:KEY:PORTRAIT";
        } else {
            key = "SAVED:SMB:ROOT:NAME:WIDTH:KEY:LANDSCAP";
        }
        // Returns 0 when nothing is stored, which applyLayoutWidths treats as no saved width.
        return PreferenceStore.getInt2(context, key, 0);
    }

    public final int loadNetLocationWidth() {
        String key;
        if (isPortrait) {
            key = "SAVED:SMB:ROOT:NET:LOCATION:WIDTH:KEY:PORTRAIT";
        } else {
            key = "SAVED:SMB:ROOT:NET:LOCATION:WIDTH:KEY:LANDSCAPE";
        }
        // Defaults to 0 as well, but it is only read after a positive name width has been found.
        return PreferenceStore.getInt2(context, key, 0);
    }

    // ==================== 公开访问方法 ====================

    public boolean isFitsSideBySide() {
        return fitsSideBySide;
    }

    public HitResult getSelectedHolder() {
        return selectedHolder;
    }
}
