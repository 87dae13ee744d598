/*
 * Works out the device's IPv4 address and connection type from Android's connectivity and Wi-Fi
 * services. getIpAddress is the entry point. It uses the Wi-Fi address when the active network is
 * Wi-Fi or Ethernet and that address passes isValidIp. Otherwise it scans the eth0 interface, but
 * only when Ethernet is the active network. Every connection check goes through getActiveNetwork,
 * so a missing ConnectivityManager or no active network reads as not connected.
 */
package app.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Patterns;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class NetworkUtils {
    //获取本机的ip
    public static InetAddress getLocalIp() {
        InetAddress ip = null;
        try {
            Enumeration<NetworkInterface> en_netInterface = NetworkInterface.getNetworkInterfaces();
            List<NetworkInterface> interfaces = Collections.list(en_netInterface);
            for (NetworkInterface intf : interfaces) {
                if (intf.getName().equalsIgnoreCase("eth0")) {
                    if (intf.getName().equals("eth0")) {
                        Enumeration<InetAddress> addresses = intf.getInetAddresses();
                        for (; addresses.hasMoreElements(); ) {
                            ip = addresses.nextElement();
                            if (ip.isLoopbackAddress() || ip.getHostAddress().contains(":")) {
                                // Reset to null so that a rejected address seen last is not
                                // returned once the loop ends.
                                ip = null;
                            } else {
                                break;
                            }
                        }
                        if (ip != null) {
                            break;
                        }
                    }


                }
            }

        } catch (SocketException e) {
            e.printStackTrace();
        }
        return ip;
    }

    //获取本机的ip
    public static String getWifiIp(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            int ipAddress = wifiInfo.getIpAddress();
            return formatIpv4(ipAddress);
        } else {
            return null;
        }
    }

    /**
     * The lowest byte is printed first, so 0x0100A8C0 gives 192.168.0.1. The mask after each shift
     * also strips the sign bits that >> copies into the top byte.
     */
    public static String formatIpv4(int ipAddress) {
        return (ipAddress & 0xFF) + "." +
                ((ipAddress >> 8) & 0xFF) + "." +
                ((ipAddress >> 16) & 0xFF) + "." +
                (ipAddress >> 24 & 0xFF);
    }

    public static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * Ethernet counts as Wi-Fi here, so getIpAddress tries the Wi-Fi address first even when the
     * device is on Ethernet.
     */
    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected() && (info.getType() == ConnectivityManager.TYPE_WIFI
                || info.getType() == ConnectivityManager.TYPE_ETHERNET);
    }

    public static boolean isMobile(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * The Wi-Fi address, or the Ethernet one when Ethernet is the active network, else "".
     */
    public static String getIpAddress(Context context) {
        if (isWifiConnected(context)) {
            String ip = getWifiIp(context);
            if (isValidIp(ip)) {
                return ip;
            }
        }
        // Reached when Wi-Fi is not active or its address was rejected, for example Ethernet
        // active with a Wi-Fi int of 0. eth0 is scanned only when Ethernet is active, and ""
        // stands for no address.
        NetworkInfo info = getActiveNetwork(context);
        InetAddress ip = info != null && info.getType() == ConnectivityManager.TYPE_ETHERNET ? getLocalIp() : null;
        return ip == null ? "" : ip.getHostAddress();
    }

    public static boolean isValidIp(String ip) {
        return !TextUtils.isEmpty(ip) && !"0.0.0.0".equals(ip) && Patterns.IP_ADDRESS.matcher(ip).matches();
    }
}
