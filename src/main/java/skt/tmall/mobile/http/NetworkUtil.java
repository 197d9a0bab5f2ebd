/*
 * Answers two device questions: whether the active network is connected or connecting, and the
 * hardware address of the Wi-Fi or Ethernet interface, written as colon-separated hex. The MAC
 * lookup logs each interface it inspects and returns the address, an empty string or null.
 */
package skt.tmall.mobile.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.com.lorlelin.mobile.util.DebugLog;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class NetworkUtil {
	
	private static final String TAG = NetworkUtil.class.getSimpleName();
	
	public static boolean isNetworkConnected(Context context){
		boolean isNetworkConnected = false;
		
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo yields null when there is no default network, so the null check
		// makes that case report false instead of throwing.
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		isNetworkConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
		
		return isNetworkConnected;
	}
	
	/**
	 * Get the MAC address (Media Access Control address).
	 * 
	 * @return MAC address
	 */
	public static String getMACAddress() {
		
		try {
			List<NetworkInterface> nifs = Collections.list(NetworkInterface.getNetworkInterfaces());
			int i = 0;
			for (NetworkInterface nif : nifs) {
				String curName = nif.getName();
				++i;
				DebugLog.debug(TAG, "getMACAddress(), interface " + i + ", name: " + curName);
				// Only the first interface named wlan0 or eth0, in any letter case, is used,
				// because every path inside this branch returns.
				if (curName != null && (curName.equalsIgnoreCase("wlan0") || curName.equalsIgnoreCase("eth0"))) {
					byte[] macBytes = nif.getHardwareAddress();
					// A matching interface without a hardware address gives an empty string; null
					// is returned only when nothing matches or an exception is thrown.
					if (macBytes == null) {
						return "";
					}
					
					StringBuilder macBuilder = new StringBuilder();
					for (int j = 0; j < macBytes.length; j++) {
						byte b = macBytes[j];
						
						if (j > 0) {
							macBuilder.append(":");
						}
						// byte as unsigned value in hex (no zero padding)
						int bi = (b >= 0) ? b : 256 + b;
						// Negative bytes are shifted into 0..255, so -1 becomes 255 and prints ff,
						// while 0x0A prints a, giving results like 0:1a:ff.
						String hex = Integer.toHexString(bi);
						macBuilder.append(hex);
					}
					String macAddress = macBuilder.toString();
					DebugLog.debug(TAG, "getMACAddress(), interface " + i + ", name: " + curName + ", MAC address: " + macAddress);
					return macAddress;
				}
			}
		} catch (Exception e) {
		}
		
		DebugLog.error(TAG, "getMACAddress(), no mac address found");
		return null;
	}

}
