/*
 * Prepares app-wide state once per process start. It sets debug logging and crash reporting, and
 * records the first-run time and installer name in preferences. It then initializes shared
 * helpers, shares cookies between WebView and java.net, builds the user agent, fixes the server
 * host, and loads recent searches on a background thread. The static context lets code without one
 * reach the application.
 */
package cn.com.lorlelin.mobile;

import io.fabric.sdk.android.Fabric;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import cn.com.lorlelin.mobile.analytics.GoogleAnalyticsWrapper;
import cn.com.lorlelin.mobile.appindexing.AppIndexingManager;
import cn.com.lorlelin.mobile.config.ServerConfig;
import cn.com.lorlelin.mobile.filecache.VolleyImageCache;
import cn.com.lorlelin.mobile.search.RecentSearchManager;
import cn.com.lorlelin.mobile.util.AppUtil;
import cn.com.lorlelin.mobile.util.DebugLog;
import cn.com.lorlelin.mobile.util.HCookieManager;
import cn.com.lorlelin.mobile.util.PreferenceHelper;
import cn.com.lorlelin.mobile.util.RequestHelper;
import cn.com.lorlelin.mobile.util.ScreenUtil;
import cn.com.lorlelin.mobile.util.WebViewCookieManager;

import com.crashlytics.android.Crashlytics;

import java.net.CookieHandler;
import java.net.CookiePolicy;

import skt.tmall.mobile.http.UserAgent;

public class Mobile11stApplication extends Application {
	
	private final String logTag = Mobile11stApplication.class.getSimpleName(); 
	
	/**
	 * Stays null until onCreate runs, so getAppContext returns null before that.
	 */
	private static Context appContext = null;

	


	@Override
	public void onCreate() {
		super.onCreate();
		
		appContext = getApplicationContext();
		
		// Debug logging is on only when the manifest marks the build debuggable.
		DebugLog.debugEnabled = (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));  

			Fabric.with(this, new Crashlytics());


		// Written only when absent, so later launches keep the first timestamp, stored as decimal
		// milliseconds.
		if (!PreferenceHelper.hasKey("STRING_APP_FIRST_RUN_TIME")) {
			PreferenceHelper.setString("STRING_APP_FIRST_RUN_TIME", System.currentTimeMillis() + "");
		}


		ScreenUtil.init(this);
		AppUtil.init(this);
		RequestHelper.initMandatoryParams(this);
		GoogleAnalyticsWrapper.init(this);
		AppIndexingManager.init(this);
		
		
		// Needs AppUtil.init above; a null or whitespace-only name is recorded as "[sideloaded]".
		String installerPackageName = AppUtil.getInstance().getInstallerPackageName();
		if(null==installerPackageName || installerPackageName.trim().length() < 1)
			installerPackageName = "[sideloaded]";
		
		// The analytics event is sent only on the launch that first stores the key, and relies on
		// GoogleAnalyticsWrapper.init above.
		if (!PreferenceHelper.hasKey("STRING_INSTALLER_PACKAGE_NAME")) {
			PreferenceHelper.setString("STRING_INSTALLER_PACKAGE_NAME", installerPackageName);
			
			GoogleAnalyticsWrapper.getInstance().sendEvent(GoogleAnalyticsWrapper.installerPackageNameEvent, installerPackageName, null);
		}
		
		VolleyImageCache.initialize(this);

		HCookieManager.init(this);

		String strVer = AppUtil.getInstance().getVersionName();
		// A null or blank version name sets no cookie.
		if(null!=strVer && strVer.trim().length()>0) {
			HCookieManager.getInstance().setCookie("app_ver", strVer);
		}
		
		DebugLog.debug(logTag, "versionName: "+strVer);

		// createInstance must come before CookieSyncManager.getInstance, which fails without it.
		CookieSyncManager.createInstance(this); 
	    CookieManager.getInstance().setAcceptCookie(true);
	    CookieSyncManager.getInstance().startSync();
		// Below Gingerbread the default java.net cookie handler is left unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
	        CookieHandler.setDefault(new WebViewCookieManager(null, CookiePolicy.ACCEPT_ALL));
		}
		
		// A failure is only logged, so startup continues without the generated user agent.
		try {
			UserAgent.getInstance().generateUserAgent(this);
		} catch (Exception e) {
			DebugLog.error(logTag, "generate user agent Exception: "+e.getLocalizedMessage());
		}
		
		ServerConfig.debugMode = false;
		ServerConfig.setHost("m.shop.example");
		
		// Nothing waits on this thread, so the recent searches may still be loading when the first
		// screen starts.
		Thread initThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// search data is initialized off the main thread
				RecentSearchManager.getInstance().loadRecentSearches(getApplicationContext());
			}
		});
		initThread.setName("initThread");
		initThread.start();
	}
	
	public static Context getAppContext() {
		return appContext;
	}
}
