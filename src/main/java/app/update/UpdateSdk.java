/*
 * Holds the update-service configuration (base URL, API key, encryption key, app context and
 * extras) as one process-wide instance. Builder collects the values, and build() constructs an
 * UpdateSdk and publishes it as the static instance, replacing any earlier one. getInstance throws
 * IllegalStateException until build has run, while peekInstance returns null instead. HttpUtils
 * and UpdateQuery read their configuration through getInstance.
 */
package app.update;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class UpdateSdk {
    public final String baseUrl;
    public final String apiKey;
    public final String encryptKey;
    public final Context context;
    /**
     * This is the same map the Builder created, shared without copying.
     */
    public final Map<String, String> extras;
    /**
     * Volatile, so an instance published by build on one thread is seen complete on others.
     */
    public static volatile UpdateSdk instance;

    public String getApiKey() {
        return apiKey;
    }

    public Context getContext() {
        return context;
    }

    public Map<String, String> getExtras() {
        return extras;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getEncryptKey() {
        return encryptKey;
    }

    public UpdateSdk(Builder builder) {
        baseUrl = Builder.getBaseUrl(builder);
        apiKey = Builder.getApiKey(builder);
        encryptKey = Builder.getEncryptKey(builder);
        context = Builder.getContext(builder);
        extras = Builder.getExtras(builder);
    }

    public static UpdateSdk peekInstance() {
        return instance;
    }

    public static UpdateSdk setInstance(UpdateSdk newInstance) {
        instance = newInstance;
        return newInstance;
    }

    public static UpdateSdk getInstance() {
        if(instance == null) {
            throw new IllegalStateException("MelsavioSdk is not initialized.");
        }
        return instance;
    }

    public static class Builder {
        public String baseUrl;
        public String apiKey;
        public String encryptKey;
        public Context context;
        public Map<String, String> extras;

        public Builder(Context context) {
            // Keeping the application context instead of the passed one keeps an Activity from
            // being held for the life of the singleton.
            this.context = context.getApplicationContext();
            // Extras start empty, so ExtraParams gives null for them unless entries are added to
            // this map.
            this.extras = new HashMap<>();
        }

        public UpdateSdk build() {
            setInstance(new UpdateSdk(this));
            return peekInstance();
        }

        public static String getBaseUrl(Builder builder) {
            return builder.baseUrl;
        }

        public static String getApiKey(Builder builder) {
            return builder.apiKey;
        }

        public static String getEncryptKey(Builder builder) {
            return builder.encryptKey;
        }

        public static Context getContext(Builder builder) {
            return builder.context;
        }

        public static Map getExtras(Builder builder) {
            return builder.extras;
        }

        public Builder setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder setApiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public Builder setEncryptKey(String encryptKey) {
            this.encryptKey = encryptKey;
            return this;
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }


}
