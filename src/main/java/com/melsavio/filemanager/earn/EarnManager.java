/*
 * Lazily created singleton that sends coin balance and withdrawal requests to the server
 * configured in UpdateSdk, on one background HandlerThread. Each public method posts a Runnable to
 * workerHandler, so calls return at once and run one at a time in the order they were made. Each
 * Runnable builds an HttpRequest from UpdateSdk's base URL and keys plus a body from UpdateQuery,
 * sends it with HttpUtils.post and reports through EarnCallback. On HTTP 200 it delivers a string
 * map parsed from the JSON body; otherwise it delivers an error code and message.
 */
package com.melsavio.filemanager.earn;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import app.update.HttpRequest;
import app.update.HttpResponse;
import app.update.HttpUtils;
import app.update.UpdateQuery;
import app.update.UpdateSdk;

public class EarnManager {
    /**
     * volatile, so the double-checked locking in getInstance never hands out a partly constructed
     * object.
     */
    public static volatile EarnManager instance;
    public HandlerThread workerThread;
    public Handler workerHandler;
    public int requestCount = 0;

    /**
     * onError codes: the HTTP status when a body came back with a non-200 status, -1 when there
     * was no response or no body, and -2 when anything threw, passing the exception message, which
     * may be null.
     */
    public interface EarnCallback {
        void onSuccess(Map<String, String> result);

        void onError(int code, String msg);
    }

    /**
     * The unsynchronized check avoids locking once the instance exists; the second check inside
     * the lock stops two threads that both saw null from each creating one.
     */
    public static EarnManager getInstance() {
        if (instance == null) {
            synchronized (EarnManager.class) {
                if (instance == null) {
                    instance = new EarnManager();
                }
            }
        }
        return instance;
    }

    public EarnManager() {
        workerThread = new HandlerThread("EarnManagerThread");
        // The thread must be started before getLooper, which waits until the thread's looper
        // exists.
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
    }


    /**
     * Sends the JSON that UpdateQuery builds from context, with no extra parameters; context is
     * captured and used later on the worker thread.
     */
    public void fetchCoins(Context context, EarnCallback callback) {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> header = new HashMap<>();
                    header.put("X-Client-Secret-Encrypt", "cbc");
                    // Carries only the language code of the default locale, such as "en", read
                    // when the request runs.
                    header.put("Accept-Language", Locale.getDefault().getLanguage());

                    HttpRequest httpRequest = new HttpRequest();
                    httpRequest.path = "/v1/filemanager/coin";
                    httpRequest.body = new UpdateQuery().toJsonString(context).getBytes();
                    httpRequest.baseUrl = UpdateSdk.getInstance().getBaseUrl();
                    httpRequest.apiKey = UpdateSdk.getInstance().getApiKey();
                    httpRequest.encryptKey = UpdateSdk.getInstance().getEncryptKey();
                    httpRequest.headers = header;

                    HttpResponse response = HttpUtils.post(httpRequest);
                    // A null response or null body goes to onError(-1); the status is checked only
                    // once a body exists.
                    if (response != null && response.body != null) {
                        if (response.code == 200) {
                            Gson gson = new Gson();
                            java.lang.reflect.Type type = new TypeToken<Map<String, String>>() {
                            }.getType();
                            // new String uses the platform default charset, UTF-8 on Android. Gson
                            // turns JSON numbers into strings, but nested objects or arrays make
                            // it throw, which lands in the -2 branch.
                            Map<String, String> map = gson.fromJson(new String(response.body), type);
                            // Runs on the worker thread; a callback that touches views must post
                            // back to the main thread itself.
                            callback.onSuccess(map);
                        } else {
                            callback.onError(response.code, new String(response.body));
                        }
                    } else {
                        callback.onError(-1, "Unknown Error");
                    }
                } catch (Exception e) {
                    callback.onError(-2, e.getMessage());
                }
            }
        });

    }

    /**
     * Same flow as fetchCoins, but account and coin are passed to UpdateQuery with the context. A
     * null account is left out of param, because JSONObject.put with a null value removes the key.
     */
    public void withdrawCoins(Context context, String account, int coin, EarnCallback callback) {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> header = new HashMap<>();
                    header.put("X-Client-Secret-Encrypt", "cbc");
                    header.put("Accept-Language", Locale.getDefault().getLanguage());

                    JSONObject param = new JSONObject();
                    param.put("account", account);
                    param.put("coin", coin);

                    HttpRequest httpRequest = new HttpRequest();
                    httpRequest.path = "/v1/filemanager/withdraw";
                    httpRequest.body = new UpdateQuery().toJsonString(context, param).getBytes();
                    httpRequest.baseUrl = UpdateSdk.getInstance().getBaseUrl();
                    httpRequest.apiKey = UpdateSdk.getInstance().getApiKey();
                    httpRequest.encryptKey = UpdateSdk.getInstance().getEncryptKey();
                    httpRequest.headers = header;

                    HttpResponse response = HttpUtils.post(httpRequest);
                    if (response != null && response.body != null) {
                        if (response.code == 200) {
                            Gson gson = new Gson();
                            java.lang.reflect.Type type = new TypeToken<Map<String, String>>() {
                            }.getType();
                            Map<String, String> map = gson.fromJson(new String(response.body), type);
                            callback.onSuccess(map);
                        } else {
                            callback.onError(response.code, new String(response.body));
                        }
                    } else {
                        callback.onError(-1, "Unknown Error");
                    }
                } catch (Exception e) {
                    callback.onError(-2, e.getMessage());
                }
            }
        });

    }
}
