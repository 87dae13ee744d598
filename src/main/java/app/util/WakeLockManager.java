/*
 * Owns at most one partial wake lock, which keeps the CPU running while work is in progress.
 * acquireWakeLock creates and acquires it only when no lock is referenced. releaseWakeLock
 * releases a lock that is held and drops the reference, so a later acquire creates a new one.
 */
package app.util;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import com.melsavio.filemanager.FileManagerApplication;

public class WakeLockManager {

    public static final String TAG = "g2.s0";

    public PowerManager.WakeLock wakeLock = null;

    public void acquireWakeLock() {
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) FileManagerApplication.getInstance().getSystemService(Context.POWER_SERVICE);
            // ON_AFTER_RELEASE is requested as a flag, and the class's canonical name is used as
            // the lock tag.
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, getClass().getCanonicalName());
            if (wakeLock != null) {
                Log.i(TAG, "call acquireWakeLock");
                wakeLock.acquire();
            }
        }
    }

    public void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            Log.i(TAG, "call releaseWakeLock");
            wakeLock.release();
            wakeLock = null;
        }
    }
}
