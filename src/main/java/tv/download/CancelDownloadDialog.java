/*
 * Builds a TV-styled confirmation dialog asking whether to cancel an app's download. It shows the
 * app's name, and its icon is loaded through ThumbnailCache with a loading placeholder. Pressing
 * the positive button hands the app to CancelListener.cancelDownload. Any click on either button
 * also dismisses the dialog. Focus starts on the cancel button, so the default action keeps the
 * download running. Nothing appears until show is called.
 */
package tv.download;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsavio.filemanager.R;
import com.melsavio.television.essapp.EssAppModel;

import app.thumb.ThumbnailCache;
import app.util.DeviceUtils;

public class CancelDownloadDialog implements View.OnClickListener, View.OnFocusChangeListener {
    public Context context;
    public Dialog dialog;
    public Button positiveButton;
    public Button cancelButton;
    public ImageView iconView;
    public TextView nameView;
    public EssAppModel.EssApp app;
    public CancelListener listener;

    /**
     * Implemented by the caller to stop the download of the given app.
     */
    public interface CancelListener {
        void cancelDownload(EssAppModel.EssApp item);
    }

    @SuppressLint("InflateParams")
    public CancelDownloadDialog(Context context, EssAppModel.EssApp app, CancelListener listener) {
        this.context = context;

        dialog = new Dialog(context, R.style.tv_dialog_style);

        dialog.setContentView(R.layout.tv_dialog_tips);

        positiveButton = (Button) dialog.findViewById(R.id.positive);
        cancelButton = (Button) dialog.findViewById(R.id.cancel);

        iconView = (ImageView) dialog.findViewById(R.id.app_icon);
        nameView = (TextView) dialog.findViewById(R.id.app_name);

        positiveButton.setOnFocusChangeListener(this);
        cancelButton.setOnFocusChangeListener(this);

        positiveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        this.app = app;
        // The icon view is tagged with the logo URL before the load starts.
        iconView.setTag(this.app.logo_url);
        nameView.setText(this.app.name);

        ThumbnailCache.getInstance().loadResourceThumbnail(context,
                this.app.logo_url, iconView,
                R.drawable.app_loading);

        TextView textView = (TextView) dialog.findViewById(R.id.tips_text);
        textView.setText(R.string.is_cancel_download);

        this.listener = listener;

        // Focus is requested after a delay instead of at once.
        DeviceUtils.requestFocusDelayed(cancelButton);
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the positive button triggers a cancellation; the cancel button just falls through
        // to the dismiss below.
        switch (v.getId()) {
            case R.id.positive:
                listener.cancelDownload(app);
                break;
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Focus changes are received but produce no visible effect.
        view.getId();
    }
}
