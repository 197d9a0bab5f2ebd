/*
 * WebView that overlays an animated loading view while pages load and switches to a local failure
 * page on error. Every loadUrl first calls setStatus(1), which drives the overlay. Statuses 0 and
 * 1 build and attach it, other statuses detach it, and status 4 also loads the asset failure page.
 * The overlay is inflated once and kept in loadingView for reuse.
 */
package cn.com.lorlelin.mobile.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import cn.com.lorlelin.mobile.R;

import skt.tmall.mobile.dialog.AppLogger;

public class LoadingWebView extends WebView {

	protected int status;
	boolean showLoading;

	public void setProgress(int newProgress) {
		progress = newProgress;
	}

	public void setStatus(int newStatus) {
		AppLogger.logInfo("CoreWebView", lastStatus + " " + newStatus + " " + this);
		removeCallbacks(hideLoadingRunnable);
		// Only status 1 schedules hideLoadingRunnable, 10 s out; the removeCallbacks above cancels
		// any earlier schedule, so timers don't stack.
		if (newStatus == 1) {
			postDelayed(hideLoadingRunnable, 10000);
		}
		if (newStatus != 1 && newStatus != 0) {
			// Status 2 keeps the overlay until progress passes 50: with progress 30 it stays, with
			// 80 it is removed.
			if (newStatus != 2 || progress > 50) {
				if (loadingView != null && loadingView.getParent() != null) {
					ViewGroup p = (ViewGroup) loadingView.getParent();
					p.removeView(loadingView);
				}
			}
		} else {
			if (loadingView == null) {
				loadingView = LayoutInflater.from(getContext()).inflate(R.layout.layout_loading, null);
				ImageView img = (ImageView) loadingView.findViewById(R.id.loadingIcon);
				AnimationDrawable ad = new AnimationDrawable();
				ad.addFrame(getResources().getDrawable(R.drawable.ic_pageloading01), 300);
				ad.addFrame(getResources().getDrawable(R.drawable.ic_pageloading02), 300);
				ad.addFrame(getResources().getDrawable(R.drawable.ic_pageloading03), 300);
				ad.addFrame(getResources().getDrawable(R.drawable.ic_pageloading04), 300);
				ad.addFrame(getResources().getDrawable(R.drawable.ic_pageloading05), 300);
				ad.addFrame(getResources().getDrawable(R.drawable.ic_pageloading06), 300);
				ad.setOneShot(false);
				img.setImageDrawable(ad);
				ad.start();
			}
			// Attached only when showLoading is set and the overlay isn't already a child, so
			// repeated 0 or 1 statuses don't add it twice.
			if (loadingView.getParent() == null && showLoading) {
				addView(loadingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
			}
		}

		// showFailPage goes through loadUrl, which calls setStatus(1) recursively; the assignment
		// below then runs last, leaving status at 4.
		if (newStatus == 4) {
			showFailPage();
		}
		status = newStatus;
	}

	int lastStatus;

	@Override
	public void loadUrl(String url) {
		setStatus(1);
		super.loadUrl(url);
	}

	View loadingView;
	int progress;

	public void showFailPage() {
		loadUrl("file:///android_asset/html/fail.html");
	}

	Runnable hideLoadingRunnable;

	protected LoadingWebView(Context context) {
		super(context);
	}
}
