/*
 * Reads device and network identifiers such as the Android ID, IMEI, IMSI, MAC and local IPv4
 * addresses, the OS version and a build fingerprint. Most readers catch failures and return an
 * empty string or null instead of throwing. getDeviceId prefers the Android ID and otherwise
 * hashes it with the fingerprint into an MD5 hex id. getOrCreateUuid prefixes that id with "sfa-"
 * and keeps it in SharedPreferences so later calls reuse it, and getDeviceInfoJson gathers six
 * readings into one JSON string.
 */
package app.ads.api;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device information utility class.
 * Supports imei, mac, imsi, osver, and uuid.
 */
public class DeviceInfo {
	public static String getBrand() {
		return android.os.Build.BRAND;
	}

	public static String getAndroidId(Context context) {
		try {
			return Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		} catch (Throwable t) {
			return "";
		}
	}

	/**
	 * Walks the interfaces in enumeration order and returns the first address that is not loopback
	 * and whose text has no ':', which skips IPv6. A rejected address is reset to null before the
	 * next candidate; null when nothing qualifies.
	 */
	@Nullable
	public static InetAddress getLocalIpAddress() {
		InetAddress selectedAddress = null;
		try {
			for (Enumeration<NetworkInterface> networks = NetworkInterface.getNetworkInterfaces();
				 networks.hasMoreElements(); ) {
				for (Enumeration<InetAddress> addresses = networks.nextElement().getInetAddresses();
					 addresses.hasMoreElements(); ) {
					selectedAddress = addresses.nextElement();
					if (!selectedAddress.isLoopbackAddress()
							&& selectedAddress.getHostAddress().indexOf(":") == -1) {
						break;
					}
					selectedAddress = null;
				}
				if (selectedAddress != null) {
					return selectedAddress;
				}
			}
		} catch (Throwable ignored) {

		}
		return selectedAddress;
	}

	/**
	 * Looks up the interface owning that address and joins its hardware bytes as upper-case hex
	 * pairs with ':'. Any exception, such as no address or no interface, returns null.
	 */
	public static String getMacFromLocalIp() {
		try {
			InetAddress localIpAddress = getLocalIpAddress();
			byte[] mac = NetworkInterface.getByInetAddress(localIpAddress).getHardwareAddress();
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < mac.length; i++) {
				if (i != 0) {
					buf.append(':');
				}
				String str = Integer.toHexString(mac[i] & 0xFF);
				// 0 + str concatenates and pads a single digit: byte 0x0A gives "a", then "0a",
				// which is upper-cased to "0A".
				buf.append(str.length() == 1 ? 0 + str : str);
			}
			return buf.toString().toUpperCase();
		} catch (Exception exp) {

		}
		return null;
	}

	public static String getOsVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	/**
	 * Empty without READ_PHONE_STATE or on any Throwable; otherwise the TelephonyManager value as
	 * returned.
	 */
	public static String getImei(Context context) {
		try {
			TelephonyManager tm = null;
			if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
					!= PackageManager.PERMISSION_GRANTED) {
				return "";
			}
			tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return tm.getDeviceId();
		} catch (Throwable t) {
			return "";
		}
	}

	/** Read IMSI */
	public static String getImsi(Context context) {
		try {
			if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
					== PackageManager.PERMISSION_GRANTED) {
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				return tm.getSubscriberId();
			}
		} catch (Throwable ignored) {
		}
		return "";
	}

	/**
	 * Reads the MAC address: from WifiManager below SDK 23, from the wlan0 interface otherwise
	 */
	public static String getMacAddress(Context context) {
		try {
			String mac = null;
			// The branches differ in format: below M a bare address, from M on a "wlan0 -> "
			// prefixed string, or an empty one when none is found.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				mac = getWifiMacAddress(context);
			} else {
				mac = getWlanMacAddress();
			}
			return mac;
		} catch (Throwable ignored) {
		}
		return "";
	}

	public static String getWifiMacAddress(Context context) {
		try {
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			return info.getMacAddress();
		} catch (Throwable t) {
			return "";
		}
	}

	/**
	 * @return the MAC address of the wlan0 interface, as "wlan0 -> XX:XX:..."
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public static String getWlanMacAddress() {
		StringBuilder macSerial = new StringBuilder();

		try {
			Enumeration<NetworkInterface> networkInterface = NetworkInterface.getNetworkInterfaces();
			while (networkInterface.hasMoreElements()) {
				NetworkInterface networkElement = networkInterface.nextElement();
				if ("wlan0".equals(networkElement.getName())) {
					byte[] macBytes = networkElement.getHardwareAddress();
					// wlan0 interfaces without a hardware address are skipped.
					if (macBytes == null || macBytes.length == 0) {
						continue;
					}
					StringBuilder curMacAddr = new StringBuilder();
					for (byte b : macBytes) {
						// %02X gives two upper-case hex digits per byte, so bytes 0x1A, 0x2B build
						// "1A:2B:", and the trailing colon is dropped next.
						curMacAddr.append(String.format("%02X:", b));
					}
					if (curMacAddr.length() > 0) {
						curMacAddr.deleteCharAt(curMacAddr.length() - 1);
					}
					macSerial.append(networkElement.getName()).append(" -> ").append(curMacAddr).append("\n");
				}
			}
			if (macSerial.length() > 0) {
				// Drops the final newline, so several matches stay separated by newlines without a
				// trailing one.
				macSerial.deleteCharAt(macSerial.length() - 1);
			}
		} catch (Throwable ignored) {
		}

		return macSerial.toString();
	}

	/**
	 * The result is BRAND/PRODUCT/DEVICE/ID/INCREMENTAL. It feeds both the fallback id in
	 * getDeviceId and the "build" field of the JSON.
	 */
	public static String getBuildFingerprint() {
		StringBuffer sb = new StringBuffer();
		sb.append(Build.BRAND).append("/");
		sb.append(Build.PRODUCT).append("/");
		sb.append(Build.DEVICE).append("/");
		sb.append(Build.ID).append("/");
		sb.append(Build.VERSION.INCREMENTAL);
		return sb.toString();
	}

	public static String getDeviceId(Context context) {
		String androidId = getAndroidId(context);
		// One fixed id value is handled like an empty one and goes to the hash fallback.
		if (!TextUtils.isEmpty(androidId)
				&& !"9774d56d682e549c".equals(androidId)) {
			return androidId;
		} else {
			// a missing id hashes like an empty one
			UUID uuid = new UUID(androidId == null ? 0 : androidId.hashCode(), getBuildFingerprint().hashCode());
			return md5(uuid.toString());
		}
	}

	/**
	 * File and key under which getOrCreateUuid keeps its id.
	 */
	public static final String prefsName = "sp_device";
	public static final String uuidKey = "attr_uuid";

	@Nullable
	public static String getStoredUuid(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		return preferences.getString(uuidKey, null);
	}

	public static String getOrCreateUuid(Context context) {
		String uuid = getStoredUuid(context);
		// A stored empty string counts as absent and is replaced.
		if (TextUtils.isEmpty(uuid)) {
			uuid = "sfa-" + getDeviceId(context);
			storeUuid(context, uuid);
		}
		return uuid;
	}

	public static void storeUuid(Context context, String uuid) {
		SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		// apply updates the in-memory preferences at once and writes to disk later, so the next
		// getStoredUuid already sees the value.
		preferences.edit().putString(uuidKey, uuid).apply();
	}

	public static String getModel() {
		return android.os.Build.MODEL;
	}

	/**
	 * Produces two lower-case hex digits per byte, padding values below 0x10, e.g. 0x05 gives
	 * "05"; returns an empty string if MD5 is unavailable. The input is encoded with the platform
	 * default charset.
	 */
	public static String md5(String string) {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		digest.update(string.getBytes());
		byte[] hash = digest.digest();

		StringBuilder hex = new StringBuilder();
		for (int i = 0; i < hash.length; i++) {
			if ((0xff & hash[i]) < 0x10) {
				hex.append("0" + Integer.toHexString((0xFF & hash[i])));
			} else {
				hex.append(Integer.toHexString(0xFF & hash[i]));
			}
		}
		return hex.toString();
	}

	/**
	 * A null reading removes its key rather than storing null, and a JSONException leaves the
	 * later keys out.
	 */
	public static String getDeviceInfoJson(Context context) {
		JSONObject deviceInfo = new JSONObject();
		try {
			deviceInfo.put("imei", getImei(context));
			deviceInfo.put("imsi", getImsi(context));
			deviceInfo.put("mac", getMacAddress(context));
			deviceInfo.put("anid", getAndroidId(context));
			deviceInfo.put("osver", getOsVersion());
			deviceInfo.put("build", getBuildFingerprint());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return deviceInfo.toString();
	}
}
