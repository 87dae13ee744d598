/*
 * A plain Gson data holder: only the nested EssApp has fields, and the outer class has none.
 */
package com.melsavio.television.essapp;

/**
 * The recommended apps of the TV essential-apps list, as the recommendation server sends them
 * (parsed by Gson, so the field names are the JSON keys).
 */
public class EssAppModel {

    /**
     * One recommended app. Keys missing from the JSON leave Java defaults, that is null for
     * strings and 0 for numbers.
     */
    public static class EssApp {
        /**
         * The app's package name.
         */
        public String app_id;
        public String name;
        public String logo_url;
        public String banner_url;
        public String download_url;
        public String apk_md5;
        /**
         * 1 for a banner entry.
         */
        public int is_banner;
        /**
         * The DownloadManager id of a running download; set on this side, not sent.
         */
        public long download_id;
    }
}
