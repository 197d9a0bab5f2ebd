/*
 * Handles the install referrer broadcast. It first reports how long after the stored first-run
 * time the callback arrived, then URL-decodes the "referrer" extra and passes it to trackCampaign,
 * and finally forwards the same intent to Google Analytics' CampaignTrackingReceiver.
 * trackCampaign splits the referrer into "&"-separated parameters, reports any loadurl value and
 * saves it to preferences, and reports the utm_source together with the remaining parameters.
 * Every report goes to both GoogleAnalyticsWrapper and AnswersLogger, so
 * GoogleAnalyticsWrapper.init must have run before a broadcast arrives.
 */
package cn.com.lorlelin.mobile.installreferrer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.com.lorlelin.mobile.analytics.AnswersLogger;
import cn.com.lorlelin.mobile.analytics.GoogleAnalyticsWrapper;
import cn.com.lorlelin.mobile.util.PreferenceHelper;
import cn.com.lorlelin.mobile.util.DebugLog;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class HInstallReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = HInstallReceiver.class.getSimpleName();
    /**
     * Used both as the GA event action and as the Answers attribute key when the elapsed time
     * since first run is reported.
     */
    private final String callbackSinceFirstRunKey = "CALLBACK_RECEIVED_TIME_SINCE_APP_FIRST_RUN";
    /**
     * Action and attribute key for the case where no first-run time is stored yet; the value
     * reported is then the current time in milliseconds.
     */
    private final String callbackBeforeFirstRunKey = "CALLBACK_RECEIVED_BEFORE_APP_FIRST_RUN";

    @Override
    public void onReceive(Context context, Intent intent) {

        // Without a stored first-run time there is nothing to subtract from, so the raw current
        // time is reported instead.
        boolean hasFirstRunTimeValue = PreferenceHelper.hasKey("STRING_APP_FIRST_RUN_TIME");
        if (!hasFirstRunTimeValue) {
            GoogleAnalyticsWrapper.getInstance().sendEvent(GoogleAnalyticsWrapper.installReferrerEvent, callbackBeforeFirstRunKey, System.currentTimeMillis() + "");
            Map<String, Object> eventData = new HashMap<String, Object>();
            eventData.put(callbackBeforeFirstRunKey, System.currentTimeMillis() + "");
            AnswersLogger.logEvent(AnswersLogger.installReferrerEvent, eventData);
            DebugLog.error(LOG_TAG, "Install referrer callback received before app first run, why ?? is SharedPreferences cleared before ?");
        } else {

            // The empty default sends the flow to the empty-value branch below rather than to
            // parseLong.
            String firstAppRun = PreferenceHelper.getString("STRING_APP_FIRST_RUN_TIME", "");

            try {

                if (firstAppRun != null && firstAppRun.trim().length() > 0) {

                    // For example, a stored "1000" and a current time of 61000 give 60000 ms. A
                    // non-numeric value throws NumberFormatException, which the catch below logs.
                    long firstAppRunLong = Long.parseLong(firstAppRun);
                    long timeSinceFirstAppRun = System.currentTimeMillis() - firstAppRunLong;

                    GoogleAnalyticsWrapper.getInstance().sendEvent(GoogleAnalyticsWrapper.installReferrerEvent, callbackSinceFirstRunKey, timeSinceFirstAppRun + "");

                    Map<String, Object> eventData = new HashMap<String, Object>();
                    eventData.put(callbackSinceFirstRunKey, timeSinceFirstAppRun + "");
                    AnswersLogger.logEvent(AnswersLogger.installReferrerEvent, eventData);

                    DebugLog.debug(LOG_TAG, "Install referrer callback received after: " + timeSinceFirstAppRun + "ms");
                } else {
                    DebugLog.error(LOG_TAG, "Install referrer callback received, SharedPreferences has value BUT empty ... why ??");
                }

            } catch (Exception e) {
                DebugLog.error(LOG_TAG, "failed to calculate the firstAppRun");
            }
        }

        // A missing or blank extra leaves referrer as "", which skips trackCampaign; the intent is
        // still forwarded at the end.
        String rawReferrer = intent.getStringExtra("referrer");
        String referrer = "";

        if (rawReferrer != null) {
            try {
                if (rawReferrer.trim().length() > 0) {
                    // Decoded once, so "utm_source%3Dads%26id%3D7" becomes "utm_source=ads&id=7"
                    // and the "&" and "=" separators that trackCampaign splits on become visible.
                    referrer = URLDecoder.decode(rawReferrer, "UTF-8");
                }
            } catch (UnsupportedEncodingException e) {
                DebugLog.error(LOG_TAG, "UnsupportedEncodingException: " + e.getLocalizedMessage());
            }
        }

        DebugLog.debug(LOG_TAG, "onReceive(Context, Intent), rawReferrer: " + rawReferrer + ", referrer: " + referrer);

        if (referrer != null && referrer.trim().length() > 0) {
            HInstallReceiver.trackCampaign(context, referrer);
        }

        // Runs on every broadcast, after the custom reporting, with the original undecoded intent.
        new CampaignTrackingReceiver().onReceive(context, intent);
    }

    /**
     * Public and static, so it can be called with campaign data from elsewhere; null or blank data
     * is only logged.
     */
    public static void trackCampaign(Context context, String campaignData) {
        if (campaignData == null || campaignData.trim().length() < 1) {
            DebugLog.debug(LOG_TAG, "sendCampaignAsGoogleAnalyticEventData(Context, campaignData: " + campaignData + "), campaignData is null or empty");
        } else {

            DebugLog.debug(LOG_TAG, "sendCampaignAsGoogleAnalyticEventData(Context, campaignData: " + campaignData + ")");

            try {
                final String SOURCE_PARAM = "utm_source=";
                final String LOAD_URL_PARAM = "loadurl=";

                String source = null;
                String extra = null;

                String referrerParam = null;

                // When the data embeds "&referrer=", only the text after it is parsed:
                // "id=1&referrer=utm_source=ads&k=v" yields "utm_source=ads&k=v". Otherwise the
                // whole trimmed data is used.
                if (campaignData.toLowerCase(Locale.US).contains("&referrer=")) {
                    String[] campaignParams = campaignData.split("&referrer=");
                    referrerParam = campaignParams[1];
                } else {
                    referrerParam = campaignData.trim();
                }

                if (referrerParam == null || referrerParam.trim().length() < 1) {
                    DebugLog.error(LOG_TAG, "referrerParam is either NULL or empty string");
                } else {

                    DebugLog.debug(LOG_TAG, "referrerParam: " + referrerParam);

                    String[] params = referrerParam.split("&");

                    if (params != null) {
                        DebugLog.debug(LOG_TAG, "total params: " + params.length);

                        for (int i = 0; i < params.length; i++) {

                            DebugLog.debug(LOG_TAG, "params[" + i + "]: " + params[i]);

                            // Prefixes are matched case-insensitively but values keep their case,
                            // so "UTM_SOURCE=Ads" gives "Ads". A later utm_source overwrites an
                            // earlier one.
                            if (params[i].toLowerCase(Locale.US).startsWith(SOURCE_PARAM)) {
                                source = params[i].substring(SOURCE_PARAM.length());
                            } else if (params[i].toLowerCase(Locale.US).startsWith(LOAD_URL_PARAM)) {
                                String loadUrlValue = params[i].substring(LOAD_URL_PARAM.length());

                                if (loadUrlValue != null && loadUrlValue.trim().length() > 0) {

                                    DebugLog.debug(LOG_TAG, "there is \"loadurl=\\" + loadUrlValue + "\"");

                                    try {
                                        String encodedLoadUrl = URLEncoder.encode(loadUrlValue, "utf-8");

                                        if (encodedLoadUrl != null && encodedLoadUrl.trim().length() > 0) {

                                            GoogleAnalyticsWrapper.getInstance().sendEvent(GoogleAnalyticsWrapper.installReferrerEvent, "loadurl", encodedLoadUrl);

                                            Map<String, Object> eventData = new HashMap<String, Object>();
                                            eventData.put("loadurl", encodedLoadUrl);
                                            AnswersLogger.logEvent(AnswersLogger.installReferrerEvent, eventData);

                                            // Each loadurl found overwrites the stored value, so
                                            // the last one in the referrer wins.
                                            PreferenceHelper.setString("STRING_INSTALL_REFERRER_LOADURL_VALUE", encodedLoadUrl);
                                        }

                                    } catch (Exception e) {
                                        DebugLog.error(LOG_TAG, "Exception occurred, unable to start InitActivity: " + e.getLocalizedMessage());
                                    }

                                }
                            } else {

                                // Every other parameter is rejoined with "&" in its original
                                // order: "k=v" followed by "x=y" gives "k=v&x=y".
                                if (extra == null) {
                                    extra = params[i];
                                } else {
                                    extra = extra + "&" + params[i];
                                }
                            }
                        }
                    }

                    DebugLog.debug(LOG_TAG, "source: " + source + ", data: " + extra);

                    // With both source and extra, source becomes the GA action. With extra but no
                    // source, the action is "ORGANIC/UNKNOWN". When extra is null nothing is sent
                    // here, even if a source was found.
                    if (source != null && extra != null) {

                        GoogleAnalyticsWrapper.getInstance().sendEvent(GoogleAnalyticsWrapper.installReferrerEvent, source, extra);

                        Map<String, Object> eventData = new HashMap<String, Object>();
                        eventData.put("source", source);
                        eventData.put("data", extra);
                        AnswersLogger.logEvent(AnswersLogger.installReferrerEvent, eventData);

                    } else if (extra != null) {

                        GoogleAnalyticsWrapper.getInstance().sendEvent(GoogleAnalyticsWrapper.installReferrerEvent, "ORGANIC/UNKNOWN", extra);

                        Map<String, Object> eventData = new HashMap<String, Object>();
                        eventData.put("ORGANIC/UNKNOWN", extra);
                        AnswersLogger.logEvent(AnswersLogger.installReferrerEvent, eventData);

                        DebugLog.error(LOG_TAG, "failed to parse the \"source\"");
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.error(LOG_TAG, "Exception: " + e.getLocalizedMessage());
            }
        }
    }
}
