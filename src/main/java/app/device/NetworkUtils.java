package app.device;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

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

    public static String formatIpv4(int ipAddress) {
        return (ipAddress & 0xFF) + "." +
                ((ipAddress >> 8) & 0xFF) + "." +
                ((ipAddress >> 16) & 0xFF) + "." +
                (ipAddress >> 24 & 0xFF);
    }
}
