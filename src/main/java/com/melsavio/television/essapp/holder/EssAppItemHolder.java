/*
 * Grid item holder showing an app's icon, name and a status badge, switching between the name and
 * a progress bar while downloading. initView stores the app as the key, starts icon loading
 * through ThumbnailCache with a loading placeholder, hides the progress bar and applies the
 * current install state. The adapter then calls setProgress and setStatus by app_id to update the
 * same views, and focus changes swap the icon container background and the name colour.
 */
package com.melsavio.television.essapp.holder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.R;
import com.melsavio.television.essapp.EssAppModel;
import com.melsavio.television.essapp.EssContract;

import app.thumb.ThumbnailCache;

import app.tv.TvAppHelper;

import androidx.core.content.ContextCompat;

public class EssAppItemHolder extends BaseViewHolder implements EssContract.EssAppProgressInterface, View.OnFocusChangeListener {


    @BindView(R.id.app_icon)
    public ImageView mAppIcon;
    @BindView(R.id.app_name)
    public TextView mAppName;
    @BindView(R.id.progress_frame_layout)
    public FrameLayout mProgressFrameLayout;
    @BindView(R.id.progress_text)
    public TextView mProgressText;
    @BindView(R.id.progress_bar)
    public ProgressBar mProgressBar;
    @BindView(R.id.icon_container)
    public FrameLayout mIconConcontainer;


    public EssAppItemHolder(View itemView) {
        super(itemView);
        // The holder handles focus for the whole item view, so the highlight follows whichever
        // item has focus.
        itemView.setOnFocusChangeListener(this);
    }

    @Override
    public void hideDownloadView() {
        // Puts the name back where the bar was; the status badge is left as it is.
        mProgressBar.setVisibility(View.GONE);
        mAppName.setVisibility(View.VISIBLE);
    }


    @Override
    public void initView(EssAppModel.EssApp essApp) {
        mAppIcon.setTag(essApp.logo_url);
        mEssApp = essApp;
        mAppIcon.setTag(essApp.logo_url);
        ThumbnailCache.getInstance().loadResourceThumbnail(FileManagerApplication.getInstance(), essApp.logo_url, mAppIcon,R.drawable.app_loading);
        mAppName.setText(essApp.name);
        // Holders are reused, so a bar left visible by the previous item's download is hidden
        // before the new status is applied.
        mProgressBar.setVisibility(View.GONE);
        // The badge is derived from the install state at bind time, so a reused holder never keeps
        // the previous app's badge.
        setStatus(TvAppHelper.getInstallState(essApp));
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            mIconConcontainer.setBackground(FileManagerApplication.getInstance().getResources().getDrawable(R.drawable.ess_app_item_focus_back));
            mAppName.setTextColor(FileManagerApplication.getInstance().getResources().getColor(android.R.color.white));
        } else {
            mIconConcontainer.setBackgroundColor(ContextCompat.getColor(FileManagerApplication.getInstance(), android.R.color.transparent));
            mAppName.setTextColor(FileManagerApplication.getInstance().getResources().getColor(android.R.color.black));

        }
    }

    @Override
    public void setProgress(int progress) {
        // The first update shows the bar and hides the name as INVISIBLE, which keeps its space so
        // the layout does not shift; later calls only move the bar.
        if (mProgressBar.getVisibility() != View.VISIBLE) {
            mProgressBar.setVisibility(View.VISIBLE);
            mAppName.setVisibility(View.INVISIBLE);
        }
        mProgressBar.setProgress(progress);
    }

    @Override
    public void setStatus(int status) {
        // Status values other than 1, 2 and 3 match no case and leave every view unchanged.
        switch (status) {
            // installed
            case 2:
                // Installed also ends any download display, hiding the bar and restoring the name.
                mProgressBar.setVisibility(View.GONE);
                mAppName.setVisibility(View.VISIBLE);
                if (mProgressFrameLayout.getVisibility() != View.VISIBLE) {
                    mProgressFrameLayout.setVisibility(View.VISIBLE);
                }
                if (mProgressText.getVisibility() != View.VISIBLE) {
                    mProgressText.setVisibility(View.VISIBLE);
                }
                mProgressText.setText(R.string.installed);
                mProgressFrameLayout.setBackground(ContextCompat.getDrawable(FileManagerApplication.getInstance(), R.drawable.tv_installed_background));
                break;
            // not downloaded
            case 3:
                // The whole badge is hidden along with the bar, leaving only icon and name.
                mProgressFrameLayout.setVisibility(View.GONE);
                mProgressText.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.GONE);
                mAppName.setVisibility(View.VISIBLE);
                break;
            // downloaded, not installed
            case 1:
                if (mProgressFrameLayout.getVisibility() != View.VISIBLE) {
                    mProgressFrameLayout.setVisibility(View.VISIBLE);
                }
                if (mProgressText.getVisibility() != View.VISIBLE) {
                    mProgressText.setVisibility(View.VISIBLE);
                }
                mProgressText.setText(R.string.downloaded);
                mProgressFrameLayout.setBackground(ContextCompat.getDrawable(FileManagerApplication.getInstance(), R.drawable.tv_downloaded_background));
                mProgressBar.setVisibility(View.GONE);
                mAppName.setVisibility(View.VISIBLE);
                break;
        }
    }


    @Override
    public EssAppModel.EssApp getKey() {
        // Null until initView runs; BaseAdapter relies on this to skip unbound holders when they
        // are recycled.
        return mEssApp;
    }
}
