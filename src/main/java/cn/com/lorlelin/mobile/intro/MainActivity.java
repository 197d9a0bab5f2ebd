/*
 * Hosts the app's main screen, which is a pager of native fragments backed by hybrid web browsers,
 * and routes every way the app can be opened. onCreate checks the preloaded data, resets shared
 * managers and login cookies, and builds the layout and fragments. It then sends the launching
 * intent through handleCallerIntent, which tries push data, explicit URL extras, http or
 * custom-scheme deep links and a stored install referrer, in that order; the ad check runs only
 * when none of them applies. Back presses walk a fixed chain of overlays, popups, browsers and
 * pager pages before the double-press exit in checkFinish. Static state (instance,
 * singletonsCleared) ties the lifecycle to app-wide singletons, and finish() ends the whole
 * process.
 */
package cn.com.lorlelin.mobile.intro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.activity.AdsFrontActivity;
import cn.com.lorlelin.mobile.analytics.AnswersLogger;
import cn.com.lorlelin.mobile.analytics.GoogleAnalyticsWrapper;
import cn.com.lorlelin.mobile.banner.FragmentListAdapter;
import cn.com.lorlelin.mobile.base.BaseFragment;
import cn.com.lorlelin.mobile.base.RefreshListener;
import cn.com.lorlelin.mobile.config.ServerConfig;
import cn.com.lorlelin.mobile.gnb.GnbTop;
import cn.com.lorlelin.mobile.home.PreloadData;
import cn.com.lorlelin.mobile.home2.MainProductFragment;
import cn.com.lorlelin.mobile.home2.PageVisibilityListener;
import cn.com.lorlelin.mobile.category.CategoryListFragment;
import cn.com.lorlelin.mobile.product.OptionManager;
import cn.com.lorlelin.mobile.rightmenu.OpenMenuManager;
import cn.com.lorlelin.mobile.rightmenu.SideMenuView;
import cn.com.lorlelin.mobile.search.RecentSearchManager;
import cn.com.lorlelin.mobile.search.SearchType;
import cn.com.lorlelin.mobile.test.DebugConsole;
import cn.com.lorlelin.mobile.util.AnalyticsTracker;
import cn.com.lorlelin.mobile.util.CrashlyticsHelper;
import cn.com.lorlelin.mobile.util.DebugLog;
import cn.com.lorlelin.mobile.util.PreferenceHelper;
import cn.com.lorlelin.mobile.util.RequestHelper;
import cn.com.lorlelin.mobile.util.ScreenUtil;
import cn.com.lorlelin.mobile.util.StringUtil;
import cn.com.lorlelin.mobile.view.CustomToast;
import cn.com.lorlelin.mobile.view.HViewPager;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import skt.tmall.mobile.history.BrowserManager;
import skt.tmall.mobile.history.PopoverManager;
import skt.tmall.mobile.history.SchemeManager;
import skt.tmall.mobile.hybrid.activity.HybridActivity;
import skt.tmall.mobile.hybrid.components.impl.HBBrowser;
import skt.tmall.mobile.http.UserAgent;
import skt.tmall.mobile.popup.PopupBrowserManager;
import skt.tmall.mobile.push.domain.PushContentsData;
import skt.tmall.mobile.webview.WebViewManager;

/**
 * RefreshListener is implemented by setRefreshing, which onBackPressed also calls directly to step
 * the pager back one page.
 */
public class MainActivity extends HybridActivity implements RefreshListener
{
    /**
     * Set in onCreate only after the preload data passes validation, so null means no main screen
     * was built in this process; restartIfNotRunning relies on that.
     */
    public static MainActivity instance = null;
    private static final String LOG_TAG = MainActivity.class.getSimpleName();

    /**
     * Guards clearSingletonClasses so that finish() and onDestroy() can both call it while the
     * work runs only once; onCreate sets it back to false so a new instance can clear again.
     */
    private static boolean singletonsCleared = false;

    private HViewPager viewPager;
    private ViewGroup popupBrowserLayout;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted by
     * setRefreshing run on the UI thread, where pager and adapter changes are allowed.
     */
    private final Handler handler = new Handler();

    /**
     * When instance is null no main screen exists in this process, and the whole app is restarted
     * through restartApp.
     */
    public static void restartIfNotRunning(Context context)
    {
        DebugLog.debug(LOG_TAG, "restartAppIfMainActivityNotExist");

        if (instance == null)
        {
            restartApp(context);
        }
    }

    /**
     * context must be an Activity or the cast throws ClassCastException. The caller is finished,
     * InitActivity is requested, and System.exit(0) then ends the current process.
     */
    public static void restartApp(Context context)
    {
        DebugLog.debug(LOG_TAG, "restartApp");

        ((Activity)context).finish();
        Intent intent = new Intent(context, InitActivity.class);
        context.startActivity(intent);
        System.exit(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Passing null instead of savedInstanceState means the superclass restores nothing, such
        // as previously attached fragments, so every launch rebuilds its UI from the preload data.
        super.onCreate(null);

        // When the preload data is not valid nothing else is set up, not even instance, so the
        // activity stays empty; the rest of the class reads PreloadData without checks and depends
        // on this guard.
        if (!PreloadData.validatePreloadData(this))
        {
            return;
        }

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        DebugLog.debug(LOG_TAG, "onCreate() *****");
        AnalyticsTracker.init(this);
        // Reset here because an earlier instance in the same process may already have cleared the
        // singletons, and this screen needs the next finish or destroy to clear them again.
        singletonsCleared = false;

        // Runs before the layout is built. It resets the browser, popup and menu managers and
        // prunes login cookies using the auto-login status stored on the previous launch, because
        // initHiddenWebView writes the new status only later, inside initUi.
        initServices();

        instance = this;

        // narrow screens (less than 320 pixels) are redirected to the mobile web site
        if(ScreenUtil.getScreenWidthInPixel(this)<320){
            Uri uri = Uri.parse("http://"+ ServerConfig.getHost());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
            finish();
        }else {
            initUi();

            // True when the intent opened something. That result decides whether the launch ad is
            // checked below, so a launch from a push, URL extra, deep link or referrer never shows
            // the ad screen.
            boolean openingByIntent = handleCallerIntent(getIntent());

            if(!openingByIntent) {
                // The callback receives an ad URL or nothing. A non-blank URL opens
                // AdsFrontActivity with it under AD_URL_TO_OPEN, while null or whitespace is only
                // logged.
                AdsFrontActivity.checkAdvertising(new AdsFrontActivity.OnCallFinishedListener() {
                    @Override
                    public void onAdsResult(String adUrlToBeDisplay) {
                        DebugLog.debug(LOG_TAG, "onCallFinished(adUrlToBeDisplay: " + adUrlToBeDisplay + ") *****");

                        if (adUrlToBeDisplay != null && adUrlToBeDisplay.trim().length() > 0) {
                            Intent intent = new Intent(MainActivity.this, AdsFrontActivity.class);
                            intent.putExtra("AD_URL_TO_OPEN", adUrlToBeDisplay);
                            startActivity(intent);
                        } else {
                            DebugLog.debug(LOG_TAG, "no ad to display");
                        }
                    }
                });
            }
        }
    }

    /**
     * Tries the launch sources in a fixed priority and stops at the first one that applies: a push
     * payload with a target URL, the URL_TO_OPEN_IN_WEBVIEW extra, the
     * URL_TO_OPEN_IN_NATIVE_WEB_BROWSER extra, an ACTION_VIEW deep link, and, for intents with no
     * action, a stored install referrer URL. Returns true when one of them was taken. onCreate
     * uses the result to skip the ad check, while onNewIntent ignores it.
     */
    private boolean handleCallerIntent(Intent intent)
    {
        boolean handled = false;

        if(intent == null)
        {
            DebugLog.debug(LOG_TAG, "checkCallerIntent(Intent), intent == null");
        }
        else
        {
            DebugLog.debug(LOG_TAG, "checkCallerIntent(Intent)");
            DebugLog.debug(LOG_TAG, "mIntent: " + intent.toString());
            String startOption = intent.getStringExtra("start_option");

            if(startOption != null)
            {
                DebugLog.debug(LOG_TAG, "there is a startOption: " + startOption);

                // Only a start_option equal to push, in any case, is inspected; any other value
                // falls through to the URL extras below as if no option had been given.
                if(startOption.equalsIgnoreCase("push"))
                {
                    DebugLog.debug(LOG_TAG, "this is a push message");

                    Bundle bd = intent.getExtras();

                    if(bd != null)
                    {
                        Object pushObject = bd.get("pushMessageData");

                        // A push without a PushContentsData object, or with a blank target URL,
                        // leaves handled false, so the same intent is still checked for URL extras
                        // and deep links.
                        if((pushObject != null) && (pushObject instanceof PushContentsData))
                        {
                            PushContentsData pushData = (PushContentsData) pushObject;
                            String targetUrl = pushData.getTargetUrl();
                            DebugLog.debug(LOG_TAG, "targetUrl: " + targetUrl);

                            if(targetUrl != null && targetUrl.trim().length() > 0)
                            {
                                BrowserManager.getInstance().loadUrl(this, targetUrl);

                                handled = true;
                            }
                            else
                            {
                                DebugLog.error(LOG_TAG, "targetUrl is null");
                            }
                        }
                        else
                        {
                            DebugLog.error(LOG_TAG, "LorleLinPushMessageReceiver.PUSH_MESSAGE_DATA is null or not PushContentsData");
                        }
                    }
                    else
                    {
                        DebugLog.error(LOG_TAG, "Bundle data is null");
                    }
                }
            }

            if(!handled)
            {
                // When both URL extras are present, the web view extra wins and the native browser
                // extra is never read.
                String urlToOpenInWebView = intent.getStringExtra("URL_TO_OPEN_IN_WEBVIEW");

                if(urlToOpenInWebView != null && urlToOpenInWebView.trim().length() > 0)
                {
                    DebugLog.debug(LOG_TAG, "there is a url to be opened in WebView: " + urlToOpenInWebView);
                    BrowserManager.getInstance().loadUrl(this, urlToOpenInWebView);
                    handled = true;

                    {
                        // send openUrlInWebviewEvent
                        GoogleAnalyticsWrapper.getInstance().sendEvent
                        (
                            GoogleAnalyticsWrapper.openUrlInWebviewEvent,
                            urlToOpenInWebView,
                            null
                        );
                    }
                }
                else
                {
                    String urlToOpenInBrowser = intent.getStringExtra("URL_TO_OPEN_IN_NATIVE_WEB_BROWSER");

                    if(urlToOpenInBrowser != null && urlToOpenInBrowser.trim().length() > 0)
                    {
                        DebugLog.debug(LOG_TAG, "there is a url to be opened in native web browser: " + urlToOpenInBrowser);

                        // handled becomes true below even when starting the browser throws, so a
                        // URL that no app can open still counts as handled and suppresses the ad
                        // check.
                        try
                        {
                            Intent intentForBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(urlToOpenInBrowser));
                            startActivity(intentForBrowser);

                            // send openUrlInNativeWebBrowserEvent
                            GoogleAnalyticsWrapper.getInstance().sendEvent
                            (
                                GoogleAnalyticsWrapper.openUrlInNativeWebBrowserEvent,
                                urlToOpenInBrowser,
                                null
                            );
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();

                            // there is no native web browser or error occurred while starting it
                            DebugLog.error(LOG_TAG, "unable to open native web browser, reason: " + e.getLocalizedMessage());
                        }

                        handled = true;
                    }
                    else
                    {
                        String intentAction = intent.getAction();

                        // Launcher intents carry ACTION_MAIN and so land in the unhandled-action
                        // branch. The referrer branch below runs only for an intent with no
                        // action, which is what startMainActivity produces when the forwarded
                        // action was ACTION_MAIN.
                        if(intentAction != null && intentAction.trim().length() > 0)
                        {
                            if(intentAction.equalsIgnoreCase(Intent.ACTION_VIEW))
                            {
                                Uri dataUri = intent.getData();

                                if(dataUri != null)
                                {
                                    DebugLog.debug(LOG_TAG, "DEEP LINK from generic: " + dataUri.toString());

                                    // A custom-scheme opentab link switches the tab inside
                                    // handleDeepLink but returns false, so handled stays false and
                                    // onCreate still checks for an ad.
                                    if (handleDeepLink(dataUri))
                                    {
                                        handled = true;
                                    }
                                }
                            }
                            else
                            {
                                // TODO: handle other actions
                                DebugLog.error(LOG_TAG, "UNHANDLE (TODO) action is received: " + intentAction);
                            }
                        }
                        else
                        {
                            DebugLog.debug(LOG_TAG, "mIntent.getAction() == null");

                            // NOTE: 리퍼럴 스트링으로 올라오는 URL을 실행
                            if (PreferenceHelper.hasKey("STRING_INSTALL_REFERRER_LOADURL_VALUE"))
                            {
                                // install referrer load url exists, check that as well
                                String referrerUrlStored = PreferenceHelper.getString("STRING_INSTALL_REFERRER_LOADURL_VALUE", null);
                                // The stored referrer URL is trimmed and decoded as UTF-8 once. A
                                // decode failure leaves decodedUrl null and nothing opens. The
                                // preference is only read here, not removed, so every launch
                                // without an action loads it again.
                                if (referrerUrlStored != null && referrerUrlStored.trim().length() > 0)
                                {
                                    String decodedUrl = null;
                                    try
                                    {
                                        decodedUrl = URLDecoder.decode(referrerUrlStored.trim(), "UTF-8");
                                    }
                                    catch (Exception e)
                                    {
                                        DebugLog.error(LOG_TAG, "unable to decode url, error: " + e.getLocalizedMessage());
                                    }

                                    if (decodedUrl != null && decodedUrl.trim().length() > 0)
                                    {
                                        DebugLog.debug(LOG_TAG, "INSTALL_REFERRER loadUrl: " + decodedUrl);
                                        GoogleAnalyticsWrapper.getInstance().sendEvent(GoogleAnalyticsWrapper.installReferrerEvent, decodedUrl, null);

                                        {
                                            // log to Answers
                                            Map<String, Object> customParams = new HashMap<String, Object>();
                                            customParams.put("decodeUrl", decodedUrl);
                                            AnswersLogger.logEvent(AnswersLogger.installReferrerEvent, customParams);
                                        }

                                        BrowserManager.getInstance().loadUrl(this, decodedUrl);
                                        handled = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return handled;
    }

    private boolean handleDeepLink(Uri dataUri)
    {
        boolean found = false;

        if(dataUri == null)
        {
            DebugLog.error(LOG_TAG, "processDeepLinkUri(Uri), data Uri is null");
        }
        else
        {
            String dataUriString = dataUri.toString();
            DebugLog.debug(LOG_TAG, "processDeepLinkUri(Uri). Uri: " + dataUriString);

            String gotoUrl = null;

            String scheme = dataUri.getScheme();
            DebugLog.debug(LOG_TAG, "scheme: " + scheme + ", dataUri: " + dataUriString);

            if(scheme != null)
            {
                // standard http(s) deep link url
                if(scheme.startsWith("http"))
                {
                    DebugLog.debug(LOG_TAG, "FOUND normal standard scheme");
                    gotoUrl = dataUriString;

                }
                // custom scheme: elevenstcn://<command>/<parameter>
                else if(scheme.startsWith("elevenstcn"))
                {
                    DebugLog.debug(LOG_TAG, "FOUND custom scheme: elevenstcn");
                    String remainingString = dataUriString.substring( (scheme + "://").length() );

                    // get command
                    String command = remainingString;

                    int slashIndex = remainingString.indexOf("/");

                    if(slashIndex >= 0)
                    {
                        command = remainingString.substring(0, slashIndex);
                    }

                    // for example, command: opentab, loadurl ...
                    DebugLog.debug(LOG_TAG, "command: " + command);

                    if(command != null)
                    {
                        if(command.equalsIgnoreCase("loadurl"))
                        {
                            // substring after "loadurl/"
                            String paramToBeDecoded = slashIndex >= 0 ? remainingString.substring(slashIndex + 1) : "";

                            // decode string
                            String paramDecoded = paramToBeDecoded;

                            try
                            {
                                // If decoding throws, paramDecoded keeps the raw parameter, and
                                // that undecoded text is what gets loaded.
                                paramDecoded = URLDecoder.decode(paramToBeDecoded, "utf-8");
                            }
                            catch(Exception e)
                            {
                                DebugLog.error(LOG_TAG, "unable to decode url, error: " + e.getLocalizedMessage());
                            }

                            gotoUrl = paramDecoded;
                            DebugLog.debug(LOG_TAG, "FOUND command \"loadurl\": " + gotoUrl);
                        }
                        else if(command.equalsIgnoreCase("opentab"))
                        {
                            // open tab number
                            // opentab/2
                            String paramString = slashIndex >= 0 ? remainingString.substring(slashIndex + 1) : "";

                            try
                            {
                                // Example: opentab/2 gives tabNo 2 and calls openTab(2).
                                // opentab/x, or opentab with no parameter, throws
                                // NumberFormatException, which is logged at debug level. Negative
                                // numbers are rejected before openTab is called.
                                int tabNo = Integer.parseInt(paramString);
                                DebugLog.debug(LOG_TAG, "FOUND command \"opentab\": " + tabNo);

                                if(tabNo >= 0)
                                {
                                    DebugLog.debug(LOG_TAG, "going to open tab number: " + tabNo);
                                    openTab(tabNo);
                                }
                                else
                                {
                                    DebugLog.error(LOG_TAG, "INVALID tab number: " + tabNo);
                                }
                            }
                            catch(Exception e)
                            {
                                DebugLog.debug(LOG_TAG, "FOUND command \"opentab\": " + paramString + ", BUT parse error: " + e.getLocalizedMessage());
                            }
                        }
                        else
                        {
                            DebugLog.error(LOG_TAG, "UNHANDLED COMMAND \"" + command + "\" ... do NOT know what to do .. IGNORE IT !!!");
                        }
                    }
                    else
                    {
                        DebugLog.error(LOG_TAG, "COMMAND is null ... do NOT know what to do .. IGNORE IT !!!");
                    }
                }
                else
                {
                    DebugLog.error(LOG_TAG, "UNHANDLED SCHEME: " + scheme + " ... do NOT know what to do .. IGNORE IT !!!");
                }
            }
            else
            {
                DebugLog.error(LOG_TAG, "SCHEME is NULL, do NOT know what to do .. IGNORE IT !!!");
            }

            // Both analytics calls and the load happen only for a non-blank URL, so unknown
            // schemes, unhandled commands and opentab links send no deep-link event.
            if(gotoUrl != null && gotoUrl.trim().length() > 0)
            {
                DebugLog.debug(LOG_TAG, "gotoUrl: " + gotoUrl);
                found = true;

                {
                    // send deepLinkEvent
                    GoogleAnalyticsWrapper.getInstance().sendEvent
                    (
                        GoogleAnalyticsWrapper.deepLinkEvent,
                        scheme,
                        gotoUrl
                    );

                    {
                        // log to Answers
                        Map<String, Object> customParams = new HashMap<String, Object>();
                        customParams.put("scheme", scheme);
                        customParams.put("url", gotoUrl);
                        AnswersLogger.logEvent(AnswersLogger.deepLinkEvent, customParams);
                    }
                }

                BrowserManager.getInstance().loadUrl(this, gotoUrl);
            }
            else
            {
                DebugLog.error(LOG_TAG, "INVALID gotoUrl: " + gotoUrl);
            }
        }

        return found;
    }

    /**
     * The steps run in order: the layout must exist before OptionManager and the fragments look up
     * their views, and initHybridComponent creates viewPager and pagerAdapter. Any exception skips
     * the remaining steps and is only logged, so callers cannot tell a partial setup from a
     * complete one.
     */
    public void initUi()
    {
        DebugLog.debug(LOG_TAG, "initUI()");
        try
        {
            initLayout();
            DebugLog.debug(LOG_TAG, "initLayout");

            // initialize option manager
            optionManager = OptionManager.create(this);
            DebugLog.info(LOG_TAG, "OptionManager.createInstance");

            initHybridComponent();

            // Side menu categories come from the categoryList array of the preload JSON and are
            // loaded only when that array exists.
            if(PreloadData.getInstance().getPreloadJson().optJSONArray("categoryList")!=null)
                SideMenuView.loadCategories( PreloadData.getInstance().getPreloadJson().optJSONArray("categoryList") );
        }
        catch (Exception e)
        {
            e.printStackTrace();
            CrashlyticsHelper.logError(LOG_TAG, "Exception afterBackgroundTaskPart2 - e:%s", e.getMessage());
        }
    }

    /**
     * Reads the auto-login flag from the preload auth JSON and stores it as INT_AUTOLOGIN_STATUS:
     * 1 for Y in any case, 0 otherwise. syncLoginCookies reads that value on the next launch. For
     * 0, it also loads the configured logout link into the layout's hidden WebView, so the logout
     * page is requested without being shown. A null auth object does nothing, and any exception is
     * printed and swallowed.
     */
    private void initHiddenWebView() {
        DebugLog.debug(LOG_TAG, "initializeHiddenWebView()");
        try {
            JSONObject authJson = PreloadData.getInstance().getAuthJson();

            if(authJson != null)
            {
                authJson.optString("isAuthYn").toLowerCase();
                String isAutoLoginYn = authJson.optString("isAutoLoginYn").toLowerCase();

                if ("Y".equalsIgnoreCase(isAutoLoginYn))
                {
                    // send GA event for Auto Login AppStart
                    {
                        GoogleAnalyticsWrapper.getInstance().sendEvent
                        (
                            GoogleAnalyticsWrapper.startAutoLoginEvent,
                            "ON",
                            null
                        );

                        {
                            // send to Answers
                            Map<String, Object> mapData = new HashMap<String, Object>();
                            mapData.put("status", "ON");
                            AnswersLogger.logEvent(AnswersLogger.startAutoLoginEvent, mapData);
                        }
                    }

                    PreferenceHelper.setInt("INT_AUTOLOGIN_STATUS", 1);

                }
                else
                {
                    // send GA event for Auto Login AppStart
                    {
                        GoogleAnalyticsWrapper.getInstance().sendEvent
                        (
                            GoogleAnalyticsWrapper.startAutoLoginEvent,
                            "OFF",
                            null
                        );

                        {
                            // send to Answers
                            Map<String, Object> mapData = new HashMap<String, Object>();
                            mapData.put("status", "OFF");
                            AnswersLogger.logEvent(AnswersLogger.startAutoLoginEvent, mapData);
                        }
                    }

                    PreferenceHelper.setInt("INT_AUTOLOGIN_STATUS", 0);

                    final String logoutUrl;
                    String tmpUrl = PreloadData.getInstance().getAppMenuLink("logoutUrl");
                    // An empty logoutUrl link leaves logoutUrl null, and the hidden WebView is
                    // skipped entirely.
                    if(!tmpUrl.equals(""))
                    {
                        if(tmpUrl.contains("{{returnURL}}"))
                        {
                            try
                            {
                                // The {{returnURL}} placeholder is replaced with the URL-encoded
                                // home URL. For example, ? and & in the home URL become %3F and
                                // %26, so the whole home URL stays a single query value. If
                                // encoding throws, the placeholder stays in the URL as it is.
                                tmpUrl = tmpUrl.replace("{{returnURL}}", URLEncoder.encode(PreloadData.getInstance().getHomeUrl(),"UTF-8"));
                            }
                            catch (UnsupportedEncodingException e)
                            {
                                e.printStackTrace();
                            }
                        }
                        logoutUrl = tmpUrl;
                    }
                    else
                        logoutUrl = null;

                    if(logoutUrl != null)
                    {
                        // The hidden WebView is set up like a visible page: the shared user agent,
                        // JavaScript, DOM storage and a database path under the app's data
                        // directory. It is then registered with WebViewManager.
                        WebView mWebView = (WebView)findViewById(R.id.hidden_webview);
                        WebSettings settings = mWebView.getSettings();

                        UserAgent.getInstance().applyUserAgent(mWebView);
                        settings.setJavaScriptEnabled(true);
                        settings.setPluginState(WebSettings.PluginState.ON);
                        settings.setLoadsImagesAutomatically(true);
                        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
                        settings.setAllowFileAccess(true);
                        settings.setDomStorageEnabled(true);
                        settings.setDatabaseEnabled(true);					// 반드시 데이터 베이스를 사용하도록 설정
                        settings.setDatabasePath("/data/data/" + getPackageName() + "/database");

                        WebViewManager.getInstance().register(mWebView);

                        // Every navigation, including redirects, is loaded into this same hidden
                        // view and reported as handled, so the system never hands it to another
                        // app.
                        mWebView.setWebViewClient(new WebViewClient(){

                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url)
                            {
                                view.loadUrl(url);

                                return true;
                            }

                        });

                        if (logoutUrl != null && logoutUrl.trim().length() > 0)
                        {
                            DebugLog.debug(LOG_TAG, "***** going to set hidden WebView url: " + logoutUrl);
                            mWebView.loadUrl(logoutUrl);
                        }

                    }
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Created in initUi. onPause checks it for null because initUi may fail before creating it or
     * may never run.
     */
    OptionManager optionManager;

    /**
     * Bound to the nativePart view in loadInitialFragments.
     */
    LinearLayout nativePartLayout;

    /**
     * Clears state that an earlier screen in the same process may have left in app-wide managers:
     * all browsers are released, popups closed and side menus reset, and then the login cookies
     * are synced.
     */
    private void initServices()
    {
        // 기존 팝업창 및 브라우저 설정을 초기화한다
        BrowserManager.getInstance().releaseAll();
        PopupBrowserManager.getInstance().closeAll();

        // open drawer close
        OpenMenuManager.getInstance().reset();

        // sync cookie
        syncLoginCookies(this);
    }

    /**
     * Clears the shared singletons, runs the normal finish and then calls System.exit(0). Every
     * finish of this activity therefore ends the whole process, including the narrow-screen
     * redirect in onCreate and the second back press in checkFinish.
     */
    @Override
    public void finish()
    {
        DebugLog.debug(LOG_TAG, "finish()");
        CrashlyticsHelper.logInfo(LOG_TAG, "finish");

        clearSingletonClasses();

        super.finish();
        System.exit(0);
    }

    /**
     * Clears the singletons only when the activity is really finishing, not when it is recreated;
     * the flag in clearSingletonClasses keeps this from repeating work that finish() already did.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        AnalyticsTracker.flush();
        CrashlyticsHelper.logInfo(LOG_TAG, "onDestroy");

        if(isFinishing())
        {
            clearSingletonClasses();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        DebugLog.debug(LOG_TAG, "onResume() *****");

        // Turned on while the screen is visible and off again in onPause; back handling and
        // setRefreshing also turn it on.
        StringUtil.setEnabled(true);

        // getInstance is called on every resume, but the console is shown only when debugging is
        // enabled.
        DebugConsole console = DebugConsole.getInstance(this);
        if(DebugConsole.debugEnabled)
        {
            console.show();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        DebugLog.debug(LOG_TAG, "onPause() *****");

        StringUtil.setEnabled(false);

        // Null when initUi failed before creating it, or when preload validation stopped onCreate
        // early.
        if(optionManager != null)
        {
            optionManager.hideKeyboardAndClearFocus();
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Paired with the flush in onStop. onCreate also calls init, so the first start
        // initialises twice.
        AnalyticsTracker.init(this);
        DebugLog.debug(LOG_TAG, "onStart()");
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        AnalyticsTracker.flush();
        DebugLog.debug(LOG_TAG, "onStop()");
        CrashlyticsHelper.logInfo(LOG_TAG, "onStop");
    }

    /**
     * A running MainActivity receives intents here when startMainActivity's CLEAR_TOP and
     * SINGLE_TOP flags reuse it. The intent is dispatched like a launch intent, but the result is
     * ignored, so no ad check runs.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        DebugLog.debug(LOG_TAG, "**** onNewIntent(Intent)");

        // A null intent is treated as impossible and raises a RuntimeException instead of being
        // skipped.
        if(intent == null)
        {
            throw new RuntimeException("onNewIntent(Intent), but parameter Intent is NULL ??? why ??");
        }
        else
        {
            handleCallerIntent(intent);
        }
    }

    /**
     * Forwards another activity's intent to MainActivity. The action (unless it is ACTION_MAIN),
     * the data URI and the extras are copied, so handleCallerIntent sees the same push data, URL
     * extras or deep link. The flags reuse a MainActivity already at the top through onNewIntent.
     * context must be an Activity and is finished after the start.
     */
    public static void startMainActivity(Context context, Intent intent)
    {
        DebugLog.debug(LOG_TAG, "startActivity(Context, Intent)");

        Intent targetIntent = new Intent(context, MainActivity.class);
        targetIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        if(intent != null)
        {
            String extraAction = intent.getAction();

            if(extraAction != null && extraAction.trim().length() > 0 && !Intent.ACTION_MAIN.equals(extraAction))
            {
                targetIntent.setAction(intent.getAction());
            }

            Uri extraUri = intent.getData();

            if(extraUri != null)
            {
                targetIntent.setData(extraUri);
            }

            DebugLog.debug(LOG_TAG, "extra action: " + extraAction + ", data: " + extraUri);

            if(intent.getExtras() != null)
            {
                targetIntent.putExtras(intent.getExtras());
            }
        }

        context.startActivity(targetIntent);
        ((Activity)context).finish();
    }


    /**
     * Drops the preload JSON, the static MainProductFragment instance and any pending requests
     * once; later calls only log until onCreate resets singletonsCleared. Because preload data is
     * cleared, a later onCreate in the same process depends on validatePreloadData to notice it.
     */
    public static void clearSingletonClasses()
    {
        if (singletonsCleared)
        {
            DebugLog.debug(LOG_TAG, "clearSingletonClasses(), already cleaned up before");
        }
        else
        {
            DebugLog.debug(LOG_TAG, "clearSingletonClasses()");

            PreloadData.getInstance().setPreloadJson(null);
            MainProductFragment.instance = null;
            RequestHelper.cancelAllRequests();

            singletonsCleared = true;
        }
    }

    /**
     * Detaches BrowserManager from earlier browsers, binds it to this activity and then builds the
     * fragments. Returns true in every case, even after a logged failure.
     */
    protected boolean initHybridComponent()
    {
        // 기존 모듈 설정 삭제
        try
        {
            BrowserManager.getInstance().release();
            BrowserManager.getInstance().setActivity(this);
            loadInitialFragments();
        }
        catch (Exception e)
        {
            DebugLog.errorWithThrowable(LOG_TAG, "Fail to initHybridComponent. " + e.toString(), e);
            CrashlyticsHelper.logError(LOG_TAG, "failed to initHybridComponent: Exception %s", e.getMessage());
        }

        return true;
    }

    /**
     * Inflates the main layout and hands the top bar and loading image to BrowserManager before
     * any page loads. Because this runs on the UI thread, runOnUiThread executes initHiddenWebView
     * at once rather than later, so the auto-login status is stored before initHybridComponent
     * runs.
     */
    private void initLayout()
    {
        setContentView(R.layout.main_activity_v6);
        // Removes the window background so it is not drawn underneath the full-screen layout.
        getWindow().setBackgroundDrawable(null);

        GnbTop gnbTop = (GnbTop) findViewById(R.id.gnbTop);
        BrowserManager.getInstance().setGnbTop(gnbTop);

        BrowserManager.getInstance().setLoadingImage((ImageView)findViewById(R.id.ivProgressBar));
        PreloadData.getInstance().sendGnbSearchAd(this);


        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initHiddenWebView();
            }
        });

    }

    /**
     * Time of the last toast shown by checkFinish. Starting at 0 makes the first back press always
     * show the toast.
     */
    private long lastBackPressTime = 0;

    /**
     * Closes the first open item in a fixed order: left menu, right menu, recent-search popover,
     * option dropdown, option drawer, then the top popup browser. Only when none of these is open
     * does it act on the current browser and the pager. Any exception is logged and the press is
     * dropped.
     */
    @Override
    public void onBackPressed() {
        try {
            DebugLog.debug(LOG_TAG, "onBackPressed " + toString());
            // 사이드메뉴가 열려 있으면 닫는다.
            if (OpenMenuManager.getInstance().isLeftMenuOpen()) {
                OpenMenuManager.getInstance().closeLeftMenu();
            }
            // 우측메뉴가 열려 있으면 닫는다.
            else if (OpenMenuManager.getInstance().isRightMenuOpen()) {
                OpenMenuManager.getInstance().closeRightMenu();
            }
            // 최근검색어 창이 열려 있으면 닫는다
            else if (PopoverManager.getInstance().isShowing()) {
                PopoverManager.getInstance().dismiss();
            }
            // 드라이버가 열려 있으면 닫는다.
            else if (OptionManager.getInstance().isDropdownVisible()) {
                OptionManager.getInstance().closeDropdownAnimated();
            } else if (OptionManager.getInstance().isDrawerOpen()) {
                OptionManager.getInstance().closeDrawer();
            }
            // 상단에 팝업창이 열려 있으면 닫고, 없으면 이전 URL로
            else if (PopupBrowserManager.getInstance().isTopShown()) {
                PopupBrowserManager.getInstance().goBackOrCloseTop();
            }
            else {
                // With no current browser, or a browser number of 0 or more, a page beyond the
                // first steps back one page and the first page goes to checkFinish. The null case
                // passes false to setRefreshing, which also trims the extra pages; the other
                // passes true and keeps them. A browser that neither has such a number nor
                // consumes the press does nothing on the first page, so the app cannot exit from
                // that path.
                HBBrowser browser = BrowserManager.getInstance().getCurrentBrowser();
                // 현재 브라우저가 존재하지 않으면 메인으로 이동(사라졌을 때)
                if (browser == null)
                {
                    if (viewPager.getCurrentItem() > 0) {
                        setRefreshing(false);
                        PreloadData.getInstance().sendGnbSearchAd(this);
                    } else
                    {
                        checkFinish();
                    }
                }
                else if (browser.getBrowserNo() >= 0)
                {
                    if (viewPager.getCurrentItem() > 0)
                    {
                        setRefreshing(true);
                        PreloadData.getInstance().sendGnbSearchAd(this);
                    } else
                    {
                        checkFinish();
                    }
                } else if (browser.consumeBackPressed())
                {
                    // Reached when consumeBackPressed returned true, meaning the browser took the
                    // press. When its history is empty, or it has no WebView, the StringUtil flag
                    // is turned back on.
                    if (browser.getWebView() != null)
                    {
                        WebBackForwardList bfl = browser.getWebView().copyBackForwardList();
                        if (bfl != null && bfl.getSize() == 0)
                        {
                            StringUtil.setEnabled(true);
                        }
                    }
                    else {
                        StringUtil.setEnabled(true);
                    }
                }
                else
                {
                    // 현재 첫페이지가 아닐 경우
                    if(viewPager.getCurrentItem() > 0)
                    {
                        setRefreshing(true);
                        PreloadData.getInstance().sendGnbSearchAd(this);
                    }
                }
            }
        }
        catch(Exception e)
        {
            DebugLog.error(LOG_TAG, e.getLocalizedMessage());
        }
    }

    // 종료되었는지 체크
    public void checkFinish()
    {
        DebugLog.debug(LOG_TAG, "checkFinish()");

        // Exits only on a second press within 2000 ms of the first. Example: presses at 10000 ms
        // and 11500 ms differ by 1500, so the app finishes. Presses at 10000 and 12500 differ by
        // 2500, so the toast shows again and 12500 becomes the new reference.
        long currTime = System.currentTimeMillis();

        if (currTime - lastBackPressTime > 2000)
        {
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.toast_view, null, false);

            CustomToast toast = new CustomToast(this);
            toast.showView(view, Toast.LENGTH_SHORT);

            lastBackPressTime = System.currentTimeMillis();
            return ;
        }

        finish();
    }

    /**
     * Flushes cookies to storage and reads those for the server host. Depending on the stored
     * auto-login status, it overwrites certain login cookies with empty values on the fixed cookie
     * domain, then flushes again. Status 0 empties TMALL_AUTH, TMALL_KEY_VALUE, TMALL_STATIC and
     * XSITE; any other status empties only XSITE. Example: with status 0 and cookies TMALL_AUTH=a;
     * XSITE=b; foo=c, the first two become empty and foo is left as it is.
     */
    public void syncLoginCookies(Context ctx)
    {
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            if (cookieManager != null) {
                // Before Lollipop, cookies are persisted through CookieSyncManager; from Lollipop
                // on, CookieManager.flush does it.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    CookieSyncManager.createInstance(ctx).sync();
                } else {
                    cookieManager.flush();
                }
                DebugLog.debug(LOG_TAG, "syncLoginCookiesReset");
                String cookieStr = cookieManager.getCookie(new URL("http://" + ServerConfig.getHost()).getHost());
                if (!TextUtils.isEmpty(cookieStr)) {
                    cookieManager.setAcceptCookie(true);
                    String[] spCookies = cookieStr.split(";");
                    int spCookiesLength = spCookies.length;
                    for (int i = 0; i < spCookiesLength; i++) {
                        spCookies[i] = spCookies[i].trim();
                    }

                    for (int i = 0; i < spCookiesLength; i++) {
                        // Entries without = are skipped. Only the name before the first = is
                        // compared, so a value that itself contains = makes no difference.
                        if (!TextUtils.isEmpty(spCookies[i]) && spCookies[i].contains("=")) {
                            String[] spCookie = spCookies[i].split("=");
                            // 자동로그인(상태1:체크, 상태0:미체크)이 아닌 상태에서는 TMALL_AUTH, TMALL_KEY_VALUE, TMALL_STATIC, XSITE 쿠키값 제거
                            if (PreferenceHelper.getInt("INT_AUTOLOGIN_STATUS", 0) == 0) {
                                if (spCookie[0].equals("TMALL_AUTH") || spCookie[0].equals("TMALL_KEY_VALUE") || spCookie[0].equals("TMALL_STATIC") || spCookie[0].equals("XSITE")) {
                                    // 자동로그인 미체크 된 경우, XSITE 쿠키값 제거
                                    cookieManager.setCookie(".store.example",spCookie[0]+"=;");
                                }
                            } else {
                                // 자동로그인이 체크된 경우, XSITE 쿠키값을 최신화 시도
                                if (spCookie[0].equals("XSITE")) {
                                    cookieManager.setCookie(".store.example",spCookie[0]+"=;");
                                }
                            }
                        }
                    }
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        CookieSyncManager.createInstance(ctx).sync();
                    } else {
                        cookieManager.flush();
                    }
                }

            }
        }catch(IllegalStateException e)
        {
            DebugLog.errorWithThrowable(LOG_TAG, "Fail to save cookie." + e.getMessage(), e);
        }catch (Exception ee) {
            DebugLog.errorWithThrowable(LOG_TAG, "Fail to set cookie." + ee.getMessage(), ee);
        }
    }

    /**
     * Request 78 with RESULT_OK repeats a search with the returned type, keyword and log values;
     * SearchType.valueOf throws IllegalArgumentException for a name that is not one of its
     * constants. Request 10000 with RESULT_OK loads the returned loginUrl when it is not blank.
     * All other results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        DebugLog.debug(LOG_TAG, "onActivityResult(requestCode: " + requestCode + ", resultCode: " + resultCode + ", Intent)");

        if(requestCode == 78 && resultCode == RESULT_OK)
        {
            // 다시 검색
            String strSearchType = data.getStringExtra("searchType");
            String strSearchKeyword = data.getStringExtra("searchValue");
            String strWampLog = data.getStringExtra("searchTypeLog");

            if(strSearchType != null && strSearchKeyword != null)
            {
                SearchType searchType = SearchType.valueOf(strSearchType);
                RecentSearchManager.getInstance().searchKeyword(getApplicationContext(), searchType, strSearchKeyword, strWampLog);
            }
        }
        else
        if(requestCode == 10000 && resultCode == RESULT_OK)
        {
            String urlToOpen = data.getStringExtra("loginUrl");
            if(urlToOpen != null && urlToOpen.trim().length() > 0)
            {
                BrowserManager.getInstance().loadUrl(this, urlToOpen);
            }
        }
    }

    /**
     * Closes both side menus and then loads a fixed page into the current browser.
     */
    public void openQqMessenger(boolean confirmBeforeOpeningQQ)
    {
        OpenMenuManager.getInstance().closeLeftMenu();
        OpenMenuManager.getInstance().closeRightMenu();

        // open QQ Talk
        BrowserManager.getInstance().loadUrlCurrent("http://m.shop.example/jsp/common/qqMessanger.jsp");
    }

    /**
     * Closes both side menus. With popup true, the URL opens in a popup browser through
     * SchemeManager. With popup false, the popup browser is closed and url is not loaded here.
     */
    public void loadUrlOrReset(String url, boolean popup)
    {
        OpenMenuManager.getInstance().closeLeftMenu();
        OpenMenuManager.getInstance().closeRightMenu();

        if(popup)
        {
            SchemeManager.getInstance().openPopupBrowserUrl(this, url);
        }
        else
        {
            PopupBrowserManager.getInstance().close(null);
        }
    }

    /** 메인 프래그먼트를 생성한다 */
    public void loadInitialFragments()
    {
        CrashlyticsHelper.logInfo(LOG_TAG, "loadInitialURLV6 -> construct fragment");

        // viewPager is assigned here, so onBackPressed, openTab and setRefreshing need this method
        // to have run first.
        viewPager = (HViewPager) findViewById(R.id.viewPager);
        if(viewPager.getVisibility() != View.VISIBLE)
        {
            viewPager.setVisibility(View.VISIBLE);
        }

        nativePartLayout = (LinearLayout) findViewById(R.id.nativePart);

        List<BaseFragment> fragmentList = new ArrayList<BaseFragment>();

        // 현재는 static instance를 가지는 메인 fragment만 사용
        fragmentList.add(new MainProductFragment());

        pagerAdapter = new FragmentListAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(pagerAdapter);

        // With the single main fragment the limit is 1 + 1 = 2, so up to two pages on each side of
        // the current one stay created.
        int totalOffScreenPageLimit = fragmentList.size() + 1;
        DebugLog.debug(LOG_TAG, "totalOffScreenPageLimit: " + totalOffScreenPageLimit);

        viewPager.setOffscreenPageLimit(totalOffScreenPageLimit);

        popupBrowserLayout = (ViewGroup)findViewById(R.id.popupbrowser_layout);

    }

    /** 메인 프래그먼트들을 리프래시 한다 */
    public void refreshFragments(boolean forceRefresh)
    {
        // The first loop marks every PageVisibilityListener page with forceRefresh, and the second
        // refreshes every page, so all flags are set before the first refresh runs. pagerAdapter
        // must already exist.
        for (int i = 0; i < pagerAdapter.getCount(); i++)
        {
            BaseFragment f = pagerAdapter.getItemAt(i);

            if (f instanceof PageVisibilityListener)
            {
                ((PageVisibilityListener) f).setPageVisible(forceRefresh);
            }
        }

        for (int i = 0; i < pagerAdapter.getCount(); i++)
        {
            BaseFragment f = pagerAdapter.getItemAt(i);
            f.refresh();
        }
    }

    /**
     * Passes index to the first adapter item's selectPage when that item is a MainProductFragment;
     * the outer pager itself is not moved. Does nothing until loadInitialFragments has created the
     * pager and the adapter.
     */
    public void openTab(int index) {
        if (viewPager != null && pagerAdapter != null && pagerAdapter.getCount() > 0)
        {
            BaseFragment fragment = pagerAdapter.getItemAt(0); // 0 for main index fragment
            if (fragment instanceof MainProductFragment)
            {
                ((MainProductFragment) fragment).selectPage(index, false);
            }
        }
    }

    public FragmentListAdapter pagerAdapter = null;

    public FragmentListAdapter getPagerAdapter() {
        return pagerAdapter;
    }

    /**
     * Moves to the last page, count - 1, only when that page is a CategoryListFragment, and then
     * turns the StringUtil flag off; otherwise nothing changes.
     */
    public void scrollToLastPage()
    {
        int count = pagerAdapter == null ? 0 : pagerAdapter.getCount();

        if(pagerAdapter != null)
        {
            if(pagerAdapter.getLastItem() instanceof CategoryListFragment)
            {
                this.viewPager.setCurrentPage(count-1,false);
                StringUtil.setEnabled(false);
            }
        }

    }

    /**
     * Runs 100 ms later on the UI thread. Steps back one page when the current index is between 1
     * and count - 1. With refreshing false, it then removes pages from the end until only one
     * remains. Example: 3 pages, current page 2 and refreshing false give page 1, then the adapter
     * shrinks to 1 item; with refreshing true, all pages stay.
     */
    @Override
    public void setRefreshing(final boolean refreshing)
    {
        handler.postDelayed(new Runnable() {
            public void run() {
                DebugLog.debug(LOG_TAG, "prev(" + refreshing + ").run()");

                StringUtil.setEnabled(true);

                if(viewPager.getCurrentItem() > 0 && viewPager.getCurrentItem() < pagerAdapter.getCount())
                {
                    viewPager.setCurrentPage(viewPager.getCurrentItem() - 1, refreshing);
                }

                if(refreshing == false)
                {
                    if(pagerAdapter.getCount() > 1)
                    {
                        while(pagerAdapter.getCount() != 1)
                        {
                            pagerAdapter.removeLastItem();
                        }
                    }
                }
            }
        }, 100);
    }
}
