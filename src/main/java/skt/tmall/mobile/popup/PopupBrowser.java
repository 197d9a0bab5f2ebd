/*
 * Hosts a web page layer that slides in over the app: a LinearLayout holding a title bar,
 * navigation, refresh and close buttons and a ControlWebView, plus a dim view placed separately in
 * the parent container. The expected order is construction, then applyParams or setLoadUrl to fill
 * the flags and target URL, then show, which applies the flags to the views, animates in and loads
 * the page. hide animates out and runs the pending action in the main browser. WebView callbacks
 * send video links, custom schemes and window.close back into the app, and every close request
 * goes through PopupBrowserManager so its popup list stays in step.
 */
package skt.tmall.mobile.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.product.OptionManager;
import cn.com.lorlelin.mobile.util.CrashlyticsHelper;
import cn.com.lorlelin.mobile.util.DebugLog;

import java.net.URISyntaxException;

import org.json.JSONObject;

import skt.tmall.mobile.web.WebViewSettingManager;
import skt.tmall.mobile.dialog.AlertDialogHelper;
import skt.tmall.mobile.dialog.AppLogger;
import skt.tmall.mobile.dialog.UrlUtil;
import skt.tmall.mobile.dialog.ValueUtil;
import skt.tmall.mobile.dialog.WebViewUtil;
import skt.tmall.mobile.history.BrowserManager;
import skt.tmall.mobile.history.SchemeManager;
import skt.tmall.mobile.http.UserAgent;
import skt.tmall.mobile.hybrid.components.impl.HBBrowserJSBridge;
import skt.tmall.mobile.view.ControlWebView;

/**
 * Popup Browser
 * [ args ]
 * { "pType" : "url",
 *   "layerURL" : "{url}",
 *   "layerName" : "{name}",
 *   "showOption" : false,
 *   "pAction" : "{url or javascript}",
 *   "controls" : "close|history|option|refresh" }
 */
public class PopupBrowser extends LinearLayout implements View.OnClickListener {

	/* Web View Loading URL */
	private String loadUrl = "http://m.11street.com.cn";
	private String parentUrl = "";
	
	/* Shown/Hidden State */
	private boolean shown = false;
	/**
	 * Full-size overlay added to the parent container rather than to this layout, so it can cover
	 * the screen behind the popup; show fades it in and hide hides it.
	 */
	private ImageView dimView;
	
	/* Argument */
	private String action = "";
	/**
	 * Read in hide to decide whether action is loaded as a URL in the main browser or executed
	 * there as script.
	 */
	private boolean actionIsUrl = true;
	private String layerName = "";
	private String controls = "";
	/**
	 * The show* flags are read only by updateViews (and showOption also by the slide-in listener),
	 * so changes take effect at the next show.
	 */
	private boolean showTitle = true;
	private boolean showOption = false;
	private boolean showControls = false;
	private boolean showClose = false;
	private boolean showHistory = false;
	private boolean showRefresh = false;
	
	/* Slide In/Out Animation */
	private Animation slideInAnimation;
	private Animation slideOutAnimation;
	
	private ViewGroup parentView;
	private Activity activity;
	
	/**
	 * Constructor
	 * @param activity
	 * @param parentView
	 */
	public PopupBrowser(Activity activity, ViewGroup parentView) {
		super(activity);
		this.activity = activity;
		this.parentView = parentView;
		init(activity);
	}

	/**
	 * Kept from init for setLoadUrl and setDepth, which need it for the common URL parameters and
	 * for display metrics.
	 */
	private Context context;
	private View contentView;
	private View titleCloseButton;
	private ProgressBar progressBar;
	private ControlWebView webView;
	private Button topCloseButton;
	private Button refreshButton;
	private Button prevButton;
	private Button nextButton;
	private Button topButton;
	private TextView titleView;
	private LinearLayout topLayout;
	private RelativeLayout contentsLayout;
	
	/**
	 * Initialize
	 * @param context
	 */
	private void init(Context context) {
		this.context = context;
		
		/* Dim View */
		dimView = new ImageView(context);
		dimView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The dim view joins the container before PopupBrowserManager adds this popup, so it sits
		// beneath the popup in drawing order. With a null parent the dim view is still animated
		// but never attached.
		if(parentView != null)
			parentView.addView(dimView);
		
		/* Main Content View */
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without attaching (false) and then added explicitly, so it becomes this
		// layout's only child.
		contentView = inflater.inflate(R.layout.popupbrowser_layout_main,this,false);
		addView(contentView);
		
		/* Animation */
		slideInAnimation = PopupAnimations.createSlideInAnimation();
		slideOutAnimation = PopupAnimations.createSlideOutAnimation();
		
		/* Views */
		titleView = (TextView)findViewById(R.id.popupbrowser_tv_title);
		titleCloseButton = findViewById(R.id.popupbrowser_btn_title_close);
		titleCloseButton.setOnClickListener(this);
		
		progressBar = (ProgressBar)findViewById(R.id.popupbrowser_progressbar);
		
		topCloseButton = (Button)findViewById(R.id.popupbrowser_btn_top_close);
		topCloseButton.setOnClickListener(this);
		
		refreshButton = (Button)findViewById(R.id.popupbrowser_btn_refresh);
		// Refresh has its own listener, so onClick never receives this button.
		refreshButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(webView != null){
					webView.reload();
				}
			}
		});
		
		prevButton = (Button)findViewById(R.id.popupbrowser_btn_prev);
		prevButton.setOnClickListener(this);
		nextButton = (Button)findViewById(R.id.popupbrowser_btn_next);
		nextButton.setOnClickListener(this);
		// Starts disabled; onPageFinished enables it once the WebView has forward history.
		nextButton.setEnabled(false);
		
		topButton = (Button)findViewById(R.id.popupbrowser_btn_top);
		topButton.setOnClickListener(this);
		// Stays hidden until the page is scrolled past 10 pixels, as decided by the scroll
		// listener.
		topButton.setVisibility(View.GONE);
		
		topLayout = (LinearLayout)findViewById(R.id.popupbrowser_layout_top);
		// setupWebView does nothing when this layout is null, so it must be looked up before the
		// WebView is created below.
		contentsLayout = (RelativeLayout)findViewById(R.id.popupbrowser_layout_contents);
		
		/* WebView */
		setupWebView(context);
		
		/* Reset flags */
		resetFlags();
		
		/* Animation Listener */
		slideInAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Runs only after the slide finishes, so the option menu changes once the popup is
				// in place; the drawer is then raised above it.
				if(showOption)
					OptionManager.getInstance().showOption();
				else
					OptionManager.getInstance().hideOption();
				OptionManager.getInstance().bringDrawerToFront();
			}
		});
		
		slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				OptionManager.getInstance().hideOption();
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Only a popup at depth 0, which is the value unless setDepth changed it, restores
				// the app-level option menu.
				if(depth == 0) {
					OptionManager.getInstance().showAppOption();
				}
				// Detaching and releasing the WebView happen here, after the slide-out, not in
				// hide; by then PopupBrowserManager.close has already removed this popup from its
				// list.
				removeFromParent(PopupBrowser.this);
				releaseWebView();
			}
		});
		
	}
	
	/**
	 * Restores the defaults: title shown, and every control and the option menu hidden. Called in
	 * init and at the start of applyParams, so flags from earlier arguments never carry over.
	 */
	private void resetFlags() {
		showTitle = true;
		showOption = false;
		showControls = false;
		showClose = false;
		showHistory = false;
		showRefresh = false;
	}
	
	/**
	 * Removes the view from its parent
	 * @param view
	 */
	protected void removeFromParent(View view) {
		ViewParent parent = view.getParent();
		if (parent != null && parent instanceof ViewGroup) {
			((ViewGroup) parent).removeView(view);
		}
	}
	
	/**
	 * Setup WebView
	 * @param context
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebView(Context context) {
		// Builds a fresh WebView on each call. Any earlier one is detached first, and its history
		// goes with it. Nothing happens when the contents layout is missing.
		if (contentsLayout != null) {
			if (webView != null) {
				removeFromParent(webView);
			}

			if(topButton != null) {
				// A new page starts at the top, so the scroll-to-top button is hidden.
				topButton.setVisibility(View.GONE);
			}
			
			/* Web View and Scroll Bar */
			webView = new ControlWebView(context);
			// Index 0 places the WebView beneath the layout's other children, so they stay drawn
			// over the page.
			contentsLayout.addView(webView, 0, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));

			WebSettings settings = webView.getSettings();
			
			/* Default Settings */
			UserAgent ua = UserAgent.getInstance();
			ua.applyUserAgent(webView);
			settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
			settings.setLoadsImagesAutomatically(true);
			settings.setJavaScriptCanOpenWindowsAutomatically(true);
			settings.setUseWideViewPort(true);
			settings.setLoadWithOverviewMode(true);
			
			settings.setSupportZoom(true);
			settings.setBuiltInZoomControls(true);
			// Pinch zoom stays enabled, while WebViewSettingManager removes the on-screen zoom
			// buttons.
			WebViewSettingManager.getInstance().removeZoomControls(webView);
			
			settings.setSupportMultipleWindows(true);
			settings.setPluginState(WebSettings.PluginState.ON);
			
			settings.setAllowFileAccess(true);
			
			/* Database Settings */
			settings.setDomStorageEnabled(true);
			settings.setDatabaseEnabled(true);
			// Database files go under the app's own data directory, built from the package name.
			settings.setDatabasePath("/data/data/" + webView.getContext().getPackageName() + "/database");
			
			/* Cache Settings */
			settings.setAppCacheEnabled(false);
			// Both the app cache and the HTTP cache are off, so every load goes to the network.
			settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
	
			/* JavaScript */
			settings.setJavaScriptEnabled(true);
			
			// Page scripts reach HBBrowserJSBridge through the global JavaScript name hybrid.
			webView.addJavascriptInterface(new HBBrowserJSBridge(), "hybrid");
			
			/* Scroll Setting */
			webView.setHorizontalScrollBarEnabled(true);
			webView.setVerticalScrollBarEnabled(true);
			webView.setHorizontalScrollbarOverlay(true);
			webView.setVerticalScrollbarOverlay(true);
			webView.setOnScrollChangedListener(new ControlWebView.OnScrollChangedListener() {
				@Override
				public void onScrollChanged(int l, int t, int oldl, int oldt) {
					if(webView != null) {
						// The top button appears once the page is scrolled more than 10 pixels.
						// The isShown checks avoid setting the same visibility on every scroll
						// event.
						if(webView.getScrollY() <= 10) {
							if(topButton.isShown()) {
								topButton.setVisibility(View.GONE);
							}
						} else {
							if(!topButton.isShown()) {
								topButton.setVisibility(View.VISIBLE);
							}
						}
					}
				}
			});

				webView.setWebChromeClient(new WebChromeClient() {
					
					@Override
					public void onProgressChanged(WebView view, int newProgress) {
						// newProgress runs from 0 to 100, matching the progress bar.
						progressBar.setProgress(newProgress);
					}
					
					/*
					 * JavaScript alert() function override
					 */
					@Override
					public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
						// Replaces the native alert dialog. The JsResult must be settled once or
						// the page script stays blocked, so both back-cancel and the OK button
						// settle it.
						AlertDialogHelper d = new AlertDialogHelper(activity, message);
						d.setCancelable(true);
						d.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								result.cancel();
							}
						});
						d.setApplyButton(R.string.message_ok, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								result.confirm();
							}
						});
						d.show(activity);

						return true;
					}

					/*
					 * JavaScript confirm() function override
					 */
					@Override
					public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
						// Works like onJsAlert, but the extra cancel button makes confirm() return
						// false, while OK makes it return true.
						AlertDialogHelper d = new AlertDialogHelper(activity, message);
						d.setCancelable(true);
						d.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								result.cancel();
							}
						});
						d.setApplyButton(R.string.message_ok, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								result.confirm();
							}
						});
						d.setCancelButton(R.string.message_cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								result.cancel();
							}
						});
						d.show(activity);

						return true;
					}

					/*
					 * window.close() function override
					 */
					@Override
					public void onCloseWindow(WebView window) {
						// PopupBrowserManager.open only creates a popup when none is open, so
						// closing the top popup closes this one, with its slide-out and pending
						// action.
						PopupBrowserManager.getInstance().close(null);
						super.onCloseWindow(window);
					}
				});
				
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description, failingUrl);
					AppLogger.logError("11st-SPopupBrowser", "[PopupBrowser] onReceivedError errorCode: " + errorCode + " description: " + description + " failingUrl: "+ failingUrl);
					
					// Any load error replaces the page with the bundled fail.html asset;
					// onPageFinished blanks its title.
					showFailPage();
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					AppLogger.logErrorWithLocation("11st-SPopupBrowser", "url : " + url);
					CrashlyticsHelper.logInfo("11st-SPopupBrowser", "shouldOverrideUrlLoding: %s", url);
					// Returning true means the URL was handled here and the WebView must not load
					// it. The default is true, so the branches that hand a URL elsewhere need not
					// set it.
					boolean retVal = true;
					// Video links, recognised by file suffix, go to an external player. A missing
					// player is only logged, and the popup still does not navigate.
					if (url.endsWith(".mp4") || url.endsWith(".m3u8") || url.endsWith(".3gp") || url.endsWith(".ts") || url.endsWith(".webm") || url.endsWith(".mkv")) {
						try {
							Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.parse(url), "video/*");
							activity.startActivity(intent);
						} catch (Exception e) {
							AppLogger.logError("11st-SPopupBrowser", "Fail to play video."+e.toString(), e);
						}
					} else {
						// https is tested before http because every https URL also starts with
						// http. Both fall back to the WebViewClient default, which lets the
						// WebView load the page itself.
						if (url.startsWith("https")) { 
							retVal = super.shouldOverrideUrlLoading(view, url);
						} else if(url.startsWith("http")) {
							// Plain http links pass the style corner check first; when it takes
							// the link, the popup neither loads it nor stays open.
							if(!checkStyleCornerUrl(getCurrentUrl(), url)) {
								retVal = super.shouldOverrideUrlLoading(view, url);
							}
						} else if (url.startsWith("javascript")) {
							retVal = super.shouldOverrideUrlLoading(view, url); // (i.e., Javascript:)
						} else {
							/*
							 * Other schemes (tel: etc.) go to the scheme handler, otherwise to an external app.
							 */
							if (!SchemeManager.getInstance().openHybridScheme(view, url, activity)) {
								// When SchemeManager does not claim the URL, it is parsed as an
								// intent URI. Component and selector are cleared, so the browsable
								// category and the data choose the target app.
								Intent intent = null;
								try {
									intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
									intent.addCategory(Intent.CATEGORY_BROWSABLE);
									intent.setComponent(null);
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
										intent.setSelector(null);
									}
									activity.startActivity(intent);
								} catch (URISyntaxException ex) {
									// An unparseable URI returns false, which hands it back to the
									// WebView to load.
									retVal = false;
									AppLogger.logError("11st-SPopupBrowser", "Fail to load uri: " + url+" "+ex.toString());
								} catch (ActivityNotFoundException ex) {
									AppLogger.logError("11st-SPopupBrowser", "Fail to load uri: " + url+" "+ex.toString());
									if (intent != null && url.startsWith("intent://")) {
										retVal = true;
									} else {
										retVal = false;
									}
								} finally {
									// Runs whether the launch succeeded or threw.
									progressBar.setVisibility(View.GONE);
								}
							}
						}
					}
					
					return retVal;
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					AppLogger.logErrorWithLocation("11st-SPopupBrowser", "onPageStarted : " + url);
					super.onPageStarted(view, url, favicon);
					
					progressBar.setVisibility(View.VISIBLE);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					AppLogger.logErrorWithLocation("11st-SPopupBrowser", "onPageFinished : " + url);
					super.onPageFinished(view, url);
					
					/* ProgressBar */
					if (progressBar != null) {
						progressBar.setVisibility(View.GONE);				
					}
					
					/* Go Next Button Setting */
					if (nextButton != null && webView != null) {
						// Forward history exists only after a step back, so this is re-evaluated
						// after every finished page.
						nextButton.setEnabled(webView.canGoForward());
					}
					
					/* CookieSyncManager Synchronize */
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
						CookieSyncManager.getInstance().sync();
					} else {
						CookieManager.getInstance().flush();
					}
					
					StringBuffer js = new StringBuffer();
					// Resets the body zoom to 1.0 after 100 ms, using a script URL run through
					// runJavascript.
					js.append("javascript:setTimeout((function() {").append("javascript:document.body.style.zoom = 1.0;").append("}), 100);");
					runJavascript(js.toString());
					
					if (layerName == null || layerName.trim().length() <= 0) { // 팝업에서 별도의 타이틀이 있는 경우 제목 변경을 하지 않음
						// Pages whose URL contains either of these substrings keep the previous
						// title, and the fail page's title is blanked instead of shown.
						if ((url.indexOf("alipay.com") < 0) && (url.indexOf("alipayLogin.do") < 0)) {
							if (view.getTitle() != null && view.getTitle().indexOf("fail.html") >= 0) {
								titleView.setText("");
							} else {
								titleView.setText(view.getTitle());
							}
						}
					}
					
					// This page always gets a fixed title, even when layerName is set, because
					// this runs after the branch above.
					if(url.indexOf("/stylecorner/detail/styleCornerRecommendPopup.do") >= 0) {
						titleView.setText("查看全部推荐商品");
					}
				}
				
				@Override
			    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
			        // A repeated form POST is always resent, without asking.
			        resend.sendToTarget();
			    }
				
				@Override
				public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
					// Certificate errors are accepted only when DebugLog.debugEnabled is set.
					if(DebugLog.debugEnabled) {
						handler.proceed();
					}
				}
			});
		}
	}

	/**
	 * When a product detail link is opened from the style corner recommendation popup,
	 * the product detail is loaded in the main browser and the popup is closed.
	 * @param curUrl
	 * @param url
	 * @return true if the url was handled here
	 */
	public boolean checkStyleCornerUrl(String curUrl, String url) {
		boolean retVal = false;
		
		if(curUrl != null && url != null) {
			// Example: with a current URL containing
			// /stylecorner/detail/styleCornerRecommendPopup.do and a target containing
			// /productdetail/, the main browser loads the target, the popup closes and true is
			// returned. A null argument always gives false.
			if(curUrl.indexOf("/stylecorner/detail/styleCornerRecommendPopup.do") >= 0 && url.indexOf("/productdetail/") >= 0) {
				BrowserManager.getInstance().loadUrlCurrent(url);
				PopupBrowserManager.getInstance().close(null);
				retVal = true;
			}
		}
		
		return retVal;
	}
	
	public void showFailPage() {
		// Loaded like any other page, so onPageFinished still runs and clears the fail page's
		// title.
		loadUrlInWebView("file:///android_asset/html/fail.html");
	}
	
	/**
	 * Show
	 */
	public void show(Context context) {
		// The drawer is closed on every call, even when the popup is already shown and nothing
		// else happens.
		OptionManager.getInstance().closeDrawer();
		// The flags are applied to the views before the slide starts, so applyParams or setLoadUrl
		// must be called before show.
		if(!shown) {
			/* Update Views */
			updateViews();
			
			/* DimView Animation */
			if(dimView!=null){
				dimView.setBackgroundColor(Color.parseColor("#99000000"));
				dimView.setVisibility(View.VISIBLE);
				// The dim view fades from 0.2 to full alpha over the same 600 ms as the slide.
				Animation animation = new AlphaAnimation(0.2f, 1.0f);
				animation.setDuration(600);
				dimView.setAnimation(animation);
				dimView.startAnimation(animation);	
			}
			
			/* Slide-In Animation */
			setVisibility(View.VISIBLE);
			startAnimation(slideInAnimation);
			
			// With no URL yet, the page loads directly. A different URL first rebuilds the
			// WebView, which drops the old history. The same URL keeps the current page without
			// reloading.
			if(webView.getUrl() == null) {
				/* Load URL */
				webView.loadUrl(loadUrl);
				
			} else if(!webView.getUrl().equals(loadUrl)) {
				
				/* Setup WebView */
				setupWebView(context);
				
				/* Load URL */
				webView.loadUrl(loadUrl);
			}
			
			/* Set Shown Flag */
			shown = true;
		}
	}
	
	/**
	 * Hide
	 */
	public void hide() {
		// When the popup is not shown, hide only closes the drawer, so the action below runs at
		// most once per show.
		OptionManager.getInstance().closeDrawer();
		
		if(shown) {
			/* DimView Animation */
			if(dimView!=null){
				Animation animation = new AlphaAnimation(1.0f, 0.2f);
				animation.setDuration(600);
				dimView.setAnimation(animation);
				dimView.startAnimation(animation);
				dimView.setVisibility(View.GONE);	
			}
			
			/* Slide-Out Animation */
			startAnimation(slideOutAnimation);
			
			/* Set Gone */
			setVisibility(View.GONE);
			
			/* Execute Action Script */
			if((action != null) && (action.length() > 0)) {
				// pAction runs in the main browser once the popup starts leaving. Example: pType
				// "url" contains url, so pAction is loaded there as a page; any other pType runs
				// it as script.
				if(actionIsUrl)
					BrowserManager.getInstance().loadUrlCurrent(action);
				else 
					BrowserManager.getInstance().executeScript(action);
			}
			
			/* Set Invisible Flag */
			shown = false;
		}
	}
	
	/**
	 * Is Shown Popup Browser
	 */
	public boolean isPopupShown() {
		return shown;
	}
	
	public void setTitleText(String text) {
		if(titleView != null)
			titleView.setText(text);
	}
	
	public void setLoadUrl(String url) {
		// Common app parameters are appended by UrlUtil, so loadUrl can differ from the given URL.
		// show compares the WebView's URL against this appended form.
		this.loadUrl = UrlUtil.appendCommonParams(context, url);
	}
	
	public void setParentUrl(String url) {
		this.parentUrl = url;
	}
	
	public String getParentUrl() {
		return parentUrl;
	}
	
	public String getCurrentUrl() {
		// Null before setupWebView has run, or while the WebView has loaded nothing.
		return (webView != null) ? webView.getUrl() : null;
	}
	
	/**
	 * Set Prev/Next Button Visibility
	 */
	public void setNavigationVisible(boolean visible) {
		if(visible) {
			if (prevButton != null) {
				prevButton.setVisibility(View.VISIBLE);
				// Back is always enabled because onClick closes the popup when there is no
				// history. Forward starts disabled until onPageFinished finds forward history.
				prevButton.setEnabled(true);
			}

			if (nextButton != null) {
				nextButton.setVisibility(View.VISIBLE);
				nextButton.setEnabled(false);
			}
		} else {
			if (prevButton != null) {
				prevButton.setVisibility(View.GONE);				
			}			
			
			if (nextButton != null) {
				nextButton.setVisibility(View.GONE);				
			}
		}
	}
	
	/**
	 * [ args ]
	 * { "pType" : "url",
	 *   "layerURL" : "{url}",
	 *   "layerName" : "{name}",
	 *   "showOption" : false,
	 *   "pAction" : "{url or javascript}",
	 *   "controls" : "close|history|option|refresh" }
	 */
	public void applyParams(String args) {
		try {
			// Null or empty arguments keep every earlier flag and URL. Malformed JSON throws
			// before resetFlags, is caught below, and also leaves them untouched.
			if (args == null || args.length() == 0) {
				return;
			}
			
			JSONObject json = new JSONObject(args);
			
			resetFlags();

			// optString and optBoolean return an empty string or false for missing keys, so an
			// absent field clears its earlier value instead of failing.
			String pType = json.optString("pType");
			action = json.optString("pAction");
			actionIsUrl = pType.contains("url");
			layerName = json.optString("layerName");
			loadUrl = json.optString("layerURL");
			// setLoadUrl overwrites loadUrl with the common parameters appended.
			setLoadUrl(loadUrl);
			
			// A popup without a layerName gets no title bar at all.
			showTitle = ValueUtil.asString(layerName).equals("") ? false : true;
			showOption = json.optBoolean("showOption");
			controls = json.optString("controls");
			
			// Both branches turn the control area on. A non-empty controls string also enables
			// each control it contains by substring match. Example: "close|refresh" sets showClose
			// and showRefresh, leaves showHistory false, and sets showOption false, overriding the
			// showOption value read above.
			if(controls == null || controls.length() == 0) {
				showControls = true;
			} else {
				showControls = true;
				showClose = controls.contains("close");
				showHistory = controls.contains("history");
				showOption = controls.contains("option");
				showRefresh = controls.contains("refresh");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Update Views(Call whenever 'show' function)
	 */
	private void updateViews() {
		/* Title Layout Section */
		if(showTitle) {
			// The bar stays visible after openWithUrl too, because showTitle keeps its default of
			// true there, and onPageFinished fills in the page title.
			topLayout.setVisibility(View.VISIBLE);
			
			/* Title Text Section */
			if((layerName != null) && (layerName.length() > 0)) {
				titleView.setText(layerName);
			}
		} else {
			topLayout.setVisibility(View.GONE);
		}
		
		if(showRefresh) {
			refreshButton.setVisibility(View.VISIBLE);
		} else {
			refreshButton.setVisibility(View.GONE);
		}

		/* Bottom Section */
		if(showControls) {
			/* History Buttons */
			setNavigationVisible(showHistory);
			if(showClose)
				topCloseButton.setVisibility(View.VISIBLE);
			else
				topCloseButton.setVisibility(View.GONE);
		} else {
			// This is the case after openWithUrl, because resetFlags leaves showControls false, so
			// navigation and close stay hidden.
			setNavigationVisible(false);
			topCloseButton.setVisibility(View.GONE);
		}
		
		// A reused WebView may already be scrolled, so the top button is matched to its current
		// position.
		if(webView.getScrollY() <= 10) {
			topButton.setVisibility(View.GONE);
		} else {
			topButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * OnClickListener Callback
	 */
	@Override
	public void onClick(View v) {
		/* Title Close Button */
		if(v.getId() == titleCloseButton.getId()) {
			PopupBrowserManager.getInstance().close(null);
		}
		
		/* Top Close Button */
		else if(v.getId() == topCloseButton.getId()){
			PopupBrowserManager.getInstance().close(null);
		}
		
		/* Prev Button */
		else if(v.getId() == prevButton.getId()) {
			// Back on the first page closes the popup, the same as goBackOrClose.
			if((webView != null) && (webView.canGoBack()))
				webView.goBack();
			else
				PopupBrowserManager.getInstance().close(null);
		}
		
		/* Next Button */
		else if(v.getId() == nextButton.getId()) {
			if((webView != null) && (webView.canGoForward()))
				webView.goForward();
		}
		
		/* Top Button */
		else if(v.getId() == topButton.getId()) {
			if(webView != null) {
				webView.scrollTo(0, 0);
			} 
		}
	}
	
	/**
	 * 뒤로가기가 있으면 이전 페이지로, 없으면 취소하기 처리
	 */
	public void goBackOrClose(){
		if(webView!=null&&webView.canGoBack()){
			webView.goBack();
		}else{
			PopupBrowserManager.getInstance().close(null);
		}
	}
	
	public void loadUrlInWebView(String url) {
		if(webView != null)
			webView.loadUrl(url);
	}
	
	public void runJavascript(String javaString) {
		if(webView != null) {
			// Scripts run by loading the string as a URL, so it must start with javascript:.
			webView.loadUrl(javaString);
		}
	}
	
	public void reloadPage() {
		if(webView != null) {
			webView.reload();
		}
	}
	
	public void scrollToTop() {
		if(webView != null) {
			webView.scrollTo(0, 0);
		} 
	}
	
	/**
	 * Go Forward if exist history
	 * @return true if success go forward, false if can't go forward
	 */
	public boolean goForwardIfPossible() {
		boolean result = false;
		
		if((webView != null) && (webView.canGoForward())) {
			webView.goForward();
			result = true;
		}
		
		return result;
	}

	public boolean goBackIfPossible() {
		boolean result = false;
		
		if((webView != null) && (webView.canGoBack())) {
			webView.goBack();
			result = true;
		}
		
		return result;
	}
	
	int depth = 0;
	public void setDepth(int depth) {
		View titleLeftPadding = findViewById(R.id.titleLeftPadding);
		// Each depth level adds 50 dp of left title padding, converted to pixels. Example: depth 2
		// on a density 2.0 screen adds 200 px. The width grows from its current value, so repeated
		// calls add up.
		int padding = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources().getDisplayMetrics()));
		ViewGroup.LayoutParams p = titleLeftPadding.getLayoutParams();
		p.width += padding * depth;
		
		// depth also decides, in the slide-out listener, whether the app option menu is restored.
		this.depth = depth;
	}
	
	public void releaseWebView() {
		WebViewUtil.configure(webView);
	}
	
	public WebView getWebView() {
		return webView;
	}
}
