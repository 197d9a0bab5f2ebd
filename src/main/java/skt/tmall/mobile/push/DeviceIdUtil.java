/*
 * Builds a device identifier as an uppercase hex MD5 digest and keeps it in a static field for
 * later calls. getDeviceId returns the cached value or computes it through getHashedMACAddress,
 * which hashes the package name joined to the MAC address from NetworkUtil. When that gives
 * nothing, getFallbackDeviceId hashes a string built from Build field lengths, the ANDROID_ID
 * setting and the Wi-Fi MAC.
 */
package skt.tmall.mobile.push;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import cn.com.lorlelin.mobile.util.DebugLog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import skt.tmall.mobile.dialog.AppLogger;
import skt.tmall.mobile.http.NetworkUtil;

/**
 * 데브ID유틸
 *
 */
public final class DeviceIdUtil {
	private static final String TAG = DeviceIdUtil.class.getSimpleName();
	
	/**
	 * Holds the trimmed id after the first lookup; a null or empty result does not count as
	 * cached, so the next call computes it again.
	 */
	private static String cachedDeviceId = null;
	
	/**
	 * 디바이스ID 2를얻는다
	 * @param context 문맥 
	 * @return 디바이스ID2
	 */
	public static String getDeviceId(Context context) {
		String deviceId = null;

		if (cachedDeviceId != null && cachedDeviceId.length() > 0) {
			deviceId = cachedDeviceId;
		} else {
			cachedDeviceId = getHashedMACAddress(context);
			
			if (cachedDeviceId != null) {
				cachedDeviceId = cachedDeviceId.trim();
			}
			
			DebugLog.debug(TAG, "getDeviceId(Context) : " + cachedDeviceId);
			deviceId = cachedDeviceId;
		}
		
		return deviceId;
	}
	
	/**
	 * 맥 주소 2 해쉬
	 */
	public static String getHashedMACAddress(Context context) {
		DebugLog.debug(TAG, "getHashedMACAddress(Context)");
		
		String macAddr = NetworkUtil.getMACAddress();
		String hashedDeviceId = "";
		
		// A MAC string of at most one non-blank character is skipped, and the fallback id is used
		// instead.
		if (macAddr != null && macAddr.trim().length() > 1) {
			try {
				MessageDigest md = MessageDigest.getInstance("MD5");
				// Putting the package name in front of the MAC makes the hashed input differ from
				// one app to another on the same device.
				String str = context.getPackageName() + ":" + macAddr;
				byte[] target = str.getBytes();
				
				md.update(target, 0, target.length);
				
				byte[] hashedBytes = md.digest();
				
				for (int i = 0; i < hashedBytes.length; i++) {
					int b = hashedBytes[i] & 0xff;
					
					// Integer.toHexString drops leading zeros, so bytes below 16 get one added,
					// e.g. 0x0A gives "0A", which keeps the 16-byte digest at 32 characters.
					if (b <= 0xf) {
						hashedDeviceId += "0";
					} 
					
					hashedDeviceId += Integer.toHexString(b);
				}
				
				hashedDeviceId = hashedDeviceId.toUpperCase(Locale.US);
			} catch (NoSuchAlgorithmException e) {
				DebugLog.errorWithThrowable(TAG, "Fail to get message digest." + e.getMessage(), e);
			}	
		}
		
		// Reached when no usable MAC was found or MD5 was unavailable, since either case leaves
		// the empty string.
		if (hashedDeviceId == null || hashedDeviceId.trim().length() < 1) {
			hashedDeviceId = getFallbackDeviceId(context);			
		}
		
		DebugLog.debug(TAG, "getHashedMACAddress(Context), hashed value: " + hashedDeviceId);
		
		return hashedDeviceId;
	}
	
	/**
	 * 폴백은 디바이스ID얻는다
	 * @param context 문맥
	 * @return 폴백디바이스ID
	 */
	public static String getFallbackDeviceId(Context context) {
		String id = new String();
		
		try {
			// "35" followed by one digit per Build field, each being that field's length modulo
			// 10, for 14 characters in all; a MODEL of length 12 adds "2".
			String m_szDevIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) + (Build.USER.length() % 10);
			
			String m_szAndroidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			
			WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			
			String m_szWLANMAC = wm.getConnectionInfo().getMacAddress();
			
			// A null ANDROID_ID or MAC is joined as the text "null" rather than failing.
			String m_szLongID = m_szDevIDShort + m_szAndroidID + m_szWLANMAC;
			
			String hashedDeviceId = "";
			
			try {
				MessageDigest md = MessageDigest.getInstance("MD5");
				md.update(m_szLongID.getBytes(), 0, m_szLongID.length());
				byte[] hashedBytes = md.digest();
				
				for (int i = 0; i < hashedBytes.length; i++) {
					int b = hashedBytes[i] & 0xff;
					
					if (b <= 0xf) {
						hashedDeviceId += "0";
					}
					
					hashedDeviceId += Integer.toHexString(b);
				}
				
				id = hashedDeviceId.toUpperCase();
			} catch (NoSuchAlgorithmException e) {
				AppLogger.logError(TAG, "Fail to get message digest." + e.getMessage(), e);
				// Without MD5, the unhashed concatenation itself is returned in upper case.
				id = m_szLongID.toUpperCase();
			}
		} catch (RuntimeException e) {
		}
		
		// Stays empty if a RuntimeException was thrown while reading Build, the settings or the
		// Wi-Fi service, because that catch leaves id unchanged.
		return id;
	}

}
