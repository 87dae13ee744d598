/*
 * Runs the action bar of the file screen. It inflates the phone_status_bar layout, binds its
 * buttons, and switches between three sets of edit and option menus depending on whether the
 * activity is in mode 4 or the selected item is a HomeListLoader. onAttach takes the selection
 * objects from a ControllerProvider activity and builds the FileMenuBuilder used by the more
 * popup. The show and hide calls change view visibility and keep the editing and optionShowing
 * flags in step. Every bound button ends in onClick, which reports the click and, for some ids,
 * posts an ActionEvent.
 */
package com.melsavio.phone.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.views.PObserveSizeChangeLinearLayout;

import app.util.PopupMenuHelper;

import app.filelist.FileMenuBuilder;

import app.ui.callbacks.ActionHandler;
import app.ui.callbacks.SelectionState;
import app.filelist.SelectionModel;
import app.filelist.MenuActionHandler;
import app.menu.item.ItemClickListener;
import app.ui.callbacks.ControllerProvider;
import app.event.EventBus;
import app.home.list.HomeListLoader;
import app.event.ActionEvent;
import app.model.ClickEvent;

public class FragmentPhoneStatusBar extends Fragment {

    /**
     * Set in onAttach. It is used for the mode check, the popup and the FileMenuBuilder.
     */
    public Context context;
    public ActionHandler listener;
    public SelectionState dataSource;
    /**
     * Filled from provider.getFileList() in onAttach, together with dataSource from getSelector()
     * and eventBus from getController().
     */
    public SelectionModel controller;
    public MenuActionHandler eventBus;
    public FileMenuBuilder presenter;

    /**
     * This field and the others below are filled by the view binder in onCreateView and nulled by
     * unbind in onDestroyView, so they are valid only between those two calls.
     */
    @BindView(R.id.copy)
    public TextView copy;
    @BindView(R.id.move)
    public TextView move;
    @BindView(R.id.recycle)
    public TextView recycle;
    @BindView(R.id.more)
    public TextView more;
    @BindView(R.id.exit1)
    public TextView exit1;
    @BindView(R.id.edit_button_container)
    public PObserveSizeChangeLinearLayout editButtonContainer;

    @BindView(R.id.paste)
    public TextView paste;

    @BindView(R.id.new_folder)
    public TextView newFolder;


    @BindView(R.id.exit2)
    public TextView exit2;

    @BindView(R.id.option_button_container)
    public LinearLayout optionButtonContainer;

    @BindView(R.id.status_bar_line)
    public View mStatusBarLine;

    @BindView(R.id.television_menu_paste)
    public LinearLayout mTelevisionMenuPaste;
    @BindView(R.id.television_menu_new_folder)
    public LinearLayout mTelevisionMenuNewFolder;
    @BindView(R.id.television_option_menu_cancel)
    public LinearLayout mTelevisionOptionMenuCancel;
    @BindView(R.id.television_option_button_container)
    public LinearLayout mTelevisionOptionButtonContainer;

    @BindView(R.id.television_menu_cancel)
    public LinearLayout mTelevisionMenuCancel;
    @BindView(R.id.television_menu_copy)
    public LinearLayout mTelevisionMenuCopy;
    @BindView(R.id.television_menu_move)
    public LinearLayout mTelevisionMenuMove;
    @BindView(R.id.television_menu_recycle)
    public LinearLayout mTelevisionMenuRecycle;
    @BindView(R.id.television_menu_rename)
    public LinearLayout mTelevisionMenuRename;
    @BindView(R.id.television_menu_compress)
    public LinearLayout mTelevisionMenuCompress;
    @BindView(R.id.television_edit_button_container)
    public LinearLayout mTelevisionEditButtonContainer;

    @BindView(R.id.phone_home_recent_copy)
    public TextView mPhoneHomeRecentCopy;
    @BindView(R.id.phone_home_recent_move)
    public TextView mPhoneHomeRecentMove;
    @BindView(R.id.phone_home_recent_recycle)
    public TextView mPhoneHomeRecentRecycle;
    @BindView(R.id.phone_home_recent_share)
    public TextView mPhoneHomeRecentShare;
    @BindView(R.id.phone_home_recent_edit_exit)
    public TextView mPhoneHomeRecentEditExit;
    @BindView(R.id.phone_home_recent_edit_menu)
    public PObserveSizeChangeLinearLayout mPhoneHomeRecentEditMenu;
    @BindView(R.id.phone_home_recent_paste)
    public TextView mPhoneHomeRecentPaste;
    @BindView(R.id.phone_home_recent_new_folder)
    public TextView mPhoneHomeRecentNewFolder;
    @BindView(R.id.phone_home_recent_option_exit)
    public TextView mPhoneHomeRecentOptionExit;
    @BindView(R.id.phone_home_recent_option_menu)
    public LinearLayout mPhoneHomeRecentOptionMenu;

    /**
     * Record of the last show or hide call. It is set by those methods, not read back from view
     * visibility.
     */
    public boolean editing = false;
    public boolean optionShowing = false;

    public ItemClickListener navigator;
    /**
     * Kept so that onDestroyView can release the bindings made in onCreateView.
     */
    public Unbinder unbinder;

    /**
     * Hides only the recent-items edit menu and the divider. It leaves the selection and the
     * editing flag unchanged, whereas dismissPhoneMenus also clears selection and focus.
     */
    public void hidePhoneEditMenu() {
        mStatusBarLine.setVisibility(View.GONE);
        mPhoneHomeRecentEditMenu.setVisibility(View.GONE);
    }

    public void dismissPhoneMenus() {
        mStatusBarLine.setVisibility(View.GONE);
        mPhoneHomeRecentEditMenu.setVisibility(View.GONE);
        controller.clearSelection();
        controller.clearFocus();
    }

    /**
     * Uses the anchor's screen position as the popup offsets. An anchor at x 120, y 1800 gives
     * xoff 120 and yoff 1800. With a null anchor both offsets stay 0, and null is still passed on
     * to PopupMenuHelper.
     */
    public void showMorePopup(View anchor) {
        int xoff = 0;
        int yoff = 0;


        int location[] = new int[2];
        if (anchor != null) {
            anchor.getLocationOnScreen(location);

            xoff += location[0];
            yoff += location[1];
        }

        // navigator is whatever setNavigator last stored, and presenter is the builder made in
        // onAttach.
        PopupMenuHelper.showPopupMenu(context, anchor, xoff, yoff, navigator, presenter, true);
    }

    /**
     * Hides the phone and television edit and option containers and resets both flags. It leaves
     * the recent-items menus and the selection alone.
     */
    public void hideEditAndOptionMenus() {
        mStatusBarLine.setVisibility(View.GONE);
        editButtonContainer.setVisibility(View.GONE);
        optionButtonContainer.setVisibility(View.GONE);

        mTelevisionEditButtonContainer.setVisibility(View.GONE);
        mTelevisionOptionButtonContainer.setVisibility(View.GONE);
        editing = false;
        optionShowing = false;
    }

    /**
     * The broadest reset: it hides the divider and all six menu containers, clears selection and
     * focus, and resets both flags.
     */
    public void hideAllMenus() {
        mStatusBarLine.setVisibility(View.GONE);
        editButtonContainer.setVisibility(View.GONE);
        optionButtonContainer.setVisibility(View.GONE);

        mTelevisionEditButtonContainer.setVisibility(View.GONE);
        mTelevisionOptionButtonContainer.setVisibility(View.GONE);
        mPhoneHomeRecentEditMenu.setVisibility(View.GONE);
        mPhoneHomeRecentOptionMenu.setVisibility(View.GONE);

        controller.clearSelection();
        controller.clearFocus();
        editing = false;
        optionShowing = false;
    }


    /**
     * Shows one container. It picks the television one in mode 4, otherwise the recent-items
     * option menu when the selected item is a HomeListLoader, otherwise the generic option row.
     * The divider is shown only in the two phone cases.
     */
    public void showOptionMenu() {
        // mode 4 is the television layout
        if (context instanceof MainActivity
                && ((MainActivity) context).modeTabs.getCurrentMode() == 4
        ) {
            mTelevisionOptionButtonContainer.setVisibility(View.VISIBLE);
        } else if (dataSource.getSelectedItem() instanceof HomeListLoader) {
            mStatusBarLine.setVisibility(View.VISIBLE);
            mPhoneHomeRecentOptionMenu.setVisibility(View.VISIBLE);
        } else {
            mStatusBarLine.setVisibility(View.VISIBLE);
            optionButtonContainer.setVisibility(View.VISIBLE);
        }
        optionShowing = true;
    }

    /**
     * Does not look at the selected item. Outside mode 4 it hides both phone option containers, so
     * the right one is hidden even if the selection changed after showOptionMenu.
     */
    public void hideOptionMenu() {
        if (context instanceof MainActivity
                && ((MainActivity) context).modeTabs.getCurrentMode() == 4
        ) {
            mTelevisionOptionButtonContainer.setVisibility(View.GONE);
        } else {
            mStatusBarLine.setVisibility(View.GONE);
            optionButtonContainer.setVisibility(View.GONE);
            mPhoneHomeRecentOptionMenu.setVisibility(View.GONE);
        }
        optionShowing = false;
    }

    /**
     * Makes the same three-way choice as showOptionMenu, but for the edit containers, and sets
     * editing.
     */
    public void showEditMenu() {
        if (context instanceof MainActivity
                && ((MainActivity) context).modeTabs.getCurrentMode() == 4
        ) {
            mTelevisionEditButtonContainer.setVisibility(View.VISIBLE);
        } else if (dataSource.getSelectedItem() instanceof HomeListLoader) {
            mStatusBarLine.setVisibility(View.VISIBLE);
            mPhoneHomeRecentEditMenu.setVisibility(View.VISIBLE);
        } else {
            mStatusBarLine.setVisibility(View.VISIBLE);
            editButtonContainer.setVisibility(View.VISIBLE);
        }
        editing = true;
    }

    /**
     * Chooses which container to hide from the selected item at the time of this call, not from
     * the item at the time showEditMenu ran.
     */
    public void hideEditMenu() {
        if (context instanceof MainActivity
                && ((MainActivity) context).modeTabs.getCurrentMode() == 4
        ) {
            mTelevisionEditButtonContainer.setVisibility(View.GONE);
        } else if (dataSource.getSelectedItem() instanceof HomeListLoader) {
            mStatusBarLine.setVisibility(View.GONE);
            mPhoneHomeRecentEditMenu.setVisibility(View.GONE);
        } else {
            mStatusBarLine.setVisibility(View.GONE);
            editButtonContainer.setVisibility(View.GONE);
        }
        editing = false;
    }

    public boolean isEditing() {
        return editing;
    }


    public boolean isOptionShowing() {
        return optionShowing;
    }

    /**
     * If the context is not a ControllerProvider, the three fields keep their previous values, and
     * the FileMenuBuilder below is still built from them.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        this.context = activity;
        if (activity instanceof ControllerProvider) {
            ControllerProvider provider = (ControllerProvider) activity;
            controller = provider.getFileList();
            dataSource = provider.getSelector();
            eventBus = provider.getController();

        }
        presenter = new FileMenuBuilder(context, dataSource, controller);
    }

    /**
     * Every click is first reported through onItemSelected2 with the view id and 0. Ids in the
     * first case group then share one post of ActionEvent(1) to the primary channel of the
     * EventBus singleton, and more opens the popup anchored at the clicked view. recycle,
     * television recycle and every phone_home_recent button only get the report.
     */
    @OnClick({R.id.copy, R.id.move, R.id.recycle, R.id.more, R.id.exit1, R.id.paste, R.id.new_folder, R.id.exit2,
            R.id.television_menu_paste, R.id.television_menu_new_folder, R.id.television_option_menu_cancel,
            R.id.television_menu_cancel, R.id.television_menu_copy, R.id.television_menu_move,
            R.id.television_menu_recycle, R.id.television_menu_rename, R.id.television_menu_compress,
            R.id.phone_home_recent_copy, R.id.phone_home_recent_move, R.id.phone_home_recent_recycle,
            R.id.phone_home_recent_share, R.id.phone_home_recent_edit_exit, R.id.phone_home_recent_paste,
            R.id.phone_home_recent_new_folder, R.id.phone_home_recent_option_exit})
    public void onClick(View view) {
        eventBus.onItemSelected2(new ClickEvent(view.getId(), 0));
        switch (view.getId()) {
            case R.id.exit:
            case R.id.exit1:
            case R.id.exit2:
            case R.id.exit3:
            case R.id.copy:
            case R.id.move:
            case R.id.paste:
            case R.id.new_folder:
            case R.id.compress:
            case R.id.rename:
            case R.id.television_menu_cancel:
            case R.id.television_menu_copy:
            case R.id.television_menu_move:
            case R.id.television_menu_paste:
            case R.id.television_menu_new_folder:
            case R.id.television_menu_compress:
            case R.id.television_menu_rename:
            case R.id.television_option_menu_cancel:
                EventBus.getInstance().postToPrimary(new ActionEvent(1));
                break;
            case R.id.more:
                showMorePopup(view);
                break;
        }
    }

    public void setListener(ActionHandler listener) {
        this.listener = listener;
    }

    /**
     * Supplies the item click listener that showMorePopup hands to the popup.
     */
    public void setNavigator(ItemClickListener navigator) {
        this.navigator = navigator;
    }

    /**
     * attachToRoot is false, so the fragment manager adds the view to the container itself.
     * Binding runs right after inflation, so every bound field is ready before this returns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.phone_status_bar, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    /**
     * The null check covers a fragment whose view was never bound by onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }
}
