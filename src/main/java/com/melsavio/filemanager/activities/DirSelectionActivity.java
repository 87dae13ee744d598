/*
 * Lets the user pick a directory or files once storage permissions are granted. If
 * is_only_open_dir is false it hosts a SelectFileFragment; otherwise it builds a compact directory
 * list driven by DirSelectionAdapter. The chosen path goes back to the caller as the ret_dir_path
 * extra with RESULT_OK. Activity results 0 and 1 go to the fragment and 2 completes a
 * document-tree grant. Key events from source 999 are refused, and the list container is capped at
 * four fifths of the screen height.
 */
package com.melsavio.filemanager.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import app.classic.SelectFileFragment;
import app.desktop2.DocumentTreeFile;
import app.ui.adapter.DirSelectionAdapter;
import app.util.DeviceUtils;
import app.util.ErrorHandler;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.core.ProxyLocalFile;

import app.error.FileOperationException;

public class DirSelectionActivity extends ActivityWithTmp implements View.OnClickListener, View.OnLayoutChangeListener {
    /**
     * selectMode is set to this value only for ACTION_GET_CONTENT; in that mode the select button
     * uploads the current file instead of choosing the current directory.
     */
    public static int SELECT_MODE = 1;
    public DirSelectionAdapter dirAdapter;
    public boolean onlyOpenDir;
    public int selectMode;
    public boolean showNetworkDir;
    public int defaultHeight;
    /**
     * Cleared when the fragment is shown, so later configuration changes no longer resize the list
     * container.
     */
    public boolean needsLayoutRefresh = true;

    /**
     * Handles request code 2. It persists the granted tree permission, marks the pending file
     * writable and retries selectCurrentDir (folder creation). A failure there is only printed.
     */
    public final void onDocumentTreeResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            DocumentTreeFile.takePersistablePermission(uri);
            ProxyLocalFile node = (ProxyLocalFile) dirAdapter.getPendingFile();
            node.markWritable();
            try {
                dirAdapter.selectCurrentDir();
            } catch (FileOperationException e) {
                e.printStackTrace();
            }
        }
    }

    public void returnSelectedDir(String path) {
        // A null or empty path does nothing, and the activity stays open.
        if(!TextUtils.isEmpty(path)){
            Intent intent = new Intent();
            intent.putExtra("ret_dir_path", path);
            // Echoes the mode flag so the caller knows which kind of selection produced the path.
            intent.putExtra("is_only_open_dir", onlyOpenDir);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    public final void adjustContainerHeight(boolean invalidate) {
        View container = findViewById(R.id.top_container);
        ViewGroup.LayoutParams params = container.getLayoutParams();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Multiplying before dividing keeps integer precision. E.g. defaultHeight 1200 and
        // heightPixels 1000 give min(1200, 800) = 800.
        int heightLimit = Math.min(defaultHeight, dm.heightPixels * 4/5);
        params.height = heightLimit;
        // Redraw is requested only on configuration change; on first build the view has not been
        // drawn yet.
        if (invalidate)
            container.invalidate();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 0 and 1 reach only the fragment and are dropped in list mode, where fileFragment
        // is null.
        switch (requestCode) {
            case 0:
                if (fileFragment != null)
                    fileFragment.onDirChooserResult(resultCode, data);
                break;

            case 1:
                if (fileFragment != null)
                    fileFragment.onPathResult(resultCode, data);
                break;

            case 2:
                onDocumentTreeResult(resultCode, data);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_select:
                if (selectMode == SELECT_MODE) {
                    dirAdapter.uploadCurrentFile();
                }else {
                    dirAdapter.chooseCurrentDir();
                }
                break;

            case R.id.btn_new_dir:
                try {
                    dirAdapter.selectCurrentDir();
                } catch (Exception e) {
                    if(e instanceof FileOperationException) {
                        ErrorHandler.showError(this, e);
                    }
                }
                break;

            case R.id.btn_cancel:
                dirAdapter.hideKeyboard();
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Skipped before permissions are granted, since no content view exists yet, and in
        // fragment mode.
        if (needsLayoutRefresh && permissionsGranted)
            adjustContainerHeight(true);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view is built only in onPermissionsGranted; until then the activity shows
        // nothing of its own.
        requestStoragePermissions();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // key events with source 999 are not handled by this activity
        if(keyCode == KeyEvent.KEYCODE_BACK || (keyCode == KeyEvent.KEYCODE_DEL && event.getSource() != 999)) {
            if(fileFragment != null) {
                return fileFragment.onBackPressed2();
            }
        }

        // Source 999 events are reported as unhandled without calling super.
        if (event.getSource() == 999) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(event.getSource() == 999){
            return false;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // The adapter exists only after the list mode is built.
        if (dirAdapter == null)
            return;
        if (left != oldLeft ||
                right != oldRight ||
                top != oldTop ||
                bottom != oldBottom) {
            // Widths are recomputed only when the bounds really changed, not on every layout pass.
            dirAdapter.updateMaxWidth(v, left, top, right, bottom);
        }
    }

    @Override
    public void onPermissionsGranted() {
        Intent intent = getIntent();
        onlyOpenDir = intent.getBooleanExtra("is_only_open_dir", false);
        if(!onlyOpenDir){
            // Show the file selection fragment
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            // setTheme runs before setContentView, so the theme applies to the inflated root
            // layout.
            if (!DeviceUtils.hasPhoenixService() && !DeviceUtils.isDesktopMode(this)) {
                setTheme(R.style.MainActivityTheme);
            }
            // Either the app's own extra or the standard EXTRA_ALLOW_MULTIPLE turns on
            // multi-select.
            boolean isMultiSelectMode = intent.getBooleanExtra(
                    "is_multi_select_mode", false) ||
                    intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);

            SelectFileFragment fragment = new SelectFileFragment();
            Bundle arguments = new Bundle();
            arguments.putBoolean("is_multi_select_mode", isMultiSelectMode);
            fragment.setArguments(arguments);
            fileFragment = fragment;

            setContentView(R.layout.root);
            transaction.add(R.id.root, fragment).commit();
            needsLayoutRefresh = false;
            return;
        }
        setContentView(R.layout.dir_selection_activity);

        defaultHeight = getResources().getDimensionPixelSize(
                R.dimen.dir_selection_default_height);
        // defaultHeight must be read first because the height cap uses it.
        adjustContainerHeight(false);

        TextView titleText = (TextView) findViewById(R.id.title);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(R.string.dir_selection);
        View btnSelect = findViewById(R.id.btn_select);
        btnSelect.setOnClickListener(this);
        View topContainer = findViewById(R.id.top_container);
        Button btnNewDir = (Button) topContainer.findViewById(R.id.btn_new_dir);
        btnNewDir.setOnClickListener(this);
        View btnCancel = topContainer.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this);
        View pathContainer = topContainer.findViewById(R.id.hori_scroll_container);
        pathContainer.addOnLayoutChangeListener(this);

        ListView listView = (ListView) findViewById(R.id.list);
        // GET_CONTENT switches to file-select mode and clears onlyOpenDir, so returnSelectedDir
        // then reports false.
        if (Intent.ACTION_GET_CONTENT.equals(getIntent().getAction())) {
            onlyOpenDir = false;
            selectMode = SELECT_MODE;
        }
        showNetworkDir = intent.getBooleanExtra("show_network_dir", false);
        // The adapter takes the final onlyOpenDir and showNetworkDir values, so both must be
        // settled before this line.
        dirAdapter = new DirSelectionAdapter(this, listView, onlyOpenDir,showNetworkDir);
        // The adapter receives the select and new-dir buttons.
        dirAdapter.setBottomView(btnSelect);
        dirAdapter.setConfirmButton(btnNewDir);
        listView.setAdapter(dirAdapter);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
