/*
 * Tests the search screen and the keyword search MainActivity runs on its result. The static
 * helpers make up the path the other test classes reuse. openSearch starts SearchActivity from the
 * top bar's intent, and the test sets or picks a keyword. returnResult lets the screen finish and
 * hands its result back to MainActivity, which sends the search. searches, last and answer then
 * read the requests the test server recorded, and assertShown checks that the product list matches
 * what the server answers. Requests marked replay= are the tests' own reissues and are always left
 * out of the counts.
 */
package cn.com.lorlelin.mobile.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import cn.com.lorlelin.mobile.AppRun;
import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.category.CategoryListFragment;
import cn.com.lorlelin.mobile.intro.MainActivity;
import shopserver.ShopServer.Received;

/** The search screen, started from the top bar, and the keyword search MainActivity runs on its result. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	public static final String SEARCH = "/api/search/searchTotal.do";

	/** A tap on the top bar's search input: the SearchActivity it asked for (request 78), with its popular tab loaded. */
	static ActivityController<SearchActivity> openSearch(MainActivity main) {
		// Robolectric does not start the activity itself; the request is taken from the shadow's
		// queue and built by hand with the same intent.
		main.findViewById(R.id.searchbar_btn_input).performClick();
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(78, started.requestCode);
		ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class, started.intent).setup();
		// Waits, for up to 10 seconds, until the progress view is no longer visible, which means
		// the popular tab's data has arrived.
		assertTrue(AppRun.idleUntil(() -> search.get().findViewById(R.id.progress).getVisibility() != TextView.VISIBLE, 10000));
		return search;
	}

	/** The board's close (300 ms later) and its result handed to MainActivity. */
	static void returnResult(MainActivity main, ActivityController<SearchActivity> search) {
		// The board finishes 300 ms after its choice, so the main looper is advanced by that much
		// before the finishing check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertTrue(search.get().isFinishing());
		ShadowActivity result = shadowOf(search.get());
		// Passes the screen's result code and data to MainActivity under the original request
		// intent, as the system would deliver it.
		shadowOf(main).receiveResult(search.getIntent(), result.getResultCode(), result.getResultIntent());
	}

	/** Types a keyword in the search screen, presses search and waits for the product list. */
	public static CategoryListFragment search(MainActivity main, String keyword) throws Exception {
		ActivityController<SearchActivity> search = openSearch(main);
		((EditText) search.get().findViewById(R.id.searchboard_input_edit)).setText(keyword);
		search.get().findViewById(R.id.searchboard_btn_search).performClick();
		// Counted before the result is returned, because MainActivity sends the search only on
		// that result.
		int before = searches().size();
		returnResult(main, search);
		assertTrue(AppRun.idleUntil(() -> searches().size() > before, 10000));
		assertShown(main, answer(last()));
		return (CategoryListFragment) main.getPagerAdapter().getLastItem();
	}

	/** The app's product searches (not the tests' own replays). */
	public static List<Received> searches() {
		// A request whose query holds replay= came from answer below, not from the app.
		return AppRun.server().received(SEARCH).stream().filter(r -> !r.query.contains("replay=")).collect(Collectors.toList());
	}

	public static Received last() {
		// Throws if the app has sent no search yet.
		List<Received> all = searches();
		return all.get(all.size() - 1);
	}

	/** What the server answered to that request: the request sent again. */
	public static JSONObject answer(Received r) throws Exception {
		// Sends the same path and query again, marked with replay=1 so that searches() skips it,
		// and takes the "response" object the server returns for it.
		return new JSONObject(AppRun.load("http://" + AppRun.server().host() + r.path + "?" + r.query + "&replay=1")).getJSONObject("response");
	}

	/** The last page is a product list whose first product shown is the answer's first. */
	public static void assertShown(MainActivity main, JSONObject answer) throws Exception {
		// Compares only the first product's name; the name is also the failure message, so a
		// mismatch shows what was expected.
		String first = answer.getJSONArray("productList").getJSONObject(0).getString("prdNm");
		assertTrue(first, AppRun.idleUntil(() -> main.getPagerAdapter().getLastItem() instanceof CategoryListFragment
				&& first.equals(((TextView) main.getPagerAdapter().getLastItem().getView().findViewById(R.id.mListView)
						.findViewById(R.id.txtProductName)).getText().toString()), 10000));
	}

	@Test
	public void aTypedSearchEndsOnTheServersProductList() throws Exception {
		MainActivity main = AppRun.startApp().get();
		ActivityController<SearchActivity> search = openSearch(main);
		EditText input = search.get().findViewById(R.id.searchboard_input_edit);
		// The board opens with the keyword the intent carries already in its input.
		assertEquals(search.getIntent().getStringExtra("INTENT_SEARCH_KEYWORD"), input.getText().toString());

		input.setText("fash");
		Button suggestion = search.get().findViewById(R.id.recommend_word0);
		// the answer for "fash", not one for the keyword the board opened with
		AppRun.idleUntil(() -> suggestion.getText().toString().toLowerCase().contains("fash"), 10000);
		assertTrue(AppRun.idleUntil(suggestion::isEnabled, 10000));
		String word = suggestion.getText().toString();
		assertEquals("fashion", word.toLowerCase());
		Spanned text = (Spanned) suggestion.getText();
		// The first colour span marks the typed part of the suggestion, and it must cover exactly
		// "fash".
		ForegroundColorSpan typed = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
		assertEquals("fash", text.subSequence(text.getSpanStart(typed), text.getSpanEnd(typed)).toString().toLowerCase());

		suggestion.performClick();
		// Choosing a suggestion labels the result "autocomplete"; a recent row gives "recent"
		// further down.
		assertEquals("autocomplete", shadowOf(search.get()).getResultIntent().getStringExtra("searchTypeLog"));
		int before = searches().size();
		returnResult(main, search);
		assertTrue(AppRun.idleUntil(() -> searches().size() > before, 10000));
		assertEquals(word, last().param("kwd"));
		JSONObject answer = answer(last());
		assertShown(main, answer);
		// The answer's totalCount must appear among the list page's visible texts.
		assertTrue(AppRun.visibleTexts(main.getPagerAdapter().getLastItem().getView()).contains(answer.getString("totalCount")));
		assertEquals(word, ((TextView) main.findViewById(R.id.searchbar_btn_input)).getText().toString());
		assertEquals(word, RecentSearchManager.getInstance().getRecentSearches().get(0).getKeyword());
	}

	@Test
	public void aBlankKeywordAlertsAndARecentRowSearchesItsKeyword() throws Exception {
		MainActivity main = AppRun.startApp().get();
		search(main, "coat");
		ActivityController<SearchActivity> search = openSearch(main);
		((EditText) search.get().findViewById(R.id.searchboard_input_edit)).setText("  ");
		search.get().findViewById(R.id.searchboard_btn_search).performClick();
		TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.txtAlertMessage);
		assertEquals(main.getString(R.string.message_no_search_data), message.getText().toString());
		assertFalse(search.get().isFinishing());

		ListView recent = search.get().findViewById(R.id.search_listview_last);
		// The earlier search for "coat" sits at the top of the recent list.
		assertEquals("coat", ((TextView) recent.getChildAt(0).findViewById(R.id.search_row_keyword)).getText().toString());
		recent.getChildAt(0).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(search.get()).getResultCode());
		assertEquals("recent", shadowOf(search.get()).getResultIntent().getStringExtra("searchTypeLog"));
		int before = searches().size();
		returnResult(main, search);
		assertTrue(AppRun.idleUntil(() -> searches().size() > before, 10000));
		assertEquals("coat", last().param("kwd"));
	}
}
