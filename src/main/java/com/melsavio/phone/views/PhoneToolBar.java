/*
 * Provides a title bar that switches between a home bar, a second-level bar, a search field and a
 * TV-style bar, chosen by the type of the item the NodeManager reports as selected. The
 * constructor inflates the layout, binds the views with ButterKnife, wires the search field's
 * focus and editor listeners, and takes the NodeManager from the context when that context is a
 * ControllerProvider. Every bound button reports to onClick, which opens popups, starts
 * activities, navigates or cycles the layout mode. The host supplies the fragment and the
 * more-menu callback through setFragmentBase and setDroppyClickCallbackInterface, and
 * updateTitleBars re-derives the bars from the current selection.
 */
package com.melsavio.phone.views;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.activities.NoAdActivity;
import com.melsavio.filemanager.core.ProxyLocalFile;
import com.melsavio.filemanager.helpers.ChannelHelper;
import com.melsavio.filemanager.views.PEditText;
import com.melsavio.phone.core.ProxyCategoryFolder;
import com.melsavio.phone.fragment.ActionFragment;
import com.melsavio.television.activity.TVAboutActivity;

import app.util.DeviceUtils;
import app.util.PopupMenuHelper;
import app.util.UserPaidState;
import app.util.UsageStats;

import app.settings.SettingsMenu;
import app.toolbar.FileMenuProvider;

import app.ui.callbacks.ActionHandler;
import app.ui.callbacks.ControllerProvider;
import app.ui.callbacks.TaskHandle;
import app.ui.callbacks.TaskListener;

import app.filelist.NodeManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import home.item.HomeItemsProvider;
import home.item.UninstallItem;

import app.menu.item.ItemClickListener;

import app.desktop2.FileNode;
import app.desktop2.VirtualChildFile;

import app.home.list.HomeListLoader;
import app.home.list.NetworkHomeItem;

import app.event.EventBus;

import app.event.ViewModeEvent;

import prefs.ViewModePrefs;

import app.storage.StorageConfig;

public class PhoneToolBar extends LinearLayout implements
        PEditText.PEditTextListener, View.OnFocusChangeListener, TextView.OnEditorActionListener, TaskListener {

    public static final String TAG = PhoneToolBar.class.getName();
    /**
     * Each annotated field is filled by ButterKnife.bind in the constructor and set back to null
     * when the binding is undone.
     */
    @BindView(R.id.phone_home_page_settings)
    public LinearLayout mPhoneHomePageSettings;
    @BindView(R.id.phone_home_page_label)
    public TextView mPhoneHomePageLabel;
    @BindView(R.id.phone_home_page_search)
    public FrameLayout mPhoneHomePageSearch;
    @BindView(R.id.phone_home_page_titlebar)
    public LinearLayout mPhoneHomePageTitlebar;
    @BindView(R.id.phone_second_page_backward)
    public LinearLayout mPhoneSecondPageBackward;
    @BindView(R.id.phone_second_page_label)
    public TextView mPhoneSecondPageLabel;
    @BindView(R.id.phone_second_page_backhome)
    public ImageButton mPhoneSecondPageBackhome;
    @BindView(R.id.phone_second_page_more)
    public ImageButton mPhoneSecondPageMore;
    @BindView(R.id.phone_second_page_titlebar)
    public FrameLayout mPhoneSecondPageTitlebar;
    @BindView(R.id.phone_home_page_img_search2)
    public ImageView mPhoneHomePageImgSearch2;
    @BindView(R.id.phone_home_page_text_search2)
    public PEditText mPhoneHomePageTextSearch2;
    @BindView(R.id.phone_home_page_cancel_search)
    public ImageView mPhoneHomePageCancelSearch;
    @BindView(R.id.phone_home_page_search_view)
    public FrameLayout mPhoneHomePageSearchView;
    @BindView(R.id.waiting_tips)
    public ProgressBar mWaitingTips;

    @BindView(R.id.television_icon_title)
    public LinearLayout mTelevisionIconTitle;
    @BindView(R.id.tv_home_mode_switch)
    public Button mTvHomeModeSwitch;
    @BindView(R.id.tv_home_infomation)
    public ImageButton mTvHomeInfomation;
    @BindView(R.id.television_tool_bar)
    public LinearLayout mTelevisionToolBar;
    @BindView(R.id.tv_content_divider)
    public View mTvContentDivider;
    @BindView(R.id.phone_second_back)
    public ImageButton mPhoneSecondBack;
    @BindView(R.id.television_second_page_layout_switch)
    public ImageButton mTelevisionSecondPageLayoutSwitch;
    @BindView(R.id.phone_home_page_ad_entry)
    public ImageView mPhoneHomePageAddEntry;

    public Context context;
    /**
     * Stays null when the constructing context is not a ControllerProvider; performSearch checks
     * for that case.
     */
    public NodeManager pageManager;
    /**
     * Set only by setFragmentBase, and only when the fragment implements ActionHandler; goHome
     * calls it.
     */
    public ActionHandler homeFragment;
    public SettingsMenu popupMenu;
    public ActionFragment fragment;
    public FileMenuProvider menuHelper;
    public ItemClickListener droppyCallback;

    /**
     * These are parallel lists: the icon at index i of layoutIcons belongs to the mode at index i
     * of layoutModes, and the list order is the cycle order used by switchLayoutMode.
     */
    public List<Integer> layoutModes;
    public List<Integer> layoutIcons;


    /**
     * Order matters here. The layout must be inflated into this view before bind can find its
     * children, and initSearchListeners needs the bound search field. The ad entry starts hidden
     * unless this is the Google Play channel and the user has not paid. pageManager is read before
     * FileMenuProvider is built so the menu receives it, possibly null.
     */
    public PhoneToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.popupMenu = new SettingsMenu(context);
        LayoutInflater.from(context).inflate(R.layout.phone_titlebar, this, true);
        ButterKnife.bind(this);
        if (!ChannelHelper.isGooglePlay() || UserPaidState.getInstance().isPaid()) {
            mPhoneHomePageAddEntry.setVisibility(View.GONE);
        }
        initSearchListeners();

        if (context instanceof ControllerProvider) {
            pageManager = ((ControllerProvider) context).getSelector();
        }
        menuHelper = new FileMenuProvider(pageManager, this.context);
        initLayoutModes();
    }

    @OnClick({R.id.phone_home_page_settings, R.id.phone_home_page_search, R.id.phone_second_page_backhome, R.id.phone_home_page_cancel_search,
            R.id.phone_second_page_more, R.id.tv_home_mode_switch, R.id.tv_home_infomation, R.id.phone_second_back, R.id.television_second_page_layout_switch,
    R.id.phone_home_page_ad_entry})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.phone_home_page_settings:
                // The popup anchor is in screen coordinates. x is the button's left edge, and y is
                // its top plus its measured height plus this bar's top and bottom padding. For a
                // button at (40, 100), 48 px high, in a bar with 8 px of padding on top and
                // bottom, the popup is placed at (40, 164).
                int[] location = new int[2];
                int x = 0 + 0;
                int y = 0 + (getPaddingTop() + getPaddingBottom());
                y += view.getMeasuredHeight();
                view.getLocationOnScreen(location);
                x += location[0];
                y += location[1];
                PopupMenuHelper.showPopupMenu(context, view, x, y, popupMenu, popupMenu);
                break;
            case R.id.phone_home_page_ad_entry:
                context.startActivity(new Intent(context, NoAdActivity.class));
                break;
            case R.id.phone_home_page_search:
                showSearchView(true);
                break;
            case R.id.phone_home_page_cancel_search:
                cancelSearchIfShown();
                break;
            case R.id.phone_second_back:
                UsageStats.phoneClickEvent("PhoneClickBack");
                fragment.onBackPressed2();
                break;
            case R.id.phone_second_page_backhome:
                goHome();
                break;
            case R.id.phone_second_page_more:
                // The current folder is recorded before the more popup opens. Its items come from
                // menuHelper, and clicks on them go to droppyCallback, so both must be set by
                // then.
                pageManager.recordRecentFolder();
                int[] location2 = new int[2];
                int x2 = 0 + 0;
                int y2 = 0 + (getPaddingTop() + getPaddingBottom());
                y2 += view.getMeasuredHeight();
                view.getLocationOnScreen(location2);
                x2 += location2[0];
                y2 += location2[1];
                PopupMenuHelper.showPopupMenu(context, view, x2, y2, droppyCallback, menuHelper);
                break;
            case R.id.television_second_page_layout_switch:
                switchLayoutMode();
                break;
            case R.id.tv_home_mode_switch:
                UsageStats.tvHomeClickEvent("TVConmodel");
                ((MainActivity) context).modeTabs.switchMode(context, 1);
                break;
            case R.id.tv_home_infomation:
                UsageStats.tvHomeClickEvent("TVAbout");
                Intent intent = new Intent(view.getContext(), TVAboutActivity.class);
                view.getContext().startActivity(intent);
                break;
        }
    }

    /**
     * Resets an empty home handler first. Navigation then depends on the MainActivity mode: mode 3
     * goes to the recent list, mode 4 to the category list, and any other mode navigates nowhere.
     * Requires the context to be a MainActivity and homeFragment to have been set by
     * setFragmentBase.
     */
    public final void goHome() {
        UsageStats.phoneClickEvent("PhoneClickHome");
        if (homeFragment.isEmpty()) {
            homeFragment.onReset();
        }
        if (((MainActivity) context).modeTabs.getCurrentMode() == 3) {
            pageManager.navigateToRecent(context, true);
        } else if (((MainActivity) context).modeTabs.getCurrentMode() == 4) {
            pageManager.navigateToCategory(context, true);
        }
    }

    /**
     * Returns true when the search view was visible. In that case updateTitleBars restores the bar
     * for the current selection; on the home and default paths this also clears the search text
     * and hides the search view.
     */
    public boolean cancelSearchIfShown() {
        if (mPhoneHomePageSearchView.getVisibility() == View.VISIBLE) {
            updateTitleBars();
            return true;
        }
        return false;
    }

    public final void initLayoutModes() {
        layoutModes = new ArrayList<>();
        layoutIcons = new ArrayList<>();
        layoutModes.add(4);
        layoutIcons.add(R.drawable.icon_top_shuanghang);
        layoutModes.add(3);
        layoutIcons.add(R.drawable.icon_top_liebiao);
        layoutModes.add(2);
        layoutIcons.add(R.drawable.icon_top_tubiao);
        layoutModes.add(1);
        layoutIcons.add(R.drawable.icon_top_xiangqing);
    }

    public final void initSearchListeners() {
        mPhoneHomePageTextSearch2.setOnFocusChangeListener(this);
        mPhoneHomePageTextSearch2.setOnEditorActionListener(this);
    }


    /**
     * Reads the stored mode for the selected item's key, steps to the next entry of layoutModes
     * (wrapping from last to first), posts a ViewModeEvent with that mode and updates the button
     * icon. Example: with mode 2 stored, index 2 becomes 3 and mode 1 is posted. With mode 1
     * stored, index 3 is the last one and wraps to 0, giving mode 4. A stored value that is not in
     * the list gives index -1, which steps to 0.
     */
    public final void switchLayoutMode() {
        int mode = ViewModePrefs.getInstance(getContext()).getMode(pageManager.getSelectedItem().getKey());

        int index = layoutModes.indexOf(mode);
        if (index == layoutModes.size() - 1) {
            index = 0;
        } else {
            index += 1;
        }

        EventBus.getInstance().postToPrimary(new ViewModeEvent(layoutModes.get(index)));
        mTelevisionSecondPageLayoutSwitch.setImageResource(layoutIcons.get(index));
    }

    /**
     * Picks the visible bar by the selected item's type, tested in this order: HomeListLoader
     * shows the home bar, HomeItemsProvider the TV bar, UninstallItem a second-level bar without
     * the home, more and layout buttons, and anything else the full second-level bar.
     */
    public void updateTitleBars() {
        FileNode file = pageManager.getSelectedItem();
        if (file instanceof HomeListLoader) {
            mPhoneHomePageTitlebar.setVisibility(View.VISIBLE);
            if (ChannelHelper.isGooglePlay()) {
                if (UserPaidState.getInstance().isPaid()) {
                    mPhoneHomePageAddEntry.setVisibility(View.GONE);
                } else {
                    mPhoneHomePageAddEntry.setVisibility(View.VISIBLE);
                }
            } else {
                mPhoneHomePageAddEntry.setVisibility(View.GONE);
            }
            mPhoneSecondPageTitlebar.setVisibility(View.GONE);
            mTelevisionToolBar.setVisibility(View.GONE);
            mPhoneHomePageTextSearch2.setText("");
            mPhoneHomePageSearchView.setVisibility(View.GONE);
            mPhoneHomePageLabel.setText(R.string.phone_title_label_home_page);
        } else if (file instanceof HomeItemsProvider) {
            mTelevisionToolBar.setVisibility(View.VISIBLE);
            mTvHomeModeSwitch.setTextColor(context.getResources().getColorStateList(R.color.tv_home_text_selector));
            mPhoneHomePageTitlebar.setVisibility(View.GONE);
            mPhoneSecondPageTitlebar.setVisibility(View.GONE);
        } else if (file instanceof UninstallItem) {
            mPhoneSecondPageTitlebar.setVisibility(View.VISIBLE);
            mTelevisionSecondPageLayoutSwitch.setVisibility(View.GONE);
            mPhoneHomePageTitlebar.setVisibility(View.GONE);
            mTelevisionToolBar.setVisibility(View.GONE);
            mPhoneHomePageSearchView.setVisibility(View.GONE);
            mPhoneSecondPageBackhome.setVisibility(View.GONE);
            mPhoneSecondPageMore.setVisibility(View.GONE);
            mPhoneSecondPageLabel.setText(file.getName2());
        } else {
            mPhoneSecondPageTitlebar.setVisibility(View.VISIBLE);
            mPhoneHomePageTitlebar.setVisibility(View.GONE);
            mTelevisionToolBar.setVisibility(View.GONE);
            mPhoneHomePageTextSearch2.setText("");
            mPhoneHomePageSearchView.setVisibility(View.GONE);
            // Home and more are made visible again here because the UninstallItem branch hides
            // them.
            if (mPhoneSecondPageBackhome.getVisibility() == View.GONE) {
                mPhoneSecondPageBackhome.setVisibility(View.VISIBLE);
            }
            // The layout switch is managed only where DeviceUtils.isNonNavDevice returns true;
            // elsewhere its visibility is left as it was. Category folders and network home items
            // hide it.
            if (DeviceUtils.isNonNavDevice(getContext())) {
                if ((pageManager.getSelectedItem() instanceof ProxyCategoryFolder) || (pageManager.getSelectedItem() instanceof NetworkHomeItem)) {
                    mTelevisionSecondPageLayoutSwitch.setVisibility(View.GONE);
                } else {
                    updateLayoutSwitch();
                    mTelevisionSecondPageLayoutSwitch.setVisibility(View.VISIBLE);
                }
            }
            if (mPhoneSecondPageMore.getVisibility() == View.GONE) {
                mPhoneSecondPageMore.setVisibility(View.VISIBLE);
            }
            // A VirtualChildFile is what performSearch selects, so it gets the search label and
            // not its own name.
            if (file instanceof VirtualChildFile) {
                mPhoneSecondPageLabel.setText(R.string.search);
            } else {
                mPhoneSecondPageLabel.setText(file.getName2());
            }
        }
    }


    /**
     * Shows the icon paired with the selected item's stored mode without changing the mode. The
     * stored mode must be one of the four in layoutModes for the lookup to find an icon.
     */
    public void updateLayoutSwitch() {
        int mode = ViewModePrefs.getInstance(getContext()).getMode(pageManager.getSelectedItem().getKey());

        int index = layoutModes.indexOf(mode);
        mTelevisionSecondPageLayoutSwitch.setImageResource(layoutIcons.get(index));
    }


    /**
     * The flag only chooses the search view's top padding: a dimension resource when true, zero
     * when false. In both cases both title bars are hidden and the field takes focus, and through
     * onFocusChange that shows the keyboard 200 ms later.
     */
    public void showSearchView(boolean showSearch) {
        if (showSearch) {
            mPhoneHomePageSearchView.setPadding(mPhoneHomePageSearchView.getPaddingLeft(),
                    context.getResources().getDimensionPixelSize(R.dimen.phone_search_view_padding_top),
                    mPhoneHomePageSearchView.getPaddingRight(),
                    mPhoneHomePageSearchView.getPaddingBottom());

        } else {
            mPhoneHomePageSearchView.setPadding(mPhoneHomePageSearchView.getPaddingLeft(),
                    0,
                    mPhoneHomePageSearchView.getPaddingRight(),
                    mPhoneHomePageSearchView.getPaddingBottom());
        }
        mPhoneSecondPageTitlebar.setVisibility(View.GONE);
        mPhoneHomePageTitlebar.setVisibility(View.GONE);
        mPhoneHomePageSearchView.setVisibility(View.VISIBLE);
        mPhoneHomePageTextSearch2.requestFocus();
    }

    /**
     * The null check makes these calls do nothing once the bound fields have been cleared.
     */
    public void showWaitingTips() {
        if (mWaitingTips != null) {
            mWaitingTips.setVisibility(View.VISIBLE);
        }
    }

    public void hideWaitingTips() {
        if (mWaitingTips != null) {
            mWaitingTips.setVisibility(View.GONE);
        }
    }

    /**
     * Both the IME Done action and a hardware Enter key submit the trimmed field text to
     * performSearch and return true to consume the event. Anything else returns false so the
     * default handling runs. event is null for IME actions, so it is checked before its key code
     * is read.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            String key = v.getText().toString().trim();
            performSearch(key);
            return true;
        } else if (event != null) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                String key = v.getText().toString().trim();
                performSearch(key);
                return true;
            }
        }
        return false;
    }

    /**
     * fragment handles the back button. When the fragment also implements ActionHandler, it
     * becomes the menu callback and homeFragment too. Otherwise the previous homeFragment and
     * callback stay in place.
     */
    public void setFragmentBase(ActionFragment fragment) {
        this.fragment = fragment;
        if (fragment instanceof ActionHandler) {
            menuHelper.setCallback((ActionHandler) fragment);
            homeFragment = (ActionHandler) fragment;
        }
    }

    @Override
    public void onTaskStarted(TaskHandle task) {

    }

    @Override
    public void onTaskFinished(TaskHandle task) {

    }

    public TaskHandle getPreTask() {
        return null;
    }

    /**
     * Logs the click, then acts only when the key is non-empty and the selected node exists and is
     * removable. From a VirtualChildFile it searches the same parent again, and skips this when
     * the key equals getName3. From the home list it searches from the external storage root.
     * Otherwise it wraps the current node with the key.
     */
    public void performSearch(String key) {
        UsageStats.phoneClickEvent("PhoneClickSearch");
        FileNode node = null;
        if (!TextUtils.isEmpty(key) && pageManager != null &&
                (node = pageManager.getSelectedItem()) != null && node.removable) {
            DeviceUtils.hideKeyboard(mPhoneHomePageTextSearch2);
            if (node instanceof VirtualChildFile) {
                VirtualChildFile fileNode = ((VirtualChildFile) node);
                if (!key.equals(fileNode.getName3())) {
                    pageManager.setSelected(new VirtualChildFile(fileNode.getParent2(), key), true);
                }
            } else if (node instanceof HomeListLoader) {
                ProxyLocalFile file = new ProxyLocalFile(new File(StorageConfig.externalRoot));
                pageManager.setSelected(new VirtualChildFile(file, key), true);
            } else {
                pageManager.setSelected(new VirtualChildFile(node, key), true);
            }
        }
    }

    /**
     * The keyboard change runs 200 ms later on the view's queue and uses the focus state captured
     * when the change happened.
     */
    @Override
    public void onFocusChange(final View v, final boolean hasFocus) {
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (hasFocus)
                    DeviceUtils.showKeyboard(v);
                else
                    DeviceUtils.hideKeyboard(v);
            }
        }, 200);
    }

    public void setDroppyClickCallbackInterface(ItemClickListener listener) {
        droppyCallback = listener;
    }

    /**
     * Closes the "more" popup, the last popup MainActivity showed, if one was shown.
     */
    public void dismissDroppy() {
        if (((MainActivity) context).menuPopup != null) {
            ((MainActivity) context).menuPopup.dismiss(false);
        }
    }
}
