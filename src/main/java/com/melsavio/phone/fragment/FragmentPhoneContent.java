/*
 * Shows the children of the selected node in a recycler that switches among several layout types,
 * and lets the detail-mode header columns be resized by dragging separators. onCreateView binds
 * the views and builds the recycler and adapter, which also triggers the first refreshContent. It
 * then registers receivers and subscribes to three event-bus streams, all of which onDestroyView
 * releases before unbinding. refreshContent reads the stored view mode for the node key and sets
 * the layout type and span count; mode 1 also builds the column params that the drag handlers
 * later mutate and save per orientation. Direction, select, menu and back keys move focus or
 * selection through itemAdapter, depending on whether choiceMode is enabled, and scroll the
 * recycler so the target lands near the middle.
 */
package com.melsavio.phone.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.R;
import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.views.DragLineImageView;
import com.melsavio.phone.core.ProxyCategoryFolder;
import com.melsavio.phone.layoutmanager.PLayoutManager;
import com.melsavio.phone.receivers.PhoneReceiverRefresh;
import com.melsavio.phone.views.PRecyclerView;
import com.melsavio.phone.views.PhoneToolBar;
import com.melsavio.television.receivers.TVReceiverPackageChange;

import app.adapter.PhoneContentAdapter;
import app.event.EventBus;
import app.ui.callbacks.GestureListener;
import app.storage.StorageConfig;
import app.event.ActionEvent;
import app.event.RefreshEvent;
import app.event.ViewModeEvent;
import app.model.HitResult;
import home.item.InstalledAppItem;
import home.item.UninstallItem;
import app.desktop2.CategoryIndexItem;
import app.desktop2.FileNode;
import prefs.ViewModePrefs;
import app.util.DeviceUtils;
import app.util.MediaScanner;
import app.util.PreferenceStore;
import app.util.SortUtils;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import java.util.HashMap;
import java.util.Map;

public class FragmentPhoneContent extends ContentFragment implements GestureListener,
        SwipeRefreshLayout.OnRefreshListener, View.OnFocusChangeListener,View.OnHoverListener {

  /**
   * True when the screen fits every default column width, so the layout's own params are kept. It
   * is set false when the name gets a fixed width and the rest share by weight, and left unchanged
   * when saved widths exist.
   */
  public boolean wideLayout;
    public Handler handler = new Handler();

  /**
   * Resolved once when the class loads, from the application's resources. Span counts are screen
   * width divided by this value with integer division, so a 1080 px screen and a 320 px item give
   * 3 columns.
   */
  public static final int GRID_ITEM_MIN_WIDTH = FileManagerApplication.getInstance().getResources()
      .getDimensionPixelOffset(R.dimen.content_grid_item_min_width);

  public static final int GRID_ITEM_MIN_WIDTH_TV = FileManagerApplication.getInstance().getResources()
          .getDimensionPixelOffset(R.dimen.content_grid_item_min_width_for_tv);
  public static final int ALBUM_ITEM_MIN_WIDTH = FileManagerApplication.getInstance().getResources()
      .getDimensionPixelOffset(R.dimen.conent_album_item_min_width);

  /**
   * The params the inflated header views carry when initColumns runs; the wide case of
   * updateColumnLayout puts them back.
   */
  public LinearLayout.LayoutParams originalNameParams, originalDateParams, originalSizeParams,
      originalTypeParams;

  /**
   * Built in initColumns. The same weightOneParams instance is given to both the size and the type
   * column.
   */
  public LinearLayout.LayoutParams fixedNameParams, weightOneParams, weightTwoParams,
      smallestNameParams;

  /**
   * Default column widths read from dimensions in initColumns; updateColumnLayout uses them to
   * decide between the wide and the narrow layout.
   */
  public int nameWidth, dateWidth, sizeWidth, typeWidth;

    /**
     * Direction of the last key move that onDirection accepted.
     */
    public int lastDirection;
  @BindView(R.id.name_text)
  public TextView nameText;

  @BindView(R.id.name)
  public LinearLayout name;

  @BindView(R.id.sep_name_date)
  public DragLineImageView sepNameDate;

  @BindView(R.id.date_text)
  public TextView dateText;

  @BindView(R.id.date)
  public LinearLayout date;

  @BindView(R.id.sep_date_size)
  public DragLineImageView sepDateSize;

  @BindView(R.id.size_text)
  public TextView sizeText;

  @BindView(R.id.size)
  public LinearLayout size;

  @BindView(R.id.sep_size_type)
  public DragLineImageView sepSizeType;

  @BindView(R.id.type_text)
  public TextView typeText;

  @BindView(R.id.type)
  public LinearLayout type;
  @BindView(R.id.node_list_title)
  public LinearLayout mNodeListTitle;
  @BindView(R.id.line)
  public View line;

  /**
   * Pointer x when a drag starts; every move and the drag's end measure their offset from it.
   */
  public float dragStartX;
  // whether the device is in portrait mode at the start of resizing a column
  public boolean orientationAtDragStart;

  /**
   * Created only by updateColumnLayout, so every drag handler assumes that method has run in
   * layout type 1. The drag handlers then change these widths and assign the params back to the
   * views.
   */
  public LinearLayout.LayoutParams dynamicNameParams, dynamicDateParams, dynamicSizeParams, dynamicTypeParams;

  /**
   * Column widths captured in onDragStart. They stay fixed during the drag, so each offset is
   * applied to the start width rather than adding up step by step.
   */
  public int measuredNameWidth, measuredDateWidth, measuredSizeWidth, measuredTypeWidth;

  /**
   * Set in onCreate and onConfigurationChanged; it picks the portrait or landscape preference key
   * for every saved column width.
   */
  public boolean portrait;

    @BindView(R.id.refresh_container)
    public SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.content_recycler)
    public PRecyclerView mContentRecycler;

    public PhoneToolBar toolBar;
    public boolean useSmallestName = false;
    public PhoneContentAdapter adapter;
    /**
     * Links each sort type to its header label; filled in initColumns.
     */
    public Map<SortUtils.SortType, TextView> typeViews = new HashMap<>();
    public Subscription refreshSubscription;
    public Subscription focusSubscription;
    public Subscription navigationSubscription;
    public PLayoutManager layoutManager;

    public PhoneReceiverRefresh refreshReceiver;

    public View rootView;

    public Unbinder unbinder;

    /**
     * Position saved when the recycler loses focus and restored when it regains it; it starts at
     * 0, so the first focus goes to the first item.
     */
    public int lastFocusPosition = 0;

  /**
   * The "type" argument tags the fragment by class name.
   */
  public static FragmentPhoneContent newInstance() {
    Bundle bundle = new Bundle();
    bundle.putString("type", "FragmentPhoneContent");
    FragmentPhoneContent fragmentPhoneContent = new FragmentPhoneContent();
    fragmentPhoneContent.setArguments(bundle);
    return fragmentPhoneContent;
  }

    public void onVisibilityChanged(boolean visible,boolean animFlag){
    }

    /**
     * Stores modes 1 to 4 for the selected node's key. Any other value stores nothing but still
     * refreshes, so the current stored mode is applied again.
     */
    public final void handleViewMode(int viewMode) {
        switch (viewMode) {
            case 1:
                ViewModePrefs.getInstance(context).setMode(modeController.getSelectedItem().getKey(), 1);
                break;
            case 2:
                ViewModePrefs.getInstance(context).setMode(modeController.getSelectedItem().getKey(), 2);
                break;
            case 3:
                ViewModePrefs.getInstance(context).setMode(modeController.getSelectedItem().getKey(), 3);
                break;
            case 4:
                ViewModePrefs.getInstance(context).setMode(modeController.getSelectedItem().getKey(), 4);
                break;
            default:
                break;
        }
        refreshContent(modeController.getSelectedItem());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Computed before any view exists because the saved-width getters and savers read it.
        portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views must be bound before setupRecycler, which uses mContentRecycler and, through
        // refreshContent, may call initColumns on the bound header views.
        rootView = inflater.inflate(R.layout.phone_content, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        setupRecycler();
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setRefreshing(false);
        mSwipeRefreshLayout.setRefreshing(false);
        // A current mode of 4 gets its own background here; the same check selects the _TV item
        // widths in refreshContent and setCategoryLayout.
        if (((MainActivity)context).modeTabs.getCurrentMode() == 4){
            mContentRecycler.setBackgroundResource(R.drawable.tv_home_second_content_bg);
        }

        mContentRecycler.setGestureListener(context, this);
        mContentRecycler.setCZOnKeyEventListener(this);
        mContentRecycler.setOnFocusChangeListener(this);
        mContentRecycler.setOnHoverListener(this);
        registerReceivers();
        subscribeRefresh();
        subscribeFocusEvents();
        subscribeNavigation();
        // itemAdapter is given the recycler only after all listeners and subscriptions are in
        // place.
        itemAdapter.setRecyclerView(mContentRecycler);
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Visibility is reported only while resumed; before that, onResume reports it instead.
        if (isResumed()) {
            onVisibilityChanged(isVisibleToUser, true);
        }
    }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Each stream is unsubscribed only if it exists and is still live. Receivers are released
    // before unbind so nothing is left pointing at views whose fields are about to be nulled.
    if (refreshSubscription != null && !refreshSubscription.isUnsubscribed()) {
      refreshSubscription.unsubscribe();
    }
    if (focusSubscription != null && !focusSubscription.isUnsubscribed()) {
        focusSubscription.unsubscribe();
    }
    if (navigationSubscription != null && !navigationSubscription.isUnsubscribed()) {
      navigationSubscription.unsubscribe();
    }
    unregisterReceivers();
    if (unbinder != null) {
      unbinder.unbind();
    }
  }
  /**
   * Must be called before openSearch or onToolbarAction, both of which use toolBar; it also makes
   * this fragment the droppy click callback.
   */
  public void setToolBar(PhoneToolBar phoneToolBar){
    this.toolBar = phoneToolBar;
    phoneToolBar.setDroppyClickCallbackInterface(this);
  }

  /**
   * The key depends on the current orientation; 0 means no width has been saved, and
   * updateColumnLayout treats that as the signal to use the defaults.
   */
  public final int getSavedNameWidth() {
    return PreferenceStore.getInt2(context, portrait? "SAVED:NAME:WIDTH:KEY:PORTRAIT":"SAVED:NAME:WIDTH:KEY:LANDSPACE", 0);
  }

  public final int getSavedDateWidth() {
    return PreferenceStore.getInt2(context, portrait? "SAVED:DATE:WIDTH:KEY:PORTRAIT":"SAVED:DATE:WIDTH:KEY:LANDSPACE", 0);
  }

  public final int getSavedSizeWidth() {
    return PreferenceStore.getInt2(context, portrait? "SAVED:SIZE:WIDTH:KEY:PORTRAIT":"SAVED:SIZE:WIDTH:KEY:LANDSPACE", 0);
  }

  /**
   * Returns the fixed smallest width when useSmallestName is set, otherwise the name column's last
   * measured width, which is 0 before the first layout pass.
   */
  public int getNameWidth() {
    return useSmallestName ? smallestNameParams.width : name.getMeasuredWidth();
  }

  /**
   * Registers this fragment on all three separators, maps the sort labels and reads the default
   * widths. It then records whatever params the header views carry at this moment as the
   * originals, and builds the shared fixed and weighted params before applying a layout.
   */
  public final void initColumns() {
    sepNameDate.setDragLineListener(this);
    sepDateSize.setDragLineListener(this);
    sepSizeType.setDragLineListener(this);

    typeViews.put(SortUtils.SortType.NAME, nameText);
    typeViews.put(SortUtils.SortType.SIZE, sizeText);
    typeViews.put(SortUtils.SortType.DATE, dateText);
    typeViews.put(SortUtils.SortType.TYPE, typeText);

    nameWidth = context.getResources().getDimensionPixelSize(R.dimen.content_list_name_width);
    dateWidth = context.getResources().getDimensionPixelSize(R.dimen.content_list_date_width);
    sizeWidth = context.getResources().getDimensionPixelSize(R.dimen.content_list_size_width);
    typeWidth = context.getResources().getDimensionPixelSize(R.dimen.content_list_type_width);

    originalNameParams = (LinearLayout.LayoutParams) name.getLayoutParams();
    originalDateParams = (LinearLayout.LayoutParams) date.getLayoutParams();
    originalSizeParams = (LinearLayout.LayoutParams) size.getLayoutParams();
    originalTypeParams = (LinearLayout.LayoutParams) type.getLayoutParams();

    fixedNameParams = new LinearLayout.LayoutParams(nameWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    weightOneParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F);
    weightTwoParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2.0F);

    smallestNameParams = new LinearLayout.LayoutParams(
        context.getResources().getDimensionPixelSize(R.dimen.smallest_name_container_width),
        ViewGroup.LayoutParams.WRAP_CONTENT);

    updateColumnLayout();
  }

  public final void updateColumnLayout() {
      // Returns early for any layout type other than 1, and also when the adapter has no layout
      // manager yet.
      if(adapter.getLayoutManager() != null && adapter.getLayoutManager().getLayoutType() != 1){
          return;
      }
    dynamicNameParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
    dynamicDateParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
    dynamicSizeParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
    // The type column takes whatever width is left through weight 1, since its width is 0.
    dynamicTypeParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F);

    int savedNameWidth = getSavedNameWidth();

    // Only the saved name width decides this branch; the date and size widths are then read even
    // if they are 0.
    if (savedNameWidth > 0) {
      //if we have previous saved width, use that
      dynamicNameParams.width = savedNameWidth;

      dynamicDateParams.width = getSavedDateWidth();
      dynamicSizeParams.width = getSavedSizeWidth();

      name.setLayoutParams(dynamicNameParams);
      date.setLayoutParams(dynamicDateParams);
      size.setLayoutParams(dynamicSizeParams);
      type.setLayoutParams(dynamicTypeParams);
    } else {
      // Example: a 1080 px screen with date 200, size 150 and type 150 leaves 580 px before
      // StorageConfig.navigationWidth is also subtracted; if that is below nameWidth, the name gets a
      // fixed width and the rest share by weight 2:1:1.
      if (DeviceUtils.getScreenSize(getActivity()).x - dateWidth - sizeWidth - typeWidth
          - StorageConfig.navigationWidth < nameWidth) {
        // Narrow case: name is pinned at nameWidth, and date, size and type split the remaining
        // width 2:1:1.
        name.setLayoutParams(fixedNameParams);
        date.setLayoutParams(weightTwoParams);
        size.setLayoutParams(weightOneParams);
        type.setLayoutParams(weightOneParams);

        wideLayout = false;
      } else {
        // Wide case: the header goes back to the params captured from the layout.
        name.setLayoutParams(originalNameParams);
        date.setLayoutParams(originalDateParams);
        size.setLayoutParams(originalSizeParams);
        type.setLayoutParams(originalTypeParams);

        wideLayout = true;
      }
    }
  }

  @Override
    public void openSearch() {
    toolBar.showSearchView(false);
  }

  @Override
  public HitResult findItemAt(float x, float y) {
    // Returns null before the views exist or after they are unbound, so hit testing fails quietly
    // during those windows.
    if (mContentRecycler == null) return null;
    return mContentRecycler.findItemAt(x, y);
  }

  @Override
  public void onToolbarAction(int action) {
    switch(action){
      case R.id.grid_view:
        ViewModePrefs.getInstance(context).setMode(modeController.getSelectedItem().getKey(), 2);
        break;
      case R.id.list_view:
        ViewModePrefs.getInstance(context).setMode(modeController.getSelectedItem().getKey(), 3);
        break;
      case R.id.detail_view:
        ViewModePrefs.getInstance(context).setMode(modeController.getSelectedItem().getKey(), 1);
        break;
      case R.id.double_line_view:
        ViewModePrefs.getInstance(context).setMode(modeController.getSelectedItem().getKey(), 4);
        break;
      default:
        break;
    }
    toolBar.dismissDroppy();
    refreshContent(modeController.getSelectedItem());
  }

  @Override
  public void onDragStart(float x, float y, int id) {
    // The orientation is recorded so that move and end events can be dropped if the screen rotates
    // mid-drag.
    dragStartX = x;
    orientationAtDragStart = portrait;

    // Name, date and size are pinned to their current measured pixel widths, so weight-based
    // params become fixed before any offset is added.
    dynamicNameParams.width = name.getMeasuredWidth();
    name.setLayoutParams(dynamicNameParams);

    dynamicDateParams.width = date.getMeasuredWidth();
    date.setLayoutParams(dynamicDateParams);

    dynamicSizeParams.width = size.getMeasuredWidth();
    size.setLayoutParams(dynamicSizeParams);
    // Captures the two columns on either side of the separator. Those values are the fixed base
    // that clampDrag and resizeColumns use for the whole drag.
    switch (id) {
      case R.id.sep_name_date:
        measuredNameWidth = name.getMeasuredWidth();
        measuredDateWidth = date.getMeasuredWidth();
        break;
      case R.id.sep_date_size:
        measuredSizeWidth = size.getMeasuredWidth();
        measuredDateWidth = date.getMeasuredWidth();
        break;
      case R.id.sep_size_type:
        measuredSizeWidth = size.getMeasuredWidth();
        measuredTypeWidth = type.getMeasuredWidth();
        break;
      default:
        break;
    }
  }

  @Override
  public void onDragEnd(float x, float y, int id) {
    // Measured widths belong to the layout of the old orientation, so a drag that spans a rotation
    // is ignored.
    if (orientationAtDragStart != portrait) return;
    int dragOffset = (int) (x - dragStartX);
    // Only the end of the drag persists widths; moves resize without saving.
    resizeColumns(dragOffset, id, true);
  }

  @Override
  public void onDragMove(float x, float y, int id) {
    if (orientationAtDragStart != portrait) return;
    int dragOffset = (int) (x - dragStartX);
    resizeColumns(dragOffset, id, false);
  }

  /**
   * Limits delta so that neither column falls below the smallest width S. Example with S 60, start
   * 200 and end 150: delta -170 gives 30, below 60, so -140 is returned and start becomes 60;
   * delta +100 leaves end at 50, so 90 is returned and end becomes 60.
   */
  public final int clampDrag(int startWidth, int endWidth, int delta) {
    int smallestWidth = getResources()
        .getDimensionPixelSize(R.dimen.navigation_smallest_width);
    if (startWidth + delta < smallestWidth) return smallestWidth - startWidth;
    if (endWidth - delta <= smallestWidth) return endWidth - smallestWidth;
    return delta;
  }

  public final void resizeColumns(int offset, int dragId, boolean saveColumns) {
    // Each case adds the clamped offset to the left column and takes it from the right one,
    // keeping their sum. Example: name 300 and date 200 with offset 40 become 340 and 160.
    switch (dragId) {
      case R.id.sep_name_date: {
        int realOffset = clampDrag(measuredNameWidth, measuredDateWidth, offset);
        dynamicNameParams.width = measuredNameWidth + realOffset;
        dynamicDateParams.width = measuredDateWidth - realOffset;

        name.setLayoutParams(dynamicNameParams);
        date.setLayoutParams(dynamicDateParams);
      }
      break;
      case R.id.sep_date_size: {
        int realOffset = clampDrag(measuredDateWidth, measuredSizeWidth, offset);
        dynamicDateParams.width = measuredDateWidth + realOffset;
        dynamicSizeParams.width = measuredSizeWidth - realOffset;
        date.setLayoutParams(dynamicDateParams);
        size.setLayoutParams(dynamicSizeParams);
      }
      break;
      // Only the size column is changed here; the type column's params are left as they are.
      case R.id.sep_size_type: {
        int realOffset = clampDrag(measuredSizeWidth, measuredTypeWidth, offset);
        dynamicSizeParams.width = measuredSizeWidth + realOffset;
        size.setLayoutParams(dynamicSizeParams);
      }
      break;
      default:
        break;
    }
    // All three widths are saved together, so the next updateColumnLayout in this orientation
    // takes the saved branch.
    if (saveColumns) {
      saveNameWidth(dynamicNameParams.width);
      saveDateWidth(dynamicDateParams.width);
      saveSizeWidth(dynamicSizeParams.width);
    }
    // Rebinds every row after each step, not only when the drag ends.
    adapter.notifyDataSetChanged();
  }

  public final void saveNameWidth(int width) {
    // These key strings must match those in the saved-width getters, or saved widths are never
    // read back.
    String KEY = portrait ? "SAVED:NAME:WIDTH:KEY:PORTRAIT" : "SAVED:NAME:WIDTH:KEY:LANDSPACE";
    PreferenceStore.putInt(context,KEY,width);
  }

  public final void saveDateWidth(int width) {
    String KEY = portrait ? "SAVED:DATE:WIDTH:KEY:PORTRAIT" : "SAVED:DATE:WIDTH:KEY:LANDSPACE";
    PreferenceStore.putInt(context,KEY,width);
  }

  public final void saveSizeWidth(int width) {
      String KEY = portrait ? "SAVED:SIZE:WIDTH:KEY:PORTRAIT" : "SAVED:SIZE:WIDTH:KEY:LANDSPACE";
    PreferenceStore.putInt(context,KEY,width);
  }

  public final void setupRecycler() {
      // The adapter must get this layout manager before refreshContent runs, because
      // updateColumnLayout reads the layout type through the adapter.
      layoutManager = new PLayoutManager(context, 1, 1, false, 4,this);
      mContentRecycler.setLayoutManager(layoutManager);
      adapter = new PhoneContentAdapter(context, itemAdapter, choiceMode);
      adapter.setRecyclerView(mContentRecycler);
      mContentRecycler.setAdapter(adapter);
      adapter.setLayoutManager(layoutManager);
      mContentRecycler.setAdapter(adapter);
      // Applies the stored mode for the current node at once, so the first layout is set while the
      // view is being created.
      refreshContent(modeController.getSelectedItem());
  }

  @Override
    public void onSelectionReset() {
      // Hides the title first; refreshContent shows it again only in mode 1.
      if (mNodeListTitle != null) {
          mNodeListTitle.setVisibility(View.GONE);
      }
      // A ProxyCategoryFolder, or a CategoryIndexItem at depth 1, gets the type 5 category grid.
      // Any other node is refreshed by its stored mode, and every navigation step runs this and
      // refreshes the adapter.
      if (modeController.getSelectedItem() instanceof ProxyCategoryFolder || (modeController.getSelectedItem() instanceof CategoryIndexItem && modeController.getSelectedItem().getDepth() == 1)) {
          setCategoryLayout();
      } else {
          refreshContent(modeController.getSelectedItem());
      }
  }

    @Override
    public boolean onDirection(int direction) {
        // Returning false leaves the key unused when there is nothing to move through.
        if (itemAdapter.isEmpty()) {
            return false;
        }
        int columnsNum = layoutManager.getSpanCount();
        int currentPostion;
        if (choiceMode.isEnabled()) {
            currentPostion = itemAdapter.getFocusedPosition();
        } else {
            currentPostion = itemAdapter.getFirstSelectedPosition();
        }

        int targetPosition = -1;
        // Example with 4 columns at position 6: up gives 2, down 10, left 5 and right 7. At
        // positions 4 or 7, left or right stays -1 because the target would wrap to another row.
        // With one column, left and right never move.
        switch (direction) {
            case View.FOCUS_UP: {
                targetPosition = currentPostion - columnsNum;
                break;
            }
            case View.FOCUS_DOWN: {
                targetPosition = currentPostion + columnsNum;
                break;
            }
            case View.FOCUS_LEFT: {
                if (columnsNum == 1 || currentPostion % columnsNum == 0) {
                    break;
                }
                targetPosition = currentPostion - 1;
                break;
            }
            case View.FOCUS_RIGHT: {
                if (columnsNum == 1 || currentPostion % columnsNum == columnsNum - 1) {
                    break;
                }
                targetPosition = currentPostion + 1;
                break;
            }
        }

        // Any position the adapter rejects, including -1, returns false without changing focus or
        // selection.
        if (!itemAdapter.isValidPosition(targetPosition)) {
            return false;
        }
        // In choice mode, the focus moves and the selection is kept; otherwise the single
        // selection moves.
        if (choiceMode.isEnabled()) {
            itemAdapter.setFocus(targetPosition);
        } else {
            itemAdapter.setSelection(targetPosition);
        }
        lastDirection = direction;
        ensureVisible(targetPosition, direction);
        onSelectionReset();
        return true;
    }

    /**
     * Makes sure item in certain position
     * is at least visible on screen.
     * If not - scroll is performed
     *
     * @param toPosition position of the item to bring into view
     * @param direction  direction this technically navigates user to
     */
    public void ensureVisible(int toPosition, int direction) {
        // Scrolls half a visible page beyond the target. Example: visible 10..19 and toPosition 20
        // moving down gives delta 4 and a scroll to 24, capped at the last index. For left or
        // right, targetPosition stays 0, so an off-screen target scrolls to the top.
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

        // if out of visible rect, scroll
        if (toPosition < firstVisiblePosition || toPosition > lastVisiblePosition) {
            int delta = (lastVisiblePosition - firstVisiblePosition) / 2;
            int last = itemAdapter.getCount() - 1;

            // if user navigates up, bring it back to roughly middle row
            int targetPosition = 0;
            if (direction == View.FOCUS_UP) {
                targetPosition = toPosition - delta;
                targetPosition = Math.max(targetPosition, 0); // bounds check
            }
            // if user navigates down, bring it down to roughly middle row
            else if (direction == View.FOCUS_DOWN) {
                targetPosition = toPosition + delta;
                targetPosition = Math.min(targetPosition, last); // bounds check
            }

            mContentRecycler.scrollToPosition(targetPosition);
        }
    }

    @Override
    public boolean isLongPressAllowed() {
        // Refused when nothing is selected or the selection is an installed app. Otherwise menus
        // are hidden, the choice-mode state goes through onDestroy2, and selection and focus are
        // both set to the same position.
        if (itemAdapter.getFirstSelectedPosition() == -1
                || itemAdapter.getFirstSelected() instanceof InstalledAppItem) {
            return false;
        }
        choiceMode.hideEditAndOptionMenus();
        choiceMode.onDestroy2();
        itemAdapter.setSelection(itemAdapter.getFirstSelectedPosition());
        itemAdapter.setFocus(itemAdapter.getFirstSelectedPosition());
        onSelectionReset();
        return true;
    }

  @Override
  public void onRefresh() {
      // Turns selection back on after subscribeRefresh turned it off, and stops the spinner if it
      // is running.
      modeController.setSelectionEnabled(true);
    if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
      mSwipeRefreshLayout.setRefreshing(false);
    }
  }
  @Override
  public void onResume() {
    super.onResume();
    // Both onResume and onPause report false, with the animation flag off.
    if (getUserVisibleHint()) {
        onVisibilityChanged(false,false);
    }
  }
  @Override
  public void onPause() {
    super.onPause();

      if (getUserVisibleHint()) {
          onVisibilityChanged(false,false);
      }
  }
  public final void subscribeRefresh() {
    // Handled on the main thread. Each event hides the menus when it is not a refreshing event,
    // disables selection at once, starts a media scan after 500 ms and calls onRefresh after 1000
    // ms, so selection stays off for about a second. The runnables are posted on
    // mSwipeRefreshLayout.
    refreshSubscription = EventBus.getInstance().observePrimary(RefreshEvent.class)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<RefreshEvent>() {
          @Override
          public void call(RefreshEvent statusEvent) {
            if(!statusEvent.refreshing){
                choiceMode.hideAllMenus();
            }
              mSwipeRefreshLayout.postDelayed(new Runnable(){
                  @Override
                  public void run() {
                      MediaScanner.getInstance().startScan();
                  }
              },500L);

              mSwipeRefreshLayout.postDelayed(new Runnable(){
                  @Override
                  public void run() {
                      onRefresh();
                  }
              },1000L);
              modeController.setSelectionEnabled(false);
          }
        });
  }

    public final void subscribeNavigation() {
        // There is no observeOn here, so handleViewMode runs on whatever thread the bus delivers
        // on.
        navigationSubscription = EventBus.getInstance().observePrimary(ViewModeEvent.class).subscribe(new Action1<ViewModeEvent>() {
            @Override
            public void call(ViewModeEvent event) {
                handleViewMode(event.mode);
            }
        });
    }

    public void subscribeFocusEvents() {
        focusSubscription = EventBus.getInstance().observePrimary(ActionEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ActionEvent>() {
                    @Override
                    public void call(ActionEvent event) {
                        // Only action 1 pulls focus to the recycler, and only outside touch mode,
                        // where focus is meaningful for key navigation.
                        if (event.action == 1 && !mContentRecycler.isInTouchMode()) {
                            mContentRecycler.requestFocus();
                        }
                    }
                });
    }

    @Override
    public boolean onBack() {
        // The key is consumed only when choiceMode has nothing in it and is not busy; otherwise
        // false lets it propagate.
        if (choiceMode.isEmpty() && !choiceMode.isBusy()) {
            choiceMode.hideAllMenus();
            return true;
        }
        return false;
    }


    @Override
  public boolean onSelect() {
    // In choice mode, the focused item's selection is toggled. Otherwise an installed app opens
    // the system uninstall screen via ACTION_DELETE on a package: URI with request code 1001, and
    // any other node shows properties. It always returns true.
    if (choiceMode.isEnabled()) {
        int position = itemAdapter.getFocusedPosition();
        itemAdapter.toggleSelection(position);
    } else {
        FileNode node = itemAdapter.getFirstSelected();
        if (node != null && node instanceof InstalledAppItem) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_DELETE);
            String packageName = ((InstalledAppItem) node).packageName;
            intent.setData(Uri.parse("package:" + packageName));
            startActivityForResult(intent, 1001);
        }else if(node != null){
            eventBus.showProperties();
        }
    }
    onSelectionReset();
    return true;
  }

    @Override
  public boolean onMenu() {
    // An active or busy choice mode just closes the menus. Otherwise it behaves like
    // isLongPressAllowed, but without the installed-app exclusion.
    if(choiceMode.isEnabled()||choiceMode.isBusy()) {
        choiceMode.hideAllMenus();
        return true;
    }
      if (itemAdapter.getFirstSelectedPosition() == -1) {
          return false;
      }
      choiceMode.hideEditAndOptionMenus();
      choiceMode.onDestroy2();
      itemAdapter.setSelection(itemAdapter.getFirstSelectedPosition());
      itemAdapter.setFocus(itemAdapter.getFirstSelectedPosition());
      onSelectionReset();
      return true;
  }

  @Override
  public void onConfigurationChanged(Configuration config) {
    super.onConfigurationChanged(config);
    // portrait is updated before updateColumnLayout so that the widths saved for the new
    // orientation are used. Layout types 3 and 4 keep their span count of 1.
    portrait = config.orientation == Configuration.ORIENTATION_PORTRAIT;
      switch (adapter.getLayoutManager().getLayoutType()){
          case 1:
              updateColumnLayout();
              break;
          case 2:
              layoutManager.setSpanCount(DeviceUtils.getDeviceInfo(context).screenSize.x / GRID_ITEM_MIN_WIDTH);
              break;
          case 5:
              layoutManager.setSpanCount(DeviceUtils.getDeviceInfo(context).screenSize.x / ALBUM_ITEM_MIN_WIDTH);
              break;
      }
  }

  public boolean isWideLayout() {
    return wideLayout;
  }

    /**
     * Sets type 5. In current mode 4 it uses the TV column width and span; otherwise the span is
     * screen width divided by the album width. Then it refreshes.
     */
    public final void setCategoryLayout() {
      layoutManager.setLayoutType(5);
        if (((MainActivity)context).modeTabs.getCurrentMode() == 4){
            mContentRecycler.setColumnWidth(GRID_ITEM_MIN_WIDTH_TV);
            layoutManager.setSpanCount(DeviceUtils.getDeviceInfo(context).screenSize.x / GRID_ITEM_MIN_WIDTH_TV);
        }else{
            layoutManager.setSpanCount(DeviceUtils.getDeviceInfo(context).screenSize.x / ALBUM_ITEM_MIN_WIDTH);
        }
      adapter.refresh();
    }

    public final void setNodeTitleVisible(boolean visible) {
        // Returns quietly once the views are unbound; the divider line follows the title's
        // visibility.
        if (mNodeListTitle == null) {
            return;
        }
        if (visible) {
            mNodeListTitle.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
        } else {
            mNodeListTitle.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }
    }

    public final void refreshContent(FileNode currentNode) {
        // A null node does nothing, not even an adapter refresh.
        if (currentNode != null) {
            // UninstallItem always gets the grid, whatever mode is stored for its key.
            if (currentNode instanceof UninstallItem) {
                layoutManager.setLayoutType(2);
                if (((MainActivity)context).modeTabs.getCurrentMode() == 4){
                    mContentRecycler.setColumnWidth(GRID_ITEM_MIN_WIDTH_TV);
                    layoutManager.setSpanCount(DeviceUtils.getDeviceInfo(context).screenSize.x / GRID_ITEM_MIN_WIDTH_TV);
                }else{
                    layoutManager.setSpanCount(DeviceUtils.getDeviceInfo(context).screenSize.x / GRID_ITEM_MIN_WIDTH);
                }

                setNodeTitleVisible(false);
            } else {
                // A stored mode outside 1 to 4 leaves the layout type and span as they were and
                // only refreshes the adapter.
                switch (ViewModePrefs.getInstance(context).getMode(currentNode.getKey())) {
                    case 1:
                        // Type 1 has to be set before initColumns, or updateColumnLayout inside it
                        // would return early and the dynamic params would not be built.
                        layoutManager.setLayoutType(1);
                        layoutManager.setSpanCount(1);
                        initColumns();
                        setNodeTitleVisible(true);
                        updateColumnLayout();
                        break;
                    case 4:
                        layoutManager.setLayoutType(4);
                        layoutManager.setSpanCount(1);
                        setNodeTitleVisible(false);
                        break;
                    case 3:
                        layoutManager.setLayoutType(3);
                        layoutManager.setSpanCount(1);
                        setNodeTitleVisible(false);
                        break;
                    case 2:
                        layoutManager.setLayoutType(2);
                        if (((MainActivity)context).modeTabs.getCurrentMode() == 4){
                            mContentRecycler.setColumnWidth(GRID_ITEM_MIN_WIDTH_TV);
                            layoutManager.setSpanCount(DeviceUtils.getDeviceInfo(context).screenSize.x / GRID_ITEM_MIN_WIDTH_TV);
                        }else{
                            layoutManager.setSpanCount(DeviceUtils.getDeviceInfo(context).screenSize.x / GRID_ITEM_MIN_WIDTH);
                        }
                        setNodeTitleVisible(false);
                        break;
                }
            }
            adapter.refresh();
        }
    }

    public final void registerReceivers() {
        refreshReceiver = new PhoneReceiverRefresh(context,modeController);
        refreshReceiver.register();
        // packageReceiver is not declared in this class; unregisterReceivers checks it for null
        // before releasing it.
        packageReceiver = new TVReceiverPackageChange(context,this);
        packageReceiver.register();
    }
  public void unregisterReceivers() {
      if(refreshReceiver != null){
          refreshReceiver.unregister();
      }
      if (packageReceiver != null) {
          packageReceiver.unregister();
      }
  }

    @Override
    public boolean onHover(View v, MotionEvent event) {
        // Returning false leaves hover events for the recycler's default handling.
        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Ignored in touch mode, where focus does not drive selection.
        if (v == null || v.isInTouchMode()) {
            return;
        }
        // Example: a selection at 12 is saved and cleared when focus leaves, then restored to 12
        // when focus returns. In choice mode the same happens with the focus position.
        if (hasFocus) {
            if (choiceMode.isEnabled()) {
                itemAdapter.setFocus(lastFocusPosition);
            } else {
                itemAdapter.setSelection(lastFocusPosition);
            }
        } else {
            if (choiceMode.isEnabled()) {
                lastFocusPosition = itemAdapter.getFocusedPosition();
                itemAdapter.clearFocus();
            } else {
                lastFocusPosition = itemAdapter.getFirstSelectedPosition();
                itemAdapter.clearSelection();
            }
        }
        onSelectionReset();
    }

    @Override
    public void onSelectionChanged(int position) {
        // Returns at once if the position is already visible. Otherwise it scrolls half a page
        // past it, away from the visible range, as ensureVisible does for key moves.
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();

        if (position >= first && position <= last) {
            return;
        }

        int delta = (last - first) / 2;

        int itemCount = itemAdapter.getCount();

        int lastIndex = itemCount - 1; // convert to 0 based index
        int idxStart = position;

        // if not in visible rect, set scroll position to reasonable
        if (position < first || position > last) {
            // Scrolls half a screen past the item so it lands near the middle, capped at the first
            // or last index. Example: visible 0..9, position 15 gives delta 4 and scrolls to 19.
            if (position < first) {
                idxStart = Math.max(idxStart - delta, 0);
            } else {
                idxStart += delta;
                idxStart = idxStart <= lastIndex ? idxStart : lastIndex;  // bound check
            }
            mContentRecycler.scrollToPosition(idxStart);
        }
    }
}
