// Stand-in for the Answers SDK's custom event: a name with String or Number attributes.
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public class CustomEvent {

	public final String eventName;
	public final Map<String, Object> customAttributes = new LinkedHashMap<String, Object>();

	public CustomEvent(String eventName) {
		this.eventName = eventName;
	}

	/**
	 * No limit on attribute count or on key and value lengths is enforced here, unlike Answers.
	 */
	public CustomEvent putCustomAttribute(String key, String value) {
		customAttributes.put(key, value);
		return this;
	}

	public CustomEvent putCustomAttribute(String key, Number value) {
		customAttributes.put(key, value);
		return this;
	}

	@Override
	public String toString() {
		return eventName + " " + customAttributes;
	}
}
