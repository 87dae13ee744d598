/*
 * Supplies device identity and channel values for the update query. generateMid returns a stored
 * mid from a system property or preferences. Failing that, it hashes the manufacturer, model and
 * device identifiers into a new mid and stores it in both places. The channel comes from manifest
 * metadata, cached in preferences. System-level builds read the channel and version code from
 * system properties instead.
 */
package app.update;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.regex.Pattern;

import app.media.HashUtils;
import compat.PhoenixCompat;
import compat.ReflectUtil;
import app.util.DeviceUtils;

public class UpdateUtils {
	private static final String TAG ="CZUpdateUtils";

	/**
	 * Synchronized so two first-time callers cannot both compute and store a mid.
	 */
	public static synchronized String generateMid(Context context) {
		String mid = getStoredMid(context);
		if (!TextUtils.isEmpty(mid)) {
			Log.d(TAG, "Stored mid found: " + mid);
			return mid;
		}

		String imei = DeviceUtils.getImei(context);
		boolean deviceImeiValid = !TextUtils.isEmpty(imei);
		Log.d(TAG, "Device imei: " + imei);

		String wifiAddress = DeviceUtils.getWifiMacAddress(context);
		boolean wifiAddressValid = false;
		// Only six colon-separated hex pairs, such as "0a:1b:2c:3d:4e:5f", count; other formats
		// and empty values are ignored.
		if (!TextUtils.isEmpty(wifiAddress) &&
						Pattern.matches("[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}", wifiAddress)) {
			wifiAddressValid = true;
		}
		Log.d(TAG, "WiFi Mac Address: " + wifiAddress);

		String ethernetAddress = DeviceUtils.getEthernetMacAddress(context);
		boolean ethernetAddressValid = false;
		if (!TextUtils.isEmpty(ethernetAddress) &&
						Pattern.matches("[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}", ethernetAddress)) {
			ethernetAddressValid = true;
		}
		Log.d(TAG, "Ethernet Mac Address: " + ethernetAddress);

		// Example: IMEI "123" and a valid Wi-Fi address give "Maker&Model&1230a:1b:2c:3d:4e:5f".
		// The Ethernet address is used only when Wi-Fi is invalid, and the Android ID only when
		// all three are invalid.
		StringBuilder sb = new StringBuilder();
		sb.append(Build.MANUFACTURER).append('&').append(Build.MODEL).append('&');
		if (deviceImeiValid) {
			sb.append(imei);
		}
		if (wifiAddressValid) {
			sb.append(wifiAddress);
		} else if (ethernetAddressValid) {
			sb.append(ethernetAddress);
		}
		if (!deviceImeiValid && !wifiAddressValid && !ethernetAddressValid) {
			Log.d(TAG, "Use android Id instead since the IMEI or the WIFI or Ethernet mac address both invalid!");
			sb.append(DeviceUtils.getAndroidId(context));
		}

		Log.d(TAG, "Raw information for mid generation: " + sb.toString());
		mid = HashUtils.hash(sb.toString());
		try {
			// Any failure of the reflective property write is ignored. The preferences copy below
			// is still written, and getStoredMid falls back to it.
			ReflectUtil.invokeStatic("android.os.SystemProperties", "set", new Class<?>[] {String.class, String.class}, new Object[] {"persist.sys.phoenix.mid", mid});
		} catch (Exception e) {
		}
		PrefsStore.putString(context, "persist.sys.phoenix.mid", mid);
		Log.d(TAG, "Final mid: " + mid);
		return mid;
	}




	/**
	 * 检测本地缓存渠道号是否有效
	 */
	public static boolean isCachedChannelValid(Context context){

		// The cache counts as valid only if non-empty and equal to the current manifest value; any
		// difference makes getChannel reload it.
		String cachedChannel = getCachedChannel(context);
		return !TextUtils.isEmpty(cachedChannel) && cachedChannel.equals(readChannelFromMeta(context));
	}

	public static String getMid(Context context) {
		// Each call goes through generateMid, which returns the stored value once one exists.
		return generateMid(context);
	}

	public static String getChannel(Context context){

		//如果是官网渠道，则使用本地设置的渠道
		if (UpdateUtils.isOfficialSite(context)){
			return UpdateUtils.getCachedChannel(context);
		}

		if(isCachedChannelValid(context))
			return UpdateUtils.getCachedChannel(context);
			//更新本地缓存渠道号
		else{
			String tmpChannel = readChannelFromMeta(context);
			// A null manifest value passed to putString removes the cache entry instead of storing
			// it.
			PrefsStore.putString(context,"application_channel_cache", tmpChannel);
			return tmpChannel;
		}
	}


	public static String getCachedChannel(Context context) {
		// The empty default means a missing key and a stored empty value both trigger a reload
		// from the manifest.
		String channel = PrefsStore.getString4(context, "application_channel_cache", "");
		if(TextUtils.isEmpty(channel)) {
			channel = readChannelFromMeta(context);
			PrefsStore.putString(context, "application_channel_cache", channel);
		}
		return channel;
	}

	public static boolean isOfficialSite(Context context){
		return "official_site".equals(readChannelFromMeta(context));
	}



	public static String readChannelFromMeta(Context context)
	{
		ApplicationInfo info = null;
		try
		{
			info = context.getPackageManager().getApplicationInfo(
							context.getPackageName(), PackageManager.GET_META_DATA);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Log.e("", "Error getting app channel", e);
			// Null is returned when the package lookup fails, when there is no metadata or when
			// the channel key is missing.
			return null;
		}

		Bundle metaData = info.metaData;
		if (null == metaData) {
			return null;
		}
		String ret = null;
		try {
			ret = metaData.getString("UMENG_CHANNEL");
		} catch (Exception e) {
			Log.d("CZUpdateUtils", "error get channel info for application" , e);
		}
		return ret;
	}


	public static String getStoredMid(Context context) {
		String mid = null;
		try {
			// The system property is checked first; an empty value or a reflective failure both
			// fall back to preferences.
			mid = (String) ReflectUtil.invokeStatic("android.os.SystemProperties", "get", new Class<?>[] {String.class}, new Object[] {"persist.sys.phoenix.mid"});
			if (TextUtils.isEmpty(mid)) {
				mid = PrefsStore.getString4(context, "persist.sys.phoenix.mid", "");
			}
		} catch (Exception e) {
			mid = PrefsStore.getString4(context, "persist.sys.phoenix.mid", "");
		}
		return mid;
	}

	/**
	 * 获取phoenix持久化层属性
	 */
	public static String getPersistedChannel() {
		String ret = PhoenixCompat.getSystemProperty("persist.sys.phoenix.channel");
		// An empty property falls back to "official_0".
		return TextUtils.isEmpty(ret) ? "official_0" : ret;
	}


	/**
	 * 将内部版本号作为更新请求参数
	 */
	public static String getVersionCode(){
		String version = null;
		try {
			 // The property call supplies "0" as its default; version stays null only when the
			 // reflective call throws.
			 version = (String)ReflectUtil.invokeStatic("android.os.SystemProperties", "get", new Class<?>[] {String.class, String.class}, new Object[] {"ro.phoenix.version.code","0"});

		} catch (Exception e) {
			e.printStackTrace();

		}
		return version;
	}

}
