/*
 * Wraps the platform WifiManager for hotspot and Wi-Fi client tasks through one shared instance
 * created on the first getInstance. The connection info, DHCP info and Wi-Fi NetworkInfo are read
 * at construction and updated only by refreshInfo, so getSsid, getNetworkId and getServerAddress
 * report the state at the last refresh. Hotspot calls go through reflection on WifiManager methods
 * and swallow any exception, so a failure passes silently.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class WifiApManager {
    public static WifiApManager instance;
    public WifiManager wifiManager;
    public DhcpInfo dhcpInfo;
    public WifiInfo wifiInfo;
    public NetworkInfo networkInfo;
    private ConnectivityManager connectivityManager;

    /**
     * The first caller's context builds the instance; contexts passed later are ignored.
     */
    public static WifiApManager getInstance(Context context) {
        if (instance == null) {
            instance = new WifiApManager(context);
        }
        return instance;
    }

    public WifiApManager(Context context) {
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        dhcpInfo = wifiManager.getDhcpInfo();
        wifiInfo = wifiManager.getConnectionInfo();
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    }

    public void enableWifi() {
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }

    /**
     * Reads the current hotspot configuration reflectively and passes it back with enabled set to
     * false; a failed lookup or a null configuration leaves the hotspot untouched.
     */
    public void disableWifiAp() {
        try {
            final Method getConfig = wifiManager.getClass().getDeclaredMethod("getWifiApConfiguration");
            if (getConfig == null) return;
            final Object getConfigObj = getConfig.invoke(wifiManager);
            if (getConfigObj == null) return;
            setWifiApEnabled((WifiConfiguration) getConfigObj, false);
        } catch (Exception ex) {
            ErrorHandler.ignoreException(ex);
        }
    }

    /**
     * Looks the method up with a WifiConfiguration and primitive boolean signature; any exception
     * from the lookup or the call goes to ErrorHandler.ignoreException.
     */
    public void setWifiApEnabled(WifiConfiguration config, boolean enabled) {
        try {
            final Method setWifiApEnabled = wifiManager.getClass().getMethod(
                    "setWifiApEnabled", WifiConfiguration.class, Boolean.TYPE);
            setWifiApEnabled.setAccessible(true);
            final Object[] args = new Object[]{config, enabled};
            setWifiApEnabled.invoke(wifiManager, args);
        } catch (Exception ex) {
            ErrorHandler.ignoreException(ex);
        }
    }

    /**
     * Builds an open configuration: every allowed set is cleared and only KeyMgmt.NONE is set. An
     * anonymous config keeps the SSID as given. Otherwise, a saved network with the quoted SSID is
     * removed first and the new SSID is wrapped in double quotes.
     */
    public WifiConfiguration createApConfig(String ssid, boolean anonymous) {
        final WifiConfiguration config = new WifiConfiguration();
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();
        // TODO 密码暂不支持
        if (anonymous) {
            config.SSID = ssid;
            config.wepKeys[0] = "";
        } else {
            WifiConfiguration existing =
                    findConfiguredNetwork(ssid);
            if (existing != null) {
                removeNetwork(existing.networkId);
            }
            config.SSID = "\"" + ssid + "\"";
            config.wepKeys[0] = "\"\"";
        }
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        config.wepTxKeyIndex = 0;
        return config;
    }

    /**
     * Uses the SSID field of the hotspot configuration when it is set; otherwise it reads an SSID
     * field from an mWifiApProfile object on that configuration. Any failed lookup or null step
     * returns null.
     */
    public String getWifiApSsid() {
        // 获取SSID
        try {
            final Method getConfig = wifiManager.getClass().getDeclaredMethod("getWifiApConfiguration");
            if (getConfig == null) return null;
            final Object getConfigObj = getConfig.invoke(wifiManager);
            if (getConfigObj == null) return null;
            final WifiConfiguration config = (WifiConfiguration) getConfigObj;
            if (config.SSID != null) return config.SSID;

            final Field mWifiApProfile = WifiConfiguration.class.getDeclaredField("mWifiApProfile");
            if (mWifiApProfile == null) return null;
            mWifiApProfile.setAccessible(true);
            Object obj = mWifiApProfile.get(config);
            mWifiApProfile.setAccessible(false);
            if (obj == null) return null;

            final Field SSID = obj.getClass().getDeclaredField("SSID");
            SSID.setAccessible(true);
            obj = SSID.get(obj);
            if (obj == null) return null;

            SSID.setAccessible(false);
            return (String) obj;
        } catch (Exception ignored) {
        }
        return null;
    }

    public int getNetworkId() {
        if (wifiInfo == null) {
            return 0;
        }
        return wifiInfo.getNetworkId();
    }

    /**
     * Returns the text NULL rather than null when there is no info; getServerAddress does the
     * same.
     */
    public String getSsid() {
        if (wifiInfo == null) {
            return "NULL";
        }
        return wifiInfo.getSSID();
    }

    public String getServerAddress() {
        if (dhcpInfo == null) {
            return "NULL";
        }
        return intToIp(dhcpInfo.serverAddress);
    }

    public boolean isWifiApEnabled() {
        try {
            final Method method = wifiManager.getClass().getMethod("getWifiApState");
            final int apState = (Integer) method.invoke(wifiManager);
            // Counts state values 3 and 13 as enabled; a reflection failure counts as not enabled.
            return 3 == apState || 13 == apState;
        } catch (Exception ignored) {
            return false;
        }
    }

    public int getWifiApState() {
        try {
            final Method method = wifiManager.getClass().getMethod("getWifiApState");
            return (Integer) method.invoke(wifiManager);
        } catch (Exception e) {
            return 4;
        }
    }

    /**
     * Compares against the SSID wrapped in double quotes, the form createApConfig stores for
     * non-anonymous networks; a null saved list gives null.
     */
    public final WifiConfiguration findConfiguredNetwork(
            String ssid) {
        List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
        if (list == null) {
            return null;
        }
        for (WifiConfiguration configuration : list) {
            if (configuration.SSID.equals("\"" + ssid + "\"")) {
                return configuration;
            }
        }
        return null;
    }

    public void removeNetwork(int netId) {
        if (wifiManager != null) {
            wifiManager.removeNetwork(netId);
        }
    }

    /**
     * Re-reads all three snapshots; isConnected calls this first so its answer reflects the
     * present connection.
     */
    public void refreshInfo() {
        wifiInfo = wifiManager.getConnectionInfo();
        dhcpInfo = wifiManager.getDhcpInfo();
        networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    }

    public void startScan() {
        Logger2.verbose("WifiAPReceiver", "Start scan");
        wifiManager.startScan();
    }

    public void disableWifi() {
        wifiManager.setWifiEnabled(false);
    }

    public String intToIp(int i) {

        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "."
                + (i >> 24 & 0xFF);
    }

    public boolean isConnected() {
        refreshInfo();
        return networkInfo.isConnected();
    }
}
