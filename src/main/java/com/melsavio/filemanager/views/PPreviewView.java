/*
 * Full-screen preview pager for a list of FileNode items, with a top bar showing the current name
 * and position and a bottom row of buttons. setPreviewFiles must run first: it binds the @ViewId
 * fields by reflection, wires the click listeners and creates the PreviewPagerAdapter that later
 * calls rely on. currentIndex tracks the page that most actions apply to, and page changes update
 * it along with the description text. Buttons and menu items go through onItemSelected2, and
 * Ctrl+C calls copyCurrentFile directly. After a delete, onHide removes the current entry and
 * closes the activity once the list is empty.
 */
package com.melsavio.filemanager.views;

import androidx.viewpager.widget.ViewPager;

import app.dialog.DeleteConfirmDialog;
import app.dialog.FilePropertyDialog;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.core.ProxyLocalFile;
import com.melsavio.filemanager.core.SmbNode;
import com.melsavio.filemanager.helpers.ChannelHelper;

import app.classic.SelectionController;
import app.desktop2.FileNode;
import app.media.ImageUtils;
import app.popup.DropDownMenu;
import app.broadcast.LocalBroadcasts;
import app.tasks.IntentLauncher;
import app.ui.adapter.PreviewPagerAdapter;
import app.ui.callbacks.PathListener;
import app.util.DeviceUtils;
import app.util.ErrorHandler;
import app.util.FileUtils;
import app.util.MimeTypeHelper;
import app.util.UsageStats;

import app.error.ErrorInfo;

import app.model.ClickEvent;
import app.clipboard.Clipboard;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class PPreviewView extends FrameLayout implements View.OnClickListener,
        PPreviewViewPager.PreviewController, ViewPager.OnPageChangeListener, DropDownMenu.ItemSelectListener,
        DropDownMenu.MenuHideListener {

    /**
     * Must be an Activity, since it is cast to one for the window manager, finish and intent
     * launches.
     */
    public Context context;

    /**
     * The annotated fields are filled by bindViews from the annotation's resource id, and they
     * stay null until setPreviewFiles runs.
     */
    @ViewId(R.id.preview_desc)
    public TextView descView;
    @ViewId(R.id.more)
    public View moreButton;
    @ViewId(R.id.top_area)
    public View topArea;
    @ViewId(R.id.preview_container)
    public PPreviewViewPager viewPager;
    @ViewId(R.id.preview_button_container)
    public LinearLayout buttonContainer;

    /**
     * Index into previewFiles of the page the actions apply to. onPageSelected moves it only after
     * passing the old value to adapter.playPreviewAt.
     */
    public int currentIndex;
    /**
     * True while the top area and buttons are shown. setPreviewFiles starts it false with both
     * gone, and toggleControls flips it after each show or hide.
     */
    public boolean isTopAreaHidden;
    /**
     * Cleared and refilled in place rather than replaced, and this is the list handed to the
     * adapter.
     */
    public List<FileNode> previewFiles = new ArrayList<>();

    /**
     * A new menu is created on each showPopupMenu, and dismissPopupMenu closes the latest one.
     */
    public DropDownMenu popupMenu;

    public static final String CLASS_NAME = PPreviewView.class.getName();

    /**
     * Created in setPreviewFiles. updatePreviewFiles, onHide and onSizeChanged use it, so they
     * need that to have happened first.
     */
    public PreviewPagerAdapter adapter;

    public PPreviewView(Context c, AttributeSet a) {
        super(c, a);
        context = c;
    }

    public void setPreviewFiles(List<FileNode> files, int index) {
        // bindViews must run before any annotated field is used, because the views are looked up
        // only here.
        bindViews();
        buttonContainer.findViewById(R.id.forward).setOnClickListener(this);
        buttonContainer.findViewById(R.id.next).setOnClickListener(this);
        buttonContainer.findViewById(R.id.open).setOnClickListener(this);
        buttonContainer.findViewById(R.id.exit).setOnClickListener(this);
        buttonContainer.findViewById(R.id.recycle).setOnClickListener(this);
        moreButton.setOnClickListener(this);
        topArea.setVisibility(GONE);
        buttonContainer.setVisibility(GONE);
        isTopAreaHidden = false;
        previewFiles.clear();
        previewFiles.addAll(files);
        currentIndex = index;
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        adapter = new PreviewPagerAdapter((Activity) context, previewFiles,
                new Point(dm.widthPixels, dm.heightPixels), null);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentIndex);
        viewPager.setExtraViewController(this);
        viewPager.setOnPageChangeListener(this);
        viewPager.setOffscreenPageLimit(5);
        // When files is not empty, index is used with get unchecked, so it must be in range. When
        // FileUtils.isEmpty reports the list empty, the description uses the no_file string
        // instead.
        if (!previewFiles.isEmpty())
            DeviceUtils.showDamagedImageWarning(previewFiles.get(index), context);

        String desc;
        if (FileUtils.isEmpty(files))
            desc = context.getString(R.string.no_file);
        else
            desc = context.getString(R.string.preview_desc, files.get(index).getName2(), index + 1, files.size());
        descView.setText(desc);
    }


    /**
     * Reads the fields declared on the runtime class, so the fields here are bound only when the
     * instance is exactly PPreviewView. An id of 0, the annotation default, is skipped, and a
     * lookup that finds nothing stores null. Because the catch is outside the loop, an access
     * error stops the binding of any remaining fields.
     */
    public void bindViews() {
        try {
            final Field[] fields = this.getClass().getDeclaredFields();
            for (Field field : fields) {
                if (field.isAnnotationPresent(ViewId.class)) {
                    int id = field.getAnnotation(ViewId.class).value();
                    if (id > 0) {
                        field.setAccessible(true);
                        field.set(this, findViewById(id));
                    }
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * The adapter must already exist. currentIndex is set directly, but the description text is
     * not rewritten here.
     */
    public void updatePreviewFiles(List<FileNode> files, int index) {
        previewFiles.clear();
        previewFiles.addAll(files);
        adapter.notifyDataSetChanged();
        currentIndex = index;
        viewPager.setCurrentItem(currentIndex);
    }

    @Override
    public void exit() {
        ((Activity) context).finish();
    }

    @Override
    public void showPrevious() {
        // Clamps at the first page. showPrevious serves the pager controller, and goToPrevious
        // serves the button and menu ids with the same target.
        int previous = currentIndex == 0 ? 0 : currentIndex - 1;
        viewPager.setCurrentItem(previous);
    }

    public final void goToPrevious() {
        int previous = currentIndex == 0 ? 0 : currentIndex - 1;
        viewPager.setCurrentItem(previous);
    }

    @Override
    public void showNext() {
        // Clamps at the last page. Example: with 4 files and currentIndex 3, next stays 3.
        int next = currentIndex == previewFiles.size() - 1 ? currentIndex : currentIndex + 1;
        viewPager.setCurrentItem(next);
    }

    public final void goToNext() {
        int next = currentIndex == previewFiles.size() - 1 ? currentIndex : currentIndex + 1;
        viewPager.setCurrentItem(next);
    }

    @Override
    public void toggleControls() {
        // Hides the controls with slide-out animations when they are shown, and otherwise makes
        // them visible before starting the slide-in.
        if (isTopAreaHidden) {
            Animation slideTopOutAnim = AnimationUtils.loadAnimation(context, R.anim.translate_from_top_out);
            topArea.startAnimation(slideTopOutAnim);
            topArea.setVisibility(GONE);

            Animation slideBottomOutAnim = AnimationUtils.loadAnimation(context, R.anim.translate_from_bottom_out);
            buttonContainer.startAnimation(slideBottomOutAnim);
            buttonContainer.setVisibility(GONE);

            // Arrow focus from the pager is cleared while the controls are hidden. When they are
            // shown, it points down to the forward button and up to the more button.
            viewPager.setNextFocusDownId(NO_ID);
            viewPager.setNextFocusUpId(NO_ID);
        } else {
            topArea.setVisibility(VISIBLE);
            Animation slideTopInAnim = AnimationUtils.loadAnimation(context, R.anim.translate_from_top_in);
            topArea.startAnimation(slideTopInAnim);

            buttonContainer.setVisibility(VISIBLE);
            Animation slideBottomInAnim = AnimationUtils.loadAnimation(context, R.anim.translate_from_bottom_in);
            buttonContainer.startAnimation(slideBottomInAnim);

            viewPager.setNextFocusDownId(R.id.forward);
            viewPager.setNextFocusUpId(R.id.more);
        }
        isTopAreaHidden = !isTopAreaHidden;
    }

    @Override
    public void onPageSelected(int position) {
        if (this.previewFiles != null) {
            // position comes from the pager and indexes the list directly, for both the
            // damaged-image warning and the description.
            DeviceUtils.showDamagedImageWarning(previewFiles.get(position), context);
            String desc = context.getString(R.string.preview_desc, previewFiles.get(position).getName2(), position + 1,
                    previewFiles.size());
            descView.setText(desc);
            // playPreviewAt receives the page being left before currentIndex moves. Example: going
            // from page 2 to page 3 calls playPreviewAt(2) and then sets currentIndex to 3.
            if (currentIndex != viewPager.getCurrentItem()) {
                adapter.playPreviewAt(currentIndex);
                currentIndex = viewPager.getCurrentItem();
            }
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onItemSelected2(ClickEvent item) {
        // Any selection first dismisses the popup. Button ids and menu ids share this switch, so
        // the forward button goes to the previous page. Unknown ids do nothing.
        dismissPopupMenu();
        switch (item.getId()) {
            case R.id.exit:
                exit();
                break;
            case R.id.forward:
                goToPrevious();
                break;
            case R.id.next:
                goToNext();
                break;
            case R.id.open:
                openCurrentFile();
                break;
            case R.id.recycle:
                deleteCurrentFile();
                break;
            case R.id.copy:
                copyCurrentFile();
                break;
            case R.id.property:
                showCurrentProperty();
                break;
            case R.id.set_wallpaper:
                setCurrentAsWallpaper();

                break;
            case R.id.share:
                shareCurrentFile();
                break;

        }
    }

    public final void copyCurrentFile() {
        FileNode file = getCurPreviewFile();
        // Files that are null or not taggable get a permission toast and are not copied. Otherwise
        // the current entry goes to the clipboard as a copy operation.
        if (file == null || !file.getTaggable()) {
            Toast.makeText(context, R.string.error_no_copy_permission,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        Clipboard.setClip(previewFiles.get(currentIndex), Clipboard.ClipOp.OP_COPY);
        Toast.makeText(context, R.string.copy_suc,
                Toast.LENGTH_SHORT).show();
    }


    public FileNode getCurPreviewFile() {
        // Returns null when currentIndex is out of range, and the action methods check for that
        // before use.
        if (previewFiles != null && currentIndex >= 0 && currentIndex < previewFiles.size()) {
            return previewFiles.get(currentIndex);
        }
        return null;
    }

    @Override
    public void onClick(View view) {
        // The more button opens the menu. Every other button becomes a ClickEvent with its own
        // view id, so it runs the same code as the matching menu item.
        if (R.id.more == view.getId()) {
            showPopupMenu(view);
        } else {
            onItemSelected2(new ClickEvent(view.getId(), 0));
        }
    }

    @Override
    public void delete() {
        // Goes through the recycle path, so the same mountable check and confirmation choice
        // apply.
        onItemSelected2(new ClickEvent(R.id.recycle, 0));
    }


    public final void openCurrentFile() {
        UsageStats.previewOpen();
        FileNode file = getCurPreviewFile();
        if (file == null)
            return;
        // Text files that are ProxyLocalFile and not directories go to the text editor, but only
        // when DeviceUtils reports the needed service.
        if (DeviceUtils.hasPhoenixService() && file instanceof ProxyLocalFile && file.getIconType() == MimeTypeHelper.MimeCategory.COMMONTEXT && !file.getDirectory()) {
            IntentLauncher.openInTextEditor(context, file);
        } else {
            FileNode target;
            // A file flagged as needing refresh is opened through its parent, and nothing happens
            // if the target no longer exists. The PathListener reopens whatever path the launcher
            // reports and discards any failure.
            if (file.getNeedsRefresh()) {
                target = file.getParent();
            } else {
                target = file;
            }
            if (!target.getExists()) {
                return;
            }
            IntentLauncher.openFile((Activity) context, target, new PathListener() {
                @Override
                public void onPath(String p) {
                    try {
                        FileNode file = FileNode.fromPath(p);
                        IntentLauncher.openFile((Activity) context, file, null,
                                null);
                    } catch (Exception e) {

                    }
                }
            }, null);
        }
    }

    public final void setCurrentAsWallpaper() {
        InputStream in = null;
        try {
            FileNode file = getCurPreviewFile();
            if (file == null)
                return;
            // SMB files are refused with a toast before any stream is opened. Only files that
            // FileUtils treats as images are streamed into WallpaperManager.
            if (file instanceof SmbNode) {
                Toast.makeText(context, R.string.smb_set_wallpaper_failed,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            if (FileUtils.isImageFile(file)) {
                in = file.openInputStream();
                WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
                wallpaperManager.setStream(in);
                Toast.makeText(context, R.string.set_wallpaper_suc,
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, R.string.error_set_wallpaper_fail,
                        Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            ErrorHandler.ignoreException(e);
            final ErrorInfo error = ErrorInfo.create(
                    e, context.getString(R.string.error_set_wallpaper_fail), 3);
            ErrorHandler.showError(context, error);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    public final void deleteCurrentFile() {
        FileNode file = getCurPreviewFile();
        if (file == null)
            return;
        // Files for which getMountable is false are refused with a toast.
        if (!file.getMountable()) {
            Toast.makeText(context, R.string.can_delete_system_file,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        List<FileNode> files = new ArrayList<>();
        files.add(file);
        // SMB files and the home root go through DeleteConfirmDialog with this view as its
        // callback. Other files go to launchDeleteList and are removed from the preview at once
        // through onHide.
        if (file instanceof SmbNode || FileUtils.isHomeRoot(file)) {
            DeleteConfirmDialog dialog = new DeleteConfirmDialog((Activity) context, files,
                    this);
            dialog.show();
        } else {
            IntentLauncher.launchDeleteList((Activity) context, files);
            onHide();
        }

    }

    public final boolean canShareCurrent() {
        // Sharing is offered only if no file in the whole preview list is a directory, not just
        // the current one.
        for (FileNode file : previewFiles) {
            if (file.getDirectory())
                return false;
        }
        return true;
    }

    public final boolean canSetWallpaper() {
        for (FileNode file : previewFiles) {
            if (file.getDirectory())
                return false;
        }
        // Reads the pager's current item rather than currentIndex. A non-SMB image whose decode
        // failed disables the item, on top of the directory check over all files.
        FileNode file = previewFiles.get(viewPager.getCurrentItem());
        if (file != null && file.getIconType() == MimeTypeHelper.MimeCategory.IMAGE && !(file instanceof SmbNode) &&
                ImageUtils.isDecodeFailed(file.getUri())) {
            return false;
        }
        return true;
    }

    public final void shareCurrentFile() {
        FileNode file = getCurPreviewFile();
        if (file == null)
            return;
        List<FileNode> files = new ArrayList<>();
        files.add(file);
        IntentLauncher.shareFiles((Activity) context, files);
    }

    public final void showCurrentProperty() {
        FileNode file = getCurPreviewFile();
        if (file == null)
            return;
        List<FileNode> files = new ArrayList<>();
        files.add(file);
        // The property dialog opens only when the file's enabled flag is set.
        if (files.size() > 0 && files.get(0) != null && files.get(0).enabled) {
            FilePropertyDialog dialog = new FilePropertyDialog(context, files, null);
            dialog.show();
        }
    }

    public void showPopupMenu(View anchor) {
        // The menu is rebuilt each time it opens.
        popupMenu = new DropDownMenu(context, this, context.getResources().getDimensionPixelSize(R.dimen.navigation_drop_down_list_width));
        popupMenu.addItem(new ClickEvent(R.id.recycle, R.string.recycle, false, false, true));
        popupMenu.addItem(new ClickEvent(R.id.copy, R.string.copy, false, false, true));
        // Set-wallpaper is added only for image files and only when neither ChannelHelper check
        // matches.
        if (FileUtils.isImageFile(getCurPreviewFile()) && !ChannelHelper.isLenovo() && !ChannelHelper.isLenovoNoCTA())
            popupMenu.addItem(new ClickEvent(R.id.set_wallpaper, R.string.set_wallpaper, false, false, canSetWallpaper()));
        // Share and set-wallpaper pass the results of canShareCurrent and canSetWallpaper, where
        // the other items pass true.
        popupMenu.addItem(new ClickEvent(R.id.share, R.string.share, false, false, canShareCurrent()));
        popupMenu.addItem(new ClickEvent(R.id.open, R.string.open, false, false, true));
        popupMenu.addItem(new ClickEvent(R.id.property, R.string.property, false, false, true));
        int offSide = context.getResources().getDimensionPixelSize(R.dimen.menu_margin_right_in_preview);
        final int[] anchorPos = new int[2];
        anchor.getLocationInWindow(anchorPos);
        int y = anchorPos[1];
        // The menu is placed at the anchor's y in window coordinates, using a right-margin
        // dimension resource.
        popupMenu.showAtLocation(anchor, offSide, y);
    }

    public void dismissPopupMenu() {
        if (popupMenu != null)
            popupMenu.dismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Ctrl+C copies the current file but still lets FrameLayout process the key.
        if (event.isCtrlPressed() && KeyEvent.KEYCODE_C == keyCode) {
            copyCurrentFile();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The first sizing, with an old size of 0x0, is skipped.
        if (oldw == 0 && oldh == 0) {
            return;
        }
        // A later resize needs the adapter from setPreviewFiles. It updates the preview size,
        // stores currentIndex in SelectionController.clipboardIndex and opens the preview activity
        // again.
        adapter.setPreviewSize(new Point(w, h));
        SelectionController.clipboardIndex = currentIndex;
        IntentLauncher.openPreviewActivity(context);
    }

    @Override
    public void onHide() {
        // Runs after a delete: the current entry is removed, and when none remain, exit runs after
        // an 800 ms delay.
        previewFiles.remove(currentIndex);
        if (previewFiles.size() == 0) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    exit();
                }
            }, 800);
            return;
        }
        // The description shows the file that now sits at currentIndex. If the removed file was
        // the last one, the text stays as it was. Example: with 3 files and index 2 removed, the
        // size is 2 and 2 is not below 2.
        if (currentIndex < previewFiles.size()) {
            String desc = context.getString(R.string.preview_desc, previewFiles.get(currentIndex).getName2(), currentIndex + 1, previewFiles.size());
            descView.setText(desc);
        } else if (previewFiles.size() == 0) {
            String desc = context.getString(R.string.error_preview_empty);
            descView.setText(desc);
        }
        adapter.notifyDataSetChanged();
        // After the adapter is notified, a refresh broadcast is sent for
        // SelectionController.clipboardParentPath.
        LocalBroadcasts.sendRefresh(SelectionController.clipboardParentPath, false);
    }

    // annotation for fields
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface ViewId {
        /**
         * Layout id to bind, and the default 0 makes bindViews skip the field.
         */
        int value() default 0;
    }
}
