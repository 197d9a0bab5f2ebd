package skt.tmall.mobile.history;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.widget.Toast;

import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.home.PreloadData;
import cn.com.lorlelin.mobile.home2.MainProductFragment;
import cn.com.lorlelin.mobile.intro.MainActivity;
import cn.com.lorlelin.mobile.photoreview.PhotoReviewActivity;
import cn.com.lorlelin.mobile.photoreview.PhotoReviewJson;
import cn.com.lorlelin.mobile.product.OptionManager;
import cn.com.lorlelin.mobile.rightmenu.OpenMenuManager;
import cn.com.lorlelin.mobile.search.RecentKeyword;
import cn.com.lorlelin.mobile.search.RecentSearchManager;
import cn.com.lorlelin.mobile.search.SearchType;
import cn.com.lorlelin.mobile.searchad.SearchAdManager;
import cn.com.lorlelin.mobile.setting.SettingActivity;
import cn.com.lorlelin.mobile.util.DebugLog;
import cn.com.lorlelin.mobile.util.StringUtil;
import cn.com.lorlelin.mobile.view.LoadingWebView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import skt.tmall.mobile.popup.PopupBrowser;
import skt.tmall.mobile.popup.PopupBrowserManager;
import skt.tmall.mobile.dialog.AppLogger;
import skt.tmall.mobile.dialog.UrlUtil;
import skt.tmall.mobile.hybrid.components.impl.HBBrowser;
import skt.tmall.mobile.hybrid.activity.HybridActivity;
import skt.tmall.mobile.hybrid.components.impl.HBPopover;
import skt.tmall.mobile.photoreview.PhotoReviewDataManager;

public class SchemeManager {

    private static SchemeManager instance = null;

    Pattern schemePattern = null;

    HBPopover popover = null;

    private SchemeManager() {
        // construct regex pattern
        schemePattern = Pattern.compile("([a-zA-Z]+)://([^/]+)/(.+)$");
    }

    public static SchemeManager getInstance() {
        if (instance == null) {
            instance = new SchemeManager();
        }
        return instance;
    }

    public boolean isBackScheme(String url) {
        Matcher matcher = schemePattern.matcher(url);
        if (!matcher.find()) {
            return false;
        }

        String scheme = matcher.group(1);
        String target = matcher.group(2);
        String param = matcher.group(3);

        if (!"app".equals(scheme))
            return false;

        if (!("history".equals(target) || ("browser".equals(target))))
            return false;

        if (!"back".equals(param))
            return false;

        return true;
    }

    /**
     * Mirrors isBackScheme with "forward" as the only accepted param.
     */
    public boolean isForwardScheme(String url) {
        Matcher matcher = schemePattern.matcher(url);
        if (!matcher.find()) {
            return false;
        }

        String scheme = matcher.group(1);
        String target = matcher.group(2);
        String param = matcher.group(3);

        if (!"app".equals(scheme))
            return false;

        if (!("history".equals(target) || ("browser".equals(target))))
            return false;

        if (!"forward".equals(param))
            return false;

        return true;
    }

    /**
     * Returns false for an empty URL, a null activity, a URL the pattern does not match, a
     * non-"app" scheme or an unknown target. Every recognised target returns true, even when its
     * handler throws, because exceptions are logged and fall through to the final return.
     */
    public boolean openHybridScheme(View source, String url, Activity activity) {
        boolean result = false;

        AppLogger.logDebug("HBSchemeManager", "openHybridScheme: " + url + " activity: " + activity);

        if (url == null || url.length() == 0) {
            AppLogger.logError("HBSchemeManager", "Invalid scheme: " + url);
            return result;
        }

        if (activity == null) {
            AppLogger.logError("HBSchemeManager", "Invalid activity: " + activity);
            return result;
        }

        try {
            Matcher matcher = schemePattern.matcher(url);
            if (!matcher.find()) {
                return result;
            }

            String scheme = matcher.group(1);
            String target = matcher.group(2);
            String param = matcher.group(3);

            // For this scheme the param is used as an Intent action and started from the source
            // view's context; any failure is swallowed and the method still returns false.
            if ("mqqwpa".equalsIgnoreCase(scheme)) {
                try {
                    Intent intent = new Intent(param);
                    source.getContext().startActivity(intent);
                } catch (Exception e) {
                    // ignored
                }
                return result;
            }

            if (!"app".equals(scheme)) {
                return result;
            }

            if (target == null) {
                return result;
            }

            // Targets are matched by prefix and checked in order, so a target such as "historyX"
            // is handled as "history"; the targets in this first group return before the popover
            // is dismissed further down.
            if (target.startsWith("homepopup")) {
                if (param.startsWith("opened")) {
                } else if (param.startsWith("closed")) {
                }
                return true;
            } else if (target.startsWith("recent")) {
                // The whole param is decoded and then every "add/" is removed, so
                // "add/red%20shoes" becomes "red shoes", which is stored as a text search dated
                // now.
                if (param.startsWith("add")) {
                    String keyword = URLDecoder.decode(param, "utf-8");
                    keyword = keyword.replaceAll("add/", "");
                    RecentKeyword recentKeyword = new RecentKeyword();
                    recentKeyword.setSource(SearchType.TEXT);
                    recentKeyword.setDate(new Date());
                    recentKeyword.setKeyword(keyword);
                    RecentSearchManager.getInstance().addRecentSearch(activity.getApplicationContext(), recentKeyword);
                }
                return true;
            } else if (target.startsWith("gopage")) {
                BrowserManager.getInstance().selectTabByKey(param);
                return true;
            } else if (target.startsWith("move")) {
                // Any other param under "move" does nothing but still returns true.
                if (param.equals("home")) {
                    BrowserManager.getInstance().refreshHome();
                } else if (param.equals("homeOnly")) {
                    BrowserManager.getInstance().refreshHomeIfStale();
                }
                return true;
            } else if (target.startsWith("categorylayer")) {
                OpenMenuManager.getInstance().openLeftMenuToCategory(activity, param);
                return true;
            } else if (target.startsWith("popover")) {
                // Toggles: a showing popover is dismissed and the param is ignored; otherwise the
                // popover described by the param is shown.
                if (PopoverManager.getInstance().isShowing()) {
                    PopoverManager.getInstance().dismiss();
                } else {
                    openPopover(source, param, activity);
                }
                return true;
            } else if (target.startsWith("orderListlayer")) {
                openOrderListLayer(activity, param);
                return true;
            } else if (target.startsWith("checklogin") || target.startsWith("cnelevenstlogin")) {
                // Only a decoded JSON object changes state: a non-empty memID together with a
                // non-empty name stores the object as logged in, anything else stores null. A
                // param that is not JSON is accepted and ignored.
                String lightLogin = URLDecoder.decode(param, "utf-8");
                if (lightLogin.startsWith("{")) {
                    JSONObject jsonObject = new JSONObject(lightLogin);
                    if (!"".equals(jsonObject.optString("memID")) && !"".equals(jsonObject.optString("name"))) {
                        DebugLog.debug("HBSchemeManager", "scheme command: " + target + ", state: LOGIN");
                        PreloadData.getInstance().setAuthJson(jsonObject);
                    } else {
                        DebugLog.debug("HBSchemeManager", "scheme command: " + target + ", state: LOGOUT");
                        PreloadData.getInstance().setAuthJson(null);
                    }

                    // After the auth change the main fragments are refreshed, and when the current
                    // browser reports more than one browser it is removed, the top popup browser
                    // is closed and the sub-browser is removed.
                    MainActivity.instance.refreshFragments(true);

                    HBBrowser browser = BrowserManager.getInstance().getCurrentBrowser();
                    if (browser != null && browser.getBrowserCount() > 1) {
                        browser.removeThis();
                        PopupBrowserManager.getInstance().close(null);
                        BrowserManager.getInstance().removeSubBrowser();
                    }
                }
                return true;
            }

            // Every target dispatched below closes any showing popover first.
            PopoverManager.getInstance().dismiss();

            if (target.startsWith("redirect")) {
                openRedirect(param, activity);
            } else if (target.startsWith("history")) {
                handleHistory(source, param, activity);
            } else if (target.startsWith("browser")) {
                handleBrowserCommand(source, param, activity);
            } else if (target.startsWith("code")) {
                startVoiceSearch(param, activity);
            } else if (target.startsWith("user")) {
                handleUserScheme(param, activity);
            } else if (target.equals("photoReview")) {
                openPhotoReview(param, activity);
            } else if (target.startsWith("product")) {
                handleProductScheme(param);
            } else if (target.startsWith("ads")) {
                handleAdsScheme(param, activity);
            } else if (target.startsWith("capture")) {
                handleCapture(param, activity);
            } else if (target.startsWith("share")) {
                shareCurrentPage(param, activity);
            } else if (target.startsWith("popupBrowser")) {
                openPopupBrowser(param, activity);
            } else if (target.startsWith("viewlayer")) {
                // The viewlayer target is the popupBrowser open command with the "open/" prefix
                // added, so "viewlayer/<encoded url>" opens that URL in a popup browser.
                openPopupBrowser("open/" + param, activity);
            } else {
                // unknown command is not handled
                return result;
            }
        } catch (Exception e) {
            // Errors from any handler are logged here and the method still returns true.
            AppLogger.logException("HBSchemeManager", e);
        }

        return true;
    }

    /**
     * Acts only on a JSON param: its layerURL is decoded and its query string parsed, and nothing
     * happens when there are no query parameters.
     */
    private void openOrderListLayer(Activity activity, String param) {

        if (param.startsWith("{")) {
            try {
                JSONObject jsonObj = new JSONObject(param);
                param = jsonObj.optString("layerURL");
                param = URLDecoder.decode(param, "UTF-8");

                Map<String, String> map = StringUtil.getQueryParams(param);

                if (map.size() > 0) {
                    // The current browser is removed before the script is scheduled.
                    HBBrowser browser = BrowserManager.getInstance().getCurrentBrowser();
                    if (browser != null) {
                        browser.removeThis();
                    }

                    // Each query value is escaped before it goes inside a double-quoted JavaScript
                    // string.
                    String prdNmScript = String.format("javascript:document.getElementById(\"prdNm\").value=\"%s\";", escapeJsString(map.get("prdNm")));
                    String prdNoScript = String.format("javascript:document.getElementById(\"prdNo\").value=\"%s\";", escapeJsString(map.get("prdNo")));
                    String ordNoScript = String.format("javascript:document.getElementById(\"ordNo\").value=\"%s\";", escapeJsString(map.get("ordNo")));
                    String ordPrdSeqScript = String.format("javascript:document.getElementById(\"ordPrdSeq\").value=\"%s\";", escapeJsString(map.get("ordPrdSeq")));

                    // The field assignments are wrapped in a page-side setTimeout of 100 ms, and
                    // the whole script is itself posted 100 ms later, so the fields are set about
                    // 200 ms after this call. Handler() binds to the calling thread's Looper, so
                    // this must run on a thread that has one, such as the main thread.
                    final StringBuffer script = new StringBuffer();
                    script.append("javascript:setTimeout((function() {");
                    script.append(prdNmScript);
                    script.append(prdNoScript);
                    script.append(ordNoScript);
                    script.append(ordPrdSeqScript);
                    script.append("}), 100);");

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            BrowserManager.getInstance().executeScript(script.toString());
                        }
                    }, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // escapes a value placed inside a double-quoted JavaScript string literal
    private static String escapeJsString(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first; doing it later would double the backslashes added for
        // quotes and line breaks. For example, say "hi" becomes say \"hi\".
        return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * A shown popup browser takes the URL ahead of the main browser.
     */
    public void openRedirect(String param, Activity activity) {
        if (PopupBrowserManager.getInstance().isTopShown()) {
            PopupBrowserManager.getInstance().getTopView().loadUrlInWebView(param);
        } else {
            BrowserManager.getInstance().loadUrl(activity, param);
        }
    }

    /**
     * Only back, forward, reload and refresh are passed on; top, external and repair cannot be
     * reached through the history target.
     */
    public void handleHistory(View source, String param, Activity activity) {
        if ("back".equals(param)) {
            handleBrowserCommand(source, param, activity);
        } else if ("forward".equals(param)) {
            handleBrowserCommand(source, param, activity);
        } else if ("reload".equals(param)) {
            handleBrowserCommand(source, param, activity);
        } else if ("refresh".equals(param)) {
            handleBrowserCommand(source, param, activity);
        }
    }

    /**
     * The first available target wins: the top popup browser, then the current main browser, then
     * the source view if it is a LoadingWebView. Reload and refresh behave the same in every
     * branch.
     */
    public void handleBrowserCommand(View source, String param, Activity activity) {

        if (PopupBrowserManager.getInstance().isTopShown()) {

            PopupBrowser browser = PopupBrowserManager.getInstance().getTopView();

            if ("back".equals(param)) {
                browser.goBackIfPossible();
            } else if ("forward".equals(param)) {
                browser.goForwardIfPossible();
            } else if ("top".equals(param)) {
                browser.scrollToTop();
            } else if ("reload".equals(param)) {
                browser.reloadPage();
            } else if ("refresh".equals(param)) {
                browser.reloadPage();
            } else if ("external".startsWith(param)) {
                openExternalBrowser(activity, browser.getCurrentUrl());
            } else if ("repair".equals(param)) {
                // When the current URL contains fail.html, the entry before the last one in the
                // back/forward list is loaded, so with three entries index 1 is loaded; any other
                // page is simply reloaded.
                String url = browser.getWebView().getUrl();
                if (url.contains("fail.html")) {
                    try {
                        WebBackForwardList backForwardList = browser.getWebView().copyBackForwardList();
                        WebHistoryItem historyItem = backForwardList.getItemAtIndex(backForwardList.getSize() - 2);
                        browser.loadUrlInWebView(historyItem.getUrl());

                    } catch (Exception e) {
                        AppLogger.logException("HBSchemeManager", e);
                    }
                } else {
                    browser.reloadPage();
                }
            }

        } else {
            HBBrowser browser = BrowserManager.getInstance().getCurrentBrowser();
            if (browser != null) {
                if ("back".equals(param)) {
                    browser.goBack();
                    // When going back leaves the browser without a WebView and the product pager
                    // is on its first page, StringUtil.setEnabled(true) is called.
                    if (browser.getWebView() == null) {
                        ViewPager viewPager = MainProductFragment.instance.getViewPager();
                        if (viewPager != null && viewPager.getCurrentItem() == 0) {
                            StringUtil.setEnabled(true);
                        }
                    }
                } else if ("forward".equals(param)) {
                    browser.goForward();
                } else if ("top".equals(param)) {
                    browser.scrollToTop();
                } else if ("reload".equals(param)) {
                    browser.reload();
                } else if ("refresh".equals(param)) {
                    browser.reload();
                } else if ("external".startsWith(param)) {
                    openExternalBrowser(activity, BrowserManager.getInstance().getCurrentBrowser().getCurrentURL());
                } else if ("repair".equals(param)) {
                    String url = browser.getWebView().getUrl();
                    if (url.contains("fail.html")) {
                        try {
                            WebBackForwardList backForwardList = browser.getWebView().copyBackForwardList();
                            WebHistoryItem historyItem = backForwardList.getItemAtIndex(backForwardList.getSize() - 2);
                            // Unlike the popup branch, a missing history item or URL is skipped
                            // here instead of raising an exception.
                            if (historyItem != null) {
                                String previousUrl = historyItem.getUrl();
                                if (previousUrl != null) {
                                    browser.loadUrl(previousUrl);
                                }
                            }
                        } catch (Exception e) {
                            AppLogger.logException("HBSchemeManager", e);
                        }
                    } else {
                        browser.reload();
                    }
                }
            } else if (source instanceof LoadingWebView) {
                LoadingWebView webView = (LoadingWebView) source;
                if ("back".equals(param)) {
                    webView.goBack();
                    // Here setEnabled is called only when the back/forward list is null.
                    if (webView.copyBackForwardList() == null) {
                        StringUtil.setEnabled(true);
                    }
                } else if ("forward".equals(param)) {
                    webView.goForward();
                } else if ("top".equals(param)) {
                    webView.scrollTo(0, 0);
                } else if ("reload".equals(param)) {
                    webView.reload();
                } else if ("refresh".equals(param)) {
                    webView.reload();
                } else if ("external".startsWith(param)) {
                    openExternalBrowser(activity, webView.getUrl());
                } else if ("repair".equals(param)) {
                }
            }
        }
    }

    /**
     * Null or empty URLs are ignored. The URL first passes through UrlUtil.stripCommonParams, then
     * an ACTION_VIEW intent lets the system pick an app. ActivityNotFoundException is a
     * RuntimeException, so a device with no handler only logs an error.
     */
    public void openExternalBrowser(Activity activity, String url) {
        if (url == null || url.length() == 0) {
            return;
        }
        url = UrlUtil.stripCommonParams(activity, url);

        try {
            Uri uri = Uri.parse(url);

            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);

        } catch (RuntimeException e) {
            AppLogger.logError("HBSchemeManager", "Fail to handle browser external", e);
        }
    }

    public void startVoiceSearch(String param, Activity activity) {
        if (param == null || activity == null) {
            AppLogger.logError("HBSchemeManager", "Invaild argument action:" + param + " activity:" + activity);
            return;
        }

        // Only params beginning with "voice" act. The device is first queried for an activity that
        // handles speech recognition, and without one a toast is shown instead of launching.
        if (param.startsWith("voice")) {
            int hasVoice = 0;
            PackageManager manager = activity.getPackageManager();
            List<ResolveInfo> infos = manager.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
            if (infos.size() != 0) {
                hasVoice = 1;
            }
            if (hasVoice == 1) {
                // The recognition result comes back through the activity's result callback under
                // HybridActivity.REQUEST_CODE_VOICE.
                Intent voiceIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                voiceIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                voiceIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, "검색어를 말하세요.");
                // 구글 음성검색 실행
                activity.startActivityForResult(voiceIntent, HybridActivity.REQUEST_CODE_VOICE);
            } else {
                Toast.makeText(activity, "[Google 음성검색] 어플을 마켓에서 설치하셔야 합니다.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The param is URL-decoded first; if decoding fails the URL stays empty and nothing is opened
     * or closed, though the container is still registered.
     */
    public void openPopupBrowser(String param, Activity activity) {
        if (param == null || param.length() == 0) {
            return;
        }

        String url = "";
        try {
            url = URLDecoder.decode(param, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            AppLogger.logError("HBSchemeManager", "Fail to popupBrowser because of charactrer encoding.", e);
        }

        ViewGroup container = (ViewGroup) activity.findViewById(R.id.popupbrowser_layout);
        // The container is taken from this activity's layout on every call, before open or close,
        // so the manager attaches to the activity that raised the command.
        PopupBrowserManager.getInstance().setContainer(activity, container);

        if (url != null && url.length() > 0) {
            // "open/<url>" opens the URL and "close/<x>" passes x to close; replace removes every
            // occurrence of the prefix, not only the leading one.
            if (url.startsWith("open")) {
                PopupBrowserManager.getInstance().open(activity, url.replace("open/", ""));
            } else if (url.startsWith("close")) {
                PopupBrowserManager.getInstance().close(url.replace("close/", ""));
            }
        }
    }

    /**
     * Opens a popup browser directly with a URL, and does nothing unless URLUtil.isValidUrl
     * accepts it.
     */
    public void openPopupBrowserUrl(Activity activity, String url) {

        if (url != null && URLUtil.isValidUrl(url)) {
            ViewGroup container = (ViewGroup) activity.findViewById(R.id.popupbrowser_layout);
            PopupBrowserManager.getInstance().setContainer(activity, container);

            PopupBrowserManager.getInstance().openWithUrl(activity, url);
        }
    }

    /**
     * For "edit", the only effect here is a toast when there is no current browser or its page has
     * no URL; "list" does nothing.
     */
    public void handleCapture(String param, Activity activity) {
        if ("edit".equals(param)) {
            boolean isEnabled = false;

            HBBrowser browser = BrowserManager.getInstance().getCurrentBrowser();
            if (browser != null) {
                WebView webView = browser.getWebView();
                if (webView.getUrl() != null && webView.getUrl().length() > 0) {
                    isEnabled = true;
                }
            }
            if (isEnabled == false) {
                Toast.makeText(activity, R.string.message_disable_capture, Toast.LENGTH_SHORT).show();
            }
        } else if ("list".equals(param)) {
        }
    }

    /**
     * Shares the current page URL, after common parameters are stripped, as plain text with the
     * page title as subject through the system chooser; a missing WebView or an empty URL does
     * nothing.
     */
    public void shareCurrentPage(String param, Activity activity) {
        WebView webView = BrowserManager.getInstance().getCurrentWebView();
        if (webView == null) {
            return;
        }

        String url = webView.getUrl();
        String title = webView.getTitle();

        if (url != null && url.length() > 0) {
            url = UrlUtil.stripCommonParams(activity, url);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
            shareIntent.putExtra(Intent.EXTRA_TEXT, url);

            activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.popup_sns_share)));
        }
    }

    /**
     * A param starting with "{" is read as an inline JSON config, and anything else is looked up
     * as a named config. A null config shows nothing, and JSON or lookup errors are logged.
     */
    public void openPopover(View source, String param, Activity activity) {

        if (param == null) {
            return;
        }

        try {
            JSONObject config = null;
            if (param.startsWith("{")) {
                config = new JSONObject(param);
            } else {
                config = PopoverManager.getInstance().getConfig(activity, param);
            }

            if (config != null) {
                PopoverManager.getInstance().show(activity, source, config);
            }
        } catch (Exception e) {
            AppLogger.logError("HBSchemeManager", "Fail to popover. " + e.getMessage(), e);
        }
    }

    public void handleUserScheme(String param, Activity activity) {
        // setup and preference both open settings with request code 10000, reusing an existing
        // settings screen through CLEAR_TOP and SINGLE_TOP.
        if ("setup".equals(param) || "preference".equals(param)) {
            Intent settingActivity = new Intent(activity, SettingActivity.class);
            settingActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivityForResult(settingActivity, 10000);

        } else if ("appLogin".equals(param)) {
            // appLogin finishes the calling activity and then reloads the current browser, or
            // refreshes the home when there is none.
            activity.finish();

            HBBrowser browser = BrowserManager.getInstance().getCurrentBrowser();
            if (browser != null) {
                browser.reload();
            } else {
                BrowserManager.getInstance().refreshHome();
            }

        } else if ("appLogout".equals(param)) {
            HBBrowser browser = BrowserManager.getInstance().getCurrentBrowser();
            if (browser != null) {
                browser.reload();
            }
        }
    }

    /**
     * The param is decoded and the previous URL saved before parsing. The photo review screen
     * opens only when PhotoReviewJson accepts the data; otherwise a toast reports invalid data.
     */
    public void openPhotoReview(String param, Activity activity) {

        try {
            param = URLDecoder.decode(param, "UTF-8");
            PhotoReviewDataManager.getInstance().savePrevUrl(activity);
            if (PhotoReviewJson.getInstance().parseJson(activity, param)) {
                Intent pintent = new Intent(activity, PhotoReviewActivity.class);
                pintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(pintent);
                AppLogger.logVerbose("HBSchemeManager", param);
            } else {
                Toast.makeText(activity, R.string.photoreview_invalid_data, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            AppLogger.logError("HBSchemeManager", "Fail to photoReview. " + e.getMessage(), e);
        }
    }

    public void handleProductScheme(String param) {
        try {
            if (param.startsWith("option")) {
                // Skips "option" and one separator character:
                // "option/%7B%22enable%22%3A%22true%22%7D" decodes to {"enable":"true"} and
                // enables the option. Any value other than "true", ignoring case, disables it, and
                // an absent or empty enable changes nothing. A bare "option" param makes substring
                // throw, which is caught and logged.
                String option = param.substring("option".length() + 1);
                option = URLDecoder.decode(option, "UTF-8");
                JSONObject json = new JSONObject(option);
                String isEnableOptionstr = json.optString("enable");
                if (isEnableOptionstr.length() > 0) {
                    boolean isEnableOption = Boolean.valueOf(isEnableOptionstr);
                    if (isEnableOption) {
                        OptionManager.getInstance().enableOption();
                    } else {
                        OptionManager.getInstance().disableOption();
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logError("HBSchemeManager", "Fail to product. " + e.getMessage(), e);
        }
    }

    /**
     * Each subcommand has the form "<name>/<url-encoded text>". The text after the name and its
     * separator is decoded and, for searchKeywords and searchText, passed to SearchAdManager with
     * the context.
     */
    public void handleAdsScheme(String param, Context context) {
        DebugLog.debug("HBSchemeManager", "ads(action: " + param + ", Context)");
        try {
            if (param.startsWith("popup")) {
                String option = param.substring("popup".length() + 1);
                option = URLDecoder.decode(option, "UTF-8");

            } else if (param.startsWith("searchKeywords")) {
                String option = param.substring("searchKeywords".length() + 1);
                option = URLDecoder.decode(option, "UTF-8");

                SearchAdManager.getInstance().showSearchKeywords(context, option); // 키워드
            } else if (param.startsWith("searchText")) {
                String option = param.substring("searchText".length() + 1);
                option = URLDecoder.decode(option, "UTF-8");
                SearchAdManager.getInstance().showSearchText(context, option); // 단순텍스트

            }
        } catch (RuntimeException e) {
            AppLogger.logError("HBSchemeManager", "Fail to ads. " + e.getMessage(), e);
        } catch (Exception e) {
            AppLogger.logError("HBSchemeManager", "Fail to ads. " + e.getMessage(), e);
        }
    }

}
