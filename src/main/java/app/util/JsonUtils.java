/*
 * Converts between JSON text and objects with a new default Gson for each call, passing a
 * TypeToken built from the method's type parameter; fromJson2 declares Exception, so callers must
 * handle failures.
 */
package app.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

public class JsonUtils {
    public static <T> T fromJson2(Context context, String jsonStr) throws Exception {
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(jsonStr, new TypeToken<T>() {
        }.getType());
    }

    public static <T> String toJson3(Context context, T bean) {
        Gson gson = new GsonBuilder().create();
        return gson.toJson(bean, new TypeToken<T>() {
        }.getType());
    }
}
