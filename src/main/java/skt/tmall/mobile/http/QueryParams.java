/*
 * Builds request URLs by appending a fixed set of device and app parameters as a query string.
 * buildUrl gathers them with getCommonParams and passes them to appendParams, which URL-encodes
 * each value. request hands its arguments straight to HttpClientUtil.
 */
package skt.tmall.mobile.http;

import android.content.Context;
import android.os.Build;

import cn.com.lorlelin.mobile.util.AppUtil;
import cn.com.lorlelin.mobile.util.ScreenUtil;
import skt.tmall.mobile.push.DeviceIdUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class QueryParams {
	
	public static String buildUrl(Context context, String url) throws ParamException{
		return appendParams(url, getCommonParams(context));
	}

	public static String appendParams(String url, Map<String, String> params) {
		
		StringBuilder urlSb = new StringBuilder(url);
		if (params != null) {
			if (url.contains("?")) {
				urlSb.append("&");
			} else {
				urlSb.append("?");
			}
			
			int i = 0;
			for (String key : params.keySet()) {
				urlSb.append(key + "=" + encodeValue(params.get(key)));
				i++;
				// The counter keeps a separator off the last pair; an empty map still leaves the ?
				// or & added above.
				if (i < params.size()) {
					urlSb.append("&");
				}
			}
		}

		return urlSb.toString();
	}

	private static String encodeValue(String value) {
		try {
			// String.valueOf turns a null value into the text "null" before encoding.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}
	
	public static Map<String, String> getCommonParams(Context context) throws ParamException{
		// The Context is checked first because the device id lookup below needs it.
		if(context == null){
			throw new ParamException("Context is null.");
		}
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("osName", "Android");
		params.put("osTypCd", "02");
		
		params.put("osVersion", Build.VERSION.RELEASE);
		
		params.put("deviceId", DeviceIdUtil.getDeviceId(context));
		
		params.put("modelNm", Build.MODEL); 
		
		// modelNm and deviceNm both carry Build.MODEL
		params.put("deviceNm", Build.MODEL);
		
		params.put("appId", "01");
		
		params.put("appVersion", ""+AppUtil.getInstance().getVersionCode());
		
		// deviceType: 04 for tablet, 02 for phone
		params.put("deviceType", ScreenUtil.isTablet() ? "04" : "02");

		return params;
	}
	
	public static String request(Context context, String url, Map<String, String> params, String charset, boolean isCookieFunctionEnabled) throws ParamException{
		return HttpClientUtil.request(context, url, params, charset, isCookieFunctionEnabled);
	}
	
}
