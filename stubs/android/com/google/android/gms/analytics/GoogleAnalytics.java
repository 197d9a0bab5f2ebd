// Stand-in for Google Analytics' entry point: one instance per process, one tracker per tracking id.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {

	private static GoogleAnalytics instance;

	private final Context context;
	private final Logger logger = new Logger();
	private final Map<String, Tracker> trackers = new HashMap<String, Tracker>();

	private GoogleAnalytics(Context context) {
		this.context = context;
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics(context.getApplicationContext());
		}
		return instance;
	}

	public Logger getLogger() {
		return logger;
	}

	public synchronized Tracker newTracker(String trackingId) {
		Tracker tracker = trackers.get(trackingId);
		if (tracker == null) {
			tracker = new Tracker(context, logger, trackingId);
			trackers.put(trackingId, tracker);
		}
		return tracker;
	}

	// A tracker with automatic activity tracking sends a screen view named after each started activity.
	public synchronized void reportActivityStart(Activity activity) {
		for (Tracker tracker : trackers.values()) {
			if (tracker.autoActivityTracking) {
				Map<String, String> hit = new HitBuilders.ScreenViewBuilder().build();
				hit.put("&cd", activity.getClass().getCanonicalName());
				tracker.send(hit);
			}
		}
	}

	// Stopping an activity sends no hit.
	public void reportActivityStop(Activity activity) {
	}
}
