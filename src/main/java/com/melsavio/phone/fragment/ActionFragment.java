/*
 * Abstract base for fragments that inflate a layout chosen by the subclass, bind its views with
 * ButterKnife and keep a BrowseHistory of FileNode entries. onCreateView inflates getLayoutId(),
 * binds the views, then passes the root to initViews. onDestroyView releases that binding. The
 * portrait flag is read in onCreate and refreshed on each configuration change. Subclasses supply
 * the default and current entries, key and back handling, and content refresh, while pushAction
 * and dispatchAction feed the history.
 */
package com.melsavio.phone.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import tint.StatusBarTinter;
import app.home.list.HomeListLoader;
import home.item.HomeItemsProvider;
import app.navigation.HomeEntryProvider;
import app.desktop2.FileNode;
import app.desktop2.HomeFolder;
import app.util.BrowseHistory;
import app.util.Logger2;

public abstract class ActionFragment extends Fragment {


    /**
     * Set in onCreateView and unbound in onDestroyView; it is null until the first view is
     * created, hence the null check there.
     */
    public Unbinder unbinder;
    /**
     * Created in the constructor, so subclasses never see it null.
     */
    public BrowseHistory actionManager;
    public FileNode pendingAction;
    /**
     * True when the orientation is Configuration.ORIENTATION_PORTRAIT, whose value is 1.
     */
    public boolean portrait;

    public ActionFragment() {
        this.actionManager = new BrowseHistory();
    }

    public abstract boolean onKeyDown(int i, KeyEvent keyEvent);

    public abstract boolean onKeyUp(int i, KeyEvent keyEvent);

    public abstract boolean onBackPressed2();

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        this.portrait = configuration.orientation == 1;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Read here because onConfigurationChanged only reports later changes, not the starting
        // orientation.
        this.portrait = getResources().getConfiguration().orientation == 1;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Logger2.debug("Fragment", "onCreate");
        View view = layoutInflater.inflate(getLayoutId(), viewGroup, false);
        // Binding happens before initViews so that subclasses find their @BindView fields already
        // filled.
        this.unbinder = ButterKnife.bind(this, view);
        initViews(bundle, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (this.unbinder != null) {
            this.unbinder.unbind();
        }
    }

    public void pushAction(FileNode fileNode) {
        this.actionManager.record(null, fileNode);
    }

    public abstract FileNode createDefaultAction();

    public abstract FileNode createCurrentAction();

    public abstract void onPageSelected(int i);

    public abstract void removeAction(FileNode fileNode);

    public abstract void addAction(FileNode fileNode);

    public abstract void refreshContent();

    public abstract int getLayoutId();

    public abstract void initViews(Bundle bundle, View view);

    public abstract int getMenuId();

    public abstract int getTitleResId();

    public void showInfoDialog() {
        StatusBarTinter statusBarTinter = new StatusBarTinter(getActivity());
        statusBarTinter.setLightMode(true);
        statusBarTinter.setColor(getTitleResId());
    }


    public void dispatchAction(FileNode fileNode) {
        // The current entry from createCurrentAction is recorded only when the history is empty
        // and the passed node is not one of the home types. The passed node itself is never
        // recorded here.
        if (this.actionManager.isEmpty() && !isSpecialAction(fileNode)) {
            fileNode = createCurrentAction();
            this.actionManager.record(null, fileNode);
        }

    }

    /**
     * Matches the four home folder, list and provider types; these skip the seeding in
     * dispatchAction.
     */
    public final boolean isSpecialAction(FileNode fileNode) {
        return (fileNode instanceof HomeFolder) || (fileNode instanceof HomeListLoader) || (fileNode instanceof
                HomeItemsProvider) || (fileNode instanceof HomeEntryProvider);
    }

    /**
     * ContentFragment implements this and calls onSelectionReset after each gesture it handles.
     */
    public interface Callback {
        void onSelectionChanged(int i);

        void onSelectionReset();
    }
}
