/*
 * Connects the buttons and containers of the phone status bar layout to the matching fields of
 * FragmentPhoneStatusBar, and routes clicks on 25 of those views to the fragment's single onClick
 * method. bind only creates a ViewUnbinder. Its constructor does every lookup from the given
 * source through the Finder, writes each result into the fragment, keeps each clickable view in
 * its own field and attaches a debouncing listener to it. unbind reverses this: it nulls all 32
 * fragment fields, detaches every listener and drops the target, so each binding is set up once
 * and undone once, in that order.
 */
package com.melsavio.phone.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.views.PObserveSizeChangeLinearLayout;

import butterknife.internal.DebouncingOnClickListener;
import ui.binding.ViewBinder;
import butterknife.internal.Finder;

/**
 * Holds no state of its own, so one instance can bind any number of targets, and each binding gets
 * its own ViewUnbinder.
 */
public class FragmentPhoneStatusBar$$ViewBinder<T extends com.melsavio.phone.fragment.FragmentPhoneStatusBar> implements ViewBinder<T> {


    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        // All lookups and listener registrations happen in the ViewUnbinder constructor, so when
        // this returns every bound field on target is filled, unless an exception was thrown
        // first. The returned object is the only handle that can undo the binding.
        return new ViewUnbinder<T>(target, finder, source);
    }

    /**
     * Keeps the target and the 25 clickable views so that unbind can detach exactly the listeners
     * this binding attached. The containers and the status bar line are not kept here because they
     * get no listener and need nothing beyond nulling the fragment field.
     */
    public static class ViewUnbinder<T extends com.melsavio.phone.fragment.FragmentPhoneStatusBar> implements Unbinder {

        /**
         * Bound fragment. It is set first in the constructor and reset to null as the last step of
         * unbind, which is how a second unbind call is detected.
         */
        public T t;
        /**
         * This field and the 24 below each hold the raw View found for one clickable id. They are
         * typed as View rather than the cast widget type because unbind only needs
         * setOnClickListener on them.
         */
        public View copyView;
        public View moveView;
        public View recycleView;
        public View moreView;
        public View exit1View;
        public View pasteView;
        public View newFolderView;
        public View exit2View;
        public View telePasteView;
        public View teleNewFolderView;
        public View teleOptionCancelView;
        public View teleCancelView;
        public View teleCopyView;
        public View teleMoveView;
        public View teleRecycleView;
        public View teleRenameView;
        public View teleCompressView;
        public View recentCopyView;
        public View recentMoveView;
        public View recentRecycleView;
        public View recentShareView;
        public View recentEditExitView;
        public View recentPasteView;
        public View recentNewFolderView;
        public View recentOptionExitView;

        /**
         * Runs the lookups in a fixed order that matches the order in which unbind nulls the
         * fields. Each lookup is independent of the others, so the order does not change the
         * result. If a required id is missing from source, Finder throws, and no unbinder is
         * returned for the fields already written.
         */
        public ViewUnbinder(final T target, Finder finder, Object source) {
            this.t = target;
            // Scratch variable reused by every block. Each block assigns it, casts it into the
            // fragment field and copies it into its own ViewUnbinder field before the next lookup
            // overwrites it.
            View view;
            // The description names both the field and the method, so the error for a missing view
            // says which binding needed it.
            view = finder.findRequiredView(source, R.id.copy, "field 'copy' and method 'onClick'");
            // The cast to TextView throws ClassCastException if the layout uses a widget for this
            // id that is not a TextView.
            target.copy = (TextView) finder.castView(view, R.id.copy, "field 'copy'");
            copyView = view;
            // DebouncingOnClickListener forwards to doClick and ignores clicks that arrive before
            // the previous debounced click has finished dispatching. A fast double tap on copy
            // therefore runs onClick once.
            copyView.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    // Every listener calls the same fragment method with the clicked view. The
                    // fragment tells the buttons apart by view id, so no per-button logic lives in
                    // this class.
                    target.onClick(view);
                }
            });
            view = finder.findRequiredView(source, R.id.move, "field 'move' and method 'onClick'");
            target.move = (TextView) finder.castView(view, R.id.move, "field 'move'");
            moveView = view;
            moveView.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.onClick(view);
                }
            });
            view = finder.findRequiredView(source, R.id.recycle, "field 'recycle' and method 'onClick'");
            target.recycle = (TextView) finder.castView(view, R.id.recycle, "field 'recycle'");
            recycleView = view;
            recycleView.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.onClick(view);
                }
            });
            // more gets the same listener as the other buttons. The fragment's onClick then uses
            // the clicked view passed here as the anchor for its popup.
            view = finder.findRequiredView(source, R.id.more, "field 'more' and method 'onClick'");
            target.more = (TextView) finder.castView(view, R.id.more, "field 'more'");
            moreView = view;
            moreView.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.onClick(view);
                }
            });
            // The listener captures the final target parameter, not the field t, so clicks keep
            // reaching the fragment until unbind removes the listener.
            view = finder.findRequiredView(source, R.id.exit1, "field 'exit1' and method 'onClick'");
            target.exit1 = (TextView) finder.castView(view, R.id.exit1, "field 'exit1'");
            exit1View = view;
            exit1View.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.onClick(view);
                }
            });
            // Containers are found with findRequiredViewAsType, which finds the view and checks
            // its class in one call. This one must be a PObserveSizeChangeLinearLayout; a plain
            // LinearLayout under this id would fail the check. No listener is attached, so
            // ViewUnbinder keeps no copy.
            target.editButtonContainer = finder.findRequiredViewAsType(source, R.id.edit_button_container, "field 'editButtonContainer'", PObserveSizeChangeLinearLayout.class);
            view = finder.findRequiredView(source, R.id.paste, "field 'paste' and method 'onClick'");
            target.paste = (TextView) finder.castView(view, R.id.paste, "field 'paste'");
            pasteView = view;
            pasteView.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.onClick(view);
                }
            });
            // The resource id is new_folder while the field is newFolder. The description string
            // names the field, so error messages use the field name.
            view = finder.findRequiredView(source, R.id.new_folder, "field 'newFolder' and method 'onClick'");
            target.newFolder = (TextView) finder.castView(view, R.id.new_folder, "field 'newFolder'");
            newFolderView = view;
            newFolderView.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.onClick(view);
                }
            });
            view = finder.findRequiredView(source, R.id.exit2, "field 'exit2' and method 'onClick'");
            target.exit2 = (TextView) finder.castView(view, R.id.exit2, "field 'exit2'");
            exit2View = view;
            exit2View.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.onClick(view);
                }
            });
            // The option row container only needs to be a LinearLayout, unlike the edit container
            // above.
            target.optionButtonContainer = finder.findRequiredViewAsType(source, R.id.option_button_container, "field 'optionButtonContainer'", LinearLayout.class);
            // The divider is bound as a plain View, so any widget type under this id is accepted
            // and no cast is needed.
            target.mStatusBarLine = finder.findRequiredView(source, R.id.status_bar_line, "field 'mStatusBarLine'");
            // Television entries are LinearLayout rows rather than TextViews, so the cast type
            // changes from here on. Their clicks still go to the same onClick.
            view = finder.findRequiredView(source, R.id.television_menu_paste, "field 'mTelevisionMenuPaste' and method 'onClick'");
            target.mTelevisionMenuPaste = (LinearLayout) finder.castView(view, R.id.television_menu_paste, "field 'mTelevisionMenuPaste'");
            telePasteView = view;
            telePasteView.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.onClick(view);
                }
            });
            view = finder.findRequiredView(source, R.id.television_menu_new_folder, "field 'mTelevisionMenuNewFolder' and method 'onClick'");
            target.mTelevisionMenuNewFolder = (LinearLayout) finder.castView(view, R.id.television_menu_new_folder, "field 'mTelevisionMenuNewFolder'");
            teleNewFolderView = view;
            teleNewFolderView.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.onClick(view);
                }
            });
            // The option-cancel row is bound before its container. This is harmless because each
            // lookup stands alone.
            view = finder.findRequiredView(source, R.id.television_option_menu_cancel, "field 'mTelevisionOptionMenuCancel' and method 'onClick'");
            target.mTelevisionOptionMenuCancel = (LinearLayout) finder.castView(view, R.id.television_option_menu_cancel, "field 'mTelevisionOptionMenuCancel'");
            teleOptionCancelView = view;
            teleOptionCancelView.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.onClick(view);
                }
            });
            // Television option container, later shown by the fragment's showOptionMenu when the
            // activity is in mode 4.
            target.mTelevisionOptionButtonContainer = finder.findRequiredViewAsType(source, R.id.television_option_button_container, "field 'mTelevisionOptionButtonContainer'", LinearLayout.class);
            view = finder.findRequiredView(source, R.id.television_menu_cancel, "field 'mTelevisionMenuCancel' and method 'onClick'");
            target.mTelevisionMenuCancel = (LinearLayout) finder.castView(view, R.id.television_menu_cancel, "field 'mTelevisionMenuCancel'");
            teleCancelView = view;
            teleCancelView.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.onClick(view);
                }
            });
            view = finder.findRequiredView(source, R.id.television_menu_copy, "field 'mTelevisionMenuCopy' and method 'onClick'");
            target.mTelevisionMenuCopy = (LinearLayout) finder.castView(view, R.id.television_menu_copy, "field 'mTelevisionMenuCopy'");
            teleCopyView = view;
            teleCopyView.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.onClick(view);
                }
            });
            view = finder.findRequiredView(source, R.id.television_menu_move, "field 'mTelevisionMenuMove' and method 'onClick'");
            target.mTelevisionMenuMove = (LinearLayout) finder.castView(view, R.id.television_menu_move, "field 'mTelevisionMenuMove'");
            teleMoveView = view;
            teleMoveView.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.onClick(view);
                }
            });
            view = finder.findRequiredView(source, R.id.television_menu_recycle, "field 'mTelevisionMenuRecycle' and method 'onClick'");
            target.mTelevisionMenuRecycle = (LinearLayout) finder.castView(view, R.id.television_menu_recycle, "field 'mTelevisionMenuRecycle'");
            teleRecycleView = view;
            teleRecycleView.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.onClick(view);
                }
            });
            view = finder.findRequiredView(source, R.id.television_menu_rename, "field 'mTelevisionMenuRename' and method 'onClick'");
            target.mTelevisionMenuRename = (LinearLayout) finder.castView(view, R.id.television_menu_rename, "field 'mTelevisionMenuRename'");
            teleRenameView = view;
            teleRenameView.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.onClick(view);
                }
            });
            // Compress and rename buttons exist only in the television group among the bindings
            // here.
            view = finder.findRequiredView(source, R.id.television_menu_compress, "field 'mTelevisionMenuCompress' and method 'onClick'");
            target.mTelevisionMenuCompress = (LinearLayout) finder.castView(view, R.id.television_menu_compress, "field 'mTelevisionMenuCompress'");
            teleCompressView = view;
            teleCompressView.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.onClick(view);
                }
            });
            // Television edit container, which the fragment toggles in place of
            // editButtonContainer in mode 4.
            target.mTelevisionEditButtonContainer = finder.findRequiredViewAsType(source, R.id.television_edit_button_container, "field 'mTelevisionEditButtonContainer'", LinearLayout.class);
            // Recent-items buttons are TextViews again, like the phone edit row, and they reach
            // the fragment's onClick in the same way.
            view = finder.findRequiredView(source, R.id.phone_home_recent_copy, "field 'mPhoneHomeRecentCopy' and method 'onClick'");
            target.mPhoneHomeRecentCopy = (TextView) finder.castView(view, R.id.phone_home_recent_copy, "field 'mPhoneHomeRecentCopy'");
            recentCopyView = view;
            recentCopyView.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.onClick(view);
                }
            });
            view = finder.findRequiredView(source, R.id.phone_home_recent_move, "field 'mPhoneHomeRecentMove' and method 'onClick'");
            target.mPhoneHomeRecentMove = (TextView) finder.castView(view, R.id.phone_home_recent_move, "field 'mPhoneHomeRecentMove'");
            recentMoveView = view;
            recentMoveView.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.onClick(view);
                }
            });
            view = finder.findRequiredView(source, R.id.phone_home_recent_recycle, "field 'mPhoneHomeRecentRecycle' and method 'onClick'");
            target.mPhoneHomeRecentRecycle = (TextView) finder.castView(view, R.id.phone_home_recent_recycle, "field 'mPhoneHomeRecentRecycle'");
            recentRecycleView = view;
            recentRecycleView.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.onClick(view);
                }
            });
            // Share appears only in the recent-items row; no other group bound here has a share
            // button.
            view = finder.findRequiredView(source, R.id.phone_home_recent_share, "field 'mPhoneHomeRecentShare' and method 'onClick'");
            target.mPhoneHomeRecentShare = (TextView) finder.castView(view, R.id.phone_home_recent_share, "field 'mPhoneHomeRecentShare'");
            recentShareView = view;
            recentShareView.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.onClick(view);
                }
            });
            view = finder.findRequiredView(source, R.id.phone_home_recent_edit_exit, "field 'mPhoneHomeRecentEditExit' and method 'onClick'");
            target.mPhoneHomeRecentEditExit = (TextView) finder.castView(view, R.id.phone_home_recent_edit_exit, "field 'mPhoneHomeRecentEditExit'");
            recentEditExitView = view;
            recentEditExitView.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.onClick(view);
                }
            });
            // Recent-items edit menu, which, like editButtonContainer, must be a
            // PObserveSizeChangeLinearLayout.
            target.mPhoneHomeRecentEditMenu = finder.findRequiredViewAsType(source, R.id.phone_home_recent_edit_menu, "field 'mPhoneHomeRecentEditMenu'", PObserveSizeChangeLinearLayout.class);
            view = finder.findRequiredView(source, R.id.phone_home_recent_paste, "field 'mPhoneHomeRecentPaste' and method 'onClick'");
            target.mPhoneHomeRecentPaste = (TextView) finder.castView(view, R.id.phone_home_recent_paste, "field 'mPhoneHomeRecentPaste'");
            recentPasteView = view;
            recentPasteView.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.onClick(view);
                }
            });
            view = finder.findRequiredView(source, R.id.phone_home_recent_new_folder, "field 'mPhoneHomeRecentNewFolder' and method 'onClick'");
            target.mPhoneHomeRecentNewFolder = (TextView) finder.castView(view, R.id.phone_home_recent_new_folder, "field 'mPhoneHomeRecentNewFolder'");
            recentNewFolderView = view;
            recentNewFolderView.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.onClick(view);
                }
            });
            view = finder.findRequiredView(source, R.id.phone_home_recent_option_exit, "field 'mPhoneHomeRecentOptionExit' and method 'onClick'");
            target.mPhoneHomeRecentOptionExit = (TextView) finder.castView(view, R.id.phone_home_recent_option_exit, "field 'mPhoneHomeRecentOptionExit'");
            recentOptionExitView = view;
            recentOptionExitView.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.onClick(view);
                }
            });
            // Last lookup. Once it succeeds the constructor returns with all 32 fragment fields
            // set and 25 listeners attached.
            target.mPhoneHomeRecentOptionMenu = finder.findRequiredViewAsType(source, R.id.phone_home_recent_option_menu, "field 'mPhoneHomeRecentOptionMenu'", LinearLayout.class);
        }

        /**
         * Works on a local copy of t, so the null check and the clearing read the same value.
         */
        @Override
        public void unbind() {
            T target = t;
            if (target == null) {
                // A second call finds t already null and fails here instead of calling
                // setOnClickListener on View fields that were nulled the first time.
                throw new IllegalStateException("Bindings already cleared.");
            }

            // Nulling the fragment fields first means fragment code that runs later sees null
            // rather than views from the hierarchy being torn down.
            target.copy = null;
            target.move = null;
            target.recycle = null;
            target.more = null;
            target.exit1 = null;
            target.editButtonContainer = null;
            target.paste = null;
            target.newFolder = null;
            target.exit2 = null;
            target.optionButtonContainer = null;
            target.mStatusBarLine = null;
            target.mTelevisionMenuPaste = null;
            target.mTelevisionMenuNewFolder = null;
            target.mTelevisionOptionMenuCancel = null;
            target.mTelevisionOptionButtonContainer = null;
            target.mTelevisionMenuCancel = null;
            target.mTelevisionMenuCopy = null;
            target.mTelevisionMenuMove = null;
            target.mTelevisionMenuRecycle = null;
            target.mTelevisionMenuRename = null;
            target.mTelevisionMenuCompress = null;
            target.mTelevisionEditButtonContainer = null;
            target.mPhoneHomeRecentCopy = null;
            target.mPhoneHomeRecentMove = null;
            target.mPhoneHomeRecentRecycle = null;
            target.mPhoneHomeRecentShare = null;
            target.mPhoneHomeRecentEditExit = null;
            target.mPhoneHomeRecentEditMenu = null;
            target.mPhoneHomeRecentPaste = null;
            target.mPhoneHomeRecentNewFolder = null;
            target.mPhoneHomeRecentOptionExit = null;
            target.mPhoneHomeRecentOptionMenu = null;

            // Each listener is removed before its view reference is dropped, because the listener
            // captures target and would otherwise keep the fragment reachable from the view.
            copyView.setOnClickListener(null);
            copyView = null;
            moveView.setOnClickListener(null);
            moveView = null;
            recycleView.setOnClickListener(null);
            recycleView = null;
            moreView.setOnClickListener(null);
            moreView = null;
            exit1View.setOnClickListener(null);
            exit1View = null;
            pasteView.setOnClickListener(null);
            pasteView = null;
            newFolderView.setOnClickListener(null);
            newFolderView = null;
            exit2View.setOnClickListener(null);
            exit2View = null;
            telePasteView.setOnClickListener(null);
            telePasteView = null;
            teleNewFolderView.setOnClickListener(null);
            teleNewFolderView = null;
            teleOptionCancelView.setOnClickListener(null);
            teleOptionCancelView = null;
            teleCancelView.setOnClickListener(null);
            teleCancelView = null;
            teleCopyView.setOnClickListener(null);
            teleCopyView = null;
            teleMoveView.setOnClickListener(null);
            teleMoveView = null;
            teleRecycleView.setOnClickListener(null);
            teleRecycleView = null;
            teleRenameView.setOnClickListener(null);
            teleRenameView = null;
            teleCompressView.setOnClickListener(null);
            teleCompressView = null;
            recentCopyView.setOnClickListener(null);
            recentCopyView = null;
            recentMoveView.setOnClickListener(null);
            recentMoveView = null;
            recentRecycleView.setOnClickListener(null);
            recentRecycleView = null;
            recentShareView.setOnClickListener(null);
            recentShareView = null;
            recentEditExitView.setOnClickListener(null);
            recentEditExitView = null;
            recentPasteView.setOnClickListener(null);
            recentPasteView = null;
            recentNewFolderView.setOnClickListener(null);
            recentNewFolderView = null;
            recentOptionExitView.setOnClickListener(null);
            recentOptionExitView = null;

            // Cleared last so that the guard at the top trips on any further call.
            this.t = null;
        }
    }
}
