/*
 * Holds a process-wide flag, in a static field, recording whether a registration has been
 * received; the setter logs each change and the constructor only logs.
 */
package cn.com.lorlelin.mobile.gcm;

import cn.com.lorlelin.mobile.util.DebugLog;

public class RegistrationManager {
	private static final String TAG = RegistrationManager.class.getSimpleName();

	private static boolean registrationReceived = false;

	public RegistrationManager() {
		DebugLog.debug(TAG, "HGCMRegistrationManager() constructor");
	}

	public static void setRegistrationReceived(boolean registered) {
		DebugLog.debug(TAG, "setRegistrationReceived(" + registered + ")");
		registrationReceived = registered;
	}
}
