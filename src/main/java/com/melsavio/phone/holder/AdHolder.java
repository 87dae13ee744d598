/*
 * Fills a list row with a banner ad when the bound item is an AdItem and ads are not turned off.
 * AdConfig decides between the Google Mobile Ads AdView and the BannerView SDK. In either case the
 * new ad view is placed in mBannerContainer, and ad open or click events are logged through
 * Analytics.
 */
package com.melsavio.phone.holder;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.core.AdItem;
import com.melsavio.filemanager.core.DiskItem;
import com.melsavio.filemanager.utils.AdConfig;
import com.melsavio.filemanager.utils.Analytics;
import com.google.android.gms.ads.AdListener;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;

public class AdHolder extends BaseHolder {

    public static final String TAG = AdHolder.class.getName();

    @BindView(R.id.bannerContainer)
    FrameLayout mBannerContainer;


    private BannerView bannerView;

    /**
     * Taken from the item view; the BannerView path casts it to Activity, so the row must be
     * inflated with an Activity context.
     */
    private Context context;

    public AdHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
    }

    @Override
    public void bind(Context context, DiskItem item, boolean highlight, boolean isShowCheckBox) {
        if (item instanceof AdItem) {
            // For any other item, or when the app is ad-free, the container keeps whatever it
            // already holds.
            if (!AdConfig.isAdFree()) {
                loadAd();
            }
        }
    }

    private void loadAd() {
        // Clearing first keeps a rebound holder from stacking one ad view on top of another.
        mBannerContainer.removeAllViews();
        if (AdConfig.useAdmob()){
            com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(context);
            adView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
            adView.setAdUnitId("YOUR_AD_UNIT_ID");
            com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
            // Start loading the ad in the background.
            adView.loadAd(adRequest);

            adView.setAdListener(new AdListener(){

                @Override
                public void onAdLoaded() {
                    // The container is shown once an ad arrives and hidden when loading fails, so
                    // a failed request does not leave the row showing an empty container.
                    mBannerContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    mBannerContainer.setVisibility(View.GONE);
                }

                @Override
                public void onAdOpened() {
                    Analytics.logEvent("Admob");
                }
            });
            mBannerContainer.addView(adView);
        } else {
            bannerView = new BannerView((Activity) context, ADSize.BANNER, "YOUR_APP_ID",
                    "YOUR_PLACEMENT_ID");
            bannerView.setRefresh(30);
            bannerView.setADListener(new AbstractBannerADListener() {

                @Override
                public void onNoAD(AdError error) {
                    // The missing-ad and received callbacks only log; unlike the other path, this
                    // one never changes the container's visibility.
                    Log.i("AD_DEMO", String.format("Banner onNoAD，eCode = %d, eMsg = %s", error.getErrorCode(),
                            error.getErrorMsg()));
                }

                @Override
                public void onADReceiv() {
                    Log.i("AD_DEMO", "ONBannerReceive");
                }

                @Override
                public void onADClicked() {
                    super.onADClicked();
                    Analytics.logEvent("Tencent");
                }
            });
            mBannerContainer.addView(bannerView);
            bannerView.loadAD();
        }
    }
}
