package cn.com.lorlelin.mobile.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.lorlelin.mobile.Mobile11stApplication;
import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.analytics.AnswersLogger;
import cn.com.lorlelin.mobile.analytics.GoogleAnalyticsWrapper;
import cn.com.lorlelin.mobile.base.Callback;
import cn.com.lorlelin.mobile.config.ServerConfig;
import cn.com.lorlelin.mobile.login.LoginDialog;
import cn.com.lorlelin.mobile.home.PreloadData;
import cn.com.lorlelin.mobile.intro.MainActivity;
import cn.com.lorlelin.mobile.search.RecentSearchManager;
import cn.com.lorlelin.mobile.util.AppUtil;
import cn.com.lorlelin.mobile.util.CrashlyticsHelper;
import cn.com.lorlelin.mobile.util.DebugLog;
import cn.com.lorlelin.mobile.util.PreferenceHelper;
import cn.com.lorlelin.mobile.util.RequestHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import skt.tmall.mobile.web.WebViewSettingManager;
import skt.tmall.mobile.dialog.AlertDialogHelper;
import skt.tmall.mobile.dialog.ValueUtil;
import skt.tmall.mobile.history.BrowserManager;
import skt.tmall.mobile.history.SchemeManager;
import skt.tmall.mobile.http.NetworkUtil;
import skt.tmall.mobile.http.QueryParams;
import skt.tmall.mobile.http.UserAgent;
import skt.tmall.mobile.push.domain.LoginInfo;
import skt.tmall.mobile.push.domain.PushData;

public class SettingActivity extends Activity implements View.OnClickListener {

	private static final String TAG = SettingActivity.class.getSimpleName();

	private TextView userIdView;
	private Button loginButton;
	private TextView autoLoginView;
	private View pushCheckbox;
	private TextView phoneNumberView;

	private ViewGroup progressLayout;
	private WebView hiddenWebView;

	/**
	 * Null until the first loginInfo response arrives, so isLoggedIn is false and the login button
	 * starts a login rather than a logout.
	 */
	private LoginInfo loginInfo;

	private boolean logoutInProgress = false;

	/**
	 * The push key is read from preferences once in onCreate, so a token stored while this screen
	 * is open is not seen by onClick until the activity is created again.
	 */
	private PushData pushInfo = null;
	private String pushKey = null;

	private final boolean debug = false;
	private final String encoding = "utf-8";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When preload data is invalid, onCreate returns before setContentView, so no views or
		// listeners are set up.
		MainActivity.restartIfNotRunning(this);
		if (!PreloadData.validatePreloadData(this))
			return;

		DebugLog.debug(TAG, "onCreate()");
		
		pushKey = PreferenceHelper.getString("STRING_GCM_TOKEN_PUSH_KEY_VALUE", null);

		GoogleAnalyticsWrapper.getInstance().trackScreen(getClass().getSimpleName());
		
		setContentView(R.layout.setting_activity);
		
		// slide in animation
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		
		// Cleared before initViews so the views start out in the logged-out state until
		// updateLoginInfo is called.
		loginInfo = null;
		initViews();
		
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Below Lollipop, cookies go through CookieSyncManager, and startSync here pairs with the
		// sync call in onPageFinished.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			CookieSyncManager.getInstance().startSync();
		}
		// Both requests run on every resume, so the screen also refreshes after returning from the
		// login dialog or another activity.
		loadLoginInfo();
		loadPushSettings();
	}

	private void loadPushSettings() {
		DebugLog.debug(TAG, "getPushSettingInfo()");

		String baseUrl = ServerConfig.toFinalUrl("set");
		DebugLog.debug(TAG, "url: " + baseUrl + ", params: mode=select");

		// The select request only reads the stored push state, and togglePushSetting sends
		// mode=update to the same endpoint.
		String strUrl = baseUrl + "?mode=select";
		showProgress(true);

		RequestHelper.getString(strUrl, new RequestHelper.StringCallback() {
			@Override
			public void onReceived(String url, boolean success, String response, String error) {
				DebugLog.debug(TAG, "getPushSettingInfo.onReceived(url: " + url + ", success: " + success + ", String response, String error)");
				if (success) {
					DebugLog.debug(TAG, "success response: " + response);
					JSONObject jo;
					try {
						jo = new JSONObject(response);

						// Only the exact string "Y" turns the checkbox on. The preference is then
						// set from the checkbox, so the two stay equal.
						pushCheckbox.setSelected("Y".equals(jo.optString("pushAgree")));
						PreferenceHelper.setBoolean(
								"BOOLEAN_AGREE_TO_RECEIVE_PUSH_NOTIFICATION",
								pushCheckbox.isSelected());
					} catch (JSONException e) {
						// On bad JSON the checkbox and preference keep their old values, and the
						// progress layout is still hidden below.
						e.printStackTrace();
					}
				} else {
					DebugLog.error(TAG, "error: " + error);
				}
				showProgress(false);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any RESULT_OK closes settings, whatever the request code was.
		if (resultCode == RESULT_OK) {
			DebugLog.debug(TAG, "onActivityResult finish");
			finish();
		}
	}

	private void showDeleteCompletedDialog() {
		// Not cancelable, so the OK button is the only way to close it, and that button does
		// nothing beyond dismissing.
		AlertDialogHelper dialog = new AlertDialogHelper(this, getString(R.string.search_group_delete_completed));
		dialog.setCancelable(false);
		dialog.setApplyButton(R.string.message_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		dialog.show(this);
	}

	/**
	 * A null loginInfo counts as logged out.
	 */
	public boolean isLoggedIn() {
		return loginInfo != null && loginInfo.isAuthenticated();
	}
	
	/**
	 * A null argument leaves both loginInfo and the views unchanged. Otherwise the user id, the
	 * Crashlytics Member_Id key, the button label and the auto-login label are all set from the
	 * new object.
	 */
	public void updateLoginInfo(LoginInfo in) {
		if (in != null) {
			loginInfo = in;

			if (loginInfo.isAuthenticated()) {
				final String memberId = ValueUtil.asString(loginInfo.getMemberId());
				userIdView.setText(memberId);
				CrashlyticsHelper.setKey("Member_Id", memberId);

				loginButton.setText(R.string.setting_login_group_logout);

				if (loginInfo.isAutoLogin()) {
					autoLoginView.setText(R.string.setting_login_group_on);
					autoLoginView.setTextColor(0xffe51837);
				} else {
					autoLoginView.setText(R.string.setting_login_group_off);
					autoLoginView.setTextColor(0xff333333);
				}
			} else {
				userIdView.setText("");
				loginButton.setText(R.string.setting_login_group_login);
				autoLoginView.setText(R.string.setting_login_group_off);
				autoLoginView.setTextColor(0xff333333);
			}
		}
	}

	/**
	 * The WebView is never shown. It only loads pages such as the logout URL so that their cookies
	 * and redirects take effect inside the app.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebView() {
		hiddenWebView = (WebView) findViewById(R.id.setting_hidden_webview);

		WebSettings setting = hiddenWebView.getSettings();
		UserAgent.getInstance().applyUserAgent(hiddenWebView);
		setting.setJavaScriptEnabled(true);
		setting.setPluginState(WebSettings.PluginState.ON);
		setting.setLoadsImagesAutomatically(true);
		setting.setRenderPriority(WebSettings.RenderPriority.HIGH);
		setting.setCacheMode(WebSettings.LOAD_DEFAULT);
		setting.setAllowFileAccess(true);
		setting.setDomStorageEnabled(true);
		setting.setDatabaseEnabled(true);
		setting.setDatabasePath("/data/data/" + hiddenWebView.getContext().getPackageName() + "/database");
		WebViewSettingManager.getInstance().removeZoomControls(hiddenWebView);

        hiddenWebView.setWebChromeClient(new WebChromeClient() {
        	
        	@Override
        	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        		DebugLog.debug(TAG, consoleMessage.message() + " -- From line "
						+ consoleMessage.lineNumber() + " of "
						+ consoleMessage.sourceId());
        		return true;
        	}
        	
		});

		hiddenWebView.setWebViewClient(new WebViewClient() {

			public void logCookies(String title, String url) {
				StringBuilder sb = new StringBuilder(title + "\n ");

				String cookies = CookieManager.getInstance().getCookie(url);
				if (cookies != null) {
					for (String s : cookies.split(";"))
						sb.append(s + "\n");
					DebugLog.debug(TAG, sb.toString());
				} else {
					DebugLog.error(TAG, sb.toString() + "Not exist cookie.");
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				DebugLog.debug(TAG, "shouldOverrideUrlLoading: " + url);
				CrashlyticsHelper.logInfo(TAG, "shouldOverrideUrlLoding: %s", url);

				if (url.startsWith("app://")) {
					if ("app://user/appLogin".equals(url) || "app://user/appLogout".equals(url)) {
						loadPushSettings();
					} else {
						SchemeManager.getInstance().openHybridScheme(view, url, SettingActivity.this);

						BrowserManager.getInstance().removeSubBrowser();
					}

					return true;
				} else {
					// Non-app URLs fall through to the default handling, so the WebView loads them
					// itself, including redirects that follow a logout.
					return super.shouldOverrideUrlLoading(view, url);
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				DebugLog.debug(TAG, "onPageStarted: " + url);

				if (ServerConfig.debugMode)
					logCookies("onPageStarted cookies", url);

				// Reaching the main URL is taken as the end of a login or logout flow, so login
				// info and push settings are fetched again. The push request's showProgress(false)
				// also hides the progress that logout turned on.
				if (PreloadData.getInstance().isMainUrl(url)) {
					loadLoginInfo();
					loadPushSettings();
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				DebugLog.debug(TAG, "onPageFinished: " + url);

				if (ServerConfig.debugMode)
					logCookies("onPageFinished cookies", url);

				// Cookies set by the page are persisted after every load. Lollipop and later flush
				// CookieManager directly, and older versions use the CookieSyncManager started in
				// onResume.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
					CookieSyncManager.getInstance().sync();
				} else {
					CookieManager.getInstance().flush();
				}
			}

			@Override
			public void onFormResubmission(WebView view, Message dontResend, Message resend) {
				// Reposts form data without asking the user, because the hidden WebView has no UI
				// in which to show a confirmation.
				resend.sendToTarget();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);

				DebugLog.error(TAG, "onReceivedError errorCode: " + errorCode + " description: " + description + " failingUrl: " + failingUrl);

				// 단말 NETWORK 접속 체크 및 페이지 LOAD FAIL 처리
				Context context = view.getContext();

				// Only a lost connection is reported to the user. Other load errors are just
				// logged.
				if (!NetworkUtil.isNetworkConnected(context))
					Toast.makeText(context, R.string.network_disconnect, Toast.LENGTH_SHORT).show();
			}

		});
	}

	/**
	 * Runs the follow-up on the UI thread whichever thread LoginDialog calls back on, so the login
	 * info request and later view updates start from the main thread.
	 */
	private Callback<Object> loginCallback = new Callback<Object>() {
		@Override
		public void accept(Object... params) {
			runOnUiThread(new Runnable() {
				public void run() {
					loadLoginInfo();
				}
			});
		}
	};

	private void initViews() {
		// The WebView is set up first so that logout can load URLs into it once the views are in
		// place.
		setupWebView();

		progressLayout = (ViewGroup) findViewById(R.id.setting_progress_layout);

		((TextView) findViewById(R.id.titlebar_title)).setText(R.string.setting_title);
		findViewById(R.id.titlebar_back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		userIdView = (TextView) findViewById(R.id.setting_login_group_tv_userid);
		loginButton = (Button) findViewById(R.id.setting_login_group_btn_login);

		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same button logs in or logs out depending on the current loginInfo. Logging
				// out needs confirmation, and logging in starts at once.
				if (isLoggedIn()) {
					AlertDialogHelper dialog = new AlertDialogHelper(SettingActivity.this, getString(R.string.setting_logout_desc));
					dialog.setCancelable(true);
					dialog.setApplyButton(R.string.message_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							GoogleAnalyticsWrapper.getInstance().sendClick("Setting", "Logout");
							logout();
						}
					});
					dialog.setCancelButton(R.string.message_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					dialog.show(SettingActivity.this);

				} else {
					GoogleAnalyticsWrapper.getInstance().sendClick("Setting", "Login");
					startLogin();
				}
			}
		});
		
		autoLoginView = (TextView) findViewById(R.id.setting_login_group_tv_auto_login);

		pushCheckbox = findViewById(R.id.push_setting_item_accessory_checkbox);
		pushCheckbox.setOnClickListener(this);

		findViewById(R.id.setting_search_group_row_top).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialogHelper dialog = new AlertDialogHelper(SettingActivity.this, getString(R.string.setting_search_group_delete_history_alert));
				dialog.setCancelable(true);
				dialog.setApplyButton(R.string.message_delete, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						GoogleAnalyticsWrapper.getInstance().sendClick("Setting", "Delete search recodes");
						// Recent searches are cleared only after the user confirms, and the
						// completed dialog follows.
						RecentSearchManager.getInstance().clearRecentSearches(SettingActivity.this, true);
						showDeleteCompletedDialog();
					}					
				});
				dialog.setCancelButton(R.string.message_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				dialog.show(SettingActivity.this);
			}
		});

		findViewById(R.id.setting_info_group_row_top).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hands the customer URL to the current browser and closes settings so that
				// browser is shown.
				String customerUrl = PreloadData.getInstance().getAppMenuLink("customerUrl");
				BrowserManager.getInstance().loadUrlCurrent(customerUrl);
				DebugLog.debug(TAG, "setting_info_group_row_top finish");
				finish();
			}
		});

		// 고객센터 전화번호 라벨
		phoneNumberView = (TextView) findViewById(R.id.setting_info_group_row_bottom_phone_number);

		// version
		final TextView installedVersion = (TextView) findViewById(R.id.setting_version_group_row_top_installed_version);

		Button versionBtn = (Button) findViewById(R.id.setting_version_group_btn_update);
		versionBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String strUri = "market://details?id=" + Mobile11stApplication.getAppContext().getPackageName();
				Intent updatePage = new Intent(Intent.ACTION_VIEW, Uri.parse(strUri));
				try {
					startActivity(updatePage);
				} catch (ActivityNotFoundException e) {
					DebugLog.errorWithThrowable(TAG, "Fail to open market page. " + e.toString(), e);
				}
			}
		});
		// Stays 0 if parsing below fails. Since 0 is not greater than any non-negative installed
		// code, the update button is then hidden.
		int lastVersionCode = 0;
		int currentVersionCode = AppUtil.getInstance().getVersionCode();

		try {
			installedVersion.setText(String.format(
					getString(R.string.setting_version_group_installed_version),
				AppUtil.getInstance().getVersionName()
			));

			// A missing updateInfo object makes the optString call throw, and that is caught by
			// the RuntimeException branch.
			JSONObject updateInfo = PreloadData.getInstance().getPreloadJson().optJSONObject("updateInfo");
			String sLastVerCode = ValueUtil.asString(updateInfo.optString("majorVersion"));
			// The dotted version becomes major*10000 + minor*100 + patch, as InitActivity reads it,
			// for example "2.1.5" gives 20105. It is then compared with the installed version code.
			String[] parts = sLastVerCode.split("[.]");
			DebugLog.debug(TAG, "preload : " + sLastVerCode);
			// Fewer than three numbers, or a part that is not a number, throws, leaving
			// lastVersionCode at 0.
			lastVersionCode = (Integer.parseInt(parts[0]) * 100 + Integer.parseInt(parts[1])) * 100 + Integer.parseInt(parts[2]);

		} catch (RuntimeException e) {
			DebugLog.errorWithThrowable(TAG, "Fail to set update infomation." + e.toString(), e);
		} catch (Exception e) {
			DebugLog.errorWithThrowable(TAG, "Fail to set update infomation." + e.toString(), e);
		}

		DebugLog.debug(TAG, "lastVersionCode : " + lastVersionCode + ", currentVersionCode : " + currentVersionCode);

		View versionUpdateBtn = findViewById(R.id.setting_version_group_btn_update_parent);

		// For example, server "2.1.5" gives 20105, so with an installed code of 20104 the update
		// button is shown. With 20105 or higher it is hidden. The installed version label is
		// visible either way.
		if (lastVersionCode > currentVersionCode) {
			installedVersion.setVisibility(View.VISIBLE);
			versionUpdateBtn.setVisibility(View.VISIBLE);
		} else {
			installedVersion.setVisibility(View.VISIBLE);
			versionUpdateBtn.setVisibility(View.GONE);
		}

		// bottom 설정 초기화 버튼
		findViewById(R.id.tv_reset_setting).setVisibility(View.GONE);

	}

	@Override
	public void onBackPressed() {
		DebugLog.debug(TAG, "onBackPressed()");
		finish();
	}

	/**
	 * Requests started by loadPushSettings, togglePushSetting and logout all share this one
	 * progress layout, so whichever finishes first hides it.
	 */
	public void showProgress(boolean show) {		
		if (show) {
			progressLayout.setVisibility(View.VISIBLE);
		} else {
			progressLayout.setVisibility(View.GONE);
		}
	}

	public void startLogin() {
		String loginUrl = PreloadData.getInstance().getAppMenuLink("loginUrl");
		DebugLog.debug(TAG, "loginUrl : " + loginUrl);

		if (loginUrl == null) {
			Toast.makeText(this, R.string.setting_invalid_login_url, Toast.LENGTH_LONG).show();
		} else {
			// The home URL is URL-encoded before substitution, so the replacement text has no '$'
			// or '\' characters for replaceAll to treat specially. If encoding fails, the
			// placeholder stays in loginUrl as it is.
			if (loginUrl.contains("{{returnURL}}")) {
				String returnUrl = PreloadData.getInstance().getHomeUrl();

				try {
					returnUrl = URLEncoder.encode(returnUrl, "UTF-8");
					loginUrl = loginUrl.replaceAll("\\{\\{returnURL\\}\\}", returnUrl);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			
			// The login runs in LoginDialog, and loginCallback reloads login info afterwards.
			LoginDialog.showLoginUrlWithCallback(this, loginUrl, loginCallback);
		}
	}
	
	/**
	 * Does nothing if the WebView was never set up. In debug mode the host is rewritten before
	 * loading.
	 */
	public void loadUrl(String url) {
		if (hiddenWebView != null) {
			if (ServerConfig.debugMode)
				url = ServerConfig.replaceHost(url);
			
			hiddenWebView.loadUrl(url);
		}
	}

	/**
	 * A null logout URL makes this a no-op with no progress shown. Otherwise the WebView loads the
	 * built URL, and the progress stays up until a push-settings response hides it.
	 */
	public void logout() {
		String logoutUrl = PreloadData.getInstance().getAppMenuLink("logoutUrl");
		DebugLog.debug(TAG, "logoutUrl : " + logoutUrl);

		if (logoutUrl != null) {
			showProgress(true);
			
			if (logoutUrl.contains("{{returnURL}}")) {
				// Unlike login, the return URL placeholder is removed rather than filled, so the
				// server chooses where to redirect.
				logoutUrl = logoutUrl.replaceAll("\\{\\{returnURL\\}\\}", "");
			}

			logoutInProgress = true;

			try {
				String strUrl = QueryParams.buildUrl(this, logoutUrl);
				// The Crashlytics member id is cleared before the page loads, so it is already
				// empty even if the logout page fails.
				CrashlyticsHelper.setKey("Member_Id", "");
				loadUrl(strUrl);
			} catch (Exception e) {
				DebugLog.errorWithThrowable(TAG, "Fail to processLogout. " + e.toString(), e);
				CrashlyticsHelper.logError(TAG, "Exception : Faild to precessLogout.");
				// If URL building throws, nothing is loaded, so progress is hidden here instead.
				showProgress(false);
			}
		}
	}

	private void loadLoginInfo() {
		DebugLog.debug(TAG, "getLoginInfo()");

		RequestHelper.getString(ServerConfig.toFinalUrl("loginInfo"), new RequestHelper.StringCallback() {
			@Override
			public void onReceived(String url, boolean success, String response, String error) {
				DebugLog.debug(TAG, "getLoginInfo.onReceived(url: " + url + ", success: " + success + ", String response, String error)");
				if (success) {
					DebugLog.debug(TAG, "success response: " + response);

					// If parsing fails, jo stays null and is still passed to LoginInfo, so a
					// malformed body is treated the same as a parsed one from here on.
					JSONObject jo = null;
					try {
						jo = new JSONObject(response);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					updateLoginInfo(new LoginInfo(jo));
				} else {
					DebugLog.error(TAG, "error: " + error);
				}
			}
		});
	}

	@Override
	public void finish() {
		// Every close, including onBackPressed and onActivityResult, plays the reverse of the
		// slide-in from onCreate.
		super.finish();

		// slide out animation
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	@Override
	public void onClick(View v) {
		
		DebugLog.debug(TAG, "onClick(View), checkbox is clicked, pushkey: " + pushKey);
		
        if (DebugLog.debugEnabled) {
		}
	
		// A missing or blank push key blocks the toggle. The dialog's button only dismisses it, so
		// trying again means tapping the checkbox again.
		if (pushKey == null || pushKey.trim().length() < 1) {
        	AlertDialogHelper alert = new AlertDialogHelper(this, R.string.no_baidu_pushkey);
        	alert.setApplyButton(R.string.message_retry, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
            alert.showDialog();
        } else {  	
		
	        // Only the push checkbox is registered with this listener, so it is the only id
	        // handled here.
	        switch (v.getId()) {
	        
	
			case R.id.push_setting_item_accessory_checkbox:
				togglePushSetting();
				break;
	
			}
		} 
	}

	private void togglePushSetting() {
		DebugLog.debug(TAG, "setPushSelected()");
		showProgress(true);
		
		// Reads the key from preferences again rather than using the field, so the request carries
		// the latest stored token. Without a key, only mode and pushAgree are sent.
		String pushKey = PreferenceHelper.getString("STRING_GCM_TOKEN_PUSH_KEY_VALUE", null);
		String baseUrl = ServerConfig.toFinalUrl("set");

		String params;
		if (pushKey != null && pushKey.length() > 0) {
			params = "mode=update&pushKey=" + pushKey;
		} else {
			params = "mode=update";
		}
		// Asks for the opposite of what is shown. For example, a selected checkbox with key abc
		// sends mode=update&pushKey=abc&pushAgree=N. The checkbox itself is not changed until the
		// response arrives.
		params += "&pushAgree=" + (pushCheckbox.isSelected() ? "N" : "Y");

		String strUrl = baseUrl + "?" + params;
		DebugLog.debug(TAG, "url: " + strUrl + ", params: " + params);

		RequestHelper.getString(strUrl, new RequestHelper.StringCallback() {
			@Override
			public void onReceived(String url, boolean success, String response, String error) {
				DebugLog.debug(TAG, "onReceived(url: " + url + ", success: " + success + ", String response, String error)");

				if (success) {
					DebugLog.debug(TAG, "success response: " + response);

					final String strPushKey;
					try {
						JSONObject resultJson = new JSONObject(response);
						// The checkbox and preference follow the server's answer, compared
						// case-insensitively, rather than the value that was requested.
						boolean pushAgree = "Y".equalsIgnoreCase(resultJson.optString("pushAgree"));
						PreferenceHelper.setBoolean(
								"BOOLEAN_AGREE_TO_RECEIVE_PUSH_NOTIFICATION",
								pushAgree);

						strPushKey = PreferenceHelper.getString("STRING_GCM_TOKEN_PUSH_KEY_VALUE", null);

						// The confirmation message includes the current time, formatted with the
						// pattern from the message_push_time_format resource.
						String timeStr = new SimpleDateFormat(getString(R.string.message_push_time_format)).format(new Date(System.currentTimeMillis()));
						String alertMessage;

						if (pushAgree) {
							alertMessage = String.format(getString(R.string.message_push_receive_ok), timeStr);
						} else {
							alertMessage = String.format(getString(R.string.message_push_receive_no), timeStr);
						}
						
						AlertDialogHelper dialog = new AlertDialogHelper(SettingActivity.this, alertMessage);
						dialog.setTitle(R.string.message_info2);
						dialog.setMessageGravity(Gravity.LEFT);
						dialog.setApplyButton(R.string.message_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						dialog.show(SettingActivity.this);
						
						pushCheckbox.setSelected(pushAgree);

						GoogleAnalyticsWrapper.getInstance().sendEvent(GoogleAnalyticsWrapper.settingPushNotificationEvent, (pushAgree ? "enable" : "disable"), strPushKey);
						Map<String,Object> paramData = new HashMap<String, Object>();
						paramData.put("status", (pushAgree ? "enable" : "disable"));
						paramData.put("push key", strPushKey);
						AnswersLogger.logEvent(AnswersLogger.settingPushNotificationEvent, paramData);

					} catch (JSONException e) {
						// On bad JSON no dialog, checkbox change or analytics event happens, but
						// progress is still hidden below.
						e.printStackTrace();
					}

				} else {
					DebugLog.error(TAG, "error: " + error);
				}
				showProgress(false);
			}
		});
	}

}
