/*
 * Holds one push message's fields. parse fills them from a JSON answer, and the getters read them.
 */
package skt.tmall.mobile.push.domain;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One push message's details, from the noticeInfo answer:
 * {"response":{"msgNo", "message", "bigPictureUrl", "largeIconUrl", "targetUrl"}}.
 * Rides in an Intent extra. A field missing from the answer stays null.
 */
public class PushContentsData implements Serializable {

	/**
	 * A fixed version lets serialized copies in intents read back while the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;

	private String messageNumber;
	private String message;
	private String bigPictureUrl;
	private String largeIconUrl;
	private String targetUrl;

	public PushContentsData() {
	}

	public void parse(JSONObject jsonObject) {
		// A null object, or one without a response object, leaves every field as it was.
		JSONObject response = jsonObject != null ? jsonObject.optJSONObject("response") : null;
		if (response != null) {
			// The null fallback makes a missing key give null rather than an empty string.
			messageNumber = response.optString("msgNo", null);
			message = response.optString("message", null);
			bigPictureUrl = response.optString("bigPictureUrl", null);
			largeIconUrl = response.optString("largeIconUrl", null);
			targetUrl = response.optString("targetUrl", null);
		}
	}

	public String getMessageNumber() {
		return messageNumber;
	}

	public String getMessage() {
		return message;
	}

	public String getBigPictureUrl() {
		return bigPictureUrl;
	}

	public String getLargeIconUrl() {
		return largeIconUrl;
	}

	public String getTargetUrl() {
		return targetUrl;
	}
}
