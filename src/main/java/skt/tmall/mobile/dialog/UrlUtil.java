package skt.tmall.mobile.dialog;

import android.content.Context;
import android.net.Uri;

import cn.com.lorlelin.mobile.util.AppUtil;
import cn.com.lorlelin.mobile.util.DebugLog;
import cn.com.lorlelin.mobile.util.ScreenUtil;

import skt.tmall.mobile.push.DeviceIdUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * URL 파라미터 처리 유틸리티
 */
public class UrlUtil {
    private static final String tag = UrlUtil.class.getSimpleName();

    /*
     * 1. 기존 쿼리 String 의 '?' 의 index 검색
     * 2. 신규 파라미터가 입력될 위치의 index 검색
     *    1) 웹URL 에서 최종 쿼리 string 의 '?' 와 '#' 의 index 검색
     *    2) '#' 가 없으면 마지막 index 또는 '?' index, '#' 가 있으면 '#' index
     * 3. 신규 파라미터 string 생성
     * 4. 신규 파라미터를 URL 에 삽입
     *    1) '#' index 가 -1 이면, 기존 String 뒤로 concat, -1 아니면 '#' index 기준으로 삽입
     */

    /**
     * 신규 URL 조합.<br/>
     * 쿼리 string이 없는 URL에는 '?'로, 쿼리 string이 있는 URL에는 '&'로 param을 concat한다.<br/><br/>
     * 기존: /viewpage.jsp?abc=3, param={a:1}<br/>
     * 출력: /viewpage.jsp?abc=3&a=1
     */
    public static String appendParams(String appendUrl, Map<String, String> parameters) {
        // Query/fragment string
        // Parameters go before the fragment, so "/p?abc=3#top" with {a:1} becomes
        // "/p?abc=3&a=1#top".
        int poundIndex = appendUrl.indexOf('#');
        // A '?' inside the fragment, as in a hash-routed page, starts no query.
        int questionIndex = (poundIndex == -1 ? appendUrl : appendUrl.substring(0, poundIndex)).indexOf('?');
        final char concatChar = (questionIndex == -1) ? '?' : '&';

        // Build query string
        String queryString = "";
        // A null or empty map leaves the URL unchanged.
        if (parameters != null) {
            // Keys and values are inserted as given, without URL encoding. Order follows the map's
            // iteration, so a LinkedHashMap keeps insertion order.
            String[] keys = parameters.keySet().toArray(new String[parameters.size()]);
            for (int i = 0; i < keys.length; i++) {
                String key = keys[i];
                String value = parameters.get(key);
                if (i == 0) {
                    queryString += concatChar + key + "=" + value;
                } else {
                    queryString += "&" + key + "=" + value;
                }
            }
        }

        // Append built query string
        if (poundIndex == -1) {
            appendUrl += queryString;
        } else {
            appendUrl = appendUrl.substring(0, poundIndex) + queryString + appendUrl.substring(poundIndex);
        }

        return appendUrl;
    }

    /**
     * Uri 에서 파라미터값을 가져와서 쿼리스트링에서 삭제
     */
    public static String removeQueryParam(String url, String paramName) {
        // Null or blank input is returned untouched. Otherwise the result is the trimmed URL, even
        // when nothing is removed.
        if (url == null || url.trim().length() < 1 || paramName == null || paramName.trim().length() < 1) {
            return url;
        }

        String trimmedUrl = url.trim();
        String removedUrl = trimmedUrl;

        try {
            Uri targetUri = Uri.parse(trimmedUrl);
            String paramValue = null;
            if (targetUri != null) {
            	paramValue = targetUri.getQueryParameter(paramName);

                if (paramValue != null) {
                    // "&name=value" is tried first so the separator is removed with it; replace
                    // removes every occurrence.
                    removedUrl = trimmedUrl.replace("&" + paramName + "=" + paramValue, "");
                    if (removedUrl != null) {
                        // A shorter string means something was removed.
                        if (removedUrl.trim().length() != trimmedUrl.length()) {
                            DebugLog.debug(tag, "first trial success to remove with ampersand");
                        } else {
                            // Without a leading '&' the separator is left behind, so removing a
                            // from "/p?a=1&b=2" gives "/p?&b=2".
                            removedUrl = trimmedUrl.replace(paramName + "=" + paramValue, "");
                            if (removedUrl != null) {
                                if (removedUrl.trim().length() != trimmedUrl.length()) {
                                    DebugLog.debug(tag, "second trial success to remove without ampersand");
                                } else {
                                    DebugLog.debug(tag, "tried different ways, but still failed to remove parameter and its value");
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return removedUrl;
    }

    /**
     * 공통 파라미터 설정
     */
    public static String appendCommonParams(Context context, String appendUrl) {
        // LinkedHashMap keeps these parameters in the order they are put.
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("appId", "01");
        params.put("appType", "appmw");
        params.put("appVCA", "" + AppUtil.getInstance().getVersionCode());
        params.put("deviceId", DeviceIdUtil.getDeviceId(context));
        params.put("deviceType", ScreenUtil.isTablet() ? "04" : "02");
        params.put("appWidth", "" + ScreenUtil.getScreenWidthInPixel(null));

        return appendParams(appendUrl, params);
    }

    /**
     * URL에 설정된 공통 파라미터(appId, appType, appVCA, deviceId, tStoreYN, deviceType)를 제거한다.
     */
    public static String stripCommonParams(Context context, String url) {
        // Query/fragment string
        int poundIndex = url.indexOf('#');
        int questionIndex = (poundIndex == -1 ? url : url.substring(0, poundIndex)).indexOf('?');

        // A URL without '?' before its fragment is returned unchanged.
        if (questionIndex != -1) {
            String fragment = "";
            String query;

            // Fragment 처리
            if (poundIndex != -1) {
                fragment = url.substring(poundIndex);
                query = url.substring(questionIndex + 1, poundIndex);
            } else {
                query = url.substring(questionIndex + 1);
            }

            // Query 처리
            String[] params = query.split("&");
            String paramString = "";
            int resultCount = 0;

            for (int i = 0; i < params.length; i++) {
                String param = params[i];
                // Matching is by prefix, so any parameter whose name begins with one of these
                // strings is also dropped.
                if (param.startsWith("appId") == false &&
                        param.startsWith("appType") == false &&
                        param.startsWith("appVCA") == false &&
                        param.startsWith("deviceId") == false &&
                        param.startsWith("tStoreYN") == false &&
                        param.startsWith("deviceType") == false) {

                    // Do append
                    paramString += (resultCount++) > 0 ? "&" : "";
                    paramString += param;
                }
            }

            // "/p?appId=01&x=1#f" becomes "/p?x=1#f". If every parameter is dropped, a bare "?"
            // remains.
            url = url.substring(0, questionIndex) + "?" + paramString + fragment;
        }

        return url;
    }
}
