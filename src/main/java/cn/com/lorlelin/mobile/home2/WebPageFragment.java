/*
 * Shows one web page as a tab inside a pull-to-refresh layout, with a loading animation and a
 * scroll-to-top button. newInstance stores the page URL, with common parameters and isShowTab=true
 * appended, in the arguments. onDataReceived later reads that URL and loads it into the WebView
 * built in onCreateView. configureWebView sets up that WebView and any popup WebView, and installs
 * CustomWebViewClient and CustomChromeClient. These two clients route every navigation, toggle the
 * progress image, show script alerts as dialogs, and switch to a bundled fail page on load errors.
 */
package cn.com.lorlelin.mobile.home2;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.base.BaseFragment;
import cn.com.lorlelin.mobile.config.ServerConfig;
import cn.com.lorlelin.mobile.login.LoginDialog;
import cn.com.lorlelin.mobile.home.PreloadData;
import cn.com.lorlelin.mobile.intro.MainActivity;
import cn.com.lorlelin.mobile.test.TestActivity;
import cn.com.lorlelin.mobile.util.DebugLog;
import cn.com.lorlelin.mobile.view.MainFooterView;
import cn.com.lorlelin.mobile.view.PullRefreshLayout;

import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import skt.tmall.mobile.dialog.AlertDialogHelper;
import skt.tmall.mobile.dialog.UrlUtil;
import skt.tmall.mobile.history.BrowserManager;
import skt.tmall.mobile.http.NetworkUtil;
import skt.tmall.mobile.http.UserAgent;
import skt.tmall.mobile.hybrid.components.impl.HBBrowserJSBridge;
import skt.tmall.mobile.view.ControlWebView;
import skt.tmall.mobile.web.WebViewSettingManager;

public class WebPageFragment extends BaseFragment implements View.OnClickListener {

	private ControlWebView webView;
	private View topButton;
	private PullRefreshLayout refreshLayout;
	private ImageView progressImage;
	private AnimationDrawable progressAnimation; 
	private View rootView;
	/**
	 * Created when the fragment is constructed; onJsAlert posts dialog building through it instead
	 * of building the dialog inside the WebView callback.
	 */
	private  Handler handler =   new Handler();

	@Override
	public Object getRefreshTarget() {
		// getFooterView always returns null here, so this fragment exposes no refresh target.
		return getFooterView();
	}
	
	/**
	 * The isShowTab=true parameter appended here is what shouldOverrideUrlLoading looks for to
	 * keep a link inside this WebView rather than handing it to BrowserManager.
	 */
	public static WebPageFragment newInstance(String identifier, int position, String url, String jsonData, boolean loadData) {
		WebPageFragment fragment = new WebPageFragment();
		Bundle bundle = new Bundle();
		String realUrl = UrlUtil.appendCommonParams(MainActivity.instance, url);
		realUrl = UrlUtil.appendParams(realUrl, Collections.singletonMap("isShowTab", "true"));
		bundle.putString("ArgumentKey_URL", realUrl);
		bundle.putInt("ArgumentKey_Position", position);
		bundle.putString("ArgumentKey_JsonResult", jsonData);
		bundle.putString("ArgumentKey_Identifier", identifier);
		
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.fragment_newhome_category_webview_tab, container, false);
		refreshLayout = (PullRefreshLayout) rootView.findViewById(R.id.mPullRefreshLayout);
		refreshLayout.setOnRefreshListener(new PullRefreshLayout.RefreshListener() {

			@Override
			public void onRefreshFinished() {
				PreloadData.getInstance().sendGnbSearchAd(getActivity());
			}

			@Override
			public void onRefresh() {
				// Disabling the layout stops a second pull from starting another reload; it is
				// re-enabled after a fixed 500 ms, whether or not the page has finished loading.
				refreshLayout.setEnabled(false);
				webView.reload();
				refreshLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshLayout.setEnabled(true);
						refreshLayout.finishRefresh();
					}
				}, 500);
			}
			
			
		});
		
		
		
		webView = (ControlWebView) rootView.findViewById(R.id.mWebView);
		webView.setOnScrollChangedListener(new ControlWebView.OnScrollChangedListener() {
			
			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				// Uses a 20-pixel threshold: at scrollY 19 the button is hidden, at 20 it shows.
				// topButton is assigned further down, and this listener only fires on scrolling,
				// which happens after onCreateView returns.
				if(webView.getScrollY() >= 20) topButton.setVisibility(View.VISIBLE);
				else topButton.setVisibility(View.GONE);
			}
		});
		
		// The user agent is applied before configureWebView, and configureWebView ends with
		// WebViewSettingManager, so that manager has the last say over settings.
		UserAgent.getInstance().applyUserAgent(webView);
		configureWebView(webView);
		topButton = rootView.findViewById(R.id.btnTop);
		topButton.setOnClickListener(this);
		
		progressImage = (ImageView) rootView.findViewById(R.id.mProgressImage);
		progressImage.setBackgroundResource(R.drawable.loading_anim);
		// The cast works only because loading_anim is set as the background just above and is read
		// back as an AnimationDrawable.
		progressAnimation = (AnimationDrawable) progressImage.getBackground(); 
		
		return rootView;
	}
	
	/**
	 * Changes state only when visibility actually differs, so repeated onPageStarted calls don't
	 * restart the animation. It does nothing before onCreateView has run.
	 */
	private void setProgressVisible(boolean visible) {
		if (progressImage != null) {
			if (visible == false) {
				if (progressImage.getVisibility() != View.GONE) {
					progressImage.setVisibility(View.GONE);
					progressAnimation.stop();
				}
			} else {
				if (progressImage.getVisibility() != View.VISIBLE) {
					progressImage.setVisibility(View.VISIBLE);
					progressAnimation.start();
				}
			}
		}
	}
	
	private class CustomChromeClient extends WebChromeClient {

		public boolean onConsoleMessage(ConsoleMessage cmsg) {
			// Returning true marks the console message as handled after it is sent to DebugLog.
			DebugLog.debug(TAG, cmsg.message() + " -- From line " + cmsg.lineNumber() + " of " + cmsg.sourceId());
			return true;
		}
		
		public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
			DebugLog.debug(TAG, "onJsAlert : " + message + "  webView.Tag() : " + view.getTag());
			// Returning true makes the page's script wait until result.confirm or result.cancel is
			// called from the dialog posted here.
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					AlertDialogHelper adh = new AlertDialogHelper(getContext(), message);
					adh.setCancelable(false);
					adh.setApplyButton(R.string.message_ok, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
						}
					});
					adh.setOnCancelListener(new DialogInterface.OnCancelListener() {
						
						@Override
						public void onCancel(DialogInterface dialog) {
							result.cancel();
						}
					});
				
					adh.show(MainActivity.instance);
					
				}
			});
			return true;
		}
		/**
		 * This and the next two overrides keep WebChromeClient's default behavior.
		 */
		public  boolean onJsPrompt(WebView view,  String url,  String message,  String defaultValue,  JsPromptResult result)  {
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}
		
		public  boolean onJsConfirm(WebView view,  String url,  String message,  JsResult result) {
			return super.onJsConfirm(view, url, message, result);
		}
		
		public  boolean onJsTimeout() {
			return super.onJsTimeout();
		}
		
		/**
		 * Serves requests to open a new window by creating a fresh WebView and passing it back
		 * through the WebViewTransport in resultMsg. Returning true reports that the window was
		 * created.
		 */
		public boolean onCreateWindow(WebView view, boolean isDialog, boolean userGesture, Message resultMsg) {

			WebView newWebView = new WebView(getContext());
			newWebView.getSettings().setJavaScriptEnabled(true);
			newWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			newWebView.getSettings().setLoadWithOverviewMode(true);

			newWebView.getSettings().setSupportMultipleWindows(true);
			newWebView.getSettings().setSupportZoom(true);
			// configureWebView runs after the settings above, so its setSupportZoom(false)
			// replaces the true set here. It also gives the popup its own client instances.
			configureWebView(newWebView);

			WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
			transport.setWebView(newWebView);
			resultMsg.sendToTarget();

			return true;
		}
	}
	
	/**
	 * Shared by the main WebView and popups created in onCreateWindow. Each call installs new
	 * CustomWebViewClient and CustomChromeClient instances.
	 */
	private void configureWebView(WebView webView) {
		
		WebSettings webSettings = webView.getSettings();

		// WebView settings
		webSettings.setJavaScriptEnabled(true);
		webSettings.setNeedInitialFocus(false);
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setSupportMultipleWindows(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

		webSettings.setSupportZoom(false);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);

		webSettings.setAllowFileAccess(true);

		webSettings.setDomStorageEnabled(true);

		webSettings.setDatabaseEnabled(true);

		webSettings.setSaveFormData(false);
		webSettings.setSavePassword(false);
		// Builds a path from the package name, such as "/data/data/<package>/database".
		webSettings.setDatabasePath("/data/data/" + webView.getContext().getPackageName() + "/database");
		webSettings.setAppCacheEnabled(false);
		// With caching off, every load and reload, including pull-to-refresh, goes to the network.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		} 
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webView.setLayerType( View.LAYER_TYPE_NONE, null);
		}
		
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Remote content debugging is switched on only when TestActivity.usbDebugEnabled is
			// set, and only on KitKat or later.
			if(TestActivity.usbDebugEnabled ) WebView.setWebContentsDebuggingEnabled(true);
		}
		
		webView.setWebViewClient(new CustomWebViewClient());
		webView.setWebChromeClient(new CustomChromeClient());
		

		// Page scripts reach HBBrowserJSBridge as the global object "hybrid".
		webView.addJavascriptInterface(new HBBrowserJSBridge(), "hybrid");

		webView.setFocusable(true);
		webView.setFocusableInTouchMode(true);
		webView.setHorizontalScrollBarEnabled(true);
		webView.setVerticalScrollBarEnabled(true);
		webView.setHorizontalScrollbarOverlay(true);
		webView.setVerticalScrollbarOverlay(true);

		WebViewSettingManager.getInstance().configure(webView);
	}
	
	
	
	
	
	
	private class CustomWebViewClient extends WebViewClient {
		
		Pattern urlPattern = Pattern.compile("([a-zA-Z]+)://([^/]+)/(.+)$");
		
		public void logCookies(String title, String url) {
				StringBuilder sb = new StringBuilder(title + "\n ");
				String cookies = CookieManager.getInstance().getCookie(url);
				
				if (cookies != null) {
					for (String cookie : cookies.split(";")) {
						sb.append(cookie + "\n");
					}
					DebugLog.debug(TAG, sb.toString());
				} else {
					DebugLog.error(TAG, sb.toString() + "Not exist cookie.");
				}
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			DebugLog.debug(TAG, "shouldOverrideUrlLoading: " + url);
			boolean ret;
			// Checks run in this order: app URLs, then the login gate, then isShowTab, then
			// BrowserManager. Every branch returns true, so the WebView never loads a URL by
			// itself; loads happen only through the explicit loadUrl calls.
			if (!handleAppUrl(view, url)) {
				if (!PreloadData.getInstance().isAuthenticated()
						&& LoginDialog.urlMatchesAny(url, PreloadData.getInstance().getAppMenuUrls())) {
					// Prevents a second login dialog when several menu links fire while one is
					// already open.
					if (!LoginDialog.isLoginVisible()) {
						LoginDialog.showLoginWithReturnUrl(activity, webView, url);
					}
					ret = true;
				}
				else if(url.indexOf("isShowTab=true") >= 0) {
					view.loadUrl(url);
					ret = true;
				} else {
					BrowserManager.getInstance().loadUrlCurrent(url);
					// Stopping here keeps this WebView on its current page once BrowserManager has
					// taken the URL.
					view.stopLoading();
					ret = true;
				}
			} else {
				ret = true;
			}
			return ret;
		}
		
		private boolean handleAppUrl(WebView view, String url) {
			Matcher m = urlPattern.matcher(url);
			boolean handled;

			if (m.find()) {
				String scheme = m.group(1);
				m.group(2);
				String path = m.group(3);

				if ("app".equals(scheme)) {
					if ("repair".equals(path)) {
						String curUrl = view.getUrl();

						// On the fail page, this loads the entry two from the end of history, the
						// page before the fail page. For example, with a history size of 3 it
						// loads index 1; with fewer than 2 entries it reloads.
						if (curUrl.contains("fail.html")) {
							WebBackForwardList history = view.copyBackForwardList();

							if (history.getSize() >= 2) {
								view.loadUrl(history.getItemAtIndex(history.getSize() - 2).getUrl());
							} else {
								view.reload();
							}
						} else {
							view.reload();
						}
					}

					handled = true;
				} else {
					handled = false;
				}
			} else {
				handled = false;
			}

			return handled;
		}
		
		
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			DebugLog.debug(TAG, "onPageStarted: " + url);
			// Cookies are logged only in ServerConfig.debugMode.
			if (ServerConfig.debugMode) logCookies("onPageStarted cookies", url);
			setProgressVisible(true);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			DebugLog.debug(TAG, "onPageFinished: " + url);
			
			if (ServerConfig.debugMode) logCookies("onPageFinished cookies", url);
			// Writes session cookies to storage after each page: CookieSyncManager before
			// Lollipop, CookieManager.flush from Lollipop on.
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
				CookieSyncManager.getInstance().sync();
			} else {
				CookieManager.getInstance().flush();
			}
			setProgressVisible(false);
		}
		
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// The load continues past a certificate error only when DebugLog.debugEnabled is set;
			// otherwise it is cancelled.
			if (DebugLog.debugEnabled) handler.proceed();
			else handler.cancel();
		}
		
		@Override
		public void onFormResubmission(WebView view, Message dontResend, Message resend) {
			// Re-posts form data without asking the user.
			resend.sendToTarget();
		}
		
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			DebugLog.error(TAG, "onReceivedError errorCode: " + errorCode + " description: " + description + " failingUrl: " + failingUrl);
			loadFailPage();
			Context context = view.getContext();

			if (!NetworkUtil.isNetworkConnected(context)) {
				Toast.makeText(context, R.string.network_disconnect, Toast.LENGTH_SHORT).show();
			}
			setProgressVisible(false);
		}
	}
	 

	
	@Override
	public void refresh() {
		if (webView != null) {
			webView.setScrollY(0);
		}
	}

	public MainFooterView getFooterView() {
		return null;
	}

	@Override
	public void onDataReceived(JSONObject response) {
		
		if (getArguments() != null) {
			url = getArguments().getString("ArgumentKey_URL");

			// "https" also passes this prefix check. Any other URL shows the fail page, and an
			// http URL loads only when isLoaded() is true.
			if (url.startsWith("http")) {
				if (isLoaded()) {
					webView.loadUrl(url);
				}
			} else {
				loadFailPage();
			}
			
		}
	}
	
	public void loadFailPage() {
		webView.loadUrl("file:///android_asset/html/fail.html");
	}

	@Override
	public void onClick(View v) {
		// Only btnTop is wired to this listener, and it scrolls straight to the top.
		switch (v.getId()) {

		case R.id.btnTop:
			if (webView != null) {
				webView.setScrollY(0);
			}
			
			break;

		default:
			break;
		}
	}



}
