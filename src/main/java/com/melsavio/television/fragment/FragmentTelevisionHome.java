/*
 * Builds the home page of the television mode. onCreateView inflates the layout, binds the
 * favorites RecyclerView, and runs setupViews. setupViews loads the TV bitmaps, makes sure a
 * HomeFragment child sits in the content container, and fills a horizontal favorites list from the
 * repository's saved collections. onSelectionReset reloads the content child and the favorites,
 * and a favorite click opens its node through the host's node manager. The remaining menu and
 * state callbacks do nothing or return false.
 */
package com.melsavio.television.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.melsavio.filemanager.R;
import com.melsavio.phone.core.ProxyEmptyView;
import com.melsavio.phone.fragment.ActionFragment;
import com.melsavio.television.adapter.TvHomeFavouriteAdapter;

import app.util.ResourceUtils;

import app.ui.callbacks.ActionHandler;
import app.ui.callbacks.ControllerProvider;

import app.ui.home.HomeFragment;
import app.ui.NumberBitmaps;

import app.filelist.NodeManager;
import app.filelist.SelectionModel;

import app.desktop2.FileNode;

import app.model.BrowseEntry;

import app.data.FileRepository;

import decoration.SpacingDecoration;


import java.util.ArrayList;
import java.util.List;

public class FragmentTelevisionHome extends Fragment implements ActionHandler, ActionFragment.Callback
		,TvHomeFavouriteAdapter.OnFavoriteClickListener {

	public HomeFragment tvContentFragment;
	public FragmentManager childFragmentManager;
	public Context context;
	public NodeManager browseManager;
	public SelectionModel pageState;
	@BindView(R.id.tv_home_favorites_recycler)
	public RecyclerView mTvHomeFavoritesRecycler;
	public TvHomeFavouriteAdapter favoritesAdapter;
	public LinearLayoutManager layoutManager;
	public Unbinder unbinder;
	public List<FileNode> favorites;

	/**
	 * Arguments are an empty Bundle; the fragment reads no arguments in the code shown.
	 */
	public static FragmentTelevisionHome newInstance() {
		Bundle bundle = new Bundle();
		FragmentTelevisionHome fragment = new FragmentTelevisionHome();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tv_home, container, false);
		// The Unbinder is kept so onDestroyView can null the bound view field.
		unbinder = ButterKnife.bind(this, view);
		context = getContext();
		setupViews();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (unbinder != null) {
			unbinder.unbind();
		}
	}

	public final void initCache() {
		// Uses context, so it must run after context is set in onCreateView.
		NumberBitmaps.getInstance().loadTvBitmaps(context);
	}

	public final void setupViews() {
		initCache();
		// Each step needs the one before it: addContentFragment uses childFragmentManager, and
		// setupRecycler fills the list.
		initChildFragmentManager();
		addContentFragment();
		setupRecycler();
	}

	public final void addContentFragment() {
		// Reuses a HomeFragment already in the container, such as one the child fragment manager
		// restored, so a second copy is not added on top.
		Fragment existing = childFragmentManager.findFragmentById(R.id.tv_home_fragment_content);
		if (existing instanceof HomeFragment) {
			tvContentFragment = (HomeFragment) existing;
			return;
		}
		FragmentTransaction fragmentTransaction = childFragmentManager.beginTransaction();
		tvContentFragment = HomeFragment.newInstance();
		fragmentTransaction.add(R.id.tv_home_fragment_content, tvContentFragment);
		fragmentTransaction.commit();
	}

	public final void setupRecycler() {//初始化recyclerview
		layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
		mTvHomeFavoritesRecycler.setLayoutManager(layoutManager);
		//初始化适配器
		favoritesAdapter = new TvHomeFavouriteAdapter(context, favorites);
		mTvHomeFavoritesRecycler.setAdapter(favoritesAdapter);
		//设置间距
		mTvHomeFavoritesRecycler.addItemDecoration(new SpacingDecoration(ResourceUtils.getDimensionPixels(R.dimen.tv_home_fav_item_decoration)));
		favoritesAdapter.setClickListener(this);
		refreshFavorites();
	}

	public final void initChildFragmentManager() {
		childFragmentManager = getChildFragmentManager();
	}


	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		context = getContext();
		// With a non-ControllerProvider host, pageState and browseManager stay null, and a
		// favorite click then opens its node with a null manager.
		if (activity instanceof ControllerProvider) {
			ControllerProvider callback = (ControllerProvider) activity;
			pageState = callback.getFileList();
			browseManager = callback.getSelector();
		}
	}

	@Override
	public void hidePhoneEditMenu() {
	}

	@Override
	public void hideEditAndOptionMenus() {
	}

	@Override
	public void hideAllMenus() {
	}

	@Override
	public void showOptionMenu() {

	}

	@Override
	public boolean isEnabled() {
		return false;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public boolean isBusy() {
		return false;
	}

	@Override
	public boolean isActive() {
		return false;
	}

	@Override
	public void onDestroy2() {

	}

	@Override
	public void onClose() {

	}

	@Override
	public void onReset() {

	}

	@Override
	public void onSelectionChanged(int position) {

	}

	/**
	 * Reloads the content child and rebuilds the favorites list from the repository each time the
	 * pager resets this page.
	 */
	@Override
	public void onSelectionReset() {
		// Both null checks let onSelectionReset run before onCreateView without touching parts that
		// are not built yet.
		if (tvContentFragment!=null){
			tvContentFragment.reload();
		}
		if (favoritesAdapter!=null && mTvHomeFavoritesRecycler!=null){
			refreshFavorites();
		}
	}

	@Override
	public void onFavoriteClick(View v, int position, int itemPos) {
		// position indexes the adapter's items, where index 0 is the ProxyEmptyView placeholder.
		// Any exception from opening is printed and swallowed so a bad entry does not end the
		// click handler.
		FileNode node = favoritesAdapter.getItems().get(position);
		try {
			node.open(getActivity(),browseManager);
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	public final void loadFavorites() {
		// A new list is built on each call, with the placeholder always first. Example: three
		// saved collections where one path does not resolve give a list of three, the placeholder
		// plus two nodes marked as directories.
		favorites = new ArrayList<>();
		favorites.add(new ProxyEmptyView(0));
		List<BrowseEntry> items = FileRepository.getInstance().loadCollections();
		for (int i = 0; i < items.size(); i++) {
			FileNode node = FileNode.createFromPath(items.get(i).path,context,false);
			if (node!=null) {
				node.setDirectory(true);
				favorites.add(node);
			}
		}
	}

	public final void refreshFavorites() {
		loadFavorites();
		// A size above 1 means at least one real favorite beyond the placeholder. Otherwise the
		// list is hidden and the adapter keeps its earlier items.
		if (favorites.size()>1) {
			mTvHomeFavoritesRecycler.setVisibility(View.VISIBLE);
			favoritesAdapter.setItems(favorites);
			favoritesAdapter.notifyDataSetChanged();
		} else {
			mTvHomeFavoritesRecycler.setVisibility(View.GONE);
		}
	}

}
