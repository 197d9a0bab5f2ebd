/*
 * Shows a full-screen advertising page in a WebView and then hands off to MainActivity. The static
 * checkAdvertising decides whether an ad is due. It skips the server call when the ad was
 * dismissed today with the daily box ticked. Otherwise it fetches the pop-up list and reports the
 * first entry's link through the listener, but only while the current time lies inside that
 * entry's start and end times. onCreate expects a link under AD_URL_TO_OPEN. Closing the page, or
 * following any link that is not an app or tel: link, finishes the activity and starts
 * MainActivity with the followed URL. The only state shared between the static check and the
 * activity is the last-display date kept in preferences.
 */
package cn.com.lorlelin.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.appindexing.AppIndexingManager;
import cn.com.lorlelin.mobile.config.ServerConfig;
import cn.com.lorlelin.mobile.intro.MainActivity;
import cn.com.lorlelin.mobile.test.TestActivity;
import cn.com.lorlelin.mobile.util.AppUtil;
import cn.com.lorlelin.mobile.util.DebugLog;
import cn.com.lorlelin.mobile.util.PreferenceHelper;
import cn.com.lorlelin.mobile.util.RequestHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import skt.tmall.mobile.history.BrowserManager;
import skt.tmall.mobile.history.SchemeManager;
import skt.tmall.mobile.http.UserAgent;
import skt.tmall.mobile.web.BaseWebChromeClient;
import skt.tmall.mobile.web.WebViewSettingManager;

public class AdsFrontActivity extends Activity {	
	private static final String TAG = AdsFrontActivity.class.getSimpleName();

	private WebView webView = null;
	private View checkBox = null;

	/**
	 * The ad address from the launching intent; onCreate only shows the page when it is a
	 * non-blank http or https URL, so loadUrl never receives any other scheme.
	 */
	private String urlToOpen = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		if (intent == null)
			finish();
		else {
			urlToOpen = intent.getStringExtra("AD_URL_TO_OPEN");
			if (urlToOpen == null || urlToOpen.trim().length() < 1 || !isWebUrl(urlToOpen))
				finish();
			else {
				DebugLog.debug(TAG, "onCreate(Bundle), url: " + urlToOpen);
				setContentView(R.layout.ads_front_activity);

				findViewById(R.id.ads_front_btn_close).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						DebugLog.debug(TAG, "**** ads popup close button is clicked");
						// checkBox is assigned further down in onCreate, but clicks only arrive
						// after onCreate has returned, so it is set by the time this runs. Its
						// selected state is the toggled "not again today" flag.
						boolean checked = checkBox.isSelected(); 

						DebugLog.debug(TAG, "init.checked: " + checked);

						if (checked) {
							String dateStr = getTodayDate();
							DebugLog.debug(TAG, "onDismiss(), checked on today: " + dateStr);
							// Storing the same yyyyMMdd string that getTodayDate produces lets
							// checkAdvertising see an exact match and report no ad for the rest of
							// that calendar day.
							PreferenceHelper.setString("STRING_LAST_ADVERTISING_DISPLAY_DATE", dateStr);
						}

						// Passing null for both URLs makes MainActivity start without any extras.
						finishAndOpenMainActivity(null, null);
					}
				});

				checkBox = findViewById(R.id.checkbox_daily_visible);
				checkBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The view behaves as a checkbox by flipping its selected state; that
						// selected state, not a checked property, is what the close button reads.
						checkBox.setSelected(!checkBox.isSelected()); 
					}
				});

				/**************************************
				 *  Build & initialize WebView features
				 */
				webView = (WebView) findViewById(R.id.wv_ads_front);
				WebViewSettingManager.getInstance().configure(webView);
				UserAgent.getInstance().applyUserAgent(webView);

				webView.setWebChromeClient(new BaseWebChromeClient(webView, null));
				webView.setWebViewClient(new AdsWebViewClient());

				WebSettings webSettings = webView.getSettings();
				webSettings.setJavaScriptEnabled(true);
				webSettings.setNeedInitialFocus(false);
				webSettings.setGeolocationEnabled(true);
				webSettings.setDefaultTextEncodingName("UTF-8");

				webSettings.setPluginState(WebSettings.PluginState.ON);

				// allow popup webview features like desktop browser, e.g. click a href=_blank ..
				webSettings.setSupportMultipleWindows(true);

				webSettings.setLoadsImagesAutomatically(true);

				webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

				// Zoom Support
				webSettings.setSupportZoom(true);
				webSettings.setLoadWithOverviewMode(true);
				webSettings.setUseWideViewPort(true);

				webSettings.setAllowFileAccess(true);

				// for web storage & Web SQL support
				webSettings.setDomStorageEnabled(true);
				webSettings.setDatabaseEnabled(true);

				// not saving form data
				webSettings.setSaveFormData(false);
				webSettings.setSavePassword(false);

				webSettings.setDatabasePath("/data/data/" + webView.getContext().getPackageName() + "/database");

				webSettings.setAppCacheEnabled(false);
				webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
					webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);


				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
					webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					// Only for debugging ...
					if (TestActivity.usbDebugEnabled)
						WebView.setWebContentsDebuggingEnabled(true);
				}

				webView.setFocusable(true);
				webView.setFocusableInTouchMode(true);
				webView.setHorizontalScrollBarEnabled(true);
				webView.setVerticalScrollBarEnabled(true);

				webView.setHorizontalScrollbarOverlay(true);
				webView.setVerticalScrollbarOverlay(true);

				// block long click popup menu for hybrid selected text.
				webView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						return true;
					}
				});

				WebViewSettingManager.getInstance().removeZoomControls(webView);

				webView.loadUrl(urlToOpen);
			}}}

	/**
	 * Routes every navigation the ad page starts. Links starting with "app" go to SchemeManager
	 * and tel: links go to the dialer, while the ad stays open. javascript URLs fall back to the
	 * default handling. Anything else closes the ad and continues in MainActivity: in its WebView,
	 * or in the native browser when AppIndexingManager returns a non-blank URL for it. Returning
	 * true stops the WebView from loading the URL itself.
	 */
	private class AdsWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			DebugLog.debug(TAG, "AdsFrontWebViewClient.shouldOverrideUrlLoading(WebView, url: " + url+ ")");

			// open real app.
			if (url.startsWith("app"))
				SchemeManager.getInstance().openHybridScheme(view, url, AdsFrontActivity.this);
			else if (url.startsWith("javascript"))
				return super.shouldOverrideUrlLoading(view, url);
			else if (url.startsWith("tel:"))
				AppUtil.callPhone(AdsFrontActivity.this, url);
			else {
				// check url to open in native web browser
				String urlToOpen = AppIndexingManager.getInstance().getUrlToOpenInNativeWebBrowser(url);
				if (urlToOpen == null || urlToOpen.trim().length() <= 0) {
					finishAndOpenMainActivity(url, null); // url opened in webview
				} else {
					finishAndOpenMainActivity(null, urlToOpen); // url opened in native browser
				}
			}

			return true;
		}
	}

	/**
	 * Starts MainActivity, passing the given URLs to it if there are any, and finishes itself.
	 * @param urlToOpen URL to be loaded in the webview.
	 * @param urlToOpenInNativeWebBrowser URL to be loaded by native web browser.
	 */
	private void finishAndOpenMainActivity(String urlToOpen, String urlToOpenInNativeWebBrowser) {
		DebugLog.debug(TAG, "finishAndOpenMainActivity(" + urlToOpen + ", " + urlToOpenInNativeWebBrowser + ") *****");

		// The outer test needs one URL with at least one non-space character, but a URL is only
		// added when its trimmed length exceeds one. A single-character value therefore passes the
		// test and still yields an intent with no extras.
		if ((urlToOpen != null && urlToOpen.trim().length() > 0) || (urlToOpenInNativeWebBrowser != null && urlToOpenInNativeWebBrowser.trim().length() > 0)) {
			Intent intent = new Intent();
			if (urlToOpen != null && urlToOpen.trim().length() > 1)
				intent.putExtra("URL_TO_OPEN_IN_WEBVIEW", urlToOpen.trim());
			if (urlToOpenInNativeWebBrowser != null && urlToOpenInNativeWebBrowser.trim().length() > 1)
				intent.putExtra("URL_TO_OPEN_IN_NATIVE_WEB_BROWSER", urlToOpenInNativeWebBrowser.trim());

			// 2 case: 1. intent with url to open
			// 2. intent no need to open any url, just start MainActivity
			MainActivity.startMainActivity(this, intent);
		} else {
			MainActivity.startMainActivity(this, null);
		}

		// finish runs in both branches, so the ad activity always closes after MainActivity has
		// been started.
		finish();
	}

	private static boolean isWebUrl(String url) {
		String lower = url.trim().toLowerCase(Locale.US);
		return lower.startsWith("http://") || lower.startsWith("https://");
	}

	public interface OnCallFinishedListener {
		public void onAdsResult(String url);	
	}

	/**
	 * Holds the listener from the most recent checkAdvertising call. The response callback reads
	 * this field rather than its own parameter, so a request still pending from an earlier call
	 * reports to the newest listener.
	 */
	private static OnCallFinishedListener listener = null;

	/**
	 * Checks server ads API to determine whether need to display ads popup
	 */
	public static void checkAdvertising(final OnCallFinishedListener listener) {
		DebugLog.debug(TAG, "check_is_there_any_advertising_to_display(OnCallFinishedListener)");

		AdsFrontActivity.listener = listener;
		String lastDate = PreferenceHelper.getString("STRING_LAST_ADVERTISING_DISPLAY_DATE", null);
		if (lastDate == null || lastDate.trim().length() <= 0)
			DebugLog.debug(TAG, "there is no last advertising open date, so continue to call API");
		else {
			DebugLog.debug(TAG, "there is last advertising display date for comparison : "	+ lastDate);
			String todayDate = getTodayDate();
			if (todayDate != null) {
				// A stored date equal to today reports null immediately and skips the network
				// request; any other stored date falls through to the request.
				if (todayDate.equalsIgnoreCase(lastDate)) {
					DebugLog.debug(TAG, "*** today " + todayDate	+ " already display advertising, so do NOT display it again");
					if (AdsFrontActivity.listener != null)
						AdsFrontActivity.listener.onAdsResult(null);
					return;
				}
				else
					DebugLog.debug(TAG, "the last advertising open date is " + lastDate + ", today date is " + todayDate + " it is different, so continue to call API");
			} 
			else
				DebugLog.error(TAG, "unable to get today date, system error ??? ... continue as normal to call API");
		}

		String urlToOpen = ServerConfig.toFinalUrl("inAppPop");
		DebugLog.debug(TAG, "advertising url: " + urlToOpen);

  	    // The callback always ends by notifying the listener. It reports the link and returns
  	    // early when the first entry is valid and current. Otherwise it reports null, after a
  	    // failed request, an empty body, a missing field, an expired or future window, or a JSON
  	    // error.
  	    RequestHelper.getString(urlToOpen, new RequestHelper.StringCallback() {
			
			@Override
			public void onReceived(String urlRequested, boolean success, String response, String error) {
				DebugLog.debug(TAG, "onReceived(url: " + urlRequested + ", success: " + success + ", String response, String error)");
  	    	
				if (success) {
					if (response != null && response.trim().length() > 0) {
						DebugLog.debug(TAG, "success response: " + response);
						try {
							JSONObject json = new JSONObject(response.trim());
							if (json != null) {
								JSONObject jsonResponse = json.optJSONObject("response");
								if (jsonResponse != null) {
									JSONArray jsonArray = jsonResponse.optJSONArray("inAppPopList");
									if (jsonArray != null && jsonArray.length() > 0) {
										// Only the first entry of inAppPopList is considered; any
										// further entries are ignored.
										JSONObject jsonObject = (JSONObject) jsonArray.get(0);
										
										// optString gives an empty string for a missing key;
										// isNowWithinTimes cannot parse that and so treats the
										// entry as outside its window.
										String startDate = jsonObject.optString("startDate");
										String endDate = jsonObject.optString("endDate");
										String linkUrl = jsonObject.optString("linkUrl");
										
										DebugLog.debug(TAG, "startDate: " + startDate + ", endDate: " + endDate + ", linkUrl: " + linkUrl);
										if (linkUrl != null && linkUrl.trim().length() > 0) {
											if (isNowWithinTimes(startDate, endDate)) {
												DebugLog.debug(TAG, "now is within ads display time, so display ads");
												if (AdsFrontActivity.listener != null)
													AdsFrontActivity.listener.onAdsResult(linkUrl);
												return;
											}
											else
												DebugLog.debug(TAG, "now is BEFORE or AFTER ads display time, so do NOT display ads");
										}	
									}					
								}
							}
						}
						catch (JSONException e) {
							e.printStackTrace();
							DebugLog.error(TAG, "JSONException: " + e.getLocalizedMessage());
						}
					}
					else 
						DebugLog.debug(TAG, "success but no response content, so ignore it");									
				}
				else
					DebugLog.debug(TAG, "failed error: " + error);
				
				if (AdsFrontActivity.listener != null)
					AdsFrontActivity.listener.onAdsResult(null);
			}
		});
	}
	

	/**
	 * Formats the device's current local date as yyyyMMdd. The same method produces the value
	 * saved on dismissal and the value compared in checkAdvertising, so both sides always agree on
	 * the format.
	 */
	public static String getTodayDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
		final Calendar c = Calendar.getInstance();

		String dateString = sdf.format(c.getTime());
		DebugLog.debug(TAG, "getTodayDate(): " + dateString);

		return dateString;
	}

	/**
	 * Both bounds are parsed as "yyyyMMdd HH:mm:ss" in the device's default time zone, and the
	 * range includes both ends. If either bound cannot be parsed, the method returns false.
	 */
	private static boolean isNowWithinTimes(String startDate, String endDate) {
		DebugLog.debug(TAG, "isNowWithinTheseTimes(" + startDate + ", " + endDate + ")");

		Calendar c = Calendar.getInstance();

		// The current time must be captured first, because the same Calendar is then reused to
		// hold each parsed bound.
		long millinsecondsCurrent = c.getTimeInMillis();
		try	{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.US);
			c.setTime(sdf.parse(startDate));
			long millinsecondsStart = c.getTimeInMillis();

			c.setTime(sdf.parse(endDate));
			long millinsecondsEnd = c.getTimeInMillis();

			DebugLog.debug(TAG, "current: " + millinsecondsCurrent + ", start: " + millinsecondsStart + ", end: " + millinsecondsEnd);

			if (millinsecondsCurrent >= millinsecondsStart && millinsecondsCurrent <= millinsecondsEnd)
				return true; // current time is within 2 times
		}
		catch (ParseException e) {
			e.printStackTrace();
			DebugLog.error(TAG, "ParseException: " + e.getLocalizedMessage());
		}

		return false;
	}
}
