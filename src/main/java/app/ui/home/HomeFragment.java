/*
 * Builds a television-style home screen by placing FileNode views into rows of a MetroLayout.
 * onAttach takes the selection model and node manager from a ControllerProvider host. onCreateView
 * wires the layout, cursor and scroll view, classifies items and registers a refresh receiver, but
 * adds no row views. Views appear when populateRows runs, as reload does after reclassifying and
 * clearing rows. reloadMainItems swaps only the main row for shortcuts from a HomeItemsProvider.
 */
package app.ui.home;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import androidx.fragment.app.Fragment;

import com.melsavio.filemanager.R;
import com.melsavio.phone.receivers.ReceiverPhoneHomeRefresh;
import com.melsavio.television.receivers.ReceiverTelevisionHomeRefresh;
import com.melsavio.television.views.MetroCursorView;
import com.melsavio.television.views.MetroLayout;

import app.broadcast.LocalBroadcasts;
import app.desktop2.FileNode;
import app.filelist.NodeManager;
import app.filelist.SelectionModel;
import app.ui.Refresher;
import app.ui.callbacks.ControllerProvider;

import home.item.HomeItemsProvider;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment {

	public NodeManager presenter;
	public List<FileNode> mainItems = new ArrayList<>();//主页面图标位置
	public List<FileNode> topRowItems = new ArrayList<>();
	public List<FileNode> secondaryItems = new ArrayList<>();
	public List<FileNode> bottomItems = new ArrayList<>();
	public HorizontalScrollView scrollView;

	public ReceiverTelevisionHomeRefresh homeRefreshReceiver;
	public Context context;

	public static HomeFragment newInstance() {
		Bundle args = new Bundle();
		HomeFragment fragment = new HomeFragment();
		fragment.setArguments(args);
		return fragment;
	}

	public MetroLayout metroLayout;
	public ViewGroup container;

	public final void clearItems() {
		topRowItems.clear();
		mainItems.clear();
		secondaryItems.clear();
		bottomItems.clear();
	}

	/**
	 * Top items go to row code 2, with the third argument alternating by index, so three items get
	 * 0, 1 and 0.
	 */
	public final void addTopRow(ViewGroup container) {
		for (int i = 0; i < topRowItems.size(); i++) {
			View view = topRowItems.get(i).createView(context,container);
			addRow(view, 2, i % 2);
		}
	}

	/**
	 * Any receiver already held is unregistered first, so this fragment keeps at most one
	 * registration.
	 */
	public void registerRefreshReceiver() {
		if (homeRefreshReceiver != null) {
			unregisterRefreshReceiver();
		}
		homeRefreshReceiver = new ReceiverTelevisionHomeRefresh(this);
		LocalBroadcasts.register(homeRefreshReceiver, ReceiverPhoneHomeRefresh.createIntentFilter());
	}

	/**
	 * @param root
	 *            根View
	 */
	public final void initViews(View root) {
		metroLayout = (MetroLayout) root.findViewById(R.id.tv_home_metrolayout);
		final MetroCursorView cursorView = (MetroCursorView) root.findViewById(R.id.metrocursor);
		metroLayout.setMetroCursorView(cursorView);

		scrollView = (HorizontalScrollView) root.findViewById(R.id.tv_home_horizontalScrollView);
		scrollView.setSmoothScrollingEnabled(true);
		scrollView.setFillViewport(true);
	}

	public final void setupDefaults() {

	}

	public final void addSecondaryRow(ViewGroup parent) {
		for (int i = 0; i < secondaryItems.size(); i++) {
			View view = secondaryItems.get(i).createView(context,parent);
			addRow(view, 4, 1);
		}
	}

	public final void addMainRow(ViewGroup parent) {
		for (int i = 0; i < mainItems.size(); i++) {
			View view = mainItems.get(i).createView(context,parent);
			addRow(view, 3, 1);
		}
	}

	public final void addBottomRow(ViewGroup parent) {
		for (int i = 0; i < bottomItems.size(); i++) {
			View view = bottomItems.get(i).createView(context,parent);
			addRow(view, 5, 1);
		}
	}

	/**
	 * Exceptions from classification are printed and swallowed, which can leave the lists partly
	 * filled.
	 */
	public final void loadItems() {
		List<FileNode> items = selection.getItems();
		try {
			classifyItems(items);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void populateRows(ViewGroup parent) {
		// Rows are added in the order bottom, main, top, secondary, and then focus is requested
		// once all views exist.
		addBottomRow(parent);
		addMainRow(parent);
		addTopRow(parent);
		addSecondaryRow(parent);
		Refresher.refresh(context);
		metroLayout.requestInitialFocus();
	}

	public void reloadMainItems() {
		if(presenter.getSelectedItem() instanceof HomeItemsProvider){
			HomeItemsProvider provider = (HomeItemsProvider)presenter.getSelectedItem();
			// The mainItems reference is replaced by the provider's list. The views are created
			// against the container saved in onCreateView.
			mainItems = provider.loadShortcuts();
			List<View> views = new ArrayList<View>();
			for (int i = 0; i < mainItems.size(); i++) {
				View view = mainItems.get(i).createView(context,container);
				views.add(view);
			}
			metroLayout.replaceItemViews(views);
		}
	}

	public void reload() {
		loadItems();
		clearRows();
		populateRows(container);
	}

	/**
	 * Mode 1 sends depth 5 or 6 to the top row and depth 7 or 2 to the bottom row, and drops any
	 * other depth. Modes 0, 2 and 3 go to main, secondary and bottom; other modes are dropped. For
	 * example, mode 1 with depth 3 lands in no list.
	 */
	public final void classifyItems(List<FileNode> items) {
		clearItems();
		for (int i = 0; i < items.size(); i++) {
			FileNode item = items.get(i);
			if(item.getSortMode() == 1){
				if(item.getDepth() == 5 || item.getDepth() == 6){
					topRowItems.add(item);
				} else if(item.getDepth() == 7 || item.getDepth() == 2){
					bottomItems.add(item);
				}
			}else if(item.getSortMode() == 0){
				mainItems.add(item);
			} else if(item.getSortMode() == 2){
				secondaryItems.add(item);
			}else if(item.getSortMode() == 3){
				bottomItems.add(item);
			}
		}
	}

	public SelectionModel selection;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// getContext() is read after super.onAttach, once the host is set.
		this.context = getContext();
		if (context instanceof ControllerProvider) {
			ControllerProvider cp = (ControllerProvider) context;
			selection = cp.getFileList();
			presenter = cp.getSelector();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering here pairs with the registration done in onCreateView.
		unregisterRefreshReceiver();
	}

	public void addRow(View view, int gravity, int width) {
		metroLayout.addViewToRow(view, gravity, width);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root =inflater.inflate(R.layout.metrofragment, container, false);
		initViews(root);
		setupDefaults();
		loadItems();
		registerRefreshReceiver();
		// The container is kept for reload and reloadMainItems, which run outside onCreateView.
		this.container = container;
		return root;
	}

	public void unregisterRefreshReceiver() {
		LocalBroadcasts.unregister(homeRefreshReceiver); // ***注销广播
	}

	public void clearRows() {
		metroLayout.removeAllViews();
	}
}
