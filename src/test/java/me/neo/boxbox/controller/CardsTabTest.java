/*
 * Walks the logged-in card tab from the category list, through the merchant search and a
 * category's merchant grid, to CardPagerActivity's card pages. Rows are built straight from the
 * adapter with no convertView, so reading texts does not depend on what the list has laid out.
 * Taps use performItemClick with the row index as both position and id. Each merchant tap starts
 * CardPagerActivity, which pagesOf builds from the started intent.
 */
package me.neo.boxbox.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.TextView;

import me.neo.boxbox.BoxboxTestCase;
import me.neo.boxbox.R;
import me.neo.boxbox.controller.fragment.CategoryListFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class CardsTabTest extends BoxboxTestCase {

	private static String rowText(AbsListView list, int row, int text_id) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(text_id)).getText().toString();
	}

	private static void tap(AbsListView list, int row) {
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

	/** Opens the merchant's pages as the tap asked for them. */
	private static CardPagerActivity pagesOf(CardActivity tab) {
		// Each call consumes the oldest unread started intent, so pagesOf calls must match
		// merchant taps one for one.
		Intent intent = shadowOf(tab).getNextStartedActivity();
		assertEquals(CardPagerActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(CardPagerActivity.class, intent).setup().get();
	}

	@Test
	public void categoriesSearchGridAndCardPages() throws Exception {
		login();
		ActivityController<RootActivity> started = Robolectric.buildActivity(RootActivity.class).setup();
		RootActivity root = started.get();
		// Tab 0 is the card tab; setCurrentTab starts it without a click.
		RootActivity.tab_host.setCurrentTab(0);
		CardActivity tab = (CardActivity) root.getLocalActivityManager().getActivity(context().getString(R.string.card));
		waitFor(() -> tab.findViewById(R.id.list_categorylist) != null
				&& ((AbsListView) tab.findViewById(R.id.list_categorylist)).getCount() >= 3);
		AbsListView list = tab.findViewById(R.id.list_categorylist);
		int categories = list.getCount();
		assertEquals("Food and Drink", rowText(list, 0, R.id.text_categoryitem));
		// The last category row reads the all string.
		assertEquals(context().getString(R.string.all), rowText(list, categories - 1, R.id.text_categoryitem));

		// Typed until the merchants of every category have arrived.
		EditText search = tab.findViewById(R.id.edit_text_categorylist);
		// setText runs again on every poll, because a search typed before all merchants have
		// arrived does not switch the list to MerchantListAdapter. The mixed-case "cOFFEE h" must
		// still match Coffee House.
		waitFor(() -> { search.setText("cOFFEE h");
				return list.getAdapter() instanceof CategoryListFragment.MerchantListAdapter; });
		assertEquals(1, list.getCount());
		assertEquals("Coffee House", rowText(list, 0, R.id.text_categoryitem));
		// Once the merchant adapter is in place, filtering takes effect immediately on setText.
		search.setText("lOTUS");
		assertEquals("Lotus Nails", rowText(list, 0, R.id.text_categoryitem));
		// Back from a card page opened from the search list, the tabs show again.
		tap(list, 0);
		pagesOf(tab);
		View first_tab = RootActivity.tab_host.getTabWidget().getChildAt(0);
		// Opening a card page hides the tab widget; pausing and resuming the root shows it again.
		assertEquals(View.GONE, first_tab.getVisibility());
		started.pause().resume();
		assertEquals(View.VISIBLE, first_tab.getVisibility());
		// "Qx" matches nothing, so the list holds a single row with the not_found string.
		search.setText("Qx");
		assertEquals(1, list.getCount());
		assertEquals(context().getString(R.string.not_found), rowText(list, 0, R.id.text_categoryitem));
		tab.findViewById(R.id.button_categorylist).performClick();
		// The button restores the full category list, with the same count as before searching.
		assertEquals(categories, list.getCount());

		tap(list, 0);
		// Category 0, Food and Drink, opens a grid of three merchants. Cell order is not assumed,
		// so positions are found by name.
		waitFor(() -> tab.findViewById(R.id.grid_merchantgrid) != null
				&& ((AbsListView) tab.findViewById(R.id.grid_merchantgrid)).getCount() == 3);
		AbsListView grid = tab.findViewById(R.id.grid_merchantgrid);
		Adapter cells = grid.getAdapter();
		int coffee = -1, bakery = -1;
		for (int i = 0; i < cells.getCount(); i++) {
			String name = rowText(grid, i, R.id.text_merchantgriditem);
			if (name.equals("Coffee House")) coffee = i;
			if (name.equals("Bakery Corner")) bakery = i;
		}

		tap(grid, coffee);
		CardPagerActivity pages = pagesOf(tab);
		ViewPager pager = pages.findViewById(R.id.pager);
		waitFor(() -> pager.getAdapter() != null);
		// Coffee House: stamp (13 stamps, 10 a card: two sub-cards), vip, point and price cards.
		assertEquals(5, pager.getAdapter().getCount());
		// When cards exist, the no-card notice stays GONE.
		assertEquals(View.GONE, pages.findViewById(R.id.card_no_card).getVisibility());
		waitFor(() -> pager.getChildCount() > 0);
		// The first page is a WebView whose loaded HTML contains card_wrapper.
		assertTrue(shadowOf((WebView) pager.getChildAt(0)).getLastLoadDataWithBaseURL().data.contains("card_wrapper"));

		tap(grid, bakery);
		CardPagerActivity none = pagesOf(tab);
		// Bakery Corner has no card, so the notice turns visible with some text.
		waitFor(() -> none.findViewById(R.id.card_no_card).getVisibility() == View.VISIBLE);
		assertTrue(((TextView) none.findViewById(R.id.card_no_card)).getText().length() > 0);

		((EditText) tab.findViewById(R.id.edit_text_merchantgrid)).setText("bAK");
		// The grid's search filters the same adapter in place, so cells, read before, now counts
		// just one.
		assertEquals(1, cells.getCount());
		assertEquals("Bakery Corner", rowText(grid, 0, R.id.text_merchantgriditem));
	}
}
