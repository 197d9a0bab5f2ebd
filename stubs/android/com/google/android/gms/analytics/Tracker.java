// Stand-in for Google Analytics' tracker: adds its own fields (id, screen name, advertising id) to each hit and
// keeps the hits it sent, in order, in `sent`.
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

	public final List<Map<String, String>> sent = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	private final Context context;
	private final Logger logger;
	private final Map<String, String> fields = new HashMap<String, String>();
	private boolean advertisingIdCollection;
	boolean autoActivityTracking;

	Tracker(Context context, Logger logger, String trackingId) {
		this.context = context;
		this.logger = logger;
		fields.put("&tid", trackingId);
	}

	public void enableAdvertisingIdCollection(boolean enabled) {
		advertisingIdCollection = enabled;
	}

	public void enableAutoActivityTracking(boolean enabled) {
		autoActivityTracking = enabled;
	}

	public void setScreenName(String screenName) {
		fields.put("&cd", screenName);
	}

	/**
	 * Only records the hit in sent and logs it at verbose level; nothing is dispatched to Google
	 * Analytics as the real tracker does.
	 */
	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(fields);
		if (advertisingIdCollection) {
			hit.put("&adid", AdvertisingIdClient.getAdvertisingIdInfo(context).getId());
		}
		hit.putAll(params);
		sent.add(hit);
		if (logger.logLevel <= 0) {
			Log.v("GAv4", "hit: " + hit);
		}
	}
}
