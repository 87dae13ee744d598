/*
 * Runs a screen for moving files through a browser. It binds to WebService to show the service
 * URL. A connectivity receiver switches between the transfer and connect layouts and starts or
 * stops the service as the network comes and goes. The buttons stop the service and finish, open
 * the transfer directory in MainActivity and finish, open system settings, or just finish. The
 * back key does nothing. onDestroy undoes the registration and binding and stops the service.
 */
package com.melsavio.filemanager.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.storage.StorageConfig;
import app.util.DeviceUtils;
import app.util.UsageStats;

import com.melsavio.filemanager.R;
import com.melsavio.httptransfer.WebService;

import app.device.NetworkUtils;

/**
 * The activity is its own click listener and service connection, so the same object is passed to
 * bindService and unbindService.
 */
public class BrowserTransportActivity extends Activity implements View.OnClickListener , ServiceConnection{
    public TextView urlView;
    public Button exitAndEnterButton;
    public Button exitButton;
    public Button connectWifiButton;
    public Button goBackButton;
    public TextView dirPathView;
    public TextView wifiHintView;

    public LinearLayout transferTopLayout;
    public RelativeLayout transferBottomLayout;
    public LinearLayout connectTopLayout;
    public LinearLayout connectBottomLayout;
    public LinearLayout httpTopLayout;
    public LinearLayout httpBottomLayout;

    public WebService.ServiceBinder serviceBinder;
    /**
     * Created with the field so the same instance is registered in onCreate and unregistered in
     * onDestroy.
     */
    public ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();

    public class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Connected: show the transfer rows, hide the connect rows and start the service;
            // otherwise do the reverse and stop it.
            if(NetworkUtils.isConnected(context)) {
                getTransferTopLayout(BrowserTransportActivity.this).setVisibility(View.VISIBLE);
                getTransferBottomLayout(BrowserTransportActivity.this).setVisibility(View.VISIBLE);
                getConnectTopLayout(BrowserTransportActivity.this).setVisibility(View.GONE);
                getConnectBottomLayout(BrowserTransportActivity.this).setVisibility(View.GONE);
                WebService.start(context);
            } else {
                getTransferTopLayout(BrowserTransportActivity.this).setVisibility(View.GONE);
                getTransferBottomLayout(BrowserTransportActivity.this).setVisibility(View.GONE);
                getConnectTopLayout(BrowserTransportActivity.this).setVisibility(View.VISIBLE);
                getConnectBottomLayout(BrowserTransportActivity.this).setVisibility(View.VISIBLE);
                WebService.stop(context);
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window. FEATURE_NO_TITLE);
        setContentView(R.layout.activity_browser_transport);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver reads the layout fields, which are assigned later in this same onCreate.
        registerReceiver(connectivityReceiver, intentFilter);
        bindWebService();

        urlView = (TextView) findViewById(R.id.transport_url_display);
        exitAndEnterButton = (Button) findViewById(R.id.btn_exit_and_enter_dir);
        exitButton = (Button) findViewById(R.id.btn_exit_directly);
        connectWifiButton = (Button) findViewById(R.id.btn_get_connect_wifi);
        goBackButton = (Button) findViewById(R.id.btn_get_go_back);
        dirPathView = (TextView) findViewById(R.id.browser_transport_dir_path);

        httpTopLayout = (LinearLayout) findViewById(R.id.http_transfer_top);
        httpBottomLayout = (LinearLayout) findViewById(R.id.http_transfer_bottom);
        wifiHintView = (TextView)findViewById(R.id.wifi_is_required);

        exitAndEnterButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        connectWifiButton.setOnClickListener(this);
        goBackButton.setOnClickListener(this);

        connectTopLayout = (LinearLayout) findViewById(R.id.layout_browser_transport_top_connect);
        transferTopLayout = (LinearLayout) findViewById(R.id.layout_browser_transport_top_trans);
        connectBottomLayout = (LinearLayout) findViewById(R.id.layout_browser_transport_bottom_connect);
        transferBottomLayout = (RelativeLayout) findViewById(R.id.layout_browser_transport_bottom_trans);

        String mainStorage = getString(R.string.main_storage);
        String dirPath = StorageConfig.browserTransferDir;
        // Replaces the external storage root prefix with the main storage label. For example,
        // "/storage/emulated/0/Transfer" with root "/storage/emulated/0" (19 characters) becomes
        // label + "/Transfer". A transfer dir shorter than the root makes substring throw.
        String pathSubstring = dirPath.substring(Environment.getExternalStorageDirectory().getAbsolutePath().length(),
                dirPath.length());
        dirPath = mainStorage + pathSubstring;

        dirPathView.setText(dirPath);

        // With this service present, the hint asks for a network instead of Wi-Fi, and the connect
        // button opens general settings (see onClick).
        if(DeviceUtils.hasPhoenixService()){
            wifiHintView.setText(R.string.network_is_required);
        }
    }

    /**
     * BIND_AUTO_CREATE creates the service if needed; the binder arrives later through
     * onServiceConnected.
     */
    public final void bindWebService(){
        ComponentName component = new ComponentName(this, WebService.class);
        Intent intent = new Intent();
        intent.setComponent(component);
        bindService(intent,this,Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering first keeps further broadcasts from restarting the service; the stop after
        // unbinding ends it even if it was started, not only bound.
        unregisterReceiver(connectivityReceiver);
        unbindService(this);
        WebService.stop(this);
    }

    /**
     * Empty override, so the back key is ignored and only the buttons leave the screen.
     */
    @Override
    public void onBackPressed() {
    }

    public final void stopServiceAndExit() {
        WebService.stop(this);
        finish();
    }

    public final void openDirAndExit() {
        WebService.stop(this);

        Intent newIntent = new Intent(Intent.ACTION_VIEW);
        newIntent.setComponent(new ComponentName(this, MainActivity.class));
        // REORDER_TO_FRONT brings an existing MainActivity to the front instead of stacking a new
        // one; it gets the transfer dir path typed "resource/folder".
        newIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        newIntent.setDataAndType(Uri.parse(StorageConfig.browserTransferDir),
                "resource/folder");
        startActivity(newIntent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_exit_and_enter_dir:
                // Each exit button logs its own usage event before it leaves.
                UsageStats.browserTransport("browser_transport_quit_file");
                openDirAndExit();
                break;
            case R.id.btn_exit_directly:
                UsageStats.browserTransport("browser_transport_quit");
                stopServiceAndExit();
                break;
            case R.id.btn_get_connect_wifi:
                if(DeviceUtils.hasPhoenixService()){
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    startActivity(intent);
                }else{
                    Intent wifiSettingsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    startActivity(wifiSettingsIntent);
                }
                break;
            case R.id.btn_get_go_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // A null binder returns early and leaves urlView unchanged.
        serviceBinder = (WebService.ServiceBinder)service;
        if(serviceBinder == null) {
            return;
        }
        urlView.setText(serviceBinder.getUrl());
    }

    /**
     * Static accessors the inner receiver uses to reach the outer activity's layouts.
     */
    public static LinearLayout getTransferTopLayout(BrowserTransportActivity activity) {
        return activity.transferTopLayout;
    }

    public static RelativeLayout getTransferBottomLayout(BrowserTransportActivity activity) {
        return activity.transferBottomLayout;
    }

    public static LinearLayout getConnectTopLayout(BrowserTransportActivity activity) {
        return activity.connectTopLayout;
    }

    public static LinearLayout getConnectBottomLayout(BrowserTransportActivity activity) {
        return activity.connectBottomLayout;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the binder is cleared; urlView keeps the last URL shown.
        serviceBinder = null;
    }

}
