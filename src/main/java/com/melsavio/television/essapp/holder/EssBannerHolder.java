/*
 * Banner holder that hands the app, its banner_url, progress and install status to an
 * EssBannerItemView, which does the display. It registers with the adapter's progress map like the
 * grid holder, and on focus gives the banner the same highlight drawable used by grid items, or a
 * transparent background when focus leaves.
 */
package com.melsavio.television.essapp.holder;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.R;
import com.melsavio.television.essapp.EssAppModel;
import com.melsavio.television.essapp.EssContract;
import com.melsavio.television.views.EssBannerItemView;

import app.tv.TvAppHelper;

import androidx.core.content.ContextCompat;

public class EssBannerHolder extends BaseViewHolder implements EssContract.EssAppProgressInterface, View.OnFocusChangeListener {

    @BindView(R.id.banner)
    public EssBannerItemView mBanner;
    @BindView(R.id.banner_layout)
    public RelativeLayout mBannerLayout;

    public EssBannerHolder(View itemView) {
        super(itemView);
        itemView.setOnFocusChangeListener(this);
    }


    @Override
    public void initView(EssAppModel.EssApp essApp) {
        // Stored first, because getKey must return this app when BaseAdapter registers the holder
        // after initView.
        mEssApp = essApp;
        mBanner.setImageBitmap(essApp.banner_url);
        mBanner.setEssApp(essApp);
        setStatus(TvAppHelper.getInstallState(essApp));
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            mBanner.setBackground(FileManagerApplication.getInstance().getResources().getDrawable(R.drawable.ess_app_item_focus_back));
        } else {
            mBanner.setBackgroundColor(ContextCompat.getColor(FileManagerApplication.getInstance(), android.R.color.transparent));
        }

    }

    @Override
    public EssAppModel.EssApp getKey() {
        return mEssApp;
    }

    /**
     * Progress and status are shown by the banner view, so hideDownloadView from BaseAdapter has
     * no visible effect on banners.
     */
    @Override
    public void hideDownloadView() {

    }

    @Override
    public void setProgress(int progress) {
        mBanner.setProgress(progress);
    }

    @Override
    public void setStatus(int status) {
        mBanner.setStaus(status);
    }
}
