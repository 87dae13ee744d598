/*
 * An inline rename field for a FileNode. bind fills it with the current name, selects the part
 * before the extension and takes focus. Gaining focus shows the keyboard; losing it sends the
 * edited text to DialogActions.onRename2 and hides the keyboard. The Done action or Enter ends
 * editing by clearing focus, which leads into that same rename path.
 */
package com.melsavio.filemanager.views;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.melsavio.filemanager.R;

import app.desktop2.FileNode;
import app.ui.callbacks.DialogActions;
import app.util.DeviceUtils;
import app.util.StringWidth;
import ui.toast.ToastHelper;

public class PEditTextName extends PEditText implements TextView.OnEditorActionListener, PEditText.PEditTextListener {
	public FileNode fileInfo;
	public DialogActions renameListener;
	/**
	 * Serves both as the character limit of the length filter and as the display-width threshold
	 * for the too-long warning.
	 */
	public static int maxLength = 255;

	public PEditTextName(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOnEditorActionListener(this);
		this.setListener(this);
		setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
	}

	public void bind(DialogActions l, FileNode item) {
		this.renameListener = l;
		fileInfo = item;
		this.setVisibility(View.VISIBLE);
		String name = item.getName2();
		this.setText(name);
		int extIndex = name.lastIndexOf(".");
		// "report.txt" selects "report" (0 to 6). ".bashrc" has its dot at index 0, so all 7
		// characters are selected. The min keeps the selection end inside the at most maxLength
		// characters the length filter lets setText keep.
		int selectLength = extIndex > 0 ? extIndex : name.length();
		this.setSelection(0, Math.min(selectLength, maxLength));
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		this.requestFocus();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Before bind both fields are null, and the action is left to default handling.
		if (renameListener == null || fileInfo == null) {
			return false;
		}
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			setFocusable(false);
			setFocusableInTouchMode(false);
			this.clearFocus();

			return true;
		}
		// Other actions that arrive without a key event are not handled.
		if (event == null) {
			return false;
		}
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			setFocusable(false);
			setFocusableInTouchMode(false);
			this.clearFocus();
			return true;
		}
		return false;
	}

	@Override
	public void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		if (focused) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					DeviceUtils.showKeyboard(PEditTextName.this);
				}
			}, 100);
		} else {
			// Without a bound listener, losing focus does nothing. Making the field unfocusable
			// here keeps it from taking focus back until bind makes it focusable again.
			if (renameListener != null) {
				setFocusable(false);
				renameListener.onRename2(fileInfo, this.getText().toString());
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {

						DeviceUtils.hideKeyboard(PEditTextName.this);
					}
				}, 100);
			}

		}
	}

	@Override
	public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// The warning depends on StringWidth.displayWidth, not on the character count the filter
		// limits. It shows on every change while the width is at or over maxLength.
		if (StringWidth.displayWidth(text.toString()) >= maxLength) {
			ToastHelper.showToast(getContext(), R.string.error_too_long_name);
		}
	}

}
