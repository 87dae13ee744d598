/*
 * Sends the server the newest known version of each requested config key and turns the JSON array
 * reply into config files on disk. fetchConfigs builds the request through an anonymous
 * UpdateQuery that adds a "keys" object, posts it to "/v1/app/config", and passes the response to
 * parseConfigs. parseConfigs writes each entry with a non-empty value through
 * VersionedConfig.save, but only if its file path lands directly in the config directory. It
 * returns the saved entries, or null for a missing response or malformed JSON.
 */
package app.config;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.update.HttpRequest;
import app.update.HttpResponse;
import app.update.HttpUtils;
import app.update.UpdateQuery;

public class ConfigFetcher {
    /**
     * Any JSONException, such as an entry without "name" or "version", discards the whole batch
     * and returns null. Entries saved earlier in the loop stay on disk.
     */
    public static VersionedConfig[] parseConfigs(Context context, HttpResponse response) {
        if (response == null) {
            return null;
        }
        try {
            List<VersionedConfig> results = new ArrayList<>();
            JSONArray data = new JSONArray(new String(response.body));
            int count = data.length();
            for (int i = 0; i < count; i++) {
                JSONObject config = data.getJSONObject(i);
                String name = config.getString("name");
                String value = config.optString("value");
                // An entry whose "value" is empty or absent is skipped, so it is neither written
                // nor reported to listeners.
                if (!TextUtils.isEmpty(value)) {
                    VersionedConfig cfg = new VersionedConfig(name);
                    cfg.version = Integer.valueOf(config.getString("version"));
                    // A name such as "../x" builds a path whose canonical parent is not the config
                    // directory, so that entry is dropped before anything is written.
                    if (!isInConfigDir(cfg)) {
                        continue;
                    }
                    cfg.save(value.getBytes());
                    results.add(cfg);
                }
            }
            // The array holds only the saved entries. It may be empty, and callers treat an empty
            // array as success, unlike null.
            VersionedConfig[] result = new VersionedConfig[results.size()];
            results.toArray(result);
            return result;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The canonical parent must equal the canonical config directory, so subdirectories are
     * rejected as well. An IOException during resolution counts as outside.
     */
    private static boolean isInConfigDir(VersionedConfig cfg) {
        try {
            File base = new File(OnlineConfigManager.configDir).getCanonicalFile();
            File target = new File(VersionedConfig.buildPath(cfg)).getCanonicalFile();
            return base.equals(target.getParentFile());
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns null at once when targetKeys is null. Otherwise it returns whatever parseConfigs
     * makes of the POST response.
     */
    public static VersionedConfig[] fetchConfigs(Context context, final List<String> targetKeys) {
        if (targetKeys == null) {
            return null;
        }
        UpdateQuery params = new UpdateQuery() {
            @Override
            public void injectExtraData(org.json.JSONObject parent) {
                try {
                    org.json.JSONObject versionMap = new org.json.JSONObject();
                    for (String key : targetKeys) {
                        // The version sent is the larger of the local file's version and the
                        // built-in table's. For example, a file "k_#_5.config" and a table entry
                        // of 3 send 5.
                        VersionedConfig localConfig = VersionedConfig.findLatest(key, false);
                        int version = OnlineConfigManager.getInstance().getVersion(key);
                        if (localConfig != null) {
                            version = Math.max(localConfig.version, version);
                        }
                        versionMap.put(key, version);
                    }
                    // A JSONException anywhere in this block is swallowed, so the request still
                    // goes out, only without the "keys" object.
                    parent.put("keys", versionMap);
                } catch (JSONException e) {
                }
            }
        };
        HttpRequest request = new HttpRequest();
        request.path = "/v1/app/config";
        request.body = params.toJsonString(context).getBytes();
        return parseConfigs(context, HttpUtils.post(request));
    }
}
