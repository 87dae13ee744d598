/*
 * Declares the contract between the recommended-apps view and its presenter, plus an interface for
 * views that show one item's download progress.
 */
package com.melsavio.television.essapp;

import android.content.Context;

public class EssContract {
    public interface EssAppView<T> {
        /**
         * State codes for showStateView: the presenter sends LOADING before fetching, NONETWORK
         * when offline, NODATA for an empty list and NETWORKERROR for other failures.
         */
        int LOADING = 1;
        int NONETWORK = 2;
        int NODATA = 3;
        int NETWORKERROR = 4;

        void setPresenter(T presenter);

        void showStateView(int state);

        void showBannersView(T banner);

        void showContentView(T content);

        /**
         * The presenter passes 1 after a download succeeds and 3 after one fails.
         */
        void setStaus(String appId, int status);

        void refreshProgress(String appId, int progress);

        void refreshItem(String appId, boolean success);

        void hideDownloadView(EssAppModel.EssApp key);

    }

    public interface EssPresenter {

        void loadApps();

        void pauseAll();

        void clickItem(EssAppModel.EssApp essApp);

        void registerContentObserver(Context context);

        void unRegisterContentObserver(Context context);

    }

    public interface EssAppProgressInterface {
        EssAppModel.EssApp getKey();

        void setProgress(int progress);

        void setStatus(int status);

        void hideDownloadView();
    }


}
