/*
 * Shows hardware details from DeviceUtils.getDeviceInfo and lets the user copy them as plain text.
 * The constructor fills the value views and, alongside, builds the info string that copyInfo
 * places on the clipboard. Which rows appear depends on the platform version and ChannelHelper's
 * channel checks. The object itself is the click listener for its close and copy buttons. Each
 * successful show records a usage event and moves focus to the close button.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.helpers.ChannelHelper;

import app.util.DeviceUtils;
import app.util.DialogUtils;
import app.util.ResourceUtils;
import app.util.UsageStats;

import java.util.ArrayList;
import java.util.List;

public class DeviceInfoDialog implements View.OnClickListener{
    public Dialog dialog;
    /**
     * Plain-text copy of the values shown, one label-plus-value line per row, built once in the
     * constructor.
     */
    public String info;
    public Context context;
    public Button positiveButton;
    public Button copyButton;

    @SuppressLint("InflateParams")
    public DeviceInfoDialog(final Context context) {
        this.context = context;
        String infoTitle = this.context.getString(R.string.device_info);
        dialog = DialogUtils.createTitledDialog(this.context, R.layout.dialog_device_info, infoTitle);
        final View decorView = dialog.getWindow().getDecorView();
        DeviceUtils.DeviceInfo deviceInfo = DeviceUtils.getDeviceInfo(context);
        ((TextView) decorView.findViewById(R.id.cpu_value)).setText(deviceInfo.memoryInfo + " " + deviceInfo.cpuInfo);
        ((TextView) decorView.findViewById(R.id.mem_value)).setText(deviceInfo.storageInfo);
        ((TextView) decorView.findViewById(R.id.resolution_value)).setText(deviceInfo.resolutionText);
        ((TextView) decorView.findViewById(R.id.density_value)).setText(deviceInfo.densityText);
        // Ids of the label views to be given equal widths. The resolution label stays in this list
        // even when it is hidden below.
        List<Integer> ids = new ArrayList<>();
        ids.add(R.id.cpu);
        ids.add(R.id.mem);
        ids.add(R.id.resolution);
        ids.add(R.id.density);
        Resources resources = context.getResources();
        info = resources.getString(R.string.cpu_label) + deviceInfo.memoryInfo + " " + deviceInfo.cpuInfo + "\n";
        info += resources.getString(R.string.mem_label) + deviceInfo.storageInfo + "\n";
        // Above Android M, or when either channel check passes, the resolution row is hidden and
        // left out of the copied text. Otherwise both resolution and density lines are added. On
        // API 24, for example, the copied text has three lines: CPU, memory and density.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M || ChannelHelper.isLenovo() || ChannelHelper.isLenovoNoCTA()) {
            info += resources.getString(R.string.density_label) + deviceInfo.densityText + "\n";
            decorView.findViewById(R.id.resolution).setVisibility(View.GONE);
            decorView.findViewById(R.id.resolution_value).setVisibility(View.GONE);
        } else {
            info += resources.getString(R.string.resolution_lable) + deviceInfo.resolutionText + "\n";
            info += resources.getString(R.string.density_label) + deviceInfo.densityText + "\n";
        }
        positiveButton = (Button) decorView.findViewById(R.id.property_positive);
        copyButton = (Button) decorView.findViewById(R.id.property_copy);
        positiveButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        // The boxed list is copied into an int array because equalizeWidths takes int[].
        int[] labelIds = new int[ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            labelIds[i] = ids.get(i);
        }
        ResourceUtils.equalizeWidths(decorView, labelIds, true);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M && !ChannelHelper.isLenovo()) {
            ChannelHelper.isLenovoNoCTA();
        }
    }

    public final void copyInfo() {
        ((ClipboardManager) this.context.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText(null, info));
        Toast.makeText(this.context, this.context.getResources().getString(R.string.copy_info_success), Toast.LENGTH_SHORT).show();
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
            // The event is logged only when a dialog exists to show.
            UsageStats.clickEvent("ClassicalShowDeviceInfo");
            DeviceUtils.requestFocusFromTouchDelayed(positiveButton);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view id fall through and do nothing.
        switch (v.getId()) {
            case R.id.property_positive :
                if(dialog != null) {
                    dialog.dismiss();
                }
                break;
            case R.id.property_copy :
                copyInfo();
                break;
        }
    }
}
