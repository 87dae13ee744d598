/*
 * Sends the app's own installed package file to another device, preferring a Bluetooth share
 * target. A click on the share button checks Bluetooth first: if an adapter exists but is off, it
 * asks the user to turn it on and continues sharing from onActivityResult when they agree;
 * otherwise it shares at once. shareFile builds a send intent for the package file and grants read
 * and write access through a content URI on API 24 and above. It then pins the intent to the first
 * handler whose process looks like a Bluetooth sender and starts it.
 */
package com.melsavio.phone.fragment;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import butterknife.BindView;

import com.melsavio.filemanager.R;

import app.tabs.ButterKnifeFragment;

import app.util.ErrorHandler;

import app.error.ErrorInfo;

import java.io.File;
import java.util.List;

public class FragmentFileShareInvitation extends ButterKnifeFragment implements View.OnClickListener {

    @BindView(R.id.share_by_bluetooth)
    public Button mShareByBluetooth;

    @BindView(R.id.code_to_skan)
    public ImageView mCodeToSkan;

    public BluetoothAdapter bluetoothAdapter;
    /**
     * Saved in onAttach and used by shareFile to reach the package file, the package manager and
     * the URI grants.
     */
    public Context context;

    @Override
    public int getLayoutId() {
        return R.layout.layout_fragment_file_share_invitation;
    }

    @Override
    public void setupViews() {
        mShareByBluetooth.setOnClickListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A null adapter means the device has no Bluetooth; that case still goes straight to
        // sharing, so any handler that accepts the intent can take it.
        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            requestBluetoothEnable();
        } else {
            shareFile();
        }
    }

    public final void requestBluetoothEnable() {
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            try {
                // Request code 45 is matched in onActivityResult to continue sharing once the user
                // answers the enable prompt.
                startActivityForResult(intent, 45);
            } catch (ActivityNotFoundException e) {
                ErrorInfo errorInfo = new ErrorInfo(getString(R.string.error_need_bluetooth),
                        getString(R.string.error_enable_bluetooth),
                        3);
                ErrorHandler.showError(getContext(), errorInfo);
            }
        }
    }

    public final void shareFile() {
        try {
            // getPackageResourcePath gives the path of the installed package file, so the file
            // shared is the app itself.
            File file = new File(context.getApplicationContext().getPackageResourcePath());
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("*/*");
            // From API 24 the file is exposed through FileProvider. The authority is the package
            // name plus ".FileProvider" and must match the declared provider.
            if (Build.VERSION.SDK_INT >= 24) {
                Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".FileProvider", file);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // Permissions are granted to every activity that can take the intent, because the
                // package the intent is pinned to is only chosen afterwards.
                List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION |
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
            } else {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }
            List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (list != null) {
                // Only the first matching handler is used; when none matches, the intent stays
                // unpinned and the system chooses the handler.
                for (ResolveInfo resolveInfo : list) {
                    //魅族的蓝牙
                    if (resolveInfo.activityInfo.processName.contains("bluetooth") || resolveInfo.activityInfo.processName.equals("com.meizu.share")) {
                        intent.setPackage(resolveInfo.activityInfo.packageName);
                        break;
                    }
                }
            }
            startActivity(intent);
        } catch (Exception e) {
            ErrorHandler.ignoreException(e);
            Toast.makeText(getContext(), R.string.not_allow_open_blooth, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 45) {
            if (resultCode == Activity.RESULT_OK) {
                shareFile();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(getContext(), R.string.not_allow_open_blooth, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
