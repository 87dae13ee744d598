/*
 * Creates ICloud360Service proxies whose requests can carry an access token as a cookie. The first
 * call, under the class lock, builds the static retrofit and fixes sBaseUrl from CloudConfig. Each
 * call then builds a new v and a new Retrofit on that URL, and returns a service bound to that new
 * instance.
 */
package com.melsavio.filemanager.cloud.cloud360;

import android.text.TextUtils;

import com.melsavio.filemanager.cloud.config.CloudConfig;
import com.e.a.s;
import com.e.a.v;
import com.e.a.z;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

public class RetrofitConnection360 {
    public static final String TAG = "request";
    /**
     * Measured in seconds; it is passed with TimeUnit.SECONDS to a, b and c on each v built here.
     */
    public static final long TIME_OUT = 30;

    public static Retrofit retrofit = null;
    private static String sBaseUrl = null;

    /**
     * Synchronized so the shared Retrofit instance is built only once. Every call gets its own
     * client carrying the given token cookie.
     */
    public synchronized static ICloud360Service getService(final String access_token) {
        if (retrofit == null) {

            v okHttpClient = new v();
            okHttpClient.a(TIME_OUT, TimeUnit.SECONDS);
            okHttpClient.c(TIME_OUT, TimeUnit.SECONDS);
            okHttpClient.b(TIME_OUT, TimeUnit.SECONDS);


            // The base URL is read from CloudConfig only while retrofit is still null, so later
            // calls reuse this value even if the config changes.
            sBaseUrl = CloudConfig.getInstance().getBaseUrl().toString();
            retrofit = new Retrofit.Builder()
                    .baseUrl(sBaseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(okHttpClient)
                    .build();
        }

        // Each call gets its own client, so one token's interceptor never reaches another service
        v tokenClient = new v();
        tokenClient.a(TIME_OUT, TimeUnit.SECONDS);
        tokenClient.c(TIME_OUT, TimeUnit.SECONDS);
        tokenClient.b(TIME_OUT, TimeUnit.SECONDS);
        // With a null or empty token no s is added, and requests go out without the cookie.
        if (!TextUtils.isEmpty(access_token)) {
            tokenClient.u().add(new s() {
                @Override
                public z intercept(s.a_2 chain) throws IOException {
                    // For the token abc, this passes the name Cookie and the value
                    // access_token=abc into the chain calls.
                    return chain.a(chain.a().g().b("Cookie", "access_token=" + access_token).a());
                }
            });
        }

        return new Retrofit.Builder()
                .baseUrl(sBaseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(tokenClient)
                .build()
                .create(ICloud360Service.class);
    }
}
