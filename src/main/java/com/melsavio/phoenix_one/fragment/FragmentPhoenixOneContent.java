/*
 * Shows the contents of the selected item in a recycler that switches between grid (1000), list
 * (1001), detail list (1002) and album (1003) layouts, with a horizontal crumb path above it. The
 * layout code comes from FileTypeResolver for the selected item. The toolbar, the view-mode event
 * and the layout picker insert a new code for the item's key into FileManagerProvider and then
 * reapply the layout. In detail mode the header columns are resized by dragging three separators,
 * and the end of a drag stores the widths per orientation in PreferenceStore for
 * updateColumnLayout to read back. Event-bus subscriptions live from onCreate to onDestroy, while
 * bound views and receivers live from onCreateView to onDestroyView.
 */
package com.melsavio.phoenix_one.fragment;

import android.content.ContentValues;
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.R;
import com.melsavio.filemanager.views.Crumb;
import com.melsavio.filemanager.views.DragLineImageView;
import com.melsavio.phoenix_one.db.FileManagerProvider;
import com.melsavio.phoenix_one.widget.PhoenixOneLayoutManager;
import com.melsavio.phone.core.ProxyCategoryFolder;
import com.melsavio.phone.fragment.ContentFragment;
import com.melsavio.phone.receivers.PhoneReceiverRefresh;
import com.melsavio.phone.views.PRecyclerView;
import com.melsavio.television.receivers.TVReceiverPackageChange;

import app.adapter.BaseFocusAdapter;
import app.adapter.CrumbAdapter;
import app.adapter.PhoneContentAdapter;
import home.item.InstalledAppItem;
import app.event.EventBus;
import app.ui.callbacks.ActionHandler;
import app.ui.callbacks.GestureListener;
import app.ui2.FileTypeResolver;
import app.event.ActionEvent;
import app.event.RefreshEvent;
import app.event.ViewModeEvent;
import app.filelist.NodeManager;
import app.home.list.NetworkHomeItem;
import app.navigation.HomeEntryProvider;
import app.desktop2.CategoryIndexItem;
import app.desktop2.FileNode;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import scroll.PositionListener;
import scroll.ResultCallback;
import app.storage.StorageConfig;
import app.model.HitResult;
import app.util.DeviceUtils;
import app.util.FileUtils;
import app.util.PreferenceStore;
import app.util.SortUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import rx.schedulers.Schedulers;

public class FragmentPhoenixOneContent extends ContentFragment implements GestureListener, View.OnFocusChangeListener, View.OnHoverListener,PositionListener, ResultCallback {
    /**
     * Minimum cell widths in pixels, read through the application instance when the class is
     * initialized. Span counts are the screen width divided by these.
     */
    public final static int GRID_ITEM_MIN_WIDTH = FileManagerApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.content_grid_item_min_width);
    public final static int GRID_ITEM_MIN_WIDTH_TV = FileManagerApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.content_grid_item_min_width_for_tv);
    public final static int ALBUM_ITEM_MIN_WIDTH = FileManagerApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.conent_album_item_min_width);

    @BindView(R.id.name)
    public LinearLayout name;
    @BindView(R.id.date)
    public LinearLayout date;
    @BindView(R.id.size)
    public LinearLayout size;
    @BindView(R.id.type)
    public LinearLayout type;
    @BindView(R.id.sep_name_date)
    public DragLineImageView sepNameDate;
    @BindView(R.id.sep_date_size)
    public DragLineImageView sepDateSize;
    @BindView(R.id.sep_size_type)
    public DragLineImageView sepSizeType;
    @BindView(R.id.name_text)
    public TextView nameText;
    @BindView(R.id.date_text)
    public TextView dateText;
    @BindView(R.id.size_text)
    public TextView sizeText;
    @BindView(R.id.type_text)
    public TextView typeText;
    @BindView(R.id.node_list_title)
    public LinearLayout mNodeListTitle;
    @BindView(R.id.line)
    public View line;
    @BindView(R.id.content_recycler)
    public PRecyclerView mContentRecycler;
    @BindView(R.id.phoenix_one_content_path_container)
    public PRecyclerView mPhoenixOneContentPathContainer;
    @BindView(R.id.phoenix_one_content_container)
    public LinearLayout mPhoenixOneContentContainer;

    /**
     * Renders itemAdapter's items in mContentRecycler. It is created in setupRecyclers during
     * onCreateView, so the methods that notify it directly assume the view has been created.
     */
    public PhoneContentAdapter contentAdapter;
    /**
     * Provides the span count and the visible range that key navigation and scrolling rely on. It
     * also receives the current layout code as its item view type.
     */
    public PhoenixOneLayoutManager layoutManager;
    /**
     * The three event-bus subscriptions are opened in onCreate and closed in onDestroy, so they
     * outlive each view. The focus handler therefore checks mContentRecycler for null.
     */
    public Subscription refreshSubscription;
    public Subscription focusSubscription;
    public Subscription viewModeSubscription;
    /**
     * Direction key of the last successful move in onDirection.
     */
    public int lastKeyCode;
    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroyView.
     */
    public Unbinder unbinder;
    /**
     * Crumb row adapter. loadCrumbs delivers its crumb list here on the main thread.
     */
    public CrumbAdapter pathAdapter;
    /**
     * Set through the ResultCallback onResult and cleared by clearCurrentFolder. loadCrumbs builds
     * the crumb path from it together with the selected item.
     */
    public FileNode currentFolder;

    /**
     * True in portrait. It decides which set of stored column widths is read and written, and it
     * is refreshed in onCreate and onConfigurationChanged.
     */
    public boolean portrait;
    /**
     * False after updateColumnLayout falls back to the fixed name width because the screen is too
     * narrow. True when the inflated params were restored.
     */
    public boolean nameColumnVisible;
    /**
     * The header columns' layout params as inflated, captured in setupDragLines. They are restored
     * when the name column fits and no width has been saved.
     */
    public LinearLayout.LayoutParams nameParams;
    public LinearLayout.LayoutParams dateParams;
    public LinearLayout.LayoutParams sizeParams;
    public LinearLayout.LayoutParams typeParams;
    public TitleFragment titleFragment;
    /**
     * Fallback params for narrow screens: a fixed name width, then date weighted 2 and size and
     * type weighted 1 each.
     */
    public LinearLayout.LayoutParams fixedNameParams;
    public LinearLayout.LayoutParams weightOneParams;
    public LinearLayout.LayoutParams weightTwoParams;

    public PhoneReceiverRefresh phoneReceiver;
    /**
     * When true, getNameWidth reports smallestNameParams' width instead of the measured name
     * column.
     */
    public boolean useSmallestWidth = false;
    public LinearLayout.LayoutParams smallestNameParams;
    /**
     * Maps each sort key to its header label; filled in setupDragLines.
     */
    public Map<SortUtils.SortType, TextView> sortTextViews = new HashMap<>();
    /**
     * Default column widths in pixels from resources. updateColumnLayout uses them to decide
     * whether the name column fits.
     */
    public int listNameWidth;
    public int listSizeWidth;
    public int listDateWidth;
    public int listTypeWidth;
    /**
     * X position where the current drag started. Every move measures its offset from here, not
     * from the previous move.
     */
    public float dragStartX;
    /**
     * Widths of the two columns beside the dragged separator, captured at drag start.
     * resizeColumns adds the offset to one and subtracts it from the other.
     */
    public int dragNameWidth;
    public int dragDateWidth;
    public int dragSizeWidth;
    public int dragTypeWidth;
    /**
     * Params applied while dragging and for saved widths. updateColumnLayout creates them, so a
     * drag needs that method to have run in detail mode first.
     */
    public LinearLayout.LayoutParams dragNameParams;
    public LinearLayout.LayoutParams dragDateParams;
    public LinearLayout.LayoutParams dragSizeParams;
    public LinearLayout.LayoutParams dragTypeParams;
    /**
     * Orientation at drag start. Moves and ends are ignored once the orientation has changed,
     * since the widths would otherwise be written under the other orientation's keys.
     */
    public boolean dragStartPortrait;

    /**
     * Null-checked so the callback posted from onFocusChange does nothing if setupRecyclers has
     * not yet built the adapter.
     */
    private void notifyAdapter() {
        if (contentAdapter != null) {
            contentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Puts a fixed type string into the arguments bundle, which the framework keeps when it
     * re-creates the fragment.
     */
    public static FragmentPhoenixOneContent newInstance() {
        Bundle args = new Bundle();
        args.putString("type", "FragmentPhoneContent");
        FragmentPhoenixOneContent fragment = new FragmentPhoenixOneContent();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * In choice mode the confirm key toggles the focused item. Otherwise it acts on the first
     * selected item: an installed app opens the system uninstall screen for its package with
     * request code 1001, and anything else is opened through the event bus. The key is reported as
     * handled in every case.
     */
    @Override
    public boolean onSelect() {
        if (choiceMode.isEnabled()) {
            int position = itemAdapter.getFocusedPosition();
            itemAdapter.toggleSelection(position);
        } else {
            FileNode file = itemAdapter.getFirstSelected();

            if (file != null) {
                if (file instanceof InstalledAppItem) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_DELETE);
                    intent.setData(Uri.parse("package:" + ((InstalledAppItem) file).packageName));
                    startActivityForResult(intent, 1001);
                } else {
                    eventBus.openItem(file);
                }
            }
        }
        contentAdapter.notifyDataSetChanged();
        return true;
    }

    /**
     * Handles refresh events on the main thread. When a refresh has finished, all menus are
     * hidden. On every event, selection is turned off on the node manager.
     */
    public final void subscribeRefresh() {
        refreshSubscription = EventBus.getInstance().observePrimary(RefreshEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RefreshEvent>() {
                    @Override
                    public void call(RefreshEvent refreshEvent) {
                        if (!refreshEvent.refreshing) {
                            getModeController(FragmentPhoenixOneContent.this).hideAllMenus();
                        }
                        getSelectionForRefresh(FragmentPhoenixOneContent.this).setSelectionEnabled(false);
                    }
                });
    }

    /**
     * Consumes the back key only when choiceMode reports empty, hiding the phone edit menu.
     * Otherwise it returns false and leaves back to the caller.
     */
    @Override
    public boolean onBack() {
        if (choiceMode.isEmpty()) {
            choiceMode.hidePhoneEditMenu();
            return true;
        }
        return false;
    }


    /**
     * The folder argument is only null-checked; the layout code is resolved for modeController's
     * selected item. Grid spans equal screen width divided by the TV cell width (1920 / 400 gives
     * 4, and integer division drops the rest). List and detail use one span, and only detail shows
     * the column header. A code outside 1000 to 1002 leaves the layout as it is. In every case the
     * crumb row is then shown or hidden and the adapter refreshed.
     */
    public final void applyFolderLayout(FileNode folder) {
        if (folder != null) {
            int viewType
                    = FileTypeResolver.getFileType(context, modeController.getSelectedItem());
            switch (viewType) {
                case 1000: {
                    layoutManager.setItemViewType(1000);
                    mContentRecycler.setColumnWidth(GRID_ITEM_MIN_WIDTH_TV);
                    layoutManager.setSpanCount(DeviceUtils.getDeviceInfo(context).screenSize.x / GRID_ITEM_MIN_WIDTH_TV);
                    setNodeTitleVisible(false);
                    }
                    break;
                case 1001:
                    layoutManager.setItemViewType(1001);
                    layoutManager.setSpanCount(1);
                    setNodeTitleVisible(false);
                    break;
                case 1002:
                    layoutManager.setItemViewType(1002);
                    layoutManager.setSpanCount(1);
                    // setupDragLines already ends with one updateColumnLayout call. The second
                    // call follows making the header visible.
                    setupDragLines();
                    setNodeTitleVisible(true);
                    updateColumnLayout();
                    break;
            }
        }
        // Network items have no crumb path, so crumbs are loaded only for other items.
        if (modeController.getSelectedItem() instanceof NetworkHomeItem) {
            mPhoenixOneContentPathContainer.setVisibility(View.GONE);
        } else {
            mPhoenixOneContentPathContainer.setVisibility(View.VISIBLE);
            loadCrumbs();
        }
        contentAdapter.refresh();
    }

    /**
     * Stores the layout code under the selected item's key through the content provider and
     * applies it at once.
     */
    public final void saveViewType(int type) {
        ContentValues values = new ContentValues();
        values.put("path", modeController.getSelectedItem().getKey());
        values.put("type", type);
        context.getContentResolver().insert(FileManagerProvider.DisplayColumns.contentUri, values);
        applyFolderLayout(modeController.getSelectedItem());
    }

    /**
     * Type 1003 is never written by saveViewType. onSelectionReset picks it from the item's class
     * instead. Example: 1080 / 360 gives 3 album columns.
     */
    public final void applyAlbumLayout() {
        layoutManager.setItemViewType(1003);
        mContentRecycler.setColumnWidth(ALBUM_ITEM_MIN_WIDTH);
        layoutManager.setSpanCount(DeviceUtils.getDeviceInfo(context).screenSize.x / ALBUM_ITEM_MIN_WIDTH);
        loadCrumbs();
        contentAdapter.refresh();
    }


    /**
     * The null checks let this run even when registerReceivers never did.
     */
    public void unregisterReceivers() {
        if (phoneReceiver != null) {
            phoneReceiver.unregister();
        }
        if (packageReceiver != null) {
            packageReceiver.unregister();
        }
    }

    @Override
    public HitResult findItemAt(float x, float y) {
        if (mContentRecycler == null) {
            return null;
        }

        return mContentRecycler.findItemAt(x, y);
    }

    /**
     * Follows the same store-then-apply path as saveViewType, with the code chosen by toolbar id.
     * For any other id no type is put, so the row is inserted with only the path.
     */
    @Override
    public void onToolbarAction(int id) {
        ContentValues values = new ContentValues();
        values.put("path", modeController.getSelectedItem().getKey());

        switch (id) {
            case R.id.list_view:
                values.put("type", 1001);
                break;
            case R.id.grid_view:
                values.put("type", 1000);
                break;
            case R.id.detail_view:
                values.put("type", 1002);
                break;
        }

        context.getContentResolver().insert(FileManagerProvider.DisplayColumns.contentUri, values);
        applyFolderLayout(modeController.getSelectedItem());
    }

    /**
     * Left and right step one item but never across a row edge and never in a one-column list; up
     * and down step a whole row. Example: with 4 columns at position 7, right does nothing because
     * 7 % 4 is 3, the last column, and down gives 11. The focus moves in choice mode and the
     * selection moves otherwise.
     */
    @Override
    public boolean onDirection(int keyCode) {
        if (itemAdapter.isEmpty())
            return false;

        boolean handled = false;
        int spanCount = layoutManager.getSpanCount();
        int position = choiceMode.isEnabled() ? itemAdapter.getFocusedPosition()
                : itemAdapter.getFirstSelectedPosition();

        // -1 marks "no move" for blocked left or right steps and for other keys.
        int step = -1;
        switch (keyCode) {
            case View.FOCUS_LEFT:
                if (spanCount != 1 && (position % spanCount != 0)) {
                    step = position - 1;
                }
                break;

            case View.FOCUS_RIGHT:
                if (spanCount != 1 && (position % spanCount != spanCount - 1)) {
                    step = position + 1;
                }
                break;

            case View.FOCUS_UP:
                step = position - spanCount;
                break;

            case View.FOCUS_DOWN:
                step = position + spanCount;
                break;

            default:
                break;
        }

        if (itemAdapter.isValidPosition(step)) {
            if (choiceMode.isEnabled()) {
                itemAdapter.setFocus(step);
            } else {
                itemAdapter.setSelection(step);
            }
            lastKeyCode = keyCode;
            scrollToIndex(step, keyCode);
            contentAdapter.notifyDataSetChanged();
            handled = true;
        } else if (keyCode == View.FOCUS_DOWN && itemAdapter.isOutOfRange(step)) {
            // event consumed
            handled = true;
        }
        return handled;
    }

    /**
     * Resizes live during the drag without saving anything.
     */
    @Override
    public void onDragMove(float x, float y, int type) {
        if (dragStartPortrait != portrait) {
            return;
        }
        // The cast truncates toward zero, so a move under one pixel gives no change.
        int delta = (int) (x - dragStartX);
        resizeColumns(delta, type, false);
    }

    /**
     * Shifts width between the two columns beside separator sepId by the clamped offset, keeping
     * their sum. For the size/type separator only size changes, and type takes the rest through
     * its weight. Example: name 300 and date 200 with offset 50 become 350 and 150 if the clamp
     * allows. At drag end (fromEnd) the three widths are saved for the current orientation.
     * updateColumnLayout then applies them, because a saved name width above zero takes priority
     * there.
     */
    public final void resizeColumns(int delta, int sepId, boolean fromEnd) {
        switch (sepId) {
            case R.id.sep_name_date:
                delta = clampDragOffset(dragNameWidth, dragDateWidth, delta);
                dragNameParams.width = dragNameWidth + delta;
                dragDateParams.width = dragDateWidth - delta;
                name.setLayoutParams(dragNameParams);
                date.setLayoutParams(dragDateParams);
                break;
            case R.id.sep_date_size:
                delta = clampDragOffset(dragDateWidth, dragSizeWidth, delta);
                dragDateParams.width = dragDateWidth + delta;
                dragSizeParams.width = dragSizeWidth - delta;
                date.setLayoutParams(dragDateParams);
                size.setLayoutParams(dragSizeParams);
                break;
            case R.id.sep_size_type:
                delta = clampDragOffset(dragSizeWidth, dragTypeWidth, delta);
                dragSizeParams.width = dragSizeWidth + delta;
                size.setLayoutParams(dragSizeParams);
                break;
        }

        if (fromEnd) {
            saveNameWidth(dragNameParams.width);
            saveDateWidth(dragDateParams.width);
            saveSizeWidth(dragSizeParams.width);
        }


        contentAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the crumb list on an io thread from currentFolder and the selected item, then hands
     * it to the path adapter on the main thread.
     */
    public final void loadCrumbs() {
        Observable.just("").observeOn(Schedulers.io())
                .map(s -> {
                    List<Crumb.CrumbItem> crumbItems = FileUtils.buildCrumbsForFile(currentFolder, getSelectionForLoad(FragmentPhoenixOneContent.this).getSelectedItem());
                    HomeEntryProvider homeEntryProvider = new HomeEntryProvider();
                    return crumbItems;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Crumb.CrumbItem>>() {
                    @Override
                    public void call(List<Crumb.CrumbItem> crumbItems) {
                        if (getPathAdapter(FragmentPhoenixOneContent.this) != null) {
                            // 刷新adapter的数据，此时是在主线程中调用的
                            getPathAdapter(FragmentPhoenixOneContent.this).setCrumbs(crumbItems);
                        }
                    }
                });
    }

    /**
     * Category proxy folders and top-level category index items (depth 1) get the album layout;
     * everything else gets its stored layout. && binds tighter than ||, so the depth test applies
     * only to CategoryIndexItem. Focus returns to the list only outside touch mode.
     */
    @Override
    public void onSelectionReset() {
        if (mNodeListTitle != null) {// 判断一下，防治报空检查
            mNodeListTitle.setVisibility(View.GONE);
        }
        if (modeController.getSelectedItem() instanceof ProxyCategoryFolder
            || modeController.getSelectedItem() instanceof CategoryIndexItem && modeController.getSelectedItem().getDepth() == 1) {
            applyAlbumLayout();
        } else {
            applyFolderLayout(modeController.getSelectedItem());
        }
        if (!mContentRecycler.isInTouchMode()) {
            mContentRecycler.requestFocus();
        }
    }

    /**
     * Saved date width for the current orientation, or 0 if none was saved. The LANDSPACE spelling
     * is part of the stored key and matches the save methods.
     */
    public final int loadDateWidth() {
        String dateKey = portrait ? "SAVED:DATE:WIDTH:KEY:PORTRAIT" :
                "SAVED:DATE:WIDTH:KEY:LANDSPACE";
        return PreferenceStore.getInt2(context, dateKey, 0);
    }

    /**
     * Uses the fixed smallest width when useSmallestWidth is set, otherwise the name column's last
     * measured width, which is 0 before the first layout pass.
     */
    public int getNameWidth() {
        if (useSmallestWidth) {
            return smallestNameParams.width;
        } else {
            return name.getMeasuredWidth();
        }
    }

    public final int loadNameWidth() {
        String nameKey = portrait ? "SAVED:NAME:WIDTH:KEY:PORTRAIT" :
                "SAVED:NAME:WIDTH:KEY:LANDSPACE";
        return PreferenceStore.getInt2(context, nameKey, 0);
    }

    public final int loadSizeWidth() {
        String sizeKey = portrait ? "SAVED:SIZE:WIDTH:KEY:PORTRAIT" :
                "SAVED:SIZE:WIDTH:KEY:LANDSPACE";
        return PreferenceStore.getInt2(context, sizeKey, 0);
    }

    /**
     * The layout manager and adapter must exist before applyFolderLayout, since it sets spans on
     * one and refreshes the other. applyFolderLayout also starts loadCrumbs before pathAdapter is
     * created here. That works because the crumb result is posted to the main thread, which is
     * busy running this method, and the result is null-checked before use.
     */
    public final void setupRecyclers() {
        layoutManager = new PhoenixOneLayoutManager(context, 1, 1, false, 4, this);
        mContentRecycler.setLayoutManager(layoutManager);

        contentAdapter = new PhoneContentAdapter(context, itemAdapter, choiceMode);
        contentAdapter.setRecyclerView(mContentRecycler);
        mContentRecycler.setAdapter(contentAdapter);
        contentAdapter.setLayoutManager(layoutManager);

        applyFolderLayout(modeController.getSelectedItem());

        // crumb
        LinearLayoutManager pathLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        mPhoenixOneContentPathContainer.setLayoutManager(pathLayoutManager);
        pathAdapter = new CrumbAdapter(getContext());
        pathAdapter.setBindListener(crumbBindListener);
        mPhoenixOneContentPathContainer.setAdapter(pathAdapter);
        mPhoenixOneContentPathContainer.setFocusable(false);
    }

    /**
     * Paired with unregisterReceivers in onDestroyView.
     */
    public final void registerReceivers() {
        phoneReceiver = new PhoneReceiverRefresh(context, modeController);
        phoneReceiver.register();
        packageReceiver = new TVReceiverPackageChange(context, this);
        packageReceiver.register();
    }

    /**
     * Keeps both columns at or above the navigation_smallest_width dimension. If the growing side
     * would drop below it, delta is raised; if the shrinking side would reach or pass it, delta is
     * reduced. Example with a minimum of 100: first 300, second 150 and delta 80 give 150 - 80 =
     * 70, which is at most 100, so delta becomes 150 - 100 = 50.
     */
    public final int clampDragOffset(int first, int second, int delta) {
        int at = getResources().getDimensionPixelSize(R.dimen.navigation_smallest_width);
        if (first + delta < at) {
            delta = at - first;
        } else if (second - delta <= at) {
            delta = second - at;
        }
        return delta;
    }

    /**
     * Registers this fragment for drag callbacks on the three separators. It then maps sort keys
     * to their labels, reads the default widths, and keeps the header columns' current params so
     * updateColumnLayout can restore them when the name column fits.
     */
    public final void setupDragLines() {
        sepNameDate.setDragLineListener(this);
        sepDateSize.setDragLineListener(this);
        sepSizeType.setDragLineListener(this);

        sortTextViews.put(SortUtils.SortType.NAME, nameText);
        sortTextViews.put(SortUtils.SortType.SIZE, sizeText);
        sortTextViews.put(SortUtils.SortType.DATE, dateText);
        sortTextViews.put(SortUtils.SortType.TYPE, typeText);

        listNameWidth = context.getResources().getDimensionPixelSize(R.dimen.content_list_name_width);
        listDateWidth = context.getResources().getDimensionPixelSize(R.dimen.content_list_date_width);
        listSizeWidth = context.getResources().getDimensionPixelSize(R.dimen.content_list_size_width);
        listTypeWidth = context.getResources().getDimensionPixelSize(R.dimen.content_list_type_width);

        nameParams = (LinearLayout.LayoutParams) name.getLayoutParams();
        dateParams = (LinearLayout.LayoutParams) date.getLayoutParams();
        sizeParams = (LinearLayout.LayoutParams) size.getLayoutParams();
        typeParams = (LinearLayout.LayoutParams) type.getLayoutParams();


        fixedNameParams = new LinearLayout.LayoutParams(listNameWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        weightOneParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        weightTwoParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2);
        smallestNameParams = new LinearLayout.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.smallest_name_container_width), ViewGroup.LayoutParams.WRAP_CONTENT);

        updateColumnLayout();
    }

    /**
     * Updates the orientation and recomputes only what depends on screen width: grid and album
     * spans, and the detail columns, whose saved widths are kept per orientation. The list layout
     * needs no change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        portrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;

        int viewType
                = FileTypeResolver.getFileType(context, modeController.getSelectedItem());

        switch (viewType) {
            case 1000:
                layoutManager.setSpanCount(DeviceUtils.getDeviceInfo(context).screenSize.x / GRID_ITEM_MIN_WIDTH_TV);
                break;
            case 1001:
                break;
            case 1002:
                updateColumnLayout();
                break;
            case 1003:
                layoutManager.setSpanCount(DeviceUtils.getDeviceInfo(context).screenSize.x / ALBUM_ITEM_MIN_WIDTH);
                break;
        }
    }

    /**
     * The subscriptions are made here rather than in onCreateView, so they survive view
     * re-creation until onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        subscribeRefresh();
        subscribeFocusEvents();
        subscribeViewModeEvents();
    }

    /**
     * Binding must come first, because the listeners and setupRecyclers below use the bound
     * fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.phoenix_one_content, container, false);
        unbinder = ButterKnife.bind(this, view);

        mContentRecycler.setGestureListener(context, this);
        mContentRecycler.setCZOnKeyEventListener(this);
        mContentRecycler.setOnFocusChangeListener(this);

        mContentRecycler.setOnHoverListener(this);

        setupRecyclers();

        registerReceivers();

        itemAdapter.setRecyclerView(mContentRecycler);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 解除注册
        if (refreshSubscription != null && !refreshSubscription.isUnsubscribed()) {
            refreshSubscription.unsubscribe();
        }

        if (focusSubscription != null && !focusSubscription.isUnsubscribed()) {
            focusSubscription.unsubscribe();
        }

        if (viewModeSubscription != null && !viewModeSubscription.isUnsubscribed()) {
            viewModeSubscription.unsubscribe();
        }
    }

    /**
     * After unbind the view fields are null; findItemAt, setNodeTitleVisible and onSelectionReset check
     * for that.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The receivers are registered for each view in onCreateView.
        unregisterReceivers();

        // unbinder is null if onCreateView never ran. unbind nulls the view fields and throws if
        // it is called a second time.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    /**
     * Acts only during key navigation, not in touch mode. On gaining focus, choice mode restores
     * savedPosition; otherwise the first item is selected and scrolled to when nothing is
     * selected. On losing focus, choice mode saves the focused index and clears focus; otherwise
     * the selection is cleared. The redraw is posted to run in a later main-loop pass rather than
     * now.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v == null || v.isInTouchMode()) {
            return;
        }
        if (hasFocus) {
            // 没有选中项时默认选中第一个
            if (choiceMode.isEnabled()) {
                itemAdapter.setFocus(savedPosition);
            } else {
                if (itemAdapter.getFirstSelectedPosition() == -1) {
                    itemAdapter.setSelection(0);
                    if (this.mContentRecycler != null) {
                        this.mContentRecycler.scrollToPosition(0);
                    }
                }
            }
        } else {
            if (choiceMode.isEnabled()) {
                savedPosition = itemAdapter.getFocusedPosition();
                itemAdapter.clearFocus();
            } else {
                itemAdapter.clearSelection();
            }
        }
        new Handler().post(() -> notifyAdapter());
    }

    /**
     * onVisibilityChanged is empty in this class, so these calls only matter to an overriding
     * subclass.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (getUserVisibleHint()) {
            onVisibilityChanged(false, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            onVisibilityChanged(false, false);
        }
    }


    /**
     * If position lies outside first..last, the target is position plus half of (last - first),
     * or minus it above the screen, capped at the first and last index. Example: first 10, last
     * 20, position 30, count 33 gives gap 5 and target 35, capped to 32.
     */
    @Override
    public void onSelectionChanged(int position) {
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();

        if (position < first || position > last) {

            int scrollGap = (last - first) / 2;
            int count = itemAdapter.getCount();
            int max = count - 1;

            int newPosition = position < first ? position - scrollGap : position + scrollGap;
            newPosition = newPosition > max ? max : newPosition;
            newPosition = newPosition < 0 ? 0 : newPosition;

            mContentRecycler.scrollToPosition(newPosition);
        }
    }

    /**
     * A long press is allowed only when something is selected and it is not an installed app. It
     * then closes the edit and option menus, resets the choice mode through onDestroy2, and makes
     * the selected index the focused one before redrawing.
     */
    @Override
    public boolean isLongPressAllowed() {

        if (itemAdapter.getFirstSelectedPosition() != -1) {
            if (itemAdapter.getFirstSelected() instanceof InstalledAppItem) {// app列表的长按无效
                return false;
            }
            choiceMode.hideEditAndOptionMenus();
            choiceMode.onDestroy2();

            itemAdapter.setSelection(itemAdapter.getFirstSelectedPosition());
            itemAdapter.setFocus(itemAdapter.getFirstSelectedPosition());

            contentAdapter.notifyDataSetChanged();
            return true;
        }

        return false;
    }



    public void refreshAndScroll() {
        contentAdapter.notifyDataSetChanged();
        mContentRecycler.scrollToPosition(itemAdapter.getFirstSelectedPosition());
    }

    /**
     * Uses the same offset rule as onDragMove, but resizeColumns also saves the widths. A drag
     * that spans a rotation is dropped entirely and nothing is saved.
     */
    @Override
    public void onDragEnd(float x, float y, int type) {
        if (dragStartPortrait != portrait) {
            return;
        }

        int delta = (int) (x - dragStartX);
        resizeColumns(delta, type, true);
    }

    /**
     * Runs only when the adapter has no layout manager or its layout manager reports detail type
     * 1002. A saved name width above zero wins: the saved name, date and size widths are applied,
     * and type fills the rest by weight. Otherwise the fixed fallback is used when screen width
     * minus the default date, size and type widths and the navigation width is below the default
     * name width. Example: 1280 - 200 - 150 - 150 - 300 = 480 against a name width of 400 keeps
     * the inflated params.
     */
    public final void updateColumnLayout() {
        if (contentAdapter.getLayoutManager() != null && contentAdapter.getLayoutManager().getLayoutType() != 1002){
            return;
        }
        dragNameParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        dragDateParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        dragSizeParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        dragTypeParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);



        int colNameWidth = loadNameWidth();
        if (colNameWidth > 0) {
            dragNameParams.width = colNameWidth;
            dragDateParams.width = loadDateWidth();
            dragSizeParams.width = loadSizeWidth();
            name.setLayoutParams(dragNameParams);
            date.setLayoutParams(dragDateParams);
            size.setLayoutParams(dragSizeParams);
            type.setLayoutParams(dragTypeParams);
            return;
        }


        // 当space小于name 的扩展后的width时候会使用最小值
        if (DeviceUtils.getScreenSize(getActivity()).x - listDateWidth - listSizeWidth - listTypeWidth - StorageConfig.navigationWidth < listNameWidth) {
            name.setLayoutParams(fixedNameParams);

            date.setLayoutParams(weightTwoParams);
            size.setLayoutParams(weightOneParams);
            type.setLayoutParams(weightOneParams);
            nameColumnVisible = false;
        } else {
            name.setLayoutParams(nameParams);
            date.setLayoutParams(dateParams);
            size.setLayoutParams(sizeParams);
            type.setLayoutParams(typeParams);
            nameColumnVisible = true;
        }
    }

    /**
     * 由边界轴滚动到某项
     *
     * @param position 滚动到某项
     */
    public void scrollToIndex(int position, int keyCode) {

        int first = layoutManager.findFirstVisibleItemPosition();

        int last = layoutManager.findLastVisibleItemPosition();

        if (position < first || position > last) {
            // The target is pushed half the visible span past the step, limited to 0 when moving
            // up and to the last index when moving down. Example: first 10, last 20, down to 23
            // with 25 items gives min(28, 24) = 24.
            int scrollGap = (last - first) / 2;
            int count = itemAdapter.getCount();
            int max = count - 1;

            int newPosition = 0;
            if (keyCode == View.FOCUS_UP) {
                newPosition = Math.max(position - scrollGap, 0);
            } else if (keyCode == View.FOCUS_DOWN) {
                newPosition = Math.min(position + scrollGap, max);
            }

            mContentRecycler.scrollToPosition(newPosition);
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isResumed()) {
            onVisibilityChanged(isVisibleToUser, true);
        }
    }

    /**
     * Empty hook. The second argument is true only for calls coming from setUserVisibleHint.
     */
    public void onVisibilityChanged(boolean visibleToUser, boolean setUserVisibleHint) {

    }



    /**
     * The key must match loadDateWidth exactly, including the LANDSPACE spelling, or the saved
     * width is never read back.
     */
    public final void saveDateWidth(int dateWidth) {
        String dateKey = portrait ? "SAVED:DATE:WIDTH:KEY:PORTRAIT" :
                "SAVED:DATE:WIDTH:KEY:LANDSPACE";
        PreferenceStore.putInt(context, dateKey, dateWidth);
    }


    public final void saveNameWidth(int nameWidth) {
        String nameKey = portrait ? "SAVED:NAME:WIDTH:KEY:PORTRAIT" :
                "SAVED:NAME:WIDTH:KEY:LANDSPACE";
        PreferenceStore.putInt(context, nameKey, nameWidth);
    }

    /**
     * When choice mode is on or busy, the menu key only hides all menus. With a selection it
     * performs the same reset as isLongPressAllowed, without the installed-app exception.
     */
    @Override
    public boolean onMenu() {
        if (choiceMode.isEnabled() || choiceMode.isBusy()) {
            choiceMode.hideAllMenus();
            return true;
        }
        if (itemAdapter.getFirstSelectedPosition() != -1) {
            choiceMode.hideEditAndOptionMenus();
            choiceMode.onDestroy2();

            itemAdapter.setSelection(itemAdapter.getFirstSelectedPosition());
            itemAdapter.setFocus(itemAdapter.getFirstSelectedPosition());

            contentAdapter.notifyDataSetChanged();
            return true;
        }
        return false;
    }


    public final void saveSizeWidth(int sizeWidth) {
        String sizeKey = portrait ? "SAVED:SIZE:WIDTH:KEY:PORTRAIT" :
                "SAVED:SIZE:WIDTH:KEY:LANDSPACE";
        PreferenceStore.putInt(context, sizeKey, sizeWidth);
    }

    /**
     * Registers this fragment as the title's menu listener, so the argument must not be null.
     */
    public void setTitleFragment(TitleFragment titleFragment) {
        this.titleFragment = titleFragment;
        this.titleFragment.setMenuListener(this);
    }

    /**
     * Freezes all three columns at their measured widths so the drag starts from what is on screen
     * rather than from weights or saved values. It then records the start widths of the two
     * columns beside the separator. The drag params come from updateColumnLayout and must already
     * exist.
     */
    @Override
    public void onDragStart(float x, float y, int sepId) {
        dragStartX = x;
        dragStartPortrait = portrait;

        dragNameParams.width = name.getMeasuredWidth();
        name.setLayoutParams(dragNameParams);
        dragDateParams.width = date.getMeasuredWidth();
        date.setLayoutParams(dragDateParams);
        dragSizeParams.width = size.getMeasuredWidth();
        size.setLayoutParams(dragSizeParams);

        switch (sepId) {
            case R.id.sep_name_date:
                dragNameWidth = name.getMeasuredWidth();
                dragDateWidth = date.getMeasuredWidth();
                break;
            case R.id.sep_date_size:
                dragDateWidth = date.getMeasuredWidth();
                dragSizeWidth = size.getMeasuredWidth();
                break;
            case R.id.sep_size_type:
                dragSizeWidth = size.getMeasuredWidth();
                dragTypeWidth = type.getMeasuredWidth();
                break;
        }
    }

    /**
     * The separator line below the header follows the header's visibility.
     */
    public final void setNodeTitleVisible(boolean visible) {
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

    /**
     * Returning false leaves hover events unconsumed.
     */
    @Override
    public boolean onHover(View v, MotionEvent event) {
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }



    /**
     * Only action 1 is handled: it moves focus to the content list outside touch mode.
     * mContentRecycler can be null because this subscription outlives the bound view.
     */
    public void subscribeFocusEvents() {
        focusSubscription = EventBus.getInstance().observePrimary(ActionEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ActionEvent>() {
                    @Override
                    public void call(ActionEvent event) {
                        if (event.action == 1) {
                            if (mContentRecycler != null && !mContentRecycler.isInTouchMode()) {
                                mContentRecycler.requestFocus();
                            }
                            return;
                        }
                    }
                });
    }

    /**
     * A click on a crumb's text is forwarded to the whole item, so both run through one handler.
     * The item's tag must be a Crumb.CrumbItem. Its path becomes a FileNode on an io thread and is
     * selected on the main thread, and the second flag is false only when the node is a
     * HomeEntryProvider.
     */
    public BaseFocusAdapter.OnBindListener crumbBindListener = new BaseFocusAdapter.OnBindListener() {
        @Override
        public void onBind(final RecyclerView.ViewHolder holder, int position) {
            View textView = holder.itemView.findViewById(R.id.crumb_item_text);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.itemView.callOnClick();
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Observable.just((Crumb.CrumbItem) v.getTag()).observeOn(Schedulers.io())
                            .map(new Func1<Crumb.CrumbItem, FileNode>() {
                                @Override
                                public FileNode call(Crumb.CrumbItem crumbItem) {
                                    return FileNode.fromPath(crumbItem.path);
                                }
                            })
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<FileNode>() {
                                @Override
                                public void call(FileNode file) {
                                    boolean enterSearch = !(file instanceof HomeEntryProvider);
                                    getSelectionFromCrumb(FragmentPhoenixOneContent.this).setSelected(file, enterSearch);
                                }
                            });
                }
            });
        }
    };

    /**
     * Each view-mode event stores and applies the new layout code through applyViewType.
     */
    public final void subscribeViewModeEvents() {
        viewModeSubscription = EventBus.getInstance()
                .observePrimary(ViewModeEvent.class)
                .subscribe(new Action1<ViewModeEvent>() {
                    @Override
                    public void call(ViewModeEvent viewModeEvent) {
                        applyViewType(FragmentPhoenixOneContent.this, viewModeEvent.mode);
                    }
                });
    }

    public static void applyViewType(FragmentPhoenixOneContent phoneContent, int viewType) {
        phoneContent.saveViewType(viewType);
    }

    /**
     * Focus index kept while the list is unfocused in choice mode. onFocusChange writes it when
     * focus is lost and restores it when focus returns; it starts at 0.
     */
    public int savedPosition = 0;


    /**
     * Static accessors used by the anonymous inner classes. The three NodeManager accessors all
     * return the same modeController.
     */
    public static NodeManager getSelectionFromCrumb(FragmentPhoenixOneContent fragmentPhoneContent) {
        return fragmentPhoneContent.modeController;
    }

    public static CrumbAdapter getPathAdapter(FragmentPhoenixOneContent fragmentPhoneContent) {
        return fragmentPhoneContent.pathAdapter;
    }

    public static FileNode getCurrentFolder(FragmentPhoenixOneContent fragmentPhoneContent) {
        return fragmentPhoneContent.currentFolder;
    }

    public static NodeManager getSelectionForLoad(FragmentPhoenixOneContent fragmentPhoneContent) {
        return fragmentPhoneContent.modeController;
    }

    public static ActionHandler getModeController(FragmentPhoenixOneContent fragmentPhoneContent) {
        return fragmentPhoneContent.choiceMode;
    }

    public static NodeManager getSelectionForRefresh(FragmentPhoenixOneContent fragmentPhoneContent) {
        return fragmentPhoneContent.modeController;
    }


    /**
     * 改变回调
     * @param checkedId 布局的id
     */
    @Override
    public void onPositionChanged(int checkedId) {
        // Any id other than the icon or detail-list choice falls back to the list layout.
        int viewType = 1001;
        switch (checkedId) {
            case R.id.phoenix_one_content_layout_type_icon:

                viewType = 1000;
                break;
            case R.id.phoenix_one_content_layout_type_detail_list:
                viewType = 1002;
                break;
        }
        saveViewType(viewType);
    }

    /**
     * Only records the folder for later crumb building; it does not reload the crumbs itself.
     */
    @Override
    public void onResult(FileNode fileNode) {
        currentFolder = fileNode;
    }

    public void clearCurrentFolder() {
        currentFolder = null;
    }


    public boolean isNameColumnVisible() {
        return nameColumnVisible;
    }

    @Override
    public void openSearch() {

    }

}
