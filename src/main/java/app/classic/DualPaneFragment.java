/*
 * Shows two collapsible grids fed from one node list, plus a collapsible list of suggested apps
 * that are not installed on the device. updateNodes asks the subclass's splitItems for a storage
 * half and a category half, hides the header of any empty half, hands each half to its child grid
 * and then rebuilds the suggested-apps list. bindViews sets the header fields during onCreateView,
 * but the two grids are only looked up in onStart, so updateNodes returns early until the headers
 * exist and skips any grid that is still null. Clicking a header toggles its section and swaps the
 * arrow icon; tapping a suggested app opens its market page.
 */
package app.classic;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.R;
import com.melsavio.filemanager.fragments.FragmentGridView;

import app.desktop2.FileNode;
import app.ui.callbacks.ItemsListener;
import app.util.DeviceUtils;
import app.util.GameHelperManager;
import app.util.UserPaidState;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Callback;

import java.util.ArrayList;
import java.util.List;

public class DualPaneFragment extends FileListFragment implements ItemsListener {

    /**
     * Header rows for the three sections, assigned in bindViews; each one is also a click target
     * handled by onClick through its id.
     */
    public LinearLayout storageLabel;
    public LinearLayout categoryLabel;
    public LinearLayout topAppsLabel;
    public LinearLayout topAppsContainer;

    public TextView storageLabelText;
    public TextView categoryLabelText;
    public TextView topAppsLabelText;
    /**
     * Child grid fragments resolved by id in onStart; they stay null before then.
     */
    public FragmentGridView storageGrid;
    public FragmentGridView categoryGrid;

    // Supplied by subclasses.
    public int getLabel1TextRes() {
        throw null;
    }

    // Supplied by subclasses.
    public int getLabel2TextRes() {
        throw null;
    }

    /**
     * Default title of the third section; subclasses may override it, and bindViews reads it
     * during onCreateView.
     */
    public int getTopAppsTitleRes() {
        return R.string.topapps;
    }

    // Supplied by subclasses; must return exactly two lists (storage, category).
    public List<List<FileNode>> splitItems(List<FileNode> items) {
        throw null;
    }

    // Supplied by subclasses.
    public void setupPanes() {
        throw null;
    }

    /**
     * Both flags belong to FileListFragment and are set before any view is created.
     */
    public DualPaneFragment() {
        dragEnabled = false;
        isDirty = false;
    }

    public static void openMarketPage(String appId, String from) {
        try {
            if (TextUtils.isEmpty(appId)) return;
            Uri uri = Uri.parse("market://details?id=" + appId + "&referrer=utm_source%3D" + from);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // The intent is pinned to one store package, so no chooser appears. If that package is
            // absent, startActivity throws, and the catch below prints the exception and drops it.
            intent.setPackage("com.android.vending");
            // NEW_TASK is required because the activity is started from the application context
            // rather than from an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            FileManagerApplication.getInstance().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the category grid is updated here, always on the UI thread. When getActivity() is null the nodes
     * are dropped.
     */
    @Override
    public void onItems(List<FileNode> nodes) {
        // The nodes go to the category grid unsplit. Header visibility, the storage grid and the
        // suggested-apps list are left as they are, unlike in updateNodes.
        if (getActivity() != null) getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (categoryGrid != null) categoryGrid.updateNodes(nodes, false, false, null);
            }
        });
    }

    @Override
    public void updateNodes(final List<FileNode> items, final boolean keepScroll, boolean force, ArrayList<String> extraNames) {
        // The labels are null until bindViews runs in onCreateView, so updates that arrive before
        // the view exists are ignored.
        if (storageLabel == null || categoryLabel == null) {
            return;
        }

        // Index 0 feeds the storage grid and index 1 the category grid. A null result or one of
        // any other size aborts the whole update, so grids and headers keep their previous state.
        List<List<FileNode>> dataArray = splitItems(items);

        if (dataArray == null || dataArray.size() != 2) {
            return;
        }

        // A null or empty half hides only its header. The grid below still receives that half,
        // null included.
        if (dataArray.get(0) == null || dataArray.get(0).size() == 0) {
            storageLabel.setVisibility(View.GONE);
        } else {
            storageLabel.setVisibility(View.VISIBLE);
        }

        if (dataArray.get(1) == null || dataArray.get(1).size() == 0) {
            categoryLabel.setVisibility(View.GONE);
        } else {
            categoryLabel.setVisibility(View.VISIBLE);
        }

        if (storageGrid != null) {
            // keepScroll passes through, but force and extraNames do not: each child grid always
            // gets false and null.
            storageGrid.updateNodes(dataArray.get(0), keepScroll, false, null);
        }

        if (categoryGrid != null) {
            categoryGrid.updateNodes(dataArray.get(1), keepScroll, false, null);
        }

        // The suggested-apps section is rebuilt on every node update, so install state is checked
        // again each time.
        updateTopApps();
    }

    @Override
    public void clearAndRefresh() {
        // Needs onStart to have run already, because both grids must be non-null.
        storageGrid.clearAndRefresh();
        categoryGrid.clearAndRefresh();
    }

    @Override
    public void onClick(View v) {
        // For the grid sections, toggleVisibility returns the new state. The arrow points down
        // when the section is shown and right when it is hidden.
        switch (v.getId()) {
            case R.id.label1: {
                boolean visible = storageGrid.toggleVisibility();
                int res = visible ? R.drawable.down_disable : R.drawable.arrow_right_fat;
                Drawable drawable = activity.getResources().getDrawable(res);
                // Bounds must be set by hand because setCompoundDrawables, unlike its
                // WithIntrinsicBounds variant, draws nothing for a drawable that has no bounds.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                storageLabelText.setCompoundDrawables(drawable, null, null, null);
            }
            break;

            case R.id.label2: {
                boolean visible = categoryGrid.toggleVisibility();
                int res = visible ? R.drawable.down_disable : R.drawable.arrow_right_fat;
                Drawable drawable = activity.getResources().getDrawable(res);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                categoryLabelText.setCompoundDrawables(drawable, null, null, null);
            }
            break;

            case R.id.label3: {
                // The third section has no grid, so the container's visibility is flipped directly
                // and then read back to pick the arrow.
                topAppsContainer.setVisibility(topAppsContainer.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                int res = topAppsContainer.getVisibility() == View.VISIBLE ? R.drawable.down_disable : R.drawable.arrow_right_fat;
                Drawable drawable = activity.getResources().getDrawable(res);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                topAppsLabelText.setCompoundDrawables(drawable, null, null, null);
            }
            break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = null;
        // The layout is chosen by DeviceUtils.hasPhoenixService(). Both layouts must supply every
        // id used by bindViews and onStart.
        if (DeviceUtils.hasPhoenixService()) {
            content = inflater.inflate(R.layout.phoenixos_content_double, container, false);
        } else {
            content = inflater.inflate(R.layout.content_double, container, false);
        }
        bindViews(content);
        return content;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The grids are child fragments declared in the layout, so they are found here rather than
        // in onCreateView. Each grid gets its own SelectionController and reports to this fragment
        // as its parent listener.
        storageGrid = (FragmentGridView) getChildFragmentManager().findFragmentById(R.id.content1);
        storageGrid.setSelectionController(new SelectionController(activity, null));
        storageGrid.setParentListener(this);
        categoryGrid = (FragmentGridView) getChildFragmentManager().findFragmentById(R.id.content2);
        categoryGrid.setSelectionController(new SelectionController(activity, null));
        categoryGrid.setParentListener(this);
        // setupPanes runs last because subclasses configure the grids assigned just above.
        setupPanes();
    }

    /**
     * Refreshes whichever grid is not sourcePane. Any pane other than storageGrid, null included,
     * causes the storage grid to refresh.
     */
    public void refreshOtherPane(FragmentGridView sourcePane) {
        if (storageGrid == sourcePane) {
            categoryGrid.clearAndRefresh();
        } else {
            storageGrid.clearAndRefresh();
        }
    }

    /**
     * Each header holds its own child with id label_text, so each lookup is scoped to that header
     * rather than to target. The subclass label resources are read here, during onCreateView.
     */
    public final void bindViews(View target) {
        storageLabel = (LinearLayout) target.findViewById(R.id.label1);
        storageLabelText = (TextView) storageLabel.findViewById(R.id.label_text);
        storageLabelText.setText(getLabel1TextRes());
        storageLabel.setOnClickListener(this);
        categoryLabel = (LinearLayout) target.findViewById(R.id.label2);
        categoryLabelText = (TextView) categoryLabel.findViewById(R.id.label_text);
        categoryLabelText.setText(getLabel2TextRes());
        categoryLabel.setOnClickListener(this);
        topAppsContainer = (LinearLayout) target.findViewById(R.id.content3);
        topAppsLabel = (LinearLayout) target.findViewById(R.id.label3);
        topAppsLabelText = (TextView) topAppsLabel.findViewById(R.id.label_text);
        topAppsLabelText.setText(getTopAppsTitleRes());
        topAppsLabel.setOnClickListener(this);
    }

    public final void updateTopApps() {
        // Entries come from a shared singleton; their count and each entry's toString are joined
        // into a single log line.
        List<GameHelperManager.GameEntry> appList = GameHelperManager.getInstance().getGames();
        String appDesc = "updateTopAppsUI: size=" + appList.size();
        for (GameHelperManager.GameEntry app : appList) {
            appDesc += app.toString();
        }
        Log.i("Robin", appDesc);
        // The header's visibility before this call decides below whether the container should be
        // reopened.
        boolean oldVisible = topAppsLabel.getVisibility() == View.VISIBLE;
        // The whole section is hidden when there are no entries or when the user has paid.
        if (appList.isEmpty() || UserPaidState.getInstance().isPaid()) {
            topAppsLabel.setVisibility(View.GONE);
            topAppsContainer.setVisibility(View.GONE);
        } else {
            topAppsLabel.setVisibility(View.VISIBLE);
            // The container is forced open only when the header was hidden before. A section the
            // user collapsed therefore stays collapsed across refreshes.
            if (!oldVisible) topAppsContainer.setVisibility(View.VISIBLE);
            // Rows are rebuilt from scratch, so repeated updates do not duplicate them.
            topAppsContainer.removeAllViews();
            for (int i = 0; i < appList.size(); i ++) {
                GameHelperManager.GameEntry app = appList.get(i);
                PackageManager pm = FileManagerApplication.getInstance().getPackageManager();
                // A non-null launch intent means the package is already installed.
                Intent intent = pm.getLaunchIntentForPackage(app.appId);
                // Only apps that are not installed yet are offered.
                if (intent != null) continue;
                // The row is inflated without a parent, so the root layout attributes from its XML
                // are not applied; addView then gives it the container's default params.
                LinearLayout item = (LinearLayout) LayoutInflater.from(FileManagerApplication.getInstance()).inflate(R.layout.topapps_item, null);
                ImageView appIcon = (ImageView) item.findViewById(R.id.app_icon);
                TextView appTitle = (TextView) item.findViewById(R.id.app_name);
                TextView appDescView = (TextView) item.findViewById(R.id.app_description);
                // The icon loads asynchronously from logoUrl. Both callbacks are empty, so a
                // failed load leaves the ImageView as it was.
                Picasso.with(FileManagerApplication.getInstance()).load(app.logoUrl).into(appIcon, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {

                    }
                });
                appTitle.setText(app.name);
                appDescView.setText(app.description);
                // The lambda captures this iteration's entry, so each row opens its own app.
                item.setOnClickListener(v -> {
                    openTopApp(app, v);
                });
                topAppsContainer.addView(item);
            }
        }
    }

    public static void openTopApp(GameHelperManager.GameEntry entry, View v) {
        // The referrer source is fixed, and the clicked view is not used.
        openMarketPage(entry.appId, "filemanager");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
