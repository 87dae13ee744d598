/*
 * Checks how the manifest wires three receivers. It reads the actions from USBBroadcastReceiver's
 * own intentFilter field. For each of those, and for the fixed USB and locale actions, it asks the
 * package manager which receivers resolve and asserts that the expected class is among them. It
 * then sends the broadcast and drains the main looper, so the receiver really runs.
 */
package com.melsavio.filemanager.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The receivers the manifest declares get the broadcasts their code handles and take them quietly
 * (their bodies do nothing): each USB action USBBroadcastReceiver filters for, USB attach/detach
 * for ReceiverUsbState, and the locale change for LocaleChangeReceiver.
 */
@RunWith(RobolectricTestRunner.class)
public class ManifestReceiversTest {

    @Test
    public void declaredReceiversGetTheirBroadcasts() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> usbActions = new ArrayList<>();
        // The actions come from the receiver's own filter, so the test follows whatever the code
        // registers for.
        Iterator<String> it = new USBBroadcastReceiver().intentFilter.actionsIterator();
        while (it.hasNext()) {
            usbActions.add(it.next());
        }
        // The count catches the filter gaining or losing an action.
        assertEquals(4, usbActions.size());
        for (String action : usbActions) {
            assertReceives(context, action, USBBroadcastReceiver.class);
        }
        assertReceives(context, "android.hardware.usb.action.USB_DEVICE_ATTACHED", ReceiverUsbState.class);
        assertReceives(context, "android.hardware.usb.action.USB_DEVICE_DETACHED", ReceiverUsbState.class);
        assertReceives(context, Intent.ACTION_LOCALE_CHANGED, LocaleChangeReceiver.class);
    }

    private static void assertReceives(Context context, String action, Class<?> receiver) {
        // setPackage limits both resolution and delivery to this app's receivers.
        Intent intent = new Intent(action).setPackage(context.getPackageName());
        List<String> names = new ArrayList<>();
        for (ResolveInfo info : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            names.add(info.activityInfo.name);
        }
        // The message lists the names that did resolve, so a failure shows what matched instead.
        assertTrue(action + " -> " + names, names.contains(receiver.getName()));
        // Delivered on the main looper: a receiver that throws fails the test here.
        context.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
