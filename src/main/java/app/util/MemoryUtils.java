/*
 * Turns the device's total memory reported by ActivityManager into a short label: exact megabytes
 * below 256 MB, a fixed 512 MB up to 511 MB, and half-gigabyte units above that.
 */
package app.util;

import android.app.ActivityManager;
import android.content.Context;

public class MemoryUtils {
    public static String getTotalMemoryText(Context context) {
        final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        final ActivityManager am = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);
        am.getMemoryInfo(memoryInfo);

        final long totalMemoryMB = memoryInfo.totalMem / (1024 * 1024);

        String result;

        if (totalMemoryMB < 256) {
            result = (totalMemoryMB) + " MB";
        } else if (totalMemoryMB < 512) {
            result = "512 MB";
        } else {
            // Always adds one unit. For example, 3800 MB gives 3800/512 = 7, plus 1 is 8, shown as
            // 4.0 GB; exactly 512 MB shows 1.0 GB.
            final int totalMemoryGB = (int) (totalMemoryMB / 512) + 1;
            result = (totalMemoryGB * 0.5) + " GB";
        }
        return result;
    }
}
