/*
 * Drives a keyword search's product list through the running app and its test server, and checks
 * both the requests the list sends and what it shows. Each test starts the app and searches. It
 * then performs user actions (the more row, the sort and brand popups, the category header) and
 * reads the parameters of each new search request. requery is the shared step: it records how many
 * searches exist, runs the action, waits for one more and asserts that the list shows the answer
 * to the last one. Parameters carried from one action to the next, such as sortCd and brandNm, are
 * checked on every later request.
 */
package cn.com.lorlelin.mobile.category;

import static cn.com.lorlelin.mobile.search.SearchActivityTest.answer;
import static cn.com.lorlelin.mobile.search.SearchActivityTest.assertShown;
import static cn.com.lorlelin.mobile.search.SearchActivityTest.last;
import static cn.com.lorlelin.mobile.search.SearchActivityTest.searches;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.com.lorlelin.mobile.AppRun;
import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.category.header.CategoryFilterView;
import cn.com.lorlelin.mobile.category.header.CategoryHeaderView;
import cn.com.lorlelin.mobile.intro.MainActivity;
import cn.com.lorlelin.mobile.search.SearchActivityTest;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import shopserver.ShopServer.Received;
import skt.tmall.mobile.history.BrowserManager;

/** The product list of a keyword search: each action asks the server again and shows its new answer. */
@RunWith(RobolectricTestRunner.class)
public class CategoryListFragmentTest {

	/**
	 * Depth-first search in child index order. The view itself is tested before its children, so
	 * the root can match. Returns null when no view in the tree is of the type.
	 */
	static <T> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		// The instanceof check inside the loop condition ends the loop at once for a leaf view, so
		// the cast is reached only for a ViewGroup.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Runs an action, waits for the search it sends and for the list to show the server's answer. */
	static Received requery(MainActivity main, Runnable action) throws Exception {
		// The count is taken before the action runs, so only a request sent by the action can end
		// the wait below.
		int before = searches().size();
		action.run();
		assertTrue(AppRun.idleUntil(() -> searches().size() > before, 10000));
		// If the action sends several searches, only the answer to the last one is compared with
		// the list.
		assertShown(main, answer(last()));
		return last();
	}

	/** Row i of the open popup's list, as its adapter makes it. */
	static View popupRow(int listId, int i) {
		// Reads the popup shown most recently, so this must be called after the popup has been
		// opened. The row is built fresh with no convertView, so a click on it reaches listeners
		// the adapter sets on the row itself, not the ListView's item-click listener.
		ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(listId);
		return list.getAdapter().getView(i, null, list);
	}

	@Test
	public void moreSortBrandAndCategoryEachShowTheServersNewAnswer() throws Exception {
		MainActivity main = AppRun.startApp().get();
		CategoryListFragment list = SearchActivityTest.search(main, "fashion");
		JSONObject first = answer(last());
		StickyListHeadersListView listView = list.getView().findViewById(R.id.mListView);
		ListAdapter adapter = listView.getAdapter();
		// The last adapter position holds the more row. Its parent is the list wrapped inside the
		// sticky-header view, which is the list the adapter expects.
		View more = adapter.getView(adapter.getCount() - 1, null, listView.getWrappedList());

		int before = searches().size();
		more.findViewById(R.id.ll_button_more_data).performClick();
		// The second click checks that a double tap sends a single page request; the count check
		// below expects exactly before + 1.
		more.findViewById(R.id.ll_button_more_data).performClick(); // a double tap
		assertTrue(AppRun.idleUntil(() -> searches().size() > before, 10000));
		assertEquals("2", last().param("pageNum"));
		JSONArray page2 = answer(last()).getJSONArray("productList");
		String lastName = page2.getJSONObject(page2.length() - 1).getString("prdNm");
		// The last row is rebuilt on every poll until it shows the last product name of page 2,
		// which proves page 2 was added to the list.
		assertTrue(AppRun.idleUntil(() -> AppRun.visibleTexts(adapter.getView(adapter.getCount() - 1, null, listView.getWrappedList())).contains(lastName), 10000));
		assertEquals(before + 1, searches().size());
		// Rows must equal totalCount halved and rounded up. Integer division gives (7 + 1) / 2 = 4
		// and (8 + 1) / 2 = 4.
		assertEquals((first.getInt("totalCount") + 1) / 2, adapter.getCount());

		// Choosing sort row 1 must send the selSortCd at index 1 of the first answer's selSortList
		// and restart at page 1.
		Received sort = requery(main, () -> {
			find(list.getView(), CategoryFilterView.class).findViewById(R.id.mSortingRoot).performClick();
			popupRow(R.id.mSortingListView, 1).performClick();
		});
		String sortCd = first.getJSONArray("selSortList").getJSONObject(1).getString("selSortCd");
		assertEquals(sortCd, sort.param("sortCd"));
		assertEquals("1", sort.param("pageNum"));

		// The brand filter takes row 2's item and then Apply. The name expected is brandList[2]
		// from the sort answer, and the earlier sortCd must still be sent.
		Received brand = requery(main, () -> {
			find(list.getView(), CategoryFilterView.class).findViewById(R.id.mFilterRoot).performClick();
			popupRow(R.id.mFilterListView, 2).findViewById(R.id.mFilterItem).performClick();
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.mBtnFilterApply).performClick();
		});
		String brandName = answer(sort).getJSONArray("brandList").getJSONObject(2).getString("brandName");
		assertEquals(brandName, brand.param("brandNm"));
		assertEquals(sortCd, brand.param("sortCd"));

		// The header's first category row is taken from the brand answer. Its click must send that
		// row's lCtgrNo and keep the brand and sort chosen before.
		JSONObject row = answer(brand).getJSONArray("categorySrchList").getJSONObject(0);
		Received category = requery(main, () -> find(list.getView(), CategoryHeaderView.class)
				.findViewById(R.id.inflate_product_category_list_item).performClick());
		assertEquals(row.getString("lCtgrNo"), category.param("lCtgrNo"));
		assertEquals(brandName, category.param("brandNm"));
		assertEquals(sortCd, category.param("sortCd"));
		String subRow = answer(category).getJSONArray("categorySrchList").getJSONObject(0).getString("mCtgrNm");
		// The category answer's first sub-category name must appear somewhere in the fragment's
		// view.
		assertTrue(AppRun.idleUntil(() -> AppRun.visibleTexts(list.getView()).contains(subRow), 10000));

		// Takes the first cell of row 0's gallery group. Clicking it loads the product in the
		// in-app browser. startsWith lets the loaded URL carry more after the product's prdDtUrl.
		View cell = ((ViewGroup) adapter.getView(0, null, listView.getWrappedList()).findViewById(R.id.ll_gallery_group)).getChildAt(0);
		cell.performClick();
		String url = shadowOf(BrowserManager.getInstance().getCurrentWebView()).getLastLoadedUrl();
		assertTrue(url, url.startsWith(answer(category).getJSONArray("productList").getJSONObject(0).getString("prdDtUrl")));
	}

	/**
	 * Sorts once, refreshes, then sorts again. The second sort request must carry sortCd and
	 * pageNum exactly once each, with the code from the row clicked.
	 */
	@Test
	public void aSortAfterARefreshSendsSortAndPageOnce() throws Exception {
		MainActivity main = AppRun.startApp().get();
		CategoryListFragment list = SearchActivityTest.search(main, "shirt");
		requery(main, () -> {
			find(list.getView(), CategoryFilterView.class).findViewById(R.id.mSortingRoot).performClick();
			popupRow(R.id.mSortingListView, 1).performClick();
		});
		StickyListHeadersListView listView = list.getView().findViewById(R.id.mListView);
		ListAdapter before = listView.getAdapter();
		list.getView().findViewById(R.id.btnRefresh0).performClick();
		// Waits both for the refresh to replace the adapter and for no layout to be pending, so
		// the filter view found next belongs to the refreshed list.
		assertTrue(AppRun.idleUntil(() -> listView.getAdapter() != before && !listView.isLayoutRequested(), 10000));
		Received sort = requery(main, () -> {
			find(list.getView(), CategoryFilterView.class).findViewById(R.id.mSortingRoot).performClick();
			popupRow(R.id.mSortingListView, 2).performClick();
		});
		// The limit -1 keeps trailing empty pieces, so the piece count minus one is the number of
		// matches even at the end of the query. For example, "a=1&sortCd=2" splits into 2 pieces,
		// giving 1.
		assertEquals(sort.query, 1, sort.query.split("sortCd=", -1).length - 1);
		assertEquals(sort.query, 1, sort.query.split("pageNum=", -1).length - 1);
		assertEquals(answer(sort).getJSONArray("selSortList").getJSONObject(2).getString("selSortCd"), sort.param("sortCd"));
	}
}
