/*
 * Loads a list of present entries from a JSON file in the app's private files directory and
 * decides when to show a dialog for one of them. The lazily created singleton parses the file once
 * in its constructor, and reInit parses it again after the file changes. The timed
 * showOctopusPresentDialog overload is throttled by two preferences, the last showing time and the
 * index of the last entry shown, so successive showings cycle through the list in file order. The
 * type-based overload skips the timing and shows every entry whose type matches.
 */
package com.melsavio.filemanager.keep_helper;

import app.dialog.PresentDialogFragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.util.Log;

import app.media.HashUtils;

import com.melsavio.filemanager.FileManagerApplication;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.util.UsageStats;
import app.util.PreferenceStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OctopusPresentHelper {
    public static final String TYPE_PERIPHERALS = "PERIPHERALS";
    public static final String TYPE_VIDEO = "VIDEO";
    public static final String TYPE_HOME_PRESENT = "HOME_PRESENT";

    /**
     * Name of the file under getFilesDir() that init reads; when it is absent, the list stays
     * empty.
     */
    public static final String PRESENT_OCTOPUS_FILE = "present_octopus.json";
    private static OctopusPresentHelper sInstance;
    public static final String LAST_PRESENT_TIME = "last_present_time";
    public static final String LAST_PRESENT_TYPE = "last_present_type";
    private List<PresentBean> mPresentBeans = new ArrayList<>();

    public final static int DAY_TIME = 24 * 60 * 60 * 1000;
    /**
     * Minimum gap between timed showings: 8 hours, or 28,800,000 ms.
     */
    public final static int TIME_INTERVAL = 8 * 60 * 60 * 1000;

    private OctopusPresentHelper() {
        init();
    }

    /**
     * Created on first use; there is no locking, so the first call decides which thread runs the
     * file read in init.
     */
    public static OctopusPresentHelper getInstance() {
        if (sInstance == null) {
            sInstance = new OctopusPresentHelper();
        }
        return sInstance;
    }

    /**
     * Gson fills these fields by matching their names to the JSON keys, so renaming a field breaks
     * the mapping.
     */
    public class PresentBean {

        /**
         * type : PERIPHERALS
         * enable : true
         * cover_icon_url :
         * cover_title :
         * content :
         * video_url :
         */
        public String type;
        public boolean enable;
        public String cover_icon_url;
        public String cover_title;
        public String content;
        public String video_url;

        @Override
        public String toString() {
            return "PresentBean{" +
                    "type='" + type + '\'' +
                    ", enable=" + enable +
                    ", cover_icon_url='" + cover_icon_url + '\'' +
                    ", cover_title='" + cover_title + '\'' +
                    ", content='" + content + '\'' +
                    ", video_url='" + video_url + '\'' +
                    '}';
        }
    }

    private void init() {
        File presentJsonFile = new File(FileManagerApplication.getInstance().getFilesDir().getAbsolutePath() + File.separator + PRESENT_OCTOPUS_FILE);
        if (presentJsonFile.exists()) {
            String presentJson = new String(HashUtils.readBytesLimited(presentJsonFile));
            Log.e("jdoe", "OctopusPresentHelper : init: " + presentJson);
            Gson gson = new Gson();
            // Replaces the list wholesale with the parsed entries in file order, which the
            // rotation index in showOctopusPresentDialog relies on.
            mPresentBeans = gson.fromJson(presentJson, new TypeToken<List<PresentBean>>() {
            }.getType());
        }
    }

    /**
     * Returns the first entry whose type equals the argument, or null when none does.
     */
    public PresentBean getTypeBean(String type) {
        for (int i = 0; i < mPresentBeans.size(); i++) {
            if (mPresentBeans.get(i).type.equals(type)) {
                return mPresentBeans.get(i);
            }
        }
        return null;
    }

    /**
     * True as soon as any entry of this type has enable set, so a disabled duplicate does not hide
     * an enabled one later in the list.
     */
    public boolean isTypeEnable(String type) {
        Log.e("jdoe", "OctopusPresentHelper : isTypeEnable: " + mPresentBeans.toString());
        for (int i = 0; i < mPresentBeans.size(); i++) {
            Log.e("jdoe", "OctopusPresentHelper : isTypeEnable: " + mPresentBeans.get(i).toString());
            if (mPresentBeans.get(i).type.equals(type) && mPresentBeans.get(i).enable) {
                return true;
            }
        }
        return false;
    }

    public void reInit() {
        // init only assigns the list when the file exists, so clearing first is what leaves the
        // list empty after the file has been deleted.
        mPresentBeans.clear();
        init();
    }

    public void showOctopusPresentDialog(Activity activity) {
        // On the very first call, a time one day ahead is stored and nothing is shown; combined
        // with TIME_INTERVAL, the first dialog can only appear more than 32 hours after that call.
        if (PreferenceStore.getLong2(activity, LAST_PRESENT_TIME, -1) == -1) {
            PreferenceStore.putLong(activity, LAST_PRESENT_TIME, System.currentTimeMillis() + DAY_TIME);
            return;
        }
        if ((System.currentTimeMillis() - PreferenceStore.getLong2(activity, LAST_PRESENT_TIME, 0)) > TIME_INTERVAL) {
            // The timestamp is renewed before the empty and enable checks, so a skipped or
            // disabled entry still uses up the interval.
            PreferenceStore.putLong(activity, LAST_PRESENT_TIME, System.currentTimeMillis());
            if (mPresentBeans.isEmpty()) {
                return;
            }
            // Rotation starts from the stored index: with 3 entries, 0 becomes 1, 1 becomes 2 and
            // 2 wraps to 0, and with a single entry it always stays 0. Because the default is 0,
            // the first showing uses index 1 whenever there are at least two entries.
            int lastType = PreferenceStore.getInt2(activity, LAST_PRESENT_TYPE, 0);
            if (lastType == -1) {

            } else if (lastType == mPresentBeans.size() - 1) {
                lastType = 0;
            } else {
                lastType = lastType + 1;
            }
            PresentBean presentBean = mPresentBeans.get(lastType);
            // The index is saved even when the entry is disabled, so the next showing moves on
            // past it.
            PreferenceStore.putInt(activity, LAST_PRESENT_TYPE, lastType);
            if (presentBean.enable) {
                DialogFragment presentDialogFragment = PresentDialogFragment.newInstance(presentBean.content, presentBean.video_url, presentBean.type);
                presentDialogFragment.show(activity.getFragmentManager(), "PresentOctopusDialog");
                UsageStats.octopusDialogShow(presentBean.type);
            }
        }
    }

    public void showOctopusPresentDialog(Activity activity, String type) {
        // There is no break, no time check and no enable check, so every entry with a matching
        // type opens its own dialog.
        for (int i = 0; i < mPresentBeans.size(); i++) {
            if (mPresentBeans.get(i).type.equals(type)) {
                PresentBean s = mPresentBeans.get(i);
                DialogFragment presentDialogFragment = PresentDialogFragment.newInstance(s.content, s.video_url, s.type);
                UsageStats.octopusDialogShow(s.type);
                presentDialogFragment.show(activity.getFragmentManager(), "PresentOctopusDialog");
            }
        }
    }
}
