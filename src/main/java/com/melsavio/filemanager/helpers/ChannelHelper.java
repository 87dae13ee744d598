/*
 * Reports which distribution channel this build was packaged for by comparing the application's
 * channel string resource with fixed channel names. Every check reads that resource again through
 * the application singleton, so the application instance must already exist when any method is
 * called.
 */
package com.melsavio.filemanager.helpers;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.R;

public class ChannelHelper {
    public static final String CHANNEL_LENOVO = "lenovo";
    public static final String CHANNEL_LENOVO_NO_CTA = "lenovo_no_cta";
    public static final String CHANNEL_LENOVO_YETI = "lenovo_yeti";
    public static final String CHANNEL_DANGBEI = "dangbei_tv";
    public static final String CHANNEL_GOOGLE_PLAY = "googleps";

    public static boolean isDangBei() {
        // Calling equals on the constant means any other resource value simply yields false, and
        // the same pattern is repeated in each check below.
        if (CHANNEL_DANGBEI.equals(FileManagerApplication.getInstance().getString(R.string.umeng_channel))) {
            return true;
        }
        return false;
    }

    public static boolean isGooglePlay(){
        if (CHANNEL_GOOGLE_PLAY.equals(FileManagerApplication.getInstance().getString(R.string.umeng_channel))) {
            return true;
        }
        return false;
    }

    public static boolean isLenovo() {
        if (CHANNEL_LENOVO.equals(FileManagerApplication.getInstance().getString(R.string.umeng_channel))) {
            return true;
        }
        return false;
    }

    public static boolean isLenovoNoCTA() {
        if (CHANNEL_LENOVO_NO_CTA.equals(FileManagerApplication.getInstance().getString(R.string.umeng_channel))) {
            return true;
        }
        return false;
    }

    public static boolean isLenovoYeti() {
        if (CHANNEL_LENOVO_YETI.equals(FileManagerApplication.getInstance().getString(R.string.umeng_channel))) {
            return true;
        }
        return false;
    }

    /**
     * True for CHANNEL_LENOVO, CHANNEL_LENOVO_NO_CTA or CHANNEL_LENOVO_YETI; the OR stops at the
     * first match, so the resource is read up to three times.
     */
    public static boolean isLenovoLike() {
        if(isLenovo() || isLenovoNoCTA() || isLenovoYeti()) {
            return true;
        }
        return false;
    }
}
