/*
 * Shows a full-screen preview of the shared clipboard items from SelectionController, starting at
 * clipboardIndex. Sorting is switched off while this screen lives and back on when it is
 * destroyed. Key presses go to the preview view, a space release closes the screen, and a new
 * intent reloads the current shared list into the existing view.
 */
package com.melsavio.filemanager.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import app.classic.SelectionController;
import com.melsavio.filemanager.R;
import com.melsavio.filemanager.views.PPreviewView;

/**
 * 放大预览界面
 */
public class PreviewActivity extends Activity {
    public PPreviewView previewView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_view);
        setTitle(R.string.preview);
        // A shared static flag, so sorting stays off app-wide until onDestroy turns it back on.
        SelectionController.sortingEnabled = false;
        previewView = (PPreviewView) findViewById(R.id.preview_content);
        previewView.setPreviewFiles(SelectionController.clipboardItems,
                SelectionController.clipboardIndex);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SelectionController.sortingEnabled = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The view always sees the key first; the activity's own result is what gets returned.
        previewView.onKeyDown(keyCode, event);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Acts on key-up so the matching key-down has already reached the preview view.
        if (keyCode == KeyEvent.KEYCODE_SPACE) {
            finish();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        previewView.updatePreviewFiles(SelectionController.clipboardItems,
                SelectionController.clipboardIndex);
    }
}
