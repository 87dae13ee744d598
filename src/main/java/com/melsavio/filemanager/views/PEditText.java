/*
 * An EditText that stops D-pad left and right at the text edges. At the start or end, the key is
 * reported as handled without reaching the EditText, so neither the cursor nor focus moves out.
 * Key down and up events get source 999 after handling.
 */
package com.melsavio.filemanager.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class PEditText extends EditText {
    public PEditTextListener listener;

    public PEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    /**
     * Right counts as an edge when the selection starts at the text end. Left counts only when the
     * selection is empty and sits at 0, so left with a selection starting at 0 still goes to the
     * EditText.
     */
    public boolean isAtEdge(int keyCode) {
        boolean rtn = false;
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            int len = getText().length();
            if (len == getSelectionStart()) {
                rtn = true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (getSelectionStart() == getSelectionEnd() &&
                    getSelectionStart() == 0) {
                rtn = true;
            }
        }
        return rtn;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean rtn;
        if (isAtEdge(keyCode)) {
            rtn = true;
        } else {
            rtn = super.onKeyDown(keyCode, event);
        }
        event.setSource(999);
        return rtn;

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean rtn;
        rtn = super.onKeyUp(keyCode, event);
        event.setSource(999);
        return rtn;

    }

    public void setListener(PEditTextListener listener) {
        this.listener = listener;
    }

    public interface PEditTextListener {

    }
}
