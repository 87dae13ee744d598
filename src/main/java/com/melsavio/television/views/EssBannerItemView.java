/*
 * Banner tile for an app entry, showing an image with a status overlay for the download and
 * install state. The constructor inflates the layout into the view and then binds the child
 * fields, so every setter depends on both steps. setImageBitmap loads the banner through the
 * shared thumbnail cache with a loading placeholder. setProgress shows the progress bar, and
 * setStaus switches the overlay between its labelled states.
 */
package com.melsavio.television.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melsavio.filemanager.R;
import com.melsavio.television.essapp.EssAppModel;

import app.thumb.ThumbnailCache;

import androidx.core.content.ContextCompat;

public class EssBannerItemView extends LinearLayout {

    @BindView(R.id.banner_img)
    public ImageView mBannerImg;
    @BindView(R.id.progress_frame_layout)
    public FrameLayout mProgressFrameLayout;
    @BindView(R.id.progress_bar)
    public ProgressBar mProgressBar;
    @BindView(R.id.progress_text)
    public TextView mProgressText;
    @BindView(R.id.banner_frame)
    public FrameLayout mBannerFrame;

    public EssAppModel.EssApp essApp;

    public Context context;

    public EssBannerItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EssBannerItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // attachToRoot is true, so the layout's views become children of this view. Binding must
        // come after this step, or the lookups would find nothing.
        LayoutInflater.from(context).inflate(R.layout.ess_banner_item_view, this, true);
        ButterKnife.bind(this);
    }

    public void setImageBitmap(String path) {
        // The path is recorded on the image view before loading starts, so it can be read back
        // from the view.
        mBannerImg.setTag(path);
        ThumbnailCache.getInstance().loadResourceThumbnail(context, path, mBannerImg, R.drawable.banner_loading);
    }

    public void setEssApp(EssAppModel.EssApp app) {
        this.essApp = app;
    }

    public void setProgress(int progress) {
        // Only the bar is changed here; the overlay frame and text keep whatever visibility they
        // already had.
        mProgressBar.setVisibility(VISIBLE);
        mProgressBar.setProgress(progress);
    }

    public void setStaus(int staus) {
        // Status 1 shows the downloaded label and 2 the installed label, each on its own
        // background colour and with the bar hidden. Status 3 hides the whole overlay, and any
        // other value changes nothing.
        switch (staus) {
            case 1:
                // The visibility checks only skip redundant calls; setting VISIBLE again would
                // have the same effect.
                if (mProgressFrameLayout.getVisibility() != VISIBLE) {
                    mProgressFrameLayout.setVisibility(VISIBLE);
                }
                if (mProgressText.getVisibility() != VISIBLE) {
                    mProgressText.setVisibility(VISIBLE);
                }
                mProgressText.setText(R.string.downloaded);
                mProgressFrameLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.banner_downloaded_color));
                mProgressBar.setVisibility(GONE);
                break;
            case 2:
                mProgressBar.setVisibility(GONE);
                if (mProgressFrameLayout.getVisibility() != VISIBLE) {
                    mProgressFrameLayout.setVisibility(VISIBLE);
                }
                if (mProgressText.getVisibility() != VISIBLE) {
                    mProgressText.setVisibility(VISIBLE);
                }
                mProgressText.setText(R.string.installed);
                mProgressFrameLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.installed_color));
                break;
            case 3:
                mProgressFrameLayout.setVisibility(GONE);
                mProgressText.setVisibility(GONE);
                mProgressBar.setVisibility(GONE);
                break;

        }
    }

}
