/*
 * Shows a sort-order picker for one FileNode and saves the chosen sort type and order.
 * Category-like nodes (albums and category index items) save per depth. Any other node saves to
 * the global sort settings. The constructor builds and binds the dialog, then pre-checks the radio
 * button matching the saved setting. A selection saves the setting and dismisses the dialog, and
 * callback.onConfirm then runs from onDismiss unless the dialog was cancelled.
 */
package com.melsavio.filemanager.dialogs;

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

import app.ui.callbacks.ActionCallback;
import app.desktop2.AlbumNode;
import app.desktop2.CategoryIndexItem;
import app.desktop2.FileNode;
import app.util.DialogUtils;
import app.util.ResourceUtils;
import app.util.SortUtils;

public class DialogClassicalContentSort implements View.OnClickListener,DialogInterface.OnDismissListener,
        RadioGroup.OnCheckedChangeListener,DialogInterface.OnCancelListener{

    @BindView(R.id.phone_sort_dialog_title)
    public TextView mPhoneSortDialogTitle;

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
    @BindView(R.id.sort_dialog_cancel)
    public Button mSortDialogCancel;


    public Context context;
    public FileNode node;
    public Dialog dialog;
    /**
     * Notified only when the dialog closes through a selection, not through the cancel button or
     * the back key.
     */
    public ActionCallback callback;
    /**
     * Set by onCancel, which Android calls before onDismiss on a cancel, so onDismiss can tell a
     * cancel apart from a selection.
     */
    public boolean cancelled = false;

    @SuppressLint("InflateParams")
    public DialogClassicalContentSort(Activity activity, FileNode node,final ActionCallback callback) {
        this.context = activity;
        this.node = node;
        this.callback = callback;
        dialog = DialogUtils.createDialogNoTitle(activity, R.layout.dialog_phone_sort);
        Window window = dialog.getWindow();
        View root = window.getDecorView();
        // Fills the @BindView fields from the dialog's decor view. Every field use below depends
        // on this call.
        ButterKnife.bind(this, root);

        mPhoneSortDialogTitle.setText(ResourceUtils.getString3(R.string.menu_sort));
        mSortRadioGroup.setOnCheckedChangeListener(this);
        root.findViewById(R.id.sort_dialog_cancel).setOnClickListener(this);

        // Touching outside the dialog does not close it. Only a selection, the cancel button or
        // the back key can.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(this);
        dialog.setOnCancelListener(this);
        checkCurrentSort();
    }

    /**
     * Reads the saved order and type from the same store that onCheckedChanged writes to and
     * checks the matching button. A descending TYPE order has no button, so in that case nothing
     * is checked.
     */
    public final void checkCurrentSort(){
        SortUtils.SortOrder order;
        SortUtils.SortType type;
        if(node instanceof AlbumNode || node instanceof CategoryIndexItem){
            // Category sort settings are kept per node depth, so each depth can have its own
            // order.
            order = SortUtils.loadCategorySortMode(context,node.getDepth());
            type = SortUtils.loadCategorySortType(context,node.getDepth());
        }else {
            order = SortUtils.loadSortMode();
            type = SortUtils.loadSortType();
        }
        if(order==SortUtils.SortOrder.ASCENDING){
            switch (type){
                case DATE:
                    mSortTimeOldNew.setChecked(true);
                    break;
                case NAME:
                    mSortNameAZ.setChecked(true);
                    break;
                case SIZE:
                    mSortSizeSmallBig.setChecked(true);
                    break;
                case TYPE:
                    mSortType.setChecked(true);
                    break;


            }

        }else {
            switch (type){
                case DATE:
                    mSortTimeNewOld.setChecked(true);
                    break;
                case NAME:
                    mSortNameZA.setChecked(true);
                    break;
                case SIZE:
                    mSortSizeBigSmall.setChecked(true);
                    break;
            }

        }
    }


    public void show() {
        dialog.show();
    }


    @Override
    public void onClick(View v) {
        // cancel rather than dismiss, so cancelled is set and the callback is skipped.
        dialog.cancel();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Turns the checked button into a type/order pair. For example, sort_size_big_small gives
        // SIZE with DESCENDING.
        int depth = node.getDepth();
        SortUtils.SortType type = null;
        SortUtils.SortOrder order = null;
        switch (checkedId) {
            case R.id.sort_name_a_z:
                type =  SortUtils.SortType.NAME;
                order = SortUtils.SortOrder.ASCENDING;
                break;
            case R.id.sort_time_old_new:
                type = SortUtils.SortType.DATE;
                order = SortUtils.SortOrder.ASCENDING;
                break;
            case R.id.sort_size_big_small:
                type = SortUtils.SortType.SIZE;
                order =  SortUtils.SortOrder.DESCENDING;
                break;
            case R.id.sort_type:
                type = SortUtils.SortType.TYPE;
                order = SortUtils.SortOrder.ASCENDING;
                break;
            case R.id.sort_name_z_a:
                type = SortUtils.SortType.NAME;
                order = SortUtils.SortOrder.DESCENDING;
                break;
            case R.id.sort_size_small_big:
                type = SortUtils.SortType.SIZE;
                order = SortUtils.SortOrder.ASCENDING;
                break;
            case R.id.sort_time_new_old:
                type = SortUtils.SortType.DATE;
                order = SortUtils.SortOrder.DESCENDING;
                break;
        }
        if(node instanceof AlbumNode || node instanceof CategoryIndexItem){
            // The category store takes strings, while the global store takes the enum values.
            SortUtils.saveCategorySortType(context,depth,type.toString());
            SortUtils.saveCategorySortMode(context,depth,order.toString());
        }else {
            SortUtils.saveSortMode(context,order);
            SortUtils.saveSortType(context,type);
        }
        // Dismissing without cancelling lets onDismiss fire the callback.
        dialog.dismiss();

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if(cancelled){
            return;
        }else {
            if(callback!=null){
                callback.onConfirm();
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        cancelled = true;
    }
}
