/*
 * Turns the SDK's extra key-value pairs into a JSON object; it returns null for an empty map and
 * throws a RuntimeException for more than five entries.
 */
package app.update;

import java.util.Map;

import org.json.JSONObject;

public class ExtraParams {
    public static JSONObject toJsonObject(Map<String, String> extras) {
        if(extras.isEmpty()) return null;
        if(extras.size() > 5) throw new RuntimeException("Extra map size larger than 5");

        return new JSONObject(extras);
    }
}
