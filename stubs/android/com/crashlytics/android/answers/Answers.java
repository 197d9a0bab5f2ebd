// Stand-in for the Answers SDK (Fabric's event analytics): keeps the custom events logged in this process.
package com.crashlytics.android.answers;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Answers {

	private static final Answers instance = new Answers();

	public final List<CustomEvent> loggedEvents = Collections.synchronizedList(new ArrayList<CustomEvent>());

	public static Answers getInstance() {
		return instance;
	}

	/**
	 * Only keeps and logs the event, where Answers sends it on to Fabric's servers.
	 */
	public void logCustom(CustomEvent event) {
		loggedEvents.add(event);
		Log.d("Answers", "logCustom: " + event);
	}
}
