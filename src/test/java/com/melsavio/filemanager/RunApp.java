/*
 * Starts the app on Robolectric's simulated device from a plain main method and reports what ends
 * up on screen. main turns the command-line options into "runapp.*" system properties and runs the
 * single JUnit test, which reads them back. run sets up shared storage, the Wi-Fi link and the
 * unset all-files access before the application loads. It then starts either the splash-to-main
 * flow or the home launcher, pumps the main looper for about two seconds, prints the visible texts
 * and draws the window into a PNG. start plays the permission round trip by hand, because
 * Robolectric records started activities instead of opening them.
 */
package com.melsavio.filemanager;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.activities.ManageAllFilesActivity;
import com.melsavio.filemanager.activities.SplashActivity;
import com.melsavio.launcher.Launcher;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.time.Duration;

import app.util.PreferenceStore;

/**
 * Runs the app on Robolectric, its host here, the way a user starts it: the launcher opens
 * SplashActivity; when it asks for all-files access the user grants it; then MainActivity opens.
 * Prints the texts on screen and writes a PNG of the window. Options (see README "Run"):
 * --device=QUALIFIERS, --phoenix[=BRANCH], --mode=N, --open=PATH, --launcher, --png=FILE.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RunApp {

    /**
     * The options travel as system properties "runapp.<name>": the test runs in Robolectric's own
     * class loader, which does not see this class's statics.
     */
    public static void main(String[] args) {
        // Default screenshot path; it is set first, so a --png option given later overrides it.
        System.setProperty("runapp.png", new File("target/screenshot.png").getAbsolutePath());
        for (String arg : args) {
            // Strips the leading dashes and any "=value": "--mode=2" gives "mode", and
            // "--launcher" gives "launcher".
            String name = arg.replaceFirst("^--", "").replaceFirst("=.*", "");
            // Exits with status 2 when the argument lacks the leading dashes or its name is not
            // contained in the list of known option names.
            if (!arg.startsWith("--") || !"device phoenix mode open launcher png".contains(name)) {
                System.err.println("unknown option " + arg);
                System.exit(2);
            }
            // A bare flag gets the value "true"; otherwise everything after the first '=' is the
            // value, so "--open=/a=b" keeps "/a=b".
            String value = arg.contains("=") ? arg.substring(arg.indexOf('=') + 1) : "true";
            // The PNG path is made absolute here, against the directory main was started from.
            System.setProperty("runapp." + name, name.equals("png") ? new File(value).getAbsolutePath() : value);
        }
        // Set before JUnitCore runs, because Robolectric reads it when the runner starts.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = new JUnitCore().run(RunApp.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Exits with 0 only when the test passed and with 1 when it failed; 2 is used above for a
        // bad option.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // Each property is null when its option was not given, and null selects the default
        // behaviour below.
        String device = System.getProperty("runapp.device");
        String mode = System.getProperty("runapp.mode");
        String open = System.getProperty("runapp.open");
        String phoenix = System.getProperty("runapp.phoenix");
        // The device's shared storage: 32 GB, half of it free, with the usual folders. It is set up
        // before anything loads the application, which fixes the app's storage paths.
        File storage = ShadowEnvironment.addExternalDir("emulated/0");
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath());
        for (String dir : new String[] {"Download", "Documents", "Pictures", "DCIM", "Music", "Movies"}) {
            new File(storage, dir).mkdirs();
        }
        ShadowStatFs.registerStats(storage.getPath(), 8 << 20, 4 << 20, 4 << 20);
        // The system partition, which the Phoenix One home counts into the device size: 4 GB, full.
        ShadowStatFs.registerStats("/system", 1 << 20, 0, 0);
        // The device: the Phoenix OS branch property (PhoenixOne unless named) and its qualifiers.
        if (phoenix != null) {
            // A bare --phoenix gives "true", which maps to the default branch name; --phoenix=X
            // sets X instead.
            ShadowSystemProperties.override("ro.phoenix.os.branch", phoenix.equals("true") ? "PhoenixOne" : phoenix);
        }
        if (device != null) {
            // Qualifiers such as screen size or orientation are applied before the application and
            // its activities are created, so resources resolve for that device.
            RuntimeEnvironment.setQualifiers(device);
        }
        Application app = RuntimeEnvironment.getApplication();
        // On Wi-Fi with a loopback address, so the SMB discovery's scan of the device's /24 stays on this machine.
        onWifi(app, "127.0.0.2");
        // Freshly installed: all-files access not given yet.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode("android:manage_external_storage",
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_DEFAULT);
        if (mode != null) {
            // parseInt throws NumberFormatException on a value that is not a number, and that
            // fails the run.
            PreferenceStore.putInt(app, "FRAGMENT_TYPE_KEY", Integer.parseInt(mode));
        }

        // With --launcher the splash flow is skipped and Launcher is started directly, which works
        // because Launcher is a MainActivity.
        MainActivity main = System.getProperty("runapp.launcher") != null ? startHome(app) : start(app, storage, open);
        // Lets the first listings finish on their worker threads and reach the screen.
        for (int i = 0; i < 20; i++) {
            // Twenty rounds of 100 ms on both the looper clock and real time add up to about two
            // seconds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }

        System.out.println(main.getClass().getSimpleName() + ", mode " + main.modeTabs.getCurrentMode()
                + " (1 classic, 2 Phoenix One, 3 phone, 4 TV, 5 launcher desktop) of " + main.modeTabs.modes);
        View window = main.getWindow().getDecorView();
        System.out.println("visible texts:");
        printTexts(window);
        // The bitmap takes the decor view's laid-out size; drawing real pixels relies on the
        // NATIVE graphics mode set on the class.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("runapp.png"));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot " + window.getWidth() + "x" + window.getHeight() + ": " + file);
    }

    /** Connects the device to Wi-Fi with the given address. */
    public static void onWifi(Application app, String address) throws Exception {
        // Both WifiManager and ConnectivityManager are stubbed, so code that checks either one
        // sees a connected Wi-Fi network with this address.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName(address));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                        0, true, NetworkInfo.State.CONNECTED));
    }

    /** The app as a user starts it from the launcher icon (or a VIEW intent): splash, access, main. */
    static MainActivity start(Application app, File storage, String open) {
        // Without --open this is a plain launcher start; with it, a value that contains ':' or
        // starts with '/' is used as is, and any other value is resolved inside shared storage, so
        // "Download" becomes <storage>/Download.
        Intent launch = open == null
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(open.contains(":") || open.startsWith("/")
                        ? open : new File(storage, open).getPath()));
        launch.setClass(app, SplashActivity.class);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        idle();
        // A recorded request for ManageAllFilesActivity means the splash found all-files access
        // missing; without one, the splash is expected to have started MainActivity directly.
        ShadowActivity.IntentForResult ask = shadowOf(splash).getNextStartedActivityForResult();
        if (ask != null && ask.intent.getComponent().getClassName().equals(ManageAllFilesActivity.class.getName())) {
            ManageAllFilesActivity manage = Robolectric.buildActivity(ManageAllFilesActivity.class, ask.intent).setup().get();
            ShadowActivity.IntentForResult settings = shadowOf(manage).getNextStartedActivityForResult();
            System.out.println("asks for all-files access: " + settings.intent.getAction() + " " + settings.intent.getData());
            // The permission is granted before the results are delivered, so whatever the splash
            // checks on return already sees the access.
            shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
            System.out.println("user grants it and returns");
            // Results travel back as they would on a device: the settings screen returns RESULT_OK
            // to ManageAllFilesActivity, and then that activity's own result code is passed to the
            // splash.
            shadowOf(manage).receiveResult(settings.intent, android.app.Activity.RESULT_OK, null);
            shadowOf(splash).receiveResult(ask.intent, shadowOf(manage).getResultCode(), null);
            idle();
        }
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The run fails when the splash opened nothing or opened a different activity.
        if (next == null || !next.getComponent().getClassName().equals(MainActivity.class.getName())) {
            throw new AssertionError("SplashActivity did not open MainActivity: " + next);
        }
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** The launcher desktop, started as the system starts a HOME activity. */
    static MainActivity startHome(Application app) {
        // The intent carries the HOME category, like the one the system sends when it starts a
        // home screen.
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setClass(app, Launcher.class);
        return Robolectric.buildActivity(Launcher.class, home).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Walks the tree depth-first and prints a TextView only when it has text and some of it lies
     * on screen.
     */
    static void printTexts(View view) {
        // isShown is false when the view or any ancestor is hidden, so the whole hidden subtree is
        // skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0
                && view.getGlobalVisibleRect(new Rect())) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
