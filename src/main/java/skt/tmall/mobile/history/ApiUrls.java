/*
 * Builds, once per process, a table of server endpoint URLs keyed by short names, plus a separate
 * preload URL, and hands them out with the host swapped at call time. The lazily created singleton
 * fixes the URL scheme when it is constructed, so DebugLog.debugEnabled must already hold its
 * final value at the first getInstance call. getUrl and getPreloadUrl read the host override from
 * ServerConfig on every call, so changing that override takes effect without rebuilding the table.
 */
package skt.tmall.mobile.history;

import cn.com.lorlelin.mobile.config.ServerConfig;
import cn.com.lorlelin.mobile.util.DebugLog;

import java.util.HashMap;
import java.util.Map;

public class ApiUrls {

    private final String TAG = ApiUrls.class.getSimpleName();
    private static ApiUrls instance = null;

    /**
     * Holds only the scheme prefix; the constructor may switch it to plain http before any URL is
     * concatenated, so that switch must stay ahead of the map fills.
     */
    private String baseUrl = "https://";
    
    private String preloadUrl;

    private Map<String, String> urlMap;

    private ApiUrls() {
        if (DebugLog.debugEnabled) {
            baseUrl = "http://";
        }

        preloadUrl = baseUrl + "m.shop.example/api/main/getAppPreloadData2016.do";

        urlMap = new HashMap<String, String>();
        urlMap.put("mainHome", baseUrl + "m.shop.example/api/main/getAppHomeData2016.do");
        urlMap.put("inAppPop", baseUrl + "m.shop.example/api/main/inAppPop.do");
        
        urlMap.put("URL_SEARCH_POPULAR", baseUrl + "m.shop.example/api/search/getTopKeyword2016.do");
        
        // "key" and "set" resolve to the same endpoint.
        urlMap.put("key", baseUrl + "m.shop.example/api/push/pushKey.do");
        urlMap.put("set", baseUrl + "m.shop.example/api/push/pushKey.do");
        urlMap.put("loginInfo", baseUrl + "m.shop.example/api/device/getMemberInfoData.do");
        urlMap.put("noticeInfo", baseUrl + "m.shop.example/api/push/noticeInfo.do");

        urlMap.put("URL_PRIVATE", baseUrl + "m.shop.example/api/mypage/getAppMyPage.do");
        
        urlMap.put("URL_MENU", baseUrl + "m.shop.example/api/main/getAppSideMenu.do");
        
        urlMap.put("mainDeals", baseUrl + "m.shop.example/api/main/getSingleDealsData.do");
        urlMap.put("mainHotSelling", baseUrl + "m.shop.example/api/main/getSingleHotSellingData.do");
        urlMap.put("mainEvent", baseUrl + "m.shop.example/api/main/getSinglePromoData.do");
        urlMap.put("mainDealsBanner", baseUrl + "m.shop.example/api/main/getDealsBannerData.do");
        urlMap.put("URL_AUTO_SEARCH", baseUrl + "m.shop.example/api/search/autoComplete.do");
        
        urlMap.put("URL_NOTICE", baseUrl + "m.shop.example/shutdown_info.js");
        urlMap.put("URL_PRODUCT_SEARCH", baseUrl + "m.shop.example/api/search/searchTotal.do");
        
        urlMap.put("URL_HOME_CATEGORY", baseUrl + "m.shop.example/api/category/getMainCategoryList.do");
    }

    /**
     * Creates the instance on the first call only; the scheme chosen then stays for the life of
     * the process.
     */
    public static ApiUrls getInstance() {
        if (instance == null) {
            instance = new ApiUrls();
        }

        return instance;
    }

    public String getUrl(String key) {
        String url = urlMap.get(key);
        String hostOverride = ServerConfig.getHost();
        
        // An override made only of whitespace counts as none; a non-blank override, untrimmed,
        // replaces every occurrence of the default host, so an override of "test-host" keeps the
        // scheme and path and changes only the host part.
        if( hostOverride != null && hostOverride.trim().length() > 0 ) {
            return url.replace("m.shop.example", hostOverride);
        } else {
            return url;
        }
    }
    
    /**
     * Same override rule as getUrl, applied to the preload URL, which is kept outside the map.
     */
    public String getPreloadUrl() {
        String hostOverride = ServerConfig.getHost();
        if( hostOverride != null && hostOverride.trim().length() > 0 ) {
            return preloadUrl.replace("m.shop.example", hostOverride);
        } else {
            return preloadUrl;
        }
        
    }
}
