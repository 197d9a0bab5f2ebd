/*
 * Clicks are buffered in a static list until flush. Both methods synchronize on the class, so
 * clicks from any thread keep their order. If the wrapper instance is still null at flush, the
 * queue is kept for a later flush.
 */
package cn.com.lorlelin.mobile.util;

import android.content.Context;
import android.text.TextUtils;

import cn.com.lorlelin.mobile.analytics.GoogleAnalyticsWrapper;
import cn.com.lorlelin.mobile.cookie.tracking.ClickTarget;

import java.util.ArrayList;
import java.util.List;

/**
 * Click log of the search screens. track queues one entry per click; flush sends the queue as
 * analytics events (category "ClickLog", action the click target, label the values joined by "|").
 */
public class AnalyticsTracker {

	private static final String CATEGORY = "ClickLog";
	private static final List<String[]> pending = new ArrayList<String[]>();

	/**
	 * Makes sure the analytics wrapper exists before anything is flushed.
	 */
	public static void init(Context context) {
		GoogleAnalyticsWrapper.init(context.getApplicationContext());
	}

	public static synchronized void track(ClickTarget target, String... values) {
		// Values "shoes" and "3" give the label "shoes|3"; no values give an empty label. A null
		// target throws here.
		pending.add(new String[] { target.name(), TextUtils.join("|", values) });
	}

	public static synchronized void flush() {
		GoogleAnalyticsWrapper analytics = GoogleAnalyticsWrapper.getInstance();
		if (analytics == null) {
			return;
		}
		for (String[] click : pending) {
			analytics.sendEvent(CATEGORY, click[0], click[1]);
		}
		pending.clear();
	}
}
