/*
 * Keeps the app's preload response in one lazily created instance and derives navigation and login
 * data from it. setPreloadJson is the hub: it rebuilds the "mainTab" array from a built-in home
 * tab plus the "gnbRecommendation" entries, stores the member info, and turns discount strings
 * into colours and numbers. It then splits the tabs into a visible list and a web list. Getters
 * that need data call ensureLoaded or loadPreloadResponse, which read the preference string
 * written by savePreloadData, so a cold read only finds data after a save. The remaining methods
 * answer URL questions, such as whether a URL is a main page or on a main domain, and which app
 * menu link belongs to a key.
 */
package cn.com.lorlelin.mobile.home;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;

import cn.com.lorlelin.mobile.config.ServerConfig;
import cn.com.lorlelin.mobile.intro.InitActivity;
import cn.com.lorlelin.mobile.searchad.SearchAdManager;
import cn.com.lorlelin.mobile.util.DebugLog;
import cn.com.lorlelin.mobile.util.JsonUtil;
import cn.com.lorlelin.mobile.util.PreferenceHelper;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import skt.tmall.mobile.history.ApiUrls;
import skt.tmall.mobile.history.BrowserManager;

public class PreloadData {
    private static final String TAG = PreloadData.class.getSimpleName();

    /**
     * Created on the first getInstance call and then shared by every caller, so all preload state
     * lives in this one object.
     */
    static PreloadData instance = null;

    /**
     * Built-in tab list. buildMainTab only uses its first entry, the home tab, and fills in that
     * entry's empty url.
     */
    private String defaultMainTabJson = "{ \"mainTab\":[ { \"key\":\"主页\", \"type\":\"web\", "
            + "\"title\":\"主页\", \"url\":\"\", \"ac\":\"主页_tab\" }, { \"key\":\"时尚\", \"type\":\"web\", "
            + "\"title\":\"时尚\", \"url\":\"\", \"ac\":\"时尚_tab\" }, { \"key\":\"美妆\", "
            + "\"type\":\"web\", \"title\":\"美妆\", \"url\":\"\", \"ac\":\"美妆_tab\" }, { \"key\":\"家居&童趣\", "
            + "\"type\":\"web\", \"title\":\"家居&童趣\", \"url\":\"\", \"ac\":\"家居&童趣_tab\" }, "
            + "{ \"key\":\"热卖精选\", \"type\":\"web\", \"title\":\"热卖精选\", \"url\":\"\", "
            + "\"ac\":\"热卖精选_tab\" } ] }";
    /**
     * Tabs to load as web pages, rebuilt by parseTabs: top-level web and hidden tabs, plus the web
     * children of "multiple" tabs.
     */
    JSONArray webTabs;

    /**
     * Top-level tabs of type web, multiple or hidden, in their original order.
     */
    JSONArray visibleTabs;
    JSONObject preloadJson = null;
    JSONObject authJson = null;
    private String imageServerUrl;
    public DiscountInfo discountInfo;

    public void setImageServerUrl(String url) {
        imageServerUrl = url;
    }

    public String getImageServerUrl() {
        // A cached non-empty value wins. Only when the cache is null or empty is
        // "imageInfo.imageServerUrl" copied from the preload JSON into it.
        if ((imageServerUrl == null || imageServerUrl.length() <= 0) && preloadJson.has("imageInfo")) {
            JSONObject jo = preloadJson.optJSONObject("imageInfo");
            if (jo != null && jo.has("imageServerUrl")) {
                String serverUrl = jo.optString("imageServerUrl");
                setImageServerUrl(serverUrl);
            }
        }
        return imageServerUrl;
    }

    public String buildUrl(String... path) {
        StringBuffer buffer = new StringBuffer();
        String domain = getImageServerUrl();
        buffer.append(domain);
        for (String value : path) {
            buffer.append(value);
        }
        return buffer.toString();
    }

    public void setPreloadArray(String key, JSONArray json) {
        DebugLog.debug(TAG, "setPreloadData(name: " + key + ", JSONOBject)");
        // When no preload object is set yet, the array is not stored anywhere.
        if (preloadJson != null) {
            try {
                preloadJson.put(key, json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void setPreloadJson(JSONObject json) {
        DebugLog.debug(TAG, "setPreloadJson(JSONOBject)");
        this.preloadJson = json;
        if (preloadJson != null) {

            // The tabs have to be rebuilt first, because parseTabs at the end of this method reads
            // the regenerated "mainTab".
            buildMainTab();

            // MEMBER INFO
            JSONObject memInfo = preloadJson.optJSONObject("memberInfo");
            // setAuthJson also updates the auto-login preference. A missing "memberInfo" passes
            // null, which clears auth and writes status 0.
            setAuthJson(memInfo);

            String discountJson = preloadJson.optString("DiscountInformation");
            if (discountJson != null) {
                try {
                    discountInfo = new Gson().fromJson(discountJson, DiscountInfo.class);
                    if (discountInfo != null) {
                        // Colour strings go through Color.parseColor (for example "#FF0000"
                        // becomes 0xFFFF0000) and prices go through Double.parseDouble. An absent
                        // field gives 0. A malformed value throws into the catch below, which
                        // leaves that field and all later fields at 0 while discountInfo stays
                        // set.
                        discountInfo.superSpecialBgColorValue = discountInfo.superSpecialBgColor != null ? Color.parseColor(discountInfo.superSpecialBgColor) : 0;
                        discountInfo.superSpecialTextColorValue = discountInfo.superSpecialTextColor != null ? Color.parseColor(discountInfo.superSpecialTextColor) : 0;
                        discountInfo.superSpecialPriceValue = discountInfo.superSpecialPrice != null ? Double.parseDouble(discountInfo.superSpecialPrice) : 0;
                        discountInfo.specialBgColorValue = discountInfo.specialBgColor != null ? Color.parseColor(discountInfo.specialBgColor) : 0;
                        discountInfo.specialTextColorValue = discountInfo.specialTextColor != null ? Color.parseColor(discountInfo.specialTextColor) : 0;
                        discountInfo.specialPriceValue = discountInfo.specialPrice != null ? Double.parseDouble(discountInfo.specialPrice) : 0;
                        discountInfo.bgColorValue = discountInfo.bgColor != null ? Color.parseColor(discountInfo.bgColor) : 0;
                        discountInfo.textColorValue = discountInfo.textColor != null ? Color.parseColor(discountInfo.textColor) : 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DebugLog.error(TAG, "either parsing JSON or parsing color is failed: " + e.getLocalizedMessage());
                }
            }
        }

        // For null input all derived state is reset. Otherwise the tabs are split again from the
        // new "mainTab".
        if (preloadJson == null) {
            visibleTabs = null;
            webTabs = null;
            authJson = null;
        } else {
            parseTabs();
        }
    }

    /**
     * Writes a new "mainTab" into preloadJson, replacing any earlier one. The array holds the home
     * tab, with its url from ApiUrls "mainHome", followed by one tab for each "gnbRecommendation"
     * entry. If anything throws, the existing "mainTab" is left as it was.
     */
    private void buildMainTab() {
        try {
            JSONObject mainTabDefault = new JSONObject(defaultMainTabJson);
            JSONArray defaultMainTab = mainTabDefault.optJSONArray("mainTab");

            JSONArray mainTab = new JSONArray();
            JSONObject mainHome = defaultMainTab.optJSONObject(0);
            String mainHomeUrl = ApiUrls.getInstance().getUrl("mainHome");
            mainHome.put("url", mainHomeUrl);
            mainTab.put(mainHome);

            List<JSONObject> list = JsonUtil.toJsonObjectList(preloadJson.optJSONArray("gnbRecommendation"));

            for (int i = 0; i < list.size(); i++) {
                JSONObject tab = list.get(i);
                String title = tab.optString("dispObjNm");
                String url = tab.optString("dispObjLnkUrl");
                // Titles are cut to 10 characters, so a 12-character name keeps its first 10. The
                // key, the title and "ac" (title + "_tab") all use the cut title.
                if (title.length() >= 10) {
                    title = title.substring(0, 10);
                }
                tab.put("type", "web");
                tab.put("key", title);
                tab.put("title", title);
                tab.put("url", url);
                tab.put("ac", title + "_tab");
                mainTab.put(tab);
            }
            if (preloadJson != null) {
                preloadJson.put("mainTab", mainTab);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public JSONObject getPreloadJson() {
        return preloadJson;
    }

    /**
     * Returns null when "appMenuLink" is missing, because the exception is swallowed, and "" when
     * only the key is missing.
     */
    public String getHomeUrl() {
        String homeUrl = null;
        try {
            JSONObject appMenu = preloadJson.optJSONObject("appMenuLink");
            homeUrl = appMenu.optString("homeUrl");
        } catch (Exception ignore) {
        }
        return homeUrl;
    }

    /**
     * Unlike getHomeUrl, this falls back to "" rather than null.
     */
    public String getLoginUrl() {
        String loginUrl = "";
        try {
            JSONObject appMenu = preloadJson.optJSONObject("appMenuLink");
            loginUrl = appMenu.optString("loginUrl");
        } catch (Exception ignore) {
        }
        return loginUrl;
    }

    /**
     * Returns nine URLs in a fixed order. Positions 0–7 come from "appMenuLink" keys, with "" for
     * any missing key, and position 8 is a fixed cart URL. Returns null when no data can be loaded
     * or "appMenuLink" is empty.
     */
    public String[] getAppMenuUrls() {
        String[] urls = null;
        if (preloadJson == null) { // 초기화 되지 않은 경우
            ensureLoaded();

            if (preloadJson == null) {
                return urls;
            }
        }
        JSONObject appMenu = preloadJson.optJSONObject("appMenuLink");
        if (appMenu != null && appMenu.length() > 0) {

            List<String> oList = new ArrayList<String>();
            oList.add(appMenu.optString("recentlyViewUrl")); //최근본상품
            oList.add(appMenu.optString("wishListUrl")); //찜리스트
            oList.add(appMenu.optString("cartUrl")); //장바구니
            oList.add(appMenu.optString("creditUrl"));
            oList.add(appMenu.optString("couponUrl")); //쿠폰존
            oList.add(appMenu.optString("pointUrl"));
            oList.add(appMenu.optString("benefitUrl"));
            oList.add(appMenu.optString("loginUrl")); //로그인
            oList.add("http://m.mall.example/cart/getRegOptCart.do");
            urls = oList.toArray(new String[0]);
        }
        return urls;
    }

    /**
     * Loads only when nothing is set. A null load result leaves preloadJson null, so the next call
     * tries again.
     */
    private void ensureLoaded() {
        if (preloadJson == null) {
            JSONObject json = loadPreloadResponse();
            setPreloadJson(json);
        }
    }

    public JSONArray getGnbSearchAdTxt() {

        ensureLoaded();

        return preloadJson.optJSONArray("gnbSearchAdTxt");
    }

    public int getGnbSearchAdTxtCount() {

        ensureLoaded();

        // Returns -1 when there is no data, and 0 when only the key is missing.
        return preloadJson != null ? preloadJson.optInt("gnbSearchAdTxtCount") : -1;
    }

    public JSONObject getAuthJson() {
        return authJson;
    }

    /**
     * This is not a pure query. A stored auth object whose "isAuthYn" is not "Y"
     * (case-insensitive) is dropped and the auto-login preference is reset, so later calls also
     * return false.
     */
    public boolean isAuthenticated() {

        // 인증정보가 있는 경우, Y 가 아닐 경우 삭제
        if ((authJson != null) && (!"Y".equalsIgnoreCase(authJson.optString("isAuthYn")))) {
            setAuthJson(null);
        }

        return authJson != null;
    }

    public void setAuthJson(JSONObject json) {
        authJson = json;
        if (authJson != null) {
            // This check is case-sensitive, unlike the "isAuthYn" check in isAuthenticated.
            if (authJson.optString("isAutoLoginYn").equals("Y")) {
                PreferenceHelper.setInt("INT_AUTOLOGIN_STATUS", 1);
            } else {
                PreferenceHelper.setInt("INT_AUTOLOGIN_STATUS", 0);
            }
        } else {
            PreferenceHelper.setInt("INT_AUTOLOGIN_STATUS", 0);
        }
    }

    /**
     * Uses an exact, case-sensitive match against getProcessUrls. Blank or null input is never a
     * main URL.
     */
    public boolean isMainUrl(String url) {

        if (url == null || "".equals(url.trim())) {
            return false;
        }

        String[] toPageUrls = getProcessUrls();
        for (int i = 0; i < toPageUrls.length; i++) {
            if (url.equals(toPageUrls[i])) {
                return true;
            }
        }

        return false;
    }

    /**
     * Main page URLs from "ProcessURL", or defaults derived from the home URL.
     */
    public String[] getProcessUrls() {
        String[] urls = null;
        if (preloadJson != null) {
            try {
                // A missing "ProcessURL" or "MainURL" throws a JSONException. The empty catch then
                // leaves urls null, which selects the fallback below.
                JSONObject processUrl = preloadJson.getJSONObject("ProcessURL");
                if (processUrl != null) {
                    JSONArray mainUrls = processUrl.getJSONArray("MainURL");
                    if (mainUrls != null) {
                        urls = new String[mainUrls.length()];
                        for (int i = 0; i < mainUrls.length(); i++) {
                            urls[i] = mainUrls.getString(i);
                        }
                    }
                }
            } catch (JSONException e) {
            }
        }
        if (urls == null) {
            urls = new String[4];
            String homeUrl = getHomeUrl();
            String alternateHomeUrl = null;
            if (homeUrl != null) {
                if (homeUrl.equals("http://" + ServerConfig.getHost())) {
                    alternateHomeUrl = getHomeUrl() + "/";
                } else if (homeUrl.equals("http://" + ServerConfig.getHost() + "/")) {
                    alternateHomeUrl = "http://" + ServerConfig.getHost();
                } else {
                    alternateHomeUrl = "http://" + ServerConfig.getHost();
                }
            } else {
                alternateHomeUrl = "http://" + ServerConfig.getHost();
            }
            urls[0] = homeUrl;
            urls[1] = alternateHomeUrl;
            urls[2] = "http://m.mall.example";
            urls[3] = "http://m.mall.example";
        }
        return urls;
    }

    /**
     * Compared case-insensitively with the trimmed URL in isExceptionalUrl.
     */
    private String[] exceptionalUrls = {"http://www.mall.example/browsing/Main/categoryShowMain.do",};

    /**
     * Whether the URL is on one of the main domains and not in the exceptional list.
     */
    public boolean isExceptionalUrl(String url) {
        DebugLog.debug(TAG, "isExceptionalUrl(url: " + url + ")");
        if (url == null || "".equals(url.trim())) {
            return false;
        }
        // A listed URL returns false even when it is on a main domain.
        for (int i = 0; i < exceptionalUrls.length; ++i) {
            if (exceptionalUrls[i].equalsIgnoreCase(url.trim())) {
                return false;
            }
        }
        return isMainDomainUrl(url);
    }

    private boolean isMainDomainUrl(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return false;
        }
        String hostStr = url.replace("http://", "").replace("https://", "");
        if (hostStr.startsWith("www.mall.example") || hostStr.startsWith("m.store.example/")
                || hostStr.startsWith("www.store.example/") || hostStr.startsWith("english.store.example")
                || hostStr.startsWith("www.store.example")) {
            return true;
        }
        return false;
    }

    public JSONArray getWebTabs() {
        // Missing or empty web tabs trigger a reload from the saved preference. That replaces the
        // whole preload state, including the auth info.
        if (webTabs == null || webTabs.length() <= 0) {
            JSONObject json = loadPreloadResponse();
            setPreloadJson(json);
        }
        return webTabs;
    }

    public JSONArray getVisibleTabs() {
        return visibleTabs;
    }

    /**
     * Example: [web A, multiple M{web B, other C}, hidden H, other Z] gives visible [A, M, H] and
     * web [A, B, H]. The "multiple" parent never goes into webTabs, and its children only do when
     * their type is web.
     */
    public void parseTabs() {
        JSONArray mainTabs = getMainTabs();

        visibleTabs = new JSONArray();
        for (int i = 0; i < mainTabs.length(); ++i) {
            String type = mainTabs.optJSONObject(i).optString("type");
            if ("web".equals(type) || "multiple".equals(type) || "hidden".equals(type)) {
                visibleTabs.put(mainTabs.optJSONObject(i));
            }
        }

        webTabs = new JSONArray();
        for (int i = 0; i < mainTabs.length(); ++i) {
            JSONObject json = (JSONObject) mainTabs.opt(i);
            String type = json.optString("type");
            if ("web".equals(type)) {
                webTabs.put(json);
            } else if ("hidden".equals(type)) {
                webTabs.put(json);
            } else if ("multiple".equals(type)) {
                JSONArray tabs = json.optJSONArray("child");
                for (int j = 0; j < tabs.length(); ++j) {
                    JSONObject child = (JSONObject) tabs.opt(j);
                    String cType = child.optString("type");
                    if ("web".equals(cType)) {
                        webTabs.put(child);
                    }
                }
            }
        }
    }

    private JSONObject loadPreloadResponse() {
        JSONObject json;
        try {
            // The default "{}" has no "response", so null is returned and setPreloadJson clears
            // everything. A parse failure instead returns an empty object, which still yields a
            // home-only tab list.
            String preloadStr = PreferenceHelper.getString("STRING_KEY_PRELOAD_DATA", "{}");
            json = new JSONObject(preloadStr);
            // This is null when the saved text has no "response" object.
            json = json.optJSONObject("response");
        } catch (Exception e) {
            json = new JSONObject();
        }
        return json;
    }

    /**
     * Rebuilds the tabs when they are absent or empty, then reads again, because buildMainTab
     * stores a new array.
     */
    public JSONArray getMainTabs() {

        ensureLoaded();
        JSONArray array = preloadJson.optJSONArray("mainTab");
        if (array == null || array.length() <= 0) {
            buildMainTab();
        }

        return preloadJson.optJSONArray("mainTab");

    }

    /**
     * getWebTabs may reload from preferences. If the web tabs are still empty, the app is
     * restarted, this activity is finished and false is returned, so the caller should stop its
     * work.
     */
    public static boolean validatePreloadData(Activity activity) {

        boolean valid = true;

        if (PreloadData.getInstance().getWebTabs() == null
                || PreloadData.getInstance().getWebTabs().length() < 1) {

            DebugLog.error(TAG, "**** PreloadData.validatePreloadData(Context) .. " + "PreloadData is invalid, going to restart APP !!!");
            // preload Fail !!!

            // restart APP !!!
            InitActivity.restartApplication(activity);
            activity.finish();

            valid = false;
        } else {
            DebugLog.debug(TAG, "validatePreloadData(Activity) :: valid !!!");
        }

        return valid;
    }

    /**
     * Gson fills the String fields through the SerializedName keys. setPreloadJson then fills the
     * *Value fields from them.
     */
    public static class DiscountInfo {
        @SerializedName("SuperSpecialPrice")
        public String superSpecialPrice;
        @SerializedName("SuperSpecialText")
        public String superSpecialText;
        @SerializedName("SuperSpecialBGColor")
        public String superSpecialBgColor;
        @SerializedName("SuperSpecialTextColor")
        public String superSpecialTextColor;

        @SerializedName("SpecialPrice")
        public String specialPrice;
        @SerializedName("SpecialText")
        public String specialText;
        @SerializedName("SpecialBGColor")
        public String specialBgColor;
        @SerializedName("SpecialTextColor")
        public String specialTextColor;

        @SerializedName("BGColor")
        public String bgColor;
        @SerializedName("TextColor")
        public String textColor;

        /**
         * Derived values, which stay 0 when the source string is absent or a parse failed.
         */
        public double superSpecialPriceValue;
        public double specialPriceValue;

        public int superSpecialBgColorValue;
        public int superSpecialTextColorValue;
        public int specialBgColorValue;
        public int specialTextColorValue;
        public int bgColorValue;
        public int textColorValue;
    }

    public static PreloadData getInstance() {
        if (instance == null) {
            instance = new PreloadData();
        }
        return instance;
    }

    /**
     * 3 × 3,600,000 ms = 10,800,000 ms, which is three hours.
     */
    private PreloadData() {
        int milliPerHour = 60 * 60 * 1000;
        expireMillis = 3 * milliPerHour;
    }

    private final int expireMillis;

    /**
     * The loop can only take a title at index 0, so validity depends only on the first tab being
     * of type web with a non-empty title. Any exception gives false.
     */
    public boolean isDataValid() {
        boolean valid = false;
        try {
            if (preloadJson != null && getMainTabs() != null) {
                JSONArray mainTab = PreloadData.getInstance().getMainTabs();
                String title = "";
                for (int i = 0; i < mainTab.length(); ++i) {
                    JSONObject jo = mainTab.optJSONObject(i);
                    String type = jo.optString("type");
                    DebugLog.debug("isDataValidate", "type : " + type);
                    if ("web".equals(type) && i == 0) {
                        title = jo.optString("title");
                        break;
                    }
                }
                DebugLog.debug("isDataValidate", "title : " + title);
                valid = !("".equals(title));
            }
        } catch (Exception e) {
        }
        return valid;
    }

    /**
     * Returns null when there is no data or no "appMenuLink". "product" without its own entry gets
     * a template on the ServerConfig host with a {{prdNo}} placeholder. Any other missing key
     * gives "".
     */
    public String getAppMenuLink(String key) {
        String url = null;
        if (preloadJson != null) {
            JSONObject appMenu = preloadJson.optJSONObject("appMenuLink");
            if (appMenu != null) {
                if (key.equals("product") && !appMenu.has("product")) {
                    String host = ServerConfig.getHost();
                    url = "http://" + host + "/productdetail/{{prdNo}}";
                } else {
                    url = appMenu.optString(key);
                }
            }
        }
        return url;
    }

    /**
     * Stores the raw response text together with the save time. loadPreloadResponse later reads
     * this text and takes its "response" object.
     */
    public void savePreloadData(String result) {
        PreferenceHelper.setString("STRING_KEY_PRELOAD_DATA", result);
        PreferenceHelper.setLong("KEY_PRELOADDATA_UPDATE", System.currentTimeMillis());
    }

    public void sendGnbSearchAd(Context context) {
        // When the count is positive, the keywords are wrapped under "gnbBestSearchAdTxt". The
        // finally block makes sure SearchAdManager is called even if the put failed, in which case
        // it gets "{}".
        if (getGnbSearchAdTxtCount() > 0) {
            JSONObject json = new JSONObject();
            try {
                json.put("gnbBestSearchAdTxt", getGnbSearchAdTxt());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                SearchAdManager.getInstance().showSearchKeywords(context, json.toString());
            }
        } else {
            try {
                // With no ad keywords, the top GNB's ad text is cleared. Failures are ignored.
                BrowserManager.getInstance().getGnbTop().clearAdSearch();
            } catch (Exception ignore) {
            }
        }
    }
}
