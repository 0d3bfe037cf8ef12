/*
 * Drives the favorites screen through its spinner, dialogs and list with a fixed data set: two
 * playlists and four favorites, one of them in no playlist. The setup writes that data through the
 * content provider and opens the screen from the menu. Each test then acts the way a user would
 * and checks the outcome in what is displayed, in the provider's tables and in started intents.
 * Playlist edits reload the screen after a delay, so those tests poll the spinner while moving the
 * main looper's clock forward.
 */
package com.renvevik;

import static com.renvevik.BrowseTest.list;
import static com.renvevik.BrowseTest.text;
import static com.renvevik.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.CursorAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.renvevik.activity.BaseActivity;
import com.renvevik.db.MyProvider;
import com.renvevik.fragment.FavoriteFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavoriteTest {

	/**
	 * A new activity is set for every test in the setup method, so no state carries over between
	 * tests.
	 */
	private BaseActivity activity;

	/**
	 * Inserts one favorite through the provider. The stream value is the link that a tap opens.
	 * The two positions set the row's order in the all-videos list and within its playlist; the
	 * tests below expect lists sorted by them.
	 */
	private void favorite(String id, String name, String playlist, int positionVideo, int positionPlaylist) {
		ContentValues values = new ContentValues();
		values.put("track_id", id);
		values.put("track_name", name);
		values.put("stream", "https://vimeo.com/" + id);
		values.put("publishedAt", "2015-01-0" + id);
		values.put("playlist_name", playlist);
		values.put("position_video", positionVideo);
		values.put("position_playlist", positionPlaylist);
		activity.getContentResolver().insert(MyProvider.FAVORITE_URI, values);
	}

	/**
	 * The playlists go in before the favorites, and the spinner expects them in this order, Trips
	 * then Music. Oslo has no playlist, so it can only appear under "All videos".
	 */
	@Before
	public void addFavoritesAndOpenThem() {
		activity = TestSupport.start();
		for (String playlist : new String[] {"Trips", "Music"}) {
			ContentValues values = new ContentValues();
			values.put("playlist_name", playlist);
			activity.getContentResolver().insert(MyProvider.PLAYLIST_URI, values);
		}
		favorite("1", "Lofoten", "Trips", 3, 1);
		favorite("2", "Bergen", "Trips", 1, 0);
		favorite("3", "Tromso", "Music", 2, 0);
		favorite("4", "Oslo", null, 0, 0);
		// Idling the looper lets the menu's fragment transaction run before any test looks up the
		// screen.
		shadowOf(activity).clickMenuItem(R.string.menu_favorites);
		TestSupport.idle();
	}

	private Spinner spinner() {
		return (Spinner) activity.findViewById(R.id.spinnerPlaylist);
	}

	/**
	 * Reads the title of the first names.length rows in order and fails unless they match names
	 * exactly; this checks ordering as well as content.
	 */
	private List<String> shown(String... names) throws Exception {
		AbsListView list = list(activity, FavoriteFragment.class, names.length);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < names.length; i++) {
			titles.add(text(list, i, R.id.title));
		}
		assertEquals(Arrays.asList(names), titles);
		return titles;
	}

	/**
	 * Position 0 is "All videos"; the playlists follow, starting at 1.
	 */
	private void choose(int position) {
		spinner().setSelection(position);
		TestSupport.idle();
	}

	/**
	 * Clicks a screen button and returns the newest alert dialog. The idle lets the dialog be
	 * shown before it is fetched.
	 */
	private AlertDialog dialogOf(int button) {
		activity.findViewById(button).performClick();
		TestSupport.idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Presses the positive button, then idles so the dialog's handler and any follow-up UI work
	 * run.
	 */
	private void ok(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
	}

	/** Waits for the screen's reload, one second after a playlist changed. */
	private void waitForPlaylists(String... names) throws Exception {
		// Each poll moves the main looper forward one simulated second so the delayed reload can
		// fire. The poll ends when the spinner entries equal names exactly, in order.
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			List<String> shown = new ArrayList<String>();
			for (int i = 0; i < spinner().getCount(); i++) {
				shown.add((String) spinner().getItemAtPosition(i));
			}
			return shown.equals(Arrays.asList(names));
		});
	}

	/**
	 * Counts the rows matching a raw where clause; try-with-resources closes the cursor even when
	 * an assertion fails.
	 */
	private int count(Uri uri, String where) {
		try (Cursor cursor = activity.getContentResolver().query(uri, null, where, null, null)) {
			return cursor.getCount();
		}
	}

	@Test
	public void playlistsListTheirVideosInOrderAndPlayThem() throws Exception {
		waitForPlaylists("All videos", "Trips", "Music");
		// Sorted by position_video, all favorites read Oslo 0, Bergen 1, Tromso 2, Lofoten 3.
		shown("Oslo", "Bergen", "Tromso", "Lofoten");
		// The cursor is kept before switching playlists so the test can check that the switch
		// closes it.
		Cursor allVideos = ((CursorAdapter) ((ListView) activity.findViewById(R.id.grid)).getAdapter()).getCursor();
		choose(1);
		// Within Trips, position_playlist gives Bergen 0 and Lofoten 1.
		shown("Bergen", "Lofoten");
		assertTrue("the list left has its cursor closed", allVideos.isClosed());
		shadowOf((ListView) activity.findViewById(R.id.grid)).performItemClick(1);
		assertEquals("https://vimeo.com/1", shadowOf(activity).getNextStartedActivity().getDataString());
		assertEquals(1, count(MyProvider.LAST_VIEW_URI, "track_name = 'Lofoten'"));
	}

	@Test
	public void renameRefusesAnUnchangedOrEmptyName() throws Exception {
		choose(1);
		// The expected toasts show that the name is trimmed: "Trips " counts as unchanged, and a
		// blank name counts as empty.
		String[] refused = {"Trips ", "  "};
		int[] messages = {R.string.msg_nothing_update, R.string.msg_cannot_edit_empty_filed};
		for (int i = 0; i < refused.length; i++) {
			AlertDialog dialog = dialogOf(R.id.favoriteRename);
			((EditText) dialog.findViewById(R.id.titleEdit)).setText(refused[i]);
			ok(dialog);
			assertEquals(activity.getString(messages[i]), ShadowToast.getTextOfLatestToast());
		}
		AlertDialog dialog = dialogOf(R.id.favoriteRename);
		// After the two refusals, the dialog still opens with the stored name.
		assertEquals("Trips", ((EditText) dialog.findViewById(R.id.titleEdit)).getText().toString());
		((EditText) dialog.findViewById(R.id.titleEdit)).setText("Journeys");
		ok(dialog);
		waitForPlaylists("All videos", "Journeys", "Music");
		// The rename also moves the playlist's two favorites to the new name.
		assertEquals(2, count(MyProvider.FAVORITE_URI, "playlist_name = 'Journeys'"));
		shown("Bergen", "Lofoten");
	}

	@Test
	public void deleteTakesTheVideosOnlyWhenChecked() throws Exception {
		choose(1);
		AlertDialog dialog = dialogOf(R.id.favoriteDelete);
		((CheckBox) dialog.findViewById(R.id.checkboxIsRemoveItems)).setChecked(true);
		ok(dialog);
		waitForPlaylists("All videos", "Music");
		shown("Oslo", "Tromso");

		choose(1);
		// Left unchecked, the delete removes only Music; Tromso stays with a null playlist, so
		// Oslo and Tromso are the two null rows.
		ok(dialogOf(R.id.favoriteDelete));
		waitForPlaylists("All videos");
		shown("Oslo", "Tromso");
		assertEquals(2, count(MyProvider.FAVORITE_URI, "playlist_name IS NULL"));
	}

	@Test
	public void dragReordersTheList() throws Exception {
		shown("Oslo", "Bergen", "Tromso", "Lofoten");
		// The drag dialog shows the rows in its own list, which also uses the id grid.
		AlertDialog dialog = dialogOf(R.id.favoriteDrag);
		ListView rows = (ListView) dialog.findViewById(R.id.grid);
		View first = rows.getChildAt(0);
		View last = rows.getChildAt(rows.getChildCount() - 1);
		// Presses the middle of the first row, moves to the top of the last row, and releases at
		// its middle. Oslo should end up last, which puts Bergen first.
		rows.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, first.getTop() + first.getHeight() / 2));
		rows.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, last.getTop()));
		rows.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, last.getTop() + last.getHeight() / 2));
		TestSupport.idle();
		assertEquals("Bergen", text(rows, 0, R.id.title));
		// OK stores the new order, which the main list then shows.
		ok(dialog);
		shown("Bergen", "Tromso", "Lofoten", "Oslo");
	}

	@Test
	public void aReloadWaitingForTheScreenEndsWithIt() {
		// The broadcast schedules a delayed reload. Leaving the screen must cancel it: after three
		// simulated seconds the looper should have no scheduled task left.
		activity.sendBroadcast(new Intent("ACTION_UPDATE_MAIN_FAVORITE"));
		TestSupport.idle();
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("nothing waits to run", Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	/**
	 * All events share one timestamp and x = 10; only the action and y vary.
	 */
	private static MotionEvent touch(int action, float y) {
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, 10, y, 0);
	}
}
