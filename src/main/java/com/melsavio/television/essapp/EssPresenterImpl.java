/*
 * Drives the recommended-apps screen: it loads banners and apps into the view and turns a click on
 * an item into a download, cancel prompt, launch or install, depending on the item's state.
 * Downloads go through the system DownloadManager. Two maps keyed by app id hold each tracked
 * download's query and id, and an app counts as downloading when it has an entry in the query map.
 * While registerContentObserver is in effect, changes to downloads post QUERY messages to a
 * handler. The handler polls each tracked download, pushes progress and status to the view, and
 * installs the APK once its MD5 matches the file name.
 */
package com.melsavio.television.essapp;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import com.melsavio.filemanager.FileManagerApplication;

import app.tv.TvAppHelper;
import app.device.NetworkUtils;
import app.util.UsageStats;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;


import exceptions.NoDataException;

import tv.download.CancelDownloadDialog;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class EssPresenterImpl implements EssContract.EssPresenter, CancelDownloadDialog.CancelListener {

    /**
     * App id to DownloadManager id for each download started here; read on failure and by
     * pauseAll.
     */
    private Map<String, Long> mDownloadIdContainer;
    private Context mContext;
    private DownloadManager mDownloadManager;
    private EssAppRepository mEssAppRepository;
    private EssContract.EssAppView mEssAppView;
    /**
     * App id to a query filtered by that download's id; an entry marks the app as downloading and
     * is polled on each QUERY. Both maps are concurrent so the handler can remove entries while
     * iterating.
     */
    private Map<String, DownloadManager.Query> mQueryContainer;


    // need to check the download manager applicationinfo.enable.
    public static final int QUERY = 10001;
    /**
     * The enabled state of this package decides whether downloads may start.
     */
    private static final String DOWNLOAD_MANAGER_PACKAGE_NAME = "com.android.providers.downloads";

    /**
     * Bound to the Looper of the thread that constructs the presenter, so polling and its view
     * calls run there. Declared before downloadObserver because that initializer reads mHandler
     * and field initializers run in textual order.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == QUERY) {
                Cursor cursor = null;

                try {
                    for (Map.Entry<String, DownloadManager.Query> entry : mQueryContainer.entrySet()) {
                        // close the cursor of the previous entry
                        if (cursor != null) {
                            cursor.close();
                        }
                        DownloadManager.Query query = entry.getValue();
                        cursor = mDownloadManager.query(query);
                        if (cursor != null && cursor.moveToFirst()) {
                            long bytesDownloadSoFar = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                            long bytesTotalSize = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                            long status = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                            String localFile = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));

                            // The entry leaves both maps before the view gets 100% and status 1,
                            // so getPackageStatus stops reporting 4. installApp then checks the
                            // file's MD5 against its name.
                            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                                UsageStats.tvClickEventItem(entry.getKey());
                                mQueryContainer.remove(entry.getKey());
                                mDownloadIdContainer.remove(entry.getKey());
                                mEssAppView.refreshProgress(entry.getKey(), 100);
                                mEssAppView.setStaus(entry.getKey(), 1);
                                installApp(new File(localFile));
                            } else if (status == DownloadManager.STATUS_FAILED) {
                                mQueryContainer.remove(entry.getKey());
                                Long failedId = mDownloadIdContainer.remove(entry.getKey());
                                if (failedId != null) {
                                    mDownloadManager.remove(failedId);
                                }
                                mEssAppView.setStaus(entry.getKey(), 3);
                            } else {
                                // 3,000,000 of 12,000,000 bytes gives 0.25 * 100 = 25; the float
                                // cast keeps the fraction that integer division would drop.
                                int p = (int) ((float) bytesDownloadSoFar / bytesTotalSize * 100);
                                mEssAppView.refreshProgress(entry.getKey(), p);
                            }
                        }
                    }

                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            return true;
        }
    });

    /**
     * Delivered on mHandler's thread. Each change triggers one full polling pass over all tracked
     * downloads.
     */
    private ContentObserver downloadObserver = new ContentObserver(mHandler) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);


            Message message = new Message();
            message.what = QUERY;
            mHandler.sendMessage(message);
        }
    };


    /**
     * mkdir creates only the last level of the download directory. The view receives this
     * presenter only after every field is set.
     */
    public EssPresenterImpl(Context context, EssAppRepository essAppRepository, EssContract.EssAppView essAppView) {
        this.mContext = context;
        this.mEssAppRepository = essAppRepository;
        this.mEssAppView = essAppView;
        this.mQueryContainer = new ConcurrentHashMap();
        mDownloadIdContainer = new ConcurrentHashMap();
        mDownloadManager = (DownloadManager) FileManagerApplication.getInstance().getSystemService(Context.DOWNLOAD_SERVICE);
        File downloadDir = TvAppHelper.downloadDir;
        if (!downloadDir.exists()) {
            downloadDir.mkdir();
        }
        //download dir init complete.
        essAppView.setPresenter(this);
    }


    /**
     * Returns at once without waiting for the dialog. The OK button opens the download provider's
     * settings page, or the general apps list if that page cannot be started.
     */
    private boolean checkDownManagerEnabled() {
        boolean isEnabled = isDownloadManagerEnabled(mContext);
        if (!isEnabled) {
            new AlertDialog.Builder(mContext, android.R.style.Theme_DeviceDefault_Light_Dialog)
                    .setMessage("DownloadManager is disabled. Please enable it.")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Open the specific App Info page:
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.parse("package:" + DOWNLOAD_MANAGER_PACKAGE_NAME));
                                mContext.startActivity(intent);

                            } catch (ActivityNotFoundException e) {
                                // Open the generic Apps page:
                                Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                                mContext.startActivity(intent);
                            }
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                }
            }).show();
        }
        return isEnabled;
    }

    /**
     * DEFAULT and ENABLED both count as enabled; only the three disabled states return false.
     */
    private static boolean isDownloadManagerEnabled(Context context) {
        int enabledSetting = context.getPackageManager().getApplicationEnabledSetting(DOWNLOAD_MANAGER_PACKAGE_NAME);
        return (enabledSetting != PackageManager.COMPONENT_ENABLED_STATE_DISABLED &&
                enabledSetting != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER &&
                enabledSetting != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED);

    }

    /**
     * The APK is saved as <apk_md5>.apk, the name that getPackageStatus and both installApp
     * methods look for. The id is stored on the EssApp for cancelDownload, and the query entry
     * switches the item to status 4.
     */
    private void downloadApp(EssAppModel.EssApp key) {

        if (!checkDownManagerEnabled()) {
            return;
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(key.download_url));
        request.setDestinationUri(Uri.fromFile(new File(TvAppHelper.downloadDir, key.apk_md5 + ".apk")));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        long downloadId = mDownloadManager.enqueue(request);
        //cancelDownload uses the downloadId to remove the download
        key.download_id = downloadId;
        mDownloadIdContainer.put(key.app_id, downloadId);
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        mQueryContainer.put(key.app_id, query);
    }

    /**
     * A file whose digest differs from apk_md5 is deleted instead of installed, so the next status
     * is 3 and a click downloads it again.
     */
    public void installApp(EssAppModel.EssApp essApp) {
        File apk = new File(TvAppHelper.downloadDir, essApp.apk_md5 + ".apk");
        if (!hasExpectedMd5(apk, essApp.apk_md5)) {
            apk.delete();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        FileManagerApplication.getInstance().startActivity(intent);
    }

    /**
     * app_id is used as the package name; any exception while launching is caught and ignored.
     */
    private void launchApp(String packageName) {
        try {
            PackageManager packageManager = FileManagerApplication.getInstance().getPackageManager();
            Intent it = packageManager.getLaunchIntentForPackage(packageName);
            FileManagerApplication.getInstance().startActivity(it);
        } catch (Exception e) {
        }
    }

    /**
     * The expected MD5 comes from the file name: "abc123.apk" gives "abc123". A name without
     * ".apk" gives null, which fails the check and deletes the file.
     */
    private void installApp(File file) {
        String name = file.getName();
        String expectedMd5 = name.endsWith(".apk") ? name.substring(0, name.length() - ".apk".length()) : null;
        if (!hasExpectedMd5(file, expectedMd5)) {
            file.delete();
            return;
        }
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        FileManagerApplication.getInstance().startActivity(install);
    }

    /**
     * Reads the file in 8 KB chunks and renders the digest as two lowercase hex digits per byte,
     * 32 characters, compared ignoring case. A null or empty expected value, or any exception,
     * returns false.
     */
    private static boolean hasExpectedMd5(File file, String expectedMd5) {
        if (expectedMd5 == null || expectedMd5.length() == 0) {
            return false;
        }
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString().equalsIgnoreCase(expectedMd5);
        } catch (Exception e) {
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    // 4: downloading, 2: installed, 1: apk downloaded, 3: not installed
    public int getPackageStatus(EssAppModel.EssApp key) {
        // Checked in this order, so a tracked download reports 4 even if the app is installed. The
        // APK's presence alone gives 1; its MD5 is checked only on install.
        if (mQueryContainer.containsKey(key.app_id)) {
            return 4;
        } else if (TvAppHelper.isPackageInstalled(key.app_id)) {
            return 2;
        } else {
            File apk = new File(TvAppHelper.downloadDir, key.apk_md5 + ".apk");
            if (apk.exists()) {
                return 1;
            } else {
                return 3;
            }
        }
    }


    @Override
    public void loadApps() {
        // Banners and apps are fetched on io threads and merged, and each list is routed by its
        // first item's is_banner flag. An error from either source ends the merged stream and sets
        // the NODATA or NETWORKERROR state.
        if (NetworkUtils.isConnected(FileManagerApplication.getInstance())) {
            mEssAppView.showStateView(EssContract.EssAppView.LOADING);
            Observable.merge(mEssAppRepository.loadBanners(), mEssAppRepository.loadApps())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<EssAppModel.EssApp>>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    if (e instanceof NoDataException) {
                        mEssAppView.showStateView(EssContract.EssAppView.NODATA);
                    } else {
                        mEssAppView.showStateView(EssContract.EssAppView.NETWORKERROR);
                    }
                }

                @Override
                public void onNext(List<EssAppModel.EssApp> essApps) {
                    if (essApps.size() > 0) {
                        if (essApps.get(0).is_banner == 1) {
                            mEssAppView.showBannersView(essApps);
                        } else {
                            mEssAppView.showContentView(essApps);
                        }
                    }
                }
            });
        } else {
            mEssAppView.showStateView(EssContract.EssAppView.NONETWORK);
        }
    }

    @Override
    public void pauseAll() {
        // Removes every download in the id map from DownloadManager; both maps keep their entries.
        if (mDownloadIdContainer != null && mDownloadIdContainer.size() > 0) {
            for (Map.Entry<String, Long> item : mDownloadIdContainer.entrySet()) {
                long downloadId = item.getValue();
                mDownloadManager.remove(downloadId);
            }
        }
    }

    @Override
    public void clickItem(EssAppModel.EssApp essApp) {
        // An app that is neither tracked nor installed, with no APK on disk, has status 3, so a
        // click downloads it. Clicking again while it is tracked gives 4 and opens the cancel
        // dialog.
        switch (getPackageStatus(essApp)) {
            case 3:
                downloadApp(essApp);
                break;
            case 4:
                showCancelDownload(essApp);
                break;
            case 2:
                launchApp(essApp.app_id);
                break;
            case 1:
                installApp(essApp);
                break;
        }
    }

    @Override
    public void registerContentObserver(Context context) {
        // Observes the app's downloads and their descendants; the registration keeps this
        // presenter referenced until unRegisterContentObserver runs.
        context.getContentResolver().registerContentObserver(Uri.parse("content://downloads/my_downloads"), true, downloadObserver);
    }

    @Override
    public void unRegisterContentObserver(Context context) {
        context.getContentResolver().unregisterContentObserver(downloadObserver);
    }

    private void showCancelDownload(EssAppModel.EssApp key) {
        CancelDownloadDialog dialog = new CancelDownloadDialog(mContext, key, this);
        dialog.show();
    }


    /**
     * Called back from CancelDownloadDialog. It relies on downloadApp having set download_id on
     * this same EssApp object. Dropping the query entry stops polling for the app and ends status
     * 4.
     */
    @Override
    public void cancelDownload(EssAppModel.EssApp key) {
        mQueryContainer.remove(key.app_id);
        mDownloadManager.remove(key.download_id);
        mEssAppView.hideDownloadView(key);
    }
}
