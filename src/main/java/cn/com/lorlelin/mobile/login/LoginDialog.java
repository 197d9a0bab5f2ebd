package cn.com.lorlelin.mobile.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.base.Callback;
import cn.com.lorlelin.mobile.home.PreloadData;
import cn.com.lorlelin.mobile.intro.MainActivity;
import cn.com.lorlelin.mobile.util.CrashlyticsHelper;
import cn.com.lorlelin.mobile.util.DebugLog;
import cn.com.lorlelin.mobile.util.PreferenceHelper;
import cn.com.lorlelin.mobile.util.StringUtil;
import cn.com.lorlelin.mobile.config.ServerConfig;
import cn.com.lorlelin.mobile.analytics.GoogleAnalyticsWrapper;
import cn.com.lorlelin.mobile.test.TestActivity;
import cn.com.lorlelin.mobile.view.CustomPopoverTag;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import skt.tmall.mobile.history.BrowserManager;
import skt.tmall.mobile.history.PopoverManager;
import skt.tmall.mobile.history.SchemeManager;
import skt.tmall.mobile.dialog.AlertDialogHelper;
import skt.tmall.mobile.dialog.AppLogger;
import skt.tmall.mobile.dialog.UrlUtil;
import skt.tmall.mobile.http.NetworkUtil;
import skt.tmall.mobile.http.ParamException;
import skt.tmall.mobile.http.QueryParams;
import skt.tmall.mobile.http.UserAgent;
import skt.tmall.mobile.web.WebViewSettingManager;
import skt.tmall.mobile.hybrid.components.impl.HBBrowserJSBridge;

/**
 * The dialog is its own click and dismiss listener, so every button wired in setupViews reaches
 * onClick and is told apart by view id.
 */
public class LoginDialog extends Dialog implements DialogInterface.OnDismissListener, View.OnClickListener, CustomPopoverTag {
	public static final String LOG_TAG = LoginDialog.class.getSimpleName();
	/**
	 * Shared by all instances: each constructor sets it true and each dismissal sets it false, so
	 * it reflects the latest of those calls rather than a count of open dialogs.
	 */
	private static boolean loginVisible = false;
	
	private EditText userIdInput;
	private EditText passwordInput;
	private View autoLoginCheck;
	private View nativeLoginGroup;
	private View webViewGroup;
	private ViewGroup hiddenWebViewContainer;
	/**
	 * When set, dismissLogin(true) reloads the resolved return URL in this view instead of going
	 * through BrowserManager.
	 */
	private WebView sourceWebView;
	/**
	 * May itself carry a returnURL= parameter, which getResolvedReturnUrl extracts; it is also
	 * URL-encoded into the login URL's {{returnURL}} placeholder, so it must be set before
	 * submitLogin or an SNS login runs.
	 */
	private String returnUrl;
	/**
	 * Every call to createWebView replaces this, whether it builds the hidden login view, a
	 * visible panel page or a popup child; the toolbar, login submit and keyboard hiding all act
	 * on it.
	 */
	private WebView currentWebView;
	/**
	 * Runs on every dismissLogin call, whether or not a refresh was asked for.
	 */
	private Callback<Object> callback;

	private final String memberJoinUrl = "https://m.mall.example/member/memberJoinSe.do";
    private final String findPasswordUrl = "https://m.mall.example/login/searchPWDForm.do";
    private final String alipayLoginUrl = "https://m.mall.example/register/alipayLogin.do?type=login";

    /**
     * Kept so the JavaScript alert handler can replay a click on it through onClick.
     */
    private View findPasswordButton;

    //common
	private View expandToolbar;
	private View controlView;
	/**
	 * Emptied whenever showWebPanel returns to the native login panel.
	 */
	private ViewGroup contentView;
	private View browserTopButton;

	private ImageView progressImage;
	/**
	 * Taken from progressImage's background after the loading animation resource is set on it, and
	 * started or stopped only together with that image's visibility.
	 */
	private AnimationDrawable progressAnimation;

	/**
	 * Bound to the looper of the thread that builds the dialog; showAlert, showWebPanel and every
	 * postOnHandler call run their work through it.
	 */
	private Handler handler = new Handler();

	/**
	 * Views are built and the visible flag is raised here, before show() is called, so
	 * isLoginVisible reports true as soon as an instance exists.
	 */
	public LoginDialog(Context context) {
		super(context);
		setupViews();
		setLoginVisible(true);
	}

	@SuppressLint("InflateParams")
	@SuppressWarnings("deprecation")
	void setupViews() {
        // The window feature must be requested before setContentView adds content, so this order
        // cannot be swapped.
        setCanceledOnTouchOutside(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.dialog_login);

		// Size is forced to match parent after the content is set, making the dialog cover the
		// whole screen over its transparent background.
		WindowManager.LayoutParams params = this.getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		this.getWindow().setAttributes(params);
		setOnDismissListener(this);

		// common
		findViewById(R.id.mBtnBack).setOnClickListener(this);
		findViewById(R.id.mButtonLogin).setOnClickListener(this);
		findViewById(R.id.mCheckAutoLogin).setOnClickListener(this);
		findViewById(R.id.mBtnAlipayLogin).setOnClickListener(this);
		findViewById(R.id.mBtnJoinMember).setOnClickListener(this);
		findViewById(R.id.mBtnFindPassword).setOnClickListener(this);
        findPasswordButton = findViewById(R.id.mBtnFindPassword);

        nativeLoginGroup = findViewById(R.id.mNativeLoginGroup);
		webViewGroup = findViewById(R.id.mWebViewGroup);
		
		// The container has to be found before resetHiddenWebView, because createWebView adds into
		// it; from this point currentWebView is never null, which later click and keyboard code
		// relies on.
		hiddenWebViewContainer = (ViewGroup) findViewById(R.id.mHiddenWebviewBody);
		resetHiddenWebView();
		
		autoLoginCheck = findViewById(R.id.mCheckAutoLogin);
		userIdInput = (EditText) findViewById(R.id.mLoginUserId);
		passwordInput = (EditText) findViewById(R.id.mLoginPassword);
		progressImage = (ImageView) findViewById(R.id.mProgressImage);
		
		progressImage.setBackgroundResource(R.drawable.loading_anim);
		progressAnimation = (AnimationDrawable) progressImage.getBackground();

		// A stored value of 0, or no value, leaves auto-login unchecked; any other value checks
		// it. submitLogin reads only this selected state.
		if (PreferenceHelper.getInt("INT_AUTOLOGIN_STATUS", 0) == 0) {
			findViewById(R.id.mCheckAutoLogin).setSelected(false);
		} else {
			findViewById(R.id.mCheckAutoLogin).setSelected(true);
		}

		/*
		 * New browser functions
		 */
		// top
		browserTopButton = findViewById(R.id.browserBtnTop0);
		browserTopButton.setOnClickListener(this);
		expandToolbar = findViewById(R.id.expandToolbar);
		expandToolbar.setOnClickListener(this);

		contentView = (ViewGroup) findViewById(R.id.contentView);

		// bottom
		controlView = findViewById(R.id.controlView);
		// Bottom-bar buttons are looked up inside controlView, while the more and forward buttons
		// are looked up on the whole dialog.
		controlView.findViewById(R.id.btnHome0).setOnClickListener(this);
		controlView.findViewById(R.id.btnBack0).setOnClickListener(this);
		controlView.findViewById(R.id.btnRefresh0).setOnClickListener(this);
		controlView.findViewById(R.id.btnFull0).setOnClickListener(this);
		findViewById(R.id.btnMore0).setOnClickListener(this);
		// The button carrying this dialog as its tag is the view handed to openHybridScheme when
		// the more menu opens.
		findViewById(R.id.btnMore0).setTag(this);

		// Forward starts disabled and selected; updateForwardButton always keeps enabled and
		// selected opposite to each other.
		findViewById(R.id.btnFoward0).setOnClickListener(this);
		findViewById(R.id.btnFoward0).setEnabled(false);
		findViewById(R.id.btnFoward0).setSelected(true);
	}

	@Override
	public void onBackPressed() {
		// While the web panel shows, the back key walks page and popup history through
		// goBackInWebView; only on the native panel does it fall through to the default cancel,
		// which dismisses and fires onDismiss.
		if (webViewGroup.getVisibility() == View.VISIBLE) {
			goBackInWebView();
        } else {
			super.onBackPressed();
        }
	}

	/**
	 * Creation is posted rather than run inline, so it can be called from inside a WebView
	 * callback. Loading in the source view is stopped first, and that view later receives the
	 * resolved return URL. new Handler() needs a looper on the calling thread.
	 */
	public static void showLoginWithReturnUrl(final Context context, final WebView webView, final String url) {
		DebugLog.debug(LOG_TAG, "returnURL : " + url);
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				webView.stopLoading();
				LoginDialog loginDialog = new LoginDialog(context);
				loginDialog.setSourceWebView(webView);
				loginDialog.setReturnUrl(url);
				loginDialog.show();
			}
		});
	}

	/**
	 * With no source WebView, a successful login loads the return URL through BrowserManager.
	 */
	public static void showLoginUrl(final Context context, final String url) {
		DebugLog.debug(LOG_TAG, "moveURL : " + url);
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				LoginDialog loginDialog = new LoginDialog(context);
				loginDialog.setReturnUrl(url);
				loginDialog.show();
			}
		});
	}

	/**
	 * Same as showLoginUrl, but the callback runs on every dismissLogin call.
	 */
	public static void showLoginUrlWithCallback(final Context context, final String url,
			final Callback<Object> callback) {
		DebugLog.debug(LOG_TAG, "moveURL : " + url);
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				LoginDialog loginDialog = new LoginDialog(context);
				loginDialog.setReturnUrl(url);
				loginDialog.setCallback(callback);
				loginDialog.show();
			}
		});
	}

	/**
	 * An index of 0 means currentWebView is on its first history entry, which goBackInWebView
	 * treats as the point to leave the web panel.
	 */
	private int getHistoryIndex() {
		WebBackForwardList list = currentWebView.copyBackForwardList();
		return list.getCurrentIndex();
	}

	
	/**
	 * Forward is possible only when entries exist after the current one: with 3 entries at index
	 * 1, 1 < 2 enables it; at index 2 it is disabled.
	 */
	private void updateForwardButton() {
		WebBackForwardList list = currentWebView.copyBackForwardList();
		if (list.getCurrentIndex() < list.getSize() - 1) {
			findViewById(R.id.btnFoward0).setEnabled(true);
			findViewById(R.id.btnFoward0).setSelected(false);
		} else {
			findViewById(R.id.btnFoward0).setEnabled(false);
			findViewById(R.id.btnFoward0).setSelected(true);
		}
	}

	@Override
	public void onClick(View v) {
		// common
		switch (v.getId()) {
			case R.id.mButtonLogin:
				submitLogin();
				break;

            // Only the selected state toggles; nothing is saved, and submitLogin reads it when
            // building the URL.
            case R.id.mCheckAutoLogin:
				v.setSelected(!v.isSelected());
				break;

			case R.id.mBtnAlipayLogin: // Alipay ID 抽出
				showWebPanel(true, alipayLoginUrl, "loginAlipay");
				break;

			case R.id.mBtnJoinMember: // 會員加入
				showWebPanel(true, memberJoinUrl, "joinMember");
				break;

			case R.id.mBtnFindPassword: // 密碼 查詢
				showWebPanel(true, findPasswordUrl, "findPassword");
				break;

			case R.id.mBtnBack:
				// Closes without reloading anything, but the callback still runs.
				dismissLogin(false);
				break;

			case R.id.browserBtnTop0:
				currentWebView.setScrollY(0);
				break;

			case R.id.btnHome0:
				// Closes the dialog and switches the main browser to its first tab.
				dismissLogin(false);
				BrowserManager.getInstance().selectTab(0);
				break;

			case R.id.btnBack0:
				goBackInWebView();
				updateForwardButton();
				break;

			case R.id.btnFoward0:
				currentWebView.goForward();
				updateForwardButton();
				break;

			case R.id.btnRefresh0:
				currentWebView.reload();
				break;

			case R.id.btnMore0:
				// setupMenuItems runs after the popover opens and rewires its buttons on every
				// open, looking them up through this dialog's findViewById.
				SchemeManager.getInstance().openHybridScheme(v,
						"app://popover/popoverSub",
						MainActivity.instance);
				setupMenuItems();
				break;

			case R.id.btnFull0:
				// Full-screen hides the bottom bar and shows the expand toolbar; the expandToolbar
				// case reverses both.
				expandToolbar.setVisibility(View.VISIBLE);
				controlView.setVisibility(View.GONE);
				break;

			case R.id.expandToolbar:
				controlView.setVisibility(View.VISIBLE);
				expandToolbar.setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * Popup WebViews are inserted at index 0, so child 0 is always the newest. With more than one
	 * child, back moves within child 0 until it reaches its first entry, then removes and destroys
	 * it and the next child becomes current. For example, with [popup, panel] and the popup at
	 * index 0, the panel becomes current. With a single WebView, back at the first entry returns
	 * to the native login panel.
	 */
	private void goBackInWebView() {
		if (hiddenWebViewContainer.getChildCount() > 1) {
			WebView firstWebView = (WebView) hiddenWebViewContainer.getChildAt(0);
			if (firstWebView.copyBackForwardList().getCurrentIndex() == 0) {
				hiddenWebViewContainer.removeViewAt(0);

				// createWebView always makes the newest view both current and child 0, so the view
				// destroyed here is the one just removed.
				currentWebView.destroy();
				currentWebView = (WebView) hiddenWebViewContainer.getChildAt(0);

				hiddenWebViewContainer.requestLayout();
				currentWebView.requestLayout();
			} else {
				firstWebView.goBack();
			}
		} else {
			if (getHistoryIndex() <= 0) {
				showWebPanel(false, null, null);
			} else {
				currentWebView.goBack();
			}
		}
	}

	//menu items
	@SuppressWarnings("deprecation")
	private void setupMenuItems() {
		// Each button's tag is a MenuInfo holding the scheme URL to open and the accessCode used
		// for the analytics label; Browser and Share are also reset to enabled, unselected and the
		// same text colour on every open.
		findViewById(R.id.btn_Browser).setOnClickListener(menuClickListener);
		findViewById(R.id.btn_Browser).setTag(new MenuInfo("app://browser/external", "UMA0505"));
		findViewById(R.id.btn_Browser).setSelected(false);
		findViewById(R.id.btn_Browser).setEnabled(true);
		((TextView)findViewById(R.id.txtBroswer)).setTextColor(Color.parseColor("#424242"));

		findViewById(R.id.btn_Setting).setOnClickListener(menuClickListener);
		findViewById(R.id.btn_Setting).setTag(new MenuInfo("app://user/preference", "UMA0504"));

		findViewById(R.id.btn_Share).setOnClickListener(menuClickListener);
		findViewById(R.id.btn_Share).setTag(new MenuInfo("app://share/page", "UMA0503"));
		findViewById(R.id.btn_Share).setSelected(false);
        findViewById(R.id.btn_Share).setEnabled(true);
        ((TextView)findViewById(R.id.txtShare)).setTextColor(Color.parseColor("#424242"));

		findViewById(R.id.btn_Like).setOnClickListener(menuClickListener);
		findViewById(R.id.btn_Like).setTag(new MenuInfo("app://redirect/" + PreloadData.getInstance().getAppMenuLink("wishListUrl"), "UMA0502"));

		findViewById(R.id.btn_Recentely).setOnClickListener(menuClickListener);
		findViewById(R.id.btn_Recentely).setTag(new MenuInfo("app://redirect/" + PreloadData.getInstance().getAppMenuLink("recentlyViewUrl"), "UMA0501"));
	}

	/**
	 * A click first does the work specific to its id, then opens the scheme from its MenuInfo tag
	 * and sends an analytics click, and finally closes the popover.
	 */
	View.OnClickListener menuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_Recentely:
				case R.id.btn_Like:
					// Recently viewed and wish list first return the dialog to the native login
					// panel, then the redirect scheme below opens their page.
					showWebPanel(false, null, null);
				break;

				case R.id.btn_Share:
					shareCurrentPage();
					break;
			}

			Object tag = v.getTag();
			if (tag instanceof MenuInfo) {
				if (((MenuInfo) tag).url != null) {
					MenuInfo menuInfo = (MenuInfo) tag;
					String url = menuInfo.url;

					//Menu Item Click
					if (v.getId() == R.id.btn_Browser) {
						// The Browser item ignores its tag URL and opens the page currently shown
						// in the web panel instead.
						openExternalBrowser(MainActivity.instance, currentWebView.getUrl());
					} else {
						SchemeManager.getInstance().openHybridScheme(v, url,MainActivity.instance);
					}

					if (menuInfo.accessCode != null) {
						DebugLog.debug(LOG_TAG, "menuInfo.accessCode : " + menuInfo.accessCode);

						// Each known accessCode adds its label to this prefix; an unknown code
						// sends the prefix alone.
						String menuEvent = "More menu>";

						if (menuInfo.accessCode.equals("UMA0505")) {
							menuEvent += "Browser";
						}  else if (menuInfo.accessCode.equals("UMA0504")) {
							menuEvent += "Setting";
						} else if (menuInfo.accessCode.equals("UMA0503")) {
							menuEvent += "Share";
						} else if (menuInfo.accessCode.equals("UMA0502")) {
							menuEvent += "Wish list";
						} else if (menuInfo.accessCode.equals("UMA0501")) {
							menuEvent += "Recently viewed";
						}

						GoogleAnalyticsWrapper.getInstance().sendClick("Webview_tab", menuEvent);
					}
				}
			}


			// Closes the popover after any menu click, even when the tag holds no URL.
			if(PopoverManager.getInstance().isShowing()) {
				PopoverManager.getInstance().dismiss();
			}
		}
	};

	@SuppressWarnings("deprecation")
	private void shareCurrentPage() {
		// A null or empty URL shares nothing. Common parameters are stripped before sharing, and
		// the title may be null.
		String url = currentWebView.getUrl();
		String title = currentWebView.getTitle();
		if (url != null && url.length() > 0) {
			url = UrlUtil.stripCommonParams(getContext(), url);

			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
			sendIntent.putExtra(Intent.EXTRA_TEXT, url);
			getContext().startActivity(Intent.createChooser(sendIntent, getContext().getResources().getString(R.string.popup_sns_share)));
		}
	}

	@SuppressWarnings("deprecation")
	public void openExternalBrowser(Activity activity, String url) {
		// A null or empty URL is ignored. Any RuntimeException from parsing or starting the
		// activity, such as no app handling the intent, is logged rather than thrown.
		if (url == null || url.length() == 0) {
			return;
		}
		url = UrlUtil.stripCommonParams(activity, url);

		try {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			activity.startActivity(intent);
		} catch (RuntimeException e) {
			AppLogger.logError(LOG_TAG, "Fail to handle browser external", e);
		}
	}
	
	/**
	 * Encodes as form data, so "a b&c" becomes "a+b%26c". UTF-8 is a charset every Java platform
	 * must support, so the catch branch does not run in practice; a null argument throws from
	 * URLEncoder.
	 */
	private String urlEncode(String s) {
		String encoded = "";
        try
        {
            encoded = URLEncoder.encode(s, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return encoded;
	}

	private void submitLogin() {
		hideKeyboard();

		String emailStr = userIdInput.getText().toString().trim().replace(" ", "");
		String passStr = passwordInput.getText().toString().trim().replace(" ", "");
		
		String email = StringUtil.defaultIfEmpty(emailStr, "");
		String pass = StringUtil.defaultIfEmpty(passStr, "");
		if (email.length() <= 0) {
			// 請輸入E-MAIL。
			showAlert(R.string.txt_error_input_email);
		} else if (pass.length() <= 0) {
			// 請輸入PASSWORD。
			showAlert(R.string.txt_error_input_password);
		} else {
			
			// The preloaded login URL has its {{returnURL}} placeholder replaced with the encoded
			// return URL, so getReturnUrl must not be null here.
			String urlStr = PreloadData.getInstance().getLoginUrl().replace("{{returnURL}}", urlEncode(getReturnUrl()));
			
			// Parameters are appended with &, so the preloaded login URL is expected to already
			// carry a query string.
			urlStr += "&authMethod=login";
			urlStr += "&email=" + urlEncode(email);
			urlStr += "&ordScrtNO=" + urlEncode(pass);

			if (autoLoginCheck.isSelected()) {
				urlStr += "&keepLOGIN=on";
			}

			// If QueryParams cannot build the URL, the unprocessed string is loaded instead.
			String url = urlStr;
			try {
				url = QueryParams.buildUrl(getContext(), urlStr);
			} catch (ParamException e) {
				e.printStackTrace();
			}
			
			currentWebView.loadUrl(url);
		}
	}

	/**
	 * With refresh, the resolved return URL goes to the source WebView if there is one. If not,
	 * and it equals the home URL ignoring case, the home tab is refreshed when stale; otherwise it
	 * loads in the current browser tab. The callback runs before dismiss, and dismiss triggers
	 * onDismiss to clear the visible flag.
	 */
	public void dismissLogin(boolean refresh) {
		if (refresh) {
			if (getSourceWebView() != null) {
				getSourceWebView().loadUrl(getResolvedReturnUrl());
			} else if (PreloadData.getInstance().getHomeUrl().equalsIgnoreCase(getResolvedReturnUrl())) {
				BrowserManager.getInstance().refreshHomeIfStale();
			} else {
				BrowserManager.getInstance().loadUrlCurrent(getResolvedReturnUrl());
			}
		}

		if (callback != null) {
			callback.accept();
		}
		dismiss();
	}

	/**
	 * Posted so it runs after the WebView callback that asked for it. Showing the web panel leaves
	 * the container with exactly one WebView, the tagged page, because removeAllViews drops the
	 * hidden view that resetHiddenWebView just made. Going back creates a fresh hidden WebView at
	 * index 0 and empties contentView.
	 */
	private void showWebPanel(final boolean showWeb, final String url, final String webViewTag) {
		postOnHandler(new Runnable() {

			@Override
			public void run() {
				if (showWeb) {
					nativeLoginGroup.setVisibility(View.GONE);
					webViewGroup.setVisibility(View.VISIBLE);

					resetHiddenWebView();
					updateForwardButton();
					hiddenWebViewContainer.removeAllViews();
					currentWebView = createWebView(webViewTag);
					currentWebView.loadUrl(url);
				} else {
					nativeLoginGroup.setVisibility(View.VISIBLE);
					webViewGroup.setVisibility(View.GONE);

					currentWebView = createWebView("hiddenWebview");
					contentView.removeAllViews();
				}
			}
		});
	}

    private String getResolvedReturnUrl() {
        String resolvedUrl = getReturnUrl();
        int pos = resolvedUrl.indexOf("returnURL=");
        // A returnURL= at index 0 or missing leaves the whole string as is; a decoding failure
        // keeps the undecoded text.
        if (pos > 0) {
            resolvedUrl = resolvedUrl.substring(pos + "returnURL=".length(),
                    resolvedUrl.length());
        }
        try {
            resolvedUrl = URLDecoder.decode(resolvedUrl, "UTF-8");
        } catch (Exception e) {
        }
        if (!resolvedUrl.startsWith("http")) {
            String url = getReturnUrl();
            pos = url.indexOf(ServerConfig.getHost());
            if (pos > 0) {
                resolvedUrl = url.substring(0,
                        pos + ServerConfig.getHost().length())
                        + resolvedUrl;
            }
        }
        // The first & becomes ? only when the URL has no ? at all, so a URL that already has a
        // query string is left alone.
        if (resolvedUrl.indexOf("&") >= 0 && resolvedUrl.indexOf("?") < 0) {
            int i = resolvedUrl.indexOf("&");
            resolvedUrl = resolvedUrl.substring(0, i) + "?"
                    + resolvedUrl.substring(i + 1);
        }
        
        return resolvedUrl;
    }

    public static boolean urlMatchesAny(String jobUrl, String... urlPatterns) {
        int pos = jobUrl.indexOf("?");
        if (pos > 0) {
            jobUrl = jobUrl.substring(0, pos).toLowerCase();
        }

        for (int i = 0; urlPatterns != null && i < urlPatterns.length; i++) {
            String pattern = urlPatterns[i];
            pos = pattern.indexOf("?");
            if (pos > 0) {
                pattern = pattern.substring(0, pos).toLowerCase();
            }
            if (jobUrl.equalsIgnoreCase(pattern))
                return true;
        }
        return false;
    }

	public void setSourceWebView(WebView sourceWebView) {
		this.sourceWebView = sourceWebView;
	}

	public WebView getSourceWebView() {
		return sourceWebView;
	}

	public void setReturnUrl(String returnUrl) {
		this.returnUrl = returnUrl;
	}

	public String getReturnUrl() {
		return returnUrl;
	}

	public void setCallback(Callback<Object> callback) {
		this.callback = callback;
	}

	/**
	 * Posted onto handler and shown through MainActivity.instance; OK only closes the alert.
	 */
	private void showAlert(final int message) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                AlertDialogHelper dialog = new AlertDialogHelper(
                        getContext(), message);
                dialog.setApplyButton(R.string.message_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                            }
                        });

                dialog.show(MainActivity.instance);

            }
        });
    }

	/**
	 * A zero delay still queues the runnable behind the message being handled now.
	 */
	public void postOnHandler(Runnable runnable) {
		postDelayed(runnable, 0);
	}

	public void postDelayed(Runnable runnable, long delayMilis) {
		handler.postDelayed(runnable, delayMilis);
	}

	/**
	 * The new view becomes currentWebView and is inserted at index 0, which goBackInWebView relies
	 * on to find the newest view. The LinearLayout params passed to addView are the ones the
	 * container uses.
	 */
	private WebView createWebView(String tag) {
		WebView webView = new WebView(getContext());
		webView.setTag(tag);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setSupportMultipleWindows(true);
		webView.getSettings().setSupportZoom(true);
		webView.setLayoutParams(new FrameLayout.LayoutParams(
								FrameLayout.LayoutParams.MATCH_PARENT,
								FrameLayout.LayoutParams.MATCH_PARENT));
		UserAgent.getInstance().applyUserAgent(webView);
		configureWebView(webView);
		currentWebView = webView;
		hiddenWebViewContainer.addView(webView, 0,
				new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT,
										LinearLayout.LayoutParams.MATCH_PARENT));
		return webView;
	}

	@SuppressWarnings("deprecation")
    private void configureWebView(WebView webView) {
		// Pages run with JavaScript, DOM storage and a database under the app's data directory. No
		// cache is used, and form data and passwords are not saved.
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setNeedInitialFocus(false);
		webSettings.setGeolocationEnabled(true);
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setSupportMultipleWindows(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setSupportZoom(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setSaveFormData(false);
		webSettings.setSavePassword(false);
		webSettings.setDatabasePath("/data/data/" + webView.getContext().getPackageName() + "/database");
		webSettings.setAppCacheEnabled(false);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// From API 21, mixed content follows the compatibility mode; from API 19 the view
			// renders with a software layer.
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		// Content debugging is switched on only when TestActivity.usbDebugEnabled is set on API 19
		// or later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && TestActivity.usbDebugEnabled) {
			WebView.setWebContentsDebuggingEnabled(true);
		}

		webView.setWebViewClient(new LoginWebViewClient());
		webView.setWebChromeClient(new LoginChromeClient());

		// Exposes HBBrowserJSBridge to page scripts under the name hybrid.
		webView.addJavascriptInterface(new HBBrowserJSBridge(), "hybrid");
		webView.setFocusable(true);
		webView.setFocusableInTouchMode(true);
		webView.setHorizontalScrollBarEnabled(true);
		webView.setVerticalScrollBarEnabled(true);
		webView.setHorizontalScrollbarOverlay(true);
		webView.setVerticalScrollbarOverlay(true);
		WebViewSettingManager.getInstance().removeZoomControls(webView);
	}

	/**
	 * hide keyboard.
	 */
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

		// Concatenating with "" turns a null tag into "null", so the comparison cannot throw; the
		// keyboard is hidden from the user id field when the hidden view is current, otherwise
		// from the current WebView.
		String currentWebViewTagString = "" + currentWebView.getTag();
		if ("hiddenWebview".equalsIgnoreCase(currentWebViewTagString)) {
			imm.hideSoftInputFromWindow(userIdInput.getWindowToken(), 0);
		} else {
			imm.hideSoftInputFromWindow(currentWebView.getWindowToken(), 0);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void resetHiddenWebView() {
		hiddenWebViewContainer.removeAllViews();
		currentWebView = createWebView("hiddenWebview");
		configureWebView(currentWebView);
	}

	private class LoginChromeClient extends WebChromeClient {

		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			DebugLog.debug(LOG_TAG, consoleMessage.message() + " -- From line " + consoleMessage.lineNumber() + " of "
					+ consoleMessage.sourceId());
			return true;
		}

		@Override
		public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {

			DebugLog.debug(LOG_TAG, "onJsAlert : " + message + "  webView.Tag() : " + view.getTag());
            final String currentUrl = view.getUrl();

            handler.post(new Runnable(){
                @Override
                public void run() {
                    AlertDialogHelper dialog = new AlertDialogHelper(getContext(), message);
                    dialog.setCancelable(false);
                    dialog.setApplyButton(R.string.message_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();

                        if (currentUrl.contains("errorCode=031")) {
                            LoginDialog.this.onClick(findPasswordButton);
                        }
                        }
                    });
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            result.cancel();
                        }
                    });

                    dialog.show(MainActivity.instance);
                }
            });
    
            return true;
        };

		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
			// Prompt, confirm and timeout keep the default WebChromeClient behaviour.
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
			return super.onJsConfirm(view, url, message, result);
		}

		@Override
		public boolean onJsTimeout() {
			return super.onJsTimeout();
		}

		@SuppressLint("SetJavaScriptEnabled")
		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
			WebView newWebView = new WebView(getContext());
			newWebView.getSettings().setJavaScriptEnabled(true);
			newWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			newWebView.getSettings().setLoadWithOverviewMode(true);
			newWebView.getSettings().setSupportMultipleWindows(true);
			newWebView.getSettings().setSupportZoom(true);
			configureWebView(newWebView);
			UserAgent.getInstance().applyUserAgent(newWebView);

			WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
			transport.setWebView(newWebView);
			resultMsg.sendToTarget();

			newWebView.setWebViewClient(new WebViewClient() {

				@Override
				public void onFormResubmission(WebView view, Message dontResend, Message resend) {
					// Form data is always resent on resubmission, without asking the user.
					resend.sendToTarget();
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					CrashlyticsHelper.logInfo(LOG_TAG, "shouldOverrideUrlLoding: %s", url);
					DebugLog.debug(LOG_TAG, "shouldOverrideUrlLoading(WebView, url: " + url + ")");
					WebView childWebView = createWebView("popoupWindow");
					childWebView.loadUrl(url);
					return true;
				}

				@Override
				public void onReceivedSslError(WebView view, SslErrorHandler sslHandler, SslError error) {
					if (DebugLog.debugEnabled) {
						sslHandler.proceed();
					}
				}

			});
			return true;
		}
	}

	private class LoginWebViewClient extends WebViewClient {

		/**
		 * Prints each ; separated cookie on its own line, or logs an error when the URL has none.
		 */
		public void logCookies(String source, String url) {
			StringBuilder out = new StringBuilder(source + "\n ");
			String cookie = CookieManager.getInstance().getCookie(url);
			if (cookie != null) {
				for (String cookieItem : cookie.split(";")) {
					out.append(cookieItem + "\n");
				}
				DebugLog.debug(LOG_TAG, out.toString());
			} else {
				DebugLog.error(LOG_TAG, out.toString() + "Not exist cookie.");
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, String url) {
			DebugLog.debug(LOG_TAG, "shouldOverrideUrlLoading: " + url);

			hideKeyboard();

			if (url.startsWith("app://")) {
				// Passes the scheme to SchemeManager first, then posts a dismissal that loads the
				// return URL.
				if (url.contains("app://checklogin/") || url.contains("app://cnelevenstlogin/")) {
                    SchemeManager.getInstance().openHybridScheme(view, url,
                            MainActivity.instance);
					postOnHandler(new Runnable() {

						@Override
						public void run() {
							dismissLogin(true);
						}
					});
				} else if (url.contains("app://windowClose") || url.contains("app://windowCloseEvent")) {
					String webViewTag = "" + view.getTag();
					if ("loginAlipay".equalsIgnoreCase(webViewTag)) {
						postOnHandler(new Runnable() {

							@Override
							public void run() {
								dismissLogin(true);
							}
						});
					} else {
						showWebPanel(true, memberJoinUrl, "joinMember");
					}
				} else if (url.contains("app://setSNSEmailId")) {
					String snsLoginInfo = StringUtil.urlDecode(url, "UTF-8").replace("app://setSNSEmailId/", "");
					String[] snsInfos = snsLoginInfo.trim().split(",", 5);
					String joinUrl = memberJoinUrl;
					joinUrl += "?isSSL=Y";
					if (StringUtil.removeSpaces(snsInfos[0]).length() > 0) {
						joinUrl += "&email=" + StringUtil.removeSpaces(snsInfos[0]);
					} else {
						joinUrl += "&email=" + StringUtil.removeSpaces(snsInfos[1]);
					}
					joinUrl += "&type=" + StringUtil.removeSpaces(snsInfos[2]);
					joinUrl += "&token=" + StringUtil.removeSpaces(snsInfos[3]);
					joinUrl += "&uid=" + StringUtil.removeSpaces(snsInfos[4]);
					joinUrl = UrlUtil.appendCommonParams(getContext(), joinUrl);
					showWebPanel(true, joinUrl, "goMemberJoin");
				} else if (url.contains("app://goSnsLoginPage")) {
					String snsLoginInfo = StringUtil.urlDecode(url, "UTF-8").replace("app://goSnsLoginPage/", "");
					// Four fields in the order type, email, token, uid, split without trimming
					// first.
					String[] snsInfos = snsLoginInfo.split(",", 4);
					String joinUrl = memberJoinUrl;
					joinUrl += "?isSSL=Y";
					joinUrl += "&type=" + StringUtil.removeSpaces(snsInfos[0]);
					joinUrl += "&email=" + StringUtil.removeSpaces(snsInfos[1]);
					joinUrl += "&token=" + StringUtil.removeSpaces(snsInfos[2]);
					joinUrl += "&uid=" + StringUtil.removeSpaces(snsInfos[3]);
					joinUrl = UrlUtil.appendCommonParams(getContext(), joinUrl);
					showWebPanel(true, joinUrl, "goMemberJoin");
				} else if (url.contains("app://snsLogin/")) {
					String snsLoginInfo = StringUtil.urlDecode(url, "UTF-8").replace("app://snsLogin/", "");
					// Two fields: email and SNS id. The return URL is wrapped in the login URL
					// only if it does not already contain the login URL with its placeholder
					// removed.
					String[] snsInfos = snsLoginInfo.split(",", 2);
					String rtnUrl = getReturnUrl();
					String loginUrl = PreloadData.getInstance().getLoginUrl();
					if (!rtnUrl.contains(loginUrl.replace("{{returnURL}}", ""))) {
						rtnUrl = loginUrl.replace("{{returnURL}}", urlEncode(rtnUrl));
					}
					
					rtnUrl += "&authMethod=snsLogin";
					rtnUrl += "&email=" + StringUtil.removeSpaces(snsInfos[0]);
					rtnUrl += "&SNS_Id=" + StringUtil.removeSpaces(snsInfos[1]);
					rtnUrl += "&keepLOGIN=off";
					
					String targetUrl = rtnUrl;
					try {
						targetUrl = QueryParams.buildUrl(getContext(), rtnUrl);
					} catch (ParamException e) {
						e.printStackTrace();
					}
					// Loads in the same view that sent the scheme, with auto-login always off.
					view.loadUrl(targetUrl);
				}
				
				return true;
			} else if (url.contains(ServerConfig.getHost() + "/login.do") && !url.contains("errorCode")) { // hidden webview
				showWebPanel(false, null, null);
				return true;
			} else {
				// With a non-empty email typed in, a verification panel opens for it. The default
				// WebViewClient does not intercept, so the original URL still loads in its own
				// view.
				if (url.contains("errorCode=014")) {
					String email = userIdInput.getText().toString().trim().replace(" ", "");
					if (email.length() > 0) {
						String newUrl = String.format(
								"https://%s/login/popupErrorMsgForEmailNoneAuth.do?email=%s&isSSL=Y",
								ServerConfig.getHost(), email);
						showWebPanel(true, newUrl, "awaitingVerification");
					}
				}
				
				return super.shouldOverrideUrlLoading(view, url);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			DebugLog.debug(LOG_TAG, "onPageStarted: " + url);
			if (ServerConfig.debugMode) {
				logCookies("onPageStarted cookies", url);
			}
			if (PreloadData.getInstance().isMainUrl(url)) {
			}
			// setProgressVisible acts only on a state change, so repeated starts do not restart
			// the animation.
			setProgressVisible(true);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			DebugLog.debug(LOG_TAG, "onPageFinished: " + url);
			if (ServerConfig.debugMode) {
				logCookies("onPageFinished cookies", url);
			}

			// Before API 21, cookies are written through CookieSyncManager; from API 21,
			// CookieManager.flush writes the process-wide cookie store, so the login session
			// reaches the app's other WebViews.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				CookieSyncManager.getInstance().sync();
			} else {
				CookieManager.getInstance().flush();
			}

			// hide progress bar
			setProgressVisible(false);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler sslHandler, SslError error) {
			if (DebugLog.debugEnabled) {
				sslHandler.proceed();
			}
		}

		@Override
		public void onFormResubmission(WebView view, Message dontResend, Message resend) {
			resend.sendToTarget();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

			DebugLog.error(LOG_TAG, "onReceivedError errorCode: " + errorCode + " description: " + description + " failingUrl: " + failingUrl);
			
			Context context = view.getContext();
			// A toast appears only when there is no network; other load errors are only logged.
			if (!NetworkUtil.isNetworkConnected(context)) {
				Toast.makeText(context, R.string.network_disconnect, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * A null progressImage makes this do nothing. The animation starts or stops only when
	 * visibility actually changes.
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
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Runs on every dismissal path, including the back key and dismissLogin.
		setLoginVisible(false);
	}

	public static boolean isLoginVisible() {
		return loginVisible;
	}

	public static void setLoginVisible(boolean visible) {
		loginVisible = visible;
	}

	/**
	 * Pairs a menu button's scheme URL with the accessCode that menuClickListener turns into an
	 * analytics label.
	 */
	protected class MenuInfo {

		public String url;				// HYBRID APP URL ( Native & WEBVIEW )
		public String accessCode;		// WEB 통계

		public MenuInfo(String url, String code) {
			this.url = url;
			this.accessCode = code;
		}
	}

}
