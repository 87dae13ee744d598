/*
 * Shows a sort-order dialog of radio buttons and writes the chosen sort back to stored settings.
 * The constructor builds the dialog, binds the views, registers this object as its checked-change,
 * click, dismiss and cancel listener, and then checks the button matching the stored sort.
 * Choosing a button maps its id to an order and a type, saves them per depth for album and
 * category nodes or globally for other nodes, and dismisses the dialog. Selection in the node
 * manager is turned back on at dismissal unless the dialog was cancelled first.
 */
package com.melsavio.phone.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melsavio.filemanager.R;

import app.util.SortUtils;
import app.util.DialogUtils;
import app.util.ResourceUtils;

import app.filelist.SelectionModel;
import app.filelist.NodeManager;

import app.desktop2.AlbumNode;
import app.desktop2.CategoryIndexItem;
import app.desktop2.FileNode;

public class DialogPhoneContentSort implements View.OnClickListener, DialogInterface.OnDismissListener, RadioGroup.OnCheckedChangeListener, DialogInterface.OnCancelListener {

    public Dialog dialog;
    public Context context;
    public SelectionModel selectionModel;
    public NodeManager nodeManager;
    @BindView(R.id.sort_name_a_z)
    public RadioButton mSortNameAZ;
    @BindView(R.id.sort_name_z_a)
    public RadioButton mSortNameZA;
    @BindView(R.id.sort_time_new_old)
    public RadioButton mSortTimeNewOld;
    @BindView(R.id.sort_time_old_new)
    public RadioButton mSortTimeOldNew;
    @BindView(R.id.sort_size_big_small)
    public RadioButton mSortSizeBigSmall;
    @BindView(R.id.sort_size_small_big)
    public RadioButton mSortSizeSmallBig;
    @BindView(R.id.sort_type)
    public RadioButton mSortType;
    @BindView(R.id.sort_radio_group)
    public RadioGroup mSortRadioGroup;
    @BindView(R.id.phone_sort_dialog_title)
    public TextView mPhoneSortDialogTitle;
    @BindView(R.id.sort_dialog_cancel)
    public Button mSortDialogCancel;

    /**
     * Set by onCancel and never reset, so once this dialog has been cancelled onDismiss skips
     * turning selection back on; Dialog.cancel notifies the cancel listener before dismissal, so
     * the flag is already set when onDismiss runs.
     */
    public boolean canceled = false;

    @SuppressLint("InflateParams")
    public DialogPhoneContentSort(Activity activity, SelectionModel selectionModel, NodeManager nodeManager) {
        this.context = activity;
        this.selectionModel = selectionModel;
        this.nodeManager = nodeManager;

        dialog = DialogUtils.createDialogNoTitle(activity, R.layout.dialog_phone_sort);

        Window window = dialog.getWindow();
        View view = window.getDecorView();
        // Binding against the window's decor view reaches the layout content placed in the dialog,
        // so every bound field is non-null from here on.
        ButterKnife.bind(this, view);

        mPhoneSortDialogTitle.setText(ResourceUtils.getString3(R.string.menu_sort));
        mSortRadioGroup.setOnCheckedChangeListener(this);
        view.findViewById(R.id.sort_dialog_cancel).setOnClickListener(this);

        // Touching outside and pressing the cancel button both go through cancel, so onCancel runs
        // and selection in the node manager stays off.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(this);
        dialog.setOnCancelListener(this);

        checkCurrentSort();
    }

    /**
     * Reads the stored sort and checks the matching radio button. Album and category nodes keep
     * one setting per depth, so a node at depth 2 reads what was saved under level 2, while every
     * other node shares the global setting.
     */
    public final void checkCurrentSort() {
        SortUtils.SortOrder sortMode;
        SortUtils.SortType sortType;
        if (nodeManager.getSelectedItem() instanceof AlbumNode ||
                nodeManager.getSelectedItem() instanceof CategoryIndexItem) {
            sortMode = SortUtils.loadCategorySortMode(context, nodeManager.getSelectedItem().getDepth());
            sortType = SortUtils.loadCategorySortType(context, nodeManager.getSelectedItem().getDepth());
        } else {
            sortMode = SortUtils.loadSortMode();
            sortType = SortUtils.loadSortType();
        }
        // Ascending pairs with A-to-Z, old-to-new, small-to-big and the type button; type has no
        // descending button, so a stored descending TYPE leaves no button checked.
        if (sortMode == SortUtils.SortOrder.ASCENDING) {
            switch (sortType) {
                case TYPE:
                    mSortType.setChecked(true);
                    break;
                case SIZE:
                    mSortSizeSmallBig.setChecked(true);
                    break;
                case DATE:
                    mSortTimeOldNew.setChecked(true);
                    break;
                case NAME:
                    mSortNameAZ.setChecked(true);
                    break;
            }
        } else {
            switch (sortType) {
                case SIZE:
                    mSortSizeBigSmall.setChecked(true);
                    break;
                case DATE:
                    mSortTimeNewOld.setChecked(true);
                    break;
                case NAME:
                    mSortNameZA.setChecked(true);
                    break;
            }
        }

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        SortUtils.SortOrder mode = null;
        SortUtils.SortType type = null;
        // The selected node decides both where the choice is stored and at which depth, so it is
        // read once and used for the save below.
        FileNode fileNode = nodeManager.getSelectedItem();
        int level = fileNode.getDepth();
        // Each button id maps to one order and type pair; for example sort_size_big_small becomes
        // DESCENDING with SIZE.
        switch (checkedId) {
            case R.id.sort_time_new_old:
                mode = SortUtils.SortOrder.DESCENDING;
                type = SortUtils.SortType.DATE;
                break;
            case R.id.sort_time_old_new:
                mode = SortUtils.SortOrder.ASCENDING;
                type = SortUtils.SortType.DATE;
                break;
            case R.id.sort_name_a_z:
                mode = SortUtils.SortOrder.ASCENDING;
                type = SortUtils.SortType.NAME;
                break;
            case R.id.sort_name_z_a:
                mode = SortUtils.SortOrder.DESCENDING;
                type = SortUtils.SortType.NAME;
                break;
            case R.id.sort_size_big_small:
                mode = SortUtils.SortOrder.DESCENDING;
                type = SortUtils.SortType.SIZE;
                break;
            case R.id.sort_size_small_big:
                mode = SortUtils.SortOrder.ASCENDING;
                type = SortUtils.SortType.SIZE;
                break;
            case R.id.sort_type:
                mode = SortUtils.SortOrder.ASCENDING;
                type = SortUtils.SortType.TYPE;
                break;
        }

        // The same instanceof test as in checkCurrentSort, so a value saved here is the one read
        // back there; the per-depth path stores the enum values as strings, the global path passes
        // the enums directly.
        if (fileNode instanceof AlbumNode || fileNode instanceof CategoryIndexItem) {
            SortUtils.saveCategorySortType(context, level, type.toString());
            SortUtils.saveCategorySortMode(context, level, mode.toString());
        } else {
            SortUtils.saveSortMode(context, mode);
            SortUtils.saveSortType(context, type);
        }

        // Dismissing rather than cancelling leaves canceled false, so onDismiss turns selection
        // back on after a sort is picked.
        dialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        dialog.cancel();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!canceled) {
            nodeManager.setSelectionEnabled(true);
        }

    }

    /**
     * The constructor has already checked the current sort, so the dialog opens with it selected.
     */
    public void show() {
        dialog.show();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        canceled = true;
    }
}
