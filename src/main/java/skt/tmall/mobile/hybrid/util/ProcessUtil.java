/*
 * Stops a service by class from an activity and logs whether it was running. Any exception is
 * logged and swallowed, so the caller never sees a failure.
 */
package skt.tmall.mobile.hybrid.util;

import android.app.Activity;
import android.content.Intent;

import skt.tmall.mobile.dialog.AppLogger;

public class ProcessUtil {

	public static void stopServiceSafely(Activity activity, Class<?> serviceClass) {
		try {
			Intent intent = new Intent(activity, serviceClass);
			// stopService returns true only when the service was running and has now been stopped.
			boolean serviceRunning = activity.stopService(intent);
			if (serviceRunning) {
				AppLogger.logDebug("Acme-HBProcessUtil", "startSerivce: " + serviceClass.getName() + " is stopped. activity: " + activity.toString());
			} else {
				AppLogger.logDebug("Acme-HBProcessUtil", "startSerivce: " + serviceClass.getName() + " is not running. activity: " + activity.toString());
			}
		} catch (Exception e) {
			AppLogger.logError("Acme-HBProcessUtil", "Fail to startSerivce: " + serviceClass.getName() + "  activity: " + activity.toString(), e);
		}
	}
}
