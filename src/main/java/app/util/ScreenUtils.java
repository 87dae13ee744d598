/*
 * Reports the screen size in pixels as a Point. When the DeviceUtils mode check is true, it first
 * tries the real display metrics, fetched by reflection. It falls back to the resources' ordinary
 * display metrics when that fails or the mode is off.
 */
package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;

import java.lang.reflect.Method;

public class ScreenUtils {

    public static Point getScreenSize(Context context){
        if(DeviceUtils.isPhoenixModeActive()){
            Point point = getRealScreenSize(context);
            if(point != null){
                return point;
            }
        }
        return getDisplayMetricsSize(context);
    }

    public static Point getDisplayMetricsSize(Context context){
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        if(dm == null) return new Point(0,0);
        return new Point(dm.widthPixels, dm.heightPixels);
    }

    public static Point getRealScreenSize(Context context){
        try {
            Resources mResources = context.getResources();
            final Method getRealDisplayMetrics = mResources.getClass().getMethod("getRealDisplayMetrics");
            // The method is looked up by name at runtime; any failure here returns null, which
            // getScreenSize treats as the signal to fall back.
            DisplayMetrics metrics = (DisplayMetrics) getRealDisplayMetrics.invoke(mResources);
            return new Point(metrics.widthPixels, metrics.heightPixels);
        } catch (Exception e){
            return null;
        }
    }
}
