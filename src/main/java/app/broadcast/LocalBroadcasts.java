/*
 * Sends and registers in-process broadcasts through the LocalBroadcastManager bound to the
 * application object, and builds the intents for four kinds of refresh message. Each send helper
 * creates an intent with a fixed action string, puts its arguments under fixed extra keys and
 * hands it to sendIntent, so receivers must match those exact strings to see the data.
 */
package app.broadcast;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import com.melsavio.filemanager.FileManagerApplication;

import java.util.ArrayList;
import java.util.Arrays;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Thin wrappers over the LocalBroadcastManager instance bound to the application, so broadcasts stay
 * inside this process. Senders and receivers must use the same action and extra-key strings.
 */
public class LocalBroadcasts {

  public static void register(BroadcastReceiver receiver, IntentFilter intentFilter) {
    LocalBroadcastManager.getInstance(FileManagerApplication.getInstance())
            .registerReceiver(receiver, intentFilter);
  }

  public static void sendIntent(Intent intent) {
    LocalBroadcastManager.getInstance(FileManagerApplication.getInstance()).sendBroadcast(intent);
  }

  /**
   * Removes the receiver from the same application-bound manager it was registered with, so it
   * must be the same instance passed to register.
   */
  public static void unregister(BroadcastReceiver receiver) {
    LocalBroadcastManager.getInstance(FileManagerApplication.getInstance()).unregisterReceiver(receiver);
  }

  public static void sendRefresh(String refreshUri, boolean isRefreshNavigation) {
    // An empty list is sent rather than none, so a receiver reading PATHS_TO_SELECT_KEY gets an
    // empty list instead of null.
    sendRefreshWithPaths(refreshUri, isRefreshNavigation, new ArrayList<String>());
  }

  public static void sendRefreshWithPath(
      String refreshUri, boolean isRefreshNavigation, String pathToSelect) {
    // The single path is copied into an ArrayList because putStringArrayListExtra takes an
    // ArrayList, not the fixed-size list returned by Arrays.asList.
    sendRefreshWithPaths(
        refreshUri, isRefreshNavigation, new ArrayList<>(Arrays.asList(pathToSelect)));
  }

  public static void sendRefreshWithPaths(
      String refreshUri, boolean isRefreshNavigation, ArrayList<String> pathsToSelect) {
    // All three refresh variants end here, and REFRESH_URI_KEY is shared with the adjust-view-type
    // broadcast below.
    Intent intent = new Intent("INTENT_ACTION_LOCAL_REFRESH");
    intent.putExtra("REFRESH_URI_KEY", refreshUri);
    intent.putExtra("IS_REFRESH_NAVIGATION_KEY", isRefreshNavigation);
    intent.putStringArrayListExtra("PATHS_TO_SELECT_KEY", pathsToSelect);
    sendIntent(intent);
  }

  public static void sendScanRefresh(boolean isEnd, int sourceType) {
    Intent intent = new Intent("INTENT_ACTION_REFRESH_FROM_SCAN");
    intent.putExtra("IS_END_KEY", isEnd);
    intent.putExtra("SOURCE_TYPE_KEY", sourceType);
    sendIntent(intent);
  }

  public static void sendNavigationRefresh(
      int navigationRefreshType, int groupPosition, int childPosition) {
    // HomeFragment's receiver reacts to this action by reloading from its presenter and never
    // reads the type or position extras.
    Intent intent = new Intent("INTENT_ACTION_LOCAL_NAVIGATION_REFRESH");
    intent.putExtra("NR_TYPE_KEY", navigationRefreshType);
    intent.putExtra("NR_GROUP_ID_KEY", groupPosition);
    intent.putExtra("NR_CHILD_ID_KEY", childPosition);
    sendIntent(intent);
  }

  public static void sendAdjustViewType(String refreshUri) {
    Intent intent = new Intent("INTENT_ACTION_LOCAL_ADJUST_VIEW_TYPE");
    intent.putExtra("REFRESH_URI_KEY", refreshUri);
    sendIntent(intent);
  }
}
