/*
 * Produces the app's HTTP User-Agent by taking the platform WebView agent string and appending the
 * app type, OS type, app version, store name, screen density and a device id. One lazily created
 * instance caches both the raw platform string and the built string. Once the built string exists,
 * every entry point returns it unchanged. generateUserAgent fills the cache early, applyUserAgent
 * builds from a WebView when needed and sets the result on it, and getUserAgent builds on demand.
 */
package skt.tmall.mobile.http;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.com.lorlelin.mobile.util.DebugLog;
import skt.tmall.mobile.dialog.AppLogger;
import skt.tmall.mobile.push.DeviceIdUtil;

import java.lang.reflect.Constructor;

public class UserAgent {
	public static final String TAG = UserAgent.class.getSimpleName();
	
	private static UserAgent instance = null;
	
	private UserAgent(){
		
	}
	
	public static UserAgent getInstance(){
		if(UserAgent.instance == null){
			UserAgent.instance = new UserAgent();
		}
		return UserAgent.instance;
	}
	
	private static final String APP_TYPE = "CP_11ST_CN";
	private static final String OS_TYPE = "01";
	private static final String STORE_TYPE = "playstore";
	
	/**
	 * appUserAgent stays null until buildUserAgent first runs, and no later call replaces it once
	 * it is set.
	 */
	private String rawUserAgent = null;
	private String appUserAgent = null;
	
	
	public void generateUserAgent(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			Log.v(TAG, "Generate User-Agent with new API above Android version 16 (>= 17).");
			rawUserAgent = loadDefaultUserAgent(context);
			appUserAgent = buildUserAgent(context, rawUserAgent, APP_TYPE, OS_TYPE, STORE_TYPE);
		} else {
			
			// Below API 17 there is no static default-agent call, so a WebSettings is made through
			// its non-public (Context, WebView) constructor. If that fails, a throwaway WebView
			// supplies the string.
			try {
				// Older versions: create WebSettings through its hidden constructor.
				Constructor<WebSettings> constructor = WebSettings.class.getDeclaredConstructor(Context.class, WebView.class);
				constructor.setAccessible(true);
				try {
					WebSettings settings = constructor.newInstance(context, null);
					rawUserAgent = settings.getUserAgentString();
					Log.v(TAG, "Generate User-Agent using reflection.");
				} finally {
					constructor.setAccessible(false);
				}
			} catch (RuntimeException e) {
				// If we don't find WebSettings constructor we can default to following solution.
				Log.v(TAG, "Generate User-Agent with WebView. RuntimeException occured.");
				WebView webView = new WebView(context);
				rawUserAgent = webView.getSettings().getUserAgentString();
			} catch (Exception e) {
				Log.v(TAG, "Generate User-Agent with WebView. Exception occured.");
				WebView webView = new WebView(context);
				rawUserAgent = webView.getSettings().getUserAgentString();
			} finally {
				// This runs in finally, so the decorated string is built whichever branch supplied
				// rawUserAgent.
				appUserAgent = buildUserAgent(context, rawUserAgent, APP_TYPE, OS_TYPE, STORE_TYPE);
			}
		}
	}
	
	public void applyUserAgent(WebView webView) {
		WebSettings webSettings = webView.getSettings();
		// When nothing has been built yet, the view's own current agent string becomes the raw
		// input.
		if (appUserAgent == null) {
			rawUserAgent = webSettings.getUserAgentString();
			appUserAgent = buildUserAgent(webView.getContext(), rawUserAgent, APP_TYPE, OS_TYPE, STORE_TYPE);
			DebugLog.debug(TAG, "*** setUserAgentForApp(WebView), generated user agent : " + appUserAgent);
		}
		webSettings.setUserAgentString(appUserAgent);
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private String loadDefaultUserAgent(Context context) {
		return WebSettings.getDefaultUserAgent(context);
	}
	
	private String buildUserAgent(Context context, String androidUserAgent, String appType, String osType, String additionInfo) {
		// Only the first build takes effect; later calls get the cached value whatever arguments
		// they pass.
		if (this.appUserAgent == null) {
			// A raw string that already contains the app type and ends with ) is kept as it is, so
			// no second suffix is added.
			if (androidUserAgent.contains(appType) && androidUserAgent.endsWith(")")) {
				this.appUserAgent = androidUserAgent;
			} else {
				
				// This version stays when the context is null or the package lookup fails.
				String version = "1.0.0";
				if(context != null){
					
				
					PackageManager packageManager = null;
					PackageInfo packageInfo = null;
					try {
						packageManager = context.getPackageManager();
						packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
						version = packageInfo.versionName;
					} catch (PackageManager.NameNotFoundException e) {
						AppLogger.logError(TAG, "Fail to getVersionName.", e);
					}
				}
				
				DisplayMetrics dm = context.getResources().getDisplayMetrics();
				
				String androidId = DeviceIdUtil.getDeviceId(context);
				
				// For example, raw agent R, version 2.3, density 480 and device id abc give "R
				// CP_11ST_CN (01; 2.3; playstore; 480) deviceid/abc;".
				this.appUserAgent = String.format("%s %s (%s; %s; %s; %s) deviceid/%s;",
											androidUserAgent,
											appType, 
											osType, 
											version,
											additionInfo, 
											String.valueOf(dm.densityDpi),
											androidId);
			}
		}
		return this.appUserAgent;
	}
	
	public String getUserAgent(Context context) throws IllegalAccessException {
		if (appUserAgent == null) {
			rawUserAgent = requireRawUserAgent(context);
			appUserAgent = buildUserAgent(context, rawUserAgent, APP_TYPE, OS_TYPE, STORE_TYPE);
		}
		return appUserAgent;
	}

	private String requireRawUserAgent(Context context) throws IllegalAccessException {
		if (rawUserAgent == null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				rawUserAgent = loadDefaultUserAgent(context);
			} else {
				// Below API 17 the raw string can only come from generateUserAgent or
				// applyUserAgent, so calling getUserAgent before either one throws.
				throw new IllegalAccessException("Must call generateUserAgentForApp function before use.");
			}
		}
		return rawUserAgent;
	}

	
	
}
