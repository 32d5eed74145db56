/*
 * Opens the logged-in badges tab and lists badge names from the inner row and from the grid, with
 * a star marking an image that finished loading. The row must hold the user's badges and the grid
 * all five, with stars only on the badges the user holds. It also checks the initial label of
 * AllBadgeTestActivity.
 */
package me.neo.boxbox.controller;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.neo.boxbox.BoxboxTestCase;
import me.neo.boxbox.R;
import me.neo.boxbox.customview.SuperRemoteImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BadgesTabTest extends BoxboxTestCase {

	/** Each badge's name, with a star when its image was loaded. */
	private static List<String> badges(ViewGroup group) {
		// Each child is assumed to be a ViewGroup holding both views; for example, a loaded Newbie
		// gives "Newbie*".
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < group.getChildCount(); i++) {
			ViewGroup item = (ViewGroup) group.getChildAt(i);
			names.add(((TextView) item.findViewById(R.id.badge_item_text)).getText()
					+ (((SuperRemoteImageView) item.findViewById(R.id.badge_item_image)).image_loaded ? "*" : ""));
		}
		return names;
	}

	@Test
	public void userBadgesInTheRowAndAllInTheGridObtainedOnesWithImage() throws Exception {
		login();
		RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
		// Child 3 of the tab widget is the badges tab.
		RootActivity.tab_host.getTabWidget().getChildAt(3).performClick();
		BadgeActivity tab = (BadgeActivity) root.getLocalActivityManager().getActivity(context().getString(R.string.badges));
		// Waits for five grid cells and seven pieces after splitting the joined lists on "*".
		// Seven pieces means six stars, three in the row and three in the grid, so every expected
		// image has loaded. The -1 limit keeps trailing empty pieces, so a star at the very end
		// still counts.
		waitFor(() -> tab.findViewById(R.id.badge_list_grid_view) != null
				&& ((GridView) tab.findViewById(R.id.badge_list_grid_view)).getChildCount() == 5
				&& (badges(tab.findViewById(R.id.badge_innerlayout)) + "" + badges(tab.findViewById(R.id.badge_list_grid_view)))
						.split("\\*", -1).length == 7);

		assertEquals(Arrays.asList("Newbie*", "Coffee Lover*", "Explorer*"), badges(tab.findViewById(R.id.badge_innerlayout)));
		// Grid order is the full badge list, and badges the user lacks carry no star.
		assertEquals(Arrays.asList("Newbie*", "Coffee Lover*", "Night Owl", "Explorer*", "Big Spender"),
				badges(tab.findViewById(R.id.badge_list_grid_view)));
	}

	@Test
	public void badgeTestScreenOpens() {
		AllBadgeTestActivity screen = Robolectric.setupActivity(AllBadgeTestActivity.class);
		assertEquals("not yet called", ((TextView) screen.findViewById(R.id.tv)).getText().toString());
	}
}
