/*
 * Collects static helpers that classify the running device, measure its screen and format small
 * values for the UI. Screen sizes are cached in the public static points windowSize,
 * visibleFrameSize and fullScreenSize. When isPhoenixMode is false, getScreenSize and
 * getVisibleFrameSize fill the first two lazily. When it is true, both methods defer to
 * getDisplaySize, which computes windowSize and fullScreenSize together. resetScreenCache clears
 * windowSize and visibleFrameSize so the next call measures again. Device checks such as
 * isNonNavDevice, isListedDevice and isNormalDevice combine model-name lists, UI mode, touchscreen
 * and telephony queries.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.R;
import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.core.SmbNode;
import com.melsavio.filemanager.views.PEditTextName;
import com.melsavio.phone.fragment.ActionFragment;

import app.desktop2.DocumentTreeFile;
import app.desktop2.FileNode;
import app.error.ErrorInfo;
import app.media.ImageUtils;
import app.model.ClickEvent;
import app.device.NetworkUtils;
import app.storage.StorageConfig;
import app.tv.TvDeviceBlacklist;
import app.tv.TvDeviceList;
import compat.PhoenixCompat;
import compat.ReflectUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceUtils {
    /**
     * Null until getScreenSize or getDisplaySize fills it. resetScreenCache sets it back to null
     * only outside PhoenixCompat mode.
     */
    public static Point windowSize;
    public static Point visibleFrameSize;
    /**
     * Only getDisplaySize writes this field, and resetScreenCache never clears it, so once
     * computed it stays for the life of the process.
     */
    public static Point fullScreenSize;
    /**
     * Shared by hideKeyboard and showKeyboard. It is fetched from the context of the first view
     * passed in and then reused for every later call.
     */
    public static InputMethodManager inputMethodManager;

    /**
     * Returns false when PhoenixCompat has no instance. Otherwise it reports that instance's main
     * switch.
     */
    public static boolean isPhoenixMode() {
        if (PhoenixCompat.getInstance() == null) {
            return false;
        }
        return PhoenixCompat.getInstance().isMainSwitchOn();
    }

    /**
     * The added 0.5f rounds to nearest when the caller casts to int. For example, 3dp at density
     * 1.5 gives 4.5 + 0.5 = 5.0, which casts to 5 rather than 4. Callers that keep the float get a
     * value 0.5 higher.
     */
    public static float dpToPx(Resources resources, float dp) {
        final float scale = resources.getDisplayMetrics().density;
        return dp * scale + 0.5f;
    }

    /**
     * scaledDensity includes the user's font scale, so the result follows the font-size setting as
     * well as screen density. Unlike dpToPx, no rounding offset is added.
     */
    public static float spToPx(Resources resources, float sp) {
        final float scale = resources.getDisplayMetrics().scaledDensity;
        return sp * scale;
    }

    public static void hideKeyboard(View theView) {
        if (inputMethodManager == null)
            inputMethodManager = (InputMethodManager) theView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden for the whole window the view belongs to, not just the view
        // itself.
        inputMethodManager.hideSoftInputFromWindow(theView.getWindowToken(), 0);
    }

    public static boolean isTvMode(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        // The UI-mode type bits are masked out first so that night-mode and other flags in uiMode
        // do not affect the comparison.
        if ((configuration.uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION) {
            return true;
        }
        return false;
    }

    /**
     * The order of checks decides the result. A model on the blacklist (compared in upper case)
     * always returns false, even in TV mode. Otherwise TV UI mode or a missing touchscreen returns
     * true. A model in TvDeviceList (compared in lower case) returns true only if it has no phone
     * radio. Any other device returns false.
     */
    public static boolean isNonNavDevice(Context context) {
        if (TvDeviceBlacklist.blacklist.contains(Build.MODEL.trim().toUpperCase())) {
            return false;
        }
        if (isTvMode(context)) {
            return true;
        }
        if (!hasTouchscreen(context))
            return true;
        List<String> deviceList = TvDeviceList.devices;
        String deviceName = Build.MODEL;
        String deviceLowerCase = deviceName.trim().toLowerCase();
        if (deviceList.contains(deviceLowerCase)) {
            return !hasTelephony(context);
        }
        return false;
    }

    public static final String[] gamePackages = new String[]{
            "com.tencent.tmgp.sgame",
            "com.happyelements.AndroidAnimal",
            "com.qqgame.hlddz"
    };

    /**
     * Uses the same upper-cased blacklist lookup as the first step of isNonNavDevice, so a listed
     * model is never non-nav and never counts as normal.
     */
    public static boolean isListedDevice() {
        if (TvDeviceBlacklist.blacklist.contains(Build.MODEL.trim().toUpperCase())) {
            return true;
        }
        return false;
    }

    public static boolean canResolveIntent(Context context, Intent intent) {
        // Returns true when at least one activity matches the intent.
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
        if (list.size() > 0)
            return true;
        else
            return false;
    }

    public static boolean isPhoenixOs() {
        // A missing property gives null and so returns false. Otherwise the value must equal the
        // literal exactly, including case.
        String property = PhoenixCompat.getSystemProperty("ro.phoenix.os.branch");
        return property != null && property.equals("PhoenixOne");
    }

    /**
     * Screens over 7 inches always count as large. Screens over 5.5 inches count only without
     * telephony. For example, an 8-inch tablet gives true, a 6-inch phone gives false and a 6-inch
     * device without a radio gives true.
     */
    public static boolean isLargeScreen(Activity activity) {
        float screenInch = UsageStats.getScreenInch(activity);
        if (screenInch > 7)
            return true;
        return screenInch > 5.5 && !hasTelephony(activity);
    }

    /**
     * Coordinates are screen-absolute and both edges are inclusive. The check uses the measured
     * size, so a view that has not been measured yet covers only its top-left point.
     */
    public static boolean isPointInView(int x, int y, View view) {
        if (view == null)
            return false;
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int viewX = location[0];
        int viewY = location[1];

        return (x >= viewX && x <= viewX + view.getMeasuredWidth()
                && y >= viewY && y <= viewY + view.getMeasuredHeight());
    }

    public static boolean isNarrowNavigation(Activity activity) {
        Point size = ScreenUtils.getDisplayMetricsSize(activity);
        // This stores max(width / 6, minimum nav width) in StorageConfig.navigationWidth as a side
        // effect. For example, 1080px / 6 = 180; with a 200px minimum it stores 200 and returns
        // true.
        int w = size.x / 6;
        int navigationWidth = activity.getResources().getDimensionPixelSize(R.dimen.navigation_min_width);
        if (w < navigationWidth)
            StorageConfig.navigationWidth = navigationWidth;
        else
            StorageConfig.navigationWidth = w;

        return w < navigationWidth;
    }

    /**
     * Returns 0 whenever any reflective step or the resource lookup throws.
     */
    public static int getNavigationBarHeight(Context context) {
        int height = 0;
        int resourceId = 0;
        try {
            Class<?> rClass = Class.forName("com.android.internal.R$dimen");
            Object object = rClass.newInstance();
            // The field holds a resource id, which is turned into a string here and parsed back
            // into an int.
            String heightStr = rClass.getField("navigation_bar_height").get(object).toString();
            resourceId = Integer.parseInt(heightStr);
            height = context.getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            ErrorHandler.ignoreException(e);
        }
        return height;
    }

    /**
     * 是否为普通设备
     */
    public static boolean isNormalDevice(Context context) {
        // All three checks must be false: PhoenixCompat mode is off, the device is not non-nav and
        // the model is not on the blacklist.
        return !isPhoenixModeActive() && !isNonNavDevice(context) && !isListedDevice();
    }

    /**
     * Outside PhoenixCompat mode, the first measurement is cached and returned unchanged, even
     * after a rotation, until resetScreenCache clears it.
     */
    public static Point getScreenSize(Activity activity) {
        if (!isPhoenixMode()) {
            if (windowSize == null) {
                windowSize = new Point();
                DisplayMetrics metrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                windowSize.x = metrics.widthPixels;
                windowSize.y = metrics.heightPixels;
            }
            return windowSize;
        } else {
            return getDisplaySize(activity);
        }
    }

    public static Point getVisibleFrameSize(Activity activity) {
        if (!isPhoenixMode()) {
            if (visibleFrameSize == null) {
                visibleFrameSize = new Point();
                Rect rect = new Rect();
                // The visible display frame is the part of the window not covered by system
                // decorations such as the status bar.
                activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                visibleFrameSize.x = rect.width();
                visibleFrameSize.y = rect.height();
            }
            return visibleFrameSize;
        } else {
            return getDisplaySize(activity);
        }
    }

    public static boolean isYetiDevice() {
        // The comparison with Build.DEVICE ignores case.
        boolean isYeti = "yeti".equalsIgnoreCase(Build.DEVICE);
        return isYeti;
    }

    /**
     * 是否为 yeti 渠道
     */
    public static boolean isYetiChannel() {
        Context context = FileManagerApplication.getInstance();
        // Compares the channel string resource exactly, including case.
        boolean isChannel = context.getResources().getString(R.string.umeng_channel).equals("lenovo_yeti");
        if (isChannel) {
            return true;
        }
        return false;
    }

    /**
     * The first answer is stored as "Y" or "N" under KEY_ORING_LANG, so later locale changes do
     * not change the result. For example, if the first run is in zh_CN, "Y" is stored and the
     * method keeps returning true after a switch to en_US.
     */
    public static boolean isChineseLocale() {
        Context context = FileManagerApplication.getInstance();
        String orignalLang = PreferenceStore.getStringWithMigration(context, "KEY_ORING_LANG", null);
        if (TextUtils.isEmpty(orignalLang)) {
            Locale locale = Locale.getDefault();
            String language = locale.getLanguage(); // zh
            String country = locale.getCountry(); // CN
            if ("zh".equalsIgnoreCase(language.trim()) && "cn".equalsIgnoreCase(country.trim())) {
                PreferenceStore.putString(context, "KEY_ORING_LANG", "Y");
                return true;
            } else {
                PreferenceStore.putString(context, "KEY_ORING_LANG", "N");
            }
        } else {
            if (orignalLang.equals("Y"))
                return true;
        }

        return false;
    }

    /**
     * A null argument is ignored and IOException is swallowed. Runtime exceptions thrown by close
     * still propagate.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {

        }
    }

    public static void updateAdAvoidance(Context context) {
        // If the property is missing, the default "def" becomes "DEF". Each list entry is matched
        // as a substring of the upper-cased name and is not itself trimmed or upper-cased.
        String deviceName = SystemPropertyReader.getSystemProperty("ro.product.device",
                "def").toUpperCase();
        String[] arr = loadAvoidAdList(context);
        if (arr != null) {
            // The first matching entry stores true and returns. If no entry matches, or the list
            // is null, the flag is stored as false.
            for (String str : arr) {
                if (deviceName.contains(str)) {
                    PreferenceStore.putBoolean(context, "sp_key_avoid_ad",
                            true);
                    return;
                }
            }
        }
        PreferenceStore.putBoolean(context, "sp_key_avoid_ad",
                false);
    }


    /**
     * A non-empty stored preference takes priority over the bundled asset. The text is split on
     * commas, for example "AB,CD" gives {"AB", "CD"}, and null is returned when both sources are
     * empty.
     */
    public static String[] loadAvoidAdList(Context context) {
        String avoidAdList = PreferenceStore.getString2(context,
                "lenovo_avoid_ad");
        if (TextUtils.isEmpty(avoidAdList)) {
            BufferedInputStream bufferedInputStream = null;
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                bufferedInputStream = new BufferedInputStream(context
                        .getAssets().open("lenovo_avoid_ad"));
                final byte[] buffer = new byte[4096];
                int read;
                // The loop ends when read returns -1 at the end of the stream.
                while ((read = bufferedInputStream.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            } catch (IOException e) {
                Log.e("", "IOException :" + e.getMessage());
            } finally {
                closeQuietly(bufferedInputStream);
            }
            // whatever was read, even after a failure, is used
            avoidAdList = out.toString();
        }
        return (!TextUtils.isEmpty(avoidAdList)) ? avoidAdList.split(",") : null;
    }


    /**
     * Returns true only when the whole string is one or more whitespace characters, so "" returns
     * false. The pattern is compiled again on every call.
     */
    public static boolean isBlank(String input) {
        String blank = "\\s+";
        Pattern pattern = Pattern.compile(blank);
        Matcher matcher = pattern.matcher(input);
        return matcher.matches();
    }

    /**
     * Null or empty input is returned as it is. For example, ("abcdef", 3) gives "abc...", which
     * is maxLen + 3 characters long.
     */
    public static String ellipsizeText(String src, int maxLen) {
        return TextUtils.isEmpty(src) || src.length() <= maxLen ? src
                : (src.substring(0, maxLen) + "...");
    }

    /**
     * Reads the current display metrics on every call, without caching.
     */
    public static int getScreenWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * Orientation comes from the portrait flag of MainActivity's current ActionFragment. Any other
     * activity or fragment is treated as landscape. A size already cached for that orientation is
     * returned without measuring again.
     */
    public static Point getDisplaySize(Activity activity) {
        boolean isPortrait = false;
        if (activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity;
            Object fragment = mainActivity.getCurrentFragment();
            if (fragment instanceof ActionFragment) {
                isPortrait = ((ActionFragment) fragment).portrait;
            }
        }
        if (isPortrait) {
            if (windowSize != null)
                return windowSize;
        } else if (fullScreenSize != null)
            return fullScreenSize;
        DisplayMetrics metrics = new DisplayMetrics();
        try {
            Resources resources = activity.getResources();
            Class<?> clazz = resources.getClass();
            // Tries the reflective getFullScreenDisplayMetrics on the Resources object first. If
            // that fails, the default display metrics are used instead.
            Method method = clazz.getMethod("getFullScreenDisplayMetrics");
            metrics = (DisplayMetrics) method.invoke(resources);
        } catch (Exception e) {
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        }
        // The reflective call may return null. In that case neither cache is updated, and the
        // result is whatever the cache for this orientation already held.
        if (metrics != null) {
            // the size for the other orientation swaps width and height, corrected by the navigation bar
            int naviHeight = getNavigationBarHeight(activity);
            if (isPortrait) {
                windowSize = new Point(metrics.widthPixels, metrics.heightPixels);
                // For example, portrait metrics of 1080×1920 with a 120px navigation bar give
                // windowSize 1080×1920 and fullScreenSize 2040×960.
                fullScreenSize = new Point(metrics.heightPixels + naviHeight, metrics.widthPixels - naviHeight);
            } else {
                windowSize = new Point(metrics.heightPixels + naviHeight, metrics.widthPixels - naviHeight);
                fullScreenSize = new Point(metrics.widthPixels, metrics.heightPixels);
            }
        }
        return isPortrait ? windowSize : fullScreenSize;

    }

    /**
     * Takes milliseconds. For example, 3,725,000 ms is 3725 s, which is 62 min 5 s and then 1 h 2
     * min, giving "1" + hour unit + "2" + minute unit; seconds are dropped whenever hours are
     * shown. 45,000 ms gives "45 " + second unit, and 0 gives "0 " + second unit.
     */
    public static String formatDuration(Context context, Long duration) {
        duration = duration / 1000;
        Long sec = duration;
        Long min = 0L;
        if (sec >= 60) {
            min = sec / 60;
            sec = sec % 60;
        }

        Long diff = 0L;
        if (min >= 60) {
            diff = min / 60;
            min = min % 60;
        }

        String durationStr = "";
        if (diff > 0)
            durationStr = diff + context.getString(R.string.unit_hour);
        if (durationStr.equals("")) {
            if (min > 0) {
                durationStr = min + context.getString(R.string.unit_minute);
                if (sec > 0) {
                    durationStr += sec + " " + context.getString(R.string.unit_sec);
                }
            } else {
                durationStr = sec + " " + context.getString(R.string.unit_sec);
            }
        } else {
            if (min > 0) {
                durationStr += min + context.getString(R.string.unit_minute);
            }
        }
        return durationStr;
    }

    /**
     * fullScreenSize is never cleared here. In PhoenixCompat mode nothing is cleared.
     */
    public static void resetScreenCache() {
        if (!isPhoenixMode()) {
            windowSize = null;
            visibleFrameSize = null;
        }
    }

    public static boolean isPackageInstalled(String packageName) {
        if (TextUtils.isEmpty(packageName))
            return false;
        PackageManager pm = FileManagerApplication.getInstance().getPackageManager();
        try {
            // getApplicationInfo throws NameNotFoundException for a package that is not installed,
            // and that exception is turned into false.
            pm.getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            // not installed
        }
        return false;
    }


    public static double getDistance(double x1, double y1, double x2, double y2) {
        return Math.sqrt(((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2)));
    }


    /**
     * Measures the direction from the first point to the second, in degrees, starting from the +y
     * axis and turning toward −x. From (0,0), the point (0,1) gives 0°, (−1,0) gives 90° (atan(−∞)
     * = −π/2, taken as an absolute value), (0,−1) gives 180° and (1,0) gives 270° (2π − π/2). Two
     * identical points give NaN from 0/0.
     */
    public static double getAngle(double x1, double y1, double x2, double y2) {
        double dx = x2 - x1;
        double dy = y2 - y1;
        double degree;
        if (dx > 0) {
            if (dy >= 0) {
                degree = Math.atan(dx / dy);
                degree = Math.PI * 2 - degree;
            } else {
                degree = Math.atan(dx / dy);
                degree = Math.PI - degree;
            }
        } else {
            if (dy >= 0) {
                degree = Math.atan(dx / dy);
                degree = Math.abs(degree);
            } else {
                degree = Math.atan(dx / dy);
                degree = Math.PI - degree;
            }
        }
        return (Math.toDegrees(degree));


    }

    public static boolean isPhoenixModeActive() {
        return isPhoenixMode();
    }

    /**
     * True when Phoenix OS runs this activity in its desktop (windowed) mode.
     */
    public static boolean isDesktopMode(Activity activity) {
        return PhoenixCompat.getInstance() != null && PhoenixCompat.getInstance().isDesktopMode(activity);
    }

    /**
     * No known device here needs its USB copies slowed down.
     */
    public static boolean isThrottledDevice() {
        return false;
    }

    /**
     * Phoenix OS, a desktop system, keeps no ringtone folders in the personal space.
     */
    public static boolean hidesRingtoneFolders() {
        return hasPhoenixService();
    }

    /**
     * Checks only that a PhoenixCompat instance exists. Unlike isPhoenixMode, it ignores the main
     * switch.
     */
    public static boolean hasPhoenixService() {
        return (PhoenixCompat.getInstance() != null);
    }

    public static String getLocaleTag() {
        Locale locale = Locale.getDefault();
        // Produces values such as "zh_CN". A locale with no country gives a trailing underscore,
        // as in "en_".
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    public static boolean isPhoenixOsDevice() {
        return isPhoenixOs();
    }

    public static boolean hasOsService() {
        return hasPhoenixService();
    }

    public static boolean isMainThread() {
        return (Looper.myLooper() == Looper.getMainLooper());
    }

    /**
     * Only the presence of a public Build.hasSmartBar method is tested; the method is not called.
     * getMethod throws instead of returning null, so a missing method leads to false.
     */
    public static boolean hasSmartBar() {
        try {
            Method method = Build.class.getMethod("hasSmartBar");
            return method != null;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Counts upward from 1 and returns the first value that every entry divides. For example, {4,
     * 6} returns 12 after failing at 1 through 11. An entry of 0 throws ArithmeticException, and 1
     * is returned if nothing divides before Integer.MAX_VALUE.
     */
    public static int lcmOf(int[] numbers) {
        int result;
        for (result = 1; result < Integer.MAX_VALUE; result++) {
            int count = numbers.length;
            while (count > 0) {
                int counta = 0;
                for (int i = 0; i < numbers.length; i++) {
                    if (result % numbers[i] == 0) {
                        counta++;
                    } else {
                        break;
                    }
                }
                if (counta == numbers.length && result > 0) {
                    return result;
                }
                count--;
            }
        }
        return 1;
    }

    public static boolean hasTelephony(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // PHONE_TYPE_NONE means the device has no phone radio.
        if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
            return false;
        return true;
    }

    public static boolean hasTouchscreen(Context context) {
        PackageManager pm = context.getPackageManager();
        if (pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN))
            return true;
        return false;
    }

    public static void showKeyboard(View theView) {
        if (inputMethodManager == null)
            inputMethodManager = (InputMethodManager) theView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(theView, 0);
    }

    public static void requestFocusDelayed(final View theView) {
        // Posting defers the request to a later pass of the view's UI-thread message queue instead
        // of running it immediately.
        theView.post(new Runnable() {
            @Override
            public void run() {
                theView.requestFocus();
            }
        });
    }

    public static void requestFocusFromTouchDelayed(final View theView) {
        // Same deferral as requestFocusDelayed, but uses requestFocusFromTouch, which also leaves
        // touch mode when the view can take focus that way.
        theView.post(new Runnable() {
            @Override
            public void run() {
                theView.requestFocusFromTouch();
            }
        });
    }

    public static String getAppVersion() {
        PackageInfo info;
        try {
            info = FileManagerApplication.getInstance().getPackageManager()
                    .getPackageInfo(FileManagerApplication.getInstance().getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // "0" is returned when the app's own package cannot be found.
            return "0";
        }
    }

    public static boolean isLocalPath(String path) {
        // Any path that FileNode.fromPath does not turn into a DocumentTreeFile counts as local.
        return !(FileNode.fromPath(path) instanceof DocumentTreeFile);

    }

    /**
     * Returns true when there is no connection, after showing the error with errDetail. Returns
     * false when connected, without showing anything.
     */
    public static boolean checkNetworkConnected(Context context, String errDetail) {
        if (!NetworkUtils.isConnected(context)) {
            ErrorHandler.showError(context,
                    new ErrorInfo(context.getString(R.string.error_no_wifi_connected),
                            errDetail, 3));
            return true;
        }
        return false;
    }

    public static int getNameError(String newName) {
        // This returns a string resource id for the error, or -1 when the name is acceptable.
        // Length follows StringWidth.displayWidth (wide characters count twice), not String.length.
        if (TextUtils.isEmpty(newName)) {
            return R.string.error_empty_name;
        } else if (StringWidth.displayWidth(newName) > PEditTextName.maxLength) {
            return R.string.error_too_long_name;
        }

        return -1;
    }

    public static void showDamagedImageWarning(FileNode file, Context context) {
        // Only image nodes are checked. SmbNode files are skipped, and a toast appears only when
        // ImageUtils has recorded a decode failure for the file's URI.
        if (file.getIconType() == MimeTypeHelper.MimeCategory.IMAGE) {
            if (file instanceof SmbNode)
                return;
            if (ImageUtils.isDecodeFailed(file.getUri()))
                Toast.makeText(context, R.string.image_damaged, Toast.LENGTH_SHORT)
                        .show();
        }
    }

    /**
     * 获取dialog或者menu的宽度
     */
    @SuppressLint("InflateParams")
    public static int measureMenuWidth(Context context, List<ClickEvent> events) {
        int maxLength = 0;
        if (events != null) {
            // Inflates the menu row layout once so every title is measured with the exact text
            // paint that the rows use.
            View view = LayoutInflater.from(context).inflate(R.layout.menu_list_item, null);
            TextView itemTv = (TextView) view.findViewById(R.id.item_title);

            TextPaint paint = itemTv.getPaint();
            for (ClickEvent ce : events) {
                int curlen = (int) paint.measureText(ce.title);
                if (maxLength < curlen) {
                    maxLength = curlen;
                }
            }
        }
        // The width is the widest title plus the item padding and the background padding on both
        // sides, raised to at least drop_down_list_width. With null or empty events, only the
        // padding is counted before that minimum applies.
        int navWidth = maxLength + context.getResources().getDimensionPixelSize(R.dimen.menu_padding_lr)
                * 2 + context.getResources().getDimensionPixelSize(R.dimen.menu_bg_padding_lr) * 2;
        int dw = context.getResources().getDimensionPixelSize(R.dimen.drop_down_list_width);
        if (navWidth <= dw) {
            navWidth = dw;
        }
        return navWidth;
    }

    public static Drawable getBadgedIcon(Context context, Drawable drawable, int userId) {
        // Calls PackageManager's getGhostIcon reflectively with the drawable and user id, and
        // casts the result to Drawable.
        return (Drawable) ReflectUtil.invokeInstance(context.getPackageManager(), "getGhostIcon", new Class<?>[]{Drawable.class, int.class},
                new Object[]{drawable, userId});
    }

    /**
     * Splits text over two lines when it is more than five characters longer than the first line
     * that fits. The first line keeps the prefix that fits grid_item_text_max_len. The rest is
     * ellipsized in the middle so that the end of the name, such as an extension, stays visible.
     * Shorter input is returned unchanged.
     */
    public static String ellipsizeGridText(Context context, TextPaint paint, String input) {
        float textWidth = context.getResources().getDimensionPixelSize(R.dimen.grid_item_text_max_len);
        String start = (String) TextUtils.ellipsize(input, paint, textWidth, TextUtils.TruncateAt.END);
        if (input.length() > start.length() + 5) {
            // first line keeps the raw prefix, the rest is ellipsized in the middle
            String end = (String) TextUtils.ellipsize(input.substring(start.length()), paint, textWidth, TextUtils.TruncateAt.MIDDLE);
            return input.substring(0, start.length()) + "\n" + end;
        }
        return input;
    }

    /**
     * Plain holder for the values that getDeviceInfo fills in. Its text fields start as empty
     * strings rather than null.
     */
    public static class DeviceInfo {
        public Point screenSize;
        public String resolutionText = "";
        public String densityText = "";
        public float density;

        public String memoryInfo = "";
        public String storageInfo = "";
        public String cpuInfo = "";
    }

    public static DeviceInfo getDeviceInfo(Context context) {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.screenSize = ScreenUtils.getScreenSize(context);
        // Uses the form "W * H", for example "1080 * 1920", while getResolution uses "1080x1920".
        deviceInfo.resolutionText = deviceInfo.screenSize.x + " * " + deviceInfo.screenSize.y;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        DecimalFormat decimalFormat = new DecimalFormat(FileUtils.buildDecimalPattern(2));
        // The density value is formatted with two decimal places by a pattern from FileUtils, and
        // it is inserted into the string resource next to the dpi value.
        deviceInfo.densityText = context.getResources().getString(R.string.density_value, displayMetrics.densityDpi
                , decimalFormat.format(displayMetrics.density));

        deviceInfo.memoryInfo = ProcessorInfo.getCpuHardware();
        deviceInfo.storageInfo = MemoryUtils.getTotalMemoryText(context);
        deviceInfo.cpuInfo = ProcessorInfo.getMaxCpuFreq();

        return deviceInfo;
    }

    // Device facts the server requests (app.update) report; each is null when the device hides it.
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getResolution(Context context) {
        // Uses the form "WxH", for example "1080x1920".
        Point size = ScreenUtils.getScreenSize(context);
        return size.x + "x" + size.y;
    }

    public static int getDensity(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        try {
            // Any exception, including a SecurityException when the phone permission is missing,
            // gives null.
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressLint("HardwareIds")
    public static String getWifiMacAddress(Context context) {
        try {
            // Uses the application context for the Wi-Fi service. Any failure along the chain
            // gives null.
            return ((android.net.wifi.WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getEthernetMacAddress(Context context) {
        // Returns the first line of the sysfs address file for interface eth0.
        return FileUtils.readFirstLine("/sys/class/net/eth0/address");
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        // Reads ANDROID_ID from the secure settings through the context's content resolver.
        return android.provider.Settings.Secure.getString(context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
    }
}
