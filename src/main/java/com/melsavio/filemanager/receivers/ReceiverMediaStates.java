/*
 * Turns storage mount and media scanner broadcasts into delayed work on a Handler. Unmount, eject
 * and removal events update StorageListCache, a no-filesystem event tries a refresh, and each of
 * these ends with a delayed MediaScanner scan. Every mount-state event first removes all pending
 * messages, so only the latest event's work runs. Message codes: 1 is unmounted, 2 is any other
 * removal, 3 is no filesystem, and 4 is a scan.
 */
package com.melsavio.filemanager.receivers;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import app.util.MediaScanner;

import app.browse.StorageListCache;

public class ReceiverMediaStates extends BroadcastReceiver {

    public Context context;
    public IntentFilter filter = new IntentFilter();

    public ReceiverMediaStates(Context context) {
        this.context = context;
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_NOFS);
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        // Media intents carry the volume as a file URI, and onReceive reads the volume path from
        // that URI.
        filter.addDataScheme(ContentResolver.SCHEME_FILE);
    }

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Codes 1 and 2 take the same path: the volume is dropped from StorageListCache.
                case 1:
                case 2:
                    StorageListCache.unmount(context, (String) msg.obj);
                    break;
                case 3:
                    StorageListCache.tryRefresh(context, (String) msg.obj);
                    break;
                case 4:
                    MediaScanner.getInstance().startScan();
                    break;
            }
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri uri = intent.getData();
        String path = uri.getPath();
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_MEDIA_SCANNER_STARTED)) {
            // Scanner start only schedules a scan one second later and leaves any pending messages
            // in place.
            handler.sendMessageDelayed(Message.obtain(handler, 4), 1000);
            return;
        } else if (action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
            // The finished scan is announced with a broadcast limited to this app's own package.
            this.context.sendBroadcast(new Intent("INTENT:ACTION:REFRESH").setPackage(this.context.getPackageName()));
            return;
        } else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
            // A mount cancels any pending unmount, refresh or scan, drops the path's cached entry,
            // and schedules a fresh scan after one second.
            handler.removeMessages(2);
            handler.removeMessages(1);
            handler.removeMessages(3);
            handler.removeMessages(4);
            StorageListCache.removeVolume(context, path);
            handler.sendMessageDelayed(Message.obtain(handler, 4), 1000);
            return;
        } else {
            // All remaining actions are removals; their pending work is cleared so that only the
            // newest event takes effect.
            handler.removeMessages(2);
            handler.removeMessages(1);
            handler.removeMessages(3);
            handler.removeMessages(4);
            if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
                handler.sendMessageDelayed(Message.obtain(handler, 1, path), 100);
            } else if (action.equals(Intent.ACTION_MEDIA_NOFS)) {
                handler.sendMessageDelayed(Message.obtain(handler, 3, path), 100);
            } else {
                handler.sendMessageDelayed(Message.obtain(handler, 2, path), 100);
            }
            // The scan runs 2000 ms out, after the 100 ms cache update; for example, an eject
            // followed by a bad removal within 100 ms leaves only the second event's messages.
            handler.sendMessageDelayed(Message.obtain(handler, 4), 2000);
        }
    }

    public Intent register() {
        return context.registerReceiver(this, filter);
    }

    public void unregister() {
        context.unregisterReceiver(this);
    }

    public interface MediaListener {
    }
}
