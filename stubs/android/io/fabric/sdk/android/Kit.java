// Stand-in for the Fabric SDK's kit base type: a feature (such as Crashlytics) handed to Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit {
}
