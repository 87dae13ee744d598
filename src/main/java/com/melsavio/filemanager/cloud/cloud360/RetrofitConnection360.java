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
    public static final long TIME_OUT = 30;

    public static Retrofit retrofit = null;

    /**
     * Synchronized so one caller's clear-and-add on the shared client cannot interleave with
     * another's. Every call resets the token cookie for the single shared Retrofit instance.
     */
    public synchronized static ICloud360Service getService(final String access_token) {
        // Built only once. Later calls reuse this base URL and client until retrofit is set back
        // to null.
        if (retrofit == null) {

            v okHttpClient = new v();
            okHttpClient.a(TIME_OUT, TimeUnit.SECONDS);
            okHttpClient.c(TIME_OUT, TimeUnit.SECONDS);
            okHttpClient.b(TIME_OUT, TimeUnit.SECONDS);


            retrofit = new Retrofit.Builder()
                    .baseUrl(CloudConfig.getInstance().getBaseUrl().toString())
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(okHttpClient)
                    .build();
        }

        // The client is shared, so the previous token's interceptor is replaced on every call
        retrofit.client().u().clear();
        // A null or empty token leaves requests with no access_token cookie.
        if (!TextUtils.isEmpty(access_token)) {
            retrofit.client().u().add(new s() {
                @Override
                public z intercept(s.a_2 chain) throws IOException {
                    return chain.a(chain.a().g().b("Cookie", "access_token=" + access_token).a());
                }
            });
        }

        return retrofit.create(ICloud360Service.class);
    }
}
