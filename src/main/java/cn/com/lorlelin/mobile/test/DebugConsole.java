/*
 * Shows a live debug overlay: a TextView laid over an Activity's content, refreshed by a Runnable
 * that reposts itself every 200 ms. One shared instance sits in a static field, and getInstance
 * binds it to the latest activity. show() attaches the view and starts the loop, and destroy()
 * stops it and detaches the view. Each update reports traffic since the first run, heap figures, a
 * memory estimate against baseAvailMem, operator and device details, the current URL, the user
 * agent and the cookies for the configured host.
 */
package cn.com.lorlelin.mobile.test;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Debug;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.TextView;

import cn.com.lorlelin.mobile.config.ServerConfig;
import cn.com.lorlelin.mobile.util.DebugLog;
import cn.com.lorlelin.mobile.util.PreferenceHelper;

import java.text.DecimalFormat;
import java.util.List;

import skt.tmall.mobile.dialog.StringUtil;
import skt.tmall.mobile.history.BrowserManager;
import skt.tmall.mobile.http.UserAgent;

/**
 * 화면에 디버그 정보를 표시하는 콘솔
 */
public class DebugConsole {
	
	/**
	 * Read from the INT_DEBUG_CONSOLE preference (1 means on) only when the shared instance is
	 * first created.
	 */
	public static boolean debugEnabled = false;
	private static DebugConsole instance = null;
	
	/**
	 * System available memory taken on the first show(), with -1 meaning not yet taken; 900 MB
	 * then and 850 MB now gives an estimate of 50 MB.
	 */
	public static long baseAvailMem = -1;
	
	Activity activity = null;
	TextView statusView = null;
	
	/**
	 * One Runnable per console, so its baselines survive destroy()/show() cycles and traffic keeps
	 * counting from the first update.
	 */
	TrafficUpdater updater = new TrafficUpdater();
	
	/**
	 * The instance is created once, but every call swaps in the given activity, which show() then
	 * compares against and attaches to.
	 */
	public static DebugConsole getInstance(Activity activity) {
		if(instance == null) {
			DebugLog.debug("DebugConsole", "DebugConsole.getInstance()");
			instance = new DebugConsole(activity);
			debugEnabled = PreferenceHelper.getInt("INT_DEBUG_CONSOLE", 0) ==1;
		}
		instance.activity = activity;
		return instance;
	}
	
	public DebugConsole(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * Puts statusView over the activity's content and starts the updater; baseAvailMem is recorded
	 * on the first start. Does nothing while the view is already on this activity.
	 */
	public void show() {
		if(statusView != null && statusView.getContext() == activity) {
			return;
		}
		// Removes any view still attached to an earlier activity before building a new one.
		destroy();
		if(baseAvailMem == -1) {
			MemoryInfo outInfo = new MemoryInfo();
			((ActivityManager)activity.getSystemService(activity.ACTIVITY_SERVICE)).getMemoryInfo(outInfo);
			baseAvailMem = outInfo.availMem;
		}
		statusView = new TextView(activity);
		activity.addContentView(statusView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		statusView.post(updater);
	}
	
	/**
	 * Removing the pending callback stops the loop, because run() is only ever rescheduled by
	 * itself.
	 */
	public void destroy() {
		DebugLog.info("DebugConsole", "DebugConsole.destroy()");
		if(statusView != null) {
			statusView.removeCallbacks(updater);
			if(statusView.getParent() != null) {
				((ViewGroup)statusView.getParent()).removeView(statusView);
			}
			statusView = null;
		}
	}
	
	/** 일정주기마다 데이터사용량 측정 */
	public class TrafficUpdater implements Runnable {
		/**
		 * -1 until the first run, when the uid is found and the byte counters are sampled; later
		 * readings are differences from these.
		 */
		long rxBaseline = -1;
		long txBaseline = -1;
		int uid;
		@Override
		@SuppressLint("NewApi")
		public void run() {
			if(rxBaseline == -1) {
				List<ApplicationInfo> packages;
				PackageManager pm;
		        pm = activity.getPackageManager();
		        // get a list of installed apps.
		        packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
		        // Takes the uid of the installed app whose package name equals the literal; with
		        // no match uid stays 0.
		        for (ApplicationInfo appInfo : packages) {
			        if(appInfo.packageName.equals("cn.com.lorlelin.mobile")) {
			        	uid = appInfo.uid;
			        	break;
			        }
		        }
		        
				rxBaseline = TrafficStats.getUidRxBytes(uid);
				txBaseline = TrafficStats.getUidTxBytes(uid);
			}
			
			// Shown as bytes/1000 with integer division, so 2,499 bytes reads as 2k.
			long rx = TrafficStats.getUidRxBytes(uid) - rxBaseline;
			long tx = TrafficStats.getUidTxBytes(uid) - txBaseline;
			
			StringBuffer status = new StringBuffer();
			status.append("수신 데이터 : ").append(StringUtil.addThousandsSeparators(String.valueOf(rx/1000))).append("k");
			status.append("  ").append("송신 데이터 : ").append(StringUtil.addThousandsSeparators(String.valueOf(tx/1000))).append("k\n");
			
			DecimalFormat f = new DecimalFormat();
			f.setMaximumFractionDigits(2);
			f.setMinimumFractionDigits(2);
			
			Double nativeAllocatedMb = new Double(Debug.getNativeHeapAllocatedSize());
			Double nativeHeapSizeMb = new Double(Debug.getNativeHeapSize());
			Double nativeFreeMb = new Double(Debug.getNativeHeapFreeSize());
			// Bytes become megabytes by dividing by 1048576, so 5242880 bytes prints as 5.00 with
			// exactly two decimals.
			nativeAllocatedMb = nativeAllocatedMb/(1024*1024);
			nativeHeapSizeMb = nativeHeapSizeMb/(1024*1024);
			nativeFreeMb = nativeFreeMb/(1024*1024);
			status.append("메모리(JAVA) 할당량 : ").append(f.format(nativeAllocatedMb)).append("MB");
			status.append("\n");
			
			MemoryInfo outInfo = new MemoryInfo();
			ActivityManager activityManager = (ActivityManager)activity.getSystemService(activity.ACTIVITY_SERVICE);
			activityManager.getMemoryInfo(outInfo);
			// This figure goes negative when more memory is free now than at the first show().
			status.append("메모리(Native) 할당량(추정치) : ").append(f.format((baseAvailMem-outInfo.availMem)/(1024.0*1024))).append("MB");
			status.append("\n");		
			//메모리 총합(JAVA+Native)
			status.append("메모리 총 사용량(추정치) : ").append(f.format(nativeAllocatedMb+((baseAvailMem-outInfo.availMem)/(1024.0*1024)))).append("MB");
			status.append("\n");
			
			TelephonyManager telephonyManager = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
			status.append("통신사 : ").append(telephonyManager.getNetworkOperatorName());
			status.append(" / ").append(telephonyManager.getNetworkOperator());
			status.append(" / ").append(telephonyManager.getSimOperator());
			status.append("생산자 : ").append(Build.MANUFACTURER);
			status.append(" 모델 : ").append(Build.MODEL);
			status.append("\n");
			
			// Any exception from the browser lookup just leaves out the URL line.
			try {
				status.append("현재 URL ").append(BrowserManager.getInstance().getCurrentBrowser().getUrl() ).append("\n");
			} catch(Exception e) {
				;
			}
			try {
				// Uses the shared instance's activity; an IllegalAccessException leaves out the
				// user agent line.
				status.append(UserAgent.getInstance().getUserAgent(instance.activity)).append("\n");
			} catch(IllegalAccessException e) {
				;
			}
			String cookies = CookieManager.getInstance().getCookie(ServerConfig.getHost());
			status.append("쿠키(").append(ServerConfig.getHost()).append(")----------------------------------\n");
			status.append(cookies);
			
			statusView.setText(status.toString());
			// Rescheduling here keeps the overlay refreshing until destroy() removes the callback.
			statusView.postDelayed(updater, 200);
		}
	}	
}
