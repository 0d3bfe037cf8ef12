/*
 * Checks the startup screen, menu navigation with back, and the content provider's URI contract.
 * The provider test uses the application's resolver, so no activity is needed. It covers inserts,
 * unique names, id-narrowed update and delete, MIME types and unknown tables.
 */
package com.renvevik;

import static com.renvevik.TestSupport.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.renvevik.activity.BaseActivity;
import com.renvevik.db.MyProvider;
import com.renvevik.fragment.CategoryFragment;
import com.renvevik.fragment.FavoriteFragment;
import com.renvevik.fragment.SearchFragment;
import com.renvevik.fragment.VideoListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startsOnSearchAndTheMenuOpensEachScreen() throws Exception {
		TestSupport.startApi();
		BaseActivity activity = TestSupport.start();
		assertTrue(screen(activity) instanceof SearchFragment);
		// The two arrays pair up by index: each menu item should show the matching fragment class.
		int[] items = {R.string.menu_categories, R.string.menu_last_viewed, R.string.menu_favorites, R.string.menu_search};
		Class<?>[] screens = {CategoryFragment.class, VideoListFragment.class, FavoriteFragment.class, SearchFragment.class};
		for (int i = 0; i < items.length; i++) {
			// clickMenuItem returns true only when the menu handled the item.
			assertTrue(shadowOf(activity).clickMenuItem(items[i]));
			assertEquals(screens[i], screen(activity).getClass());
		}
		// Back undoes the last menu change, returning to the favorites screen rather than the
		// first search screen.
		activity.onBackPressed();
		assertEquals(FavoriteFragment.class, screen(activity).getClass());
	}

	@Test
	public void providerServesItsTablesByUri() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues values = new ContentValues();
		values.put("playlist_name", "Trips");
		Uri one = resolver.insert(MyProvider.PLAYLIST_URI, values);
		// An insert returns the table URI with the new row's id appended.
		assertEquals(ContentUris.withAppendedId(MyProvider.PLAYLIST_URI, ContentUris.parseId(one)), one);
		// A second row with the same name is refused, and insert returns null.
		assertNull("playlist_name is UNIQUE", resolver.insert(MyProvider.PLAYLIST_URI, values));
		values.put("playlist_name", "Music");
		resolver.insert(MyProvider.PLAYLIST_URI, values);

		try (Cursor all = resolver.query(MyProvider.PLAYLIST_URI, null, null, null, "_id")) {
			assertEquals(2, all.getCount());
		}
		values.put("playlist_name", "Journeys");
		String either = "playlist_name = ? OR playlist_name = ?";
		// The selection matches both rows, but the id in the URI limits the update to one row.
		assertEquals("an item's Uri narrows the whole selection", 1,
				resolver.update(one, values, either, new String[] {"Music", "Trips"}));
		try (Cursor row = resolver.query(one, new String[] {"playlist_name"}, null, null, null)) {
			assertTrue(row.moveToFirst());
			assertEquals("Journeys", row.getString(0));
			assertEquals(1, row.getCount());
		}
		// Music and Journeys both match, but only the id's row is deleted, so one playlist
		// remains.
		assertEquals(1, resolver.delete(one, either, new String[] {"Music", "Journeys"}));
		try (Cursor all = resolver.query(MyProvider.PLAYLIST_URI, null, null, null, null)) {
			assertEquals(1, all.getCount());
		}
		values = new ContentValues();
		values.put("name", "storm");
		// Inserting a query and deleting through the returned URI removes exactly that row.
		assertEquals(1, resolver.delete(resolver.insert(MyProvider.SEARCH_URI, values), null, null));

		// Table URIs get a dir MIME type and id URIs get an item type.
		assertEquals("vnd.android.cursor.dir/vnd.endcodedev.all_last_view", resolver.getType(MyProvider.LAST_VIEW_URI));
		assertEquals("vnd.android.cursor.item/vnd.endcodedev.single_favorite",
				resolver.getType(ContentUris.withAppendedId(MyProvider.FAVORITE_URI, 3)));
		try {
			// A path that names no table makes query throw IllegalArgumentException.
			resolver.query(Uri.withAppendedPath(MyProvider.BASE_URI, "table_unknown"), null, null, null, null);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}
}
