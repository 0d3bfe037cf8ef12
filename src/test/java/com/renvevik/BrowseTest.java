/*
 * Drives BaseActivity under Robolectric against the API that TestSupport.startApi serves. The
 * tests cover search paging, channel and category browsing, long-press choices, Back restoring
 * earlier screens, the error view's retry, and the two formatters. The helpers search, list, child
 * and text work on whichever screen TestSupport.screen returns. list blocks through waitFor until
 * the loaded count appears, so each step waits for its network load.
 */
package com.renvevik;

import static com.renvevik.TestSupport.screen;
import static com.renvevik.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvevik.activity.BaseActivity;
import com.renvevik.fragment.AlbumFragment;
import com.renvevik.fragment.ArtistFragment;
import com.renvevik.fragment.CategoryFragment;
import com.renvevik.fragment.ChannelFragment;
import com.renvevik.fragment.FeedFragment;
import com.renvevik.fragment.PlaylistFragment;
import com.renvevik.fragment.SearchFragment2;
import com.renvevik.util.CountFormatter;
import com.renvevik.util.DurationFormatter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

	private BaseActivity activity;

	/**
	 * Runs before each test, so each test starts from a new activity on the search screen.
	 */
	@Before
	public void startApp() throws Exception {
		TestSupport.startApi();
		activity = TestSupport.start();
	}

	/**
	 * Types into the autocomplete field and presses search, which opens the screen that the
	 * checked radio button selects.
	 */
	static void search(BaseActivity activity, String query) {
		((AutoCompleteTextView) activity.findViewById(R.id.autocomplete)).setText(query);
		activity.findViewById(R.id.search).performClick();
	}

	/** The list of the screen shown, once it holds count items and its load, if any shows, has ended. */
	static AbsListView list(BaseActivity activity, Class<?> screen, int count) throws Exception {
		assertEquals(screen, screen(activity).getClass());
		AbsListView list = (AbsListView) screen(activity).getView().findViewById(R.id.grid);
		View root = (View) list.getParent();
		// The progress bar is looked up among the list's siblings; a screen without one waits on
		// the count alone.
		View progress = child(root, ProgressBar.class);
		// Polls until the count matches and any progress bar is gone, so an exact count also shows
		// that no extra page loaded.
		waitFor(() -> list.getCount() == count && (progress == null || progress.getVisibility() == View.GONE));
		return list;
	}

	static View child(View root, Class<?> type) {
		for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
			View child = ((ViewGroup) root).getChildAt(i);
			// Only views without an id count, so named views of the same type are skipped.
			if (type.isInstance(child) && child.getId() == View.NO_ID) {
				return child;
			}
		}
		return null;
	}

	static String text(AbsListView list, int position, int id) {
		// Builds a new row through the adapter with no recycled view, so rows scrolled out of
		// sight can be read too.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void videoSearchLoadsTheNextPageAtTheListsEnd() throws Exception {
		search(activity, "diary");
		// 25 items is one full page.
		AbsListView list = list(activity, SearchFragment2.class, 25);
		assertEquals("Travel diary: Lofoten", text(list, 0, R.id.title));
		assertEquals("1:35 · 120 views · 3 likes · 3 comments · Anna Berg", text(list, 0, R.id.details));
		assertEquals("2015-01-01", text(list, 0, R.id.titlePublishedAt));
		// Bringing the last row into view makes the scroll listener request page two, which raises
		// the total to 28.
		list.setSelection(24);
		list(activity, SearchFragment2.class, 28);
		assertEquals("Travel diary: Helgeland", text(list, 27, R.id.title));
	}

	@Test
	public void channelSearchOpensAChannelsVideosByPage() throws Exception {
		// The checked radio button makes the next search a channel search.
		activity.findViewById(R.id.radioChannel).performClick();
		search(activity, "travel");
		AbsListView channels = list(activity, ChannelFragment.class, 2);
		assertEquals("Nordic Travel", text(channels, 0, R.id.title));
		assertEquals("2014-05-01", text(channels, 0, R.id.titlePublishedAt));
		// A long press on a channel returns false, so no menu opens.
		assertFalse("a channel is not played", channels.getOnItemLongClickListener().onItemLongClick(channels, null, 0, 0));
		shadowOf(channels).performItemClick(0);
		list(activity, PlaylistFragment.class, 25);
		// A view made again pages with its own buttons.
		Fragment shown = screen(activity);
		// Detaching and reattaching rebuilds the screen's view; the clicks that follow go to the
		// rebuilt view's page buttons.
		activity.getSupportFragmentManager().beginTransaction().detach(shown).attach(shown).commit();
		AbsListView videos = list(activity, PlaylistFragment.class, 25);
		View root = (View) videos.getParent();

		// A page beyond the last gives an empty list, and the unnamed error text stays hidden.
		root.findViewById(R.id.ten).performClick();
		list(activity, PlaylistFragment.class, 0);
		assertEquals("a page past the end is no failure", View.GONE, child(root, TextView.class).getVisibility());

		// The second page holds 5 items, so the bar shows up to page two and hides three and ten.
		root.findViewById(R.id.two).performClick();
		list(activity, PlaylistFragment.class, 5);
		assertEquals("Travel diary: Atlantic Road", text(videos, 0, R.id.title));
		assertEquals(View.VISIBLE, root.findViewById(R.id.two).getVisibility());
		assertEquals(View.GONE, root.findViewById(R.id.three).getVisibility());
		assertEquals(View.GONE, root.findViewById(R.id.ten).getVisibility());
	}

	@Test
	public void categoriesOpenTheirVideos() throws Exception {
		// Opens categories through the options-menu item whose id is its title string.
		shadowOf(activity).clickMenuItem(R.string.menu_categories);
		// The stand-in's fourth category has no pictures: it alone is left out.
		AbsListView categories = list(activity, CategoryFragment.class, 3);
		assertEquals("Travel", text(categories, 0, R.id.title));
		shadowOf(categories).performItemClick(0);
		// Clicking a category opens its videos, 21 of them.
		AbsListView videos = list(activity, FeedFragment.class, 21);
		assertEquals("Travel diary: Lofoten", text(videos, 0, R.id.title));
	}

	@Test
	public void longPressOpensTheOwnersVideosAndTheComments() throws Exception {
		search(activity, "Lofoten");
		// Choice 0 of the long-press dialog opens the owner's videos.
		longPress(list(activity, SearchFragment2.class, 1), 0, 0);
		AbsListView owners = list(activity, AlbumFragment.class, 12);
		assertEquals("one page: no page bar", View.GONE, ((View) screen(activity).getView().findViewById(R.id.one).getParent()).getVisibility());
		// Choice 1 opens the comments of the chosen video.
		longPress(owners, 0, 1);
		AbsListView comments = list(activity, ArtistFragment.class, 3);
		assertEquals("Beautiful light!", text(comments, 0, R.id.title));
		assertEquals("Olav Lie", text(comments, 0, R.id.details));
		// Comment dates show the date and the time split by a bar.
		assertEquals("2015-02-01 | 11:12:13", text(comments, 0, R.id.titlePublishedAt));
	}

	@Test
	public void backShowsTheListAsItWasLeft() throws Exception {
		search(activity, "diary");
		list(activity, SearchFragment2.class, 25).setSelection(24);
		// Page two is loaded first, so the check after Back shows that all 28 items survived.
		longPress(list(activity, SearchFragment2.class, 28), 0, 1);
		list(activity, ArtistFragment.class, 3);
		// Back shows the hidden search results again, still holding both pages, without a new
		// load.
		activity.onBackPressed();
		assertEquals("Travel diary: Lofoten", text(list(activity, SearchFragment2.class, 28), 0, R.id.title));

		// A second Back returns to the first search screen, where a channel search starts.
		activity.onBackPressed();
		activity.findViewById(R.id.radioChannel).performClick();
		search(activity, "nordic");
		shadowOf(list(activity, ChannelFragment.class, 1)).performItemClick(0);
		View root = (View) list(activity, PlaylistFragment.class, 25).getParent();
		root.findViewById(R.id.two).performClick();
		longPress(list(activity, PlaylistFragment.class, 5), 0, 0);
		list(activity, AlbumFragment.class, 18);
		// Back from the owner's videos shows the channel's page two as it was, with its page bar
		// unchanged.
		activity.onBackPressed();
		assertEquals("Travel diary: Atlantic Road", text(list(activity, PlaylistFragment.class, 5), 0, R.id.title));
		View shown = screen(activity).getView();
		assertEquals(View.VISIBLE, shown.findViewById(R.id.one).getVisibility());
		assertEquals(View.VISIBLE, shown.findViewById(R.id.two).getVisibility());
		assertEquals(View.GONE, shown.findViewById(R.id.three).getVisibility());
	}

	private void longPress(AbsListView list, int position, int choice) {
		// The listener must report the press as handled, true, before the dialog it opened is
		// picked from.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, 0));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
	}

	@Test
	public void failedLoadShowsTheErrorViewAndTappingItLoadsAgain() throws Exception {
		String api = System.getProperty("vimeo.api.url");
		// Points the API at port 1 of the loopback address so the search fails; the finally block
		// restores the address before the retry.
		System.setProperty("vimeo.api.url", "http://127.0.0.1:1");
		try {
			search(activity, "diary");
			list(activity, SearchFragment2.class, 0);
		} finally {
			System.setProperty("vimeo.api.url", api);
		}
		// The unnamed TextView beside the list is the error view.
		View error = child((View) screen(activity).getView().findViewById(R.id.grid).getParent(), TextView.class);
		assertEquals(View.VISIBLE, error.getVisibility());
		// Tapping it loads again, now from the restored address, which fills the first page and
		// hides the error.
		error.performClick();
		list(activity, SearchFragment2.class, 25);
		assertEquals(View.GONE, error.getVisibility());
	}

	@Test
	public void formattersFollowTheirRules() {
		assertEquals("999", CountFormatter.format(999));
		assertEquals("1K", CountFormatter.format(1000));
		assertEquals("1.2K", CountFormatter.format(1299));
		assertEquals("3.4M", CountFormatter.format(3400000));
		// Durations switch to h:mm:ss at 3600 seconds, so 3599 stays in m:ss.
		assertEquals("0:00", DurationFormatter.format(0));
		assertEquals("1:05", DurationFormatter.format(65));
		assertEquals("59:59", DurationFormatter.format(3599));
		assertEquals("1:02:05", DurationFormatter.format(3725));
	}
}
