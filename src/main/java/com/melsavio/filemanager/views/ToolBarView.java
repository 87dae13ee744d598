/*
 * Builds a browser toolbar row from the tool_bar layout and makes this view the single click,
 * focus and editor-action listener for its navigation, refresh, share, settings, view-type,
 * ad-entry and search controls. Clicks become calls on a ToolBarListener, and the enabled state of
 * the arrow buttons is read back from that same listener. The bar switches between a normal button
 * strip and a separate search view. An inline search box is shown or hidden by the measured width
 * of the search layout. Most state changes are mirrored into an optional ToolBarForSelectFile
 * companion, and view-type choices are read from and seeded into PreferenceStore.
 */
package com.melsavio.filemanager.views;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.activities.NoAdActivity;
import com.melsavio.filemanager.helpers.ChannelHelper;

import app.util.DeviceUtils;
import app.util.PopupMenuHelper;
import app.util.PreferenceStore;
import app.util.UsageStats;
import app.util.UserPaidState;

import app.settings.SettingsMenu;

import app.menu.ViewTypeMenu;
import app.ui.callbacks.BrowserView;
import app.ui.callbacks.ItemCounter;

public class ToolBarView extends LinearLayout implements View.OnClickListener, View.OnFocusChangeListener,
        TextView.OnEditorActionListener, PEditText.PEditTextListener {
    /**
     * Passed into the view-type menu when that menu is first built in onClick; a later
     * setNodeListener does not reach a menu that already exists.
     */
    public BrowserView nodeListener;
    public Context context;
    public SettingsMenu settingMenu;
    public ViewTypeMenu viewTypeMenu;
    /**
     * Receives every toolbar action. onClick returns early while it is null, but updateNavButtons
     * and applySearch call it directly, so it must be set before they run.
     */
    public ToolBarListener toolBarListener;

    /**
     * Optional companion that mirrors navigation, view-type, search and search-mode state; each
     * forward is skipped while it is null.
     */
    public ToolBarForSelectFile selectFileToolBar;
    public ImageButton goUpButton;
    public ImageButton goBackButton;
    public ImageButton goForwardButton;
    public ImageButton settingButton;
    public ImageButton adEntryButton;
    public ImageButton moreButton;
    public ImageButton refreshButton;
    public ImageButton classicalModeSwitch;
    public ImageButton viewTypeButton;
    public LinearLayout searchBox;
    public ImageView searchIcon;
    public EditText searchText;
    public EditText searchTextSecond;
    public View normalView;
    public View searchView;

    public float compactWidth;

    public float fullWidth;

    /**
     * Smallest width in pixels the search layout needs before the inline search text is shown;
     * onSizeChanged compares against it.
     */
    public float minSearchWidth;

    public LinearLayout toolLayout;
    public LinearLayout searchLayout;
    public View toolbarSpace;

    /**
     * Supplies the item count and hasItems flag. These decide whether settings and share are
     * hidden, whether the inline search text shows, and what readViewType returns for the
     * orientation-style keys. It may be null.
     */
    public ItemCounter nodeInfo;

    public boolean showTools = true;
    public boolean showSearch = true;

    /**
     * Constant names are stored as strings through toString and read back with valueOf, so
     * renaming a constant breaks values already stored.
     */
    public enum ViewType {
        LIST,
        GRID,
        SIMPLE_LIST,
    }

    public ToolBarView(Context context, ItemCounter nodeInfo) {
        this(context, null, nodeInfo);
    }

    /**
     * All wiring happens in initView, so nodeInfo may be null here and attr may be null when built
     * from code.
     */
    public ToolBarView(Context context, AttributeSet attr, ItemCounter nodeInfo) {
        super(context, attr);
        initView(context, nodeInfo);
    }

    /**
     * Sizes come from getDimension in pixels. minSearchWidth adds an icon, two divider lines, the
     * search icon and the edit text width: with sizes 40, 1, 24 and 160 it is 40 + 2 + 24 + 160 =
     * 226 px. onSizeChanged hides the inline search text below that width.
     */
    public void measureWidths() {
        Resources resource = context.getResources();
        minSearchWidth = resource.getDimension(R.dimen.toolbar_icon_size)
                + 2 * resource.getDimension(R.dimen.toolbar_line_width)
                + resource.getDimension(R.dimen.toolbar_search_icon_width)
                + resource.getDimension(R.dimen.search_edit_text_width);
        compactWidth = resource.getDimension(R.dimen.toolbar_icon_size)
                + resource.getDimension(R.dimen.toolbar_search_icon_width);
        fullWidth = resource.getDimension(R.dimen.tool_bar_margin_left)
                + 5 * resource.getDimension(R.dimen.toolbar_icon_size)
                + resource.getDimension(R.dimen.tool_bar_margin_right);
    }

    public void initView(Context context, ItemCounter nodeInfo) {
        this.context = context;
        // Inflating with attachToRoot true makes the layout's children children of this
        // LinearLayout, which is why findViewById on this view finds them below.
        LayoutInflater.from(context).inflate(R.layout.tool_bar, this, true);
        normalView = findViewById(R.id.normal_view);
        searchView = findViewById(R.id.search_view);
        // A count of exactly one hides the settings and share buttons; a null nodeInfo or any
        // other count leaves them as the layout declares.
        if (nodeInfo != null && 1 == nodeInfo.getCount()) {
            findViewById(R.id.setting).setVisibility(GONE);
            findViewById(R.id.share).setVisibility(GONE);
        }
        findViewById(R.id.share).setOnClickListener(this);
        goBackButton = (ImageButton) findViewById(R.id.go_back);
        goBackButton.setOnClickListener(this);
        goForwardButton = (ImageButton) findViewById(R.id.go_forward);
        goForwardButton.setOnClickListener(this);
        goUpButton = (ImageButton) findViewById(R.id.go_upfolder);
        goUpButton.setOnClickListener(this);
        settingButton = (ImageButton) findViewById(R.id.setting);
        settingButton.setOnClickListener(this);
        adEntryButton = (ImageButton) findViewById(R.id.ad_entry);
        adEntryButton.setOnClickListener(this);
        // The ad entry stays only for the Google Play channel with an unpaid user; updateAdEntry
        // applies the same rule again later.
        if (!ChannelHelper.isGooglePlay() || UserPaidState.getInstance().isPaid()) {
            adEntryButton.setVisibility(View.GONE);
        }
        moreButton = (ImageButton) findViewById(R.id.more);
        moreButton.setOnClickListener(this);
        refreshButton = (ImageButton) findViewById(R.id.refresh);
        refreshButton.setOnClickListener(this);
        classicalModeSwitch = (ImageButton) findViewById(R.id.classical_home_mode_switch);
        classicalModeSwitch.setOnClickListener(this);
        // The mode switch is only revealed when the host is a MainActivity whose last mode is 4,
        // the same value onClick passes to switchMode; otherwise it keeps its layout visibility.
        if (context instanceof MainActivity && ((MainActivity) context).modeTabs.getLastMode() == 4) {
            classicalModeSwitch.setVisibility(VISIBLE);
        }

        viewTypeButton = (ImageButton) findViewById(R.id.view_type);
        viewTypeButton.setOnClickListener(this);

        settingMenu = new SettingsMenu(context);

        ViewType pLandType = readViewType("VIEW:SHOW:TYPE:PORTRAIT");
        if (pLandType == null) {
            if (getResources().getBoolean(R.bool.is_small_screen)) {
                PreferenceStore.putString(this.context, "VIEW:SHOW:TYPE:PORTRAIT",
                        ViewType.SIMPLE_LIST.toString());
            } else {
                PreferenceStore.putString(this.context, "VIEW:SHOW:TYPE:PORTRAIT",
                        ViewType.LIST.toString());
            }
        }

        ViewType landType = readViewType("VIEW:SHOW:TYPE:LAND");
        if (landType == null) {
            PreferenceStore.putString(this.context, "VIEW:SHOW:TYPE:LAND",
                    ViewType.LIST.toString());
        }

        // The category key is read from PreferenceStore, so GRID is written only when nothing is
        // stored yet; stored text that is no enum name makes valueOf throw here.
        ViewType categoryType = readViewType("VIEW:SHOW:TYPE:CATEGORY");
        if (categoryType == null) {
            PreferenceStore.putString(this.context, "VIEW:SHOW:TYPE:CATEGORY", ViewType.GRID.toString());
        }

        ViewType phoenixOSType = readViewType("VIEW:SHOW:TYPE:PHOENIXOS");
        if (phoenixOSType == null) {
            PreferenceStore.putString(this.context, "VIEW:SHOW:TYPE:PHOENIXOS", ViewType.GRID.toString());
        }

        searchBox = (LinearLayout) findViewById(R.id.search);
        searchBox.setOnClickListener(this);
        searchIcon = (ImageView) findViewById(R.id.img_search);
        searchIcon.setOnClickListener(this);
        searchText = (EditText) findViewById(R.id.text_search);
        ((PEditText) searchText).setListener(this);
        searchText.setOnClickListener(this);

        // The inline search text starts with no cursor and cannot take focus, so key navigation
        // cannot move into it. onClick makes it focusable only when the search box, icon or text
        // is clicked, and onFocusChange makes it unfocusable again when focus is lost.
        searchText.setCursorVisible(false);
        searchText.setOnFocusChangeListener(this);
        searchText.setOnEditorActionListener(this);
        searchText.setFocusable(false);
        searchText.setFocusableInTouchMode(false);

        findViewById(R.id.img_search2).setOnClickListener(this);
        findViewById(R.id.cancel_search).setOnClickListener(this);
        // The second field sits in the separate search view; toggleSearch and the img_search click
        // request focus on it after switching views.
        searchTextSecond = (EditText) findViewById(R.id.text_search2);
        ((PEditText) searchTextSecond).setListener(this);
        searchTextSecond.setOnFocusChangeListener(this);
        searchTextSecond.setOnEditorActionListener(this);

        // nodeInfo is stored before updateSearchVisibility reads it. switchSearchMode(true) then
        // starts on the button strip, and its companion call is skipped because setBrother has not
        // run yet.
        this.nodeInfo = nodeInfo;
        updateSearchVisibility();
        switchSearchMode(true);
        toolLayout = (LinearLayout) findViewById(R.id.tool_layout);
        searchLayout = (LinearLayout) findViewById(R.id.search_layout);
        toolbarSpace = findViewById(R.id.toolbar_space);
        // Measured before any onSizeChanged compares the search layout against minSearchWidth;
        // searchLayout is also assigned by now, so that comparison can run.
        measureWidths();
        if (DeviceUtils.isPhoenixMode()) {
            toolbarSpace.setVisibility(View.VISIBLE);
        } else {
            toolbarSpace.setVisibility(View.GONE);
            // Width 0 with a weight makes the two layouts share the bar in the ratio of the two
            // resource integers; for example, weights 3 and 2 give the tools three fifths of the
            // free width. When DeviceUtils.isPhoenixMode is true, the layouts keep their own
            // params and the spacer is shown instead.
            toolLayout.setLayoutParams(
                    new LayoutParams(0, LayoutParams.WRAP_CONTENT, context.getResources().getInteger(R.integer.tool_layout_weight)));
            searchLayout.setLayoutParams(
                    new LayoutParams(0, LayoutParams.WRAP_CONTENT, context.getResources().getInteger(R.integer.search_layout_weight)));
        }
    }

    /**
     * Callbacks the bar drives. A true result from isBackEnd or isForwardEnd disables the matching
     * arrow and blocks its click; the boolean from goBack is not used by this view.
     */
    public interface ToolBarListener {
        void goForward();

        boolean goBack();

        void goUpFolder();

        void refresh();

        void share();

        void setCategoryEnabled(boolean enable, boolean withAnimation);

        void setSearchEnabled(boolean enable, boolean withAnimation);

        void setNavigationEnabled(boolean enable, boolean withAnimation);

        void setSearchKeyword(String keyword);

        void openMore();

        boolean isBackEnd();

        boolean isForwardEnd();

        void reloadView();
    }

    /**
     * Reads both end flags from toolBarListener and swaps icon, enabled and focusable state
     * together. setHovered(false) clears a hover highlight left on a button that has just been
     * disabled. Call after any step that can change those flags.
     */
    public void updateNavButtons() {
        if (toolBarListener.isForwardEnd()) {
            goForwardButton.setImageResource(R.drawable.arrow_right_disable);
            goForwardButton.setEnabled(false);
            goForwardButton.setHovered(false);
            goForwardButton.setFocusable(false);
        } else {
            goForwardButton.setImageResource(R.drawable.arrow_right);
            goForwardButton.setEnabled(true);
            goForwardButton.setFocusable(true);
        }
        if (toolBarListener.isBackEnd()) {
            goBackButton.setImageResource(R.drawable.arrow_left_disable);
            goBackButton.setEnabled(false);
            goBackButton.setHovered(false);
            goBackButton.setFocusable(false);
        } else {
            goBackButton.setImageResource(R.drawable.arrow_left);
            goBackButton.setEnabled(true);
            goBackButton.setFocusable(true);
        }
        if (null != selectFileToolBar) {
            selectFileToolBar.updateNavButtons();
        }
    }

    /**
     * Until this is called, every forward to the companion in this view is skipped.
     */
    public void setBrother(ToolBarForSelectFile brother) {
        selectFileToolBar = brother;
    }

    public void setNodeListener(BrowserView nodeListener) {
        this.nodeListener = nodeListener;
    }

    public void setToolBarListener(ToolBarListener toolBarListener) {
        this.toolBarListener = toolBarListener;
    }

    /**
     * isSelectMode true enables the view-type button and false disables it. more alone controls
     * the more button, and the companion receives only the view-type state.
     */
    public void setSelectMode(boolean isSelectMode, boolean more) {
        if (isSelectMode) {
            enableViewTypeButton();
        } else {
            disableViewTypeButton();
        }
        if (more) {
            moreButton.setEnabled(true);
            moreButton.setFocusable(true);
        } else {
            moreButton.setEnabled(false);
            moreButton.setFocusable(false);
        }
        if (null != selectFileToolBar) {
            selectFileToolBar.setViewTypeEnable(isSelectMode);
        }
    }

    /**
     * With items present, the inline search text is hidden and the icon takes its active image;
     * with null nodeInfo or no items, the text is shown. onSizeChanged can later override this by
     * width.
     */
    public void updateSearchVisibility() {
        if (null != nodeInfo && nodeInfo.hasItems()) {
            setSearchTextVisible(false);
        } else {
            setSearchTextVisible(true);
        }
    }

    public View getMoreImageView() {
        return moreButton;
    }

    /**
     * Same rule as in initView, but it can also make the button visible again, whereas initView
     * only hides it.
     */
    public void updateAdEntry() {
        if (ChannelHelper.isGooglePlay()) {
            if (UserPaidState.getInstance().isPaid()) {
                adEntryButton.setVisibility(View.GONE);
            } else {
                adEntryButton.setVisibility(View.VISIBLE);
            }
        } else {
            adEntryButton.setVisibility(View.GONE);
        }
    }

    public void disableViewTypeButton() {
        viewTypeButton.setEnabled(false);
        viewTypeButton.setFocusable(false);
    }

    /**
     * Hands the trimmed keyword to the listener first, then copies it into both search fields so
     * either view shows it, and makes both fields unfocusable again.
     */
    public void applySearch(String keyword) {
        UsageStats.clickEvent("ClassicalSearch");
        toolBarListener.setSearchKeyword(keyword);
        searchText.setText(keyword);
        searchText.setFocusable(false);
        searchText.setFocusableInTouchMode(false);
        searchTextSecond.setText(keyword);
        searchTextSecond.setFocusable(false);
        searchTextSecond.setFocusableInTouchMode(false);
        if (null != selectFileToolBar) {
            selectFileToolBar.onSearchApplied();
        }
    }

    public void enableViewTypeButton() {
        viewTypeButton.setEnabled(true);
        viewTypeButton.setFocusable(true);
    }

    /**
     * Returns to the button strip and empties both fields. If searchText was focused, clearFocus
     * fires onFocusChange, which hides the keyboard and makes it unfocusable.
     */
    public void resetSearch() {
        switchSearchMode(true);
        searchText.setText("");
        searchText.clearFocus();
        searchTextSecond.setText("");
        searchTextSecond.clearFocus();
    }

    /**
     * With the inline text visible, this acts as a click on the search box and focuses that text.
     * Otherwise it opens the separate search view and focuses its field, the same path as an
     * img_search click.
     */
    public void toggleSearch() {
        if (searchText.getVisibility() == VISIBLE) {
            searchBox.callOnClick();
        } else {
            switchSearchMode(false);
            if (!searchTextSecond.isFocused()) {
                searchTextSecond.setFocusable(true);
                searchTextSecond.setFocusableInTouchMode(true);
                searchTextSecond.requestFocus();
            }
        }
    }

    @Override
    public void onClick(final View v) {
        // Clicks before setToolBarListener are ignored entirely, including ones that would not use
        // the listener, such as the ad entry and the popups.
        if (toolBarListener == null)
            return;

        switch (v.getId()) {
            case R.id.go_upfolder:
                toolBarListener.goUpFolder();
                break;
            case R.id.go_back:
                UsageStats.clickEvent("ClassicalClickBack");
                // The end check repeats what the button state shows, so a click that arrives while
                // the arrow is still enabled cannot step past the end; updateNavButtons then
                // refreshes both arrows and the companion.
                if (!toolBarListener.isBackEnd()) {
                    toolBarListener.goBack();
                    updateNavButtons();
                }
                break;
            case R.id.go_forward:
                if (!toolBarListener.isForwardEnd()) {
                    toolBarListener.goForward();
                    updateNavButtons();
                }
                break;
            case R.id.refresh:
                toolBarListener.refresh();
                break;
            case R.id.classical_home_mode_switch:
                if (context instanceof MainActivity) {
                    UsageStats.tvHomeClickEvent("TVClassical");
                    ((MainActivity) context).modeTabs.switchMode(context, 4);
                }
                break;
            case R.id.share:
                toolBarListener.share();
                break;
            case R.id.more:
                toolBarListener.openMore();
                break;
            case R.id.ad_entry:
                context.startActivity(new Intent(context, NoAdActivity.class));
                break;
            case R.id.view_type:
                // Built once on the first click and reused; it keeps the nodeInfo, nodeListener
                // and toolBarListener held at that moment.
                if (viewTypeMenu == null) {
                    viewTypeMenu = new ViewTypeMenu(context, nodeInfo, nodeListener, toolBarListener);
                }
                int[] location = new int[2];
                final int leftPadding = 0;
                // Anchors the popup just below the button, at the button's screen x and at its
                // screen y plus its height plus this bar's top and bottom padding. A 48 px button
                // with 4 px padding on each side opens 56 px below its top. leftPadding is zero,
                // so it adds nothing.
                int topPadding = v.getMeasuredHeight() + leftPadding + (getPaddingTop() + getPaddingBottom());
                v.getLocationOnScreen(location);
                PopupMenuHelper.showPopupMenu(context, v, location[0] + leftPadding, location[1] + topPadding, viewTypeMenu,
                        viewTypeMenu);
                break;
            case R.id.setting:
                int[] settingLoc = new int[2];
                final int leftMargin = 0;
                // Same placement rule as the view-type popup, for the settings menu built in
                // initView.
                int topMargin = v.getMeasuredHeight() + leftMargin + (getPaddingTop() + getPaddingBottom());
                v.getLocationOnScreen(settingLoc);
                PopupMenuHelper.showPopupMenu(context, v, settingLoc[0] + leftMargin, settingLoc[1] + topMargin, settingMenu,
                        settingMenu);
                break;

            case R.id.cancel_search:
                // Only the second field is cleared; searchText and the keyword already handed to
                // the listener stay as they were.
                searchTextSecond.setText("");
                switchSearchMode(true);
                break;
            case R.id.img_search:
                // When the inline text is hidden, the icon opens the separate search view instead,
                // and the break inside this block keeps it away from the inline focusing code.
                if (searchText.getVisibility() != VISIBLE) {
                    switchSearchMode(false);
                    if (!searchTextSecond.isFocused()) {
                        searchTextSecond.setFocusable(true);
                        searchTextSecond.setFocusableInTouchMode(true);
                        searchTextSecond.requestFocus();
                    }
                    break;
                }
                // inline search text is shown: fall through and focus it
            case R.id.search:
            case R.id.text_search:
                // Focusability is granted only here so that requestFocus can succeed;
                // onFocusChange then shows the cursor, the active icon and the keyboard.
                if (!searchText.isFocused()) {
                    searchText.setFocusable(true);
                    searchText.setFocusableInTouchMode(true);
                    searchText.requestFocus();
                }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // DONE from the soft keyboard and a hardware Enter key both apply the trimmed text of
        // whichever field raised the event. Other actions with no key event, and other keys,
        // return false so default handling continues.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            applySearch(v.getText().toString().trim());
            return true;
        } else {
            if (event == null) {
                return false;
            }

            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                applySearch(v.getText().toString().trim());
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The second field only toggles the keyboard; any other view reaching this point is
        // treated as the inline searchText.
        if (R.id.text_search2 == v.getId()) {
            if (hasFocus) {
                DeviceUtils.showKeyboard(v);
            } else {
                DeviceUtils.hideKeyboard(v);
            }

            return;
        }

        if (hasFocus) {
            searchText.setCursorVisible(true);
            searchIcon.setImageResource(R.drawable.search);
            DeviceUtils.showKeyboard(v);
        } else {
            // Losing focus also removes focusability, restoring the state set in initView so the
            // field can only be re-entered through a click.
            searchText.setCursorVisible(false);
            searchIcon.setImageResource(R.drawable.search_disable);
            searchText.setFocusable(false);
            searchText.setFocusableInTouchMode(false);
            DeviceUtils.hideKeyboard(v);
        }
    }

    public boolean isTouchInSearchBox(int x, int y) {
        return DeviceUtils.isPointInView(x, y, searchBox);
    }

    public boolean isSearchTextFocused() {
        return searchText.isFocused();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Checked on every size change: a layout narrower than minSearchWidth hides the inline
        // text, otherwise it is shown, overriding updateSearchVisibility. The posted requestLayout
        // runs after the current pass so the field is measured again with its new visibility.
        if (searchLayout != null) {
            if (searchLayout.getMeasuredWidth() < minSearchWidth) {
                setSearchTextVisible(false);
                post(new Runnable() {
                    @Override
                    public void run() {
                        searchText.requestLayout();
                    }
                });
            } else {
                setSearchTextVisible(true);
                post(new Runnable() {
                    @Override
                    public void run() {
                        searchText.requestLayout();
                    }
                });
            }
        }
    }

    // set view type and refresh icon
    public void setViewType(ViewType viewType, String viewModeKey) {
        // Picks the icon for each type and mirrors the type to the companion; nothing is written
        // to preferences here.
        switch (viewType) {
            case GRID:
                viewTypeButton.setImageResource(R.drawable.selector_view_grid);
                break;
            case LIST:
                viewTypeButton.setImageResource(R.drawable.selector_view_list);
                break;
            case SIMPLE_LIST:
                viewTypeButton.setImageResource(R.drawable.selector_view_xlist);
                break;
        }
        if (null != selectFileToolBar) {
            selectFileToolBar.setViewShowType(viewType);
        }
    }

    // switch between the tool buttons and the search view
    public void switchSearchMode(boolean isMenuPart) {
        // true shows the button strip and hides the search view; false does the reverse. When
        // DeviceUtils.isPhoenixMode is true, each opening of the search view gives the second
        // field the fixed search_edit_text_width and full height.
        if (isMenuPart) {
            normalView.setVisibility(VISIBLE);
            searchView.setVisibility(GONE);
        } else {
            normalView.setVisibility(GONE);
            searchView.setVisibility(VISIBLE);
            if (DeviceUtils.isPhoenixMode()) {
                searchTextSecond.setLayoutParams(
                        new LayoutParams((int) context.getResources().getDimensionPixelSize(
                                R.dimen.search_edit_text_width), LayoutParams.MATCH_PARENT));
            }
        }
        if (null != selectFileToolBar) {
            selectFileToolBar.switchSearchMode(isMenuPart);
        }
    }

    /**
     * Shows or hides the inline text together with its two divider lines. The icon gets
     * search_disable when the text is shown, since onFocusChange swaps it while focused, and gets
     * search when the text is hidden and the icon itself opens search.
     */
    public void setSearchTextVisible(final boolean visible) {
        if (visible) {
            searchText.setVisibility(VISIBLE);
            findViewById(R.id.last_yline).setVisibility(VISIBLE);
            findViewById(R.id.pre_yline).setVisibility(VISIBLE);
            searchIcon.setImageResource(R.drawable.search_disable);
        } else {
            searchText.setVisibility(GONE);
            findViewById(R.id.last_yline).setVisibility(GONE);
            findViewById(R.id.pre_yline).setVisibility(GONE);
            searchIcon.setImageResource(R.drawable.search);
        }
    }

    /**
     * One flag drives icon, enabled and focusable state together, so a disabled up button can be
     * neither reached nor clicked.
     */
    public void setUpfolderEnable(boolean enable) {
        if (enable) {
            goUpButton.setImageResource(R.drawable.upfolder);
        } else {
            goUpButton.setImageResource(R.drawable.upfolder_disable);
        }
        goUpButton.setEnabled(enable);
        goUpButton.setFocusable(enable);
    }

    /**
     * Keys other than LAND, PORTRAIT and PHOENIXOS are read from PreferenceStore. They return null
     * when nothing is stored and throw IllegalArgumentException from valueOf when the text is no
     * enum name. Those three keys are answered from nodeInfo instead: SIMPLE_LIST when it has
     * items, otherwise LIST, including when nodeInfo is null.
     */
    public ViewType readViewType(String viewModeKey) {
        if (!viewModeKey.equals("VIEW:SHOW:TYPE:LAND") && !viewModeKey.equals("VIEW:SHOW:TYPE:PORTRAIT")
                && !viewModeKey.equals("VIEW:SHOW:TYPE:PHOENIXOS")) {
            String typeStr = PreferenceStore.getStringWithMigration(context, viewModeKey, null);
            return typeStr != null ? ViewType.valueOf(typeStr) : null;
        }
        if (nodeInfo != null && nodeInfo.hasItems()) {
            return ViewType.SIMPLE_LIST;
        } else {
            return ViewType.LIST;
        }
    }
}
