/*
 * Detects a vendor Android build and, when it finds one, exposes that build's extra window-frame,
 * desktop-mode, text-dragging and pointer-icon calls through reflection. getInstance makes the
 * singleton only if one of three checks passes: the build brand, a branch system property read
 * through the hidden SystemProperties class, or a static query on a framework utility class. Each
 * instance method looks up its target by name at call time, on the window, the configuration, the
 * input manager or a switch-manager class. Failures are swallowed, and the method returns a
 * default such as 0, false or true.
 */
package compat;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Reflection-based access to Phoenix OS specific window, input and system APIs.
 * {@link #getInstance()} returns null when not running on Phoenix OS.
 */
public class PhoenixCompat {
    public static String PHONEIX_BRAND = "Phoenix";
    public static String PHONEIX_BRANCH_PROP = "ro.phoenix.os.branch";
    public static PhoenixCompat sInstance;

    /**
     * Creates the singleton lazily. On a device that matches none of the checks, sInstance stays
     * null, so each call runs all three checks again and callers must handle a null result.
     */
    public static PhoenixCompat getInstance() {
        if (sInstance == null) {
            if (PHONEIX_BRAND.equals(Build.BRAND) ||
                    getSystemProperty(PHONEIX_BRANCH_PROP).startsWith(PHONEIX_BRAND) ||
                    isPhoenixOs()) {
                sInstance = new PhoenixCompat();
            }
        }
        return sInstance;
    }

    /**
     * Reads a property through the hidden android.os.SystemProperties.get(String). A missing class
     * or method, a null value and an invocation failure all give an empty string rather than null.
     */
    public static String getSystemProperty(String key) {
        try {
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method getMethod = clz.getDeclaredMethod("get", String.class);
            if (getMethod == null) {
                return "";
            }
            // get is static, so reflection ignores the receiver argument passed here.
            String value = (String)getMethod.invoke(getMethod, key);
            if (value == null) {
                return "";
            } else {
                return value;
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalArgumentException
                |IllegalAccessException |InvocationTargetException e) {
            return "";
        }
    }

    /**
     * Calls the framework utility class's static isPhoenixOS method. The result is false when the
     * class or method is absent or the call throws a caught exception.
     */
    public static boolean isPhoenixOs() {
        boolean ret = false;
        try {
            Class<?> clz = Class.forName("android.util.MelsaVioUtils");
            Method method = clz.getMethod("isPhoenixOS");
            if (method != null) {
                ret = (Boolean) method.invoke(null);
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalArgumentException |
                IllegalAccessException |InvocationTargetException ignored) {
        }
        return ret;
    }

    /**
     * The method is resolved on the runtime Window subclass, so on windows without
     * addCustomFrameTitleView this call does nothing.
     */
    public void addTitleView(Activity activity, View view) {
        try {
            Window window = activity.getWindow();
            Method addFrameMethod = window.getClass().getMethod("addCustomFrameTitleView",
                    View.class);
            addFrameMethod.invoke(window, view);
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns 0 when the method is absent or fails, so a 0 result cannot be told apart from an
     * unsupported window.
     */
    public int getWindowFrameFlags(Activity activity) {
        int flags = 0;
        try {
            Window window = activity.getWindow();
            Method getFlagsMethod = window.getClass().getMethod("getWindowFrameFlags");
            flags = (int)getFlagsMethod.invoke(window);
        } catch (Exception ignored) {
        }
        return flags;
    }

    /**
     * Reads the hidden system_mode field of the current Configuration, and only the value 2 counts
     * as desktop mode. getDeclaredField searches only the runtime class itself, and a missing
     * field logs a stack trace and returns false.
     */
    public boolean isDesktopMode(Activity activity) {
        boolean result = false;
        try {
            final Configuration config = activity.getResources().getConfiguration();
            Field field = config.getClass().getDeclaredField("system_mode");
            int mode = (int) field.get(config);
            if (mode == 2) {
                result = true;
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return result;
    }

    public boolean isMainSwitchOn() {
        // Starts as true, so the switch counts as on when neither switch-manager class exists or a
        // lookup fails.
        boolean result = true;
        try {
            Class<?> clz = Class.forName("com.melsavio.system.CZSwitchManager");
            Method method = clz.getMethod("isMainSwitchOnStatically");
            if (method != null) {
                result = (Boolean) method.invoke(null);
            }
        } catch (ClassNotFoundException notFoundException) {
            // Fall back to the framework location of the switch manager
            try {
                // This runs only when the first class is missing. A missing method on the first
                // class goes to the outer catch instead and keeps the result true.
                Class<?> clz = Class.forName("android.util.CZSwitchManager");
                Method method = clz.getMethod("isMainSwitchOnStatically");
                if (method != null) {
                    result = (Boolean) method.invoke(null);
                }
            } catch (ClassNotFoundException | NoSuchMethodException |
                    IllegalAccessException |InvocationTargetException ignored) {
            }
        } catch (NoSuchMethodException | IllegalArgumentException |IllegalAccessException |
                InvocationTargetException ignored) {
        }
        return result;
    }

    public boolean isAndroidX86() {
        // The English locale keeps lowercasing the same whatever the device language is. For
        // example, it avoids the Turkish dotless i changing the prefix match.
        String str = Build.PRODUCT.toLowerCase(Locale.ENGLISH);
        return str.startsWith("android_x86");
    }

    public void setTextDraggingSupported(TextView textView ,boolean enableTextDragging) {
        try {
            Class<?> clz = Class.forName("android.widget.TextView");
            // The method is looked up on TextView itself, so on builds that lack it the call does
            // nothing.
            Method method = clz.getMethod("setAdvancedTextDraggingSupported",boolean.class);
            if (method != null) {
                method.invoke(textView,enableTextDragging);
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalArgumentException |
                IllegalAccessException |InvocationTargetException ignored) {
        }
    }

    public void setFrameHeaderBg(Activity activity, Drawable drawable) {
        try {
            Window window = activity.getWindow();
            Method method = window.getClass().getMethod(
                    "setFrameHeaderBgDrawable", Drawable.class);
            method.invoke(window, drawable);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    public boolean setWindowFrameMode(Activity activity, int mode) {
        boolean ret = false;
        try {
            Window window = activity.getWindow();
            Method method = window.getClass().getMethod("setWindowFrame", int.class);
            // Returns the window's own boolean result, or false when the method is missing or
            // throws, in which case the error is logged.
            ret = (boolean)method.invoke(window, mode);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return ret;
    }

    /**
     * Passes the style index unchanged to the input manager's hidden updatePointerIcon(Context,
     * int) and ignores any failure.
     */
    public void setPointerIcon(Context context, int styleIndex) {
        try {
            Class<?> managerClass = Class.forName("android.hardware.input.InputManager");
            Object object = context.getSystemService(Context.INPUT_SERVICE);
            Method method = managerClass.getMethod("updatePointerIcon",
                    Context.class, int.class);
            method.invoke(object, context, styleIndex);
        } catch (Exception ignored) {}
    }

    public void setPointerIconBitmap(Context context, Bitmap bitmap,
            float hotX, float hotY) {
        try {
            Class<?> managerClass = Class.forName("android.hardware.input.InputManager");
            Object object = context.getSystemService(Context.INPUT_SERVICE);
            // Selects the updatePointerIcon overload by its parameter types Bitmap, float, float,
            // which take the image and its hotspot coordinates.
            Method method = managerClass.getMethod("updatePointerIcon",
                    Bitmap.class, float.class, float.class);
            method.invoke(object, bitmap, hotX, hotY);
        } catch (Exception ignored) {
        }
    }

    public void resetPointerIcon(Context context) {
        try {
            // Index 0 goes through setPointerIcon, which already swallows its own errors.
            setPointerIcon(context, 0);
        } catch (Exception ignored) {
        }
    }
}
