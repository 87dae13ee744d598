/*
 * Shows a list of ClickEvent items in a focusable PopupWindow and reports taps on enabled items to
 * an ItemSelectListener. Callers fill the pending item list with addItem or clearItems, then call
 * one of the show methods. Most show paths copy that list into the adapter first, so the adapter
 * only changes when a menu is shown. showAt sizes the popup from the measured rows and keeps it on
 * screen. The popup closes when the list loses window focus or the Menu key is released.
 */
package app.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.views.PListViewWatchWindowFocus;

import app.util.DeviceUtils;
import app.util.ReflectUtils;

import java.util.ArrayList;
import java.util.List;

import app.model.ClickEvent;

import app.ui.adapter.MenuListAdapter;

public class DropDownMenu implements View.OnKeyListener, PListViewWatchWindowFocus.WindowFocusCallback {
    public PopupWindow popup;
    public PListViewWatchWindowFocus listView;
    public int width;
    public Context context;
    public MenuListAdapter adapter;
    /**
     * Pending items. Changes reach the adapter only through a show method that calls setItems.
     */
    public List<ClickEvent> items = new ArrayList<ClickEvent>();
    /**
     * Extra pixels added to the summed row heights in measureContentHeight.
     */
    public int offset;

    @SuppressLint("InflateParams")
    public DropDownMenu(Context context, final ItemSelectListener listener, int width) {

        this.context = context;
        this.width = width;

        offset = context.getResources().getDimensionPixelSize(R.dimen.more_drop_down_list_offset);
        adapter = new MenuListAdapter(context, listener);
        LayoutInflater inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        listView = (PListViewWatchWindowFocus) inflater
                .inflate(R.layout.menu_list, null);
        listView.setAdapter(adapter);
        listView.setOnKeyListener(this);
        listView.setWindowFocusChangeCallback(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    final int position, long id) {
                // Disabled items are ignored, and a null listener is allowed, so a tap can do
                // nothing.
                ClickEvent event = (ClickEvent) adapter.getItem(position);
                if (event != null) {
                    if (event.enabled && listener != null)
                        listener.onItemSelected2(event);
                }

            }
        });
        // The final true makes the popup focusable, so the list receives key events and onKey can
        // work.
        popup = new PopupWindow(listView, width, ListView.LayoutParams.WRAP_CONTENT, true);
        popup.setTouchable(true);
        popup.setOutsideTouchable(true);
        popup.update();
        // Sets a fully transparent background, so only the list layout itself is drawn.
        popup.setBackgroundDrawable(new ColorDrawable(0));
    }

    @Override
    public void onWindowFocusLost() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key release is handled, so one press of Menu dismisses once and the down event
        // passes through.
        if (event.getAction() != KeyEvent.ACTION_UP) {
            return false;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                if (popup != null) {
                    popup.dismiss();
                    return true;
                }
                break;
        }
        return false;
    }

    public void addItem(ClickEvent item) {
        items.add(item);
    }

    public void clearItems() {
        items.clear();
    }

    public int getItemCount() {
        if (items == null) {
            return 0;
        } else {
            return items.size();
        }
    }

    public void updateWidth() {
        // Width comes from DeviceUtils measuring the current pending items; setWidth then applies
        // it.
        setWidth(DeviceUtils.measureMenuWidth(this.context, this.items));
    }

    public void setWidth(int w) {
        popup.setWidth(w);
        // update() pushes the new width to the popup even while it is already showing.
        popup.update();
    }

    public void showWithAdapterRefresh(View anchor, int xOff, int yOff) {
        adapter.setItems(items);
        adapter.notifyDataSetChanged();

        // The adapter must be refreshed first, because showAt measures its height from
        // adapter.getCount().
        showAt(anchor, false, xOff, yOff);
    }

    public void showAsDropDown(View anchor) {
        adapter.setItems(items);
        adapter.notifyDataSetChanged();

        // Offsets use integer division: for a 120x90 anchor the popup opens 60 px right and 30 px
        // up from the anchor's bottom-left corner.
        int anchorHeight = anchor.getMeasuredHeight();
        int anchorWidth = anchor.getMeasuredWidth();
        popup.showAsDropDown(anchor,
                (anchorWidth / 2),
                -(anchorHeight / 3));

    }

    public void dismiss() {
        if (popup != null) {
            popup.dismiss();
        }
    }

    public void showAt(View anchor, boolean right, int xOff, int yOff) {
        // Does not refresh the adapter, so rows come from the last setItems call; the context must
        // be an Activity for the screen-size cast.
        setLayoutInScreen(popup, true);
        int contentH = measureContentHeight();
        int contentW = this.width;
        Point screen = DeviceUtils.getScreenSize((Activity) context);
        int screenW = screen.x;
        int screenH = screen.y;
        // Caps the height at the screen height: content of 2500 px on a 1920 px screen gives a
        // 1920 px popup.
        popup.setHeight(contentH < screenH ? contentH : screenH);
        int[] locOnScreen = new int[]{0, 0};
        anchor.getLocationOnScreen(locOnScreen);
        int[] locInWindow = new int[]{0, 0};
        anchor.getLocationInWindow(locInWindow);
        int xPos = 0;
        int yPos = yOff;
        // Right-aligned mode pins the popup to the screen's right edge and uses yOff unchanged as
        // the top position.
        if (right) {
            xPos = screenW - contentW;
        } else {
            xPos = computeX(xOff, locInWindow[0], locOnScreen[0], contentW, screenW);
            yPos = computeY(yOff, locInWindow[1], locOnScreen[1], contentH, screenH);
        }
        popup.showAtLocation(anchor, Gravity.LEFT | Gravity.TOP, xPos, yPos);
    }

    /**
     * Flips the popup to the left of the point when it would cross the right edge: xOff 10, anchor
     * x 900, width 200, screen 1080 gives 910, and 1110 >= 1080, so x becomes 710.
     */
    public final int computeX(int xOff, int locWinX, int locScrX, int contentW, int screenW) {
        int tmpX = xOff + locScrX;
        if (tmpX + contentW >= screenW) {
            tmpX = tmpX - contentW;
        }
        return tmpX;
    }

    /**
     * Pulls the popup up so its bottom meets the screen bottom: yOff 0, anchor y 1800, height 400,
     * screen 1920 gives 2200 >= 1920, so y becomes 1520.
     */
    public final int computeY(int yOff, int locWinY, int locScrY, int contentH, int screenH) {
        int tmpY = yOff + locScrY;
        if (tmpY + contentH >= screenH) {
            tmpY = screenH - contentH;
        }
        return tmpY;
    }

    public void showAtLocation(View anchor, int right, int bottom) {
        adapter.setItems(items);
        adapter.notifyDataSetChanged();

        setLayoutInScreen(popup, false);
        // Top-right gravity makes right a distance from the right edge and bottom a distance from
        // the top.
        popup.showAtLocation(anchor, Gravity.TOP | Gravity.RIGHT, right, bottom);
    }

    /**
     * Inflates each adapter row with no parent and sums their measured heights, plus offset; an
     * empty adapter gives just offset.
     */
    public final int measureContentHeight() {
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, null);
            // the raw width serves as the measure spec for both dimensions
            int widthMS = width;
            int heightMS = widthMS;
            listItem.measure(widthMS, heightMS);
            totalHeight += listItem.getMeasuredHeight();
        }

        totalHeight += offset;

        return totalHeight;
    }

    public final void setLayoutInScreen(PopupWindow pw, boolean perm) {
        // Only in Phoenix mode, calls PopupWindow's setLayoutInScreenEnabled by reflection; showAt
        // passes true and showAtLocation passes false.
        if (DeviceUtils.isPhoenixMode()) {
            ReflectUtils.invokeMethodWithTypes(pw, "setLayoutInScreenEnabled",
                    new Class[]{boolean.class}, new Object[]{perm});
        }
    }

    public void setOnDismissListener(final PopupWindow.OnDismissListener listener) {
        popup.setOnDismissListener(listener);
    }

    public interface MenuHideListener {
        public void onHide();
    }

    public interface ItemSelectListener {
        /**
         * Receives the ClickEvent of an enabled tapped row; PreviewPopup also calls it directly
         * with events built from view IDs.
         */
        public void onItemSelected2(ClickEvent event);
    }

}
