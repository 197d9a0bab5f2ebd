// Stand-in for the Fabric SDK's entry point: Fabric.with(context, kits) sets up the given kits once per process.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class Fabric {

	private static Fabric singleton;

	private final Context context;
	private final List<Kit> kits;

	private Fabric(Context context, Kit[] kits) {
		this.context = context;
		// The kits are only kept and none is started, unlike Fabric, which initializes each one.
		this.kits = Arrays.asList(kits);
	}

	// Only the first call counts, as in the SDK; later calls return the first instance.
	public static synchronized Fabric with(Context context, Kit... kits) {
		if (singleton == null) {
			singleton = new Fabric(context.getApplicationContext(), kits);
		}
		return singleton;
	}
}
