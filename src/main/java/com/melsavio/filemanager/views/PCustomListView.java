/*
 * A ListView for the navigation list that adds mouse and keyboard handling on top of the usual
 * behaviour. A right-button release, or a tap that began with the right button held, becomes a
 * long click on the NavigationAdapter master. Plain taps are first offered to master.onIconTouch.
 * D-pad right and left move a highlight onto or off a row's trailing icon so Enter can click it.
 * Key presses clear the mouse state that touch handling records, and size changes pick the
 * fileFragment navigation mode.
 */
package com.melsavio.filemanager.views;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.activities.ActivityWithTmp;

import app.ui.adapter.NavigationAdapter;

import app.model.HitResult;

public class PCustomListView extends ListView {
    public Context context;
    public NavigationAdapter master;
    public int buttonState = -1;
    public float downX = -1;
    public float downY = -1;

    public ImageView iconBehind;

    /**
     * Walks the visible children top to bottom and takes the first whose bottom is at or below y,
     * so a row counts up to and including its bottom edge. With first visible position 10 and y in
     * the third child, the result is 12. Above the list the first row matches; below the last row
     * the position is INVALID_POSITION with the last child as view; with no children the view is
     * null.
     */
    public final HitResult findItemAt(float y) {
        int count = getChildCount();
        int position = ListView.INVALID_POSITION;
        View itemView = null;
        if (count > 0) {
            int topPos = getFirstVisiblePosition();
            for (int i = 0; i < count; ++i) {
                itemView = getChildAt(i);
                if (y <= itemView.getBottom()) {
                    position = topPos + i;
                    break;
                }
            }
        }

        return new HitResult(position, itemView);
    }

    public PCustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // getActionButton exists from API 23, hence the version check. The event is not consumed
        // here; super still receives it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (master != null && event.getActionMasked() == MotionEvent.ACTION_BUTTON_RELEASE) {
                if ((event.getActionButton() & MotionEvent.BUTTON_SECONDARY) != 0) {
                    HitResult result = findItemAt(event.getY());
                    master.onItemLongClick(this, result.view, result.position, -1);
                }
            }
        }

        return super.onGenericMotionEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bCallSuper = false;
        // A key press resets the mouse state recorded by onTouchEvent.
        buttonState = -1;
        downX = -1;
        downY = -1;
        // With an icon highlighted, Enter or D-pad centre clicks that icon instead of the row.
        if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            if (iconBehind != null) {
                iconBehind.callOnClick();
                return true;
            }
        }
        switch (keyCode) {
            // Up, down and left drop the highlight, restoring the selector drawable, and still
            // fall through so the list moves as usual.
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (iconBehind != null) {
                    iconBehind.setImageResource(R.drawable.selector_add_icon);
                    iconBehind = null;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // Right highlights the selected row's visible icon_behind and consumes the key. A
                // second right removes the highlight and falls through to the list.
                if (iconBehind == null) {
                    View selView = getSelectedView();
                    if (selView != null) {
                        View icon = selView.findViewById(R.id.icon_behind);
                        if (icon != null && icon.getVisibility() == View.VISIBLE) {
                            iconBehind = (ImageView) icon;
                            iconBehind.setImageResource(R.drawable.add2);
                            return true;
                        }
                    }
                } else {
                    iconBehind.setImageResource(R.drawable.selector_add_icon);
                    iconBehind = null;
                }
                break;

            default:
                break;
        }

        bCallSuper = super.onKeyDown(keyCode, event);

        return bCallSuper;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (!(context instanceof ActivityWithTmp)) {
            return;
        }
        // Widths up to and including navigation_smallest_width pick navigation 2; wider ones pick
        // 1.
        if (w <= context.getResources().getDimensionPixelSize(R.dimen.navigation_smallest_width)) {
            ((ActivityWithTmp) context).fileFragment.selectNavigation(2);
        } else {
            ((ActivityWithTmp) context).fileFragment.selectNavigation(1);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            buttonState = event.getButtonState();
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // A tap counts as a move when the pointer drifted more than 30 px on either axis: down
            // at (100, 200) and up at (120, 215) is still a tap. Turning the up into ACTION_CANCEL
            // before passing it to super stops ListView from also treating it as an item click.
            HitResult result = findItemAt(event.getY());
            boolean isMove = Math.abs(event.getX() - downX) > 30 || Math.abs(event.getY() - downY) > 30;
            if (!isMove && master != null && master.onIconTouch(result, event.getX(), event.getY())) {
                event.setAction(MotionEvent.ACTION_CANCEL);
            } else if ((buttonState & MotionEvent.BUTTON_SECONDARY) != 0) {
                if (master != null) {
                    master.onItemLongClick(this, result.view, result.position, -1);
                    event.setAction(MotionEvent.ACTION_CANCEL);
                }
            }
        }
        return super.onTouchEvent(event);
    }

    public void setMaster(NavigationAdapter master) {
        this.master = master;
    }
}
