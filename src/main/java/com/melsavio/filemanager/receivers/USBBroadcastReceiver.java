/*
 * Declares a broadcast receiver for USB device and accessory attach and detach broadcasts. The
 * constructor fills its own IntentFilter with those four actions, and onReceive compares the
 * incoming action against the same four strings.
 */
package com.melsavio.filemanager.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class USBBroadcastReceiver extends BroadcastReceiver {

    /**
     * Holds the four USB actions added in the constructor, so it can be used when registering this
     * receiver.
     */
    IntentFilter intentFilter = new IntentFilter();

    public USBBroadcastReceiver(){
        intentFilter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");
        intentFilter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
        intentFilter.addAction("android.hardware.usb.action.USB_ACCESSORY_ATTACHED");
        intentFilter.addAction("android.hardware.usb.action.USB_ACCESSORY_DETACHED");
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action=intent.getAction();

        // Expects a non-null action, since a null one would throw NullPointerException at this
        // equals call.
        if (action.equals("android.hardware.usb.action.USB_DEVICE_ATTACHED")) {


        }

        else if (action.equals("android.hardware.usb.action.USB_DEVICE_DETACHED")) {


        }
        else if (action.equals("android.hardware.usb.action.USB_ACCESSORY_ATTACHED")) {

        }
        else if (action.equals("android.hardware.usb.action.USB_ACCESSORY_DETACHED")) {

        }

    }
}
