/*
 * Keeps one shared manager that sends in-app URLs either to native screens or to a single web
 * sub-browser, and shows or hides that browser over the native layout. loadUrlV6 first lets
 * category and search URLs open native screens, then uses the presence of the browser stored under
 * key -1 to either create and show it through openSubBrowser or reload it in place. The browsers
 * map, currentBrowser and activity are shared by every method, so setActivity must be called
 * before anything that looks up views. selectTab and removeSubBrowser take the sub-browser away
 * again and return the pager to its first page.
 */
package skt.tmall.mobile.history;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.banner.FragmentListAdapter;
import cn.com.lorlelin.mobile.home.MenuNode;
import cn.com.lorlelin.mobile.home.PreloadData;
import cn.com.lorlelin.mobile.gnb.GnbTop;
import cn.com.lorlelin.mobile.home2.HomeFragment;
import cn.com.lorlelin.mobile.home2.MainProductFragment;
import cn.com.lorlelin.mobile.intro.MainActivity;
import cn.com.lorlelin.mobile.rightmenu.SideMenuView;
import cn.com.lorlelin.mobile.product.OptionManager;
import cn.com.lorlelin.mobile.search.RecentSearchManager;
import cn.com.lorlelin.mobile.search.SearchType;
import cn.com.lorlelin.mobile.test.TestActivity;
import cn.com.lorlelin.mobile.util.AppUtil;
import cn.com.lorlelin.mobile.util.DebugLog;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.hybrid.components.HybridComponent;
import skt.tmall.mobile.hybrid.components.impl.HBBrowser;
import skt.tmall.mobile.dialog.UrlUtil;
import skt.tmall.mobile.dialog.ValueUtil;

@SuppressLint("NewApi")
public class BrowserManager {
	private static final String TAG = BrowserManager.class.getSimpleName();

	/**
	 * Created lazily by getInstance; the private constructor means every caller shares this one
	 * object and its browsers map.
	 */
	private static BrowserManager instance = null;
	private AnimationDrawable loadingAnimation;
	private ImageView loadingImage;
	GnbTop gnbTop;

	/**
	 * Builds the manager on the first call and returns the same object on every later call.
	 */
	public static BrowserManager getInstance() {
		if (instance == null) {
			DebugLog.error(TAG, "create instance !!!!!!!!!!!!!");

			instance = new BrowserManager();
		}
		return instance;
	}

	protected final int connectTimeout = 8000;
	protected final int readTimeout = 8000;

	private int retryCount = 0;
	private int errorCount = 0;
	private int loadCount = 0;
	private Map<String, Object> visitedUrls = new HashMap<String, Object>();
	/**
	 * Browsers keyed by number. openSubBrowser stores the sub-browser under -1, and
	 * removeSubBrowser falls back to whatever is stored under 0.
	 */
	private Map<Integer, HBBrowser> browsers = new HashMap<Integer, HBBrowser>();

	/**
	 * The browser that executeScript targets and that removeSubBrowser hides; it is the -1
	 * sub-browser while one is open.
	 */
	private HBBrowser currentBrowser = null;

	private HybridComponent primaryListener = null;
	private HybridComponent secondaryListener = null;

	private Activity activity = null;

	private BrowserManager() {
	}

	private boolean needsRefresh = false;
	private Handler handler = new Handler();
	private View nativeView = null;
	private BrowserReadyListener readyListener = null;

	/**
	 * Empties both maps and drops the activity, current browser and listeners without calling
	 * release on the browsers; releaseAll is the method that releases them.
	 */
	public void release() {
		DebugLog.debug(TAG, "releaseComponents");

		if (browsers != null)
			browsers.clear();

		if (visitedUrls != null)
			visitedUrls.clear();

		this.browsers.clear();
		this.visitedUrls = new HashMap<String, Object>();
		this.activity = null;
		this.currentBrowser = null;
		this.primaryListener = null;
		this.secondaryListener = null;
		this.needsRefresh = false;
	}

	/**
	 * Calls clear on each stored browser but leaves them in the map. The loop walks a snapshot
	 * array of the keys present when it starts.
	 */
	public void clearAllBrowsers() {
		if (browsers != null)
			for (Object o : browsers.keySet().toArray()) {
				HBBrowser b = browsers.get(o);
				if (b != null) {
					b.clear();
				}
			}
	}

	/**
	 * Must run before showLoading has any effect. It sets the loading animation as the view's
	 * background and keeps the resulting AnimationDrawable so that showLoading can start and stop
	 * it.
	 */
	public void setLoadingImage(ImageView loadingImage) {
		this.loadingImage = loadingImage;
		loadingImage.setBackgroundResource(R.drawable.loading_anim);
		loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
	}

	/**
	 * Visibility and animation change only when the state actually differs, so repeated calls with
	 * the same flag do nothing; with no image set the call is a no-op.
	 */
	public void showLoading(boolean isLoading) {
		if (loadingImage != null)
			if (!isLoading) {
				if (loadingImage.getVisibility() != View.GONE) {
					loadingImage.setVisibility(View.GONE);
					loadingAnimation.stop();
				}
			} else {
				if (loadingImage.getVisibility() != View.VISIBLE) {
					loadingImage.setVisibility(View.VISIBLE);
					loadingAnimation.start();
				}
			}
	}

	public interface BrowserReadyListener {
		void onBrowserReady(HybridComponent browser);
	}

	/**
	 * Returns null when the map has no more entries than browserNo, otherwise the plain lookup,
	 * which can itself be null. For -1 the size check always passes, so the lookup alone decides.
	 */
	public HBBrowser getBrowser(int browserNo) {
		return browsers != null && browsers.size() > browserNo ? browsers
				.get(browserNo) : null;
	}

	public HBBrowser getCurrentBrowser() {
		return currentBrowser;
	}

	public WebView getCurrentWebView() {
		return currentBrowser != null ? currentBrowser.getWebView() : null;
	}

	public Activity getActivity() {
		return activity;
	}

	public void setPrimaryListener(HybridComponent listener) {
		this.primaryListener = listener;
	}

	public void setSecondaryListener(HybridComponent listener) {
		this.secondaryListener = listener;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * The optional ready listener is told first, then SchemeManager receives the browser's view
	 * and request together with the current activity.
	 */
	public void notifyBrowserReady(final HybridComponent browser) {
		if (readyListener != null) {
			readyListener.onBrowserReady(browser);
		}

		SchemeManager.getInstance().openHybridScheme(browser.getView(),
				browser.getRequest(), activity);

	}

	/**
	 * Stores the URL only as a key with a null value; the component argument is not used.
	 */
	public void markVisited(HybridComponent component, String url) {
		visitedUrls.put(url, null);
	}

	/**
	 * Time of the last home refresh, first set when the manager is created; refreshHomeIfStale
	 * compares against it.
	 */
	long lastLoadTime = System.currentTimeMillis();
	public void refreshHome() {
		if (activity != null && activity instanceof MainActivity) {
			((MainActivity) activity).refreshFragments(true);
		}

		// The tab switch is posted 200 ms later on a new Handler bound to the calling thread's
		// looper, so this must run on a thread that has one, such as the main thread.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				selectTab(0);
			}
		}, 200);

		lastLoadTime = System.currentTimeMillis();
	}

	public void refreshHomeIfStale() {
		// 30 * 60 * 1000 is 1,800,000 ms. A home last loaded 31 minutes ago is fully refreshed,
		// while one loaded 10 minutes ago only returns to tab 0.
		if (lastLoadTime + 30 * 60 * 1000 < System.currentTimeMillis()) {
			// 30 min
			refreshHome();
		} else {
			selectTab(0);
		}
	}

	/**
	 * Compares tabKey with each web tab's key field and selects the index of the first match; an
	 * unknown key selects nothing.
	 */
	public void selectTabByKey(String tabKey) {
		JSONArray webTabs = PreloadData.getInstance().getWebTabs();
		for (int i = 0; i < webTabs.length(); i++) {
			JSONObject tab = webTabs.optJSONObject(i);
			String locationInTabs = tab.optString("key");
			if (locationInTabs.equals(tabKey)) {
				selectTab(i);
				break;
			}
		}
	}

	/**
	 * Closes any sub-browser, moves the pager to page 0 and trims the adapter to one fragment,
	 * then asks the main product fragment to show selectedTabIndex and refresh. Exceptions inside
	 * the try are only logged, but removeSubBrowser and the view lookup run before it and need
	 * activity to be set.
	 */
	public void selectTab(int selectedTabIndex) {
		removeSubBrowser();

		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
		try {
			// 홈 선택시 Index를 0으로
			if (pager.getCurrentItem() != 0) {
				pager.setCurrentItem(0, true);
			} else {
				// Only when the pager is already on page 0 is the native part marked visible here.
				AppUtil.setNativeVisible(true);
			}

			FragmentListAdapter adapter = (FragmentListAdapter) pager.getAdapter();
			// Removes pages from the end until one is left; the adapter must hold at least one
			// page, or this loop never ends.
			while (adapter.getCount() != 1)
				adapter.removeLastItem();

			if (adapter.getLastItem() instanceof MainProductFragment) {
				MainProductFragment.instance.selectPage(selectedTabIndex, false);
				MainProductFragment.instance.refresh();
			}

			if (HomeFragment.instance != null) {
				HomeFragment.instance.refresh();
			}
		} catch (Exception e) {
			DebugLog.errorWithThrowable(TAG, e.getMessage(), e);
		}

	}

	/**
	 * Posted by openSubBrowser 250 ms after loading starts. It hides the native part, shows the
	 * browser container and adds the current browser's view to it. If currentBrowser was cleared
	 * in the meantime, it only logs and returns.
	 */
	private Runnable showBrowserRunnable = new Runnable() {

		@Override
		public void run() {
			if (currentBrowser == null) {
				DebugLog.error(TAG, "subBrowserRunnable, mCurrentBrowser == null");
				return;
			}

			try {
				final ViewGroup forBrowser = (ViewGroup) activity
						.findViewById(R.id.forBrowser);
				SubToolbarManager.getInstance().updateToolbar(activity);
				activity.findViewById(R.id.nativePart).setVisibility(View.GONE);
				activity.findViewById(R.id.forBrowser).setVisibility(
						View.VISIBLE);
				forBrowser.addView(currentBrowser.getView());

				AppUtil.setNativeVisible(false);
			} catch (Exception e) {
				DebugLog.error(TAG,
						"subBrowserRunnable, Exception: " + e.getLocalizedMessage());
			}

		}
	};

	/**
	 * Acts only when the current browser is the -1 sub-browser. Pending show runnables are
	 * cancelled first, so a sub-browser opened less than 250 ms earlier is never attached. With
	 * nothing under key 0 it restores the native layout and releases the sub-browser; otherwise it
	 * drops the sub-browser and makes browser 0 current and visible again.
	 */
	public void removeSubBrowser() {
		final ViewGroup forBrowser = (ViewGroup) activity
				.findViewById(R.id.forBrowser);
		forBrowser.removeCallbacks(showBrowserRunnable);
		if (currentBrowser != null && currentBrowser.getBrowserNo() == -1) {
			if (browsers.get(0) == null) {
				browsers.remove(currentBrowser.getBrowserNo());
				getGnbTop().setVisibility(View.VISIBLE);
				SubToolbarManager.getInstance().resetToolbar(activity);
				PopoverManager.getInstance().dismiss();
				OptionManager.getInstance().hideOption();
				activity.findViewById(R.id.nativePart).setVisibility(View.VISIBLE);
				activity.findViewById(R.id.forBrowser)
						.setVisibility(View.GONE);

				// The reference is copied so that currentBrowser is already null before the
				// browser is released and its view removed.
				HBBrowser needToReleaseBrowser = currentBrowser;
				currentBrowser = null;
				needToReleaseBrowser.release();
				forBrowser.removeView(needToReleaseBrowser.getView());
			} else {
				browsers.remove(currentBrowser.getBrowserNo());
				forBrowser.removeView(currentBrowser.getView());

				// openSubBrowser may have hidden browser 0's view, so it is shown again before it
				// becomes current.
				browsers.get(0).getView().setVisibility(View.VISIBLE);

				getGnbTop().setVisibility(View.VISIBLE);
				SubToolbarManager.getInstance().resetToolbar(activity);
				currentBrowser = browsers.get(0);
				OptionManager.getInstance().hideOption();
			}
		}
	}

	/**
	 * When a browser exists under 0, this only hides the current view and updates the toolbar, and
	 * the url is not loaded on that path. Otherwise it reuses or builds the -1 browser, starts
	 * loading the url, and posts showBrowserRunnable 250 ms later.
	 */
	public void openSubBrowser(final String url) {
		if (browsers.size() >= 1 && browsers.get(0) != null) {
			currentBrowser.getView().setVisibility(View.GONE);
			SubToolbarManager.getInstance().updateToolbar(activity);
		} else {

			ViewGroup forBrowser = (ViewGroup) activity
					.findViewById(R.id.forBrowser);

			HBBrowser _currentBrowser = browsers.get(-1);

			if (_currentBrowser == null) {
				_currentBrowser = new HBBrowser(activity);
				_currentBrowser.setBrowserNo(-1);
				_currentBrowser.createView(activity);
				_currentBrowser.setZoomControls(true);
				_currentBrowser.addTopButton();
				_currentBrowser.addOfferingMapButton();
				_currentBrowser.addZoomButton();
				// WebView content debugging is switched on only on KitKat or later and only while
				// TestActivity.usbDebugEnabled is set.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
						&& TestActivity.usbDebugEnabled) {
					_currentBrowser.getWebView();
					WebView.setWebContentsDebuggingEnabled(true);
				}
				browsers.put(-1, _currentBrowser);
			}

			currentBrowser = _currentBrowser;
			_currentBrowser.loadUrl(url, false);
			forBrowser.postDelayed(this.showBrowserRunnable, 250);
		}
	}

	/**
	 * Sets the refresh flag on every stored browser; acting on that flag is left to HBBrowser.
	 */
	public void markAllForRefresh() {
		if (this.browsers != null)
			for (Object o : browsers.keySet().toArray()) {
				HBBrowser b = browsers.get(o);
				if (b != null) {
					b.setRefresh(true);
				}
			}
	}

	private List<String> excludedUrls = Arrays.asList(new String[] {
			"MW/Favorite/insertFavorite.tmall",

	});

	public List<String> getExcludedUrls() {
		return excludedUrls;
	}

	/**
	 * Returns -1 for every URL, so loadUrlV6 only ever reaches its first two cases.
	 */
	public int getUrlBrowserNo(String url) {
		return -1;
	}

	public void loadUrl(final Activity activity, String url) {
		loadUrlV6(activity, url, true);
	}

	/**
	 * Synchronized on the manager so that two loads cannot interleave their checks of the -1
	 * browser. isFromHome appears only in log lines. Any exception, including one caused by a null
	 * activity, is logged together with the decorated URL instead of being thrown.
	 */
	public synchronized void loadUrlV6(final Activity activity,
			String _url, boolean isFromHome) {
		String url = null;
		if (_url != null)
			url = _url.trim();
		// the converted url is only used for logging
		String logUrl = url;

		try {
			int browserNo = getUrlBrowserNo(url);
			OptionManager.getInstance().disableOption();

			logUrl = UrlUtil.appendCommonParams(activity, url);
			// The category check runs first and the search check only if it declines; if either
			// one handles the URL, the call ends without touching any browser.
			if (this.handleCategoryUrl(url) || this.handleSearchUrl(url))
				return;
			HBBrowser _currentBrowser = browsers.get(-1);

			if (_currentBrowser == null && browserNo == -1) {
				// case 1
				openSubBrowser(url);
			} else if (_currentBrowser != null && browserNo == -1) {
				// case 2
				DebugLog.debug(TAG, "loadUrlV6(Activity, url: " + logUrl
						+ ", isHomeRefresh: " + isFromHome + ") - case 2");
				_currentBrowser.loadUrl(url, false);
			} else if (_currentBrowser != null && browserNo == 0) {
				// case 3
				DebugLog.debug(TAG, "loadUrlV6(Activity, url: " + logUrl
						+ ", isHomeRefresh: " + isFromHome + ") - case 3");

				removeSubBrowser();
			} else if (browserNo == 0) {
				// case 4
				DebugLog.debug(TAG, "loadUrlV6(Activity, url: " + logUrl
						+ ", isHomeRefresh: " + isFromHome + ") - case 4");
			}

		} catch (Exception e) {
			DebugLog.errorWithThrowable(TAG, "Fail to loadUrl: " + logUrl
					+ " activity: " + activity + e.getMessage(), e);
		}
	}

	public void loadUrlCurrent(String url) {
		DebugLog.debug(TAG, "loadUrl(" + url + ")");

		loadUrlV6(activity, url, true);
	}

	/**
	 * Removes every "javascript:" occurrence and wraps the rest in try/catch, so an error thrown
	 * by the page is swallowed. For example, "javascript:foo()" becomes
	 * "javascript:try{foo()}catch(e){};".
	 */
	public void executeScript(String _script) {
		String script = _script;

		DebugLog.debug(TAG, "loadScript: " + script);
		if (script == null) {
			DebugLog.error(TAG, "Fail to load script because of script is null.");
			return;
		}

		if (currentBrowser == null) {
			DebugLog.error(TAG, "Fail to load script because of browser is null.");
			return;
		}

		script = script.replaceAll("javascript:", "");
		currentBrowser.loadScript("javascript:try{" + script + "}catch(e){};");
	}

	/**
	 * Unlike clearAllBrowsers, this calls release on each browser and then empties the map.
	 */
	public void releaseAll() {
		if (browsers != null) {
			for (Object o : browsers.keySet().toArray()) {
				HBBrowser browser = browsers.get(o);
				if (browser != null) {
					browser.release();
				}
			}

			browsers.clear();
		}
	}

	public GnbTop getGnbTop() {
		return gnbTop;
	}

	public void setGnbTop(GnbTop gnbTop) {
		this.gnbTop = gnbTop;
	}

	/**
	 * Takes the last path segment of a category URL as the category number and looks for a
	 * preloaded categoryList entry whose dispRnk starts with 2 or 3 and whose ctgrNo matches. The
	 * first hit opens that category in the side menu and returns true. For example, a URL ending
	 * in /1234 matches the entry with ctgrNo 1234.
	 */
	private boolean handleCategoryUrl(String url) {
		if (url == null || !(url.startsWith("http://m.acme.example/category")
				|| url.startsWith("https://m.acme.example/category"))) {
			return false;
		}
		boolean needToOpen = false;
		String urlParts[] = url.split("/");
		// 카테고리번호
		String ctgrNo_ = urlParts[urlParts.length - 1];

		JSONObject preloadDoc = PreloadData.getInstance().getPreloadJson();
		String dataString = preloadDoc.optJSONArray("categoryList").toString();
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		Gson gson = new Gson();
		// Gson receives only the raw ArrayList class, so each element comes back as a generic map
		// and JSON numbers arrive as Double; ctgrNo is therefore read through ValueUtil.getInt
		// before being turned into text for the comparison.
		list = gson.fromJson(dataString, list.getClass());
		for (Map<String, Object> map : list) {
			if (map.containsKey("dispRnk")
					&& (map.get("dispRnk").toString().startsWith("3") || map
							.get("dispRnk").toString().startsWith("2"))) {

				String ctgrNo = ValueUtil.getInt(map, "ctgrNo", 0) + "";

				if (ctgrNo_.trim().equals(ctgrNo)) {
					// Here price holds the category name, imageUrl the category number, code the
					// level, title the higher category number, url the rank, discountRate the icon
					// URL and label the link URL.
					MenuNode model = new MenuNode();
					model.price = ValueUtil.getString(map, "ctgrNm");
					model.imageUrl = ValueUtil.getInt(map, "ctgrNo", 0) + "";
					model.code = ValueUtil.getString(map, "ctgrLv");
					model.title = ValueUtil.getInt(map, "hgCtgrNo", 0) + "";

					model.url = ValueUtil.getString(map, "dispRnk");
					model.discountRate = ValueUtil.getString(map, "imgIconUrl");
					model.label = ValueUtil.getString(map, "dispObjLnkUrl");

					SideMenuView.openCategory(model, false);
					needToOpen = true;
					break;
				}

			}
		}
		return needToOpen;
	}

	/**
	 * Accepts only URLs that contain both searchTotal.do? and kwd=. The kwd value is decoded
	 * twice, so a keyword that was percent-encoded twice ends up as plain text. It then runs as a
	 * text search and returns true, so no browser loads the URL.
	 */
	private boolean handleSearchUrl(String url) {
		if (url == null || !url.contains("searchTotal.do?") || !url.contains("kwd="))
			return false;

		Map<?, ?> param = AppUtil.parseQueryParams(url);
		String keyword = (String) param.get("kwd");
		try {
			keyword = URLDecoder.decode(keyword, "UTF-8");
			keyword = URLDecoder.decode(keyword, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
		}
		RecentSearchManager.getInstance().searchKeyword(
				getActivity(),
				SearchType.TEXT, keyword, "userquery");
		return true;
	}
}
