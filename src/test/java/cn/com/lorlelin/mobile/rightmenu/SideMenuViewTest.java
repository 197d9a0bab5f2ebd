/*
 * Tests the left side menu. Opening the menu and tapping a second-level category shows its third
 * level. Choosing an entry there sends a search with that category's number, shows the product
 * list, closes the menu and sends an analytics hit each time. A node without a link shows no new
 * dialog. A separate test builds the category tree from a flat JSON array with loadCategories,
 * restoring the shared static list afterwards.
 */
package cn.com.lorlelin.mobile.rightmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import com.google.android.gms.analytics.GoogleAnalytics;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.com.lorlelin.mobile.AppRun;
import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.category.CategoryListFragment;
import cn.com.lorlelin.mobile.gnb.GnbTopTest;
import cn.com.lorlelin.mobile.home.MenuNode;
import cn.com.lorlelin.mobile.intro.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class SideMenuViewTest {

	/**
	 * Depth-first search for the first TextView whose text equals the given text exactly. The root
	 * is checked before its children. Returns null when nothing matches.
	 */
	static View withText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = withText(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void categoryChosenInTheLeftMenuOpensItsProductList() {
		// The tracker's sent list records hits. Its size is taken before the app starts so that
		// only this test's hits are counted at the end.
		List<Map<String, String>> hits = GoogleAnalytics.getInstance(AppRun.pointAtServer()).newTracker("UA-XXXXXXXX-X").sent;
		int before = hits.size();
		MainActivity main = GnbTopTest.startMain(null);
		main.findViewById(R.id.searchbar_btn_menu).performClick();
		View menu = main.findViewById(R.id.openMenuContainer);
		assertTrue(OpenMenuManager.getInstance().isLeftMenuOpen());

		// Taps by finger: the second level opens its third, whose entry loads its product list.
		View women = (View) withText(menu, "Women").getParent();
		AppRun.tap(women);
		assertEquals(View.VISIBLE, ((View) women.getTag()).getVisibility());
		// Used as an index below: get(searches) is the first search request sent after the Coats
		// tap.
		int searches = AppRun.server().received("/api/search/searchTotal.do").size();
		AppRun.tap(withText(menu, "Coats"));
		// Waits until the pager's last item is a CategoryListFragment whose view shows a product
		// named Trench Coat.
		assertTrue(AppRun.idleUntil(() -> main.getPagerAdapter().getLastItem() instanceof CategoryListFragment
				&& withText(main.getPagerAdapter().getLastItem().getView(), "Trench Coat") != null, 10000));
		assertEquals("212", AppRun.server().received("/api/search/searchTotal.do").get(searches).param("sCtgrNo"));
		assertFalse(OpenMenuManager.getInstance().isLeftMenuOpen());

		// Chosen again from the reopened menu, it is reported as a category again.
		main.findViewById(R.id.searchbar_btn_menu).performClick();
		AppRun.tap(withText(menu, "Coats"));
		// Only hits whose event label (&el) matches are counted. The two Coats choices must give
		// exactly 2 hits.
		assertEquals(2, hits.subList(before, hits.size()).stream().filter(hit -> "Category>Large category".equals(hit.get("&el"))).count());
	}

	@Test
	public void aCategoryWithoutALinkRequestsNothing() {
		GnbTopTest.startMain(null);
		Dialog shown = ShadowDialog.getLatestDialog();
		// A node with only price and imageUrl set. openCategory must show no new dialog, so the
		// latest dialog must still be the same object after idling.
		MenuNode coats = new MenuNode();
		coats.price = "Coats";
		coats.imageUrl = "212";
		SideMenuView.openCategory(coats, true);
		AppRun.idleFor(1000);

		assertSame(shown, ShadowDialog.getLatestDialog());
	}

	@Test
	public void dispRnkLeadingDigitGivesTheDepthAndParentsComeFirst() throws Exception {
		// categories is static and shared. It is cleared here so loadCategories builds a new tree,
		// and it is put back in the finally block even when an assertion fails.
		List<MenuNode> appTree = SideMenuView.categories; // static: put back for the tests that follow
		SideMenuView.categories = null;
		try {
			// Home has ctgrLv 2 but dispRnk 102. Its leading 1 places it at the top level, which
			// gives 2 top entries, Fashion then Home. Dresses (301) comes before its parent Women
			// (201) in the array, so only Coats ends up under Women.
			SideMenuView.loadCategories(new JSONArray("["
					+ "{ctgrNo:20, hgCtgrNo:0, ctgrNm:'Fashion', ctgrLv:'1', dispRnk:'101'},"
					+ "{ctgrNo:211, hgCtgrNo:21, ctgrNm:'Dresses', ctgrLv:'3', dispRnk:'301'},"
					+ "{ctgrNo:21, hgCtgrNo:20, ctgrNm:'Women', ctgrLv:'2', dispRnk:'201'},"
					+ "{ctgrNo:212, hgCtgrNo:21, ctgrNm:'Coats', ctgrLv:'3', dispRnk:'302'},"
					+ "{ctgrNo:30, hgCtgrNo:0, ctgrNm:'Home', ctgrLv:'2', dispRnk:'102'}]"));
			assertEquals(2, SideMenuView.categories.size());
			MenuNode fashion = SideMenuView.categories.get(0);
			assertEquals("Home", SideMenuView.categories.get(1).price);
			assertEquals(1, fashion.getChildren().size());
			assertEquals("Women", fashion.getChildren().get(0).price);
			// Dresses came before its parent and is dropped.
			assertEquals(1, fashion.getChildren().get(0).getSubItems().size());
			assertEquals("Coats", fashion.getChildren().get(0).getSubItems().get(0).price);
		} finally {
			SideMenuView.categories = appTree;
		}
	}
}
