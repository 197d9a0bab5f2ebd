/*
 * Holds a member's login state parsed from a JSON response: the status code and message come from
 * the "status" object, and the member fields come from "response.memberInfo". Parsing also hands
 * the memberInfo object to PreloadData and records the member id as a Crashlytics key.
 */
package skt.tmall.mobile.push.domain;

import cn.com.lorlelin.mobile.home.PreloadData;
import cn.com.lorlelin.mobile.util.CrashlyticsHelper;

import org.json.JSONObject;

import skt.tmall.mobile.dialog.AppLogger;
import skt.tmall.mobile.dialog.ValueUtil;

/**
 * 회원 정보 클래스
 *
 */
public class LoginInfo {
	boolean authenticated;
	/**
	 * Keeps the raw isMinorYn text instead of turning it into a boolean.
	 */
	String minor;
	boolean autoLogin;
	
	String memberId;
	String name;
	
	private String statusCode;
	private String statusMessage;

	public LoginInfo() {
	}

	public LoginInfo(JSONObject jsonObject) {
		this();
		parse(jsonObject);
	}

	public boolean isAuthenticated() {
		return authenticated;
	}

	public boolean isAutoLogin() {
		return autoLogin;
	}

	public String getMemberId() {
		return memberId;
	}

	/**
	 * Missing objects leave the matching fields as they were, so a later parse of a partial
	 * response keeps earlier values, while PreloadData always gets the memberInfo object, even
	 * when it is null.
	 */
	public void parse(JSONObject jsonObject) {

		if (jsonObject != null) {

			JSONObject statusInfo = jsonObject.optJSONObject("status");
			AppLogger.logErrorWithLocation("LoginInfo", "statusInfo ; "+statusInfo);
			
			if (statusInfo != null) {
				statusCode = statusInfo.optString("code");
				statusMessage = statusInfo.optString("message");
			}

			JSONObject response = jsonObject.optJSONObject("response");
			JSONObject memberInfoJson = response != null ? response.optJSONObject("memberInfo") : null;
			PreloadData.getInstance().setAuthJson(memberInfoJson);

			if (memberInfoJson != null) {
				// optString returns empty text for a missing key, so only an exact "Y" gives true;
				// "y" or no key gives false.
				authenticated = memberInfoJson.optString("isAuthYn").equals("Y") ? true : false;
				name = ValueUtil.asString(memberInfoJson.optString("name"));
				memberId = ValueUtil.asString(memberInfoJson.optString("memID"));
				minor = ValueUtil.asString(memberInfoJson.optString("isMinorYn"));
				autoLogin = memberInfoJson.optString("isAutoLoginYn").equals("Y") ? true : false;
				
				CrashlyticsHelper.setKey("Member_Id", memberId);
			}
		}
	}
}
