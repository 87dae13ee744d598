/*
 * Shows a bottom status bar with three button groups and routes their clicks: an edit group, an
 * option group, and a recycle-bin group. onAttach takes the selection model, session and
 * controller from a host that implements ControllerProvider and builds the popup menu builder from
 * them. onCreateView binds the buttons, makes this fragment their click listener and records each
 * id in buttonIds. showEditBar reads buttonIds and isMenuItemVisible to show or hide single
 * buttons. The editVisible and optionVisible flags track which containers are open and are kept in
 * step by every show, hide and reset method. onClick needs the controller set in onAttach.
 */
package app.home;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.core.ProxyLocalFile;
import com.melsavio.filemanager.core.SmbNode;

import app.event.ActionEvent;
import app.event.EventBus;
import app.model.ClickEvent;
import app.log.Logger2;
import app.menu.item.ItemClickListener;
import app.filelist.FileMenuBuilder;
import app.storage.StorageConfig;
import app.ui.callbacks.ActionHandler;
import app.ui.callbacks.ControllerProvider;
import app.ui.callbacks.SelectionState;
import app.filelist.MenuActionHandler;
import app.filelist.SelectionModel;
import app.util.MimeTypeHelper;
import app.util.PopupMenuHelper;
import app.util.UsageStats;

import java.util.ArrayList;
import java.util.List;

public class StatusBarFragment extends Fragment  implements View.OnClickListener {

    public SelectionModel        selection;
    public SelectionState session;
    public boolean optionVisible = false;
    public boolean editVisible = false;
    public ActionHandler listener;
    public MenuActionHandler eventBus;
    public ItemClickListener callback;
    public LinearLayout editButtonContainer;//编辑的按钮组合:移动，刷除，重命名，复制
    public LinearLayout optionButtonContainer;//选项的按钮组合:添加，粘贴，取消
    public LinearLayout copyButton;
    public LinearLayout moveButton;
    public LinearLayout recycleButton;
    public LinearLayout deleteButton;
    public LinearLayout renameButton;
    public LinearLayout compressButton;
    public LinearLayout decompressButton;
    public LinearLayout cancelButton;
    /**
     * Each bound button's id is appended here by onCreateView, in binding order, and the list is
     * never cleared; showEditBar walks it.
     */
    public List<Integer> buttonIds = new ArrayList<>();
    public LinearLayout pasteButton;
    public LinearLayout newFolderButton;
    public LinearLayout optionCancelButton;

    public LinearLayout recycleButtonContainer;//文件回收站编辑的按钮组合:清空回收站,还原,刷除,移动
    public LinearLayout cleanRecycleButton;
    public LinearLayout recoverButton;
    public LinearLayout moveOneButton;
    public View rootView;
    public Context context;
    public FileMenuBuilder menuPresenter;

    public void setListener(ActionHandler listener) {
        this.listener = listener;
    }

    public void setCallback(ItemClickListener callback) {
        this.callback = callback;
    }

    /**
     * Clears selection and focus but leaves bar visibility and flags unchanged.
     */
    public void refreshSelection() {
         selection.clearSelection();
         selection.clearFocus();
    }


    /**
     * Holds only when the first selected entry is a ProxyLocalFile whose icon type is COMPRESS. A
     * remote or uncompressed entry gives false.
     */
    public boolean isCompressSelected() {
        return selection.getFirstSelected() instanceof ProxyLocalFile
                && selection.getFirstSelected().getIconType() == MimeTypeHelper.MimeCategory.COMPRESS;
    }

    /**
     * Compress is hidden when the session's selected item is an SmbNode. Decompress is hidden in
     * that case too, and also when isCompressSelected is false; otherwise it falls through to the
     * default. Every other id is visible. For example, a non-Smb session item with a local archive
     * first in the selection gives true for decompress.
     */
    public final boolean isMenuItemVisible(int menuId) {
        switch (menuId) {
            case R.id.phoenix_one_menu_compress:
                return !(session.getSelectedItem() instanceof SmbNode);
            case R.id.phoenix_one_menu_decompress:
                if (session.getSelectedItem() instanceof SmbNode || !isCompressSelected()) {
                    return false;
                }
                // falls through: visible otherwise
            default:
                return true;
        }
    }

    /**
     * Unlike resetBars, this keeps the selection and focus.
     */
    public void hideBars() {
        // All three containers are hidden, and both flags are reset, so isEditVisible and
        // isOptionVisible report false afterwards.
        editButtonContainer.setVisibility(View.GONE);
        recycleButtonContainer.setVisibility(View.GONE);
        optionButtonContainer.setVisibility(View.GONE);
        editVisible = false;
        optionVisible = false;
    }

    public void showOptionMenu(View anchor) {
        // The offsets end up as the anchor's on-screen position, so an anchor at (40, 1200) passes
        // 40 and 1200. With a null anchor both stay 0 and the null anchor is still passed on.
        int xOffset = 0;
        int yOffset = 0;
        if (anchor != null) {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            xOffset = location[0] + xOffset;
            yOffset = location[1] + yOffset;
        }
        PopupMenuHelper.showPopupMenu(context, anchor, xOffset, yOffset, callback, menuPresenter, true);
    }

    /**
     * Same hiding as hideBars, plus clearing of selection and focus through the selection model.
     */
    public void resetBars() {
        editButtonContainer.setVisibility(View.GONE);
        recycleButtonContainer.setVisibility(View.GONE);
        optionButtonContainer.setVisibility(View.GONE);
        selection.clearSelection();
        selection.clearFocus();
        editVisible = false;
        optionVisible = false;
    }

    public void showOptionBar() {
        optionButtonContainer.setVisibility(View.VISIBLE);
        optionVisible = true;
    }

    public void hideOptionBar() {
        optionButtonContainer.setVisibility(View.GONE);
        optionVisible = false;
    }

    public void showEditBar() {
        // A selected item whose URI equals the recycle bin directory opens the recycle group
        // instead; in that branch the single buttons are not touched. This needs a non-null
        // selected item.
        if (session.getSelectedItem().getUri().equals(StorageConfig.recycleBinDir)) {
            recycleButtonContainer.setVisibility(View.VISIBLE);
        } else {
            editButtonContainer.setVisibility(View.VISIBLE);
            // findViewById searches the whole root view, so option and recycle ids in buttonIds
            // are set too. isMenuItemVisible returns true for them, which makes them visible
            // inside their own containers.
            for (int i = 0;i < buttonIds.size();i++){
                if (isMenuItemVisible(buttonIds.get(i)))
                    rootView.findViewById(buttonIds.get(i)).setVisibility(View.VISIBLE);
                else{
                    rootView.findViewById(buttonIds.get(i)).setVisibility(View.GONE);
                }
            }
        }

        editVisible = true;
    }

    public void hideEditBar() {
        // The same URI test picks the container to hide. If the selected item changed since
        // showEditBar, the other container is the one hidden.
        if (session.getSelectedItem().getUri().equals(StorageConfig.recycleBinDir)) {
            recycleButtonContainer.setVisibility(View.GONE);
        } else {
            editButtonContainer.setVisibility(View.GONE);
        }

        editVisible = false;
    }

    public boolean isEditVisible() {
        return editVisible;
    }

    public boolean isOptionVisible() {
        return optionVisible;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // When the host is not a ControllerProvider, selection, session and eventBus stay null.
        // menuPresenter is then built with null session and selection.
        if (context instanceof ControllerProvider) {
            ControllerProvider provider = (ControllerProvider) context;
            selection = provider.getFileList();
            session = provider.getSelector();
            eventBus = provider.getController();
        }
        menuPresenter = new FileMenuBuilder(this.context, session, selection);
    }

    @Override
    public void onClick(View v) {
        // Every click reaches the controller first, as a ClickEvent carrying the view id and 0,
        // before any logging or event posting.
        eventBus.onItemSelected2(new ClickEvent(v.getId(), 0));
        if (v instanceof LinearLayout) {
            LinearLayout target = (LinearLayout) v;
            // Only a LinearLayout whose first child is a TextView has its label read. The label is
            // logged even when empty, but it is recorded to usage stats only when non-empty.
            if (target.getChildAt(0) != null && target.getChildAt(0) instanceof TextView) {
                TextView btView = (TextView) target.getChildAt(0);
                CharSequence text = btView.getText();
                Logger2.log(text.toString());
                if (!TextUtils.isEmpty(text))
                UsageStats.phoenixActionRight(text.toString());
            }

        }
        // Both id groups post the same ActionEvent(1) to the primary bus. The recycle button id is
        // in neither group, so it reaches default and does nothing beyond the controller call.
        switch (v.getId()) {
            case R.id.phoenix_one_menu_cancel:
            case R.id.phoenix_one_menu_new_folder:
                EventBus.getInstance().postToPrimary(new ActionEvent(1));
                break;
            case R.id.phoenix_one_menu_copy:
            case R.id.phoenix_one_menu_paste:
            case R.id.phoenix_one_option_menu_cancel:
            case R.id.phoenix_one_menu_move:
            case R.id.phoenix_one_move:
            case R.id.phoenix_one_menu_rename:
            case R.id.phoenix_one_menu_compress:
            case R.id.phoenix_one_menu_decompress:
            case R.id.phoenix_one_clean_recycle:
            case R.id.phoenix_one_recover:
            case R.id.phoenix_one_delete:
                EventBus.getInstance().postToPrimary(new ActionEvent(1));
                break;
            case R.id.more:
                // The clicked view becomes the popup anchor, so the menu opens at its screen
                // position.
                showOptionMenu(v);
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // It is inflated with attachToRoot false because the fragment manager adds the returned
        // view to the container.
        rootView = inflater.inflate(R.layout.phoenix_one_status_bar, container, false);
        //选项的按钮组合:添加，粘贴，取消
        optionButtonContainer = rootView.findViewById(R.id.phoenix_one_option_button_container);
        pasteButton = rootView.findViewById(R.id.phoenix_one_menu_paste);
        newFolderButton = rootView.findViewById(R.id.phoenix_one_menu_new_folder);
        optionCancelButton = rootView.findViewById(R.id.phoenix_one_option_menu_cancel);
        //编辑菜单组合
        editButtonContainer = rootView.findViewById(R.id.phoenix_one_edit_button_container);
        cancelButton = rootView.findViewById(R.id.phoenix_one_menu_cancel);
        copyButton = rootView.findViewById(R.id.phoenix_one_menu_copy);
        moveButton = rootView.findViewById(R.id.phoenix_one_menu_move);
        recycleButton = rootView.findViewById(R.id.phoenix_one_menu_recycle);
        renameButton = rootView.findViewById(R.id.phoenix_one_menu_rename);
        compressButton = rootView.findViewById(R.id.phoenix_one_menu_compress);
        recycleButtonContainer = rootView.findViewById(R.id.phoenix_one_recycle_button_container);
        cleanRecycleButton = rootView.findViewById(R.id.phoenix_one_clean_recycle);
        recoverButton = rootView.findViewById(R.id.phoenix_one_recover);
        deleteButton = rootView.findViewById(R.id.phoenix_one_delete);
        moveOneButton = rootView.findViewById(R.id.phoenix_one_move);
        decompressButton = rootView.findViewById(R.id.phoenix_one_menu_decompress);

        // Each listener registration is paired with an id append, so buttonIds lists exactly the
        // buttons that route clicks here.
        pasteButton.setOnClickListener(this);
        buttonIds.add(R.id.phoenix_one_menu_paste);
        newFolderButton.setOnClickListener(this);
        buttonIds.add(R.id.phoenix_one_menu_new_folder);
        optionCancelButton.setOnClickListener(this);
        buttonIds.add(R.id.phoenix_one_option_menu_cancel);
        cancelButton.setOnClickListener(this);
        buttonIds.add(R.id.phoenix_one_menu_cancel);
        copyButton.setOnClickListener(this);
        buttonIds.add(R.id.phoenix_one_menu_copy);
        moveButton.setOnClickListener(this);
        buttonIds.add(R.id.phoenix_one_menu_move);
        recycleButton.setOnClickListener(this);
        buttonIds.add(R.id.phoenix_one_menu_recycle);
        renameButton.setOnClickListener(this);
        buttonIds.add(R.id.phoenix_one_menu_rename);
        compressButton.setOnClickListener(this);
        buttonIds.add(R.id.phoenix_one_menu_compress);
        decompressButton.setOnClickListener(this);
        buttonIds.add(R.id.phoenix_one_menu_decompress);
        cleanRecycleButton.setOnClickListener(this);
        buttonIds.add(R.id.phoenix_one_clean_recycle);
        recoverButton.setOnClickListener(this);
        buttonIds.add(R.id.phoenix_one_recover);
        deleteButton.setOnClickListener(this);
        buttonIds.add(R.id.phoenix_one_delete);
        moveOneButton.setOnClickListener(this);
        buttonIds.add(R.id.phoenix_one_move);
        return rootView;
    }


}
