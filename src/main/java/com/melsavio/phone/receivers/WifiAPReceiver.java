/*
 * Fans each received broadcast out to the registered callbacks. A scan-results action calls
 * onScanResults, and every other action calls onWifiStateChanged, so the actions it reacts to
 * depend on the filter it is registered with.
 */
package com.melsavio.phone.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells its listeners when a Wi-Fi scan has results and when the Wi-Fi or network state changes.
 */
public class WifiAPReceiver extends BroadcastReceiver {

    public interface ScanCallback {
        void onScanResults();

        void onWifiStateChanged();
    }

    /**
     * Duplicates are allowed, so a listener added twice is called twice.
     */
    public List<ScanCallback> listeners = new ArrayList<>();

    public void addListener(ScanCallback listener) {
        listeners.add(listener);
    }

    public void removeListener(ScanCallback listener) {
        listeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean scan = WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction());
        // Iterates over a copy so a callback may add or remove listeners during dispatch without a
        // ConcurrentModificationException.
        for (ScanCallback listener : new ArrayList<>(listeners)) {
            if (scan) {
                listener.onScanResults();
            } else {
                listener.onWifiStateChanged();
            }
        }
    }
}
