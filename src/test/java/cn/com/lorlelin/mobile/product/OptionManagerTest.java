/*
 * Drives the product-page option drawer end to end. openProductPage starts the app, searches,
 * opens a product in the in-app browser, plays the page's start, its showOption call and a scroll,
 * and sets main, web and page for the helpers that follow. Each test then feeds option JSON
 * through the page's hybrid bridge and checks what the drawer shows. What the app sends back is
 * read from the WebView's last loaded URL, a javascript: script, so lastScript, script and
 * assertSent rely on each app action loading one such script. The answer helper plays the page's
 * two-step reply, because the app asks again one second after the first reply.
 */
package cn.com.lorlelin.mobile.product;

import static cn.com.lorlelin.mobile.AppRun.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.com.lorlelin.mobile.AppRun;
import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.category.CategoryListFragment;
import cn.com.lorlelin.mobile.intro.MainActivity;
import cn.com.lorlelin.mobile.search.SearchActivityTest;
import cn.com.lorlelin.mobile.util.PreferenceHelper;
import skt.tmall.mobile.history.BrowserManager;
import skt.tmall.mobile.hybrid.components.impl.HBBrowserJSBridge;

/**
 * The option drawer on a product page. The page's side is played here: its start through the
 * in-app browser's WebViewClient, its scroll, and its calls on window.hybrid; what the app asks of
 * the page is the script the WebView was last asked to load.
 */
@RunWith(RobolectricTestRunner.class)
public class OptionManagerTest {

	/**
	 * Set only by openProductPage and shared by every helper, so each test must call it first or
	 * these stay null.
	 */
	private MainActivity main;
	private WebView web;
	private HBBrowserJSBridge page;

	/** A product tapped in a search list opens in the in-app browser and starts; its page enables options and is scrolled down. */
	private void openProductPage() throws Exception {
		main = AppRun.startApp().get();
		CategoryListFragment list = SearchActivityTest.search(main, "fashion");
		((ViewGroup) list.getView().findViewById(R.id.ll_gallery_group)).getChildAt(0).performClick();
		// Lets the click's browser launch settle before the current browser is read; the loaded
		// URL must then start with the site's /productdetail/ path.
		idle(300);
		web = BrowserManager.getInstance().getCurrentBrowser().getWebView();
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(AppRun.site() + "/productdetail/"));
		// The served page itself carries the showOption script, which the test then plays by hand,
		// since Robolectric's WebView runs no script.
		assertTrue(AppRun.load(shadowOf(web).getLastLoadedUrl()).contains("<script>hybrid.showOption();</script>"));
		WebViewClient client = shadowOf(web).getWebViewClient();
		// onPageStarted then onPageFinished, in that order, is what the client sees for a real
		// load, and the hybrid interface is read only after both.
		client.onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
		client.onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		idle(300);
		page = (HBBrowserJSBridge) shadowOf(web).getJavascriptInterface("hybrid");
		page.showOption();
		// The scroll to y 2000 is part of the page's side; the error test checks that a later
		// scroll on another page leaves the bar hidden.
		web.scrollTo(0, 2000);
		idle(100);
	}

	private String lastScript() {
		return shadowOf(web).getLastLoadedUrl();
	}

	/**
	 * Wraps a call in the same form as the app's scripts, e.g. getAppOptionData() becomes
	 * javascript:try{getAppOptionData()}catch(e){};.
	 */
	private static String script(String call) {
		return "javascript:try{" + call + "}catch(e){};";
	}

	/** The JSON the app sent in its last getAppOptionData(...) call equals the expected one (single quotes allowed). */
	private void assertSent(String expected) throws Exception {
		String last = lastScript();
		// prefix is javascript:try{getAppOptionData( with no closing part, so the JSON argument is
		// what lies between it and the trailing )}catch(e){};.
		String prefix = script("getAppOptionData(").replace("}catch(e){};", "");
		assertTrue(last, last.startsWith(prefix) && last.endsWith(")}catch(e){};"));
		// The app adds its versionCode as a string under version, so the expected JSON's VERSION
		// placeholder is replaced by that number.
		String version = String.valueOf(main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionCode);
		// Parsed JSON trees are compared, so spacing and the order of object keys don't matter,
		// while array order does.
		assertEquals(JsonParser.parseString(expected.replace('\'', '"').replace("VERSION", version)),
				JsonParser.parseString(last.substring(prefix.length(), last.length() - ")}catch(e){};".length())));
	}

	/** The page answers with its option data; the app asks once more (after 1 s) and the page answers again. */
	private void answer(String json) {
		// Single quotes become double quotes so test strings stay readable; a value holding an
		// apostrophe would not survive this.
		page.setAppOptionData(json.replace('\'', '"'));
		// After one second the app must have asked again with a bare getAppOptionData(), and the
		// second reply answers it; the drawer is checked after that reply.
		idle(1000);
		assertEquals(script("getAppOptionData()"), lastScript());
		page.setAppOptionData(json.replace('\'', '"'));
		idle(100);
	}

	private void openDrawer() {
		View handle = main.findViewById(R.id.option_drawer_handle);
		// A down then an up at the same point is a tap on the handle; 500 ms lets the drawer
		// finish opening.
		handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		idle(500);
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/**
	 * Only ACTION_UP is sent; in the quantity test that alone opens the keypad from the count
	 * view.
	 */
	private void touchUp(int id) {
		main.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		idle(100);
	}

	@Test
	public void optionDataShowsInTheDrawerAndChoicesAndOrderGoToThePage() throws Exception {
		openProductPage();
		View root = main.findViewById(R.id.drawerLayout);
		assertEquals(View.VISIBLE, root.getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.option_first_open_ballon).getVisibility());
		// The first showOption shows the first-open balloon and stores the first-time flag as
		// false.
		assertFalse(PreferenceHelper.getBoolean("BOOLEAN_SETTING_IS_FIRST_OPTION", true));
		// Before any data the app asks with getAppInitOptionData(), not getAppOptionData().
		assertEquals(script("getAppInitOptionData()"), lastScript());

		answer("{'code':200,'prdName':'Silk dress','optionName':'129.00','totalPrice':'801','totalCnt':'1',"
				+ "'deliveryTypeOptions':[{'dispType':'text','value':'Courier'}],"
				+ "'options':[{'idx':4,'label':'Colour','dispType':'select','selectedText':'Choose a colour',"
				+ "'option':[{'text':'Red','value':'r'},{'text':'Blue','value':'b'},{'text':'-','value':''}]}],"
				+ "'selectedOptions':[{'idx':0,'cnt':1,'title':'Red','price':'129.00'}]}");
		// The balloon is gone once 3 s more have passed.
		idle(3000);
		assertEquals(View.GONE, main.findViewById(R.id.option_first_open_ballon).getVisibility());
		openDrawer();
		assertTrue(OptionManager.getInstance().isDrawerOpen());
		// The header puts optionName behind "$ ", totalCnt inside "(… 件)" and totalPrice behind ¥;
		// e.g. optionName 129.00 gives $ 129.00.
		assertEquals(Arrays.asList("$ 129.00", "(1 件)", "¥801"),
				Arrays.asList(text(R.id.option_txt_price), text(R.id.option_txt_count), text(R.id.txtPriceCN)));
		List<String> texts = AppRun.visibleTexts(main.findViewById(R.id.option_listview));
		// deliveryTypeOptions adds a Shipping method row, then the Colour group shows its prompt
		// and the selected Red row.
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Shipping method", "Courier", "Colour", "Choose a colour", "Red")));

		// The colour dropdown: its choices, back closes it, then a choice goes to the page
		main.findViewById(R.id.option_header_select_row_selbox).performClick();
		idle(400);
		ListView dropdown = main.findViewById(R.id.option_dropdown_listview);
		// A heading and Cancel come before the choices; the "-" choice with an empty value is not
		// listed.
		assertEquals(Arrays.asList("Choose an option", "Cancel", "Red", "Blue"), AppRun.visibleTexts(main.findViewById(R.id.option_dropdown_view)));
		main.onBackPressed();
		idle(400);
		assertEquals(View.GONE, main.findViewById(R.id.option_dropdown_layout).getVisibility());
		assertTrue(OptionManager.getInstance().isDrawerOpen());
		main.findViewById(R.id.option_header_select_row_selbox).performClick();
		idle(400);
		// Position 1 sends value b with the group's idx 4 under selectOptions; the dropdown then
		// closes.
		dropdown.performItemClick(dropdown.getChildAt(1), 1, 1);
		idle(400);
		assertSent("{'selectOptions':[{'option':[{'idx':4,'dispType':'select','value':'b'}]}],'version':'VERSION'}");
		assertEquals(View.GONE, main.findViewById(R.id.option_dropdown_layout).getVisibility());

		// The order and basket buttons each load goToForOrder, with OrderNow or InputBasket.
		main.findViewById(R.id.option_btn_order).performClick();
		assertEquals(script("goToForOrder('OrderNow')"), lastScript());
		main.findViewById(R.id.option_btn_basket).performClick();
		assertEquals(script("goToForOrder('InputBasket')"), lastScript());

		// Back closes the drawer; the page's hideOption hides the bar
		main.onBackPressed();
		idle(100);
		assertFalse(OptionManager.getInstance().isDrawerOpen());
		// Back only closes the drawer; the bar goes GONE once the page calls hideOption.
		page.hideOption();
		assertEquals(View.GONE, root.getVisibility());
	}

	@Test
	public void quantityNoticeFollowsMinCntMaxCntAndCountsStayWithinOneTo999() throws Exception {
		openProductPage();
		openDrawer();
		// Without choice groups the quantity row carries the notice; a "件" suffix is dropped
		String[][] limits = {{"0", "0", null}, {"0", "5件", "Maximum 5"}, {"3", "", "Minimum 3"}, {"2件", "10", "Minimum 2, maximum 10"}};
		// Each row is minCnt, maxCnt and the expected notice, null meaning hidden: 0 and 0 hide
		// the row, a 0 side is left out of the text, and 2件 reads as 2.
		for (String[] limit : limits) {
			answer("{'code':200,'prdName':'Silk dress','optionCnt':'1','minCnt':'" + limit[0] + "','maxCnt':'" + limit[1] + "'}");
			View qty = main.findViewById(R.id.option_header_text_row_qty);
			assertEquals(limit[0] + "/" + limit[1], limit[2] == null ? View.GONE : View.VISIBLE, qty.getVisibility());
			if (limit[2] != null) {
				assertEquals(limit[2], text(R.id.option_header_text_row_qty));
			}
		}
		// At count 1 minus sends nothing, so the last script is unchanged; plus then sends
		// optionCnt 2 as a number.
		String before = lastScript();
		main.findViewById(R.id.option_header_text_row_minus).performClick();
		assertEquals(before, lastScript());
		main.findViewById(R.id.option_header_text_row_plus).performClick();
		assertSent("{'optionCnt':2,'version':'VERSION'}");
		// At 999 plus sends nothing, the upper end of the count range.
		answer("{'code':200,'optionCnt':'999'}");
		before = lastScript();
		main.findViewById(R.id.option_header_text_row_plus).performClick();
		assertEquals(before, lastScript());

		// A chosen row: minus stops at 1, plus and the keypad send the count, the keypad refuses 0
		answer("{'code':200,'options':[{'idx':0,'label':'Colour','dispType':'select'}],'minCnt':'1','maxCnt':'3',"
				+ "'selectedOptions':[{'idx':6,'cnt':1,'title':'Red','price':'129.00'}]}");
		// With a selected row present the min/max notice is shown in txtProductQty instead.
		assertEquals("Minimum 1, maximum 3", text(R.id.txtProductQty));
		before = lastScript();
		main.findViewById(R.id.option_added_row_minus).performClick();
		assertEquals(before, lastScript());
		main.findViewById(R.id.option_added_row_plus).performClick();
		assertSent("{'selectedOptions':[{'option':[{'idx':6,'cnt':2}]}],'version':'VERSION'}");
		// Tapping the count opens the keypad; 0 is refused with a toast and the keypad stays,
		// while 7 is sent as cnt 7 and the keypad turns INVISIBLE, not GONE.
		touchUp(R.id.option_added_row_count);
		assertEquals(View.VISIBLE, main.findViewById(R.id.option_keypad_layout).getVisibility());
		((TextView) main.findViewById(R.id.option_keypad_edit)).setText("0");
		main.findViewById(R.id.option_keypad_btn_confirm).performClick();
		assertEquals("Please enter numbers only.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, main.findViewById(R.id.option_keypad_layout).getVisibility());
		((TextView) main.findViewById(R.id.option_keypad_edit)).setText("7");
		main.findViewById(R.id.option_keypad_btn_confirm).performClick();
		assertSent("{'selectedOptions':[{'option':[{'idx':6,'cnt':7}]}],'version':'VERSION'}");
		assertEquals(View.INVISIBLE, main.findViewById(R.id.option_keypad_layout).getVisibility());
		// Delete sends only the row's idx, under deleteOptions.
		main.findViewById(R.id.option_added_row_delete).performClick();
		assertSent("{'deleteOptions':[{'option':[{'idx':6}]}],'version':'VERSION'}");
	}

	@Test
	public void pageErrorsRetryOrWarnAndLeavingThePageHidesTheBar() throws Exception {
		openProductPage();
		// Code 449 makes the app ask again with getAppOptionData().
		page.setAppOptionData("{\"code\":449}");
		idle(200);
		assertEquals(script("getAppOptionData()"), lastScript());
		// Code 431 shows the over-limit toast and hides the progress overlay.
		page.setAppOptionData("{\"code\":431}");
		idle(100);
		assertEquals("The quantity is over the limit.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, main.findViewById(R.id.option_progress_layout).getVisibility());

		String other = "http://" + AppRun.server().host() + "/page/cart";
		// A start on a URL outside product detail hides the bar at once, and a later scroll does
		// not bring it back.
		shadowOf(web).getWebViewClient().onPageStarted(web, other, null);
		assertEquals(View.GONE, main.findViewById(R.id.drawerLayout).getVisibility());
		web.scrollTo(0, 3000);
		idle(100);
		assertEquals(View.GONE, main.findViewById(R.id.drawerLayout).getVisibility());
	}
}
