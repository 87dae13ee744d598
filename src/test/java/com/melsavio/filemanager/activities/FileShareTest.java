package com.melsavio.filemanager.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.util.WifiApManager;

@RunWith(RobolectricTestRunner.class)
public class FileShareTest {

    @Test
    public void explore() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        WifiApManager.instance = null;
        WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        System.out.println("apState=" + new WifiApManager(ctx).getWifiApState());
        System.out.println("now=" + System.currentTimeMillis());
        Intent i = new Intent(ctx, FileShareActivity.class).putExtra("LAUNCH_TYPE", 1);
        ActivityController<FileShareActivity> c = Robolectric.buildActivity(FileShareActivity.class, i).setup();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("visible=" + c.get().getVisibleFragment());
        System.out.println("title=" + c.get().mTitleText.getText());
        Intent r = new Intent(ctx, FileShareActivity.class).putExtra("LAUNCH_TYPE", 0);
        ActivityController<FileShareActivity> c2 = Robolectric.buildActivity(FileShareActivity.class, r).setup();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("visible=" + c2.get().getVisibleFragment());
        System.out.println("next=" + shadowOf(c2.get()).getNextStartedActivity());
    }
}
