/*
 * Forwards connectivity, Wi-Fi state and volume broadcasts to a TitleFragment's status icons and
 * keeps the persisted key_sound_muted_status flag in step. The fragment creates this receiver in
 * onCreate and calls register there, then unregister in onDestroy. Both calls go through the
 * fragment's activity, and unregister clears the fragment reference.
 */
package com.melsavio.phoenix_one.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.util.Log;

import ui.SettingsState;
import app.util.PreferenceStore;

import com.melsavio.phoenix_one.fragment.TitleFragment;

public class ReceiverConnectionChange extends BroadcastReceiver {

    public TitleFragment fragment;
    public IntentFilter intentFilter;

    public ReceiverConnectionChange(TitleFragment titleFragment) {
        fragment = titleFragment;
        intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
        intentFilter.addAction("android.media.STREAM_MUTE_CHANGED_ACTION");

    }

    public void unregister() {
        fragment.getActivity().unregisterReceiver(this);
        fragment = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("applog", "ReceiverConnectionChange : onReceive: ");
        if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
            fragment.updateVolumeState();
            // Any volume change is treated as unmuted, so the stored flag is reset to false.
            PreferenceStore.putBoolean(context, "key_sound_muted_status", false);
        } else if (intent.getAction().equals("android.media.STREAM_MUTE_CHANGED_ACTION")) {
            // A missing stream type reads as -1, which matches no stream, so only music-stream
            // mute changes update the icon and the flag.
            int stream_type = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1);
            boolean is_muted = intent.getBooleanExtra("android.media.EXTRA_STREAM_VOLUME_MUTED", false);
            if (stream_type == AudioManager.STREAM_MUSIC) {
                fragment.setSoundMuted(is_muted);
                PreferenceStore.putBoolean(context, "key_sound_muted_status", is_muted);
            }
        } else {
            // 1: wifi, 9: ethernet
            fragment.updateWifiState(SettingsState.query(context, 1));
            // Runs after updateWifiState so that, when ethernet is up, it hides the Wi-Fi icon
            // that the previous call just showed.
            fragment.updateTopIconStates(SettingsState.query(context, 9));
        }
    }

    public Intent register() {
        return fragment.getActivity().registerReceiver(this, intentFilter);

    }
}
