/*
 * Backs a file list or grid with the node list and two position sets held by a shared
 * SelectionController. selectedPositions is the primary selection, and lastSelectedPositions is a
 * secondary cursor set used while the provider reports isReady(). updateData and appendItems load
 * nodes, and updateData also sorts them through SortUtils, using either global or per-depth
 * category preferences, and restores selection by URI. bindView fills each row's icon, label and
 * cache progress ring. Range selection runs from onSelect into moveFocus, anchored at
 * focusPosition, with scrollOffset tracking the distance moved. notifyDataSetChanged sends
 * refreshes to the owning fragment when it is a DesktopFragment or FileListFragment.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.R;
import com.github.lzyzsd.circleprogress.DonutProgress;

import app.browse.AppIconCache;
import app.classic.FileListFragment;
import app.classic.SelectionController;
import app.desktop2.AlbumNode;
import app.desktop2.CategoryIndexItem;
import app.desktop2.EmptyItem;
import app.desktop2.FileNode;
import app.desktop2.ShortcutFile;
import app.launcher.DesktopFragment;
import app.task.CacheTask;
import app.ui.callbacks.BrowserView;
import app.ui.callbacks.DialogActions;
import app.ui.callbacks.SelectionListener;
import app.util.FileUtils;
import app.util.MimeTypeHelper.MimeCategory;
import app.util.PreferenceStore;
import app.util.SortUtils;
import app.util.SortUtils.SortOrder;
import app.util.SortUtils.SortType;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 文件列表适配器，管理选中状态与排序
 */
public abstract class FileListAdapter extends BaseAdapter implements SelectionListener
{
	public Context context;
	public LayoutInflater inflater;
	public DialogActions callback;
	public BrowserView provider;
	public ViewGroup container;
	public SelectionController selectionState;
	public ModeListener modeListener;
	/**
	 * Anchor of range selection and the index last chosen by selectSingle or selectAndOpen; -1
	 * means no anchor yet.
	 */
	public int focusPosition = -1;
	/**
	 * Distance moved from focusPosition by onSelect calls; reset to 0 whenever a new anchor is
	 * chosen.
	 */
	public int scrollOffset = 0;
	/**
	 * Step applied by the previous onSelect, kept to detect a reversal of direction.
	 */
	public int lastScroll = 0;
	/**
	 * Position held by setPending; -1 means nothing is pending, and resetSelection and clearAll
	 * restore that value.
	 */
	public int pendingPosition = -1;

	public SortListener sortListener;

	/**
	 * Only stores its arguments; the holder can later be swapped with setDataHolder.
	 */
	public FileListAdapter(Context context, DialogActions callback, BrowserView provider, ViewGroup container, SelectionController selectionState)
	{
		this.context = context;
		this.callback = callback;
		this.provider = provider;
		this.inflater = LayoutInflater.from(context);
		this.container = container;
		this.selectionState = selectionState;
	}

	public boolean isPositionSelected(int position)
	{
		// Checks the primary set only; positions held only in lastSelectedPositions report false.
		return selectionState.selectedPositions != null && selectionState.selectedPositions.contains(position);
	}

	/**
	 * 滚动到指定位置，触摸模式下尽量居中显示
	 */
	public void scrollToPosition(final int position)
	{
		// Only AbsListView containers scroll. The work is posted so it runs after pending layout,
		// when child and container heights are measured; in touch mode it scrolls with duration 0,
		// otherwise setSelection jumps to the row.
		if (container instanceof android.widget.AbsListView)
		{
			((android.widget.AbsListView) container).post(new Runnable()
			{
				@Override
				public void run()
				{
					if (container.isInTouchMode())
					{
						// The first visible child's height stands for every row's height; with no
						// child it counts as 0.
						View childItem = container.getChildAt(0);
						int childItemHeight = childItem == null ? 0 : childItem.getMeasuredHeight();
						// Centres the row vertically: a 1000 px list with 100 px rows gives (1000
						// - 100) / 2 = 450 px from the top.
						int offsetY = (container.getMeasuredHeight() - childItemHeight) / 2;
						// A row taller than the list would give a negative offset, so it is pinned
						// to the top.
						if (offsetY <= 0)
						{
							offsetY = 0;
						}
						((android.widget.AbsListView) container).smoothScrollToPositionFromTop(position, offsetY, 0);
					}
					else
					{
						((android.widget.AbsListView) container).setSelection(position);
					}
				}
			});
		}
	}

	public void selectAll()
	{
		// Clears the primary set and the pending position first; the caller must notify, since
		// this method does not.
		resetSelection();
		for (int i = 0; i < getCount(); ++i)
		{
			selectionState.selectedPositions.add(i);
		}
	}

	/**
	 * 更新数据，可选自动排序，并恢复选中项
	 */
	public void updateData(List<FileNode> data, boolean isAutoSort, ArrayList<String> selection)
	{
		// When FileUtils.isEmpty reports the list empty, nodes are replaced, both sets are cleared
		// and the method returns before any sorting or listener call.
		if (FileUtils.isEmpty(data))
		{
			selectionState.nodes.clear();
			if (data != null)
			{
				selectionState.nodes.addAll(data);
			}
			selectionState.selectedPositions.clear();
			selectionState.lastSelectedPositions.clear();
			notifyDataSetChanged();
			return;
		}

		SortType sortType;
		SortOrder sortMode;

		if (isAutoSort)
		{
			// Album roots and category roots deeper than depth 1 use per-depth category sort
			// settings; every other root, a depth-1 category included, uses the global SORT_TYPE
			// and SORT_MODE preferences. The list passed in is sorted in place.
			if (provider.getRootItem() instanceof AlbumNode || (provider.getRootItem() instanceof CategoryIndexItem && provider.getRootItem().getDepth() != 1))
			{
				sortType = SortUtils.loadCategorySortType(context, provider.getRootItem().getDepth());
				sortMode = SortUtils.loadCategorySortMode(context, provider.getRootItem().getDepth());
				SortUtils.sortFilesByCategory(data, context, provider.getRootItem().getDepth());
			}
			else
			{
				sortType = getSortType();
				sortMode = getSortMode();
				SortUtils.sortFiles(data, sortType, sortMode);
			}

			if (sortListener != null)
			{
				sortListener.onSortChanged(sortType, sortMode);
			}
		}

		// A change in item count means stored positions would point at other items, so both sets
		// are dropped; with equal counts they are kept.
		if (selectionState.nodes.size() != data.size())
		{
			selectionState.selectedPositions.clear();
			selectionState.lastSelectedPositions.clear();
		}

		selectionState.nodes.clear();
		selectionState.nodes.addAll(data);

		int position = -1;
		// URIs are the match key for restoring selection across reloads.
		List<String> dataStringList = toNames(data);

		// Each requested URI found in the new list is selected. The scroll target is the index of
		// the last URI in the request: if that one is missing, position ends at -1 and no scroll
		// happens even when earlier ones matched.
		if (selection != null && selection.size() > 0)
		{
			selectionState.selectedPositions.clear();
			for (String item : selection)
			{
				position = dataStringList.indexOf(item);
				if (position >= 0)
				{
					selectionState.selectedPositions.add(position);
				}
			}
			if (position > -1)
			{
				scrollToPosition(position);
			}
		}
		else if (!selectionState.isInTargetMode() && provider.isLoading() && provider.isSearching() && provider.getCurrentItem() != null && provider.getCurrentItem().getUri() != null && (position =
				dataStringList.indexOf(provider.getCurrentItem().getUri())) > -1)
		{
			// While a search is loading outside target mode, the current item, found by URI in the
			// results, is selected and scrolled to.
			selectionState.selectedPositions.add(position);
			scrollToPosition(position);
		}
		else if (!provider.getRootItem().equals(provider.getCurrentItem()))
		{
			// Inside a child folder with keyboard focus, row 0 gets the cursor through
			// onToggle(0); in either case the list returns to the top.
			if (container.isFocused() && !container.isInTouchMode())
			{
				onToggle(0);
			}

			scrollToPosition(0);
		}
		notifyDataSetChanged();
	}

	public void setSelectedPositions(List<Integer> positions)
	{
		// A null list clears the primary selection and pending position, notifying only when
		// something was selected.
		if (positions == null)
		{
			if (selectionState.selectedPositions != null && selectionState.selectedPositions.size() > 0)
			{
				resetSelection();
				notifyDataSetChanged();
			}
			return;
		}
		// Same size with every position already present means no change, so no redraw happens; any
		// mismatch replaces the whole set. Example: {1, 4} with [4, 1] is a no-op, with [1, 5] it
		// is replaced.
		if (selectionState.selectedPositions != null && positions.size() == selectionState.selectedPositions.size())
		{
			for (int position : positions)
			{
				if (!selectionState.selectedPositions.contains(position))
				{
					resetSelection();
					selectionState.selectedPositions.addAll(positions);
					notifyDataSetChanged();
					return;
				}
			}
			return;
		}
		resetSelection();
		selectionState.selectedPositions.addAll(positions);
		notifyDataSetChanged();
	}

	public void bindView(FileNode item, Context context, TextView label, ImageView iconView, DonutProgress progressView, int position)
	{
		// Each view is tagged with the URI of the item it now shows, so a recycled view's tag
		// matches its current row.
		iconView.setTag(item.getUri());
		label.setTag(item.getUri());
		iconView.setVisibility(View.VISIBLE);
		if (progressView != null)
		{
			progressView.setTag(item.getUri());
			progressView.setVisibility(View.GONE);
		}

		String infoKey = item.getUri();
		// Shortcut items look up app info by getName2 rather than by their URI.
		if (item instanceof ShortcutFile)
		{
			infoKey = item.getName2();
		}

		// An item whose URI is in CacheTask.cachePaths shows the progress ring instead of the
		// icon, and the ring is registered in CacheTask.cachingLists.
		if (progressView != null && CacheTask.cachePaths.containsKey(item.getUri()))
		{
			iconView.setVisibility(View.GONE);
			progressView.setVisibility(View.VISIBLE);
			if (this instanceof SimpleFileAdapter || this instanceof ListFileAdapter)
			{
				// In these two adapter types a row in either selection set gets white progress
				// text; other rows use the normal progress colour.
				if (!selectionState.lastSelectedPositions.contains(position) && !selectionState.selectedPositions.contains(position))
				{
					progressView.setTextColor(ContextCompat.getColor(FileManagerApplication.getInstance(), R.color.donut_progress_text_color));
				}
				else
				{
					progressView.setTextColor(ContextCompat.getColor(FileManagerApplication.getInstance(), R.color.color_white_text));
				}
			}

			CacheTask.cachingLists.add(progressView);
		}
		else if (item.getIconType() == MimeCategory.APP)
		{
			// App items take icon and label from AppIconCache on a hit; the label is only written
			// for visible items.
			if (AppIconCache.entries.containsKey(infoKey))
			{
				iconView.setImageDrawable(AppIconCache.entries.get(infoKey).icon);
				if (item.getVisible())
				{
					label.setText(AppIconCache.entries.get(infoKey).label);
				}
			}
			else
			{
				// On a cache miss the default icon shows until AppIconCache.loadInfoAsync fills
				// it; the label is passed only for visible items, after its tag is switched to the
				// lookup key.
				iconView.setImageResource(item.getIconResId());
				if (item.getVisible())
				{
					label.setTag(infoKey);
					AppIconCache.loadInfoAsync(context, infoKey, iconView, label);
				}
				else
				{
					AppIconCache.loadInfoAsync(context, infoKey, iconView, null);
				}
			}
		}
		else
		{
			iconView.setImageResource(item.getIconResId());
		}
	}

	public void moveFocus(int newFocus)
	{
		// Out-of-range targets are ignored. The active set (secondary while the provider is ready,
		// otherwise primary) is rebuilt to hold every index between the anchor and newFocus
		// inclusive, and the anchor does not move. Example: anchor 3 and newFocus 6 select 3, 4,
		// 5, 6.
		if (newFocus < 0 || newFocus >= getCount())
			return;
		clearActiveSelection();

		int high;
		int low;
		if (focusPosition > newFocus)
		{
			high = focusPosition;
			low = newFocus;
		}
		else
		{
			high = newFocus;
			low = focusPosition;
		}
		for (int i = low; i <= high; ++i)
		{
			addSelected(i);
		}

		if (container != null && container instanceof android.widget.AbsListView)
		{
			// The list only jumps when the new focus lies outside the visible rows.
			if (newFocus < ((android.widget.AbsListView) container).getFirstVisiblePosition() || newFocus > ((android.widget.AbsListView) container).getLastVisiblePosition())
			{
				((android.widget.AbsListView) container).setSelection(newFocus);
			}
		}
		notifyDataSetChanged();
	}

	public void refresh()
	{
		// Re-sorts the current nodes in place with the saved settings and tells the listener.
		// Unlike updateData and sortBy, any CategoryIndexItem root takes the category path here,
		// depth 1 included.
		FileNode rootItem = provider.getRootItem();
		boolean isDesktop = rootItem instanceof AlbumNode || rootItem instanceof CategoryIndexItem;
		if (isDesktop)
		{
			SortUtils.sortFilesByCategory(selectionState.nodes, context, rootItem.getDepth());
		}
		else
		{
			SortUtils.sortFiles(selectionState.nodes, getSortType(), getSortMode());
		}
		notifyDataSetChanged();

		if (sortListener != null)
		{
			if (isDesktop)
			{
				sortListener.onSortChanged(SortUtils.loadCategorySortType(context, rootItem.getDepth()), SortUtils.loadCategorySortMode(context, rootItem.getDepth()));
			}
			else
			{
				sortListener.onSortChanged(getSortType(), getSortMode());
			}
		}
	}

	public void sortBy(SortType type)
	{
		// Picking the active type again flips the order and saves it; picking another type saves
		// the type and keeps the order. Example: NAME ascending, then sortBy(NAME) gives NAME
		// descending, then sortBy(SIZE) gives SIZE descending.
		SortType activeSort;
		SortOrder activeMode;
		// Category roots store these choices per depth, others globally; in both cases the list is
		// then sorted with SortUtils.sortFiles, not the category sorter.
		if (provider.getRootItem() instanceof AlbumNode || (provider.getRootItem() instanceof CategoryIndexItem && provider.getRootItem().getDepth() != 1))
		{
			int rootDepth = provider.getRootItem().getDepth();
			activeSort = SortUtils.loadCategorySortType(context, rootDepth);
			activeMode = SortUtils.loadCategorySortMode(context, rootDepth);
			if (type == activeSort)
			{
				activeMode = SortOrder.ASCENDING == activeMode ? SortOrder.DESCENDING : SortOrder.ASCENDING;
				SortUtils.saveCategorySortMode(context, rootDepth, activeMode.toString());
			}
			else
			{
				SortUtils.saveCategorySortType(context, rootDepth, type.toString());
			}
		}
		else
		{
			activeSort = getSortType();
			activeMode = getSortMode();

			if (type == activeSort)
			{
				activeMode = SortOrder.ASCENDING == activeMode ? SortOrder.DESCENDING : SortOrder.ASCENDING;
				PreferenceStore.putString(context, "SORT_MODE", activeMode.toString());
			}
			else
			{
				PreferenceStore.putString(context, "SORT_TYPE", type.toString());
			}
		}

		SortUtils.sortFiles(selectionState.nodes, type, activeMode);
		notifyDataSetChanged();

		if (sortListener != null)
		{
			sortListener.onSortChanged(type, activeMode);
		}
	}

	public void toggleSelection(int position)
	{
		// Removes a selected position, otherwise adds it through selectPosition, which drops
		// out-of-range values. No redraw is triggered.
		if (selectionState.selectedPositions.contains(position))
		{
			selectionState.selectedPositions.remove(position);
		}
		else
		{
			selectPosition(position);
		}
	}

	@Override
	public void onSelect(int offset)
	{
		// 处理上次向上，这次向下选中
		if ((lastScroll * offset < 0) && (Math.abs(offset) != Math.abs(lastScroll)))
		{
			int min = (Math.abs(lastScroll) < Math.abs(offset)) ? Math.abs(lastScroll) : Math.abs(offset);
			offset = min * (offset > 0 ? 1 : -1);
		}
		else
		{
			// Otherwise the step is clamped so focusPosition + scrollOffset stays inside the list.
			// Example: 10 items, anchor 3 and scrollOffset 4 give lastOffset 7, so a step of +5 is
			// cut to 10 - 1 - 7 = 2.
			int lastOffset = focusPosition + scrollOffset;

			if (offset > 0)
			{
				if ((getCount() - 1 - lastOffset) <= offset)
				{
					offset = getCount() - 1 - lastOffset;
				}
			}
			else
			{
				if ((0 - lastOffset) >= offset)
				{
					offset = 0 - lastOffset;
				}
			}
		}
		// A zero step, such as at either end, changes nothing and leaves lastScroll as it was.
		if (offset == 0)
		{
			return;
		}

		lastScroll = offset;
		scrollOffset += offset;
		// Final clamp to 0..count-1 before moveFocus redraws the range.
		int newPosition = focusPosition + scrollOffset;
		if (newPosition > getCount() - 1)
		{
			newPosition = getCount() - 1;
		}
		else if (newPosition < 0)
		{
			newPosition = 0;
		}
		moveFocus(newPosition);
	}

	@Override
	public void onDeselect(int position)
	{
		// Negative positions and positions past the end fall back to row 0. A position equal to
		// the size is passed through, and the bounds checks in selectSingle or selectAndOpen then
		// select nothing. The scroll still uses the original value.
		if (position < 0 || position > selectionState.nodes.size())
		{
			onToggle(0);
		}
		else
		{
			onToggle(position);
		}
		scrollToPosition(position);
	}

	@Override
	public void onToggle(int position)
	{
		// With the provider ready only the secondary cursor moves; otherwise the primary selection
		// is replaced and the callback is told to toggle the item.
		if (provider != null && provider.isReady())
		{
			selectSingle(position);
		}
		else
		{
			selectAndOpen(position);
		}
		notifyDataSetChanged();
	}

	public int addItem(FileNode item, boolean atFront)
	{
		// A lone EmptyItem placeholder is removed before inserting. No redraw is triggered, and 0
		// is returned wherever the item went.
		if (selectionState.nodes.size() == 1 && selectionState.nodes.get(0) instanceof EmptyItem)
		{
			selectionState.nodes.clear();
		}
		if (atFront)
		{
			selectionState.nodes.add(0, item);
		}
		else
		{
			selectionState.nodes.add(item);
		}
		return 0;
	}

	public void addSelected(int i)
	{
		// Ready mode writes to the secondary set, otherwise to the primary one, the same rule used
		// by clearActiveSelection and getActiveSelection.
		if (provider != null && provider.isReady())
		{
			selectionState.lastSelectedPositions.add(i);
		}
		else
		{
			selectionState.selectedPositions.add(i);
		}
	}

	public void selectPosition(int position)
	{
		if (position < 0 || position >= getCount())
			return;
		selectionState.selectedPositions.add(position);
	}

	public void clearActiveSelection()
	{
		if (provider != null && provider.isReady())
		{
			selectionState.lastSelectedPositions.clear();
		}
		else
		{
			selectionState.selectedPositions.clear();
		}
	}

	@Override
	public int getCount()
	{
		return selectionState == null ? 0 : selectionState.nodes.size();
	}

	@Override
	public Object getItem(int position)
	{
		return (position >= 0 && position < selectionState.nodes.size()) ? selectionState.nodes.get(position) : null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	public void selectSingle(int index)
	{
		// The secondary set is cleared even for an out-of-range index; only a valid index becomes
		// the new anchor.
		selectionState.lastSelectedPositions.clear();
		if (index >= 0 && index < getCount())
		{
			selectionState.lastSelectedPositions.add(index);
			focusPosition = index;
			scrollOffset = 0;
		}
	}

	public void selectAndOpen(int index)
	{
		// Clears both sets and the pending position, then for a valid index selects it, makes it
		// the anchor and calls onToggleItem with false.
		resetSelection();
		selectionState.lastSelectedPositions.clear();
		if (index >= 0 && index < getCount())
		{
			selectPosition(index);
			focusPosition = index;
			scrollOffset = 0;
			if (callback != null)
			{
				callback.onToggleItem(selectionState.nodes.get(index), false);
			}
		}
	}

	@Override
	public boolean isEmpty()
	{
		// A list holding only the EmptyItem placeholder counts as empty, so getSelectedItems and
		// getSelectionState report nothing selected.
		return getCount() == 0 || (getCount() == 1 && getItem(0) instanceof EmptyItem);
	}

	public void resetSelection()
	{
		selectionState.selectedPositions.clear();
		clearPending();
	}

	public void clearAll()
	{
		selectionState.selectedPositions.clear();
		selectionState.lastSelectedPositions.clear();
		clearPending();
	}

	public void invertSelection()
	{
		// Flips, in the primary set, each position held in the secondary set. Example: secondary
		// {2, 3} and primary {3, 5} give primary {2, 5}.
		for (int position : selectionState.lastSelectedPositions)
		{
			if (selectionState.selectedPositions.contains(position))
			{
				selectionState.selectedPositions.remove(position);
			}
			else
			{
				selectionState.selectedPositions.add(position);
			}
		}
		notifyDataSetChanged();
	}

	public Set<Integer> getActiveSelection()
	{
		if (provider != null && provider.isReady())
		{
			return getSecondarySelection();
		}

		return getSelection();
	}

	@Override
	public void notifyDataSetChanged()
	{
		// A FileListFragment callback gets its side panel updated; a DesktopFragment callback
		// redraws its grid instead of the base notification, which every other callback receives.
		if (callback instanceof FileListFragment)
		{
			((FileListFragment) callback).updateSidePanel();
		}
		if (callback instanceof DesktopFragment)
		{
			((DesktopFragment) callback).refreshGrid();
		}
		else
		{
			super.notifyDataSetChanged();
		}
	}

	@Override
	public void notifyDataSetInvalidated()
	{
		if (callback instanceof DesktopFragment)
		{
			((DesktopFragment) callback).refreshGrid();
		}
		else
		{
			super.notifyDataSetInvalidated();
		}
	}

	public List<String> toNames(List<FileNode> nodes)
	{
		List<String> names = new ArrayList<>();
		if (nodes != null)
		{
			for (FileNode node : nodes)
			{
				names.add(node.getUri());
			}
		}
		return names;
	}

	@Override
	public void reset()
	{
		// In ready mode only the secondary set is cleared; otherwise both sets end up empty.
		clearActiveSelection();
		selectionState.lastSelectedPositions.clear();
		notifyDataSetChanged();
	}

	public List<FileNode> getSelectedItems()
	{
		List<FileNode> selectionList = new ArrayList<>();

		if (selectionState.selectedPositions == null || selectionState.selectedPositions.size() < 1 || isEmpty())
			return selectionList;

		// Out-of-range positions are skipped; the order follows the set's iteration order.
		for (int position : selectionState.selectedPositions)
		{
			if (position >= 0 && position < selectionState.nodes.size())
			{
				selectionList.add(selectionState.nodes.get(position));
			}
		}

		return selectionList;
	}

	/**
	 * 0：未选中，1：单选，2：多选
	 */
	public int getSelectionState()
	{
		if (selectionState.selectedPositions == null || selectionState.selectedPositions.size() <= 0 || isEmpty())
		{
			return 0;
		}

		if (selectionState.selectedPositions.size() == 1)
		{
			return 1;
		}

		return 2;
	}

	public SortOrder getSortMode()
	{
		// valueOf throws IllegalArgumentException when the stored string is not a constant name;
		// the defaults are ascending order and sort by name.
		return SortOrder.valueOf(PreferenceStore.getStringWithMigration(context, "SORT_MODE", SortOrder.ASCENDING.toString()));
	}

	public SortType getSortType()
	{
		return SortType.valueOf(PreferenceStore.getStringWithMigration(context, "SORT_TYPE", SortType.NAME.toString()));
	}

	public void appendItems(List<FileNode> items)
	{
		if (items == null || items.size() == 0)
		{
			return;
		}
		// Unlike addItem, this also triggers a redraw.
		if (selectionState.nodes.size() == 1 && selectionState.nodes.get(0) instanceof EmptyItem)
		{
			selectionState.nodes.clear();
		}
		selectionState.nodes.addAll(items);
		notifyDataSetChanged();
	}

	public List<FileNode> getItems()
	{
		// Returns the holder's live list, so changes made by the caller change the adapter's data.
		return selectionState.nodes;
	}

	public Set<Integer> getSecondarySelection()
	{
		return selectionState.lastSelectedPositions;
	}

	public boolean isValidPosition(int position)
	{
		if (selectionState.nodes == null)
			return false;
		return position >= 0 && position < selectionState.nodes.size();
	}

	public int getFirstSelected()
	{
		// First position in the set's iteration order, or -1 when nothing is selected.
		for (int pos : selectionState.selectedPositions) return pos;
		return -1;
	}

	public Set<Integer> getSelection()
	{
		return selectionState.selectedPositions;
	}

	public boolean hasPending()
	{
		return pendingPosition >= 0;
	}

	public void clearPending()
	{
		pendingPosition = -1;
	}

	public void setDataHolder(SelectionController holder)
	{
		this.selectionState = holder;
	}

	public void setPending(int position)
	{
		this.pendingPosition = position;
	}

	public void setModeListener(ModeListener listener)
	{
		this.modeListener = listener;
	}

	public void setSortListener(SortListener listener)
	{
		this.sortListener = listener;
	}

	/**
	 * Declares no methods; the adapter only stores the instance.
	 */
	public interface ModeListener
	{

	}

	// 排序监听
	public interface SortListener
	{
		void onSortChanged(SortType sortType, SortOrder sortMode);
	}

}
