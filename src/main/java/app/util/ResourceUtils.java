/*
 * Resolves resources through the application context and turns raw error messages into localized
 * text. All lookups share one static context captured when the class loads, so the application
 * instance must exist before any member is used. translateError scans errorMessageMap for a key
 * contained in the message and fetches its string. The remaining helpers fetch dimensions,
 * strings, colors and drawables by id or by name, substituting a default file icon or placeholder
 * text when a name does not resolve.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.R;

import java.util.HashMap;
import java.util.Set;

public class ResourceUtils {
    public static final Context appContext = FileManagerApplication.getInstance().getApplicationContext();

    public static int getDimensionPixels(int resId) {
        int result;
        result = appContext.getResources().getDimensionPixelSize(resId);
        return result;
    }

    public static String getString3(int resId) {
        String result;
        result = appContext.getResources().getString(resId);
        return result;
    }

    public static String getFormattedString(int resId, Object obj) {
        String result;
        result = appContext.getResources().getString(resId, obj);
        return result;
    }

    /**
     * getIdentifier returns 0 for an unknown name, and that case or a thrown exception yields the
     * screen-mode default file icon.
     */
    public static int getDrawableIdByName(String name) {
        int result;
        try {
            result = appContext.getResources().getIdentifier(name, "drawable", appContext.getPackageName());
            if (result == 0) {
                result = getDefaultFileIcon();
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = getDefaultFileIcon();
        }
        return result;
    }

    /**
     * Any screenMode other than 0 selects the large icon.
     */
    public static int getDefaultFileIcon() {
        int result;
        if (DisplayUtils.screenMode != 0) {
            result = R.drawable.file_large;
        } else {
            result = R.drawable.file_small;
        }
        return result;
    }

    /**
     * An unknown name resolves to id 0, whose lookup throws, so the result is the literal unknown.
     */
    public static String getStringByName(String resId) {
        String result;
        try {
            int tmp;
            tmp = appContext.getResources().getIdentifier(resId, "string", appContext.getPackageName());
            result = getString3(tmp);
        } catch (Exception e) {
            e.printStackTrace();
            result = "unknown";
        }
        return result;
    }

    /**
     * Works in two passes. Each view is first measured with unspecified size (0 specs) and the
     * widest measured width is kept; then every view's layout width is set to it, so the views
     * line up at the widest one. All ids must exist in container, and a widest width of 0 leaves
     * the views unchanged.
     */
    public static void equalizeWidths(View container, int[] resIds, boolean autoAdaptWidth) {
        int maxWidth = 0;
        int i = 0;
        for (int ids : resIds) {
            View view = container.findViewById(ids);
            view.measure(0, 0);
            int width = view.getMeasuredWidth();
            if( width > maxWidth )
                maxWidth = width;
        }
        if( maxWidth <= 0 )
            return;
        int length = resIds.length;
        ViewGroup.LayoutParams layoutParams;
        while (i < length) {
            View tmp = container.findViewById(resIds[i]);
            if (autoAdaptWidth) {
                layoutParams = tmp.getLayoutParams();
            } else {
                layoutParams = tmp.getLayoutParams();
            }
            layoutParams.width = maxWidth;
            tmp.setLayoutParams(layoutParams);
            i++;
        }
    }

    /**
     * Keys are case-sensitive substrings looked for in exception messages; several spellings of
     * the same condition, such as the four timeout forms, map to one string resource.
     */
    public static final HashMap<String, Integer> errorMessageMap = new HashMap<String, Integer>() {
        private static final long serialVersionUID = 1L;

        {
            // 只读错误
            put("Read-only file system", R.string.error_ro_file_system);

            // 压缩包密码错误
            put("Wrong Password", R.string.error_wrong_password);

            //crc 校验失败
            put("crcError", R.string.error_crc_check_fail);

            // 没有读取权限
            put("Permission Deny", R.string.error_no_permission);
            put("Permission denied", R.string.error_no_permission);
            put("Access is denied", R.string.error_no_permission);

            // wifi相关错误
            put("net not connected", R.string.error_no_wifi_connected);

            //favorite item
            put("item already in collection", R.string.error_collection_item_exist);
            put("collection item num over limit", R.string.error_collection_item_too_many);
            put("item is not in collection", R.string.error_collection_item_not_exist);

            //workgroup
            put("Invalid operation for workgroups", R.string.error_can_not_opt_workgroups);

            // 连接失败
            put("timeout", R.string.error_timedout);
            put("timedout", R.string.error_timedout);
            put("time out", R.string.error_timedout);
            put("timed out", R.string.error_timedout);
            put("Failed to connect:", R.string.error_failed_connect);
            put("failed to connect to", R.string.error_failed_connect);

            // 不是压缩文件
            put("not a zip file", R.string.error_bad_file);

            put("unknown user name or bad password", R.string.error_auth_wrong);
            put("No space left", R.string.error_no_space);

            // 文件正在被占用
            put("it is being used by another process", R.string.error_file_being_used);

            put("No such file or directory", R.string.error_node_not_exist);
            put("Unable to resolve host", R.string.error_unable_to_resolve_host);
            put("same name node exist", R.string.error_file_already_exist);
            put("dest node not exist", R.string.error_node_not_exist);
            put("No Activity found", R.string.error_no_app_can_open);
            put("file not exist", R.string.error_node_not_exist);
        }
    };

    /**
     * Empty or null input gives empty text, as does a message matching no key. HashMap iteration
     * order is unspecified, so a message containing two keys, such as failed to connect to host:
     * timed out, may translate to either resource.
     */
    public static String translateError(String error) {
        String trans = "";
        if (TextUtils.isEmpty(error)) {
            return trans;
        }
        Set<String> keys = errorMessageMap.keySet();
        for (String key : keys) {
            if (error.contains(key)) {
                trans = getString3(errorMessageMap.get(key));
                break;
            }
        }
        return trans;
    }

    public static int getColor2(int colorId) {
        return appContext.getResources().getColor(colorId);
    }

    public static int getInteger2(int id){
        return  appContext.getResources().getInteger(id);
    }
}
