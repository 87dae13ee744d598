/*
 * Builds the JSON body of an update check: mid, version, channel, a device_info object and extras.
 * The three toJsonString variants differ only in their starting object: a new one, one parsed from
 * a caller's string, or the caller's own object, which is changed in place. When the package name
 * is "android", version and channel come from system properties through UpdateUtils; otherwise
 * they come from the installed package and its metadata channel. injectExtraData does nothing
 * here, and a subclass can override it to add fields before serialization.
 */
package app.update;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import version.AppVersionUtils;
import app.util.DeviceUtils;
import app.device.NetworkUtils;

/**
 * Build the json string send to server for update check.
 */
public class UpdateQuery {
	private static final String TAG = "CZUpdateQuery";

	/**
	 * Information of the device.
	 */
	private JSONObject getDeviceInfo(Context context) {
		JSONObject deviceInfo = new JSONObject();
		try {
			deviceInfo.put("manufacturer", Build.MANUFACTURER);
			deviceInfo.put("brand", Build.BRAND);
			deviceInfo.put("model", Build.MODEL);
			deviceInfo.put("device", Build.DEVICE);
			deviceInfo.put("product", Build.PRODUCT);
			deviceInfo.put("sdk_int", Build.VERSION.SDK_INT);

			String netstr;
			// Wi-Fi is checked first, so a device reporting both gives "wifi"; neither gives
			// "unknown".
			if (NetworkUtils.isWifiConnected(context)) netstr = "wifi";
			else if (NetworkUtils.isMobile(context)) netstr = "mobile";
			else netstr = "unknown";
			deviceInfo.put("net_type", netstr);

			deviceInfo.put("lang", DeviceUtils.getLanguage());
			deviceInfo.put("resolution", DeviceUtils.getResolution(context));
			deviceInfo.put("density", DeviceUtils.getDensity(context));
		} catch (JSONException e) {
			// A JSON failure keeps the fields already put and still returns the object.
			Log.e(TAG, "Error reading device info", e);
		}

		return deviceInfo;
	}

	private boolean isPhoenixOSX86() {
		return Build.PRODUCT.toLowerCase(Locale.ENGLISH).startsWith("android_x86");
	}



	public String toJsonString(Context context) {
		JSONObject bu = new JSONObject();

		try {
		    bu.put("mid", UpdateUtils.getMid(context));

			if ("android".equals(context.getPackageName())){
				/*Phoenix 取系统属性*/
				bu.put("version", UpdateUtils.getVersionCode());
				bu.put("channel", UpdateUtils.getPersistedChannel());
			}else {
				bu.put("version", AppVersionUtils.getVersionName(context));
				bu.put("version_code", AppVersionUtils.getVersionCode(context));
				bu.put("channel", UpdateUtils.getChannel(context));
			}


            bu.put("device_info", getDeviceInfo(context));
            // An empty extras map yields null, and putting null removes the key, so "extra" is
            // then absent. More than five extras throws a RuntimeException, which this catch does
            // not handle.
            bu.put("extra", ExtraParams.toJsonObject(UpdateSdk.getInstance().getExtras()));
		} catch (JSONException e) {
			Log.e(TAG, "Error to json String", e);
		}
        // It runs even after a JSONException, on whatever fields were set.
        injectExtraData(bu);

		return bu.toString();
	}

	public String toJsonString(Context context, String customJsonString) {
		try {
			// A null custom string falls back to the plain variant.
			if(customJsonString == null) return toJsonString(context);
			// Fields in the custom string with the same names are overwritten below; a malformed
			// string is caught and the method returns null.
			JSONObject bu = new JSONObject(customJsonString);

			bu.put("mid", UpdateUtils.getMid(context));

			if ("android".equals(context.getPackageName())){
				/*Phoenix 取系统属性*/
				bu.put("version", UpdateUtils.getVersionCode());
				bu.put("channel", UpdateUtils.getPersistedChannel());
			}else {
				bu.put("version", AppVersionUtils.getVersionName(context));
				bu.put("version_code", AppVersionUtils.getVersionCode(context));
				bu.put("channel", UpdateUtils.getChannel(context));
			}

			bu.put("device_info", getDeviceInfo(context));
			bu.put("extra", ExtraParams.toJsonObject(UpdateSdk.getInstance().getExtras()));
			return bu.toString();
		} catch (JSONException e) {
			Log.e(TAG, "Error to json String", e);
		}
		return null;
	}

	public void injectExtraData(JSONObject bu) {

    }

	public String toJsonString(Context context, JSONObject customJsonObj) {
		// The caller's object is filled in directly, so it holds the added fields after the call.
		JSONObject bu = customJsonObj;

		try {
			bu.put("mid", UpdateUtils.getMid(context));

			if ("android".equals(context.getPackageName())){
				/*Phoenix 取系统属性*/
				bu.put("version", UpdateUtils.getVersionCode());
				bu.put("channel", UpdateUtils.getPersistedChannel());
			}else {
				bu.put("version", AppVersionUtils.getVersionName(context));
				bu.put("version_code", AppVersionUtils.getVersionCode(context));
				bu.put("channel", UpdateUtils.getChannel(context));
			}

			bu.put("device_info", getDeviceInfo(context));
			bu.put("extra", ExtraParams.toJsonObject(UpdateSdk.getInstance().getExtras()));
		} catch (JSONException e) {
			Log.e(TAG, "Error to json String", e);
		}
		injectExtraData(bu);

		return bu.toString();
	}
}
