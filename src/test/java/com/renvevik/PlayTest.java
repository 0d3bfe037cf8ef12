/*
 * Plays search results and checks that each tap starts a view intent for the video's link. The
 * test then checks that the last-viewed screen lists each played video once, most recent first. It
 * also checks that pressing back closes that screen's cursor.
 */
package com.renvevik;

import static com.renvevik.BrowseTest.list;
import static com.renvevik.BrowseTest.search;
import static com.renvevik.BrowseTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.widget.AbsListView;

import com.renvevik.activity.BaseActivity;
import com.renvevik.fragment.SearchFragment2;
import com.renvevik.fragment.VideoListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {

	/**
	 * Each call consumes the next started intent, so it must follow exactly one tap.
	 */
	private void assertPlays(BaseActivity activity, String link) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(link, intent.getDataString());
	}

	@Test
	public void playedVideosAreListedInLastViewedNewestFirstOnce() throws Exception {
		// Search results come from the API server, so it has to be running before the activity
		// starts.
		TestSupport.startApi();
		BaseActivity activity = TestSupport.start();
		search(activity, "diary");
		AbsListView results = list(activity, SearchFragment2.class, 25);
		int[] taps = {0, 1, 0};
		for (int position : taps) {
			shadowOf(results).performItemClick(position);
			assertPlays(activity, "https://vimeo.com/" + (position + 1));
		}

		shadowOf(activity).clickMenuItem(R.string.menu_last_viewed);
		// Three plays of two videos give two rows. Position 0 was tapped last, so Lofoten comes
		// first.
		AbsListView lastViewed = list(activity, VideoListFragment.class, 2);
		assertEquals("Travel diary: Lofoten", text(lastViewed, 0, R.id.title));
		assertEquals("Travel diary: Bergen", text(lastViewed, 1, R.id.title));
		shadowOf(lastViewed).performItemClick(1);
		assertPlays(activity, "https://vimeo.com/2");
		// The cursor is read before pressing back, because leaving the screen closes it.
		Cursor rows = ((CursorAdapter) lastViewed.getAdapter()).getCursor();
		activity.onBackPressed();
		assertTrue("Back closes the list's cursor", rows.isClosed());
	}
}
