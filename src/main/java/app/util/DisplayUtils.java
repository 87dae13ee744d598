/*
 * Measures the default display and stores its density, its shorter side in pixels and a screen
 * mode in static fields that other code reads. initScreenMetrics must run before those fields mean
 * anything, and until then screenMode is 1.
 */
package app.util;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class DisplayUtils {
    public static float density;
    public static int smallestWidth;
    public static int screenMode = 1;

    public static DeviceUtils.DeviceInfo getScreenInfo(final Context context) {
        DeviceUtils.DeviceInfo info = new DeviceUtils.DeviceInfo();
        final DisplayMetrics dm = context.getResources().getDisplayMetrics();
        final WindowManager wm = (WindowManager)
                context.getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        Point size = new Point(0, 0);

        // The reflective call fills size in place; if it does not, size stays 0 by 0 and the check
        // below falls back to the metrics' width and height.
        ReflectUtils.invokeMethod(display, "getRealSize", new Object[]{size});

        if (size.x == 0) {
            // 反射未取到尺寸时使用DisplayMetrics的尺寸
            size.set(dm.widthPixels, dm.heightPixels);
        }

        info.screenSize = size;
        info.density = dm.density;
        int w = size.x;
        int h = size.y;
        info.resolutionText = w + " * " + h;

        return info;
    }

    public static void initScreenMetrics(Context context) {
        final DeviceUtils.DeviceInfo deviceInfo = DisplayUtils.getScreenInfo(context);
        density = deviceInfo.density;

        if(deviceInfo.screenSize.x >= deviceInfo.screenSize.y){
            smallestWidth = deviceInfo.screenSize.y;
        } else if(deviceInfo.screenSize.x < deviceInfo.screenSize.y){
            smallestWidth = deviceInfo.screenSize.x;
        }

        // smallestWidth/density is float division. For example, 1080 by 1920 pixels at density 1.0
        // gives 1080, which is above 1000, so the mode is 1 unless hasPhoenixService is true, in
        // which case the next branch sets 0.
        if(density <= 1 && smallestWidth/density > 1000 && !DeviceUtils.hasPhoenixService()){
            screenMode = 1;
        } else if(density<= 1){
            screenMode = 0;
        } else if(density > 1){
            screenMode = 1;
        }
    }
}
