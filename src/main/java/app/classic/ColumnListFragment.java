/*
 * Lays out the header and rows of a file list in four columns (name, date, size, type) and lets
 * the user resize them by dragging the three separators between column headers. onDragStart pins
 * the current measured widths into the working layout params and records the two widths on either
 * side of the dragged separator. onDragMove and onDragEnd then apply the finger's offset to those
 * recorded bases through resizeColumns. onDragEnd also stores the name, date and size widths in
 * preferences, separately for portrait and landscape, and applyColumnLayout reads them back when
 * the views are built. adjustCompactMode separately shrinks the name header to a fixed smallest
 * width when it gets too narrow, and restores it when there is room again.
 */
package app.classic;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.views.DragLineImageView;
import com.melsavio.filemanager.views.NodeListTitleContainer;
import com.melsavio.filemanager.views.PListView;

import app.storage.StorageConfig;
import app.ui.adapter.ListFileAdapter;
import app.ui.callbacks.GestureListener;
import app.util.DeviceUtils;
import app.util.PreferenceStore;
import app.util.SortUtils;
import app.util.UsageStats;

/*
 * Fragment of node list
 */
public class ColumnListFragment extends FileListFragment implements
        GestureListener {

    /**
     * Default pixel widths of the four columns, read from dimension resources in initViews.
     * applyColumnLayout uses them to decide whether the screen is narrow when no widths are saved.
     */
    public int nameWidth, dateWidth, sizeWidth, typeWidth;

    /**
     * Width of name column controlled by separator
     */
    public int savedNameWidth;

    /**
     * Working params created by applyColumnLayout. They start at width 0, with weight 1 for type
     * only, and are later mutated by onDragStart and resizeColumns.
     */
    public LinearLayout.LayoutParams nameParams, dateParams, sizeParams,
            typeParams;

    /**
     * The params inflated from XML, captured in initViews before applyColumnLayout can replace
     * them on the views, so the layout's original column setup can be reapplied later.
     */
    public LinearLayout.LayoutParams nameDefaultParams, dateDefaultParams,
            sizeDefaultParams, typeDefaultParams;

    /**
     * Alternative params built in initViews. nameMinParams is a fixed name width, the weighted
     * ones share the leftover width at weight 1 and 2, and smallestNameParams is the compact name
     * width.
     */
    public LinearLayout.LayoutParams nameMinParams, weightParams,
            wideWeightParams, smallestNameParams;

    /**
     * Header row holding the column buttons and separators; its measured width is the list width
     * reported by getListWidth.
     */
    public NodeListTitleContainer titleContainer;

    /**
     * Button of column array
     */
    public View nameView, dateView, sizeView, typeView;

    /**
     * Root view inflated in onCreateView. applyColumnLayout does nothing while it is still null.
     */
    public View contentView;

    /**
     * Date header label, the same view registered for SortType.DATE in initViews.
     */
    public TextView dateText;

    /**
     * X coordinate at the start of the drag. Each move's delta is x minus this value, not the
     * distance since the previous event.
     */
    public float dragStartX;

    /**
     * Saved state of orientation
     */
    public boolean dragPortrait;

    /**
     * True while the name header uses smallestNameParams. getNameWidth then reports that fixed
     * width instead of a measurement.
     */
    public boolean compactNameMode = false;

    /**
     * True when the XML default params (or a name header restored to them) are in use. False for
     * the narrow-screen weighted layout and for compact name mode.
     */
    public boolean weightsApplied;

    /**
     * Widths captured by onDragStart. Each delta is applied to these fixed bases, so repeated move
     * events do not accumulate.
     */
    public int savedDateWidth, savedSizeWidth, savedTypeWidth;

    /**
     * Save width of name to preferences
     */
    public final void saveNameWidth(int width) {
        // Portrait and landscape use separate keys, so each orientation keeps its own saved column
        // widths.
        String key = isPortrait ? "SAVED:NAME:WIDTH:KEY:PORTRAIT"
                : "SAVED:NAME:WIDTH:KEY:LANDSPACE";
        PreferenceStore.putInt(activity, key, width);
    }

    /**
     * Stores the size column width under the key for the current orientation, in the same way as
     * saveNameWidth.
     */
    public final void saveSizeWidth(int width) {
        String key = isPortrait ? "SAVED:SIZE:WIDTH:KEY:PORTRAIT"
                : "SAVED:SIZE:WIDTH:KEY:LANDSPACE";
        PreferenceStore.putInt(activity, key, width);
    }

    /**
     * INVISIBLE hides the list while it refreshes but keeps its place in the layout, so the header
     * and the screen do not shift.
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
     * A drag that began in the other orientation is ignored, because its recorded base widths
     * belong to a different layout.
     */
    @Override
    public void onDragMove(float x, float y, int id) {
        if (dragPortrait != isPortrait) {
            return;
        }

       /*
       * WTF: detect rotation screen and stop resize
       */
        resizeColumns(((int) (x - dragStartX)), id, false);
    }

    /**
     * Checks the name header width against its lower bound and switches compact mode on or off.
     * The visibleFirstPosition argument is not read.
     */
    public void adjustCompactMode(int visibleFirstPosition) {
        if (titleContainer == null) {
            return;
        }

        // Space that would be left over if the name header took its smallest width. It is the
        // container width minus that width, the date, size and type widths, three separator widths
        // and the horizontal padding. Compact mode is left only when this is positive.
        int allWidth = titleContainer.getMeasuredWidth()
                - smallestNameParams.width - dateView.getMeasuredWidth()
                - sizeView.getMeasuredWidth() - typeView.getMeasuredWidth()
                - activity.getResources().getDimensionPixelSize(
                R.dimen.seperator_nav_content_width) * 3
                - titleContainer.getPaddingLeft()
                - titleContainer.getPaddingRight();

        // Compact mode is entered only when it is not already on, the name header is weighted
        // (weight > 0), and its measured width is below the smallest-name dimension.
        if (!compactNameMode
                && ((LinearLayout.LayoutParams) contentView.findViewById(
                R.id.name).getLayoutParams()).weight > 0
                && nameView.getMeasuredWidth() < activity.getResources()
                .getDimension(R.dimen.smallest_name_container_width)) {
            compactNameMode = true;
            weightsApplied = false;
            // The layout change is posted to the current thread's looper, so it runs after the
            // current pass rather than in the middle of it. The adapter is notified right away.
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    nameView.setLayoutParams(smallestNameParams);
                    titleContainer.invalidate();
                }
            });

            adapter.notifyDataSetChanged();
        } else if (allWidth > 0 && compactNameMode) {
            compactNameMode = false;
            weightsApplied = true;
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    nameView.setLayoutParams(nameDefaultParams);
                    titleContainer.invalidate();
                }
            });
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Inflates the list layout and wires it up through initViews. contentView must be set first,
     * because applyColumnLayout, called at the end of initViews, returns early while it is null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.content_list, container, false);
        initViews(contentView);
        return contentView;
    }

    /**
     * Delta is relative to the widths saved at the last onDragStart. Width moves between the two
     * neighbours, so their sum stays constant. For sep_size_type only the size column changes.
     */
    public final void resizeColumns(int delta, int id, boolean saveSize) {
        // size is the clamped offset. The column left of the separator gains it and the one to its
        // right loses it. For example, with saved name 100 and date 80 and a clamped size of 30,
        // the name becomes 130 and the date 50.
        int size = 0;
        switch (id) {
            case R.id.sep_name_date:
                size = clampColumnDelta(savedNameWidth, savedDateWidth, delta);
                nameParams.width = savedNameWidth + size;
                dateParams.width = savedDateWidth - size;
                nameView.setLayoutParams(nameParams);
                dateView.setLayoutParams(dateParams);
                break;
            case R.id.sep_date_size:
                size = clampColumnDelta(savedDateWidth, savedSizeWidth, delta);
                dateParams.width = savedDateWidth + size;
                sizeParams.width = savedSizeWidth - size;
                dateView.setLayoutParams(dateParams);
                sizeView.setLayoutParams(sizeParams);
                break;
            // Only the size width is set here. The type column keeps the weight it already had and
            // takes up whatever width remains.
            case R.id.sep_size_type:
                size = clampColumnDelta(savedSizeWidth, savedTypeWidth, delta);
                sizeParams.width = savedSizeWidth + size;
                sizeView.setLayoutParams(sizeParams);
                break;
            default:
                break;
        }

        // Persisting happens only on drag end. All three fixed widths are saved even if the drag
        // touched only two of them.
        if (saveSize) {
            saveNameWidth(nameParams.width);
            saveDateWidth(dateParams.width);
            saveSizeWidth(sizeParams.width);
        }

        // Notifies the adapter so the list rows are redrawn against the new header widths.
        adapter.notifyDataSetChanged();
    }

    /**
     * Limits a delta so that neither column goes below the navigation_smallest_width dimension. If
     * min is 40, current 100, sibling 80 and delta -70, then 30 < 40 and it returns -60. With
     * delta +50, sibling 80 - 50 = 30 <= 40 and it returns 40. The sum of the two widths stays
     * 180.
     */
    public final int clampColumnDelta(int currentWidth, int siblingWidth, int delta) {
        int min = getResources().getDimensionPixelSize(R.dimen.navigation_smallest_width);

        if (currentWidth + delta < min) {
            return min - currentWidth;
        }

        if (siblingWidth - delta <= min) {
            return siblingWidth - min;
        }

        return delta;
    }

    /**
     * 0 is passed as the fallback. applyColumnLayout treats a name width of 0 as nothing saved and
     * falls back to the computed layout.
     */
    public final int loadSavedNameWidth() {
        String key = isPortrait ? "SAVED:NAME:WIDTH:KEY:PORTRAIT"
                : "SAVED:NAME:WIDTH:KEY:LANDSPACE";
        return PreferenceStore.getInt2(activity, key, 0);
    }

    /**
     * Stores the date width under the key for the current orientation.
     */
    public final void saveDateWidth(int width) {
        String key = isPortrait ? "SAVED:DATE:WIDTH:KEY:PORTRAIT"
                : "SAVED:DATE:WIDTH:KEY:LANDSPACE";
        PreferenceStore.putInt(activity, key, width);
    }

    /**
     * Like the other loaders, this returns the saved width for the current orientation, with 0 as
     * the fallback.
     */
    public final int loadSavedDateWidth() {
        String key = isPortrait ? "SAVED:DATE:WIDTH:KEY:PORTRAIT"
                : "SAVED:DATE:WIDTH:KEY:LANDSPACE";
        return PreferenceStore.getInt2(activity, key, 0);
    }

    /**
     * Saved size width for the current orientation. A result of 0 is applied as a zero-width size
     * column when a saved name width exists.
     */
    public final int loadSavedSizeWidth() {
        String key = isPortrait ? "SAVED:SIZE:WIDTH:KEY:PORTRAIT"
                : "SAVED:SIZE:WIDTH:KEY:LANDSPACE";
        return PreferenceStore.getInt2(activity, key, 0);
    }

    /**
     * Applies the final offset with saving enabled, then records the width change in the usage
     * statistics.
     */
    @Override
    public void onDragEnd(float x, float y, int id) {
        if (dragPortrait != isPortrait) {
            return;
        }

        resizeColumns(((int) (x - dragStartX)), id, true);
        UsageStats.contentListWidthChange();
    }

    /**
     * In compact mode this returns the configured smallest width. Otherwise it returns the name
     * header's last measured width, which is 0 before the first layout pass.
     */
    public int getNameWidth() {
        if (compactNameMode) {
            return smallestNameParams.width;
        }

        return contentView.findViewById(R.id.name).getMeasuredWidth();
    }


    /**
     * The adapter is created first, because the list, the key handler and the onSortChanged call
     * below all take it or its state.
     */
    public final void initViews(View fragmentView) {
        rootView = (PListView) fragmentView.findViewById(R.id.node_list);

        adapter = new ListFileAdapter(activity, this, pathChanger, this,
                rootView, selector);

        adapter.setSortListener(this);

        ((ListView) rootView).setAdapter(adapter);

        ((PListView) rootView).initKeyHandler(this, pathChanger);

        ((PListView) rootView).setListKeyControlListener(adapter);


        nameView = fragmentView.findViewById(R.id.name);
        nameView.setOnClickListener(this);
        dateView = fragmentView.findViewById(R.id.date);
        dateView.setOnClickListener(this);
        sizeView = fragmentView.findViewById(R.id.size);
        sizeView.setOnClickListener(this);
        typeView = fragmentView.findViewById(R.id.type);
        typeView.setOnClickListener(this);

        // Maps each sort type to its header label. onSortChanged is then called with the adapter's
        // current sort type and mode.
        nameViews.put(SortUtils.SortType.NAME, (TextView) fragmentView.findViewById(R.id.name_text));
        nameViews.put(SortUtils.SortType.SIZE, (TextView) fragmentView.findViewById(R.id.size_text));
        nameViews.put(SortUtils.SortType.DATE, (TextView) fragmentView.findViewById(R.id.date_text));
        nameViews.put(SortUtils.SortType.TYPE, (TextView) fragmentView.findViewById(R.id.type_text));

        onSortChanged(adapter.getSortType(), adapter.getSortMode());

        // The header container gets this fragment as its content, and each separator reports its
        // drags back here through the GestureListener methods.
        titleContainer = (NodeListTitleContainer) fragmentView
                .findViewById(R.id.node_list_title);
        titleContainer.setFragmentContent(this);
        ((DragLineImageView) fragmentView.findViewById(R.id.sep_name_date))
                .setDragLineListener(this);
        ((DragLineImageView) fragmentView.findViewById(R.id.sep_date_size))
                .setDragLineListener(this);
        ((DragLineImageView) fragmentView.findViewById(R.id.sep_size_type))
                .setDragLineListener(this);

        dateText = (TextView) fragmentView.findViewById(R.id.date_text);

        // Default column widths in pixels for the current configuration, used by the narrow-screen
        // test in applyColumnLayout.
        nameWidth = activity.getResources().getDimensionPixelSize(
                R.dimen.content_list_name_width);
        dateWidth = activity.getResources().getDimensionPixelSize(
                R.dimen.content_list_date_width);
        sizeWidth = activity.getResources().getDimensionPixelSize(
                R.dimen.content_list_size_width);
        typeWidth = activity.getResources().getDimensionPixelSize(
                R.dimen.content_list_type_width);

        // These are the inflated instances. Later setLayoutParams calls with other objects leave
        // them unchanged, so they still hold the XML setup.
        nameDefaultParams = (LinearLayout.LayoutParams) fragmentView
                .findViewById(R.id.name).getLayoutParams();
        dateDefaultParams = (LinearLayout.LayoutParams) fragmentView
                .findViewById(R.id.date).getLayoutParams();
        sizeDefaultParams = (LinearLayout.LayoutParams) fragmentView
                .findViewById(R.id.size).getLayoutParams();
        typeDefaultParams = (LinearLayout.LayoutParams) fragmentView
                .findViewById(R.id.type).getLayoutParams();

        // nameMinParams fixes the name at its default width. The weighted params have width 0 so
        // that LinearLayout divides the spare width by weight.
        nameMinParams = new LinearLayout.LayoutParams(nameWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        weightParams = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        wideWeightParams = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT, 2);

        // Compact name params: the fixed smallest-name width, with height wrapping its content.
        smallestNameParams = new LinearLayout.LayoutParams(activity
                .getResources().getDimensionPixelSize(
                        R.dimen.smallest_name_container_width),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Applied last, because it needs the default, minimum and weighted params built above.
        applyColumnLayout();
    }

    /**
     * Picks the column layout in one of three ways: saved widths, a narrow-screen weighted layout,
     * or the XML defaults. It also sets weightsApplied to match.
     */
    public void applyColumnLayout() {
        if (contentView == null) {
            return;
        }

        // Fresh params on each call. The type column has weight 1 and width 0, so it fills
        // whatever the three fixed widths leave.
        nameParams = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dateParams = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        sizeParams = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        typeParams = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1);

        int nameWidthInPixel = 0;
        // A positive saved name width means the user has resized before, so the saved date and
        // size widths are restored along with it.
        if ((nameWidthInPixel = loadSavedNameWidth()) > 0) {
            nameParams.width = nameWidthInPixel;
            dateParams.width = loadSavedDateWidth();
            sizeParams.width = loadSavedSizeWidth();
            contentView.findViewById(R.id.name).setLayoutParams(nameParams);
            contentView.findViewById(R.id.date).setLayoutParams(dateParams);
            contentView.findViewById(R.id.size).setLayoutParams(sizeParams);
            contentView.findViewById(R.id.type).setLayoutParams(typeParams);
        } else {
            // No saved widths: use a fixed name column when the screen is too narrow
            int thumbnailWidth = StorageConfig.navigationWidth;
            // The screen's x size is used as the list width, because the list has not been
            // measured yet at this point.
            int listWidth = DeviceUtils.getScreenSize(activity).x;
            // Example: on an 800 px screen with date 150, size 100, type 100 and navigation 300,
            // there are 150 px left. That is less than a name width of 200, so the name stays
            // fixed and date, size and type share the rest by weight 2:1:1.
            if (listWidth - dateWidth - sizeWidth - typeWidth - thumbnailWidth < nameWidth) {
                contentView.findViewById(R.id.name).setLayoutParams(
                        nameMinParams);
                contentView.findViewById(R.id.date).setLayoutParams(
                        wideWeightParams);
                contentView.findViewById(R.id.size).setLayoutParams(
                        weightParams);
                contentView.findViewById(R.id.type).setLayoutParams(
                        weightParams);
                // The narrow-screen weighted layout is in use, so the XML defaults are not.
                weightsApplied = false;
            } else {
                contentView.findViewById(R.id.name).setLayoutParams(
                        nameDefaultParams);
                contentView.findViewById(R.id.date).setLayoutParams(
                        dateDefaultParams);
                contentView.findViewById(R.id.size).setLayoutParams(
                        sizeDefaultParams);
                contentView.findViewById(R.id.type).setLayoutParams(
                        typeDefaultParams);
                // The XML default params are in place on all four columns.
                weightsApplied = true;
            }
        }
    }

    /**
     * Column width controlled by separator
     *
     * @param id which separator list
     */
    @Override
    public void onDragStart(float x, float y, int id) {
        // Records the start point and orientation that onDragMove and onDragEnd compare against.
        dragStartX = x;
        dragPortrait = isPortrait;
        // Turns whatever weighted or default layout is active into fixed pixel widths equal to the
        // current measurements. From then on, resizeColumns only changes widths. This needs the
        // params built by applyColumnLayout.
        nameParams.width = nameView.getMeasuredWidth();
        nameView.setLayoutParams(nameParams);

        dateParams.width = dateView.getMeasuredWidth();
        dateView.setLayoutParams(dateParams);

        sizeParams.width = sizeView.getMeasuredWidth();
        sizeView.setLayoutParams(sizeParams);

        // Only the two widths next to the dragged separator are snapshotted. resizeColumns reads
        // exactly these pairs as its bases.
        switch (id) {
            case R.id.sep_name_date:
                savedNameWidth = nameView.getMeasuredWidth();
                savedDateWidth = dateView.getMeasuredWidth();
                break;
            case R.id.sep_date_size:
                savedSizeWidth = sizeView.getMeasuredWidth();
                savedDateWidth = dateView.getMeasuredWidth();
                break;
            case R.id.sep_size_type:
                savedSizeWidth = sizeView.getMeasuredWidth();
                savedTypeWidth = typeView.getMeasuredWidth();
                break;
        }
    }


    /**
     * Reports whether the XML default params are in use, as kept in weightsApplied.
     */
    public boolean isWeightsApplied() {
        return weightsApplied;
    }


    /**
     * Checks rootView, then returns the header container's measured width, which is 0 before it is
     * laid out.
     */
    public int getListWidth() {
        if (rootView != null) {
            return titleContainer.getMeasuredWidth();
        } else {
            return 0;
        }
    }

}
