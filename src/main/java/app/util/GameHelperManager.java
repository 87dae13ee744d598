/*
 * Keeps a list of game entries that arrives as a JSON array through online configuration, is
 * cached in SharedPreferences, and is parsed when the instance is built. The listener from
 * getListener receives config updates. For the matching key it reads the file named by the value
 * and posts a SaveTask, which commits the JSON and replaces games on the handler's thread. The
 * eager singleton reads preferences through FileManagerApplication.getInstance(), so the
 * application instance must exist before this class loads.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import app.config.OnlineConfigManager;

import com.melsavio.filemanager.FileManagerApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameHelperManager {

    public static GameHelperManager instance = new GameHelperManager();
    public SharedPreferences prefs;
    private static final String SP_KEY = "gamehelpers_filemanager";
    public List<GameEntry> games;

    public OnlineConfigManager.ConfigListener listener;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the singleton. That
     * thread must have a Looper, and SaveTask runs on it.
     */
    public Handler handler = new Handler();

    public GameHelperManager() {
        // The lambda forwards (key, type, path) to onConfigChanged. type is only logged there.
        listener = (key, type, path) -> onConfigChanged(key, type, path);
        prefs = FileManagerApplication.getInstance().getSharedPreferences("GameHelper",
                Context.MODE_PRIVATE);
        String json = prefs.getString(SP_KEY, "");
        games = parseGames(json);
    }

    public static GameHelperManager getInstance() {
        return instance;
    }

    public OnlineConfigManager.ConfigListener getListener() {
        return listener;
    }

    private void onConfigChanged(String key, int type, String value) {
        Log.i("Rowan", key + "_" + type + "_" + value);

        // Only updates for the gamehelpers_filemanager key are handled; all others are dropped.
        if (!TextUtils.equals(key, SP_KEY)) {
            return;
        }
        File config = new File(value);
        // The file is read on the calling thread. If it cannot be read, json is null: putString
        // with null removes the stored key, and parseGames yields an empty list.
        String json = readString(config);
        Log.i("Rowan", "content=" + json);
        handler.post(new SaveTask(json));
    }

    public class SaveTask implements Runnable {
        public final String json;

        public SaveTask(String json) {
            this.json = json;
        }

        @Override
        public void run() {
            // commit writes synchronously, so the JSON is saved before games is replaced.
            prefs.edit().putString(SP_KEY, json).commit();
            games = parseGames(json);
        }
    }

    public final List<GameEntry> parseGames(String json) {
        List<GameEntry> temp = new ArrayList<>();
        try {
            // Empty or null JSON gives an empty list, never null.
            if (TextUtils.isEmpty(json)) return temp;
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                // A non-object element or invalid JSON throws and ends the loop. Entries parsed
                // before that point are still returned.
                JSONObject obj = (JSONObject) jsonArray.get(i);

                GameEntry entry = new GameEntry();

                // A key that is absent leaves the matching field null.
                if (obj.has("name")) {
                    entry.name = obj.getString("name");
                }
                if (obj.has("description")) {
                    entry.description = obj.getString("description");
                }
                if (obj.has("app_id")) {
                    entry.appId = obj.getString("app_id");
                }
                if (obj.has("logo_url")) {
                    entry.logoUrl = obj.getString("logo_url");
                }
                if (obj.has("download_url")) {
                    entry.downloadUrl = obj.getString("download_url");
                }
                temp.add(entry);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return temp;
    }

    public List<GameEntry> getGames() {
        return games;
    }

    public static class GameEntry {
        public String name;// 名称
        public String description;// 介绍
        public String appId;// AppId
        public String logoUrl;// Logo地址
        public String downloadUrl;// 下载地址

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            // Produces {name,description,appId,logoUrl,downloadUrl,}, with null fields printed as
            // null.
            builder.append("{").append(name).append(",").append(description).append(",").append(appId).append("," +
                    "").append(logoUrl).append(",").append(downloadUrl).append(",}");
            return builder.toString();
        }
    }

    public static byte[] readBytes(File configFile) {
        byte[] buffer = null;
        FileInputStream fis = null;
        FileChannel fc = null;
        try {
            fis = new FileInputStream(configFile);
            fc = fis.getChannel();
            // The buffer is sized to the file length, which must fit in an int.
            buffer = new byte[(int) fc.size()];
            fc.read(ByteBuffer.wrap(buffer));
        } catch (Exception e) {
            // return whatever was read, or null
        } finally {
            if (fc != null) {
                try {
                    fc.close();
                } catch (IOException e) {

                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {

                }
            }
        }
        // Null means the file could not be opened. A read failure after allocation returns the
        // buffer as it stands.
        return buffer;
    }

    public static String readString(File config) {
        byte[] bytes = readBytes(config);
        if (bytes != null) {
            // The bytes are decoded with the platform default charset, which is UTF-8 on Android.
            return new String(bytes);
        }
        return null;
    }
}
