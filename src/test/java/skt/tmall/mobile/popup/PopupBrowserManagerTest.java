/*
 * Runs three layers in turn over one product page: an open command with a name, a pAction and
 * controls, then a viewlayer without a name, then a size-table redirect that the browser turns
 * into a layer. Each layer is read from PopupBrowserManager's top view and must be closed before
 * the next one opens. withParams gives the URL form the app loads for its own pages, so the
 * expected URLs match what the layer or page was asked to load.
 */
package skt.tmall.mobile.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;
import static skt.tmall.mobile.history.SchemeManagerTest.host;
import static cn.com.lorlelin.mobile.AppRun.idle;
import static skt.tmall.mobile.history.SchemeManagerTest.navigate;

import android.webkit.WebView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.lorlelin.mobile.AppRun;
import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.activity.AdsFrontActivity;
import cn.com.lorlelin.mobile.intro.MainActivity;
import skt.tmall.mobile.dialog.UrlUtil;
import skt.tmall.mobile.history.SchemeManagerTest;

/**
 * The popup layer: a page opens a layer with its name, URL and controls; a redirect from the layer's
 * page stays in it; closing it (its page, the back key, its Close button) runs its pAction on the
 * browser below.
 */
@RunWith(RobolectricTestRunner.class)
public class PopupBrowserManagerTest {

	private MainActivity main;

	/** The URL with the common parameters the app adds to its own pages. */
	private String withParams(String url) {
		// Uses main, so call it only after the app has started.
		return UrlUtil.appendCommonParams(main, url);
	}

	@Test
	public void layerOpensWithItsControlsAndClosingRunsItsAction() {
		main = AppRun.startApp().get();
		AppRun.awaitStarted(main, AdsFrontActivity.class);
		WebView page = SchemeManagerTest.openPage("/page/product");

		// pType url makes pAction a URL to load into the page below on close; controls lists the
		// wanted buttons separated by |.
		navigate(page, "app://popupBrowser/open/{\"pType\":\"url\",\"layerURL\":\"" + host + "/page/size-guide\",\"layerName\":\"Size guide\","
				+ "\"pAction\":\"" + host + "/page/size-picked\",\"controls\":\"close|refresh\"}");
		PopupBrowser layer = PopupBrowserManager.getInstance().getTopView();
		assertSame(main.findViewById(R.id.popupbrowser_layout), layer.getParent());
		// Labels in layout order: Reload, then the layerName as title, then the two Close labels.
		assertEquals(Arrays.asList("Reload", "Size guide", "Close", "Close"), AppRun.visibleTexts(layer));
		// The layer loads its URL with the common parameters added.
		assertEquals(withParams(host + "/page/size-guide"), shadowOf(layer.getWebView()).getLastLoadedUrl());

		navigate(layer.getWebView(), "app://redirect/" + host + "/page/size-chart");
		// A redirect inside the layer loads there exactly as given, without common parameters.
		assertEquals(host + "/page/size-chart", shadowOf(layer.getWebView()).getLastLoadedUrl());

		// Closing from the layer's own page loads the pAction URL, with common parameters, into
		// the page below at once. The layer itself is detached only after idle(1000).
		shadowOf(layer.getWebView()).getWebViewClient().shouldOverrideUrlLoading(layer.getWebView(), "app://popupBrowser/close/");
		assertEquals(withParams(host + "/page/size-picked"), shadowOf(page).getLastLoadedUrl());
		idle(1000);
		assertNull(layer.getParent());
		assertFalse(PopupBrowserManager.getInstance().isTopShown());

		// a layer without a name has no title bar; the back key closes it and its script runs
		navigate(page, "app://viewlayer/{\"pType\":\"script\",\"layerURL\":\"" + host + "/page/coupons\","
				+ "\"pAction\":\"javascript:reloadCart()\",\"controls\":\"history\"}");
		layer = PopupBrowserManager.getInstance().getTopView();
		// With no layerName there is no title, and only the history control's Back and Next show.
		assertEquals(Arrays.asList("Back", "Next"), AppRun.visibleTexts(layer));
		main.onBackPressed();
		// For pType script, pAction's script is taken out of its javascript: prefix, wrapped in
		// try/catch and loaded into the page below: javascript:reloadCart() becomes
		// javascript:try{reloadCart()}catch(e){};.
		assertEquals("javascript:try{reloadCart()}catch(e){};", shadowOf(page).getLastLoadedUrl());
		// The layer counts as closed right after the back key; idle(1000) lets its removal finish
		// before the next layer opens.
		assertFalse(PopupBrowserManager.getInstance().isTopShown());
		idle(1000);

		// a size table from the browser opens as a layer (MainActivity.loadUrlOrReset); its Close button closes it
		navigate(page, "app://redirect/" + host + "/ProductDetailAction/getSizeTablePopup?prdNo=7");
		layer = PopupBrowserManager.getInstance().getTopView();
		// As with an opened layer, the size table URL is loaded with the common parameters added.
		assertEquals(withParams(host + "/ProductDetailAction/getSizeTablePopup?prdNo=7"), shadowOf(layer.getWebView()).getLastLoadedUrl());
		layer.findViewById(R.id.popupbrowser_btn_top_close).performClick();
		// Checked without idling, so the Close button must end the layer's shown state at once.
		assertFalse(PopupBrowserManager.getInstance().isTopShown());
	}
}
