/*
 * Chrome client that drives a progress bar, sends page console output to the app log, and replaces
 * JavaScript alert and confirm with the app's own dialog. It also reacts to storage quota events.
 * The quota manager is built lazily from the WebView's cache directory the first time a quota
 * callback needs it. When that manager returns true for a quota event, all web storage and
 * geolocation permissions are wiped and the manager is reset.
 */
package skt.tmall.mobile.web;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.ProgressBar;

import cn.com.lorlelin.mobile.R;

import skt.tmall.mobile.history.WebStorageSizeManager;
import skt.tmall.mobile.dialog.AlertDialogHelper;
import skt.tmall.mobile.dialog.AppLogger;

public class BaseWebChromeClient extends WebChromeClient {
    private final String tag = "acme-BaseWebCromeClient";
    ProgressBar progressBar;
    WebView webView;
    WebStorageSizeManager quotaManager;

    public BaseWebChromeClient(WebView webView, ProgressBar progressBar) {
        this.webView = webView;
        this.progressBar = progressBar;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (progressBar != null) {
            if (newProgress == 0) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(0);
            } else if (newProgress >= 100) {
                progressBar.setVisibility(View.GONE);
                progressBar.setProgress(0);
            } else {
                progressBar.setProgress(newProgress);
            }
        }
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        AppLogger.logVerbose(tag, consoleMessage.message() + " -- From line "
                + consoleMessage.lineNumber() + " of "
                + consoleMessage.sourceId());
        return true;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message,
                             final JsResult result) {
        AlertDialogHelper dialog = new AlertDialogHelper(view.getContext(),
                message);
        dialog.setCancelable(true);

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                result.cancel();
            }
        });

        dialog.setApplyButton(R.string.message_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                result.confirm();
            }
        });

        if (view.getContext() instanceof Activity) {
            Activity activity = (Activity) view.getContext();
            if (!activity.isFinishing()) {
                dialog.show(activity);
            }
        }

        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message,
                               final JsResult result) {
        AlertDialogHelper dialog = new AlertDialogHelper(view.getContext(),
                message);
        dialog.setCancelable(true);

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                result.cancel();
            }
        });

        dialog.setApplyButton(R.string.message_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                result.confirm();
            }
        });

        dialog.setCancelButton(R.string.message_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                result.cancel();
            }
        });

        if (view.getContext() instanceof Activity) {
            Activity activity = (Activity) view.getContext();
            if (!activity.isFinishing()) {
                dialog.show(activity);
            }
        }

        return true;
    }

    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota,
                                        long estimatedDatabaseSize, long totalQuota,
                                        WebStorage.QuotaUpdater quotaUpdater) {
        AppLogger.logError(tag, "onExceededDatabaseQuota url:" + url + " databaseIdentifier:" + databaseIdentifier
                + " quota:" + quota + " estimatedDatabaseSize:" + estimatedDatabaseSize + " totalQuota:" + totalQuota);

        final WebStorageSizeManager quotaManager = getQuotaManager();
        if (quotaManager != null
                && quotaManager.handleExceededDatabaseQuota(url, databaseIdentifier,
                quota, estimatedDatabaseSize, totalQuota, quotaUpdater)) {
            WebStorage.getInstance().deleteAllData();

            GeolocationPermissions.getInstance().clearAll();
            quotaManager.reset();
        }
    }

    @Override
    public void onReachedMaxAppCacheSize(long requiredStorage, long quota,
                                         WebStorage.QuotaUpdater quotaUpdater) {
        AppLogger.logError(tag, "onReachedMaxAppCacheSize requiredStorage:" + requiredStorage + " quota:" + quota);

        final WebStorageSizeManager quotaManager = getQuotaManager();
        if (quotaManager != null
                && quotaManager.handleReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater)) {
            WebStorage.getInstance().deleteAllData();

            GeolocationPermissions.getInstance().clearAll();
            quotaManager.reset();
        }
    }

    /**
     * Built once from the WebView's context, with both the cache directory and the database
     * directory pointed at the context's cache dir. It stays null when the constructor was given
     * no WebView.
     */
    public WebStorageSizeManager getQuotaManager() {
        if (quotaManager == null) {
            if (webView != null) {
                Context context = webView.getContext();

                String documentDir = context.getCacheDir().getAbsolutePath();
                quotaManager =
                        new WebStorageSizeManager(context,
                                new WebStorageSizeManager.CacheDirectory(documentDir),
                                new WebStorageSizeManager.DatabaseDirectory(documentDir));
            }
        }
        return quotaManager;
    }
}
