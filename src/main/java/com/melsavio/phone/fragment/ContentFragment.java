/*
 * Abstract base for list fragments that turn touch, mouse and key gestures into selection changes
 * and menu commands. onAttach takes the selection model, node manager and menu action handler from
 * a host implementing ControllerProvider, and builds the FileMenuBuilder used for popup menus.
 * Each gesture maps a point to a HitResult through findItemAt, where position -1 means empty
 * space, updates itemAdapter and ends with onSelectionReset. Commands leave as ClickEvents through
 * eventBus.
 */
package com.melsavio.phone.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.melsavio.filemanager.R;
import com.melsavio.television.receivers.TVReceiverPackageChange;

import app.ui.callbacks.ActionHandler;
import app.ui.callbacks.ControllerProvider;
import app.ui.callbacks.MenuProvider;
import app.model.ClickEvent;
import app.model.HitResult;
import app.filelist.FileMenuBuilder;
import app.filelist.MenuActionHandler;
import app.filelist.NodeManager;
import app.filelist.SelectionModel;
import app.ui.GestureDetector2;
import app.ui.KeyLongPressHandler;
import home.item.InstalledAppItem;
import app.menu.item.BaseMenuItem;
import app.menu.item.ItemClickListener;
import app.menu.item.MenuEntry;
import app.desktop2.FileNode;
import app.util.DeviceUtils;
import app.util.Logger2;
import app.util.PopupMenuHelper;
import app.util.UsageStats;

public abstract class ContentFragment extends Fragment implements GestureDetector2.GestureListener,
        KeyLongPressHandler.KeyActionListener, ItemClickListener, ActionFragment.Callback {
    /**
     * This and the next three fields are filled only when the host context implements
     * ControllerProvider; otherwise they stay null.
     */
    public NodeManager modeController;
    public MenuActionHandler eventBus;
    public MenuProvider touchHelper;
    public SelectionModel itemAdapter;
    public Context context;

    public ActionHandler choiceMode;

    public TVReceiverPackageChange packageReceiver;

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onSecondaryPress(MotionEvent motionEvent) {
        // A null hit means the point is not handled, and the event is left unconsumed.
        HitResult hitResult = findItemAt(motionEvent.getX(), motionEvent.getY());
        if (hitResult == null) {
            return false;
        }
        // A right click on empty space clears the selection; when DeviceUtils.isPhoenixOs() holds,
        // no popup follows.
        if (hitResult.position == -1) {
            itemAdapter.clearSelection();
            if (DeviceUtils.isPhoenixOs()) {
                return false;
            }
        } else if (!itemAdapter.isPositionSelected(hitResult
                .position)) {
            itemAdapter.setSelection(hitResult.position);
        }

        // The popup is placed at the pointer's coordinates within this fragment's view, with this
        // as item listener, so choices come back through onItemClick2.
        PopupMenuHelper.showPopupMenu(getActivity(),
                getView(), (int) motionEvent
                        .getX(), (int) motionEvent
                        .getY(), this,
                touchHelper);
        onSelectionReset();
        return true;
    }

    @Override
    public boolean onPrimaryPress(MotionEvent motionEvent) {
        HitResult hitResult = findItemAt(motionEvent.getX(), motionEvent.getY());
        if (hitResult == null) {
            return false;
        }
        // In choice mode a click adds or removes one item; otherwise it replaces the selection.
        // Unlike a finger press, it never opens the item.
        if (hitResult.position == -1) {
            itemAdapter.clearSelection();
        } else if (choiceMode.isEnabled()) {
            itemAdapter.toggleSelection(hitResult.position);
        } else {
            itemAdapter.setSelection(hitResult.position);
        }
        onSelectionReset();
        return true;
    }

    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        // Only RESULT_OK (-1), for example from the uninstall request with code 1001 in
        // onFingerPress, refreshes the selection state.
        if (i2 == -1) {
            onSelectionReset();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        if (context instanceof ControllerProvider) {
            ControllerProvider controllerProvider = (ControllerProvider) context;
            this.itemAdapter = controllerProvider.getFileList();
            this.modeController = controllerProvider.getSelector();
            this.eventBus = controllerProvider.getController();
            // The menu builder shares the same node manager and selection model, so menus reflect
            // the current selection.
            this.touchHelper = new FileMenuBuilder(context, this.modeController, this.itemAdapter);
        }
    }

    @Override
    public boolean onLongPress(MotionEvent event) {
        // The folder is recorded before the hit test, so a long press on empty space records it
        // too.
        modeController.recordRecentFolder();
        Logger2.debug("FragmentContentBase", "onLongPress:" + event.toString());
        HitResult hitResult = findItemAt(event.getX(), event.getY());
        if (hitResult == null) {
            return false;
        }
        if (hitResult.position == -1) {
            return false;
        }
        // A long press on an item leaves exactly that item selected, whatever mode was active
        // before.
        choiceMode.hideAllMenus();
        choiceMode.onDestroy2();
        itemAdapter.setSelection(hitResult.position);
        onSelectionReset();
        return true;
    }

    @Override
    public boolean onFingerPress(MotionEvent event) {
        HitResult hitResult = findItemAt(event.getX(), event.getY());
        if (hitResult == null) {
            return false;
        }
        // A tap on empty space clears the selection and hides the menus.
        if (hitResult.position == -1) {
            itemAdapter.clearSelection();
            choiceMode.hideAllMenus();
        } else if (choiceMode.isEnabled()) {
            itemAdapter.toggleSelection(hitResult.position);
        } else {
            // Outside choice mode a tap selects the item and then opens it. An InstalledAppItem
            // starts the system uninstall screen for its package. Anything else, including a
            // position outside the list where fileNode stays null, posts the open command.
            itemAdapter.setSelection(hitResult.position);
            FileNode fileNode = null;
            if (itemAdapter.isValidPosition(hitResult.position)) {
                fileNode = itemAdapter.items.get(hitResult.position);
            }
            if (fileNode instanceof InstalledAppItem) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.DELETE");
                intent.setData(Uri.parse("package:" + ((InstalledAppItem) fileNode).packageName));
                startActivityForResult(intent, 1001);
            } else {
                postEvent(R.id.open);
            }
        }
        onSelectionReset();
        return true;
    }

    @Override
    public void onItemClick2(View view, MenuEntry menuEntry) {
        // The entry's text is logged as a usage event only when it is non-empty.
        if (!TextUtils.isEmpty(menuEntry.toString())) {
            UsageStats.clickEvent(menuEntry.toString());
        }
        // Group phone_toolbar_more_0 handles only search and ignores other ids; it and group
        // phone_toolbar_more_3 return before onSelectionReset. Every other group forwards enabled
        // entries with their title, which is empty for entries that are not BaseMenuItem, and
        // resets the selection even for disabled entries.
        switch (menuEntry.getGroupId()) {
            case R.id.phone_toolbar_more_0:
                if (menuEntry.getId() == R.id.search) {
                    openSearch();
                    return;
                }
                return;
            case R.id.phone_toolbar_more_3:
                onToolbarAction(menuEntry.getId());
                return;
            default:
                if (menuEntry.isEnabled()) {
                    String title = "";
                    if (menuEntry instanceof BaseMenuItem) {
                        title = ((BaseMenuItem) menuEntry).getTitle();
                    }
                    this.eventBus.onItemSelected2(new ClickEvent(menuEntry.getId(), title));
                }
                onSelectionReset();
                return;
        }
    }

    /**
     * Sends a command with an empty title; a tap uses it for the open action.
     */
    public void postEvent(int menuId) {
        eventBus.onItemSelected2(new ClickEvent(menuId, ""));
    }

    /**
     * Implementations return null for points to ignore, or a HitResult whose position is -1 for
     * empty space.
     */
    public abstract HitResult findItemAt(float f, float f2);


    /**
     * Must be set before primary, finger or long presses arrive, since those handlers call
     * choiceMode without a null check.
     */
    public void setChoiceMode(ActionHandler actionHandler) {
        this.choiceMode = actionHandler;
    }

    public abstract void openSearch();

    public abstract void onToolbarAction(int i);

    @Override
    public abstract void onSelectionReset();
}
