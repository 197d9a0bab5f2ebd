// Stand-in for the Crashlytics kit (crash reporting), which the application hands to Fabric.with.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Empty, so nothing is recorded or reported on a crash, unlike the Crashlytics kit.
 */
public class Crashlytics extends Kit {
}
