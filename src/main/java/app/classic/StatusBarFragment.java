/*
 * Runs the status strip of a file-browser screen. It shows a folder and file summary, switches
 * between the edit, option and recycle button panels, shows a waiting panel driven by background
 * task callbacks, and passes button clicks to a file operator as ClickEvent objects. Task
 * callbacks update the shared tasks list while holding the fragment's lock, then post view changes
 * to the UI thread. activePanel records which panel is meant to show. The overlap helpers compare
 * two views after a short delay and hide the second one if they overlap. onCreateView must bind
 * the views before any show or update method runs, because most of those methods use the bound
 * fields directly.
 */
package app.classic;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melsavio.filemanager.R;
import com.github.lzyzsd.circleprogress.DonutProgress;

import app.dialog.ConfirmDialog;
import app.dialog.DeviceInfoDialog;
import app.menu.StatusBarMenu;
import app.menu.item.ItemClickListener;
import app.menu.item.MenuEntry;
import app.popup.DropDownMenu;
import app.browse.GarraDexFinder;
import app.task.TaskListener;
import app.ui.callbacks.TaskHandle;
import app.util.DeviceUtils;
import app.util.ErrorHandler;
import app.util.FileUtils;
import app.util.MediaScanner;
import app.util.PopupMenuHelper;
import app.util.UsageStats;
import app.broadcast.LocalBroadcasts;

import app.model.ClickEvent;
import app.volume.SpaceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as a listener in four roles: task progress sink, click handler for every bound button,
 * receiver of popup-menu item clicks, and receiver of the finish callback.
 */
public class StatusBarFragment extends Fragment implements TaskListener,View.OnClickListener,app.ui.callbacks.TaskListener,ItemClickListener {

    public TextView statusText;
    public LinearLayout waitingTips;
    public LinearLayout cacheTips;
    public LinearLayout editButtonContainer;
    public LinearLayout optionButtonContainer;
    public LinearLayout previewButtonContainer;
    public LinearLayout recycleButtonContainer;
    public ImageButton stretchButton;
    public Activity activity;
    /**
     * Written by setSilent and returned as-is by isRestartable; nothing else reads it.
     */
    public boolean enabled;
    /**
     * The panel the bar currently treats as primary. The waiting and cache tips are faded against
     * it, and onTaskFinished uses it to decide which view to hide.
     */
    public View activePanel;
    public DropDownMenu.ItemSelectListener fileOperator;
    /**
     * Used as a stack: the last element is the current task, and the task callbacks append to it
     * and remove from it.
     */
    public List<TaskHandle> tasks = new ArrayList<TaskHandle>();
    public app.menu.StatusBarMenu previewManager;
    /**
     * Read only once, when onAttach(Context) builds previewManager. setViewListener must therefore
     * be called before attachment for the menu to receive a non-null listener.
     */
    public ClassicalFragment viewListener;
    public DonutProgress progressView;

    public StatusBarFragment(){
    }

    /**
     * Only this constructor sets the operator at creation time; with the no-argument constructor,
     * clicks do nothing until setFileOperator is called.
     */
    public StatusBarFragment(DropDownMenu.ItemSelectListener fileOperator){
        this.fileOperator = fileOperator;
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        activity = (Activity) context;
        previewManager = new StatusBarMenu(activity, viewListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setSilent(boolean b){
        enabled = b;
    }

    @Override
    public void setProgress(int progress){
    }

    @Override
    public void updateProgress(int max){
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public boolean isRestartable(){
        return enabled;
    }

    @Override
    public void reportBytes(long bytes){
    }

    @Override
    public void addTotalBytes(long bytes){
    }


    @Override
    public void onError2(Exception e){
        ErrorHandler.showError(activity, e);
    }

    @Override
    public void setInterruptible(boolean b){
    }

    @Override
    public boolean isInterruptible(){
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        View statusBar = inflater.inflate(R.layout.status_bar,container,false);
        bindViews(statusBar);
        return statusBar;
    }

    @Override
    public synchronized void onTaskStarted(final TaskHandle task){
        // A task not in the list is ignored. GarraDexFinder skips the list lookup and always goes
        // on to the UI update.
        if (!(task instanceof GarraDexFinder)) {
            // lastIndexOf with remove(int) takes out only the latest occurrence, so a handle that
            // appears twice stays listed once.
            int index = tasks.lastIndexOf(task);
            if (index > -1) {
                tasks.remove(index);
            } else {
                return;
            }
        }

        // Read on the calling thread under the lock, while the posted Runnable reads the list
        // again later on the UI thread. The list may have changed in between, which is why the
        // Runnable checks for null.
        if (tasks.size() > 0) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TaskHandle task = getCurrentTask();
                    if(task != null){
                        ((TextView) waitingTips.findViewById(R.id.waiting_text)).setText(task.getProgress());
                    }
                }
            });
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    waitingTips.setVisibility(View.GONE);
                    if (activePanel != null) {
                        activePanel.setVisibility(View.VISIBLE);
                        // The 100 ms delay in fadePanelsDelayed lets the newly visible panel be
                        // laid out before the extents are compared.
                        fadePanels(cacheTips, activePanel);
                    }
                }
            });
        }
    }

    @Override
    public synchronized void onTaskFinished(final TaskHandle task){

        TaskHandle currentTask = getCurrentTask();
        if (currentTask != null && currentTask != task) {
            currentTask.cancel(true);
        }

        // The contains check prevents a task from being listed twice. GarraDexFinder instances are
        // never listed, yet they still update the panel below.
        if (!tasks.contains(task) && !(task instanceof GarraDexFinder)) {
            tasks.add(task);
        }

        // Before onCreateView has run there are no views, so only the list bookkeeping happens.
        if (waitingTips == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                ((TextView) waitingTips.findViewById(R.id.waiting_text)).setText(task.getProgress());
                waitingTips.setVisibility(View.VISIBLE);

                // When the plain status text is primary, the waiting tips take precedence and the
                // status text becomes invisible. Otherwise the waiting tips give way to the button
                // panel. The true flag uses INVISIBLE rather than GONE, so the hidden view keeps
                // its layout space.
                if (activePanel == statusText) {
                    fadePanelsDelayed(waitingTips, activePanel, true);
                } else {
                    fadePanelsDelayed(activePanel, waitingTips, true);
                }
            }
        });
    }

    /**
     * Returns null for an empty list, and callers check for that.
     */
    public TaskHandle getCurrentTask() {
        return tasks.size() > 0 ? tasks.get(tasks.size()-1) : null;
    }

    public synchronized boolean isCurrentTask(TaskHandle task){
         // Only a MediaScanner or an GarraDexFinder at the end of the list counts as current.
         return task!=null&&(task instanceof MediaScanner||task instanceof GarraDexFinder)&&task==getCurrentTask();
    }

    /**
     * Only "expand" and "fold" change the button; any other string leaves it untouched. The tag
     * set here is the string onClick later sends for the stretch button.
     */
    public void setStretchState(String state) {
        if (stretchButton == null) {
            return;
        }
        if (state.equals("expand")) {
            stretchButton.setTag(state);
            stretchButton.setImageResource(R.drawable.selector_nav_large);
        } else if (state.equals("fold")) {
            stretchButton.setTag(state);
            stretchButton.setImageResource(R.drawable.selector_nav_small);
        }
    }

    public final void fadePanels(View view1, View view2) {
        fadePanelsDelayed(view1, view2, false);
    }

    /**
     * Posting to view2's message queue runs the check after pending layout passes, so getLeft and
     * getRight hold real positions.
     */
    public final void fadePanelsDelayed(final View view1, final View view2, final boolean toHide) {
        view2.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideIfOverlapping(view1, view2, toHide);
            }
        }, 100);
    }

    /**
     * Does nothing unless both views exist and are VISIBLE. If they overlap, view2 becomes GONE
     * (toHide false) or INVISIBLE (toHide true); view1 is never changed.
     */
    public final void hideIfOverlapping(View view1, View view2, boolean toHide) {
        if (view1 == null || view2 == null) {
            return;
        }
        if (view1.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view2.getVisibility() != View.VISIBLE) {
            return;
        }
        boolean o = overlaps(view1, view2);
        if (o) {
            view2.setVisibility(!toHide ? View.GONE : View.INVISIBLE);
        }
    }

    // Climbs up to the direct children of the root and checks whether their horizontal extents intersect.
    public final boolean overlaps(View view1, View view2) {
        while (view1 != null) {
            View parentView = (View) view1.getParent();
            int id = parentView.getId();
            if (id != R.id.root) {
                view1 = (View) view1.getParent();
            } else {
                break;
            }
        }
        while (view2 != null) {
            View parentView = (View) view2.getParent();
            int id = parentView.getId();
            if (id != R.id.root) {
                view2 = (View) view2.getParent();
            } else {
                break;
            }
        }
        if (view1 == null || view2 == null) {
            return false;
        }
        int left1 = view1.getLeft();
        int right1 = view1.getRight();
        int left2 = view2.getLeft();
        int right2 = view2.getRight();
        // Edges are inclusive, so views that only touch count as overlapping. Example: view1 spans
        // 0 to 100 and view2 spans 100 to 200; 0 <= 200 and 100 <= 100, so the result is true.
        return left1 <= right2 && left2 <= right1;
    }

    public final void bindViews(View rootView) {
        stretchButton = (ImageButton) rootView.findViewById(R.id.stretch_button);
        stretchButton.setOnClickListener(this);
        // Every fresh view starts folded. The stretch button is hidden in phoenix mode, and
        // showStatusButtons applies the same rule.
        setStretchState("fold");
        if (DeviceUtils.isPhoenixMode()) {
            stretchButton.setVisibility(View.GONE);
        } else {
            stretchButton.setVisibility(View.VISIBLE);
        }
        statusText = (TextView) rootView.findViewById(R.id.status_text);
        // The plain status text is the initial primary panel.
        activePanel = statusText;
        cacheTips = (LinearLayout) rootView.findViewById(R.id.cache_tips);
        waitingTips = (LinearLayout) rootView.findViewById(R.id.waiting_tips);
        progressView = (DonutProgress)rootView.findViewById(R.id.progress);
        editButtonContainer = (LinearLayout) rootView.findViewById(R.id.edit_button_container);
        optionButtonContainer = (LinearLayout) rootView.findViewById(R.id.option_button_container);
        previewButtonContainer = (LinearLayout) rootView.findViewById(R.id.preview_button_container);
        recycleButtonContainer = (LinearLayout) rootView.findViewById(R.id.recycle_button_container);

        // All these buttons route to onClick, which tells them apart by view id.
        rootView.findViewById(R.id.copy).setOnClickListener(this);
        rootView.findViewById(R.id.move).setOnClickListener(this);
        rootView.findViewById(R.id.recycle).setOnClickListener(this);
        rootView.findViewById(R.id.rename).setOnClickListener(this);
        rootView.findViewById(R.id.exit1).setOnClickListener(this);
        rootView.findViewById(R.id.more).setOnClickListener(this);
        rootView.findViewById(R.id.paste).setOnClickListener(this);
        rootView.findViewById(R.id.new_folder).setOnClickListener(this);
        rootView.findViewById(R.id.exit2).setOnClickListener(this);
        rootView.findViewById(R.id.forward).setOnClickListener(this);
        rootView.findViewById(R.id.next).setOnClickListener(this);
        rootView.findViewById(R.id.open).setOnClickListener(this);
        rootView.findViewById(R.id.exit).setOnClickListener(this);
        rootView.findViewById(R.id.clean_recycle).setOnClickListener(this);
        rootView.findViewById(R.id.recover).setOnClickListener(this);
        rootView.findViewById(R.id.delete).setOnClickListener(this);
        rootView.findViewById(R.id.exit3).setOnClickListener(this);
        rootView.findViewById(R.id.choose1).setOnClickListener(this);
        rootView.findViewById(R.id.choose2).setOnClickListener(this);
    }

    /**
     * Builds the summary from the counts. Folders come first; files follow after a comma and
     * include the formatted total size; if both counts are zero, the empty-folder string is used.
     * Example: 2 folders and 3 files give the folder text, ", ", then the file text.
     */
    public void updateStatus(SpaceInfo fileReport) {
        String statusTextString = "";
        if (fileReport.folderCount > 0) {
            statusTextString = "" + activity.getResources().getString(R.string.status_folder, fileReport.folderCount);
        }

        if (fileReport.fileCount > 0) {
            if (!TextUtils.isEmpty(statusTextString)) {
                statusTextString = statusTextString + ", ";
            }
            statusTextString = statusTextString + activity.getResources().getString(R.string.status_file, fileReport.fileCount, FileUtils.formatFileSize(fileReport.totalSize));
        }

        if (TextUtils.isEmpty(statusTextString)) {
            statusTextString = activity.getResources().getString(R.string.status_empty);
        }
        DropDownMenu.ItemSelectListener operator = fileOperator;
        // Only these three list types report checked nodes. The cast to FileListFragment assumes
        // each of them extends it.
        if (operator instanceof GridContentFragment || operator instanceof ColumnListFragment || operator instanceof SimpleListFragment) {
            int size = ((FileListFragment) operator).getCheckedNodes().size();
            if (size != 0) {
                String selectText = activity.getResources().getString(R.string.object_selected, size);
                statusTextString = statusTextString + " ( " + selectText + " ) ";
            }
        }
        statusText.setText(statusTextString);
        // Plain summary text is never clickable, so any help or share tip set earlier is cleared.
        disableStatusClick();
    }

    public void setRenameEnabled(boolean enabled) {
        // Has no effect unless the edit panel is on screen. A disabled rename button is dimmed to
        // 60% opacity.
        if (editButtonContainer.isShown()) {
            TextView viewById = (TextView) editButtonContainer.findViewById(R.id.rename);
            viewById.setEnabled(enabled);
            float alpha;
            if (enabled) {
                alpha = 1.0F;
            } else {
                alpha = 0.6F;
            }
            viewById.setAlpha(alpha);
        }
    }

    public void showOptionButtons() {
        optionButtonContainer.setVisibility(View.VISIBLE);
        activePanel = optionButtonContainer;
        // These calls hide the waiting and cache tips if they overlap the newly shown panel. The
        // other show methods follow the same pattern.
        fadePanels(activePanel, waitingTips);
        fadePanels(activePanel, cacheTips);
        editButtonContainer.setVisibility(View.GONE);
        previewButtonContainer.setVisibility(View.GONE);
        recycleButtonContainer.setVisibility(View.GONE);
        hideStatusButtons();
    }

    public void showEditButtons(boolean enableRename) {
        editButtonContainer.setVisibility(View.VISIBLE);
        activePanel = editButtonContainer;
        fadePanels(activePanel, waitingTips);
        fadePanels(activePanel, cacheTips);
        optionButtonContainer.setVisibility(View.GONE);
        previewButtonContainer.setVisibility(View.GONE);
        recycleButtonContainer.setVisibility(View.GONE);
        // In the edit panel the choose1 button is always hidden and "more" is always shown.
        editButtonContainer.findViewById(R.id.choose1).setVisibility(View.GONE);
        editButtonContainer.findViewById(R.id.more).setVisibility(View.VISIBLE);
        hideStatusButtons();
    }

    public void showRecycleButtons() {
        recycleButtonContainer.setVisibility(View.VISIBLE);
        activePanel = recycleButtonContainer;
        fadePanels(activePanel, waitingTips);
        fadePanels(activePanel, cacheTips);
        previewButtonContainer.setVisibility(View.GONE);
        optionButtonContainer.setVisibility(View.GONE);
        editButtonContainer.setVisibility(View.GONE);
        hideStatusButtons();
    }

    /**
     * Each of the next three methods hides one panel, makes the status text primary again, and
     * fades the tip views against it instead of the other way round.
     */
    public void showOptionOnly() {
        optionButtonContainer.setVisibility(View.GONE);
        showStatusButtons();
        activePanel = statusText;
        fadePanels(waitingTips, activePanel);
        fadePanels(cacheTips, activePanel);
    }

    public void showStatusBarWithRecycle() {
        recycleButtonContainer.setVisibility(View.GONE);
        showStatusButtons();
        activePanel = statusText;
        fadePanels(waitingTips, activePanel);
        fadePanels(cacheTips, activePanel);
    }

    public void showStatusOnly() {
        // Restores rename so the next time the edit panel opens it does not stay dimmed.
        setRenameEnabled(true);
        editButtonContainer.setVisibility(View.GONE);
        showStatusButtons();
        activePanel = statusText;
        fadePanels(waitingTips, activePanel);
        fadePanels(cacheTips, activePanel);
    }

    public final void showMorePopup(View hardware) {
        // The popup is anchored at the clicked view's on-screen position; with no view, it uses
        // 0,0.
        int offsetX = 0;
        int offsetY = 0;
        if (hardware != null) {
            int[] location = new int[2];
            hardware.getLocationOnScreen(location);
            offsetX = offsetX + location[0];
            offsetY = offsetY + location[1];
        }

        PopupMenuHelper.showPopupMenu(activity,hardware,offsetX,offsetY,this,previewManager,true);
    }

    public final void hideStatusButtons() {
        statusText.setVisibility(View.GONE);
        stretchButton.setVisibility(View.GONE);
    }

    public final void showStatusButtons() {
        statusText.setVisibility(View.VISIBLE);
        if (!DeviceUtils.isPhoenixMode()) {
            stretchButton.setVisibility(View.VISIBLE);
        }
    }

    public void showHelp() {
        // Turns the status text into a link that opens the device info dialog. This lasts until
        // the next setStatusText or updateStatus call clears it.
        setStatusClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                DeviceInfoDialog dialog = new DeviceInfoDialog(activity);
                dialog.show();
            }
        });
    }

    public void showShareTips() {
        setStatusClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // A notice with only a positive button; the cancel button is hidden.
                ConfirmDialog dialog = new ConfirmDialog(activity, activity.getString(R.string.fileshare_tips), null, null);
                dialog.setPositiveText(R.string.known);
                dialog.hideCancel();
                dialog.show();
            }
        });
    }

    public void setStatusText(String text) {
        statusText.setText(text);
        disableStatusClick();
    }

    public void setStatusClickListener(View.OnClickListener listener) {
        if (statusText != null) {
            // The blue text colour together with clickable and focusable is how the status text
            // signals that it is a link.
            statusText.setTextColor(activity.getResources().getColor(android.R.color.holo_blue_dark));
            statusText.setClickable(true);
            statusText.setFocusable(true);
            statusText.setOnClickListener(listener);
        }
    }

    public void disableStatusClick() {
        if (statusText != null) {
            statusText.setTextColor(activity.getResources().getColor(R.color.color_text_normal));
            statusText.setClickable(false);
            statusText.setFocusable(false);
        }
    }

    public void setViewListener(ClassicalFragment viewListener){
        this.viewListener = viewListener;
    }

    public void setFileOperator(DropDownMenu.ItemSelectListener fileOperator){
        this.fileOperator = fileOperator;
    }

    @Override
    public void onClick(View v) {
        if (fileOperator != null) {
            UsageStats.onStatusBarClick(v);
            if (R.id.new_folder == v.getId()) {
                fileOperator.onItemSelected2(new ClickEvent(v.getId(), R.string.new_folder));
            } else {
                if (R.id.more == v.getId()) {
                    showMorePopup(v);
                }
                if (R.id.stretch_button == v.getId()) {
                    fileOperator.onItemSelected2(new ClickEvent(v.getId(), (String) v.getTag()));
                } else {
                    fileOperator.onItemSelected2(new ClickEvent(v.getId(),0));
                }
            }
        }
    }

    @Override
    public void onItemClick2(View view,MenuEntry entry) {
        fileOperator.onItemSelected2(new ClickEvent(entry.getId(), 0));
    }

    @Override
    public void onFinished(){
        LocalBroadcasts.sendRefresh("ProxyHome", false);
    }
}
