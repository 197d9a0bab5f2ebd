/*
 * Hosts the app's web pages in a stack of ControlWebView windows kept inside one LinearLayout. The
 * child at index 0 is always the active window, held in mWebView. initLayout inflates the layout
 * and creates the first window. createNewWindow and onCreateWindow push new windows at index 0,
 * and goBack, removeThis and onCloseWindow pop them. loadUrl screens and reroutes each request
 * before it reaches the view, and the inner view and chrome clients handle in-page navigation,
 * popups, JavaScript dialogs, progress and cookie syncing for every window. createView must run
 * before anything that uses viewGroup, mWebViewLayout or mProgressBar, because only initLayout
 * assigns them.
 */
package skt.tmall.mobile.hybrid.components.impl;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.analytics.GoogleAnalyticsWrapper;
import cn.com.lorlelin.mobile.appindexing.AppIndexingManager;
import cn.com.lorlelin.mobile.config.ServerConfig;
import cn.com.lorlelin.mobile.home.PreloadData;
import cn.com.lorlelin.mobile.intro.MainActivity;
import cn.com.lorlelin.mobile.login.LoginDialog;
import cn.com.lorlelin.mobile.product.OptionManager;
import cn.com.lorlelin.mobile.util.CrashlyticsHelper;
import cn.com.lorlelin.mobile.util.DebugLog;
import cn.com.lorlelin.mobile.util.StringUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONObject;

import skt.tmall.mobile.dialog.AlertDialogHelper;
import skt.tmall.mobile.dialog.UrlUtil;
import skt.tmall.mobile.dialog.ValueUtil;
import skt.tmall.mobile.dialog.WebViewUtil;
import skt.tmall.mobile.history.BrowserManager;
import skt.tmall.mobile.history.SchemeManager;
import skt.tmall.mobile.history.SubToolbarManager;
import skt.tmall.mobile.history.WebStorageSizeManager;
import skt.tmall.mobile.hybrid.activity.HybridActivity;
import skt.tmall.mobile.hybrid.components.HybridComponent;
import skt.tmall.mobile.hybrid.payment.PaymentService;
import skt.tmall.mobile.hybrid.util.ProcessUtil;
import skt.tmall.mobile.http.UserAgent;
import skt.tmall.mobile.popup.PopupBrowserManager;
import skt.tmall.mobile.view.ControlWebView;
import skt.tmall.mobile.web.WebViewSettingManager;

public class HBBrowser extends HybridComponent {
    public final static String indentifier = "browser";
    private static final String TAG = HBBrowser.class.getSimpleName();
    /**
     * Static, so it is shared by every instance. getWebStorageSizeManager builds it the first time
     * a web view exists, and it then lives for the rest of the process.
     */
    private static WebStorageSizeManager webStorageSizeManager = null;
    /**
     * initLayout sets this to true once a browser has built its first web view; nothing in this
     * class sets it back to false.
     */
    public static boolean isCreatedWebView = false;

    private static boolean mIsPaused = true;

    /**
     * The 20 here is only a starting value. initLayout replaces it with 30dp in pixels, which is
     * 60 on a density-2.0 screen. The scroll listener hides the top buttons at or below this
     * offset and shows them above it.
     */
    int scrollYForTopButton = 20;
    private Activity mActivity = null;
    protected ViewGroup viewGroup = null;
    private ProgressBar mProgressBar = null;
    /**
     * The active window. Every push and pop keeps it equal to layout child 0. release sets it to
     * null, which turns the null-guarded methods into no-ops.
     */
    private ControlWebView mWebView = null;
    /**
     * The first window, created by initWebView. It sits at the bottom of the stack for as long as
     * later windows are pushed above it.
     */
    private ControlWebView originalWebView = null;
    private LinearLayout mWebViewLayout = null;
    private ImageButton mSubToolBarTopButton = null;
    private View mDefaultTopButton = null;
    private ImageButton mZoomButton = null;
    private ImageButton mOfferingMapButton = null;
    private ImageButton mSubToolBarButton = null;

    public int getBrowserNo() {
        return mBrowserNo;
    }

    public void setBrowserNo(int browserNo) {
        this.mBrowserNo = browserNo;
    }

    /**
     * Compared with BrowserManager.getUrlBrowserNo(url) to decide whether this browser or another
     * one loads a link. A negative value makes goBack ask BrowserManager to remove the sub browser
     * once no history or stacked window is left.
     */
    private int mBrowserNo = 0;

    private JSONObject mPolicy = null;

    private JSONObject mProperties = null;

    public JSONObject getProperties() {
        return mProperties;
    }

    public void setProperties(JSONObject properties) {
        mProperties = properties;
    }

    private HBBrowserListener listener = null;
    private boolean isCacheEnable = true;
    public boolean isRefresh() {
        return mIsRefresh;
    }

    public void setRefresh(boolean isRefresh) {
        this.mIsRefresh = isRefresh;
    }

    /**
     * A one-shot flag that lets loadUrl reload the page already showing. Every load that passes
     * the same-URL check clears it, so it must be set again before each forced reload.
     */
    private boolean mIsRefresh = false;
    private String regex = "";
    /**
     * Set by onPageStarted for any window in the stack, and reset from the revealed window after a
     * pop. loadUrl and goBack match page pairs against it. It starts as an empty string, so the
     * indexOf calls work before the first page loads.
     */
    String currentUrl = "";

    public HBBrowser(Activity activity) {
        this(activity, null);
    }

    /**
     * setData does nothing in this class, so the properties only reach the superclass, and any
     * subclass that overrides setData.
     */
    public HBBrowser(Activity activity, JSONObject properties) {
        super(activity, properties);
        mActivity = activity;

        if (properties != null) {
            setData(activity, properties);
        }
    }

    public String getIdentifier() {
        return indentifier;
    }

    @Override
    public void release() {
        super.release();
        listener = null;

        WebViewUtil.configure(mWebView);

        mWebView = null;
    }

    /**
     * Does nothing here. The constructor's call only has an effect in a subclass that overrides
     * it.
     */
    @Override
    public void setData(Activity activity, JSONObject properties) {
    }

    @Override
    public View getView() {
        return viewGroup;
    }

    @Override
    public void createView(Activity activity) {
        initLayout(activity);
    }

    public JSONObject getPolicy() {
        return mPolicy;
    }

    public void setPolicy(JSONObject policy) {
        mPolicy = policy;
    }

    public void clear() {
        if (mWebView != null)
            mWebView.clearView();
    }

    public WebStorageSizeManager getWebStorageSizeManager() {
        // Returns null if no manager exists yet and no web view exists either. The cache and
        // database directories both use the same path, "/data/data/<package>/cache".
        if (webStorageSizeManager == null && mWebView != null) {
            String cacheDir = "/data/data/" + mWebView.getContext().getPackageName() + "/cache";
            webStorageSizeManager = new WebStorageSizeManager(mActivity,
                    new WebStorageSizeManager.CacheDirectory(cacheDir),
                    new WebStorageSizeManager.DatabaseDirectory(cacheDir));
        }
        return webStorageSizeManager;
    }

    /**
     * 현재 웹뷰 URL 반환
     */
    public String getUrl() {
        return mWebView != null ? mWebView.getUrl() : null;
    }

    public ControlWebView getWebView() {
        return mWebView;
    }

    /**
     * 자바스크립트 문자열 로딩
     */
    public void loadScript(String script) {
        // The string goes straight to WebView.loadUrl, so callers pass a "javascript:" URL. A
        // NullPointerException raised inside the call is printed and not rethrown.
        if (mWebView != null) {
            try {
                mWebView.loadUrl(script);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    public void loadUrl(String url) {
        DebugLog.debug(TAG, "loadUrl: " + url);
        // Delegates to the two-argument overload with urlDecodeYn set to false.
        loadUrl(url, false);
    }

    /**
     * URL 로딩
     */
    public void loadUrl(String url, boolean urlDecodeYn) {

		/*
        	시작페이지인 경우 새로고침
        */
        if (PreloadData.getInstance().isMainUrl(url)) {
            // The main URL is never given to mWebView here. BrowserManager is asked to refresh the
            // home page if it is stale instead.
            BrowserManager.getInstance().refreshHomeIfStale();
        } else {
            // The URL with the common parameters appended. It is what finally loads, or what
            // becomes the login return URL. The routing tests below look at the raw url instead.
            String targetUrl = UrlUtil.appendCommonParams(this.mActivity, url);

            if (mWebView != null) {
                boolean actualReload = false;

                try {
                    // Both URLs have the common parameters stripped before they are compared, so
                    // two URLs that differ only in those parameters count as the same page. Any
                    // exception leaves actualReload false, and the load then goes ahead.
                    String stripped1 = UrlUtil.stripCommonParams(this.mActivity, url);

                    String curUrl = mWebView.getUrl();
                    String stripped2 = UrlUtil.stripCommonParams(this.mActivity, curUrl);

                    if (stripped1.equals(stripped2)) {
                        actualReload = true;
                    }
                } catch (Exception e) {
                }

        		/* 
        		현재 url과 로딩하려는 url이 같은 경우, 상태변화가 발생하지 않음.
        		이 경우, 로딩하지 않도록 처리
        		*/
                if (!mIsRefresh
                        && actualReload) {
                    // Same page and no refresh requested: nothing loads, and the listener hears
                    // about the cancelled load.
                    DebugLog.error(TAG, "Cancel loading same url");
                    if (listener != null) {
                        listener.onCancelLoadingSameURL(url);
                    }

                } else {
                    // Consumes the refresh flag, so the next load of the same page is cancelled
                    // again unless setRefresh(true) is called first.
                    mIsRefresh = false;

                    // Hybrid app scheme URLs go to SchemeManager with the raw url, not targetUrl,
                    // and bypass every rule below.
                    if (url.startsWith("app:/")) {
                        SchemeManager.getInstance().openHybridScheme(mWebView, url, mActivity);
                        return;
                    }

                    // Only http and https URLs go through the routing rules below. Every other
                    // scheme, and any http URL that no rule catches, loads targetUrl in mWebView.
                    if (url.startsWith("http:/") || url.startsWith("https:/")) {
                        // These four URL patterns are not loaded in this browser. Each is handed
                        // to MainActivity.instance.loadUrlOrReset instead.
                        if (url.indexOf(".renren.com/dialog/share") >= 0) {
                            MainActivity.instance.loadUrlOrReset(url, true);
                            return;
                        }

                        if (url.indexOf("/ProductDetailAction/getSizeTablePopup") >= 0) {
                            MainActivity.instance.loadUrlOrReset(url, true);
                            return;
                        }

                        if (url.indexOf("service.weibo.com/share/share.php") >= 0) {
                            MainActivity.instance.loadUrlOrReset(url, true);
                            return;
                        }

                        if (url.indexOf("stylecorner/detail/styleCornerRecommendPopup.do") >= 0) {
                            MainActivity.instance.loadUrlOrReset(url, true);
                            return;
                        }

                        // Opening a product detail page from the order-info page pushes a new
                        // window instead of navigating in place. goBack checks for the reverse
                        // pair, product detail on top with order info beneath, and pops the window
                        // so the order page comes back intact.
                        if (currentUrl.indexOf("/order/getOrderInfo.do") >= 0 && url.indexOf("/product/getProductDetail.do") >= 0) {
                            WebView webView = createNewWindow();
                            if (webView != null) {
                                webView.loadUrl(url);
                            }
                            return;
                        }

                        // Same rule for the help-mail form opening the order list. No special case
                        // in goBack matches this pair. The new window has one history entry, so
                        // goBack's generic pop removes it.
                        if (currentUrl.indexOf("/customer/goHelpMailSendForm.do") >= 0 && url.indexOf("/customer/myOrderList.do") >= 0) {
                            WebView webView = createNewWindow();
                            if (webView != null) {
                                webView.loadUrl(url);
                            }
                            return;
                        }

                        // URLs on this host are dropped without loading and without any notice.
                        if (url.indexOf("sighttp.qq.com") >= 0) {
                            return;
                        }

                        // A signed-out user heading to an app-menu URL gets the login dialog, with
                        // targetUrl as the return URL. The load is skipped even when the dialog is
                        // already on screen, so a second tap does not stack a second dialog.
                        if (!PreloadData.getInstance().isAuthenticated() &&
                                LoginDialog.urlMatchesAny(url, PreloadData.getInstance().getAppMenuUrls())) {
                            if (!LoginDialog.isLoginVisible()) {
                                LoginDialog.showLoginWithReturnUrl(this.mActivity, this.mWebView, targetUrl);
                            }
                            return;
                        }
                    }

                    mWebView.loadUrl(targetUrl);
                }
            }
        }
    }

    /**
     * Builds a window, runs setWebview on it, makes it active, then calls addTopButton. mWebView
     * must be assigned before addTopButton, because addTopButton attaches the scroll listener to
     * mWebView. setWebview installs fresh clients and the JavaScript bridge, which replace the
     * clients set just above. The view goes in at index 0 so it becomes the top of the stack, and
     * the method never returns null.
     */
    private WebView createNewWindow() {
        final ControlWebView webView = new ControlWebView(this.mActivity);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setSupportZoom(true);
        webView.setWebViewClient(new BrowserWebViewClient());
        webView.setWebChromeClient(new BrowserWebChromeClient());
        webView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        UserAgent.getInstance().applyUserAgent(webView);

        setWebview(webView);

        mWebView = webView;

        addTopButton();
        mWebViewLayout.addView(webView, 0, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        return webView;
    }

    /**
     * WebView 생성
     */
    protected void initLayout(Activity activity) {

        // Converts 30dp to pixels for the current screen. At density 3.0 the threshold becomes 90.
        scrollYForTopButton = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
                activity.getApplicationContext().getResources().getDisplayMetrics());

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent, so viewGroup is the standalone root that getView returns for
        // the caller to attach.
        View v = inflater.inflate(R.layout.layout_hybrid_browser_v2, null);
        viewGroup = (ViewGroup) v;
        mWebViewLayout = (LinearLayout) v.findViewById(R.id.layoutwebview);
        mWebViewLayout.setVisibility(View.VISIBLE);

        mProgressBar = (ProgressBar) v.findViewById(R.id.browser_progress);

        // Must come after mWebViewLayout is looked up, because initWebView adds the first window
        // to it.
        initWebView();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
            mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        isCreatedWebView = true;
        // State 1 means the sub-toolbar button should show. The button's own click handler later
        // sets the state to 0.
        if (SubToolbarManager.getInstance().getSubToolbarState(activity) == 1) {
            addSubtoolBarButton();
            showSubtoolBarButton();
        }
    }


    public void addTopButton() {
        // Two buttons share the browserBtnTop id. One is looked up in this component's layout and
        // the other in the activity's view tree. Each lookup runs once, and both buttons scroll
        // the active window to the top.
        if (mSubToolBarTopButton == null) {
            mSubToolBarTopButton = (ImageButton) viewGroup.findViewById(R.id.browserBtnTop);
            mSubToolBarTopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scrollToTop();
                }
            });
        }

        if (mDefaultTopButton == null) {
            mDefaultTopButton = mActivity.findViewById(R.id.browserBtnTop);
            mDefaultTopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scrollToTop();
                }
            });
        }

        // Both buttons start hidden on every call, for example after createNewWindow pushes a
        // fresh page that is scrolled to the top.
        if (mSubToolBarTopButton != null) {
            mSubToolBarTopButton.setVisibility(View.GONE);
        }

        if (mDefaultTopButton != null) {
            mDefaultTopButton.setVisibility(View.GONE);
        }

        // Each call attaches a new listener to the current mWebView only. This listener reads
        // mZoomButton and mOfferingMapButton directly, so addZoomButton and addOfferingMapButton
        // must have run before the page scrolls.
        mWebView.setOnScrollChangedListener(new ControlWebView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                if (mWebView != null) {
                    // With a 60px threshold, a scrollY of 60 hides the option, the top buttons and
                    // the zoom button, and a scrollY of 61 shows them again.
                    if (mWebView.getScrollY() <= scrollYForTopButton) {
                        OptionManager.getInstance().hideOptionIfEnabled();
                        if (mSubToolBarTopButton != null) {
                            mSubToolBarTopButton.setVisibility(View.GONE);
                            mZoomButton.setVisibility(View.GONE);
                        }
                        if (mDefaultTopButton != null) {
                            mDefaultTopButton.setVisibility(View.GONE);
                        }
                    } else {
                        OptionManager.getInstance().showOptionIfEnabled();
                        // The layout's top button appears only if it is not already shown and the
                        // offering-map button is not on screen, so the two never overlap.
                        if (mSubToolBarTopButton != null && !mSubToolBarTopButton.isShown() && !mOfferingMapButton.isShown()) {
                            mSubToolBarTopButton.setVisibility(View.VISIBLE);
                        }
                        if (mDefaultTopButton != null) {
                            mDefaultTopButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

    public int getScrollYForTopButton() {
        return scrollYForTopButton;
    }

    public void showSubtoolBarButton() {
        // Requires addSubtoolBarButton to have run first, since mSubToolBarButton is only assigned
        // there.
        mSubToolBarButton.setVisibility(View.VISIBLE);
    }

    public void addSubtoolBarButton() {
        if (mSubToolBarButton == null) {
            mSubToolBarButton = (ImageButton) viewGroup.findViewById(R.id.browserBtnSubtoolbar);
            mSubToolBarButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Dismissing the button stores state 0, so initLayout will not show it again.
                    // The option's bottom offset is recomputed for the space the button frees.
                    SubToolbarManager.getInstance().setSubToolbarState(mActivity, 0);
                    OptionManager.getInstance().updateBottomOffset();
                    v.setVisibility(View.GONE);
                }
            });
        }

    }

    public void showZoomButton(String url) {
        if (mZoomButton != null) {
            mZoomButton.setVisibility(View.VISIBLE);
            // The URL is kept as the button's tag, and the click handler reads it back. This has
            // no effect until addZoomButton has looked up the button.
            mZoomButton.setTag(url);
        }
    }

    public void hideZoomButton() {
        if (mZoomButton != null) {
            mZoomButton.setVisibility(View.GONE);
        }
    }

    public void addZoomButton() {

        if (mZoomButton == null) {
            mZoomButton = (ImageButton) viewGroup.findViewById(R.id.browserBtnZoom);
            mZoomButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Object tag = v.getTag();
                    // The popup only opens when the tag is a String, so a click before any
                    // showZoomButton call does nothing.
                    if (tag != null && tag instanceof String) {
                        String url = (String) tag;
                        SchemeManager.getInstance().openPopupBrowser(url, mActivity);
                    }
                }
            });
        }
    }


    public void addOfferingMapButton() {

        if (mOfferingMapButton == null) {
            mOfferingMapButton = (ImageButton) viewGroup.findViewById(R.id.browserBtnBaroMart);
            mOfferingMapButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The click only throttles the button. It is disabled for 1500 ms, then the
                    // Handler, bound to the clicking thread, enables and redraws it.
                    mOfferingMapButton.setEnabled(false);

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mOfferingMapButton.setEnabled(true);
                            mOfferingMapButton.invalidate();
                        }
                    }, 1500);
                }
            });
        }
    }

    public void showOfferingMapButton() {
        if (mOfferingMapButton != null) {
            mOfferingMapButton.setVisibility(View.VISIBLE);
        }
    }

    public void hideOfferingMapButton() {
        if (mOfferingMapButton != null) {
            mOfferingMapButton.setVisibility(View.GONE);
        }
    }

    public void hideTopButton() {
        // Only the layout's top button is hidden here. The activity-level one stays as the scroll
        // listener last left it.
        if (mSubToolBarTopButton != null) {
            mSubToolBarTopButton.setVisibility(View.GONE);
        }
    }

    /**
     * Turns the built-in zoom controls on or off for the active window only, not for windows
     * stacked beneath it.
     */
    public void setZoomControls(boolean isVisible) {
        if (mWebView != null)
            mWebView.getSettings().setBuiltInZoomControls(isVisible);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void initFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (mWebView != null) {
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setNextFocus(View v) {
        // Links focus both ways between the active window and v, and only does so on API 11 and
        // later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (v != null && mWebView != null) {
                mWebView.setNextFocusDownId(v.getId());
                mWebView.setNextFocusForwardId(v.getId());
                v.setNextFocusUpId(mWebView.getId());
            }
        }
    }

    public void scrollToTop() {
        if (mWebView != null)
            mWebView.scrollTo(0, 0);
    }

    public String getCurrentURL() {
        return currentUrl;
    }

    /**
     * 뒤로가기
     */
    public boolean consumeBackPressed() {
        // An open option dropdown takes the back press first. Otherwise goBack decides, and false
        // tells the caller to handle back itself.
        if (OptionManager.getInstance().isDropdownVisible()) {
            OptionManager.getInstance().closeDropdownAnimated();
            return true;
        }

        return goBack();
    }

    public void removeThis() {
        // Pops the top window only when another lies beneath it, so with a single window this does
        // nothing. Unlike goBack's pop, it also disables the option.
        if (mWebViewLayout.getChildCount() > 1) {
            mWebViewLayout.removeViewAt(0);
            mWebView.setOnScrollChangedListener(null);
            OptionManager.getInstance().disableOption();
            // The removed view is destroyed after its listener is cleared, so the popped window
            // cannot fire scroll callbacks.
            mWebView.destroy();

            // 자식 View 설정
            mWebView = (ControlWebView) mWebViewLayout.getChildAt(0);
            SubToolbarManager.getInstance().refreshSubToolbar(mActivity);

            mWebViewLayout.requestLayout();
            mWebView.requestLayout();

            // The revealed page is already loaded, so onPageStarted will not fire to update
            // currentUrl. It is read back from the view instead.
            currentUrl = mWebView.getUrl();
        }
    }

    public int getBrowserCount() {
        // Equals the number of stacked windows, because the layout holds nothing but web views.
        return mWebViewLayout.getChildCount();
    }

    public boolean goBack() {
        // Back is tried in this order: the order/product page-pair pop, in-window history, popping
        // a stacked window, and removing the sub browser when mBrowserNo is negative. If none
        // applies it returns false.
        if (mWebView == null)
            return false;

        WebBackForwardList historyList = mWebView.copyBackForwardList();

        if (mWebViewLayout.getChildCount() > 1) {
            // This block only logs the previous history entry.
            if (historyList.getCurrentIndex() > 0) {
                String historyUrl = historyList.getItemAtIndex(historyList.getCurrentIndex() - 1).getUrl();
                int position = historyList.getCurrentIndex();
                int size = historyList.getSize();
                DebugLog.debug(TAG, "size : " + size + "  position : " + position + "  URL >> " + historyUrl);
            }

            // Index 1 is the window just beneath the active one. A product detail page on top of
            // the order-info page is popped straight away, undoing the rule in loadUrl that pushed
            // it.
            WebView childWebView = (WebView) mWebViewLayout.getChildAt(1);
            String childUrl = childWebView.getUrl();

            if (currentUrl.indexOf("/product/getProductDetail.do") >= 0 && childUrl.indexOf("/order/getOrderInfo.do") >= 0) {
                removeThis();
                return true;
            }
        }

        if (mWebView.canGoBack() && historyList.getCurrentIndex() > 0) {
            mWebView.goBack();

            // historyList is a snapshot taken before the step back, so currentIndex - 1 is the
            // entry just reached. If that entry is a #qqPopup entry, one more step skips it. For
            // example, index 3 with entry 2 marked ends at entry 1. The index must be above 1 so
            // there is an entry to skip back to.
            if (historyList.getCurrentIndex() > 1) {
                if (historyList.getItemAtIndex(historyList.getCurrentIndex() - 1).getUrl().contains("#qqPopup")) {
                    mWebView.goBack();
                }
            }

            SubToolbarManager.getInstance().refreshSubToolbar(mActivity);
            return true;
        }
        // The window has no history left: pop it as removeThis does, but leave the option alone.
        if (mWebViewLayout.getChildCount() > 1) {
            mWebViewLayout.removeViewAt(0);
            mWebView.setOnScrollChangedListener(null);
            mWebView.destroy();

            // 자식 View 설정
            mWebView = (ControlWebView) mWebViewLayout.getChildAt(0);
            SubToolbarManager.getInstance().refreshSubToolbar(mActivity);

            mWebViewLayout.requestLayout();
            mWebView.requestLayout();

            currentUrl = mWebView.getUrl();

            return true;
        }
        if (mBrowserNo < 0) {
            BrowserManager.getInstance().removeSubBrowser();
            return true;
        }
        return false;
    }

    public boolean goForward() {
        // Only the active window's history is used. A stacked window beneath it is never reached
        // forward.
        if (mWebView != null && mWebView.canGoForward()) {
            mWebView.goForward();
            return true;
        }
        return false;
    }

    /**
     * WebVIew 새로고침
     */
    public void reload() {
        if (mWebView != null)
            mWebView.reload();
    }

    /**
     * WebVIew URL 로딩 중단
     */
    public void stop() {
        if (mWebView != null)
            mWebView.stopLoading();
    }

    /**
     * CahceManager 클래스 접근 제한으로 리플렉션을 사용
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    protected void disableWebViewCache() {
        // Calls the hidden static CacheManager.setCacheDisabled(true) through reflection. On
        // platform versions without that class or method, the exception is logged and nothing
        // changes.
        try {
            Class cacheManagerClass = Class.forName("android.webkit.CacheManager");
            Method method = cacheManagerClass.getDeclaredMethod("setCacheDisabled", new Class[]{boolean.class});
            method.setAccessible(true);
            method.invoke(null, new Object[]{true});
        } catch (Exception e) {
            DebugLog.errorWithThrowable(TAG, "Reflection failed : setCacheDisabled", e);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void initWebView() {
        // Unlike createNewWindow, this does not call addTopButton, so the top-button scroll
        // listener only exists once a caller adds it.
        originalWebView = new ControlWebView(mActivity);

        UserAgent.getInstance().applyUserAgent(originalWebView);

        setWebview(originalWebView);

        mWebView = originalWebView;

        mWebViewLayout.addView(mWebView, 0, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void setWebview(ControlWebView webView) {
        // Shared setup for windows created by initWebView and createNewWindow. Windows made in
        // onCreateWindow skip it and keep WebView defaults apart from the few settings they set.
        WebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setNeedInitialFocus(false);
        settings.setGeolocationEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");

        settings.setPluginState(WebSettings.PluginState.ON);

        settings.setSupportMultipleWindows(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setSupportZoom(true);
        settings.setLoadWithOverviewMode(true);

        settings.setUseWideViewPort(true);

        settings.setAllowFileAccess(true);

        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);

        // autoFill 저장 기능을 비활성화
        settings.setSaveFormData(false);
        settings.setSavePassword(false);

        // The database path sits under the app's own data directory, for example
        // "/data/data/<package>/database".
        settings.setDatabasePath("/data/data/" + webView.getContext().getPackageName() + "/database");

        settings.setAppCacheEnabled(false);

        // LOAD_NO_CACHE fetches every resource from the network and ignores cached copies.
        // Together with the app cache being off, pages always come from the server.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, compatibility mode lets some insecure subresources load on
            // secure pages, per the platform's rules for that mode.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_NONE, null);
        }


        webView.setWebViewClient(new BrowserWebViewClient());
        // The field keeps only the chrome client made by the latest call, so each new window
        // overwrites it.
        webChromeClient = new BrowserWebChromeClient();
        webView.setWebChromeClient(webChromeClient);

        // Exposes an HBBrowserJSBridge to page scripts under the global name "hybrid".
        webView.addJavascriptInterface(new HBBrowserJSBridge(), "hybrid");

        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);

        webView.setHorizontalScrollBarEnabled(true);
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollbarOverlay(true);
        webView.setVerticalScrollbarOverlay(true);

        WebViewSettingManager.getInstance().removeZoomControls(webView);
    }

    private WebChromeClient webChromeClient = null;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void disableHardwareAcc(ControlWebView webView) {
        // Forces software rendering for the given view. Nothing in this class calls it.
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public void startActivityWithService(Intent intent) {
        DebugLog.error(TAG, "startActivityWithService intent: " + intent.toString());
        // PaymentService is stopped before any outside activity is launched. Every launch in
        // startIntentScheme goes through this method.
        ProcessUtil.stopServiceSafely(mActivity, PaymentService.class);
        mActivity.startActivity(intent);
    }

    public void loadFailedPage() {
        // Goes through loadUrl, so the common-parameter handling and the same-URL check apply to
        // the failure page too.
        loadUrl("file:///android_asset/html/fail.html");
    }

    private boolean startIntentScheme(String url) {
        // Returns true once the URI parses and the launch or store fallback runs without an
        // ActivityNotFoundException. It returns false on a syntax error or a missing activity. The
        // progress bar is hidden in every case.
        boolean processed = false;

        try {
            Intent intent = null;
            try {
                intent = Intent.parseUri(url, 0);
                // Adding BROWSABLE and clearing the explicit component and selector lets the
                // resolver pick only activities that declare themselves browsable, not a component
                // named inside the URI.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    intent.setSelector(null);
                }

                PackageManager packageManager = mActivity.getPackageManager();
                List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

                // A null result from queryIntentActivities is treated as zero matches.
                int size = list == null ? 0 : list.size();

                if (size > 0) {
                    startActivityWithService(intent);
                } else {
                    // No app can handle it: for an "intent:" URL, open the store listing for the
                    // intent's package. If no store app handles the market link, the web store
                    // page is used instead.
                    if (intent != null && url.startsWith("intent:")) {
                        String packageName = intent.getPackage();

                        Intent marketIntent = null;
                        try {
                            marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                            startActivityWithService(marketIntent);
                        } catch (android.content.ActivityNotFoundException anfe) {
                            marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName));
                            startActivityWithService(marketIntent);
                        }
                    }
                }
                processed = true;
            } catch (URISyntaxException e) {
                DebugLog.error(TAG, "Fail to load uri: " + url + " " + e.toString());
            } catch (ActivityNotFoundException e) {
                DebugLog.error(TAG, "Fail to load uri: " + url + " " + e.toString());

                if (intent != null && url.startsWith("intent://")) {
                    String packageName = intent.getPackage();

                    Intent marketIntent = null;
                    try {
                        marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                        startActivityWithService(marketIntent);

                    } catch (android.content.ActivityNotFoundException anfe) {
                        marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName));
                        startActivityWithService(marketIntent);
                    }
                }
            }
        } finally {
            mProgressBar.setVisibility(View.INVISIBLE);
        }
        return processed;
    }

    public interface HBBrowserListener {
        // 동일 url 로딩 당시 콜백
        public void onCancelLoadingSameURL(String url);

        public boolean shouldOverrideUrlLoading(WebView view, String url);

        public void onPageStarted(WebView view, String url, Bitmap favicon);

        public void onPageFinished(WebView view, String url);
    }

    public void hideDecoButton() {
        // Hides the zoom button, the layout's top button and the offering-map button. The
        // activity-level top button is not touched.
        hideZoomButton();
        hideTopButton();
        hideOfferingMapButton();
    }

    public class BrowserWebChromeClient extends WebChromeClient {
        private Dialog mCustomDialog;

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // WebView reports 0 to 100, which matches the bar's range. onPageStarted and
            // onPageFinished show and hide the bar.
            mProgressBar.setProgress(newProgress);
        }

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota,
                                            WebStorage.QuotaUpdater quotaUpdater) {
            DebugLog.error(TAG, "onExceededDatabaseQuota url:" + url + " databaseIdentifier:" + databaseIdentifier + " quota:" + currentQuota +
                    " estimatedDatabaseSize:" + estimatedSize + " totalQuota:" + totalUsedQuota);

            // When the size manager reports the quota problem as handled, all web storage and
            // geolocation permissions are wiped and the manager is reset. WebStorage is
            // process-wide, so this wipes the data of every window.
            if (getWebStorageSizeManager().handleExceededDatabaseQuota(url, databaseIdentifier, currentQuota, estimatedSize, totalUsedQuota, quotaUpdater)) {
                WebStorage.getInstance().deleteAllData();
                GeolocationPermissions.getInstance().clearAll();
                getWebStorageSizeManager().reset();
            }
        }

        @Override
        public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
            super.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
            if (getWebStorageSizeManager().handleReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater)) {
                WebStorage.getInstance().deleteAllData();
                GeolocationPermissions.getInstance().clearAll();
                getWebStorageSizeManager().reset();
            }
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage cm) {
            DebugLog.debug(TAG, "console: " + cm.message() + " -- From line " + cm.lineNumber() + " of " + cm.sourceId());
            // Returning true stops WebView from also logging the message itself.
            return true;
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, android.os.Message resultMsg) {
            // The new window depends on the opener. On the app's own server host, a detached
            // WebView acts as a one-shot redirector. For any other opener, a full ControlWebView
            // is pushed onto the stack. resultMsg is sent on both paths, so true is always
            // returned.
            DebugLog.debug(TAG, "onCreateWindow url: " + view.getUrl() + " isUserGesture: " + userGesture + " resultMsg: " + resultMsg.toString());
            if (view.getUrl().startsWith("https://" + ServerConfig.getHost()) || view.getUrl().startsWith("http://" + ServerConfig.getHost())) {
                WebView newWebView = new WebView(mActivity);
                newWebView.getSettings().setJavaScriptEnabled(true);
                newWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                newWebView.getSettings().setLoadWithOverviewMode(true);
                newWebView.getSettings().setSupportMultipleWindows(true);
                newWebView.getSettings().setSupportZoom(true);
                UserAgent.getInstance().applyUserAgent(newWebView);

                ((WebView.WebViewTransport) resultMsg.obj).setWebView(newWebView);
                // The transport must carry the new view before the message is sent. Sending it
                // makes WebView load the popup's target into that view.
                resultMsg.sendToTarget();

                newWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                        if (DebugLog.debugEnabled) {
                            handler.proceed();
                        }
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {

                        CrashlyticsHelper.logInfo(TAG, "shouldOverrideUrlLoding: %s", url);
                        DebugLog.debug(TAG, "shouldOverrideUrlLoading(WebView, url: " + url + ")");

                        // The redirector's first navigation is routed through this browser, as a
                        // hybrid scheme, a script or an http load through loadUrl. The popup view
                        // is then destroyed, and returning true means it never loads anything
                        // itself.
                        if (url.startsWith("app:/")) {
                            SchemeManager.getInstance().openHybridScheme(view, url, mActivity);
                        } else if (url.startsWith("javascript")) {
                            loadScript(url);
                        } else if (url.startsWith("http")) {
                            loadUrl(url);
                        }
                        view.destroy();

                        return true;
                    }

                    @Override
                    public void onFormResubmission(WebView view, android.os.Message dontResend, android.os.Message resend) {
                        // POST data is resent every time without asking the user.
                        resend.sendToTarget();
                    }
                });

                newWebView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onCloseWindow(WebView window) {
                        super.onCloseWindow(window);
                        // When the popup closes itself, the topmost popup browser is closed too,
                        // if there is one.
                        if (PopupBrowserManager.getInstance().getTopView() != null) {
                            PopupBrowserManager.getInstance().close(null);
                        }
                    }
                });
            } else {
                // This window skips setWebview, so it has no "hybrid" bridge and keeps default
                // cache and storage settings. It does get its own BrowserWebViewClient and
                // BrowserWebChromeClient.
                final ControlWebView newWebView = new ControlWebView(mActivity);

                newWebView.getSettings().setJavaScriptEnabled(true);
                newWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                newWebView.getSettings().setLoadWithOverviewMode(true);
                newWebView.getSettings().setSupportMultipleWindows(true);
                newWebView.getSettings().setSupportZoom(true);
                newWebView.setWebViewClient(new BrowserWebViewClient());
                newWebView.setWebChromeClient(new BrowserWebChromeClient());
                newWebView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

                UserAgent.getInstance().applyUserAgent(newWebView);

                // Becomes the active window at index 0, the same way createNewWindow pushes one.
                // onCloseWindow or goBack pops it.
                mWebView = newWebView;
                mWebViewLayout.addView(newWebView, 0, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

                ((WebView.WebViewTransport) resultMsg.obj).setWebView(newWebView);
                resultMsg.sendToTarget();
            }
            return true;
        }

        @Override
        public void onCloseWindow(WebView view) {

            DebugLog.debug(TAG, "onCloseWindow child count : " + mWebViewLayout.getChildCount());

            if (mWebViewLayout.getChildCount() > 1) {
                // The closing window's URL is saved before removal so it can be checked after the
                // pop.
                String tmpUrl = mWebView.getUrl();

                mWebViewLayout.removeViewAt(0);
                // 자식 View 설정
                mWebView = (ControlWebView) mWebViewLayout.getChildAt(0);

                DebugLog.error(TAG, "child count : " + mWebViewLayout.getChildCount());
                DebugLog.debug(TAG, "tmpUrl : " + tmpUrl);


                // A window closing on that login host also takes the window beneath it, as long as
                // one more window would still remain. tmpUrl goes through ValueUtil.asString
                // before the prefix test.
                if (ValueUtil.asString(tmpUrl).startsWith("https://logon.rhb.com.my")) {
                    if (mWebViewLayout.getChildCount() > 1) {
                        mWebViewLayout.removeViewAt(0);
                        // 자식 View 설정
                        mWebView = (ControlWebView) mWebViewLayout.getChildAt(0);
                    }
                }
            }

            super.onCloseWindow(view);
        }

        // alert dialog
        @Override
        public boolean onJsAlert(final WebView view, String url, String message, final JsResult result) {
            // A non-cancelable dialog whose OK button confirms the JsResult. Returning true tells
            // WebView this code answers the alert.
            AlertDialogHelper alert = new AlertDialogHelper(view.getContext(), message);
            alert.setCancelable(false);
            alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    result.cancel();
                }
            });
            alert.setApplyButton(R.string.message_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
            });

            // The dialog only shows when the view's context is an Activity that is not finishing.
            if (view.getContext() instanceof Activity) {
                Activity activity = (Activity) view.getContext();
                if (!activity.isFinishing()) {
                    alert.show(activity);
                }
            }
            return true;
        }

        // confirm dialog
        @Override
        public boolean onJsConfirm(final WebView view, String url, String message, final JsResult result) {
            // OK confirms and Cancel cancels. Both buttons, like the alert's, answer the same
            // JsResult that the page's confirm() call is waiting on.
            AlertDialogHelper alert = new AlertDialogHelper(view.getContext(), message);
            alert.setCancelable(false);
            alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    result.cancel();
                }
            });
            alert.setApplyButton(R.string.message_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
            });
            alert.setCancelButton(R.string.message_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    result.cancel();
                }
            });

            if (view.getContext() instanceof Activity) {
                Activity activity = (Activity) view.getContext();
                if (!activity.isFinishing()) {
                    alert.show(activity);
                }
            }
            return true;
        }
    }

    public class BrowserWebViewClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // This older callback fires for main-page load errors. The local failure page then
            // goes through loadUrl.
            super.onReceivedError(view, errorCode, description, failingUrl);
            DebugLog.error(TAG, "onReceivedError errorCode: " + errorCode + " description: " + description + " failingUrl: " + failingUrl);
            loadFailedPage();
        }

        @Override
        public void onTooManyRedirects(WebView view, android.os.Message cancelMsg, android.os.Message continueMsg) {
            // Only logged, and neither message is sent.
            DebugLog.error(TAG, "onTooManyRedirects cancelMsg: " + cancelMsg + " continueMsg: " + continueMsg);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            if (DebugLog.debugEnabled) {
                handler.proceed();
            }
        }

        @Override
        public void onFormResubmission(WebView view, android.os.Message dontResend, android.os.Message resend) {
            // Resubmits form data on reload without asking, as the popup windows do.
            resend.sendToTarget();
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Checks run in this order: .apk downloads, video files, http(s), javascript, tel:,
            // then external-browser mappings, hybrid schemes and intent schemes. Returning true
            // means this method handled the URL and WebView must not load it.
            DebugLog.debug(TAG, getBrowserNo() + " shouldOverrideUrlLoading(WebView, url: " + url + ")");

            if (url.endsWith(".apk")) {
                mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }

            // mp4 파일을 동영상 플레이어를 호출해서 처리
            else if (url.endsWith(".mp4") || url.endsWith(".m3u8") || url.endsWith(".3gp") || url.endsWith(".ts") || url.endsWith(".webm") || url.endsWith(".mkv")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(url), "video/*");
                    mActivity.startActivity(intent);
                } catch (Exception e) {
                    DebugLog.errorWithThrowable(TAG, "Fail to play video." + e.toString(), e);
                }
            } else {
                if (url.startsWith("http")) {

                    // A URL owned by another browser number is handed to BrowserManager. Returning
                    // true keeps it out of this view, and the progress bar is hidden because no
                    // load starts here.
                    if (BrowserManager.getInstance().getUrlBrowserNo(url) != getBrowserNo()) {
                        // 다른 Browser에서 로딩하였을 때
                        DebugLog.debug(TAG, "loadUrl different browser");
                        mProgressBar.setVisibility(View.INVISIBLE);
                        BrowserManager.getInstance().loadUrl(getActivity(), url);
                        return true;
                    } else {
                        DebugLog.debug(TAG, "loadUrl same browser");

                        // For this login URL carrying a hash, when state 1 is not set, the
                        // sub-toolbar is hidden and shown again 100 ms later.
                        if (url.startsWith("https://m.facebook.com") && url.contains("hash=")) {
                            if (SubToolbarManager.getInstance().getSubToolbarState(mActivity) != 1) {
                                SubToolbarManager.getInstance().hideSubToolbar(mActivity);
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        SubToolbarManager.getInstance().showSubToolbar(mActivity);
                                    }
                                }, 100);
                            }
                        }

                        // URLs on the app's server host get the common parameters appended. URLs
                        // that already contain appType=appmw are left as they are.
                        if (url.startsWith("http://" + ServerConfig.getHost()) ||
                                url.startsWith("https://" + ServerConfig.getHost())) {

                            if (!url.contains("appType=appmw")) {
                                url = UrlUtil.appendCommonParams(mActivity, url);
                            }
                        }
                        // A decoded copy is used only for the cart-page test, so a cart path
                        // encoded inside a query parameter still matches.
                        String decodeUrl = StringUtil.urlDecode(url, "UTF-8");

                        if (!PreloadData.getInstance().isAuthenticated() &&
                                LoginDialog.urlMatchesAny(url, PreloadData.getInstance().getAppMenuUrls())) {
                            if (!LoginDialog.isLoginVisible()) {
                                LoginDialog.showLoginWithReturnUrl(mActivity, mWebView, url);
                                // When login is triggered from the option-cart page, or the target
                                // refers to that page, the window steps back 150 ms later to leave
                                // the cart flow. This only happens the first time, while the
                                // dialog was not yet visible.
                                if ((url.contains("/login.do") && currentUrl.contains("/cart/getRegOptCart.do")) || decodeUrl.contains("/cart/getRegOptCart.do")) {
                                    mWebView.postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            mWebView.goBack();
                                        }

                                    }, 150);
                                }
                            }
                            return true;
                        } else if (url.indexOf("mapi.alipay.com/gateway.do") >= 0) {
                            // That gateway path opens in a newly pushed window, so closing or
                            // backing out of it returns to the page that started it.
                            createNewWindow().loadUrl(url);
                            return true;
                        }

                    }

                    // Returns false, so WebView loads the request in place.
                    return super.shouldOverrideUrlLoading(view, url);
                } else if (url.startsWith("javascript")) {
                    return super.shouldOverrideUrlLoading(view, url);
                } else if (url.startsWith("tel:")) {
                    TelephonyManager telManager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
                    // Devices with no phone radio get a toast. Otherwise ACTION_DIAL opens the
                    // dialer with the number filled in, without placing the call.
                    if (telManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                        Toast.makeText(mActivity, R.string.phone_not_support_call, Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse(url));
                            mActivity.startActivity(intent);
                        } catch (ActivityNotFoundException exception) {
                            Toast.makeText(mActivity, R.string.phone_not_support_call, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // AppIndexingManager may map the URL to one that should open in an external
                    // browser. A null or blank result means there is no mapping.
                    String filteredUrl = AppIndexingManager.getInstance().getUrlToOpenInNativeWebBrowser(url);

                    if (filteredUrl != null && filteredUrl.trim().length() > 0) {
                        if (view != null) {
                            try {
                                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(filteredUrl.trim())));
                            } catch (Exception e) {
                            }
                        }

                    } else if (!SchemeManager.getInstance().openHybridScheme(view, url, mActivity)) {
                        // Not a hybrid scheme: the result of startIntentScheme is returned. False
                        // lets WebView try the URL itself.
                        return startIntentScheme(url);
                    }
                }
            }
            return true;
        }

        private void setCookie(String url) {
            if (url.startsWith("http://" + ServerConfig.getHost()) || url.startsWith("https://" + ServerConfig.getHost())) {
                CookieManager cookieManager = CookieManager.getInstance();
                // Cookie acceptance is a global CookieManager setting, so this turns it on for all
                // windows whenever a server-host page starts.
                cookieManager.setAcceptCookie(true);

                URL parsedUrl = null;
                try {
                    parsedUrl = new URL(url);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                String host = parsedUrl.getHost();
                String root = host.substring(Math.max(0, host.indexOf(".")));
                cookieManager.getCookie(url);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            DebugLog.debug(TAG, "onPageStarted url : " + url);
            GoogleAnalyticsWrapper.getInstance().trackProductView(url);
            // Every window in the stack shares this outer instance, so a page starting in any of
            // them overwrites currentUrl.
            currentUrl = url;
            if (ServerConfig.debugMode) {
                printCookieInfo("onPageStarted cookies", url);
            }

            setCookie(url);

            // The main URL triggers a home refresh and skips the option, decoration and progress
            // updates below.
            if (PreloadData.getInstance().isMainUrl(url)) {
                BrowserManager.getInstance().refreshHomeIfStale();
            } else {
                OptionManager.getInstance().disableOption();
                if (BrowserManager.getInstance().getCurrentBrowser() != null) {
                    // The browser BrowserManager reports as current may be a different HBBrowser
                    // from this one.
                    BrowserManager.getInstance().getCurrentBrowser().hideDecoButton();
                }
                if (BrowserManager.getInstance().getGnbTop() != null) {
                    BrowserManager.getInstance().getGnbTop().updateUiForExceptionalUrl(url);
                }

                mProgressBar.setVisibility(View.VISIBLE);
                // The bar restarts at 0 for each new page, and onProgressChanged then moves it
                // forward.
                mProgressBar.setProgress(0);
            }
        }

        public void checkRefreshUrls(String url) {
            // Stops at the first excluded entry found inside the url and marks every browser for
            // refresh. For example, an entry "/cart/" matches ".../cart/view".
            List<String> excludedUrls = BrowserManager.getInstance().getExcludedUrls();

            if (excludedUrls != null) {
                String str;
                for (int i = 0; i < excludedUrls.size(); i++) {
                    str = excludedUrls.get(i);
                    if (url.contains(str)) {
                        BrowserManager.getInstance().markAllForRefresh();
                        return;
                    }
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            DebugLog.debug(TAG, "onPageFinished url : " + url);
            if (ServerConfig.debugMode) {
                printCookieInfo("onPageFinished cookies", url);
            }
            // Cookies are persisted with CookieSyncManager before Lollipop and with
            // CookieManager.flush on Lollipop and later.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.getInstance().sync();
            } else {
                CookieManager.getInstance().flush();
            }

            mProgressBar.setVisibility(View.INVISIBLE);

            if (mActivity instanceof HybridActivity) {
                HybridActivity hybridActivity = (HybridActivity) mActivity;
            }

            SubToolbarManager.getInstance().refreshSubToolbar(mActivity);

            // app-indexing. VIEW of App Content and Web Content
            String title = view.getTitle();

            if (title != null && url != null) {
                // App indexing only records the page when both title and url are present.
                AppIndexingManager.getInstance().startViewWeb(title, url);
            }

            if (mWebView != null) {
                // After 100 ms the active window is laid out at full screen size, given
                // MATCH_PARENT params, redrawn, and passed to StringUtil.runDelayedJavascript.
                // This is the current mWebView, which may not be the window whose page just
                // finished.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mWebView != null) {
                            int widthPixels = mActivity.getResources().getDisplayMetrics().widthPixels;
                            int heightPixels = mActivity.getResources().getDisplayMetrics().heightPixels;
                            mWebView.layout(0, 0, widthPixels, heightPixels);
                            mWebView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                            mWebView.postInvalidate();
                            StringUtil.runDelayedJavascript(mWebView, new String[]{""});
                        }
                    }
                }, 100);
            }
        }
    }

    public static String[] split(String original, String separator) {
        // Defaults: delimiters are dropped, and at least one element is returned.
        return split(original, separator, false, 1);
    }

    /**
     * Each token is compared with the whole delimiter string, so the empty-field logic only works
     * for one-character delimiters. With returnDelims true, split("a,,b,", ",", true, 1) gives
     * ["a","","b",""]. With it false, the delimiters never appear as tokens: split("a,,b", ",",
     * false, 1) gives ["a","b"], and split("", ",", false, 1) gives [""].
     */
    public static String[] split(String str, String delimiter, boolean returnDelims, int minReturnCount) {
        String[] result;

        if (str == null) {
            // A null string gives minReturnCount - 1 null entries, so the default of 1 yields an
            // empty array.
            result = new String[minReturnCount - 1];
        } else {
            StringTokenizer st = new StringTokenizer(str, delimiter, returnDelims);

            List<String> list = new ArrayList<String>();
            String preToken = delimiter;

            while (st.hasMoreTokens()) {
                String token = st.nextToken();

                if (token.compareTo(delimiter) == 0 && preToken.compareTo(delimiter) == 0)
                    list.add("");
                else if (token.compareTo(delimiter) == 0)
                    preToken = token;
                else {
                    list.add(token);
                    preToken = token;
                }
            }

            // A trailing delimiter, or input with no tokens at all, ends with an empty field.
            if (preToken.compareTo(delimiter) == 0)
                list.add("");

            // Pads with empty strings up to minReturnCount. For example, split("a", ",", false, 3)
            // gives ["a","",""].
            while (list.size() < minReturnCount)
                list.add("");

            result = list.toArray(new String[0]);
        }
        return result;
    }

    public void setPrivateField(Object obj, String privateField, String newval) {
        Field field;
        try {
            // Looks only in the direct superclass of obj's runtime class, so a field declared in
            // the class itself or higher up is not found. Errors are printed and the field keeps
            // its value.
            field = obj.getClass().getSuperclass().getDeclaredField(privateField);
            if (field != null) {
                field.setAccessible(true);
                field.set(obj, newval);
            }

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public void printHTML() {
        if (mWebView != null) {
            // Logs the active window's user agent and cookies, then has the page pass the document
            // of the procAppFrame element to window.android.showHTML.
            DebugLog.debug(TAG, "UserAgentString: " + mWebView.getSettings().getUserAgentString());
            printCookieInfo("finished cookies", mWebView.getUrl());

            mWebView.loadUrl("javascript:window.android.showHTML("
                    + "document.getElementById('procAppFrame').contentDocument);");
        }
    }

    public void printCookieInfo(String title, String url) {
        // The cookie header is split on ";" with one pair per line. A null cookie is logged at
        // error level with the text "Not exist cookie."
        StringBuilder info = new StringBuilder(title + "\n ");
        String cookie = CookieManager.getInstance().getCookie(url);
        if (cookie != null) {
            for (String c : cookie.split(";")) {
                info.append(c + "\n");
            }
            DebugLog.debug(TAG, info.toString());
        } else {
            DebugLog.error(TAG, info.toString() + "Not exist cookie.");
        }
    }
}
