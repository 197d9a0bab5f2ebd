package skt.tmall.mobile.view;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.WebView;

import cn.com.lorlelin.mobile.util.DebugLog;

import skt.tmall.mobile.http.UserAgent;

/**
 * 제어 웹 보기
 * 
 * 
 */
public class ControlWebView extends WebView {
	private OnScrollChangedListener scrollListener;

	public ControlWebView(Context context) {
		this(context, null);
	}

	public ControlWebView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ControlWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Skips cookie and user agent setup in the layout editor's preview.
		if (!isInEditMode()) {
			initWebView();
		}
	}

	private void initWebView() {
		// setAcceptThirdPartyCookies exists only from API 21.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptThirdPartyCookies(this, true);
		}

		UserAgent.getInstance().applyUserAgent(this);
	}

	/**
	 * Set Scroll Listener
	 * 
	 * @param scrollListener
	 *            스크롤 변화를 받을 리스너
	 */
	public void setOnScrollChangedListener(OnScrollChangedListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	/**
	 * Interface for scroll changed WebView.
	 */
	public interface OnScrollChangedListener {
		/**
		 * Scroll 위치의 변화시 호출
		 * 
		 * @param l
		 *            스크롤 된 왼쪽
		 * @param t
		 *            top scrolled
		 * @param oldl
		 *            old 스크롤 된 왼쪽
		 * @param oldt
		 *            스크롤 된 이전의 탑
		 */
		void onScrollChanged(int l, int t, int oldl, int oldt);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The super call runs first, so the listener sees the updated scroll position.
		super.onScrollChanged(l, t, oldl, oldt);
		if (this.scrollListener != null) {
			this.scrollListener.onScrollChanged(l, t, oldl, oldt);
		}
	}

	/**
	 * post로 전송
	 */
	@Override
	public void postUrl(String url, byte[] data) {
		super.postUrl(url, data);
	}

	/**
	 * 창에서 분리되면 웹 뷰를 종료하는 작업을 게시한다.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		class DestroyWebViewTask implements Runnable {
			ControlWebView webView;

			DestroyWebViewTask(ControlWebView webView) {
				this.webView = webView;
			}

			@Override
			public void run() {
				DebugLog.debug("ControlWebView", "DestroyWebViewTask running");

				if (webView != null && webView.getWindowToken() == null) {
					webView.destroy();
				}

				DebugLog.debug("ControlWebView", "DestroyWebViewTask completed");
			}
		}

		// Destroy is posted rather than called inline, so it runs after the detach pass has
		// finished. A reattach before it runs skips the destroy.
		new Handler().post(new DestroyWebViewTask(this));
	}

}
