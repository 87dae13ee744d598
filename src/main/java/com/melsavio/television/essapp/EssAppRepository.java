/*
 * Fetches the recommended-app and banner lists for the TV screen and caches each list on disk, in
 * a file named by a key plus a version from the server. loadApps and loadBanners first ask the
 * server for the current version through getVersion. They then call getDatas, which reads the
 * cache file for that version or posts a request and stores the raw response body. Both paths
 * parse the same JSON array into EssApp objects with Gson, because the cache file holds exactly
 * the bytes the server returned. The work runs inside Observables subscribed on the io scheduler.
 */
package com.melsavio.television.essapp;


import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.util.DeviceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.List;


import org.json.JSONException;
import org.json.JSONObject;

import exceptions.NoDataException;

import app.update.HttpRequest;
import app.update.HttpResponse;
import app.update.HttpUtils;
import app.update.UpdateQuery;
import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class EssAppRepository {
    private static EssAppRepository mEssRepository;

    /**
     * Evaluated once when the class loads, so the application instance must already exist. Cache
     * files sit directly in this directory: key "apps" with version 7 gives "<files dir>/apps7".
     */
    public static String mCacheDir = FileManagerApplication.getInstance().getFilesDir().getAbsolutePath() + File.separator;

    private void EssAppRepository() {
    }

    /**
     * The outer check skips the lock once the instance exists. The inner check stops two threads
     * that both saw null from each creating an instance.
     */
    public static EssAppRepository getInstance() {
        if (mEssRepository == null) {
            synchronized (EssAppRepository.class) {
                if (mEssRepository == null) {
                    mEssRepository = new EssAppRepository();
                }
            }
        }
        return mEssRepository;
    }


    /**
     * Only the file for currentVersion - 1 is removed when the current one is missing. Going from
     * version 7 to 9 leaves "apps7" in place. A getVersion result of -1 looks up "apps-1" and
     * deletes "apps-2".
     */
    private boolean isReadFromCache(String keyName, int currentVersion) {
        /**
         * get current version name file ,if exists return true
         */
        File newCache = new File(mCacheDir + keyName + currentVersion);
        if (newCache.exists()) {
            return true;
        } else {
            //delete old version file if exists
            File oldCache = new File(mCacheDir + keyName + (currentVersion - 1));
            if (oldCache.exists()) {
                oldCache.delete();
            }
            return false;
        }
    }

    /**
     * Adds the app version and the channel string to the given object and returns that same
     * object; the injectExtraData overrides call it so every request carries these fields.
     */
    public JSONObject getBaseJsonObject(JSONObject jsonObject) throws JSONException {
        jsonObject.put("version", DeviceUtils.getAppVersion());
        jsonObject.put("channel", FileManagerApplication.getInstance().getString(R.string.umeng_channel));
        return jsonObject;
    }

    /**
     * Streams the cache file straight into Gson. A missing or malformed file raises an exception,
     * which getDatas answers by going to the network.
     */
    public List<EssAppModel.EssApp> getDataFromCache(String keyName, int currentVersion) throws Exception {
        try {
            File dataCache = new File(mCacheDir + keyName + currentVersion);
            Gson gson = new Gson();
            Type listType = new TypeToken<List<EssAppModel.EssApp>>() {
            }.getType();
            List<EssAppModel.EssApp> essApps = gson.fromJson(new InputStreamReader(new FileInputStream(dataCache)), listType);
            return essApps;
        } catch (Exception e) {
            throw e;
        }

    }

    /**
     * Posts the serialized query to url and parses the body. Only after parsing succeeds is the
     * raw body written to this key and version, on its own io subscription so the caller does not
     * wait for the write. A parse failure is reported as a new plain Exception.
     */
    public List<EssAppModel.EssApp> getDataFromNetwork(UpdateQuery baseRequest, String url, String keyName, int currentVersion) throws Exception {

        String jsonRequest = baseRequest.toJsonString(FileManagerApplication.getInstance());
        HttpRequest apiRequest = new HttpRequest();
        apiRequest.path = url;
        apiRequest.body = jsonRequest.getBytes();
        HttpResponse response = HttpUtils.post(apiRequest);
        try {
            Gson gson = new Gson();
            Type listType = new TypeToken<List<EssAppModel.EssApp>>() {
            }.getType();
            List<EssAppModel.EssApp> appList = gson.fromJson(new String(response.body), listType);
            Observable.create(new Observable.OnSubscribe<Object>() {
                @Override
                public void call(Subscriber<? super Object> subscriber) {
                    saveCache(keyName, currentVersion, response.body);
                }
            }).subscribeOn(Schedulers.io()).subscribe();
            return appList;
        } catch (Exception e) {
            throw new Exception();
        }

    }

    /**
     * With a cache file for this version, the list is read from it, and the network is used if
     * reading throws. Without a cache file, the network is used directly and its exception
     * propagates.
     */
    public List<EssAppModel.EssApp> getDatas(UpdateQuery baseRequest, String url, String keyName, int currentVersion) throws Exception {
        List<EssAppModel.EssApp> appList = null;

        if (isReadFromCache(keyName, currentVersion)) {
            try {
                appList = getDataFromCache(keyName, currentVersion);
            } catch (Exception e) {
                try {
                    appList = getDataFromNetwork(baseRequest, url, keyName, currentVersion);
                } catch (Exception networkException) {
                    throw networkException;
                }
            }

            // Also reached after the catch above, so an empty network result triggers a second
            // request. If that one fails, the error is printed and the null or empty list is
            // returned; the callers then report NoDataException.
            if (appList == null || appList.size() == 0) {
                //cache has no data, get data from network again.
                try {
                    appList = getDataFromNetwork(baseRequest, url, keyName, currentVersion);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                appList = getDataFromNetwork(baseRequest, url, keyName, currentVersion);
            } catch (Exception e) {
                throw e;
            }

        }
        return appList;
    }


    /**
     * Any response that is not a JSON object with an integer "version" yields -1, and that value
     * then becomes the suffix of the cache file names.
     */
    public int getVersion() {
        UpdateQuery baseRequest = new UpdateQuery() {
            @Override
            public void injectExtraData(JSONObject jsonObject) {
                super.injectExtraData(jsonObject);
                try {
                    getBaseJsonObject(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        String jsonRequest = baseRequest.toJsonString(FileManagerApplication.getInstance());
        HttpRequest apiRequest = new HttpRequest();
        apiRequest.path = "/v1/markettv/recommendation/version";
        apiRequest.body = jsonRequest.getBytes();
        HttpResponse response = HttpUtils.post(apiRequest);
        String versionJson = new String(response.body);
        int version;
        try {
            version = new JSONObject(versionJson).getInt("version");
        } catch (JSONException e) {
            e.printStackTrace();
            version = -1;
        }
        return version;
    }


    /**
     * Each subscription fetches the version, builds a query with category "all" and the locale
     * tag, and resolves the "apps" list. A non-empty list goes to onNext, and an empty or null one
     * becomes NoDataException. A JSON error while building the body is sent to onError at once.
     */
    public Observable<List<EssAppModel.EssApp>> loadApps() {

        return Observable.create(new Observable.OnSubscribe<List<EssAppModel.EssApp>>() {
            @Override
            public void call(Subscriber<? super List<EssAppModel.EssApp>> subscriber) {
                final int version = getVersion();
                UpdateQuery baseRequest = new UpdateQuery() {

                    @Override
                    public void injectExtraData(JSONObject jsonObject) {
                        super.injectExtraData(jsonObject);
                        try {
                            getBaseJsonObject(jsonObject);
                            jsonObject.put("category", "all");
                            jsonObject.put("lang", DeviceUtils.getLocaleTag());
                        } catch (JSONException e) {
                            e.printStackTrace();
                            subscriber.onError(e);
                        }
                    }
                };
                try {
                    List<EssAppModel.EssApp> appList = getDatas(baseRequest, "/v1/markettv/recommendation/apps", "apps", version);
                    if (appList != null && appList.size() != 0) {
                        subscriber.onNext(appList);
                    } else {
                        subscriber.onError(new NoDataException());
                    }
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Same flow as loadApps with the "banners" key and endpoint, except that a JSON error while
     * building the body is only printed and the request is still sent.
     */
    public Observable<List<EssAppModel.EssApp>> loadBanners() {

        return Observable.create(new Observable.OnSubscribe<List<EssAppModel.EssApp>>() {
            @Override
            public void call(Subscriber<? super List<EssAppModel.EssApp>> subscriber) {
                final int version = getVersion();
                UpdateQuery baseRequest = new UpdateQuery() {
                    @Override
                    public void injectExtraData(JSONObject jsonObject) {
                        super.injectExtraData(jsonObject);
                        try {
                            getBaseJsonObject(jsonObject);
                            jsonObject.put("category", "all");
                            jsonObject.put("lang", DeviceUtils.getLocaleTag());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };
                try {
                    List<EssAppModel.EssApp> bannerList = getDatas(baseRequest, "/v1/markettv/recommendation/banners", "banners", version);
                    if (bannerList != null && bannerList.size() != 0) {
                        subscriber.onNext(bannerList);
                    } else {
                        subscriber.onError(new NoDataException());
                    }
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }

        }).subscribeOn(Schedulers.io());
    }

    /**
     * Creates or overwrites the file for this key and version, one write call per byte. Failures
     * are printed and otherwise ignored, so the next getDatas for this version goes to the
     * network.
     */
    public void saveCache(String keyName, int currentVersion, byte[] result) {
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(mCacheDir + keyName + currentVersion);
            for (int i = 0; i < result.length; i++) {
                fileOutputStream.write(result[i]);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
