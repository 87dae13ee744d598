/*
 * Converts JSON text to objects and objects back to JSON, building a new default Gson instance on
 * each call.
 */
package app.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

public class JsonUtils {
    public static <T> T fromJson2(Context context, String jsonStr, Class<T> type) throws Exception {
        Gson gson = new GsonBuilder().create();
        // Gson returns null for null or empty input and throws JsonSyntaxException on malformed
        // text.
        return gson.fromJson(jsonStr, type);
    }

    public static <T> String toJson3(Context context, T bean) {
        Gson gson = new GsonBuilder().create();
        return gson.toJson(bean, new TypeToken<T>() {
        }.getType());
    }
}
